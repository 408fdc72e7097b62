package com.belrazo.sdk.chat;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.sdk.CollabTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A message marked as favourite is among the user's favourites until it is unmarked. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends CollabTestBase {

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        startLinked();
        BinderObject binder = newChat("Recipes");
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        CollabTestBase.<Void>done(cb -> feeds.sendTextMessage("Soak the beans overnight", null, null, cb));
        Collection<BinderFeed> all = done(feeds::subscribeAllFeeds);
        BinderFeed message = new ArrayList<>(all).get(0);
        CollabTestBase.<Void>done(cb -> feeds.setFavorite(message, true, cb));
        assertTrue(message.isFavorite());

        FavoritesInteractor favourites = new UserFavoritesInteractorImpl();
        favourites.init(new UserObject(SdkFactory.getBinderSdk().getUserId(), ""), null);
        List<BinderFeed> mine = done(favourites::retrieveFavoriteFeeds);
        assertTrue(mine.stream().anyMatch(f -> "Soak the beans overnight".equals(f.getBinderComment().getText())));

        CollabTestBase.<Void>done(cb -> favourites.unfavoriteFeed(message, cb));
        List<BinderFeed> after = done(favourites::retrieveFavoriteFeeds);
        assertEquals(mine.size() - 1, after.size());
    }
}
