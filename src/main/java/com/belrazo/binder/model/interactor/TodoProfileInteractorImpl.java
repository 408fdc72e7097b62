/*
 * Connects one to-do item to the binder SDK, turning server pushes into callback events and user
 * actions into requests. init stores the to-do and the OnTodoProfileCallback, then opens a
 * long-lived board subscription whose pushes reach handleTodoUpdate. The three subscribe methods
 * each open a list subscription for comments, activities or references, and each uses one UUID as
 * both the request ID and the listener key. A listener's onExecute builds the full list for that
 * call's result callback, while its onResponse sorts ADD, UPDATE and DELETE entries into created,
 * updated and deleted lists for the shared callback. Both paths share the three caches, which
 * return the same entity instance for the same ID. init must first receive a non-null to-do,
 * because every other method reads its IDs, and cleanup drops the listeners and the board
 * subscription.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Mutable per-instance state (the to-do, four subscription IDs and three entity caches) is read
 * and written both by the public methods and by the SDK listener callbacks registered here.
 */
public class TodoProfileInteractorImpl implements TodoProfileInteractor {

    /**
     * Tag used by every Log call in this class.
     */
    static final String TAG = TodoProfileInteractorImpl.class.getSimpleName();
    /**
     * Taken once from SdkFactory when the instance is built; all requests and listener
     * registrations below go through this instance.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Set by init; every request reads its item ID and object ID, and every cached entity gets its
     * object ID stamped on creation.
     */
    private BinderTodo todo;
    /**
     * Receives push events: to-do updated, deleted or reminder changed, plus created, updated and
     * deleted lists for comments, activities and attachments. Every handler checks it for null
     * before use.
     */
    OnTodoProfileCallback callback;

    /**
     * Cache of comments keyed by comment ID, filled by the initial list and by ADD pushes and
     * shrunk by DELETE pushes. Because both paths look here first, an ID such as c1 from the
     * initial list and a later UPDATE for c1 yield the same object.
     */
    private Map<String, BinderComment> comments = new HashMap<>();
    /**
     * Activity cache keyed by activity ID, kept the same way as the comment cache by the
     * activities handlers.
     */
    private Map<String, BinderFeed> activities = new HashMap<>();
    /**
     * Reference cache keyed by reference ID, kept by the references handlers; entries stay even
     * when the initial list leaves them out.
     */
    private Map<String, BinderReference> references = new HashMap<>();
    /**
     * Non-empty while the board listener is registered; set by init and cleared by cleanup, so its
     * emptiness tells init whether a listener is needed.
     */
    private String boardSubscribeId;
    /**
     * Key of the current comments listener and request ID of its RETRIEVE_LIST request; null when
     * no comments subscription is active.
     */
    private String commentsSubscribeId;
    /**
     * Same role as the comments ID, for the activities subscription.
     */
    private String activitiesSubscribeId;
    /**
     * Same role as the comments ID, for the references subscription.
     */
    private String referencesSubscribeId;

    /**
     * Both fields are assigned before the null check, so a call with a null to-do still replaces
     * the previous to-do. Only when both are non-null does it send SUBSCRIBE_BOARD_TODO as a long
     * request.
     */
    @Override
    public void init(BinderTodo todo, OnTodoProfileCallback callback) {
        this.todo = todo;
        this.callback = callback;
        // Without a to-do there are no IDs to subscribe with, and without a callback the board
        // pushes would have nowhere to go, so it returns without sending anything.
        if (this.todo == null || this.callback == null) {
            return;
        }

        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_TODO");
        // The board listener is registered only when StringUtils.isEmpty(boardSubscribeId) holds. A repeated init
        // reuses the existing ID and listener and just resends the subscribe request.
        if (StringUtils.isEmpty(boardSubscribeId)) {
            boardSubscribeId = UUID.randomUUID().toString();
            // Board pushes go to handleTodoUpdate, which reports them through the shared callback
            // and not through any per-call callback.
            binderSdk.registerSubscribeListener(boardSubscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleTodoUpdate(response);
                }

                @Override
                public void onExecute(JsonResponse response, String requestId) {
                    // Only subscription updates are handled.
                }
            });
        }
        // The request ID is the key of the listener registered above, so this subscription and
        // that listener share one key.
        req.setRequestId(boardSubscribeId);
        // The to-do's own ID selects the item inside the binder given by the object ID on the next
        // line.
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // Marks the request as a subscription, so updates keep arriving through the registered
        // listener after the first reply.
        req.setSubscribe(true);
        Log.d(TAG, "subscribe(), req={}", req);
        // No listener is passed here; replies reach the listener registered under
        // boardSubscribeId.
        binderSdk.sendLongRequest(req);
    }
    /**
     * copy current <code>BinderTodo</code> to another <code>UserBinder</code>
     *
     * @param destBinder        the other <code>UserBinder</code>
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void copyTodo(UserBinder destBinder, Interactor.Callback<Void> resultCallback) {
        // A null destination only logs a warning and returns, so resultCallback is never called in
        // that case.
        if (destBinder == null) {
            Log.w(TAG, "copyTodo(), <destBinder> cannot be null");
            return;
        }
        // The source binder goes in the object ID, and the to-do ID and destination binder ID go
        // in the data items.
        JsonRequest req = new JsonRequest("BOARD_COPY_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("todo_id", todo.getId());
        req.addDataItem("to_board_id", destBinder.getBinderId());
        Log.d(TAG, "copyTodo(), req={}", req);

        // Like the other one-shot requests here, a SUCCESS code calls onCompleted(null) and any
        // other code passes the error code and description to onError. A null resultCallback makes
        // the call fire-and-forget.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Delete current <code>BinderTodo</code> from binder
     *
     * @param resultCallback callback whether the operation is successful
     */
    @Override
    public void deleteTodo(Interactor.Callback<Void> resultCallback) {
        // No guard here: the request is built from the to-do given to init and sent as is.
        JsonRequest req = new JsonRequest("DELETE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("todo_id", todo.getId());
        Log.d(TAG, "deleteTodo(), req={}", req);

        // Success or failure reaches resultCallback with the same mapping as copyTodo.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Subscribe to the comments list changes in detail screen
     *
     * @param resultCallback The callback to get the subscribe result or error
     */
    @Override
    public void subscribeComments(final Interactor.Callback<List<BinderComment>> resultCallback) {
        // Drops any earlier comments listener first, so repeated calls never leave two listeners
        // feeding the shared callback. The helper only unregisters locally and sends no
        // unsubscribe request.
        unsubscribeComments();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A fresh UUID per call keeps replies to an earlier, already unregistered subscription
        // from reaching the new listener.
        commentsSubscribeId = UUID.randomUUID().toString();
        // onExecute hands the full list to this call's resultCallback, and onResponse sends later
        // changes to the shared callback, so the resultCallback of a later subscribeComments call
        // replaces this one.
        binderSdk.registerSubscribeListener(commentsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleCommentsUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String reqId) {
                handleCommentsResponse(response, resultCallback);
            }
        });
        // Same ID as the listener key, which pairs the request with the listener just registered.
        req.setRequestId(commentsSubscribeId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "comments");

        Log.d(TAG, "subscribeComments(), req={}", req);
        // Long request without a listener argument; all replies arrive through the listener
        // registered under commentsSubscribeId.
        binderSdk.sendLongRequest(req);
    }

    /**
     * Subscribe to the activities list changes in detail screen
     *
     * @param resultCallback The callback to get the subscribe result or error
     */
    @Override
    public void subscribeActivities(final Interactor.Callback<List<BinderFeed>> resultCallback) {
        // Same pattern as subscribeComments: drop the old listener, register a new one under a
        // fresh UUID, then send RETRIEVE_LIST with subscribe set.
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        activitiesSubscribeId = UUID.randomUUID().toString();
        // Routes the first list to handleActivitiesResponse with this call's callback, and pushes
        // to handleActivitiesUpdate.
        binderSdk.registerSubscribeListener(activitiesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleActivitiesUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String reqId) {
                handleActivitiesResponse(response, resultCallback);
            }
        });
        req.setRequestId(activitiesSubscribeId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_activities");

        Log.d(TAG, "subscribeActivities(), req={}", req);
        // Replies arrive only through the listener keyed by activitiesSubscribeId.
        binderSdk.sendLongRequest(req);
    }

    /**
     * Subscribe to the attachments list changes in detail screen
     *
     * @param resultCallback The callback to get the subscribe result or error
     */
    @Override
    public void subscribeReferences(final Interactor.Callback<List<BinderReference>> resultCallback) {
        // Same pattern as subscribeComments, for the attachments of the to-do.
        unsubscribeReferences();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        referencesSubscribeId = UUID.randomUUID().toString();
        // The first reply goes to handleReferencesResponse, which filters by attached files, and
        // pushes go to handleReferencesUpdate.
        binderSdk.registerSubscribeListener(referencesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleReferencesUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String reqId) {
                handleReferencesResponse(response, resultCallback);
            }
        });
        req.setRequestId(referencesSubscribeId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_references");

        Log.d(TAG, "subscribeReferences(), req={}", req);
        // Replies arrive only through the listener keyed by referencesSubscribeId.
        binderSdk.sendLongRequest(req);
    }

    /**
     * Attach pages or files to current <code>BinderTodo</code>
     *
     * @param references        collection of pages or files, each element must be <code>BinderPage</code> or <code>BinderFile</code>
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void createReferences(List<EntityBase> references, Interactor.Callback<Void> resultCallback) {
        // A null or empty list only logs and returns; resultCallback is not called.
        if (references == null || references.isEmpty()) {
            Log.w(TAG, "createReferences(), no pages or files!");
            return;
        }
        // IDs are split by runtime type, with BinderFile tested first. Elements of any other type
        // are skipped silently. For example [file f1, page p1, file f2] gives files [f1, f2] and
        // pages [p1].
        List<String> pageIds = new ArrayList<>();
        List<String> fileIds = new ArrayList<>();
        for (EntityBase ref : references) {
            if (BinderFile.class.isInstance(ref)) {
                fileIds.add(ref.getId());
            } else if (BinderPage.class.isInstance(ref)) {
                pageIds.add(ref.getId());
            }
        }
        JsonRequest req = new JsonRequest("TODO_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // Each key is added only when its list has entries. If every element was of another type,
        // the request is still sent with neither key.
        if (!fileIds.isEmpty()) {
            req.addDataItem("files", fileIds);
        }
        if (!pageIds.isEmpty()) {
            req.addDataItem("pages", pageIds);
        }
        // Result mapping as in the other one-shot requests.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Detach a reference from current <code>BinderTodo</code>
     *
     * @param reference         the reference to be deleted
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void deleteReference(BinderReference reference, Interactor.Callback<Void> resultCallback) {
        // The reference is read without a null check, so a non-null reference is required here.
        JsonRequest req = new JsonRequest("TODO_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // The single reference ID is wrapped in a one-element array, so the data item is a list,
        // like the lists sent by createReferences.
        req.addDataItem("todo_references", new String[] {reference.getId()});
        Log.d(TAG, "deleteReference(), req={}", req);

        // Success or failure reaches resultCallback as in the other one-shot requests.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Modify the name of this <code>BinderTodo</code>
     *
     * @param text    the new name to be set
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void updateName(String text, Interactor.Callback<Void> resultCallback) {
        // An empty or null name throws before any request is built, unlike updateComment, which
        // only logs and returns on empty text.
        if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("<name> must not be empty!");
        }
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // Only the name goes into this UPDATE_TODO request; other fields are left out.
        req.addDataItem("name", text);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Modify the detail notes of this <code>BinderTodo</code>
     *
     * @param notes the detail notes to be set
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void updateNote(String notes, Interactor.Callback<Void> resultCallback) {
        // The notes are sent as given with no check, so null or empty values are passed to
        // addDataItem unchanged.
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("note", notes);

        // Result mapping as in the other one-shot requests.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Update to-do core properties, such as name, notes, etc.
     *
     * @param name              the name to be set. Keep null if not modifying this field
     * @param userIds           the mentioned users in this name field, can be empty
     * @param note              the detail notes to be set
     * @param dueDate           the due date to be set, -1 to keep it
     * @param resultCallback    whether the operation is successful
     */
    @Override
    public void update(String name, List<String> userIds, String note, long dueDate,
                       Interactor.Callback<Void> resultCallback) {
        // Builds one UPDATE_TODO request holding only the fields the caller asked to change, and
        // sends it only if at least one was set.
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());

        // Records whether any field was added, so that an empty update is never sent.
        boolean hasChange = false;
        // A null name means keep the current name; an empty string is not null and is sent.
        if (name != null) {
            req.addDataItem("name", name);
            // Mentioned user IDs go only with a name, so they are dropped when the name is null.
            // For example update(null, [u1], "x", -1, cb) sends only the note.
            if (userIds != null && !userIds.isEmpty()) {
                req.addDataItem("mentioned_user_ids", userIds);
            }
            hasChange = true;
        }
        if (note != null) {
            req.addDataItem("note", note);
            hasChange = true;
        }
        // -1 means keep the current due date. Any other value, including 0, is sent as due_time.
        if (dueDate != -1) {
            req.addDataItem("due_time", dueDate);
            hasChange = true;
        }
        // When nothing changed, only a warning is logged and resultCallback is never called, so
        // callers waiting on it get no reply.
        if (hasChange) {
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (resultCallback != null) {
                            resultCallback.onCompleted(null);
                        }
                    } else {
                        if (resultCallback != null) {
                            resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.w(TAG, "update: no change!");
        }
    }

    /**
     * Update the due date of this <code>BinderTodo</code>
     *
     * @param dueDate   the time when the task will be due
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void setDueDate(long dueDate, Interactor.Callback<Void> resultCallback) {
        // Unlike update, there is no -1 sentinel here; every value, -1 included, is sent as
        // due_time.
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("due_time", dueDate);
        Log.d(TAG, "setDueDate(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Set reminder report to me for this <code>BinderTodo</code>
     *
     * @param time  the time when the reminder report will be set
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void setReminderMe(long time, Interactor.Callback<Void> resultCallback) {
        JsonRequest req = new JsonRequest("TODO_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // The time is passed through unchanged; no range check is made.
        req.addDataItem("reminder_time", time);
        Log.d(TAG, "setReminderMe(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Assign the to-do to someone or some team
     *
     * @param assignee          the member or team to which the to-do will be assigned
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void assignTo(UserObject assignee, Interactor.Callback<Void> resultCallback) {
        // A null assignee still sends ASSIGN_TODO, with no assignee data at all.
        JsonRequest req = new JsonRequest("ASSIGN_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        if (assignee != null) {
            req.addDataItem("assignee_item_id", assignee.getId());
            // Team members also carry their team ID, so a TeamMember assignee yields two data
            // items and any other UserObject yields one.
            if (assignee instanceof TeamMember) {
                req.addDataItem("team_id", ((TeamMember) assignee).getTeamId());
            }
        }
        Log.d(TAG, "assignTo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Create a comment under this to-do
     *
     * @param text              the detail text of the comment message
     * @param userIds           the mentioned user IDs in this comment message
     * @param path              the audio file path if this message is an audio message
     * @param duration          the audio duration if this message is an audio message
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void createComment(final String text, List<String> userIds, final String path,
                              final long duration,
                              final Interactor.Callback<BinderComment> resultCallback) {
        // The command depends on the path. CREATE_TODO_COMMENT is used when StringUtils.isEmpty(path) holds,
        // otherwise UPLOAD_TODO_COMMENT. Both go through sendBytesRequest.
        JsonRequest req = new JsonRequest(
                StringUtils.isEmpty(path) ? "CREATE_TODO_COMMENT" : "UPLOAD_TODO_COMMENT");
        // Item and object IDs name the to-do under which the comment is created.
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // For an audio comment the file is first copied into the SDK's resource temp folder, and
        // the copy's absolute path and the duration are sent. The text then becomes optional.
        if (StringUtils.isNotEmpty(path)) {
            File file = CoreFileUtil.copyFileToDirectory(path, SdkFactory.getBinderSdk().getResourceTempFolder());
            req.addDataItem("path", file.getAbsolutePath());
            req.addDataItem("duration", duration);
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        // Text is added whenever present, so an audio comment can also carry text.
        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }
        // Mentions are sent only when the list has entries.
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", userIds);
        }
        Log.d(TAG, "createComment(), req={}", req);

        // Sent with sendBytesRequest rather than sendRequest, for both the text and the audio
        // command.
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // On success the reply's item_id becomes a minimal BinderComment with only its
                    // ID and the to-do's object ID set. It is not put into the comments cache, so
                    // a later ADD push for the same ID creates a separate object.
                    BinderComment comment = null;
                    JsonResponseData respData = response.getDatas();
                    if (respData != null) {
                        String commentId = respData.stringValueWithKey("item_id");
                        comment = new BinderComment();
                        comment.setId(commentId);
                        comment.setObjectId(todo.getObjectId());
                    }
                    // If the reply carries no data, onCompleted receives null even though the
                    // request succeeded.
                    if (resultCallback != null) {
                        resultCallback.onCompleted(comment);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Edit a comment to modify its text
     *
     * @param comment           to be edited
     * @param text              the detail text of the comment message
     * @param userIds           the mentioned user IDs in this comment message
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void updateComment(BinderComment comment, String text, List<String> userIds,
                              Interactor.Callback<Void> resultCallback) {
        // A null comment or empty text only logs a warning and returns, and resultCallback is
        // never called.
        if (comment == null) {
            Log.w(TAG, "<comment> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(text)) {
            Log.w(TAG, "<text> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The comment's own ID is the item ID here, while deleteComment uses the to-do ID and
        // passes the comment ID as comment_id.
        req.setItemId(comment.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("text", text);
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", userIds);
        }
        // is_modified is sent as true on every edit.
        req.addDataItem("is_modified", true);
        Log.d(TAG, "updateComment(), req={}", req);

        // Uses sendBytesRequest, as createComment does.
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Delete a comment
     *
     * @param comment           to be deleted
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void deleteComment(@NonNull BinderComment comment, Interactor.Callback<Void> resultCallback) {
        // @NonNull only documents the contract and does not stop a null at run time, so the check
        // still guards the getId call below.
        if (comment == null) {
            Log.w(TAG, "<comment> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The to-do is the item and the comment is named by comment_id in the data.
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("comment_id", comment.getId());
        Log.d(TAG, "deleteComment(), req={}", req);

        // Result mapping as in the other one-shot requests.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Set a todo as favorite or cancel it
     *
     * @param on                whether to flag it or not
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void markFlagged(boolean on, Interactor.Callback<Void> resultCallback) {
        // UPDATE_TODO carrying only is_favorite, set to the given flag.
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("is_favorite", on);

        // Result mapping as in the other one-shot requests.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * mark a to-do as completed or not
     *
     * @param on                whether to make it completed
     * @param resultCallback    callback whether the operation is successful
     */
    @Override
    public void markCompleted(boolean on, Interactor.Callback<Void> resultCallback) {
        // UPDATE_TODO carrying only is_complete, so one call can both complete a to-do and reopen
        // it.
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("is_complete", on);

        // Result mapping as in the other one-shot requests.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Unsubscribe all subscriptions of this to-do
     */
    @Override
    public void cleanup() {
        // unsubscribe the sub level of board
        unsubscribeComments();
        // Like the comments helper above, these only unregister local listeners and send no
        // request to the server.
        unsubscribeActivities();
        unsubscribeReferences();
        // The board subscription is the only one given an explicit unsubscribe request, and only
        // if init registered it.
        if (!StringUtils.isEmpty(boardSubscribeId)) {
            // UNSUBSCRIBE_BOARD_TODO gets a fresh request ID, not boardSubscribeId, and names the
            // to-do by item and object ID.
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_TODO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(todo.getId());
            req.setObjectId(todo.getObjectId());
            Log.d(TAG, "unsubscribe(), req={}", req);
            // A null listener means the reply to the unsubscribe is ignored.
            binderSdk.sendRequest(req, null);

            // The listener is removed and the ID cleared, so a later init registers a new
            // listener. The three caches are not cleared here.
            binderSdk.unregisterSubscribeListener(boardSubscribeId);
            boardSubscribeId = null;
        }
    }

    /**
     * Safe to call repeatedly: after the first call the ID is null and the check skips everything.
     * The same holds for the activities and references helpers.
     */
    private void unsubscribeComments() {
        if (!StringUtils.isEmpty(commentsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(commentsSubscribeId);
            commentsSubscribeId = null;
        }
    }

    /**
     * Same as unsubscribeComments, for the activities listener.
     */
    private void unsubscribeActivities() {
        if (!StringUtils.isEmpty(activitiesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(activitiesSubscribeId);
            activitiesSubscribeId = null;
        }
    }

    /**
     * Same as unsubscribeComments, for the references listener.
     */
    private void unsubscribeReferences() {
        if (!StringUtils.isEmpty(referencesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(referencesSubscribeId);
            referencesSubscribeId = null;
        }
    }

    /**
     * Handles the first reply of the comments subscription and turns it into the list passed to
     * the caller's resultCallback.
     */
    private void handleCommentsResponse(JsonResponse response,
                                        final Interactor.Callback<List<BinderComment>> resultCallback) {
        // A null reply only logs, and resultCallback is not called.
        if (response == null) {
            Log.w(TAG, "handleCommentsResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> commentList = new ArrayList<>();
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> dataList = respData.datasWithKey("todo_comments");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        // ID
                        String commentId = data.stringValueWithKey("id");
                        // A known ID reuses the cached instance; a new one is created with the
                        // to-do's object ID and cached, so later UPDATE and DELETE pushes find it.
                        BinderComment comment = comments.get(commentId);
                        if (comment == null) {
                            comment = new BinderComment();
                            comment.setId(commentId);
                            comment.setObjectId(todo.getObjectId());
                            comments.put(commentId, comment);
                        }

                        // Order follows the reply, and an ID listed twice adds the same instance
                        // twice. Cached comments absent from this reply stay in the cache.
                        commentList.add(comment);
                    }
                }
            }
            if (resultCallback != null) {
                resultCallback.onCompleted(commentList);
            }
        } else {
            // Non-success codes pass the error code and description to onError.
            if (resultCallback != null) {
                resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies a pushed batch of comment changes to the cache and reports them through the shared
     * callback.
     */
    private void handleCommentsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleCommentsUpdate(), no response content!");
            return;
        }

        // Replies that are not SUCCESS are dropped without logging.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // Lists are created only on first use; the checks before the callbacks handle the null
            // case.
            List<BinderComment> adds = null;
            List<BinderComment> updates = null;
            List<BinderComment> deletes = null;
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> commentDatas = respData.datasWithKey("todo_comments");
                if (commentDatas != null) {
                    for (JsonResponseData commentData : commentDatas) {
                        // ID
                        String commentId = commentData.stringValueWithKey("id");
                        String operation = commentData.stringValueWithKey("operation");
                        // ADD reuses a cached instance if the ID is already known, so a repeated
                        // ADD does not create a duplicate object.
                        if ("ADD".equals(operation)) {
                            BinderComment comment = comments.get(commentId);
                            if (comment == null) {
                                comment = new BinderComment();
                                comment.setId(commentId);
                                comment.setObjectId(todo.getObjectId());
                                comments.put(commentId, comment);
                            }
                            if (adds == null) {
                                adds = new ArrayList<>();
                            }
                            adds.add(comment);
                            continue;
                        }
                        // UPDATE reports only comments already in the cache; unknown IDs are
                        // ignored.
                        if ("UPDATE".equals(operation)) {
                            BinderComment comment = comments.get(commentId);
                            if (comment != null) {
                                if (updates == null) {
                                    updates = new ArrayList<>();
                                }
                                updates.add(comment);
                            }
                            continue;
                        }
                        // DELETE removes the entry and reports it only if it was cached. Entries
                        // with any other operation value fall through and are ignored.
                        if ("DELETE".equals(operation)) {
                            BinderComment comment = comments.remove(commentId);
                            if (comment != null) {
                                if (deletes == null) {
                                    deletes = new ArrayList<>();
                                }
                                deletes.add(comment);
                            }
                            continue;
                        }
                    }
                }
            }

            // Callbacks fire in the order created, updated, deleted, and only for non-empty lists.
            // For example a batch [ADD c3, UPDATE c1, DELETE c9], with c1 cached and c9 not, gives
            // onCommentsCreated([c3]) and onCommentsUpdated([c1]) but no delete call.
            if (callback != null) {
                if (adds != null && !adds.isEmpty()) {
                    callback.onCommentsCreated(adds);
                }
                if (updates != null && !updates.isEmpty()) {
                    callback.onCommentsUpdated(updates);
                }
                if (deletes != null && !deletes.isEmpty()) {
                    callback.onCommentsDeleted(deletes);
                }
            }
        }
    }

    private void handleActivitiesResponse(JsonResponse response,
                                          final Interactor.Callback<List<BinderFeed>> resultCallback) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesResponse(), no response content!");
            return;
        }

        // On success onCompleted always gets a list, empty when there is no data.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> activityList = new ArrayList<>();
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> dataList = respData.datasWithKey("todo_activities");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        // ID
                        String activityId = data.stringValueWithKey("id");
                        // Cached instances are reused; new activities get the to-do's object ID
                        // and are cached for later pushes.
                        BinderFeed activity = activities.get(activityId);
                        if (activity == null) {
                            activity = new BinderFeed();
                            activity.setId(activityId);
                            activity.setObjectId(todo.getObjectId());
                            activities.put(activityId, activity);
                        }

                        activityList.add(activity);
                    }
                }
            }
            if (resultCallback != null) {
                resultCallback.onCompleted(activityList);
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same ADD, UPDATE and DELETE rules as handleCommentsUpdate, applied to the activity cache.
     */
    private void handleActivitiesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // The lists are created up front here, so the checks before the callbacks only test
            // emptiness.
            List<BinderFeed> adds = new ArrayList<>();
            List<BinderFeed> updates = new ArrayList<>();
            List<BinderFeed> deletes = new ArrayList<>();
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> activityDatas = respData.datasWithKey("todo_activities");
                if (activityDatas != null) {
                    for (JsonResponseData activityData : activityDatas) {
                        // ID
                        String activityId = activityData.stringValueWithKey("id");
                        String operation = activityData.stringValueWithKey("operation");
                        // ADD creates or reuses an instance; UPDATE and DELETE act only on IDs
                        // already cached, and other operations are ignored.
                        if ("ADD".equals(operation)) {
                            BinderFeed activity = activities.get(activityId);
                            if (activity == null) {
                                activity = new BinderFeed();
                                activity.setId(activityId);
                                activity.setObjectId(todo.getObjectId());
                                activities.put(activityId, activity);
                            }
                            adds.add(activity);
                            continue;
                        }
                        if ("UPDATE".equals(operation)) {
                            BinderFeed activity = activities.get(activityId);
                            if (activity != null) {
                                updates.add(activity);
                            }
                            continue;
                        }
                        if ("DELETE".equals(operation)) {
                            BinderFeed activity = activities.remove(activityId);
                            if (activity != null) {
                                deletes.add(activity);
                            }
                            continue;
                        }
                    }
                }
            }

            // Activity callbacks fire in created, updated, deleted order, each only when its list
            // has entries.
            if (callback != null) {
                if (!adds.isEmpty()) {
                    callback.onActivitiesCreated(adds);
                }
                if (!updates.isEmpty()) {
                    callback.onActivitiesUpdated(updates);
                }
                if (!deletes.isEmpty()) {
                    callback.onActivitiesDeleted(deletes);
                }
            }
        }
    }

    /**
     * Same flow as handleCommentsResponse, with one extra filter on attached files.
     */
    private void handleReferencesResponse(JsonResponse response,
                                            final Interactor.Callback<List<BinderReference>> resultCallback) {
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // On success onCompleted is always called, possibly with an empty list.
            List<BinderReference> referenceList = new ArrayList<>();
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> dataList = respData.datasWithKey("todo_references");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        // ID
                        String referenceId = data.stringValueWithKey("id");
                        // Every listed ID is cached, whether or not it passes the file filter
                        // below.
                        BinderReference reference = references.get(referenceId);
                        if (reference == null) {
                            reference =  new BinderReference();
                            reference.setId(referenceId);
                            reference.setObjectId(todo.getObjectId());
                            references.put(referenceId, reference);
                        }

                        // Only references whose getFiles returns a non-null, non-empty list reach
                        // the caller. This applies to newly created and cached references alike.
                        List<EntityBase> files = reference.getFiles();
                        if (files != null && !files.isEmpty()) {
                            referenceList.add(reference);
                        }
                    }
                }
            }
            if (resultCallback != null) {
                resultCallback.onCompleted(referenceList);
            }
        } else {
            // Non-success codes go to onError unchanged.
            if (resultCallback != null) {
                resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same ADD, UPDATE and DELETE rules as handleCommentsUpdate, for the reference cache. Unlike
     * the first list, pushed references are not filtered by their files.
     */
    private void handleReferencesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderReference> adds = new ArrayList<>();
            List<BinderReference> updates = new ArrayList<>();
            List<BinderReference> deletes = new ArrayList<>();
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> referenceDatas = respData.datasWithKey("todo_references");
                if (referenceDatas != null) {
                    for (JsonResponseData referenceData : referenceDatas) {
                        // ID
                        String referenceId = referenceData.stringValueWithKey("id");
                        String operation = referenceData.stringValueWithKey("operation");
                        // ADD creates or reuses an instance; UPDATE and DELETE act only on cached
                        // IDs, and other operations are ignored.
                        if ("ADD".equals(operation)) {
                            BinderReference reference = references.get(referenceId);
                            if (reference == null) {
                                reference = new BinderReference();
                                reference.setId(referenceId);
                                reference.setObjectId(todo.getObjectId());
                                references.put(referenceId, reference);
                            }
                            adds.add(reference);
                            continue;
                        }
                        if ("UPDATE".equals(operation)) {
                            BinderReference reference = references.get(referenceId);
                            if (reference != null) {
                                updates.add(reference);
                            }
                            continue;
                        }
                        if ("DELETE".equals(operation)) {
                            BinderReference reference = references.remove(referenceId);
                            if (reference != null) {
                                deletes.add(reference);
                            }
                            continue;
                        }
                    }
                }
            }

            // Reference changes are reported through the attachment callbacks in created, updated,
            // deleted order, each only when non-empty.
            if (callback != null) {
                if (!adds.isEmpty()) {
                    callback.onAttachmentsCreated(adds);
                }
                if (!updates.isEmpty()) {
                    callback.onAttachmentsUpdated(updates);
                }
                if (!deletes.isEmpty()) {
                    callback.onAttachmentsDeleted(deletes);
                }
            }
        }
    }

    /**
     * Turns board subscription pushes into to-do level callback events; replies that are not
     * SUCCESS are ignored.
     */
    private void handleTodoUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTodoUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                // A reply may carry several events under event, and each one is handled in order,
                // so one reply can fire more than one callback.
                List<JsonResponseData> dataList = respData.datasWithKey("event");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        // Only the name of each event is read; no other event data reaches the
                        // callback.
                        String name = data.stringValueWithKey("name");
                        // The three known names map one-to-one to callback methods, and any other
                        // name is skipped. The callback is checked for null for each event.
                        if ("TODO_UPDATED".equals(name)) {
                            if (callback != null) {
                                callback.onTodoUpdated();
                            }
                        } else if ("TODO_DELETED".equals(name)) {
                            if (callback != null) {
                                callback.onTodoDeleted();
                            }
                        } else if ("TODO_REMINDER_UPDATED".equals(name)) {
                            if (callback != null) {
                                callback.onTodoReminderUpdated();
                            }
                        }
                    }
                }
            }
        }
    }
}
