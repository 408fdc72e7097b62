/*
 * Handles the result of the endMeet request sent by forceEndSession and clears the session's
 * ending flag on both outcomes. On success the core reports the end to its lifecycle listener and
 * to the caller. On failure a GhostSession goes to the lifecycle listener and the error goes to
 * the caller.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.util.Log;

final class EndMeetCallback implements Interactor.Callback {
    private MxSessionCoreImpl impl;
    private ApiCallback callback;

    EndMeetCallback(MxSessionCoreImpl core, ApiCallback apiCallback) {
        this.impl = core;
        this.callback = apiCallback;
    }

    @Override
    public void onCompleted(Object o) {
        Log.i(MxSessionCoreImpl.TAG, "endMeet: completed");
        // The flag is cleared before any notification, so a listener that calls isEnding() during
        // the callback already reads false.
        impl.mIsEnding = false;
        impl.notifySessionEnded(this.callback);
    }

    @Override
    public void onError(int code, String s) {
        Log.e(MxSessionCoreImpl.TAG, "onSessionLeaveFailed, code=" + code + " message=" + s);
        impl.mIsEnding = false;
        if(impl.mLifeCycleListener != null) {
            MxSession.GhostSession session = new MxSession.GhostSession(true, System.currentTimeMillis(), impl.mLiveSession.getSessionKey());
            impl.mLifeCycleListener.onSessionEndFailed(session, code, s);
        }
        if (null != this.callback) {
            this.callback.onFailed(SessionErrorImp.getError(code, s));
        }
    }
}
