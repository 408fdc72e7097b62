/*
 * Carries an access-token join until the SDK reports CONNECTED, then starts the token login; the
 * token stays private while the manager, session id and timeout are read by the callbacks.
 */
package com.belrazo.meetsdk.internal;

final class AccessTokenJoinTask implements MxSessionManager.ConnectedTask {
    final MxSessionManager manager;
    final String sessionId;
    final Runnable timeoutTask;
    private String accessToken;

    AccessTokenJoinTask(MxSessionManager manager, String accessToken, String sessionId, Runnable timeoutTask) {
        this.manager = manager;
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void onConnected() {
        manager.loginModule.connectWithAccessToken(accessToken, new AccessTokenConnectCallback(this));
    }
}
