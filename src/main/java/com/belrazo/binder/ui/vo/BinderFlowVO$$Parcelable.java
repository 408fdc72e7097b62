package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderFlowVO. Only item id and object id are carried, so other fields come
 * back at their defaults.
 */
public class BinderFlowVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFlowVO> {
    public static final BinderFlowVOParcelableCreator CREATOR = new BinderFlowVOParcelableCreator();
    private BinderFlowVO binderFlowVO;

    public BinderFlowVO$$Parcelable(Parcel parcel) {
        BinderFlowVO vo;
        // A leading -1 marks a null VO. Any other value means the two strings follow in the order
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BinderFlowVO();
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.binderFlowVO = vo;
    }

    public BinderFlowVO$$Parcelable(BinderFlowVO binderFlowVO) {
        this.binderFlowVO = binderFlowVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.binderFlowVO == null) {
            parcel.writeInt(-1);
        } else {
            // The order must match the reading constructor: the flag, then item id, then object
            // id.
            parcel.writeInt(1);
            BinderFlowVO vo = this.binderFlowVO;
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BinderFlowVO getParcel() {
        return this.binderFlowVO;
    }

    public static final class BinderFlowVOParcelableCreator implements Creator<BinderFlowVO$$Parcelable> {
        public BinderFlowVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderFlowVO$$Parcelable(parcel);
        }

        public BinderFlowVO$$Parcelable[] newArray(int size) {
            return new BinderFlowVO$$Parcelable[size];
        }
    }
}
