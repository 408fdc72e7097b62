package com.evrizo.mobile.android.contacts.json;

import android.content.ContentValues;

import org.json.JSONException;

/**
 * Receives the contacts that ContactJsonParser reads, one row of values each.
 */
public interface ContactJsonCallback {
    void onContact(ContentValues contact);

    default void onParseError(JSONException e) {
    }
}
