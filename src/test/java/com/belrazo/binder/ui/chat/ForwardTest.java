package com.belrazo.binder.ui.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderPresenterImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message copied with its menu's "Copy to": the chat picked in the chat chooser gets its text. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest extends ChatTestBase {

    @Test
    public void aMessageIsCopiedToAnotherChat() throws Exception {
        ChatFragment chat = openNewChat("Source");
        Chat other = result(cb -> manager().getChatRepo().createGroupChat("Target", cb));
        send(chat, "Minutes attached");
        idle(500);

        // the message's menu (long press) -> "Copy to" opens the chat chooser with its text
        chat.chatListView.findViewById(R.id.tv_talk_content_flex).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int copyTo = -1;
        for (int i = 0; i < items.getCount(); i++) if ("Copy to".equals(String.valueOf(items.getItem(i)))) copyTo = i;
        assertTrue("no Copy to", copyTo >= 0);
        menu.getListView().performItemClick(null, copyTo, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Bundle args = chooser.getBundleExtra("primary_fragment_args");
        assertEquals(ForwardBinderFragment.class.getName(), chooser.getStringExtra("primary_fragment_clazz"));

        // the chooser hands the chat picked to its presenter
        Collection<UserBinder> binders = ForwardTest.<Collection<UserBinder>>done(cb -> new UserBindersInteractorImpl().retrieveBinders(true, cb));
        UserBinder target = null;
        for (UserBinder b : binders) if (other.getId().equals(b.getBinderId())) target = b;
        assertNotNull(target);
        new SelectBinderPresenterImpl().onBoardSelected(target, args);

        manager().openChatById(other.getId(), main);
        assertTrue(waitFor(() -> {
            ChatFragment shown = find(main.getSupportFragmentManager());
            return shown != null && shown != chat && shown.chatAdapter != null && listed(shown, "Minutes attached");
        }));
    }
}
