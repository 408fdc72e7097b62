/*
 * Adapts a BinderMember into a ChatMember, fixing its access type and membership status once at
 * construction; the user fields come from UserImpl.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.impl.UserImpl;

public class ChatMemberImpl extends UserImpl implements ChatMember {

    private final Chat.MemberAccessType accessType;
    private final Chat.MemberStatus memberStatus;

    public ChatMemberImpl(BinderMember member) {
        super(member);

        // Checks run in the order owner, editor, viewer, so a member matching several takes the
        // first; NONE is used when none match.
        Chat.MemberAccessType type = Chat.MemberAccessType.NONE;
        if (member.isOwner()) {
            type = Chat.MemberAccessType.OWNER;
        } else if (member.isEditor()) {
            type = Chat.MemberAccessType.EDITOR;
        } else if (member.isViewer()) {
            type = Chat.MemberAccessType.VIEWER;
        }

        accessType = type;
        // Only status 0 means MEMBER; every other status gives INVITED, the same rule ChatImpl
        // uses for accepted.
        Chat.MemberStatus status = Chat.MemberStatus.INVITED;
        if (member.getStatus() == 0) {
            status = Chat.MemberStatus.MEMBER;
        }
        memberStatus = status;
    }

    @Override
    public Chat.MemberAccessType getAccessType() {
        return accessType;
    }

    @Override
    public Chat.MemberStatus getMemberStatus() {
        return memberStatus;
    }
}
