/*
 * Continues a description update once the binder has loaded, sending the stored description
 * through the shared interactor. Load failures reach the caller as converted SDK errors.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

/**
 * Load callback for updateChatDescription. callback is package-visible so ChatDetailImplUpdateDescriptionResultCallback can
 * report to the same caller.
 */
final class ChatDetailImplUpdateDescriptionLoadCallback implements ApiCallback {
   private String description;
   private ChatDetailImpl chatDetail;
   final ApiCallback callback;

   ChatDetailImplUpdateDescriptionLoadCallback(ChatDetailImpl chatDetail, String description, ApiCallback callback) {
      this.chatDetail = chatDetail;
      this.description = description;
      this.callback = callback;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "updateChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "updateChatDescription() loadBinder() success!");
      // The update request goes out only on this success path, so a failed load never changes the
      // description.
      this.chatDetail.binderInteractor.updateDescription(this.description, new ChatDetailImplUpdateDescriptionResultCallback(this));
   }
}
