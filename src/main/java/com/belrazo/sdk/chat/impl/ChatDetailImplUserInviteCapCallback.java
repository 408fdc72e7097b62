/*
 * Runs after the user-capability fetch for a mixed-user invite: it applies the member limit when
 * the current user owns the chat, groups the users by orgId and sends the invitation through
 * chatDetail.binderInteractor. It reads chatDetail.userBinder captured at construction.
 * ChatDetailImplUserInviteResultCallback reports the result through this object's callback field.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

final class ChatDetailImplUserInviteCapCallback implements Interactor.Callback {
   private ChatDetailImpl chatDetail;
   /**
    * Package-visible so ChatDetailImplUserInviteResultCallback can report to the same caller.
    */
   final ApiCallback callback;
   private List users;

   ChatDetailImplUserInviteCapCallback(ChatDetailImpl chatDetail, List users, ApiCallback callback) {
      this.chatDetail = chatDetail;
      this.users = users;
      this.callback = callback;
   }

   @Override
   public final void onCompleted(Object result) {
      // Non-owners, or a missing userBinder, skip the limit and go straight to grouping and
      // inviting.
      if(this.chatDetail.userBinder != null && this.chatDetail.userBinder.isOwner()) {
         List<BinderMember> members = this.chatDetail.userBinder.getInnerBinder().getMembers();
         int count = 0;
         for(User user : (List<User>)this.users) {
            for(BinderMember member : members) {
               // A pair counts only when the orgId and the uniqueId both differ, compared with the
               // null-safe commons-lang3 equals. Example: 2 users and 3 members sharing neither id
               // give count 6.
               if(!StringUtils.equals(user.getOrgId(), member.getOrgId()) && !StringUtils.equals(user.getUniqueId(), member.getUniqueId())) {
                  ++count;
               }
            }
         }

         long boardUsersMax = UserCapUtil.getBoardUsersMax();
         // With limit 5, count 2 and 3 users, 4 < 5 holds, so code 4 is reported and nothing is
         // invited.
         if(boardUsersMax > 0L && boardUsersMax - 1L < (this.users.size() + count)) {
            Log.e(ChatDetailImpl.TAG, "inviteWithUsers: exceeded max user limit");
            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
            this.callback.onError(4, errorMessage);
            return;
         }
      }

      // Users are grouped by orgId in list order: (A,u1), (B,u2), (A,u3) become {A:[u1,u3],
      // B:[u2]}.
      Map<String, List<String>> orgIds = new HashMap<>();
      for(User user : (List<User>)this.users) {
         String orgId = user.getOrgId();
         String uniqueId = user.getUniqueId();
         if(orgIds.keySet().contains(orgId)) {
            orgIds.get(orgId).add(uniqueId);
         } else {
            List<String> uniqueIds = new ArrayList<>();
            uniqueIds.add(uniqueId);
            orgIds.put(orgId, uniqueIds);
         }
      }

      InviteesVO invitees = new InviteesVO();
      invitees.setOrgIds(orgIds);
      this.chatDetail.binderInteractor.inviteMembers(invitees, 200, null, true, true, new ChatDetailImplUserInviteResultCallback(this));
   }

   @Override
   public final void onError(int errorCode, String message) {
      Log.e(ChatDetailImpl.TAG, "inviteWithUsers: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, message);
      int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
      String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
      this.callback.onError(sdkErrorCode, errorMessage);
   }
}
