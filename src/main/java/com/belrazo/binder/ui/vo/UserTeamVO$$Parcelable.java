/*
 * Writes a UserTeamVO to an Android Parcel and reads it back through the static CREATOR, with
 * getParcel returning the held object. An int marker comes first, -1 when the object is null and 1
 * otherwise, and a present object follows with itemId then objectId.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserTeamVO$$Parcelable implements Parcelable, ParcelWrapper<UserTeamVO> {
    private UserTeamVO vo;

    public static final UserTeamParcelCreator CREATOR = new UserTeamParcelCreator();
    public static final class UserTeamParcelCreator implements Parcelable.Creator<UserTeamVO$$Parcelable> {
        public final UserTeamVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserTeamVO$$Parcelable(parcel);
        }

        public final UserTeamVO$$Parcelable[] newArray(int size) {
            return new UserTeamVO$$Parcelable[size];
        }
    }

    public UserTeamVO$$Parcelable(Parcel parcel) {
          UserTeamVO userTeamVO = null;
          // Every marker except -1 is treated as a present object whose two id strings follow.
          if (parcel.readInt() == -1) {
               userTeamVO = null;
          } else {
              userTeamVO = new UserTeamVO();
            userTeamVO.setItemId(parcel.readString());
            userTeamVO.setObjectId(parcel.readString());
          }
          vo = userTeamVO;
    }

    public UserTeamVO$$Parcelable(UserTeamVO userTeamVO) {
          vo = userTeamVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
         if (vo == null) {
            parcel.writeInt(-1);
        } else {
            // Changing this order without changing the constructor would swap itemId and objectId
            // on read.
            parcel.writeInt(1);
        parcel.writeString(vo.getItemId());
        parcel.writeString(vo.getObjectId());
        }
    }

    @Override
    public UserTeamVO getParcel() {
        return vo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
