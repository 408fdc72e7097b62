package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

public class TodoListPresenterImpl extends MyTodoListPresenterImpl
        implements BinderTodoListInteractor.OnBinderTodoCallback, TodoListPresenter {
    private static final String TAG2 = TodoListPresenterImpl.class.getSimpleName();
    private BinderTodoListInteractor todoListInteractor;
    private UserBinder userBinder;
    private BinderInteractor binderInteractor;

    /**
     * Supplies the profile interactor that the superclass obtains through this factory method.
     */
    @Override
    final TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(UserBinder userBinder) {
        this.userBinder = userBinder;
        todoListInteractor = new BinderTodoListInteractorImpl();
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void cleanup() {
        // The view is cleared first so callbacks still arriving from interactors skip the view;
        // nulling the binder interactor also makes canWrite return false.
        mView = null;
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(TodoListView todoListView) {
        mView = todoListView;

        BinderObject obj = new BinderObject();
        obj.setObjectId(userBinder.getBinderId());
        // This presenter receives the later create, update and delete notifications.
        todoListInteractor.init(obj, this);

        // Progress stays visible until the subscription completes or fails.
        showProgress();
        todoListInteractor.subscribe(new Interactor.Callback<List<AbsTodo>>() {

            @Override
            public void onCompleted(List<AbsTodo> response) {
                Log.i(TAG2, "onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    // The response is passed as is; showTodoList treats null as an empty list.
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG2, "onError called with: errorCode = {}, message = {}", errorCode,
                        errorMessage);

                hideProgress();
                showError(errorMessage);
            }
        });

        binderInteractor.init(new BinderInteractor.OnBinderCallback() {

            @Override
            public void onBinderLoadFailed(int er, String message) {

            }

            @Override
            public void onBinderLoadSuccess(boolean isJustUpdated) {
                // Once the binder is loaded its write access is known, so the view updates its
                // read-only state and empty view.
                if (mView != null) {
                    mView.updateViewsAfterRoleChange(canWrite());
                }
                // Subscribing to members makes later role changes arrive through
                // onBinderMembersUpdated.
                binderInteractor.subscribeMembers(null);
            }

            @Override
            public void onBinderLoadError(int errorCode, String message) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timeStamp) {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                if (mView != null) {
                    // Member changes can change the current user's role, so write access is
                    // recomputed.
                    mView.updateViewsAfterRoleChange(canWrite());
                }
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int er, String message) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }
        });
        // Starts the binder load whose result reaches the callback registered above.
        binderInteractor.load(userBinder, null);
    }

    @Override
    public void onTodoListCreated(List<AbsTodo> todoList) {
        Log.i(TAG2, "onTodoListCreated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListCreated(todoList);
        }
    }

    @Override
    public void onTodoListUpdated(List<AbsTodo> todoList) {
        Log.i(TAG2, "onTodoListUpdated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListUpdated(todoList);
        }
    }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todoList) {
        Log.i(TAG2, "onTodoListDeleted called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListDeleted(todoList);
        }
    }

    @Override
    public void reorderTodo(AbsTodo moveTodo, AbsTodo nextTodo) {
        Log.i(TAG2, "reorderTodo called with: moveTodo = {}, nextTodo = {}", moveTodo, nextTodo);

        // Errors are logged and shown; any local order change is not rolled back here.
        todoListInteractor.moveTodo(moveTodo, nextTodo, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void nothing) {
                Log.i(TAG2, "onCompleted called with: response = {}", nothing);
            }

            @Override
            public void onError(int er, String message) {
                Log.e(TAG2, "onError called with: errorCode = {}, message = {}", er, message);
                // The error message is shown to the user, while the adapter keeps the order the
                // drag produced.
                showError(message);
            }
        });
    }

    @Override
    public void onTodoDetailClosed() {
        // Posts bus event 109 with arg_start_from_tag set to 2, the same argument the click event
        // carries.
        ActionEvent actionEvent = new ActionEvent(109);
        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(args);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void onTodoClicked(AbsTodo todo) {
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(userBinder.getBinderId(), "ChatController");
        if (controller != null && controller.getOpenTodoActionListener() != null) {
            controller.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
            return;
        }

        ActionEvent actionEvent = new ActionEvent(108);
        actionEvent.setTag(todo);
        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(args);
        BusProvider.getInstance().post(actionEvent);
        if (mView != null) {
            mView.openTodoDetail(todo);
        }
    }

    @Override
    public boolean canWrite() {
        // Without a binder interactor, before initialize or after cleanup, the user is treated as
        // unable to write.
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }
        return false;
    }
}
