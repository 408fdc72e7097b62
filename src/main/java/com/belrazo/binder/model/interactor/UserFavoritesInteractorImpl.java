/*
 * Turns favorites replies into BinderFeed objects, one per favorited binder, kept in a cache
 * shared with the base class. Both the initial list reply and the pushed change notices read the
 * "favorites" array. Each entry's binder id is paired with that binder's "last_feed" property,
 * which is fetched from the SDK. mFeeds is keyed by the binder id joined to that feed id, and
 * mInnerBinderMap records which feed id each binder was stored under, so later deletes and updates
 * can rebuild the key. The list goes to the per-request callback, and changes go to
 * mOnFavoriteFeedCallback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserFavoritesInteractorImpl extends AbsFavoritesInteractor {

    private static final String logTag = AbsFavoritesInteractor.class.getSimpleName();

    /**
     * Builds the whole favorites list in reply order and reuses cached feeds, so listeners get the
     * same instances again. A null response returns without calling the callback, so the caller
     * gets neither success nor error.
     */
    @Override
    protected void handleFavoritesResponse(
            JsonResponse response,
            final Interactor.Callback<List<BinderFeed>> callback) {
        if (response == null) {
            Log.w(logTag, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            final List<BinderFeed> feeds = new ArrayList<BinderFeed>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> favoritesDatas = datas.datasWithKey("favorites");
                if (favoritesDatas != null && !favoritesDatas.isEmpty()) {
                    for (JsonResponseData favoriteData : favoritesDatas) {
                        String binderId = favoriteData.stringValueWithKey("id");
                        // The feed id comes from the property the SDK holds now, not from the
                        // reply itself.
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");

                        // Key example: binder "b1" with last feed "f9" is cached under "b1f9". If
                        // last_feed later reads "f10", a new entry "b1f10" is made and
                        // mInnerBinderMap points b1 at f10, while the "b1f9" entry stays in
                        // mFeeds.
                        BinderFeed feed = mFeeds.get(binderId + feedId);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(binderId);
                            feed.setId(feedId);

                            mFeeds.put(binderId + feedId, feed);
                            mInnerBinderMap.put(binderId, feedId);
                        }
                        feeds.add(feed);
                    }
                }
            }

            // An empty list is still delivered when the reply has no data or no favorites entries.
            if (callback != null) {
                callback.onCompleted(feeds);
            }

        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies a batch of pushed changes, sorting each entry by its "operation" value into created,
     * updated and deleted lists. Entries with any other operation are ignored. A null or failed
     * response reports nothing.
     */
    @Override
    protected void handleFavoritesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> createdFeeds = null;
            List<BinderFeed> updatedFeeds = null;
            List<BinderFeed> deletedFeeds = null;

            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> favoritesDatas = datas.datasWithKey("favorites");
                if (favoritesDatas != null && !favoritesDatas.isEmpty()) {
                    for (JsonResponseData favoriteData : favoritesDatas) {
                        String binderId = favoriteData.stringValueWithKey("id");
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");

                        String opt = favoriteData.stringValueWithKey("operation");

                        BinderFeed feed;
                        // ADD reuses an existing entry under the same key, so a repeated ADD
                        // reports the same instance as created again rather than making a
                        // duplicate.
                        if ("ADD".equals(opt)) {
                            feed = mFeeds.get(binderId + feedId);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(binderId);
                                feed.setId(feedId);

                                mFeeds.put(binderId + feedId, feed);
                                mInnerBinderMap.put(binderId, feedId);
                            }
                            if (createdFeeds == null) {
                                createdFeeds = new ArrayList<BinderFeed>();
                            }
                            createdFeeds.add(feed);
                        } else if ("UPDATE".equals(opt)) {
                            // UPDATE only reports feeds already in the cache, and unknown binders
                            // are skipped. The stored feed id is used, as the cache key was built
                            // from it.
                            feed = mFeeds.get(binderId + mInnerBinderMap.get(binderId));
                            if (feed != null) {
                                if (updatedFeeds == null) {
                                    updatedFeeds = new ArrayList<BinderFeed>();
                                }
                                updatedFeeds.add(feed);
                            }
                        } else if ("DELETE".equals(opt)) {
                            // DELETE takes the feed id stored when the binder was added, not the
                            // current last_feed, so the key still matches the cached entry after
                            // the property changes. A binder that was never added leaves nothing
                            // to remove.
                            feedId = mInnerBinderMap.remove(binderId);
                            if (!StringUtils.isEmpty(feedId)) {
                                feed = mFeeds.remove(binderId + feedId);
                                if (feed != null) {
                                    if (deletedFeeds == null) {
                                        deletedFeeds = new ArrayList<BinderFeed>();
                                    }
                                    deletedFeeds.add(feed);
                                }
                            }
                        }
                    }
                }
            }

            // Each listener method fires at most once per batch, in the order created, updated,
            // deleted, and only with a non-empty list.
            if (mOnFavoriteFeedCallback != null) {
                if (createdFeeds != null && !createdFeeds.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsCreated(createdFeeds);
                }
                if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsUpdated(updatedFeeds);
                }
                if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsDeleted(deletedFeeds);
                }
            }
        }
    }
}
