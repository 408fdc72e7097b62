package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailPresenterImpl extends MvpPresenterBase<TodoDetailView, BinderTodo>
        implements TodoProfileInteractor.OnTodoProfileCallback, TodoDetailPresenter {

    final static String TAG = TodoDetailPresenterImpl.class.getSimpleName();
    /**
     * Created in reloadTodo and nulled in cleanup. The action methods below call it directly, so
     * they must run after a reload has happened.
     */
    TodoProfileInteractor profileInteractor;
    /**
     * Compared in processEvent against the arg_start_from_tag bus argument; events carrying a
     * different value are ignored. Stays 2 unless setStartFromTag changes it.
     */
    private int startFromTag = 2;
    private BinderTodo todo;
    private String binderId;
    private String todoId;

    private BinderInteractor binderInteractor;

    boolean copyOrMove;

    static BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    public void setStartFromTag(int tag) {
        this.startFromTag = tag;
    }

    private void refreshTodoDetails() {
        if (mView != null) {
            mView.showTodoDetails(todo);
        }
    }

    /**
     * Does nothing when no view is attached. The callback checks mView again because the view can
     * be detached before results arrive. Attachment change callbacks call this again to refresh
     * the list.
     */
    private void loadReferences() {
        if (mView != null) {
            profileInteractor.subscribeReferences(
                    new Interactor.Callback<List<BinderReference>>() {
                        @Override
                        public void onCompleted(List<BinderReference> response) {
                            Log.d(TAG, "onCompleted called with: response = {}", response);
                            if (TodoDetailPresenterImpl.this.mView != null) {
                                TodoDetailPresenterImpl.this.mView.showReferences(response);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}",
                                    errorCode, message);
                            TodoDetailPresenterImpl.this.showError(message);
                        }
                    });
        }
    }

    private void loadActivities() {
        if (todo.isDeleted()) {
            return;
        }
        if (mView != null) {
            profileInteractor.subscribeActivities(
                    new Interactor.Callback<List<BinderFeed>> () {
                        @Override
                        public void onCompleted(List<BinderFeed> response) {
                            Log.d(TAG, "subscribeActivities - onCompleted called with: response = {}", response);
                            if (response != null && !response.isEmpty() && TodoDetailPresenterImpl.this.mView != null) {
                                BinderFeed feed = response.get(response.size() - 1);
                                TodoDetailPresenterImpl.this.mView.showActivities(feed, response.size());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "subscribeActivities - onError called with: errorCode = {}, message = {}", errorCode, message);
                            TodoDetailPresenterImpl.this.showError(message);
                        }
                    });
        }
    }

    private void reloadTodo() {
        if (profileInteractor != null) {
            profileInteractor.cleanup();
        }
        profileInteractor = new TodoProfileInteractorImpl();
        profileInteractor.init(todo, this);
        refreshTodoDetails();
        loadReferences();
        loadActivities();
    }

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;
        if (this.todo != null) {
            loadBinder();
        }
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoDetailView view) {
        super.onViewCreate(view);
        if (this.todo != null) {
            reloadTodo();
        }
    }

    /**
     * Nulls both interactors after cleaning them up and unregisters from the bus that initialize
     * registered on.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Progress stays shown until the interactor's callback runs.
     */
    @Override
    public void completeTodo(boolean isCompleted) {
        Log.d(TAG, "completeTodo called with: isCompleted = {}", isCompleted);
        showProgress();
        profileInteractor.markCompleted(isCompleted,
                getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void flagTodo(boolean isFlag) {
        Log.d(TAG, "flagTodo called with: isFlag = {}", isFlag);
        showProgress();
        profileInteractor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void onDeleteClick() {
        Log.d(TAG, "onDeleteClick");
        if (mView != null) {
            mView.showDeleteConfirmDialog();
        }
    }

    @Override
    public void deleteTodo() {
        showProgress();
        profileInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /**
     * Returns without a call when the time equals the current due date. For example, passing the
     * same value twice makes the second call return before showing progress.
     */
    @Override
    public void setDueDate(long time) {
        Log.d(TAG, "setDueDate called with: time = {}", time);
        if (time == todo.getDueDate()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }
        showProgress();
        profileInteractor.setDueDate(time, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /**
     * Same early return as setDueDate, but compared against the current reminder time.
     */
    @Override
    public void setRemindMe(long time) {
        Log.d(TAG, "setRemindMe called with: time = {}", time);
        if (time == todo.getReminderTime()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }
        showProgress();
        profileInteractor.setReminderMe(time, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /**
     * Uses its own callback so that, on error, progress is hidden first and then the message is
     * shown.
     */
    @Override
    public void updateName(String todoName) {
        Log.d(TAG, "updateName called with: name = {}", todoName);
        showProgress();
        profileInteractor.updateName(todoName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                TodoDetailPresenterImpl.this.hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                TodoDetailPresenterImpl.this.hideProgress();
                TodoDetailPresenterImpl.this.showError(message);
            }
        });
    }

    /**
     * Only stores the mode and opens the picker. The copy itself starts when event 110 arrives
     * carrying the chosen UserBinder.
     */
    @Override
    public void onCopyOrMove(boolean copyOrMove) {
        this.copyOrMove = copyOrMove;
        if (mView != null) {
            mView.showBinderSelectView();
        }
    }

    @Override
    public void deleteAttachment(BinderReference reference) {
        showProgress();
        profileInteractor.deleteReference(reference,
                getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /**
     * Comment changes are not shown on this screen, so all three comment callbacks are empty.
     */
    @Override
    public void onCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {

    }

    /**
     * Each activity change subscribes again through loadActivities and does not use the list
     * passed in.
     */
    @Override
    public void onActivitiesCreated(List<BinderFeed> activities) {
        Log.d(TAG, "onActivitiesCreated called with: feeds = {}", activities);
        loadActivities();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> activities) {
        Log.d(TAG, "onActivitiesUpdated called with: feeds = {}", activities);
        loadActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> activities) {
        Log.d(TAG, "onActivitiesDeleted called with: feeds = {}", activities);
        loadActivities();
    }

    /**
     * Each attachment change reloads the full reference list through loadReferences and does not
     * use the list passed in.
     */
    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsCreated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsUpdated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsDeleted called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onTodoUpdated() {
        Log.d(TAG, "onTodoUpdated");
        refreshTodoDetails();
    }

    @Override
    public void onTodoDeleted() {
        Log.d(TAG, "onTodoDeleted");
        if (TodoDetailPresenterImpl.this.mView != null) {
            TodoDetailPresenterImpl.this.mView.hideTodoDetails();
        }
        ActionEvent event = new ActionEvent(171);
        if (todo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ItemId", todoId);
            bundle.putString("BinderId", binderId);
            event.setArguments(bundle);
        }
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onTodoReminderUpdated() {
        Log.d(TAG, "onTodoReminderUpdated");
        refreshTodoDetails();
    }

    /**
     * Records the ids, replaces any earlier binder interactor and starts the load. Success arrives
     * in BinderLoadCallback, which leads to reloadTodo.
     */
    private void loadBinder() {
        binderId = todo.getBinderId();
        todoId = todo.getId();
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new BinderLoadCallback());
        binderInteractor.load(binderId, null);
    }

    /**
     * Otto delivers bus ActionEvents here. An event without the arg_start_from_tag key is handled
     * by every presenter; one that has the key is handled only when it matches startFromTag. For
     * example, a tag of 3 is dropped while startFromTag is still 2.
     */
    @Subscribe
    public void processEvent(ActionEvent event) {
        // Ignore the action events which are not for me.
        Bundle args = event.getArguments();
        if (args != null && args.containsKey("arg_start_from_tag")) {
            if (args.getInt("arg_start_from_tag") != this.startFromTag) {
                return;
            }
        }
        switch (event.getId()) {
            case 108:
                todo = (BinderTodo) event.getTag();
                loadBinder();
                break;
            case 110:
                showProgress();
                UserBinder targetBinder = (UserBinder) event.getSource();
                profileInteractor.copyTodo(targetBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.d(TAG, "onCompleted called with: response = {}", response);
                        if (TodoDetailPresenterImpl.this.copyOrMove) {
                            profileInteractor.deleteTodo(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.d(TAG, "onCompleted called with: response = {}", response);
                                    TodoDetailPresenterImpl.this.hideProgress();
                                    if (TodoDetailPresenterImpl.this.mView != null) {
                                        TodoDetailPresenterImpl.this.mView.hideTodoDetails();
                                        TodoDetailPresenterImpl.this.mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}",
                                            errorCode, message);
                                    TodoDetailPresenterImpl.this.hideProgress();
                                    TodoDetailPresenterImpl.this.showError(message);
                                }
                            });
                        } else {
                            TodoDetailPresenterImpl.this.hideProgress();
                            if (TodoDetailPresenterImpl.this.mView != null) {
                                TodoDetailPresenterImpl.this.mView.showCopySuccessMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode,
                                message);
                        TodoDetailPresenterImpl.this.hideProgress();
                        TodoDetailPresenterImpl.this.showError(message);
                    }
                });
                break;
            // A null or empty file list is ignored. Otherwise each DecoratedFile is unwrapped to
            // its source before references are created. The success callback only logs; the list
            // refreshes through the attachment change callbacks.
            case 113: {
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                if (files == null || files.isEmpty()) return;
                List attachments = new ArrayList<>(files.size());
                for (DecoratedFile file : files) {
                    attachments.add(file.getSource());
                }
                profileInteractor.createReferences(attachments,
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.d(TAG, "onCompleted called with: response = {}", response);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "onError called with: errorCode = {}, message = {}",
                                        errorCode, message);
                                showError(message);
                            }
                        });
                break;
            }
            // Cleans up the binder interactor and tells the view to close; the profile interactor
            // is left for cleanup.
            case 109: {
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
                if (mView != null) {
                    mView.onViewClosed();
                }
                break;
            }
        }
    }

    /**
     * Receives the binder load started in loadBinder. Only the success callback acts; the others
     * are empty.
     */
    final class BinderLoadCallback implements BinderInteractor.OnBinderCallback {
        @Override
        public void onBinderLoadSuccess(boolean isJoin) {
            Log.d(TAG, "onBinderLoadSuccess called with: upToDate = {}, binderId = {}",
                    isJoin, todo.getBinderId());
            // The todo's object is not the binder itself: look up the real todo in the binder's todo list by sequence
            if (!todo.getObjectId().equals(todo.getBinderId())) {
                Log.d(TAG, "Get the real binder todo now.");
                BinderTodoListInteractor interactor = createTodoListInteractor();
                // A BinderObject holding only the binder id is what scopes the list lookup to that
                // binder.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(todo.getBinderId());
                interactor.init(binderObject, null);
                interactor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {

                    @Override
                    public void onCompleted(List<AbsTodo> response) {
                        Log.d(TAG, "onCompleted called with: response = {}", response);
                        boolean isFound = false;
                        for (AbsTodo absTodo : response) {
                            if ((absTodo instanceof BinderTodo)
                                    && absTodo.getSequence() == getOuter().todo.getSequence()) {
                                getOuter().todo = (BinderTodo) absTodo;
                                isFound = true;
                                break;
                            }
                        }
                        if (isFound) {
                            reloadTodo();
                        } else {
                            Log.e(TAG, "Can't find the real BinderTodo");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            } else {
                reloadTodo();
            }
        }

        /**
         * Load failures and later binder notifications are ignored by this presenter.
         */
        @Override
        public void onBinderLoadError(int errorCode, String message) {

        }

        @Override
        public void onBinderLoadFailed(int errorCode, String errorMessage) {

        }

        @Override
        public void onBinderUpToDate() {

        }

        @Override
        public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

        }

        @Override
        public void onBinderUpdated() {

        }

        @Override
        public void onBinderDeleted() {

        }

        @Override
        public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> members) {

        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> members) {

        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> members) {

        }

        @Override
        public void onBinderThumbnailUpdated() {

        }

        @Override
        public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {

        }

        final TodoDetailPresenterImpl getOuter() {
            return TodoDetailPresenterImpl.this;
        }
    }
}
