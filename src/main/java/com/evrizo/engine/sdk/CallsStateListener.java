package com.evrizo.engine.sdk;

/**
 * Listener for when the state of any call changes.
 */
public interface CallsStateListener {
    /*
     * Notify the state of pertaining call has been changed. No matter it is
     * incoming or outgoing.
     * 
     * @param state New calls state.
     */
    void onCallStateChanged(Call call, Call.CallStates state);
}
