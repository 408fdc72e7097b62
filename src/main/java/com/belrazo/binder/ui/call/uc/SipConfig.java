package com.belrazo.binder.ui.call.uc;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's SIP settings, read from the JSON that the profile holds. */
public class SipConfig {
    private String sipGtwyAddr = "";

    public static SipConfig build(String json) {
        SipConfig config = new SipConfig();
        if (json != null && !json.isEmpty()) {
            try {
                config.sipGtwyAddr = new JSONObject(json).optString("SipGtwyAddr");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public String getSipGtwyAddr() {
        return sipGtwyAddr;
    }
}
