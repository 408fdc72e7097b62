/*
 * Keeps one binder's feed list in step with the server and sends the feed-related requests for
 * that binder. init must run first, because almost every method reads binderObject for its object
 * id, and the push listeners report changes to the callback stored there. Two long-lived
 * subscriptions, for all feeds and for pending invites, each register a listener under a random
 * request id and then send a subscribed request: onExecute delivers the first full list, and
 * onResponse delivers later ADD, UPDATE and DELETE changes. The subscription paths, pagination and
 * locally built voice feeds share feedCache (delegateFeedCache for invites), so a feed id seen
 * again reuses its cached object. The other methods each build one JsonRequest and map success or
 * failure onto the Interactor.Callback they are given.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Implements the interactor of binder feeds
 */
public class BinderFeedsInteractorImpl implements BinderFeedsInteractor {
    private static final String TAG = BinderFeedsInteractorImpl.class.getSimpleName();

    /**
     * Obtained once per instance from SdkFactory. Every request and every listener registration in
     * this class goes through it.
     */
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Set only by init. Nearly every method reads its object id, so init must be called before
     * anything else.
     */
    private BinderObject binderObject;
    /**
     * Push callback for feed changes that arrive through the subscriptions. It is separate from
     * the per-call callbacks the methods receive. It may be null, and every use checks for that
     * first.
     */
    private OnBinderFeedCallback callback;
    /**
     * Request id under which the feed subscription listener is registered. It is null when no feed
     * subscription is active and is reset to null by unsubscribeAllFeeds.
     */
    private String subscribeRequestId;
    /**
     * Request id of the pending-invite subscription listener. It is null when none is active and
     * is cleared by subscribePendingInvites and cleanup before they reuse it.
     */
    private String pendingInvitesRequestId;

    /**
     * Maps feed id to BinderFeed for regular feeds. It is filled by the subscription, by
     * pagination through parseFeeds and by createVoiceMessageFeed. Entries leave it on a pushed
     * DELETE or when an offline feed is deleted.
     */
    private Map<String, BinderFeed> feedCache = new HashMap<>();
    /**
     * Separate map for the delegate_feeds entries, so pending invites never share objects or ids
     * with feedCache.
     */
    private Map<String, BinderFeed> delegateFeedCache = new HashMap<>();

    @Override
    public void init(BinderObject binderObject, OnBinderFeedCallback callback) {
        // Only stores its arguments: no request is sent and no subscription is started here.
        this.binderObject = binderObject;
        this.callback = callback;
    }

    @Override
    public void subscribeAllFeeds(final Interactor.Callback<Collection<BinderFeed>> callback) {
        // Drops any earlier feed listener first, so that repeated calls leave exactly one active
        // subscription. Without this step an old listener would keep writing into the same
        // feedCache and firing the push callback twice.
        unsubscribeAllFeeds();
        // The same id is set on the request below. This is how the registered listener is paired
        // with the subscribed request.
        subscribeRequestId = UUID.randomUUID().toString();
        // Registering before sendLongRequest means the listener is already in place when the first
        // response for this id can come back.
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "handleRetrieveFeedsUpdated(),  response = {}", response);
                // A non-success push is dropped without notice. Neither the push callback nor the
                // per-call callback hears about it.
                if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    return;
                }
                JsonResponseData responseData = response.getDatas();
                if (responseData == null) { // no update data
                    return;
                }
                //check if it exceeds the max limitation, if yes, notify users
                List<JsonResponseData> eventData = responseData.datasWithKey("event");
                // If any event in the push is named BOARD_TOO_MANY_FEEDS, the push callback is
                // told and the method returns at once. Any feed changes carried in that same push
                // are then not processed.
                if (eventData != null) {
                    for (JsonResponseData data : eventData) {
                        String event = data.stringValueWithKey("name");
                        if (TextUtils.equals(event, "BOARD_TOO_MANY_FEEDS")) {
                            if (BinderFeedsInteractorImpl.this.callback != null) {
                                BinderFeedsInteractorImpl.this.callback.onBinderTooManyFeeds();
                            }
                            return;
                        }
                    }
                }

                // Each entry carries an id, an operation of ADD, UPDATE or DELETE, and an optional
                // event object. Entries with any other operation are ignored.
                List<JsonResponseData> updatedData = responseData.datasWithKey("feeds");
                // These lists are created lazily. A null list means this push had no change of
                // that kind.
                List<BinderFeed> createdFeeds = null;
                List<BinderFeed> updatedFeeds = null;
                List<BinderFeed> deletedFeeds = null;
                if (updatedData != null) {
                    for (JsonResponseData data : updatedData) {
                        String feedId = data.stringValueWithKey("id");
                        JsonResponseData info = data.dataWithKey("event");
                        String operation = data.stringValueWithKey("operation");
                        // ADD reuses a cached feed when there is one; otherwise it creates a new
                        // feed and caches it.
                        if ("ADD".equals(operation)) {
                            BinderFeed feed = feedCache.get(feedId);
                            if (feed == null) {
                                feed = BinderFeed.newInstance(feedId, binderObject.getObjectId());
                                feedCache.put(feedId, feed);
                            } else {
                                // Example: createVoiceMessageFeed caches feed X with its comment.
                                // When the server later pushes ADD for X, that same object is
                                // reused and both its offline flag and its comment's flag are set
                                // to false. Holders of the object therefore see it change in
                                // place.
                                BinderComment comment = feed.getBinderComment();
                                if (comment != null) {
                                    comment.setIsOffline(false);
                                }
                                feed.setIsOffline(false);
                            }
                            // The list is created even when the feed turns out to be hidden, so it
                            // can stay empty. The isEmpty checks further down then suppress the
                            // callback.
                            if (createdFeeds == null) {
                                createdFeeds = new ArrayList<>();
                            }
                            // A hidden feed still stays in feedCache but is never reported as
                            // created.
                            if (!isHiddenFeed(feed)) {
                                createdFeeds.add(feed);
                            }
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE takes the cached feed if there is one. A feed missing from
                            // the cache gets a fresh object that is reported but not stored.
                            // Hidden feeds are not filtered out of updates.
                            BinderFeed feed = feedCache.get(feedId);
                            if (feed == null) {
                                feed = BinderFeed.newInstance(feedId, binderObject.getObjectId());
                            }
                            if (updatedFeeds == null) {
                                updatedFeeds = new ArrayList<>();
                            }
                            updatedFeeds.add(feed);

                            // Only a FILE_UPLOAD event changes the feed's convert status. Example:
                            // upload_status UPLOADING with progress 0.5 gives status 10 and
                            // progress 0.5f. DONE gives 30 and ERROR gives 40. Any other status
                            // leaves the feed unchanged.
                            if (info != null && "FILE_UPLOAD".equals(info.stringValueWithKey
                                    ("name"))) {
                                String uploadStatus = info.stringValueWithKey("upload_status");
                                if ("UPLOADING".equals(uploadStatus)) {
                                    // The double from the response is narrowed to float, and
                                    // progress is set only while uploading.
                                    float progress = (float) info.doubleValueWithKey("progress");
                                    feed.setConvertStatus(10);
                                    feed.setFileUploadProgress(progress);
                                } else if ("DONE".equals(uploadStatus)) {
                                    feed.setConvertStatus(30);
                                } else if ("ERROR".equals(uploadStatus)) {
                                    feed.setConvertStatus(40);
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE removes the feed from the cache. An id that was never cached
                            // produces no deleted entry and no callback.
                            BinderFeed feed = feedCache.remove(feedId);
                            if (feed != null) {
                                if (deletedFeeds == null) {
                                    deletedFeeds = new ArrayList<>();
                                }
                                deletedFeeds.add(feed);
                            }
                        }
                    }
                }

                // The callbacks always fire in the order updated, created, deleted. Each fires
                // only when its list is non-empty.
                if (BinderFeedsInteractorImpl.this.callback != null) {
                    if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                        BinderFeedsInteractorImpl.this.callback.onBinderFeedsUpdated(updatedFeeds);
                    }
                    if (createdFeeds != null && !createdFeeds.isEmpty()) {
                        BinderFeedsInteractorImpl.this.callback.onBinderFeedsCreated(createdFeeds);
                    }
                    if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                        BinderFeedsInteractorImpl.this.callback.onBinderFeedsDeleted(deletedFeeds);
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderFeed> feeds = new ArrayList<>();
                    String[] feedIds = response.stringArrayValueWithKey("data");
                    // A success whose id array is missing still completes, with an empty list
                    // rather than an error.
                    if (feedIds != null) {
                        for (String feedId : feedIds) {
                            BinderFeed feed = feedCache.get(feedId);
                            // An unknown id gets a bare feed holding only its id and object id,
                            // and that feed is cached for later pushes.
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setId(feedId);
                                feed.setObjectId(binderObject.getObjectId());
                                feedCache.put(feedId, feed);
                            }
                            if (!isHiddenFeed(feed)) {
                                feeds.add(feed);
                            }
                        }
                    }
                    // This callback is the method parameter, not the field. The initial list goes
                    // to the caller, while later pushes go to the field set in init.
                    if (callback != null) {
                        callback.onCompleted(feeds);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

        // setSubscribe(true) with sendLongRequest keeps the request open, so later changes reach
        // onResponse above.
        JsonRequest request = new JsonRequest("RETRIEVE_BOARD_FEEDS_V1");
        request.setRequestId(subscribeRequestId);
        request.setSubscribe(true);
        request.setObjectId(binderObject.getObjectId());

        Log.d(TAG, "subscribeAllFeeds(), request={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void retrieveFeeds(Long startId, Integer numBackward, Integer numForward, @NonNull final Interactor.Callback<Collection<BinderFeed>> callback) {
        // One-shot page request. It is not subscribed and no listener is registered for it.
        JsonRequest request = new JsonRequest("GET_FEEDS_BY_PAGINATION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());

        // Each null argument is simply left out of the request. Example: startId 500, numBackward
        // 20 and numForward null send only start_feed 500 and prev_count 20.
        if (startId != null) {
            request.addDataItem("start_feed", startId);
        }
        if (numBackward != null) {
            request.addDataItem("prev_count", numBackward);
        }
        if (numForward != null) {
            request.addDataItem("next_count", numForward);
        }

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The callback is marked @NonNull and is called without a null check, unlike
                    // in the other methods. parseFeeds fills the shared feedCache along the way.
                    callback.onCompleted(parseFeeds(response));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());

                }
            }

        });
    }

    @Override
    public void subscribePendingInvites(final Interactor.Callback<Collection<BinderFeed>> callback) {

        // Replaces any earlier invite listener, just as unsubscribeAllFeeds does for the feed
        // subscription.
        if (StringUtils.isNotEmpty(pendingInvitesRequestId)) {
            binderSdk.unregisterSubscribeListener(pendingInvitesRequestId);
            pendingInvitesRequestId = null;
        }

        pendingInvitesRequestId = UUID.randomUUID().toString();
        // Follows the same pattern as subscribeAllFeeds: register under a fresh id first, then
        // send the subscribed request.
        binderSdk.registerSubscribeListener(pendingInvitesRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Non-success pushes are ignored. There is no too-many-feeds event check on this
                // path.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData == null) {
                        return;
                    }
                    // Changes arrive under delegate_feeds and are kept only in delegateFeedCache.
                    List<JsonResponseData> updatedData = responseData.datasWithKey("delegate_feeds");
                    List<BinderFeed> createdPendingInvites = null;
                    List<BinderFeed> updatedPendingInvites = null;
                    List<BinderFeed> deletedPendingInvites = null;
                    if (updatedData != null) {
                        for (JsonResponseData data : updatedData) {
                            String feedId = data.stringValueWithKey("id");
                            String operation = data.stringValueWithKey("operation");
                            // ADD creates and caches a feed when needed. Unlike the feed
                            // subscription, it applies no hidden-feed filter and no offline reset.
                            if ("ADD".equals(operation)) {
                                BinderFeed feed = delegateFeedCache.get(feedId);
                                if (feed == null) {
                                    feed = BinderFeed.newInstance(feedId, binderObject.getObjectId());
                                    delegateFeedCache.put(feedId, feed);
                                }
                                if (createdPendingInvites == null) {
                                    createdPendingInvites = new ArrayList<>();
                                }
                                createdPendingInvites.add(feed);
                            } else if ("UPDATE".equals(operation)) {
                                // UPDATE reports only feeds already cached. Unknown ids are
                                // ignored here, whereas the feed subscription would build a fresh
                                // object for them.
                                BinderFeed feed = delegateFeedCache.get(feedId);
                                if (feed != null) {
                                    if (updatedPendingInvites == null) {
                                        updatedPendingInvites = new ArrayList<>();
                                    }
                                    updatedPendingInvites.add(feed);
                                }
                            } else if ("DELETE".equals(operation)) {
                                BinderFeed feed = delegateFeedCache.remove(feedId);
                                if (feed != null) {
                                    if (deletedPendingInvites == null) {
                                        deletedPendingInvites = new ArrayList<>();
                                    }
                                    deletedPendingInvites.add(feed);
                                }
                            }
                        }
                    }

                    // Invite changes reach the same onBinderFeeds* methods as regular feed
                    // changes, in the same updated, created, deleted order.
                    if (BinderFeedsInteractorImpl.this.callback != null) {
                        if (updatedPendingInvites != null && !updatedPendingInvites.isEmpty()) {
                            BinderFeedsInteractorImpl.this.callback.onBinderFeedsUpdated(updatedPendingInvites);
                        }
                        if (createdPendingInvites != null && !createdPendingInvites.isEmpty()) {
                            BinderFeedsInteractorImpl.this.callback.onBinderFeedsCreated(createdPendingInvites);
                        }
                        if (deletedPendingInvites != null && !deletedPendingInvites.isEmpty()) {
                            BinderFeedsInteractorImpl.this.callback.onBinderFeedsDeleted(deletedPendingInvites);
                        }
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderFeed> pendingInvtes = new ArrayList<>();
                    JsonResponseData responseData = response.getDatas();
                    // A success with no data is passed to the caller as an error, carrying the
                    // response's error code and description.
                    if (responseData == null) {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                        return;
                    }
                    List<JsonResponseData> feedList = responseData.datasWithKey("delegate_feeds");
                    if (feedList != null) {
                        // Each listed id maps to a cached or newly cached delegate feed. All of
                        // them are returned, with no filtering.
                        for (JsonResponseData data : feedList) {
                            String feedId = data.stringValueWithKey("id");
                            BinderFeed feed = delegateFeedCache.get(feedId);
                            if (feed == null) {
                                feed = BinderFeed.newInstance(feedId, binderObject.getObjectId());
                                delegateFeedCache.put(feedId, feed);
                            }
                            pendingInvtes.add(feed);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(pendingInvtes);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

        // Asks for the delegate_feeds property of the binder as a subscribed list, so later
        // changes arrive in onResponse above.
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(pendingInvitesRequestId);
        request.setSubscribe(true);
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("property", "delegate_feeds");

        Log.d(TAG, "subscribePendingInvites(), request={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public BinderFeed createVoiceMessageFeed(String filePath) {
        // One timestamp is used for the created and updated times of both the feed and its
        // comment.
        long now = System.currentTimeMillis();
        // The import interactor is used here only to generate the feed id and file id that are
        // written into uploadFileFeed.
        FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
        FileImportInteractor.UploadFileFeed uploadFileFeed = new FileImportInteractor.UploadFileFeed();
        fileImportInteractor.generateUploadFileFeed(uploadFileFeed);
        Log.d(TAG, "createVoiceMessageFeed(), filePath={}, feedId={}, fileId={}",
                filePath, uploadFileFeed.mFeedId, uploadFileFeed.mFileId);

        // Builds a local feed before anything is uploaded. Type 102 is the value that deleteFeed
        // routes to deleteComment, and the actor is the current user in this binder.
        BinderFeed feed = new BinderFeed(true);
        feed.setId(uploadFileFeed.mFeedId);
        feed.setObjectId(binderObject.getObjectId());
        feed.setType(102);
        feed.setActor(binderObject.getMyselfInTeam());
        feed.setCreatedTime(now);
        feed.setUpdatedTime(now);

        BinderComment comment = new BinderComment(true);
        comment.setHasMedia(true);
        // The comment takes the generated file id, while the feed takes the generated feed id.
        comment.setId(uploadFileFeed.mFileId);
        comment.setObjectId(binderObject.getObjectId());
        comment.setCreatedTime(now);
        comment.setUpdatedTime(now);
        // The local file path is stored as the comment's resource path.
        comment.setResourcePath(filePath);

        feed.setBinderComment(comment);

        // Caching under the generated feed id lets the server's later ADD for that id reuse this
        // object, through the ADD branch of subscribeAllFeeds. No request is sent here.
        feedCache.put(feed.getId(), feed);

        return feed;
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String txtComment, Interactor.Callback<Void> callback) {
        // Sends with no original item, so no original_* key is added.
        sendVoiceMessage(feed, filePath, duration, txtComment, null, callback);
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String txtComment, EntityBase originalItem, final Interactor.Callback<Void> callback) {
        // Throws for a null or empty path. feed must be non-null, because its id is sent as
        // upload_id.
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<filePath> must not be empty!");
        }

        JsonRequest request = new JsonRequest("UPLOAD_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (!StringUtils.isEmpty(txtComment)) {
            request.addDataItem("text", txtComment);
        }
        request.addDataItem("path", filePath);
        request.addDataItem("duration", duration);

        // Links the upload to the feed id generated in createVoiceMessageFeed, so the server's
        // feed can match the locally cached one.
        request.addDataItem("upload_id", feed.getId());

        // The checks run in this order, and at most one original_* key is added. A null item, or
        // one of any other type, adds none. UserBinder sends its binder id rather than getId().
        if (originalItem instanceof BinderComment) {
            request.addDataItem("original_comment", originalItem.getId());
        } else if (originalItem instanceof SignatureFile) {
            request.addDataItem("original_signature", originalItem.getId());
        } else if (originalItem instanceof BinderFile) {
            request.addDataItem("original_file", originalItem.getId());
        } else if (originalItem instanceof UserBinder) {
            request.addDataItem("original_session", ((UserBinder) originalItem).getBinderId());
        } else if (originalItem instanceof BinderTransaction) {
            request.addDataItem("original_transaction", originalItem.getId());
        }
        Log.d(TAG, "sendVoiceMessage(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void sendTextMessage(String txtComment, String richTextComment, List<String> mentionedUsers, Interactor.Callback<Void> callback) {
        sendTextMessage(txtComment, richTextComment, mentionedUsers, null, callback);
    }

    @Override
    public void sendTextMessage(String txtComment, String richTextComment, List<String> mentionedUsers, EntityBase originalItem, final Interactor.Callback<Void> callback) {
        // Throws only when both texts are empty; either one on its own is enough.
        if (StringUtils.isEmpty(txtComment) && StringUtils.isEmpty(richTextComment)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        JsonRequest request = new JsonRequest("CREATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        // The comment is sent silently when notifications are turned off for this binder.
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            request.setSilent(true);
        }
        if (StringUtils.isNotEmpty(txtComment)) {
            request.addDataItem("text", txtComment);
        }
        if (StringUtils.isNotEmpty(richTextComment)) {
            request.addDataItem("rich_text", richTextComment);
        }
        if (mentionedUsers != null && !mentionedUsers.isEmpty()) {
            // The mentioned ids are added only when the list is non-empty.
            request.addDataItem("mentioned_user_ids", mentionedUsers);
        }
        // Uses the same original-item mapping as sendVoiceMessage, with at most one key added.
        if (originalItem instanceof BinderComment) {
            request.addDataItem("original_comment", originalItem.getId());
        } else if (originalItem instanceof SignatureFile) {
            request.addDataItem("original_signature", originalItem.getId());
        } else if (originalItem instanceof BinderFile) {
            request.addDataItem("original_file", originalItem.getId());
        } else if (originalItem instanceof UserBinder) {
            request.addDataItem("original_session", ((UserBinder) originalItem).getBinderId());
        } else if (originalItem instanceof BinderTransaction) {
            request.addDataItem("original_transaction", originalItem.getId());
        }
        Log.d(TAG, "sendTextMessage(), req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateTextMessage(@NonNull BinderFeed feed, String txtComment, String richTextComment, List<String> mentionedUsers, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(txtComment) && StringUtils.isEmpty(richTextComment)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        JsonRequest request = new JsonRequest("UPDATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        // Notifications are silenced under the same rule as in sendTextMessage.
        request.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            request.setSilent(true);
        }
        // comment_id is added only when the feed carries a comment. Otherwise the request goes out
        // without it.
        BinderComment bComment = feed.getBinderComment();
        if (bComment != null) {
            request.addDataItem("comment_id", bComment.getId());
        }
        if (StringUtils.isNotEmpty(txtComment)) {
            request.addDataItem("text", txtComment);
        }
        if (StringUtils.isNotEmpty(richTextComment)) {
            request.addDataItem("rich_text", richTextComment);
        }
        if (mentionedUsers != null && !mentionedUsers.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedUsers);
        }
        // mark is_modified true
        request.addDataItem("is_modified", true);
        Log.d(TAG, "updateTextMessage(), req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void forwardTextMessage(String txtComment, String richTextComment, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(txtComment) && StringUtils.isEmpty(richTextComment)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }
        JsonRequest request = new JsonRequest("CREATE_INSTANT_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        // The target board goes in the to_board_id data item; setObjectId is not called for this
        // request.
        request.addDataItem("to_board_id", binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            request.setSilent(true);
        }
        // Only one of the two texts is sent, and plain text wins. Example: with both given, only
        // text is added.
        if (StringUtils.isNotEmpty(txtComment)) {
            request.addDataItem("text", txtComment);
        } else if (StringUtils.isNotEmpty(richTextComment)) {
            request.addDataItem("rich_text", richTextComment);
        }
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setFavorite(@NonNull BinderFeed feed, boolean favorite, final Interactor.Callback<Void> callback) {
        // Throws on null even though the parameter is annotated @NonNull.
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        // One method covers both directions, picking the request name from the flag.
        JsonRequest request = new JsonRequest(favorite ? "FEED_SET_FAVORITE"
                : "FEED_REMOVE_FAVORITE");
        request.setRequestId(UUID.randomUUID().toString());
        // Uses the feed's own object id, not binderObject's, together with the feed id as the item
        // id.
        request.setObjectId(feed.getObjectId());
        request.setItemId(feed.getId());

        Log.d(TAG, "setFavorite(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String s) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }

        });
    }

    @Override
    public void setFeedStatus(@NonNull BinderFeed feed, int status, final Interactor.Callback<Void> callback) {
        // On null it logs and returns, and the callback is never called.
        if (feed == null) {
            Log.w(TAG, "setFeedStatus(), <feed> must not be null!");
            return;
        }

        JsonRequest request = new JsonRequest("FEED_SET_STATUS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(feed.getObjectId());
        request.setItemId(feed.getId());
        // The status value is passed through to the server unchecked.
        request.addDataItem("status", status);

        Log.d(TAG, "setFeedStatus(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String s) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }

        });
    }

    @Override
    public void createTodo(String title, String note, List<String> userIds, final Interactor.Callback<BinderTodo> callback) {
        // Throws for a null or empty title. The note and the mentioned users are optional.
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req2 = new JsonRequest("CREATE_TODO");
        req2.setRequestId(UUID.randomUUID().toString());
        req2.setObjectId(binderObject.getObjectId());

        req2.addDataItem("name", title);
        if (!StringUtils.isEmpty(note)) {
            req2.addDataItem("note", note);
        }
        if (userIds != null && !userIds.isEmpty()) {
            req2.addDataItem("mentioned_user_ids", userIds);
        }
        Log.d(TAG, "createTodo(), req={}", req2);
        binderSdk.sendRequest(req2, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String s) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderTodo todo = null;
                    JsonResponseData responseData = resp.getDatas();
                    if (responseData != null) {
                        String todoId = responseData.stringValueWithKey("todo_id");

                        todo = new BinderTodo();
                        todo.setId(todoId);
                        todo.setObjectId(binderObject.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(todo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteFeed(@NonNull final BinderFeed feed, boolean deleteResource, final Interactor.Callback<Void> callback) {
        // On null it logs and returns without calling the callback.
        if (feed == null) {
            Log.w(TAG, "deleteFeed(), <feed> cannot be null!");
            return;
        }

        // An offline feed that is found in the cache is removed and reported to the push callback,
        // with no request sent and the per-call callback left uncalled. If the feed is not cached,
        // or no push callback is set, the method goes on to the server paths below.
        if (feed.isOffline()) {// delete from cache directly
            BinderFeed cached = feedCache.remove(feed.getId());
            if (cached != null && this.callback != null) {
                this.callback.onBinderFeedsDeleted(Arrays.asList(cached));
                return;
            }
        }
        // When deleteResource is true, this request is the only action taken and the type-based
        // routing below is skipped.
        if (deleteResource) { // delete the feed's resource
            JsonRequest request = new JsonRequest("BOARD_DELETE_RESOURCE");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderObject.getObjectId());
            request.addDataItem("feed_id", feed.getId());

            Log.d(TAG, "deleteFeedResource(), req={}", request);
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String s) {
                    if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }

            });
            return;
        }

        int feedType = feed.getType();
        switch (feedType) {
            case 200:
            case 201:
            case 230:
            case 240:
            case 260:
            case 300: {
                BinderFile file = feed.getFile();
                if (file != null) {
                    // A new file/folder interactor is made for each call and initialised with this
                    // binder only.
                    BinderFileFolderInteractor instance = new BinderFileFolderInteractorImpl();
                    instance.init(binderObject, null, null);
                    instance.deleteFiles(Arrays.asList(file), callback);
                }
                break;
            }
            case 102: {
                BinderComment comment = feed.getBinderComment();
                if (comment != null) {
                    deleteComment(comment, callback);
                }
                break;
            }
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
            case 606:
            case 607:
            case 608:
            case 609:
            case 610: {
                BinderTodo todo = feed.getTodo();
                if (todo != null) {
                    TodoProfileInteractor instance = new TodoProfileInteractorImpl();
                    instance.init(todo, null);
                    instance.deleteTodo(callback);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void cancelUploadingFeed(@NonNull BinderFeed feed, final Interactor.Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "cancelUploadingFeed(), <feed> must not be null!");
            return;
        }

        // Only feeds that carry a file can be cancelled. Otherwise nothing is sent and the
        // callback is not called.
        BinderFile file = feed.getFile();
        if (file != null) {
            BinderFileFolderInteractor instance = new BinderFileFolderInteractorImpl();
            instance.init(binderObject, null, null);
            instance.cancelUploadingFile(file, callback);
        }
    }

    @Override
    public void copyFeedResource(BinderFeed feed, String newBoardName, final Interactor.Callback<Void> callback) {
        // An empty board name is rejected in the same way as a null feed: it is logged and the
        // method returns without calling the callback.
        if (feed == null || StringUtils.isEmpty(newBoardName)) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("feed_id", feed.getId());
        // Copies the feed's resource into a new board created under this name.
        request.addDataItem("to_new_board_name", newBoardName);

        Log.d(TAG, "copyFeedResource(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String s) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder binder, final Interactor.Callback<Void> callback) {
        if (feed == null || binder == null) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("feed_id", feed.getId());
        // Copies into an existing board, identified by its binder id.
        request.addDataItem("to_board_id", binder.getBinderId());

        Log.d(TAG, "copyFeedResource(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String s) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder binder, BinderFolder folder, final Interactor.Callback<Void> callback) {
        if (feed == null || binder == null) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("feed_id", feed.getId());
        request.addDataItem("to_board_id", binder.getBinderId());
        // The folder is optional. Without it, only the target board is sent.
        if (folder != null)
            request.addDataItem("to_folder_id", folder.getId());

        Log.d(TAG, "copyFeedResource(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String s) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Stops the feed and pending-invite subscriptions; both caches are kept as they are.
        unsubscribeAllFeeds();
        // Unregisters the invite listener in the same way unsubscribeAllFeeds handles the feed
        // listener.
        if (StringUtils.isNotEmpty(pendingInvitesRequestId)) {
            binderSdk.unregisterSubscribeListener(pendingInvitesRequestId);
            pendingInvitesRequestId = null;
        }
    }

    /**
     * Only unregisters the local listener and clears the id; no request is sent to the server.
     */
    private void unsubscribeAllFeeds() {
        if (StringUtils.isNotEmpty(subscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    @Override
    public void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback) {
        // comment must be non-null, since its id is read directly. deleteFeed calls this method
        // for feeds of type 102.
        JsonRequest request = new JsonRequest("DELETE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("comment_id", comment.getId());

        Log.d(TAG, "deleteComment(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String s) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createWebAppToken(BinderFeed feed, final Interactor.Callback<String> callback) {
        // Throws on a null feed. Like setFavorite, it uses the feed's own object id and item id.
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        JsonRequest request = new JsonRequest("BOARD_CREATE_WEBAPP_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(feed.getObjectId());
        request.setItemId(feed.getId());

        Log.d(TAG, "createWebappToken(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String s) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The token is read from account_link_token, and the data is read without a
                    // null check.
                    String token = resp.getDatas().stringValueWithKey("account_link_token");
                    if (callback != null) {
                        callback.onCompleted(token);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * Unlike onExecute, here "feeds" holds a list of JSON strings, and each one is parsed for its
     * id.
     */
    private List<BinderFeed> parseFeeds(JsonResponse response) {
        // Starts with an empty list, so a response with no data or no feeds returns an empty list
        // rather than null.
        List<BinderFeed> feeds = new ArrayList<BinderFeed>(0);
        JsonResponseData responseData = response.getDatas();
        if (responseData != null) {
            List<String> datas = responseData.stringArrayValueWithKey("feeds");
            if (datas != null) {
                feeds = new ArrayList<BinderFeed>(datas.size());
                for (String data : datas) {
                    // An entry that fails to parse, or that lacks an id, is skipped with a printed
                    // stack trace, and the remaining entries are still processed.
                    try {
                        JSONObject feedObj = new JSONObject(data);
                        String feedId = feedObj.getString("id");

                        // Known ids reuse the cached object. Unknown ids get a bare cached feed,
                        // as in the onExecute path.
                        BinderFeed feed = feedCache.get(feedId);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setId(feedId);
                            feed.setObjectId(binderObject.getObjectId());
                            feedCache.put(feedId, feed);
                        }
                        // Hidden feeds are cached but left out of the returned page.
                        if (!isHiddenFeed(feed)) {
                            feeds.add(feed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return feeds;
    }

    /**
     * A feed of type 810 counts as hidden. This filter is applied on the feed subscription's ADD
     * and initial list and in parseFeeds, but not on UPDATE or on pending invites.
     */
    private static boolean isHiddenFeed(@NonNull BinderFeed feed) {
        return feed.getType() == 810;
    }
}
