/*
 * Shows bookmarked feeds in a list. onCreate builds the presenter, initializes it from the
 * "entity" argument and fetches two controllers. onViewCreated creates the adapter and hands the
 * view to the presenter, which delivers items through setListItems. Removing via the pin indicator
 * or the context menu updates the adapter first, then asks the presenter to unfavorite. A tap
 * opens the feed through a controller's listener, or through the presenter when there is none.
 */
package com.belrazo.binder.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.List;

import org.parceler.Parcels;

public class FavoritesFragment extends MXListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, FavoritesView, PinFavoriteAdapter.OnPinFavoriteListener {
    private static final String TAG = FavoritesFragment.class.getSimpleName();

    /**
     * Created in onCreate and set to null in onDestroy; the null checks below skip presenter work
     * after that.
     */
    protected FavoritesPresenter mPresenter;

    protected PinFavoriteAdapter mAdapter;

    /**
     * Fetched only when arguments are present, otherwise they stay null and onItemClick falls back
     * to the presenter.
     */
    protected MyFavoritesControllerImpl mMyFavoritesController;
    protected GlobalSearchControllerImpl mGlobalSearchController;

    public FavoritesFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mPresenter = new FavoritesPresenterImpl();
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            Object entity = Parcels.unwrap(bundle.getParcelable("entity"));
            // A user VO or a binder VO decides what the presenter is initialized with; any other
            // content leaves it uninitialized.
            if (entity instanceof UserObjectVO) {
                mPresenter.initialize(((UserObjectVO) entity).toUserObject());
            } else if (entity instanceof BinderObjectVO) {
                BinderObject binderObject = ((BinderObjectVO) entity).toBinderObject();
                mPresenter.initialize(binderObject);
            }
            this.mMyFavoritesController = (MyFavoritesControllerImpl) ActionListenerManager.getInstance().getObject(null, "MyFavoritesController");
            this.mGlobalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        }
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setEmptyView(view.findViewById(R.id.empty));
        // The presenter doubles as the adapter's provider, so it must implement
        // OnPinFavoriteProvider or this cast fails.
        mAdapter = new PinFavoriteAdapter(this.getActivity(), 1, this, (PinFavoriteAdapter.OnPinFavoriteProvider) mPresenter);
        getListView().setAdapter(mAdapter);
        getListView().setOnCreateContextMenuListener(this.contextMenuListener);
        getListView().setOnItemClickListener(this);
        // The empty view stays hidden until setListItems knows whether there are items.
        getListView().getEmptyView().setVisibility(View.GONE);
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onIndicatorClick(DecoratedFeed feed) {
        removeFavorite(feed);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    public SimpleBarConfiguration getBarConfiguration(boolean isFloating) {
        return new SimpleBarConfiguration() {
            public final void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Bookmarks);
                actionBar.hideLeftButton();
                actionBar.showRightButtonAsNormal(R.string.Close);
                actionBar.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                actionBar.setTitleTextColor(Color.WHITE);
                actionBar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    public void setListItems(List<BinderFeed> itemList) {
        // Items delivered after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        mAdapter.setNotifyOnChange(false);
        // Items are appended to whatever the adapter already holds; nothing is cleared first.
        mAdapter.addAll(DecoratedFeed.wrap(itemList));
        mAdapter.sort();

        // The empty view shows for a null or empty list; with three items it is hidden.
        getListView().getEmptyView().setVisibility(itemList != null && !itemList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void openBinder(BinderFeed itemList) {

    }

    @Override
    public void close() {
        FragmentActivity activity = FavoritesFragment.this.getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    /**
     * Group 10 and item 100 are the ids onContextItemSelected matches to remove the chosen feed.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(10, 100, 0, FavoritesFragment.this.getString(R.string.Remove));
        }
    };

    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups go straight to the superclass.
        if (item.getGroupId() == 10) {
            if (item.getItemId() == 100) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                DecoratedFeed feed = (DecoratedFeed) getListView().getItemAtPosition(info.position);
                removeFavorite(feed);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The row leaves the list at once, before the presenter unfavorites the feed.
     */
    private void removeFavorite(DecoratedFeed feed) {
        if (mAdapter != null) {
            mAdapter.remove(feed);
            mAdapter.notifyDataSetChanged();
        }
        if (mPresenter != null) {
            mPresenter.unfavoriteFeed(feed.getOriginalFeed());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    /**
     * The presenter is cleaned up and dropped so later callbacks skip it.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DecoratedFeed feed = (DecoratedFeed) parent.getAdapter().getItem(position);
        BinderFeed binderFeed = feed.getOriginalFeed();
        EventListener<Long> historyBeyondPermissionListener = null;
        ActionListener<FeedData> openFeedListener = null;
        Fragment parentFragment = this.getParentFragment();
        // Inside the global search screen, that screen's controller supplies the listeners;
        // otherwise the favorites controller does.
        if (parentFragment != null && parentFragment instanceof GlobalSearchFragment) {
            if (mGlobalSearchController != null) {
                historyBeyondPermissionListener = this.mGlobalSearchController.getMessageHistoryBeyondPermissionEventListener();
                openFeedListener = this.mGlobalSearchController.getOpenFeedActionListener();
            }
        } else {
            if (mMyFavoritesController != null) {
                historyBeyondPermissionListener = this.mMyFavoritesController.getMessageHistoryBeyondPermissionEventListener();
                openFeedListener = this.mMyFavoritesController.getOpenFeedActionListener();
            }
        }
        // When the limitation check returns true, the feed is not opened.
        if (UserCapUtil.checkCObjectFeedLimitation(binderFeed, historyBeyondPermissionListener)) {
            return;
        }
        if (openFeedListener != null) {
            UserBinder binder = UserBinderUtils.getUserBinder(binderFeed.getBinderId());
            // The chat is null when no local binder is found for the feed's binder id.
            FeedData feedData = new FeedData(binder != null ? new ChatImpl(binder) : null, binderFeed.getId());
            openFeedListener.onAction(view, feedData);
        } else if (this.getActivity() instanceof MXActivity) {
            if (mPresenter != null) {
                mPresenter.jumpToFeed(binderFeed);
            }
        }
    }

}
