package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import java.util.List;

public interface FavoritesInteractor extends Interactor {

    <T extends EntityBase> void init(T entity, OnFavoriteFeedCallback callback);

    void subscribe(Interactor.Callback<List<BinderFeed>> callback);

    void retrieveFavoriteFeeds(Interactor.Callback<List<BinderFeed>> callback);

    void unfavoriteFeed(BinderFeed feed, Interactor.Callback<Void> callback);

    void cleanup();

    interface OnFavoriteFeedCallback {
        void onFavoriteFeedsCreated(List<BinderFeed> feeds);

        void onFavoriteFeedsUpdated(List<BinderFeed> feeds);

        void onFavoriteFeedsDeleted(List<BinderFeed> feeds);
    }
}
