package com.belrazo.binder.ui.chat;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;

import com.belrazo.binder.model.entity.BinderFeed;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message sent in a chat is listed; edited, it shows the new text; deleted, it leaves the chat.
 * Its edit, begun from its menu and saved, gives the input its send button back.
 * The emoji button shows the emoji grid, a picked emoji goes into the message, and a second tap hides the grid;
 * the attach panel opened in the grid's place stays.
 */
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

    @Test
    public void aMessageEditedFromItsMenuLeavesTheSendButton() throws Exception {
        ChatFragment chat = openNewChat("Standup");
        send(chat, "Hello team");
        idle(500);
        chat.chatListView.findViewById(R.id.tv_talk_content_flex).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if ("Edit".equals(String.valueOf(items.getItem(i)))) shadowOf(menu).clickOnItem(i);
        }
        chat.getView().findViewById(R.id.tv_save).performClick();
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.btn_send).getVisibility());
    }

    @Test
    public void theEmojiButtonShowsAndHidesTheGrid() throws Exception {
        ChatFragment chat = openNewChat("Standup");
        View button = chat.getView().findViewById(R.id.iv_emoji);
        button.performClick();
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.layout_emojicon).getVisibility());
        idle(500);
        View icon = chat.getView().findViewById(R.id.layout_emojicon).findViewById(io.github.rockerhieu.emojicon.R.id.emojicon_icon);
        View row = (View) icon.getParent();
        ((android.widget.AdapterView<?>) row.getParent()).performItemClick(row, 0, 0);
        assertTrue(chat.inputEditText.getText().length() > 0);
        button.performClick();
        assertEquals(View.GONE, chat.getView().findViewById(R.id.layout_emojicon).getVisibility());

        button.performClick();
        chat.getView().findViewById(R.id.iv_addbutton).performClick();
        idle(500);
        assertEquals("the attach panel opened in the grid's place stays", View.VISIBLE, chat.getView().findViewById(R.id.layout_chat_buttons).getVisibility());
    }
}
