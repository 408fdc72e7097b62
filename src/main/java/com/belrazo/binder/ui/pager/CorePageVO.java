/*
 * Parcelable holder of two strings, id and objectId, with plain getters and setters.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Page entity for Core Pager.
 *
 */
public class CorePageVO implements Parcelable {
    private String id;
    private String objectId;

    public CorePageVO() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id then objectId. Changing one
     * order without the other swaps the values.
     */
    protected CorePageVO(Parcel in) {
        this.id = in.readString();
        this.objectId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.objectId);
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

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CorePageVO> CREATOR = new Parcelable.Creator<CorePageVO>() {
        @Override
        public CorePageVO createFromParcel(Parcel source) {
            return new CorePageVO(source);
        }

        @Override
        public CorePageVO[] newArray(int size) {
            return new CorePageVO[size];
        }
    };
}
