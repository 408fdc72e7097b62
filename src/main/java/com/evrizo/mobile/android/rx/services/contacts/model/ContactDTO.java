/*
 * Models a contact that Gson reads from JSON, with its presence nested in a PresenceDTO, which in
 * turn holds an ActivityDTO. Instances travel between components as Parcelables, and the nested
 * presence is written through its own Parcelable methods. toContentValues flattens the contact,
 * its presence and its activity into one row of named columns. Helper methods derive a display
 * name from the name fields and the company, and derive messaging support from the presence
 * capability list. equals compares every Gson-mapped field, including the nested presence, but not
 * syncId.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ContactDTO implements Parcelable {
    public static final Parcelable.Creator<ContactDTO> CREATOR = new Parcelable.Creator<ContactDTO>() {
        @Override
        public ContactDTO createFromParcel(Parcel source) {
            return new ContactDTO(source);
        }

        @Override
        public ContactDTO[] newArray(int size) {
            return new ContactDTO[size];
        }
    };

    @SerializedName("id")
    private String id;
    @SerializedName("collaboration")
    private boolean collaboration;
    @SerializedName("company")
    private String company;
    @SerializedName("contactStatus")
    private String contactStatus;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    /**
     * The JSON key image holds an integer, kept as a version number and stored in the imgver
     * column. The key vcard is handled the same way and is stored in the vcaver column.
     */
    @SerializedName("image")
    private int imageVersion;
    @SerializedName("incall")
    private boolean inCall;
    @SerializedName("inlist")
    private boolean inList;
    @SerializedName("preferredNumber")
    private String preferredNumber;
    @SerializedName("presence")
    private PresenceDTO presence;
    @SerializedName("type")
    private String type;
    @SerializedName("vcard")
    private int vcardVersion;
    /**
     * Has no SerializedName and is public. It is carried through the parcel but is not compared in
     * equals and is not written by toContentValues, which always puts an empty contactSync value.
     */
    public String syncId;

    public ContactDTO() {
    }

    /**
     * The read order must mirror writeToParcel field for field, because a parcel is a plain
     * sequence with no field names. The nested presence is rebuilt with PresenceDTO's class
     * loader, and a presence written as null comes back as null.
     */
    protected ContactDTO(Parcel source) {
        this.id = source.readString();
        this.collaboration = source.readByte() != 0;
        this.company = source.readString();
        this.contactStatus = source.readString();
        this.firstName = source.readString();
        this.imageVersion = source.readInt();
        this.inCall = source.readByte() != 0;
        this.inList = source.readByte() != 0;
        this.lastName = source.readString();
        this.preferredNumber = source.readString();
        this.presence = source.readParcelable(PresenceDTO.class.getClassLoader());
        this.type = source.readString();
        this.vcardVersion = source.readInt();
        this.syncId = source.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeByte(this.collaboration ? (byte) 1 : (byte) 0);
        parcel.writeString(this.company);
        parcel.writeString(this.contactStatus);
        parcel.writeString(this.firstName);
        parcel.writeInt(this.imageVersion);
        parcel.writeByte(this.inCall ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.inList ? (byte) 1 : (byte) 0);
        parcel.writeString(this.lastName);
        parcel.writeString(this.preferredNumber);
        // Writes the nested presence through its own writeToParcel and passes the same flags down.
        parcel.writeParcelable(this.presence, i);
        parcel.writeString(this.type);
        parcel.writeInt(this.vcardVersion);
        parcel.writeString(this.syncId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getCollaboration() {
        return collaboration;
    }

    public String getCompany() {
        return company;
    }

    public String getContactStatus() {
        return contactStatus;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getImageVersion() {
        return imageVersion;
    }

    public boolean isInCall() {
        return inCall;
    }

    public boolean isInList() {
        return inList;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPreferredNumber() {
        return preferredNumber;
    }

    public void setPreferredNumber(String preferredNumber) {
        this.preferredNumber = preferredNumber;
    }

    public PresenceDTO getPresence() {
        return presence;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVcardVersion() {
        return vcardVersion;
    }

    /**
     * Joins first and last name with a space that is added only after a non-null first name. For
     * example, "Ann" and "Lee" give "Ann Lee", "Ann" with a null last name gives "Ann " with a
     * trailing space, and null with "Lee" gives "Lee".
     */
    public String getDisplayName() {
        String fname = (this.firstName != null ? this.firstName + " " : "");
        String lname = (this.lastName != null ? this.lastName : "");

        String contactName = fname + lname;

        // Fall back to the company when no personal name is set
        if (firstName == null && lastName == null && !TextUtils.isEmpty(company)) {
            contactName = company;
        }

        return contactName;
    }

    /**
     * Looks for the exact entry "SMS" in the capability list. A null presence or a null list gives
     * false.
     */
    public boolean supportsSms() {
        if (presence == null || presence.getCapabilities() == null) {
            return false;
        }
        return presence.getCapabilities().contains("SMS");
    }

    /**
     * Contacts without collaboration need a "MESSAGE" capability. Collaboration contacts also
     * qualify with "FULL_COLLABORATION" or "PARTIAL_COLLABORATION". A null presence or a null
     * capability list gives false in both branches.
     */
    public boolean supportsMessaging() {
        if (!getCollaboration()) {
            if (null == presence) {
                return false;
            }
            if (null != presence.getCapabilities() && presence.getCapabilities().contains("MESSAGE")) {
                return true;
            }
        } else {
            if (null == presence) {
                return false;
            }
            if (null != presence.getCapabilities() && (presence.getCapabilities().contains("FULL_COLLABORATION") || presence.getCapabilities().contains("PARTIAL_COLLABORATION") || presence.getCapabilities().contains("MESSAGE"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the database row for this contact. Optional text columns are left out when null or
     * empty, while id, the flags, the versions and, when presence is set, the access values are
     * always put, even if they are null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("contactSync", "");
        values.put("id", getId());
        if (!TextUtils.isEmpty(getFirstName())) {
            values.put("fname", getFirstName());
        }
        if (!TextUtils.isEmpty(getLastName())) {
            values.put("lname", getLastName());
        }
        if (!TextUtils.isEmpty(getPreferredNumber())) {
            values.put("pnumber", getPreferredNumber());
        }
        // inlist, incall and collaboration are put as Boolean values. The presence flags avail and
        // idle are put as 1 or 0 integers instead.
        values.put("inlist", isInList());

        // contactStatus is always present in the row, and a null or empty status becomes "".
        if (!TextUtils.isEmpty(getContactStatus())) {
            values.put("contactStatus", getContactStatus());
        } else {
            values.put("contactStatus", "");
        }

        values.put("incall", isInCall());
        values.put("imgver", getImageVersion());
        values.put("vcaver", getVcardVersion());
        if (!TextUtils.isEmpty(getType())) {
            values.put("type", getType());
        }
        values.put("collaboration", getCollaboration());
        if (!TextUtils.isEmpty(getCompany())) {
            values.put("company", getCompany());
        }
        if (getPresence() != null) {
            // getActivity never returns null, so this branch runs whenever presence is set. With
            // no activity, act_id and act_exp are null and avail is 0. avail comes from the
            // activity, not from PresenceDTO's own available flag.
            if (getPresence().getActivity() != null) {
                values.put("act_id", getPresence().getActivity().getId());
                values.put("act_exp", getPresence().getActivity().getExpiration());
                values.put("avail", getPresence().getActivity().getAvailable() ? 1 : 0);
            }
            // Unlike the other text columns, role is checked only for null, so an empty role is
            // still written.
            if (getPresence().getRole() != null) {
                values.put("role", getPresence().getRole());
            }
            if (!TextUtils.isEmpty(getPresence().getNote())) {
                values.put("note", getPresence().getNote());
            } else {
                values.put("note", "");
            }
            values.put("idle", getPresence().isIdle() ? 1 : 0);

            // Builds a bracketed, comma-separated list of quoted names. For example, SMS and
            // MESSAGE become ["SMS","MESSAGE"]. A null or empty list leaves the caps column out of
            // the row.
            if (getPresence().getCapabilities() != null && getPresence().getCapabilities().size() > 0) {
                // Stored as a JSON-style array of quoted capability names
                StringBuilder capString = new StringBuilder();
                capString.append("[");

                for (int i = 0; i < getPresence().getCapabilities().size(); i++) {
                    capString.append("\"").append(getPresence().getCapabilities().get(i)).append("\"");
                    if (i < getPresence().getCapabilities().size() - 1) {
                        capString.append(",");
                    }
                }
                capString.append("]");
                values.put("caps", capString.toString());
            }

            values.put("futurePresenceAccess", getPresence().getFuturePresenceAccess());
            values.put("activityAccess", getPresence().getActivityAccess());
            values.put("roleAccess", getPresence().getRoleAccess());
            values.put("noteAccess", getPresence().getNoteAccess());
        }

        return values;
    }

    /**
     * Presence is compared as well. A null presence matches only another null presence.
     */
    @Override
    public boolean equals(Object o) {
        // Text fields are compared with TextUtils.equals, so null matches null. Booleans and the
        // two version numbers must be identical. The nested presence is compared through
        // PresenceDTO.equals. The first difference returns false without checking the rest.
        if (o == null || !(o instanceof ContactDTO)) {
            return false;
        }

        ContactDTO otherContact = (ContactDTO) o;

        if (!TextUtils.equals(this.id, otherContact.getId())) {
            return false;
        } else if (!TextUtils.equals(this.company, otherContact.getCompany())) {
            return false;
        } else if (!TextUtils.equals(this.contactStatus, otherContact.getContactStatus())) {
            return false;
        } else if (!TextUtils.equals(this.firstName, otherContact.getFirstName())) {
            return false;
        } else if (!TextUtils.equals(this.lastName, otherContact.getLastName())) {
            return false;
        } else if (!TextUtils.equals(this.preferredNumber, otherContact.getPreferredNumber())) {
            return false;
        } else if (!TextUtils.equals(this.type, otherContact.getType())) {
            return false;
        } else if (!(this.collaboration == otherContact.getCollaboration())) {
            return false;
        } else if (!(this.inCall == otherContact.isInCall())) {
            return false;
        } else if (!(this.inList == otherContact.isInList())) {
            return false;
        } else if (!(this.imageVersion == otherContact.getImageVersion())) {
            return false;
        } else if (!(this.vcardVersion == otherContact.getVcardVersion())) {
            return false;
        } else if (presence == null ? otherContact.getPresence() != null : !presence.equals(otherContact.getPresence())) {
            return false;
        }
        return true;
    }

    public enum ContactCategory {
        FAVORITE,
        CONTACT,
        VIP,
        BLOCKED
    }
}
