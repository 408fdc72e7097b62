/*
 * Gson model wrapping the JSON "activity" array; the list starts empty, so an absent key leaves it
 * empty.
 */
package com.evrizo.mobile.android.rx.services.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ActivityList {

    @SerializedName("activity")
    public List<Activity2> activities = new ArrayList<>();
}
