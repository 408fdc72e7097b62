/*
 * Presents the pending invite requests of one binder, linking a view, a feed interactor and the
 * app event bus. initialize must run first: it builds the interactor and a BinderObject holding
 * only the binder id, passes this presenter as the feed callback target and registers on the bus.
 * onViewCreate then subscribes to pending invites and pushes each delivered collection to the
 * view, while the interactor's feed callbacks forward created and updated feeds. Approve and deny
 * calls only send a status change and log the outcome; they never touch the view themselves.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberRequestsPresenterImpl implements BinderFeedsInteractor.OnBinderFeedCallback, MemberRequestsPresenter {

    private static final String TAG = MemberRequestsPresenterImpl.class.getSimpleName();
    /**
     * Set in onViewCreate and cleared in onViewDestroy; every view call checks it for null because
     * interactor results can arrive after the view is gone.
     */
    private MemberRequestsView view;
    private BinderFeedsInteractor interactor;
    /**
     * Created in initialize with only the binder id set; getBinder returns this same instance.
     */
    private BinderObject binderObject;

    @Override
    public void initialize(UserBinderVO binderVO) {
        interactor = new BinderFeedsInteractorImpl();
        UserBinder binder = binderVO.toUserBinder();
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        interactor.init(binderObject, this);
        // Registering makes Otto deliver ActionEvents to subscribeEvents; cleanup unregisters to
        // balance it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup()");
        // Nulling the interactor makes later subscribe, approve and deny calls do nothing.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Otto calls this for each posted ActionEvent and only id 153 is acted on. The view closes
     * when the tagged member is neither delegate nor owner; a null tag, an owner or a delegate
     * leaves it open.
     */
    @Subscribe
    public void subscribeEvents(ActionEvent event) {
        switch (event.getId()) {
            // member role updated
            case 153:
                BinderMember member = (BinderMember) event.getTag();
                if (member != null && !member.isDelegate() && !member.isOwner()) {
                    if (view != null) {
                        view.close();
                    }
                }
                break;
        }
    }

    @Override
    public void onViewCreate(MemberRequestsView view) {
        this.view = view;
        if (interactor != null) {
            // Skipped once cleanup has run, since the interactor is then null.
            interactor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> feeds) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    // Reads the field at delivery time rather than the parameter, so results that
                    // arrive after onViewDestroy are dropped.
                    MemberRequestsView currentView = MemberRequestsPresenterImpl.this.view;
                    if (null == currentView || null == feeds) {
                        return;
                    }
                    // Copied into a List in the collection's iteration order because setListItems
                    // is given a List.
                    List<BinderFeed> members = new ArrayList<>(feeds);
                    currentView.setListItems(members);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors are only logged; the view keeps whatever items it already had.
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public BinderObject getBinder() {
        return this.binderObject;
    }

    @Override
    public void denyInviteRequest(BinderFeed feed) {
        if (interactor != null) {
            // 30: declined
            interactor.setFeedStatus(feed, 30, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "denyInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "denyInviteRequest(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void approveInviteRequest(BinderFeed feed) {
        if (interactor != null) {
            // 20: approved
            interactor.setFeedStatus(feed, 20, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "approveInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "approveInviteRequest(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void denyAllRequests(List<BinderFeed> feedList) {
        Log.i(TAG, "denyAllRequests()");
        if (feedList != null) {
            for (BinderFeed feed : feedList) {
                denyInviteRequest(feed);
            }
        }
    }

    @Override
    public void approveAllRequests(List<BinderFeed> feedList) {
        Log.i(TAG, "approveAllRequests()");
        if (feedList != null) {
            for (BinderFeed feed : feedList) {
                approveInviteRequest(feed);
            }
        }
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> createdFeeds) {
        if (view != null) {
            view.notifyItemsCreated(createdFeeds);
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> updatedFeeds) {
        if (view != null) {
            view.notifyItemsUpdated(updatedFeeds);
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> deletedFeeds) {
    }

    @Override
    public void onBinderTooManyFeeds() {
    }

}
