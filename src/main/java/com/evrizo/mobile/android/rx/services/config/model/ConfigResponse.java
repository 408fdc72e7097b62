/*
 * Gson model of the config reply, exposing the activity list nested under "userconfig", then
 * "activities".
 */
package com.evrizo.mobile.android.rx.services.config.model;

import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    public class UserConfig {
        @SerializedName("activities")
        public ActivityList activityList;

    }

    @SerializedName("userconfig")
    public UserConfig userConfig;

}
