/*
 * Converts presence events between the server's JSON form and PresenceEvent objects, including
 * their recurrence rules and instances. parseEvents reads the top-level reply and hands each event
 * object to parseEvent, which uses parseInstance and parseRecurrence; it also pushes two calendar
 * values into the CalendarPresenceManager singleton. toJson works the other way, through buildJson
 * and recurrenceToJson. JSON errors are printed and swallowed, so callers get an object or list
 * back, possibly only partly filled.
 */
package com.evrizo.mobile.android.presence;

import android.text.TextUtils;

import com.evrizo.mobile.android.Preferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenceJson
{
	public ArrayList<PresenceEvent> parseEvents(String inputStr)
	{
		// Events parsed before a JSONException stay in this list, so malformed input returns a
		// partial or empty list rather than throwing.
		ArrayList<PresenceEvent> events = new ArrayList<PresenceEvent>();

		try
		{
			JSONObject jobj = new JSONObject(inputStr);

			// "presence" may be an array of events or a single event object; in both cases the
			// result is a list.
			JSONArray jArray = jobj.optJSONArray("presence");
			if(jArray != null)
			{
				for (int i = 0; i < jArray.length(); i++)
	            {
					JSONObject row = jArray.getJSONObject(i);
					events.add(parseEvent(row));
	            }
			}
			else if(jobj.optJSONObject("presence") != null)
				events.add(parseEvent(jobj.optJSONObject("presence")));

			// These run only if no JSONException occurred above. A missing key resets the value to
			// an empty string rather than keeping the previous one.
			if(jobj.has("calendar-sync-status"))
				CalendarPresenceManager.getInstance().setCalendarId(jobj.getString("calendar-sync-status"));
			else
				CalendarPresenceManager.getInstance().setCalendarId("");

			if(jobj.has("calendar-sync-end-date"))
				CalendarPresenceManager.getInstance().setTimeZone(jobj.getString("calendar-sync-end-date"));
			else
				CalendarPresenceManager.getInstance().setTimeZone("");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return events;
	}

	public PresenceEvent parseEvent(JSONObject row)
	{
		// The event is returned even when row is null or a field fails, so missing or bad fields
		// simply stay at PresenceEvent's defaults.
		PresenceEvent ev = new PresenceEvent();
		// One try covers every field: a type mismatch, such as a non-integer "priority", stops
		// reading and leaves all later fields unset.
		try
		{
			if(row != null)
			{
				if(row.has("activity"))
					ev.setActivity(row.getString("activity"));

				if(row.has("dt-start"))
					ev.setStartTime(row.getString("dt-start"));

				if(row.has("dt-end"))
					ev.setEndTime(row.getString("dt-end"));

				if(row.has("name"))
				{
					try
					{
						String str = row.getString("name");
						// Encodes with the platform default charset, then decodes the bytes as
						// UTF-8.
						ev.setName(new String(str.getBytes(), "UTF-8"));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}

				if(row.has("priority"))
					ev.setPriority(row.getInt("priority"));

				if(row.has("note"))
				{
					try
					{
						String str = row.getString("note");
						ev.setNote(new String(str.getBytes(), "UTF-8"));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}

				if(row.has("presenceId"))
					ev.setPresenceId(row.getString("presenceId"));

				if(row.has("role"))
					ev.setRole(row.getString("role"));

				if(row.optJSONObject("recur") != null)
					ev.setRecurrence(parseRecurrence(row.optJSONObject("recur")));

				if(row.has("modifiable"))
					ev.setModifiable(row.getBoolean("modifiable"));

				if(row.has("deleted"))
					ev.setDeleted(row.getBoolean("deleted"));

				if(row.has("source"))
					ev.setSource(row.getString("source"));

				if(row.has("tzid"))
					ev.setTimeZoneId(row.getString("tzid"));

				if(row.has("futurePresenceAccess"))
					ev.setFuturePresenceAccess(row.getString("futurePresenceAccess"));

				// If "instances" is present but is neither an array nor an object, an empty list
				// is still set on the event.
				if(row.has("instances"))
				{
					ArrayList<RecurrenceInstance> instances = new ArrayList<RecurrenceInstance>();

					JSONArray jArray = row.optJSONArray("instances");
					if(jArray != null)
					{
						for (int i = 0; i < jArray.length(); i++)
			            {
			            	JSONObject in = jArray.getJSONObject(i);
							instances.add(parseInstance(in));
			            }
					}
					else if(row.optJSONObject("instances") != null)
						instances.add(parseInstance(row.optJSONObject("instances")));

					ev.setInstances(instances);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return ev;
	}

	private RecurrenceInstance parseInstance(JSONObject instance)
	{
		RecurrenceInstance in = new RecurrenceInstance();
		try
		{
			if(instance != null)
			{
				if(instance.has("dt-end"))
	            	in.setEndTime(instance.getString("dt-end"));

	            if(instance.has("dt-start"))
	            	in.setStartTime(instance.getString("dt-start"));

	            if(instance.has("deleted"))
	            	in.setDeleted(instance.getBoolean("deleted"));

	            if(instance.has("instanceId"))
	            	in.setInstanceId(instance.getString("instanceId"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return in;
	}

	private Recurrence parseRecurrence(JSONObject recur)
	{
		// Zero serves both as the default when "freq" is absent or unrecognised and as the ordinal
		// of the first enum constant, so those cases cannot be told apart afterwards.
		int frequency = 0;
		int days = 0;
		String until = null;

		if(recur != null)
		{
			try
			{
				if(recur.has("freq"))
				{;
					// fromString may return null for an unknown value, which leaves frequency at
					// 0.
					Recurrence.Frequency2 frequency2 = Recurrence.Frequency2.fromString(recur.getString("freq"));
					if(frequency2 != null)
						frequency = frequency2.ordinal();
				}

				if(recur.has("until"))
					until = recur.getString("until");

				if(recur.has("byday"))
				{
					// Matching uses substrings, so order and separators do not matter: "MO,WE,SU"
					// gives 2|8|1 = 11.
					String byDay = recur.getString("byday");

					// Weekdays are kept as a bit mask, Sunday being the lowest bit
					if(byDay.contains("MO")) days |= 2;
					if(byDay.contains("TU")) days |= 4;
					if(byDay.contains("WE")) days |= 8;
					if(byDay.contains("TH")) days |= 0x10;
					if(byDay.contains("FR")) days |= 0x20;
					if(byDay.contains("SA")) days |= 0x40;
					if(byDay.contains("SU")) days |= 1;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return new Recurrence(frequency, until, days);
	}

	public JSONObject toJson(PresenceEvent event)
	{
		// A null event yields an empty object rather than null.
		JSONObject presence = null;
		if(event != null)
			presence = buildJson(event);
		else
			return new JSONObject();

		return presence;
	}

	private JSONObject buildJson(PresenceEvent ev)
	{
		JSONObject presenceEvent = new JSONObject();

		try
		{
			// Strings that are null or empty are left out of the output entirely.
			if(!TextUtils.isEmpty(ev.getActivity()))
				presenceEvent.put("activity", ev.getActivity());

			if(!TextUtils.isEmpty(ev.getName()))
			{
				try
				{
					presenceEvent.put("name", new String(ev.getName().getBytes(), "UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

			// Unlike the other strings, the note is written whenever it is non-null, even if
			// empty.
			if(ev.getNote() != null)
			{
				try
				{
					presenceEvent.put("note", new String(ev.getNote().getBytes(), "UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

			if(!TextUtils.isEmpty(ev.getPresenceId()))
				presenceEvent.put("presenceId", ev.getPresenceId());

			if(!TextUtils.isEmpty(ev.getRole()))
				presenceEvent.put("role", ev.getRole());

			if(!TextUtils.isEmpty(ev.getStartTime()))
				presenceEvent.put("dt-start", ev.getStartTime());

			if(!TextUtils.isEmpty(ev.getEndTime()))
				presenceEvent.put("dt-end", ev.getEndTime());

			if (ev.getRecurrence() != null)
				presenceEvent.put("recur", recurrenceToJson(ev.getRecurrence()));

			// A priority of -1 means unset and is omitted.
			if (ev.getPriority() != -1)
				presenceEvent.put("priority", ev.getPriority());

			// Both flags are always written, even when false.
			presenceEvent.put("deleted", ev.isDeleted());
			presenceEvent.put("modifiable", ev.isModifiable());

			if (ev.getPriority() != -1)
				presenceEvent.put("priority", ev.getPriority());

			if(!TextUtils.isEmpty(ev.getSource()))
				presenceEvent.put("source", ev.getSource());

			// tzid is sent only when the HasTimeZones preference is on; otherwise it is dropped
			// even if the event has one.
			if (Preferences.getInstance().getBoolean(Preferences.SettingKey.HasTimeZones, false))
			{
				if(!TextUtils.isEmpty(ev.getTimeZoneId()))
					presenceEvent.put("tzid", ev.getTimeZoneId());
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return presenceEvent;
    }

	private JSONObject recurrenceToJson(Recurrence r)
	{
		JSONObject recur = new JSONObject();
		if(r != null)
		{
			try
			{
				// freq is always written with whatever getFrequency returns; byday only when the
				// day mask is non-zero.
				recur.put("freq", r.getFrequency());

				if(r.getDays() != 0)
					recur.put("byday", r.getByDay());

				if(r.getUntil() != null)
					recur.put("until", r.getUntil());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return recur;
	}
}
