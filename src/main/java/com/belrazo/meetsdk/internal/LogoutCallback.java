/*
 * Holds the login module and SDK captured before the manager cleared its fields, so the cleanup
 * after disconnect reaches those instances even if a later join has since installed new ones.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

//Cleans up the login module and the binder SDK once the disconnect has finished, whatever its result

final class LogoutCallback implements ApiCallback {
    private MxLoginImpl loginModule;
    private MxBinderSdk binderSdk;

    LogoutCallback(MxSessionManager manager, MxLoginImpl loginModuleTmp, MxBinderSdk sdkTmp) {
        loginModule = loginModuleTmp;
        binderSdk = sdkTmp;
    }

    @Override
    public void onFailed(SessionError error) {
        // Null references are skipped, and the login module is cleaned before the SDK.
        if (loginModule != null) {
            loginModule.cleanup();
        }
        if (binderSdk != null) {
            binderSdk.cleanup();
        }
    }

    @Override
    public void onCompleted(Object o) {
        if (loginModule != null) {
            loginModule.cleanup();
        }
        if (binderSdk != null) {
            binderSdk.cleanup();
        }
    }
}
