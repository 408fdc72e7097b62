package com.belrazo.isdk.util;

/**
 * Stand-in for the collaboration core's logger hook (native library mxisdkcore).
 */
public interface ILogger {
    void d(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);
}
