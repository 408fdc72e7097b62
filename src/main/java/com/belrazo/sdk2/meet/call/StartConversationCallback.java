/*
 * Forwards the result or error of starting a new conversation to the caller's callback held by
 * ConversationLookupCallback. Errors are logged, and nothing is forwarded when that callback is
 * null.
 */
package com.belrazo.sdk2.meet.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

final class StartConversationCallback implements Interactor.Callback<UserBinder> {
    /**
     * Its callback is read when the result arrives, not copied at construction.
     */
    private ConversationLookupCallback outer;

    StartConversationCallback(ConversationLookupCallback callback) {
        this.outer = callback;
    }

    @Override
    public final void onCompleted(UserBinder conv) {
        if(outer.callback != null) {
            outer.callback.onCompleted(conv);
        }
    }

    @Override
    public final void onError(int errorCode, String errorMsg) {
        Log.e(CallToMeetPresenter.TAG, "onError: errorCode={}, message={}", errorCode, errorMsg);
        if(outer.callback != null) {
            outer.callback.onError(errorCode, errorMsg);
        }
    }
}
