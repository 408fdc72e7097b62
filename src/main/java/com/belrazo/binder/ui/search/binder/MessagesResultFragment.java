/*
 * Fills the messages tab with search results. When results arrive for one binder, it finds that
 * binder's row in the tree and appends one child row per feed, titled with the actor's first name
 * and the comment text. Otherwise it treats the call as a new search: it clears the list and, when
 * the search string is not empty, resets the roots and marks the binder root as loading. It works
 * through the mAdapter and mPbLoading fields inherited from SearchResultFragment.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.vo.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class MessagesResultFragment extends SearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> todos, BinderObject binder, String searchString, boolean isBoardSearch) {
        if (isBoardSearch) {
            SearchResult binderResult = searchBinderItemWithBoard(binder);

            // If the binder has no row or the feeds are null, nothing changes, including the
            // loading indicator.
            if (binderResult == null || feeds == null) {
                return;
            }

            binderResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

            // Child rows sit one level below the binder row and point back to it through parentId
            // and parent.
            int level = binderResult.getLevel() + 1;
            int parentId = binderResult.getId();
            List<SearchResult> items = new ArrayList<>();
            // Ids are given in order starting at getNextId. For example, next id 10 and three
            // feeds give 10, 11 and 12.
            int id = mAdapter.getNextId();

            for (BinderFeed feed : feeds) {
                // A missing actor or comment becomes an empty string. For example, a feed with no
                // actor and the text "hi" is titled ": hi".
                String actor = null;
                if (feed.getActor() != null) {
                    actor = feed.getActor().getFirstName();
                }

                if (actor == null) {
                    actor = "";
                }

                String message = null;
                if (feed.getBinderComment() != null) {
                    message = feed.getBinderComment().getText();
                }

                if (message == null) {
                    message = "";
                }

                String text = String.format("%s: %s", actor, message);
                SearchResult itemResult = new SearchResult(id, text, true, false, parentId, level, false);
                itemResult.itemObject = feed;
                itemResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                itemResult.itemType = SearchResult.E_SearchItemType.ItemBinderFeed;
                itemResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                itemResult.setExpanded(true);
                itemResult.searchString = searchString;
                itemResult.parent = binderResult;

                items.add(itemResult);
                id++;
            }

            // The child count equals the number of rows just built.
            binderResult.setChildCount(items.size());
            mAdapter.getBindersSection().addAll(items);

            //update root item status
            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

            // Runs after the root is marked loaded. The loading indicator is hidden only after the
            // list has been refreshed.
            mAdapter.checkToExpandBindersSection();
            mAdapter.notifyDataSetChanged();

            mPbLoading.setVisibility(View.GONE);
        } else {
            // A non-board call starts over, so every earlier row is cleared first.
            mAdapter.clearAll();

            // An empty or null search string leaves an empty list with the loading indicator
            // hidden.
            if (TextUtils.isEmpty(searchString)) {
                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
                return;
            }

            mAdapter.resetRootItems();

            //update root item status
            mAdapter.getBinderSearchRoot().itemObject = binder;
            // The binder root is marked loading and stays that way, with the indicator visible,
            // until the board-search branch above marks it loaded.
            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;

            mPbLoading.setVisibility(View.VISIBLE);
        }
    }
}
