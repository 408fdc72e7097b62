package com.evrizo.engine.sdk;

/**
 * Notifies on individual call's state changes.
 */
public interface CallStateListener {
    /**
     * Notify the state of pertaining call has been changed. No matter it is
     * incoming or outgoing.
     *
     * @param state New calls state.
     */
    void onCallStateChanged(Call.CallStates state);
}
