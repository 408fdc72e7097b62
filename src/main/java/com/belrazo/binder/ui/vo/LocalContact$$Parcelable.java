/*
 * Moves a LocalContact through an Android Parcel. writeToParcel flattens it, and the Parcel
 * constructor, reached through CREATOR, rebuilds a new instance that getParcel then returns. A
 * leading int marks presence, -1 for null and 1 otherwise. The four fields follow in a fixed order
 * that both sides must keep in step.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class LocalContact$$Parcelable implements Parcelable, ParcelWrapper<LocalContact>
{
  private LocalContact contact;
  public static final LocalContact$$Parcelable.LocalContactCreator CREATOR = new LocalContact$$Parcelable.LocalContactCreator();
  
  public LocalContact$$Parcelable(LocalContact contact) {
    this.contact = contact;
  }
  
  public void writeToParcel(Parcel parcel, int flags) {
    if(this.contact == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      LocalContact value = this.contact;
      parcel.writeString(value.getName());
      // The boolean travels as 1 or 0, and the reader treats only 1 as true.
      parcel.writeInt(value.isInvited()?1:0);
      parcel.writeString(value.getPhoneNum());
      parcel.writeString(value.getEmail());
    }
  }
  
  public int describeContents() {
    return 0;
  }
  
  public LocalContact getParcel() {
    return this.contact;
  }
  
  /**
   * Reads back in write order: name, invited flag, phone number, email. Reordering either side
   * would put values into the wrong fields.
   */
  public LocalContact$$Parcelable(Parcel parcel) {
    if(parcel.readInt() == -1) {
      this.contact = null;
    } else {
      LocalContact value = new LocalContact();
      value.setName(parcel.readString());
      value.setInvited(parcel.readInt() == 1);
      value.setPhoneNum(parcel.readString());
      value.setEmail(parcel.readString());
      this.contact = value;
    }
  }
  
  public static final class LocalContactCreator implements Creator<LocalContact$$Parcelable> {
    public final LocalContact$$Parcelable createFromParcel(Parcel parcel) {
      return new LocalContact$$Parcelable(parcel);
    }
    
    public final LocalContact$$Parcelable[] newArray(int size) {
      return new LocalContact$$Parcelable[size];
    }
  }
}
