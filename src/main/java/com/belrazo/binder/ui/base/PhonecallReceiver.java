package com.belrazo.binder.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belrazo.util.Log;

import java.util.Date;

public abstract class PhonecallReceiver extends BroadcastReceiver {
    private static final String logTag = "PhonecallReceiver";
    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String phoneNumber;

    @Override
    public void onReceive(Context context, Intent intent) {

        //We listen to two intents.  The newOutgoingCallIntent provides the outgoing number
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // Kept for the later OFFHOOK broadcast, which does not carry the outgoing number.
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }

        //The other intent tells us the phone state changed.  Here we map it to the local variable state.
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // Any state string other than the three known ones counts as idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        }

        // Repeated broadcasts of the same state are ignored, so each transition fires at most one
        // callback.
        if (lastState != state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    isIncoming = true;
                    callStartTime = new Date();
                    phoneNumber = number;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //Transition of ringing->offhook are pickups of incoming calls
                    if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                        isIncoming = false;
                        callStartTime = new Date();
                        onOutgoingCallStarted(context, phoneNumber, callStartTime);
                    } else {
                        // The start time is the moment ringing began, not the pickup.
                        onIncomingCallStarted(context, phoneNumber, callStartTime);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(logTag, "onCallStateChanged: lastState={}, isIncoming={}", lastState,
                            isIncoming);
                    //Went to idle.  Notify a missed call or the end of a call
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        //Ring but no pickup.
                        onMissedCall(context, phoneNumber, callStartTime);
                    } else {
                        // isIncoming still holds the value set when this call started, so the
                        // matching end callback fires.
                        if (isIncoming) {
                            onIncomingCallEnded(context, phoneNumber, callStartTime, new Date());
                        } else {
                            onOutgoingCallEnded(context, phoneNumber, callStartTime, new Date());
                        }
                    }
                    break;
            }
            // Updated only on a change, so the next broadcast is compared with the last distinct
            // state.
            lastState = state;
        }
    }

    /**
     * Hooks do nothing by default. Subclasses override only the events they need.
     */
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
    }


    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }


    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    }


    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }


    protected void onMissedCall(Context ctx, String number, Date start) {
    }
}
