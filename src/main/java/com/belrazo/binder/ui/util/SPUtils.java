/*
 * Stores and reads simple values in one private SharedPreferences file named by FILE_NAME. The
 * typed setter or getter is chosen from the runtime type of the value or default passed in. Every
 * write goes through EditorCompat, which calls apply when the Editor has it and commit otherwise.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {
    public static final String FILE_NAME = "belrazo_share_data";

    /**
     * String, Integer, Boolean, Float and Long keep their type. Anything else is stored as its
     * toString text, so a Double 1.5 comes back only as the String "1.5". A null object reaches
     * toString and throws NullPointerException.
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        EditorCompat.applyOrCommit(editor);
    }

    /**
     * The type of defaultObject picks the getter, so callers must pass a default of the stored
     * type. SharedPreferences throws ClassCastException when the key holds another type. A null
     * default, or any type not listed, returns null without reading.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);

        EditorCompat.applyOrCommit(editor);
    }

    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();

        EditorCompat.applyOrCommit(editor);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        return sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // Values stored through put's toString fallback appear here as Strings.
        return sp.getAll();
    }

    /**
     * Looks up Editor.apply by reflection once, when the class loads.
     */
    static final class EditorCompat {

        /**
         * Null when Editor has no apply method; every write then uses commit.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }

            return null;
        }

        /**
         * apply updates memory at once and writes to disk in the background, while commit writes
         * synchronously. The boolean that commit returns is not checked here. Any failure to
         * invoke apply falls back to commit on the same editor.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException unused) {
                    // fall through
                } catch (IllegalAccessException unused) {
                    // fall through
                } catch (InvocationTargetException unused) {
                    // fall through
                }
            }

            editor.commit();
        }
    }
}
