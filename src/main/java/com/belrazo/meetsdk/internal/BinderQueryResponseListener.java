/*
 * Turns the response to the meet-key board query sent by checkGhostMeets into a UserBinder for the
 * ghost-session end callback. A success with data yields a binder holding the response's id, with
 * the SDK's current user id as object id. A success without data completes with null. Any other
 * code passes the error code and description on.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

final class BinderQueryResponseListener implements MxBinderSdk.OnResponseListener {
    private MxSessionManager manager;
    private Interactor.Callback callback;

    BinderQueryResponseListener(MxSessionManager manager, Interactor.Callback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse resp, String element) {
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            UserBinder binder = null;
            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                binder = new UserBinder();
                binder.setId(datas.stringValueWithKey("id"));
                // Reads manager.binderSdk when the response arrives, not when the query was sent.
                binder.setObjectId(manager.binderSdk.getUserId());
            }
            if (callback != null) {
                callback.onCompleted(binder);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }
}
