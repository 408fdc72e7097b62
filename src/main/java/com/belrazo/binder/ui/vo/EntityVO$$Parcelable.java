/*
 * Carries an EntityVO across an Android Parcel. It writes a presence marker followed by the item
 * id and the object id, and CREATOR rebuilds the object by reading them back in the same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class EntityVO$$Parcelable implements Parcelable, ParcelWrapper<EntityVO> {
    /**
     * Null when the parcel held the -1 marker or when the wrapper was built with null.
     */
    private EntityVO entity;

    @SuppressWarnings("ConstantConditions")
    public static final Parcelable.Creator<EntityVO$$Parcelable> CREATOR = new Parcelable.Creator<EntityVO$$Parcelable>() {

        @Override
        public EntityVO$$Parcelable createFromParcel(Parcel parcel) {
            return new EntityVO$$Parcelable(parcel);
        }

        @Override
        public EntityVO$$Parcelable[] newArray(int size) {
            return new EntityVO$$Parcelable[size];
        }

    };

    public EntityVO$$Parcelable(EntityVO entity) {
        this.entity = entity;
    }

    /**
     * Reads must mirror writeToParcel: the marker first, then the item id, then the object id.
     * Swapping the two string reads would exchange the ids.
     */
    public EntityVO$$Parcelable(Parcel parcel) {

        EntityVO result;

        if (parcel.readInt() == -1) {
            result = null;
        } else {
            result = new EntityVO();
            result.setItemId(parcel.readString());
            result.setObjectId(parcel.readString());
        }
        this.entity = result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // -1 stands for a null entity and 1 for a present one; the reading constructor tests only
        // for -1.
        if (entity == null) {
            parcel.writeInt(-1);

        } else {

            parcel.writeInt(1);

            EntityVO current = entity;

            parcel.writeString(current.getItemId());
            parcel.writeString(current.getObjectId());
        }
    }

    @Override
    public EntityVO getParcel() {
        return this.entity;
    }
}
