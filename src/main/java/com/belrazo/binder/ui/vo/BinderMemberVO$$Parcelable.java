package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderMemberVO. Only item id and object id are carried, so any other fields
 * come back at their defaults.
 */
public class BinderMemberVO$$Parcelable implements Parcelable, ParcelWrapper<BinderMemberVO> {
    public static final BinderMemberVOParcelableCreator CREATOR = new BinderMemberVOParcelableCreator();
    private BinderMemberVO binderMemberVO;

    public BinderMemberVO$$Parcelable(Parcel parcel) {
        BinderMemberVO vo;
        // A leading -1 marks a null VO. Any other value means the two strings follow in the order
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BinderMemberVO();
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.binderMemberVO = vo;
    }

    public BinderMemberVO$$Parcelable(BinderMemberVO binderMemberVO) {
        this.binderMemberVO = binderMemberVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.binderMemberVO == null) {
            parcel.writeInt(-1);
        } else {
            // The order must match the reading constructor: the flag, then item id, then object
            // id.
            parcel.writeInt(1);
            BinderMemberVO vo = this.binderMemberVO;
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BinderMemberVO getParcel() {
        return this.binderMemberVO;
    }

    public static final class BinderMemberVOParcelableCreator implements Creator<BinderMemberVO$$Parcelable> {
        public BinderMemberVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderMemberVO$$Parcelable(parcel);
        }

        public BinderMemberVO$$Parcelable[] newArray(int size) {
            return new BinderMemberVO$$Parcelable[size];
        }
    }
}
