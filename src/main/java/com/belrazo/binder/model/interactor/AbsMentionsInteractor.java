/*
 * Base class for mention interactors, built like the favorites one but on the mentionmes property
 * of the entity set by init. subscribe registers a listener under a fresh id and sends a long
 * subscribing RETRIEVE_LIST. The initial execute result goes to handleMentionsResponse and later
 * pushes go to handleMentionsUpdate. retrieveMentionFeeds does a one-shot fetch into the same
 * handler. removeMention sends USER_REMOVE_MENTIONME for one feed and reports success or the error
 * to its callback, and cleanup clears the subclass maps and drops the subscription listener.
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

public abstract class AbsMentionsInteractor implements MentionsInteractor {

    private static final String logTag = "AbsMentionsInteractor";

    protected MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();

    protected EntityBase mEntity;

    protected OnMentionFeedCallback mOnMentionMeFeedCallback;

    protected Map<String, BinderFeed> mFeeds = new HashMap<>();

    protected Map<String, String>     mInnerBinderMap = new HashMap<>();
    /**
     * Listener key and request id of the current subscription. It is null or empty when none is
     * active.
     */
    private      String                         subscribeId;

    @Override
    public <T extends EntityBase> void init(T entity, OnMentionFeedCallback callback) {
        this.mEntity = entity;
        this.mOnMentionMeFeedCallback = callback;
    }

    @Override
    public void subscribe(Interactor.Callback<List<BinderFeed>> callback) {
        // The one-argument form always sends the is_initall_mentiones option as true.
        subscribe(callback, true);
    }

    @Override
    public void subscribe(final Interactor.Callback<List<BinderFeed>> callback, boolean subscribe) {
        if (mEntity == null) {
            Log.w(logTag, "subscribe(), no entity!");
            return;
        }

        // The new subscription replaces the old one rather than adding to it. Any earlier listener
        // is unregistered before the new id is generated.
        unsubscribe();

        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        final Interactor.Callback<List<BinderFeed>> listCallback = callback;
        mBinderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(final JsonResponse response, String sessionKey) {
                handleMentionsResponse(response, listCallback);
            }

            @Override
            public void onResponse(final JsonResponse response, String sessionKey) {
                handleMentionsUpdate(response);
            }
        });
        request.setRequestId(subscribeId);
        request.setObjectId(mEntity.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "mentionmes");
        // The boolean argument is only forwarded as this option; nothing in this class reads it.
        request.addOptionItem("is_initall_mentiones", subscribe);
        Log.i(logTag, "retrieveMentionFeeds(), req={}", request);
        this.mBinderSdk.sendLongRequest(request);
    }

    protected abstract void handleMentionsResponse(final JsonResponse response, final Interactor.Callback<List<BinderFeed>> callback);

    protected abstract void handleMentionsUpdate(final JsonResponse response);

    @Override
    public void retrieveMentionFeeds(final Interactor.Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            Log.w(logTag, "retrieveMentionFeeds(), no entity!");
            return;
        }

        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mEntity.getObjectId());
        request.addDataItem("property", "mentionmes");
        Log.i(logTag, "retrieveMentionFeeds(), req={}", request);
        this.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String sessionKey) {
                handleMentionsResponse(response, callback);
            }
        });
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

    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            mBinderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    @Override
    public void removeMention(BinderFeed mention, final Interactor.Callback<Void> callback) {
        // A null mention is rejected with an exception before any request is built, and the
        // callback is not called.
        if (mention == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        final JsonRequest reqRemoveMention = new JsonRequest("USER_REMOVE_MENTIONME");
        reqRemoveMention.setRequestId(UUID.randomUUID().toString());
        // mEntity supplies the object id here, so init must have run first.
        reqRemoveMention.setObjectId(mEntity.getObjectId());
        reqRemoveMention.addDataItem("mention_board_id", mention.getObjectId());

        Log.i(logTag, "removeMention(), req={}", reqRemoveMention);
        this.mBinderSdk.sendRequest(reqRemoveMention, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String sessionKey) {
                // Any non-SUCCESS code is reported through onError with the response's code and
                // description. A null callback leaves the result unreported either way.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
