/*
 * A parcelable holder of a place's name and address, rebuilt by Android through CREATOR.
 * writeToParcel and the Parcel constructor must keep the same order: name, then address.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerPlace implements Parcelable
{
	private String name;
	private String address;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
        public AnswerPlace createFromParcel(Parcel in)
        {
            return new AnswerPlace(in);
        }

        public AnswerPlace[] newArray(int size)
        {
            return new AnswerPlace[size];
        }
    };

	@Override public int describeContents()	{ return 0; }


	public AnswerPlace()
	{
	}

    public AnswerPlace(Parcel in)
    {
    	// Reads back in the order writeToParcel wrote, so swapping either side would swap the two
    	// fields.
    	name = in.readString();
		address = in.readString();
    }



	public AnswerPlace(String name, String address)
	{
		this.name = name;
		this.address = address;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(name);
		out.writeString(address);
    }
}
