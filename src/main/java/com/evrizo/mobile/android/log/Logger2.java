/*
 * Static logging front end. Each level method passes its message to log, which maps the Android
 * level to an engine severity and hands the line to the listener, but only when a listener is set,
 * the tag is not EngineLogger.TAG and the listener is an EngineLogger. The error and warning
 * methods also write to Android's Log directly; debug, trace and info reach only the listener. The
 * variants ending in f run the message through String.format first.
 */
package com.evrizo.mobile.android.log;

import android.util.Log;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.LoggerListener;
import com.evrizo.mobile.android.EngineLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger2 {
    /**
     * Shared by all callers through setListener; while it is null, nothing is forwarded.
     */
    private static LoggerListener listener;

    public static void setListener(LoggerListener listener) {
        Logger2.listener = listener;
    }

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void trace(String tag, String message) {
        log(Log.VERBOSE, tag, message);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void infof(String tag, String format, Object... arg) {
        log(Log.INFO, tag, format2(format, arg));
    }

    public static void error(String tag, String message) {
        // Errors and warnings also reach Android's log, so they show even without a listener.
        Log.e(tag, message);
        log(Log.ERROR, tag, message);
    }

    public static void errorf(String tag, String format, Object... arg) {
        String message = format2(format, arg);
        Log.e(tag, format2(format, arg));
        log(Log.ERROR, tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
        log(Log.WARN, tag, message);
    }

    public static void warnf(String tag, String format, Object... arg) {
        String message = format2(format, arg);
        Log.w(tag, message);
        log(Log.WARN, tag, message);
    }

    private static String format2(String format2, Object[] arg) {
        // A null format yields an empty string. A format that fails, e.g. %d given a string, is
        // swallowed and the raw template is returned; with no arguments the template is also
        // returned as is.
        if (format2 == null) {
            return "";
        }
        if (arg != null && arg.length > 0) {
            try {
                format2 = String.format(format2, arg);
            } catch (Exception e) {

            }
        }
        return format2;
    }
    private static void log(int level, String tag, String message) {
        // Messages tagged EngineLogger.TAG are never forwarded to the listener.
        if (listener != null && !EngineLogger.TAG.equals(tag)) {
            String threadId = "";
            // The thread label is fixed and does not come from the current thread.
            threadId = threadId.concat("App");
            String date = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));

            Engine.LoggingSeverity severity2 = null;
            switch (level) {
                case Log.DEBUG:
                    severity2 = Engine.LoggingSeverity.Debug;
                    break;
                case Log.VERBOSE:
                    severity2 = Engine.LoggingSeverity.Trace;
                    break;
                case Log.INFO:
                    severity2 = Engine.LoggingSeverity.Info;
                    break;
                case Log.WARN:
                    severity2 = Engine.LoggingSeverity.Warning;
                    break;
                case Log.ERROR:
                    severity2 = Engine.LoggingSeverity.Error;
                    break;
                // ASSERT maps to Trace, and any level not listed maps to Info.
                case Log.ASSERT:
                    severity2 = Engine.LoggingSeverity.Trace;
                    break;
                default:
                    severity2 = Engine.LoggingSeverity.Info;
                    break;
            }
            String formatted = String.format("", date, severity2.name(), threadId, tag, message);
            // A listener that is not an EngineLogger gets nothing, even once set.
            if (listener instanceof EngineLogger) {
                ((EngineLogger) listener).log(severity2,formatted);
            }
        }
    }
}
