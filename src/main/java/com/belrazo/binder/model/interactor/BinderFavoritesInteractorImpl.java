package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites of the signed-in user inside one binder: the binder's "favorites" list names the
 * feeds by id.
 */
public class BinderFavoritesInteractorImpl extends AbsFavoritesInteractor {

    private BinderFeed feed(String feedId) {
        BinderFeed feed = mFeeds.get(feedId);
        if (feed == null) {
            feed = new BinderFeed();
            feed.setObjectId(mEntity.getObjectId());
            feed.setId(feedId);
            mFeeds.put(feedId, feed);
        }
        return feed;
    }

    @Override
    protected void handleFavoritesResponse(JsonResponse response, Interactor.Callback<List<BinderFeed>> callback) {
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
            return;
        }
        List<BinderFeed> feeds = new ArrayList<>();
        JsonResponseData datas = response.getDatas();
        List<JsonResponseData> items = datas == null ? null : datas.datasWithKey("favorites");
        if (items != null) {
            for (JsonResponseData item : items) {
                feeds.add(feed(item.stringValueWithKey("id")));
            }
        }
        if (callback != null) {
            callback.onCompleted(feeds);
        }
    }

    @Override
    protected void handleFavoritesUpdate(JsonResponse response) {
        JsonResponseData datas = response.getDatas();
        List<JsonResponseData> items = datas == null ? null : datas.datasWithKey("favorites");
        if (items == null || mOnFavoriteFeedCallback == null) {
            return;
        }
        List<BinderFeed> created = new ArrayList<>();
        List<BinderFeed> updated = new ArrayList<>();
        List<BinderFeed> deleted = new ArrayList<>();
        for (JsonResponseData item : items) {
            String id = item.stringValueWithKey("id");
            String operation = item.stringValueWithKey("operation");
            if ("ADD".equals(operation)) {
                created.add(feed(id));
            } else if ("UPDATE".equals(operation)) {
                updated.add(feed(id));
            } else if ("DELETE".equals(operation)) {
                BinderFeed feed = mFeeds.remove(id);
                if (feed != null) {
                    deleted.add(feed);
                }
            }
        }
        if (!created.isEmpty()) {
            mOnFavoriteFeedCallback.onFavoriteFeedsCreated(created);
        }
        if (!updated.isEmpty()) {
            mOnFavoriteFeedCallback.onFavoriteFeedsUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            mOnFavoriteFeedCallback.onFavoriteFeedsDeleted(deleted);
        }
    }
}
