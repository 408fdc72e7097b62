/*
 * Shows mentions as a date-grouped expandable list fed by a MentionsPresenter. onCreate unwraps
 * the "entity" argument, initialises the presenter with a user or binder object, and looks up the
 * mentions and global-search controllers by name. onViewCreated installs a MentionsAdapter and
 * registers this fragment as the view, after which the presenter calls setListItems. Tapping a row
 * runs a feed-limit check, then opens the feed through a controller listener or, failing that, by
 * finishing the activity and posting an event. A long press offers Remove, which edits only the
 * adapter's collections. onDestroyView and onDestroy forward to the presenter.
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
import android.widget.ExpandableListView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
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
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class MentionsFragment extends MXListFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, SimpleBarConfigurationFactory, MentionsView {
    protected MentionsAdapter mMentionsAdapter;
    protected MentionsPresenter mPresenter;

    /**
     * Fetched from ActionListenerManager by name and may be null. Each use checks for null first.
     */
    protected MentionsControllerImpl mMentionsController;
    protected GlobalSearchControllerImpl mGlobalSearchController;

    /**
     * True when the argument was a UserObjectVO. In that case onChildClick skips the
     * activity-finishing fallback.
     */
    private boolean isUserEntity;

    View.OnCreateContextMenuListener menuCreateListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Only a mention row can be removed; a date header has no child to remove.
            if (ExpandableListView.getPackedPositionType(((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition)
                    == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                // Group 10 and item 100 must match the check in onContextItemSelected.
                menu.add(10, 100, 0, MentionsFragment.this.getString(R.string.Remove));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before reading arguments, so a presenter exists even when args are missing or
        // hold another type; it is then left uninitialised.
        mPresenter = new MentionsPresenterImpl();

        Bundle args = getArguments();
        if (args != null) {
            // Parceler unwraps the parcelable stored under "entity". Only the user and binder
            // value-object types trigger initialize.
            Object vo = Parcels.unwrap(args.getParcelable("entity"));
            if (vo instanceof UserObjectVO) {
                isUserEntity = true;

                mPresenter.initialize(((UserObjectVO) vo).toUserObject());
            } else if (vo instanceof BinderObjectVO) {
                isUserEntity = false;

                BinderObject binder = ((BinderObjectVO) vo).toBinderObject();
                mPresenter.initialize(binder);
            }

            // The cast requires the registered object to be the impl class, otherwise a
            // ClassCastException is thrown.
            mMentionsController = (MentionsControllerImpl) ActionListenerManager.getInstance()
                    .getObject(null, "MentionsController");
            mGlobalSearchController = (GlobalSearchControllerImpl) ActionListenerManager
                    .getInstance().getObject(null, "GlobalSearchController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_mentioned_me_list, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view is attached now but hidden a few lines below. setListItems later decides
        // whether it shows.
        getListView().setEmptyView(view.findViewById(R.id.empty));

        mMentionsAdapter = new MentionsAdapter();
        ((ExpandableListView) getListView()).setAdapter(mMentionsAdapter);
        ((ExpandableListView) getListView()).setGroupIndicator(null);
        ((ExpandableListView) getListView()).setOnChildClickListener(this);
        getListView().setOnCreateContextMenuListener(menuCreateListener);
        ((ExpandableListView) getListView())
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        // Returning true consumes header taps, so the sections the adapter expands
                        // stay open.
                        return true;
                    }

                });

        getListView().getEmptyView().setVisibility(View.GONE);

        if (mPresenter != null) {
            // Runs after the adapter exists, so a synchronous setListItems call from the presenter
            // has somewhere to put its data.
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // The presenter drops its view reference before the list views are torn down.
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Mentions);
                actionBar.hideLeftButton();
                actionBar.showRightButtonAsNormal(R.string.Close);

                actionBar.setHeaderbarBackgroundColor(
                        ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                actionBar.setTitleTextColor(Color.WHITE);
                actionBar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The Close button id tears down the adaptive UI of the host activity.
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 10 && item.getItemId() == 100) {
            ExpandableListView.ExpandableListContextMenuInfo info =
                    (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
            // The packed position from the long-pressed row is split into group and child indexes
            // for the adapter lookup.
            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
            if (mMentionsAdapter != null) {
                Object obj = mMentionsAdapter.getChild(groupPosition, childPosition);

                if (obj instanceof DecoratedFeed) {
                    DecoratedFeed feed = (DecoratedFeed) obj;

                    if (mMentionsAdapter != null) {
                        // remove does not refresh by itself, hence the explicit
                        // notifyDataSetChanged.
                        mMentionsAdapter.remove(feed);
                        mMentionsAdapter.notifyDataSetChanged();
                    }
                    feed.getOriginalFeed();
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Assumes the tapped position still maps to a feed. A null child would fail on
        // getOriginalFeed.
        DecoratedFeed decoratedFeed = (DecoratedFeed) mMentionsAdapter.getChild(groupPosition,
                childPosition);
        BinderFeed feed = decoratedFeed.getOriginalFeed();

        EventListener<Long> overCapEventListener = null;

        ActionListener<FeedData> openFeedActionListener = null;

        // Inside GlobalSearchFragment, the global search controller supplies both listeners;
        // otherwise the mentions controller does. Either may leave them null.
        Fragment parentFm = getParentFragment();
        if (parentFm != null && parentFm instanceof GlobalSearchFragment) {
            if (mGlobalSearchController != null) {
                overCapEventListener = mGlobalSearchController.getMessageHistoryBeyondPermissionEventListener();
                openFeedActionListener = mGlobalSearchController.getOpenFeedActionListener();
            }
        } else if (mMentionsController != null) {
            overCapEventListener = mMentionsController.getMessageHistoryBeyondPermissionEventListener();
            openFeedActionListener = mMentionsController.getOpenFeedActionListener();
        }

        // When the limit check returns true, the tap is reported unhandled and no feed is opened.
        if (UserCapUtil.checkCObjectFeedLimitation(feed, overCapEventListener)) {
            return false;
        }

        if (openFeedActionListener != null) {
            ChatImpl chat = null;
            // chat stays null when no UserBinder matches the feed's binder id, but FeedData is
            // still built with the feed id.
            UserBinder binder = UserBinderUtils.getUserBinder(feed.getBinderId());
            if (binder != null) {
                chat = new ChatImpl(binder);
            }
            FeedData feedData = new FeedData(chat, feed.getId());
            openFeedActionListener.onAction(v, feedData);

        } else if (getActivity() instanceof MXActivity) {

            // This fallback runs only when no open-feed listener exists. For a binder entity it
            // hides the keyboard, finishes the activity and posts an ActionEvent with code 128.
            // For a user entity it does nothing, yet the tap is still reported as handled.
            MXActivity baseActivity = (MXActivity) getActivity();
            if (!isUserEntity) {
                FragmentActivity activity = getActivity();
                UIDevice.hideSoftKeyboard(activity);
                activity.finish();

                ActionEvent action = new ActionEvent(feed, 128);
                BusProvider.getInstance().post(action);
            }
        }
        return true;
    }

    @Override
    public void setListItems(Map<Date, List<DecoratedFeed>> feedsByDate, List<Date> dates) {
        if (mMentionsAdapter != null) {
            mMentionsAdapter.setAllFeeds(feedsByDate, dates);
        }
        // The empty view shows when the map is null or empty, even if the adapter has not been
        // created yet.
        getListView().getEmptyView()
                .setVisibility(feedsByDate == null || feedsByDate.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
