package com.lanviza;

/**
 * Values shared by the whole SDK
 */
public final class SdkConstants {

    public static final String LOG_TAG = "Lanviza";

    private SdkConstants() {
    }
}
