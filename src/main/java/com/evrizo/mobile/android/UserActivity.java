/*
 * Parcelable value holding an activity's name, description, active flag and optional note, so it
 * can be passed between Android components.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserActivity implements Parcelable{

    private String name;
    private String description;

    private String note;

    private boolean active;

    public UserActivity() {}

    public UserActivity(String name, String description, boolean active) {
        this.name = name;
        this.description = description;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * False for both a null and an empty note.
     */
    public boolean hasNote() {
        return !TextUtils.isEmpty(note);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each string is preceded by an int flag, 1 if present and 0 if null, so the reader can
        // restore null. The order name, description, active must match the Parcel constructor.
        dest.writeInt(name == null ? 0 : 1);
        if (name != null) {
            dest.writeString(name);
        }
        dest.writeInt(description == null ? 0 : 1);
        if (description != null) {
            dest.writeString(description);
        }
        dest.writeInt(active ? 1 : 0);
    }

    private UserActivity(Parcel in) {
        if (in.readInt() == 1) {
            name = in.readString();
        } else {
            name = null;
        }

        if (in.readInt() == 1) {
            description = in.readString();
        } else {
            description = null;
        }
        // Any value other than 1 reads as false.
        active = in.readInt() == 1;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<UserActivity> CREATOR
            = new Parcelable.Creator<UserActivity>() {
        public UserActivity createFromParcel(Parcel in) {
            return new UserActivity(in);
        }

        public UserActivity[] newArray(int size) {
            return new UserActivity[size];
        }
    };
}
