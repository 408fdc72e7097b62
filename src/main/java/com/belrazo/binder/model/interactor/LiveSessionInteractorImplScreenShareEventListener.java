/*
 * Keeps the impl's screenShareConfReady flag in step with the screen-share conference and logs
 * each screen-share event to the server. Started and updated set the flag to true, and ended
 * clears it. Only a screen share starting notifies the componentStartedListener, with the
 * ScreenShare type. Paused, resumed and stopped only post logs, and stopped also logs locally. The
 * flag is shared state that the impl can read later.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.meetsdk.MxSession;
import com.belrazo.util.Log;

final class LiveSessionInteractorImplScreenShareEventListener implements LiveSessionEvents.OnScreenShareEventListener {
    private LiveSessionInteractorImpl impl;

    LiveSessionInteractorImplScreenShareEventListener(LiveSessionInteractorImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onScreenShareConfStarted() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onScreenShareConfStarted");
        this.impl.screenShareConfReady = true;
    }

    @Override
    public final void onScreenShareConfUpdated() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onScreenShareConfUpdated");
        // An update also marks the conference ready, so an update that arrives without a start
        // still leaves the flag true.
        this.impl.screenShareConfReady = true;
    }

    @Override
    public final void onScreenShareConfEnded() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onScreenShareConfEnded");
        // This is the only event here that sets the flag back to false. Stopping a share does not
        // clear it.
        this.impl.screenShareConfReady = false;
    }

    @Override
    public final void onScreenShareStarted(String pageItemId) {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onScreenShareStarted pageItemId=" + pageItemId);
        // The page item id is logged, but the listener is told only the component type.
        if (this.impl.componentStartedListener != null) {
            this.impl.componentStartedListener.onComponentStarted(MxSession.ComponentType.ScreenShare);
        }
    }

    @Override
    public final void onScreenSharePaused() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onScreenSharePaused");
    }

    @Override
    public final void onScreenShareResumed() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onScreenShareResumed");
    }

    /**
     * A stop does not notify the component listener or touch the conference flag.
     */
    @Override
    public final void onScreenShareStopped(String pageItemId) {
        Log.d(LiveSessionInteractorImpl.TAG, "onScreenShareStopped");
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onScreenShareStopped pageItemId=" + pageItemId);
    }
}
