package com.belrazo.sdk.chat;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.sdk.CollabTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A message that mentions the user is among the user's mentions until removed. */
@RunWith(RobolectricTestRunner.class)
public class MentionsTest extends CollabTestBase {

    @Test
    public void mentionIsListedAndRemoved() throws Exception {
        startLinked();
        String me = SdkFactory.getBinderSdk().getUserId();
        BinderObject binder = newChat("Reminders");
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        CollabTestBase.<Void>done(cb -> feeds.sendTextMessage("@alice call the bank", null, Collections.singletonList(me), cb));

        MentionsInteractor mentions = new UserMentionsInteractorImpl();
        mentions.init(new UserObject(me, ""), null);
        List<BinderFeed> mine = done(mentions::retrieveMentionFeeds);
        BinderFeed mention = mine.stream().filter(f -> "@alice call the bank".equals(f.getBinderComment().getText())).findFirst().get();

        CollabTestBase.<Void>done(cb -> mentions.removeMention(mention, cb));
        List<BinderFeed> after = done(mentions::retrieveMentionFeeds);
        assertEquals(mine.size() - 1, after.size());
        assertTrue(after.stream().noneMatch(f -> f.getId().equals(mention.getId()) && f.getObjectId().equals(mention.getObjectId())));
    }
}
