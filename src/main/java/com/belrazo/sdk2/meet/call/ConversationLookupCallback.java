/*
 * Handles the conversation lookup started by checkPrivateChatExisting2. When any binder comes
 * back, the first one goes to the caller's callback. A null or empty list instead starts a new
 * conversation with the same invitees, and StartConversationCallback reports that outcome through
 * this object's callback. Errors are logged and forwarded, and a null callback is skipped.
 */
package com.belrazo.sdk2.meet.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.util.Log;

import java.util.List;

final class ConversationLookupCallback implements Interactor.Callback<List<UserBinder>> {
    /**
     * Package-visible so that StartConversationCallback can reach it; it may be null.
     */
    final Interactor.Callback<UserBinder> callback;
    private InviteesVO inviteeVO;
    private UserBindersInteractor interactor;

    ConversationLookupCallback(Interactor.Callback<UserBinder> callback,
                               UserBindersInteractor interactor, InviteesVO vo) {
        this.callback = callback;
        this.interactor = interactor;
        this.inviteeVO = vo;
    }

    @Override
    public void onCompleted(List<UserBinder> binders) {
        if (binders != null && !binders.isEmpty()) {
            UserBinder binder = binders.get(0);
            if (callback != null) {
                callback.onCompleted(binder);
            }

            return;
        }

        interactor.startConversation(inviteeVO, true, new StartConversationCallback(this));
    }

    @Override
    public final void onError(int errorCode, String errorMsg) {
        Log.e(CallToMeetPresenter.TAG, "onError: errorCode={}, message={}", errorCode, errorMsg);
        if(callback != null) {
            callback.onError(errorCode, errorMsg);
        }
    }
}
