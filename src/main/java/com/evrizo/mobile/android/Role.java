/*
 * A parcelable role with a name and a description. The description can be set only at
 * construction, either directly or from a Parcel.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class Role implements Parcelable {

	private String name;
	private String description;

	public Role()
	{
	}

	public Role(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	private Role(Parcel in) {
		// Each field is read as a presence flag, followed by the string only when the flag is 1,
		// mirroring writeToParcel. A null name or description therefore stays null after the round
		// trip, and the two reads must stay in this order.
		this.name = in.readInt() == 1 ? in.readString() : null;
		this.description = in.readInt() == 1 ? in.readString() : null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.name == null ? 0 : 1);
		if (this.name != null) {
			dest.writeString(this.name);
		}
		dest.writeInt(this.description == null ? 0 : 1);
		if (this.description != null) {
			dest.writeString(this.description);
		}
	}

	public static final Parcelable.Creator<Role> CREATOR = new Parcelable.Creator<Role>() {

		@Override
		public Role createFromParcel(Parcel source) {
			return new Role(source);
		}

		@Override
		public Role[] newArray(int size) {
			return new Role[size];
		}
	};

}
