/*
 * Stores string, int and boolean settings in one private shared-preferences file named
 * belrazo_cfg. Most methods reach that file through ApplicationDelegate.getPrefs, while the string
 * overloads that take a Context open it directly from that context. Writes use commit, so each
 * call returns only after the value has been written to storage.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class GlobalSettings {
    /**
     * Key under which the file view mode setting is stored.
     */
    public static final String K_FILE_VIEW_MODE = "file_view_mode";

    private GlobalSettings() {
        // prevent instantiating
    }

    public static void write(String key, String value) {
        SharedPreferences settings = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            Editor editor = settings.edit();
            editor.putString(key, value);
            // commit writes synchronously and its success result is ignored, so a failed write
            // goes unnoticed by callers.
            editor.commit();
        }
    }

    public static void write(Context context, String key, String value) {
        // Opens the same file through the given context, which serves callers such as
        // LocaleManager that already hold a context.
        SharedPreferences settings = context.getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void write(String key, int value) {
        SharedPreferences settings = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void write(String key, boolean value) {
        SharedPreferences settings = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static String read(String key, String defValue) {
        SharedPreferences settings = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getString(key, defValue);
        }
        // When no preferences object is available, null is returned instead of defValue.
        return null;
    }

    public static String read(Context context, String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getString(key, defValue);
        }
        return null;
    }

    public static int read(String key, int defValue) {
        SharedPreferences settings = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getInt(key, defValue);
        }

        // When no preferences object is available, 0 is returned instead of defValue.
        return 0;
    }

    public static boolean read(String key, boolean defValue) {
        SharedPreferences settings = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getBoolean(key, defValue);
        }
        // When no preferences object is available, false is returned instead of defValue.
        return false;
    }

    public static void delete(String key) {
        SharedPreferences settings = ApplicationDelegate.getPrefs("belrazo_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            Editor editor = settings.edit();
            editor.remove(key);
            editor.commit();
        }
    }
}
