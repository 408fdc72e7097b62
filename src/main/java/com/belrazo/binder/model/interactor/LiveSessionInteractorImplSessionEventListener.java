/*
 * Relays session lifecycle events from the live session to the shared impl and its listeners.
 * Readiness subscribes to the roster, fetches pages and reports the session key. Presenter and
 * host changes first update serverLogPolicy from the impl's current role, then notify
 * rosterEventsListener. The other events go to sessionEventListener, if one is set. Every event
 * except onSessionUpdated also posts a server log.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.util.Log;

final class LiveSessionInteractorImplSessionEventListener implements LiveSessionEvents.OnSessionEventListener {
    private LiveSessionInteractorImpl impl;

    LiveSessionInteractorImplSessionEventListener(LiveSessionInteractorImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onSessionReady() {
        Log.w(LiveSessionInteractorImpl.TAG, "subscribeEvents->onSessionReady");
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onSessionReady retrieve pages");
        // Readiness starts the roster subscription, then retrievePages with a null callback. Only
        // after that is the listener told, with the impl's sessionKey.
        this.impl.subscribeRosterList();
        this.impl.retrievePages(null);
        if (this.impl.sessionEventListener != null) {
            this.impl.sessionEventListener.onSessionReady(this.impl.sessionKey);
        }
    }

    @Override
    public final void onSessionTimeEasped(long timeInSeconds) {
        Log.w(LiveSessionInteractorImpl.TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onSessionTimeEasped timeInSeconds=" + timeInSeconds);
        if (this.impl.sessionEventListener != null) {
            this.impl.sessionEventListener.onSessionTimeElapsed(timeInSeconds);
        }
    }

    @Override
    public final void onSessionUpdated() {
        // Unlike the other events, an update is only logged locally and never posted to the
        // server.
        Log.w(LiveSessionInteractorImpl.TAG, "onSessionUpdated ");
        if (this.impl.sessionEventListener != null) {
            this.impl.sessionEventListener.onSessionUpdated();
        }
    }

    @Override
    public final void onSessionExpired() {
        Log.w(LiveSessionInteractorImpl.TAG, "onSessionExpired ");
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onSessionExpired");
        if (this.impl.sessionEventListener != null) {
            this.impl.sessionEventListener.onSessionExpired();
        }
    }

    @Override
    public final void onSessionEnded() {
        Log.w(LiveSessionInteractorImpl.TAG, "onSessionEnded ");
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onSessionEnded");
        if (this.impl.sessionEventListener != null) {
            this.impl.sessionEventListener.onSessionEnded();
        }
    }

    @Override
    public final void onPresenterChange() {
        // The role is read from the impl when the event arrives, so the policy holds the current
        // presenter state before the server log is posted.
        this.impl.serverLogPolicy.setPresenter(this.impl.isPresenter());
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onPresenterChange");
        if (this.impl.rosterEventsListener != null) {
            this.impl.rosterEventsListener.onPresenterChanged();
        }
    }

    @Override
    public final void onHostChange() {
        // Host changes follow the same order as presenter changes: the policy is updated from
        // isHost before the log and before rosterEventsListener is notified.
        this.impl.serverLogPolicy.setHost(this.impl.isHost());
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onPresenterChange");
        if (this.impl.rosterEventsListener != null) {
            this.impl.rosterEventsListener.onHostChanged();
        }
    }

    @Override
    public final void onSessionLockStateChange() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onSessionLockStateChange");
        // The lock state itself is not passed on; the listener has to query it.
        if (this.impl.sessionEventListener != null) {
            this.impl.sessionEventListener.onSessionLockStateChange();
        }
    }
}
