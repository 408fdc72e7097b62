package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoRepoImpl extends BaseToDoRepo implements TodoRepo {

    static final String TAG = TodoRepoImpl.class.getSimpleName();
    private final Chat chat;
    /**
     * Read when an event arrives rather than when init runs, so replacing or clearing it changes
     * where later events go.
     */
    BaseRepo.OnRepoChangedListener<Todo> listener;
    BinderTodoListInteractor todoListInteractor;
    /**
     * Set to true after each subscribe and back to false whenever setOnChangedListener cleans up
     * the interactor.
     */
    boolean subscribed = false;

    public TodoRepoImpl(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<Todo> listener) {
        Log.i(TAG, "setTodoEventListener() called with: eventListener = {}", listener);
        this.listener = listener;

        // Clearing the listener cleans up the interactor but keeps the object, so a later listener
        // or fetch reuses it.
        if (listener == null && todoListInteractor != null) {
            // cleanup todo list
            todoListInteractor.cleanup();
            subscribed = false;
        }

        if (listener != null) {
            // init todo list
            if (todoListInteractor != null) {
                todoListInteractor.cleanup();
                subscribed = false;
            } else {
                todoListInteractor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
            }
            loadTodoBinder(null);
        }
    }

    @Override
    public List<Todo> getList() {
        throw new UnsupportedOperationException("Use API fetchTodos() instead.");
    }

    @Override
    public void fetchTodos(ApiCallback<List<Todo>> apiCallback) {
        Log.i(TAG, "fetchTodos() called");
        // Created lazily, since the constructor builds none; a fetch made before any listener is
        // set creates it here.
        if (todoListInteractor == null) {
            todoListInteractor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
        }
        loadTodoBinder(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> result) {
                Log.i(TAG, "fetchTodos() onCompleted called.");
                List<Todo> todos = new ArrayList<>(result.size());
                for (AbsTodo absTodo : result) {
                    todos.add(new TodoImpl(absTodo));
                }
                apiCallback.onCompleted(todos);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchTodos() onError called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
        }
    }

    private void loadTodoBinder(Interactor.Callback<List<AbsTodo>> callback) {
        UserBinderUtils.loadBinder(getBinderInteractor(), this.chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                BinderObject binder = getBinderInteractor().getBinder();
                Log.e(TAG, "initBinderTodoListInteractor: loadBinder onComplete()");
                todoListInteractor.init(binder, new BinderTodoListInteractor.OnBinderTodoCallback() {
                    @Override
                    public void onTodoListCreated(List<AbsTodo> absTodoList) {
                        if (listener != null) {
                            List<Todo> todos = new ArrayList<>(absTodoList.size());
                            for (AbsTodo absTodo : absTodoList) {
                                todos.add(new TodoImpl(absTodo));
                            }
                            listener.onCreated(todos);
                        }
                    }

                    @Override
                    public void onTodoListUpdated(List<AbsTodo> absTodoList) {
                        if (listener != null) {
                            List<Todo> todos = new ArrayList<>(absTodoList.size());
                            for (AbsTodo absTodo : absTodoList) {
                                todos.add(new TodoImpl(absTodo));
                            }
                            listener.onUpdated(todos);
                        }
                    }

                    @Override
                    public void onTodoListDeleted(List<AbsTodo> absTodoList) {
                        if (listener != null) {
                            List<Todo> todos = new ArrayList<>(absTodoList.size());
                            for (AbsTodo absTodo : absTodoList) {
                                todos.add(new TodoImpl(absTodo));
                            }
                            listener.onDeleted(todos);
                        }
                    }
                });
                // A fetch always subscribes with its own callback; a load without a callback
                // subscribes only while subscribed is false. Example: setting a listener resets
                // the flag to false, so its load subscribes and sets it to true.
                if (callback != null || !subscribed) {
                    todoListInteractor.subscribe(callback);
                    subscribed = true;
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "initBinderTodoListInteractor: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                // On the listener path a binder load failure is only logged, and the listener
                // receives no event.
                if (callback != null) {
                    int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                    callback.onError(sdkErrorCode, sdkErrorMessage);
                }
            }
        });
    }
}
