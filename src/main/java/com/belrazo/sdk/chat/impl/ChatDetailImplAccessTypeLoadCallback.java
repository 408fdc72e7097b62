/*
 * Continues a member-role change once the chat's binder has loaded. It finds the member whose
 * orgId and uniqueId match the user, maps the requested access type to a numeric role, and asks
 * chatDetail.binderInteractor to change it. It relies on the load that invokes it having filled
 * that interactor with the chat's binder. The outcome is reported by
 * ChatDetailImplAccessTypeResultCallback, which reaches the caller through this object's callback
 * field.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

final class ChatDetailImplAccessTypeLoadCallback implements ApiCallback {
   private Chat.MemberAccessType accessType;
   private User user;
   private ChatDetailImpl chatDetail;
   /**
    * Package-visible so ChatDetailImplAccessTypeResultCallback can report to the same caller.
    */
   final ApiCallback callback;

   ChatDetailImplAccessTypeLoadCallback(ChatDetailImpl chatDetail, User user, ApiCallback callback, Chat.MemberAccessType accessType) {
      this.chatDetail = chatDetail;
      this.user = user;
      this.callback = callback;
      this.accessType = accessType;
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "updateUserAccessType() loadBinder() failed, errorCode={}, message={}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, sdkErrorMessage);
   }

   @Override
   public final void onCompleted(Object result) {
      Log.i(ChatDetailImpl.TAG, "updateUserAccessType() loadBinder() success!");
      Iterator<BinderMember> iterator = this.chatDetail.binderInteractor.getBinder().getMembers().iterator();

      BinderMember member;
      // The loop ends either with member null once the iterator is exhausted, or at the first
      // member matching both ids. Example: members (o1,u1),(o2,u2) and user (o2,u2) skip the first
      // and stop on the second.
      do {
         if(!iterator.hasNext()) {
            member = null;
            break;
         }

         member = iterator.next();
      } while(!StringUtils.equals(member.getOrgId(), this.user.getOrgId()) || !StringUtils.equals(member.getUniqueId(), this.user.getUniqueId()));

      if(null == member) {
         Log.e(ChatDetailImpl.TAG, "updateUserAccessType() - the user is not found.");
         this.callback.onError(7, "Some object related with the request is invalid");
      } else {
         int role;
         // OWNER maps to 300, EDITOR to 200 and VIEWER to 100; any other constant takes the
         // default of 0.
         switch(this.accessType) {
         case OWNER:
            role = 300;
            break;
         case EDITOR:
            role = 200;
            break;
         case VIEWER:
            role = 100;
            break;
         default:
            role = 0;
         }

         this.chatDetail.binderInteractor.changeMemberRole(member, role, new ChatDetailImplAccessTypeResultCallback(this));
      }

   }
}
