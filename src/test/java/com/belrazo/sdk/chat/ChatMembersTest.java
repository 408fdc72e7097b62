package com.belrazo.sdk.chat;

import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A chat's members and their roles. */
@RunWith(RobolectricTestRunner.class)
public class ChatMembersTest extends CollabTestBase {

    private static ChatMember member(List<ChatMember> members, String uniqueId) {
        return members.stream().filter(m -> uniqueId.equals(m.getUniqueId())).findFirst().get();
    }

    @Test
    public void ownerCanMakeAMemberAViewer() throws Exception {
        startLinked();
        BelrazoChatManager manager = BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
        Chat chat = result(cb -> manager.getChatRepo().startIndividualChat("bob", "", cb));
        assertTrue(chat.isIndividualChat());
        List<ChatMember> members = result(cb -> chat.getChatDetail().getMembers(cb));
        assertEquals(2, members.size());
        assertEquals(Chat.MemberAccessType.EDITOR, member(members, "bob").getAccessType());

        CollabTestBase.<Void>result(cb -> chat.getChatDetail().updateUserAccessType(member(members, "bob"), Chat.MemberAccessType.VIEWER, cb));
        List<ChatMember> after = result(cb -> chat.getChatDetail().getMembers(cb));
        assertEquals(Chat.MemberAccessType.VIEWER, member(after, "bob").getAccessType());

        Chat again = result(cb -> manager.getChatRepo().startIndividualChat("bob", "", cb));
        assertEquals("one conversation per pair", chat.getId(), again.getId());
    }
}
