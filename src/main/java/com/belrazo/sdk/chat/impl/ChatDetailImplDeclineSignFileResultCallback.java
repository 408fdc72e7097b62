/*
 * Relays the declineSignatureFile outcome to the caller held by the parent load callback,
 * converting errors to SDK codes and messages.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplDeclineSignFileResultCallback implements Interactor.Callback {
   private ChatDetailImplDeclineSignFileLoadCallback parent;

   ChatDetailImplDeclineSignFileResultCallback(ChatDetailImplDeclineSignFileLoadCallback parent) {
      this.parent = parent;
   }

   @Override
   public final void onCompleted(Object result) {
      // The cast only types the value for logging; the caller receives null regardless of what the
      // interactor returned.
      Void response = (Void)result;
      Log.i(ChatDetailImpl.TAG, "declineSignFile - onCompleted() called with: response = {}", response);
      this.parent.callback.onCompleted(null);
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "declineSignFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.parent.callback.onError(sdkErrorCode, sdkErrorMessage);
   }
}
