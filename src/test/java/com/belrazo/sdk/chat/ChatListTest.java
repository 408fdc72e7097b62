package com.belrazo.sdk.chat;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.ItemsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chat list and a chat's data, as the phone app reads them through BelrazoChatManager; a chat with a new message is reported changed, not removed, and a chat left removed. */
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

    @Test
    public void aChatWithANewMessageIsReportedChangedAndALeftOneRemoved() throws Exception {
        startLinked();
        BelrazoChatManager manager = BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
        BinderObject binder = newChat("Quarter plans");
        List<String> events = new ArrayList<>();
        manager.addItemsListener(new ItemsListener<Chat>() {
            @Override
            public void onItemsAdded(List<Chat> values) {
            }

            @Override
            public void onItemsRemoved(List<Chat> values) {
                for (Chat c : values) events.add("removed " + c.getId());
            }

            @Override
            public void onItemsChanged(List<Chat> values) {
                for (Chat c : values) events.add("changed " + c.getId());
            }
        });
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        CollabTestBase.<Void>done(cb -> feeds.sendTextMessage("Budget first", null, null, cb));
        assertTrue(String.valueOf(events), waitFor(() -> events.contains("changed " + binder.getObjectId())));
        assertFalse(String.valueOf(events), events.contains("removed " + binder.getObjectId()));

        Chat chat = manager.getChatRepo().getChatById(binder.getObjectId());
        CollabTestBase.<Void>result(cb -> manager.getChatRepo().deleteOrLeaveChat(chat, cb));
        assertTrue(String.valueOf(events), waitFor(() -> events.contains("removed " + binder.getObjectId())));
    }
}
