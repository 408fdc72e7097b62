/*
 * Writes meeting events into the device calendar through the CalendarContract provider and finds
 * them again by their location column, which holds the meeting URL. updateEvent looks up an
 * existing event by that URL, deletes it, then inserts a fresh event with a ten-minute alert
 * reminder. The URL therefore acts as the key that ties a meeting to its calendar entry, and
 * lookups return -1 when nothing matches. The class also converts between millisecond times and
 * year-month-day strings in the default time zone.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.belrazo.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtils {

    private CalendarUtils(){

    }
    private static final String logTag = CalendarUtils.class.getSimpleName();
    /**
     * Fallback calendar id used by insertEvent when the calendars query returns no rows.
     */
    private static long defaultCalendarId = 1;
    /**
     * Column order matters: getGoogleCalendarID reads index 0 as the calendar id.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME          // 2
    };

    public static long getGoogleCalendarID(Context context){
        long id = 0;
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String selection = "(" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?)";

        String[] selectionArgs = new String[] {"com.google"};
        // Submit the query and get a Cursor object back.
        Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);
        // Returns on the first row, so only the first calendar of type com.google is used; 0 means
        // none was found.
        while (cur.moveToNext()) {
            // Get the field values
            id = cur.getLong(0);
            cur.close();
            return id;
        }
        cur.close();
        return 0;
    }


    /**
     * 0.check the event meta data exists or not
     * 1.if not exist, go on
     * 2.if exist, delete it
     * 3.insert the event
     */
    public static void updateEvent(Context context, long fromtime, long totime, String title, String meetingId, String url, String reminder){

        // -1 means no event carries this URL; only the last matching event is removed, so older
        // duplicates remain.
        long eventID = getEventIDByLocation(context, url);
        if(eventID != -1)
            deleteEvent2(context, eventID);
        // Runs even when nothing was deleted, so a first call simply creates the event; the
        // boolean result of insertEvent is ignored here.
        insertEvent( context, fromtime, totime, title, meetingId, url, reminder);

    }



    public static long getEventIDByLocation(Context context, String url)
    {
        String selection =  CalendarContract.Events.EVENT_LOCATION+" = ?" ;
        String[] selectionArgs = new String[] {url};
        Uri eventUri = CalendarContract.Events.CONTENT_URI;
        Cursor eventCursor = context.getContentResolver().query(eventUri,
                null, selection, selectionArgs, null);

        if ( eventCursor == null ) {
            Log.e(logTag, "getEventIDByLocation(), query(CalendarContract.Events.CONTENT_URI, ...) returns null");
            return -1;
        }

        if((eventCursor.getCount() > 0))
        {

            // When several events share the location, the last row of the cursor wins.
            eventCursor.moveToLast();
            String location = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
            // Re-checks the stored location against the argument before trusting the row, and a
            // missing _ID column is treated as not found.
            if (url.equals(location)) {
                int idIndex = eventCursor.getColumnIndex(CalendarContract.Events._ID);
                if (idIndex != -1) {
                    long id = eventCursor.getLong(idIndex);
                    eventCursor.close();
                    return id;
                }
            }
        }
        eventCursor.close();
        return -1;
    }

    private static boolean insertEvent(Context context, long fromtime, long totime, String title, String meetingId, String url, String reminder) {
        boolean bResult = true;
        // Starts at defaultCalendarId and is replaced by the id of the last row of the calendars
        // table when that table has any rows.
        long calID = defaultCalendarId;
        // use the last calendar if there is one
        ContentResolver cr = context.getContentResolver();
        // Queries all calendars with no filter, so the choice is not limited to any account type.
        Uri uri = Uri.parse("content://com.android.calendar/calendars");
        Cursor managedCursor = cr.query(uri, null, null, null, null);

        if ( managedCursor == null ) {
            Log.e(logTag, "getEventIDByLocation(), query(Uri.parse(CalenderURL), ...) returns null");
            return false;
        }


        if (managedCursor.getCount() > 0) {
            managedCursor.moveToLast();
            calID = managedCursor.getLong(managedCursor.getColumnIndex("_id"));
        }
        managedCursor.close();



        TimeZone timeZone = TimeZone.getDefault();

        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, fromtime);
        values.put(Events.DTEND, totime);
        values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, meetingId);
        values.put(Events.CALENDAR_ID, calID);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(Events.EVENT_LOCATION, url);
        // HAS_ALARM is set to 1 because a reminder row is added for the event after insertion.
        values.put(Events.HAS_ALARM, 1);
        values.put(Events.EVENT_TIMEZONE, timeZone.getID());
        // The reminder argument is stored as the event's recurrence rule.
        values.put(Events.RRULE, reminder);


        uri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);

        if (uri != null) {
            long eventID = 0;
            try {
                // The provider returns a URI ending in the new event id, which links the reminder
                // row to this event.
                eventID = Long.parseLong(uri.getLastPathSegment());
                ContentValues reminders = new ContentValues();
                reminders.put(Reminders.EVENT_ID, eventID);
                // The alert fires 10 minutes before DTSTART.
                reminders.put(Reminders.MINUTES, 10);
                reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminders);
            } catch (SQLiteException e) {
                Log.e(logTag, "addEvent()", e);
                bResult = false;
            }
        }else
        {
            bResult = false;
        }
        return bResult;
    }
    private static void deleteEvent2(Context context, long eventID) {
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        int rows = 0;
        try {
            // Logs the number of rows removed, 0 when no event has that id; any Throwable from the
            // provider is logged instead of thrown.
            rows = context.getContentResolver().delete(deleteUri, null, null);
            Log.d(logTag, "Rows deleted: " +rows);
        } catch (Throwable e) {
            Log.e(logTag, "deleteEvent()", e);
        }
    }

    public static void deleteEventByLocation(Context context, String url)
    {
        // Passes the lookup result straight through, including -1 when no event matches.
        long eventID = getEventIDByLocation(context, url);
        deleteEvent2(context, eventID);
    }

    public static String formatDate(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // Calendar months count from 0, hence the +1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        // Builds year-month-day with month and day zero-padded to two digits; month 3 and day 7
        // come out as -03-07.
        return new StringBuilder().append(cal.get(Calendar.YEAR)).append("-")
                .append((month<10)?"0"+month:month).append("-")
                .append((day<10)?"0"+day:day).toString();
    }

    public static Date parseDate(String dateStr) {
        Calendar cal = Calendar.getInstance();
        // Expects three numeric fields separated by hyphens, the shape formatDate produces; fewer
        // fields or non-numeric text throws.
        String[] dateFields = dateStr.split("-");
        // Month is converted back to zero-based and the time set to midnight in the default time
        // zone; milliseconds are cleared next because this set call leaves them untouched.
        cal.set(Integer.parseInt(dateFields[0]), Integer.parseInt(dateFields[1])-1, Integer.parseInt(dateFields[2])
                ,0,0,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal.getTime();
    }

}
