/*
 * Continues a sign-file decline after the binder has loaded, passing the unwrapped signature file
 * and reason to the shared interactor. ChatDetailImplDeclineSignFileResultCallback then reports
 * the outcome to the same caller through the callback field.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplDeclineSignFileLoadCallback implements ApiCallback {
   private String reason;
   private SignFile signFile;
   private ChatDetailImpl chatDetail;
   /**
    * Package-visible so the result callback can report to the same caller.
    */
   final ApiCallback callback;

   ChatDetailImplDeclineSignFileLoadCallback(ChatDetailImpl chatDetail, SignFile signFile, String reason, ApiCallback callback) {
      this.chatDetail = chatDetail;
      this.signFile = signFile;
      this.reason = reason;
      this.callback = callback;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "declineSignFile() loadBinder() failed, errorCode={}, message={}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "declineSignFile() loadBinder() success!");
      // signFile must be a SignFileImpl, otherwise the cast throws ClassCastException.
      this.chatDetail.binderInteractor.declineSignatureFile(((SignFileImpl)this.signFile).getSignatureFile(), this.reason, new ChatDetailImplDeclineSignFileResultCallback(this));
   }
}
