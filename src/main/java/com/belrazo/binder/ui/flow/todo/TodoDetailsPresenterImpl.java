package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The base object is a BinderTodo, and the presenter passes itself to the interactor as its
 * OnTodoProfileCallback, so the interactor calls the onAttachments*, onTodo* and onComments*
 * methods below.
 */
public class TodoDetailsPresenterImpl extends AbsFlowDetailsPresenter<TodoDetailsView, BinderTodo> implements TodoProfileInteractor.OnTodoProfileCallback {
    static final String TAG = "TodoDetailsPresenterImpl";
    /**
     * Null until initFlowInteractor runs, and replaced on every later run; most actions below do
     * nothing while it is null.
     */
    TodoProfileInteractor interactor;
    /**
     * Written by copyOrMoveTo and read only in the copy-success callback of processEvent, so it
     * must be set before the id-180 event arrives.
     */
    boolean isMove;
    private boolean fromMyTodoList;

    public TodoDetailsPresenterImpl() {
        super();
        this.fromMyTodoList = false;
    }

    @Override
    public void onViewCreate(TodoDetailsView view) {
        super.onViewCreate(view);
    }

    @Override
    public void onBinderLoadSuccess(boolean isNeedRefresh) {
        super.onBinderLoadSuccess(isNeedRefresh);

        if (fromMyTodoList) {
            // Look up the real BinderTodo of this binder by its sequence
            BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();

            // A bare BinderObject that carries only the binder id is enough to point the list
            // interactor at this binder; no callback is passed because only the one-shot retrieve
            // below is used.
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mBaseObject.getBinderId());
            interactor.init(binderObject, null);
            interactor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                @Override
                public void onCompleted(List<AbsTodo> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                    boolean found = false;
                    // Entries that are not BinderTodo are skipped, and the first one with an equal
                    // sequence wins. For example, if mBaseObject has sequence 42, a BinderTodo
                    // with sequence 42 in the response replaces mBaseObject and the loop stops.
                    for ( AbsTodo todo: response) {
                        if (!(todo instanceof BinderTodo)) {
                            continue;
                        }
                        if (todo.getSequence() == mBaseObject.getSequence()) {
                            mBaseObject  = (BinderTodo)todo;
                            found = true;
                            break;
                        }

                    }

                    // When nothing matches, initFlowInteractor is never called, so the view gets
                    // no onBinderDataReady, the interactor stays as it was, and the actions below
                    // do nothing while it is null.
                    if (found) {
                        initFlowInteractor();
                    } else {
                        Log.e(TAG, "Can't find the real BinderTodo");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                    // A failed lookup still goes ahead, using the unresolved mBaseObject.
                    initFlowInteractor();
                }
            });
        } else {
            initFlowInteractor();
        }
    }

    private void initFlowInteractor(){
        if (mView != null) {
            mView.onBinderDataReady(mBaseObject);
        }

        if (mBaseObject != null) {
            // A repeated binder load calls this method again, so the previous interactor is
            // cleaned up before it is replaced.
            if (interactor != null) {
                interactor.cleanup();
            }
            interactor = new TodoProfileInteractorImpl();
            interactor.init(mBaseObject, this);
            interactor.subscribeReferences(null);
        } else {
            Log.w(TAG, "initTodoInteractor: no base object!");
        }

        // If mBaseObject is null but an interactor from an earlier call still exists, activities
        // are subscribed on that older interactor.
        if (interactor != null) {
            interactor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> binderFeeds) {
                    if (mView != null) {
                        // Each delivery hands the full feed list to the view; errors are ignored,
                        // so the view keeps whatever list it last received.
                        mView.setListData(binderFeeds);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsCreated: attachments={}", attachments);
        // All three attachment callbacks only trigger a full UI refresh; the attachment list
        // itself is only logged.
        if (mView != null) {
            mView.updateUI();
        }
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsUpdated: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsDeleted: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    @Override
    public void onTodoUpdated() {
        if (mView != null) {
            mView.updateHeaderView();
            mView.updateUI();
        }
    }

    @Override
    public void onTodoDeleted() {
        if (mView != null) {
            mView.closeView();
        }
    }

    @Override
    public void onTodoReminderUpdated() {
        if (mView != null) {
            // The new reminder time is read back from mBaseObject, because the callback carries no
            // value.
            mView.setReminderDate(mBaseObject.getReminderTime());
        }
    }

    /**
     * The three comment callbacks are empty, so comment changes do not touch the view here.
     */
    @Override
    public void onCommentsCreated(List<BinderComment> requests) {
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> requests) {
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> requests) {
    }

    @Override
    public void completeTodo(final boolean isCompleted) {
        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);
        // Progress is shown before the interactor check, and only the interactor's callbacks hide
        // it again.
        showProgress();
        final TodoDetailsPresenterImpl presenter = this;
        if (null != interactor) {
            interactor.markCompleted(isCompleted, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (mView != null) {
                        mView.hideProgress();
                    }

                    ActionEvent event = new ActionEvent(isCompleted ? 188 : 189);
                    event.setTag(presenter.mBaseObject);
                    BusProvider.getInstance().post(event);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "completeTodo: errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        showProgress();
        if (null != interactor) {
            interactor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    public void copyOrMoveTo(boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        // Nothing is copied yet; the choice is remembered until the view reports a target binder
        // through the bus.
        this.isMove = isMove;

        if (mView != null) {
            mView.selectTargetBinder(isMove);
        }
    }

    public void delete() {
        Log.i(TAG, "delete");
        if (null != interactor) {
            // Progress is shown only when there is an interactor to do the deletion.
            showProgress();
            interactor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        int actionId = event.getId();
        if(actionId == 180){
            showProgress();
            UserBinder targetBinder = (UserBinder) event.getSource();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if(null != interactor){
                interactor.copyTodo(targetBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "copyTodo: success");
                        // A move is a copy followed by deleting the original. If the delete fails,
                        // the copy already exists in the target binder, and only the error is
                        // shown.
                        if (isMove) {
                            interactor.deleteTodo(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    Log.i(TAG, "onCompleted called with: response = {}", aVoid);

                                    hideProgress();
                                    if (mView != null) {
                                        // The screen is closed before the move-success message is
                                        // shown.
                                        mView.closeView();
                                        mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                                    hideProgress();
                                    showError(message);
                                }
                            });
                        } else {
                            // A plain copy leaves the original in place and keeps the screen open.
                            hideProgress();
                            if (mView != null) {
                                mView.showCopySuccessMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "copyTodo: errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                        showError(message);
                    }
                });
            }
        }
    }

    public void deleteTodoAttachment(final BinderReference attachment) {
        Log.i(TAG, "deleteTodoAttachment: attachment={}", attachment);
        if (mView != null) {
            // Progress is shown on the view directly, not through the presenter's showProgress,
            // and it is shown even when there is no interactor.
            mView.showProgress();
        }
        if (interactor != null) {
            interactor.deleteReference(attachment, getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    @Override
    public void sendTextMessage(String message, List<String> webLinks) {
        if (null != interactor) {
            // A text comment is sent with no voice note and a zero duration; both outcomes are
            // only logged.
            interactor.createComment(message, webLinks,  null, 0L, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment todoComment) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void sendVoiceMessage(String voiceNote, long duration, String param) {
        if (null != interactor) {
            // A voice comment is sent with no text or links, and only the voice note and its
            // duration are passed on; param is not forwarded.
            interactor.createComment(null, null, voiceNote, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment todoComment) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void uploadFile(BinderFolder targetFolder, final String filePath) {
        // A null or empty path returns early, before any file access.
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }
        if (mFileImportInteractor != null) {
            File localFile = new File(filePath);
            // The upload name is the last path segment; for example, "/storage/docs/plan.pdf"
            // gives "plan.pdf".
            String name = localFile.getName();
            // The large-file dialog is dismissed on both outcomes, and errors also get their own
            // dialog. The value returned by uploadResourceFile goes to handleCreateFileResponse in
            // the base class.
            handleCreateFileResponse(mFileImportInteractor.uploadResourceFile(null, filePath, name, true, new Interactor.Callback() {

                @Override
                public void onCompleted(Object response) {
                    Log.i(TAG, "uploadResourceFile onCompleted");
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, message);
                    }
                }
            }));
        }
    }

    @Override
    protected void createAttachments(List<BinderFile> binderFileList, List<BinderPage> binderPageList) {
        if(null != interactor){
            List<EntityBase> refs = new ArrayList<>();
            if (binderFileList != null && !binderFileList.isEmpty()) {
                for (BinderFile file : binderFileList) {
                    refs.add(file);
                }
            }
            if(binderPageList != null && !binderPageList.isEmpty()){
                for (BinderPage page : binderPageList) {
                    refs.add(page);
                }
            }
            // When both inputs are empty, the interactor is never called.
            if(refs.isEmpty()){
                Log.e(TAG, "Todo createAttachments refs can not be null");
                return;
            }

            interactor.createReferences(refs, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Todo createAttachments onCompleted called with: response = {}", aVoid);
                }

                @Override
                public void onError(int errorCode, String s) {
                    Log.e(TAG, "Todo createAttachments onError called with: errorCode = {}, message = {}", errorCode, s);
                }
            });
        }
    }

    public void updateTodoComment(BinderFeed item, String message, List<String> webLinks) {
        // A null feed item is ignored. Otherwise the comment attached to the feed item is updated
        // with the new text and links, and the result is only logged.
        if (item == null) {
            return;
        }

        interactor.updateComment(item.getTodoComment(), message, webLinks, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void todoComment) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public void deleteTodoComment(BinderFeed item) {
        // The comment attached to the feed item is deleted, and the result is only logged.
        if (item == null) {
            return;
        }

        interactor.deleteComment(item.getTodoComment(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void assignTo(UserObject newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, mBaseObject);
        if (interactor != null && mBaseObject != null) {
            // The assignee counts as changed in two cases: unassigning (new is null, current is
            // not) or a new user not equal to the current one by UserObject.equals. For example,
            // null to null is unchanged, so no request is sent.
            boolean changed = ((newAssignee == null) && (mBaseObject.getAssignee() != null)) ||
                ((newAssignee != null) && (!newAssignee.equals(mBaseObject.getAssignee())));

            Log.i(TAG, "assignTo: changed={}", changed);
            if (changed) {
                interactor.assignTo(newAssignee, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "assignTo: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "assignTo: errorCode={}, message={}", errorCode, message);
                    }
                });
            }
            return;
        }
        Log.i(TAG, "assignTo: assignee is not changed!");
    }

    @Override
    public void setRemindMe(long timeInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
        // Any time value is passed straight to the interactor, and results are only logged.
        if (interactor != null) {
            interactor.setReminderMe(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "setRemindMe: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setRemindMe: errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            Log.w(TAG, "setRemindMe: remind date is not changed!");
        }
    }

    @Override
    public void setDueDate(long timeInMillis) {
        if(null != interactor){
            final TodoDetailsPresenterImpl presenter = this;
            // Success hides progress on the presenter, while an error is only logged.
            interactor.setDueDate(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    presenter.hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void updateTodoName(String name, List<String> webLinks) {
        if(null != interactor){
            // Only the name reaches the interactor, and success needs no view work here.
            interactor.updateName(name, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateName errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void updateTodoDes(String des) {
        if(null != interactor){
            interactor.updateNote(des, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateNote errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * This must be called before the binder finishes loading to take effect, because
     * onBinderLoadSuccess reads the flag once.
     */
    public void setFromMytodoList(boolean fromTodoList) {
        this.fromMyTodoList = fromTodoList;
    }
}
