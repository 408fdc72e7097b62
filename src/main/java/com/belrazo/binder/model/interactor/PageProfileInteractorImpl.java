/*
 * Connects a binder page to the Binder SDK, turning calls into JsonRequest commands and SDK
 * replies into page entities and callbacks. init must run first, since nearly every method reads
 * the stored page for its item and object ids. Four list streams (elements, comments, position
 * comments, activities) each register a listener under a random UUID, keep entities in a per-id
 * cache, and send the initial list to the callback of that subscribe call and later ADD, UPDATE
 * and DELETE batches to the listener given to init. A separate page-event stream forwards page
 * events to that listener, and cleanup unsubscribes them.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * An interactor for page profile model which retrieve entities from Core SDK engine.
 */
public class PageProfileInteractorImpl implements PageProfileInteractor {

    static final String TAG = "PageProfileInteractorImpl";

    /**
     * SDK handle taken from SdkFactory in the constructor. Every request, listener registration
     * and notification check goes through it, although the temp-folder lookups in several methods
     * call SdkFactory.getBinderSdk() again.
     */
    private MxBinderSdk sdk;
    /**
     * Request id of the page-event stream. Once it is set, subscribe reuses it and registers no
     * second listener. Only the page branch of cleanup clears it.
     */
    private String pageSubscribeId;
    /**
     * Ids of the four list streams. Each is non-null only while a listener is registered under it.
     * The matching unsubscribe helper unregisters the listener and nulls the id, and each
     * subscribe method then sets a fresh UUID.
     */
    private String elementsSubscribeId;
    private String commentsSubscribeId;
    private String activitiesSubscribeId;
    private String positionCommentsSubscribeId;
    /**
     * Caches keyed by server id, so the initial list and later update events hand out the same
     * entity object for an id. Entries are added by the initial list and by ADD, and removed by
     * DELETE. Only the element cache is ever emptied, at the start of subscribeElements.
     */
    private Map<String, BinderPageElement> elementsById;
    private Map<String, BinderComment> commentsById;
    private Map<String, BinderPositionComment> positionCommentsById;
    private Map<String, BinderFeed> feedsById;
    /**
     * Listener set by init. It receives page events and the create, update and delete batches of
     * all four streams, while each initial list goes to the callback of its subscribe call. When
     * it is null, those events are dropped but cache changes still happen.
     */
    private OnBinderPageCallback callback;
    /**
     * Page set by init. Most methods read its ids with no null check, so calling them before init
     * throws NullPointerException. A few, such as cleanup, unassignSignatureElement and the signee
     * methods, test for null first and log instead.
     */
    BinderPage page;

    /**
     * Starts with empty caches and no stream ids. page and callback stay null until init.
     */
    public PageProfileInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();
        elementsById = new HashMap<String, BinderPageElement>();
        commentsById = new HashMap<String, BinderComment>();
        positionCommentsById = new HashMap<String, BinderPositionComment>();
        feedsById = new HashMap<String, BinderFeed>();
    }

    /**
     * Stores the page and listener used by later calls and sends nothing. The stream handlers read
     * both fields when a reply arrives, so calling init again also redirects events of streams
     * that are already running.
     */
    @Override
    public void init(BinderPage page,  OnBinderPageCallback callback) {
        this.page = page;
        this.callback = callback;
    }

    /**
     * Opens the page-event stream. The first call creates the id and registers the listener. Later
     * calls, until cleanup resets the id, resend SUBSCRIBE_BOARD_PAGE under the same id, so a
     * single listener handles page events however often this is called.
     */
    @Override
    public void subscribe() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_PAGE");
        if (StringUtils.isEmpty((CharSequence)pageSubscribeId)) {
            pageSubscribeId = UUID.randomUUID().toString(); // Using UUID as subscribe id
            sdk.registerSubscribeListener(pageSubscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse response, String requestId) {
                    // Subscribe response, nothing with it
                }

                // Each update may carry several entries under the event key. They are handled in
                // order, and any name other than the three checked below is ignored.
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response == null) {
                        Log.w(TAG, "handlePageUpdated(), no response content!");
                        return;
                    }
                    // A non-success reply is ignored, as is a reply without data or without an
                    // event list. Nothing is passed to the listener in those cases.
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData datas = response.getDatas();
                        if (datas == null) return;
                        List<JsonResponseData> events = datas.datasWithKey("event");
                        if (events == null) return;
                        for (JsonResponseData event : events) {
                            String name = event.stringValueWithKey("name");
                            // Events map one to one onto listener calls. For example, a list
                            // holding PAGE_UPDATED and then PAGE_DELETED calls onPageUpdated
                            // before onPageDeleted.
                            if ("PAGE_VECTOR_UPDATED".equals(name)) {
                                if (callback != null) {
                                    callback.onPageVectorUpdated();
                                }
                            } else if ("PAGE_UPDATED".equals(name)) {
                                if (callback != null) {
                                    callback.onPageUpdated();
                                }
                            } else if ("PAGE_DELETED".equals(name)) {
                                if (callback != null) {
                                    callback.onPageDeleted();
                                }
                            }
                        }
                    }
                }
            });
        }
        req.setRequestId(pageSubscribeId);
        // Item and object ids are read from page at send time. A later init with another page does
        // not change a subscription that was already sent.
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        Log.i(TAG, "subscribe(), req={}", req);
        // The listener was registered under pageSubscribeId before this send, so a reply carrying
        // that id already has a handler.
        sdk.sendLongRequest(req);
    }

    /**
     * Starts a new elements stream. Any old listener is dropped before a new UUID is registered,
     * so replies to the old id are no longer handled here. onExecute builds the full list for this
     * call's callback, and onResponse applies change batches for the init listener.
     */
    @Override
    public void subscribeElements(final Interactor.Callback<List<BinderPageElement>> callback) {
        // Unlike the comment, position-comment and activity streams, this one empties its cache,
        // so every element in the next initial list is a new object.
        elementsById.clear();
        unsubscribeElements();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        elementsSubscribeId = UUID.randomUUID().toString(); // Using UUID as subscribe id
        sdk.registerSubscribeListener(elementsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // Subscribe response handler
                if (response == null) {
                    Log.w(TAG, "handleElementsResponse(), no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Builds the list in reply order, reusing the cached object for a known id and
                    // caching each new one. With no data or no elements key, the caller still gets
                    // an empty list through onCompleted.
                    List<BinderPageElement> elements = new ArrayList<BinderPageElement>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datalist = datas.datasWithKey("elements");
                        if (datalist != null) {
                            for (JsonResponseData data : datalist) {
                                String elementId = data.stringValueWithKey("id");
                                BinderPageElement element = elementsById.get(elementId);
                                if (element == null) {
                                    element = new BinderPageElement();
                                    element.setId(elementId);
                                    element.setObjectId(page.getObjectId());
                                    elementsById.put(elementId, element);
                                }
                                elements.add(element); // Add to list
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(elements);
                    }
                } else {
                    // A failed initial reply passes the SDK error code and description to this
                    // call's callback. That callback receives nothing after the initial reply.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Subscribe update handler
                if (response == null) {
                    Log.w(TAG, "handleElementsUpdate(), no response content!");
                    return;
                }
                // Sorts one batch into three lists. Example: with a and b cached, the entries (c,
                // ADD), (a, UPDATE) and (z, DELETE) give creates [c], updates [a] and empty
                // deletes, since z was never cached. So only onPageElementsCreated and
                // onPageElementsUpdated fire.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderPageElement> updates = new ArrayList<BinderPageElement>();
                    List<BinderPageElement> creates = new ArrayList<BinderPageElement>();
                    List<BinderPageElement> deletes = new ArrayList<BinderPageElement>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datalist = datas.datasWithKey("elements");
                        if (datalist != null) {
                            for (JsonResponseData data : datalist) {
                                String elementId = data.stringValueWithKey("id");
                                String operation = data.stringValueWithKey("operation");
                                BinderPageElement element;
                                // An ADD for an id that is already cached reuses that object and
                                // still reports it as created.
                                if ("ADD".equals(operation)) {
                                    element = elementsById.get(elementId);
                                    if (element == null) {
                                        element = new BinderPageElement();
                                        element.setId(elementId);
                                        element.setObjectId(page.getObjectId());
                                        elementsById.put(elementId, element);
                                    }
                                    creates.add(element);
                                } else if ("UPDATE".equals(operation)) {
                                    element = elementsById.get(elementId);
                                    if (element != null) {
                                        updates.add(element);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    // A DELETE takes the id out of the cache, so a later ADD of
                                    // the same id builds a new object. Entries with no operation
                                    // or an unknown one do nothing.
                                    element = elementsById.remove(elementId);
                                    if (element != null) {
                                        deletes.add(element);
                                    }
                                }
                            }
                        }
                    }

                    // Batches go to the init listener in the fixed order created, updated,
                    // deleted, and empty batches are not reported.
                    if (PageProfileInteractorImpl.this.callback != null) {
                        if (!creates.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPageElementsCreated(creates);
                        }
                        if (!updates.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPageElementsUpdated(updates);
                        }
                        if (!deletes.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPageElementsDeleted(deletes);
                        }
                    }
                }
            }
        });
        // The subscribe flag and the elements property go out under the same UUID the listener was
        // registered with.
        req.setRequestId(elementsSubscribeId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("property", "elements");
        req.setSubscribe(true);
        sdk.sendLongRequest(req);
    }

    /**
     * Same flow as subscribeElements, but over the page_comments property and without emptying the
     * cache. A comment still cached from an earlier subscription is therefore handed out again as
     * the same object.
     */
    @Override
    public void subscribeComments(final Interactor.Callback<List<BinderComment>> callback) {
        unsubscribeComments();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        commentsSubscribeId = UUID.randomUUID().toString(); // Using UUID as subscribe id
        sdk.registerSubscribeListener(commentsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // Subscribe response handler
                if (response == null) {
                    Log.w(TAG, "handleCommentsResponse(), no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Initial comments keep reply order and reuse cached objects. Missing data or
                    // a missing key gives an empty list.
                    List<BinderComment> comments = new ArrayList<BinderComment>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datalist = datas.datasWithKey("page_comments");
                        if (datalist != null) {
                            for (JsonResponseData data : datalist) {
                                String commentId = data.stringValueWithKey("id");
                                BinderComment comment = commentsById.get(commentId);
                                if (comment == null) {
                                    comment = new BinderComment();
                                    comment.setId(commentId);
                                    comment.setObjectId(page.getObjectId());
                                    commentsById.put(commentId, comment);
                                }
                                comments.add(comment); // Add to list
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(comments);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Subscribe update handler
                if (response == null) {
                    Log.w(TAG, "handleCommentsUpdate(), no response content!");
                    return;
                }
                // Batch order affects what is reported. Example: with x cached, the entries (x,
                // DELETE) and then (x, ADD) put the old x in deletes and a new x object in
                // creates. onPageCommentsCreated then fires before onPageCommentsDeleted, even
                // though the delete came first.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderComment> updates = new ArrayList<BinderComment>();
                    List<BinderComment> creates = new ArrayList<BinderComment>();
                    List<BinderComment> deletes = new ArrayList<BinderComment>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datalist = datas.datasWithKey("page_comments");
                        if (datalist != null) {
                            for (JsonResponseData data : datalist) {
                                String commentId = data.stringValueWithKey("id");
                                String operation = data.stringValueWithKey("operation");
                                BinderComment comment;
                                if ("ADD".equals(operation)) {
                                    comment = commentsById.get(commentId);
                                    if (comment == null) {
                                        comment = new BinderComment();
                                        comment.setId(commentId);
                                        comment.setObjectId(page.getObjectId());
                                        commentsById.put(commentId, comment);
                                    }
                                    creates.add(comment);
                                } else if ("UPDATE".equals(operation)) {
                                    comment = commentsById.get(commentId);
                                    if (comment != null) {
                                        updates.add(comment);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    comment = commentsById.remove(commentId);
                                    if (comment != null) {
                                        deletes.add(comment);
                                    }
                                }
                            }
                        }
                    }

                    // Reports to the init listener in create, update, delete order, skipping empty
                    // lists.
                    if (PageProfileInteractorImpl.this.callback != null) {
                        if (!creates.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPageCommentsCreated(creates);
                        }
                        if (!updates.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPageCommentsUpdated(updates);
                        }
                        if (!deletes.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPageCommentsDeleted(deletes);
                        }
                    }
                }
            }
        });
        req.setRequestId(commentsSubscribeId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("property", "page_comments");
        req.setSubscribe(true);
        sdk.sendLongRequest(req);
    }

    /**
     * Position-comment stream over the page_position_comments property. Its handlers mirror the
     * comment stream, feed positionCommentsById, and report change batches through the
     * onPositionComments methods of the init listener.
     */
    @Override
    public void subscribePositionComments(final Interactor.Callback<List<BinderPositionComment>> callback) {
        unsubscribePositionComments();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        positionCommentsSubscribeId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(positionCommentsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // Subscribe response handler
                if (response == null) {
                    Log.w(TAG, "handlePositionCommentsResponse(), no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // An empty or absent list is still reported as a completed empty list.
                    List<BinderPositionComment> comments = new ArrayList<BinderPositionComment>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datalist = datas.datasWithKey("page_position_comments");
                        if (datalist != null) {
                            for (JsonResponseData data : datalist) {
                                String commentId = data.stringValueWithKey("id");
                                BinderPositionComment comment = positionCommentsById.get(commentId);
                                if (comment == null) {
                                    comment = new BinderPositionComment();
                                    comment.setId(commentId);
                                    comment.setObjectId(page.getObjectId());
                                    positionCommentsById.put(commentId, comment);
                                }
                                comments.add(comment); // Add to list
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(comments);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Subscribe update handler
                if (response == null) {
                    Log.w(TAG, "handlePositionCommentsUpdate(), no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderPositionComment> updates = new ArrayList<BinderPositionComment>();
                    List<BinderPositionComment> creates = new ArrayList<BinderPositionComment>();
                    List<BinderPositionComment> deletes = new ArrayList<BinderPositionComment>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datalist = datas.datasWithKey("page_position_comments");
                        if (datalist != null) {
                            for (JsonResponseData data : datalist) {
                                String commentId = data.stringValueWithKey("id");
                                String operation = data.stringValueWithKey("operation");
                                BinderPositionComment comment;
                                // As in the other streams, ADD reuses a cached object, UPDATE
                                // skips unknown ids, and DELETE removes the entry.
                                if ("ADD".equals(operation)) {
                                    comment = positionCommentsById.get(commentId);
                                    if (comment == null) {
                                        comment = new BinderPositionComment();
                                        comment.setId(commentId);
                                        comment.setObjectId(page.getObjectId());
                                        positionCommentsById.put(commentId, comment);
                                    }
                                    creates.add(comment);
                                } else if ("UPDATE".equals(operation)) {
                                    comment = positionCommentsById.get(commentId);
                                    if (comment != null) {
                                        updates.add(comment);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    comment = positionCommentsById.remove(commentId);
                                    if (comment != null) {
                                        deletes.add(comment);
                                    }
                                }
                            }
                        }
                    }

                    // The three batches reach the init listener in create, update, delete order,
                    // with empty ones skipped.
                    if (PageProfileInteractorImpl.this.callback != null) {
                        if (!creates.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPositionCommentsCreated(creates);
                        }
                        if (!updates.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPositionCommentsUpdated(updates);
                        }
                        if (!deletes.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPositionCommentsDeleted(deletes);
                        }
                    }
                }
            }
        });
        // The request goes out under the same id the listener was registered with just above.
        request.setRequestId(positionCommentsSubscribeId);
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        request.addDataItem("property", "page_position_comments");
        request.setSubscribe(true);
        sdk.sendLongRequest(request);
    }

    /**
     * Streams file activities into feedsById. fileLevel only decides whether page_id is added to
     * the request. Change batches go through the onPageActivities methods of the init listener.
     */
    @Override
    public void subscribeActivities(boolean fileLevel, final Interactor.Callback<List<BinderFeed>> callback) {
        unsubscribeActivities();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        activitiesSubscribeId = UUID.randomUUID().toString(); // Using UUID as subscribe id
        sdk.registerSubscribeListener(activitiesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // Subscribe response handler
                if (response == null) {
                    Log.w(TAG, "handleActivitisResponse(), no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Initial feeds come from the file_activities key. feedsById is never emptied,
                    // so cached feed objects are reused across resubscriptions.
                    List<BinderFeed> feeds = new ArrayList<BinderFeed>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datalist = datas.datasWithKey("file_activities");
                        if (datalist != null) {
                            for (JsonResponseData data : datalist) {
                                String feedId = data.stringValueWithKey("id");
                                BinderFeed feed = feedsById.get(feedId);
                                if (feed == null) {
                                    feed = new BinderFeed();
                                    feed.setId(feedId);
                                    feed.setObjectId(page.getObjectId());
                                    feedsById.put(feedId, feed);
                                }
                                feeds.add(feed);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(feeds);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Subscribe update handler
                if (response == null) {
                    Log.w(TAG, "handleCommentsUpdate(), no response content!");
                    return;
                }
                // One batch can report an object twice. For example, (f, ADD) followed by (f,
                // UPDATE) for a new id f puts the same object in both creates and updates.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderFeed> updates = new ArrayList<BinderFeed>();
                    List<BinderFeed> creates = new ArrayList<BinderFeed>();
                    List<BinderFeed> deletes = new ArrayList<BinderFeed>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> datalist = datas.datasWithKey("file_activities");
                        if (datalist != null) {
                            for (JsonResponseData data : datalist) {
                                String feedId = data.stringValueWithKey("id");
                                String operation = data.stringValueWithKey("operation");
                                BinderFeed feed;
                                if ("ADD".equals(operation)) {
                                    feed = feedsById.get(feedId);
                                    if (feed == null) {
                                        feed = new BinderFeed();
                                        feed.setId(feedId);
                                        feed.setObjectId(page.getObjectId());
                                        feedsById.put(feedId, feed);
                                    }
                                    creates.add(feed);
                                } else if ("UPDATE".equals(operation)) {
                                    feed = feedsById.get(feedId);
                                    if (feed != null) {
                                        updates.add(feed);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    feed = feedsById.remove(feedId);
                                    if (feed != null) {
                                        deletes.add(feed);
                                    }
                                }
                            }
                        }
                    }

                    if (PageProfileInteractorImpl.this.callback != null) {
                        if (!creates.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPageActivitiesCreated(creates);
                        }
                        if (!updates.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPageActivitiesUpdated(updates);
                        }
                        if (!deletes.isEmpty()) {
                            PageProfileInteractorImpl.this.callback.onPageActivitiesDeleted(deletes);
                        }
                    }
                }
            }
        });
        req.setRequestId(activitiesSubscribeId);
        // When the page has no file, no item id is set. The object id is always the page's.
        if (page.getFile() != null) {
            req.setItemId(page.getFile().getId());
        }
        req.setObjectId(page.getObjectId());
        req.addDataItem("property", "file_activities");
        // With fileLevel true, no page_id is sent, so the request names only the file and object
        // ids.
        if (!fileLevel) {
            req.addDataItem("page_id", page.getId());
        }
        req.setSubscribe(true);
        sdk.sendLongRequest(req);
    }

    /**
     * Single-element form of deleteElements. It sends the same DELETE_PAGE_ELEMENT request with a
     * one-item list.
     */
    @Override
    public void deleteElement(BinderPageElement element, Interactor.Callback<Void> callback) {
        deleteElements(Arrays.asList(element), callback);
    }

    /**
     * Sends the ids of all given elements for the page in one request. The element cache is not
     * touched: entries leave elementsById only when the elements stream reports DELETE. A null or
     * empty list logs a warning and sends nothing.
     */
    @Override
    public void deleteElements(List<BinderPageElement> elements, final Interactor.Callback<Void> callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(TAG, "deleteElements(), <elements> cannot be empty!");
            return;
        }
        JsonRequest request = new JsonRequest("DELETE_PAGE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        // Ids are sent in list order, and duplicates are kept.
        List<String> elementIds = new ArrayList<String>();
        for (BinderPageElement element : elements) {
            elementIds.add(element.getId());
        }
        request.addDataItem("elements", elementIds);
        Log.i(TAG, "deleteElements(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success completes with null, since there is no result value. Failure passes the
                // SDK error code and description.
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

    /**
     * Passes 0 as the type and no resources.
     */
    @Override
    public void createElement(String svgTag, Interactor.Callback<BinderPageElement> callback) {
        createElement(svgTag, 0, callback);
    }

    /**
     * Passes null for the resource name and path. The casts select the single-string overload.
     */
    @Override
    public void createElement(String svgTag, int type, Interactor.Callback<BinderPageElement> callback) {
        createElement(svgTag, type, (String)null, (String)null, callback);
    }

    /**
     * Wraps a single name and path into one-item lists and keeps null as null. For example, ("a",
     * "/tmp/a") becomes ["a"] and ["/tmp/a"], while (null, null) sends no resource_names and an
     * empty resource_paths list.
     */
    @Override
    public void createElement(String svgTag, int type, String resourceName, String srcPath, Interactor.Callback<BinderPageElement> callback) {
        List<String> resourceNames = null;
        if (resourceName != null) {
            resourceNames = Arrays.asList(resourceName);
        }
        List<String> srcPaths = null;
        if (srcPath != null) {
            srcPaths = Arrays.asList(srcPath);
        }
        createElement(svgTag, type, resourceNames, srcPaths, callback);
    }

    /**
     * Builds CREATE_PAGE_ELEMENT for the page. An empty or null svgTag logs and sends nothing.
     * Each non-empty source path is copied into the SDK resource temp folder, and the copy's
     * absolute path is sent in its place. Empty entries are skipped, which can leave
     * resource_paths shorter than resource_names.
     */
    @Override
    public void createElement(String svgTag, int type, List<String> resourceNames, List<String> srcPaths, final Interactor.Callback<BinderPageElement> callback) {
        if (StringUtils.isEmpty((CharSequence)svgTag)) {
            Log.w(TAG, "createElement(), <svgTag> cannot be empty!");
            return;
        }
        JsonRequest request = new JsonRequest("CREATE_PAGE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        // When the SDK reports notifications off for the page's binder, the request is marked
        // silent.
        if (sdk.isSendNotificationOff(page.getBinderId())) {
            request.setSilent(true);
        }
        request.addDataItem("svg_tag", svgTag);
        request.addDataItem("type", type);
        if (resourceNames != null) {
            request.addDataItem("resource_names", resourceNames);
        }
        // resource_paths is always sent, as an empty list when srcPaths is null. resource_names is
        // sent only when given.
        List<String> copiedResourcePaths = new ArrayList<>();
        if (srcPaths != null) {
            for (String srcPath : srcPaths) {
                if (StringUtils.isEmpty((CharSequence)srcPath)) continue;
                File resourcePath = CoreFileUtil.copyFileToDirectory(srcPath, SdkFactory.getBinderSdk().getResourceTempFolder());
                copiedResourcePaths.add(resourcePath.getAbsolutePath());
            }
        }
        request.addDataItem("resource_paths", copiedResourcePaths);
        Log.i(TAG, "createElement(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The new id is read from item_id. If the elements stream already cached that id,
                // the cached object is returned. Otherwise a new object is returned that is not
                // put into the cache. Success without data completes with null.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    BinderPageElement element = null;
                    if (datas != null) {
                        String elementId = datas.stringValueWithKey("item_id");
                        element = elementsById.get(elementId);
                        if (element == null) {
                            element = new BinderPageElement();
                            element.setId(elementId);
                            element.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Only a null svgTag is rejected, so an empty string is still sent. The result is a new
     * BinderSignatureElement built from element_id, never taken from or added to the cache, and
     * success without data completes with null.
     */
    @Override
    public void createSignatureElement(String svgTag, final int type, final Interactor.Callback<BinderPageElement> callback) {
        if (svgTag == null) {
            Log.w(TAG,"createSignatureElement: no svg tag!");
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_PAGE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        if (sdk.isSendNotificationOff(page.getBinderId())) {
            request.setSilent(true);
        }
        request.addDataItem("svg_tag", svgTag);
        request.addDataItem("type", type);
        Log.i(TAG, "createSignatureElement(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderPageElement element = null;
                    JsonResponseData response_datas = response.getDatas();
                    if (response_datas != null) {
                        String itemId = response_datas.stringValueWithKey("element_id");
                        element = new BinderSignatureElement();
                        element.setId(itemId);
                        element.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends UPDATE_PAGE_SIGNATURE_ELEMENT with the element id as item, the new svgTag, the
     * resource names as given, and temp-folder copies of each non-empty source path. It sends no
     * is_signed value. The NonNull annotations are backed by a runtime check that logs and sends
     * nothing.
     */
    @Override
    public void updateSignatureElement(@NonNull BinderPageElement element, @NonNull String svgTag, List<String> resourceNames, List<String> srcPaths, final Interactor.Callback<Void> callback) {
        if (element == null || svgTag == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        JsonRequest request = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(element.getId());
        request.setObjectId(page.getObjectId());
        request.addDataItem("svg_tag", svgTag);
        request.addDataItem("resource_names", resourceNames);

        List<String> copiedSrcPaths = new ArrayList<>();
        if (srcPaths != null) {
            for (String srcPath : srcPaths) {
                if (StringUtils.isEmpty((CharSequence)srcPath)) continue;
                File resourcePath = CoreFileUtil.copyFileToDirectory(srcPath, SdkFactory.getBinderSdk().getResourceTempFolder());
                copiedSrcPaths.add(resourcePath.getAbsolutePath());
            }
        }
        request.addDataItem("resource_paths", copiedSrcPaths);
        Log.i(TAG, "updateSignatureElement(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Sends the same command as updateSignatureElement, but with is_signed instead of resources.
     * signElement and the online branch of uploadSignatureElementResource call it with the
     * element's local signed flag. A null svgTag logs and sends nothing.
     */
    private void updateSignedState(@NonNull BinderPageElement element, @NonNull String svgTag, boolean isLocalSigned, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", element, svgTag, isLocalSigned, callback);
        if (element == null || svgTag == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        JsonRequest request = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(element.getId());
        request.setObjectId(page.getObjectId());
        request.addDataItem("svg_tag", svgTag);
        request.addDataItem("is_signed", isLocalSigned);
        Log.i(TAG, "updateSignatureElement(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Same shape as deleteElements, using DELETE_PAGE_SIGNATURE_ELEMENT. All ids go in one request
     * for the page, the caches are untouched, and a null or empty list is logged and not sent.
     */
    @Override
    public void deleteSignatureElements(@NonNull List<BinderPageElement> elements, final Interactor.Callback<Void> callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(TAG, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }
        JsonRequest request = new JsonRequest("DELETE_PAGE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        List<String> elementIds = new ArrayList<String>();
        for (BinderPageElement element : elements) {
            elementIds.add(element.getId());
        }
        request.addDataItem("elements", elementIds);
        Log.i(TAG, "deleteSignatureElements(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Assigns the element to a user in up to four requests. getSignee sends a GET_SIGNEE lookup.
     * If that yields no id, createSignee looks the user up again and creates a signee only if
     * still absent. Finally, ASSIGN_PAGE_SIGNATURE_ELEMENT is sent. A null user logs and sends
     * nothing.
     */
    @Override
    public void assignSignatureElementTo(@NonNull final BinderPageElement element, UserObject signee, final Interactor.Callback<Void> callback) {
        if (signee == null) {
            Log.w(TAG, "assignSignatureElementTo: no signee!");
            return;
        }
        final BinderSignee binderSignee = getSignee(signee);
        // getSignee sets the id only inside its response listener, so the id is present here only
        // if that listener has already run. An empty or null result takes the createSignee path.
        if (binderSignee == null || TextUtils.isEmpty(binderSignee.getId())) {
            createSignee(signee, new Interactor.Callback<BinderSignee>() {
                @Override
                public void onCompleted(BinderSignee signee) {
                    Log.i(TAG, "onCompleted");
                    if (signee != null) {
                        assignSignee(element, signee, callback);
                    }
                }

                // Only the create request can fail here. A failed lookup leads to the create
                // request rather than to this method. The error code and message reach the caller
                // unchanged.
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        } else {
            assignSignee(element, binderSignee, callback);
        }
    }

    /**
     * Sends UNASSIGN_PAGE_SIGNATURE_ELEMENT with the element id as item and the page's object id.
     * A null element or page logs and sends nothing.
     */
    @Override
    public void unassignSignatureElement(@NonNull BinderPageElement element, final Interactor.Callback<Void> callback) {
        if (element == null) {
            Log.w(TAG, "unassignSignatureElement: no element!");
            return;
        }
        if (page == null) {
            Log.w(TAG, "unassignSignatureElement: <mPage> cannot be null!");
            return;
        }
        JsonRequest request = new JsonRequest("UNASSIGN_PAGE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(element.getId());
        request.setObjectId(page.getObjectId());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Signs through the local-update command. When both the resource name and path are non-empty,
     * the resource is uploaded first and the local update follows on success. Otherwise only the
     * local update runs.
     */
    @Override
    public void signElementOffline(@NonNull BinderSignatureElement element, String svgTag, String resourceName, String resourcePath, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, resourceName, resourcePath, callback);

        if (element == null) {
            Log.w(TAG, "signElementOffline: no signature element");
            return;
        }

        if (!StringUtils.isEmpty((CharSequence)resourceName) && !StringUtils.isEmpty((CharSequence)resourcePath)) {
            uploadSignatureElementResource(element, svgTag, resourceName, resourcePath, true, callback);

        } else {
            boolean isLocalSigned = element.isLocalSigned();
            // A null svgTag forces is_signed to false, whatever the element's flag says. For
            // example, with isLocalSigned true, svgTag null sends is_signed false and no svg_tag,
            // while svgTag set sends true.
            boolean forceStatus = svgTag != null? isLocalSigned : false;
            // No resource to upload, update the element locally
            updateSignatureElementOffline2(element, svgTag, forceStatus, callback);
        }
    }

    /**
     * Online counterpart of signElementOffline, with the same upload-first rule. The last step is
     * updateSignedState, which uses UPDATE_PAGE_SIGNATURE_ELEMENT, passes isLocalSigned without
     * the null-svgTag override, and logs and sends nothing when svgTag is null.
     */
    @Override
    public void signElement(@NonNull BinderSignatureElement element, String svgTag, String resourceName, String resourcePath, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, resourceName, resourcePath, callback);

        if (element == null) {
            Log.w(TAG, "signElementOffline: no signature element");
            return;
        }

        if (!StringUtils.isEmpty((CharSequence)resourceName) && !StringUtils.isEmpty((CharSequence)resourcePath)) {
            uploadSignatureElementResource(element, svgTag, resourceName, resourcePath, false, callback);

        } else {
            boolean isLocalSigned = element.isLocalSigned();
            // No resource to upload, update the signed state directly
            updateSignedState(element, svgTag, isLocalSigned, callback);
        }
    }

    /**
     * Uploads against the page, adding resource_name and resource_path only when non-empty. The
     * path is sent as given, not copied to the temp folder. On success it chains to the offline or
     * online update chosen by isOffline, reading element.isLocalSigned() when the reply arrives.
     * On failure no update is sent.
     */
    @Override
    public void uploadSignatureElementResource(final BinderSignatureElement element, final String svgTag, String resourceName, String resourcePath, final boolean isOffline, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}", element, svgTag, resourceName, resourcePath, isOffline, callback);

        if (page == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        if (!StringUtils.isEmpty((CharSequence)resourceName)) {
            req.addDataItem("resource_name", resourceName);
        }
        if (!StringUtils.isEmpty((CharSequence)resourcePath)) {
            req.addDataItem("resource_path", resourcePath);
        }
        Log.i(TAG, "uploadSignatureElementResource(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse repsonse, String requestId) {
                if (repsonse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (isOffline) {
                        updateSignatureElementOffline2(element, svgTag, element.isLocalSigned(), callback);
                    } else {
                        updateSignedState(element, svgTag, element.isLocalSigned(), callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(repsonse.getErrorCode(), repsonse.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends LOCAL_UPDATE_SIGNATURE_ELEMENT for the element, always with is_signed and with svg_tag
     * only when non-empty. A null element or page logs and sends nothing.
     */
    private void updateSignatureElementOffline2(@NonNull BinderPageElement element, String svgTag, boolean isSigned, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}", element, svgTag, isSigned, callback);

        if (element == null) {
            Log.w(TAG, "updateSignatureElementOffline: no page element!");
            return;
        }
        if (page == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }
        JsonRequest request = new JsonRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(element.getId());
        request.setObjectId(page.getObjectId());
        if (!StringUtils.isEmpty((CharSequence)svgTag)) {
            request.addDataItem("svg_tag", svgTag);
        }
        request.addDataItem("is_signed", isSigned);
        Log.i(TAG, "updateSignatureElementOffline: req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Updates the SVG tag only, passing null for both resource lists. The casts select the list
     * overload.
     */
    @Override
    public void updateElement(BinderPageElement element, String svgTag, Interactor.Callback<BinderPageElement> callback) {
        updateElement(element, svgTag, (List<String>)null, (List<String>)null, callback);
    }

    /**
     * Sends UPDATE_PAGE_ELEMENT for the element's id with the SVG tag, the resource names as
     * given, and the absolute paths of temp-folder copies of each non-empty source path. A null
     * element or svgTag logs and sends nothing.
     */
    @Override
    public void updateElement(BinderPageElement element, String svgTag, List<String> resourceNames, List<String> srcPaths, final Interactor.Callback<BinderPageElement> callback) {
        if (element == null || svgTag == null) {
            Log.w(TAG, "updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        JsonRequest request = new JsonRequest("UPDATE_PAGE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(element.getId());
        request.setObjectId(page.getObjectId());
        request.addDataItem("svg_tag", svgTag); // update SVG tag
        request.addDataItem("resource_names", resourceNames);

        List<String> copiedSrcPaths = new ArrayList<>();
        if (srcPaths != null) {
            for (String srcPath : srcPaths) {
                if (StringUtils.isEmpty((CharSequence)srcPath)) continue;
                File resourcePath = CoreFileUtil.copyFileToDirectory(srcPath, SdkFactory.getBinderSdk().getResourceTempFolder());
                copiedSrcPaths.add(resourcePath.getAbsolutePath());
            }
        }
        request.addDataItem("resource_paths", copiedSrcPaths);
        Log.i(TAG, "updateElement(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    // This local variable shadows the parameter. The object returned is found by
                    // the reply's item_id, or created uncached, and need not be the one passed in.
                    // No data completes with null.
                    BinderPageElement element = null;
                    if (datas != null) {
                        String elementId = datas.stringValueWithKey("item_id");
                        element = elementsById.get(elementId);
                        if (element == null) {
                            element = new BinderPageElement();
                            element.setId(elementId);
                            element.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Top-level comment, passing no parent.
     */
    @Override
    public void createComment(String text, List<String> linkedIds, String mediaFile, long duration, Interactor.Callback<BinderComment> callback) {
        createComment(text, linkedIds, mediaFile, duration, (BinderComment)null, callback);
    }

    /**
     * The command depends on mediaFile. With media, UPLOAD_PAGE_COMMENT is used, the file is
     * copied to the temp folder, and its path and duration are sent with text optional. Without
     * media, CREATE_PAGE_COMMENT is used and text is required. Mentions are sent only when
     * non-empty, and parent adds its id.
     */
    @Override
    public void createComment(String text, List<String> linkedIds, String mediaFile, long duration, BinderComment parent, final Interactor.Callback<BinderComment> callback) {
        JsonRequest request;
        if (StringUtils.isEmpty((CharSequence)mediaFile)) {
            request = new JsonRequest("CREATE_PAGE_COMMENT");
        } else {
            request = new JsonRequest("UPLOAD_PAGE_COMMENT");
        }
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        if (StringUtils.isNotEmpty((CharSequence)mediaFile)) {
            File resourcePath = CoreFileUtil.copyFileToDirectory(mediaFile, SdkFactory.getBinderSdk().getResourceTempFolder());
            request.addDataItem("path", resourcePath.getAbsolutePath()); // Media file
            request.addDataItem("duration", duration); // Media file duration
        } else if (StringUtils.isEmpty((CharSequence)text)) {
            // This is thrown before anything is sent. For example, empty mediaFile and empty text
            // throws, while a media file with empty text sends a comment without a text item.
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (StringUtils.isNotEmpty((CharSequence)text)) {
            request.addDataItem("text", text); // Simple text message
        }
        if (linkedIds != null && !linkedIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", linkedIds); // Mentioned user IDs
        }
        if (parent != null) {
            request.addDataItem("original_comment", parent.getId()); // Original comment
        }
        if (sdk.isSendNotificationOff(page.getBinderId())) {
            request.setSilent(true);
        }
        Log.i(TAG, "createComment(), req={}", request);
        // sendBytesRequest is used whether or not media is attached.
        sdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    BinderComment element = null;
                    if (datas != null) {
                        // item_id becomes a new BinderComment that is not put into commentsById,
                        // so an ADD for the same id on the comments stream yields a different
                        // object.
                        String itemId = datas.stringValueWithKey("item_id");
                        element = new BinderComment();
                        element.setId(itemId);
                        element.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Passes -1 for both indexes, which the full form leaves out, so no index_x or index_y is
     * sent.
     */
    @Override
    public void updateComment(BinderComment comment, String text, List<String> linkedIds, final Interactor.Callback<Void> callback) {
        updateComment(comment, -1, -1, text, linkedIds, callback);
    }

    /**
     * Sends UPDATE_PAGE_COMMENT with is_modified always true, and text, mentions and indexes only
     * when present. A null comment throws IllegalArgumentException before anything is sent.
     */
    @Override
    public void updateComment(@NonNull BinderComment comment, int indexX, int indexY, @NonNull String text, List<String> linkedIds, final Interactor.Callback<Void> callback) {
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        JsonRequest request = new JsonRequest("UPDATE_PAGE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        request.setItemId(comment.getId()); // ID of comment
        if (!StringUtils.isEmpty((CharSequence)text)) {
            request.addDataItem("text", text); // Simple text message
        }
        if (linkedIds != null && !linkedIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", linkedIds); // Mentioned user IDs
        }
        // Only values of 0 or more are sent, and any negative leaves the index out. Example:
        // indexX 5 and indexY -1 send index_x 5 only.
        if ( indexX != -1 && indexX >= 0 )
            request.addDataItem("index_x", indexX);
        if ( indexY != -1 && indexY >= 0 )
            request.addDataItem("index_y", indexY);

        request.addDataItem("is_modified", true);

        Log.i(TAG, "updateComment(), req={}", request);
        sdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Sends DELETE_PAGE_COMMENT against the page, carrying the comment id as comment_id data
     * rather than as the item id. A null comment throws IllegalArgumentException.
     */
    @Override
    public void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback) {
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        JsonRequest request = new JsonRequest("DELETE_PAGE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        request.addDataItem("comment_id", comment.getId()); // ID of comment
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Sends UPDATE_PAGE with the degree unchanged. No range check or normalising is done here, so
     * 450 is sent as 450.
     */
    @Override
    public void rotate(long degree, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("rotate", degree); // Rotation degree
        Log.i(TAG, "rotate(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Copies the vector file into the SDK temp folder before building the request and sends the
     * copy's absolute path. postChat goes out as generate_feed. An empty or null path logs and
     * sends nothing.
     */
    @Override
    public void updateVector(String path, boolean postChat, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty((CharSequence)path)) {
            Log.w(TAG, "updateVector(), <filePath> cannot be empty!");
            return;
        }
        File filePath = CoreFileUtil.copyFileToDirectory(path, sdk.getResourceTempFolder());
        JsonRequest req = new JsonRequest("UPDATE_PAGE_VECTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("file_path", filePath.getAbsolutePath()); // file path of vector file
        req.addDataItem("generate_feed", postChat); // generate a feed or not
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Requests the page editor lock. Completion with null means the SDK reported success, and any
     * failure code reaches onError.
     */
    @Override
    public void requestPageEditor(final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("REQUEST_PAGE_EDITOR_LOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        Log.i(TAG, "requestPageEditor(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Releases the editor lock with REMOVE_PAGE_EDITOR_LOCK. Nothing here checks that the lock was
     * requested first.
     */
    @Override
    public void removePageEditor(final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("REMOVE_PAGE_EDITOR_LOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Shares UPDATE_PAGE with rotate but sends new_name. An empty or null name logs and sends
     * nothing.
     */
    @Override
    public void rename(String name, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty((CharSequence)name)) {
            Log.w(TAG, "<name> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        req.addDataItem("new_name", name); // Name
        Log.i(TAG, "rename(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    /**
     * Creates a comment anchored at x and y. It always uses CREATE_PAGE_COMMENT, even with media
     * attached, unlike createComment. Media is copied to the temp folder with its duration.
     * Without media, empty text throws IllegalArgumentException. Coordinates are sent as given,
     * negatives included.
     */
    @Override
    public void createPositionComment(int x, int y, String text, String mediaFile, long duration, List<String> linkedIds, final Interactor.Callback<BinderPositionComment> callback) {
        Log.i(TAG, "createPositionComment() called with: x = {}, y = {}, text = {}, mediaPath = {}, mediaLength = {}, callback = {}", x, y, text, mediaFile, duration, callback);
        JsonRequest request = new JsonRequest("CREATE_PAGE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getId());
        request.setObjectId(page.getObjectId());
        if (StringUtils.isNotEmpty((CharSequence)mediaFile)) {
            File resourcePath = CoreFileUtil.copyFileToDirectory(mediaFile, SdkFactory.getBinderSdk().getResourceTempFolder());
            request.addDataItem("path", resourcePath.getAbsolutePath()); // Media file
            request.addDataItem("duration", duration); // Media file duration
        } else if (StringUtils.isEmpty((CharSequence)text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (StringUtils.isNotEmpty((CharSequence)text)) {
            request.addDataItem("text", text); // Simple text message
        }
        request.addDataItem("index_x", x); // index x
        request.addDataItem("index_y", y); // index y

        if (linkedIds != null && !linkedIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", linkedIds); // Mentioned user IDs
        }
        if (sdk.isSendNotificationOff(page.getBinderId())) {
            request.setSilent(true);
        }
        Log.i(TAG, "createPositionComment(), req={}", request);
        sdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    BinderPositionComment element = null;
                    if (datas != null) {
                        // The id comes from comment_id rather than item_id, and the new object is
                        // not added to positionCommentsById.
                        String itemId = datas.stringValueWithKey("comment_id");
                        element = new BinderPositionComment();
                        element.setId(itemId);
                        element.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends UNSUBSCRIBE_BOARD_PAGE under a new random request id rather than pageSubscribeId.
     * After this, subscribe registers a new listener under a new id. With a null page, the
     * page-event listener and its id are kept.
     */
    @Override
    public void cleanup() {
        // The four stream listeners are dropped first, even when page is null.
        // The caches are left as they are.
        unsubscribeElements();
        unsubscribeComments();
        unsubscribeActivities();
        unsubscribePositionComments();
        if (page == null) {
            Log.w(TAG, "unsubscribe(), no page object!");
            return;
        }
        JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        Log.i(TAG, "unsubscribe(), req={}", req);
        // No response listener is given, so the unsubscribe reply is not handled here.
        sdk.sendRequest(req, null);
        // Unregister subscribe listener and reset subscribe ID
        if (StringUtils.isNotEmpty((CharSequence)pageSubscribeId)) {
            sdk.unregisterSubscribeListener(pageSubscribeId);
            pageSubscribeId = null;
        }
    }

    /**
     * Unregisters the comment listener and nulls its id. When no id is set it does nothing, so a
     * second call has no effect.
     */
    private void unsubscribeComments() {
        if (StringUtils.isNotEmpty((CharSequence)commentsSubscribeId)) {
            sdk.unregisterSubscribeListener(commentsSubscribeId);
            this.commentsSubscribeId = null;
        }
    }

    /**
     * Same pattern for the activity stream. subscribeActivities and cleanup both call it.
     */
    private void unsubscribeActivities() {
        if (StringUtils.isNotEmpty((CharSequence)activitiesSubscribeId)) {
            sdk.unregisterSubscribeListener(activitiesSubscribeId);
            this.activitiesSubscribeId = null;
        }
    }

    /**
     * Same pattern for the position-comment stream. It runs before each new subscription so at
     * most one listener exists for this stream.
     */
    private void unsubscribePositionComments() {
        if (StringUtils.isNotEmpty((CharSequence)positionCommentsSubscribeId)) {
            sdk.unregisterSubscribeListener(positionCommentsSubscribeId);
            this.positionCommentsSubscribeId = null;
        }
    }


    /**
     * Same pattern for the element stream. subscribeElements calls it after emptying the element
     * cache.
     */
    private void unsubscribeElements() {
        if (StringUtils.isNotEmpty((CharSequence)elementsSubscribeId)) {
            sdk.unregisterSubscribeListener(elementsSubscribeId);
            this.elementsSubscribeId = null;
        }
    }

    /**
     * Looks up the signee for a user on the page's file, by user id or, when that is empty, by
     * email. It returns a new BinderSignee at once, and its ids are set only in the success
     * listener. A failed lookup leaves the id empty. A null page, file or user returns null.
     */
    private BinderSignee getSignee(final UserObject user) {
        if (page == null || page.getFile() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
            return null;
        }
        if (user == null) {
            Log.w(TAG, "getSigneeByUserId: <member> cannot be null!");
            return null;
        }
        final BinderSignee signee = new BinderSignee();
        JsonRequest request = new JsonRequest("GET_SIGNEE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getFile().getId());
        request.setObjectId(page.getObjectId());
        if (StringUtils.isEmpty((CharSequence)user.getUserId())) {
            request.addDataItem("email", user.getEmail());
        } else {
            request.addDataItem("user_id", user.getUserId());
        }
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String jobId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        signee.setId(datas.stringValueWithKey("signee_id"));
                        signee.setObjectId(page.getObjectId());
                    } else {
                        Log.w(TAG, "onResponse: no data!");
                    }
                }
            }
        });
        return signee;
    }

    /**
     * The CREATE_SIGNATURE_SIGNEE request is built here but sent by sendCreateSigneeIfMissing, and
     * only after a GET_SIGNEE lookup finds no id. When the signee already exists, the callback
     * completes and the listener below never runs. A null user, page or file logs and sends
     * nothing.
     */
    @Override
    public void createSignee(UserObject user, final Interactor.Callback<BinderSignee> callback) {
        if (user == null) {
            Log.w(TAG, "createSignee: no member object!");
            return;
        }
        if (page == null || page.getFile() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_SIGNATURE_SIGNEE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getFile().getId());
        request.setObjectId(page.getObjectId());
        // The user id wins over email when both are set. The lookup applies the same rule, so both
        // requests name the user the same way.
        if (StringUtils.isEmpty((CharSequence)user.getUserId())) {
            request.addDataItem("email", user.getEmail());
        } else {
            request.addDataItem("user_id", user.getUserId());
        }
        Log.i(TAG, "createSignee: req={}", request);
        sendCreateSigneeIfMissing(user.getUserId(), user.getEmail(), request, callback, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String jobId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    BinderSignee signee = null;
                    if (datas != null) {
                        // The created signee is built from signee_id with the page's object id.
                        // Success without data completes with null.
                        String signeeId = datas.stringValueWithKey("signee_id");
                        signee = new BinderSignee();
                        signee.setId(signeeId);
                        signee.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(signee);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Email-only form. An empty email reports error 404 with a message to the callback instead of
     * sending, while a null page or file only logs. The user id passed on is null, so the lookup
     * uses the email.
     */
    @Override
    public void createSignee(String email, final Interactor.Callback<BinderSignee> callback) {
        if (StringUtils.isEmpty((CharSequence)email)) {
            Log.w(TAG, "createSignee: email must not be empty!");
            if (callback != null) {
                callback.onError(404, "Email is empty");
            }
            return;
        }
        if (page == null || page.getFile() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_SIGNATURE_SIGNEE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getFile().getId());
        request.setObjectId(page.getObjectId());
        if (!StringUtils.isEmpty((CharSequence)email)) {
            request.addDataItem("email", email);
        }
        Log.i(TAG, "createSignee: req={}", request);
        sendCreateSigneeIfMissing((String)null, email, request, callback, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String jobId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    BinderSignee signee = null;
                    if (datas != null) {
                        String signeeId = datas.stringValueWithKey("signee_id");
                        signee = new BinderSignee();
                        signee.setId(signeeId);
                        signee.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(signee);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Looks the signee up first; an existing one is handed to callback, otherwise the create
     * request is sent with the given listener.
     */
    private void sendCreateSigneeIfMissing(String userId, String email, final JsonRequest createRequest, final Interactor.Callback<BinderSignee> callback, final MxBinderSdk.OnResponseListener createListener) {
        // Reads page.getFile() without a null check. Both createSignee overloads return before
        // calling here when page or file is null.
        JsonRequest request = new JsonRequest("GET_SIGNEE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(page.getFile().getId());
        request.setObjectId(page.getObjectId());
        if (StringUtils.isEmpty((CharSequence)userId)) {
            request.addDataItem("email", email);
        } else {
            request.addDataItem("user_id", userId);
        }
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String jobId) {
                // A failed lookup, a reply without data and an empty signee_id are all treated as
                // absent and lead to the create request, whose listener then owns the callback.
                // Example: a lookup error sends CREATE_SIGNATURE_SIGNEE, and only its result
                // reaches callback.
                JsonResponseData datas = response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS ? response.getDatas() : null;
                String signeeId = datas != null ? datas.stringValueWithKey("signee_id") : null;
                if (TextUtils.isEmpty(signeeId)) {
                    sdk.sendRequest(createRequest, createListener);
                    return;
                }
                Log.i(TAG, "No need to create signee as it was existed.");
                // An existing signee is rebuilt from its id and the page's object id and passed to
                // callback. The create request is not sent.
                BinderSignee signee = new BinderSignee();
                signee.setId(signeeId);
                signee.setObjectId(page.getObjectId());
                if (callback != null) {
                    callback.onCompleted(signee);
                }
            }
        });
    }

    /**
     * Final step of assignSignatureElementTo: sends the element id as item and signee_id as data.
     * A null element, signee or page logs and sends nothing. A signee with an empty id is not
     * rejected here.
     */
    private void assignSignee(@NonNull BinderPageElement element, BinderSignee signee, final Interactor.Callback<Void> callback) {
        if (element == null) {
            Log.w(TAG, "assignSignatureElementTo: no element!");
            return;
        }
        if (signee == null) {
            Log.w(TAG, "assignSignatureElementTo: no signee!");
            return;
        }
        if (page == null) {
            Log.w(TAG, "assignSignatureElementTo: <mPage> cannot be null!");
            return;
        }
        JsonRequest request = new JsonRequest("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(element.getId());
        request.setObjectId(page.getObjectId());
        request.addDataItem("signee_id", signee.getId());
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
