package com.evrizo.mobile.android.contacts.json;

import org.json.JSONException;

/**
 * Told when PresenceWriter has written a presence, or could not read it.
 */
public interface VcardParserCallbackAPI3 {
    void onParsed();

    void onError(JSONException e);
}
