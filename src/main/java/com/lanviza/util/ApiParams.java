package com.lanviza.util;

/**
 * Method names and parameter keys of the server API
 */
public final class ApiParams {

    public static final String CRASH_METHOD = "crash";

    public static final String SDK_VERSION = "sdkVersion";

    private ApiParams() {
    }
}
