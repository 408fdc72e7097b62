package com.belrazo.binder.ui.chat;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.chooser.binder.SelectBinderPresenterImpl;
import com.belrazo.sdk.chat.model.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A message copied with "Copy to": the chat picked in the chat chooser gets its text. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest extends ChatTestBase {

    @Test
    public void aMessageIsCopiedToAnotherChat() throws Exception {
        ChatFragment chat = openNewChat("Source");
        Chat other = result(cb -> manager().getChatRepo().createGroupChat("Target", cb));
        chat.mPresenter.createCommentOffline("Minutes attached", null, 0, null, null);
        assertTrue(waitFor(() -> listed(chat, "Minutes attached")));
        idle(500);

        // what a message's "Copy to" gives the chat chooser (ChatFragment, menu item 103)
        Bundle args = new Bundle();
        args.putString("data", "Minutes attached");
        args.putInt("action_id", 114);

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
