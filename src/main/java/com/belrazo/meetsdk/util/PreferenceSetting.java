/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance, with string,
 * int and boolean overloads for writing and reading. initWithContext must be called first: until
 * then, every write and delete is logged and dropped, and every read returns its default. Each
 * call looks the file up again by name. Writes go through apply, so later reads see them at once
 * while the disk write happens in the background.
 */
package com.belrazo.meetsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.util.Log;

/**
 * PreferenceSetting is a help class which give us a simply help for SharedPreferences access.
 */
public class PreferenceSetting {

    private static final String TAG = PreferenceSetting.class.getSimpleName();

    private static PreferenceSetting instance = null;

    /**
     * Set by initWithContext and held by the singleton; it is null until then, which each accessor
     * checks.
     */
    private Context context;

    public static PreferenceSetting getInstance() {
        if (instance == null) {
            instance = new PreferenceSetting();
        }
        return instance;
    }

    public void initWithContext(Context context) {
        this.context = context;
    }

    public void delete(String key) {
        if (context == null) {
            Log.e(TAG, "delete key failed for context is null");
            return;
        }
        // Every method uses this file name, so keys from all callers share one namespace.
        SharedPreferences shared = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            editor.remove(key);
            // apply returns without waiting for the disk write, and removing a key that is absent
            // changes nothing.
            editor.apply();
        }
    }

    public void write(String key, String value) {
        if (context == null) {
            Log.e(TAG, "write key failed for context is null");
            return;
        }
        SharedPreferences shared = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            // For SharedPreferences a null value acts like remove, so writing null deletes the
            // key.
            editor.putString(key, value);
            editor.apply();
        }
    }

    public void write(String key, int value) {
        if (context == null) {
            Log.e(TAG, "write key failed for context is null");
            return;
        }
        SharedPreferences shared = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public void write(String key, boolean value) {
        if (context == null) {
            Log.e(TAG, "write key failed for context is null");
            return;
        }
        SharedPreferences shared = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public String read(String key, String defValue) {
        if (context == null) {
            Log.e(TAG, "read key failed for context is null");
            return defValue;
        }
        SharedPreferences shared = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (shared != null) {
            // Each overload calls the matching typed getter, so reading a key stored with a
            // different type throws ClassCastException.
            return shared.getString(key, defValue);
        }
        return defValue;
    }

    public int read(String key, int defValue) {
        if (context == null) {
            Log.e(TAG, "read key failed for context is null");
            return defValue;
        }
        SharedPreferences shared = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (shared != null) {
            return shared.getInt(key, defValue);
        }
        return defValue;
    }

    /**
     * The value parameter serves as the default returned when the key or context is missing.
     */
    public boolean read(String key, boolean value) {
        if (context == null) {
            Log.e(TAG, "read key failed for context is null");
            return value;
        }
        SharedPreferences shared = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (shared != null) {
            return shared.getBoolean(key, value);
        }
        return value;
    }

}
