package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in for the FFmpegAndroid library's (com.writingminds:FFmpegAndroid) exception of the same
 * name: thrown by FFmpeg.loadBinary when this machine has no ffmpeg to run.
 */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
