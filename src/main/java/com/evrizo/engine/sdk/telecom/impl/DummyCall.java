/*
 * Placeholder Call whose actions all do nothing and whose getters return null, false or 0.
 * CallConnection holds one until setCall supplies a real call, so Telecom callbacks that arrive
 * earlier have nothing to act on. Listener registration is ignored as well, so this placeholder
 * never reports any state change.
 */
package com.evrizo.engine.sdk.telecom.impl;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;

public class DummyCall implements Call {

    @Override
    public void answer() {

    }

    @Override
    public void hold() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void transferTo(String newDestination) {

    }

    @Override
    public void transferTo(Call call) {

    }

    @Override
    public void decline() {

    }

    @Override
    public void hangup() {

    }

    @Override
    public void mute() {

    }

    @Override
    public void unMute() {

    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void sendDTMF(DtmfTones tone) {

    }

    @Override
    public void sendDTMF(char t) {

    }

    @Override
    public String getCallId() {
        return null;
    }

    @Override
    public CallStates getCallState() {
        // No state is reported, so replaying state or switching on it is only meaningful after a
        // real call has been set.
        return null;
    }

    @Override
    public boolean isReferred() {
        return false;
    }

    @Override
    public String getRemotePartyDisplayName() {
        return null;
    }

    @Override
    public String getRemotePartyDisplayNumber() {
        return null;
    }

    @Override
    public boolean isIncoming() {
        return false;
    }

    @Override
    public String getRemotePartyId() {
        return null;
    }

    @Override
    public String getUniqueId() {
        // The null id means a connection still holding this placeholder triggers the
        // NullPointerException path in VoipConnectionService's duplicate check.
        return null;
    }

    @Override
    public long getDuration() {
        // Duration and start time are both reported as zero.
        return 0;
    }

    @Override
    public long getStartTime() {
        return 0;
    }

    @Override
    public CallFailure getLastCallFailure() {
        return null;
    }

    @Override
    public String getLastCallFailureReason() {
        return null;
    }

    @Override
    public void registerCallStateListener(CallStateListener listener) {

    }

    @Override
    public void unregisterCallStateListener(CallStateListener listener) {

    }
}
