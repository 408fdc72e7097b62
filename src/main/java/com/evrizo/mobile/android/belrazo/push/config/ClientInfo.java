/*
 * Holds a client's app id and its Android info. PushManager.findClient reads the package name
 * through getAndroidClientInfo.
 */
package com.evrizo.mobile.android.belrazo.push.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientInfo {
    @SerializedName("mobilesdk_app_id")
    @Expose
    private String mobilesdkAppId;
    @SerializedName("android_client_info")
    @Expose
    private AndroidClientInfo androidClientInfo;

    public String getMobilesdkAppId() {
        return mobilesdkAppId;
    }

    public AndroidClientInfo getAndroidClientInfo() {
        return androidClientInfo;
    }
}
