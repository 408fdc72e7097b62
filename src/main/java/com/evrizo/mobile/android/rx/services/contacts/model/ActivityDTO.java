/*
 * Holds one presence activity, which Gson fills from the JSON keys expiration, id and available,
 * and which is passed between Android components as a Parcelable. PresenceDTO nests it, and
 * ContactDTO.toContentValues copies its three values into the act_id, act_exp and avail columns.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ActivityDTO implements Parcelable {
    public static final Parcelable.Creator<ActivityDTO> CREATOR = new Parcelable.Creator<ActivityDTO>() {
        @Override
        public ActivityDTO createFromParcel(Parcel source) {
            return new ActivityDTO(source);
        }

        @Override
        public ActivityDTO[] newArray(int size) {
            return new ActivityDTO[size];
        }
    };

    @SerializedName("expiration")
    private String expiration;
    @SerializedName("id")
    private String id;
    @SerializedName("available")
    private boolean available;

    public ActivityDTO() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: the boolean as one byte,
     * then expiration, then id. If one side changes without the other, the parcel is read wrongly.
     */
    protected ActivityDTO(Parcel source) {
        this.available = source.readByte() != 0;
        this.expiration = source.readString();
        this.id = source.readString();
    }

    public boolean getAvailable() {
        return available;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A boolean goes out as one byte, 1 for true and 0 for false, and the constructor turns it
        // back with != 0.
        parcel.writeByte(this.available ? (byte) 1 : (byte) 0);
        parcel.writeString(this.expiration);
        parcel.writeString(this.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || !(o instanceof ActivityDTO)) {
            return false;
        }

        ActivityDTO activity = (ActivityDTO) o;

        // All three fields must match. TextUtils.equals counts two null strings as equal, so two
        // instances built with the no-arg constructor are equal.
        if (!(this.available == activity.getAvailable())) {
            return false;
        } else if (!TextUtils.equals(this.expiration, activity.getExpiration())) {
            return false;
        } else if (!TextUtils.equals(this.id, activity.getId())) {
            return false;
        }
        return true;
    }
}
