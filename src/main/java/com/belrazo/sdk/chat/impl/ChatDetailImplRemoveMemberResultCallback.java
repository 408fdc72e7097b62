/*
 * Relays the removeMember outcome to the caller held by the parent load callback; success reports
 * null and errors are converted.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplRemoveMemberResultCallback implements Interactor.Callback {
   private ChatDetailImplRemoveMemberLoadCallback parent;

   ChatDetailImplRemoveMemberResultCallback(ChatDetailImplRemoveMemberLoadCallback parent) {
      this.parent = parent;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "removeMember: onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.parent.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "removeMember: success");
      this.parent.callback.onCompleted(null);
   }
}
