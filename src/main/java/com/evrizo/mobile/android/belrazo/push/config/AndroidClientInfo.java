/*
 * Holds a client's Android package_name, which PushManager.findClient compares with the requested
 * package.
 */
package com.evrizo.mobile.android.belrazo.push.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AndroidClientInfo {
    @SerializedName("package_name")
    @Expose
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
