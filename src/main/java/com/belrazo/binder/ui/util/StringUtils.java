package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static String avoidNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Whether the whole text is one web address.
     */
    public static boolean isWeblink(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }
}
