/*
 * Continues a topic change once the binder has loaded, renaming the binder to the stored topic.
 * Load failures reach the caller as converted SDK errors.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

/**
 * Load callback for updateChatTopic. callback stays package-visible for ChatDetailImplUpdateTopicResultCallback.
 */
final class ChatDetailImplUpdateTopicLoadCallback implements ApiCallback {
   private String topic;
   private ChatDetailImpl chatDetail;
   final ApiCallback callback;

   ChatDetailImplUpdateTopicLoadCallback(ChatDetailImpl chatDetail, String topic, ApiCallback callback) {
      this.chatDetail = chatDetail;
      this.topic = topic;
      this.callback = callback;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "updateChatTopic() loadBinder() failed, errorCode={}, message={}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "updateChatTopic() loadBinder() success!");
      // renameBinder starts only after a successful load; its outcome is relayed by the result
      // callback.
      this.chatDetail.binderInteractor.renameBinder(this.topic, new ChatDetailImplUpdateTopicResultCallback(this));
   }
}
