/*
 * Pauses a live meeting's voice path while a phone call is active and brings it back when the call
 * ends. Both call-start callbacks go to handleCallStarted, which leaves voip and disables meeting
 * voice. The end and missed-call callbacks go to handleCallEnded, which undoes both. A static flag
 * links the two, so a restore follows only a call start that actually left voip.
 */
package com.belrazo.binder.ui.meet.misc;

import android.content.Context;

import com.belrazo.binder.ui.base.PhonecallReceiver;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver {

    private final static String logTag = "CallReceiver";

    /**
     * Static, so every instance of this receiver shares it; it is set only when a meeting existed
     * at call start and is cleared on restore.
     */
    private static boolean voipLeft = false;

    private static void handleCallStarted() {
        Log.i(logTag, "callStarted");
        if (LiveMeetManager.getInst() != null) {
            voipLeft = true;
            LiveMeetManager.postMeetLog("CallReceiver callStarted");
            LiveMeetManager.getInst().saveAndLeaveVoip();
            LiveMeetManager.getInst().disableVoiceInMeeting();
        }
    }

    private static void handleCallEnded() {
        Log.i(logTag, "callEnded: isVoipLeft={}", voipLeft);
        // Only restore voip if it was left because of a phone call
        if (LiveMeetManager.getInst() != null && voipLeft) {
            voipLeft = false;
            LiveMeetManager.postMeetLog("CallReceiver callEnded");
            LiveMeetManager.getInst().restoreVoip();
            LiveMeetManager.getInst().enableVoiceInMeeting();
        }
    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        handleCallStarted();
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        handleCallStarted();
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        Log.i(logTag, "onIncomingCallEnded");
        handleCallEnded();
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        Log.i(logTag, "onOutgoingCallEnded");
        handleCallEnded();
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        Log.i(logTag, "onMissedCall");
        handleCallEnded();
    }
}
