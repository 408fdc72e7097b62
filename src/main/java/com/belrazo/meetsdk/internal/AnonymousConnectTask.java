/*
 * Holds the app-provided session config until the caller's SDK reports CONNECTED, then joins
 * directly through joinSessionForApp with no login step, reporting through
 * AnonymousDirectJoinCallback.
 */
package com.belrazo.meetsdk.internal;

final class AnonymousConnectTask implements MxSessionManager.ConnectedTask {
    final MxSessionManager manager;
    final Runnable timeoutTask;
    private MxSessionProvider.MxSessionConfig config;

    AnonymousConnectTask(MxSessionManager manager, MxSessionProvider.MxSessionConfig config, Runnable timeoutTask) {
        this.manager = manager;
        this.config = config;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void onConnected() {
        manager.joinSessionForApp(config, manager,
                new AnonymousDirectJoinCallback(this));
    }
}
