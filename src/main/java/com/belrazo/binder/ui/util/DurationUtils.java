/*
 * Converts millisecond durations into whole hours and minutes, and into localized strings from the
 * _hr, _hrs, _min and _mins resources, always rounding leftover minutes up.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.sdk.R;

public class DurationUtils {

    public static final long ONE_SECOND = 1000L;
    public static final long ONE_MINUTE = 1000L * 60;
    public static final long ONE_HOUR = 1000L * 60 * 60;
    public static final long ONE_DAY = 1000L * 60 * 60 * 24;
    public static final long SECONDS = 60;
    public static final long MINUTES = 60;
    public static final long HOURS = 24;

    private DurationUtils() {
    }

    /**
     * Formats the duration as hours and minutes in a human readable format.
     * Minutes are rounded up, a duration under one minute gives one minute,
     * and the hours part is left out when it would be zero.
     */
    public static String format(Context context, long duration) {
        StringBuffer text = new StringBuffer();
        // Anything under one minute, including zero and negative values, is shown as one minute.
        if (duration < ONE_MINUTE) {
            return text.append(context.getString(R.string._min, 1)).toString();
        }
        if (duration >= ONE_SECOND) {
            long hr = duration / ONE_HOUR;
            if (hr > 0) {
                duration -= hr * ONE_HOUR;

                if (hr > 1) {
                    text.append(context.getString(R.string._hrs, hr));
                } else {
                    text.append(context.getString(R.string._hr, hr));
                }
                text.append(' ');
            }
            // Leftover minutes round up: 3,700,000 ms is 1 hour plus 100,000 ms, which gives 2
            // minutes; exactly 3,600,000 ms leaves 0 minutes, so no minutes text is added.
            long min = duration % ONE_MINUTE == 0 ? duration / ONE_MINUTE
                    : duration / ONE_MINUTE + 1;
            if (min > 0) {

                if (min > 1) {
                    text.append(context.getString(R.string._mins, min));
                } else {
                    text.append(context.getString(R.string._min, min));
                }

            }
            return text.toString();
        }
        return "";
    }

    /**
     * Shows only the minutes within the hour, so 90 minutes shows as 30; results of 0 or 1 both
     * show as one minute.
     */
    public static String formatAsMinutes(Context context, long duration) {
        StringBuffer text = new StringBuffer();
        int minute = getMinute(duration);
        if (minute > 1) {
            text.append(context.getString(R.string._mins, minute));
        } else {
            text.append(context.getString(R.string._min, 1));
        }

        return text.toString();
    }

    /**
     * Whole hours, truncated; 0 under one second.
     */
    public static int getHour(long duration) {
        long hour = 0;
        if (duration >= ONE_SECOND) {
            hour = duration / ONE_HOUR;
        }
        return (int) hour;
    }

    /**
     * Minutes left after whole hours, rounded up, or 0 under one second; 7,199,000 ms leaves
     * 3,599,000 ms, which rounds to 60.
     */
    public static int getMinute(long duration) {
        long min = 0;
        if (duration >= ONE_SECOND) {
            long hr = duration / ONE_HOUR;
            if (hr > 0) {
                duration -= hr * ONE_HOUR;
            }
            min = duration % ONE_MINUTE == 0 ? duration / ONE_MINUTE
                    : duration / ONE_MINUTE + 1;
        }
        return (int) min;
    }
}
