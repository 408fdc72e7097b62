package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.databinding.BaseObservable;
import android.text.TextUtils;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;

/**
 * The state of the in-call screen for the selected call: mute, hold, the keypad and the last key
 * pressed on it, and whether the screen ends. Changes are told to the screen by property id: 4 the
 * pressed key, 8 mute and hold, 11 the keypad, 12 the screen closes, 22 the call ended.
 */
public class CallViewModel extends BaseObservable {

    static final int PRESSED_KEY = 4;
    static final int MUTE = 8;
    static final int DIALPAD = 11;
    static final int DISMISS = 12;
    static final int CALL_END = 22;

    private Call call;
    private boolean callPending;
    private boolean dialpadVisible;
    private boolean showControls = true;
    private boolean cheverVisible;
    private char pressedKey;

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
        notifyPropertyChanged(MUTE);
    }

    public void setCallPending(boolean callPending) {
        this.callPending = callPending;
        showControls = !callPending;
        notifyChange();
    }

    public boolean isCallPending() {
        return callPending;
    }

    public boolean isShowControls() {
        return showControls;
    }

    public boolean isCheverVisible() {
        return cheverVisible;
    }

    public boolean isDialpadVisible() {
        return dialpadVisible;
    }

    public void setDialpadVisible(boolean dialpadVisible) {
        this.dialpadVisible = dialpadVisible;
    }

    public void showKeypad(boolean show) {
        dialpadVisible = show && !dialpadVisible;
        // The chevron (popped in with the keypad) is the way back to the controls.
        cheverVisible = dialpadVisible;
        notifyPropertyChanged(DIALPAD);
    }

    /** A key of the in-call keypad: it is sent to the call as a DTMF tone. */
    public void onKeyPressed(char key) {
        pressedKey = key;
        if (call != null) {
            int index = "0123456789*#".indexOf(key);
            if (index >= 0) {
                call.sendDTMF(Call.DtmfTones.fromInt(index));
            }
        }
        notifyPropertyChanged(PRESSED_KEY);
    }

    public char getPressedKey() {
        return pressedKey;
    }

    public boolean isMute() {
        return call != null && call.isMuted();
    }

    public void mute() {
        if (call != null) {
            call.mute();
        }
        notifyPropertyChanged(MUTE);
    }

    public void unmute() {
        if (call != null) {
            call.unMute();
        }
        notifyPropertyChanged(MUTE);
    }

    public boolean isOnHold() {
        return call != null && call.getCallState() == Call.CallStates.OnHold;
    }

    public void hold() {
        if (call != null) {
            call.hold();
        }
        notifyPropertyChanged(MUTE);
    }

    public void unhold() {
        if (call != null) {
            call.resume();
        }
        notifyPropertyChanged(MUTE);
    }

    /**
     * Opens the app's dialer over the in-call screen to place another call; placing it puts this
     * one on hold, and the in-call screen shows both.
     */
    public void addCall(boolean show) {
        new DialerFragment().show(VoipDialogFragment.getInstance(null).getFragmentManager(), "dialer");
    }

    /** With one call, opens the dialer to add the call to transfer to (two are transferred by CallTransferManager). */
    public void transferCall(Context context) {
        addCall(true);
    }

    public void onAcceptClick(Context context) {
        if (call != null) {
            call.answer();
        }
    }

    /** The red button: declines a ringing call and hangs up any other. */
    public void onDeclineClick() {
        if (call == null) {
            return;
        }
        if (call.getCallState() == Call.CallStates.Ringing) {
            call.decline();
        } else {
            call.hangup();
        }
    }

    public void onStatusClick(boolean show) {
        showControls = show;
        notifyChange();
    }

    public void onChevronClick(boolean show) {
        cheverVisible = !show;
        showControls = show;
        if (show && dialpadVisible) {
            showKeypad(false);
        }
        notifyChange();
    }

    public void onCallEnded() {
        notifyPropertyChanged(CALL_END);
    }

    public void dismiss() {
        notifyPropertyChanged(DISMISS);
    }

    public String getName(Call call) {
        if (call == null) {
            return "";
        }
        return TextUtils.isEmpty(call.getRemotePartyDisplayName()) ? call.getRemotePartyDisplayNumber() : call.getRemotePartyDisplayName();
    }

    public boolean showState(Call call) {
        return call != null && (!CallManager.getInstance().isCallInProgress(call) || call.getCallState() == Call.CallStates.OnHold) || isOnHold();
    }

    public String getStateString(Call call, Context context) {
        if (call == null) {
            return "";
        }
        switch (call.getCallState()) {
            case Connecting:
            case Calling:
            case CallingWithEarlyMedia:
                return context.getString(R.string.calling);
            case Ringing:
                return context.getString(R.string.incoming_call);
            case OnHold:
            case Holding:
                return context.getString(R.string.on_hold);
            case Connected:
            case Resuming:
                return context.getString(R.string.connected);
            default:
                return context.getString(R.string.disconnected);
        }
    }
}
