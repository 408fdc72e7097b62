package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

public class BaseToDoRepo {
    /**
     * Uses the simple name of MyTodoRepoImpl, so log lines from this base class appear under that
     * tag.
     */
    static final String tag = MyTodoRepoImpl.class.getSimpleName();

    /**
     * Created once per instance through the factory singleton. It is used to load the binder in
     * every action and, for flows, to delete; cleanup sets it to null.
     */
    BinderInteractor binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
    protected BinderFlowInteractor binderFlowInteractor = InteractorFactory.getInstance().makeBinderFlowInteractor();

    /**
     * Returns the same interactor the actions use, or null once cleanup has run.
     */
    final BinderInteractor getBinderInteractor() {
        return binderInteractor;
    }

    public void flagTodo(Todo todo, boolean isFlagged, final ApiCallback<Void> callback) {
        Log.i(tag, "flagTodo() called with: isFlagged = {}, apiCallback = {}", isFlagged, callback);

        TodoProfileInteractor todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        // Read before loading so the anonymous callbacks can capture it as a final local.
        final AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();

        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Serves both branches below. On failure, only the converted code drives the
                // message, so the interactor's own errorMsg reaches the log but not the caller.
                Interactor.Callback markFlaggedCallback = new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        Log.i(tag, "flagTodo: success");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(tag, "flagTodo: marFlagged onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMsg);
                    }
                };

                // Chooses the interactor by the concrete entity type. Any AbsTodo that is not a
                // BinderTodo is treated as a BinderFlow, so another subtype would throw
                // ClassCastException on the cast.
                if (absTodo instanceof BinderTodo) {
                    todoProfileInteractor.init((BinderTodo) absTodo, null);
                    todoProfileInteractor.markFlagged(isFlagged, markFlaggedCallback);
                } else { //BinderFlow
                    BinderFlow binderFlow = (BinderFlow) absTodo;
                    binderFlowInteractor.init(binderFlow, null, null, null, null);
                    // update re-sends the flow's own name and note alongside the new flag, with
                    // null as the second argument.
                    binderFlowInteractor.update(binderFlow.getName(), null, binderFlow.getNote(), isFlagged, markFlaggedCallback);

                }
            }

            // Binder loading failed, so no interactor is touched. The error is converted the same
            // way as an action failure.
            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(tag, "flagTodo: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMsg);
            }
        });
    }

    /**
     * Follows the same load-then-dispatch path as flagTodo, ending in markCompleted for a
     * BinderTodo or setCompleted on the shared flow interactor.
     */
    public void completeTodo(Todo todo, boolean isCompleted, final ApiCallback<Void> callback) {
        Log.i(tag, "completeTodo() called with: isCompleted = {}, apiCallback = {}", isCompleted, callback);

        TodoProfileInteractor todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        final AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();

        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Interactor.Callback markCompletedCallback = new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        Log.i(tag, "completeTodo success");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(tag, "completeTodo: onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMsg);
                    }
                };

                if (absTodo instanceof BinderTodo) {
                    todoProfileInteractor.init((BinderTodo) absTodo, null);
                    todoProfileInteractor.markCompleted(isCompleted, markCompletedCallback);

                } else { //BinderFlow
                    BinderFlow binderFlow = (BinderFlow) absTodo;
                    binderFlowInteractor.init(binderFlow, null, null, null, null);
                    binderFlowInteractor.setCompleted(isCompleted, markCompletedCallback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(tag, "completeTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMsg);
            }
        });
    }

    /**
     * Follows the same load-then-dispatch path. A BinderFlow is removed through
     * binderInteractor.deleteTodo rather than through the flow interactor, which this method
     * leaves untouched.
     */
    public void deleteTodo(Todo todo, final ApiCallback<Void> callback) {
        Log.i(tag, "deleteTodo() called with apiCallback = {}", callback);

        TodoProfileInteractor todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        final AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();

        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Interactor.Callback deleteTodoCallback = new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        Log.i(tag, "deleteTodo success");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(tag, "deleteTodo: onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMsg);
                    }
                };

                if (absTodo instanceof BinderTodo) {
                    todoProfileInteractor.init((BinderTodo) absTodo, null);
                    todoProfileInteractor.deleteTodo(deleteTodoCallback);
                } else {
                    if (binderInteractor != null) {
                        binderInteractor.deleteTodo((BinderFlow)absTodo, deleteTodoCallback);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(tag, "deleteTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMsg);
            }
        });
    }

    /**
     * Releases each interactor once and nulls it, so a second call does nothing. Call it only
     * after the last flag, complete or delete request, since those methods read these fields.
     */
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (binderFlowInteractor != null) {
            binderFlowInteractor.cleanup();
            binderFlowInteractor = null;
        }
    }
}
