/*
 * Queued by joinSessionAsAnonymousUser until the SDK reports CONNECTED; it then logs out on the
 * login module, and AnonymousLogoutCallback joins the session afterwards.
 */
package com.belrazo.meetsdk.internal;

final class AnonymousLogoutTask implements MxSessionManager.ConnectedTask {
    final MxSessionManager manager;
    final String sessionId;
    final Runnable timeoutTask;

    AnonymousLogoutTask(MxSessionManager manager, String sessionId, Runnable timeoutTask) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void onConnected() {
        manager.loginModule.logout(new AnonymousLogoutCallback(this));
    }
}
