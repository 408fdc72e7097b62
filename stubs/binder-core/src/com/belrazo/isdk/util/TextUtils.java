package com.belrazo.isdk.util;

/**
 * Stand-in for the collaboration core's text helper (native library mxisdkcore).
 */
public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
