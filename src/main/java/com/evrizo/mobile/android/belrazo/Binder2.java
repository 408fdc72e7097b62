/*
 * Models a binder both as built locally for a create request and as read back from a server reply.
 * fromJson fills id, revision and timestamps from the reply's data object, while toJson sends only
 * the name and tags.
 */
package com.evrizo.mobile.android.belrazo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Binder2 {
    String id;
    int revision;
    long createdTime;
    long updatedTime;
    String name;
    boolean stream;
    List<KeyValue> tags;

    public Binder2(String name) {
        this.name = name;
        tags = new ArrayList<>();
    }

    public static Binder2 createStream(String name) {
        Binder2 binder = new Binder2(name);
        binder.stream = true;
        return binder;
    }

    /**
     * Adds a binder-type tag but leaves the stream flag false; only the tag reaches the request
     * body.
     */
    public static Binder2 createStreamTagged(String name) {
        Binder2 binder = new Binder2(name);
        binder.tags.add(new KeyValue("MITEL_BINDER_TYPE", "MITEL_STREAM"));
        return binder;
    }

    /**
     * Returns null when data or its name is missing; a later missing field leaves a partly filled
     * binder with zero or null values.
     */
    public static Binder2 fromJson(JSONObject json) {
        Binder2 b = null;
        try {
            JSONObject data = json.getJSONObject("data");
            b = new Binder2(data.getString("name"));
            b.id = data.getString("id");
            b.revision = data.getInt("revision");
            b.createdTime = data.getLong("created_time");
            b.updatedTime = data.getLong("updated_time");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    public static JSONObject toJson(Binder2 b) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", b.name);
            JSONArray ja = new JSONArray();
            // An empty tag list still yields an empty tags array in the body.
            for (KeyValue kv : b.tags) {
                ja.put(kv.toJson());
            }
            jo.putOpt("tags", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public JSONObject toJson() {
        return toJson(this);
    }
}
