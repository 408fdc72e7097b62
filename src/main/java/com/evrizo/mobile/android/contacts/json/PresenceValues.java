/*
 * Builds the ContentValues for one personal presence row each, with the row kind in "type" and its
 * data in data1 to data4; PresenceWriter matches type 6 for role, 4 for note and 5 for activity.
 */
package com.evrizo.mobile.android.contacts.json;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceValues  {

	public static ContentValues roleValues(JSONObject obj) throws JSONException {
		ContentValues values = new ContentValues();
		values.put("type", 6);
		values.put("data1", obj.getString("role"));		
		return values;
	}

	public static ContentValues noteValues(JSONObject obj) throws JSONException {
		ContentValues values = new ContentValues();
		values.put("type", 4);
		values.put("data1", obj.getString("note"));
		return values;
	}

	/**
	 * Id and expiration come from the nested activity object and throw if missing. Available and
	 * idle are read from the outer object and stored as 1 or 0.
	 */
	public static ContentValues activityValues(JSONObject obj) throws JSONException {
		JSONObject activity = obj.getJSONObject("activity");
		ContentValues values = new ContentValues();
		values.put("type", 5);
		values.put("data1", activity.getString("id"));
		values.put("data3", activity.getString("expiration"));
		if (obj.has("available")) {
			values.put("data2", obj.getBoolean("available") ? 1 : 0);
		}
		if (obj.has("idle")) {
			values.put("data4", obj.getBoolean("idle") ? 1 : 0);
		}
		return values;
	}

}
