/*
 * Wraps one JSONObject and reads typed values from it by key. Every reader returns a fixed default
 * when the key is null, the wrapped object is null, or the value is missing or cannot be
 * converted: false, null, 0, or an empty list. Nested objects and arrays of objects come back as
 * new JsonResponseData wrappers, so callers can walk down a tree by chaining dataWithKey and
 * datasWithKey. The wrapped object is the only state, and nothing here changes it.
 */
package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON response data
 *
 */
public class JsonResponseData {
    /**
     * May be null; each method checks for that first, so a wrapper around null answers every read
     * with its default.
     */
    private JSONObject mContent;

    public JsonResponseData(JSONObject content) {
        this.mContent = content;
    }

    public boolean hasKey(String key) {
        if (key == null || mContent == null) {
            return false;
        }

        return mContent.has(key);

    }

    public boolean boolValueWithKey(String key) {
        boolean retValue = false;

        if (key == null || mContent == null) {
            return retValue;
        }

        retValue = mContent.optBoolean(key, false);

        return retValue;
    }

    public String stringValueWithKey(String key) {
        String retValue = null;

        if (key == null || mContent == null) {
            return retValue;
        }

        // The fallback null applies when the key is absent; non-string values come back in string
        // form, for example 5 as "5".
        retValue = mContent.optString(key, null);

        return retValue;
    }

    public long longValueWithKey(String key) {
        long retValue = 0;

        if (key == null || mContent == null) {
            return retValue;
        }

        // A stored number is converted to long, so 2.9 is read as 2.
        retValue = mContent.optLong(key, 0);

        return retValue;
    }

    public int intValueWithKey(String key) {
        int retValue = 0;

        if (key == null || mContent == null) {
            return retValue;
        }

        retValue = mContent.optInt(key, 0);

        return retValue;
    }

    public double doubleValueWithKey(String key) {
        double retValue = 0;

        if (key == null || mContent == null) {
            return retValue;
        }

        retValue = mContent.optDouble(key, 0);

        return retValue;
    }

    public List<JsonResponseData> datasWithKey(String key) {
        List<JsonResponseData> retDatas = new ArrayList<JsonResponseData>();

        if (key == null || mContent == null) {
            return retDatas;
        }

        JSONArray array = mContent.optJSONArray(key);
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                // Elements that are not objects are skipped, so [{"a":1}, 3] yields a list of one
                // item.
                JSONObject eObj = array.optJSONObject(i);
                if (eObj != null) {
                    retDatas.add(new JsonResponseData(eObj));
                }
            }
        }

        return retDatas;

    }

    public List<String> stringArrayValueWithKey(String key) {
        List<String> retDatas = new ArrayList<String>();

        if (key == null || mContent == null) {
            return retDatas;
        }

        JSONArray array = mContent.optJSONArray(key);
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                // Unlike datasWithKey, every element is kept and converted to a string, so the
                // list length equals the array length.
                retDatas.add(array.optString(i));
            }
        }

        return retDatas;
    }

    public int dataSizeWithKey(String key) {
        int retValue = 0;
        if (key == null || mContent == null) {
            return retValue;
        }

        JSONArray array = mContent.optJSONArray(key);
        if (array != null) {
            // Counts elements of any type, so this can be larger than datasWithKey(key).size().
            retValue = array.length();
        }

        return retValue;
    }

    public JsonResponseData dataWithKey(String key) {
        if (key == null || mContent == null) {
            return null;
        }

        JSONObject dataObj = mContent.optJSONObject(key);
        if (dataObj != null) {
            return new JsonResponseData(dataObj);
        } else {
            return null;
        }
    }

    public List<String> getKeys() {
        if (mContent == null) {
            // Returns null here, while the list readers return an empty list.
            return null;
        }

        @SuppressWarnings("unchecked")
        Iterator<String> it = mContent.keys();
        List<String> keys = new ArrayList<String>();
        while (it.hasNext()) {
            keys.add(it.next());
        }

        return keys;
    }
}
