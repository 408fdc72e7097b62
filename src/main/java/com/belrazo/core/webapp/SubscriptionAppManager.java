/*
 * Keeps a collection of subscription apps in step with the group binders of the user's org and
 * passes each change on to package-level listeners. startSync registers a change callback and
 * starts a retrieval. The retrieval fills the collection, and later create and delete callbacks
 * edit it before notifying listeners. The collection comes from the caller, so its ordering and
 * duplicate handling are the caller's. syncState keeps sync from starting twice, and an org change
 * reported by the profile callback resets it and syncs again. hasUnreadArticles and
 * getSubscribedApps report nothing when the current user has no subscription.
 */
package com.belrazo.core.webapp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.GroupBinder;
import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subscribed App controller.
 */
public class SubscriptionAppManager extends WebAppManager {

    private static final String TAG = SubscriptionAppManager.class.getSimpleName();

    /**
     * The callback used to indicate the completion of subscribe or unsubscribe operations.
     */
    public interface SubscriptionActionListener {

        /**
         * The operation successfully completed.
         */
        void onSuccess();

        /**
         * The operation failed.
         */
        void onFailure();
    }

    /**
     * Listener to monitor the changes of subscription apps.
     */
    /*package*/ interface SubscriptionAppListener {

        void onSubscriptionAppAdded(List<SubscriptionApp> added);

        void onSubscriptionAppUpdated(List<SubscriptionApp> updated);

        void onSubscriptionAppRemoved(List<SubscriptionApp> removed);
    }

    /**
     * Values follow the inline markers: 0 none, 1 sync started, 2 retrieval completed.
     */
    private final AtomicInteger syncState = new AtomicInteger(/* SYNC_NONE */0);

    private final CopyOnWriteArrayList<SubscriptionAppListener> listeners
            = new CopyOnWriteArrayList<SubscriptionAppListener>();

    // API access point
    private final GroupBindersInteractor groupBindersInteractor;

    /**
     * Supplied by the subclass, cleared in the constructor, and shared by the binder callbacks and
     * the query methods.
     */
    private final Collection<SubscriptionApp> subscriptionApps;

    private final GroupBindersInteractor.OnGroupBinderCallback groupBinderCallback
            = new GroupBindersInteractor.OnGroupBinderCallback() {

        @Override
        public void onGroupBindersCreated(List<GroupBinder> list) {
            Log.d(TAG, "onGroupBindersCreated, " + list);
            // Each binder gets a new wrapper. Because equality is by id, removeAll below drops the
            // stored copies of these same apps.
            List<SubscriptionApp> added = new ArrayList<>(list.size());
            for (GroupBinder gb : list) {
                SubscriptionApp addedApp = new SubscriptionApp(gb, interactor);
                added.add(addedApp);
            }
            // The stored apps are re-inserted without those added again, so a sorted collection
            // places each by its current timestamp and keeps no duplicate.
            List<SubscriptionApp> kept = new ArrayList<>(subscriptionApps);
            kept.removeAll(added);
            subscriptionApps.clear();
            subscriptionApps.addAll(kept);
            subscriptionApps.addAll(added);
            for (SubscriptionAppListener listener : listeners) {
                listener.onSubscriptionAppAdded(added);
            }
        }

        @Override
        public void onGroupBindersUpdated(List<GroupBinder> list) {
            Log.d(TAG, "onGroupBindersUpdated, " + list);
            // Updates leave the stored collection as it is; only the listeners are told, and they
            // receive new wrappers.
            List<SubscriptionApp> updated = new ArrayList<>(list.size());
            for (GroupBinder gb : list) {
                SubscriptionApp addedApp = new SubscriptionApp(gb, interactor);
                updated.add(addedApp);
            }
            for (SubscriptionAppListener listener : listeners) {
                listener.onSubscriptionAppUpdated(updated);
            }
        }

        @Override
        public void onGroupBindersDeleted(List<GroupBinder> list) {
            Log.d(TAG, "onGroupBindersDeleted, " + list);
            List<SubscriptionApp> deleted = new ArrayList<>(list.size());
            for (GroupBinder gb : list) {
                SubscriptionApp addedApp = new SubscriptionApp(gb, interactor);
                deleted.add(addedApp);
            }
            // Example: stored A, B, C with B deleted leaves A, C. Listeners then receive the
            // deleted wrappers, not the stored ones.
            Iterator<SubscriptionApp> iterator = subscriptionApps.iterator();
            while (iterator.hasNext()) {
                SubscriptionApp app = iterator.next();
                for (SubscriptionApp deletedApp : deleted) {
                    if (app.equals(deletedApp)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            for (SubscriptionAppListener listener : listeners) {
                listener.onSubscriptionAppRemoved(deleted);
            }
        }

        @Override
        public void onLastFeedUpdated(GroupBinder gb) {
            Log.d(TAG, "onLastFeedUpdated, " + gb);
        }
    };

    /**
     * A null listener yields a null callback for the interactor.
     */
    private static Interactor.Callback<Void> toCallback(final SubscriptionActionListener listener) {
        return listener != null ? new Interactor.Callback<Void>() {

            @Override
            public void onError(int errorCode, String message) {
                listener.onFailure();
            }

            @Override
            public void onCompleted(Void aVoid) {
                listener.onSuccess();
            }

        } : null;
    }

    /*package*/ SubscriptionAppManager(@NonNull MyProfileInteractor userInteractor,
                                       @NonNull final GroupBindersInteractor groupBindersInteractor,
                                       @NonNull Collection<SubscriptionApp> collection) {

        super(userInteractor);

        this.groupBindersInteractor = groupBindersInteractor;
        this.subscriptionApps = collection;

        // The collection starts empty whatever the caller passed in.
        subscriptionApps.clear();

        // Without a subscription no sync starts here; only the org update callback below can start
        // one later.
        if (isEnabled()) {
            startSync();
        }

        interactor.addMyProfileCallback(new MyProfileInteractor.OnMyProfileCallback() {
            @Override
            public void onEmailVerified() {
            }

            @Override
            public void onMeetRoomUpdated(BinderObject meet) {
            }

            @Override
            public void onTagUpdated(MxTag mxTag) {
            }

            @Override
            public void onUserUpgrading() {
            }

            @Override
            public void onUserUpgradeCompleted() {
            }

            @Override
            public void onProfileUpdated() {
            }

            @Override
            public void onUserOrgUpdated() {
                Log.d(TAG, "onUserOrgUpdated, reset...");
                // Resetting to 0 is what lets startSync run init again; without it the state check
                // would skip the re-sync.
                syncState.set(0);
                listeners.clear();
                groupBindersInteractor.cleanup();
                startSync();
            }

            @Override
            public void onOrgUpToDate() {
            }
        });

    }

    private boolean isEnabled() {
        boolean enabled = interactor.getCurrentUser().hasSubscription();
        Log.d(TAG, "isEnabled: " + enabled);
        return enabled;
    }

    public boolean hasUnreadArticles() {
        if (!isEnabled()) {
            return false;
        }
        for (SubscriptionApp p : subscriptionApps) {
            if (p.hasUnreadArticles()) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public List<SubscriptionApp> getSubscriptionApps() {
        // A copy in the collection's iteration order, so callers cannot change the stored
        // collection through it.
        return new ArrayList<>(subscriptionApps);
    }

    @NonNull
    public List<SubscriptionApp> getSubscribedApps() {
        // Empty when disabled; otherwise only apps whose binder reports subscribed are kept.
        List<SubscriptionApp> result = new ArrayList<>((isEnabled() ? subscriptionApps.size() : 0));
        if (isEnabled()) {
            for (SubscriptionApp p : subscriptionApps) {
                if (p.isSubscribed()) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    @NonNull
    public List<SubscriptionApp> getFreeSubscribeApps() {
        // Unlike getSubscribedApps, this filter applies whether or not the user has a
        // subscription.
        List<SubscriptionApp> result = new ArrayList<>(subscriptionApps.size());
        for (SubscriptionApp p : subscriptionApps) {
            if (p.isFreeSubscription()) {
                result.add(p);
            }
        }
        return result;
    }

    public void subscribe(@NonNull SubscriptionApp app, @Nullable SubscriptionActionListener listener) {
        // Only forwards the binder to the interactor and leaves the stored collection as it is;
        // the result reaches the listener through toCallback.
        groupBindersInteractor.subscribeGroupBinder(app.getGroupBinder(), toCallback(listener));
    }

    public void unsubscribe(@NonNull SubscriptionApp app, @Nullable SubscriptionActionListener listener) {
        groupBindersInteractor.unsubscribeGroupBinder(app.getGroupBinder(), toCallback(listener));
    }

    final void addListener(SubscriptionAppListener listener) {
        listeners.add(listener);
    }

    final void removeListener(SubscriptionAppListener listener) {
        listeners.remove(listener);
    }

    private void startSync() {
        int state = syncState.get();
        // Runs init and subscribe only from state 0, so repeated calls while a sync is on or done
        // do nothing.
        if (state == 0 /* SYNC_NONE */) {
            groupBindersInteractor.init(interactor.getOrgId(), groupBinderCallback);
            groupBindersInteractor.subscribe(retrieveCallback);
            // compareAndSet, unlike set, leaves a state that a callback already changed during
            // subscribe, such as 2, untouched.
            syncState.compareAndSet(0 /* SYNC_NONE */, 1 /* SYNC_ON */);
        }
    }

    /**
     * Field initializers run before the constructor body, so the constructor's call to startSync
     * already sees this callback.
     */
    private final Interactor.Callback<List<GroupBinder>> retrieveCallback
            = new Interactor.Callback<List<GroupBinder>>() {
        @Override
        public void onError(int errCode, String errMsg) {
            // Back to 0 so that a later startSync call runs the retrieval again.
            syncState.set(0 /* SYNC_NONE */);
            Log.w(TAG, "Failed to retrieve GroupBinders, code={}, message={}", errCode, errMsg);
        }

        @Override
        public void onCompleted(List<GroupBinder> list) {
            Log.d(TAG, "retrieve GroupBinders, " + list);
            // Replaces the whole content, and every retrieved app is reported as added, even apps
            // that were stored before.
            subscriptionApps.clear();
            List<SubscriptionApp> added = new ArrayList<>(list.size());
            for (GroupBinder gb : list) {
                SubscriptionApp addedApp = new SubscriptionApp(gb, interactor);
                added.add(addedApp);
            }
            subscriptionApps.addAll(added);
            // The state is set to done before listeners are notified, so listeners already see
            // state 2.
            syncState.set(2 /* SYNC_DONE */);
            for (SubscriptionAppListener listener : listeners) {
                listener.onSubscriptionAppAdded(added);
            }
        }
    };
}
