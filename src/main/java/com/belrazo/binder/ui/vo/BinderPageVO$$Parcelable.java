package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderPageVO. Only item id and object id are carried, so other fields come
 * back at their defaults.
 */
public class BinderPageVO$$Parcelable implements Parcelable, ParcelWrapper<BinderPageVO> {
    public static final BinderPageVOParcelableCreator CREATOR = new BinderPageVOParcelableCreator();
    private BinderPageVO binderPageVO;

    public BinderPageVO$$Parcelable(Parcel parcel) {
        BinderPageVO vo;
        // A leading -1 marks a null VO. Any other value means the two strings follow in the order
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BinderPageVO();
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.binderPageVO = vo;
    }

    public BinderPageVO$$Parcelable(BinderPageVO binderPageVO) {
        this.binderPageVO = binderPageVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.binderPageVO == null) {
            parcel.writeInt(-1);
        } else {
            // The order must match the reading constructor: the flag, then item id, then object
            // id.
            parcel.writeInt(1);
            BinderPageVO vo = this.binderPageVO;
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BinderPageVO getParcel() {
        return this.binderPageVO;
    }

    public static final class BinderPageVOParcelableCreator implements Creator<BinderPageVO$$Parcelable> {
        public BinderPageVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderPageVO$$Parcelable(parcel);
        }

        public BinderPageVO$$Parcelable[] newArray(int size) {
            return new BinderPageVO$$Parcelable[size];
        }
    }
}
