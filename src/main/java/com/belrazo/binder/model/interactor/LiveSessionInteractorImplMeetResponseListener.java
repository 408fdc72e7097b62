/*
 * Turns the SDK's reply to a meet request into a UserBinder for the caller. On success it builds
 * the binder from the "id" in the response data and sets the current SDK user id as its object id.
 * On failure it passes the error code and description to the callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

final class LiveSessionInteractorImplMeetResponseListener implements MxBinderSdk.OnResponseListener {
    private LiveSessionInteractorImpl impl;
    private Interactor.Callback callback;

    LiveSessionInteractorImplMeetResponseListener(LiveSessionInteractorImpl impl, Interactor.Callback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public final void onResponse(JsonResponse response, String displayValue) {
        // Only the SUCCESS code type counts as success; any other code type goes to onError.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            UserBinder result = null;
            JsonResponseData datas = response.getDatas();
            // With no response data the call still succeeds, but onCompleted receives null instead
            // of a binder.
            if (datas != null) {
                String meetId = datas.stringValueWithKey("id");
                result = new UserBinder();
                result.setId(meetId);
                result.setObjectId(this.impl.sdk.getUserId());
            }
            if (this.callback != null) {
                this.callback.onCompleted(result);
                return;
            }
            return;
        }
        // A null callback means both success and error are dropped without notice.
        if (this.callback != null) {
            this.callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
