/*
 * Moves a RepeatEntity through an Android Parcel, writing a presence marker and then its fields,
 * with the select-day list sent as a count followed by its strings. The Parcel constructor,
 * reached through CREATOR, reads the marker and hands the rest to fromParcel. The write and read
 * orders must therefore match field for field.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.ParcelWrapper;

public class RepeatEntity$$Parcelable implements Parcelable, ParcelWrapper<RepeatEntity>
{
  private RepeatEntity entity;
  public static final RepeatEntity$$Parcelable.RepeatEntityCreator CREATOR = new RepeatEntity$$Parcelable.RepeatEntityCreator();
  
  public RepeatEntity$$Parcelable(RepeatEntity entity) {
    this.entity = entity;
  }
  
  public void writeToParcel(Parcel parcel, int flags) {
    if(this.entity == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      RepeatEntity value = this.entity;
      // endDate is written as a Serializable, so a null date round-trips as null.
      parcel.writeSerializable(value.getEndDate());
      parcel.writeInt(value.getEndType());
      // getSelectDays creates an empty list in place of null, so this writer always emits a count,
      // for example 0 when no days are selected, rather than -1.
      if(value.getSelectDays() == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(value.getSelectDays().size());
        for (String day : value.getSelectDays()) {
          parcel.writeString(day);
        }
      }
      parcel.writeInt(value.getFreqType());
      // getInterval reports at least 1, so a stored 0 or negative interval is parceled as 1.
      parcel.writeInt(value.getInterval());
    }
  }
  
  private static RepeatEntity fromParcel(Parcel parcel) {
    RepeatEntity value = new RepeatEntity();
    value.setEndDate((Date)parcel.readSerializable());
    value.setEndType(parcel.readInt());
    // A negative count restores no list, which getSelectDays later replaces with an empty one.
    // Otherwise exactly that many strings are read; a count of 2 reads the next two strings.
    int size = parcel.readInt();
    ArrayList days;
    if(size < 0) {
      days = null;
    } else {
      days = new ArrayList();
      for(int i = 0; i < size; ++i) {
        String day = parcel.readString();
        days.add(day);
      }
    }
    value.setSelectDays(days);
    value.setFreqType(parcel.readInt());
    value.setInterval(parcel.readInt());
    return value;
  }
  
  public int describeContents() {
    return 0;
  }
  
  public RepeatEntity getParcel() {
    return this.entity;
  }
  
  public RepeatEntity$$Parcelable(Parcel parcel) {
    RepeatEntity value;
    if(parcel.readInt() == -1) {
      value = null;
    } else {
      value = fromParcel(parcel);
    }
    this.entity = value;
  }
  
  public static final class RepeatEntityCreator implements Creator<RepeatEntity$$Parcelable> {
    public final RepeatEntity$$Parcelable createFromParcel(Parcel parcel) {
      return new RepeatEntity$$Parcelable(parcel);
    }
    
    public final RepeatEntity$$Parcelable[] newArray(int size) {
      return new RepeatEntity$$Parcelable[size];
    }
  }
}
