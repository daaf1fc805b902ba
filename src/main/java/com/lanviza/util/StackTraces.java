package com.lanviza.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraces {

    private StackTraces() {
    }

    /**
     * The full stack trace, causes included, as printed by printStackTrace
     */
    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
