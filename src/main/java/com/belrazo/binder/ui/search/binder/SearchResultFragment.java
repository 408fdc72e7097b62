/*
 * Hosts the results list for a search inside one binder: it unwraps the binder from its arguments,
 * hands it to a SearchResultPresenterImpl and receives search outcomes back through the ResultView
 * callbacks, which update the rows of a SearchResultsAdapter. The presenter is created and
 * initialized in onCreate but only gets this view in onViewCreated, after the adapter exists, so
 * presenter callbacks that touch mAdapter can't arrive through it earlier. Taps on result rows go
 * either to listeners registered on a ChatSearchController for this binder or, without one, finish
 * the activity and post an event on the shared bus. Both the fragment and the presenter are
 * registered on that bus and unregistered in onDestroy.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class SearchResultFragment extends AbsSearchResultsFragment implements AdapterView.OnItemClickListener,
        ResultView {

    private static final String TAG = "SearchResultFragment";

    /**
     * Created in onViewCreated; subclasses read and fill it from their result callbacks.
     */
    protected SearchResultsAdapter mAdapter;
    private SearchResultPresenter presenter;
    /**
     * Looked up once in onCreate and may be null; each click path that uses it checks for null
     * first.
     */
    private ChatSearchControllerImpl chatSearchController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDestroy so the bus subscription follows the
        // fragment lifecycle.
        BusProvider.getInstance().register(this);

        Bundle extras = getArguments();
        BinderObjectVO binderObjectVO;
        BinderObject object = null;
        if (extras != null) {
            // The "entity" argument is a Parceler-wrapped value; only a BinderObjectVO is
            // accepted, and anything else leaves object null.
            Object searchContext = Parcels.unwrap(extras.getParcelable("entity"));
            if (searchContext instanceof BinderObjectVO) {
                binderObjectVO = (BinderObjectVO) searchContext;
                object = binderObjectVO.toBinderObject();
            }
        }

        // The presenter keeps this binder for every search it runs; initialize creates its
        // interactor and subscribes it to search events, so it only hears events posted after this
        // call.
        presenter = new SearchResultPresenterImpl(object);
        presenter.initialize(null);

        // The controller is stored per binder id under the key "ChatSearchController", so this
        // line requires object to be non-null, meaning the argument must have carried a
        // BinderObjectVO.
        chatSearchController =
                (ChatSearchControllerImpl) ActionListenerManager.getInstance().getObject(object.getUserBinder().getBinderId(),
                        "ChatSearchController");
    }

    @Override
    public void onDestroy() {
        // cleanup forgets the presenter's last keyword and removes it from the bus, so no further
        // search events reach it.
        if (presenter != null) {
            presenter.cleanup();
        }


        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before onViewCreate below, because that call may replay a
        // remembered keyword and the resulting callbacks write to mAdapter.
        mAdapter = new SearchResultsAdapter(getActivity());
        getListView().setOnItemClickListener(this);
        getListView().setAdapter(mAdapter);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onBinderSearchRequestFailed(int errorCode, String message, BinderObject itemObject, String searchString) {
        // A failed search adds no rows; the row for the searched binder is just moved out of its
        // loading state so the list stops waiting on it.
        SearchResult searchResult = searchBinderItemWithBoard(itemObject);
        if (null != searchResult) {
            searchResult.itemStatus = SearchResult.E_SearchItemStatus.ItemLoaded;
            mAdapter.notifyDataSetChanged();
        }
        // The spinner is hidden whether or not a matching row was found.
        mPbLoading.setVisibility(View.GONE);
    }

    protected SearchResult searchBinderItemWithBoard(BinderObject binderObject) {
        for (SearchResult s : mAdapter.getBindersSection()) {
            if (s.itemObject instanceof BinderObject) {
                BinderObject vo = (BinderObject) s.itemObject;
                if (binderObject.equals(vo)) {
                    return s;
                }
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs the base list-click handling before the type-specific action.
        super.onListItemClick(getListView(), view, position, id);

        SearchResult entry = mAdapter.getItem(position);
        switch (entry.itemType) {
            case ItemNone:
                break;
            case ItemContact:
                break;
            case ItemBinder:
                break;
            case ItemBinderFeed:
                BinderFeed feed = (BinderFeed) entry.itemObject;
                // A true result from the limitation check stops here without opening the feed; the
                // controller's beyond-permission listener, or null when there is no controller, is
                // passed to it.
                if (UserCapUtil.checkCObjectFeedLimitation(feed, chatSearchController != null ?
                        chatSearchController.getMessageHistoryBeyondPermissionEventListener() : null))
                    return;
                // A registered open-feed listener takes priority: it gets the feed id together
                // with a chat built from the user binder for the feed's binder id, and the
                // activity stays open.
                if (this.chatSearchController != null && this.chatSearchController.getOpenFeedActionListener() != null) {
                    UserBinder userBinder = UserBinderUtils.getUserBinder(feed.getBinderId());
                    chatSearchController.getOpenFeedActionListener().onAction(null, new FeedData(new ChatImpl(userBinder), feed.getId()));
                } else {
                    // Without a listener the search screen closes and the feed is posted on the
                    // bus with action code 128 for any subscriber.
                    hideKeyboardAndFinish();
                    ActionEvent actionEvent = new ActionEvent(feed, 128);
                    BusProvider.getInstance().post(actionEvent);
                }
                break;
            case ItemBinderPage:
                // Page and file rows are children of a binder row, so the binder to open comes
                // from the parent entry's payload.
                BinderObject binderObj = (BinderObject) entry.parent.itemObject;
                BinderPage page = (BinderPage) entry.itemObject;
                if (binderObj == null) {
                    Log.w(TAG, "openBinderToPage(), binder is null");
                    break;
                }

                // Opens the page view for this binder and page, then closes the search screen.
                Navigator.navigateToPageView(getActivity(), binderObj, page);
                hideKeyboardAndFinish();
                break;
            case ItemBinderFile:
                BinderObject binderObject = (BinderObject) entry.parent.itemObject;
                BinderFile file = (BinderFile) entry.itemObject;
                if (binderObject == null) {
                    Log.w(TAG, "openFileToPage(), binder is null");
                    break;
                }

                Navigator.navigateToPageView(getActivity(), binderObject, file);
                hideKeyboardAndFinish();
                break;
            case ItemBinderTodo:
                BinderTodo todo = (BinderTodo) entry.itemObject;
                if (this.chatSearchController != null && this.chatSearchController.getOpenTodoActionListener() != null) {
                    chatSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
                } else {
                    hideKeyboardAndFinish();
                    ActionEvent todoActionEvent = new ActionEvent(todo, 129);
                    BusProvider.getInstance().post(todoActionEvent);
                }
                break;
        }
    }

    @Override
    public void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> todos, BinderObject itemObject, String searchString, boolean loadMoreEnabled) {

    }

    /**
     * Hides the soft keyboard, then finishes the hosting activity; every fallback path that leaves
     * the search screen goes through here.
     */
    private void hideKeyboardAndFinish() {
        FragmentActivity activity = getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }
}
