package com.evrizo.mobile.android.belrazo.push.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of belrazo-push.json. getClient() returns null, not an empty list, when the client key is
 * absent.
 */
public class ProjectConfig {
    @SerializedName("project_info")
    @Expose
    private ProjectInfo projectInfo;
    @SerializedName("client")
    @Expose
    private List<Client> client = null;

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public List<Client> getClient() {
        return client;
    }
}
