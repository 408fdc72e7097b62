package com.belrazo.sdk.chat;

import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chat list and a chat's data, as the phone app reads them through BelrazoChatManager. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest extends CollabTestBase {

    @Test
    public void aNewGroupChatIsListedWithItsData() throws Exception {
        startLinked();
        BelrazoChatManager manager = BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
        Chat chat = result(cb -> manager.getChatRepo().createGroupChat("Quarter plans", cb));
        assertEquals("Quarter plans", chat.getTopic());
        assertFalse(chat.isIndividualChat());
        assertTrue(manager.getGroupChats().stream().anyMatch(c -> c.getId().equals(chat.getId())));

        CollabTestBase.<Void>result(cb -> chat.getChatDetail().updateChatDescription("Sales and hiring", cb));
        assertEquals("Sales and hiring", CollabTestBase.<String>result(cb -> chat.getChatDetail().getChatDescription(cb)));
    }
}
