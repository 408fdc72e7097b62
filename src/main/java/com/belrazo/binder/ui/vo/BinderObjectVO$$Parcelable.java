package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderObjectVO carrying innerObjectId, item id and object id. Other fields
 * come back at their defaults.
 */
public class BinderObjectVO$$Parcelable implements Parcelable, ParcelWrapper<BinderObjectVO> {
    public static final BinderObjectVOParcelableCreator CREATOR = new BinderObjectVOParcelableCreator();
    private BinderObjectVO binderObjectVO;

    public BinderObjectVO$$Parcelable(Parcel parcel) {
        BinderObjectVO vo;
        // A leading -1 marks a null VO. Otherwise three strings follow, innerObjectId first, as
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BinderObjectVO();
            vo.setInnerObjectId(parcel.readString());
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.binderObjectVO = vo;
    }

    public BinderObjectVO$$Parcelable(BinderObjectVO binderObjectVO) {
        this.binderObjectVO = binderObjectVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.binderObjectVO == null) {
            parcel.writeInt(-1);
        } else {
            // The order must match the reading constructor: the flag, innerObjectId, item id, then
            // object id. Swapping two strings would silently mix up the ids.
            parcel.writeInt(1);
            BinderObjectVO vo = this.binderObjectVO;
            parcel.writeString(vo.getInnerObjectId());
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BinderObjectVO getParcel() {
        return this.binderObjectVO;
    }

    public static final class BinderObjectVOParcelableCreator implements Creator<BinderObjectVO$$Parcelable> {
        public BinderObjectVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderObjectVO$$Parcelable(parcel);
        }

        public BinderObjectVO$$Parcelable[] newArray(int size) {
            return new BinderObjectVO$$Parcelable[size];
        }
    }
}
