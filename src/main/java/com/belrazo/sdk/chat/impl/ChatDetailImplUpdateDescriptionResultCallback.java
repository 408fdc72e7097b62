/*
 * Relays the updateDescription outcome to the caller held by the parent load callback, converting
 * errors to SDK codes and messages.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplUpdateDescriptionResultCallback implements Interactor.Callback {
   private ChatDetailImplUpdateDescriptionLoadCallback parent;

   ChatDetailImplUpdateDescriptionResultCallback(ChatDetailImplUpdateDescriptionLoadCallback parent) {
      this.parent = parent;
   }

   @Override
   public final void onCompleted(Object result) {
      // The interactor's Void result is passed through as is, rather than replaced with an
      // explicit null.
      Void response = (Void)result;
      Log.i(ChatDetailImpl.TAG, "updateChatDescription() updateDescription() success!");
      this.parent.callback.onCompleted(response);
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "updateChatDescription() updateDescription() failed, errorCode={}, message={}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.parent.callback.onError(sdkErrorCode, sdkErrorMessage);
   }
}
