/*
 * Gson model of one presence activity: an available flag, an id and a name, filled from matching
 * JSON keys.
 */
package com.evrizo.mobile.android.rx.services.config.model;

import com.google.gson.annotations.SerializedName;

public class Activity2 {
    @SerializedName("available")
    public boolean available;
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
}
