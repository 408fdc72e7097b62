/*
 * Relays the renameBinder outcome to the caller held by the parent load callback; success reports
 * null and errors are converted.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplUpdateTopicResultCallback implements Interactor.Callback {
   private ChatDetailImplUpdateTopicLoadCallback parent;

   ChatDetailImplUpdateTopicResultCallback(ChatDetailImplUpdateTopicLoadCallback parent) {
      this.parent = parent;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "updateChatTopic() renameBinder() failed, errorCode={}, message={}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.parent.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "updateChatTopic() renameBinder() success!");
      this.parent.callback.onCompleted(null);
   }
}
