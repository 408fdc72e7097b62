/*
 * Turns connection events into server logs and into calls on the impl's sessionEventListener, when
 * one is set. A private flag records that a disconnect has been seen. A reconnect is passed on
 * only after that, so a reconnect with no earlier disconnect is logged but not forwarded.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.util.Log;

final class LiveSessionInteractorImplConnectionEventListener implements LiveSessionEvents.OnConnectionEventListener {
    private LiveSessionInteractorImpl impl;
    /**
     * Set only by onDisconnected and never cleared here. Once true, every later reconnect is
     * forwarded.
     */
    private boolean disconnected;

    LiveSessionInteractorImplConnectionEventListener(LiveSessionInteractorImpl impl) {
        this.impl = impl;
        this.disconnected = false;
    }

    @Override
    public final void onDisconnected() {
        Log.d(LiveSessionInteractorImpl.TAG, "onDisconnected ");
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onDisconnected");
        if (this.impl.sessionEventListener != null) {
            this.impl.sessionEventListener.onSessionDisconnected();
        }
        // The flag is set after the listener is notified, so the listener sees the disconnect
        // before a reconnect can be forwarded.
        this.disconnected = true;
    }

    @Override
    public final void onReconnected() {
        Log.d(LiveSessionInteractorImpl.TAG, "onReconnected ");
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onReconnected isDisconnected=" + this.disconnected);
        // Both conditions are needed: a missing listener or no earlier disconnect means nothing is
        // forwarded.
        if (this.impl.sessionEventListener != null && this.disconnected) {
            this.impl.sessionEventListener.onSessionReconnected();
        }
    }

    @Override
    public final void onReconnectingTimeout() {
        Log.d(LiveSessionInteractorImpl.TAG, "onReconnectingTimeout");
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onReconnectingTimeout");
        if (this.impl.sessionEventListener != null) {
            this.impl.sessionEventListener.onSessionReconnectingTimeout();
        }
    }
}
