/*
 * Holds the SDK's mutable conference data and lets it cross Android process or component
 * boundaries as a Parcelable. The no-argument constructor fills in empty defaults, and
 * ConferenceMarshaller then fills the object in through the setters. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order, or every later field is
 * read from the wrong position. Equality compares every field, while the hash uses only the id.
 */
package com.evrizo.engine.sdk.conference.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.Organizer;
import com.evrizo.engine.sdk.conference.Participant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConferenceImpl implements Parcelable, Conference{
	
	private String id;
	private String name;
	private Date startTime;
	private Date endTime;
	private String timezone;
	private String pinCode;
	private String note;
	private long reminder;
	private long smsReminder;
	private Frequency frequency;
	private Organizer organizer;
	private List<Participant> participants;
	private List<String> dialInNumbers;
	private String binderId;
	private String meetId;
	private boolean isWebMeetAllowed;
	
	/**
	 * Strings start empty and the lists start empty so callers can iterate without null checks.
	 * The frequency starts as Never. Start time, end time and organizer stay null until set.
	 */
	public ConferenceImpl() {
		id = "";
		name = "";
		timezone = "";
		pinCode = "";
		note = "";
		reminder = 0;
		smsReminder = 0;
		binderId = "";
		meetId = "";
		isWebMeetAllowed = false;
		frequency = Frequency.Never;
		participants = new ArrayList<Participant>();
		dialInNumbers = new ArrayList<String>();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: id, name, start, end, timezone,
	 * pin, note, reminder, SMS reminder, frequency, participants, dial-in numbers, binder id, meet
	 * id, web-meet flag. The organizer is neither written nor read, so an instance rebuilt from a
	 * Parcel has a null organizer.
	 */
	@SuppressWarnings("unchecked")
	public ConferenceImpl(Parcel source) {
		
		this.isWebMeetAllowed = false;
		this.setId(source.readString());
		this.setName(source.readString());
		this.setStartTime((Date) source.readSerializable());
		this.setEndTime((Date) source.readSerializable());
		this.setTimezone(source.readString());
		this.setPincode(source.readString());
		this.setMeetingNote(source.readString());
		this.setReminderTimeout(source.readLong());
		this.setSMSTimeout(source.readLong());
		this.setFrequency((Frequency) source.readSerializable());
		// The Participant class loader is passed so Parcelable or Serializable participant entries
		// can be rebuilt. The unchecked warning suppressed above comes from these raw
		// readArrayList results.
		this.participants = source.readArrayList(Participant.class.getClassLoader());
		this.dialInNumbers = source.readArrayList(String.class.getClassLoader());
		this.setBinderId(source.readString());
		this.setMeetId(source.readString());
		// The boolean travels as one byte, where any nonzero value means true, matching the 1 or 0
		// written by writeToParcel.
		this.isWebMeetAllowed = source.readByte()!= 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Dates and the Frequency enum go through Java serialization, and the two lists go through
	 * writeList. Adding a field requires adding it at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeSerializable(this.startTime);
		dest.writeSerializable(this.endTime);
		dest.writeString(this.timezone);
		dest.writeString(this.pinCode);
		dest.writeString(this.note);
		dest.writeLong(this.reminder);
		dest.writeLong(this.smsReminder);
		dest.writeSerializable(this.frequency);
		dest.writeList(this.participants);
		dest.writeList(this.dialInNumbers);
		dest.writeString(this.binderId);
		dest.writeString(this.meetId);
		dest.writeByte((byte) (this.isWebMeetAllowed ? 1 : 0 ));
	}

	/**
	 * Android uses this field to rebuild instances from a Parcel; it only delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ConferenceImpl createFromParcel(Parcel in) {
			return new ConferenceImpl(in);
		}

		@Override
		public ConferenceImpl[] newArray(int size) {
			return new ConferenceImpl[size];
		}
		
	};
	
	
	public void setId(String id){
		this.id = id;
	}
	
	
	public void setPincode(String pinCode){
		this.pinCode = pinCode;
	}
	
	public void setOrganizer(Organizer organizer){
		this.organizer = organizer;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show through getParticipants.
	 */
	public void setParticipants(List<Participant> participants){
		this.participants = participants;
	}
	
	public void setDialInNumbers(List<String> DialInNumbers){
		this.dialInNumbers = DialInNumbers;
	}

	@Override
	public void setName(String name) {
		this.name = name;
		
	}

	@Override
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
		
	}

	@Override
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
		
	}

	@Override
	public void setTimezone(String timezone) {
		this.timezone = timezone;
		
	}

	@Override
	public void setMeetingNote(String note) {
		this.note = note;
		
	}

	@Override
	public void setReminderTimeout(long reminder) {
		this.reminder = reminder;
	}

	@Override
	public void setSMSTimeout(long smsReminder) {
		this.smsReminder = smsReminder;
		
	}
	
	@Override
	public void setBinderId(String binderId) {
		this.binderId = binderId;
		
	}
	
	@Override
	public void setMeetId(String meetId) {
		this.meetId = meetId;
		
	}

	@Override
	public void setFrequency(Frequency frequency) {
		this.frequency = frequency;
		
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Date getStartTime() {
		return this.startTime;
	}

	@Override
	public Date getEndTime() {
		return this.endTime;
	}

	@Override
	public String getTimezone() {
		return this.timezone;
	}
	
	@Override
	public String getPincode() {
		return this.pinCode;
	}

	@Override
	public String getMeetingNote() {
		return this.note;
	}

	@Override
	public long getReminderTimeout() {
		return this.reminder;
	}

	@Override
	public long getSMSTimeout() {
		return this.smsReminder;
	}

	@Override
	public String getBinderId() {
		return this.binderId;
	}
	
	@Override
	public String getMeetId() {
		return this.meetId;
	}
	
	@Override
	public Frequency getFrequency() {
		return this.frequency;
	}

	@Override
	public Organizer getOrganizer() {
		return this.organizer;
	}

	@Override
	public List<Participant> getParticipants() {
		// Returns the live internal list, not a copy, unlike getDialInNumbers.
		return this.participants;
	}

	@Override
	public List<String> getDialInNumbers() {
		// A fresh copy on each call, so callers cannot change the stored numbers. It requires
		// dialInNumbers to be non-null.
		return new ArrayList<String>(dialInNumbers);
	}

	@Override
	public boolean getWebMeetAllowed() {
		return isWebMeetAllowed;
	}
	
	@Override
	public void setWebMeetAllowed(boolean webMeetAllowed) {
		isWebMeetAllowed = webMeetAllowed;
	}
	
	/**
	 * Compares every field, including the organizer, which is not carried through a Parcel. A
	 * parcelled copy of a conference with an organizer is therefore not equal to its source.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ConferenceImpl that = (ConferenceImpl) o;

		if (reminder != that.reminder)
			return false;
		
		if (smsReminder != that.smsReminder)
			return false;
		
		// List equality is order-sensitive, so the same numbers in a different order count as a
		// different conference.
		if (dialInNumbers != null ? !dialInNumbers.equals(that.dialInNumbers) : that.dialInNumbers != null)
			return false;

		if (endTime != null ? !endTime.equals(that.endTime) : that.endTime != null)
			return false;

		if (frequency != that.frequency)
			return false;
		
		if (id != null ? !id.equals(that.id) : that.id != null)
			return false;

		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;

		if (note != null ? !note.equals(that.note) : that.note != null)
			return false;

		if (organizer != null ? !organizer.equals(that.organizer) : that.organizer != null)
			return false;

		if (participants != null ? !participants.equals(that.participants) : that.participants != null)
			return false;
		
		if (pinCode != null ? !pinCode.equals(that.pinCode) : that.pinCode != null)
			return false;

		if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
			return false;

		if (timezone != null ? !timezone.equals(that.timezone) : that.timezone != null)
			return false;

		if (binderId != null ? !binderId.equals(that.binderId) : that.binderId != null)
			return false;
		
		if (meetId != null ? !meetId.equals(that.meetId) : that.meetId != null)
			return false;

		if (isWebMeetAllowed != that.isWebMeetAllowed)
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		// Only the id is hashed. Equal objects always share an id, which keeps this consistent
		// with equals, but conferences with the same id collide in hash-based collections.
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public String toString() {
		// frequency.name() is called directly, so this relies on frequency being non-null; both
		// constructors set it when built from defaults or a Parcel.
		return "ConferenceImpl{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", timezone='" + timezone + '\'' +
				", pinCode='" + pinCode + '\'' +
				", note='" + note + '\'' +
				", reminder=" + reminder +
				", smsReminder=" + smsReminder +
				", frequency=" + frequency.name() +
				", organizer=" + organizer +
				", participants=" + participants +
				", dialInNumbers=" + dialInNumbers +
				", binderId=" + binderId +
				", meetId=" + meetId +
				", isWebMeetAllowed=" + isWebMeetAllowed +
				'}';
	}
}
