package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderTodoVO. Only item id and object id are carried, so other fields come
 * back at their defaults.
 */
public class BinderTodoVO$$Parcelable implements Parcelable, ParcelWrapper<BinderTodoVO> {
    public static final BinderTodoVOParcelableCreator CREATOR = new BinderTodoVOParcelableCreator();
    private BinderTodoVO binderTodoVO;

    public BinderTodoVO$$Parcelable(Parcel parcel) {
        BinderTodoVO vo;
        // A leading -1 marks a null VO. Any other value means the two strings follow in the order
        // writeToParcel wrote them.
        if(parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new BinderTodoVO();
            vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());
        }

        this.binderTodoVO = vo;
    }

    public BinderTodoVO$$Parcelable(BinderTodoVO binderTodoVO) {
        this.binderTodoVO = binderTodoVO;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.binderTodoVO == null) {
            parcel.writeInt(-1);
        } else {
            // The order must match the reading constructor: the flag, then item id, then object
            // id.
            parcel.writeInt(1);
            BinderTodoVO vo = this.binderTodoVO;
            parcel.writeString(vo.getItemId());
            parcel.writeString(vo.getObjectId());
        }
    }

    public BinderTodoVO getParcel() {
        return this.binderTodoVO;
    }

    public static final class BinderTodoVOParcelableCreator implements Creator<BinderTodoVO$$Parcelable> {
        public BinderTodoVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderTodoVO$$Parcelable(parcel);
        }

        public BinderTodoVO$$Parcelable[] newArray(int size) {
            return new BinderTodoVO$$Parcelable[size];
        }
    }
}
