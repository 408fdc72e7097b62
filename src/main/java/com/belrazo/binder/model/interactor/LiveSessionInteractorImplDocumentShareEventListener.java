/*
 * Handles document-sharing events from the live session. A page-sharing switch is turned into a
 * FilePresenting component-start notice, but only while the impl reports that file sharing has
 * started. Stopping page sharing is only logged to the server. Laser-pointer and video-status
 * events are accepted and ignored.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.meetsdk.MxSession;
import com.belrazo.util.Log;

final class LiveSessionInteractorImplDocumentShareEventListener implements LiveSessionEvents.OnDocumentShareEventListener {
    private LiveSessionInteractorImpl impl;

    LiveSessionInteractorImplDocumentShareEventListener(LiveSessionInteractorImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onPageSharingSwitched() {
        // Both returns end the method after the file-share branch, so the "no sharing page" logs
        // below run only when file sharing has not started.
        if (this.impl.isFileShareStarted()) {
            Log.d(LiveSessionInteractorImpl.TAG, "onPageSharingSwitched fileShareStarted");
            this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onPageSharingSwitched fileShareStarted");
            if (this.impl.componentStartedListener != null) {
                this.impl.componentStartedListener.onComponentStarted(MxSession.ComponentType.FilePresenting);
                return;
            }
            return;
        }
        // This branch tells no listener anything; it only leaves a server log and a local info
        // log.
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onPageSharingSwitched there isn't sharing Page");
        Log.i(LiveSessionInteractorImpl.TAG, "onPageSharingSwitched there isn't sharing page!!!");
    }

    @Override
    public final void onPageSharingStopped() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onPageSharingStopped");
    }

    /**
     * The laser-pointer and video-status callbacks have empty bodies.
     */
    @Override
    public final void onLaserPointerMoved(String pageItemId, long touchX, long touchY) {
    }

    @Override
    public final void onLaserPointerCleared(String pageItemId) {
    }

    @Override
    public final void onVideoStatusUpdate(String pageItemId, int currentFrame, long playingTime) {
    }
}
