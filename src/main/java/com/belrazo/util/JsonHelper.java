package com.belrazo.util;

import org.json.JSONObject;

/**
 * Writes lists, maps and plain values as JSON text.
 */
public class JsonHelper {

    public static String stringify(Object value) {
        Object json = JSONObject.wrap(value);
        return json == null ? null : json.toString();
    }
}
