/*
 * Builds a JSON document that lists source-to-destination mappings and hands it to page script.
 * The constructors create a root object holding one maps array, and add appends entries to it.
 * get, the only method marked for script access, serializes the whole root again on each call.
 */
package com.belrazo.core.webapp;

import android.webkit.JavascriptInterface;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterfaceMap {

    private JSONObject root;
    private JSONArray maps;

    public JavaScriptInterfaceMap()
            throws JSONException {
        root = new JSONObject();
        maps = new JSONArray();
        // The array is stored by reference, so entries that add appends later still appear in
        // get's output.
        root.put("maps", maps);
    }

    public JavaScriptInterfaceMap(boolean debug)
            throws JSONException {
        this();

        if (debug) {
            root.put("debug", "true");
        }
    }

    public void add(String src, String dst, Map<String, String> params)
            throws JSONException {
        JSONObject map = new JSONObject();
        map.put("src", src);
        map.put("dst", dst);
        if (null != params) {
            JSONObject p = new JSONObject(params);
            map.put("params", p);
        }
        maps.put(map);
    }

    public final String getObjectName() {
        return "IPC_MAP";
    }

    @JavascriptInterface
    public String get() {
        return root.toString();
    }
}
