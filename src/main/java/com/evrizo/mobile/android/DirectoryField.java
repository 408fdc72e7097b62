/*
 * A parcelable directory entry holding name, value, department, email, phone and a favorite flag.
 * writeToParcel writes each string behind a presence flag, and the private Parcel constructor,
 * reached through CREATOR, reads the same sequence back. This way null fields survive the round
 * trip.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectoryField implements Parcelable {

	private String name = null;
	private String value = null;
	private String department = null;
	private String email = null;
	private String phone = null;
	private boolean favorite = false;

	public static final Parcelable.Creator<DirectoryField> CREATOR = new Parcelable.Creator() {
		@Override
		public DirectoryField createFromParcel(Parcel source) {
			return new DirectoryField(source);
		}

		@Override
		public DirectoryField[] newArray(int size) {
			return new DirectoryField[size];
		}
	};
	
	public DirectoryField() {
	}

	private DirectoryField(Parcel in) {
		// Each string is preceded by 1 when present or 0 when null. For example, a null name and a
		// set value write 0, then 1 and the value, and this reader skips the string read for name
		// accordingly. The read order must match writeToParcel exactly.
		if (in.readInt() == 1) {
			this.name = in.readString();
		}
		else {
			name = null;
		}
		if (in.readInt() == 1) {
			this.value = in.readString();
		}
		else {
			value = null;
		}
		if (in.readInt() == 1) {
			this.department = in.readString();
		}
		else {
			department = null;
		}
		if (in.readInt() == 1) {
			this.email = in.readString();
		}
		else {
			email = null;
		}
		if (in.readInt() == 1) {
			this.phone = in.readString();
		}
		else {
			phone = null;
		}
		// Favorite closes the sequence as an int, read as true only for 1.
		this.favorite = in.readInt() == 1;
	}

	public DirectoryField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isFavorite() {
		return favorite;
	}
	
	/**
	 * An empty email string still counts as having an email; only null means none.
	 */
	public boolean hasEmail() {
		return email != null;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(name == null ? 0 : 1);
		if (name != null) {
			dest.writeString(this.name);
		}
		dest.writeInt(value == null ? 0 : 1);
		if (value != null) {
			dest.writeString(this.value);
		}
		dest.writeInt(department == null ? 0 : 1);
		if (department != null) {
			dest.writeString(this.department);
		}
		dest.writeInt(email == null ? 0 : 1);
		if (email != null) {
			dest.writeString(this.email);
		}
		dest.writeInt(phone == null ? 0 : 1);
		if (phone != null) {
			dest.writeString(this.phone);
		}
		dest.writeInt(this.favorite ? 1 : 0);
	}
}
