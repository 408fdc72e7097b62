/*
 * Turns a binder search's to-do results into child rows under the adapter's root row; the feeds,
 * pages and files it receives are not used. The presenter calls onBinderSearchRequestSuccess twice
 * per search: first with null lists and loadMoreEnabled false, which clears the list and marks the
 * root as loading, then with the results and loadMoreEnabled true, which adds them.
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

public class TodoResultFragment extends SearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds,
                                             List<BinderPage> pages,
                                             List<BinderFile> files,
                                             List<BinderTodo> todoList,
                                             BinderObject binderObject,
                                             String searchString,
                                             boolean loadMoreEnabled) {
        if (loadMoreEnabled) {
            // The root row has carried the searched binder since the reset call, so this lookup
            // normally finds it; with no match the results are dropped.
            SearchResult searchResult = searchBinderItemWithBoard(binderObject);
            if (searchResult == null)
                return;

            // A null to-do list leaves the rows and the spinner as they are.
            if (todoList != null) {
                searchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                int childLevel = searchResult.getLevel() + 1;
                int parentID = searchResult.getId();
                List<SearchResult> list = new ArrayList<>();
                // Ids run on from getNextId, one per to-do, and every child points at the root's
                // id with a level one deeper, which insertChildren uses to place them.
                int newId = mAdapter.getNextId();
                for (BinderTodo todo : todoList) {
                    SearchResult searchResult2 = new SearchResult(newId, todo.getName(), true, false, parentID, childLevel, false);
                    searchResult2.parent = searchResult;
                    searchResult2.itemObject = todo;
                    searchResult2.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    searchResult2.itemType = SearchResult.E_SearchItemType.ItemBinderTodo;
                    searchResult2.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                    searchResult2.searchString = searchString;
                    list.add(searchResult2);
                    newId++;
                }
                searchResult.setChildCount(list.size());
                // The new rows join bindersSection first; only the expand step below puts them on
                // screen.
                mAdapter.getBindersSection().addAll(list);

                mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                mAdapter.checkToExpandBindersSection();
                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
            }
            return;
        }

        // Reset call: all old rows and the root are dropped.
        mAdapter.clearAll();

        // An empty search string leaves the list empty and stops the spinner.
        if (TextUtils.isEmpty(searchString)) {
            mAdapter.notifyDataSetChanged();
            mPbLoading.setVisibility(View.GONE);
        } else {
            mAdapter.resetRootItems();
            // Attaching the binder to the root is what lets the later results call find it through
            // searchBinderItemWithBoard.
            mAdapter.getBinderSearchRoot().itemObject = binderObject;
            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;
            mPbLoading.setVisibility(View.VISIBLE);
        }
    }
}
