/*
 * Holds the project_info block of belrazo-push.json, which PushManager.fetchProjectInfo passes to
 * its callback.
 */
package com.evrizo.mobile.android.belrazo.push.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectInfo {
    @SerializedName("project_number")
    @Expose
    private String projectNumber;
    @SerializedName("firebase_url")
    @Expose
    private String firebaseUrl;

    public String getProjectNumber() {
        return projectNumber;
    }

    public String getFirebaseUrl() {
        return firebaseUrl;
    }
}
