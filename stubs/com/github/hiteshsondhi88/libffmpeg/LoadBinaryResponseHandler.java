package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the FFmpegAndroid library's (com.writingminds:FFmpegAndroid) handler of the same
 * name: FFmpeg.loadBinary calls these on the main thread.
 */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
