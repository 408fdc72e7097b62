/*
 * Finishes a chat duplication by wrapping the new binder for the caller, or by converting the
 * failure to an SDK error.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplDuplicateChatResultCallback implements Interactor.Callback {
   private ChatDetailImplDuplicateChatLoadCallback parent;

   ChatDetailImplDuplicateChatResultCallback(ChatDetailImplDuplicateChatLoadCallback parent) {
      this.parent = parent;
   }

   @Override
   public final void onCompleted(Object result) {
      // The result must be a UserBinder, since it is cast directly and then wrapped in a new
      // ChatImpl.
      UserBinder binder = (UserBinder)result;
      Log.i(ChatDetailImpl.TAG, "duplicateChat() duplicateBinder() success!");
      this.parent.callback.onCompleted(new ChatImpl(binder));
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "duplicateChat() duplicateBinder() failed, errorCode={}, message={}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.parent.callback.onError(sdkErrorCode, sdkErrorMessage);
   }
}
