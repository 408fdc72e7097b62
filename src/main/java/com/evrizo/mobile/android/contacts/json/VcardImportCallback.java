/*
 * Reports a result as a list of ContentProviderOperation objects through onOperations, or a
 * failure as a JSONException through onError.
 */
package com.evrizo.mobile.android.contacts.json;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.JSONException;

public interface VcardImportCallback {

	public void onOperations(ArrayList<ContentProviderOperation> ops );
	public void onError(JSONException ex );

}
