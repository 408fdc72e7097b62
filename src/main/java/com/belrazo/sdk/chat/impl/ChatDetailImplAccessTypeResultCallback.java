/*
 * Relays the changeMemberRole outcome to the caller held by the parent load callback. Errors are
 * converted to an SDK code and message, and success reports null.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplAccessTypeResultCallback implements Interactor.Callback {
   private ChatDetailImplAccessTypeLoadCallback parent;

   ChatDetailImplAccessTypeResultCallback(ChatDetailImplAccessTypeLoadCallback parent) {
      this.parent = parent;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "updateUserAccessType() change member role - onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.parent.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "updateUserAccessType - onCompleted() called");
      // The interactor's result is not inspected; reaching onCompleted alone signals success.
      this.parent.callback.onCompleted(null);
   }
}
