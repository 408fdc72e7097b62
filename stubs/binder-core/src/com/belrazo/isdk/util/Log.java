package com.belrazo.isdk.util;

/**
 * Stand-in for the collaboration core's log helper (native library mxisdkcore): it writes to the
 * logger that the app hands to the core.
 */
public final class Log {
    static ILogger logger;

    private Log() {
    }

    public static void setLogger(ILogger l) {
        logger = l;
    }

    public static void d(String tag, String message) {
        if (logger != null) logger.d(tag, message);
    }

    public static void w(String tag, String message) {
        if (logger != null) logger.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (logger != null) logger.e(tag, message);
    }
}
