/*
 * Moves a TeamMemberVO through an Android Parcel as a presence marker, -1 for null and 1
 * otherwise, followed by its item id and object id strings. The Parcel constructor, reached
 * through CREATOR, reads them back in that order into a new instance that getParcel returns.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class TeamMemberVO$$Parcelable implements Parcelable, ParcelWrapper<TeamMemberVO>
{
  private TeamMemberVO teamMember;
  public static final TeamMemberVO$$Parcelable.TeamMemberVOCreator CREATOR = new TeamMemberVO$$Parcelable.TeamMemberVOCreator();
  
  public TeamMemberVO$$Parcelable(TeamMemberVO teamMember) {
    this.teamMember = teamMember;
  }
  
  public void writeToParcel(Parcel parcel, int flags) {
    if(this.teamMember == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      TeamMemberVO value = this.teamMember;
      parcel.writeString(value.getItemId());
      parcel.writeString(value.getObjectId());
    }
  }
  
  public int describeContents() {
    return 0;
  }
  
  public TeamMemberVO getParcel() {
    return this.teamMember;
  }
  
  /**
   * Treats any marker other than -1 as present, then reads the two strings in the order they were
   * written; swapping the reads would exchange the ids.
   */
  public TeamMemberVO$$Parcelable(Parcel parcel) {
    if(parcel.readInt() == -1) {
      this.teamMember = null;
    } else {
      TeamMemberVO value = new TeamMemberVO();
      String itemId = parcel.readString();
      value.setItemId(itemId);
      String objectId = parcel.readString();
      value.setObjectId(objectId);
      this.teamMember = value;
    }
  }
  
  public static final class TeamMemberVOCreator implements Creator<TeamMemberVO$$Parcelable> {
    public final TeamMemberVO$$Parcelable createFromParcel(Parcel parcel) {
      return new TeamMemberVO$$Parcelable(parcel);
    }
    
    public final TeamMemberVO$$Parcelable[] newArray(int size) {
      return new TeamMemberVO$$Parcelable[size];
    }
  }
}
