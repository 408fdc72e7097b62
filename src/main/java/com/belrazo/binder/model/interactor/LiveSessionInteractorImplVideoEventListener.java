/*
 * Keeps the impl's videoConfReady flag in step with the video conference and logs each event to
 * the server. Started and updated set the flag to true, and ended sets it to false. No listener is
 * notified.
 */
package com.belrazo.binder.model.interactor;

final class LiveSessionInteractorImplVideoEventListener implements LiveSessionEvents.OnVideoEventListener {
    private LiveSessionInteractorImpl impl;

    LiveSessionInteractorImplVideoEventListener(LiveSessionInteractorImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onVideoConfStarted() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onVideoConfStarted");
        this.impl.videoConfReady = true;
    }

    @Override
    public final void onVideoConfUpdated() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onVideoConfUpdated");
        // An update without an earlier start still marks video ready.
        this.impl.videoConfReady = true;
    }

    @Override
    public final void onVideoConfEnded() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onVideoConfEnded");
        this.impl.videoConfReady = false;
    }
}
