/*
 * Converts conferences between the SDK ConferenceImpl and the engine's generated Conference and
 * Conferences types. Dates become UTC strings in the engine form and are parsed back on the way
 * in. The boolean web-meet flag travels as text. Frequency enums are mapped case by case, and
 * organizer and participant conversion is delegated to their own marshallers. Unparseable date
 * strings become null dates instead of errors.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.Conferences;
import com.evrizo.engine.DialInNumbers;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Static conversions between the SDK Conference and the engine's com.evrizo.engine.Conference.
 */
public final class ConferenceMarshaller {
	
	/**
	 * Walks the engine collection by index and converts each element, keeping the original order.
	 */
	public static List<Conference> unmarshal(Conferences conferences){
		List<Conference> result = new ArrayList<Conference>();		
		for (int i = 0; i < conferences.size(); i++) {
			result.add(unmarshal(conferences.get(i)));
		}		
		return result;
	}
	
	/**
	 * Builds a new engine object field by field. Dates are formatted by dateToUtcString, so a
	 * conference needs non-null start and end times before it is marshalled.
	 */
	public static com.evrizo.engine.Conference marshal(Conference conf){
		com.evrizo.engine.Conference result = new com.evrizo.engine.Conference();
		
		result.setId(conf.getId());
		result.setName(conf.getName());
		
		result.setEndTime(dateToUtcString(conf.getEndTime()));
		result.setStartTime(dateToUtcString(conf.getStartTime()));
		
		result.setTimezone(conf.getTimezone());
		result.setPincode(conf.getPincode());
		result.setMeetingNote(conf.getMeetingNote());
		result.setReminderTimeout(conf.getReminderTimeout());
		result.setSmsTimeout(conf.getSMSTimeout());
		result.setBinderId(conf.getBinderId());
		result.setMeetId(conf.getMeetId());		
		// String.valueOf gives the text true or false, which Boolean.parseBoolean in unmarshal
		// reads back to the same value.
		result.setWebMeetAllowed(String.valueOf(conf.getWebMeetAllowed()));
		
		// Any SDK frequency without a matching case falls back to Never.
		switch (conf.getFrequency())
		{
			case Never:
				result.setFrequency(com.evrizo.engine.Conference.Frequency.Never);
				break;
			case Daily:
				result.setFrequency(com.evrizo.engine.Conference.Frequency.Daily);
				break;
			case Weekly:
				result.setFrequency(com.evrizo.engine.Conference.Frequency.Weekly);
				break;
			case Biweekly:
				result.setFrequency(com.evrizo.engine.Conference.Frequency.Biweekly);
				break;
			case Monthly:
				result.setFrequency(com.evrizo.engine.Conference.Frequency.Monthly);
				break;
			default:
				result.setFrequency(com.evrizo.engine.Conference.Frequency.Never);	

		}
			
		// The organizer is only set when present, leaving the engine object's own default
		// otherwise.
		if(conf.getOrganizer()!=null)result.setOrganizer(OrganizerMarshaller.marshal(conf.getOrganizer()));
		
		result.setParticipants(ParticipantMarshaller.marshal(conf.getParticipants()));
		
		DialInNumbers dialInNumbers = new DialInNumbers();
		
		// Copies each number into the engine's DialInNumbers container, which is filled through
		// add rather than built from a Java list.
		for (String num : conf.getDialInNumbers())		
			dialInNumbers.add(num);
		
		result.setDialInNumbers(dialInNumbers);
		
		return result;
	}

	/**
	 * The reverse of marshal, building a ConferenceImpl through its setters so any field not set
	 * here keeps the no-argument constructor's default.
	 */
	public static Conference unmarshal(com.evrizo.engine.Conference conf) {
		
		ConferenceImpl result = new ConferenceImpl();
		
		result.setId(conf.getId());
		result.setName(conf.getName());
		
		// A missing or badly formed time string becomes a null Date here, because UtcStringToDate
		// swallows the parse error.
		result.setEndTime(ConferenceMarshaller.UtcStringToDate(conf.getEndTime()));
		result.setStartTime(ConferenceMarshaller.UtcStringToDate(conf.getStartTime()));
		
		result.setTimezone(conf.getTimezone());
		result.setPincode(conf.getPincode());
		result.setMeetingNote(conf.getMeetingNote());
		result.setReminderTimeout(conf.getReminderTimeout());
		result.setSMSTimeout(conf.getSMSTimeout());
		result.setBinderId(conf.getBinderId());
		result.setMeetId(conf.getMeetId());
		// parseBoolean yields true only for the text true in any letter case; null, an empty
		// string or anything else gives false.
		result.setWebMeetAllowed(Boolean.parseBoolean(conf.getWebMeetAllowed()));
		
		switch (conf.getFrequency())
		{
			case Never:
				result.setFrequency(Frequency.Never);
				break;
			case Daily:
				result.setFrequency(Frequency.Daily);
				break;
			case Weekly:
				result.setFrequency(Frequency.Weekly);
				break;
			case Biweekly:
				result.setFrequency(Frequency.Biweekly);
				break;
			case Monthly:
				result.setFrequency(Frequency.Monthly);
				break;
			default:
				result.setFrequency(Frequency.Never);	
				 
		}
			
		result.setOrganizer(OrganizerMarshaller.unmarshal(conf.getOrganizer()));
		
		result.setParticipants(ParticipantMarshaller.unmarshal(conf.getParticipants()));
		
		DialInNumbers dialInNumbers = conf.getDialInNumbers();
		
		ArrayList<String> lst = new ArrayList<String>();
		
		// DialInNumbers is read by index into a plain ArrayList so the SDK object holds a standard
		// Java list.
		for (int i = 0; i < dialInNumbers.size(); i++)		
			lst.add(dialInNumbers.get(i));
		
		result.setDialInNumbers(lst);
		
		return result;
	}
	
	private static String dateToUtcString(Date date){
		// The pattern puts a literal Z after the seconds and drops milliseconds, so a round trip
		// through UtcStringToDate loses any sub-second part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdf.format(date);
		return sdf.format(date);
	}
	
	/**
	 * Parses a UTC string and shifts it by the offset of the given time zone; null on failure.
	 */
	private static Date UtcStringToTimeZoneDate(String UtcDate, String timeZone){
		String dateString = UtcDate;
		// This formatter keeps the JVM default time zone, unlike UtcStringToDate, which sets UTC
		// explicitly.
		SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		Date utcDate = null;
		try{
			utcDate= new Date(sdfUtc.parse(dateString).getTime());
			// Adds the zone's offset at that instant. A zone at plus two hours adds 7,200,000 ms,
			// and an unknown zone ID resolves to GMT, which adds 0.
			utcDate = new Date(utcDate.getTime() + TimeZone.getTimeZone(timeZone).getOffset(utcDate.getTime()));
		}catch(Exception e){
			return null;
		}
		return utcDate;
	}
	
	/**
	 * Parses a UTC string; null on failure.
	 */
	public static Date UtcStringToDate(String UtcDate){
		String dateString = UtcDate;
		SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// Without this the trailing Z is only a literal and the digits would be read in the
		// device's default zone.
		sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date utcDate = null;
		try{
			// A null input or a string not matching the pattern throws inside parse, which is
			// caught below and returned as null.
			utcDate= sdfUtc.parse(dateString);
		}catch(Exception e){
			return null;
		}
		return utcDate;
	}

}
