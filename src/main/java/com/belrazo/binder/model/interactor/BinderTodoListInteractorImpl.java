package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.TodoFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderTodoListInteractorImpl implements BinderTodoListInteractor {
    private final static String TAG = BinderTodoListInteractorImpl.class.getSimpleName();
    private MxBinderSdk binderSdk;
    private BinderObject binderObject;
    /**
     * Key of the active subscription listener, also used as the subscribe request's id so replies
     * reach that listener; null or empty means there is no subscription.
     */
    private String subscribeId;
    /**
     * Receiver for pushed created, updated and deleted changes; cleanup sets it to null, so pushes
     * that arrive afterwards pass the null check and are dropped.
     */
    private OnBinderTodoCallback callback;

    // Cache todos
    private Map<String, AbsTodo> todoCache = new HashMap<String, AbsTodo>();

    ///////////////////////////////////////////////////////////////////////////
    // Standard Interactor Methods
    ///////////////////////////////////////////////////////////////////////////
    public BinderTodoListInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject binderObject, OnBinderTodoCallback callback) {
        // Every request built later reads binderObject.getObjectId(), so until this runs those
        // methods would dereference a null binderObject.
        this.binderObject = binderObject;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        // The listener is unregistered before the callback is cleared.
        unsubscribe();
        this.callback = null;
    }

    @Override
    public void subscribe(final Interactor.Callback<List<AbsTodo>> listCallback) {
        // Dropping any earlier subscription first keeps at most one listener registered per
        // instance, so a second subscribe call replaces the first one instead of adding to it.
        unsubscribe();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A fresh UUID is both the listener key and, below, the request id that ties the long
        // request's replies to this listener.
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String subId) {
                // onExecute handles the list result and sends it to the one-shot listCallback, not
                // to the init callback.
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<AbsTodo> todos = new ArrayList<AbsTodo>();
                    // A missing "data" array gives an empty list passed to onCompleted, not an
                    // error.
                    String[] todoIds = resp.stringArrayValueWithKey("data");
                    if (todoIds != null) {
                        for (String todoId : todoIds) {
                            AbsTodo todo = todoCache.get(todoId);
                            if (todo == null) {
                                String todoType = binderSdk.getPropertyStringValue(
                                        binderObject.getObjectId(), todoId, "todo_type");
                                todo = TodoFactory.newTodo(todoType);
                                todo.setId(todoId);
                                todo.setObjectId(binderObject.getObjectId());
                                todoCache.put(todoId, todo);
                            }
                            todos.add(todo);
                        }
                    }

                    if (listCallback != null) {
                        listCallback.onCompleted(todos);
                    }
                } else {
                    if (listCallback != null) {
                        // On failure the error code and description are passed on and the cache is
                        // left unchanged.
                        listCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse resp, String subId) {
                // Pushed changes from the subscription; a non-success push is ignored with no
                // callback.
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The lists are created only when an item of their kind appears, so they stay
                    // null otherwise.
                    List<AbsTodo> createdTodos = null;
                    List<AbsTodo> deletedTodos = null;
                    List<AbsTodo> updatedTodos = null;

                    JsonResponseData respData = resp.getDatas();
                    if (respData != null) {
                        List<JsonResponseData> items = respData.datasWithKey("todos");
                        if (items != null) {
                            for (JsonResponseData item : items) {
                                String todoId = item.stringValueWithKey("id");
                                String todoType = binderSdk.getPropertyStringValue(
                                        binderObject.getObjectId(), todoId, "todo_type");
                                String operType = item.stringValueWithKey("operation");
                                // For ADD, an id already in the cache reuses that entity, so the
                                // cache never holds two objects for one id.
                                if ("ADD".equals(operType)) {
                                    AbsTodo todo = todoCache.get(todoId);
                                    if (todo == null) {
                                        todo = TodoFactory.newTodo(todoType);
                                        todo.setId(todoId);
                                        todo.setObjectId(binderObject.getObjectId());
                                        todoCache.put(todoId, todo);
                                    }
                                    if (createdTodos == null) {
                                        createdTodos = new ArrayList<AbsTodo>();
                                    }
                                    createdTodos.add(todo);
                                } else if ("DELETE".equals(operType)) {
                                    AbsTodo todo = todoCache.remove(todoId);
                                    if (todo != null) {
                                        if (deletedTodos == null) {
                                            deletedTodos = new ArrayList<AbsTodo>();
                                        }
                                        deletedTodos.add(todo);
                                    }
                                } else if ("UPDATE".equals(operType)) {
                                    AbsTodo todo = todoCache.get(todoId);
                                    if (todo != null) {
                                        if (updatedTodos == null) {
                                            updatedTodos = new ArrayList<AbsTodo>();
                                        }
                                        updatedTodos.add(todo);
                                    }
                                }
                            }
                        }
                    }

                    // Callbacks fire in the order created, updated, deleted, and each only when
                    // its list is non-empty. For example, a push with ADD x and DELETE y, where y
                    // is cached, gives onTodoListCreated([x]) and then onTodoListDeleted([y]).
                    if (callback != null) {
                        if (createdTodos != null && !createdTodos.isEmpty()) {
                            callback.onTodoListCreated(createdTodos);
                        }

                        if (updatedTodos != null && !updatedTodos.isEmpty()) {
                            callback.onTodoListUpdated(updatedTodos);
                        }

                        if (deletedTodos != null && !deletedTodos.isEmpty()) {
                            callback.onTodoListDeleted(deletedTodos);
                        }
                    }
                }
            }
        });

        // The listener is registered above, before the request goes out, so a reply that arrives
        // at once already has a handler under this id.
        req.setRequestId(subscribeId);
        req.setObjectId(binderObject.getObjectId());
        // Marked as a subscription and sent with sendLongRequest, so replies go to the listener
        // registered under the request id rather than to a one-shot response listener.
        req.setSubscribe(true);
        req.addDataItem("property", "todos");
        Log.i(TAG, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    ///////////////////////////////////////////////////////////////////////////
    // BinderTodoListInteractor Methods
    ///////////////////////////////////////////////////////////////////////////
    private void unsubscribe() {
        // Guarded on a non-empty id, and the id is cleared after unregistering, so repeated calls,
        // such as subscribe followed by cleanup, do nothing the second time.
        if (!StringUtils.isEmpty((CharSequence) subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    @Override
    public void retrieveAllTodoList(final Interactor.Callback<List<AbsTodo>> listCallback) {
        // A one-shot fetch with no filter; its result is mapped like subscribe's onExecute and
        // adds to the shared cache.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("property", "todos");
        Log.i(TAG, "retrieveAllTodoList(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<AbsTodo> todos = new ArrayList<AbsTodo>();
                    String[] todoIds = resp.stringArrayValueWithKey("data");
                    if (todoIds != null) {
                        for (String todoId : todoIds) {
                            AbsTodo todo = todoCache.get(todoId);
                            if (todo == null) {
                                String todoType = binderSdk.getPropertyStringValue(
                                        binderObject.getObjectId(), todoId, "todo_type");
                                todo = TodoFactory.newTodo(todoType);
                                todo.setId(todoId);
                                todo.setObjectId(binderObject.getObjectId());
                                todoCache.put(todoId, todo);
                            }
                            todos.add(todo);
                        }
                    }

                    if (listCallback != null) {
                        listCallback.onCompleted(todos);
                    }
                } else {
                    if (listCallback != null) {
                        listCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }


    @Override
    public void retrieveOpenedTodoList(final Interactor.Callback<List<AbsTodo>> listCallback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("property", "todos");
        // The "is_open" filter narrows the result on the server side. Entities still come from the
        // shared cache, so the same object can appear in both the full list and the open list.
        req.addFilter("is_open");
        Log.i(TAG, "retrieveOpenedTodoList(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<AbsTodo> todos = new ArrayList<AbsTodo>();
                    String[] todoIds = resp.stringArrayValueWithKey("data");
                    if (todoIds != null) {
                        for (String todoId : todoIds) {
                            AbsTodo todo = todoCache.get(todoId);
                            if (todo == null) {
                                String todoType = binderSdk.getPropertyStringValue(
                                        binderObject.getObjectId(), todoId, "todo_type");
                                todo = TodoFactory.newTodo(todoType);
                                todo.setId(todoId);
                                todo.setObjectId(binderObject.getObjectId());
                                todoCache.put(todoId, todo);
                            }
                            todos.add(todo);
                        }
                    }

                    if (listCallback != null) {
                        listCallback.onCompleted(todos);
                    }
                } else {
                    if (listCallback != null) {
                        listCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void retrieveCompletedTodoList(final Interactor.Callback<List<AbsTodo>> listCallback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("property", "todos");
        // Same flow as the open-list fetch, filtered by "is_complete" instead.
        req.addFilter("is_complete");
        Log.i(TAG, "retrieveCompletedTodoList(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<AbsTodo> todos = new ArrayList<AbsTodo>();
                    String[] todoIds = resp.stringArrayValueWithKey("data");
                    if (todoIds != null) {
                        for (String todoId : todoIds) {
                            AbsTodo todo = todoCache.get(todoId);
                            if (todo == null) {
                                String todoType = binderSdk.getPropertyStringValue(
                                        binderObject.getObjectId(), todoId, "todo_type");
                                todo = TodoFactory.newTodo(todoType);
                                todo.setId(todoId);
                                todo.setObjectId(binderObject.getObjectId());
                                todoCache.put(todoId, todo);
                            }
                            todos.add(todo);
                        }
                    }

                    if (listCallback != null) {
                        listCallback.onCompleted(todos);
                    }
                } else {
                    if (listCallback != null) {
                        listCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Deprecated
    @Override
    public void createTodo(String title, String note, List<String> invitees, final Interactor.Callback<BinderTodo> todoCallback) {
        // An empty or null title throws at once, before any request is built or sent.
        if (StringUtils.isEmpty((CharSequence) title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("name", title);
        // The note and the invitee ids are added only when present and non-empty.
        if (!StringUtils.isEmpty((CharSequence) note)) {
            req.addDataItem("note", note);
        }

        if (invitees != null && !invitees.isEmpty()) {
            req.addDataItem("mentioned_user_ids", invitees);
        }

        Log.i(TAG, "createTodo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderTodo todo = null;
                    JsonResponseData respData = resp.getDatas();
                    if (respData != null) {
                        String todoId = respData.stringValueWithKey("todo_id");
                        todo = new BinderTodo();
                        todo.setId(todoId);
                        todo.setObjectId(binderObject.getObjectId());
                    }

                    if (todoCallback != null) {
                        todoCallback.onCompleted(todo);
                    }
                } else {
                    if (todoCallback != null) {
                        todoCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveTodo(AbsTodo todo, AbsTodo beforeTodo, final Interactor.Callback<Void> moveCallback) {
        if (todo == null) {
            Log.w(TAG, "moveTodo(), <todo> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("src_todo", todo.getId());

        if (beforeTodo != null) {
            req.addDataItem("before_todo", beforeTodo.getId());
        }

        Log.i(TAG, "moveTodo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqid) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (moveCallback != null) {
                        // The callback's type is Void, so success passes null.
                        moveCallback.onCompleted(null);
                    }
                } else {
                    if (moveCallback != null) {
                        moveCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * This overload ignores all its arguments and never calls moveCallback.
     */
    @Override
    public void moveTodo(BinderTodo todos, UserBinder binder, Interactor.Callback<Void> moveCallback) {
        // No-op
    }
}
