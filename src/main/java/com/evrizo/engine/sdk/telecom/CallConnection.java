/*
 * Adapts an Android Telecom Connection to an SDK Call. Each framework callback for mute, DTMF,
 * hold, answer, reject, disconnect or abort goes to the superclass first and is then forwarded to
 * the Call held in the call field. Until setCall runs, that field holds a DummyCall whose methods
 * do nothing, so any callbacks that arrive earlier have no effect. setCall swaps in the real
 * target and pushes its display name, number and capabilities to Telecom through
 * updateCallInfoData.
 */
package com.evrizo.engine.sdk.telecom;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.TelecomManager;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.log.LogUtils;
import com.evrizo.engine.sdk.telecom.impl.DummyCall;

@TargetApi(Build.VERSION_CODES.M)
public abstract class CallConnection extends Connection {

    /**
     * The call represented by this connection. This is a DummyCall until a real call is set.
     * */
    private Call call = new DummyCall();


    /***
     * Set a real call for this to represent. Update all the data
     * @param call whom to represent
     */
    public void setCall(Call call){
        // The field must be assigned before updateCallInfoData runs, because that method reads the
        // remote party details from it.
        this.call = call;
        updateCallInfoData();
    }



    /**
     * Update info data about the call represented.
     */
    public void updateCallInfoData(){
        setCallerDisplayName(call.getRemotePartyDisplayName(), TelecomManager.PRESENTATION_ALLOWED);
        // The number is prefixed with the tel scheme so Telecom receives a phone URI; for example,
        // 5551234 becomes tel:5551234.
        setAddress(Uri.parse("tel:" + call.getRemotePartyDisplayNumber()), TelecomManager.PRESENTATION_ALLOWED);
        // This call replaces the whole capability bitmask on every update rather than adding to
        // it, and always advertises hold and mute support.
        setConnectionCapabilities(Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_HOLD | Connection.CAPABILITY_MUTE);
        LogUtils.e(CallConnection.class.getSimpleName(), "updating data");
    }

    public Call getCall(){
        return call;
    }



    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        super.onCallAudioStateChanged(state);

        // The mute state is mirrored on every audio-state change, including route changes that
        // leave mute unchanged, so mute or unMute can be called repeatedly with the same value.
        if(state.isMuted()){
            getCall().mute();
        } else {
            getCall().unMute();
        }

    }

    @Override
    public void onStateChanged(int newState) {
        super.onStateChanged(newState);
    }

    @Override
    public void onPlayDtmfTone(char c) {
        super.onPlayDtmfTone(c);
        getCall().sendDTMF(c);

    }

    @Override
    public void onStopDtmfTone() {
        super.onStopDtmfTone();

    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        // A user disconnect and an abort both end the SDK call through hangup.
        getCall().hangup();
    }

    @Override
    public void onSeparate() {
        super.onSeparate();

    }

    @Override
    public void onAbort() {
        super.onAbort();
        getCall().hangup();
    }

    @Override
    public void onHold() {
        super.onHold();
        getCall().hold();
    }

    @Override
    public void onUnhold() {
        super.onUnhold();
        // Telecom's unhold maps to the call's resume.
        getCall().resume();
    }

    @Override
    public void onAnswer(int videoState) {
        super.onAnswer(videoState);
        // videoState is ignored, so both answer overloads answer the call the same way.
        getCall().answer();

    }

    @Override
    public void onAnswer() {
        super.onAnswer();
        getCall().answer();
    }

    @Override
    public void onReject() {
        super.onReject();
        // Rejecting an incoming connection declines the SDK call rather than hanging it up.
        getCall().decline();
    }

    @Override
    public void onPostDialContinue(boolean proceed) {
        super.onPostDialContinue(proceed);

    }

}
