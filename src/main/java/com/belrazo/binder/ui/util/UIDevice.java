/*
 * Static helpers for an Android UI layer: screen size and density checks, dp and px conversion,
 * starting and closing MXStackActivity screens, pushing and popping fragments on them, soft
 * keyboard control, network and feature checks, media and share intents, and toasts. Most methods
 * keep no state and work only on the Context passed in. Process-wide state lives in two static
 * fields: the exit-on-back flag behind its getter and setter, and the last single long toast,
 * which the next call cancels. The showAdaptiveUI and pushFragment overloads each fill in defaults
 * and pass down to one full form that does the work.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.meetsdk.share.Size;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.player.PlayerActivity;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class UIDevice {
    private static final String TAG = "UIDevice";
    /**
     * Intent extra key that the full showAdaptiveUI form sets to true when the caller asks to
     * close the current screen.
     */
    public static final String EXTRA_ADAPTIVE_CLOSE_ACTIVITY = "@close_parent_activity";
    public static final String PREF_TIMELINE_COACHMARK_SHOWN = "pref_timeline_coachmark_shown";
    public static final String PREF_CONVERSATION_COACHMARK_SHOWN =
            "pref_conversatiion_coachmark_shown";
    public static final String PREF_LIVEMEET_COACHMARK_SHOWN = "pref_livemeet_coachmark_shown";
    /**
     * Static, so one value is shared by every activity in the process. It starts as true and
     * changes only through setExitOnBackPressed.
     */
    private static boolean exitOnBackPressed = true;

    /**
     * Holds the toast from the latest showSingleLongToast call, so the next call or
     * cancelSingleLongToast can cancel it. The reference is kept after cancelling and is replaced
     * only by the next call.
     */
    private static Toast singleLongToast;

    /**
     * Reads the keyguard's restricted-input state, which is true while the lock screen is up. It
     * does not query display power, so a screen that is lit but locked also counts. A null context
     * throws.
     */
    public static final boolean isScreenOff(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService
                (Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Check if the intent can work.
     *
     * @param context
     * @param intent
     * @return
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent == null || context == null) {
            return false;
        }
        // resolveActivity returns null when no installed activity matches the intent, so false
        // means startActivity would fail.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static int getScreenDensity(Context cxt) {
        // A null context yields 0, so the exact-match checks below (isLdpi, isMdpi, isXhdpi,
        // isTvDpi) return false for it instead of throwing.
        if (cxt == null) return 0;

        return cxt.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getDensity(Context cxt) {
        // Falls back to 1.0, the mdpi scale, so callers that multiply by the result leave values
        // unchanged when there is no context.
        if (cxt == null) return 1.0f;

        return cxt.getResources().getDisplayMetrics().density;
    }

    public static Size getScreenSize(Context cxt) {
        // Raw display metrics in pixels for the whole display. There is no null check, so a null
        // context throws here.
        Size sz = new Size();
        sz.width = cxt.getResources().getDisplayMetrics().widthPixels;
        sz.height = cxt.getResources().getDisplayMetrics().heightPixels;

        return sz;
    }

    /**
     * @param cxt
     * @return width and height of client region.
     */
    public static Size getScreenClientSize(Context cxt) {
        // Starts from the full display size. For an Activity it then swaps in the window's visible
        // display frame, which leaves out system bars and any area covered by the soft keyboard.
        Size sz = getScreenSize(cxt);
        if (cxt instanceof Activity) {
            Rect frame = new Rect();
            ((Activity) cxt).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // A zero-height frame means the window has no usable frame yet, so the display-metrics
            // size is kept.
            if (frame.height() != 0) {
                sz.height = frame.height();
                sz.width = frame.width();
            }
        }
        return sz;
    }

    public static int getScreenWidthInDp(Context cxt) {
        // Divides pixels by the scale dpi/160. For example, 1080 px at 480 dpi gives 1080 / 3 =
        // 360 dp. The int cast truncates any fraction.
        return (int) (cxt.getResources().getDisplayMetrics().widthPixels / (getScreenDensity(cxt) / 160f));
    }

    public static boolean isTvDpi(Context cxt) {
        if(cxt == null)
            return false;

        // 213 is the platform's tvdpi bucket. Note that isHdpi's range also covers 213, so a tvdpi
        // device passes both checks.
        return (getScreenDensity(cxt)==213);
    }

    public static boolean isHdpi(Context cxt) {
        if(cxt == null)
            return false;

        int density = getScreenDensity(cxt);
        // Accepts any density from 201 to 240, not only the 240 bucket. For example, 213 (tvdpi)
        // returns true and 200 returns false.
        return (density > 200 && density <= 240);
    }

    public static boolean isLdpi(Context cxt) {
        return (getScreenDensity(cxt)==120);
    }

    public static boolean isMdpi(Context cxt) {
        return (getScreenDensity(cxt)==160);
    }

    public static boolean isXhdpi(Context cxt) {
        return (getScreenDensity(cxt)==320);
    }

    /**
     * @return 0 for landscape, 1 for portrait, -1 otherwise.
     */
    public static int getCurrentOrientation(Context ctx) {
        // Maps the configuration constant to this class's own codes. Only landscape and portrait
        // get their own code; any other orientation value becomes -1.
        int orientation = ctx.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            return 0;
        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return 1;
        else
            return -1;
    }

    public static boolean isScreenLandscape(Context ctx) {
        int orientation = ctx.getResources().getConfiguration().orientation;
        // Gives the same answer as getCurrentOrientation(ctx) == 0.
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dip2px(Context cxt, float dpValue) {
        final float scale = cxt.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context cxt, float pxValue) {
        final float scale = cxt.getResources().getDisplayMetrics().density;
        // The same rounding in the other direction. For example, 45 px at density 3.0 gives 15 +
        // 0.5 = 15.5, which becomes 15 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Show adaptive UI.
     *
     * @param context
     * @param stackActivityClazz
     */
    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> stackActivityClazz) {
        // Passes down with no extras, then no fragment class, no tag, no close request and no
        // extra flags.
        showAdaptiveUI(context, stackActivityClazz, null);
    }

    /**
     * Show adaptive UI.
     *
     * @param context
     * @param stackActivityClazz
     * @param extras
     */
    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> stackActivityClazz,
                                      Bundle extras) {
        // The (String) cast picks the fragment-name overload. A bare null would be ambiguous
        // between the Class and String versions.
        showAdaptiveUI(context, stackActivityClazz, (String) null, extras);
    }

    /**
     * Show adaptive UI.
     *
     * @param context
     * @param stackActivityClazz
     * @param fragmentClazz
     * @param extras
     */
    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> stackActivityClazz,
                                      Class<? extends Fragment> fragmentClazz, Bundle extras) {
        // fragmentClazz must not be null, because getName is called on it before anything else
        // runs.
        showAdaptiveUI(context, stackActivityClazz, fragmentClazz.getName(), extras);
    }

    /**
     * Show adaptive UI.
     *
     * @param context
     * @param stackActivityClazz
     * @param fragmentClazzName
     * @param extras
     */
    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> stackActivityClazz,
                                      String fragmentClazzName, Bundle extras) {
        // closeCurrentScreen defaults to false here.
        showAdaptiveUI(context, stackActivityClazz, fragmentClazzName, extras, false);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> stackActivityClazz,
                                      String fragmentClazzName, Bundle extras,
                                      boolean closeCurrentScreen) {
        // The tag is null and no extra intent flags are added.
        showAdaptiveUI(context, stackActivityClazz, fragmentClazzName, extras, null,
                closeCurrentScreen, 0);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> stackActivityClazz,
                                      String fragmentClazzName, Bundle extras, String tag) {
        // Keeps the tag but neither closes the current screen nor adds flags.
        showAdaptiveUI(context, stackActivityClazz, fragmentClazzName, extras, tag, false, 0);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> stackActivityClazz,
                                      String fragmentClazzName, Bundle extras, String tag,
                                      boolean closeCurrentScreen) {
        showAdaptiveUI(context, stackActivityClazz, fragmentClazzName, extras, tag,
                closeCurrentScreen, 0);
    }

    public static void showAdaptiveUI(Context context,
                                      Class<? extends MXStackActivity> stackActivityClazz,
                                      String fragmentClazzName, Bundle extras, String tag,
                                      boolean closeCurrentScreen, int flag) {
        // Every showAdaptiveUI overload ends here. The fragment class name and its argument bundle
        // travel as intent extras under fixed keys, and a null or empty name or null extras leaves
        // that key out of the intent.
        Intent intent = new Intent(context, stackActivityClazz);
        if (!TextUtils.isEmpty(fragmentClazzName))
            intent.putExtra("primary_fragment_clazz", fragmentClazzName);
        if (extras != null)
            intent.putExtra("primary_fragment_args", extras);
        if (closeCurrentScreen)
            intent.putExtra(EXTRA_ADAPTIVE_CLOSE_ACTIVITY, true);

        // An Application context has no activity task to start into, so the platform requires
        // FLAG_ACTIVITY_NEW_TASK. Other non-activity contexts, such as a Service, do not get the
        // flag here.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Zero means no extra flags. addFlags ORs any given flags with NEW_TASK instead of
        // replacing it.
        if (flag != 0) {
            intent.addFlags(flag);
        }

        context.startActivity(intent);
    }

    public static void showAdaptiveUIForResult(Context context, Fragment fragment,
                                               int reqCode,
                                               Class<? extends MXStackActivity> stackActiviyClazz,
                                               String fragmentClazzName,
                                               Bundle extras) {
        // Same as the seven-argument form with a null tag.
        showAdaptiveUIForResult(context, fragment, reqCode, stackActiviyClazz, fragmentClazzName,
                extras, null);
    }

    public static void showAdaptiveUIForResult(Activity activity,
                                               int reqCode,
                                               Class<? extends MXStackActivity> stackActiviyClazz,
                                               String fragmentClazzName,
                                               Bundle extras) {
        // Same as the Activity form with a null tag.
        showAdaptiveUIForResult(activity, reqCode, stackActiviyClazz, fragmentClazzName, extras,
                null);
    }

    public static void showAdaptiveUIForResult(Context context, Fragment fragment, int reqCode,
                                               Class<? extends MXStackActivity> stackActiviyClazz,
                                               String fragmentClazzName, Bundle extras, String tag) {
        // Builds the same extras as showAdaptiveUI, without the close request or NEW_TASK. The
        // result comes back to the fragment's onActivityResult under reqCode. The fragment is not
        // null-checked.
        Intent intent = new Intent(context, stackActiviyClazz);
        if (!TextUtils.isEmpty(fragmentClazzName))
            intent.putExtra("primary_fragment_clazz", fragmentClazzName);
        if (extras != null)
            intent.putExtra("primary_fragment_args", extras);
        fragment.startActivityForResult(intent, reqCode);
    }


    public static void showAdaptiveUIForResult(Activity activity, int reqCode,
                                               Class<? extends MXStackActivity> stackActiviyClazz,
                                               String fragmentClazzName, Bundle extras, String tag) {
        // With no activity nothing is started and the caller gets no signal.
        if (activity == null) {
            return;
        }
        // The result comes back to this activity's onActivityResult with reqCode.
        Intent intent = new Intent(activity, stackActiviyClazz);
        if (!TextUtils.isEmpty(fragmentClazzName))
            intent.putExtra("primary_fragment_clazz", fragmentClazzName);
        if (extras != null)
            intent.putExtra("primary_fragment_args", extras);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Closes the screen a fragment belongs to. A null fragment does nothing.
     */
    public static void destroyAdaptiveUI(Context context, Fragment fragment) {
        if (fragment == null) {
            return;
        }

        // On tablets the screen lives inside a StackFragment, not in its own activity. The code
        // looks at the parent fragment, then at most one level higher, and dismisses the first
        // StackFragment it finds; if none is found it does nothing. dismissAllowingStateLoss
        // avoids the exception a normal dismiss throws after state has been saved.
        if (AndroidUtils.isTablet(context)) {
            Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment == null) {
                return;
            }
            if (!(parentFragment instanceof StackFragment)) {
                parentFragment = parentFragment.getParentFragment();
            }
            if (parentFragment instanceof StackFragment) {
                ((StackFragment) parentFragment).dismissAllowingStateLoss();
            }
        } else {
            // On phones the whole host activity is finished, but only when it is an
            // MXStackActivity.
            Activity hostActivity = fragment.getActivity();
            if (hostActivity instanceof MXStackActivity) {
                hostActivity.finish();
            }
        }
    }

    /**
     * True for the IME Done action or for a hardware Enter key-down. Enter key-up returns false,
     * so one key press is not handled twice.
     */
    public static boolean isActionDone(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            return true;
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Same as isActionDone but for the IME Send action. Enter key-down is accepted by both.
     */
    public static boolean isActionSend(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            return true;
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * True as soon as any network reports CONNECTED. Only the reported state is checked; no
     * request is sent over the network.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean supportSMS(Context context) {
        if (context == null) return false;

        PackageManager pm = context.getPackageManager();
        if (pm == null) return false;

        // The telephony system feature stands in for SMS support, so phones report true and most
        // Wi-Fi-only tablets report false.
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Returns the app's version name, or an empty string if it can't be read.
     */
    public static String getLocalVersion(Context ctx) {
        // Starts empty so a missing package info yields "" rather than null from the catch path.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            System.out.println("verCode0===verName" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        return localVersion;
    }

    /**
     * Case-insensitive substring match: a manufacturer containing "amazon" or a model containing
     * "kfapwi" is enough.
     */
    public static boolean isKindle() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        boolean isKindle = false;
        if (manufacturer.toLowerCase().indexOf("amazon") != -1) {
            isKindle = true;
        } else if (model.toLowerCase().indexOf("kfapwi") != -1)
        {
            isKindle = true;
        }
        return isKindle;
    }

    public static void showSoftKeyboard(Context context, final EditText editText) {
        if (context == null || editText == null) {
            return;
        }

        // SHOW_IMPLICIT marks this as an implicit request, which the input method may ignore. The
        // EditText normally needs focus for the keyboard to appear.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft input.
     */
    public static void hideSoftKeyboard(final Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Hiding needs a window token. A view not yet attached has none, so the top activity's
        // root view is used in its place.
        if (view.getWindowToken() == null) { //The view is not added to a window yet.
            if (ApplicationDelegate.getTopActivity() != null) {
                final View decView = ApplicationDelegate.getTopActivity().getWindow
                        ().getDecorView().getRootView();
                // Posting through the view runs the hide on the UI thread after 50 ms. If there is
                // no top activity, the call does nothing.
                decView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(decView.getWindowToken(), 0);
                    }
                }, 50);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // An attached view's own token is used right away.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Uses the focused view's window token. With no focused view there is no token to use, so
        // the keyboard is left as it is.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showSoftKeyboardDelayed(final EditText editText, final Context context, long delay) {
        if (context == null || editText == null) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must be called from a Looper
        // thread such as the main thread. Flag 1 is SHOW_IMPLICIT.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 1);
            }
        }, delay);
    }

    public static void pushFragment(Activity context,
                                    Class<? extends Fragment> fragmentClazz,
                                    Bundle extras, boolean isMain) {
        // The class-based overload passes down with a null tag.
        pushFragment(context, fragmentClazz, extras, isMain, null);
    }

    public static void pushFragment(Activity context, Fragment targetFragment,
                                    Bundle extras, boolean isMain) {
        // The instance-based overload passes down with a null tag.
        pushFragment(context, targetFragment, extras, isMain, null);
    }

    public static void pushFragment(Activity context,
                                    Class<? extends Fragment> fragmentClazz,
                                    Bundle extras, boolean isMain, String tag) {
        // Creates the fragment with no arguments. Its arguments are set in the instance overload
        // just before the push.
        pushFragment(context,
                Fragment.instantiate(context, fragmentClazz.getName(), null),
                extras,
                isMain,
                tag);
    }

    public static void pushFragment(Activity context, Fragment targetFragment,
                                    Bundle extras, boolean isMain, String tag) {
        // A null activity or fragment does nothing.
        if (context == null || targetFragment == null)
            return;

        // Runs before the push, because Fragment.setArguments throws once the fragment is added
        // and its state saved. Null extras clear any earlier arguments.
        targetFragment.setArguments(extras);

        // Only MXStackActivity has a fragment stack. With any other activity the arguments are set
        // but nothing is shown.
        if (context instanceof MXStackActivity) {
            ((MXStackActivity) context).push(targetFragment, tag);
        }
    }

    /**
     * Does nothing for activities that are not an MXStackActivity.
     */
    public static void popFragment(Activity context) {
        if (context instanceof MXStackActivity) {
            ((MXStackActivity) context).pop();
        }
    }

    public static void destroyAdaptiveUI(Activity context) {
        if (context instanceof MXStackActivity) {
            // overridePendingTransition has to follow finish directly to replace the exit
            // animation. (0, 0) removes it on tablets only.
            context.finish();

            if (AndroidUtils.isTablet(context)) {
                //Disable animation on tablet.
                context.overridePendingTransition(0, 0);
            }
        }
    }

    public static void destroyAdaptiveUI(Activity context, int resCode, Intent data) {
        if (context instanceof MXStackActivity) {
            // The result is set before finish so it reaches the caller's onActivityResult.
            context.setResult(resCode, data);
            context.finish();

            if (AndroidUtils.isTablet(context)) {
                //Disable animation on tablet.
                context.overridePendingTransition(0, 0);
            }
        }
    }

    public static void destroyAdaptiveUIForResult(Activity context, int resCode, Intent data) {
        if (context instanceof MXStackActivity) {
            // Same as the three-argument destroyAdaptiveUI but keeps the default exit animation on
            // tablets.
            context.setResult(resCode, data);
            context.finish();
        }
    }

    public static <T> T getSystemService(final Context cxt,
                                         final String serviceName) {
        // Unchecked cast to whatever type the caller assigns. A wrong type surfaces as a
        // ClassCastException at the caller's assignment, not here.
        @SuppressWarnings("unchecked")
        final T service = (T) cxt.getSystemService(serviceName);
        return service;
    }

    /**
     * Opens the given URL with an external viewer.
     */
    public static void openURL(Context context, URL url) {
        if (context == null || url == null) {
            return;
        }
        // If ImagePathUtil.toUri gives null, no viewer is started.
        Uri uri = ImagePathUtil.toUri(url);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets this work from non-activity contexts. If no app can view the URI, the
        // exception is only printed and the user sees nothing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void playVideo(final Context context, final String path) {
        // The suffix check ignores case, so ".MOV" also matches. For such files a warning alert
        // comes first, and playback starts only from its onCancelled callback.
        if (path.toLowerCase().endsWith(".mov")) {
            MXAlertDialog.showAlert(context, context.getString(R.string.Mov_file_play_warning), new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    playVideoOrShowError(context, path);
                }
            });
        } else {
            playVideoOrShowError(context, path);
        }
    }

    private static void playVideoOrShowError(Context context, String path) {
        // CoreDeviceUtil.playVideo returns false when playback could not start, and that case
        // shows a short "Failed" toast.
        if (!CoreDeviceUtil.playVideo(context, path)) {
            showToastMessage(context, context.getString(R.string.Failed));
        }
    }

    public static void playVideo(Context context, Uri videoUri) {
        // Targets PlayerActivity explicitly, limited to the calling app's package, with the
        // player's own view action and the default category. setFlags replaces all flags with
        // NEW_TASK, so any context can start it.
        Intent i = new Intent(ApplicationDelegate.getContext(), PlayerActivity.class);
        i.setPackage(context.getPackageName());
        i.setData(videoUri);
        i.putExtra("extension", (String) null);
        i.setAction("com.belrazo.binder.player.action.VIEW");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(i);
    }

    /**
     * @param context
     * @param videoUri
     */
    public static void playAudio(Context context, Uri videoUri) {
        // Builds exactly the same intent as playVideo(Context, Uri), so the same player handles
        // audio URIs.
        Intent i = new Intent(ApplicationDelegate.getContext(), PlayerActivity.class);
        i.setPackage(context.getPackageName());
        i.setData(videoUri);
        i.putExtra("extension", (String) null);
        i.setAction("com.belrazo.binder.player.action.VIEW");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(i);
    }

    public static void shareText(Context context, String title, String text) {
        if (context == null) return;

        // A plain-text send intent wrapped in a chooser. The chooser, not the inner intent, gets
        // NEW_TASK, so an Application context can start it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET clears the chosen share target from the task when
        // the task is reset, for example when relaunched from the launcher.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.Share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static boolean isExitOnBackPressed() {
        return exitOnBackPressed;
    }

    public static void setExitOnBackPressed(boolean exitOnBackPressed) {
        UIDevice.exitOnBackPressed = exitOnBackPressed;
    }

    public static void showRootView(Activity context) {
        // Only MXStackActivity has a root view to go back to. Other activities are left alone.
        if (context instanceof MXStackActivity) {
            ((MXStackActivity) context).showRootView();
        }
    }

    public static boolean isTopView(Activity context, Class<? extends Fragment> fragmentClazz) {
        // Any other activity type returns false.
        if (context instanceof MXStackActivity) {
            return ((MXStackActivity) context).isTopView(fragmentClazz);
        }
        return false;
    }

    public static void showToastMessageCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Shows the toast centered with no offset, in place of the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastMessageCenter(Context context, int resID) {
        Toast toast = Toast.makeText(context, resID, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastMessage(Context context, String message) {
        // The same as showShortToast with a String.
        showShortToast(context, message);
    }

    public static void showShortToast(Context context, int resID) {
        Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, int resID, boolean forceShow) {
        // With forceShow true, Foreground is never queried, because of short-circuit evaluation.
        // Otherwise the toast shows only while Foreground reports the app in the foreground.
        if (forceShow || Foreground.get(context).isForeground()) {
            Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortToast(Context context, CharSequence text, boolean forceShow) {
        // Same rule as the resource-id version above.
        if (forceShow || Foreground.get(context).isForeground()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, int resID) {
        Toast.makeText(context, resID, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int resID, boolean forceShow) {
        // Same foreground rule, with the long duration.
        if (forceShow || Foreground.get(context).isForeground()) {
            Toast.makeText(context, resID, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLongToast(Context context, CharSequence text, boolean forceShow) {
        // Same foreground rule for text, with the long duration.
        if (forceShow || Foreground.get(context).isForeground()) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showSingleLongToast(Context context, int resID) {
        // The field is copied to a local first, then any earlier toast is cancelled and replaced.
        // Quick repeated calls therefore show only the newest message, not a queue.
        Toast preToast = singleLongToast;
        if (preToast != null) {
            preToast.cancel();
        }
        singleLongToast = Toast.makeText(context, resID, Toast.LENGTH_LONG);
        singleLongToast.show();
    }

    public static void cancelSingleLongToast() {
        // Cancels the current single toast. The field is not cleared, so a later
        // showSingleLongToast cancels the same toast again, which has no further effect.
        Toast toast = singleLongToast;
        if (toast != null) {
            toast.cancel();
        }
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Returns null when there is no active network, so callers must null-check.
            return connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

    public static int getSlidingOrLeftPaneWidth(Context context) {
        // getDimension returns pixels. Phones always get this minimum.
        int minWidth = (int) context.getResources().getDimension(R.dimen.left_sliding_or_pane_min_width);
        if (AndroidUtils.isPhone(context)) {
            return minWidth;
        }
        int[] widthAndHeight = AndroidUtils.getWidthAndHeight(context);

        // Larger screens get a third of the width when that is more than the minimum. For example,
        // with a 300 px minimum, a width of 1200 gives 400 and a width of 800 gives 300.
        if (widthAndHeight[0] > minWidth * 3) {
            return widthAndHeight[0] / 3;
        }
        return minWidth;
    }

    public static boolean isDownloadManagerEnabled(Context context) {
        int i = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

        // Any of the three disabled states of the system downloads provider means downloads can't
        // be used. The default and enabled states pass on to the storage check.
        if (i == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || i == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || i == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            return false;
        }

        String sdcard = Environment.getExternalStorageState();
        // Downloads also need mounted external storage. Any other state, such as shared or
        // removed, returns false.
        return sdcard.equals(Environment.MEDIA_MOUNTED);
    }

    public static void exitFloating() {
        Log.i(TAG, "exitFloating");
        // Leaves floating mode by asking the shared floating meet view manager to switch to full
        // screen.
        MeetFloatingViewMgr.getInstance().switchToFullScreen();
    }

    public static void showCallFailedAlert(final Context context) {
        // The listener is empty, so closing the alert does nothing more.
        MXAlertDialog.showAlert(context, ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {

                    }
                });
    }

    public static void tapOnBBCodeImage(Context context, ImageView imageView) {
        // A link tag wins over an image tag. If the link is malformed, linkUrl stays null, openURL
        // returns at once, and the method still returns without trying the image URL.
        String imgLink = (String) imageView.getTag(R.id.tag_img_link);
        if (!TextUtils.isEmpty(imgLink)) {
            URL linkUrl = null;
            try {
                linkUrl = new URL(imgLink);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            openURL(context, linkUrl);
            return;
        }

        String imgUrl = (String) imageView.getTag(R.id.tag_img_url);
        if (!TextUtils.isEmpty(imgUrl)) {
            // With no link, the image URL is passed as "img_url" to a preview fragment opened
            // through showAdaptiveUI.
            Bundle args = new Bundle();
            args.putString("img_url", imgUrl);
            UIDevice.showAdaptiveUI(context, MXStackActivity.class, BBCodePreviewFragment
                    .class, args);
        }
    }

    //获取状态栏高度
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        // Uses the top edge of the window's visible frame as the height. This matches the status
        // bar only when the window sits right below it; a full-screen window with no status bar
        // gives 0.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
