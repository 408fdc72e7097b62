package com.evrizo.engine.sdk;

import java.util.List;

/**
 * Represents the engine service for making and handling phone calls.
 */
public interface CallService {

    /**
     * Receives state changes of every call, with the affected Call passed in, unlike the per-call
     * listener on Call.
     */
    void registerCallsStateListener(CallsStateListener listener);

    void unRegisterCallsStateListener(CallsStateListener listener);

    /**
     * Place a call.
     * @param number The phone number to call.
     * @return A {@link Call} instance representing the call.
     */
    Call placeCall(String number);

    Call placeCall(String number, int lineNumber);

    boolean isPlaceCallAllowed();

    /**
     * Register a listener for call service event.
     * @param listener handles {@link CallLifecycleListener} event
     */
    void registerCallServiceListener(CallLifecycleListener listener);

    /**
     * Unregister a listener for call service event.
     * @param listener handles {@link CallLifecycleListener} event
     */
    void unregisterCallServiceListener(CallLifecycleListener listener);

    /**
     * Get a call by call Id.
     */
    Call getCall(String callId);

    List<Call> getCalls();
}
