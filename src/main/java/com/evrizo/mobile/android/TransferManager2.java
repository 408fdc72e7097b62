/*
 * Coordinates call transfers, using either an HTTP path through CallTransferClient or a
 * prefix-based path through CallTransferManager. All state is static. transferInProgress is the
 * shared busy flag, notifyListeners tells registered listeners about it, and a Handler re-runs
 * statusPoller every 5000 ms while an attended HTTP transfer is open. startTransfer reads the
 * stored mode and either shows the type dialog or calls doTransfer directly; the dialog buttons
 * also end in doTransfer. A successful attended transfer adds a cancellable alert and starts
 * polling, and polling clears the flag and the alert once the server reports no transfer.
 */
package com.evrizo.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

public class TransferManager2 {
    /**
     * Created lazily by addListener, so it stays null until the first listener is added.
     * notifyListeners and removeListener treat null as having no listeners.
     */
    private static HashSet<TransferListener> listeners;

    /**
     * Busy flag. startTransfer reads it to refuse a second transfer, and notifyListeners reads it
     * to choose which event to send.
     */
    private static boolean transferInProgress;
    /**
     * Created on the first startStatusPoll, so it is bound to the looper of the thread that first
     * polls. cancelStatusPoll does nothing before then.
     */
    private static Handler handler;
    /**
     * Each run asks the server once. A true answer reposts this same runnable 5000 ms later, so
     * polls repeat every five seconds. They stop on a false answer, on cancelStatusPoll, or on an
     * error reply, which reposts nothing.
     */
    private static Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            CallTransferClient.getInstance().checkService(new CallTransferClient.TransferCheckListener() {
                @Override
                public void onResult(boolean inProgress) {
                    transferInProgress = inProgress;
                    // The flag was just set false, so listeners notified here receive
                    // onTransferIdle after the cancel alert is removed.
                    if (!inProgress) {
                        EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
                        notifyTransferEnded();
                    } else {
                        handler.postDelayed(statusPoller, 5000);
                    }
                }

                @Override
                public void onError(int errorCode, String status) {

                }
            });
        }
    };

    static void notifyTransferEnded() {
        notifyListeners();
    }

    /**
     * Uses the same gating as doTransfer. The phone must be off hook, and then either the HTTP
     * transfer feature is on with Wi-Fi or fast cellular, or a non-empty TransferPrefix is stored.
     * A null context gives false.
     */
    public static boolean isTransferAvailable(Context context) {
        if (context == null)
            return false;
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false)
                    && (CommonUtils.isWifiConnected(context) || CommonUtils.isFastCellularNetwork(context))) {
                return true;
            }
            if (Preferences.getInstance().getString(Preferences.SettingKey.TransferPrefix, "").length() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns silently for an empty or null number, or while a transfer is already in progress;
     * the callback is not called in those cases.
     */
    public static void startTransfer(AppCompatActivity activity, String numberToDial, String contactToDial, TransferCallback callback) {
        if (TextUtils.isEmpty(numberToDial) || isTransferInProgress()) {
            return;
        }

        // The mode is stored as a TransferMode ordinal and defaults to ASK's ordinal. A stored
        // value outside the enum's range makes the values() array access throw
        // ArrayIndexOutOfBoundsException.
        Preferences.TransferMode userTransferMode = Preferences.TransferMode
                .values()[Preferences.getInstance().getInt(Preferences.SettingKey.UserSeletedTransfer,
                Preferences.TransferMode.ASK.ordinal())];

        switch (userTransferMode) {
            case ASK:
                // ask for type first
                buildTransferTypeDialog(activity, numberToDial, contactToDial, callback).show();
                break;
            case ALWAYS_BLIND_TRANSFER:
                doTransfer(activity, numberToDial, contactToDial, Preferences.TransferType.BLIND_TRANSFER, callback);
                break;
            case ALWAYS_ATTENDED_TRANSFER:
                doTransfer(activity, numberToDial, contactToDial, Preferences.TransferType.ATTENDED_TRANSFER, callback);
                break;
        }
    }

    /**
     * Rechecks the off-hook state and tries the HTTP path first, then the prefix path. If neither
     * condition holds, nothing happens and the callback is never called. The HTTP path sets the
     * busy flag and notifies listeners before sending the request.
     */
    private static void doTransfer(final AppCompatActivity activity, final String numberToDial, final String contactToDial, final Preferences.TransferType type, final TransferCallback callback) {
        TelephonyManager telephonyManager = (TelephonyManager)
                activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false)
                && (CommonUtils.isWifiConnected(activity) || CommonUtils.isFastCellularNetwork(activity))) {
                if (activity instanceof AppCompatActivity)
                    activity.setProgressBarIndeterminateVisibility(true);

                transferInProgress = true;
                TransferManager2.notifyListeners();

                // onSuccess calls the caller's callback right away. The alert and flag handling is
                // posted to a new Handler, so it runs later than callback.onTransferSucceeded.
                CallTransferClient.getInstance().startTransfer(numberToDial, type, new CallTransferClient.TransferCallback() {
                    @Override
                    public void onSuccess(String transferId) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (type == Preferences.TransferType.ATTENDED_TRANSFER) {
                                    String cancelLabel = activity.getResources().getString(R.string.cancel_transfer);
                                    String buttonsLabel = activity.getResources().getString(R.string.transfer);
                                    // From Android O on, the alert shows the
                                    // to_transfer_end_the_call text; below O it shows the transfer
                                    // label.
                                    String noteText = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ?
                                        activity.getResources().getString(R.string.to_transfer_end_the_call) : buttonsLabel;

                                    EvrizoAlertsManager.getInstance().addInfoWithAction(
                                            "transfer_cancel",
                                            noteText,
                                            false,
                                            cancelLabel,
                                            R.drawable.ic_stat_notify_transfer,
                                            new EvrizoAlertsManager.ActionListener2() {
                                                @Override
                                                public void onAction(Bundle data) {
                                                    // actionButton 1 acts only below Android O: it
                                                    // clears the flag, notifies listeners and hangs up,
                                                    // and removes the alert only if hangUp returns true.
                                                    // Button 2 cancels the transfer on the server and
                                                    // removes the alert whether that succeeds or fails,
                                                    // plus the transfer_info alert on success. Both
                                                    // buttons stop polling, and any other value,
                                                    // including the -1 default, is ignored.
                                                    int which = data.getInt("actionButton", -1);
                                                    if (which == 1) {
                                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                                            TransferManager2.transferInProgress = false;
                                                            TransferManager2.notifyTransferEnded();
                                                            if (CallTransferManager.getInstance().hangUp(activity))
                                                                EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");

                                                            cancelStatusPoll();
                                                        }
                                                    } else if (which == 2) {
                                                        TransferManager2.transferInProgress = false;
                                                        TransferManager2.notifyTransferEnded();
                                                        CallTransferClient.getInstance().cancelTransfer(transferId, new CallTransferClient.CompletionCallback() {
                                                            @Override
                                                            public void onError(int errorCode, String status) {
                                                                EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
                                                            }

                                                            @Override
                                                            public void onSuccess() {
                                                                EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
                                                                EvrizoAlertsManager.getInstance().removeAlert("transfer_info");
                                                            }
                                                        });

                                                        cancelStatusPoll();
                                                    }
                                                }
                                            }
                                    );
                                    // Only attended transfers start polling; the blind branch
                                    // below clears the flag at once instead.
                                    startStatusPoll();

                                } else if (type == Preferences.TransferType.BLIND_TRANSFER) {
                                    TransferManager2.transferInProgress = false;
                                    TransferManager2.notifyTransferEnded();
                                }
                            }
                        });

                        if (callback != null)
                            callback.onTransferSucceeded(TransferMethod.HTTP, type, transferId);
                        if (activity instanceof Activity)
                            activity.setProgressBarIndeterminateVisibility(false);
                    }

                    @Override
                    public void onError(int errorCode, String status) {
                        // restore states
                        TransferManager2.transferInProgress = false;
                        TransferManager2.notifyTransferEnded();

                        // The failure message is the transfer_failed string. When the server
                        // status equals calls.transfer.already_in_progress, " - " and the
                        // transfer_already_in_progress string are appended to it.
                        String errorLabel = activity.getString(R.string.transfer_failed);
                        if (TextUtils.equals("calls.transfer.already_in_progress", status))
                            errorLabel += " - " + activity.getString(R.string.transfer_already_in_progress);

                        if (callback != null)
                            callback.onTransferFailed(TransferMethod.HTTP, errorCode, errorLabel);
                        if (activity instanceof Activity)
                            activity.setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
            else if (Preferences.getInstance().getString(Preferences.SettingKey.TransferPrefix, "").length() != 0) {

                // The DTMF path runs transferCall on a background thread and passes the callback
                // to it. onTransferSucceeded is called with DTMF and a null id only when
                // transferCall returns true and callback is non-null.
                new AsyncTask(){

                    String transferId = null;
                    boolean transferStarted = false;

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return runTransfer(null);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        notifyDtmfResult((String)result);
                    }

                    protected String runTransfer(Void aVoid) {
                        // transferCall runs on the AsyncTask background thread. Its result is kept
                        // in transferStarted, which onPostExecute reads on the main thread. This
                        // path never changes transferInProgress or notifies listeners.
                        transferStarted =  CallTransferManager.getInstance().transferCall(activity, numberToDial, type, callback);
                        return transferId;
                    }

                    protected void notifyDtmfResult(String transferId) {
                        if(transferStarted && callback != null)
                            callback.onTransferSucceeded(TransferMethod.DTMF, type, null);
                    }

                }.execute();

            }
        }
    }

    /**
     * Returns the builder without showing it. The positive button starts a blind transfer and the
     * neutral button an attended one. There is no negative button, so dismissing the dialog starts
     * nothing.
     */
    public static android.support.v7.app.AlertDialog.Builder buildTransferTypeDialog(
                    final AppCompatActivity activity, final String numberToDial, final String contactToDial, final TransferCallback callback) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.select_transfer_type)
                .setPositiveButton(R.string.transfer_type_blind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doTransfer(activity, numberToDial, contactToDial, Preferences.TransferType.BLIND_TRANSFER, callback);
                    }
                })
                .setNeutralButton(R.string.transfer_type_attended, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doTransfer(activity, numberToDial, contactToDial, Preferences.TransferType.ATTENDED_TRANSFER, callback);
                    }
                })
                .setMessage(R.string.select_transfer_type_info);
        return builder;
    }

    /**
     * The HashSet keeps one entry when an equal listener is added twice.
     */
    public static void addListener(TransferListener listener) {
        if (listeners == null)
            listeners = new HashSet<TransferListener>();
        listeners.add(listener);
    }

    /**
     * Returns early if the set is missing or holds no equal entry. Otherwise it drops entries
     * identical to listener through the iterator, then any equal entry through remove.
     */
    public static void removeListener(TransferListener listener) {
        if (listeners == null || !listeners.contains(listener))
            return;
        Iterator<TransferListener> it = listeners.iterator();
        while (it.hasNext()) {
            TransferListener current = it.next();
            if (current == listener)
                it.remove();
        }
        listeners.remove(listener);
    }

    /**
     * The flag is read for each listener at call time: true gives onTransferInProgress and false
     * gives onTransferIdle. Callers therefore set the flag before calling.
     */
    private static void notifyListeners() {
        if (listeners == null)
            return;
        for (TransferListener listener : listeners) {
            if (TransferManager2.isTransferInProgress()) {
                listener.onTransferInProgress();
            }
            else {
                listener.onTransferIdle();
            }
        }
    }

    public static boolean isTransferInProgress() {
        return transferInProgress;
    }

    /**
     * Clears the flag without notifying listeners or stopping the status poll.
     */
    public static void clearTransferInProgress(boolean doNotNotify) {
        transferInProgress = false;
    }

    private static void cancelStatusPoll() {
        if (handler != null)
            handler.removeCallbacks(statusPoller);
    }

    /**
     * Each call posts another delayed run of statusPoller.
     */
    private static void startStatusPoll() {
        if (handler == null)
            handler = new Handler();
        handler.postDelayed(statusPoller, 5000);
    }

    public enum TransferMethod {
        HTTP,
        DTMF
    }

    public interface TransferCallback {
        void onTransferSucceeded(TransferMethod method, Preferences.TransferType type, String id);

        void onTransferFailed(TransferMethod method, int errorCode, String errorMessage);
    }

    public interface TransferListener {
        void onTransferInProgress();
        void onTransferIdle();
    }
}
