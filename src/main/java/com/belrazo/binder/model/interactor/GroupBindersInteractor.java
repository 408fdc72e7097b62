/*
 * Contract for tracking an organization's group binders. An implementation is initialized with an
 * org id and a change callback, subscribes to the binder list, turns subscription on or off per
 * binder, and is released with cleanup.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.GroupBinder;

import java.util.List;

public interface GroupBindersInteractor {
    /**
     * Receives binder change notifications, separately from the per-request results that come back
     * through Interactor.Callback.
     */
    interface OnGroupBinderCallback {
        void onLastFeedUpdated(GroupBinder groupBinder);
        void onGroupBindersCreated(List<GroupBinder> groupBinders);
        void onGroupBindersUpdated(List<GroupBinder> groupBinders);
        void onGroupBindersDeleted(List<GroupBinder> groupBinders);
    }

    void init(String orgId, OnGroupBinderCallback callback);
    void subscribe(Interactor.Callback<List<GroupBinder>> callback);
    void subscribeGroupBinder(@NonNull GroupBinder groupBinder, Interactor.Callback<Void> callback);
    void unsubscribeGroupBinder(@NonNull GroupBinder groupBinder, Interactor.Callback<Void> callback);
    void cleanup();
}
