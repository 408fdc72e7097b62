package com.evrizo.engine.sdk;

/**
 * Listener for when the state of any call changes.
 */
@Deprecated
public abstract class AbstractCallsStateListener implements CallsStateListener {
    /**
     * Empty default, so subclasses override only what they need and ignoring a change is valid.
     */
    @Override
    public void onCallStateChanged(Call call, Call.CallStates state) {

    }
}
