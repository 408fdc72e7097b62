/*
 * Holds one api_key entry's current_key value, as read from belrazo-push.json by Gson.
 */
package com.evrizo.mobile.android.belrazo.push.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiKey {
    @SerializedName("current_key")
    @Expose
    private String currentKey;

    public String getCurrentKey() {
        return currentKey;
    }
}
