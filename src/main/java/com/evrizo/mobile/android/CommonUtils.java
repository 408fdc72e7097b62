/*
 * Collects static helpers used across the app. They parse and format dates in fixed UTC and local
 * patterns and in the device's locale and 12/24-hour setting, and read network state from
 * ConnectivityManager and TelephonyManager. Others hash strings, look up phone labels, validate
 * numbers, test color brightness, read the app version and locale, and compare lists and JSON
 * text. None of them keeps state between calls, and the date helpers create a new SimpleDateFormat
 * on each call.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class which contains common methods
 */
public class CommonUtils {
    /**
     * The pattern is used with matches(), so the whole string must fit it. Form one has an
     * optional "+" country code, an optional "(area)" block that may start with 1, then a run of
     * at least four characters that starts and ends with a digit and has digits, dashes, spaces or
     * dots between. Form two is a bare two- or three-digit number.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("((\\+[0-9]+[\\- \\.]*)?(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))|([0-9]{2,3})");

    //parse date from string which in local timezone.
    public static Date parseLocalDateTime(String input) {
        Date d = null;
        try {
            // Reads a slash-separated date, a space and a 24-hour time in the device's default
            // zone. On a parse failure it prints the stack trace and returns null, so callers must
            // check for null.
            SimpleDateFormat parser2 = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH:mm:ss");
            d = parser2.parse(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    //parse date from string which in UTC timezone.
    public static Date parseUtcDateTime(String input) {
        Date d = null;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The trailing 'Z' is a quoted literal, not a zone field, so the zone comes only from
            // setTimeZone. Failures are swallowed and return null.
            d = parser.parse(input);
        } catch (Exception ex) {
        }

        return d;
    }


    /**
     * Parses the same pattern in the device's default zone, because no zone is set here. It then
     * adds the named zone's offset at that instant, so the millisecond value itself is shifted; an
     * offset of +2 hours moves the result two hours later. An unknown zone name gives GMT, which
     * shifts nothing. Any exception yields null.
     */
    public static Date parseUtcDateTimeInZone(String input, String timeZoneName) {
        Date d = null;
        Date utcDate = null;

        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

            utcDate = new Date(parser.parse(input).getTime());
            d = new Date(utcDate.getTime() + TimeZone.getTimeZone(timeZoneName).getOffset(utcDate.getTime()));
        } catch (Exception ex) {
        }

        return d;
    }


    public static String formatCalendarUtc(Calendar calendar, String timeZoneName) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;

        // Shifts the calendar's wall clock back by the zone's offset. For example, a zone one hour
        // ahead moves it back 60 minutes. The wall clock is shifted as it reads, so a daylight-saving
        // change between the two times moves nothing.
        d = new Date(calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) - TimeZone.getTimeZone(timeZoneName).getOffset(calendar.getTimeInMillis()));

        // Example: a calendar in UTC+1 at 10:00 local time (09:00 UTC) with a UTC+3 target gives
        // 09:00 + 1h - 3h = 07:00. It prints with a T07:00:00Z suffix, which is 10:00 read as
        // UTC+3 time.
        return formatter.format(d);
    }

    //format utc date.
    public static String formatUtcDateTime(Date date) {
        // Uses the same pattern and UTC zone as parseUtcDateTime, so the output parses back to the
        // same second; milliseconds are dropped.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatter.format(date);
        return formatter.format(date);
    }

    /**
     * Formats date and time to locale date and time format
     *
     * @param date    input date
     * @param context relative context
     * @return formatted date and time
     */
    public static String formatDateTime(Date date, Context context) {
        String dateStr = DateFormat.getDateFormat(context).format(date.getTime()) + " ";

        boolean is24Hours = DateFormat.is24HourFormat(context);

        String timeFormat = is24Hours ? "kk:mm" : "h:mm aa";
        CharSequence timeStr = DateFormat.format(timeFormat, date);
        dateStr += timeStr.toString();

        return dateStr;
    }

    /**
     * Returns only time or full date depends on is today date
     */
    public static String formatTimeOrDateTime(Date date, Context context) {
        // isToday compares against the current day in the device's zone. Any other day, past or
        // future, falls back to formatDateTime.
        if (DateUtils.isToday(date.getTime())) {
            boolean is24Hours = DateFormat.is24HourFormat(context);
            String timeFormat = is24Hours ? "kk:mm" : "h:mm aa";
            CharSequence timeStr = DateFormat.format(timeFormat, date);

            return timeStr.toString();
        } else {
            return formatDateTime(date, context);
        }
    }

    public static String getDeviceIdentifier(Context context) {
        String deviceId;

        deviceId = new DeviceInfo(context).getDeviceId().toString();


        return deviceId;
    }

    /**
     * The same-day test compares year and day-of-year in the default zone. A same-day message
     * prints only its time; any other gets the abbreviated month and two-digit day before the
     * time.
     */
    public static String formatMessageTime(Date date, Context context) {
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTime(date);

        Calendar currentDate = Calendar.getInstance();
        if (messageDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                && messageDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
            boolean is24Hours = DateFormat.is24HourFormat(context);

            String timeFormat = is24Hours ? "kk:mm" : "h:mm aa";
            CharSequence timeStr = DateFormat.format(timeFormat, date);
            return timeStr.toString();
        } else {
            boolean is24Hours = DateFormat.is24HourFormat(context);
            String timeFormat = is24Hours ? "MMM dd, kk:mm" : "MMM dd, h:mm aa";
            CharSequence timeStr = DateFormat.format(timeFormat, date);
            return timeStr.toString();
        }
    }

    /**
     * Format date and time to relative date and time format
     *
     * @param input date to format
     * @return string which contains formatted relative date and time
     */
    public static String formatRelativeTime(String input) {
        // The input must match the UTC pattern that parseUtcDateTime accepts. Otherwise d is null
        // and getTime throws NullPointerException.
        Date d = CommonUtils.parseUtcDateTime(input);

        long time = d.getTime();
        if (DateUtils.isToday(time)) {
            // today
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);

            return DateUtils.formatSameDayTime(calendar.getTimeInMillis(), System.currentTimeMillis(),
                    java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).toString();
        } else {
            // yesterday or older
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString();
        }
    }

    public static String formatRelativeDateTime(String input, Context context) {
        // The input rule is the same as in formatRelativeTime. For an earlier day, a space and the
        // time follow the relative phrase, for example "Yesterday" and then the time.
        Date d = parseUtcDateTime(input);
        long time = d.getTime();

        if (DateUtils.isToday(time)) {
            // today
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        } else {
            // yesterday or older
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            String relTime = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString();
            return relTime + " " + DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        }
    }

    /**
     * Returns md5 hash
     */
    public static String md5Hex(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform's default charset, so the hash of non-ASCII text depends
            // on that encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0–255, and padding adds a leading
                // zero, so byte 0x0a becomes "0a". A successful result is 32 lowercase hex
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so an empty string is returned.
        return "";
    }

    /**
     * Maps a free-form phone type to a label resource by case-insensitive substring tests. When
     * "voice" is present, the first matching test in order decides: work with cell gives the cell
     * label; work with pager, pref, or alone gives the work label; then cell, pref (work label),
     * home, and otherwise other. Without "voice", only work with fax gives the fax label. Anything
     * else, including null, returns 0, meaning no label. For example, "VOICE;WORK;CELL" gives
     * detail_cell_title.
     */
    public static int getPhoneLabelResId(String inPhoneType) {
        int inPhoneLabelResId = 0;
        if (inPhoneType != null) {

            String phoneType = inPhoneType.toLowerCase();

            if (phoneType.contains("voice")) {

                if (phoneType.contains("work") && phoneType.contains("cell")) {
                    inPhoneLabelResId = R.string.detail_cell_title;
                } else if (phoneType.contains("work") && phoneType.contains("pager")) {
                    inPhoneLabelResId = R.string.detail_work_title;
                } else if (phoneType.contains("work") && phoneType.contains("pref")) {
                    inPhoneLabelResId = R.string.detail_work_title;
                } else if (phoneType.contains("work")) {
                    inPhoneLabelResId = R.string.detail_work_title;
                } else if (phoneType.contains("cell")) {
                    inPhoneLabelResId = R.string.detail_cell_title;
                } else if (phoneType.contains("pref")) {
                    inPhoneLabelResId = R.string.detail_work_title;
                } else if (phoneType.contains("home")) {
                    inPhoneLabelResId = R.string.detail_home_title;
                } else {
                    inPhoneLabelResId = R.string.detail_other_title;
                }

            } else if (phoneType.contains("work") && phoneType.contains("fax")) {
                inPhoneLabelResId = R.string.detail_fax_title;

            }
        }
        return inPhoneLabelResId;
    }


    public static boolean isNetworkConnected(final Context c) {
        // A null context counts as connected here, while isWifiConnected and isMobileConnected
        // return false for it. A network still connecting also counts as connected.
        if (c == null) return true;

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();

        return (active != null && active.isConnectedOrConnecting());
    }

    /**
     * Returns true when the configured server address has a host that getByName accepts, which may
     * mean a blocking DNS lookup. An empty setting, a URI without a host, or a failed lookup
     * returns false.
     */
    public static boolean isInternetReachable() {

        try {
            // The host that is looked up is the configured phone server's, not an outside one.
            String ip = android.net.Uri.parse(Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "")).getHost();
            InetAddress ipAddr = InetAddress.getByName(ip);
            if (TextUtils.isEmpty(ip)) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when the active network is mobile and the radio type is one listed as
     * true: UMTS, the HSPA family, EVDO 0/A/B, eHRPD or LTE. Wi-Fi, no active network, the 2G
     * types and any unlisted type give false.
     */
    public static boolean isFastCellularNetwork(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return false;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true;

                    default:
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Checks only the type of the active network, not its connected state; a null context gives
     * false.
     */
    public static boolean isWifiConnected(final Context c) {
        if (c == null) return false;

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();

        return (active != null && active.getType() == ConnectivityManager.TYPE_WIFI);

    }

    public static boolean isMobileConnected(final Context c) {
        if (c == null) return false;

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();

        return (active != null && active.getType() == ConnectivityManager.TYPE_MOBILE);

    }

    public static String stripPhoneFormatting(String phoneNumber) {
        // Removes only dashes, spaces and parentheses; dots and a leading '+' stay. For example,
        // "(12) 34-56" becomes "123456". A null number throws.
        return phoneNumber.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
    }

    public static boolean isPhoneNumberValid(String phoneNumber) {
        // For example, "12" and "123-4" pass, while "1" fails because neither form of the pattern
        // accepts a single digit.
        if (PHONE_PATTERN.matcher(phoneNumber).matches()) {
            return true;
        } else
            return false;
    }

    public static String formatTime(Date date, Context context) {
        boolean is24Hours = DateFormat.is24HourFormat(context);
        String timeFormat = is24Hours ? "kk:mm" : "h:mm aa";
        CharSequence timeStr = DateFormat.format(timeFormat, date);
        return timeStr.toString();
    }

    /**
     * Splits seconds into hours, minutes and seconds and pads each to two digits. For example,
     * 3725 gives 01:02:05. Hours have no cap, so 360000 seconds prints as 100:00:00.
     */
    public static String formatDuration(int durationInSeconds) {
        int hours = durationInSeconds / 3600;
        int remainder = durationInSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;

        String disHour = (hours < 10 ? "0" : "") + hours;
        String disMin = (minutes < 10 ? "0" : "") + minutes;
        String disSec = (seconds < 10 ? "0" : "") + seconds;

        String strDuration = disHour + ":" + disMin + ":" + disSec;

        return strDuration;
    }

    // a color counts as light when its darkness (1 - luminance) is below 0.1
    public static boolean isLightColor(int bgColor) {
        // Alpha is ignored, so a fully transparent white still counts as light.
        int r = Color.red(bgColor);
        int g = Color.green(bgColor);
        int b = Color.blue(bgColor);

        // The weights sum to 1, so rgb stays between 0 and 255. White gives a darkness of 0.0 and
        // returns true. Black gives 1.0 and mid grey 128 gives about 0.5, and both return false.
        // Only colors with rgb above 229.5 return true.
        double rgb = ((double) r * 0.299) + ((double) g * 0.587) + ((double) b * 0.114);
        double bright = 1.0 - rgb / 255.0;

        return bright < 0.1;
    }

    /*
     *   Get current application version.
     */
    public static String getAppVersion(Context context) {
        // Appends the version code to the version name, so name N and code C give "N.C". A null or
        // empty name is returned unchanged, without the code. An unknown package leaves the empty
        // string.
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;

            int buildNum = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            if (!TextUtils.isEmpty(versionName)) {
                versionName += "." + buildNum;
            }

        } catch (PackageManager.NameNotFoundException nnfe) {

        }

        return versionName;
    }

    public static boolean isBackgroundLight(Context context) {
        // Applies the isLightColor threshold to the app's background_color resource.
        int bgColor = ContextCompat.getColor(context, R.color.background_color);
        return isLightColor(bgColor);
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceLocale() {
        // Android N and later read the first entry of the system locale list; older releases read
        // the single locale field. Both return the Locale.toString form, such as en_US.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0).toString();
        } else {
            return Resources.getSystem().getConfiguration().locale.toString();
        }
    }

    /**
     * Performs test of list equals, ignoring items order
     *
     * @param list1 first test list
     * @param list2 second test list
     * @return true if list1 equals list2
     */
    public static boolean listsEqualIgnoreOrder(List<String> list1, List<String> list2) {

        // Prevent NullPointerException in container.equals(object)
        if ((list1 == null) && (list2 == null)) {
            return true;
        } else if ((list1 == null) || (list2 == null)) {
            return false;
        } else if (list1.size() != list2.size()) {
            return false;
        }
        // Sorting happens in place, so callers see their lists reordered. An unmodifiable list
        // throws, a null element makes sorting throw, and duplicates must match in count.
        Collections.sort(list1);
        Collections.sort(list2);

        return list1.equals(list2);
    }

    public static boolean isJsonValid(String sourceString) {
        // Accepts text that parses as a JSON object or, failing that, as a JSON array. A bare
        // scalar such as a number or a quoted string returns false.
        try {
            new JSONObject(sourceString);
        } catch (JSONException ex) {
            // a JSON array is valid as well
            try {
                new JSONArray(sourceString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
