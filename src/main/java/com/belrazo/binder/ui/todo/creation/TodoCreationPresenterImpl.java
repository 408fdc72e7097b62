/*
 * Backs the to-do creation view for one binder. initialize builds a to-do list interactor tied to
 * the binder, plus a binder interactor. onViewCreate loads the binder; on success it subscribes to
 * members and fetches bots to feed the view's mention list, then refreshes the input's visibility.
 * Member updates also trigger that refresh. addTodo sends the new to-do through the list
 * interactor and surfaces only errors. cleanup releases both interactors, after which canWrite
 * returns false.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.List;

public class TodoCreationPresenterImpl extends MvpPresenterBase<TodoCreationView, UserBinder> implements TodoCreationPresenter {
    private final static String TAG = TodoCreationPresenterImpl.class.getSimpleName();

    private BinderTodoListInteractor todoListInteractor;
    BinderInteractor binderInteractor;

    private UserBinder userBinder;

    /**
     * Must run before onViewCreate and addTodo, both of which use the interactors created here.
     */
    @Override
    public void initialize(UserBinder data) {
        userBinder = data;
        todoListInteractor = new BinderTodoListInteractorImpl();
        todoListInteractor.init(userBinder.getInnerBinder(), null);

        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(TodoCreationView view) {
        super.onViewCreate(view);
        // The callback is set up first, and load at the end of this method starts the binder
        // loading.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean synced) {
                // The interactor may already be null if cleanup ran before the binder finished
                // loading.
                if (binderInteractor != null) {
                    binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                        @Override
                        public void onCompleted(List<BinderMember> response) {
                            // Callbacks can arrive after the view is gone, so each one checks
                            // mView before using it.
                            if (mView != null) {
                                mView.reloadBinderMembers(response);
                            }
                        }

                        // Member and bot failures are ignored; the mention list simply lacks those
                        // entries.
                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                    binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {

                        @Override
                        public void onCompleted(List<Bot> response) {
                            if (mView != null) {
                                mView.reloadBots(response);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                }
                // Visibility is refreshed on every successful load, even when the interactor was
                // already cleaned up.
                if (mView != null) {
                    mView.updateViews();
                }
            }

            // Load failures leave the view untouched; updateViews is not called, so the input
            // keeps the visibility it got from its layout.
            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onBinderLoadError(int errorCode, String errorMsg) {

            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderUpToDateFailed(int code, String errMsg) {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long activity) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            // Only member updates trigger a refresh here; created or deleted members do not reload
            // the mention list.
            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange();
                }
            }
        });
        binderInteractor.load(userBinder, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The null checks and nulling make cleanup safe to repeat, and afterwards canWrite returns
        // false.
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
    public void addTodo(String name, List<String> mentionedUserIds) {
        // Captured so the anonymous callback can call showError on this presenter.
        TodoCreationPresenterImpl presenter = this;
        Log.i(TAG, "addTodo called with: name = {}", name);
        todoListInteractor.createTodo(name, null, mentionedUserIds, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo response) {
                // Success is only logged; the view has already cleared its input.
                Log.i(TAG, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                // The server's error message is shown to the user as is, after the code and
                // message are logged.
                presenter.showError(errorMsg);
            }
        });
    }

    @Override
    public boolean canWrite() {
        return binderInteractor != null ? binderInteractor.canWrite() : false;
    }
}
