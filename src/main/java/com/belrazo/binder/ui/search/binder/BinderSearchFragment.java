/*
 * Runs a search screen for one binder. It takes the binder from the fragment arguments and hands
 * it to a presenter. It builds three result tabs, each with its own copy of the entity bundle.
 * When the search-tag flag is on, it also shows a mentions tag and a bookmarks tag, whose titles
 * the presenter rewrites with counts. The presenter reports counts through the BinderSearchView
 * methods, which relabel tags or tabs by index 0, 1 and 2, the order used in getFragments and
 * getPageTitles. The presenter is created in onCreate, given the view in onViewCreated, and
 * cleaned up in onDestroy.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.search.AbsSearchFragment;
import com.belrazo.binder.ui.search.SearchTagsAdapter;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BinderSearchFragment extends AbsSearchFragment<BinderObject> implements
        BinderSearchView {

    /**
     * Tag ids. The click listener casts the row id to int and matches it against these values, so
     * each tag needs its own value.
     */
    public static final int ITEM_ID_MENTIONS = 0;
    public static final int ITEM_ID_STARRED_ITEMS = 1;
    public static final int ITEM_ID_PINNED_ITEMS = 2;

    public static final String TAG_MESSAGES = "Messages";
    public static final String TAG_PAGES = "Pages";
    public static final String TAG_TODO = "Todo";

    /**
     * Both tags and the adapter are created only when the search-tag flag is on. The count methods
     * check the same flag before touching them, so they stay null whenever the flag is off.
     */
    private SearchTag mentionsTag;
    private SearchTag bookmarksTag;

    private SearchTagsAdapter tagsAdapter;

    /**
     * Created in onCreate whether or not arguments exist, but initialized only when the arguments
     * hold a BinderObjectVO.
     */
    private BinderSearchPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new BinderSearchPresenterImpl();

        // With no arguments, or a parcel of another type, initialize is skipped and the
        // presenter's interactors stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Get parceled entity
            Parcelable parcelable = bundle.getParcelable("entity");
            Object object = Parcels.unwrap(parcelable);

            // The instanceof check also rejects a null result from unwrap.
            if (object instanceof BinderObjectVO) {
                // The same converted model goes to the base class and to the presenter, so the
                // result tabs and the counts refer to one binder.
                BinderObject model = ((BinderObjectVO) object).toBinderObject();
                super.setEntity(model);
                presenter.initialize(model);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tag list is built only under this flag. showMentionsCount and showStarredItemsCount
        // repeat the check so they never touch the unbuilt tags.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_tag)) {
            tagsAdapter = new SearchTagsAdapter(getContext());
            mentionsTag = new SearchTag(ITEM_ID_MENTIONS, R.drawable.mentioned_me);
            mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
            tagsAdapter.add(mentionsTag);

            bookmarksTag = new SearchTag(ITEM_ID_STARRED_ITEMS, R.drawable.favorites_items);
            bookmarksTag.setTitle(ApplicationDelegate.getString(R.string.Bookmarks));
            tagsAdapter.add(bookmarksTag);


            mLvTags.setAdapter(tagsAdapter);

            // The listener switches on the row id, not on the position. Ids other than the two tag
            // ids are ignored.
            mLvTags.setOnItemClickListener((parent, view1, position, id) -> {
                switch ((int) id) {
                    case ITEM_ID_MENTIONS:
                        clickOnMentions();
                        break;
                    case ITEM_ID_STARRED_ITEMS:
                        clickOnStarredItems();
                        break;
                }
            });
        }

        // This runs after the tags exist, because the subscriptions started here may report counts
        // that relabel those tags.
        presenter.onViewCreate(this);
    }

    @Override
    protected void onActionSearch(final String searchContent) {
        if (presenter != null) {
            presenter.search(searchContent);
        }
    }

    @Override
    protected List<Fragment> getFragments() {
        // The list order is meaningful: the show*ResultCount methods relabel tabs 0, 1 and 2 as
        // messages, pages and to-dos.
        List<Fragment> fragments = new ArrayList<>();

        MessagesResultFragment messagesResultFragment = new MessagesResultFragment();
        // Each fragment gets a separate bundle from createBundleWithEntity, not a shared instance.
        messagesResultFragment.setArguments(createBundleWithEntity());
        fragments.add(messagesResultFragment);

        PagesResultFragment pagesResultFragment = new PagesResultFragment();
        pagesResultFragment.setArguments(createBundleWithEntity());
        fragments.add(pagesResultFragment);

        TodoResultFragment todoResultFragment = new TodoResultFragment();
        todoResultFragment.setArguments(createBundleWithEntity());
        fragments.add(todoResultFragment);

        return fragments;
    }

    @Override
    protected int[] getPageTitles() {
        // These titles line up with getFragments. The pages tab is labelled with the Files string
        // because its count also includes files.
        return new int[]{R.string.Messages, R.string.Files, R.string.To_Do_};
    }

    @Override
    public void showMentionsCount(int count) {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                // For example, a count of 3 gives the Mentions string followed by "(3)" with no
                // space. A count of 0 or less restores the plain title.
                mentionsTag.setTitle(String.format("%s(%d)",getString(R.string.Mentions), count));
            } else {
                mentionsTag.setTitle(ApplicationDelegate.getString(R.string.Mentions));
            }
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showStarredItemsCount(int count) {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                // This builds the same "(n)" suffix as the mentions tag, by concatenation instead
                // of format.
                bookmarksTag.setTitle(ApplicationDelegate.getString(R.string.Bookmarks) + "(" + count + ")");
            } else {
                bookmarksTag.setTitle(ApplicationDelegate.getString(R.string.Bookmarks));
            }
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMessagesResultCount(int count) {
        if (mTabs != null && mTabs.getTabCount() > 0) {
            if (count > 0) {
                mTabs.getTabAt(0).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Messages), count));
            } else {
                mTabs.getTabAt(0).setText(ApplicationDelegate.getString(R.string.Messages));
            }
        }
    }

    @Override
    public void showPagesResultCount(int count) {
        if (mTabs != null && mTabs.getTabCount() > 1) {
            if (count > 0) {
                mTabs.getTabAt(1).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Files), count));
            } else {
                mTabs.getTabAt(1).setText(ApplicationDelegate.getString(R.string.Files));
            }
        }
    }

    @Override
    public void showTodoResultCount(int count) {
        if (mTabs != null && mTabs.getTabCount() > 2) {
            if (count > 0) {
                mTabs.getTabAt(2).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.To_Do_), count));
            } else {
                mTabs.getTabAt(2).setText(ApplicationDelegate.getString(R.string.To_Do_));
            }
        }
    }

    @Override
    public void onDestroy() {
        // The presenter's interactors are released before the fragment itself is destroyed.
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }
}
