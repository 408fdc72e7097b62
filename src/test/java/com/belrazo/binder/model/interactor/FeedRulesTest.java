package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.sdk.CollabTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules of a chat's feeds as the interactors read them: flows of replies, empty messages, a chat's mentions and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest extends CollabTestBase {

    private BinderObject binder;
    private BinderFeedsInteractor feeds;

    private void chat(String topic) throws Exception {
        startLinked();
        binder = newChat(topic);
        feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
    }

    private BinderFeed message(String text) throws Exception {
        for (BinderFeed feed : CollabTestBase.<Collection<BinderFeed>>done(feeds::subscribeAllFeeds)) {
            if (feed.getBinderComment() != null && text.equals(feed.getBinderComment().getText())) return feed;
        }
        throw new AssertionError("no message " + text);
    }

    @Test
    public void aReplyJoinsTheFlowOfItsMessage() throws Exception {
        chat("Launch");
        CollabTestBase.<Void>done(cb -> feeds.sendTextMessage("Ship on Friday?", null, null, cb));
        BinderFeed question = message("Ship on Friday?");
        CollabTestBase.<Void>done(cb -> feeds.sendTextMessage("Yes", null, null, question.getBinderComment(), cb));
        BinderFeed reply = message("Yes");

        assertTrue(reply.isFlowReply());
        assertFalse(question.isFlowReply());
        assertEquals(question.getFlow().getId(), reply.getFlow().getId());
        BinderFlowInteractor flow = new BinderFlowInteractorImpl();
        BinderFlow thread = question.getFlow();
        flow.init(thread, null, null, null, null);
        List<BinderFeed> activities = done(flow::subscribeActivities);
        assertEquals(1, activities.size());
        assertEquals(reply.getId(), activities.get(0).getId());
    }

    @Test
    public void aMessageWithoutTextIsRefused() throws Exception {
        chat("Empty");
        try {
            feeds.sendTextMessage("", null, null, null);
            fail("an empty message was sent");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("must not be empty"));
        }
    }

    @Test
    public void onlyMyMentionsAreTheChatsMentions() throws Exception {
        chat("Mentions");
        String me = SdkFactory.getBinderSdk().getUserId();
        CollabTestBase.<Void>done(cb -> feeds.sendTextMessage("@alice call the bank", null, Collections.singletonList(me), cb));
        CollabTestBase.<Void>done(cb -> feeds.sendTextMessage("@nobody file the report", null, Collections.singletonList("U-nobody"), cb));
        MentionsInteractor mentions = new BinderMentionsInteractorImpl();
        mentions.init(binder, null);
        List<BinderFeed> mine = done(mentions::retrieveMentionFeeds);
        assertEquals(1, mine.size());
        assertEquals("@alice call the bank", mine.get(0).getBinderComment().getText());
    }

    @Test
    public void anUnmarkedBookmarkLeavesTheChatsBookmarks() throws Exception {
        chat("Bookmarks");
        CollabTestBase.<Void>done(cb -> feeds.sendTextMessage("Keep this", null, null, cb));
        BinderFeed keep = message("Keep this");
        CollabTestBase.<Void>done(cb -> feeds.setFavorite(keep, true, cb));
        AtomicReference<List<BinderFeed>> removed = new AtomicReference<>();
        FavoritesInteractor bookmarks = new BinderFavoritesInteractorImpl();
        bookmarks.init(binder, new FavoritesInteractor.OnFavoriteFeedCallback() {
            @Override
            public void onFavoriteFeedsCreated(List<BinderFeed> list) {
            }

            @Override
            public void onFavoriteFeedsUpdated(List<BinderFeed> list) {
            }

            @Override
            public void onFavoriteFeedsDeleted(List<BinderFeed> list) {
                removed.set(new ArrayList<>(list));
            }
        });
        List<BinderFeed> listed = done(bookmarks::subscribe);
        assertEquals(1, listed.size());
        assertEquals("Keep this", listed.get(0).getBinderComment().getText());

        CollabTestBase.<Void>done(cb -> bookmarks.unfavoriteFeed(listed.get(0), cb));
        assertTrue("no removal pushed", waitFor(() -> removed.get() != null));
        assertNotNull(removed.get());
        assertEquals(listed.get(0).getId(), removed.get().get(0).getId());
        assertTrue(CollabTestBase.<List<BinderFeed>>done(bookmarks::retrieveFavoriteFeeds).isEmpty());
    }
}
