/*
 * Holds one conference participant's id, names, email and two phone numbers, and lets Android pass
 * it between components as a Parcelable. Value equality and hashing cover all six fields, and
 * getDisplayName picks the first non-empty value from the name, phone and email fields. The parcel
 * constructor and writeToParcel must read and write the fields in the same order.
 */
package com.evrizo.engine.sdk.conference.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrizo.engine.sdk.conference.Participant;

public class ParticipantImpl implements Participant, Parcelable {
    /**
     * Fields start as empty strings, so a default-constructed participant holds no nulls; setters
     * and the parcel constructor can still store null.
     */
    protected String id = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String email = "";
    protected String businessNumber = "";
    protected String mobileNumber = "";

    public ParticipantImpl() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: id, first name, last name, email,
     * business number, mobile number. Changing one order without the other shifts every value.
     */
    public ParticipantImpl(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        businessNumber = in.readString();
        mobileNumber = in.readString();

    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setBusinessPhone(String businessPhone) {
        this.businessNumber = businessPhone;
    }

    @Override
    public void setMobilePhone(String mobilePhone) {
        this.mobileNumber = mobilePhone;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getBusinessPhone() {
        return businessNumber;
    }

    @Override
    public String getMobilePhone() {
        return mobileNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared rather than checked with instanceof, a subclass instance
        // never equals a ParticipantImpl.
        if (o == null || getClass() != o.getClass()) return false;

        ParticipantImpl that = (ParticipantImpl) o;

        // Each field comparison is null-safe: two nulls match, but a null and a value do not.
        if (businessNumber != null ? !businessNumber.equals(that.businessNumber) : that.businessNumber != null) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null) return false;
        return mobileNumber != null ? mobileNumber.equals(that.mobileNumber) : that.mobileNumber == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal participants get equal hashes.
        // Each step multiplies the running value by 31 before adding the next field's hash, using
        // 0 for null.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (businessNumber != null ? businessNumber.hashCode() : 0);
        result = 31 * result + (mobileNumber != null ? mobileNumber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ParticipantImpl{" +
                "id='" + id + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", businessNumber='" + businessNumber + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                '}';
    }



    @Override
    public String getDisplayName() {
        // Stays null when first name, last name, business phone, mobile phone and email are all
        // empty; id is never used.
        String displayName = null;
        // TextUtils.isEmpty treats null and the empty string alike. For example, first name "Ann"
        // with last name "Lee" gives "Ann Lee", and first name alone gives "Ann". With both names
        // empty, a mobile phone "555" is chosen only if the business phone is empty.
        if (!TextUtils.isEmpty(getFirstName())) {
            displayName = getFirstName();
            if (!TextUtils.isEmpty(getLastName())) {
                displayName = displayName + " " + getLastName();
            }
        } else {
            if (!TextUtils.isEmpty(getLastName())) {
                displayName = getLastName();
            } else {
                if (!TextUtils.isEmpty(getBusinessPhone())) {
                    displayName = getBusinessPhone();
                } else {
                    if (!TextUtils.isEmpty(getMobilePhone())) {
                        displayName = getMobilePhone();
                    } else {
                        if (!TextUtils.isEmpty(getEmail())) {
                            displayName = getEmail();
                        }
                    }
                }
            }
        }
        return displayName;
    }



    public static final Creator CREATOR = new Creator() {
        @Override
        public ParticipantImpl createFromParcel(Parcel in) {
            return new ParticipantImpl(in);
        }

        @Override
        public ParticipantImpl[] newArray(int size) {
            return new ParticipantImpl[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(email);
        parcel.writeString(businessNumber);
        parcel.writeString(mobileNumber);

    }
}
