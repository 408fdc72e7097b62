/*
 * Shows alert, confirm, menu and custom-view dialogs from any Context by starting this activity
 * with an intent whose extras describe the dialog, then hosting an MXAlertDialogFragment that
 * builds it. Listeners and Views cannot travel in an intent, so the static show methods put them
 * in the static listeners vector and customViews map and pass only their hashCodes. The fragment
 * looks them up again by hash when it builds the dialog or when a button is pressed. A button
 * calls the matching listener, then closeDialog finishes the activity and drops the listener and
 * view entries. A new request reaching a running instance recreates it, and onCreate keeps only
 * the newest listener and removes older fragments.
 */
package com.belrazo.binder.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MXAlertDialog extends AppCompatActivity {
    /**
     * The running instance, set in onCreate and cleared in onDestroy or dismissAlertByListener, so
     * the static dismiss method can finish it.
     */
    private static MXAlertDialog alertActivity = null;
    /**
     * Theme passed to every AlertDialog.Builder below.
     */
    private static int themeResId = R.style.MXAlertDialog;
    private static final String logTag = MXAlertDialog.class.getSimpleName();
    /**
     * Listeners registered by the show methods, matched by hashCode against the id carried in the
     * intent; Vector is synchronized.
     */
    private static Vector<OnAlertDialogListener> listeners = new Vector();
    /**
     * Views cannot go into a Bundle, so custom title and content views are kept here by hashCode
     * until their dialog ends.
     */
    private static HashMap<Integer, View> customViews = new HashMap<>();

    public static class MXAlertDialogFragment extends DialogFragment {
        /**
         * hashCode of this dialog's listener; stays 0 when the dialog was shown without one.
         */
        int callbackHashcode = 0;
        /**
         * Set only by the menu builder and removed from customViews in closeDialog.
         */
        private View titleView;
        /**
         * Set only by the customized builder and removed from customViews in closeDialog.
         */
        private View contentView;
        /**
         * Kept so onDestroy can clear the custom title and view from the dialog.
         */
        private AlertDialog dialog;
        public MXAlertDialogFragment() {
        }
        public void setCallbackHashcode(int hashCode) {
            callbackHashcode = hashCode;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Paired with the unregister call at the end of onDestroy.
            BusProvider.getInstance().register(this);
            Log.d(logTag, "showNormalDialog savedInstance=" + savedInstanceState);
            if (savedInstanceState != null) {
                // The value from setCallbackHashcode is lost when the system recreates the
                // fragment, so it is read back from what onSaveInstanceState stored.
                callbackHashcode = savedInstanceState.getInt(MXALERTACTIVITY_CALLBACK_HASHID);
            }
            if (getArguments() == null) {
                // Without arguments no dialog can be built, so the host activity is closed.
                getActivity().finish();
            }
        }

        @Override
        public void onDestroy() {
            // Clears the dialog's references to the shared custom views.
            if (dialog != null) {
                dialog.setView(null);
                dialog.setCustomTitle(null);
            }
            // A dialog ended without a button (dismissAlertByListener, a newer dialog) drops its
            // custom view too; one recreated with its activity keeps it.
            if (getArguments() != null && (isRemoving() || getActivity().isFinishing()))
                customViews.remove(getArguments().getInt(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID));
            super.onDestroy();
            BusProvider.getInstance().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(MXALERTACTIVITY_CALLBACK_HASHID, callbackHashcode);
        }

        /**
         * Every button handler calls this after its callback, so the listener is still registered
         * while the callback runs. The activity finishes without an exit animation (transition 0,
         * 0), and the listener and view entries are dropped so the static collections don't keep
         * them.
         */
        public void closeDialog() {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            if (findListenerByHashId(callbackHashcode) != null) {
                listeners.remove(findListenerByHashId(callbackHashcode));
            }
            if (titleView != null)
                if (customViews != null)
                    customViews.remove(titleView.hashCode());
            if (contentView != null)
                if (customViews != null)
                    customViews.remove(contentView.hashCode());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            Dialog dialog = null;
            // Selects the builder; any other value leaves dialog null, and the key listener and
            // cancel settings below are skipped.
            int dialogType = getArguments().getInt(MXALERT_DIALOG_TYPE);
            Log.d(logTag, "onCreateDialog args=" + getArguments());
            switch (dialogType) {
                case MXALERT_DIALOG_CONFIRM:
                    dialog = createConfirmDlg(args);
                    break;
                case MXALERT_DIALOG_CUSTOMIZED:
                    dialog = createCustomizedDialog(args);
                    break;
                case MXALERT_DIALOG_NORMAL:
                    dialog = createAlertDialog(args);
                    break;
                case MXALERT_DIALOG_MENU:
                    dialog = createMenuDialog(args);
                    break;
            }
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // Back key release that is not canceled returns true, which consumes it,
                        // so back never reaches the dialog; other keys and actions fall through to
                        // false.
                        if(keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            switch (keyEvent.getAction()) {
                                case KeyEvent.ACTION_UP:
                                    if(!keyEvent.isCanceled())
                                        return true;
                            }
                        }
                        return false;
                    }
                });
                // Together with the key listener this leaves the buttons, or finishing the
                // activity, as the only way to end the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            return dialog;
        }

        private Dialog createAlertDialog(Bundle args) {
            Log.d(logTag, "createAlertDialog args=" + args);
            Dialog dialog = null;
            String message = args.getString(MXALERT_DIALOG_PARAM_MESSAGE);
            String title = args.getString(MXALERT_DIALOG_PARAM_TITLE);
            int positiveStringId = args.getInt(MXALERT_DIALOG_PARAM_POSITIVE_MSG);
            // 0 means no id was given (showAlert without positiveId passes 0), so the platform OK
            // string is used.
            if (positiveStringId == 0)
                positiveStringId = android.R.string.ok;
            dialog = new AlertDialog.Builder(getActivity(), themeResId)
                    .setMessage(message)
                    .setPositiveButton(ApplicationDelegate.getString(positiveStringId), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The single button reports onCancelled, the only method of the base
                            // listener.
                            if (findListenerByHashId(callbackHashcode) != null) {
                                findListenerByHashId(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    }).create();
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            this.dialog = (AlertDialog) dialog;
            return dialog;
        }

        private Dialog createConfirmDlg(Bundle args) {
            Dialog dialog = null;
            String title = args.getString(MXALERT_DIALOG_PARAM_TITLE);
            String message = args.getString(MXALERT_DIALOG_PARAM_MESSAGE);
            int positiveStringId = args.getInt(MXALERT_DIALOG_PARAM_POSITIVE_MSG);
            // -1 marks "no negative id"; showConfirmDialog stores the key only when it is not -1,
            // so a missing key falls back to the Cancel string.
            int negativeStringId = args.getInt(MXALERT_DIALOG_PARAM_NEGATIVE_MSG, -1);

            dialog = new AlertDialog.Builder(getActivity(), themeResId)
                    .setMessage(message)
                    .setPositiveButton(ApplicationDelegate.getString(positiveStringId), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast holds for listeners registered through showConfirmDialog,
                            // whose parameter type is OnConfirmDialogListener.
                            if (findListenerByHashId(callbackHashcode) != null) {
                                ((OnConfirmDialogListener) findListenerByHashId(callbackHashcode)).onConfirmed();
                            }
                            closeDialog();
                        }
                    })
                    .setNegativeButton(ApplicationDelegate.getString(negativeStringId == -1 ? R.string.Cancel : negativeStringId), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (findListenerByHashId(callbackHashcode) != null) {
                                findListenerByHashId(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    }).create();
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            return dialog;
        }

        private Dialog createMenuDialog(Bundle args) {
            AlertDialog dialog = null;
            // Each entry is a string resource id, used both as the label source and as the value
            // reported back.
            final ArrayList<Integer> items = args.getIntegerArrayList(MXALERT_DIALOG_PARAM_ITEMS);
            String title = args.getString(MXALERT_DIALOG_PARAM_TITLE);
            // The String-title overload stores no view id, so this reads 0 and titleView is set
            // only if a view is stored under that key.
            int customViewHashId = getArguments().getInt(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID);
            titleView = customViews.get(customViewHashId);
            String itemsStr[] = new String[items.size()];
            for (int i = 0; i < items.size(); ++i) {
                // Labels appear in the same order as the id list.
                itemsStr[i] = getString(items.get(i));
            }
            dialog = new AlertDialog.Builder(getActivity(), themeResId)
                    .setItems(itemsStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Undoes the rotation lock set when the menu was built, before the
                            // dialog closes.
                            AndroidUtils.lockScreenRotation(false, getActivity());
                            // Reports the resource id, not the position: items [R.string.x,
                            // R.string.y] and a tap on the second row gives which = 1 and
                            // onItemClicked(R.string.y).
                            if (findListenerByHashId(callbackHashcode) != null) {
                                ((OnMenuDialogListener) findListenerByHashId(callbackHashcode)).onItemClicked(items.get(which));
                            }
                            closeDialog();
                        }
                    })
                    .setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel also releases the rotation lock.
                            AndroidUtils.lockScreenRotation(false, getActivity());
                            if (findListenerByHashId(callbackHashcode) != null) {
                                findListenerByHashId(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    }).create();
            this.dialog = dialog;
            if (titleView != null) {
                // The view may still be attached to a parent from an earlier dialog, for example
                // after recreation; Android refuses to add a view that has a parent, so that
                // parent's children are removed first.
                ViewParent parentView = titleView.getParent();
                if (parentView instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) parentView;
                    vg.removeAllViews();
                }
                // A custom title view takes precedence over the String title.
                dialog.setCustomTitle(titleView);
            } else {
                dialog.setTitle(title);
            }
            // Rotation stays locked until one of the two button handlers unlocks it.
            AndroidUtils.lockScreenRotation(true, getActivity());
            return dialog;
        }

        private Dialog createCustomizedDialog(Bundle args) {
            AlertDialog dialog = null;
            String title = args.getString(MXALERT_DIALOG_PARAM_TITLE);
            int customViewHashId = getArguments().getInt(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID);
            // Absent view means the dialog shows only title and buttons.
            contentView = customViews.get(customViewHashId);
            int positiveStringId = args.getInt(MXALERT_DIALOG_PARAM_POSITIVE_MSG);
            dialog = new AlertDialog.Builder(getActivity(), themeResId)
                    .setPositiveButton(ApplicationDelegate.getString(positiveStringId), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OnCustomizedDialogListener extends OnConfirmDialogListener, so
                            // listeners from showCustomizedDialog pass this cast.
                            if (findListenerByHashId(callbackHashcode) != null) {
                                ((OnConfirmDialogListener) findListenerByHashId(callbackHashcode)).onConfirmed();
                            }
                            closeDialog();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (findListenerByHashId(callbackHashcode) != null) {
                                findListenerByHashId(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    }).create();
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (contentView != null) {
                // Same parent detachment as in createMenuDialog, so setView does not reject an
                // attached view.
                ViewParent parentView = contentView.getParent();
                if (parentView instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) parentView;
                    vg.removeAllViews();
                }
                dialog.setView(contentView);

            }
            this.dialog = dialog;
            return dialog;
        }
    }

    public static void showAlert(Context context, String message, int positiveId, OnAlertDialogListener listener) {
        startAlertDialog(context, MXALERT_DIALOG_NORMAL, null, message, positiveId, listener);
    }

    public static void showAlert(Context context, String title, String message, int positiveId, OnAlertDialogListener listener) {
        startAlertDialog(context, MXALERT_DIALOG_NORMAL, title, message, positiveId, listener);
    }

    /**
     * Passes 0 so the button shows the platform OK label.
     */
    public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
        startAlertDialog(context, MXALERT_DIALOG_NORMAL, null, message, 0, listener);
    }

    /**
     * Common path of the showAlert overloads; when a listener is given it joins the vector and its
     * hashCode goes into the intent, otherwise the fragment receives 0.
     */
    private static void startAlertDialog(Context context, int type, String title, String message, int positiveId, OnAlertDialogListener listener) {
        Log.d(logTag, "showDialog type=" + type + " title=" + title + " message=" + message);
        Intent intent = new Intent(context, MXAlertDialog.class);
        // Needed to start an activity from a Context that is not an Activity, such as the
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(MXALERT_DIALOG_TYPE, MXALERT_DIALOG_NORMAL);
        if (title != null) {
            bundle.putString(MXALERT_DIALOG_PARAM_TITLE, title);
        }
        if (message != null) {
            bundle.putString(MXALERT_DIALOG_PARAM_MESSAGE, message);
        }
        bundle.putInt(MXALERT_DIALOG_PARAM_POSITIVE_MSG, positiveId);
        intent.putExtras(bundle);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    public static void showConfirmDialog(Context context, String title, String
            message, int positiveId, OnConfirmDialogListener
                                                 listener) {
        // -1 makes the dialog use the default Cancel label.
        showConfirmDialog(context, title, message, positiveId, -1, listener);
    }

    public static void showConfirmDialog(Context context, String title, String
            message, int positiveId, int negativeId, OnConfirmDialogListener
                                                 listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(MXALERT_DIALOG_TYPE, MXALERT_DIALOG_CONFIRM);
        bundle.putString(MXALERT_DIALOG_PARAM_TITLE, title);
        bundle.putString(MXALERT_DIALOG_PARAM_MESSAGE, message);
        bundle.putInt(MXALERT_DIALOG_PARAM_POSITIVE_MSG, positiveId);
        if (negativeId != -1)
            bundle.putInt(MXALERT_DIALOG_PARAM_NEGATIVE_MSG, negativeId);
        intent.putExtras(bundle);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    public static void showMenuDialog(Context context, String title, ArrayList<Integer> items, OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(MXALERT_DIALOG_TYPE, MXALERT_DIALOG_MENU);
        bundle.putString(MXALERT_DIALOG_PARAM_TITLE, title);
        bundle.putIntegerArrayList(MXALERT_DIALOG_PARAM_ITEMS, items);
        intent.putExtras(bundle);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    public static void showMenuDialog(Context context, View title, ArrayList<Integer> items, OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(MXALERT_DIALOG_TYPE, MXALERT_DIALOG_MENU);
        bundle.putIntegerArrayList(MXALERT_DIALOG_PARAM_ITEMS, items);
        // title must be non-null; it stays in customViews under its hashCode until closeDialog or
        // the fragment's onDestroy removes it, and passing the same view twice reuses one key.
        customViews.put(title.hashCode(), title);
        bundle.putInt(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID, title.hashCode());
        intent.putExtras(bundle);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    public static void showCustomizedDialog(Context context, String title, View contentView, int positiveId, OnCustomizedDialogListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(MXALERT_DIALOG_TYPE, MXALERT_DIALOG_CUSTOMIZED);
        if (title != null) {
            bundle.putString(MXALERT_DIALOG_PARAM_TITLE, title);
        }
        bundle.putInt(MXALERT_DIALOG_PARAM_POSITIVE_MSG, positiveId);
        // contentView must be non-null and is kept the same way as the menu title view.
        customViews.put(contentView.hashCode(), contentView);
        bundle.putInt(MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID, contentView.hashCode());
        intent.putExtras(bundle);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXALERTACTIVITY_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded so dismissAlertByListener can finish this instance.
        alertActivity = this;
        Log.d(logTag, "onCreate");
        Intent intent = super.getIntent();
        if (intent == null) return;
        // Runs on a first start or after onNewIntent recreates the activity; a plain recreation
        // with saved state skips it and FragmentManager restores the existing fragment.
        if (intent.getBooleanExtra(EXTRA_NEW_DIALOG, false) || savedInstanceState == null) {
            // The flag is cleared once used.
            intent.removeExtra(EXTRA_NEW_DIALOG);
            // 0 when the dialog was started without a listener.
            int hashCode = intent.getIntExtra(MXALERTACTIVITY_CALLBACK_HASHID, 0);
            // keep only the listener of this dialog and drop the fragments of the others
            OnAlertDialogListener findListener = null;
            // With listeners A (hash 11) and B (hash 22) and an intent carrying 22, the fragment
            // tagged "11" is removed and B is kept.
            for (OnAlertDialogListener listener : listeners) {
                if (listener.hashCode() != hashCode)
                {
                    FragmentUtil.removeFragmentByTag(getSupportFragmentManager(), String.valueOf(listener.hashCode()));
                    continue;
                }
                findListener = listener;
            }
            // With no match, such as a dialog without a listener, the vector is left unchanged.
            if (findListener != null) {
                listeners.clear();
                listeners.add(findListener);
            }
            Bundle bundle = intent.getExtras();
            Log.d(logTag, "showNormalDialog args=" + bundle);
            FragmentManager fm = getSupportFragmentManager();
            MXAlertDialogFragment alertDialogFragment = new MXAlertDialogFragment();
            alertDialogFragment.setCallbackHashcode(hashCode);
            alertDialogFragment.setArguments(bundle);
            // The tag is the listener hash as text, the same tag the loop above uses to remove
            // older dialogs.
            alertDialogFragment.show(fm, String.valueOf(hashCode));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this as the application's top activity each time it comes to the front.
        ApplicationDelegate.setTopActivity(this);
    }

    private static final String MXALERTACTIVITY_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";
    private static final String MXALERTACTIVITY_CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";
    //if startNewActivity with MXAlertDialog, always ignore exist dialog, show new
    private static final String EXTRA_NEW_DIALOG = "@extra_new_dialog@";

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(logTag, "onNewIntent");
        super.onNewIntent(intent);
        if (intent == null) return;
        // Marks the intent so the recreated onCreate builds a new fragment even though saved state
        // exists.
        intent.putExtra(EXTRA_NEW_DIALOG, true);
        super.setIntent(intent);
        // Recreation tears down the current dialog and runs onCreate again with the new intent.
        super.recreate();
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        super.onDestroy();
        alertActivity = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Finishes whichever instance is current, whatever listener it shows, then removes the given
     * listener; the fragment's onDestroy drops its custom view because the activity is finishing.
     */
    public static void dismissAlertByListener(MXAlertDialog.OnAlertDialogListener listener) {
        Log.i(logTag, "dismissAlertByListener: gAlertActivity={}", alertActivity);
        if (alertActivity != null) {
            alertActivity.finish();
            alertActivity = null;
        }
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the first listener with a matching hashCode, so of two listeners with equal hashes
     * the earlier one wins; null when none matches.
     */
    static OnAlertDialogListener findListenerByHashId(int hashId) {
        for (OnAlertDialogListener listener : listeners) {
            if (listener.hashCode() == hashId)
                return listener;
        }
        return null;
    }

    /**
     * Base callback, also used by the single OK button of a plain alert and by every Cancel
     * button.
     */
    public interface OnAlertDialogListener {
        public void onCancelled();
    }

    public interface OnConfirmDialogListener extends OnAlertDialogListener {
        public void onConfirmed();
    }

    /**
     * Marks listeners for customized dialogs, which use the confirm callbacks unchanged.
     */
    public interface OnCustomizedDialogListener extends OnConfirmDialogListener {

    }

    public interface OnMenuDialogListener extends OnAlertDialogListener {
        /**
         * Receives the string resource id of the tapped item.
         */
        public void onItemClicked(int stringId);
    }

    /**
     * Keys of the intent extras that become the fragment's arguments.
     */
    private static final String MXALERT_DIALOG_TYPE = "@alert_dialog_type@";
    private static final String MXALERT_DIALOG_PARAM_MESSAGE = "@alert_dialog_param_message@";
    private static final String MXALERT_DIALOG_PARAM_TITLE = "@alert_dialog_param_title@";
    private static final String MXALERT_DIALOG_PARAM_POSITIVE_MSG = "@alert_dialog_param_positive_msg@";
    private static final String MXALERT_DIALOG_PARAM_NEGATIVE_MSG = "@alert_dialog_param_negative_msg@";
    private static final String MXALERT_DIALOG_PARAM_ITEMS = "@alert_dialog_param_items@";

    /**
     * Values of MXALERT_DIALOG_TYPE that select the builder in onCreateDialog.
     */
    private static final int MXALERT_DIALOG_NORMAL = 0;
    private static final int MXALERT_DIALOG_CONFIRM = 1;
    private static final int MXALERT_DIALOG_MENU = 2;
    private static final int MXALERT_DIALOG_CUSTOMIZED = 3;
}
