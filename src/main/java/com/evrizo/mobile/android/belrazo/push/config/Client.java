/*
 * One entry of the config's client array, read by Gson. PushManager.findClient matches entries on
 * clientInfo's package name. A list stays null when its key is absent.
 */
package com.evrizo.mobile.android.belrazo.push.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Client {
    @SerializedName("client_info")
    @Expose
    private ClientInfo clientInfo;
    @SerializedName("oauth_client")
    @Expose
    private List<Object> oauthClient = null;
    @SerializedName("api_key")
    @Expose
    private List<ApiKey> apiKey = null;

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public List<ApiKey> getApiKey() {
        return apiKey;
    }
}
