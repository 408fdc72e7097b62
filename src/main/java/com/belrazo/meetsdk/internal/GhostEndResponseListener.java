/*
 * Completes the ghost-session end request: a response that succeeded or is still pending counts as
 * done and completes with null, while any other response passes its error code and description to
 * the end callback's callback.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

final class GhostEndResponseListener implements MxBinderSdk.OnResponseListener {

    private GhostSessionEndCallback parent;

    GhostEndResponseListener(GhostSessionEndCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(JsonResponse resp, String element) {
        if (!resp.isRequestSuccess() && !resp.isRequestPending()) {
            parent.callback.onError(resp.getErrorCode(), resp.getErrorDescription());
        } else {
            parent.callback.onCompleted(null);
        }
    }
}
