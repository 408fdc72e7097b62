/*
 * Sends log messages from static calls to one shared listener, and also writes warnings and errors
 * to Android logcat. The overloads that take arguments build the text with String.format first.
 * The listener receives a mapped Engine severity, the fixed source "EngineSDK", a timestamp, the
 * calling thread's id and "tag: msg". Until setupLoggerListener is given a non-null listener,
 * debug, verbose and info messages are dropped entirely.
 */
package com.evrizo.engine.sdk.log;

import android.util.Log;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.LoggerListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

    /**
     * Shared by all callers; null means only warn and error output appears, and only in logcat.
     */
    private static LoggerListener loggerListener;
    public static void setupLoggerListener(LoggerListener listener) {
        loggerListener = listener;
    }

    /**
     * Debug, verbose and info go only to the listener, never to logcat.
     */
    public static void d(String tag, String msg) {
        toLoggerListener(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String message, Object... args) {
        toLoggerListener(Log.DEBUG, tag, formatMessage(message, args));
    }

    public static void v(String tag, String msg) {
        toLoggerListener(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, String message, Object... args) {
        toLoggerListener(Log.VERBOSE, tag, formatMessage(message, args));
    }

    public static void i(String tag, String msg) {
        toLoggerListener(Log.INFO, tag, msg);
    }

    public static void i(String tag, String message, Object... args) {
        toLoggerListener(Log.INFO, tag, formatMessage(message, args));
    }

    /**
     * Error and warn are written to logcat before the listener call, so they show even when no
     * listener is set.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toLoggerListener(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String message, Object... args) {
        String builtMessage = formatMessage(message, args);
        Log.e(tag, formatMessage(message, args));
        toLoggerListener(Log.ERROR, tag, builtMessage);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        toLoggerListener(Log.WARN, tag, msg);
    }

    public static void w(String tag, String message, Object... args) {
        String builtMessage = formatMessage(message, args);
        Log.w(tag, builtMessage);
        toLoggerListener(Log.WARN, tag, builtMessage);
    }

    /**
     * A null template yields "", and a null or empty args array returns the template unchanged. If
     * formatting throws, the raw template is returned: "took %d ms" with [12] gives "took 12 ms",
     * but with ["x"] the format fails and "took %d ms" comes back.
     */
    private static String formatMessage(String message, Object[] args) {
        if(message == null) {
            return "";
        }

        if(args != null && args.length > 0) {
            try {
                return String.format(message, args);
            } catch (Exception e) { }
        }

        return message;
    }

    private static void toLoggerListener(int logLevel, String tag, String msg) {

        if(loggerListener != null) {
            // Info is kept for any level not listed in the switch.
            Engine.LoggingSeverity severity = Engine.LoggingSeverity.Info;
            switch (logLevel) {
                case Log.DEBUG : severity = Engine.LoggingSeverity.Debug; break;
                case Log.INFO : severity = Engine.LoggingSeverity.Info; break;
                // ASSERT falls through to VERBOSE, so both map to Trace.
                case Log.ASSERT:
                case Log.VERBOSE: severity = Engine.LoggingSeverity.Trace; break;
                case Log.ERROR : severity = Engine.LoggingSeverity.Error; break;
                case Log.WARN : severity = Engine.LoggingSeverity.Warning; break;
            }

            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe, across logging threads; the pattern yields local time with milliseconds
            // and a numeric offset such as +0100.
            SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            loggerListener.onLogMessage(severity, "EngineSDK", isoDateFormat.format(new Date(System.currentTimeMillis())),
                    Thread.currentThread().getId(), tag + ": " + msg);
        }
    }
}
