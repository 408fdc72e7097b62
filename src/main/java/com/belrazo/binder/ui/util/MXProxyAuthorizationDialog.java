/*
 * Shows alert, confirm, menu and custom-view dialogs from any Context by starting this otherwise
 * empty activity with a new-task intent whose extras describe the dialog. Listeners and Views
 * cannot travel in a Bundle, so they are parked in static collections keyed by their hashCode, and
 * only that hash goes into the intent. onCreate picks the matching listener, drops dialog
 * fragments left from other listeners and shows a MXProxyAuthorizationDialogFragment, which builds
 * an AlertDialog from the extras. Each button calls the listener and then closeDialog, which
 * finishes the activity and removes that listener and view from the static collections. A new
 * request while the activity is alive arrives in onNewIntent, which flags the intent and recreates
 * the activity so onCreate shows the new dialog.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Alert dialog which support different alert types which showing an alert
 * dialog.
 * <p/>
 * The dialog is created by a DialogFragment hosted in an otherwise empty
 * activity.
 */
public class MXProxyAuthorizationDialog extends MXActivity {
    /**
     * The live dialog activity, set in onCreate and cleared in onDestroy and
     * dismissAlertByListener, so static code can finish whatever dialog is showing.
     */
    private static MXProxyAuthorizationDialog instance;
    private static int alertStyle = 0;
    private final static String logTag3 = MXProxyAuthorizationDialog.class.getSimpleName();
    /**
     * Pending callbacks, looked up by comparing hashCode with the hash carried in the intent;
     * entries leave through closeDialog, dismissAlertByListener or the trimming in onCreate.
     */
    private static Vector<OnAlertDialogListener> listeners = new Vector<OnAlertDialogListener>();
    /**
     * Caller-supplied views keyed by View.hashCode, because the fragment can only receive that
     * number through its arguments.
     */
    private static HashMap<Integer, View> customViews = new HashMap<Integer, View>();

    static {
        // Theme passed to every AlertDialog.Builder the fragment creates.
        alertStyle = R.style.MXAlertDialog;
    }

    /**
     * Finishes the current dialog activity whichever listener it was shown for, drops that
     * activity's custom-view entry, and then removes only the given listener from the pending
     * list.
     */
    public static void dismissAlertByListener(OnAlertDialogListener listener) {
        if (instance != null) {
            Intent intent = instance.getIntent();
            if (intent != null && intent.hasExtra("@mxalertactivity_customize_view_hashid@")) {
                // hasExtra has already confirmed the key, so the default of 0 is never what gets
                // removed here.
                customViews.remove(Integer.valueOf(intent.getIntExtra("@mxalertactivity_customize_view_hashid@", 0)));
            }
            instance.finish();
            instance = null;
        }
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * positiveMsg is a string resource id; passing 0, as the overload below does, makes
     * createAlertDialog fall back to android.R.string.ok.
     */
    public static void showAlert(Context context, String message, int positiveMsg, OnAlertDialogListener listener) {
        showDialog2(context, 0, null, message, positiveMsg, listener);
    }

    public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
        showDialog2(context, 0, null, message, 0, listener);
    }

    /**
     * Builds the type 0 (plain alert) intent; title and message are left out when null, so the
     * fragment reads null for them.
     */
    private static void showDialog2(Context context, int type, String title, String message, int positiveMsg,
            OnAlertDialogListener alertDialogCallback) {
        Log.d(logTag3, "showDialog type=" + type + " title=" + title + " message=" + message);
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        // NEW_TASK is needed because the context may be an application or service context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putInt("@alert_dialog_type@", type);
        if (title != null) {
            extras.putString("@alert_dialog_param_title@", title);
        }
        if (message != null) {
            extras.putString("@alert_dialog_param_message@", message);
        }
        extras.putInt("@alert_dialog_param_positive_msg@", positiveMsg);
        intent.putExtras(extras);

        // Without a listener the hash extra is absent and onCreate reads 0, so no listener matches
        // and buttons only close the dialog.
        if (alertDialogCallback != null) {
            listeners.add(alertDialogCallback);
            intent.putExtra("@mxalertactivity_callback_hashid@",
                    alertDialogCallback.hashCode());
        }
        context.startActivity(intent);
    }

    public static void showConfirmDialog(Context context, String title, String message, int positiveMsg,
            OnConfirmDialogListener confirmDialogCallback) {
        // -1 marks "no custom negative label"; the extra is then omitted and createConfirmDialog
        // shows R.string.Cancel.
        showConfirmDialog(context, title, message, positiveMsg, -1, confirmDialogCallback);
    }

    public static void showConfirmDialog(Context context, String title, String message, int positiveMsg,
            int negativeMsg, OnConfirmDialogListener confirmDialogCallback) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        // Type 1 routes onCreateDialog to createConfirmDialog.
        extras.putInt("@alert_dialog_type@", 1);
        // Title can be set to null
        extras.putString("@alert_dialog_param_title@", title);
        extras.putString("@alert_dialog_param_message@", message);
        extras.putInt("@alert_dialog_param_positive_msg@", positiveMsg);
        if (negativeMsg != -1) {
            extras.putInt("@alert_dialog_param_negative_msg@", negativeMsg);
        }

        intent.putExtras(extras);

        if (confirmDialogCallback != null) {
            listeners.add(confirmDialogCallback);
            intent.putExtra("@mxalertactivity_callback_hashid@",
                    confirmDialogCallback.hashCode());
        }
        context.startActivity(intent);
    }

    public static void showMenuDialog(Context context, String title, ArrayList<Integer> items,
            OnMenuDialogListener menuDialogCallback) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        // Type 2 routes to createMenuDialog; items are string resource ids, and the listener
        // receives the chosen id itself, not its position.
        extras.putInt("@alert_dialog_type@", 2);
        extras.putString("@alert_dialog_param_title@", title);
        extras.putIntegerArrayList("@alert_dialog_param_items@", items);
        intent.putExtras(extras);
        if (menuDialogCallback != null) {
            listeners.add(menuDialogCallback);
            intent.putExtra("@mxalertactivity_callback_hashid@",
                    menuDialogCallback.hashCode());
        }
        context.startActivity(intent);
    }

    public static void showMenuDialog(Context context, View customTitle, ArrayList<Integer> items,
            OnMenuDialogListener menuDialogCallback) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putInt("@alert_dialog_type@", 2);
        extras.putIntegerArrayList("@alert_dialog_param_items@", items);
        // customTitle must not be null because its hashCode is taken; the view waits in
        // customViews until closeDialog or dismissAlertByListener removes it.
        customViews.put(Integer.valueOf(customTitle.hashCode()), customTitle);
        extras.putInt("@mxalertactivity_customize_view_hashid@", customTitle.hashCode());
        intent.putExtras(extras);
        if (menuDialogCallback != null) {
            listeners.add(menuDialogCallback);
            intent.putExtra("@mxalertactivity_callback_hashid@",
                    menuDialogCallback.hashCode());
        }
        context.startActivity(intent);
    }

    public static void showCustomizedDialog(Context context, String title, View customizedView, int positiveMsg,
            OnCustomizedDialogListener customizedDialogCallback) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        // Type 3 routes to createCustomizedDialog, which hosts customizedView as the dialog body.
        extras.putInt("@alert_dialog_type@", 3);
        if (title != null) {
            extras.putString("@alert_dialog_param_title@", title);
        }
        extras.putInt("@alert_dialog_param_positive_msg@", positiveMsg);
        // customizedView must not be null; it is stored so the fragment can fetch it by the hash
        // placed in the extras.
        customViews.put(Integer.valueOf(customizedView.hashCode()), customizedView);
        extras.putInt("@mxalertactivity_customize_view_hashid@", customizedView.hashCode());
        intent.putExtras(extras);

        if (customizedDialogCallback != null) {
            listeners.add(customizedDialogCallback);
            intent.putExtra("@mxalertactivity_callback_hashid@",
                    customizedDialogCallback.hashCode());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Log.d(logTag3, "onCreate");

        Intent intent = super.getIntent();
        // Shows a dialog on a first create, or on a recreate triggered by onNewIntent; a recreate
        // after a configuration change has saved state but no flag, and the FragmentManager
        // restores the existing fragment, so showing another would duplicate it.
        if (intent != null
                && (intent.getBooleanExtra("@extra_new_dialog@", false) || savedInstanceState == null)) {
            // Clearing the flag keeps a later configuration-change recreate from showing the
            // dialog a second time.
            intent.removeExtra("@extra_new_dialog@");
            int hashCode = intent.getIntExtra("@mxalertactivity_callback_hashid@", 0);
            OnAlertDialogListener currentListener = null;
            // Fragments are tagged with their callback hash, so any fragment belonging to another
            // listener is removed here, leaving only the dialog for this intent; when a match
            // exists the list is then cut down to that one listener.
            for (OnAlertDialogListener listener : listeners) {
                if (listener.hashCode() == hashCode) {
                    currentListener = listener;
                } else {
                    FragmentUtil.removeFragmentByTag(getSupportFragmentManager(), String.valueOf(listener.hashCode()));
                }
            }
            if (currentListener != null) {
                listeners.clear();
                listeners.add(currentListener);
            }
            // All extras, including the type and callback hash, become the fragment's arguments.
            Bundle args = intent.getExtras();
            Log.d(logTag3, "showNormalDialog args=" + args);
            FragmentManager fm = getSupportFragmentManager();
            MXProxyAuthorizationDialogFragment newFragment = new MXProxyAuthorizationDialogFragment();
            newFragment.setCallbackHashcode(hashCode);
            newFragment.setArguments(args);
            // The tag is the callback hash, which is what the loop above uses to find fragments to
            // remove.
            newFragment.show(fm, String.valueOf(hashCode));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The flag makes the onCreate run by recreate treat this intent as a new request even
            // though savedInstanceState is non-null.
            intent.putExtra("@extra_new_dialog@", true);
            super.setIntent(intent);
            // setIntent must come first so that recreate runs onCreate against the new intent.
            super.recreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the first listener whose hashCode equals hashId, or null; callers look it up afresh
     * on every use, so a listener removed in between yields null.
     */
    static OnAlertDialogListener getListenerByHashId(int hashId) {
        OnAlertDialogListener listener = null;
        for (OnAlertDialogListener l : listeners) {
            if (l.hashCode() == hashId) {
                listener = l;
                break;
            }
        }
        return listener;
    }

    public static interface OnAlertDialogListener {
        public void onCancelled();
    }

    public static interface OnConfirmDialogListener extends OnAlertDialogListener {
        public void onConfirmed();
    }

    public static interface OnCustomizedDialogListener extends OnConfirmDialogListener {
    }

    public static interface OnMenuDialogListener extends OnAlertDialogListener {
        public void onItemClicked(int id);
    }

    /**
     * Builds one of four AlertDialogs from its arguments and routes button presses to the listener
     * found by callbackHashcode.
     */
    public static class MXProxyAuthorizationDialogFragment extends DialogFragment {

        private AlertDialog alertDialog;
        private View menuCustomView;
        private View customizedView;
        /**
         * Zero when the request carried no listener.
         */
        int callbackHashcode = 0;

        public void setCallbackHashcode(int callbackHashcode) {
            this.callbackHashcode = callbackHashcode;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered on the event bus for the fragment's lifetime; onDestroy unregisters it.
            BusProvider.getInstance().register(this);
            Log.d(logTag3, "showNormalDialog savedInstance=" + savedInstanceState);
            // A restored fragment is created without setCallbackHashcode being called, so the hash
            // comes back from the state saved in onSaveInstanceState.
            if (savedInstanceState != null) {
                callbackHashcode = savedInstanceState.getInt("@mxalertactivity_callback_hashid@");
            }
            // Without arguments there is no dialog type to build, so the host activity is closed
            // instead.
            if ((getArguments() == null)) {
                getActivity().finish();
            }
        }

        @Override
        public void onDestroy() {
            if (alertDialog != null) {
                // Detaches the caller-supplied views from the dialog being destroyed.
                alertDialog.setView(null);
                alertDialog.setCustomTitle(null);
            }
            super.onDestroy();
            BusProvider.getInstance().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("@mxalertactivity_callback_hashid@", callbackHashcode);
        }

        /**
         * overridePendingTransition(0, 0) right after finish suppresses the close animation; the
         * removals keep the static listener and view collections from holding this dialog's
         * objects after it closes.
         */
        public void closeDialog() {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            if (getListenerByHashId(callbackHashcode) != null) {
                listeners.remove(getListenerByHashId(callbackHashcode));
            }
            if (menuCustomView != null) {
                if (customViews != null) {
                    customViews.remove(Integer.valueOf(menuCustomView.hashCode()));
                }
            }
            if (customizedView != null) {
                if (customViews != null) {
                    customViews.remove(Integer.valueOf(customizedView.hashCode()));
                }
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = null;
            // A missing or unknown type leaves dialog null, and none of the key or cancel settings
            // below are applied.
            int type = getArguments().getInt("@alert_dialog_type@");
            Log.d(logTag3, "onCreateDialog args=" + getArguments());
            switch (type) {
                case 0:
                    dialog = createAlertDialog(getArguments());
                    break;
                case 1:
                    dialog = createConfirmDialog(getArguments());
                    break;
                case 2:
                    dialog = createMenuDialog(getArguments());
                    break;
                case 3:
                    dialog = createCustomizedDialog(getArguments());
                    break;
                default:
                    break;
            }
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes an uncancelled BACK release so the back key does nothing;
                        // together with setCancelable(false) the dialog only closes through a
                        // button, so a listener callback always runs on close.
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                                && !event.isCanceled();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            return dialog;
        }

        private Dialog createAlertDialog(Bundle args) {
            Bundle bundle = args;
            Log.d(logTag3, "createAlertDialog args=" + args);
            String message = bundle.getString("@alert_dialog_param_message@");
            int positiveMsg = bundle.getInt("@alert_dialog_param_positive_msg@");
            // 0 means the caller gave no label, as showAlert without positiveMsg does.
            if (positiveMsg == 0) {
                positiveMsg = android.R.string.ok;
            }

            alertDialog = new AlertDialog.Builder(getActivity(), alertStyle).setMessage(message)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // OnAlertDialogListener has no confirm method, so acknowledging a
                            // plain alert is reported through onCancelled.
                            if (getListenerByHashId(callbackHashcode) != null) {
                                getListenerByHashId(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    }).create();
            return alertDialog;
        }

        private Dialog createConfirmDialog(Bundle args) {
            Dialog dialog = null;
            Bundle bundle = args;
            String title = bundle.getString("@alert_dialog_param_title@");
            String message = bundle.getString("@alert_dialog_param_message@");
            int positiveMsg = bundle.getInt("@alert_dialog_param_positive_msg@");
            // -1 is the default when showConfirmDialog left the negative label out.
            int negativeMsg = bundle.getInt("@alert_dialog_param_negative_msg@", -1);
            dialog = new AlertDialog.Builder(getActivity(), alertStyle).setMessage(message)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The cast relies on the listener having been registered through a
                            // method that takes an OnConfirmDialogListener.
                            if (getListenerByHashId(callbackHashcode) != null) {
                                ((OnConfirmDialogListener) getListenerByHashId(callbackHashcode)).onConfirmed();
                            }
                            closeDialog();
                        }
                    }).setNegativeButton(negativeMsg == -1 ? R.string.Cancel : negativeMsg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (getListenerByHashId(callbackHashcode) != null) {
                                        getListenerByHashId(callbackHashcode).onCancelled();
                                    }
                                    closeDialog();
                                }
                            }).create();
            // A null or empty title leaves the dialog without a title bar.
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            return dialog;
        }

        private Dialog createMenuDialog(Bundle args) {
            Dialog dialog = null;
            Bundle bundle = args;
            final ArrayList<Integer> items = bundle.getIntegerArrayList("@alert_dialog_param_items@");
            String title = bundle.getString("@alert_dialog_param_title@");
            // Without the extra this reads 0, and customViews.get(0) finds nothing unless a view
            // was stored under hash 0, so the plain title is used.
            int customeViewHashId = getArguments().getInt("@mxalertactivity_customize_view_hashid@");
            menuCustomView = customViews.get(customeViewHashId);
            // items must not be null; each resource id is resolved to its text for the list.
            String[] itemList = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itemList[i] = getString(items.get(i));
            }
            alertDialog = new AlertDialog.Builder(getActivity(), alertStyle).setItems(itemList, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // Releases the rotation lock taken when the menu was built, before the host
                    // activity finishes.
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    // Passes items.get(which), so the listener gets the string resource id, e.g.
                    // the second row reports items.get(1).
                    if (getListenerByHashId(callbackHashcode) != null) {
                        ((OnMenuDialogListener) getListenerByHashId(callbackHashcode)).onItemClicked(items.get(which));
                    }
                    closeDialog();
                }
            }).setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    if (getListenerByHashId(callbackHashcode) != null) {
                        getListenerByHashId(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }
            }).create();
            dialog = alertDialog;
            if (menuCustomView != null) {
                // A View can have only one parent; detaching it from an earlier dialog, such as
                // one destroyed by recreation, avoids an exception when it is set again.
                ViewParent parent = menuCustomView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(menuCustomView);
                }
                alertDialog.setCustomTitle(menuCustomView);
            } else {
                alertDialog.setTitle(title);
            }
            // Rotation stays locked while the menu is showing and is unlocked by either button.
            AndroidUtils.lockScreenRotation(true, getActivity());
            return dialog;
        }

        private Dialog createCustomizedDialog(Bundle args) {
            Dialog dialog = null;
            Bundle bundle = args;
            String title = bundle.getString("@alert_dialog_param_title@");
            // Like the menu, the custom view is found by the hash stored in the arguments; a miss
            // leaves the dialog without a body view.
            int customeViewHashId = getArguments().getInt("@mxalertactivity_customize_view_hashid@");
            customizedView = customViews.get(customeViewHashId);
            // Unlike the plain alert, 0 gets no fallback label here.
            int positiveMsg = bundle.getInt("@alert_dialog_param_positive_msg@");

            dialog = new AlertDialog.Builder(getActivity(), alertStyle).setPositiveButton(positiveMsg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (getListenerByHashId(callbackHashcode) != null) {
                                ((OnConfirmDialogListener) getListenerByHashId(callbackHashcode)).onConfirmed();
                            }
                            closeDialog();
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (getListenerByHashId(callbackHashcode) != null) {
                        getListenerByHashId(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }
            }).create();

            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (customizedView != null) {
                ViewParent parent = customizedView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(customizedView);
                }
                ((AlertDialog) dialog).setView(customizedView);
            }
            // Kept so onDestroy can detach the custom view from this dialog.
            alertDialog = (AlertDialog) dialog;
            return dialog;
        }
    }
}
