/*
 * Fills the pages tab with search results, using the same two branches as the messages tab. When
 * results arrive for one binder, it finds that binder's row and appends one child row per page,
 * then one per file, under it. A page row's title combines a "Page" label, the page name from
 * BinderPageUtil, and the page's own name or original document name. A new search clears the list
 * and, for a non-empty search string, resets the roots and marks the binder root as loading with
 * the indicator shown. The list model and indicator come from SearchResultFragment.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PagesResultFragment extends SearchResultFragment {

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> todos, BinderObject binder, String searchString, boolean isBoardSearch) {
        if (isBoardSearch) {
            SearchResult binderResult = searchBinderItemWithBoard(binder);

            // A null pages list returns here even when files are present, so no file rows are
            // added either.
            if (binderResult == null || pages == null) {
                return;
            }

            binderResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

            // Page and file rows are both one level below the binder row and share its id as their
            // parent.
            int level = binderResult.getLevel() + 1;
            int parentId = binderResult.getId();
            List<SearchResult> items = new ArrayList<>();
            // Ids run in order from getNextId across pages and then files. For example, next id
            // 20, two pages and one file give 20, 21 and 22.
            int id = mAdapter.getNextId();

            for (BinderPage page : pages) {
                SearchResult itemResult = new SearchResult(id, page.getName(), true, false, parentId, level, false);
                itemResult.parent = binderResult;
                itemResult.itemObject = page;
                itemResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                itemResult.itemType = SearchResult.E_SearchItemType.ItemBinderPage;
                itemResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                itemResult.searchString = searchString;

                // Takes the Page string, removes its " %1$d" placeholder, and appends
                // BinderPageUtil.getPageName(page), separated by a space.
                String pageName = String.format("%1$s %2$s", getString(R.string.Page).replace(" %1$d", ""), BinderPageUtil.getPageName(page));

                // Sets the title, which replaces the name given to the constructor. It uses the
                // page name first, then the original document name, and the label alone if both
                // are empty.
                if (!TextUtils.isEmpty(page.getName())) {
                    itemResult.setTitle(String.format("%1$s: %2$s", pageName, page.getName()));
                } else if (!TextUtils.isEmpty(page.getOriginalDocumentName())) {
                    itemResult.setTitle(String.format("%1$s: %2$s", pageName, page.getOriginalDocumentName()));
                } else {
                    itemResult.setTitle(pageName);
                }

                items.add(itemResult);
                id++;
            }

            // Files are optional. When present, their rows follow the pages and continue the same
            // id sequence.
            if (files != null) {
                for (BinderFile file : files) {
                    SearchResult itemResult = new SearchResult(id, file.getName(), true, false, parentId, level, false);
                    itemResult.parent = binderResult;
                    itemResult.itemObject = file;
                    itemResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    itemResult.itemType = SearchResult.E_SearchItemType.ItemBinderFile;
                    itemResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
                    itemResult.searchString = searchString;

                    // An empty file name leaves the title that the constructor set from the same
                    // name.
                    if (!TextUtils.isEmpty(file.getName())) {
                        itemResult.setTitle(file.getName());
                    }

                    items.add(itemResult);
                    id++;
                }
            }

            // The child count covers pages and files together. For example, 3 pages and 2 files
            // give 5.
            binderResult.setChildCount(items.size());
            mAdapter.getBindersSection().addAll(items);

            //update root item status
            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

            // The binders section is checked for expansion and the list refreshed before the
            // loading indicator is hidden.
            mAdapter.checkToExpandBindersSection();
            mAdapter.notifyDataSetChanged();

            mPbLoading.setVisibility(View.GONE);
        } else {
            // A non-board call starts a new search, so every earlier row is removed.
            mAdapter.clearAll();

            // With an empty search string the tab ends up empty and the indicator is hidden.
            if (TextUtils.isEmpty(searchString)) {
                mAdapter.notifyDataSetChanged();
                mPbLoading.setVisibility(View.GONE);
                return;
            }

            mAdapter.resetRootItems();

            //update root item status
            mAdapter.getBinderSearchRoot().itemObject = binder;
            // The root keeps the binder and stays marked loading, with the indicator visible,
            // until the board-search branch loads it.
            mAdapter.getBinderSearchRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;

            mPbLoading.setVisibility(View.VISIBLE);
        }
    }
}
