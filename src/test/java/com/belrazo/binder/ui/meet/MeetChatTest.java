package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Chat in a meet: a sent message comes back in the meet's messages, as mine. */
@RunWith(RobolectricTestRunner.class)
public class MeetChatTest extends MeetTestBase {

    @Test
    public void sentMessageIsListed() throws Exception {
        startMeetNow();
        LiveMeetManager.getInst().joinChat();
        assertTrue(waitFor(() -> LiveMeetManager.getInst().getChatProvider() != null));
        ChatProvider chat = LiveMeetManager.getInst().getChatProvider();
        await(cb -> chat.sendMessage("Hello all", cb));
        assertTrue(waitFor(() -> {
            for (ChatMessage m : chat.getMessages()) {
                if ("Hello all".equals(m.getMessage())) {
                    return m.getSender() != null && m.getSender().isMyself(); // my own message, on my side
                }
            }
            return false;
        }));
    }
}
