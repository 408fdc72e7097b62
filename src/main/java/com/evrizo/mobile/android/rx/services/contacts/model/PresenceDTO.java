/*
 * Holds a contact's presence as Gson reads it: access settings, role, note, availability and idle
 * flags, a capability list, and an optional nested ActivityDTO. It travels as a Parcelable inside
 * ContactDTO's parcel, and ContactDTO reads its capabilities for messaging checks and copies its
 * values into database columns. Parcel reading and writing share one fixed field order. equals
 * compares every field, with capabilities compared through CommonUtils.listsEqualIgnoreOrder.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evrizo.mobile.android.CommonUtils;

import java.util.List;

public class PresenceDTO implements Parcelable {
    public static final Parcelable.Creator<PresenceDTO> CREATOR = new Parcelable.Creator<PresenceDTO>() {
        @Override
        public PresenceDTO createFromParcel(Parcel source) {
            return new PresenceDTO(source);
        }

        @Override
        public PresenceDTO[] newArray(int size) {
            return new PresenceDTO[size];
        }
    };

    @SerializedName("activity")
    private ActivityDTO activity;
    @SerializedName("activityAccess")
    private String activityAccess;
    @SerializedName("capabilities")
    private List<String> capabilities;
    @SerializedName("futurePresenceAccess")
    private String futurePresenceAccess;
    @SerializedName("role")
    private String role;
    @SerializedName("noteAccess")
    private String noteAccess;
    @SerializedName("roleAccess")
    private String roleAccess;
    @SerializedName("note")
    private String note;
    /**
     * This flag is separate from the activity's own available flag. ContactDTO.toContentValues
     * stores the activity's flag as avail, not this one.
     */
    @SerializedName("available")
    private boolean available;
    @SerializedName("idle")
    private boolean idle;

    public PresenceDTO() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Moving any read or write on
     * only one side would shift every value after it.
     */
    protected PresenceDTO(Parcel source) {
        this.activityAccess = source.readString();
        this.futurePresenceAccess = source.readString();
        this.noteAccess = source.readString();
        this.roleAccess = source.readString();
        this.available = source.readByte() != 0;
        // A list written as null by writeStringList comes back as null here, so capabilities can
        // still be null after unparcelling.
        this.capabilities = source.createStringArrayList();
        this.idle = source.readByte() != 0;
        this.role = source.readString();
        this.note = source.readString();
        this.activity = source.readParcelable(ActivityDTO.class.getClassLoader());
    }

    public String getActivityAccess() {
        return activityAccess;
    }

    public String getFuturePresenceAccess() {
        return futurePresenceAccess;
    }

    public String getNoteAccess() {
        return noteAccess;
    }

    public String getRoleAccess() {
        return roleAccess;
    }

    public ActivityDTO getActivity() {
        // Returns a new empty ActivityDTO when none was set, without storing it. Each such call
        // gives a fresh instance with null id and expiration and available false. The field itself
        // stays null for writeToParcel and equals.
        if (null == activity) {
            return new ActivityDTO();
        }
        return activity;
    }

    public boolean isAvailable() {
        return available;
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    /** True when the contact can only be reached through collaboration. */
    public boolean requiresCollaboration() {
        // contains matches whole entries, so only the exact string "COLLABORATION" counts, and
        // "FULL_COLLABORATION" or "PARTIAL_COLLABORATION" do not. A null list gives false.
        return capabilities != null && capabilities.contains("COLLABORATION");
    }

    public boolean isIdle() {
        return idle;
    }

    public String getRole() {
        return role;
    }

    public String getNote() {
        return note;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.activityAccess);
        parcel.writeString(this.futurePresenceAccess);
        parcel.writeString(this.noteAccess);
        parcel.writeString(this.roleAccess);
        parcel.writeByte(this.available ? (byte) 1 : (byte) 0);
        parcel.writeStringList(this.capabilities);
        parcel.writeByte(this.idle ? (byte) 1 : (byte) 0);
        parcel.writeString(this.role);
        parcel.writeString(this.note);
        parcel.writeParcelable(this.activity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PresenceDTO)) {
            return false;
        }
        PresenceDTO presence = (PresenceDTO) o;

        if (!(this.available == presence.isAvailable())) {
            return false;
        } else if (!(this.idle == presence.isIdle())) {
            return false;
        } else if (!TextUtils.equals(this.activityAccess, presence.getActivityAccess())) {
            return false;
        } else if (!TextUtils.equals(this.futurePresenceAccess, presence.getFuturePresenceAccess())) {
            return false;
        } else if (!TextUtils.equals(this.noteAccess, presence.getNoteAccess())) {
            return false;
        } else if (!TextUtils.equals(this.roleAccess, presence.getRoleAccess())) {
            return false;
        } else if (!(activity == null ? presence.activity == null : this.activity.equals(presence.activity))) {
            return false;
        } else if (!TextUtils.equals(this.role, presence.getRole())) {
            return false;
        } else if (!TextUtils.equals(this.note, presence.getNote())) {
            return false;
        } else if (!CommonUtils.listsEqualIgnoreOrder(this.capabilities, presence.getCapabilities())) {
            return false;
        }
        return true;
    }
}
