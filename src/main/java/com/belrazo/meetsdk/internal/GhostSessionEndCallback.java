/*
 * Receives the board looked up for a ghost session. When it has the call flag, it sends END_MEET
 * if the ghost session was hosted or LEAVE_MEET otherwise, keyed by the session id, and
 * GhostEndResponseListener reports that request's result.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.meetsdk.MxSession;

import java.util.UUID;

final class GhostSessionEndCallback implements Interactor.Callback {

    private MxSessionManager manager;
    private MxSession.GhostSession ghostSession;
    /**
     * Package-visible so GhostEndResponseListener can report the end request's outcome to it.
     */
    final Interactor.Callback callback;

    GhostSessionEndCallback(MxSessionManager manager, MxSession.GhostSession session, Interactor.Callback callback) {
        this.manager = manager;
        ghostSession = session;
        this.callback = callback;
    }

    @Override
    public void onError(int errorCode, String msg) {
        callback.onError(errorCode, msg);
    }

    @Override
    public void onCompleted(Object data) {
        UserBinder userBinder = (UserBinder) data;
        if (userBinder != null && userBinder.hasCallFlag()) {
            String requesKey = ghostSession.mIsHost ? "END_MEET" : "LEAVE_MEET";
            JsonRequest req = new JsonRequest(requesKey);
            req.setRequestId(UUID.randomUUID().toString());
            req.addDataItem("meet_key", ghostSession.mSessionId);
            manager.binderSdk.sendRequest(req, new GhostEndResponseListener(this));
        } else {
            // A null board or one without the call flag needs no request, so it completes at once.
            callback.onCompleted(null);
        }
    }
}
