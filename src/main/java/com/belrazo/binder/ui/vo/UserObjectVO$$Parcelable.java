/*
 * Carries a UserObjectVO across an Android Parcel and rebuilds it through the static CREATOR,
 * exposing the object again through getParcel. The stream holds an int marker, -1 for null and 1
 * for present, and a present object adds itemId then objectId as strings.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserObjectVO$$Parcelable implements Parcelable, ParcelWrapper<UserObjectVO> {
    private UserObjectVO vo;

    public static final UserObjectParcelCreator CREATOR = new UserObjectParcelCreator();
    public static final class UserObjectParcelCreator implements Parcelable.Creator<UserObjectVO$$Parcelable> {
        public final UserObjectVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserObjectVO$$Parcelable(parcel);
        }

        public final UserObjectVO$$Parcelable[] newArray(int size) {
            return new UserObjectVO$$Parcelable[size];
        }
    }

    public UserObjectVO$$Parcelable(Parcel parcel) {
          UserObjectVO userObjectVO = null;
          // Only -1 means null; any other value is followed by two strings that are read in write
          // order.
          if (parcel.readInt() == -1) {
               userObjectVO = null;
          } else {
              userObjectVO = new UserObjectVO();
            userObjectVO.setItemId(parcel.readString());
            userObjectVO.setObjectId(parcel.readString());
          }
          vo = userObjectVO;
    }

    public UserObjectVO$$Parcelable(UserObjectVO userObjectVO) {
          vo = userObjectVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
         if (vo == null) {
            parcel.writeInt(-1);
        } else {
            // These writes must stay in step with the constructor's reads, or the two ids trade
            // places.
            parcel.writeInt(1);
        parcel.writeString(vo.getItemId());
        parcel.writeString(vo.getObjectId());
        }
    }

    @Override
    public UserObjectVO getParcel() {
        return vo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
