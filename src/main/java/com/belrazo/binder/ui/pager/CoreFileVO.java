/*
 * Parcelable holder of two strings, id and objectId, with plain getters and setters.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * File entity for core pager. 
 *
 */
public class CoreFileVO implements Parcelable {
    private String id;
    private String objectId;

    public CoreFileVO() {
    }
    
    /**
     * Reads the fields in the order writeToParcel writes them, id then objectId. Changing one
     * order without the other swaps the values.
     */
    protected CoreFileVO(Parcel in) {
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
    public static final Parcelable.Creator<CoreFileVO> CREATOR = new Parcelable.Creator<CoreFileVO>() {
        @Override
        public CoreFileVO createFromParcel(Parcel source) {
            return new CoreFileVO(source);
        }

        @Override
        public CoreFileVO[] newArray(int size) {
            return new CoreFileVO[size];
        }
    };
}
