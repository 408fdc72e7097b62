/*
 * Models one caller identity (priority, type, name, number, and hidden and active flags) and
 * carries it across Android parcels. writeToParcel writes priority, name, number, hidden as 1 or
 * 0, and then the type's name. The Parcel constructor reads these back in the same order through
 * the setters. isSameAs compares two instances field by field by content.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class CallerId implements Parcelable
{
	private int priority;
	private CallerIdManager.CallerIdType callerType;
	private String name;
	private String number;
	private boolean hidden;
	private boolean active;

	public CallerId()
	{
	}

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
        public CallerId createFromParcel(Parcel in)
        {
            return new CallerId(in);
        }

        public CallerId[] newArray(int size)
        {
            return new CallerId[size];
        }
    };

    public CallerId(Parcel in)
    {
    	setPriority(in.readInt());
    	setName(in.readString());
    	setNumber(in.readString());
    	// Hidden travels as an int, and only 1 reads back as true.
    	setHidden(in.readInt() == 1);
    	// The stored type string is compared with each CallerIdType's toString. A string that
    	// matches none, such as the empty string written for a null type, leaves callerType null.
    	String callerName = in.readString();
		if(callerName.equals(CallerIdManager.CallerIdType.ACD.toString())){
			setCallerType(CallerIdManager.CallerIdType.ACD);
		} else if(callerName.equals(CallerIdManager.CallerIdType.ACD_LIGHT.toString())){
			setCallerType(CallerIdManager.CallerIdType.ACD_LIGHT);
		} else if(callerName.equals(CallerIdManager.CallerIdType.ANONYMOUS.toString())){
			setCallerType(CallerIdManager.CallerIdType.ANONYMOUS);
		} else if(callerName.equals(CallerIdManager.CallerIdType.ATTENDANT.toString())){
			setCallerType(CallerIdManager.CallerIdType.ATTENDANT);
		} else if(callerName.equals(CallerIdManager.CallerIdType.SWITCHBOARD.toString())){
			setCallerType(CallerIdManager.CallerIdType.SWITCHBOARD);
		} else if(callerName.equals(CallerIdManager.CallerIdType.OFFICE_FIXED.toString())){
			setCallerType(CallerIdManager.CallerIdType.OFFICE_FIXED);
		} else if(callerName.equals(CallerIdManager.CallerIdType.OFFICE_MOBILE.toString())){
			setCallerType(CallerIdManager.CallerIdType.OFFICE_MOBILE);
		} else if(callerName.equals(CallerIdManager.CallerIdType.PRIVATE_FIXED.toString())){
			setCallerType(CallerIdManager.CallerIdType.PRIVATE_FIXED);
		} else if(callerName.equals(CallerIdManager.CallerIdType.PRIVATE_MOBILE.toString())){
			setCallerType(CallerIdManager.CallerIdType.PRIVATE_MOBILE);
		}
    }


	@Override public int describeContents()	{ return 0; }

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public CallerIdManager.CallerIdType getCallerType()
	{
		return callerType;
	}

	public void setCallerType(CallerIdManager.CallerIdType callerType)
	{
		this.callerType = callerType;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Null-safe comparison of priority, name, number, type and hidden. Active is left out, so two
	 * entries that differ only in active count as the same. Type is compared by reference, which
	 * is enough for enum constants.
	 */
	public boolean isSameAs(CallerId callerId)
	{
		return getPriority() == callerId.getPriority() &&
				(getName() != null ? getName().equals(callerId.getName()) : callerId.getName() == null) &&
				(getNumber() != null ? getNumber().equals(callerId.getNumber()) : callerId.getNumber() == null) &&
				getCallerType() == callerId.getCallerType() && isHidden() == callerId.isHidden();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(getPriority());
		out.writeString(getName());
		out.writeString(getNumber());
		out.writeInt(isHidden() ? 1 : 0);
		// A null type is written as an empty string, so the reader always finds a string in this
		// slot.
		out.writeString(getCallerType() != null ? getCallerType().name() : "");
    }
}
