package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BindersResultFragment extends AbsSearchResultsFragment implements BindersResultView, SearchResultsAdapter.OnItemViewsClickListener {
    private final static String TAG = BindersResultFragment.class.getSimpleName();

    /**
     * Created and initialized in onCreate and cleaned up in onDestroy; it calls back into this
     * fragment only after onViewCreated attaches it as the view.
     */
    private BindersResultPresenter presenter;

    private GlobalSearchControllerImpl searchController;
    private SearchResultsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize must run before anything else on the presenter, because it creates the
        // interactors and registers the presenter on the event bus that delivers search keywords.
        presenter = new BindersResultPresenterImpl();
        presenter.initialize(null);
        searchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter exists only from here on; the presenter receives this view right after, so
        // its callbacks, which need the adapter, reach this fragment only once the adapter is set.
        adapter = new SearchResultsAdapter(getActivity());
        adapter.setOnItemViewsClickListener(this);
        getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        SearchResult item = adapter.getItem(position);
        switch (item.itemType) {
            case ItemBinderPage:
                // Page and file rows carry their binder in the parent row, linked when child rows
                // are built in onBinderSearchRequestSuccess.
                UserBinder binder = (UserBinder) item.parent.itemObject;
                BinderPage binderPage = (BinderPage) item.itemObject;
                if (binder == null) {
                    Log.w(TAG, "openBinderToPage(), binder is null");
                    return;
                }

                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(binder.getBinderId());
                Navigator.navigateToPageView(getActivity(), binderObject, binderPage);
                // The search screen is closed after navigating to the page.
                hideKeyboardAndFinish();
                break;
            case ItemBinderFeed:
                BinderFeed feed = (BinderFeed) item.itemObject;
                // Passes the controller's history-permission listener, or null when there is no
                // controller or listener; a true result means the feed must not be opened.
                boolean shouldStop = UserCapUtil.checkCObjectFeedLimitation(feed, searchController != null && searchController.getMessageHistoryBeyondPermissionEventListener() != null ? searchController.getMessageHistoryBeyondPermissionEventListener() : null);
                if (shouldStop) {
                    return;
                }

                if (searchController != null && searchController.getOpenFeedActionListener() != null) {
                    // The feed opens in a chat built from the binder looked up by the feed's own
                    // binder id, not from the parent row.
                    UserBinder userBinder = UserBinderUtils.getUserBinder(feed.getBinderId());
                    FeedData feedData = new FeedData(new ChatImpl(userBinder), feed.getId());
                    searchController.getOpenFeedActionListener().onAction(null, feedData);
                }

                // Posted for every feed click that passed the limitation check, whether or not a
                // listener opened the feed.
                ActionEvent event = new ActionEvent(156);
                event.setTag(feed);
                BusProvider.getInstance().post(event);
                break;
            case ItemBinderTodo:
                BinderTodo todo = (BinderTodo) item.itemObject;
                if (searchController != null && searchController.getOpenTodoActionListener() != null) {
                    searchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
                }
                break;
            case ItemBinderFile:
                UserBinder folder = (UserBinder) item.parent.itemObject;
                BinderFile file = (BinderFile) item.itemObject;
                if (folder == null) {
                    Log.w(TAG, "openFileToPage(), binder is null");
                    return;
                }

                binderObject = new BinderObject();
                binderObject.setObjectId(folder.getBinderId());
                Navigator.navigateToPageView(getActivity(), binderObject, file);
                hideKeyboardAndFinish();
                break;
            case ItemBinderUser:
                BinderMember member = (BinderMember) item.itemObject;
                if (presenter != null) {
                    // Goes through the presenter, which calls startConversation on this fragment
                    // only while it is attached as the view.
                    presenter.startConversation(member.getEmail(), member.getId());
                }
                break;
            case ItemBinder:
                // A binder row that is already expanded opens its chat; a collapsed one is loaded
                // or expanded instead.
                if(item.isExpanded()) {
                    UserBinder obj = (UserBinder) item.itemObject;
                    if (searchController != null && searchController.getOpenChatActionListener() != null) {
                        searchController.getOpenChatActionListener().onAction(null, new ChatImpl(obj));
                    }
                } else {
                    onExpandViewClicked(view, position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearchRequestSuccess(List<UserBinder> binders, String keyword, final boolean fromEntity) {
        // Server results (fromEntity true) are merged into existing rows; local results rebuild
        // the section from scratch.
        if (fromEntity) {
            List<SearchResult> bindersGroup = adapter.getBindersSection();
            // New rows take consecutive ids from here: with getNextId at 10 and three unseen
            // binders, they get 10, 11 and 12, while rows already present keep their ids.
            int groupId = adapter.getNextId();
            int rootItemId = adapter.getBinderRootId();

            int searchItemLevel = adapter.getBindersRoot().getLevel() + 1;
            for (UserBinder binder : binders) {
                // Rows are matched by UserBinder equality, so a binder already listed by the local
                // pass is reused and collapsed rather than listed twice.
                SearchResult searchResult = findSearchResult(binder);
                if (searchResult == null) {
                    searchResult = new SearchResult(groupId, BinderUtil.getDisplayTitle(binder), true, false,
                            rootItemId, searchItemLevel, false);
                    searchResult.itemObject = binder;
                    searchResult.itemType = SearchResult.E_SearchItemType.ItemBinder;
                    searchResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                    bindersGroup.add(searchResult);
                    groupId++;
                } else {
                    searchResult.setExpanded(false);
                }

                // Every listed binder, new or reused, is marked ReadyToLoad so that expanding it
                // runs a search inside it.
                searchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemReadyToLoad;
            }

            adapter.getBindersRoot().itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            adapter.getBindersRoot().setChildCount(bindersGroup.size());
            adapter.expandRoot();

            adapter.notifyDataSetChanged();
        } else {

            // Everything is cleared first, so rows of an earlier keyword disappear and late
            // in-binder results for them find no row.
            adapter.clearAll();

            List<SearchResult> groupResults = adapter.getBindersSection();
            groupResults.clear();

            int groupId = adapter.getNextId();
            int rootItemId = adapter.getBinderRootId();
            int searchItemLevel = adapter.getBindersRoot().getLevel() + 1;
            for (UserBinder binder : binders) {
                SearchResult searchResult = new SearchResult(groupId, BinderUtil.getDisplayTitle(binder), true, false,
                        rootItemId, searchItemLevel, false);
                searchResult.itemObject = binder;
                searchResult.itemType = SearchResult.E_SearchItemType.ItemBinder;
                searchResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;

                // Local rows are marked expanded; the merge branch collapses any of them it
                // reuses.
                searchResult.setExpanded(true);

                groupResults.add(searchResult);
                groupId++;
            }

            if (adapter.getBindersRoot() != null) {
                adapter.getBindersRoot().setChildCount(groupResults.size());
            }

            adapter.resetRootItems();
        }

        // Sent after both branches, tagged with the root's child count.
        ActionEvent event = new ActionEvent(154);
        event.setTag(adapter.getBindersRoot().getChildCount());
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> todos, UserBinder binder, String keyword) {
        // Logged before the checks below, so it also appears for results that are then dropped.
        Log.d(TAG, "onBoardSearchRequestSuccess(), feeds={}, pages={}, todos={}, keyword={}", feeds.size(), pages.size(), todos.size(), keyword);

        SearchResult searchResult = findSearchResult(binder);
        if (searchResult == null) {
            return;
        }
        // Results arriving after the fragment is detached are dropped; getString below needs an
        // attached fragment.
        if (!isAdded()) {
            return;
        }
        searchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

        int innerSearchItemLevel = searchResult.getLevel() + 1;
        int innerItemParentId = searchResult.getId();
        List<SearchResult> innerSearchResults = new ArrayList<>();

        int innerSearchGroupId = adapter.getNextId();
        // Each flag guards only the loop right after it, as the if has no braces; a disabled
        // category adds no rows and uses no ids.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_feed))
        for (BinderFeed feed : feeds) {
            // The feed title is the actor's first name, a colon and the comment text.
            String feedTitle = feed.getActor().getFirstName() + ": " + feed.getBinderComment().getText();
            SearchResult innerSearchResult = new SearchResult(innerSearchGroupId, feedTitle,
                    true, false, innerItemParentId, innerSearchItemLevel, false);

            innerSearchResult.itemObject = feed;
            innerSearchResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
            innerSearchResult.itemType = SearchResult.E_SearchItemType.ItemBinderFeed;
            innerSearchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            innerSearchResult.setExpanded(true);
            innerSearchResult.searchString = keyword;
            // The parent link lets click handling reach the binder through the child row.
            innerSearchResult.parent = searchResult;

            innerSearchResults.add(innerSearchResult);
            innerSearchGroupId += 1;
        }
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_page))
        for (BinderPage page : pages) {
            SearchResult innerSearchResult = new SearchResult(innerSearchGroupId, page.getName(), true,
                    false, innerItemParentId, innerSearchItemLevel, false);
            innerSearchResult.parent = searchResult;
            innerSearchResult.itemObject = page;
            innerSearchResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
            innerSearchResult.itemType = SearchResult.E_SearchItemType.ItemBinderPage;
            innerSearchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            innerSearchResult.searchString = keyword;

            // The label drops the " %1$d" placeholder: if the resource reads "Page %1$d", a page
            // named "Intro" gets the title "Page: Intro"; without a name the original document
            // name is used, and without either only "Page".
            String pageString = getString(R.string.Page).replace(" %1$d", "");
            if (!TextUtils.isEmpty(page.getName())) {
                innerSearchResult.setTitle(String.format("%1$s: %2$s", pageString, page.getName()));
            } else if (!TextUtils.isEmpty(page.getOriginalDocumentName())) {
                innerSearchResult.setTitle(String.format("%1$s: %2$s", pageString, page.getOriginalDocumentName()));
            } else {
                innerSearchResult.setTitle(pageString);
            }

            innerSearchResults.add(innerSearchResult);
            innerSearchGroupId += 1;
        }
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_file))
        for (BinderFile file : files) {
            SearchResult innerSearchResult = new SearchResult(innerSearchGroupId, file.getName(), true,
                    false, innerItemParentId, innerSearchItemLevel, false);
            innerSearchResult.parent = searchResult;
            innerSearchResult.itemObject = file;
            innerSearchResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
            innerSearchResult.itemType = SearchResult.E_SearchItemType.ItemBinderFile;
            innerSearchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            innerSearchResult.searchString = keyword;

            // Repeats the constructor's title when the name is non-empty; otherwise the
            // constructor's value stays.
            if (!TextUtils.isEmpty(file.getName())) {
                innerSearchResult.setTitle(file.getName());
            }

            innerSearchResults.add(innerSearchResult);
            innerSearchGroupId += 1;
        }
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_todo))
        for (BinderTodo todo : todos) {
            SearchResult innerSearchResult = new SearchResult(innerSearchGroupId, todo.getName(), true,
                    false, innerItemParentId, innerSearchItemLevel, false);
            innerSearchResult.parent = searchResult;
            innerSearchResult.itemObject = todo;
            innerSearchResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
            innerSearchResult.itemType = SearchResult.E_SearchItemType.ItemBinderTodo;
            innerSearchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            innerSearchResult.searchString = keyword;

            innerSearchResults.add(innerSearchResult);
            innerSearchGroupId += 1;
        }

        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_member))
        for (BinderMember member : binder.getInnerBinder().getMembers()) {
            if (isMatched(member.getName(), keyword)) {
                SearchResult innerSearchResult = new SearchResult(innerSearchGroupId, member.getName(), true,
                        false, innerItemParentId, innerSearchItemLevel, false);
                innerSearchResult.parent = searchResult;
                innerSearchResult.itemObject = member;
                innerSearchResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                innerSearchResult.itemType = SearchResult.E_SearchItemType.ItemBinderUser;
                innerSearchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

                innerSearchResults.add(innerSearchResult);
                innerSearchGroupId += 1;
            } else if (!TextUtils.isEmpty(member.getEmail()) && isMatched(member.getEmail(), keyword)) {
                SearchResult innerSearchResult = new SearchResult(innerSearchGroupId, member.getName(), true,
                        false, innerItemParentId, innerSearchItemLevel, false);
                innerSearchResult.parent = searchResult;
                innerSearchResult.itemObject = member;
                innerSearchResult.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                innerSearchResult.itemType = SearchResult.E_SearchItemType.ItemBinderUser;
                innerSearchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;

                innerSearchResults.add(innerSearchResult);
                innerSearchGroupId += 1;
            }
        }

        // The binder row's child count is the number of rows built here, members included; the
        // rows themselves are appended to the end of the binders section list.
        searchResult.setChildCount(innerSearchResults.size());
        adapter.getBindersSection().addAll(innerSearchResults);

        adapter.checkToExpandBindersSection();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchRequestFailed(int errorCode, String errorMessage, String keyword) {

    }

    @Override
    public void onBinderSearchRequestFailed(int errorCode, String errorMessage, UserBinder binder, String keyword) {
        Log.w(TAG, "onBinderSearchRequestFailed(), code={}, message={}, keyword={}", errorCode, errorMessage, keyword);
        SearchResult searchResult = findSearchResult(binder);
        if (searchResult != null) {
            // Resetting to ReadyToLoad lets the next expand click retry the search.
            searchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemReadyToLoad;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan of the binders section by UserBinder equality, skipping child rows whose object
     * is not a binder; returns the first match or null. The binder must not be null, since equals
     * is called on it.
     */
    protected SearchResult findSearchResult(UserBinder binder) {
        List<SearchResult> searchResults = adapter.getBindersSection();
        for (SearchResult searchResult : searchResults) {
            if (searchResult.itemObject instanceof UserBinder && binder.equals(searchResult.itemObject)) {
                return searchResult;
            }
        }

        return null;
    }

    /**
     * Needs an attached activity, and closes the whole search screen.
     */
    private void hideKeyboardAndFinish() {
        FragmentActivity activity = getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    @Override
    public void startConversation(String peerEmail, String peerId) {
        // The controller listener receives the email at index 0 and the id at index 1; without a
        // listener nothing happens.
        String[] emailAndId = new String[] {peerEmail, peerId};
        if (searchController != null && searchController.getOnCreateChatListener() != null) {
            searchController.getOnCreateChatListener().onEvent(emailAndId);
        }
    }

    @Override
    public void onExpandViewClicked(View view, int position) {
        SearchResult group = adapter.getItem(position);

        //Check to load it first
        if (!group.isHasChild()) {
            // Only a row with no children yet is loaded: ReadyToLoad starts a search inside the
            // binder, Loading ignores the click, and any other status falls through to toggling.
            if (group.isReadyToLoad()) {
                group.itemStatus = SearchResult.E_SearchItemStatus.ItemLoading;

                if (presenter != null) {
                    // Only binder rows reach this state, so itemObject is a UserBinder. Execution
                    // continues below, so the row is toggled at once and its children are added
                    // later by onBinderSearchRequestSuccess.
                    presenter.searchInBinder((UserBinder) group.itemObject);
                }
            } else if (group.isLoading()) {
                // Returns without toggling while the search is still running, so repeated clicks
                // start nothing new.
                return;
            }
        }

        // Under ready to load binder/group, expand/collapse them.
        if (group.isExpanded()) {
            group.setExpanded(false);

            // Collapsing removes the rows after this one that sit deeper in the tree, stopping at
            // the first row at the same or a shallower level: with this row at level 1 followed by
            // rows at levels 2, 2 and 1, the two level-2 rows go.
            SearchResult pre = adapter.getItem(position);
            List<SearchResult> removeList = new ArrayList<>();
            for (int index = position + 1; index < adapter.getCount(); index++) {
                if (pre.getLevel() >= adapter.getItem(index).getLevel()) {
                    break;
                }

                removeList.add(adapter.getItem(index));
            }

            adapter.removeAll(removeList);
            adapter.notifyDataSetChanged();
        } else {
            SearchResult searchResult = adapter.getItem(position);
            searchResult.setExpanded(true);
            adapter.checkToExpandBinderSectionItem(searchResult);

            adapter.notifyDataSetChanged();
        }
    }
}
