package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import java.util.List;

public interface MentionsInteractor extends Interactor {

    <T extends EntityBase> void init(T entity, OnMentionFeedCallback callback);

    void subscribe(Interactor.Callback<List<BinderFeed>> callback);

    void subscribe(Interactor.Callback<List<BinderFeed>> callback, boolean subscribe);

    void retrieveMentionFeeds(Interactor.Callback<List<BinderFeed>> callback);

    void cleanup();

    void removeMention(BinderFeed mention, Interactor.Callback<Void> callback);

    interface OnMentionFeedCallback {
        void onMentionFeedsCreated(List<BinderFeed> feeds);

        void onMentionFeedsUpdated(List<BinderFeed> feeds);

        void onMentionFeedsDeleted(List<BinderFeed> feeds);
    }
}
