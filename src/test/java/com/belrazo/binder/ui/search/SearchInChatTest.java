package com.belrazo.binder.ui.search;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.search.binder.BinderSearchFragment;
import com.belrazo.binder.ui.search.binder.BinderSearchPresenterImpl;
import com.belrazo.binder.ui.search.binder.BinderSearchView;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.SearchChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;

/** The phone app's search in a chat finds a message of that chat, and lists the chat's mentions and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class SearchInChatTest extends ChatTestBase {

    @Test
    public void searchInAChatFindsItsMessage() throws Exception {
        startApp();
        Chat budget = result(cb -> manager().getChatRepo().createGroupChat("Budget", cb));
        manager().openChatById(budget.getId(), main);
        assertTrue("no chat screen", waitFor(() -> find(main.getSupportFragmentManager()) != null));
        ChatFragment chat = find(main.getSupportFragmentManager());
        assertTrue(waitFor(() -> chat.mPresenter != null && chat.mPresenter.isBinderUpToDate()));
        send(chat, "Invoice from Acme");

        Intent intent = new Intent(EvrizoApplication.getInstance(), SearchChatActivity.class).putExtra("chatObj", budget);
        SearchChatActivity search = Robolectric.buildActivity(SearchChatActivity.class, intent).setup().get();
        AtomicReference<BinderSearchFragment> screen = new AtomicReference<>();
        assertTrue("no search screen", waitFor(() -> {
            for (Fragment f : search.getSupportFragmentManager().getFragments()) {
                if (f instanceof BinderSearchFragment && f.getView() != null) screen.set((BinderSearchFragment) f);
            }
            return screen.get() != null;
        }));
        screen.get().mSearchBox.setText("acme");
        screen.get().mSearchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TabLayout tabs = screen.get().mTabs;
        assertTrue("no message found", waitFor(() -> String.valueOf(tabs.getTabAt(0).getText()).contains("1")));
    }

    @Test
    public void mentionsAndBookmarksOfTheChatAreListed() throws Exception {
        startApp();
        Chat chat = result(cb -> manager().getChatRepo().createGroupChat("Reminders", cb));
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getId());
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        String me = SdkFactory.getBinderSdk().getUserId();
        ChatTestBase.<Void>done(cb -> feeds.sendTextMessage("@alice call the bank", null, Collections.singletonList(me), cb));
        ChatTestBase.<Void>done(cb -> feeds.sendTextMessage("Bank opens at nine", null, null, cb));
        BinderFeed keep = null;
        for (BinderFeed feed : ChatTestBase.<java.util.Collection<BinderFeed>>done(feeds::subscribeAllFeeds)) {
            if (feed.getBinderComment() != null && "Bank opens at nine".equals(feed.getBinderComment().getText())) keep = feed;
        }
        BinderFeed bookmarked = keep;
        ChatTestBase.<Void>done(cb -> feeds.setFavorite(bookmarked, true, cb));

        Intent intent = new Intent(EvrizoApplication.getInstance(), SearchChatActivity.class).putExtra("chatObj", chat);
        SearchChatActivity search = Robolectric.buildActivity(SearchChatActivity.class, intent).setup().get();
        BinderSearchFragment screen = (BinderSearchFragment) search.getSupportFragmentManager().getFragments().get(0);
        screen.clickOnMentions();
        assertTrue("mention not listed", waitFor(() -> {
            for (Fragment f : screen.getChildFragmentManager().getFragments()) {
                if (f instanceof MentionsFragment && ((MentionsFragment) f).mMentionsAdapter != null
                        && ((MentionsFragment) f).mMentionsAdapter.getGroupCount() == 1
                        && ((MentionsFragment) f).mMentionsAdapter.getChildrenCount(0) == 1) return true;
            }
            return false;
        }));
        screen.clickOnStarredItems();
        assertTrue("bookmark not listed", waitFor(() -> {
            for (Fragment f : screen.getChildFragmentManager().getFragments()) {
                if (f instanceof FavoritesFragment && ((FavoritesFragment) f).mAdapter != null
                        && ((FavoritesFragment) f).mAdapter.getCount() == 1) return true;
            }
            return false;
        }));
    }

    /** The search in a chat counts the chat's mentions and bookmarks without holding up the screen, and hides its progress once both counts are in. */
    @Test
    public void searchHidesItsProgressOnceTheCountsAreIn() throws Exception {
        startApp();
        Chat chat = result(cb -> manager().getChatRepo().createGroupChat("Counts", cb));
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getId());
        BinderSearchPresenterImpl presenter = new BinderSearchPresenterImpl();
        presenter.initialize(binder);
        List<String> calls = new ArrayList<>();
        presenter.onViewCreate(new BinderSearchView() {
            public void showMentionsCount(int count) { calls.add("mentions"); }
            public void showStarredItemsCount(int count) { calls.add("bookmarks"); }
            public void showMessagesResultCount(int count) {}
            public void showPagesResultCount(int count) {}
            public void showTodoResultCount(int count) {}
            public void showProgress() {}
            public void hideProgress() { calls.add("hidden"); }
            public void showError(String message) {}
        });
        assertTrue("progress not hidden", waitFor(() -> calls.contains("hidden")));
        assertTrue(String.valueOf(calls), calls.indexOf("hidden") > calls.indexOf("mentions")
                && calls.indexOf("hidden") > calls.indexOf("bookmarks"));
    }
}
