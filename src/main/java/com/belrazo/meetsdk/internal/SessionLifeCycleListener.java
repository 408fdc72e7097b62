/*
 * Reacts to the end of a session joined through one of the login-based paths. Both events tear
 * down everything the manager created for it: the session core is cleaned, the login module
 * disconnects and LogoutCallback then cleans it and the SDK, and the related manager fields are
 * cleared. A failed end also records the ghost session so checkGhostMeets can later end or leave
 * it.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.util.Log;

final class SessionLifeCycleListener implements MxSessionProvider.OnLifeCycleEventListener {
    private MxSessionManager manager;

    SessionLifeCycleListener(MxSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSessionEnded() {
        Log.w(MxSessionManager.TAG, "joinSession OnLifeCycleListener.onSessionEnded");

        Log.d(MxSessionManager.TAG, "cleanup start");
        if (manager.sessionCore != null) {
            manager.sessionCore.cleanup();
            manager.sessionCore = null;
        }

        // Captured before the fields are nulled, so the asynchronous disconnect result cleans
        // these exact instances.
        MxLoginImpl loginModuleTmp = manager.loginModule;
        MxBinderSdk sdkTmp = manager.binderSdk;
        if (loginModuleTmp != null) {
            loginModuleTmp.disconnect(new LogoutCallback(manager, loginModuleTmp, sdkTmp));
        }
        manager.loginModule = null;
        manager.binderSdk = null;
        manager.sessionListener = null;
        manager.pendingTask = null;
        Log.i(MxSessionManager.TAG, "cleanup end");
    }

    @Override
    public void onSessionEndFailed(MxSession.GhostSession ghostSession, int code, String message) {
        Log.e(MxSessionManager.TAG, "onSessionEndFailed: code={}, message={}", code, message);
        // contains keeps an equal session from being queued twice; offer on the five-slot queue
        // returns false when it is full, so further ghost sessions are dropped without notice.
        if (!manager.ghostSessions.contains(ghostSession)) {
            Log.i(MxSessionManager.TAG, "onSessionEndFailed: ghost session found, session={}", ghostSession);
            manager.ghostSessions.offer(ghostSession);
        }

        Log.d(MxSessionManager.TAG, "cleanup start");
        if (manager.sessionCore != null) {
            manager.sessionCore.cleanup();
            manager.sessionCore = null;
        }

        MxLoginImpl loginModuleTmp = manager.loginModule;
        MxBinderSdk sdkTmp = manager.binderSdk;
        if (loginModuleTmp != null) {
            loginModuleTmp.disconnect(new LogoutCallback(manager, loginModuleTmp, sdkTmp));
        }
        manager.loginModule = null;
        manager.binderSdk = null;
        manager.sessionListener = null;
        manager.pendingTask = null;
        Log.i(MxSessionManager.TAG, "cleanup end");
    }
}
