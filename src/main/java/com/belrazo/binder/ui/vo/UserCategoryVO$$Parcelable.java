/*
 * Lets a UserCategoryVO travel through an Android Parcel and be rebuilt through the static
 * CREATOR, with getParcel handing back the wrapped object. Writing emits an int marker, -1 when
 * the object is null and 1 when present, and a present object then adds itemId and objectId in
 * that order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserCategoryVO$$Parcelable implements Parcelable, ParcelWrapper<UserCategoryVO> {
    private UserCategoryVO vo;

    public static final UserCategoryParcelCreator CREATOR = new UserCategoryParcelCreator();
    public static final class UserCategoryParcelCreator implements Parcelable.Creator<UserCategoryVO$$Parcelable> {
        public final UserCategoryVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserCategoryVO$$Parcelable(parcel);
        }

        public final UserCategoryVO$$Parcelable[] newArray(int size) {
            return new UserCategoryVO$$Parcelable[size];
        }
    }

    public UserCategoryVO$$Parcelable(Parcel parcel) {
          UserCategoryVO userCategoryVO = null;
          // Any marker other than -1 counts as present, so the two string reads that follow must
          // line up with what writeToParcel wrote.
          if (parcel.readInt() == -1) {
               userCategoryVO = null;
          } else {
              userCategoryVO = new UserCategoryVO();
            userCategoryVO.setItemId(parcel.readString());
            userCategoryVO.setObjectId(parcel.readString());
          }
          vo = userCategoryVO;
    }

    public UserCategoryVO$$Parcelable(UserCategoryVO userCategoryVO) {
          vo = userCategoryVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
         if (vo == null) {
            parcel.writeInt(-1);
        } else {
            // Reordering these two writes without changing the constructor would swap the ids on
            // read.
            parcel.writeInt(1);
        parcel.writeString(vo.getItemId());
        parcel.writeString(vo.getObjectId());
        }
    }

    @Override
    public UserCategoryVO getParcel() {
        return vo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
