package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The mentions of the signed-in user inside one binder: the binder's "mentionmes" list names the
 * feeds by id.
 */
public class BinderMentionsInteractorImpl extends AbsMentionsInteractor {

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
    protected void handleMentionsResponse(JsonResponse response, Interactor.Callback<List<BinderFeed>> callback) {
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
            return;
        }
        List<BinderFeed> feeds = new ArrayList<>();
        JsonResponseData datas = response.getDatas();
        List<JsonResponseData> items = datas == null ? null : datas.datasWithKey("mentionmes");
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
    protected void handleMentionsUpdate(JsonResponse response) {
        JsonResponseData datas = response.getDatas();
        List<JsonResponseData> items = datas == null ? null : datas.datasWithKey("mentionmes");
        if (items == null || mOnMentionMeFeedCallback == null) {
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
            mOnMentionMeFeedCallback.onMentionFeedsCreated(created);
        }
        if (!updated.isEmpty()) {
            mOnMentionMeFeedCallback.onMentionFeedsUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            mOnMentionMeFeedCallback.onMentionFeedsDeleted(deleted);
        }
    }
}
