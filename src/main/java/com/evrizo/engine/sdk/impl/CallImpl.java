/*
 * Wraps one engine call, identified by its unique-id key, as the SDK Call. Every query and action
 * is forwarded to the CallControl with that key. Engine state changes are turned into SDK call
 * states and passed to every registered listener. The constructor registers its bridge listener
 * with the CallControl at once, so listeners added later receive only changes that happen after
 * they are added. Engine enums are converted by using their swig value as an index into the SDK
 * enum's values().
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.ICall;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.log.LogUtils;

import java.util.HashSet;

public class CallImpl implements Call {
    /**
     * Bridge listener handed to the CallControl under this call's key; it relays each engine state
     * change to the SDK listeners.
     */
    private com.evrizo.engine.CallStateListener engineCallStateListener;
    private CallControl callControl;
    private String callId;
    /**
     * A HashSet means a listener registered twice is notified once per change, and notification
     * order is unspecified.
     */
    private HashSet<CallStateListener> listeners=new HashSet<>();
    public CallImpl(String call, CallControl callControl) {
        this.callId=call;
        this.callControl = callControl;
        engineCallStateListener = new com.evrizo.engine.CallStateListener() {
            @Override
            public void onCallStateChanged(com.evrizo.engine.Call call, ICall.CallState callState) {
                LogUtils.e("CallImpl",callState.name());
                for (CallStateListener listener:listeners){
                    // The swig value indexes CallStates.values(), so engine value 2 gives
                    // CallStates.values()[2]; a value outside that array's range throws
                    // ArrayIndexOutOfBoundsException.
                    listener.onCallStateChanged(CallStates.values()[callState.swigValue()]);
                }
            }
        };
        // CallServiceImpl stores the engine call in its map before it builds this wrapper, so the
        // key is already found here and the listener is attached.
        this.callControl.setCallStateListener(engineCallStateListener, this.callId);
    }

    @Override
    public CallStates getCallState() {
        // For a key that is no longer tracked, CallServiceImpl returns Terminated, which is mapped
        // in the same way.
        return CallStates.values()[callControl.getCallState(callId).swigValue()];
    }

    @Override
    public boolean isIncoming() {
        return callControl.isIncoming(callId);
    }

    @Override
    public boolean isReferred() {
        return callControl.isReferred(callId);
    }

    @Override
    public String getUniqueId() {
        return callControl.getUniqueId(callId);
    }

    @Override
    public String getCallId() {
        return callControl.getCallId(callId);
    }

    @Override
    public String getRemotePartyDisplayName() {
        return callControl.getRemotePartyDisplayName(callId);
    }

    @Override
    public String getRemotePartyDisplayNumber() {
        return callControl.getRemotePartyDisplayNumber(callId);
    }

    @Override
    public String getRemotePartyId() {
        return callControl.getRemotePartyId(callId);
    }

    @Override
    public long getDuration() {
        return callControl.getDuration(callId);
    }

    @Override
    public long getStartTime() {
        // Scales the engine value by 1000, so 1700 becomes 1700000; the 0 returned for an
        // untracked call stays 0.
        return callControl.getStartTime(callId)*1000L;
    }

    @Override
    public void answer() {
        callControl.answer(callId);
    }

    @Override
    public void decline() {
        callControl.decline(callId);
    }

    @Override
    public void hangup() {
        callControl.hangup(callId);
    }

    @Override
    public void hold() {
        callControl.hold(callId);
    }

    @Override
    public void resume() {
        callControl.resume(callId);
    }

    @Override
    public void transferTo(String target) {
        callControl.transferTo(target, callId);
    }

    @Override
    public void transferTo(Call otherCall) {

        // Transferring a call to itself returns without doing anything.
        if (this == otherCall) {
            return;
        }
        // The attended transfer is addressed by the other wrapper's unique id, which is read back
        // through the CallControl; any other Call implementation is rejected.
        if (otherCall instanceof CallImpl){
            callControl.transferToAttended(otherCall.getUniqueId(), callId);
        }
        else {
            throw new IllegalArgumentException("Argument otherCall of incorrect implementation type");
        }

    }

    @Override
    public void sendDTMF(DtmfTones tone) {
        callControl.sendDtmf(callDtmfEnumToSwigClass(tone), callId);
    }

    @Override
    public void sendDTMF(char character) {
        // Only the digits 0-9, '*' and '#' send a tone; any other character, such as 'A', sends
        // nothing and raises no error.
        if (character == '0') {
            this.sendDTMF(DtmfTones.Tone0);
        }
        else if (character == '1') {
            this.sendDTMF(DtmfTones.Tone1);
        }
        else if (character == '2') {
            this.sendDTMF(DtmfTones.Tone2);
        }
        else if (character == '3') {
            this.sendDTMF(DtmfTones.Tone3);
        }
        else if (character == '4') {
            this.sendDTMF(DtmfTones.Tone4);
        }
        else if (character == '5') {
            this.sendDTMF(DtmfTones.Tone5);
        }
        else if (character == '6') {
            this.sendDTMF(DtmfTones.Tone6);
        }
        else if (character == '7') {
            this.sendDTMF(DtmfTones.Tone7);
        }
        else if (character == '8') {
            this.sendDTMF(DtmfTones.Tone8);
        }
        else if (character == '9') {
            this.sendDTMF(DtmfTones.Tone9);
        }
        else if (character == '*') {
            this.sendDTMF(DtmfTones.ToneStar);
        }
        else if (character == '#') {
            this.sendDTMF(DtmfTones.ToneHash);
        }
    }

    @Override
    public void mute() {
        callControl.mute(callId);
    }

    @Override
    public void unMute() {
        callControl.unMute(callId);
    }

    @Override
    public boolean isMuted() {
        return callControl.isMuted(callId);
    }

    /**
     * Maps by the SDK tone's numeric value: 0-9 go to the digit tones, 10 to star and 11 to hash.
     * Any other value falls back to tone 0.
     */
    private ICall.DtmfTone callDtmfEnumToSwigClass(Call.DtmfTones tone) {
        switch (tone.getValue()) {
            case 0: return ICall.DtmfTone.DtmfTone0;
            case 1: return ICall.DtmfTone.DtmfTone1;
            case 2: return ICall.DtmfTone.DtmfTone2;
            case 3: return ICall.DtmfTone.DtmfTone3;
            case 4: return ICall.DtmfTone.DtmfTone4;
            case 5: return ICall.DtmfTone.DtmfTone5;
            case 6: return ICall.DtmfTone.DtmfTone6;
            case 7: return ICall.DtmfTone.DtmfTone7;
            case 8: return ICall.DtmfTone.DtmfTone8;
            case 9: return ICall.DtmfTone.DtmfTone9;
            case 10: return ICall.DtmfTone.DtmfToneStar;
            case 11: return ICall.DtmfTone.DtmfToneHash;
            default: return ICall.DtmfTone.DtmfTone0;
        }
    }
    @Override
    public void registerCallStateListener(CallStateListener listener){
        listeners.add(listener);
    }
    @Override
    public void unregisterCallStateListener(CallStateListener listener){
        // Removing a listener that was never registered does nothing.
        if (listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    @Override
    public CallFailure getLastCallFailure() {
        // For an untracked key the CallControl returns UnknownFailure.
        return this.callControl.getLastCallFailure(this.callId);
    }

    @Override
    public String getLastCallFailureReason() {
        return this.callControl.getLastCallFailureReason(this.callId);
    }
}
