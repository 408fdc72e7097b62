/*
 * Converts contact JSON into ContentValues keyed by local column names and passes each result to a
 * ContactJsonCallback. parseContacts handles a list wrapped as contacts.contact, parseContact
 * handles a single object under "contact", and parseContactWithPhones handles a bare contact
 * object. All three share toContentValues, which folds a nested presence object in through
 * presenceValues. JSON errors go to onParseError rather than being thrown.
 */
package com.evrizo.mobile.android.contacts.json;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactJsonParser {

	/**
	 * The "contact" member may be an array or a single object, and each object becomes one
	 * onContact call. A bad element reports onParseError and the loop goes on with the next.
	 * Without a "contacts" or "contact" key no callback is made at all.
	 */
	public static void  parseContacts(String json, ContactJsonCallback callback) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			JSONObject contacts_list = null;
			if (object.has("contacts")) {
				contacts_list = object.getJSONObject("contacts");
			}
			if (contacts_list != null) {
				if (contacts_list.has("contact")) {
					Object contact_data = contacts_list.get("contact");
					if (contact_data instanceof JSONArray) {
						JSONArray contacts = (JSONArray) contact_data;
						for (int i = 0; i < contacts.length(); i++) {
							try {
								ContentValues contactValues = toContentValues(contacts
										.getJSONObject(i));
								callback.onContact(contactValues);
							} catch (JSONException e1) {
								callback.onParseError(e1);
							}
						}
					} else if (contact_data instanceof JSONObject) {
						JSONObject c = (JSONObject) contact_data;
						try {
							ContentValues entry = toContentValues(c);								
							callback.onContact(entry);
						} catch (JSONException e1) {
							callback.onParseError(e1);
						}
					}
				}
			}
		} catch (JSONException e) {
			callback.onParseError(e);
		}
	}

	/**
	 * Builds one row; where two keys feed the same column, the branch order below decides which
	 * one wins.
	 */
	private static ContentValues toContentValues(final JSONObject obj)
			throws JSONException {
		ContentValues values = new ContentValues();
		// contactSync is always set, to an empty string.
		values.put("contactSync", "");
		// "@id" wins over "cid" when both exist.
		if (obj.has("@id")) {
			values.put("id", obj.getString("@id"));
		} else if (obj.has("cid")) {
			values.put("id", obj.getString("cid"));
		}
		if (obj.has("firstname")) {
			values.put("fname", obj.getString("firstname"));
		}
		if (obj.has("lastname")) {
			values.put("lname", obj.getString("lastname"));
		}
		if(obj.has("preferredNumber")){			
			values.put("pnumber", obj.getString("preferredNumber"));
		}
		// "inlist" wins over "showInDefaultContactList", so JSON from VcardContact.toJson also
		// fills the inlist column.
		if (obj.has("inlist")) {
			values.put("inlist", Boolean.valueOf(obj.getBoolean("inlist")));
		} else if(obj.has("showInDefaultContactList")){
			values.put("inlist", Boolean.valueOf(obj.getBoolean("showInDefaultContactList")));
		}
		// contactStatus is always present, defaulting to an empty string.
		if(obj.has("contactStatus")){
			values.put("contactStatus", obj.getString("contactStatus"));
		}else{
			values.put("contactStatus", "");
		}
		if (obj.has("incall")) {
			// getBoolean and getInt throw JSONException on values they cannot convert, which
			// aborts this whole contact.
			values.put("incall", Boolean.valueOf(obj.getBoolean("incall")));
		}
		if (obj.has("image")) {
			values.put("imgver", Integer.valueOf(obj.getInt("image")));
		}
		if (obj.has("vcard")) {
			values.put("vcaver", Integer.valueOf(obj.getInt("vcard")));
		}		
		if (obj.has("type")) {
			values.put("type", obj.getString("type"));
		}
		if (obj.has("collaboration")) {
			values.put("collaboration", obj.getBoolean("collaboration"));
		}
		if(obj.has("company")){
			values.put("company", obj.getString("company"));
		}		
		if (obj.has("presence")) {
			// optJSONObject gives null for a presence value that is not an object, presenceValues
			// then returns null, and nothing is merged.
			ContentValues presences = presenceValues(obj.optJSONObject("presence"));
			if (presences != null)
				values.putAll(presences);
		}
		return values;
	}
	
	/**
	 * The contact must sit under a "contact" key. onContact runs even after onParseError, with
	 * empty values, because entry is replaced only when toContentValues succeeds.
	 */
	public static void parseContact(String json, ContactJsonCallback callback) {
		ContentValues entry = new ContentValues();
		try {
			JSONObject obj = new JSONObject(json);
			entry = toContentValues(obj.getJSONObject("contact"));
		} catch (JSONException e) {
			callback.onParseError(e);
		}		
		callback.onContact(entry);
	}
	
	/**
	 * The top-level object is the contact itself, and "phoneNumbers" is stored as its JSON text.
	 * Errors are reported through onParseError, and onContact gets whatever was built before the error.
	 */
	public static void parseContactWithPhones(String json, ContactJsonCallback callback){
		ContentValues entry = new ContentValues();
		try {
			JSONObject obj = new JSONObject(json);
			entry = toContentValues(obj);
			if(obj.has("phoneNumbers"))
				entry.put("phoneNumbers", obj.getJSONArray("phoneNumbers").toString());
		} catch (JSONException e) {
			callback.onParseError(e);
		}
		callback.onContact(entry);
	}
	
	/**
	 * Flattens a presence object into columns, storing booleans as 1 or 0 and defaulting note to
	 * an empty string. For example, {"activity":{"id":"away","available":false},"idle":true} gives
	 * act_id away, avail 0, idle 1 and note "". Returns null only for a null argument; a
	 * JSONException is swallowed and the columns filled so far are returned.
	 */
	public static ContentValues presenceValues(JSONObject obj) {
		ContentValues values = null;
		try {
		if (obj != null) {
			values = new ContentValues();
			if (obj.has("activity")) {
				JSONObject pres = obj.getJSONObject("activity");
				if (pres.has("id")) {
					values.put("act_id", pres.getString("id"));
				}
				if (pres.has("expiration")) {
					values.put("act_exp", pres.getString("expiration"));
				}
				if (pres.has("available")) {
					values.put("avail", pres.getBoolean("available") ? 1 : 0);
				}
			}

			if (obj.has("role")) {
				values.put("role", obj.getString("role"));
			}
			if (obj.has("note")) {
				values.put("note", obj.getString("note"));
			} else{
				values.put("note", "");
			}
			if (obj.has("idle")) {
				values.put("idle", obj.getBoolean("idle") ? 1 : 0);
			}
			if (obj.has("capabilities")) {
				JSONObject caps = obj.getJSONObject("capabilities");
				if (caps.has("capability")) {
					values.put("caps", caps.getString("capability"));
				}
			}
			if (obj.has("futurePresenceAccess")) {
				values.put("futurePresenceAccess", obj.getString("futurePresenceAccess"));
			}
			if (obj.has("activityAccess")) {
				values.put("activityAccess", obj.getString("activityAccess"));
			}
			if (obj.has("roleAccess")) {
				values.put("roleAccess", obj.getString("roleAccess"));
			}
			if (obj.has("noteAccess")) {
				values.put("noteAccess", obj.getString("noteAccess"));
			}
		}
		
		}catch (JSONException e) {
		}
		return values;
	}

}
