/*
 * Handles the reply to the token LOGIN request from MxLoginImpl.loginWithToken. A SUCCESS code
 * sets the shared status to Logined and completes the callback with null. Any other code resets
 * the status to None and fails the callback with error 257 and the response text.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.util.Log;

final class TokenLoginResponseListener implements MxBinderSdk.OnResponseListener {
    TokenLoginResponseListener(MxLoginImpl loginImpl, ApiCallback callback) {

        this.loginImpl = loginImpl;
        this.callback = callback;
    }

    private MxLoginImpl loginImpl;
    private ApiCallback callback;

    @Override
    public void onResponse(JsonResponse rsp, String reqId) {
        Log.w("loginWithOrgId()", "response={}" + rsp);
        if (rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            loginImpl.loginStatus = MxLoginImpl.LoginStatus.Logined;
            callback.onCompleted(null);
        } else {
            loginImpl.loginStatus = MxLoginImpl.LoginStatus.None;
            callback.onFailed(SessionErrorImp.getError(257,
                rsp.toString()));
        }
    }
}
