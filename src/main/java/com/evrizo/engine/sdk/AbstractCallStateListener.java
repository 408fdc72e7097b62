package com.evrizo.engine.sdk;

/**
 * Listener for when the state of an individual call changes.
 *
 * @deprecated Use {@link AbstractCallsStateListener} instead.
 */
@Deprecated
public abstract class AbstractCallStateListener implements CallStateListener {
    /**
     * Empty default, so subclasses override only what they need and ignoring a change is valid.
     */
    @Override
    public void onCallStateChanged(Call.CallStates state) {

    }
}
