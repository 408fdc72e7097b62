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
        chat.mPresenter.createCommentOffline("Hello team", null, 0, null, null);
        assertTrue(waitFor(() -> listed(chat, "Hello team")));

        BinderFeed sent = null;
        for (int i = 0; i < chat.chatAdapter.getCount(); i++) {
            BinderFeed feed = chat.chatAdapter.getItem(i).getOriginalFeed();
            if (com.belrazo.binder.ui.util.BinderFeedUtil.getFullFeedContent(feed).contains("Hello team")) {
                sent = feed;
            }
        }
        chat.mPresenter.updateCommentOffline(sent, "Hello everyone", null);
        assertTrue(waitFor(() -> listed(chat, "Hello everyone")));

        chat.mPresenter.deleteFeed(sent, false);
        assertTrue(waitFor(() -> !listed(chat, "Hello everyone")));
    }
}
