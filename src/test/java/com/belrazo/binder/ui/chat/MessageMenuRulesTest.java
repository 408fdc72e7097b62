package com.belrazo.binder.ui.chat;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A message's menu offers Edit and Recall only while the chat's modify time has not run out. */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuRulesTest extends ChatTestBase {

    private List<String> menuOf(ChatFragment chat) {
        chat.chatListView.findViewById(R.id.tv_talk_content_flex).performLongClick();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) titles.add(String.valueOf(items.getItem(i)));
        ShadowDialog.getLatestDialog().dismiss();
        return titles;
    }

    @Test
    public void editAndRecallEndWithTheModifyTime() throws Exception {
        ChatFragment chat = openNewChat("Rules");
        send(chat, "First draft");
        idle(500);
        List<String> fresh = menuOf(chat);
        assertTrue(fresh.toString(), fresh.contains("Edit") && fresh.contains("Recall"));

        chat.chatController.getChatConfig().setModifyExpireTime(1); // 1 ms: the message is now too old
        Thread.sleep(10);
        List<String> old = menuOf(chat);
        assertFalse(old.toString(), old.contains("Edit") || old.contains("Recall"));
        assertTrue(old.contains("Copy"));
    }
}
