/*
 * Continues a chat duplication after the source binder has loaded, asking the shared interactor to
 * copy it under the stored name. Load failures go to the caller as converted SDK errors.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplDuplicateChatLoadCallback implements ApiCallback {
   private String name;
   private ChatDetailImpl chatDetail;
   /**
    * Package-visible so ChatDetailImplDuplicateChatResultCallback can deliver the new chat to this
    * caller.
    */
   final ApiCallback callback;

   ChatDetailImplDuplicateChatLoadCallback(ChatDetailImpl chatDetail, String name, ApiCallback callback) {
      this.chatDetail = chatDetail;
      this.name = name;
      this.callback = callback;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "duplicateChat() loadBinder() failed, errorCode={}, message={}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "duplicateChat() loadBinder() success!");
      // The duplicate is made after the fresh load, and ChatDetailImplDuplicateChatResultCallback hands the new chat to
      // callback.
      this.chatDetail.binderInteractor.duplicateBinder(this.name, new ChatDetailImplDuplicateChatResultCallback(this));
   }
}
