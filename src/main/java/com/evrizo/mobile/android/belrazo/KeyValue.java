/*
 * Name–value pair serialized as a JSON object with name and value keys.
 */
package com.evrizo.mobile.android.belrazo;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValue {
    String name;
    String value;

    public KeyValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            // putOpt skips null values, so a null name or value is absent from the object.
            jo.putOpt("name", name);
            jo.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
