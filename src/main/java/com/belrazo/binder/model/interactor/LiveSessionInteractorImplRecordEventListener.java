/*
 * Passes recording-state changes from the live session on to the impl's sessionEventListener. Each
 * state is logged locally and to the server first, whether or not a listener is set.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.util.Log;

final class LiveSessionInteractorImplRecordEventListener implements LiveSessionEvents.OnRecordEventListener {
    private LiveSessionInteractorImpl impl;

    LiveSessionInteractorImplRecordEventListener(LiveSessionInteractorImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onRecordStateChanged(int state) {
        Log.d(LiveSessionInteractorImpl.TAG, "onRecordStateChanged state=" + state);
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onRecordStateChanged state=" + state);
        // The raw int state is passed on without checking or mapping its value.
        if (this.impl.sessionEventListener != null) {
            this.impl.sessionEventListener.onSessionRecordStateChanged(state);
        }
    }
}
