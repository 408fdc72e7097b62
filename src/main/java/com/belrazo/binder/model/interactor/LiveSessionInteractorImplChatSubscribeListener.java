/*
 * Feeds chat-message subscription results into the shared LiveSessionInteractorImpl. Both the
 * execute reply and later responses go to handleCommentsResponse when the request succeeded. Any
 * other reply is only logged as a warning, and nothing is passed on.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

final class LiveSessionInteractorImplChatSubscribeListener implements MxBinderSdk.OnSubscribeListener {
    private LiveSessionInteractorImpl impl;

    LiveSessionInteractorImplChatSubscribeListener(LiveSessionInteractorImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onExecute(JsonResponse response, String displayValue) {
        // onExecute and onResponse take the same path, so the handler has to accept both the first
        // reply and later pushes.
        if (response.isRequestSuccess()) {
            this.impl.handleCommentsResponse(response.getDatas());
        } else {
            Log.w(LiveSessionInteractorImpl.TAG, "subscribeChatMessages onExecute error!");
        }
    }

    @Override
    public final void onResponse(JsonResponse response, String displayValue) {
        if (response.isRequestSuccess()) {
            this.impl.handleCommentsResponse(response.getDatas());
        } else {
            Log.w(LiveSessionInteractorImpl.TAG, "subscribeChatMessages onResponse invalid response!");
        }
    }
}
