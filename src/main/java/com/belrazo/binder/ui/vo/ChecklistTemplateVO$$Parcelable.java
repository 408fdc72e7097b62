/*
 * Lets a ChecklistTemplateVO travel through an Android Parcel, carrying only its item id and
 * object id. A leading int marks whether a value follows. writeToParcel and the Parcel constructor
 * must keep the same field order. CREATOR rebuilds instances through that constructor.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ChecklistTemplateVO$$Parcelable implements Parcelable, ParcelWrapper<ChecklistTemplateVO> {
    private ChecklistTemplateVO checklistTemplateVO;
    public static final ParcelCreator CREATOR = new ParcelCreator();

    public ChecklistTemplateVO$$Parcelable(Parcel parcel) {
        ChecklistTemplateVO vo = null;
        // A -1 marker means a null VO was written. Any other value is followed by the item id and
        // then the object id, read back in the order writeToParcel wrote them.
        if (parcel.readInt() == -1) {
            vo = null;
        } else {
            vo = new ChecklistTemplateVO();
            vo .setItemId(parcel .readString());
            vo .setObjectId(parcel .readString());
        }
        checklistTemplateVO = vo;
    }

    public ChecklistTemplateVO$$Parcelable(ChecklistTemplateVO vo) {
        checklistTemplateVO = vo;
    }

    @Override
    public ChecklistTemplateVO getParcel() {
        return checklistTemplateVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (checklistTemplateVO == null) {
            parcel .writeInt(-1);
        } else {
            parcel .writeInt(1);
            parcel .writeString(checklistTemplateVO .getItemId());
            parcel .writeString(checklistTemplateVO .getObjectId());
        }
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only ints and strings, with no file descriptors.
        return  0;
    }

    public static final class ParcelCreator implements Parcelable.Creator<ChecklistTemplateVO$$Parcelable> {

        @Override
        public final ChecklistTemplateVO$$Parcelable createFromParcel(Parcel parcel) {
            return new ChecklistTemplateVO$$Parcelable(parcel);
        }

        @Override
        public final ChecklistTemplateVO$$Parcelable[] newArray(int size) {
            return new ChecklistTemplateVO$$Parcelable[size];
        }

    }

}
