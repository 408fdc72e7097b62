/*
 * Keeps a local, time-ordered cache of a live session's chat comments and sends, deletes and lists
 * them through the binder SDK. joinChat marks the component valid and opens a subscription whose
 * pushes go to handleChatsOperated, which updates the cache and tells the event listener about
 * added and deleted messages. sendMessage, deleteChat, quitChat and getMessages only act while the
 * component is valid, and otherwise fail with error 260. cleanup turns the component invalid,
 * drops the listener and the cache, and unregisters the subscription, so joinChat must come before
 * the other calls and cleanup comes last.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatProviderImpl implements ChatProvider , MxComponent {
    static final String TAG = "ChatProviderImpl";
    private OnChatLeftListener chatLeftListener;

    OnChatEventListener eventListener;

    MxBinderSdk binderSdk;
    LiveSessionInteractor sessionInteractor;

    /**
     * Holds the same message objects as messageList, keyed by message id; handleChatsOperated
     * changes both together so that lookups by id and the ordered list agree.
     */
    Map<String, ChatMessage> messageMap = new HashMap<>(); // all of message (no matter received or not)
    /**
     * Kept sorted by created time after any addition; deletions remove entries without changing
     * the order of the rest.
     */
    List<ChatMessage> messageList = new ArrayList<>(); // all of message in list (no matter received or not)

    /**
     * Set to true by joinChat and to false by cleanup; while it is false, pushes are ignored and
     * the public operations fail with error 260.
     */
    boolean componentValid = false;

    /**
     * One id serves as both the subscription request id and the listener key, so cleanup can
     * unregister exactly the listener that joinChat registered.
     */
    private String requestId;

    /**
     * Sorts by created time, oldest first; equal times compare as 0, and since Collections.sort is
     * stable, messages with the same time keep their previous relative order.
     */
    final Comparator<ChatMessage> messageComparator = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage lhs, ChatMessage rhs) {
            if (lhs.getCreatedTime() < rhs.getCreatedTime()) {
                return -1;
            } else if (lhs.getCreatedTime() == rhs.getCreatedTime()) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    public interface OnChatLeftListener {

        /**
         * The chat left callback.
         */
        void onChatLeft();
    }

    /**
     * Construct with sdk, live session
     */
    public ChatProviderImpl(MxBinderSdk binderSdk, LiveSessionInteractor liveSessionInteractor) {
        Log.w(TAG, "ChatProviderImpl ");
        this.binderSdk = binderSdk;
        this.sessionInteractor = liveSessionInteractor;
        // Generated once per instance, so each provider's subscription listener is registered
        // under its own key.
        requestId = UUID.randomUUID().toString();
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    /**
     * Register the chat left listener
     */
    public void setChatLeftListener(OnChatLeftListener listener) {
        chatLeftListener = listener;
    }

    /**
     * Join the chat with the event listener and subscribe to the chat messages
     */
    public void joinChat(OnChatEventListener listener, ApiCallback<Void> callback) {
        Log.w(TAG, "setOnChatEventListener listener=" + listener);
        postLogToServer("joinChat");

        // The component is marked valid before the subscription is sent, so the first response is
        // not dropped by the validity check in handleChatsOperated.
        eventListener = listener;
        componentValid = true;
        postLogToServer("subscribeChatMessages");
        {
            JsonRequest request = new JsonRequest("RETRIEVE_LIST");
            request.setRequestId(requestId);
            request.setObjectId(sessionInteractor.getBinderId());
            // Asks for a subscription, so later comment changes arrive through the registered
            // listener as well as the initial list.
            request.setSubscribe(true);
            request.addDataItem("property", "comments");
            // Keeps the local message cache in sync with the comment operations pushed by the server
            binderSdk.registerSubscribeListener(requestId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse resp, String errorDescription) {
                    if (resp.isRequestSuccess()) {
                        handleChatsOperated(resp.getDatas());
                    } else {
                        Log.w(TAG, "onExecute error!");
                    }
                }

                // Same handling as onExecute; only the failure log differs.
                @Override
                public void onResponse(JsonResponse resp, String errorDescription) {
                    if (resp.isRequestSuccess()) {
                        handleChatsOperated(resp.getDatas());
                    } else {
                        Log.w(TAG, "onResponse invalid response!");
                    }
                }
            });
            // Sent only after the listener is registered, so the initial response already has a
            // handler.
            binderSdk.sendLongRequest(request);
        }

        // Completes right after the request is sent; the initial message list arrives later
        // through the listener, not before this callback.
        if (callback != null) {
            callback.onCompleted(null);
        }
    }


    /**
     * Applies the comment operations of a successful subscription push or response to the local
     * message cache and reports additions and removals to the event listener.
     */
    private void handleChatsOperated(JsonResponseData respData) {
        if (componentValid) {
            postLogToServer("onChatsOperated respData=" + respData);
            // Each entry describes one comment, with its id and an operation of ADD, DELETE or
            // UPDATE.
            List<JsonResponseData> commentsList = respData.datasWithKey("comments");
            List<ChatMessage> added = new ArrayList<>();
            List<ChatMessage> modified = new ArrayList<>();
            List<ChatMessage> removed = new ArrayList<>();
            boolean needReSort = false;
            final String binderId = sessionInteractor.getBinderId();
            for (JsonResponseData comment : commentsList) {
                String msgId = comment.stringValueWithKey("id");
                String operation = comment.stringValueWithKey("operation");
                ChatMessage oldMessage = messageMap.get(msgId);
                // An id not yet in the cache counts as an addition whatever its operation; an ADD
                // for a known id replaces it. For example, if m1 is cached and ADD m1 arrives, a
                // new object replaces m1 in the map, the old one leaves the list, the new one is
                // appended, and after the re-sort it sits in time order.
                if (oldMessage == null || "ADD".equals(operation)) {
                    MxChatMessage chatMessage = new MxChatMessage(binderSdk, binderId, msgId);
                    added.add(chatMessage);
                    messageMap.put(msgId, chatMessage);
                    // When oldMessage is null, nothing is removed from the list.
                    messageList.remove(oldMessage);
                    messageList.add(chatMessage);
                    needReSort = true;
                } else if ("DELETE".equals(operation)) {
                    // Removing through the map returns the cached object, which is the same
                    // instance held in messageList, so it can be removed from the list too.
                    ChatMessage chatMessage = messageMap.remove(msgId);
                    if (chatMessage != null) {
                        messageList.remove(chatMessage);
                        removed.add(chatMessage);
                    }
                } else if ("UPDATE".equals(operation)) {
                    ChatMessage chatMessage = messageMap.get(msgId);
                    if (chatMessage != null) {
                        modified.add(oldMessage);
                    }
                } else {
                    Log.e(TAG, "onChatsOperated Invalid Chat!!!");
                }
            }
            // Only additions can break the time order, so the list is re-sorted only when one
            // happened.
            if (needReSort) {
                Collections.sort(messageList, messageComparator);
            }

            if (eventListener != null) {
                if (added.size() > 0) {
                    // The listener gets the new messages oldest first, even when the server sent
                    // them in another order.
                    Collections.sort(added, messageComparator);
                    eventListener.onReceiveMessages(this, added);
                }
                if (removed.size() > 0) {
                    eventListener.onDeleteMessages(this, removed);
                }
            } else {
                Log.e(TAG, "onChatsOperated NO Event Listener!");
            }
        } else {
            Log.e(TAG, "do not handle onChatsOperated because of invalid component");
        }
    }

    /**
     * Clear up
     */
    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup, mEventLisener=" + eventListener + " mLiveSessionInteractor=" + sessionInteractor +
                " mBinderSdk=" + binderSdk);
        postLogToServer("cleanup");

        // Marked invalid first, so any push that arrives during teardown is ignored rather than
        // touching the cache as it is cleared.
        componentValid = false;

        eventListener = null;
        messageMap.clear();
        messageList.clear();

        // The null check makes a second cleanup harmless, because the first one already set
        // binderSdk to null.
        if (binderSdk != null) {
            binderSdk.unregisterSubscribeListener(requestId);
            binderSdk = null;
        }
        sessionInteractor = null;
    }

    @Override
    public void postLogToServer(String msg) {
        // After cleanup the interactor is null, so messages are only written to the local log.
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("ChatProviderImpl", msg);
        } else {
            Log.w("ChatProviderImpl", msg);
        }
    }

    /**
     * Reconnection events need no handling here; the state and subscription stay as they are.
     */
    @Override
    public void onSessionReconnecting() {

    }

    @Override
    public void onSessionReconnected() {

    }

    @Override
    public void onSessionReconnectingTimeout() {

    }

    /**
     * Send the message
     */
    @Override
    public void sendMessage(String message, final ApiCallback<Void> callback) {
        postLogToServer("sendMessage msg=" + message + " mComponentValid=" + componentValid);
        if (componentValid) {
            JsonRequest req = new JsonRequest("CREATE_COMMENT");
            // Each send uses a fresh request id, unlike the subscription, which keeps one id for
            // the life of the instance.
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(sessionInteractor.getBinderId());
            req.addDataItem("text", message);
            binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String errorDescription) {
                    if (resp.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(resp.getErrorCode(), resp.getErrorDescription()));
                        } else {
                            Log.e(TAG, "sendChat failed to send response=" + resp);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                // Code 260 maps to the "Component invalid" message in SessionErrorImp's table.
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "sendMessage failed because of invalid component");
        }
    }

    public void deleteChat(ChatMessage chat, final ApiCallback<Boolean> callback) {
        if (componentValid) {
            JsonRequest req = new JsonRequest("DELETE_COMMENT");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(sessionInteractor.getBinderId());
            // The message must be an MxChatMessage, as the ones created by handleChatsOperated
            // are; any other ChatMessage type throws ClassCastException here.
            req.addDataItem("comment_id", ((MxChatMessage)chat).getId());
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String errorDescription) {
                    // With no callback, the server's answer is ignored; the local cache changes
                    // only when the DELETE operation comes back through the subscription.
                    if (callback == null) {
                        return;
                    }
                    if (response.isRequestSuccess()) {
                        callback.onCompleted(true);
                    } else {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "sendMessage failed because of invalid component");
        }
    }

    /**
     * Quit the chat component
     */
    @Override
    public void quitChat(ApiCallback<Void> callback) {
        postLogToServer("quitChat");

        // Calls the left listener once and then clears it, so a second quitChat still succeeds but
        // notifies no one; the cache and validity stay until cleanup.
        if (componentValid) {
            if (chatLeftListener != null) {
                chatLeftListener.onChatLeft();
                chatLeftListener = null;
            }
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "quitChat failed because of invalid component");
        }
    }

    /**
     * Get all of received messages
     */
    @Override
    public List<ChatMessage> getMessages() {
        if (componentValid) {
            // Returns a sorted copy, so callers can change the returned list without affecting the
            // cache.
            List<ChatMessage> result = new ArrayList<>(messageList);
            Collections.sort(result, messageComparator);
            return result;
        } else {
            Log.e(TAG, "Component invalid and return empty message list!");
            return new ArrayList<>();
        }
    }

}
