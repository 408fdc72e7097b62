package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderFileVO carrying signFile, item id and object id. Other fields are lost
 * across the parcel.
 */
public class BinderFileVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFileVO> {
    public static final BinderFileVOParcelableCreator CREATOR = new BinderFileVOParcelableCreator();
    private BinderFileVO binderFileVO;

    public BinderFileVO$$Parcelable(Parcel parcel) {
        BinderFileVO vo;
        // A leading -1 marks a null VO. Otherwise the fields follow in exactly the order
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BinderFileVO();
            // Only 1 reads back as true; any other int gives false.
            vo.setSignFile(parcel.readInt() == 1);
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.binderFileVO = vo;
    }

    public BinderFileVO$$Parcelable(BinderFileVO binderFileVO) {
        this.binderFileVO = binderFileVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.binderFileVO == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            BinderFileVO vo = this.binderFileVO;
            // The boolean is written as an int, 1 or 0, before the two ids. Keep this order in
            // step with the reading constructor.
            parcel.writeInt(vo.isSignFile()?1:0);
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BinderFileVO getParcel() {
        return this.binderFileVO;
    }

    public static final class BinderFileVOParcelableCreator implements Creator<BinderFileVO$$Parcelable> {
        public BinderFileVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderFileVO$$Parcelable(parcel);
        }

        public BinderFileVO$$Parcelable[] newArray(int size) {
            return new BinderFileVO$$Parcelable[size];
        }
    }
}
