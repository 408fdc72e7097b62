package com.belrazo.sdk2.call2;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * Callback contracts for receiving call lists.
 */
public interface CallCallbacks {

    /**
     * Receives whole call lists: one method for the first delivery, one for later changes.
     */
    interface CallsListener {

        public void onCallsReceived(final List<Call> calls);

        public void onCallsUpdated(final List<Call> calls);
    }
}
