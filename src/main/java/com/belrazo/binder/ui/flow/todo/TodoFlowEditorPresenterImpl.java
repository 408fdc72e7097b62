/*
 * Runs the to-do editor screen: it shows a to-do's fields in the view, sends the user's edits back
 * to the server, and handles delete, copy and move. initialize must run first. It registers for
 * bus events, keeps the passed entity, asks the server for the flow linked to that entity, and
 * builds the interactors. onViewCreate then fills the view and loads the binder so write
 * permission can follow member changes, and cleanup releases the interactors and unregisters from
 * the bus. Each edit method stops when there is no to-do or it is completed, and most send a
 * request only when the value differs from the to-do's current one. Copy and move take two steps:
 * copyOrMoveTo records the mode and asks the view for a target, and the chosen binder comes back
 * as a bus event that processEvent handles.
 */
package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the presenter for the editor view and as the to-do profile callback. Only onTodoDeleted,
 * of those callbacks, does anything.
 */
public class TodoFlowEditorPresenterImpl extends MvpPresenterBase<TodoFlowEditorView, EntityBase>
        implements TodoProfileInteractor.OnTodoProfileCallback {
    private final static String TAG = TodoFlowEditorPresenterImpl.class.getSimpleName();

    /**
     * Created in initialize only when a to-do is known. Every edit method checks it for null, so
     * with no to-do those methods do nothing.
     */
    TodoProfileInteractor todoProfileInteractor;
    /**
     * Stays null until the flow lookup returns a flow id. Flow attachments can only be removed
     * once it is set.
     */
    private BinderFlowInteractor flowInteractor;
    /**
     * A placeholder binder that carries only the id from getBinderId3. It is used for the binder
     * load and for write checks.
     */
    protected BinderObject mBinderObject;
    /**
     * Loads the binder named by mBinderObject and reports member changes, which drive
     * updateViewsAfterRoleChange.
     */
    protected BinderInteractor mBinderInteractor;

    /**
     * The entity passed to initialize. It supplies the item id for the flow lookup and the binder
     * id.
     */
    private EntityBase baseObject;
    /**
     * Taken from the passed entity when that entity is itself a to-do. isTodoActive treats a null
     * value as inactive.
     */
    private BinderTodo todo;
    /**
     * Holds only an id and a binder id, as built in fetchFlow. It is null until the lookup answers
     * with a non-empty flow id.
     */
    private BinderFlow flow;
    /**
     * Set by copyOrMoveTo and read when the copy finishes, to decide whether the original must be
     * deleted.
     */
    boolean isMove;

    @Override
    public void initialize(EntityBase data) {
        // Registration happens before the null check, so a presenter given null data still
        // receives bus events until cleanup unregisters it.
        BusProvider.getInstance().register(this);
        if (data == null) {
            return;
        }
        Log.i(TAG, "initialize: data={}", data);
        baseObject = data;

        // The lookup answers through the SDK listener. An error leaves flow as it was, which is
        // null on a first call.
        fetchFlow(new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow binderFlow) {
                flow = binderFlow;
                // The lookup may answer after initialize has returned, so the flow interactor is
                // made here, once there is a flow to bind it to.
                if (flow != null) {
                    flowInteractor = new BinderFlowInteractorImpl();
                    flowInteractor.init(flow, null, null, null, null);
                }
            }

            @Override
            public void onError(int errorCode, String errorDescription) {
            }
        });

        // The fallback to flow.getTodo() only reads flow as it stands at this point; the lookup
        // above assigns it whenever its answer arrives.
        if (baseObject instanceof BinderTodo) {
            todo = (BinderTodo) baseObject;
        } else if (flow != null) {
            todo = flow.getTodo();
        }

        // Calling initialize again releases the previous to-do interactor before it is replaced,
        // so two interactors never report for the same presenter.
        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
        }

        if (todo != null) {
            todoProfileInteractor = new TodoProfileInteractorImpl();
            todoProfileInteractor.init(todo, this);
        }

        // If the entity is not a comment, page, file or to-do, the binder id is the empty string.
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(getBinderId3());
        mBinderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void cleanup() {
        // super.cleanup runs first, and the bus is unregistered last, after both interactors are
        // released and nulled.
        super.cleanup();

        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
            todoProfileInteractor = null;
        }

        if (null != mBinderInteractor) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(final TodoFlowEditorView view) {
        super.onViewCreate(view);

        // When initialize got no to-do, the view fields are left untouched, but the binder load
        // below still runs.
        if (todo == null) {
            Log.w(TAG, "onViewCreate: no base object");
        } else {
            String title = todo.getName();
            Log.i(TAG, "onViewCreate: name={}", title);
            // A null or empty name shows as empty text instead of passing null to the view.
            if (StringUtils.isEmpty(title)) {
                mView.setTitle("");
            } else {
                mView.setTitle(title);
            }

            String description = todo.getNote();
            Log.i(TAG, "onViewCreate: note={}", description);
            if (StringUtils.isEmpty(description)) {
                mView.setDescription("");
            } else {
                mView.setDescription(description);
            }

            // The due date is only shown when the flow is already known. The flow's date wins, and
            // 0 means it has none, so the to-do's own date is used instead.
            if (flow != null) {
                long dueDate = flow.getDueDate();
                if (dueDate == 0) {
                    dueDate = todo.getDueDate();
                }
                Log.i(TAG, "onViewCreate: dueDate={}", dueDate);
                if (mView != null) {
                    mView.setDueDate(dueDate);
                }
            }

            boolean marked = todo.isMarked();
            Log.i(TAG, "onViewCreate: marked={}", marked);
            mView.setMarked(marked);

            // Runs the same null and team handling the view uses when the user picks an assignee.
            selectAssignee(todo.getAssignee());

            long reminderTime = todo.getReminderTime();
            Log.i(TAG, "onViewCreate: remindOn={}", reminderTime);
            mView.setRemindOn(reminderTime);

            // Captured before the second lookup so that both callback paths can add these to-do
            // attachments to the count.
            final List<BinderReference> attachments = todo.getReferences();

            // The flow is fetched again so its attachments can be counted. For example, 2 to-do
            // references and 3 flow references show a total of 5.
            fetchFlow(new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    List<FlowReference> flowAttachments = binderFlow != null ? binderFlow.getReferences() : null;
                    int total = 0;
                    if (flowAttachments != null) {
                        total += flowAttachments.size();
                    }
                    if (attachments != null) {
                        total += attachments.size();
                    }
                    if (mView != null) {
                        mView.setTotalAttachmentCount(total);
                    }
                }

                // When the lookup fails, only the to-do's own attachments are counted, so the view
                // still gets a number.
                @Override
                public void onError(int errorCode, String errorDescription) {
                    int total = 0;
                    if (attachments != null) {
                        total += attachments.size();
                    }
                    if (mView != null) {
                        mView.setTotalAttachmentCount(total);
                    }
                }
            });

            // Uses the permission that the placeholder binder reports at this moment. The binder
            // callback below refreshes it once members arrive.
            mView.updateViewsAfterRoleChange(isTodoActive(), canWrite());
        }

        // mBinderObject and mBinderInteractor are both set at the end of initialize, so this
        // branch runs only when initialize got past its null check.
        if (mBinderObject != null) {
            mBinderInteractor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
                }

                @Override
                public void onBinderLoadError(int error, String msg) {
                }

                @Override
                public void onBinderLoadSuccess(boolean isEncrypted) {
                    // Members are subscribed only after the binder has loaded. Their updates then
                    // arrive in onBinderMembersUpdated.
                    mBinderInteractor.subscribeMembers(null);
                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {
                    // Write permission is read again from the binder interactor each time members
                    // change, so the view follows role changes.
                    updateViewsAfterRoleChange(mBinderInteractor.canWrite());
                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long time) {
                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {
                }

                @Override
                public void onBinderUpdated() {
                }

                @Override
                public void onBinderDeleted() {
                }

                @Override
                public void onBinderUpToDate() {
                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
                }

                @Override
                public void onBinderThumbnailUpdated() {
                }

                @Override
                public void onBinderLoadFailed(int error, String msg) {
                }
            });
            mBinderInteractor.load(mBinderObject.getObjectId(), null);
        }
    }

    @Override
    public void onTodoUpdated() {
    }

    @Override
    public void onTodoDeleted() {
        // Closes the editor when the to-do is deleted, whether the delete came from this screen or
        // was reported by the interactor.
        if (null != mView) {
            mView.closeView();
        }
    }

    @Override
    public void onTodoReminderUpdated() {
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> references) {
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> references) {
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> references) {
    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> activities) {
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> activities) {
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> activities) {
    }

    /**
     * Sends a flag change only when the requested priority differs from the to-do's marked state.
     * The result is logged and not shown to the user.
     */
    public void savePriority(boolean highPriority) {
        Log.i(TAG, "savePriority: highPriority={}", highPriority);

        if (!isTodoActive()) {
            Log.i(TAG, "saveTitle: the to-do is already completed!");
            return;
        }

        if (todoProfileInteractor != null) {
            if (highPriority != todo.isMarked()) {
                todoProfileInteractor.markFlagged(highPriority, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "savePriority: success");
                    }

                    @Override
                    public void onError(int errorCode, String errorDescription) {
                        Log.e(TAG, "savePriority: errorCode={}, message={}", errorCode, errorDescription);
                    }
                });
            }
        }
    }

    /**
     * Each field is passed only when it changed, and null is passed for unchanged ones. The update
     * is sent even when nothing changed.
     */
    public void save(String title, final List<String> attachmentIds,
                     String description) {
        Log.i(TAG, "save: newTitle={}, newDescription={}", title, description);
        if (!isTodoActive()) {
            Log.i(TAG, "save: the to-do is already completed!");
            return;
        }
        if (todo == null) {
            Log.w(TAG, "save: no to-do object!");
            return;
        }

        boolean titleChanged = false;
        // An empty title never counts as a change, so the title cannot be cleared. The attachment
        // ids go out only together with a changed title.
        if (StringUtils.isNotEmpty(title)) {
            titleChanged = !StringUtils.equals(title, todo.getName());
        }
        // This comparison is null-safe, but a null note and an empty description count as
        // different. For example, with note null and description "", the description is sent.
        boolean descriptionChanged = !StringUtils.equals(description, todo.getNote());

        if (todoProfileInteractor != null) {
            // The -1 argument is passed as-is on every save. Errors are shown in the view, while
            // success is only logged.
            todoProfileInteractor.update(titleChanged ? title : null, titleChanged ? attachmentIds : null, descriptionChanged ? description : null, -1, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "save: success");
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    showError(errorDescription);
                }
            });
        }
    }

    /**
     * Works only when the flow is known and the new time differs from its current due date.
     * Otherwise nothing is sent and nothing is logged.
     */
    public void saveDueDate(long timeInMillis) {
        Log.i(TAG, "saveDueDate: timeInMillis={}, mFlow={}", timeInMillis, flow);

        if (!isTodoActive()) {
            Log.i(TAG, "saveDueDate: the to-do is already completed!");
            return;
        }

        if (flow != null && timeInMillis != flow.getDueDate()) {
            // A fresh interactor is bound to the current flow for each call, rather than reusing
            // the field.
            BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
            interactor.init(this.flow, null, null, null, null);
            interactor.setDueDate(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "saveDueDate: success");
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    Log.e(TAG, "saveDueDate: errorCode={}, message={}", errorCode, errorDescription);
                }
            });
        }
    }

    /**
     * timeInMillis must not be null, because comparing it with the to-do's reminder time unboxes
     * it.
     */
    public void saveRemindOn(Long timeInMillis) {
        Log.i(TAG, "saveRemindOn: timeInMillis={}", timeInMillis);

        if (!isTodoActive()) {
            Log.i(TAG, "saveRemindOn: the to-do is already completed!");
            return;
        }

        // The request is skipped when there is no interactor or the time equals the current
        // reminder. Either case logs the "not changed" warning.
        if (todoProfileInteractor != null && timeInMillis != todo.getReminderTime()) {
            todoProfileInteractor.setReminderMe(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "saveRemindOn: success");
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    Log.e(TAG, "saveRemindOn: errorCode={}, message={}", errorCode, errorDescription);
                }
            });
        } else {
            Log.w(TAG, "saveRemindOn: remind date is not changed!");
        }
    }

    /**
     * A binder member with an empty id leaves the shown name as it was. A team member shows its
     * team name, any other user shows its own name, and null shows empty text.
     */
    public void selectAssignee(UserObject userObject) {
        Log.i(TAG, "selectAssignee: member={}", userObject);
        if (userObject instanceof BinderMember) {
            if (!TextUtils.isEmpty(userObject.getId())) {
                BinderMember member = (BinderMember) userObject;
                if (member.isTeam()) {
                    mView.setAssigneeName(member.getTeamName());
                } else {
                    mView.setAssigneeName(userObject.getName());
                }
            }
        } else if (userObject != null) {
            mView.setAssigneeName(userObject.getName());
        } else {
            mView.setAssigneeName("");
        }
    }

    /**
     * Passing null removes a current assignee. Null stays null without any request.
     */
    public void saveAssignee(UserObject newAssignee) {
        Log.i(TAG, "saveAssignee: newAssignee={}", newAssignee);

        if (!isTodoActive()) {
            Log.i(TAG, "saveAssignee: the to-do is already completed!");
            return;
        }

        boolean changed = false;
        // The comparison is null-aware: either side may be null, and equals is only called on a
        // non-null new assignee.
        if (newAssignee == null && todo.getAssignee() != null) {
            changed = true;
        } else if (newAssignee != null && !newAssignee.equals(todo.getAssignee())) {
            changed = true;
        }

        if (todoProfileInteractor != null && changed) {
            todoProfileInteractor.assignTo(newAssignee, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "saveAssignee: success");
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    Log.e(TAG, "saveAssignee: errorCode={}, message={}", errorCode, errorDescription);
                }
            });
        } else {
            Log.i(TAG, "saveAssignee: assignee is not changed!");
        }
    }

    /**
     * Only records the mode and asks the view for a target binder. The actual copy starts when
     * processEvent receives the chosen binder.
     */
    public void copyOrMoveTo(boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        this.isMove = isMove;
        if (mView != null) {
            mView.selectTargetBinder(isMove);
        }
    }

    /**
     * Unlike the other edit methods, this one runs even for a completed to-do.
     */
    public void delete() {
        Log.i(TAG, "delete");

        if (todoProfileInteractor != null) {
            showProgress();
            // This callback only hides the progress indicator. Closing the view is left to
            // onTodoDeleted.
            todoProfileInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Resolves the flow linked to the base entity with one SDK request. A missing entity fails at
     * once with code 404 and sends no request.
     */
    private void fetchFlow(final Interactor.Callback<BinderFlow> callback) {
        Log.i(TAG, "fetchFlow: mBaseObject={}", baseObject);
        if (baseObject == null) {
            Log.w(TAG, "fetchFlow: no entity!");
            callback.onError(404, "no item object");
            return;
        }

        JsonRequest request = new JsonRequest("GET_FLOW_FROM_ITEMOBJECT");
        // Each request gets a new random id. The response's requestId is not checked here.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(getBinderId3());
        request.addDataItem("item_id", baseObject.getId());

        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "fetchFlow: response={}", response);
                // Any non-success code is passed to onError with the server's code and
                // description.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    BinderFlow flow = null;
                    if (data != null) {
                        // The returned flow is a shell with only an id and a binder id. A missing
                        // data block or an empty flow id completes with null instead of an error.
                        final String flowId = data.stringValueWithKey("flow_id");
                        if (!StringUtils.isEmpty(flowId)) {
                            flow = new BinderFlow();
                            flow.setId(flowId);
                            flow.setObjectId(getBinderId3());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(flow);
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
     * The whole list goes to the to-do interactor in one call. On failure the error is shown in
     * the view.
     */
    public void addAttachments(List<EntityBase> addedAttachments) {
        Log.i(TAG, "addAttachments: addedAttachments={}", addedAttachments);
        if (!isTodoActive()) {
            Log.i(TAG, "saveTitle: the to-do is already completed!");
            return;
        }
        if (todoProfileInteractor != null) {
            todoProfileInteractor.createReferences(addedAttachments, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorDescription);
                    showError(errorDescription);
                }
            });
        }
    }

    /**
     * Each attachment is removed with its own request, chosen by its type. Failures are logged
     * only and do not stop the loop.
     */
    public void removeAttachments(List<EntityBase> removedAttachments) {
        Log.i(TAG, "removeAttachments: removedAttachments={}", removedAttachments);
        if (!isTodoActive()) {
            Log.i(TAG, "removeAttachments: the to-do is already completed!");
            return;
        }
        if (removedAttachments != null && !removedAttachments.isEmpty()) {
            for (EntityBase entity : removedAttachments) {
                // To-do references go through the to-do interactor and flow references through the
                // flow interactor. Entities of any other type are skipped.
                if (BinderReference.class.isInstance(entity)) {
                    if (todoProfileInteractor != null) {
                        todoProfileInteractor.deleteReference((BinderReference) entity, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "removeAttachments: success");
                            }

                            @Override
                            public void onError(int errorCode, String errorDescription) {
                                Log.e(TAG, "removeAttachments: errorCode={}, message={}", errorCode, errorDescription);
                            }
                        });
                    }
                } else if (entity instanceof FlowReference) {
                    // Flow references can only be removed once initialize has found a flow.
                    if (flowInteractor != null) {
                        flowInteractor.deleteReference((FlowReference) entity, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "removeAttachments: success");
                            }

                            @Override
                            public void onError(int errorCode, String errorDescription) {
                                Log.e(TAG, "removeAttachments: errorCode={}, message={}", errorCode, errorDescription);
                            }
                        });
                    }
                }
            }
        }
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        // 180: a target binder was chosen for copying or moving the to-do
        if (event.getId() == 180) {
            // The event source is cast without a check, so it must be a UserBinder.
            UserBinder targetBinder = (UserBinder) event.getSource();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);

            if (todoProfileInteractor != null) {
                showProgress();
                todoProfileInteractor.copyTodo(targetBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "copyTodo: success");
                        // isMove is read only when the copy succeeds. A move deletes the original
                        // only after the copy has landed, so a failed copy never loses the to-do.
                        if (isMove) {
                            todoProfileInteractor.deleteTodo(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "onCompleted called with: response = {}", response);
                                    // The progress indicator stays shown through both the copy and
                                    // the delete, and is hidden here. The view is closed before
                                    // the move message is shown.
                                    hideProgress();
                                    if (mView != null) {
                                        mView.closeView();
                                        mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorDescription) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorDescription);
                                    hideProgress();
                                    showError(errorDescription);
                                }
                            });
                        } else {
                            // For a plain copy the original stays open, and only a message is
                            // shown.
                            hideProgress();
                            if (mView != null) {
                                mView.showCopySuccessMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorDescription) {
                        Log.e(TAG, "copyTodo: errorCode = {}, message = {}", errorCode, errorDescription);
                        hideProgress();
                        showError(errorDescription);
                    }
                });
            }
        }
    }

    /**
     * Returns false when there is no to-do, so every edit method that checks it also stops when
     * initialize found no to-do.
     */
    private boolean isTodoActive() {
        return todo != null && !todo.isCompleted();
    }

    /**
     * Returns true when no binder object exists, so editing stays allowed by default.
     */
    protected boolean canWrite() {
        if (mBinderObject != null) {
            return mBinderObject.canWrite();
        }
        return true;
    }

    /**
     * Returns an empty string instead of null when no binder object exists.
     */
    protected String getBinderName() {
        if (mBinderObject != null) {
            return mBinderObject.getName();
        }
        return "";
    }

    /**
     * Pairs the given permission with the to-do's current active state, and does nothing while
     * there is no view.
     */
    protected void updateViewsAfterRoleChange(boolean canWrite) {
        if (mView != null) {
            mView.updateViewsAfterRoleChange(isTodoActive(), canWrite);
        }
    }

    /**
     * Only comments, pages, files and to-dos yield a binder id. Any other entity, or a null one,
     * gives the empty string.
     */
    private String getBinderId3() {
        String binderId3 = "";
        if (baseObject != null) {
            if (baseObject instanceof BinderComment) {
                binderId3 = ((BinderComment) baseObject).getBinderId();
            } else if (baseObject instanceof BinderPage) {
                binderId3 = ((BinderPage) baseObject).getBinderId();
            } else if (baseObject instanceof BinderFile) {
                binderId3 = ((BinderFile) baseObject).getBinderId();
            } else if (baseObject instanceof BinderTodo) {
                binderId3 = ((BinderTodo) baseObject).getBinderId();
            }
        }
        return binderId3;
    }

    /**
     * Returns null when initialize got no to-do entity.
     */
    public BinderTodo getTodo() {
        return todo;
    }
}
