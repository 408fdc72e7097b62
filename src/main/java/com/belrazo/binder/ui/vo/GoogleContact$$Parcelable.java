/*
 * Carries a GoogleContact across an Android Parcel. It writes a presence marker and then the name,
 * the invited flag and the email, and CREATOR reads them back in that same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class GoogleContact$$Parcelable implements Parcelable, ParcelWrapper<GoogleContact> {
    private GoogleContact contact;

    @SuppressWarnings("ConstantConditions")
    public static final Parcelable.Creator<GoogleContact$$Parcelable> CREATOR = new Parcelable.Creator<GoogleContact$$Parcelable>() {

        @Override
        public GoogleContact$$Parcelable createFromParcel(Parcel parcel) {
            return new GoogleContact$$Parcelable(parcel);
        }

        @Override
        public GoogleContact$$Parcelable[] newArray(int size) {
            return new GoogleContact$$Parcelable[size];
        }

    };

    public GoogleContact$$Parcelable(GoogleContact contact) {
        this.contact = contact;
    }

    public GoogleContact$$Parcelable(Parcel parcel) {

        GoogleContact result;

        // -1 means null; any other marker value rebuilds a contact by reading the fields in write
        // order.
        if (parcel.readInt() == -1) {
            result = null;
        } else {
            result = new GoogleContact();
            result.setName(parcel.readString());
            // The flag travels as an int, and only 1 reads back as true.
            result.setInvited(parcel.readInt() == 1);
            result.setEmail(parcel.readString());
        }
        this.contact = result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        if (contact == null) {
            parcel.writeInt(-1);

        } else {

            parcel.writeInt(1);

            GoogleContact current = contact;

            parcel.writeString(current.getName());

            // The boolean is encoded as 1 or 0, matching the == 1 test on read.
            parcel.writeInt(current.isInvited() ? 1 : 0);

            parcel.writeString(current.getEmail());
        }
    }

    @Override
    public GoogleContact getParcel() {
        return this.contact;
    }
}
