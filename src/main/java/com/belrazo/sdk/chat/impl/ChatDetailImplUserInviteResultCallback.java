/*
 * Relays the result of a mixed-user invitation to the caller held by the parent cap callback;
 * success reports null and errors are converted to SDK codes and messages.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplUserInviteResultCallback implements Interactor.Callback {
   private ChatDetailImplUserInviteCapCallback parent;

   ChatDetailImplUserInviteResultCallback(ChatDetailImplUserInviteCapCallback parent) {
      this.parent = parent;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "inviteWithUsers: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.parent.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "inviteWithUsers success");
      this.parent.callback.onCompleted(null);
   }
}
