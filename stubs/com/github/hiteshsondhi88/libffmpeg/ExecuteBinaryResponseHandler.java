package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the FFmpegAndroid library's (com.writingminds:FFmpegAndroid) handler of the same
 * name: FFmpeg.execute calls these on the main thread, onProgress once per line ffmpeg prints.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
