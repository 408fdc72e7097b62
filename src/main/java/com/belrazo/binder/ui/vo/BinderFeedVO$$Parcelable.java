package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderFeedVO. Only item id and object id are carried, so other fields come
 * back at their defaults.
 */
public class BinderFeedVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFeedVO> {
    public static final BinderFeedVOParcelableCreator CREATOR = new BinderFeedVOParcelableCreator();
    private BinderFeedVO binderFeedVO;

    public BinderFeedVO$$Parcelable(Parcel parcel) {
        BinderFeedVO vo;
        // A leading -1 marks a null VO. Any other value means the two strings follow in the order
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BinderFeedVO();
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.binderFeedVO = vo;
    }

    public BinderFeedVO$$Parcelable(BinderFeedVO binderFeedVO) {
        this.binderFeedVO = binderFeedVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.binderFeedVO == null) {
            parcel.writeInt(-1);
        } else {
            // The order must match the reading constructor: the flag, then item id, then object
            // id.
            parcel.writeInt(1);
            BinderFeedVO vo = this.binderFeedVO;
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BinderFeedVO getParcel() {
        return this.binderFeedVO;
    }

    public static final class BinderFeedVOParcelableCreator implements Creator<BinderFeedVO$$Parcelable> {
        public BinderFeedVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderFeedVO$$Parcelable(parcel);
        }

        public BinderFeedVO$$Parcelable[] newArray(int size) {
            return new BinderFeedVO$$Parcelable[size];
        }
    }
}
