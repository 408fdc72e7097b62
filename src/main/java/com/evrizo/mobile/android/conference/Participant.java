/*
 * A conference participant that works both as an Android Parcelable and as the SDK participant
 * interface, and can be copied from any SDK implementation. Its setters store "" for null or empty
 * input. toString gives the chip token, with spaces written as _SPACE_. getDisplayName picks the
 * first non-empty of the names, phones, email and id. A selected participant's names gain a
 * contact suffix in parentheses. writeToParcel and the Parcel constructor must keep the same
 * order: a six-string array, then an int for selected.
 */
package com.evrizo.mobile.android.conference;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Participant implements Parcelable, com.evrizo.engine.sdk.conference.Participant {

  public String firstName = "";
  public String lastName = "";
  public String email = "";
  public String businessPhone = "";
  public String mobilePhone = "";
  public String id = "";

  private boolean selected = false;

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    @Override public Participant createFromParcel(Parcel source) {
      return new Participant(source);
    }

    @Override public Participant[] newArray(int size) {
      return new Participant[size];
    }
  };

  public Participant() {
  }

  /**
   * The array length must match the six strings written by writeToParcel for readStringArray to
   * succeed; selected is read after the array.
   */
  public Participant(Parcel parcel) {
    String[] stringValues = new String[6];
    parcel.readStringArray(stringValues);
    firstName = stringValues[0];
    lastName = stringValues[1];
    email = stringValues[2];
    businessPhone = stringValues[3];
    mobilePhone = stringValues[4];
    id = stringValues[5];
    selected = parcel.readInt() != 0;
  }

  /**
   * Copies through the setters, so null values become ""; selected stays false.
   */
  public Participant(com.evrizo.engine.sdk.conference.Participant participant){
    this.setFirstName(participant.getFirstName());
    this.setLastName(participant.getLastName());
    this.setBusinessPhone(participant.getBusinessPhone());
    this.setEmail(participant.getEmail());
    this.setId(participant.getId());
    this.setMobilePhone(participant.getMobilePhone());
  }

  @Override
  public String toString() {
    String text = "";
    if (!TextUtils.isEmpty(firstName)) {
      text = firstName + " ";
    }
    if (!TextUtils.isEmpty(lastName)) {
      text += lastName.trim();
    }
    if (isSelected()) {
      text = withContactSuffix(text);
    }
    return text.replace(" ", "_SPACE_");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String getBusinessPhone() {
    return this.businessPhone;
  }

  /**
   * The contact suffix is added only in the two name branches. The id fallback strips a fixed
   * suffix when it is present.
   */
  @Override
  public String getDisplayName() {
    String name;
    if (!TextUtils.isEmpty(getFirstName())) {
      name = getFirstName();
      if (!TextUtils.isEmpty(getLastName())) {
        name += " " + getLastName();
      }
      if (isSelected()) {
        name = withContactSuffix(name);
      }
    } else if (!TextUtils.isEmpty(getLastName())) {
      name = getLastName();
      if (isSelected()) {
        name = withContactSuffix(name);
      }
    } else if (!TextUtils.isEmpty(getBusinessPhone())) {
      name = getBusinessPhone();
    } else if (!TextUtils.isEmpty(getMobilePhone())) {
      name = getMobilePhone();
    } else if (!TextUtils.isEmpty(getEmail())) {
      name = getEmail();
    } else {
      name = this.id;
      if (name.contains("@_collaboration.org")) {
        name = this.id.replace("@_collaboration.org", "");
      }
    }
    return name;
  }

  @Override
  public String getEmail() {
    return this.email;
  }

  @Override
  public String getFirstName() {
    return this.firstName;
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public String getLastName() {
    return this.lastName;
  }

  @Override
  public String getMobilePhone() {
    return this.mobilePhone;
  }

  @Override
  public void setBusinessPhone(String businessPhone) {
    if (TextUtils.isEmpty(businessPhone)) {
      this.businessPhone = "";
    } else {
      this.businessPhone = businessPhone;
    }
  }

  @Override
  public void setEmail(String email) {
    if (TextUtils.isEmpty(email)) {
      this.email = "";
    } else {
      this.email = email;
    }
  }

  @Override
  public void setFirstName(String firstname) {
    if (TextUtils.isEmpty(firstname)) {
      this.firstName = "";
    } else {
      this.firstName = firstname;
    }
  }

  @Override
  public void setId(String id) {
    if (TextUtils.isEmpty(id)) {
      this.id = "";
    } else {
      this.id = id;
    }
  }

  @Override
  public void setLastName(String lastname) {
    if (TextUtils.isEmpty(lastname)) {
      this.lastName = "";
    } else {
      this.lastName = lastname;
    }
  }

  @Override
  public void setMobilePhone(String mobile) {
    if (TextUtils.isEmpty(mobile)) {
      this.mobilePhone = "";
    } else {
      this.mobilePhone = mobile;
    }
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Appends the first non-empty of email, business phone and mobile phone in parentheses; if all
   * are empty, the text is unchanged.
   */
  private String withContactSuffix(String text) {
    if (!TextUtils.isEmpty(email)) {
      text += "(" + email + ")";
    } else if (!TextUtils.isEmpty(businessPhone)) {
      text += "(" + businessPhone + ")";
    } else if (!TextUtils.isEmpty(mobilePhone)) {
      text += "(" + mobilePhone + ")";
    }
    return text;
  }

  /**
   * Two participants are equal when their ids and display names match, so the widget's contains
   * and remove calls depend on both.
   */
  @Override public boolean equals(Object o) {
    return o instanceof Participant && id.equals(((Participant) o).id) && (getDisplayName()
            .equals(((Participant) o).getDisplayName()));
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // written as one array so that the Parcel constructor can read it back with readStringArray
    dest.writeStringArray(new String[] {firstName, lastName, email, businessPhone, mobilePhone, id});
    // Read back as true for any non-zero value.
    dest.writeInt(selected?1:0);
  }

  /**
   * True only when the id is empty and at least one name is set; an empty id with no names, or any
   * non-empty id, gives false.
   */
  public static boolean isUnidentified(Participant participant) {
    if(TextUtils.isEmpty(participant.getId())){
      if(TextUtils.isEmpty(participant.getFirstName()) && TextUtils.isEmpty(participant.getLastName()))
        return false;
      return true;
    }
    return false;
  }
}
