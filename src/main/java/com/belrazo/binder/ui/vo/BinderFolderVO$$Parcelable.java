package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderFolderVO. Only item id and object id are carried, so any other fields
 * come back at their defaults.
 */
public class BinderFolderVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFolderVO> {
    public static final BinderFolderVOParcelableCreator CREATOR = new BinderFolderVOParcelableCreator();
    private BinderFolderVO binderFolderVO;

    public BinderFolderVO$$Parcelable(Parcel parcel) {
        BinderFolderVO vo;
        // A leading -1 marks a null VO. Any other value means the two strings follow in the order
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BinderFolderVO();
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.binderFolderVO = vo;
    }

    public BinderFolderVO$$Parcelable(BinderFolderVO binderFolderVO) {
        this.binderFolderVO = binderFolderVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.binderFolderVO == null) {
            parcel.writeInt(-1);
        } else {
            // The order must match the reading constructor: the flag, then item id, then object
            // id.
            parcel.writeInt(1);
            BinderFolderVO vo = this.binderFolderVO;
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BinderFolderVO getParcel() {
        return this.binderFolderVO;
    }

    public static final class BinderFolderVOParcelableCreator implements Creator<BinderFolderVO$$Parcelable> {
        public BinderFolderVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderFolderVO$$Parcelable(parcel);
        }

        public BinderFolderVO$$Parcelable[] newArray(int size) {
            return new BinderFolderVO$$Parcelable[size];
        }
    }
}
