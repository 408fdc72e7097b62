/*
 * Static Android helpers used across the UI: form-factor and orientation checks read from boolean
 * resources, soft-keyboard and window-dimming control, date, clip-time and text-size formatting,
 * permission requests, bitmap and file conversions, and network, audio and running-service
 * queries. Nearly every method works alone on the Context, Activity or value passed in. The
 * rotation lock is the exception: it keeps the orientation it replaces in one static field that
 * all activities share. The popup builders dim the activity window through backgroundAlpha. Most
 * methods that fail log the error and return null, false or an empty string rather than throwing.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.imagecache.ImageResizer;
import com.belrazo.meetsdk.share.Size;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Android utility static methods.
 */
public class AndroidUtils {
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String logTag = "AndroidUtils";

    /**
     * A null context gives false here, as it also does from isTablet, so null counts as neither
     * phone nor tablet; otherwise phone is the complement of isTablet, including its forced-tablet
     * override.
     */
    public static final boolean isPhone(Context ctx) {
        if (ctx == null) {
            return false;
        }
        return (!isTablet(ctx));
    }

    /**
     * The height in pixels that the soft keyboard takes from the window (0 when it is hidden).
     */
    public static int getInputMethodHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // The visible frame ends where the keyboard begins, so the root height minus the frame's
        // bottom is the covered space; for example a 1920 px root with a frame ending at 1200
        // gives 720. The result is clamped at 0 so it never goes negative.
        android.graphics.Rect visible = new android.graphics.Rect();
        View decor = activity.getWindow().getDecorView();
        decor.getWindowVisibleDisplayFrame(visible);
        return Math.max(0, decor.getRootView().getHeight() - visible.bottom);
    }

    public static final boolean isTablet(Context ctx) {
        if (ctx == null) {
            return false;
        }

        // The customizer flag overrides the resource, so the tablet layout is used even where
        // R.bool.is_tablet is false.
        if (MXUICustomizer.isForceTablet()) {
            return true;
        }

        // The value comes from resource qualifiers, so it follows whichever values folder the
        // system picks for the current configuration.
        return ctx.getResources().getBoolean(R.bool.is_tablet);
    }

    public static final boolean isTwoPaneMode(Context ctx) {
        if (ctx == null) {
            return false;
        }

        // Two-pane mode needs both a tablet and the is_two_panes resource; a phone with that
        // resource true still gives false.
        return isTablet(ctx) && ctx.getResources().getBoolean(R.bool.is_two_panes);
    }

    public static final boolean isLandscape(Context ctx) {
        if (ctx == null) {
            return false;
        }
        // Landscape and portrait are read from separate resources, so neither result is derived
        // from the other.
        return ctx.getResources().getBoolean(R.bool.is_landscape);
    }

    public static final boolean isPortrait(Context ctx) {
        if (ctx == null) {
            return false;
        }

        return ctx.getResources().getBoolean(R.bool.is_portrait);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the view only
        // supplies the window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not coming directly from the user, and the system
        // acts on it only for a view that holds input focus.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Unlike the two-argument overload, this only sets the window's soft input mode, so the
        // keyboard appears when the window next takes focus rather than at once.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        // Clearing the background callback removes the drawable's reference back to this view, so
        // a shared drawable no longer keeps the view alive.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // Adapter views are neither recursed into nor emptied, because the platform AdapterView
        // throws UnsupportedOperationException from removeAllViews; the it.sephiroth AdapterView
        // type is treated the same way.
        boolean ignoreChild = view instanceof AdapterView<?> || view instanceof it.sephiroth.android.library.widget.AdapterView;
        // Children are cleared depth-first before removeAllViews detaches them, so every
        // descendant drops its drawables first.
        if (view instanceof ViewGroup && !ignoreChild) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * 0x01 << 12 is 4096; the answer to the request made by requestAllPermissions arrives in the
     * activity's onRequestPermissionsResult with this code.
     */
    public static final int REQUEST_CODE_ASK_ALL_PERMISSIONS = 0x01 << 12;

    /**
     * application required permission array
     */
    private static final String[] requiredPermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Orientation that lockScreenRotation replaces and restores on unlock. It is static, so one
     * value is shared by every activity; -1 equals SCREEN_ORIENTATION_UNSPECIFIED, which is what
     * an unlock restores if no lock came first.
     */
    private static int savedOrientation = -1;

    public static void lockScreenRotation(boolean lock, Activity activity) {
        if (activity == null)
            return;
        Configuration configuration = activity.getResources().getConfiguration();
        int currentOrientation = configuration.orientation;
        if (lock) {
            // When the activity already requests a fixed orientation, that value is only recorded
            // and left in place, so the later unlock writes the same orientation back.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                savedOrientation = activity.getRequestedOrientation();
                return;
            }
            // On this path the saved value is always SCREEN_ORIENTATION_UNSPECIFIED, so unlocking
            // hands rotation back to the sensor and the user's settings.
            savedOrientation = activity.getRequestedOrientation();
            // The lock keeps the current side but still lets the sensor flip it: a landscape
            // device may turn between the two landscape directions, never to portrait.
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            // Unlocking restores whatever the last lock stored, even if that lock was made on
            // another activity.
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    public static boolean isAudioRouteToEarpiece(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Outside MODE_IN_COMMUNICATION the route is never reported as earpiece.
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
            return false;
        // Earpiece is inferred by elimination: none of A2DP Bluetooth, speakerphone or wired
        // headset is active.
        return !audioManager.isBluetoothA2dpOn() && !audioManager.isSpeakerphoneOn() && !audioManager.isWiredHeadsetOn();
    }

    /**
     * HONEYCOMB is API 11, so this gives the same answer as isHoneycomb.
     */
    public static boolean isAndroid3AndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * bring app to front
     *
     * @param context it can't be null.
     */

    public static void bringAppToFront(Context context) {
        // The launcher class is taken from the package's launch intent, so the app must declare a
        // launcher activity; without one the launch intent is null and this line throws.
        final String packageName = context.getPackageName();
        String className = context.getPackageManager().getLaunchIntentForPackage(
                packageName).getComponent().getClassName();
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // With NEW_TASK, starting the launcher activity of a task that already exists brings that
        // task to the front; the flag is also required when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static boolean isRemoteService(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        // The loop looks for this process's pid and judges by its name: a name ending in :remote
        // or :keep counts as the remote process. It returns on the first pid match, and false when
        // the pid is not listed.
        for (ActivityManager.RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                if (!TextUtils.isEmpty(info.processName) && (info.processName.endsWith(":remote") || info.processName.endsWith(":keep"))) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean isRemoteServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The query is capped at 30 entries, and only those are compared by class name against
        // MXRemoteNotificationService.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(30);
        if (runningServiceInfoList.size() <= 0)
            return false;
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfoList) {
            if (serviceInfo.service.getClassName().equals(MXRemoteNotificationService.class.getName()))
                return true;
        }
        return false;
    }

    /**
     * This checks the feature the device declares, not whether a SIM or a mobile network is
     * present.
     */
    public static boolean hasTelephony(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static int[] getWidthAndHeight(Context ctx) {
        // The size of the default display is in pixels and is returned as {width, height}; it
        // follows the current rotation, so the two values swap when the device turns.
        final WindowManager ww = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = ww.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return new int[] { point.x, point.y };
    }

    public static String formatFileModifiedTime(Context context, long modifiedTime) {
        Time inputDuration = new Time();
        inputDuration.set(modifiedTime);
        Time curDuration = new Time();
        curDuration.setToNow();
        // The year is shown only when the timestamp falls in a different calendar year from now; a
        // date from this year prints as an abbreviated month and day, one from last year adds the
        // year.
        int timeFlag = 0;
        if (inputDuration.year != curDuration.year)
            timeFlag = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        else
            timeFlag = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE;
        return DateUtils.formatDateTime(context, modifiedTime, timeFlag);
    }

    public static String formatFileModifiedTimeAddYear(Context context, long modifiedTime) {
        // Date, year and time are always shown, and getSystemHourFormat adds FORMAT_12HOUR or
        // FORMAT_24HOUR so the clock matches the system setting.
        int timeFlag = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_TIME;
        timeFlag |= AndroidUtils.getSystemHourFormat(context);
        return DateUtils.formatDateTime(context, modifiedTime, timeFlag);
    }

    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        final Time then = new Time();
        then.set(when);
        // Basic settings for formatDateTime() we want for all cases.
        int timeFlag = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;
        final Time now = new Time();
        now.setToNow();
        // Exactly one of the three cases is chosen by comparing calendar year and then day-of-year
        // in local time; FORMAT_NO_NOON_MIDNIGHT prints noon and midnight as clock times rather
        // than words.
        if (then.year != now.year) {

            timeFlag |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            // Same year but another day: skip the year
            timeFlag |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Today: only show the time
            timeFlag |= DateUtils.FORMAT_SHOW_TIME;
        }
        // fullFormat forces both date and time on top of the chosen case, so a timestamp from
        // today also shows its date, and one from another year shows year, date and time.
        if (fullFormat) {
            timeFlag |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }
        final String thenString = DateUtils.formatDateTime(context, when, timeFlag);
        return thenString;
    }

    public static String formatDueDate(long date) {
        // Both flags passed to DateFormatUtil are false; the pattern itself is decided by that
        // class.
        return DateFormatUtil.formatDate(date, false, false);
    }

    public static String formatRemindDate(long date) {
        return DateFormatUtil.formatDateTime(date, false);
    }

    public static String formatRelativeTimeStampString(Context context, long when) {

        // A timestamp from today gets a time-only string, for example 3:05 PM.
        if (DateUtils.isToday(when)) {
            int timeFlag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_NOON_MIDNIGHT
                    | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;
            return DateUtils.formatDateTime(context, when, timeFlag);
        }

        Time thenTime = new Time();
        thenTime.set(when);

        int thenYear = thenTime.year;
        int thenMonth = thenTime.month;
        int thenDay = thenTime.monthDay;

        Time yesterdayTime = new Time();
        yesterdayTime.setToNow();

        // First test: same year and month, and the timestamp's day of month is one less than
        // today's; for example a timestamp on the 14th matches when today is the 15th.
        boolean yesterday = (thenYear == yesterdayTime.year) && (thenMonth == yesterdayTime.month)
                && ((thenDay + 1) == yesterdayTime.monthDay);

        if (!yesterday) {
            thenTime.set(when);
            thenYear = thenTime.year;
            thenMonth = thenTime.month;
            thenDay = thenTime.monthDay;

            // Second test, reached only when the first fails: the Time fields are reloaded from
            // the same value, and the timestamp's day of month minus one must equal today's in the
            // same year and month, so a timestamp on the 16th matches when today is the 15th.
            thenDay -= 1;

            yesterdayTime.setToNow();

            yesterday = (thenYear == yesterdayTime.year) && (thenMonth == yesterdayTime.month)
                    && (thenDay == yesterdayTime.monthDay);
        }

        // When neither test matched, a full absolute string with year, date and time is returned.
        if (!yesterday) {
            int timeFlag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;
            return DateUtils.formatDateTime(context, when, timeFlag);
        }

        // For a match, getRelativeDateTimeString builds a relative day phrase with one-day
        // resolution, switching to absolute dates beyond one week, followed by the time.
        return DateUtils.getRelativeDateTimeString(context, when, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * Estimates how many lines text wraps into at the given pixel width, and the height of one
     * line at textSize. The text must not be null, since its length is read directly.
     */
    public static Size getTextHeight(String text, float width, float textSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        int line_count = 0;
        int length = text.length();
        // Each pass advances by the number of characters that fit in width (at least one), and
        // each pass counts one line. Empty text gives zero lines.
        for (int start = 0; start <= length - 1; line_count++) {
            // breakText measures forward from start and returns how many characters fit in width.
            // For example, 10 characters with room for 4 per line advance by 4, 4 and 2, giving 3
            // lines.
            start += Math.max(1, textPaint.breakText(text, start, length, true, width, null));
        }
        Rect bounds = new Rect();
        // Bounds are measured over the whole string as one run, so the height reflects its tallest
        // glyphs, not the wrapped block.
        textPaint.getTextBounds(text, 0, length, bounds);
        int text_height = bounds.height();
        // The height is raised to at least 1.2 times the text size, plus one after truncation:
        // with textSize 20 the floor is 24.0, so a measured 18 becomes 25, while a measured 30 is
        // kept.
        double font_height = textSize * 1.2;
        if (text_height < font_height)
        {
            text_height = (int) font_height + 1;
        }
        // The Size holds the line count first and the single-line height second, not a width and
        // height in pixels.
        return new Size(line_count, text_height);
    }

    /**
     * Return DateUtils.FORMAT_12HOUR or DateUtils.FORMAT_24HOUR
     *
     * @param context context of application
     * @return hour format flag for DateUtils
     */
    public static int getSystemHourFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray data) {
        // The -1 selection is passed on as the key to highlight; it highlights nothing unless the
        // array holds a key of -1.
        return createArrayAdapter(context, data, -1);
    }

    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray data, final int selected) {
        int count = data.size();
        // Keys are copied into a final array so the adapter can map each position back to its
        // sparse-array key; SparseIntArray keeps its keys in ascending order, which sets the list
        // order.
        final int[] keys = new int[count];
        for (int i = 0; i < count; i++) {
            keys[i] = data.keyAt(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1) {
            // Position i reports the key at index i, so item-click listeners receive the
            // sparse-array key as the id instead of the position.
            @Override
            public final long getItemId(int position) {
                return keys[position];
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView text1 = (TextView) v.findViewById(android.R.id.text1);
                // The row whose key equals selected is drawn in the danger color and every other
                // row in black; rows are recycled, so both branches set a color and no stale color
                // remains.
                if (selected == getItemId(position)) {
                    text1.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                } else {
                    text1.setTextColor(Color.BLACK);
                }
                return v;
            }
        };
        for (int i = 0; i < count; i++) {
            // Values are string resource ids, resolved here in key order so each text sits at the
            // position that matches keys.
            int item = data.valueAt(i);
            adapter.add(context.getString(item));
        }
        return adapter;
    }

    /**
     * Same key-to-id mapping as the SparseIntArray overload, but the values are already strings
     * and no row is highlighted.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseArray<String> data) {
        int count = data.size();
        final int[] keys = new int[count];
        for (int i = 0; i < count; i++) {
            keys[i] = data.keyAt(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1) {
            @Override
            public final long getItemId(int position) {
                return keys[position];
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView text1 = (TextView) v
                        .findViewById(android.R.id.text1);
                // Black is set on every row, whether recycled or newly inflated.
                text1.setTextColor(Color.BLACK);

                return v;
            }
        };

        for (int i = 0; i < count; i++) {
            String item = data.valueAt(i);
            adapter.add(item);
        }
        return adapter;
    }

    /**
     * Compares the calling thread's id with the main looper's thread id; each call also writes a
     * debug log line with both ids.
     */
    public static boolean isUIThread() {
        long currentThreadId = Thread.currentThread().getId();
        long mainThreadId = Looper.getMainLooper().getThread().getId();
        Log.d(logTag, "isUIThread currentThreadId={}, mainThreadId={}", currentThreadId, mainThreadId);
        if (currentThreadId == mainThreadId) {
            return true;
        } else {
            return false;
        }
    }

    public static HashCode hashFile(String filePath) {
        Log.d(logTag, "hashFile(), path={}", filePath);
        File f = new File(filePath);
        try {
            // Guava reads the whole file to produce an MD5 HashCode; a missing or unreadable file
            // is logged and null is returned, so callers must handle null.
            HashCode hash = Files.hash(f, Hashing.md5());
            return hash;
        } catch (IOException e) {
            Log.e(logTag, "hashFile()", e);
        }

        return null;
    }

    /**
     1. get current ringer mode
     2. check ringer mode is vibrate or not
     3. return the result
     */
    public static boolean isVibrateOn(Context context) {
        boolean isVibrateOn = false;
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioMgr.getRingerMode();
        Log.d(logTag, "isVibrateOn(), ringerMode={}", ringerMode);
        // True only in RINGER_MODE_VIBRATE; silent and normal both give false.
        isVibrateOn = (AudioManager.RINGER_MODE_VIBRATE == ringerMode);

        return isVibrateOn;
    }

    /**
    1. get current ringer mode
    2. check ringer mode is normal or not
    3. return the result
     */
    public static boolean isRingerOn(Context context) {
        boolean isRingerOn = false;
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioMgr.getRingerMode();
        Log.d(logTag, "isRingerOn(), ringerMode={}", ringerMode);
        // True only in RINGER_MODE_NORMAL, so vibrate and silent both count as off.
        isRingerOn = (AudioManager.RINGER_MODE_NORMAL == ringerMode);

        return isRingerOn;
    }

    /**
     copy file from raw res to internal storage

     @param context context
     @param resId  res id in raw folder
     @param fileNameWithExt   file name with extension name, such as: test_audio.wav
     @param folderName    optional sub folder of the files dir for the copied file
     @return the absolute path of the copied file
     */
    public static String copyRawResTo(Context context, int resId, String fileNameWithExt, String folderName) {
        Log.d(logTag, "copyRawResTo(), resId={}, fileNameWithExt={}, folderName={}", resId, fileNameWithExt, folderName);
        File filesDir = context.getFilesDir();
        // Nothing is copied and null is returned when the files directory is missing or no file
        // name is given; a null or empty folderName puts the file directly in the files directory.
        if (!filesDir.exists() || TextUtils.isEmpty(fileNameWithExt)) {
            return null;
        }

        StringBuffer parentPath = new StringBuffer();
        parentPath.append(filesDir.getAbsolutePath());

        // if folderName not empty, append it to the path
        if (!TextUtils.isEmpty(folderName)) {
            parentPath.append(File.separator);
            parentPath.append(folderName);
        }

        // Example: folder sounds and name ring.wav give <filesDir>/sounds/ring.wav.
        StringBuffer fullFilePath = parentPath.append(File.separator).append(fileNameWithExt);
        File nativeFile = new File(fullFilePath.toString());
        // An existing file at the target path is returned as it is, so the raw resource is copied
        // only on the first call; a later change to the resource is not copied while the old file
        // remains.
        if (nativeFile.exists()) {
            return nativeFile.getAbsolutePath();
        }

        Resources resources = context.getResources();
        try {
            // If the copy throws, the error is printed, any partial file is removed and null is
            // returned.
            FileUtils.copyInputStreamToFile(resources.openRawResource(resId), nativeFile);
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.deleteQuietly(nativeFile);
            return null;
        }

        return nativeFile.getAbsolutePath();
    }

    /**
     * Enable strict mode for debugging.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableStrictMode() {
        // StrictMode APIs have been introduced in Android 2.3
        if (AndroidUtils.isGingerbread()) {
            // All thread and VM checks are enabled with logging as the penalty, so violations are
            // reported and the app keeps running.
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder =
                    new StrictMode.ThreadPolicy.Builder()
                            .detectAll()
                            .penaltyLog();
            StrictMode.VmPolicy.Builder vmPolicyBuilder =
                    new StrictMode.VmPolicy.Builder()
                            .detectAll()
                            .penaltyLog();

            // Flashing the screen on a violation is added only on Honeycomb and later.
            if (AndroidUtils.isHoneycomb()) {
                threadPolicyBuilder.penaltyFlashScreen();
            }
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }
    }

    /**
     * Checks if the version of Android on the device is Froyo or better. This is a
     * safe test - if the SDK version is to be increased in the code, it
     * shouldn't break.
     *
     * @return Returns true if Android 2.2 or better is on the device, false for
     * all earlier versions.
     */
    public static boolean isFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Checks if the version of Android on the device is GingerBread or better.
     * This is a safe test - if the SDK version is to be increased in the code,
     * it shouldn't break.
     *
     * @return Returns true if Android 2.3 or better is on the device, false for
     * all earlier versions.
     */
    public static boolean isGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Checks if the version of Android on the device is Honeycomb (Android 3.0,
     * API 11) or better.
     */
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Checks if the version of Android on the device is Honeycomb MR1 (API 12) or better.
     */
    public static boolean isHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Each version helper compares SDK_INT with a named release, so it returns true for that
     * release and every later one.
     */
    public static boolean isJellyBean(){return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;}

    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroidM(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * see if a permission is granted.
     *
     * @param context
     * @param permission
     * @return permission denied or not
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        // Returns true when the permission is not granted; callers are expected to make a request
        // when this gives true.
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static void requestSystemAlertPermission(Fragment fragment) {
        if (fragment == null)
            return;
        // Overlay permission is granted at runtime only from Android M, so on earlier versions
        // this method does nothing.
        if (isAndroidM()) {
            // Any exception from canDrawOverlays or from starting the settings screen is caught
            // and logged, so it never reaches the caller.
            try {
                if (!Settings.canDrawOverlays(fragment.getContext())) {
                    //If the draw over permission is not available open the settings screen to grant the permission.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ApplicationDelegate.getPackageName()));
                    // Request code 109 marks the return from the overlay settings screen in the
                    // fragment's onActivityResult; the user's choice is unknown until then and can
                    // be checked with isSystemAlertPermissionGranted.
                    fragment.startActivityForResult(intent, 109);
                }
            } catch (Exception e) {
                Log.e(logTag, "Error call SYSTEM_ALERT_WINDOW activity", e);
            }
        }
    }

    public static boolean requestAudioRecordPermission(Activity activity, Fragment fragment, int requestCode) {
        if (activity == null || fragment == null)
            return false;

        // On M and later a missing RECORD_AUDIO permission starts a request through the fragment
        // and returns false, with the answer arriving in the fragment's onRequestPermissionsResult
        // under requestCode. True means recording may go ahead now: the permission is held, or the
        // platform is below M, where it is granted at install.
        if (isAndroidM() && checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            Log.i(logTag, "Request <RECORD_AUDIO> permission");
            fragment.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO}, requestCode);
            return false;
        }

        return true;
    }

    @TargetApi(23)
    public static boolean isSystemAlertPermissionGranted(Context context) {
        // Below M the overlay permission comes with the install, so true is returned without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.canDrawOverlays(context);
        else
            return true;
    }

    /**
     * builds a background with a pressed and a normal state
     */
    public static StateListDrawable selectorBackgroundDrawable(Drawable normalDrawable, Drawable
            pressedDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first entry that
        // matches; the empty state set matches every state and would hide the pressed entry if it
        // came first.
        drawable.addState(new int[] { android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[] {  }, normalDrawable);
        return drawable;
    }

    public static ColorStateList selectorText(Context cx, int normalColor, int selectedColor) {
        // Same first-match rule as the drawable selector: pressed maps to selectedColor and any
        // other state to normalColor. The context argument is not used.
        return new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_pressed },
                        new int[] {},
                },

                new int[] {
                        selectedColor, normalColor,
                });
    }

    /**
     * define a state list for a color with the enabled state
     *
     * @param selectedState color to use when enabled
     * @param defaultColor  default color to return
     * @return color state list
     */
    public static ColorStateList createTextColorSelector(int selectedState, int defaultColor) {

        // The enabled state maps to selectedState, and the empty set checked after it catches
        // every other case, so disabled views get defaultColor.
        int[][] states = new int[2][];

        int[] state1 = {android.R.attr.state_enabled};
        states[0] = state1;
        int[] state2 = {};
        states[1] = state2;

        int[] colors = new int[] {selectedState, defaultColor};

        return new ColorStateList(states, colors);
    }

    public static Bitmap base64Decode(String base64Str) {
        if (TextUtils.isEmpty(base64Str))
            return null;

        // Everything up to and including the first comma is dropped, so a data URI prefix such as
        // data:image/png;base64, is removed; with no comma indexOf gives -1 and the whole string
        // is decoded.
        int startIndex = base64Str.indexOf(",");
        String base64 = base64Str.substring(startIndex + 1);
        // Base64.decode throws IllegalArgumentException for malformed input, and bytes that are
        // not an image make decodeByteArray return null.
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        return bitmap;
    }


    /**
     * get file path for annotation signature from Intent data
     *
     * @param context
     * @param intent
     * @return
     */
    public static String getPathForAnnotationImage(Context context, Intent intent) {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            // 1. get input stream for selected image
            inStream = context.getContentResolver().openInputStream(intent.getData());

            // 2. resize image
            Bitmap originalBitmap = ImageResizer.decodeInputStream(inStream, 1024, 768, false);
            // A stream the resizer cannot decode gives null here, and the finally block still
            // closes the input stream.
            if (originalBitmap == null) {
                Log.w(logTag, "getPathForAnnotationImage: cannot decode as bitmap!");
                return null;
            }

            // 3. save to a temporary file
            String outFile = ApplicationDelegate.getTempFolder() + "/" + UUID.randomUUID().toString() + ".png";
            // Each call writes a new file in the temp folder, named by a random UUID; this method
            // never deletes it.
            outStream = new FileOutputStream(outFile);
            // PNG is lossless, so the encoder ignores the quality value 100.
            originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();

            // 4. free memory
            originalBitmap.recycle();

            return outFile;

        } catch (FileNotFoundException e) {
            Log.e(logTag, "Error when pick image", e);
        } catch (IOException ioe) {
            Log.e(logTag, "Error when pick image", ioe);
        } finally {
            // Both streams are closed on every path, success or failure, and close errors are
            // swallowed so they do not replace the returned value.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ioe) {
                    // do nothing
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ioe) {
                    // do nothing
                }
            }
        }
        return null;

    }

    public static String getWeekName(int dayOfWeek) {
        // Valid input is 1 to 7, matching Calendar.SUNDAY through Calendar.SATURDAY; getWeekdays
        // leaves index 0 empty, so 1 gives the locale's Sunday and 7 its Saturday.
        if (dayOfWeek <= 0 || dayOfWeek > 7)
            return null;

        DateFormatSymbols dfs = DateFormatSymbols.getInstance();
        String[] myWDays = dfs.getWeekdays();
        return myWDays[dayOfWeek];
    }

    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; each entry's fully qualified component
        // class name is compared with className.
        ArrayList<ActivityManager.RunningServiceInfo> serviceList
                = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.isEmpty()) {
            return isRunning;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().toString().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static boolean isWifiConnected() {
        // The application context comes from ApplicationDelegate, so no context argument is
        // needed.
        ConnectivityManager cm = (ConnectivityManager) ApplicationDelegate
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The Wi-Fi network is read directly, whether or not it is the active one; a device
        // without Wi-Fi gives null and therefore false.
        NetworkInfo wifiNetWork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetWork != null)
            return wifiNetWork.isConnected();

        return false;
    }

    public static String formatClipTime(long millis) {
        long hour = 0;
        long minute = 0;
        // Only whole seconds count; leftover milliseconds are dropped. Example: 3725000 ms is 3725
        // s, which gives 1 h; the remaining 125 s give 2 min and 5 s, printed as 01:02:05.
        long second = millis / 1000;

        if (second >= 3600) {
            hour = second / 3600;
            second = second - 3600 * hour;
        }

        if (second >= 60) {
            minute = second / 60;
            second = second - 60 * minute;
        }

        return formatClipTime(hour, minute, second);
    }

    public static String formatClipTime(long hours, long minutes, long seconds) {
        // The hour field appears only when hours is positive, so 65 seconds prints as 01:05;
        // fields are printed as given with at least two digits and no carrying between them.
        if (hours > 0) {
            return String.format("%02d:%02d:%02d",
                    hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d",
                    minutes, seconds);
        }
    }

    public static boolean isGif(String mimeType){
        // The argument is passed through MimeUtil.getMimeType, and that result is compared with
        // image/gif.
        return StringUtils.equals("image/gif", MimeUtil.getMimeType(mimeType));
    }

    /**
     * The bitmap is recycled in the finally block whether or not writing succeeded, so the caller
     * must not use it after this call; a destination that cannot be opened is only logged.
     */
    public static void saveBitmapToPng(Bitmap bitmap, File dst) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(dst);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException fe) {
            Log.e(logTag, "initResources: File not found.", fe);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Same as the File overload with the path given as a string; it also recycles the bitmap on
     * every path.
     */
    public static void saveBitmapToPng(Bitmap bitmap, String fullPath) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fullPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException fe) {
            Log.e(logTag, "initResources: File not found.", fe);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Reads in 1 KB chunks until end of stream, closes the stream itself, and decodes the bytes
     * with the platform default charset.
     */
    public static String inputStream2String(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        inputStream.close();
        return out.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked. Null means there is no default network, and
        // connecting or suspended states also count as unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        } else {
            return networkInfo.getState() == NetworkInfo.State.CONNECTED;
        }
    }

    public static PopupWindow getMeetPopupWindows(final Activity activity, boolean isShowMeetNowButton,
                                                  boolean isShowScheduleMeetButton, boolean isShowJoinMeetButton,
                                                  View.OnClickListener itemsOnClick) {
        // The join item alone does not open the menu: when meet-now and schedule are both off,
        // null is returned whatever isShowJoinMeetButton says.
        if (!isShowMeetNowButton && !isShowScheduleMeetButton) {
            Log.w(logTag, "Meet now and Schedule meet are not enable.");
            return null;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.mx_layout_meet_menu, null);
        // The true flag makes the popup focusable, so it receives key events such as back while it
        // is shown.
        PopupWindow popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout btnMeetNow = (LinearLayout) view.findViewById(R.id.item_meet_now);
        btnMeetNow.setOnClickListener(itemsOnClick);
        View dividerView = view.findViewById(R.id.item_divider);
        LinearLayout btnScheduleMeet =(LinearLayout) view.findViewById(R.id.item_schedule_meet);
        btnScheduleMeet.setOnClickListener(itemsOnClick);
        final View dividerView2 = view.findViewById(R.id.item_divider_2);
        LinearLayout btnJoinMeet =(LinearLayout) view.findViewById(R.id.item_join_meet);
        btnJoinMeet.setOnClickListener(itemsOnClick);


        // The first divider is hidden when either of the first two items is hidden, so it shows
        // only when meet-now and schedule are both visible; the second divider goes with the join
        // item.
        if (!isShowMeetNowButton) {
            btnMeetNow.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        if (!isShowScheduleMeetButton) {
            btnScheduleMeet.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        if (!isShowJoinMeetButton) {
            btnJoinMeet.setVisibility(View.GONE);
            dividerView2.setVisibility(View.GONE);
        }

        // Only this dismiss listener restores full alpha, so the window stays at half alpha until
        // the returned popup is dismissed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
            }
        });
        // The window is dimmed as soon as the popup is built, before the caller shows it.
        backgroundAlpha(activity, 0.5f);
        return popupWindow;
    }
    /**
     * All three buttons share one click listener, which has to tell them apart by view id. The
     * window is dimmed at once and this method sets no dismiss listener, so the dim stays until
     * backgroundAlpha is called again.
     */
    public static PopupWindow getAnonymousSignCancelPopupWindows(final Activity activity,
                                                                 View.OnClickListener itemsOnClick) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.close_sign_view_menu, null);
        PopupWindow popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        Button btnCloseSignLater = (Button)view.findViewById(R.id.btn_close_and_sign_later);
        btnCloseSignLater.setOnClickListener(itemsOnClick);
        Button btnCloseDeclineSign = (Button)view.findViewById(R.id.btn_close_and_decline_to_sign);
        btnCloseDeclineSign.setOnClickListener(itemsOnClick);
        Button btnCancel = (Button)view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(itemsOnClick);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        backgroundAlpha(activity, 0.5f);
        return popupWindow;
    }

    /**
     * Alpha applies to the whole activity window: 1 is opaque and 0.5 is half transparent. The
     * attributes are written back with setAttributes, which applies the change.
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public static boolean isPhoneInUse(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        } else {
            int callState = tm.getCallState();
            // Off-hook (a call in progress) and ringing both count as in use; idle gives false, as
            // does a missing telephony service.
            return (callState == TelephonyManager.CALL_STATE_OFFHOOK
                    || callState == TelephonyManager.CALL_STATE_RINGING);
        }
    }

    public static void requestAllPermissions(final Activity activity) {
        List<String> permList = new ArrayList<>();
        // Only the entries of requiredPermissions that are not yet granted are requested, in one
        // batch; when all are held no request is made and no callback follows.
        for (String permission : requiredPermissions) {
            int result = ContextCompat.checkSelfPermission(activity, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permList.add(permission);
            }
        }

        if (!permList.isEmpty()) {
            final String[] permArray = permList.toArray(new String[permList.size()]);
            ActivityCompat.requestPermissions(activity, permArray, REQUEST_CODE_ASK_ALL_PERMISSIONS);
        }
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size, so a drawable without one, such as a
        // plain color reporting -1, makes createBitmap throw. Non-opaque drawables get ARGB_8888
        // to keep transparency; opaque ones use the smaller RGB_565.
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas can = new Canvas(bmp);
        // The bounds are set to the full bitmap before drawing, which overwrites the drawable's
        // previous bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(can);
        return bmp;
    }

    /**
     * get local version name
     *
     * @param context application context
     * @return version name
     */
    public static String getLocalVersionName(Context context) {
        // An empty string, not null, is returned when the package lookup fails; versionName itself
        // can still be null when the manifest declares none.
        String localVersion = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null)
            return null;

        // mutate() gives the wrapper its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    public static Drawable tint(Drawable drawable, ColorStateList colors) {
        if (drawable == null)
            return null;

        // Unlike the int overload, no mutate() call is made before the tint list is applied.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static void shareText(Context context, String text) {
        Intent shareText = new Intent();
        shareText.setAction(Intent.ACTION_SEND);
        shareText.putExtra(Intent.EXTRA_TEXT, text);
        shareText.setType("text/plain");
        // The chooser shows the app picker on every share, titled with the localized Share string.
        context.startActivity(Intent.createChooser(shareText, ApplicationDelegate.getString(R.string.Share)));
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the same
        // set an implicit startActivity can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static int getRotationSatus(Context context) {
        int originRotationOnOff = 0;
        try {
            // ACCELEROMETER_ROTATION is 1 when auto-rotate is on and 0 when it is off; a missing
            // setting prints the stack trace and leaves the default 0.
            originRotationOnOff = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return originRotationOnOff;
    }

    public static boolean isRotationOn(Context context) {
        int originRotationOnOff = 0;
        try {
            originRotationOnOff = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Same read as getRotationSatus reduced to a boolean, where only 1 counts as on.
        return originRotationOnOff == 1;
    }

    public static void lockRotationUtils(Context context, boolean lock) {
        int originRotationOnOff = getRotationSatus(context);
        Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);

        // Lock turns auto-rotate off (1 becomes 0) and unlock turns it on (0 becomes 1); any other
        // stored value is written back unchanged. The value is written even when it did not
        // change, observers of the setting's URI are then notified, and writing system settings
        // needs the WRITE_SETTINGS permission.
        if (lock) {
            switch (originRotationOnOff) {
                case 1:

                    originRotationOnOff = 0;
                    break;

                case 0:

                    break;
                default:
            }
        } else {
            switch (originRotationOnOff) {
                case 1:

                    break;
                case 0:
                    originRotationOnOff = 1;
                    break;

                default:
            }
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, originRotationOnOff);
        context.getContentResolver().notifyChange(uri, null);
    }

    public static boolean checkNetwork(Context context) {
        // True only when the device has a connected network and the SDK reports CONNECTED; each
        // failure shows an alert with an OK button whose cancel callback does nothing.
        boolean ret = true;
        // The network is checked first: with no connected active network an alert is shown and
        // false is returned before the SDK is queried.
        if (! isNetworkAvailable(context)) {
            MXAlertDialog.showAlert(context, context.getString(R.string.No_network_connection_Please_try_again), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {

                }
            });
            ret = false;
        }
        if (! ret)
            return false;
        // Second check: a network exists but the SDK connection is not CONNECTED, so a different
        // alert is shown; at most one alert appears per call.
        if (ret && SdkFactory.getBinderSdk().getConnectionState() != MxBinderSdk.ConnectionState.CONNECTED) {
            MXAlertDialog.showAlert(context, context.getString(R.string.Err_User_Not_Online), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {

                }
            });
            ret = false;
        }
        return ret;
    }
}
