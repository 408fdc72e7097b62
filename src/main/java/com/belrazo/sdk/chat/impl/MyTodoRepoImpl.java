package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the to-dos assigned to the current user.
 */
public class MyTodoRepoImpl extends BaseToDoRepo implements MyTodoRepo {
    private final static String logTag = MyTodoRepoImpl.class.getSimpleName();

    public MyTodoRepoImpl() {
    }

    @Override
    public List<Todo> getAssignToMeTodos() {
        Log.i(logTag, "getAssignToMeTodos() called");
        // The list is final so the anonymous callback can add to it, and the same list object is
        // returned to the caller.
        final List<Todo> todos = new ArrayList<>();
        MyTodoListInteractor myTodoListInteractor = InteractorFactory.getInstance().makeMyTodoListInteractor();
        // A new interactor is created and initialized on every call; it is not kept or cleaned up
        // here.
        myTodoListInteractor.init();

        myTodoListInteractor.retrieveTodoList(new Interactor.Callback<List<AbsTodo>>(){

            @Override
            public void onCompleted(List<AbsTodo> entity) {
                for (AbsTodo absTodo : entity) {
                    Todo todo = new TodoImpl(absTodo);
                    todos.add(todo);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the failure is only logged, and the caller still gets the list, without
                // any entries added.
                Log.e(logTag, "getAssignToMeTodos: onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
        Log.i(logTag, "getAssignToMeTodos() returned: " + todos);
        return todos;
    }
}
