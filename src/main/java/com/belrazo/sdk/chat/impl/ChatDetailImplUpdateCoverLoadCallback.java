/*
 * Continues a cover update once the binder has loaded, handing the file path to updateThumbnail on
 * the shared interactor. Load failures reach the caller as converted SDK errors.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplUpdateCoverLoadCallback implements ApiCallback {
   private String filePath;
   private ChatDetailImpl chatDetail;
   /**
    * Package-visible so the result callback can reach the same caller.
    */
   final ApiCallback callback;

   ChatDetailImplUpdateCoverLoadCallback(ChatDetailImpl chatDetail, String filePath, ApiCallback callback) {
      this.chatDetail = chatDetail;
      this.filePath = filePath;
      this.callback = callback;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "updateChatCover() loadBinder() failed, errorCode={}, message={}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "updateChatCover() loadBinder() success!");
      // The second argument is always null here. ChatDetailImplUpdateCoverResultCallback reports the outcome back to
      // callback.
      this.chatDetail.binderInteractor.updateThumbnail(this.filePath, null, new ChatDetailImplUpdateCoverResultCallback(this));
   }
}
