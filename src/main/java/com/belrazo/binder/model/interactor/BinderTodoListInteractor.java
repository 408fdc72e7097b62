package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import java.util.List;

public interface BinderTodoListInteractor extends Interactor {

    void init(BinderObject binderObject, OnBinderTodoCallback callback);

    void cleanup();

    void subscribe(Interactor.Callback<List<AbsTodo>> listCallback);

    void retrieveAllTodoList(Interactor.Callback<List<AbsTodo>> listCallback);

    void retrieveOpenedTodoList(Interactor.Callback<List<AbsTodo>> listCallback);

    void retrieveCompletedTodoList(Interactor.Callback<List<AbsTodo>> listCallback);

    void createTodo(String title, String note, List<String> invitees, Interactor.Callback<BinderTodo> todoCallback);

    void moveTodo(AbsTodo todo, AbsTodo beforeTodo, Interactor.Callback<Void> moveCallback);

    void moveTodo(BinderTodo todos, UserBinder binder, Interactor.Callback<Void> moveCallback);

    interface OnBinderTodoCallback {
        void onTodoListCreated(List<AbsTodo> todoList);

        void onTodoListUpdated(List<AbsTodo> todoList);

        void onTodoListDeleted(List<AbsTodo> todoList);
    }
}
