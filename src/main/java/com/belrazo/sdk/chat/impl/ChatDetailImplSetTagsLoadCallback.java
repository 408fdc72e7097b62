/*
 * Continues a tag update once the binder has loaded: it copies the caller's tags under prefixed
 * keys and passes them to createUniqueTags on the shared interactor.
 * ChatDetailImplSetTagsResultCallback reports the outcome through the callback field.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ChatDetailImplSetTagsLoadCallback implements ApiCallback {
   private ChatDetailImpl chatDetail;
   /**
    * Package-visible so ChatDetailImplSetTagsResultCallback can report to the same caller.
    */
   final ApiCallback callback;
   private Map tags;

   ChatDetailImplSetTagsLoadCallback(ChatDetailImpl chatDetail, Map tags, ApiCallback callback) {
      this.chatDetail = chatDetail;
      this.tags = tags;
      this.callback = callback;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "setTags: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "setTags() load success.");
      HashMap prefixedTags = new HashMap();
      Iterator iterator = this.tags.keySet().iterator();

      // Example: {"owner": "x", "team": "y"} becomes {"API_owner": "x", "API_team": "y"}; keys and
      // values must be Strings, or the casts throw ClassCastException.
      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         String value = (String)this.tags.get(key);
         prefixedTags.put("API_" + key, value);
      }

      this.chatDetail.binderInteractor.createUniqueTags(prefixedTags, new ChatDetailImplSetTagsResultCallback(this));
   }
}
