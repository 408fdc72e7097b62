/*
 * Stores the user's own presence from a JSON object as rows of the personal presence table, one
 * row per kind, and then notifies content observers and the callback.
 */
package com.evrizo.mobile.android.contacts.json;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.evrizo.mobile.android.providers.ContactsProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceWriter {
	
	// Presence rows are keyed by type: 4 note, 5 activity, 6 role
	public static void writePresence(JSONObject obj, VcardParserCallbackAPI3 callback, ContentResolver resolver){
		// A null or empty object makes no writes and calls neither callback method.
		if (obj != null && obj.length() != 0) {
			ContentValues values;
			if(obj != null){
				try{
				// Each kind is an upsert: the row with that type is updated, and a new one is
				// inserted when no row was changed.
				if (obj.has("activity")) {
					values = PresenceValues.activityValues(obj);
					long num = resolver.update(ContactsProvider.personalPresenceUri, values,
							"type = ?",
							(new String[] { Integer
									.toString(5) }));
					if (num <= 0) {
						resolver.insert(ContactsProvider.personalPresenceUri, values);
					}
				}

				if (obj.has("role")) {
					values = PresenceValues.roleValues(obj);
					long num = resolver.update(ContactsProvider.personalPresenceUri, values,
							"type = ?",
							(new String[] { Integer
									.toString(6) }));
					if (num <= 0) {
						resolver.insert(ContactsProvider.personalPresenceUri, values);
					}
				}
				if (obj.has("note")) {
					values = PresenceValues.noteValues(obj);
					long num = resolver.update( ContactsProvider.personalPresenceUri,
							values, "type = ?",
							new String[] { Integer
									.toString(4) });
					if (num <= 0) {
						resolver.insert(ContactsProvider.personalPresenceUri, values);
					}
				} else{
					values = new ContentValues();
					values.put("type", 4);
					values.put("data1", "");
					long num = resolver.update( ContactsProvider.personalPresenceUri,
							values, "type = ?",
							new String[] { Integer
									.toString(4) });
					if (num <= 0) {
						resolver.insert(ContactsProvider.personalPresenceUri, values);
					}
				}
				resolver.notifyChange(ContactsProvider.personalPresenceUri, null);	
				resolver.notifyChange(ContactsProvider.personalPresenceUri, null);
				resolver.notifyChange(ContactsProvider.vcardUri, null);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(e);
				}					
			}
			callback.onParsed();
		}
	}
}
