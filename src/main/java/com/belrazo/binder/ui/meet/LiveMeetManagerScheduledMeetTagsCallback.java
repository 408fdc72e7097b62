package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.interactor.Interactor;

/**
 * Runs after call tags are created for an audio or UC call. The interactor is cleaned up either
 * way; success starts the meet and failure is reported to the meet start callback.
 */
final class LiveMeetManagerScheduledMeetTagsCallback
implements Interactor.Callback {
    private LiveMeetManagerScheduledMeetTask parent;

    LiveMeetManagerScheduledMeetTagsCallback(LiveMeetManagerScheduledMeetTask parent) {
        this.parent = parent;
    }

    @Override
    public final void onError(int code, String message) {
        if (this.parent.interactor != null) {
            this.parent.interactor.cleanup();
        }
        if (this.parent.meetStartCallback != null) {
            this.parent.meetStartCallback.onMeetStartFailed(code, message);
        }
    }

    @Override
    public final void onCompleted(Object result) {
        // Starts with the config already filled from the binder in LiveMeetManagerScheduledMeetTask.
        this.parent.liveMeetManager.startMeet(this.parent.config, null, false, this.parent.meetStartCallback, this.parent.audioAutoJoinCallback);
        if (this.parent.interactor != null) {
            this.parent.interactor.cleanup();
        }
    }
}
