/*
 * Base class for favorites interactors. It holds the entity whose favorites list is read, a
 * callback, and two maps that subclasses fill. init must run first, because subscribe and
 * retrieveFavoriteFeeds return early with a warning when no entity is set. subscribe registers a
 * listener under a fresh id and sends a long subscribing RETRIEVE_LIST. The initial execute result
 * goes to handleFavoritesResponse and later pushes go to handleFavoritesUpdate.
 * retrieveFavoriteFeeds does a one-shot fetch into the same handler, and cleanup empties the maps
 * and drops the listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsFavoritesInteractor implements FavoritesInteractor {
    private static final String logTag = "AbsFavoritesInteractor";

    protected MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();

    protected EntityBase mEntity;

    protected OnFavoriteFeedCallback mOnFavoriteFeedCallback;

    protected Map<String, BinderFeed> mFeeds = new HashMap<>();
    protected Map<String, String>     mInnerBinderMap = new HashMap<>();

    /**
     * Listener key and request id of the active subscription. It is non-empty only between
     * subscribe and unsubscribe.
     */
    private      String                    subscribeId;

    @Override
    public <T extends EntityBase> void init(T entity, OnFavoriteFeedCallback callback) {
        this.mEntity = entity;
        this.mOnFavoriteFeedCallback = callback;
    }

    @Override
    public void subscribe(final Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            Log.w(logTag, "subscribe(), no entity!");
            return;
        }

        // Dropping any earlier subscription first keeps at most one registered listener per
        // instance, so repeated subscribe calls do not stack handlers.
        unsubscribe();

        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // Registering before sendLongRequest means the listener is in place when replies for this
        // id come back.
        mBinderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(final JsonResponse response, String sessionKey) {
                handleFavoritesResponse(response, callback);
            }

            @Override
            public void onResponse(final JsonResponse response, String sessionKey) {
                handleFavoritesUpdate(response);
            }
        });
        // The same fresh id serves as both the request id and the listener key.
        request.setRequestId(subscribeId);
        request.setObjectId(mEntity.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "favorites");

        Log.i(logTag, "retrieveMentionFeeds(), req={}", request);
        this.mBinderSdk.sendLongRequest(request);

    }

    @Override
    public void retrieveFavoriteFeeds(final Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            Log.w(logTag, "retrieveFavoriteFeeds(), no entity!");
            return;
        }

        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mEntity.getObjectId());
        request.addDataItem("property", "favorites");
        Log.i(logTag, "retrieveFavoriteFeeds(), req={}", request);
        this.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String sessionKey) {
                handleFavoritesResponse(response, callback);
            }
        });
    }

    protected abstract void handleFavoritesResponse(final JsonResponse response, final Interactor.Callback<List<BinderFeed>> callback);

    protected abstract void handleFavoritesUpdate(final JsonResponse response);

    @Override
    public void unfavoriteFeed(BinderFeed feed, Interactor.Callback<Void> callback) {
        Log.i(logTag, "unfavoriteFeed()");
        // Unfavoriting goes through a new BinderFeedsInteractorImpl, with the callback passed
        // straight on. This class's maps are not touched here.
        new BinderFeedsInteractorImpl().setFavorite(feed, false, callback);
    }

    @Override
    public void cleanup() {
        if (mFeeds != null) {
            mFeeds.clear();
        }

        if (mInnerBinderMap != null) {
            mInnerBinderMap.clear();
        }

        unsubscribe();
    }

    /**
     * Only unregisters the listener locally. Clearing the id lets a later subscribe start fresh
     * and makes a second call a no-op.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            mBinderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
