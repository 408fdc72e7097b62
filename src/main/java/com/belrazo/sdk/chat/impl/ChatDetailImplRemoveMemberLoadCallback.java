/*
 * Continues a member removal once the binder has loaded: it finds the member whose uniqueId and
 * orgId both match and asks the shared interactor to remove it. A missing member is reported as
 * code 7. ChatDetailImplRemoveMemberResultCallback relays the removal outcome through the callback
 * field.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.Iterator;

final class ChatDetailImplRemoveMemberLoadCallback implements ApiCallback {
   private ChatDetailImpl chatDetail;
   /**
    * Package-visible so the result callback can report to the same caller.
    */
   final ApiCallback callback;
   private String orgId;
   private String uniqueId;

   ChatDetailImplRemoveMemberLoadCallback(ChatDetailImpl chatDetail, String uniqueId, String orgId, ApiCallback callback) {
      this.chatDetail = chatDetail;
      this.uniqueId = uniqueId;
      this.orgId = orgId;
      this.callback = callback;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "removeMember: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "removeMember() load success.");
      Iterator<BinderMember> iterator = this.chatDetail.binderInteractor.getBinder().getMembers().iterator();

      BinderMember member;
      // Each pass either reports code 7 and returns once the list is exhausted, or takes the next
      // member; the loop exits at the first member matching both ids. uniqueId and orgId must be
      // non-null because equals is called on them.
      do {
         if(!iterator.hasNext()) {
            Log.e(ChatDetailImpl.TAG, "removeMember: Can't find the member with uniqueId = {} and orgId = {}", this.uniqueId, this.orgId);
            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(7);
            this.callback.onError(7, errorMessage);
            return;
         }

         member = iterator.next();
      } while(!this.uniqueId.equals(member.getUniqueId()) || !this.orgId.equals(member.getOrgId()));

      this.chatDetail.binderInteractor.removeMember(member, new ChatDetailImplRemoveMemberResultCallback(this));
   }
}
