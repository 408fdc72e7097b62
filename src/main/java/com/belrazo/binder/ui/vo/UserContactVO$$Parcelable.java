/*
 * Parcelable wrapper that writes a UserContactVO into an Android Parcel and restores it, using the
 * static CREATOR on the reading side. The layout is an int marker, -1 for a null object and 1
 * otherwise, followed, only when present, by itemId and then objectId.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserContactVO$$Parcelable implements Parcelable, ParcelWrapper<UserContactVO> {
    private UserContactVO vo;

    public static final UserContactParcelCreator CREATOR = new UserContactParcelCreator();
    public static final class UserContactParcelCreator implements Parcelable.Creator<UserContactVO$$Parcelable> {
        public final UserContactVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserContactVO$$Parcelable(parcel);
        }

        public final UserContactVO$$Parcelable[] newArray(int size) {
            return new UserContactVO$$Parcelable[size];
        }
    }

    public UserContactVO$$Parcelable(Parcel parcel) {
          UserContactVO userContactVO = null;
          // A marker of -1 leaves the wrapped object null; every other value triggers reading the
          // two id strings.
          if (parcel.readInt() == -1) {
               userContactVO = null;
          } else {
              userContactVO = new UserContactVO();
            userContactVO.setItemId(parcel.readString());
            userContactVO.setObjectId(parcel.readString());
          }
          vo = userContactVO;
    }

    public UserContactVO$$Parcelable(UserContactVO userContactVO) {
          vo = userContactVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
         if (vo == null) {
            parcel.writeInt(-1);
        } else {
            // itemId goes first and objectId second, matching the read order in the Parcel
            // constructor.
            parcel.writeInt(1);
        parcel.writeString(vo.getItemId());
        parcel.writeString(vo.getObjectId());
        }
    }

    @Override
    public UserContactVO getParcel() {
        return vo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
