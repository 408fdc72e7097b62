/*
 * Turns mention responses into BinderFeed objects keyed by binder id joined with that binder's
 * last_feed property, using the SDK and the maps it shares with AbsMentionsInteractor.
 * handleMentionsResponse handles a full list and reports every listed feed through the caller's
 * callback. handleMentionsUpdate applies ADD, UPDATE and DELETE pushes and forwards the non-empty
 * groups to mOnMentionMeFeedCallback. mFeeds holds feeds under the joined key, and mInnerBinderMap
 * records which feed id each binder's feed was stored under, which is what a DELETE uses to find
 * the entry.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserMentionsInteractorImpl extends AbsMentionsInteractor {
    private static final String TAG = UserMentionsInteractorImpl.class.getSimpleName();

    @Override
    protected void handleMentionsResponse(JsonResponse response, Callback<List<BinderFeed>> callback) {
        // A null response returns after logging, so the callback gets neither a completion nor an
        // error.
        if(response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> binderFeeds = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> data = datas.datasWithKey("mentionmes");
                if(data != null && !data.isEmpty()) {
                    for(JsonResponseData item:data) {
                        String binderId = item.stringValueWithKey("id");
                        // The feed id comes from the binder's last_feed property at the moment of
                        // handling, not from the response item.
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");
                        // The key is plain concatenation: binder "b1" with feed "f2" gives "b1f2".
                        BinderFeed feed = mFeeds.get(binderId + feedId);
                        if(feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(binderId);
                            feed.setId(feedId);
                            this.mFeeds.put(binderId + feedId, feed);
                            // The binder-to-feed mapping is written only when a new feed is
                            // created; finding an existing feed leaves it unchanged.
                            this.mInnerBinderMap.put(binderId, feedId);
                        }
                        binderFeeds.add(feed);
                    }
                }
            }
            // Success with no data or an empty list still completes, with an empty list.
            if(callback != null) {
                callback.onCompleted(binderFeeds);
            }
        }
        else {
            if(callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    protected void handleMentionsUpdate(JsonResponse response) {
        if(response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            List<BinderFeed> createdBinderFeeds = null;
            List<BinderFeed> updatedBinderFeeds = null;
            List<BinderFeed> deletedBinderFeeds = null;
            if (datas != null) {
                List<JsonResponseData> data = datas.datasWithKey("mentionmes");
                if (data != null && !data.isEmpty()) {
                    for(JsonResponseData item:data) {
                        String binderId = item.stringValueWithKey("id");
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            // ADD and UPDATE share the same find-or-create step, storing any new
                            // feed in both maps.
                            BinderFeed feed = mFeeds.get(binderId + feedId);
                            if(feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(binderId);
                                feed.setId(feedId);
                                this.mFeeds.put(binderId + feedId, feed);
                                this.mInnerBinderMap.put(binderId, feedId);
                            }
                            if(createdBinderFeeds == null) {
                                createdBinderFeeds = new ArrayList<>();
                            }
                            createdBinderFeeds.add(feed);
                        }
                        else if ("UPDATE".equals(operation)) {
                            BinderFeed feed = mFeeds.get(binderId + feedId);
                            if(feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(binderId);
                                feed.setId(feedId);
                                this.mFeeds.put(binderId + feedId, feed);
                                this.mInnerBinderMap.put(binderId, feedId);
                            }
                            if(updatedBinderFeeds == null) {
                                updatedBinderFeeds = new ArrayList<>();
                            }
                            updatedBinderFeeds.add(feed);
                        }
                        else if ("DELETE".equals(operation)) {
                            // DELETE looks up the feed id recorded earlier instead of the current
                            // last_feed; a binder with no recorded id is skipped and nothing is
                            // reported for it.
                            String oldFeedId = this.mInnerBinderMap.remove(binderId);
                            if(!StringUtils.isEmpty((CharSequence) oldFeedId)) {
                                BinderFeed feed = this.mFeeds.remove(binderId + oldFeedId);
                                // If the mapping exists but mFeeds has no feed under it, a feed is
                                // built with the current feed id and put back into both maps
                                // before being reported as deleted.
                                if(feed == null) {
                                    feed = new BinderFeed();
                                    feed.setObjectId(binderId);
                                    feed.setId(feedId);
                                    this.mFeeds.put(binderId + feedId, feed);
                                    this.mInnerBinderMap.put(binderId, feedId);
                                }
                                if(deletedBinderFeeds == null) {
                                    deletedBinderFeeds = new ArrayList<>();
                                }
                                deletedBinderFeeds.add(feed);
                            }
                        }
                    }
                }
            }
            // Groups fire in the order created, updated, deleted, and only for successful
            // responses.
            if(mOnMentionMeFeedCallback != null) {
                if(createdBinderFeeds != null && !createdBinderFeeds.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsCreated(createdBinderFeeds);
                }
                if(updatedBinderFeeds != null && !updatedBinderFeeds.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsUpdated(updatedBinderFeeds);
                }
                if(deletedBinderFeeds != null && !deletedBinderFeeds.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsDeleted(deletedBinderFeeds);
                }
            }
        }
    }
}
