package com.belrazo.binder.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.fragments.ChatListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Chats screen lists the user's chats: one left with back is there, and a tap on it opens it again; a new group chat opens with its create dialog closed. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest extends ChatTestBase {

    /** The row of the Chats list whose name is topic, or null. */
    private View row(String topic) {
        RecyclerView list = main.findViewById(R.id.rv_chat_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.contact_row_name);
            if (name != null && topic.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aChatLeftIsListedAndOpensAgain() throws Exception {
        startApp();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ChatListFragment(), "menu_chats").commitNow();
        ChatFragment chat = openChatWith("Plans", "bob@evrizo.test");
        chat.inputEditText.setText("Hello Bob");
        chat.actionButton.performClick();
        assertTrue(waitFor(() -> listed(chat, "Hello Bob")));

        main.onBackPressed();
        assertTrue("chat not listed", waitFor(() -> row("Plans") != null));
        TextView last = row("Plans").findViewById(R.id.imsession_rom_unread);
        assertTrue(String.valueOf(last.getText()), last.getText().toString().endsWith("Hello Bob"));

        row("Plans").performClick();
        assertTrue("chat not opened", waitFor(() -> find(main.getSupportFragmentManager()) != null));
    }

    /** A recalled last message leaves the chat's row showing the message before it. */
    @Test
    public void aRecalledLastMessageLeavesTheOneBeforeInTheRow() throws Exception {
        startApp();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ChatListFragment(), "menu_chats").commitNow();
        ChatFragment chat = openChatWith("Plans", "bob@evrizo.test");
        send(chat, "Hello Bob");
        chat.mPresenter.deleteFeed(send(chat, "Second one"), false);
        assertTrue(waitFor(() -> !listed(chat, "Second one")));

        main.onBackPressed();
        assertTrue("chat not listed", waitFor(() -> row("Plans") != null));
        TextView last = row("Plans").findViewById(R.id.imsession_rom_unread);
        assertTrue(String.valueOf(last.getText()), last.getText().toString().endsWith("Hello Bob"));
    }

    /** Chats -> new group chat -> OK: the chat opens and its create dialog closes. */
    @Test
    public void aNewGroupChatOpensWithoutItsCreateDialog() throws Exception {
        startApp();
        ChatListFragment list = new ChatListFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, list, "menu_chats").commitNow();
        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_create_binder));
        idle(100);
        android.support.v4.app.DialogFragment create = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_collab");
        ((TextView) create.getDialog().findViewById(R.id.editText)).setText("Plans");
        android.widget.AutoCompleteTextView people = create.getDialog().findViewById(R.id.participants_edit_text);
        people.setText("Bo");
        assertTrue("no suggestion", waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0));
        people.showDropDown();
        idle(20);
        people.onCommitCompletion(new android.view.inputmethod.CompletionInfo(0, 0, null)); // as a tap on Bob
        create.getDialog().findViewById(R.id.ok_button).performClick();
        assertTrue("chat not opened", waitFor(() -> find(main.getSupportFragmentManager()) != null));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("add_collab"));
    }
}
