/*
 * Declares per-call queries and actions that take the call's string key instead of a call object,
 * so a thin wrapper can keep only that key and send every request to one implementation that owns
 * the engine calls.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.CallStateListener;
import com.evrizo.engine.ICall;
import com.evrizo.engine.sdk.Call;

public interface CallControl {
    void setCallStateListener(CallStateListener callStateListener, String call);
    ICall.CallState getCallState(String call);
    boolean isIncoming(String call);
    boolean isReferred(String call);
    String getRemotePartyDisplayName(String call);
    String getRemotePartyDisplayNumber(String call);
    String getRemotePartyId(String call);
    String getUniqueId(String call);
    String getCallId(String call);
    long getDuration(String call);
    /**
     * CallImpl multiplies this value by 1000 before returning it to SDK callers.
     */
    long getStartTime(String call);
    void answer(String call);
    void decline(String call);
    void hangup(String call);
    void hold(String call);
    void resume(String call);
    /**
     * The first argument is the key of the call to transfer to, and the second is the key of the
     * call being transferred.
     */
    void transferToAttended(String otherCall, String call);
    void transferTo(String target, String call);
    void sendDtmf(ICall.DtmfTone tone, String call);
    void mute(String call);
    void unMute(String call);
    boolean isMuted(String call);
    Call.CallFailure getLastCallFailure(String call);
    String getLastCallFailureReason(String call);
}
