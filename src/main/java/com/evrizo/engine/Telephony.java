/*
 * Reports Android call state changes to native code and answers whether the device is busy with a
 * call. The constructor registers a listener for call state, which turns each Android state
 * constant into the name of a CallState constant and passes it to the native callStateChanged.
 * isBusy checks the telecom phone account for a connection service first, and reads the current
 * call state only when that account is missing, disabled or unsupported.
 */
package com.evrizo.engine;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Telephony {
    /**
     * Kept so isBusy and the connection service check can look up system services after
     * construction.
     */
    private Context context;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("Telephony", "onCallStateChanged: " + state);

            // Only the three Android call states are mapped; any other value is logged and
            // otherwise ignored. The state is sent as the enum name, e.g. CALL_STATE_RINGING
            // becomes "RINGING".
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callStateChanged(CallState.IDLE.toString());
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callStateChanged(CallState.RINGING.toString());
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callStateChanged(CallState.OFFHOOK.toString());
                    break;
            }
        }
    };

    public Telephony(Context context) {
        this.context = context;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registration happens in the constructor, so state changes are reported from creation on.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public boolean isBusy() {
        // An enabled connection service account gives false without reading call state; otherwise
        // ringing or off-hook counts as busy and idle does not.
        if (isConnectionServiceEnabled()) {
            return false;
        } else {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telMgr.getCallState() == TelephonyManager.CALL_STATE_RINGING ||
                   telMgr.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
        }
    }

    private boolean isConnectionServiceEnabled() {
        // Phone accounts need API 23 (M) or later, so older versions go straight to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ComponentName cn = new ComponentName(context.getApplicationContext().getPackageName(),
                    "com.evrizo.engine.sdk.telecom.VoipConnectionService");

            PhoneAccountHandle phoneAccountHandle = new PhoneAccountHandle(cn, "1234");
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // getPhoneAccount returns null when no account is registered under this component and
            // id, which leads to the unavailable branch and false.
            PhoneAccount phoneAccount = tm.getPhoneAccount(phoneAccountHandle);

            if (phoneAccount != null) {
                boolean enabled = phoneAccount.isEnabled();
                Log.d("Telephony", "ConnectionService is available and currently " + (enabled ? "enabled" : "disabled"));
                return enabled;
            } else {
                Log.d("Telephony", "ConnectionService is unavailable");
            }
        }

        return false;
    }

    /**
     * Implemented in native code; receives one of the CallState names.
     */
    private native void callStateChanged(String state);

    public enum CallState {
        IDLE,
        RINGING,
        OFFHOOK
    }
}
