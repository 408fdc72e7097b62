package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BizGroupUnitVO. Only item id and object id are carried, so any other fields
 * come back at their defaults.
 */
public class BizGroupUnitVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupUnitVO> {
    public static final BizGroupUnitVOParcelableCreator CREATOR = new BizGroupUnitVOParcelableCreator();
    private BizGroupUnitVO bizGroupUnitVO;

    public BizGroupUnitVO$$Parcelable(Parcel parcel) {
        BizGroupUnitVO vo;
        // A leading -1 marks a null VO. Any other value means the two strings follow in the order
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BizGroupUnitVO();
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.bizGroupUnitVO = vo;
    }

    public BizGroupUnitVO$$Parcelable(BizGroupUnitVO bizGroupUnitVO) {
        this.bizGroupUnitVO = bizGroupUnitVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.bizGroupUnitVO == null) {
            parcel.writeInt(-1);
        } else {
            // The order must match the reading constructor: the flag, then item id, then object
            // id.
            parcel.writeInt(1);
            BizGroupUnitVO vo = this.bizGroupUnitVO;
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BizGroupUnitVO getParcel() {
        return this.bizGroupUnitVO;
    }

    public static final class BizGroupUnitVOParcelableCreator implements Creator<BizGroupUnitVO$$Parcelable> {
        public BizGroupUnitVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BizGroupUnitVO$$Parcelable(parcel);
        }

        public BizGroupUnitVO$$Parcelable[] newArray(int size) {
            return new BizGroupUnitVO$$Parcelable[size];
        }
    }
}
