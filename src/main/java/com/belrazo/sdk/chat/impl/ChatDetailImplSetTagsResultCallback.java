/*
 * Relays the createUniqueTags outcome to the caller held by the parent load callback, converting
 * errors to SDK codes and messages.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

final class ChatDetailImplSetTagsResultCallback implements Interactor.Callback {
   private ChatDetailImplSetTagsLoadCallback parent;

   ChatDetailImplSetTagsResultCallback(ChatDetailImplSetTagsLoadCallback parent) {
      this.parent = parent;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "setTags() createTags onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.parent.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "setTags() createTags success");
      this.parent.callback.onCompleted(null);
   }
}
