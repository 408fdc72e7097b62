package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BizGroupMemberVO. Only item id and object id are carried, so any other fields
 * come back at their defaults.
 */
public class BizGroupMemberVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupMemberVO> {
    public static final BizGroupMemberVOParcelableCreator CREATOR = new BizGroupMemberVOParcelableCreator();
    private BizGroupMemberVO bizGroupMemberVO;

    public BizGroupMemberVO$$Parcelable(Parcel parcel) {
        BizGroupMemberVO vo;
        // A leading -1 marks a null VO. Any other value means the two strings follow in the order
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BizGroupMemberVO();
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.bizGroupMemberVO = vo;
    }

    public BizGroupMemberVO$$Parcelable(BizGroupMemberVO bizGroupMemberVO) {
        this.bizGroupMemberVO = bizGroupMemberVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.bizGroupMemberVO == null) {
            parcel.writeInt(-1);
        } else {
            // The order must match the reading constructor: the flag, then item id, then object
            // id. Both ids may be null strings.
            parcel.writeInt(1);
            BizGroupMemberVO vo = this.bizGroupMemberVO;
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BizGroupMemberVO getParcel() {
        return this.bizGroupMemberVO;
    }

    public static final class BizGroupMemberVOParcelableCreator implements Creator<BizGroupMemberVO$$Parcelable> {
        public BizGroupMemberVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BizGroupMemberVO$$Parcelable(parcel);
        }

        public BizGroupMemberVO$$Parcelable[] newArray(int size) {
            return new BizGroupMemberVO$$Parcelable[size];
        }
    }
}
