package com.belrazo.isdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.isdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the collaboration core (the native library mxisdkcore and the collaboration server
 * behind it). The server's objects (users, boards) live in memory with their properties and item
 * lists; the JSON requests that the model sends are answered from them; subscriptions get a
 * snapshot and then ADD/UPDATE/DELETE pushes. Answers arrive on the main thread, as the core's did.
 */
public class MxBinderSdkImpl implements MxBinderSdk {

    private static final String TAG = "MxBinderSdkImpl";

    /** A server object (user or board) or one item of its lists: properties and item lists. */
    static final class Node {
        final String id;
        final String objectId;
        String list;
        final Map<String, Object> props = new LinkedHashMap<>();
        final Map<String, LinkedHashMap<String, Node>> lists = new LinkedHashMap<>();

        Node(String id, String objectId) {
            this.id = id;
            this.objectId = objectId;
        }

        LinkedHashMap<String, Node> list(String name) {
            LinkedHashMap<String, Node> l = lists.get(name);
            if (l == null) {
                l = new LinkedHashMap<>();
                lists.put(name, l);
            }
            return l;
        }
    }

    /** The server: shared by every client instance in this process. */
    static final class Server {
        static final Server INSTANCE = new Server();
        final Map<String, Node> objects = new HashMap<>();
        /** objectId -> itemId -> item, at any depth. */
        final Map<String, Map<String, Node>> items = new HashMap<>();
        final Map<String, String> userByUniqueId = new HashMap<>();
        final Set<String> notificationOff = new HashSet<>();
        long sequence = 100;

        synchronized String newId(String prefix) {
            return prefix + (++sequence);
        }

        Node object(String id) {
            Node n = objects.get(id);
            if (n == null) {
                n = new Node(id, id);
                objects.put(id, n);
            }
            return n;
        }

        Node add(Node parent, String list, String itemId) {
            Node item = new Node(itemId, parent.objectId);
            item.list = list;
            item.props.put("sequence", ++sequence);
            item.props.put("created_time", System.currentTimeMillis());
            item.props.put("updated_time", System.currentTimeMillis());
            parent.list(list).put(itemId, item);
            Map<String, Node> index = items.get(parent.objectId);
            if (index == null) {
                index = new HashMap<>();
                items.put(parent.objectId, index);
            }
            index.put(itemId, item);
            return item;
        }

        Node find(String objectId, String itemId) {
            if (objectId == null) return null;
            if (itemId == null || itemId.isEmpty()) return objects.get(objectId);
            Map<String, Node> index = items.get(objectId);
            return index == null ? null : index.get(itemId);
        }

        Node userByUnique(String uniqueId) {
            String userId = userByUniqueId.get(uniqueId);
            if (userId == null) {
                userId = newId("U");
                userByUniqueId.put(uniqueId, userId);
                Node user = object(userId);
                user.props.put("unique_id", uniqueId);
                // the user's name as the phone server that provisions the users has it (its users.json displayName)
                String name = displayName(uniqueId);
                user.props.put("first_name", name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name);
                user.props.put("last_name", name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "");
                user.props.put("name", name);
                user.props.put("user_id", userId);
            }
            return objects.get(userId);
        }

        /** A phone server user's displayName by its unique id (userId@domain), else the unique id. */
        static String displayName(String uniqueId) {
            stubs.phoneserver.PhoneServer phone = stubs.phoneserver.PhoneServer.get();
            if (phone == null) return uniqueId; // no phone server in this run
            try {
                JSONArray users = new JSONArray(new String(java.nio.file.Files.readAllBytes(new File(phone.getDataDir(), "users.json").toPath()), "UTF-8"));
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (uniqueId.equalsIgnoreCase(u.optString("userId") + "@" + u.optString("domain"))) return u.optString("displayName", uniqueId);
                }
            } catch (java.io.IOException | JSONException e) {
                Log.w(TAG, "no phone server user " + uniqueId);
            }
            return uniqueId;
        }
    }

    /** One subscription: a list of an object (or of one of its items), pushed to requestId. */
    static final class Subscription {
        final String requestId;
        final String objectId;
        final String itemId;
        final String property;
        final OnResponseListener listener;
        boolean loadPages; // a meet's files with their pages: a new page is pushed as the file's PAGE_CREATE

        Subscription(String requestId, String objectId, String itemId, String property, OnResponseListener listener) {
            this.requestId = requestId;
            this.objectId = objectId;
            this.itemId = itemId == null ? "" : itemId;
            this.property = property;
            this.listener = listener;
        }
    }

    private static final List<MxBinderSdkImpl> CLIENTS = new CopyOnWriteArrayList<>();
    private final Server server = Server.INSTANCE;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, OnSubscribeListener> subscribeListeners = new HashMap<>();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final List<OnConnectionStateListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<OnUserStateListener> userStateListeners = new CopyOnWriteArrayList<>();
    private BinderSdkConfig config;

    public MxBinderSdkImpl() {
        CLIENTS.add(this);
    }
    private String userId;
    private boolean remote; // stands for another user's device (startMeetAndInvite, joinMeetAs)
    private UserState userState = UserState.NONE;
    private ConnectionState connectionState = ConnectionState.NONE;
    private LogLevel logLevel = LogLevel.WARN;

    @Override
    public void init(BinderSdkConfig config) {
        this.config = config;
        setConnectionState(ConnectionState.CONNECTED);
    }

    @Override
    public void cleanup() {
        subscriptions.clear();
        subscribeListeners.clear();
    }

    @Override
    public void setLogger(ILogger logger) {
        Log.setLogger(logger);
    }

    @Override
    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    // ---------------------------------------------------------------------------------- requests

    @Override
    public JsonResponse sendRequest(JsonRequest request, OnResponseListener listener) {
        JSONObject made = send(request, listener).optJSONObject("data");
        // a file that the request makes is the core's at once: its pending answer names it (AbsFlowDetailsPresenter.handleCreateFileResponse)
        return new JsonResponse(JsonResponse.RESPONSE_CODE_PENDING, made == null || !made.has("file_id") ? null
                : "{\"code\": \"RESPONSE_PENDING\", \"data\": {\"file_id\": " + made.opt("file_id") + "}}");
    }

    @Override
    public void sendBytesRequest(JsonRequest request, OnResponseListener listener) {
        send(request, listener);
    }

    @Override
    public void sendLongRequest(JsonRequest request) {
        send(request, null);
    }

    /** Answers the request (to its listener or subscriber); returns the answer, empty when the desktop agent answered. */
    private JSONObject send(JsonRequest request, final OnResponseListener listener) {
        JSONObject req;
        try {
            req = new JSONObject(request.toString());
        } catch (JSONException e) {
            req = new JSONObject();
        }
        if (userId != null && DesktopAgent.answer(this, req, listener)) return new JSONObject(); // stubs/desktop-agent
        final String requestId = req.optString("request_id", "");
        boolean subscribe = req.optJSONObject("options") != null && req.optJSONObject("options").optBoolean("is_subscribe");
        if (logLevel == LogLevel.DEBUG) {
            Log.d(TAG, "request " + req);
        }
        JSONObject resp;
        try {
            synchronized (server) {
                resp = handle(req, subscribe, listener);
            }
        } catch (JSONException e) {
            resp = error(400, e.getMessage());
        }
        final JsonResponse response = new JsonResponse(resp.toString());
        final boolean snapshot = subscribe && subscribeListeners.containsKey(requestId);
        if (!subscribe && listener != null && ("RETRIEVE_LIST".equals(req.optString("type"))
                || "GET_UPLOAD_FEED_ID".equals(req.optString("type")) || "GET_COMMENT_ROSTER".equals(req.optString("type")))) {
            // a list of what the client holds locally, the ids of a new upload (made on the client) and a meet
            // message's roster are answered within the call: the entities' getters (MxChatMessage.getSender)
            // and uploadResourceFile read them on return
            listener.onResponse(response, requestId);
            return resp;
        }
        JSONObject reqData = req.optJSONObject("data");
        if (snapshot && (reqData != null && (ID_LISTS.contains(reqData.optString("property")) || "signatures".equals(reqData.optString("property"))
                || "elements".equals(reqData.optString("property")) || "checklist_templates".equals(reqData.optString("property"))) || "SUBSCRIBE_BOARD_FLOW".equals(req.optString("type")))) {
            // so is the first snapshot of a folder's folders, files, todos or pages, of the board's signatures and checklist
            // templates, of a page's elements and of a flow: FilesPresenterImpl lists them on return, PagerPresenterImpl.getPageElements
            // reads them on return (Share), ExistChecklistAdapter has them before the list's first layout, and a flow's details have
            // their base object (onFlowDataReady) before their header's first bind (TransactionViewHolder.reloadSteps, PageFlowViewHolder read it)
            subscribeListeners.get(requestId).onExecute(response, requestId);
            return resp;
        }
        Message answer = Message.obtain(handler, new Runnable() {
            @Override
            public void run() {
                OnSubscribeListener sub = subscribeListeners.get(requestId);
                if (snapshot && sub != null) {
                    sub.onExecute(response, requestId);
                } else if (listener != null) {
                    listener.onResponse(response, requestId);
                } else if (sub != null) {
                    sub.onExecute(response, requestId);
                }
            }
        });
        // a board's first snapshot is not held behind a frame that a screen asked for before the request (its traversal's barrier),
        // so a new screen's first layout comes after it: a flow's details subscribe their flow on it (onBinderLoadSuccess) and so
        // have their base object before their header's first bind (TransactionViewHolder.reloadSteps, FileFlowViewHolder read it)
        answer.setAsynchronous(snapshot && "BOARD_STATE_UPTODATE".equals(resp.optJSONObject("data") == null ? null : resp.optJSONObject("data").optString("state")));
        handler.sendMessage(answer);
        return resp;
    }

    private JSONObject handle(JSONObject req, boolean subscribe, OnResponseListener listener) throws JSONException {
        String type = req.optString("type");
        String objectId = req.optString("object_id", null);
        String itemId = req.optString("item_id", null);
        String requestId = req.optString("request_id", "");
        JSONObject data = req.optJSONObject("data");
        if (data == null) data = new JSONObject();
        boolean supressFeed = req.optJSONObject("options") != null && req.optJSONObject("options").optBoolean("supress_feed"); // no chat row of it

        switch (type) {
            case "LOGIN":
                return login(data);
            case "LOGOUT":
            case "LOGOUT_WITH_NOFITICATION":
                userId = null;
                setUserState(UserState.NONE);
                return success(null);
        }
        if (userId == null) {
            return error(401, "not logged in");
        }
        if (objectId == null || objectId.isEmpty()) {
            objectId = data.optString("object_id", userId);
        }
        switch (type) {
            case "RETRIEVE_LIST":
                if ("files".equals(data.optString("property")) && String.valueOf(req.optJSONArray("filters")).contains("is_load_pages")) {
                    Subscription pagesSub = new Subscription(requestId, objectId, null, "files", listener);
                    pagesSub.loadPages = true;
                    if (subscribe) subscriptions.add(pagesSub);
                    JSONArray files = new JSONArray();
                    for (Node file : server.object(objectId).list("files").values()) {
                        JSONArray pages = new JSONArray();
                        for (String pageId : file.list("pages").keySet()) pages.put(new JSONObject().put("id", pageId));
                        files.put(new JSONObject().put("id", file.id).put("pages", pages));
                    }
                    return success(new JSONObject().put("files", files));
                }
                return retrieveList(requestId, objectId, itemId, data.optString("property"), subscribe, listener);
            case "RETRIEVE_TIMELINE_V1":
                return retrieveList(requestId, userId, null, "boards", subscribe, listener);
            case "RETRIEVE_BOARD_FEEDS_V1": {
                if (subscribe) subscriptions.add(new Subscription(requestId, objectId, null, "feeds", listener));
                JSONArray ids = new JSONArray();
                for (String id : server.object(objectId).list("feeds").keySet()) ids.put(id);
                return new JSONObject().put("code", "RESPONSE_SUCCESS").put("data", ids);
            }
            case "GET_FEEDS_BY_PAGINATION":
                return success(new JSONObject().put("feeds", items(server.object(objectId).list("feeds"))));
            case "RETRIEVE_PROPERTY":
                return retrieveProperty(objectId, itemId, data.optJSONArray("properties"));
            case "SUBSCRIBE_BOARD":
            case "SUBSCRIBE_USER":
            case "SUBSCRIBE_GROUP":
                // a long request (no listener) subscribes too: a meet's events come on it (LiveSessionEvents)
                if (subscribe || listener == null) subscriptions.add(new Subscription(requestId, objectId, null, null, listener));
                Node subscribed = server.objects.get(objectId);
                boolean isMeet = subscribed != null && Boolean.TRUE.equals(subscribed.props.get("is_meet"));
                final OnSubscribeListener meetSub = isMeet && subscribe ? subscribeListeners.get(requestId) : null;
                if (meetSub != null) {
                    // a meet board is first ready from the core's copy, then up to date as a meet
                    final JsonResponse ready = new JsonResponse(success(new JSONObject().put("state", "BOARD_STATE_READY")).toString());
                    final String readyId = requestId;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            meetSub.onExecute(ready, readyId);
                        }
                    });
                }
                return success(new JSONObject().put("state", !"SUBSCRIBE_BOARD".equals(type) ? "UPTODATE"
                        : isMeet ? "MEET_STATE_UPTODATE" : "BOARD_STATE_UPTODATE"));
            case "UNSUBSCRIBE_BOARD":
            case "UNSUBSCRIBE_USER":
            case "UNSUBSCRIBE_GROUP":
                for (Subscription s : subscriptions) {
                    if (s.objectId.equals(objectId) && s.property == null) subscriptions.remove(s);
                }
                return success(null);
            case "CREATE_BOARD":
                return success(new JSONObject().put("id", createBoard(data.optString("name"), false, data).id));
            case "CREATE_CONVERSATION": {
                Node existing = findConversation(data);
                return success(new JSONObject().put("id", (existing != null ? existing : createBoard(null, true, data)).id));
            }
            case "GET_CONVERSATION": {
                Node existing = findConversation(data);
                JSONArray boards = new JSONArray();
                if (existing != null) boards.put(new JSONObject().put("id", existing.id));
                return success(new JSONObject().put("boards", boards));
            }
            case "DELETE_BOARD":
                return deleteBoard(objectId);
            case "BOARD_INVITE":
                invite(objectId, data);
                return success(null);
            case "FEED_SET_FAVORITE":
            case "FEED_REMOVE_FAVORITE": {
                Node board = server.objects.get(objectId);
                Node feed = server.find(objectId, itemId);
                if (board == null || feed == null) return error(404, "no such feed");
                boolean on = "FEED_SET_FAVORITE".equals(type);
                feed.props.put("is_favorite", on);
                feed.props.put("favorite_timestamp", System.currentTimeMillis());
                Node me = server.objects.get(userId);
                unpoint(me, "favorites", feed.id);
                if (on) pointTo(me, "favorites", board, feed);
                changed(objectId, "", "feeds", feed.id, "UPDATE");
                return success(null);
            }
            case "USER_REMOVE_MENTIONME": {
                Node wrapper = server.objects.get(data.optString("mention_board_id"));
                if (wrapper == null) return error(404, "no such mention");
                unpoint(server.objects.get(userId), "mentionmes", String.valueOf(wrapper.props.get("last_feed")));
                return success(null);
            }
            case "SEARCH_BOARD":
                return search(objectId, data.optString("keyword").toLowerCase());
            case "GET_USER_CAP":
            case "GET_MEET_OWNER_USER_CAP":
                // the stand-in server's one plan: every meet feature on, no limits (0), 100 MB files
                return success(new JSONObject().put("user_cap", new JSONObject()
                        .put("allow_meet_voip", true).put("allow_meet_telephony", true)
                        .put("allow_meet_recording", true).put("client_max_body_size", 100L << 20)));
            case "GET_ORG_GROUP_CAP":
                return success(new JSONObject().put("group_cap", new JSONObject()
                        .put("board_owner_privileges", 16380L).put("board_editor_privileges", 16364L)
                        .put("board_viewer_privileges", 12288L)));
            case "CREATE_FILE":
            case "UPLOAD_ORIGINAL_FILE":
                return createFile(objectId, itemId, data, supressFeed);
            case "BOARD_MOVE_FILE":
            case "BOARD_COPY_FILE":
                return moveOrCopyFiles(objectId, data, "BOARD_MOVE_FILE".equals(type), supressFeed);
            case "START_MEET":
                return startMeet(data);
            case "JOIN_MEET":
            case "USER_QUERY_USERBOARD_BY_MEET_KEY": {
                Node meet = meetByKey(data.optString("meet_key"));
                boolean ended = meet != null && Boolean.TRUE.equals(meet.props.get("is_meet_ended"));
                if ("JOIN_MEET".equals(type) && meet != null && userId.equals(meet.props.get("scheduled_by"))
                        && (ended || !Boolean.TRUE.equals(meet.props.get("is_meet_started")))) {
                    // the owner of a scheduled meet starts it (again) by joining
                    return startMeet(new JSONObject().put("board_id", meet.id).put("meet_key", meet.props.get("meet_session_key")).put("topic", meet.props.get("meet_topic")));
                }
                if (meet == null || (ended && "JOIN_MEET".equals(type))) {
                    return error(404, "no such meet");
                }
                if ("JOIN_MEET".equals(type)) joinRoster(meet, data.optString("my_roster_name"), false);
                // "id": my entry for the meet (in my meets, or my timeline)
                Node mine = null;
                for (String list : new String[]{"boards", "meets"}) {
                    for (Node n : server.objects.get(userId).list(list).values()) {
                        if (meet.id.equals(n.props.get("board_id"))) mine = n;
                    }
                }
                return success(new JSONObject().put("id", mine == null ? null : mine.id).put("board_id", meet.id).put("meet_key", meet.props.get("meet_session_key")));
            }
            case "LEAVE_MEET":
            case "END_MEET": {
                Node meet = meetByKey(data.optString("meet_key"));
                if (meet == null) return error(404, "no such meet");
                leaveMeet(meet, "END_MEET".equals(type));
                return success(null);
            }
            case "SET_HOST":
            case "SET_PRESENTER":
            case "RECLAIM_HOST": {
                // the roster (RECLAIM_HOST: mine) takes the role from the roster that had it; the meet tells its clients
                Node meet = server.objects.get(objectId);
                if (meet == null) return error(404, "no such meet");
                boolean host = !"SET_PRESENTER".equals(type);
                Node roster = meet.list("rosters").get("RECLAIM_HOST".equals(type) ? myRosterId(meet) : data.optString("roster_id"));
                if (roster == null) return error(404, "no such roster");
                String flag = host ? "is_host" : "is_presenter";
                for (Node r : meet.list("rosters").values()) {
                    if (Boolean.TRUE.equals(r.props.get(flag)) != (r == roster)) {
                        r.props.put(flag, r == roster);
                        changed(meet.id, "", "rosters", r.id, "UPDATE");
                    }
                }
                meet.props.put(host ? "host_roster" : "presenter_roster", roster.id);
                event(meet.id, null, host ? "MEET_HOST_CHANGED" : "MEET_PRESENTER_CHANGED");
                return success(null);
            }
            case "MUTE_V2":
            case "UNMUTE_V2":
            case "MUTE_ALL_V2": {
                // the server mutes the rosters' audio (MUTE_ALL_V2: everyone's but mine)
                Node meet = server.objects.get(objectId);
                if (meet == null) return error(404, "no such meet");
                List<String> ids = "MUTE_ALL_V2".equals(type) ? null : strings(data.optJSONArray("roster_ids"));
                for (Node r : meet.list("rosters").values()) {
                    if (ids == null ? userId.equals(r.props.get("user_id")) : !ids.contains(r.id)) continue;
                    r.props.put("is_voip_muted", !"UNMUTE_V2".equals(type));
                    r.props.put("is_telephone_muted", !"UNMUTE_V2".equals(type));
                    changed(meet.id, "", "rosters", r.id, "UPDATE");
                }
                return success(null);
            }
            case "MEET_INVITE_IN_MEET": {
                // each invitee becomes a member with an invited roster (waiting for an answer) and has the meet in its meets
                Node meet = server.objects.get(objectId);
                if (meet == null || !Boolean.TRUE.equals(meet.props.get("is_meet"))) return error(404, "no such meet");
                for (Node user : invitees(data)) {
                    addMember(meet, user, 200);
                    setMemberStatus(meet, user.id, 10); // invited: pending until it joins
                    Node roster = server.add(meet, "rosters", server.newId("R"));
                    roster.props.put("id", roster.id);
                    roster.props.put("user_id", user.id);
                    roster.props.put("invite_response", 0); // SessionRoster.InviteState.WAIT_FOR_RESPONSE
                    changed(meet.id, "", "rosters", roster.id, "ADD");
                    Node entry = server.add(user, "meets", "UM" + meet.id); // one id in every user's meets: a meet feed names it (BinderFeed.getMeet)
                    entry.props.put("board_id", meet.id);
                    entry.props.put("inner_board_id", meet.id); // UserBinder.getTags reads the meet's tags there (an audio call's flag)
                    changed(user.id, "", "meets", entry.id, "ADD");
                }
                return success(null);
            }
            case "DECLINE_BOARD": {
                // an invitee declines: its roster that has not joined leaves the meet; a meet that no invitee is left to
                // answer, with its host alone, ends (the caller's device hangs up a declined call)
                Node board = server.objects.get(objectId);
                if (board == null) return error(404, "no such board");
                Iterator<Node> it = board.list("rosters").values().iterator();
                int others = 0;
                while (it.hasNext()) {
                    Node roster = it.next();
                    if (userId.equals(roster.props.get("user_id")) && !Boolean.TRUE.equals(roster.props.get("isonline"))) {
                        it.remove();
                        changed(board.id, "", "rosters", roster.id, "DELETE");
                    } else if (!Boolean.TRUE.equals(roster.props.get("is_host"))) {
                        others++;
                    }
                }
                if (others == 0 && Boolean.TRUE.equals(board.props.get("is_meet_started")) && !Boolean.TRUE.equals(board.props.get("is_meet_ended"))) leaveMeet(board, true);
                return success(null);
            }
            case "SWITCH_PAGE":
            case "STOP_PAGE_SHARING": {
                // the page that a meet shares
                Node meet = server.objects.get(objectId);
                if (meet == null) return error(404, "no such meet");
                meet.props.put("page_share_is_started", "SWITCH_PAGE".equals(type));
                meet.props.put("page_share_sharing_page", "SWITCH_PAGE".equals(type) ? data.optString("page_id") : "");
                return success(null);
            }
            case "SUBSCRIBE_MEET_JOIN_STATUS": { // the meet's status (MEET_ENDED, ...) by its key, on the long request (MeetStatusInteractorImpl)
                Node meet = meetByKey(data.optString("meet_key"));
                if (meet != null) subscriptions.add(new Subscription(requestId, meet.id, data.optString("meet_key"), "event", null));
                return success(null);
            }
            case "UNSUBSCRIBE_MEET_JOIN_STATUS":
            case "UNSUBSCRIBE_BOARD_PAGE":
            case "UNSUBSCRIBE_BOARD_TODO":
            case "UNSUBSCRIBE_BOARD_FLOW":
            case "UNSUBSCRIBE_USER_AUDIT_LOG":
            case "UNSUBSCRIBE_PERSONAL_MEET_ROOM":
                return success(null);
            case "SUBSCRIBE_BOARD_FLOW":
            case "SUBSCRIBE_BOARD_TODO": // a flow's or to-do's own events (FLOW_UPDATED, TODO_UPDATED, ...), on its long request
                if (server.find(objectId, itemId) == null) return error(404, "no such item");
                subscriptions.add(new Subscription(requestId, objectId, itemId, "event", null));
                return success(null);
            case "FLOW_CREATE_REFERENCE": // a flow or to-do refers to files and pages of its board (FlowReference, BinderReference: reference_files)
            case "TODO_CREATE_REFERENCE":
                return createReference(objectId, itemId, type.startsWith("TODO"), data);
            case "UPLOAD_TODO_COMMENT": // a to-do's voice comment, as CREATE_TODO_COMMENT: its recording is the comment's media (BinderComment.hasMedia, getResourcePath)
                return new Rule('A', "comments", "item_id", false, "path", "media_path", "duration", "media_duration").apply(this, objectId, itemId, data.put("has_media", true));
            case "FLOW_DELETE_REFERENCE": // references (data.references, data.todo_references) taken off the flow or to-do, from its list as createReference made it
            case "TODO_DELETE_REFERENCE": {
                Node owner = server.find(objectId, itemId);
                if (owner == null) return error(404, "no such item");
                String list = type.startsWith("TODO") && !"pure_flow_todo".equals(owner.props.get("todo_type")) ? "todo_references" : "references";
                for (String id : strings(data.getJSONArray(type.startsWith("TODO") ? "todo_references" : "references"))) {
                    if (owner.list(list).remove(id) == null) return error(404, "no such reference " + id);
                    server.items.get(objectId).remove(id);
                    changed(objectId, owner.id, list, id, "DELETE");
                }
                owner.props.put("has_references", !owner.list(list).isEmpty());
                if ("todos".equals(owner.list)) changed(objectId, "", "todos", owner.id, "UPDATE"); // the To Do tab's row draws its attachment icon again
                event(objectId, owner.id, "references".equals(list) ? "FLOW_UPDATED" : "TODO_UPDATED");
                return success(null);
            }
            case "BOARD_COPY_TODO": { // a to-do copied into another board (to_board_id): a new to-do there with its name, note and due date
                Node todo = server.find(objectId, data.optString("todo_id"));
                if (todo == null) return error(404, "no such to-do");
                JSONObject copy = new JSONObject();
                for (String key : new String[]{"name", "note", "due_date"}) copy.putOpt(key, todo.props.get(key));
                return RULES.get("CREATE_TODO").apply(this, data.optString("to_board_id"), null, copy);
            }
            case "BOARD_REORDER_TODO": { // a to-do moved before another (before_todo; none: last): its order number between its new neighbours'
                Node todo = server.find(objectId, data.optString("src_todo"));
                if (todo == null) return error(404, "no such to-do");
                double next = data.has("before_todo") ? orderNumber(objectId, data.getString("before_todo")) : Double.MAX_VALUE, prev = 0, last = 0;
                for (Node other : server.object(objectId).list("todos").values()) {
                    if (other != todo && orderNumber(objectId, other.id) < next) prev = Math.max(prev, orderNumber(objectId, other.id));
                    last = Math.max(last, orderNumber(objectId, other.id));
                }
                todo.props.put("order_number", data.has("before_todo") ? (prev + next) / 2 : last + 1);
                changed(objectId, "", "todos", todo.id, "UPDATE");
                return success(null);
            }
            case "FLOW_UPLOAD_ATTACHMENT": { // a file uploaded into the flow's board, with no chat row, and referred to by the flow
                if (server.find(objectId, itemId) == null) return error(404, "no such flow");
                String file = createFile(objectId, null, new JSONObject().put("path", data.optString("path")).put("name", data.optString("name")), true)
                        .getJSONObject("data").getJSONArray("file_id").getJSONObject(0).getString("item_id");
                String reference = createReference(objectId, itemId, false, new JSONObject().put("files", new JSONArray().put(file))).getJSONObject("data").getString("id");
                return success(new JSONObject().put("item_id", reference));
            }
            case "GET_FLOW_FROM_ITEMOBJECT": { // the flow about an item of the board (a message, a page, a file, a transaction)
                Node flow = flowOf(objectId, data.optString("item_id"));
                return flow == null ? error(404, "no flow of " + data.optString("item_id")) : success(new JSONObject().put("flow_id", flow.id));
            }
            case "GET_RESOURCE_PATH": { // an element's picture or recording by its name: the path kept with it by its create or update, else one uploaded against the page that holds it (a signer's)
                Node element = server.find(objectId, itemId);
                String name = data.optString("resource_name");
                List<?> names = element == null ? null : (List<?>) element.props.get("resource_names");
                Object path = names != null && names.contains(name) ? ((List<?>) element.props.get("resource_paths")).get(names.indexOf(name)) : null;
                for (Node page : path == null && element != null ? server.items.get(objectId).values() : new ArrayList<Node>()) {
                    if (!page.lists.containsKey("elements") || !page.lists.get("elements").containsKey(itemId)) continue;
                    for (Node r : page.lists.getOrDefault("resources", new LinkedHashMap<>()).values()) {
                        if (path == null && name.equals(r.props.get("name"))) path = r.props.get("path");
                    }
                }
                return path == null ? error(404, "no such resource " + name) : success(new JSONObject().put("properties", new JSONObject().put("resource_path", path)));
            }
            case "GET_RESOURCE_PUBLIC_URL":
            case "GET_PAGES_FILES_FOLDERS_PUBLIC_URL": { // share out: a view token for the items, their public link on the server's domain
                List<String> ids = new ArrayList<>();
                if (data.has("resource_id")) ids.add(data.optString("resource_id"));
                for (String kind : new String[]{"folders", "files", "pages"}) {
                    if (data.has(kind)) ids.addAll(strings(data.getJSONArray(kind)));
                }
                if (ids.isEmpty()) return error(400, "nothing to share");
                for (String id : ids) {
                    if (server.find(objectId, id) == null) return error(404, "no such item " + id);
                }
                Node token = server.add(server.object(objectId), "view_tokens", server.newId("VT"));
                token.props.put("items", ids);
                String domain = config == null || config.domainUrl == null ? "" : config.domainUrl;
                JSONObject link = new JSONObject().put("url", domain + "/view/" + token.id);
                // its download: the kept file of the first item (a resource's content, a file's original, a page's source)
                Node first = server.find(objectId, ids.get(0));
                Node original = first.props.get("original_resource") == null ? null : server.find(objectId, first.props.get("original_resource").toString());
                Object path = original != null ? original.props.get("content_path") : first.props.containsKey("content_path") ? first.props.get("content_path") : first.props.get("original_path");
                if (path != null) link.put("download_url", "file://" + path + "?d=&t=" + token.id); // with its view token, which the app keeps ("&t=...") after its own path of the item
                token.props.put("path", path); // served at <domain>/board/<board>/<item's sequence>?d=&t=<token> (publicFile)
                token.props.put("item_sequence", (original != null ? original : first).props.get("sequence"));
                return success(link);
            }
            case "GET_COMMENT_ROSTER": { // the meet roster that posted a message (the roster of the comment's actor)
                Node comment = server.find(objectId, data.optString("comment_id"));
                Node member = comment == null ? null : server.find(objectId, String.valueOf(comment.props.get("actor")));
                for (Node r : server.object(objectId).list("rosters").values()) {
                    if (member != null && member.props.get("user_id").equals(r.props.get("user_id"))) return success(new JSONObject().put("roster_id", r.id));
                }
                return error(404, "no roster of the message");
            }
            case "GET_UPLOAD_FEED_ID":
                return success(new JSONObject().put("upload_feed_id", server.newId("UF")).put("upload_file_id", server.newId("UFI")));
            case "PURE_FLOW_REQUEST_CREATE":
                return createFlow(objectId, data);
            case "CREATE_TEAM": {
                // a team is an object of its own with its members in "group_users"; the user's
                // "groups" entry points at it
                Node team = server.object(server.newId("G"));
                team.props.put("name", data.optString("name"));
                Node me = server.add(team, "group_users", server.newId("GU"));
                me.props.put("user_id", userId);
                me.props.put("group_id", team.id);
                me.props.put("group_name", data.optString("name"));
                me.props.put("is_owner", true);
                Node entry = server.add(server.objects.get(userId), "groups", team.id);
                entry.props.put("id", team.id);
                entry.props.put("name", data.optString("name"));
                entry.props.put("is_owner", true);
                entry.props.put("type", 10); // a team the user made (the type the app lists)
                entry.props.put("members_count", 1);
                changed(userId, "", "groups", entry.id, "ADD");
                return success(new JSONObject().put("team_id", team.id));
            }
            case "CREATE_COMMENT":
            case "UPLOAD_COMMENT":
                return createComment(objectId, data);
            case "CREATE_INSTANT_COMMENT": // a message forwarded into another chat ("Copy to")
                return createComment(data.optString("to_board_id"), data);
            case "UPDATE_COMMENT":
            case "DELETE_COMMENT": {
                Node comment = server.find(objectId, data.optString("comment_id"));
                if (comment == null) return error(404, "no such message");
                if ("DELETE_COMMENT".equals(type)) {
                    comment.props.put("is_deleted", true);
                } else {
                    comment.props.put("text", data.optString("text"));
                    if (data.has("rich_text")) comment.props.put("rich_text", data.optString("rich_text"));
                    comment.props.put("is_modified", true);
                }
                comment.props.put("updated_time", System.currentTimeMillis());
                changed(objectId, "", "comments", comment.id, "UPDATE");
                Iterator<Node> feeds = server.object(objectId).list("feeds").values().iterator();
                while (feeds.hasNext()) {
                    Node feed = feeds.next();
                    if (!comment.id.equals(feed.props.get("board_comment"))) continue;
                    if ("DELETE_COMMENT".equals(type)) feeds.remove(); // a recalled message leaves the chat
                    changed(objectId, "", "feeds", feed.id, "DELETE_COMMENT".equals(type) ? "DELETE" : "UPDATE");
                    activityChanged(objectId, server.find(objectId, String.valueOf(feed.props.get("flow"))), "activities", feed.id, "DELETE_COMMENT".equals(type)); // a reply's in its flow
                    if ("DELETE_COMMENT".equals(type)) feedGone(server.object(objectId), feed.id);
                }
                return success(null);
            }
            case "USER_CLEAR_USERBOARD_UNREAD_BADGE": {
                Node userBoard = server.find(userId, data.optString("userboard_id"));
                if (userBoard == null) return error(404, "no such board");
                userBoard.props.put("feed_unread_count", 0L);
                userBoard.props.put("accessed_time", System.currentTimeMillis());
                Node board = server.objects.get((String) userBoard.props.get("board_id"));
                String member = board == null ? null : myMemberId(board);
                if (member != null) server.find(board.id, member).props.put("accessed_time", System.currentTimeMillis());
                changed(userId, "", "boards", userBoard.id, "UPDATE");
                return success(null);
            }
            case "FEED_GET_READ_STATUS": {
                // the members who have read the chat since the message came
                Node feed = server.find(objectId, itemId);
                if (feed == null) return error(404, "no such feed");
                long at = ((Number) feed.props.get("timestamp")).longValue();
                JSONArray readers = new JSONArray();
                for (Node m : server.object(objectId).list("users").values()) {
                    Object read = m.props.get("accessed_time");
                    if (read instanceof Number && ((Number) read).longValue() >= at) {
                        readers.put(new JSONObject().put("boarduser_id", m.id).put("timestamp", String.valueOf(read)).put("is_exact_time", true));
                    }
                }
                return success(new JSONObject().put("members", readers));
            }
            case "USER_QUERY_USERBOARD_BY_BOARD_ID":
            case "QUERY_BOARD_EXISTS": {
                String boardId = data.optString("id", data.optString("board_id"));
                Node mine = server.objects.containsKey(boardId) ? myUserBoard(server.objects.get(boardId)) : null;
                if ("QUERY_BOARD_EXISTS".equals(type)) {
                    return success(new JSONObject().put("is_exist", server.objects.containsKey(boardId)));
                }
                return mine == null ? error(404, "not a member") : success(new JSONObject().put("id", mine.id));
            }
            case "BOARD_SEND_TYPING_INDICATION":
                // typing is passed on to the other members' clients at once and never kept
                return success(null);
            case "FAVORITE_BOARD":
            case "UNFAVORITE_BOARD":
            case "MUTE_BOARD":
            case "UNMUTE_BOARD": {
                Node userBoard = server.find(userId, itemId);
                if (userBoard == null) return error(404, "no such board");
                if (type.endsWith("FAVORITE_BOARD")) userBoard.props.put("is_favorite", "FAVORITE_BOARD".equals(type));
                else userBoard.props.put("is_send_notification_off", "MUTE_BOARD".equals(type));
                changed(userId, "", "boards", userBoard.id, "UPDATE");
                return success(null);
            }
            case "SUBSCRIBE_BOARD_PAGE": // the page's own events (PageProfileInteractorImpl.subscribe)
                if (subscribe || listener == null) subscriptions.add(new Subscription(requestId, objectId, itemId, "event", null)); // (a long request)
                return success(null);
            case "UPDATE_PAGE_VECTOR": { // a web note's page edited: its HTML, which the page's viewers load again
                JSONObject answer = new Rule('U', "pages", null, false, "file_path", "vector_path").apply(this, objectId, itemId, data);
                event(objectId, itemId, "PAGE_VECTOR_UPDATED");
                return answer;
            }
            case "FILE_PAGE": { // a file renamed: the Files tab's row, and its chat rows (their feed's file: BinderFeedUtil.getFileName) draw it again
                JSONObject answer = RULES.get("FILE_PAGE").apply(this, objectId, itemId, data);
                if (!"RESPONSE_SUCCESS".equals(answer.optString("code"))) return answer;
                for (Node feed : server.object(objectId).list("feeds").values()) {
                    if (itemId.equals(feed.props.get("file"))) changed(objectId, "", "feeds", feed.id, "UPDATE");
                }
                return answer;
            }
            case "UPDATE_BOARD_SIGNATURE": { // a signature file renamed: likewise its chat row (the feed that Signatures keeps in its "feed")
                JSONObject answer = RULES.get(type).apply(this, objectId, itemId, data);
                Node sig = server.find(objectId, data.optString("signature_id", itemId));
                if (sig != null && sig.props.get("feed") != null) changed(objectId, "", "feeds", sig.props.get("feed").toString(), "UPDATE");
                return answer;
            }
            case "UPDATE_PAGE": { // a page turned by data.rotate degrees more (BinderPage.getRotation), or renamed (new_name): its viewers draw it again, the Files tab its file's row
                Node page = server.find(objectId, itemId);
                if (page == null) return error(404, "no such page");
                if (data.has("rotate")) page.props.put("rotate", (((Number) page.props.getOrDefault("rotate", 0L)).longValue() + data.getLong("rotate")) % 360);
                if (data.has("new_name")) page.props.put("name", data.getString("new_name"));
                changed(objectId, "", "pages", page.id, "UPDATE");
                if (page.props.get("file") != null) new Rule('U', "files", null, false).apply(this, objectId, page.props.get("file").toString(), new JSONObject());
                event(objectId, page.id, "PAGE_UPDATED");
                return success(null);
            }
            case "REQUEST_PAGE_EDITOR_LOCK": // one user at a time edits a page (a web note)
            case "REMOVE_PAGE_EDITOR_LOCK": {
                Node page = server.find(objectId, itemId);
                if (page == null) return error(404, "no such page");
                Object editor = page.props.get("editor");
                if (editor != null && !editor.equals(userId)) return error(409, "another user is editing the page");
                if (type.startsWith("REQUEST")) page.props.put("editor", userId); else page.props.remove("editor");
                return success(null);
            }
        }
        JSONObject signing = Signatures.answer(this, type, objectId, itemId, data); // stubs/binder-core Signatures: document signing
        if (signing != null) return signing;
        if ("DELETE_PAGE_ELEMENT".equals(type)) { // data.elements: the ids of the page's elements to remove
            JSONArray ids = data.optJSONArray("elements");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject answer = new Rule('D', "elements", null, false).apply(this, objectId, ids.optString(i), data);
                if (!"RESPONSE_SUCCESS".equals(answer.optString("code"))) return answer;
            }
            return success(null);
        }
        Rule rule = RULES.get(type);
        if (rule != null) {
            JSONObject answer = rule.apply(this, objectId, itemId, data);
            // the to-do's or flow's subscribers hear of the change (TodoProfileInteractorImpl, BinderFlowInteractorImpl.subscribe)
            String id = rule.idKey != null && data.has(rule.idKey) ? data.optString(rule.idKey) : itemId;
            if (EVENTS.containsKey(type) && "RESPONSE_SUCCESS".equals(answer.optString("code"))) event(objectId, id, EVENTS.get(type));
            return answer;
        }
        Log.w(TAG, "request type not supported by the stand-in: " + type);
        return error(400, "unsupported request " + type);
    }

    // ------------------------------------------------------------------------------ login, state

    private JSONObject login(JSONObject data) throws JSONException {
        if ("client".equals(data.optString("type"))
                && (data.optString("client_id").isEmpty() || data.optString("secret").isEmpty())) {
            return error(401, "unknown client");
        }
        String uniqueId = data.optString("unique_id", null);
        if (uniqueId == null) uniqueId = data.optString("email", null);
        if (uniqueId == null || uniqueId.isEmpty()) {
            return error(401, "unknown login type " + data.optString("type"));
        }
        Node user = server.userByUnique(uniqueId);
        if (data.has("org_id")) user.props.put("org_id", data.optString("org_id"));
        userId = user.id;
        setUserState(UserState.ONLINE);
        return success(new JSONObject().put("user_id", userId));
    }

    private void setUserState(final UserState state) {
        userState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnUserStateListener l : userStateListeners) l.onUserStateChanged(state, 0);
            }
        });
    }

    private void setConnectionState(final ConnectionState state) {
        connectionState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnConnectionStateListener l : connectionListeners) {
                    l.onConnectionStateChanged(state, ConnectionErrorReason.NONE, ConnectionErrorType.ERROR_TYPE_NONE);
                }
            }
        });
    }

    @Override
    public String getUserId() {
        return userId == null ? "" : userId;
    }

    @Override
    public boolean isLoggedIn() {
        return userId != null;
    }

    @Override
    public UserState getUserState() {
        return userState;
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public void addConnectionStateListener(OnConnectionStateListener listener) {
        connectionListeners.add(listener);
        // a new listener hears the current state at once: callers check it right after adding one
        listener.onConnectionStateChanged(connectionState, ConnectionErrorReason.NONE, ConnectionErrorType.ERROR_TYPE_NONE);
    }

    @Override
    public void removeConnectionStateListener(OnConnectionStateListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void addUserStateListener(OnUserStateListener listener) {
        userStateListeners.add(listener);
        listener.onUserStateChanged(userState, 0);
    }

    @Override
    public void setOnUserOrgStateListener(OnUserOrgStateListener listener) {
    }

    @Override
    public void setOnStorageUsageListener(OnStorageUsageListener listener) {
    }

    @Override
    public void setOnNotificationListener(OnNotificationListener listener) {
    }

    @Override
    public void setIcalParserImpl(IcalParser parser) {
    }

    @Override
    public void reconnectWithProxy(BinderSdkProxyConfig proxyConfig) {
        setConnectionState(ConnectionState.CONNECTED);
    }

    // -------------------------------------------------------------------------- subscriptions

    @Override
    public void registerSubscribeListener(String subscribeId, OnSubscribeListener listener) {
        subscribeListeners.put(subscribeId, listener);
    }

    @Override
    public void unregisterSubscribeListener(String subscribeId) {
        subscribeListeners.remove(subscribeId);
        for (Subscription s : subscriptions) {
            if (s.requestId.equals(subscribeId)) subscriptions.remove(s);
        }
    }

    private JSONObject retrieveList(String requestId, String objectId, String itemId, String property,
                                    boolean subscribe, OnResponseListener listener) throws JSONException {
        if (!objectId.equals(userId) && ("favorites".equals(property) || "mentionmes".equals(property))) {
            // a board's favourites and mentions are the signed-in user's own entries of that board
            if (subscribe) subscriptions.add(new Subscription(requestId, objectId, itemId, property, listener));
            Node board = server.object(objectId);
            return success(new JSONObject().put(property, items(board.list(property + ":" + userId))));
        }
        Node node = server.find(objectId, itemId);
        if (node == null && (itemId == null || itemId.isEmpty())) node = server.object(objectId);
        if (node == null) return error(404, "no such object");
        if (subscribe) subscriptions.add(new Subscription(requestId, objectId, itemId, property, listener));
        if (ID_LISTS.contains(property) && (node.list == null || "folders".equals(node.list))) {
            // the board's (or a folder's) todos, folders, files and pages come as their ids
            JSONArray ids = new JSONArray();
            for (String id : node.list(property).keySet()) ids.put(id);
            return new JSONObject().put("code", "RESPONSE_SUCCESS").put("data", ids);
        }
        return success(new JSONObject().put(property, items(node.list(property))));
    }

    /** Reports a change of one item of a list to every subscriber of that list. */
    void changed(String objectId, String itemId, String property, String changedId, String operation) {
        if (remote) {
            // another device's request: the change reaches the clients in this process
            for (MxBinderSdkImpl client : CLIENTS) client.changed(objectId, itemId, property, changedId, operation);
            return;
        }
        for (final Subscription s : subscriptions) {
            boolean pageOfFile = s.loadPages && "pages".equals(property);
            if (!s.objectId.equals(objectId) || !(property.equals(s.property) || pageOfFile)
                    || !s.itemId.equals(itemId == null ? "" : itemId)) {
                continue;
            }
            JSONObject resp;
            try {
                JSONObject entry = new JSONObject().put("id", changedId).put("operation", operation);
                if (pageOfFile) {
                    Node page = server.find(objectId, changedId);
                    Object fileId = page == null ? null : page.props.get("file");
                    entry = new JSONObject().put("id", fileId == null ? "" : fileId)
                            .put("page_id", changedId).put("operation", "PAGE_" + ("ADD".equals(operation) ? "CREATE" : operation));
                }
                resp = success(new JSONObject().put(s.property, new JSONArray().put(entry)));
            } catch (JSONException e) {
                continue;
            }
            final JsonResponse response = new JsonResponse(resp.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnSubscribeListener sub = subscribeListeners.get(s.requestId);
                    if (sub != null) {
                        sub.onResponse(response, s.requestId);
                    } else if (s.listener != null) {
                        s.listener.onResponse(response, s.requestId);
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------------------ boards, feeds

    /** Makes a board with me as owner and the invitees as editors; answers my timeline entry. */
    private Node createBoard(String name, boolean conversation, JSONObject data) throws JSONException {
        Node board = createBoardNode(name);
        board.props.put("isconversation", conversation);
        board.props.put("is_restricted", data.optBoolean("is_restricted"));
        Node mine = myUserBoard(board);
        invite(board.id, data);
        return mine;
    }

    /** A new board with me as owner. */
    private Node createBoardNode(String name) {
        Node board = server.object(server.newId("B"));
        board.props.put("name", name == null ? "" : name);
        board.props.put("created_time", System.currentTimeMillis());
        addMember(board, server.objects.get(userId), 300);
        board.props.put("owner", board.list("users").keySet().iterator().next()); // the owner's member (BinderObject.getOwner)
        return board;
    }

    private Node myUserBoard(Node board) {
        for (Node ub : server.objects.get(userId).list("boards").values()) {
            if (board.id.equals(ub.props.get("board_id"))) return ub;
        }
        return null;
    }

    /** A conversation that has exactly me and the invitees, or null. */
    private Node findConversation(JSONObject data) {
        Set<String> wanted = new HashSet<>();
        wanted.add(userId);
        for (Node user : invitees(data)) wanted.add(user.id);
        for (Node ub : server.objects.get(userId).list("boards").values()) {
            Node board = server.objects.get((String) ub.props.get("board_id"));
            if (board == null || !Boolean.TRUE.equals(board.props.get("isconversation"))) continue;
            Set<String> members = new HashSet<>();
            for (Node m : board.list("users").values()) members.add((String) m.props.get("user_id"));
            if (members.equals(wanted)) return ub;
        }
        return null;
    }

    /** The users that a request names by user id, unique id (also per org) or email. */
    private List<Node> invitees(JSONObject data) {
        List<Node> users = new ArrayList<>();
        JSONArray uniqueIds = data.optJSONArray("unique_ids");
        for (int i = 0; uniqueIds != null && i < uniqueIds.length(); i++) {
            users.add(server.userByUnique(uniqueIds.optString(i)));
        }
        JSONArray crossOrg = data.optJSONArray("cross_org_unique_ids");
        for (int i = 0; crossOrg != null && i < crossOrg.length(); i++) {
            JSONObject org = crossOrg.optJSONObject(i);
            JSONArray ids = org == null ? null : org.optJSONArray("unique_ids");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                Node user = server.userByUnique(ids.optString(j));
                user.props.put("org_id", org.optString("org_id"));
                users.add(user);
            }
        }
        JSONArray userIds = data.optJSONArray("user_ids");
        for (int i = 0; userIds != null && i < userIds.length(); i++) {
            Node user = server.objects.get(userIds.optString(i));
            if (user != null) users.add(user);
        }
        JSONArray emails = data.optJSONArray("emails");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            Node user = server.userByUnique(emails.optString(i));
            user.props.put("email", emails.optString(i));
            users.add(user);
        }
        return users;
    }

    private void invite(String boardId, JSONObject data) {
        Node board = server.objects.get(boardId);
        if (board == null) return;
        int accessType = data.optInt("access_type", 200);
        for (Node user : invitees(data)) addMember(board, user, accessType);
    }

    /** Adds the user to the board's "users" and the board to the user's "boards". */
    private Node addMember(Node board, Node user, int accessType) {
        for (Node m : board.list("users").values()) {
            if (user.id.equals(m.props.get("user_id"))) return null;
        }
        Node member = server.add(board, "users", server.newId("BU"));
        member.props.put("user_id", user.id);
        member.props.put("access_type", accessType);
        member.props.put("status", 0);
        member.props.put("is_owner", accessType == 300);
        if (user.props.get("org_id") != null) member.props.put("board_user_group_id", user.props.get("org_id")); // the member's org (BinderMember.getOrgId: the chat's GET_ORG_GROUP_CAP)
        changed(board.id, "", "users", member.id, "ADD");

        Node userBoard = server.add(user, "boards", server.newId("UB"));
        userBoard.props.put("board_id", board.id);
        userBoard.props.put("real_board_id", board.id);
        userBoard.props.put("inner_board_id", board.id); // UserBinder.getInnerBinder (the To Do tab's new to-dos go there)
        userBoard.props.put("is_owner", accessType == 300);
        userBoard.props.put("access_type", accessType);
        userBoard.props.put("status", 0);
        changed(user.id, "", "boards", userBoard.id, "ADD");
        return userBoard;
    }

    private JSONObject deleteBoard(String boardId) throws JSONException {
        Node board = server.objects.remove(boardId);
        if (board == null) return error(404, "no such board");
        server.items.remove(boardId);
        for (Node member : board.list("users").values()) {
            Node user = server.objects.get((String) member.props.get("user_id"));
            if (user == null) continue;
            Iterator<Node> it = user.list("boards").values().iterator();
            while (it.hasNext()) {
                Node ub = it.next();
                if (boardId.equals(ub.props.get("board_id"))) {
                    it.remove();
                    server.items.get(user.id).remove(ub.id);
                    changed(user.id, "", "boards", ub.id, "DELETE");
                }
            }
        }
        return success(null);
    }

    private String myMemberId(Node board) {
        for (Node m : board.list("users").values()) {
            if (userId.equals(m.props.get("user_id"))) return m.id;
        }
        return null;
    }

    private JSONObject createComment(String boardId, JSONObject data) throws JSONException {
        Node board = server.objects.get(boardId);
        if (board == null) return error(404, "no such board");
        String actor = myMemberId(board);
        if (actor == null) return error(403, "not a member");
        Node comment = server.add(board, "comments", server.newId("C"));
        comment.props.put("text", data.optString("text"));
        if (data.has("rich_text")) {
            comment.props.put("rich_text", data.optString("rich_text"));
            comment.props.put("has_rich_text", true);
        }
        comment.props.put("actor", actor);
        if (data.has("path")) {
            comment.props.put("has_media", true);
            comment.props.put("media_path", data.optString("path"));
            comment.props.put("media_duration", data.optLong("duration"));
        }
        changed(boardId, "", "comments", comment.id, "ADD");
        Node feed = addFeed(board, 102, actor);
        feed.props.put("board_comment", comment.id);
        // each message has a flow (its thread); a reply to a message (original_comment) or a file (original_file) joins that flow
        Node flow = flowOf(boardId, data.optString("original_comment", data.optString("original_file")));
        if (flow == null) {
            flow = server.add(board, "flows", server.newId("FL"));
            flow.props.put("base_object_type", 10);
            flow.props.put("base_object", comment.id);
            flow.props.put("creator", actor);
            flow.props.put("board_id", boardId);
        } else {
            feed.props.put("is_flow_reply", true);
            feed.props.put("flow_comment", comment.id); // the reply (BinderFeed.getFlowComment: its chat row)
            flow.list("activities").put(feed.id, feed);
            changed(boardId, flow.id, "activities", feed.id, "ADD");
        }
        feed.props.put("flow", flow.id);
        changed(boardId, "", "feeds", feed.id, "ADD");
        JSONArray mentioned = data.optJSONArray("mentioned_user_ids");
        for (int i = 0; mentioned != null && i < mentioned.length(); i++) {
            Node user = server.objects.get(mentioned.optString(i));
            if (user != null) pointTo(user, "mentionmes", board, feed);
        }
        return success(new JSONObject().put("id", comment.id).put("feed_id", feed.id));
    }

    /**
     * Puts a feed into one of the user's lists (favourites, mentions): the entry names an object
     * of its own whose "last_feed" is the feed, which is read through that object too.
     */
    private void pointTo(Node user, String list, Node board, Node feed) {
        Node wrapper = server.object(server.newId("W"));
        wrapper.props.put("last_feed", feed.id);
        wrapper.props.put("board_id", board.id);
        server.items.put(wrapper.id, server.items.get(board.id));
        Node entry = server.add(user, list, wrapper.id);
        entry.props.put("board_id", board.id);
        changed(user.id, "", list, entry.id, "ADD");
        board.list(list + ":" + user.id).put(entry.id, entry);
        changed(board.id, "", list, entry.id, "ADD");
    }

    private void unpoint(Node user, String list, String feedId) {
        Iterator<Node> it = user.list(list).values().iterator();
        while (it.hasNext()) {
            Node entry = it.next();
            Node wrapper = server.objects.get(entry.id);
            if (wrapper != null && feedId.equals(wrapper.props.get("last_feed"))) {
                it.remove();
                changed(user.id, "", list, entry.id, "DELETE");
                Node board = server.objects.get((String) wrapper.props.get("board_id"));
                if (board != null && board.list(list + ":" + user.id).remove(entry.id) != null) {
                    changed(board.id, "", list, entry.id, "DELETE");
                }
            }
        }
    }

    /**
     * On the user: the timeline entries whose board name has the keyword. On a board: its
     * messages, files and todos whose text or name has it.
     */
    private JSONObject search(String objectId, String keyword) throws JSONException {
        JSONObject out = new JSONObject();
        if (objectId.equals(userId)) {
            JSONArray boards = new JSONArray();
            for (Node ub : server.objects.get(userId).list("boards").values()) {
                if (String.valueOf(value(userId, ub.id, "name")).toLowerCase().contains(keyword)) {
                    boards.put(new JSONObject().put("id", ub.id));
                }
            }
            return success(out.put("boards", boards));
        }
        Node board = server.objects.get(objectId);
        if (board == null) return error(404, "no such board");
        JSONArray feeds = new JSONArray();
        for (Node feed : board.list("feeds").values()) {
            Node comment = server.find(objectId, (String) feed.props.get("board_comment"));
            if (comment != null && String.valueOf(comment.props.get("text")).toLowerCase().contains(keyword)) {
                feeds.put(new JSONObject().put("id", feed.id));
            }
        }
        out.put("feeds", feeds);
        for (String list : new String[]{"files", "todos", "pages"}) {
            JSONArray found = new JSONArray();
            for (Node n : board.list(list).values()) {
                if (String.valueOf(n.props.get("name")).toLowerCase().contains(keyword)) {
                    found.put(new JSONObject().put("id", n.id));
                }
            }
            out.put(list, found);
        }
        return success(out);
    }

    /**
     * A meet: a board of its own, with its key and the media conference settings that the meet
     * components read, and me as host and presenter.
     */
    private JSONObject startMeet(JSONObject data) throws JSONException {
        Node meet = server.objects.get(data.optString("board_id"));
        if (meet == null) {
            meet = createBoardNode(data.optString("topic"));
        }
        String key = data.optString("meet_key", "");
        if (key.isEmpty()) key = String.valueOf(100000000L + server.sequence * 7919L);
        meet.props.put("is_meet", true);
        meet.props.put("meet_topic", data.optString("topic"));
        meet.props.put("meet_session_key", key);
        meet.props.put("is_meet_started", true);
        meet.props.put("is_meet_ended", false);
        meet.props.put("meet_start_time", System.currentTimeMillis());
        meet.props.put("iscall", data.optBoolean("iscall"));
        JSONArray tags = data.optJSONArray("tags"); // the meet's tags (an audio call's API_MXCallFlag): items with name and string_value
        for (int i = 0; tags != null && i < tags.length(); i++) {
            Node tag = server.add(meet, "tags", server.newId("TG"));
            tag.props.put("name", tags.getJSONObject(i).optString("key"));
            tag.props.put("string_value", tags.getJSONObject(i).optString("value"));
        }
        for (String conf : new String[]{"audio_conf_id", "video_conf_id", "desktop_share_id", "desktop_share_conf_id"}) {
            meet.props.put(conf, conf.replace("_id", "") + "-" + key);
        }
        for (String local : new String[]{"audio_conf_address", "audio_conf_server_url", "video_conf_address", "video_conf_server_url", "desktop_share_conf_address", "desktop_share_conf_url"}) {
            meet.props.put(local, "127.0.0.1");
        }
        meet.props.put("video_conf_server_name", "localhost");
        meet.props.put("audio_conf_server_name", "localhost");
        meet.props.put("audio_conf_token", "token-" + key);
        meet.props.put("video_conf_token", "token-" + key);
        meet.props.put("desktop_share_conf_token", "token-" + key);
        meet.props.put("video_udp_port", 0);
        meet.props.put("video_tcp_port", 0);
        meet.props.put("audio_udp_port", 0);
        meet.props.put("audio_tcp_port", 0);
        meet.props.put("desktop_share_conf_port", 0);
        meet.props.put("user_zone", "local");
        meet.props.put("telephone_numbers", "[[],[]]");
        joinRoster(meet, null, true);
        meetFeed(meet, 802);
        return success(new JSONObject().put("board_id", meet.id).put("meet_key", key));
    }

    /** My roster leaves the meet (end: every roster); a meet that no one is left in ends, with its "ended" feed in its chat. */
    private void leaveMeet(Node meet, boolean end) throws JSONException {
        boolean online = false;
        Iterator<Node> it = meet.list("rosters").values().iterator();
        while (it.hasNext()) {
            Node roster = it.next();
            if (end || userId.equals(roster.props.get("user_id"))) {
                it.remove();
                changed(meet.id, "", "rosters", roster.id, "DELETE");
            } else {
                online |= Boolean.TRUE.equals(roster.props.get("isonline"));
            }
        }
        if (online || Boolean.TRUE.equals(meet.props.get("is_meet_ended"))) return;
        meet.props.put("is_meet_ended", true);
        meet.props.put("meet_end_time", System.currentTimeMillis());
        event(meet.id, String.valueOf(meet.props.get("meet_session_key")), "MEET_ENDED"); // a ring still showing ends
        event(meet.id, null, "MEET_ENDED"); // and so does the meet for those in it (LiveSessionEvents: LiveMeetManager.onSessionEnded)
        meetFeed(meet, 803); // to an invitee still pending (never joined) it reads as a missed ring (DecoratedFeed.isMissedCallFeed)
    }

    /** A feed of the meet in its chat: 802 started, 803 ended (BinderFeedUtil, ChatListViewAdapter), posted by its host. */
    private void meetFeed(Node meet, int type) {
        Object owner = meet.props.get("owner");
        Node feed = addFeed(meet, type, owner != null ? owner.toString() : myMemberId(meet));
        feed.props.put("is_meet_feed", true);
        feed.props.put("meet", "UM" + meet.id);
        feed.props.put("meet_board_id", meet.id);
        feed.props.put("meet_topic", meet.props.get("meet_topic"));
        feed.props.put("meet_key", meet.props.get("meet_session_key"));
        feed.props.put("meet_started_time", meet.props.get("meet_start_time"));
        if (type == 803) feed.props.put("meet_ended_time", meet.props.get("meet_end_time"));
        changed(meet.id, "", "feeds", feed.id, "ADD");
    }

    private void setMemberStatus(Node board, String user, int status) {
        for (Node m : board.list("users").values()) {
            if (user.equals(m.props.get("user_id")) && !Integer.valueOf(status).equals(m.props.get("status"))) {
                m.props.put("status", status);
                changed(board.id, "", "users", m.id, "UPDATE");
            }
        }
    }

    private Node meetByKey(String key) {
        for (Node n : server.objects.values()) {
            if (key.equals(n.props.get("meet_session_key"))) return n;
        }
        return null;
    }

    private String myRosterId(Node meet) {
        for (Node r : meet.list("rosters").values()) {
            if (userId.equals(r.props.get("user_id"))) return r.id;
        }
        return null;
    }

    /**
     * An event (by name) to the clients that subscribed to the meet board (pageId null: it comes with
     * the board's subscription) or to one of its pages, to-dos or flows or, by the meet's key, its join status (on the item's
     * long request), as the server sends them.
     */
    void event(String boardId, final String pageId, String name) throws JSONException {
        if (remote) {
            for (MxBinderSdkImpl client : CLIENTS) client.event(boardId, pageId, name);
            return;
        }
        final JsonResponse response = new JsonResponse(success(new JSONObject().put("event",
                new JSONArray().put(new JSONObject().put("name", name)))).toString());
        for (final Subscription s : subscriptions) {
            boolean subscribed = pageId == null ? s.property == null : "event".equals(s.property) && pageId.equals(s.itemId);
            if (!s.objectId.equals(boardId) || !subscribed) continue;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnSubscribeListener sub = subscribeListeners.get(s.requestId);
                    if (sub == null) return;
                    if (pageId == null) sub.onExecute(response, s.requestId); else sub.onResponse(response, s.requestId);
                }
            });
        }
    }

    private void joinRoster(Node meet, String rosterName, boolean host) {
        if (myMemberId(meet) == null) addMember(meet, server.objects.get(userId), host ? 300 : 200);
        setMemberStatus(meet, userId, 0); // joined
        for (Node r : meet.list("rosters").values()) {
            if (userId.equals(r.props.get("user_id"))) {
                if (!Boolean.TRUE.equals(r.props.get("isonline"))) {
                    // an invitee answers: its invited roster joins
                    r.props.put("isonline", true);
                    r.props.put("invite_response", 2);
                    changed(meet.id, "", "rosters", r.id, "UPDATE");
                }
                return;
            }
        }
        Node roster = server.add(meet, "rosters", server.newId("R"));
        roster.props.put("id", roster.id); // its participant id (SessionRoster.getParticipantId: the meet's participants are keyed by it)
        roster.props.put("user_id", userId);
        roster.props.put("is_host", host);
        roster.props.put("is_presenter", host);
        roster.props.put("isonline", true);
        roster.props.put("invite_response", 2); // joined (SessionRoster.InviteState.JOINED)
        if (rosterName != null && !rosterName.isEmpty()) roster.props.put("name", rosterName);
        if (host) meet.props.put("presenter_roster", roster.id);
        if (host) meet.props.put("host_roster", roster.id);
        changed(meet.id, "", "rosters", roster.id, "ADD");
    }

    /**
     * A file of the board (or of a folder) with one page of its kind (a PDF one for each of its pages, each a one-page PDF; none for a kind that has none), and a "file added" feed unless supress_feed.
     */
    private JSONObject createFile(String boardId, String folderId, JSONObject data, boolean supressFeed) throws JSONException {
        Node board = server.objects.get(boardId);
        if (board == null) return error(404, "no such board");
        if (data.optString("type").isEmpty() && !new File(data.optString("path")).isFile()) return error(400, "nothing uploaded from " + data.optString("path")); // an original comes from a file on the device
        Node folder = folderId == null || folderId.isEmpty() ? null : server.find(boardId, folderId);
        Node file = server.add(folder != null ? folder : board, "files", server.newId("FI"));
        String path = data.optString("path", data.optString("url"));
        String name = data.optString("name");
        if (name.isEmpty()) name = new File(path).getName();
        file.props.put("name", name);
        file.props.put("type", data.optString("type", "file"));
        file.props.put("is_server_file", true); // held by the server (BinderFile.isServerFile: DecoratedFile.isProgressDone, the row's info button)
        file.props.put("creator", myMemberId(board)); // who uploaded it (BinderFile.getCreator: File Info)
        String type = data.optString("type");
        java.awt.image.BufferedImage picture = null;
        List<String> pdfPages = new ArrayList<>(); // a PDF's pages, each a one-page PDF of its own
        List<long[]> pdfSizes = new ArrayList<>();
        Node original = null;
        if (type.isEmpty()) {
            // an uploaded original (UPLOAD_ORIGINAL_FILE): the server keeps it as the file's resource, "downloaded" the file on
            // this device (BinderFile.getOriginalResource, the feed's BinderFeed.getResource: a .vcf's chat row is a contact card)
            original = server.add(file, "resources", server.newId("R"));
            original.props.put("name", name);
            original.props.put("content_path", path);
            original.props.put("content_length", new File(path).length()); // its size (BinderResource.getContentLength: "readme.txt - 33 B")
            file.props.put("original_resource", original.id);
            // the server makes its page by the file's kind (a video's plays: vector_url; none for a kind that has none), a picture its size,
            // a PDF a page of each of its pages (the app draws page 0 of a page's PDF: PdfPageContainer), each with its size
            String mime = java.net.URLConnection.guessContentTypeFromName(name);
            type = mime == null ? "" : mime.startsWith("image/") ? "image" : mime.startsWith("video/") ? "video" : "application/pdf".equals(mime) ? "pdf" : "";
            try {
                if ("image".equals(type)) picture = javax.imageio.ImageIO.read(new File(path));
                if ("pdf".equals(type)) try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.pdmodel.PDDocument.load(new File(path))) {
                    for (org.apache.pdfbox.pdmodel.PDDocument one : new org.apache.pdfbox.multipdf.Splitter().split(pdf)) {
                        try (org.apache.pdfbox.pdmodel.PDDocument onePage = one) {
                            org.apache.pdfbox.pdmodel.common.PDRectangle box = onePage.getPage(0).getMediaBox(); // its size in points
                            File part = new File(getResourceTempFolder(), server.newId("PDF") + ".pdf");
                            onePage.save(part);
                            javax.imageio.ImageIO.write(new org.apache.pdfbox.rendering.PDFRenderer(onePage).renderImage(0), "png", new File(part.getPath() + ".png")); // its thumbnail, beside it
                            pdfPages.add(part.getAbsolutePath());
                            pdfSizes.add(new long[]{Math.round(box.getWidth()), Math.round(box.getHeight())});
                        }
                    }
                }
            } catch (java.io.IOException e) {
                Log.w(TAG, "cannot read " + path);
            }
        }
        if (type.isEmpty()) { // a kind that has no page (a text, a contact card): the viewer shows the file itself ("readme.txt - 33 B")
            changed(boardId, folder == null ? "" : folder.id, "files", file.id, "ADD");
            if (!supressFeed) fileFeed(board, file, 200);
            return success(new JSONObject().put("file_id", new JSONArray().put(new JSONObject().put("item_id", file.id))));
        }
        for (int n = 0; n < Math.max(pdfPages.size(), 1); n++) {
            Node page = server.add(file, "pages", server.newId("P"));
            // the app's page types (BinderPageUtil.getSortFileType, PageContainerFactoryBase): 0 whiteboard, 10 image,
            // 20 web, 30 video, 40 audio, 50 PDF, 60 URL, 70 clip, 90 a place (map)
            page.props.put("page_type", "whiteboard".equals(type) ? 0 : "image".equals(type) ? 10
                    : "geo_location".equals(type) ? 90 : "web".equals(type) ? 20 : "video".equals(type) ? 30 : "audio".equals(type) ? 40 : "pdf".equals(type) ? 50
                    : "url".equals(type) ? 60 : "note".equals(type) ? 70 : 1);
            page.props.put("name", name);
            page.props.put("original_path", pdfPages.isEmpty() ? path : pdfPages.get(n));
            page.props.put("is_server_page", true); // made and held by the server (BinderPage.isServerPage: a clip's row stops its sending spinner)
            JSONArray tags = data.optJSONArray("tags"); // [{name, string_value}]: the page's tags (a shared place: geo_location)
            if (tags != null) {
                JSONObject pageTags = new JSONObject();
                for (int i = 0; i < tags.length(); i++) pageTags.put(tags.getJSONObject(i).getString("name"), tags.getJSONObject(i).optString("string_value"));
                page.props.put("page_tags", pageTags.toString());
            }
            page.props.put("width", data.optLong("width", picture != null ? picture.getWidth() : pdfSizes.isEmpty() ? 0 : pdfSizes.get(n)[0]));
            page.props.put("height", data.optLong("height", picture != null ? picture.getHeight() : pdfSizes.isEmpty() ? 0 : pdfSizes.get(n)[1]));
            page.props.put("file", file.id);
            if (n == 0) file.props.put("first_page", page.id);
            board.list("pages").put(page.id, page);
        }
        changed(boardId, folder == null ? "" : folder.id, "files", file.id, "ADD");
        for (String pageId : file.list("pages").keySet()) changed(boardId, "", "pages", pageId, "ADD");
        if (!supressFeed) fileFeed(board, file, 200);
        return success(new JSONObject().put("file_id", new JSONArray().put(new JSONObject().put("item_id", file.id))));
    }

    /**
     * A reference of a flow or to-do to files and pages of its board (data.files, data.pages): each listed under it as
     * reference_files, in the flow's references or the to-do's todo_references (a pure flow's to-do is the flow itself).
     */
    private JSONObject createReference(String boardId, String itemId, boolean todo, JSONObject data) throws JSONException {
        Node owner = server.find(boardId, itemId);
        if (owner == null) return error(404, "no such item");
        String list = todo && !"pure_flow_todo".equals(owner.props.get("todo_type")) ? "todo_references" : "references";
        Node reference = server.add(owner, list, server.newId("RF"));
        for (String kind : new String[]{"files", "pages"}) {
            for (String id : strings(data.has(kind) ? data.getJSONArray(kind) : new JSONArray())) {
                Node referred = new Node(id, boardId); // the file or page itself, listed under the reference
                referred.props.put("type", kind.equals("files") ? "FILE" : "PAGE");
                reference.list("reference_files").put(id, referred);
            }
        }
        owner.props.put("has_references", true);
        changed(boardId, owner.id, list, reference.id, "ADD");
        if ("todos".equals(owner.list)) changed(boardId, "", "todos", owner.id, "UPDATE"); // the To Do tab's row draws its attachment icon again
        event(boardId, owner.id, "references".equals(list) ? "FLOW_UPDATED" : "TODO_UPDATED");
        return success(new JSONObject().put("id", reference.id));
    }

    /** A feed of a file in its board: 200 added, 272 moved (BinderFeedUtil). */
    private void fileFeed(Node board, Node file, int type) {
        Node feed = addFeed(board, type, myMemberId(board));
        feed.props.put("file", file.id);
        feed.props.put("file_name", file.props.get("name"));
        feed.props.put("flow", flowOf(board.id, file.id).id); // the file's flow (the chat row's Reply: FileFlowDetailsFragment)
        if (file.props.get("original_resource") != null) feed.props.put("resource", file.props.get("original_resource"));
        for (Node page : file.list("pages").values()) {
            if (!feed.props.containsKey("first_page")) feed.props.put("first_page", page.id);
            feed.list("pages").put(page.id, page); // the feed's pages (BinderFeed.getPages: the chat opens the file's page)
        }
        changed(board.id, "", "feeds", feed.id, "ADD");
    }

    /**
     * Files of a board or its folders (data.files) moved or copied into a board (to_board_id, or a new one named
     * to_new_board_name) or one of its folders (to_folder_id), each list's subscribers told; a copy into another board
     * is made anew with its pages (and their annotations unless copy_annotations is false), a move there is such a copy
     * that leaves the board it came from. The board they reach gets a feed: a move's "moved", a copy's "added" unless
     * supress_feed. Answers the files where they now are.
     */
    private JSONObject moveOrCopyFiles(String boardId, JSONObject data, boolean move, boolean supressFeed) throws JSONException {
        Node source = server.objects.get(boardId);
        Node target = data.has("to_new_board_name") ? server.objects.get(String.valueOf(createBoard(data.optString("to_new_board_name"), false, new JSONObject()).props.get("board_id")))
                : server.objects.get(data.optString("to_board_id"));
        if (source == null || target == null) return error(404, "no such board");
        Node into = data.optString("to_folder_id").isEmpty() ? target : server.find(target.id, data.optString("to_folder_id"));
        if (into == null) return error(404, "no such folder");
        String intoId = into == target ? "" : into.id;
        JSONArray answered = new JSONArray();
        for (String id : strings(data.has("files") ? data.getJSONArray("files") : new JSONArray())) {
            Node from = null;
            for (Node n : Rule.allNodes(source)) {
                if (n.lists.containsKey("files") && n.lists.get("files").containsKey(id)) from = n;
            }
            if (from == null) return error(404, "no such file " + id);
            Node file = from.lists.get("files").get(id);
            String fromId = from == source ? "" : from.id;
            if (move) {
                from.lists.get("files").remove(id);
                changed(boardId, fromId, "files", id, "DELETE");
            }
            if (move && source == target) {
                into.list("files").put(id, file);
            } else {
                Map<String, String> ids = new HashMap<>();
                boolean annotations = data.optBoolean("copy_annotations", true);
                Node copy = copyNode(file, into, "files", ids, annotations);
                for (Node n : Rule.allNodes(copy)) {
                    for (Map.Entry<String, Object> e : n.props.entrySet()) {
                        if (ids.containsKey(String.valueOf(e.getValue()))) e.setValue(ids.get(String.valueOf(e.getValue()))); // its own items by their new ids
                    }
                }
                copy.props.put("creator", myMemberId(target));
                for (Node page : copy.list("pages").values()) {
                    target.list("pages").put(page.id, page);
                    changed(target.id, "", "pages", page.id, "ADD");
                }
                if (move) {
                    for (Node n : Rule.allNodes(file)) server.items.get(boardId).remove(n.id);
                    for (Node page : file.list("pages").values()) {
                        source.list("pages").remove(page.id);
                        changed(boardId, "", "pages", page.id, "DELETE");
                    }
                }
                file = copy;
            }
            changed(target.id, intoId, "files", file.id, "ADD");
            if (move || !supressFeed) fileFeed(target, file, move ? 272 : 200);
            answered.put(new JSONObject().put("id", file.id));
        }
        return success(new JSONObject().put("files", answered));
    }

    /** A copy of an item with its lists, under new ids (old -> new in ids) in its new parent's object; annotations: its pages' elements too. */
    private Node copyNode(Node original, Node parent, String list, Map<String, String> ids, boolean annotations) {
        Node copy = server.add(parent, list, server.newId(list.substring(0, 2).toUpperCase()));
        ids.put(original.id, copy.id);
        for (Map.Entry<String, Object> e : original.props.entrySet()) {
            if (!copy.props.containsKey(e.getKey())) copy.props.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, LinkedHashMap<String, Node>> l : original.lists.entrySet()) {
            if (!annotations && "elements".equals(l.getKey())) continue;
            for (Node item : l.getValue().values()) copyNode(item, copy, l.getKey(), ids, annotations);
        }
        return copy;
    }

    /**
     * A comment's activity in its flow's (activities) or to-do's (todo_activities) list: drawn again, or gone with the comment
     * (AbsFlowDetailsPresenter.onActivitiesUpdated, onActivitiesDeleted).
     */
    private void activityChanged(String boardId, Node owner, String list, String feedId, boolean deleted) {
        if (owner == null || !owner.list(list).containsKey(feedId)) return;
        if (deleted) owner.list(list).remove(feedId);
        changed(boardId, owner.id, list, feedId, deleted ? "DELETE" : "UPDATE");
    }

    /**
     * The flow about an item of the board: a message's and a transaction's are made with them; a page's and a file's
     * (BinderFlow.getBaseObject: 20, 70) the first time that they are asked for.
     */
    private Node flowOf(String boardId, String itemId) {
        for (Node flow : server.object(boardId).list("flows").values()) {
            if (itemId.equals(flow.props.get("base_object"))) return flow;
        }
        Node item = server.find(boardId, itemId);
        int kind = item == null ? 0 : "pages".equals(item.list) ? 20 : "files".equals(item.list) ? 70 : 0;
        if (kind == 0) return null;
        Node flow = server.add(server.object(boardId), "flows", server.newId("FL"));
        flow.props.put("base_object_type", kind);
        flow.props.put("base_object", itemId);
        flow.props.put("board_id", boardId);
        return flow;
    }

    /** A flow (a todo of type pure flow) of the board, in each assignee's "user_flows". */
    private JSONObject createFlow(String boardId, JSONObject data) throws JSONException {
        Node board = server.objects.get(boardId);
        if (board == null) return error(404, "no such board");
        String actor = myMemberId(board);
        Node flow = server.add(board, "todos", server.newId("FL"));
        flow.props.put("name", data.optString("name"));
        flow.props.put("todo_type", "pure_flow_todo");
        flow.props.put("base_object_type", 40); // a pure flow is about a to-do
        flow.props.put("board_id", boardId);
        flow.props.put("creator", actor);
        changed(boardId, "", "todos", flow.id, "ADD");
        Node feed = addFeed(board, 1222, actor);
        feed.props.put("flow", flow.id);
        changed(boardId, "", "feeds", feed.id, "ADD");
        Set<String> assignees = new HashSet<>();
        assignees.add(userId);
        JSONArray ids = data.optJSONArray("mentioned_user_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) assignees.add(ids.optString(i));
        for (String id : assignees) {
            Node user = server.objects.get(id);
            if (user == null) continue;
            Node entry = server.add(user, "user_flows", server.newId("UF"));
            entry.props.put("user_flow_board", boardId);
            entry.props.put("user_flow_board_id", boardId);
            entry.props.put("user_flow_flow", flow.id);
            entry.props.put("timestamp", System.currentTimeMillis());
            changed(id, "", "user_flows", entry.id, "ADD");
        }
        return success(new JSONObject().put("flow_id", flow.id));
    }

    /** A feed of the board, which also moves the board up in each member's timeline. */
    Node addFeed(Node board, int type, String actor) {
        Node feed = server.add(board, "feeds", server.newId("F"));
        long now = System.currentTimeMillis();
        feed.props.put("type", type);
        feed.props.put("actor", actor);
        feed.props.put("timestamp", now);
        feed.props.put("board_id", board.id);
        feed.props.put("is_server_feed", true); // on the server (the chat row's sending spinner stops)
        board.props.put("last_feed", feed.id); // the board's newest feed (BinderObject.getLastFeed: a chat's last message in the Chats list)
        for (Node member : board.list("users").values()) {
            Node user = server.objects.get((String) member.props.get("user_id"));
            if (user == null) continue;
            for (Node ub : user.list("boards").values()) {
                if (board.id.equals(ub.props.get("board_id"))) {
                    ub.props.put("last_feed_timestamp", now);
                    if (!user.id.equals(userId)) {
                        Object n = ub.props.get("feed_unread_count");
                        ub.props.put("feed_unread_count", (n instanceof Number ? ((Number) n).longValue() : 0) + 1);
                    }
                    changed(user.id, "", "boards", ub.id, "UPDATE");
                }
            }
        }
        return feed;
    }

    /** A removed feed that was the board's newest: the one before it is the last again, in each member's timeline too (as addFeed). */
    void feedGone(Node board, String feedId) {
        if (!feedId.equals(board.props.get("last_feed"))) return;
        Node last = null;
        for (Node feed : board.list("feeds").values()) last = feed;
        if (last == null) board.props.remove("last_feed"); else board.props.put("last_feed", last.id);
        for (Node member : board.list("users").values()) {
            Node user = server.objects.get((String) member.props.get("user_id"));
            if (user == null) continue;
            for (Node ub : user.list("boards").values()) {
                if (!board.id.equals(ub.props.get("board_id"))) continue;
                if (last != null) ub.props.put("last_feed_timestamp", last.props.get("timestamp"));
                changed(user.id, "", "boards", ub.id, "UPDATE");
            }
        }
    }

    // ------------------------------------------------------------------- generic list requests

    /**
     * A request that adds, changes or removes one item of a list: of the request's object, or of
     * its item when the list lives under one (folders in a folder).
     */
    static final class Rule {
        final char op;
        final String list;
        final String idKey;
        final String[] renames;
        final boolean onUser;

        Rule(char op, String list, String idKey, boolean onUser, String... renames) {
            this.op = op;
            this.list = list;
            this.idKey = idKey;
            this.onUser = onUser;
            this.renames = renames;
        }

        JSONObject apply(MxBinderSdkImpl sdk, String objectId, String itemId, JSONObject data) throws JSONException {
            Server server = sdk.server;
            if (onUser) objectId = sdk.userId;
            Node object = server.objects.get(objectId);
            if (object == null) return error(404, "no such object " + objectId);
            String id = idKey != null && data.has(idKey) ? data.optString(idKey) : itemId;
            if (op == 'A') {
                Node parent = itemId != null && !itemId.isEmpty() ? server.find(objectId, itemId) : object;
                if (parent == null) parent = object;
                Node item = server.add(parent, list, server.newId(list.substring(0, 2).toUpperCase()));
                copy(data, item);
                String parentItem = parent == object ? "" : parent.id;
                sdk.changed(objectId, parentItem, list, item.id, "ADD");
                Node board = server.objects.get(objectId);
                String actor = board == null ? null : sdk.myMemberId(board);
                if (actor != null) {
                    item.props.put("actor", actor);
                    item.props.put("creator", actor);
                }
                if (actor != null && list.equals("todos")) {
                    Node feed = sdk.addFeed(board, 600, actor); // "added a to-do" (DecoratedFeed TYPE_TODO)
                    feed.props.put("todo", item.id);
                    feed.props.put("is_todo_feed", true); // BinderFeed.isTodoFeed: a tap on its chat row opens the to-do
                    sdk.changed(objectId, "", "feeds", feed.id, "ADD");
                }
                if (actor != null && list.equals("comments") && "todos".equals(parent.list)) {
                    Node feed = sdk.addFeed(board, 605, actor); // "commented on a to-do" (DecoratedFeed TYPE_TODO_COMMENT), one of the to-do's activities
                    feed.props.put("todo", parent.id);
                    feed.props.put("todo_comment", item.id);
                    parent.list("todo_activities").put(feed.id, feed);
                    sdk.changed(objectId, "", "feeds", feed.id, "ADD");
                    sdk.changed(objectId, parent.id, "todo_activities", feed.id, "ADD");
                }
                if (list.equals("comments") && "todos".equals(parent.list)) sdk.changed(objectId, "", "todos", parent.id, "UPDATE"); // the To Do tab's row draws its comment icon again
                if (actor != null && list.equals("page_comments") && "pages".equals(parent.list)) {
                    Node feed = sdk.addFeed(board, 260, actor); // "commented on a page" (DecoratedFeed TYPE_PAGE_COMMENT), one of the page's flow's activities
                    Node flow = sdk.flowOf(objectId, parent.id);
                    feed.props.put("page_comment", item.id);
                    feed.props.put("first_page", parent.id); // the page (the chat row's picture and its file's name)
                    feed.props.put("flow", flow.id);
                    flow.list("activities").put(feed.id, feed);
                    sdk.changed(objectId, "", "feeds", feed.id, "ADD");
                    sdk.changed(objectId, flow.id, "activities", feed.id, "ADD");
                }
                return success(new JSONObject().put(idKey == null ? "id" : idKey, item.id).put("id", item.id));
            }
            Node item = server.find(objectId, id);
            if (item == null) return error(404, "no such item " + id);
            Node parent = object;
            LinkedHashMap<String, Node> owner = null;
            for (Node n : allNodes(object)) {
                LinkedHashMap<String, Node> l = n.lists.get(list);
                if (l != null && l.containsKey(id)) {
                    owner = l;
                    parent = n;
                }
            }
            if (op == 'U') {
                copy(data, item);
                item.props.put("updated_time", System.currentTimeMillis());
            } else {
                if (owner != null) owner.remove(id);
                server.items.get(objectId).remove(id);
            }
            if (list != null) sdk.changed(objectId, parent == object ? "" : parent.id, list, id, op == 'U' ? "UPDATE" : "DELETE");
            if (op == 'D' && "comments".equals(list) && "todos".equals(parent.list)) sdk.changed(objectId, "", "todos", parent.id, "UPDATE"); // its comment icon, as on an add
            boolean onPage = "page_comments".equals(list);
            Node holder = onPage ? sdk.flowOf(objectId, parent.id) : parent; // a page's comment's, in the page's flow; a to-do's comment's, in the to-do
            LinkedHashMap<String, Node> activities = holder.lists.get(onPage ? "activities" : "todo_activities");
            for (Node feed : activities == null ? new ArrayList<Node>() : new ArrayList<>(activities.values())) {
                if (!id.equals(feed.props.get(onPage ? "page_comment" : "todo_comment"))) continue;
                sdk.activityChanged(objectId, holder, onPage ? "activities" : "todo_activities", feed.id, op != 'U');
                if (op != 'U') object.list("feeds").remove(feed.id); // its chat row too, drawn again or gone, as a message's (UPDATE_COMMENT)
                sdk.changed(objectId, "", "feeds", feed.id, op == 'U' ? "UPDATE" : "DELETE");
                if (op != 'U') sdk.feedGone(object, feed.id);
            }
            return success(null);
        }

        private void copy(JSONObject data, Node item) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String name = key;
                for (int i = 0; i + 1 < renames.length; i += 2) {
                    if (renames[i].equals(key)) name = renames[i + 1];
                }
                if (key.equals(idKey)) continue;
                Object value = data.opt(key);
                item.props.put(name, value instanceof JSONArray ? strings((JSONArray) value) : value);
            }
        }

        private static List<Node> allNodes(Node object) {
            List<Node> out = new ArrayList<>();
            out.add(object);
            for (int i = 0; i < out.size(); i++) {
                for (LinkedHashMap<String, Node> l : out.get(i).lists.values()) out.addAll(l.values());
            }
            return out;
        }
    }

    private static final Map<String, Rule> RULES = new HashMap<>();
    /** The event that a to-do's or flow's change sends to its subscribers. */
    private static final Map<String, String> EVENTS = new HashMap<>();
    private static final Set<String> ID_LISTS = new HashSet<>(java.util.Arrays.asList("todos", "folders", "files", "pages"));

    static {
        RULES.put("UPDATE_BOARD", new Rule('U', null, null, false));
        RULES.put("BOARD_UPDATE_USER", new Rule('U', "users", null, false));
        RULES.put("CREATE_TODO", new Rule('A', "todos", "todo_id", false));
        RULES.put("UPDATE_TODO", new Rule('U', "todos", "todo_id", false, "due_time", "due_date", "is_complete", "is_completed")); // the app reads what it set as due_date, is_completed
        RULES.put("DELETE_TODO", new Rule('D', "todos", "todo_id", false));
        RULES.put("CREATE_FOLDER", new Rule('A', "folders", "folder_id", false));
        RULES.put("UPDATE_FOLDER", new Rule('U', "folders", "folder_id", false));
        RULES.put("DELETE_FOLDER", new Rule('D', "folders", "folder_id", false));
        RULES.put("DELETE_FILE", new Rule('D', "files", "file_id", false));
        RULES.put("FILE_PAGE", new Rule('U', "files", null, false, "new_name", "name")); // a file renamed
        RULES.put("CREATE_CATEGORY", new Rule('A', "categories", "category_id", true, "category_name", "name"));
        RULES.put("UPDATE_CATEGORY", new Rule('U', "categories", "category_id", true, "category_name", "name"));
        RULES.put("DELETE_CATEGORY", new Rule('D', "categories", "category_id", true));
        RULES.put("ASSIGN_BOARD_TO_CATEGORY", new Rule('U', "boards", null, true, "category_id", "category"));
        RULES.put("ADD_CONTACT", new Rule('A', "contacts", "item_id", true, "contact_user_id", "user_id"));
        RULES.put("DELETE_CONTACT", new Rule('D', "contacts", "contact_id", true));
        RULES.put("UPDATE_TEAM", new Rule('U', "groups", "team_id", true));
        RULES.put("DELETE_TEAM", new Rule('D', "groups", "team_id", true));
        RULES.put("DISMISS_USER_FLOW", new Rule('D', "user_flows", "flow_id", true));
        RULES.put("USER_CREATE_CALL_LOG", new Rule('A', "call_logs", "call_log_id", true));
        RULES.put("USER_UPDATE_CALL_LOG", new Rule('U', "call_logs", "call_log_id", true));
        RULES.put("USER_DELETE_CALL_LOG", new Rule('D', "call_logs", "call_log_id", true));
        RULES.put("USER_CREATE_TAG", new Rule('A', "tags", "tag_id", true));
        RULES.put("USER_UPDATE_TAG", new Rule('U', "tags", "tag_id", true));
        RULES.put("USER_DELETE_TAG", new Rule('D', "tags", "tag_id", true));
        RULES.put("UPDATE_ME", new Rule('U', null, null, true));
        // meet actions: what they set is kept on the meet board
        for (String meetAction : new String[]{"MEET_LOCK", "MEET_UNLOCK",
                "SET_RECORDING_STATE", "SET_DESKTOP_SHARING_STATE",
                "MOVE_LASER_POINTER", "CLEAR_LASER_POINTER", "VIDEO_UPDATE_STATUS", "UPDATE_MEET"}) {
            RULES.put(meetAction, new Rule('U', null, null, false));
        }
        RULES.put("REMOVE_ROSTER", new Rule('D', "rosters", "roster_id", false));
        // todos and flows, their comments, checklists and tasks
        // (a flow's due date, reminder and assignee are read as due_date, my_reminder_time and assignee: AbsTodo, BinderFlow)
        for (String todoUpdate : new String[]{"TODO_SET_REMINDER", "FLOW_SET_DUE_DATE", "FLOW_REQUEST_SET_COMPLETE",
                "FLOW_REQUEST_UPDATE_FLOW_INFO", "FLOW_BOOKMARK", "FLOW_REQUEST_SET_REMINDER", "BOARD_REQUEST_ASSIGN_FLOW"}) {
            RULES.put(todoUpdate, new Rule('U', "todos", null, false, "due_time", "due_date", "reminder_time", "my_reminder_time", "assignee_id", "assignee"));
            EVENTS.put(todoUpdate, todoUpdate.startsWith("TODO") ? "TODO_REMINDER_UPDATED" : "FLOW_UPDATED");
        }
        RULES.put("ASSIGN_TODO", new Rule('U', "todos", null, false, "assignee_item_id", "assignee"));
        EVENTS.put("UPDATE_TODO", "TODO_UPDATED");
        EVENTS.put("ASSIGN_TODO", "TODO_UPDATED");
        EVENTS.put("DELETE_TODO", "TODO_DELETED");
        EVENTS.put("BASIC_FLOW_REQUEST_SET_TODO", "FLOW_TODO_UPDATED");
        RULES.put("PURE_FLOW_REQUEST_DELETE", new Rule('D', "todos", "item_id", false));
        RULES.put("CREATE_FLOW_COMMENT", new Rule('A', "comments", null, false));
        RULES.put("UPDATE_FLOW_COMMENT", new Rule('U', "comments", null, false));
        RULES.put("CREATE_TODO_COMMENT", new Rule('A', "comments", "item_id", false)); // under the todo (the request's item)
        RULES.put("UPDATE_TODO_COMMENT", new Rule('U', "comments", null, false));
        RULES.put("DELETE_FLOW_COMMENT", new Rule('D', "comments", "comment_id", false));
        RULES.put("DELETE_TODO_COMMENT", new Rule('D', "comments", "comment_id", false));
        RULES.put("BASIC_FLOW_REQUEST_SET_TODO", new Rule('U', "flows", null, false, "is_todo", "flow_is_todo")); // a message's flow made a to-do (BinderFlow.hasTodoFlag)
        RULES.put("CREATE_CHECKLIST_TEMPLATE", new Rule('A', "checklist_templates", null, false, "subtasks", "tasks")); // a board's checklist kept for reuse (ExistChecklistFragment)
        RULES.put("CREATE_FLOW_CHECKLIST", new Rule('A', "checklists", "item_id", false));
        RULES.put("UPDATE_FLOW_CHECKLIST", new Rule('U', "checklists", null, false));
        RULES.put("DELETE_FLOW_CHECKLIST", new Rule('D', "checklists", "checklist_id", false));
        RULES.put("CREATE_FLOW_CHECKLIST_TASK", new Rule('A', "checklist_tasks", "item_id", false));
        RULES.put("UPDATE_FLOW_CHECKLIST_TASK", new Rule('U', "checklist_tasks", null, false));
        RULES.put("DELETE_FLOW_CHECKLIST_TASK", new Rule('D', "checklist_tasks", "task_id", false));
        RULES.put("FEED_SET_STATUS", new Rule('U', "feeds", null, false));
        RULES.put("UPDATE_NOTIFICATION_LEVEL", new Rule('U', "boards", null, true));
        RULES.put("DELETE_USERBOARD", new Rule('D', "boards", "userboard_id", true));
        RULES.put("UPDATE_ME_EMAIL", new Rule('U', null, null, true));
        RULES.put("UPDATE_ME_UPDATE_SIGNATURE", new Rule('U', null, null, true)); // the user's signature / initials image
        RULES.put("UPDATE_ME_UPDATE_INITIALS", new Rule('U', null, null, true));
        RULES.put("ROSTER_SET_TAG", new Rule('U', "rosters", "roster_id", false));
        // a page's annotations: one element (its SVG tag) each, under the page
        RULES.put("CREATE_PAGE_ELEMENT", new Rule('A', "elements", "item_id", false, "type", "svg_tag_type"));
        RULES.put("UPDATE_PAGE_ELEMENT", new Rule('U', "elements", null, false, "type", "svg_tag_type"));
        RULES.put("UPDATE_BOARD_SIGNATURE", new Rule('U', "signatures", "signature_id", false)); // the rest of signing: Signatures
        RULES.put("DELETE_BOARD_SIGNATURE", new Rule('D', "signatures", "signature_id", false));
        RULES.put("SIGNATURE_SET_SIGNING", new Rule('U', "signatures", null, false));
        RULES.put("CREATE_PAGE_COMMENT", new Rule('A', "page_comments", "comment_id", false));
        RULES.put("UPDATE_PAGE_COMMENT", new Rule('U', "page_comments", null, false)); // the request's item is the comment
        RULES.put("DELETE_PAGE_COMMENT", new Rule('D', "page_comments", "comment_id", false));
        RULES.put("POST_LOG", new Rule('U', null, null, false, "log", "last_log"));
    }

    // ------------------------------------------------- the server's admin and integration API

    /**
     * Stands in for the org admin console: sets a tag of the org (the branding colour, for one),
     * which its members read as "org_tags".
     */
    public static void setOrgTag(String orgId, String name, String value) {
        Server.INSTANCE.object(orgId).props.put("tag:" + name, value);
    }

    /**
     * Stands in for an integration that posts a transaction into a board: a title and one step
     * per button label, each step waiting on the board's owner (its first member). Answers the transaction's id.
     */
    public static String postTransaction(String boardId, String title, String... buttons) {
        Server server = Server.INSTANCE;
        Node board = server.objects.get(boardId);
        Node tx = server.add(board, "transactions", server.newId("T"));
        tx.props.put("title", title);
        tx.props.put("is_active", true);
        // the chat's owner (its first member): each step waits on it, and the chat's row of the transaction is posted for it
        String owner = board.list("users").isEmpty() ? null : board.list("users").keySet().iterator().next();
        for (String button : buttons) {
            Node step = server.add(tx, "steps", server.newId("S"));
            step.props.put("actions", "[{\"id\":\"" + step.id + "\",\"text\":\"" + button + "\"}]");
            if (owner != null) step.props.put("assignee", owner);
        }
        MxBinderSdkImpl integration = new MxBinderSdkImpl();
        CLIENTS.remove(integration);
        integration.remote = true; // no device of this process: each member gets the feed as unread, and its changes reach every client
        integration.changed(boardId, "", "transactions", tx.id, "ADD");
        Node flow = server.add(board, "flows", server.newId("FL")); // the transaction's flow (its details: TransactionDetailsFragment)
        flow.props.put("base_object_type", 80);
        flow.props.put("base_object", tx.id);
        flow.props.put("board_id", boardId);
        Node feed = integration.addFeed(board, 1220, owner); // DecoratedFeed TYPE_TRANSACTION
        feed.props.put("transaction", tx.id);
        feed.props.put("flow", flow.id);
        integration.changed(boardId, "", "feeds", feed.id, "ADD");
        return tx.id;
    }

    /** The kept file of a shared item, as the server's download link serves it: <domain>/board/<board>/<sequence>?d=&t=<view token>; null when the link names no such item. */
    public static File publicFile(String boardId, String sequence, String viewToken) {
        synchronized (Server.INSTANCE) {
            Node token = Server.INSTANCE.find(boardId, viewToken);
            return token == null || token.props.get("path") == null || !sequence.equals(String.valueOf(token.props.get("item_sequence"))) ? null : new File(token.props.get("path").toString());
        }
    }

    /**
     * Stands in for the web meet that the phone server schedules for one of its users (by unique
     * id): a meet board, listed in the user's "meets" and not started yet. Answers its key.
     */
    public static String scheduleMeet(String uniqueId, String topic) {
        Server server = Server.INSTANCE;
        synchronized (server) {
            Node user = server.userByUnique(uniqueId);
            Node meet = server.object(server.newId("B"));
            String key = String.valueOf(100000000L + server.sequence * 7919L);
            meet.props.put("name", topic);
            meet.props.put("meet_topic", topic);
            meet.props.put("meet_session_key", key);
            meet.props.put("scheduled_by", user.id);
            Node entry = server.add(user, "meets", "UM" + meet.id);
            entry.props.put("board_id", meet.id);
            for (MxBinderSdkImpl client : CLIENTS) client.changed(user.id, "", "meets", entry.id, "ADD");
            return key;
        }
    }

    /**
     * Stands in for another user's client (by unique id) that starts a meet now, or an audio call
     * (a meet tagged API_MXCallFlag), and invites a user into it (START_MEET, then
     * MEET_INVITE_IN_MEET), and for the server's push to the invitee's devices about it: answers
     * that push's data (action MIA with the meet's key).
     */
    public static Map<String, String> startMeetAndInvite(String hostUniqueId, String topic, String inviteeUniqueId, boolean audioCall) throws JSONException {
        Server server = Server.INSTANCE;
        MxBinderSdkImpl host = remoteClient(hostUniqueId);
        synchronized (server) {
            JSONObject start = new JSONObject().put("topic", topic);
            if (audioCall) start.put("tags", new JSONArray().put(new JSONObject().put("key", "API_MXCallFlag").put("value", "true")));
            JSONObject meet = host.startMeet(start).getJSONObject("data");
            host.handle(new JSONObject().put("type", "MEET_INVITE_IN_MEET").put("object_id", meet.getString("board_id"))
                    .put("data", new JSONObject().put("unique_ids", new JSONArray().put(inviteeUniqueId))), false, null);
            Object name = server.objects.get(host.userId).props.get("name");
            Map<String, String> push = push("MIA", meet.getString("board_id"), topic,
                    audioCall ? name + " is calling" : name + " invites you to " + topic, inviteeUniqueId);
            push.put("session_key", meet.getString("meet_key"));
            return push;
        }
    }

    /**
     * Stands in for another user's device (by unique id) that joins a meet by its key (JOIN_MEET)
     * and its VoIP audio (the audio server then reports the roster's stream, as voipRoster does).
     */
    public static void joinMeetAs(String uniqueId, String meetKey) throws JSONException {
        synchronized (Server.INSTANCE) {
            MxBinderSdkImpl device = remoteClient(uniqueId);
            JSONObject answer = device.handle(new JSONObject().put("type", "JOIN_MEET")
                    .put("data", new JSONObject().put("meet_key", meetKey)), false, null);
            if (!"RESPONSE_SUCCESS".equals(answer.optString("code"))) throw new IllegalStateException(answer.toString());
            Node meet = device.meetByKey(meetKey);
            String rosterId = device.myRosterId(meet);
            voipRoster(String.valueOf(meet.props.get("audio_conf_id")), rosterId, rosterId.hashCode() & 0xffffffffL, true, false);
        }
    }

    /** Stands in for the host's device (by unique id) that ends a meet by its key (END_MEET). */
    public static void endMeetAs(String hostUniqueId, String meetKey) throws JSONException {
        synchronized (Server.INSTANCE) {
            JSONObject answer = remoteClient(hostUniqueId).handle(new JSONObject().put("type", "END_MEET")
                    .put("data", new JSONObject().put("meet_key", meetKey)), false, null);
            if (!"RESPONSE_SUCCESS".equals(answer.optString("code"))) throw new IllegalStateException(answer.toString());
        }
    }

    /**
     * Stands in for another user's device (by unique id) that posts a message in its chat named
     * topic (CREATE_COMMENT); returns the push service's message about it to recipientUniqueId.
     */
    public static Map<String, String> postMessageAs(String uniqueId, String topic, String text, String recipientUniqueId) throws JSONException {
        Server server = Server.INSTANCE;
        synchronized (server) {
            MxBinderSdkImpl device = remoteClient(uniqueId);
            Node board = null;
            for (Node ub : server.objects.get(device.userId).list("boards").values()) {
                Node b = server.objects.get(String.valueOf(ub.props.get("board_id")));
                if (b != null && topic.equals(b.props.get("name"))) board = b;
            }
            if (board == null) throw new IllegalArgumentException("no chat " + topic + " of " + uniqueId);
            JSONObject answer = device.handle(new JSONObject().put("type", "CREATE_COMMENT").put("object_id", board.id)
                    .put("data", new JSONObject().put("text", text)), false, null);
            if (!"RESPONSE_SUCCESS".equals(answer.optString("code"))) throw new IllegalStateException(answer.toString());
            return push("BCA", board.id, topic, server.objects.get(device.userId).props.get("name") + ": " + text, recipientUniqueId);
        }
    }

    /** The push service's message (its action, the board, the alert) to a user's devices. */
    private static Map<String, String> push(String action, String boardId, String boardName, String alert, String recipientUniqueId) {
        Map<String, String> push = new HashMap<>();
        push.put("is_notification", "1");
        push.put("action_loc_key", action);
        push.put("board_id", boardId);
        push.put("board_name", boardName);
        push.put("alert", alert);
        push.put("user_id", Server.INSTANCE.userByUnique(recipientUniqueId).id);
        return push;
    }

    private static MxBinderSdkImpl remoteClient(String uniqueId) {
        MxBinderSdkImpl device = new MxBinderSdkImpl();
        CLIENTS.remove(device); // not a client of this process
        device.remote = true;
        synchronized (Server.INSTANCE) {
            device.userId = Server.INSTANCE.userByUnique(uniqueId).id;
        }
        return device;
    }

    /**
     * Stands in for the audio server telling this server that a roster's VoIP stream in a meet (by
     * its audio_conf_id) joined, left or changed its mute: the roster's ssrc, is_in_voip_session and
     * is_voip_muted, pushed as an UPDATE.
     */
    public static void voipRoster(String confId, String rosterId, long ssrc, boolean joined, boolean muted) {
        Server server = Server.INSTANCE;
        synchronized (server) {
            for (Node meet : server.objects.values()) {
                Node roster = confId.equals(meet.props.get("audio_conf_id")) ? meet.list("rosters").get(rosterId) : null;
                if (roster == null) continue;
                roster.props.put("ssrc", joined ? ssrc : 0L);
                roster.props.put("is_in_voip_session", joined);
                roster.props.put("is_voip_muted", muted);
                for (MxBinderSdkImpl client : CLIENTS) client.changed(meet.id, "", "rosters", roster.id, "UPDATE");
            }
        }
    }

    /**
     * Stands in for the desktop share server telling this server that a presenter's screen share
     * of a meet (by its desktop_share_conf_id) started or stopped: while it runs, the meet shares
     * a screen share page (type 80).
     */
    public static void desktopShare(String confId, boolean started) {
        Server server = Server.INSTANCE;
        synchronized (server) {
            for (Node meet : server.objects.values()) {
                if (!confId.equals(meet.props.get("desktop_share_conf_id"))) continue;
                String pageId = "";
                if (started) {
                    Node page = server.add(meet, "pages", server.newId("P"));
                    page.props.put("page_type", 80);
                    pageId = page.id;
                    for (MxBinderSdkImpl client : CLIENTS) client.changed(meet.id, "", "pages", page.id, "ADD");
                }
                meet.props.put("desktop_share_is_in_progress", started);
                meet.props.put("page_share_is_started", started);
                meet.props.put("page_share_sharing_page", pageId);
            }
        }
    }

    // -------------------------------------------------------------------------------- properties

    private JSONObject retrieveProperty(String objectId, String itemId, JSONArray properties) throws JSONException {
        JSONObject out = new JSONObject();
        for (int i = 0; properties != null && i < properties.length(); i++) {
            String key = properties.optString(i);
            Object value = value(objectId, itemId, key);
            if (value != null) out.put(key, value instanceof List ? new JSONArray((List<?>) value) : value);
        }
        return success(out);
    }

    /**
     * A property of an object or item; an item without it answers for the board or user that it
     * stands for (a member for its user, a timeline entry for its board).
     */
    private Object value(String objectId, String itemId, String key) {
        synchronized (server) {
            return valueOf(objectId, itemId, key);
        }
    }

    private Object valueOf(String objectId, String itemId, String key) {
        Node node = server.find(objectId, itemId);
        if (node == null) return null;
        if ("org_tags".equals(key) && node.props.get("org_id") != null) {
            Node org = server.objects.get(node.props.get("org_id").toString());
            JSONObject tags = new JSONObject();
            if (org != null) {
                for (Map.Entry<String, Object> e : org.props.entrySet()) {
                    if (e.getKey().startsWith("tag:")) {
                        try {
                            tags.put(e.getKey().substring(4), e.getValue());
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
            return tags.length() == 0 ? null : tags.toString();
        }
        if ("user_board".equals(key) && userId != null && node == server.objects.get(objectId)) {
            // a board's "user_board" is the signed-in user's timeline entry for it
            Node mine = myUserBoard(node);
            if (mine != null) return mine.id;
        }
        if (("is_host".equals(key) || "is_presenter".equals(key) || "myself_roster".equals(key)) && userId != null && Boolean.TRUE.equals(node.props.get("is_meet"))) {
            // a meet's host and presenter flags are those of my roster in it; myself_roster is that roster
            for (Node r : node.list("rosters").values()) {
                if (userId.equals(r.props.get("user_id"))) return "myself_roster".equals(key) ? r.id : r.props.get(key);
            }
            return "myself_roster".equals(key) ? null : false;
        }
        boolean picture = "background_path".equals(key) || Integer.valueOf(10).equals(node.props.get("page_type"))
                && ("thumbnail_path".equals(key) || "has_thumbnail".equals(key))
                || Integer.valueOf(20).equals(node.props.get("page_type")) && "vector_path".equals(key) // a web page's HTML, until it is edited
                || Integer.valueOf(50).equals(node.props.get("page_type")) && ("vector_path".equals(key) || "has_thumbnail".equals(key) || "thumbnail_path".equals(key)); // a PDF page's document, and its thumbnail that createFile rendered
        if (picture && node.props.get("original_path") != null && !node.props.containsKey(key)
                && new File(node.props.get("original_path").toString()).isFile()) {
            // a page's picture (an image page's thumbnail too; a PDF page's is the PNG beside its PDF) or a web page's HTML, "downloaded": the file it was made from (on this device)
            return "has_thumbnail".equals(key) ? (Object) true : "thumbnail_path".equals(key) && Integer.valueOf(50).equals(node.props.get("page_type")) ? node.props.get("original_path") + ".png" : node.props.get("original_path");
        }
        if ("vector_url".equals(key) && node.props.get("original_path") != null && java.util.Arrays.asList(30, 40, 70).contains(node.props.get("page_type"))) {
            return "file://" + node.props.get("original_path"); // a video, audio or clip page streams from the server's copy: here the uploaded file
        }
        if ("resource_with_annotation_path".equals(key) && !node.props.containsKey(key)) {
            return node.props.get("content_path"); // the server's renderer draws the annotations into a copy; here no renderer: the kept file as it was uploaded
        }
        if ("page_count".equals(key) && !node.props.containsKey(key) && node.lists.get("pages") != null) {
            return node.lists.get("pages").size(); // a file's pages (BinderFile.getPageCount: the viewer's "1 of N")
        }
        if ("parent".equals(key) && ("files".equals(node.list) || "folders".equals(node.list)) && !node.props.containsKey(key)) {
            // the folder that a file or folder is in, none at the board's top (BinderFile/BinderFolder.getParent: the Files tab lists a new one in its folder)
            for (Node n : Rule.allNodes(server.objects.get(objectId))) {
                if ("folders".equals(n.list) && n.lists.containsKey(node.list) && n.lists.get(node.list).get(node.id) == node) return n.id;
            }
            return null;
        }
        if (("elements_count".equals(key) || "position_comments_count".equals(key)) && "pages".equals(node.list) && !node.props.containsKey(key)) {
            // a page's annotations and position comments (BinderPage.getElementCount: hasAnnotation, the viewer's Rotate asks first)
            LinkedHashMap<String, Node> listed = node.lists.get("elements_count".equals(key) ? "elements" : "page_position_comments");
            return listed == null ? 0 : listed.size();
        }
        if ("comment_count".equals(key) && "todos".equals(node.list) && !node.props.containsKey(key)) {
            return node.lists.get("comments") == null ? 0 : node.lists.get("comments").size(); // a to-do's comments (BinderTodo.getCommentCount: the To Do tab's comment icon)
        }
        if ("group_id".equals(key) && !node.props.containsKey(key)) {
            // a user's org (UserObject.getOrgId), for a board member the member's: the same person compares equal either way
            Object org = node.props.containsKey("board_user_group_id") ? node.props.get("board_user_group_id") : node.props.get("org_id");
            if (org != null) return org;
        }
        if (("has_signature".equals(key) || "has_initials".equals(key)) && !node.props.containsKey(key)) {
            return node.props.get(key.substring(4)) != null; // a user has a signature / initials once one was saved (UPDATE_ME_UPDATE_SIGNATURE)
        }
        Object signing = Signatures.valueOf(this, objectId, node, key);
        if (signing != null) return signing;
        if ("is_myself".equals(key)) {
            return userId != null && (userId.equals(node.props.get("user_id")) || userId.equals(node.id));
        }
        if ("access_type".equals(key) && node == server.objects.get(objectId) && !node.props.containsKey(key) && myMemberId(node) != null) {
            // a board's access type is the signed-in user's in it (BinderObject.getAccessType: the Files tab's canWrite)
            return server.find(objectId, myMemberId(node)).props.get(key);
        }
        if ("binder_id".equals(key) && "todos".equals(node.list) && !node.props.containsKey(key)) {
            return objectId; // a board's to-do is in that board (BinderTodo.getBinderId: its details screen loads it)
        }
        if ("order_number".equals(key) && "todos".equals(node.list) && !node.props.containsKey(key)) {
            return node.props.get("sequence"); // a to-do never moved keeps its place by when it was made (AbsTodo.getOrderNumber: the To Do tab's order)
        }
        if ("flows".equals(node.list) && !node.props.containsKey(key)) {
            // a flow's checklists and their tasks (BinderFlow: the to-do's checklist row, its name and done/all count)
            java.util.Collection<Node> checklists = node.list("checklists").values();
            if ("checklist_count".equals(key)) return checklists.size();
            if ("last_checklist".equals(key)) {
                String last = null;
                for (Node checklist : checklists) last = checklist.id;
                return last;
            }
            if ("total_actions".equals(key) || "total_completed_actions".equals(key)) {
                int count = 0;
                for (Node checklist : checklists) {
                    for (Node task : checklist.list("checklist_tasks").values()) {
                        if ("total_actions".equals(key) || Boolean.TRUE.equals(task.props.get("is_completed"))) count++;
                    }
                }
                return count;
            }
        }
        if ("assign_to_me_todo".equals(key) && node == server.objects.get(objectId)) {
            // a board's to-dos assigned to my member of it
            List<String> mine = new ArrayList<>();
            String me = myMemberId(node);
            for (Node todo : node.list("todos").values()) {
                if (me != null && me.equals(String.valueOf(todo.props.get("assignee")))) mine.add(todo.id);
            }
            return mine;
        }
        Object value = node.props.get(key);
        if (value == null && node != server.objects.get(objectId) && !"flows".equals(node.list)) { // a message's flow has its own name and note
            for (String ref : new String[]{"user_id", "board_id"}) {
                Object target = node.props.get(ref);
                Node other = target == null ? null : server.objects.get(target.toString());
                if (other != null && other != node) {
                    value = other.props.get(key);
                    if (value != null) break;
                }
            }
        }
        return value;
    }

    private double orderNumber(String boardId, String todoId) {
        Object n = valueOf(boardId, todoId, "order_number");
        return n instanceof Number ? ((Number) n).doubleValue() : 0;
    }

    @Override
    public String getPropertyStringValue(String objectId, String itemId, String key) {
        Object v = value(objectId, itemId, key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    @Override
    public int getPropertyIntValue(String objectId, String itemId, String key) {
        return (int) getPropertyLongValue(objectId, itemId, key);
    }

    @Override
    public long getPropertyLongValue(String objectId, String itemId, String key) {
        Object v = value(objectId, itemId, key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
        try {
            return v == null ? 0 : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String itemId, String key) {
        Object v = value(objectId, itemId, key);
        return v instanceof Boolean ? (Boolean) v : v != null && "true".equals(v.toString());
    }

    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String itemId, String key) {
        Object v = value(objectId, itemId, key);
        ArrayList<String> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<?>) v) out.add(String.valueOf(o));
        } else if (v == null) {
            synchronized (server) { // an item's list read as an array is its items' ids (BinderFlow.getReferences)
                Node node = server.find(objectId, itemId);
                if (node != null && node.lists.containsKey(key)) out.addAll(node.lists.get(key).keySet());
            }
        }
        return out;
    }

    // ------------------------------------------------------------------------------- the rest

    @Override
    public boolean isSendNotificationOff(String binderId) {
        return server.notificationOff.contains(userId + "/" + binderId);
    }

    @Override
    public void setSendNotificationOff(String binderId, boolean off) {
        if (off) {
            server.notificationOff.add(userId + "/" + binderId);
        } else {
            server.notificationOff.remove(userId + "/" + binderId);
        }
    }

    @Override
    public String getResourceTempFolder() {
        File dir = new File(config != null && config.cachePath != null ? config.cachePath : System.getProperty("java.io.tmpdir"), "tmp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    public void uploadCrashReport(String path) {
    }

    @Override
    public void updateDeviceToken(String token) {
        if (userId != null) server.objects.get(userId).props.put("device_token", token);
    }

    @Override
    public void statisticUserEnterForground() {
    }

    @Override
    public void setAppBackground() {
    }

    @Override
    public void saveCacheToDisk() {
    }

    // ------------------------------------------------------------------------------- JSON

    private static JSONArray items(Map<String, Node> list) {
        JSONArray out = new JSONArray();
        for (Node n : list.values()) {
            JSONObject o = new JSONObject();
            try {
                for (Map.Entry<String, Object> e : n.props.entrySet()) {
                    Object v = e.getValue();
                    o.put(e.getKey(), v instanceof List ? new JSONArray((List<?>) v) : v);
                }
                o.put("id", n.id);
            } catch (JSONException ignored) {
            }
            out.put(o);
        }
        return out;
    }

    private static List<String> strings(JSONArray array) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.optString(i));
        return out;
    }

    static JSONObject success(JSONObject data) throws JSONException {
        JSONObject o = new JSONObject().put("code", "RESPONSE_SUCCESS");
        if (data != null) o.put("data", data);
        return o;
    }

    static JSONObject error(int code, String description) {
        try {
            return new JSONObject().put("code", "RESPONSE_FAILED")
                    .put("error", new JSONObject().put("detail_code", code).put("description", description));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
