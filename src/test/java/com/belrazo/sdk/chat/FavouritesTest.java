package com.belrazo.sdk.chat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.ui.search.FavoritesFragment;
import com.belrazo.binder.ui.search.PinFavoriteAdapter;
import com.belrazo.binder.ui.search.binder.BinderSearchFragment;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.SearchChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void closingTheBookmarksReleasesTheirVoicePlayer() throws Exception {
        startLinked();
        Chat chat = result(cb -> ChatClient.getClientDelegate().createChatRepo().createGroupChat("Voice notes", cb));
        ActivityController<SearchChatActivity> screen = Robolectric.buildActivity(SearchChatActivity.class,
                new Intent(EvrizoApplication.getInstance(), SearchChatActivity.class).putExtra("chatObj", chat)).setup();
        BinderSearchFragment search = (BinderSearchFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        search.clickOnStarredItems();
        AtomicReference<Fragment> bookmarks = new AtomicReference<>();
        assertTrue("no bookmarks", waitFor(() -> {
            for (Fragment f : search.getChildFragmentManager().getFragments()) {
                if (f instanceof FavoritesFragment && f.getView() != null) bookmarks.set(f);
            }
            return bookmarks.get() != null;
        }));
        Field adapter = FavoritesFragment.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        Field player = PinFavoriteAdapter.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer voice = (MediaPlayer) player.get(adapter.get(bookmarks.get()));

        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
    }
}
