package com.belrazo.binder.ui.chat;

import android.view.inputmethod.CompletionInfo;

import com.belrazo.binder.ui.util.MentionedPeopleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Typing "@" and a few letters in a chat offers its members whose names those letters begin; the one chosen is mentioned in the message sent. */
@RunWith(RobolectricTestRunner.class)
public class MentionTest extends ChatTestBase {

    @Test
    public void aMemberChosenAfterTheAtSignIsMentioned() throws Exception {
        ChatFragment chat = openChatWith("Standup", "bob@evrizo.test", "carol@evrizo.test");
        chat.inputEditText.append("@bo"); // typed: the cursor moves on with the text, as the filter reads it
        assertTrue("no one offered", waitFor(() -> chat.inputEditText.getAdapter().getCount() == 1));

        chat.inputEditText.showDropDown();
        idle(100);
        chat.inputEditText.onCommitCompletion(new CompletionInfo(0, 0, null));
        String text = chat.inputEditText.getText().toString();
        List<String> mentioned = MentionedPeopleUtil.getMentionedUserIds(text, chat.mentionedPeopleAdapter.getOriginalValues());
        assertEquals(1, mentioned.size());

        chat.actionButton.performClick();
        assertTrue(waitFor(() -> listed(chat, text.trim())));
    }

    @Test
    public void onePutAtTheEndOfAllWhileOthersAreFilteredOutShowsAfterTheOffered() throws Exception {
        ChatFragment chat = openChatWith("Review", "bob@evrizo.test", "carol@evrizo.test");
        chat.inputEditText.append("@bo");
        assertTrue("no one offered", waitFor(() -> chat.inputEditText.getAdapter().getCount() == 1));

        chat.mentionedPeopleAdapter.insert("Bo Diaz", chat.mentionedPeopleAdapter.getOriginalValues().size());
        assertEquals(2, chat.mentionedPeopleAdapter.getCount());
        assertEquals("Bo Diaz", chat.mentionedPeopleAdapter.getItem(1));
    }
}
