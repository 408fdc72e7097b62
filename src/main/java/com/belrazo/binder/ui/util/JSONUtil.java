/*
 * Turns a JSON object string into nested maps and lists. parse reads the top-level value and
 * passes it to toMap, which copies each key and sends array values to toList, which converts each
 * element with toMap again. Errors are swallowed at every level, so results can be partial or
 * null.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {
    private static final String TAG = JSONUtil.class.getSimpleName();

    private JSONUtil() {
    }

    public static Map<String, Object> parse(String json) {
        if (json == null) {
            return null;
        }

        Log.d(TAG, "parse STR=" + json);
        Map<String, Object> map = null;
        try {
            // A top-level array or scalar fails this cast, and any error leaves map null.
            map = toMap((JSONObject) new JSONTokener(json).nextValue());
        } catch (Exception e) {

        }

        return map;
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws here, so the list keeps only the elements converted
                // before it.
                JSONObject o = (JSONObject) array.get(i);
                list.add(toMap(o));
            }
        } catch (Exception e) {
        }
        return list;
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keys = object.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Object value = object.get(key);
                if (value instanceof JSONArray) {
                    map.put(key, toList((JSONArray) value));
                } else {
                    // Nested JSONObject values are stored as they are, not converted to maps.
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
        }
        return map;
    }
}
