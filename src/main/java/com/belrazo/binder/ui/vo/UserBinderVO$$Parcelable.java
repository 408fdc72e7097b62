/*
 * Wraps a UserBinderVO so Android can carry it inside a Parcel, and rebuilds it on the receiving
 * side through the static CREATOR that the platform looks up. The stream is one int marker, -1 for
 * null and 1 otherwise, followed for a present value by itemId and then objectId.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserBinderVO$$Parcelable implements Parcelable, ParcelWrapper<UserBinderVO> {
    private UserBinderVO vo;

    public static final UserBinderParcelCreator CREATOR = new UserBinderParcelCreator();
    public static final class UserBinderParcelCreator implements Parcelable.Creator<UserBinderVO$$Parcelable> {
        public final UserBinderVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserBinderVO$$Parcelable(parcel);
        }

        public final UserBinderVO$$Parcelable[] newArray(int size) {
            return new UserBinderVO$$Parcelable[size];
        }
    }

    public UserBinderVO$$Parcelable(Parcel parcel) {
          UserBinderVO userBinderVO = null;
          // Only -1 is read as null; any other marker value is taken to mean two strings follow.
          if (parcel.readInt() == -1) {
               userBinderVO = null;
          } else {
              userBinderVO = new UserBinderVO();
            userBinderVO.setItemId(parcel.readString());
            userBinderVO.setObjectId(parcel.readString());
          }
          vo = userBinderVO;
    }

    public UserBinderVO$$Parcelable(UserBinderVO userBinderVO) {
          vo = userBinderVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
         if (vo == null) {
            parcel.writeInt(-1);
        } else {
            // The write order must match the order the Parcel constructor reads, or itemId and
            // objectId come back swapped.
            parcel.writeInt(1);
        parcel.writeString(vo.getItemId());
        parcel.writeString(vo.getObjectId());
        }
    }

    @Override
    public UserBinderVO getParcel() {
        return vo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
