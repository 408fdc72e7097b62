package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** A message sent in a chat is listed; edited, it shows the new text; deleted, it leaves the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest extends ChatTestBase {

    @Test
    public void sendEditAndDeleteAMessage() throws Exception {
        ChatFragment chat = openNewChat("Standup");
        BinderFeed sent = send(chat, "Hello team");
        chat.mPresenter.updateCommentOffline(sent, "Hello everyone", null);
        assertTrue(waitFor(() -> listed(chat, "Hello everyone")));

        chat.mPresenter.deleteFeed(sent, false);
        assertTrue(waitFor(() -> !listed(chat, "Hello everyone")));
    }
}
