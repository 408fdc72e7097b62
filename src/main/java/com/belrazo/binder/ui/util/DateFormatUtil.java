package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times (milliseconds since 1970) as the screens show them, in the default time zone and locale.
 */
public class DateFormatUtil {

    /**
     * Today's times show the time of day only, other days the date and the time.
     */
    public static String formatTime(long time) {
        if (isSameDay(System.currentTimeMillis(), time)) {
            return formatOnlyTime(time);
        }
        return formatDateTime(time, false);
    }

    public static String formatOnlyTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    public static String formatDate(long time) {
        return formatDate(time, false, false);
    }

    public static String formatDate(long time, boolean showWeekDay, boolean showTime) {
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
        if (showWeekDay) {
            date = new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(time)) + ", " + date;
        }
        if (showTime) {
            date = date + " " + formatOnlyTime(time);
        }
        return date;
    }

    public static String formatDateTime(long time, boolean showWeekDay) {
        return formatDate(time, showWeekDay, true);
    }

    /**
     * "n days ago" (or hours, minutes) from now to then.
     */
    public static String formatDaysAgo(long now, long then) {
        return DateUtils.getRelativeTimeSpanString(then, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A due date is passed once it lies before now; 0 means no date.
     */
    public static boolean isPassed(long time) {
        return time > 0 && time < System.currentTimeMillis();
    }

    /**
     * Now as a file-name friendly local date and time.
     */
    public static String getLocalDateTimeString(Context context) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }
}
