/*
 * Relays the result of an org invitation to the caller held by the parent cap callback; success
 * reports null and errors are converted to SDK codes and messages.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplOrgInviteResultCallback implements Interactor.Callback {
   private ChatDetailImplOrgInviteCapCallback parent;

   ChatDetailImplOrgInviteResultCallback(ChatDetailImplOrgInviteCapCallback parent) {
      this.parent = parent;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "inviteUsersWithOrgId: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.parent.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "inviteUsersWithOrgId success");
      this.parent.callback.onCompleted(null);
   }
}
