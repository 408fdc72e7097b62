/*
 * Decides how to join a meet after it has been queried. A missing binder, a binder the user does
 * not own, or a query error all lead straight to joinMeet. For the owner, a new
 * BinderInteractorImpl loads the binder, and LiveSessionInteractorImplAutoRecordingLoadCallback
 * then adds the auto-recording flag and joins. The request and the callback are package-visible so
 * that load callback can reach them.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.util.Log;

final class LiveSessionInteractorImplQueryMeetCallback implements Interactor.Callback {
    final LiveSessionInteractorImpl impl;
    final JsonRequest request;
    final Interactor.Callback callback;

    LiveSessionInteractorImplQueryMeetCallback(LiveSessionInteractorImpl impl, JsonRequest request, Interactor.Callback callback) {
        this.impl = impl;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void onCompleted(Object object) {
        UserBinder userBinder = (UserBinder) object;
        Log.d(LiveSessionInteractorImpl.TAG, "queryMeet-onCompleted");
        // Only an owned binder takes the longer path. A null object counts as not owned.
        if (userBinder == null || !userBinder.isOwner()) {
            this.impl.joinMeet(this.request, this.callback);
            return;
        }
        Log.i(LiveSessionInteractorImpl.TAG, "queryMeet-onCompleted: i'm original host");
        // This interactor is created just for this lookup. LiveSessionInteractorImplAutoRecordingLoadCallback cleans
        // it up after joining.
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        // init is called with null before load; the load callback receives this same interactor so
        // it can read the flag and clean it up.
        binderInteractor.init(null);
        binderInteractor.load(userBinder, new LiveSessionInteractorImplAutoRecordingLoadCallback(this, binderInteractor));
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        // A query failure is not reported to the caller; the join still goes ahead with the
        // request unchanged.
        this.impl.joinMeet(this.request, this.callback);
    }
}
