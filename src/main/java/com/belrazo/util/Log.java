/*
 * Filters log messages by a numeric level and sends each one to an installed Logger if set,
 * otherwise to android.util.Log. The v, d, i, w and e overloads all end in log; the varargs forms
 * first build an SLF4J-style message in formatAndLog. setLogger also hands the binder SDK an
 * adapter over the same Logger, and setLogLevel mirrors the threshold onto the SDK's own levels.
 * Both fields are static, so the logger and level are shared by every caller in the process.
 */
package com.belrazo.util;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.sdk.Logger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Provide a wrapper of {@link android.util.Log}.
 * Levels: 100 none, 200 error, 300 warn, 400 info, 500 debug, 600 verbose.
 */
public class Log {

    /**
     * Highest priority that is emitted; the default 400 lets info, warn and error through while
     * debug (500) and verbose (600) are dropped.
     */
    private static int mLevel = 400;
    /**
     * When null, output goes to android.util.Log; set by setLogger or setLoggerForUnitTest.
     */
    private static Logger mLogger;

    /**
     * Placeholders such as {} are filled from argArray by SLF4J's MessageFormatter, and a trailing
     * Throwable left over after the placeholders is logged as the exception.
     */
    public static void v(String tag, String formatter, Object... argArray) {
        formatAndLog(600, tag, formatter, argArray);
    }

    public static void v(String tag, String msg) {
        log(600, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(600, tag, msg, tr);
    }

    public static void d(String tag, String formatter, Object... argArray) {
        formatAndLog(500, tag, formatter, argArray);
    }

    public static void d(String tag, String msg) {
        log(500, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(500, tag, msg, tr);
    }

    public static void i(String tag, String formatter, Object... argArray) {
        formatAndLog(400, tag, formatter, argArray);
    }

    public static void i(String tag, String msg) {
        log(400, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(400, tag, msg, tr);
    }

    public static void w(String tag, String formatter, Object... argArray) {
        formatAndLog(300, tag, formatter, argArray);
    }

    public static void w(String tag, String msg) {
        log(300, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(300, tag, msg, tr);
    }

    public static void e(String tag, String formatter, Object... argArray) {
        formatAndLog(200, tag, formatter, argArray);
    }

    public static void e(String tag, String msg) {
        log(200, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(200, tag, msg, tr);
    }

    /**
     * Stores the logger locally and also wraps it for the binder SDK; the wrapper reads mLogger at
     * each call rather than capturing the argument.
     */
    public static void setLogger(Logger logger) {
        mLogger = logger;
        if (logger != null) {
            SdkFactory.getBinderSdk().setLogger(new ILogger() {
                // The SDK's logger interface has only d, w and e, so SDK messages never reach the
                // Logger's i or v methods.
                @Override
                public void d(String tag, String msg) {
                    mLogger.d(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    mLogger.w(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    mLogger.e(tag, msg);
                }
            });
        } else {
            // A null logger clears the SDK's logger too, so output from both returns to their
            // defaults.
            SdkFactory.getBinderSdk().setLogger(null);
        }
    }

    /**
     * Sets only the local logger and leaves the binder SDK untouched, so tests can capture output
     * without going through SdkFactory.
     */
    public static void setLoggerForUnitTest(Logger logger) {
        mLogger = logger;
    }

    /**
     * Stores the threshold, then maps it to the SDK's coarser levels: 500 to DEBUG, 300 and 400
     * both to WARN, 200 to ERROR, 100 to NONE; 600 or any other value changes only the local
     * threshold.
     */
    public static void setLogLevel(int level) {
        mLevel = level;
        switch (level) {
            case 500:
                SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.DEBUG);
                break;
            case 300:
            case 400:
                SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.WARN);
                break;
            case 200:
                SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.ERROR);
                break;
            case 100:
                SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.NONE);
                break;
        }
    }

    /**
     * Lower numbers are more severe: with mLevel 400, isLoggable(300) is true and isLoggable(500)
     * is false; level 100 filters everything, since every priority used is 200 or more.
     */
    public static boolean isLoggable(int level) {
        return level <= mLevel;
    }

    /**
     * Checks the level before formatting, so filtered messages cost no string building; log then
     * checks again.
     */
    private static void formatAndLog(int priority, String tag, String formatter, Object... argArray) {
        if (isLoggable(priority)) {
            final FormattingTuple formattingTuple = MessageFormatter.arrayFormat(formatter, argArray);
            log(priority, tag, formattingTuple.getMessage(), formattingTuple.getThrowable());
        }
    }

    /**
     * A priority other than 200, 300, 400, 500 or 600 matches no case and is dropped even when it
     * passes the level check.
     */
    private static void log(int priority, String tag, String msg, Throwable tr) {
        if (isLoggable(priority)) {
            if (mLogger == null) {
                // Without a logger, each priority maps to android.util.Log's e, w, i, d or v,
                // using the throwable overload only when tr is set.
                switch (priority) {
                    case 200: {
                        if (tr == null) {
                            android.util.Log.e(tag, msg);
                        } else {
                            android.util.Log.e(tag, msg, tr);
                        }
                    }
                    break;
                    case 300: {
                        if (tr == null) {
                            android.util.Log.w(tag, msg);
                        } else {
                            android.util.Log.w(tag, msg, tr);
                        }
                    }
                    break;
                    case 400: {
                        if (tr == null) {
                            android.util.Log.i(tag, msg);
                        } else {
                            android.util.Log.i(tag, msg, tr);
                        }
                    }
                    break;
                    case 500: {
                        if (tr == null) {
                            android.util.Log.d(tag, msg);
                        } else {
                            android.util.Log.d(tag, msg, tr);
                        }
                    }
                    break;
                    case 600: {
                        if (tr == null) {
                            android.util.Log.v(tag, msg);
                        } else {
                            android.util.Log.v(tag, msg, tr);
                        }
                    }
                    break;
                }
            } else {
                // Same mapping onto the installed Logger, which therefore receives all five
                // levels, with and without a throwable.
                switch (priority) {
                    case 200: {
                        if (tr == null) {
                            mLogger.e(tag, msg);
                        } else {
                            mLogger.e(tag, msg, tr);
                        }
                    }
                    break;
                    case 300: {
                        if (tr == null) {
                            mLogger.w(tag, msg);
                        } else {
                            mLogger.w(tag, msg, tr);
                        }
                    }
                    break;
                    case 400: {
                        if (tr == null) {
                            mLogger.i(tag, msg);
                        } else {
                            mLogger.i(tag, msg, tr);
                        }
                    }
                    break;
                    case 500: {
                        if (tr == null) {
                            mLogger.d(tag, msg);
                        } else {
                            mLogger.d(tag, msg, tr);
                        }
                    }
                    break;
                    case 600: {
                        if (tr == null) {
                            mLogger.v(tag, msg);
                        } else {
                            mLogger.v(tag, msg, tr);
                        }
                    }
                    break;
                }
            }
        }
    }
}
