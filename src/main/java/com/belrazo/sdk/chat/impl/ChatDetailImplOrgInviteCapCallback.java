/*
 * Runs after the user-capability fetch for an org invite: it applies the member limit when the
 * current user owns the chat, then builds the invitee object and sends the invitation through
 * chatDetail.binderInteractor. It reads chatDetail.userBinder, which was captured when
 * ChatDetailImpl was built. ChatDetailImplOrgInviteResultCallback reports the final result through
 * this object's callback field.
 */
package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatDetailImplOrgInviteCapCallback implements Interactor.Callback {
   private List uniqueIds;
   private ChatDetailImpl chatDetail;
   /**
    * Package-visible so ChatDetailImplOrgInviteResultCallback can report to the same caller.
    */
   final ApiCallback callback;
   private String orgId;

   ChatDetailImplOrgInviteCapCallback(ChatDetailImpl chatDetail, String orgId, List uniqueIds, ApiCallback callback) {
      this.chatDetail = chatDetail;
      this.orgId = orgId;
      this.uniqueIds = uniqueIds;
      this.callback = callback;
   }

   @Override
   public final void onCompleted(Object result) {
      // The limit check applies only to an existing userBinder that marks the current user as
      // owner; otherwise the invite is sent unchecked.
      if(this.chatDetail.userBinder != null && this.chatDetail.userBinder.isOwner()) {
         List<BinderMember> members = this.chatDetail.userBinder.getInnerBinder().getMembers();
         int count = 0;
         for(BinderMember member : members) {
            // For each member outside the requested org, every requested uniqueId differing from
            // that member's uniqueId adds one. Example: 2 such members and 3 unmatched ids give
            // count 6.
            if(!StringUtils.equals(this.orgId, member.getOrgId())) {
               for(String uniqueId : (List<String>)this.uniqueIds) {
                  if(!StringUtils.equals(uniqueId, member.getUniqueId())) {
                     ++count;
                  }
               }
            }
         }

         long boardUsersMax = UserCapUtil.getBoardUsersMax();
         // A limit of zero or less skips the check. Example: limit 8, count 4 and 4 ids gives 7 <
         // 8, so the call is refused with code 4.
         if(boardUsersMax > 0L && boardUsersMax - 1L < (this.uniqueIds.size() + count)) {
            Log.e(ChatDetailImpl.TAG, "inviteUsersWithOrgId: exceeded max user limit");
            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
            this.callback.onError(4, errorMessage);
            return;
         }
      }

      InviteesVO invitees = new InviteesVO();
      // A null or empty orgId sends the ids as bare unique ids; otherwise they are mapped under
      // that org.
      if(!TextUtils.isEmpty(this.orgId)) {
         Map<String, List<String>> orgIds = new HashMap<>();
         orgIds.put(this.orgId, this.uniqueIds);
         invitees.setOrgIds(orgIds);
      } else {
         invitees.setUniqueIds(this.uniqueIds);
      }

      this.chatDetail.binderInteractor.inviteMembers(invitees, 200, null, true, true, new ChatDetailImplOrgInviteResultCallback(this));
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "inviteUsersWithOrgId: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, sdkErrorMessage);
   }
}
