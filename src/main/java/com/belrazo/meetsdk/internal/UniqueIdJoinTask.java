/*
 * Holds the unique-id credentials for a join until the SDK reports CONNECTED, then starts the
 * unique-id login whose result UniqueIdConnectCallback handles; the manager, session id and
 * timeout stay package-visible for those callbacks.
 */
package com.belrazo.meetsdk.internal;

final class UniqueIdJoinTask implements MxSessionManager.ConnectedTask {
    final MxSessionManager manager;
    final String sessionId;
    final Runnable timeoutTask;
    private String orgId;
    private String clientId;
    private String clientSecret;
    private String uniqueId;

    UniqueIdJoinTask(MxSessionManager manager, String clientId, String clientSecret, String orgId,
                     String uniqueId, String sessionId, Runnable timeoutTask) {
        this.manager = manager;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.orgId = orgId;
        this.uniqueId = uniqueId;
        this.sessionId = sessionId;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void onConnected() {
        // pendingTask is cleared right after this call, so a later reconnect does not log in
        // again.
        manager.loginModule.connectWithUniqueId(clientId, clientSecret,
                orgId, uniqueId, new UniqueIdConnectCallback(this));
    }
}
