/*
 * Search screen for the current user: it hosts tabbed result pages, an optional list of shortcut
 * tags (mentions, favorites, to-dos), and a presenter that runs queries and reports counts back.
 * The presenter is created and initialized in onCreate, gets this fragment as its view at the end
 * of onViewCreated, and is cleaned up and dropped in onDestroy. Queries from the search box go
 * through onActionSearch to the presenter, which calls the show*Count methods to relabel tags and
 * tabs.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.search.AbsSearchFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchFragment extends AbsSearchFragment<UserObject> implements GlobalSearchView {
    /**
     * Null unless the global-search-tag flag is on; the tag count methods test it to decide
     * whether tags exist.
     */
    private SearchTagsAdapter tagsAdapter;
    private GlobalSearchPresenter presenter;

    private SearchTag mentionsTag;
    private SearchTag starredItemsTag;

    /**
     * Ids compared against the clicked row id in the tag list's click handler; the pinned-items
     * case is matched but does nothing.
     */
    public static final int ITEM_ID_MENTIONS = 0;
    public static final int ITEM_ID_STARRED_ITEMS = 1;
    public static final int ITEM_ID_PINNED_ITEMS = 2;
    public static final int ITEM_ID_MY_TODO = 3;
    public static final String TAG_BINDERS = "Binders";
    public static final String TAG_CONTACTS = "Contacts";

    private static final String TAG = GlobalSearchFragment.class.getSimpleName();

    public GlobalSearchFragment() {}

    public static GlobalSearchFragment createInstance() {
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The entity given to the base search fragment is the signed-in user from the profile
        // interactor.
        UserObject me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        super.setEntity(me);

        presenter = new GlobalSearchPresenterImpl();
        // initialize takes Void, hence null; it also registers the presenter on the event bus,
        // which onDestroy undoes through cleanup.
        presenter.initialize(null);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tags are built only when this flag is on; the to-do tag also needs both the branding
        // check and its own flag, so the list holds two or three tags.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_global_search_tag)) {
            tagsAdapter = new SearchTagsAdapter(getContext());
            mentionsTag = new SearchTag(ITEM_ID_MENTIONS, R.drawable.mentioned_me);
            mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
            tagsAdapter.add(mentionsTag);

            starredItemsTag = new SearchTag(ITEM_ID_STARRED_ITEMS, R.drawable.favorites_items);
            starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
            tagsAdapter.add(starredItemsTag);

            if (Branding.getInstance().hasTodo() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_tag_in_search)) {
                SearchTag todoItemsTag = new SearchTag(ITEM_ID_MY_TODO, R.drawable.search_todo_item);
                todoItemsTag.setTitle(ApplicationDelegate.getString(R.string.My_To_Dos));
                tagsAdapter.add(todoItemsTag);
            }

            mLvTags.setAdapter(tagsAdapter);
            mLvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row id, narrowed to int, selects the action; the to-do case falls into
                    // default, which only breaks.
                    switch ((int) id) {
                        case ITEM_ID_MENTIONS:
                            clickOnMentions();
                            break;
                        case ITEM_ID_STARRED_ITEMS:
                            clickOnStarredItems();
                            break;
                        case ITEM_ID_PINNED_ITEMS:
                            break;
                        case ITEM_ID_MY_TODO:
                            // When the provider's user agent equals this fixed string, the
                            // keyboard is hidden and the to-dos open as a separate activity;
                            // otherwise the inherited clickOnMyTodos handles it.
                            if ("Belrazo Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                                AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
                                UIDevice.showAdaptiveUI(getContext(), MyTodoActivity.class, null, null, true);
                            } else {
                                clickOnMyTodos();
                            }
                        default:
                            break;
                    }
                }
            });
        }

        // Attached last, so any count callback after this finds the tag list already built; the
        // presenter's search throws until this has run.
        presenter.onViewCreate(this);
    }

    @Override
    public void onDestroy() {
        // Nulling the presenter makes later onActionSearch calls no-ops and keeps a second
        // onDestroy from cleaning up twice.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActionSearch(String query) {
        if (presenter != null) {
            presenter.search(query);
        }
    }

    @Override
    protected List<Fragment> getFragments() {

        List<Fragment> fragmentList = new ArrayList<>();

        BindersResultFragment binders = new BindersResultFragment();
        fragmentList.add(binders);

        return fragmentList;
    }

    @Override
    protected int[] getPageTitles() {
        // Titles in tab order, index 0 binders and index 1 contacts, matching the tab positions
        // the result-count methods write to.
        int[] tipList = {R.string.Binders, R.string.Contacts};
        return tipList;
    }

    @Override
    public void showMentionsCount(int count) {
        // The count is not displayed: both branches reset the title to the plain label and redraw
        // the list.
        if (tagsAdapter == null) {
            return;
        }
        if (count > 0) {
            mentionsTag.setTitle( ApplicationDelegate.getString(R.string.Mentions));
            tagsAdapter.notifyDataSetChanged();
        } else {
            mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showStarredItemsCount(int count) {
        if (tagsAdapter == null) {
            return;
        }
        if (count > 0) {
            starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
            tagsAdapter.notifyDataSetChanged();
        } else {
            starredItemsTag.setTitle(ApplicationDelegate.getString(R.string.Favorited_Items));
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showContactsResultCount(int count) {
        // Tab 1 holds contacts, so at least two tabs must exist; for example count 4 gives the
        // contacts label followed by " (4)", and count 0 restores the bare label.
        if (mTabs != null && mTabs.getTabCount() > 1) {
            if (count > 0) {
                mTabs.getTabAt(1).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Contacts), count));
            } else {
                mTabs.getTabAt(1).setText(ApplicationDelegate.getString(R.string.Contacts));
            }
        }
    }

    @Override
    public void showBindersResultCount(int count) {
        // Same pattern for tab 0, which needs only one tab to exist.
        if (mTabs != null && mTabs.getTabCount() > 0) {
            if (count > 0) {
                mTabs.getTabAt(0).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Binders), count));
            } else {
                mTabs.getTabAt(0).setText(ApplicationDelegate.getString(R.string.Binders));
            }
        }
    }

    @Override
    public void jumpToFeed(BinderFeed feed) {
    }

}
