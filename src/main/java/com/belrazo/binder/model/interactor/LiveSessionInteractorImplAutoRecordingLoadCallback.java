/*
 * Completes the host's join once the meet's binder has loaded, or failed to load. It is created by
 * LiveSessionInteractorImplQueryMeetCallback, and it reaches back into that callback for the
 * shared impl, the pending request and the caller's callback. Either outcome adds an
 * "auto_recording" item to the request, calls joinMeet, and then cleans up the interactor it was
 * given.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.util.Log;

final class LiveSessionInteractorImplAutoRecordingLoadCallback implements Interactor.Callback {
    private LiveSessionInteractorImplQueryMeetCallback parentCallback;
    private BinderInteractor interactor;

    LiveSessionInteractorImplAutoRecordingLoadCallback(LiveSessionInteractorImplQueryMeetCallback parentCallback, BinderInteractor interactor) {
        this.parentCallback = parentCallback;
        this.interactor = interactor;
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        Log.e(LiveSessionInteractorImpl.TAG, "load: errorCode={}, message={}", errorCode, errorMessage);
        // A failed load does not stop the join: the request goes out with auto recording set to
        // false.
        this.parentCallback.request.addDataItem("auto_recording", false);
        this.parentCallback.impl.joinMeet(this.parentCallback.request, this.parentCallback.callback);
        if (this.interactor != null) {
            this.interactor.cleanup();
        }
    }

    @Override
    public final void onCompleted(Object object) {
        Log.i(LiveSessionInteractorImpl.TAG, "load: completed");
        // On success the flag comes from the loaded binder. Cleanup happens only after the value
        // is read and joinMeet has been called.
        this.parentCallback.request.addDataItem("auto_recording", this.interactor.isMeetAutoRecordingEnabled());
        this.parentCallback.impl.joinMeet(this.parentCallback.request, this.parentCallback.callback);
        if (this.interactor != null) {
            this.interactor.cleanup();
        }
    }
}
