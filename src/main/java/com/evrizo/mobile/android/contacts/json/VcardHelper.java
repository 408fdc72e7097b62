/*
 * Contract for turning a JSON vCard into stored rows for one contact.
 */
package com.evrizo.mobile.android.contacts.json;

public interface VcardHelper {

	public void applyJson(String json, String id, Object callback);

}
