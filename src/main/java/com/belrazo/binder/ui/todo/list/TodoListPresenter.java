package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoListPresenter extends MvpPresenter<TodoListView, UserBinder> {

    void onTodoClicked(AbsTodo todo);

    void completeTodo(AbsTodo todo, boolean isCompleted);

    void flagTodo(AbsTodo todo, boolean isFlag);

    void reorderTodo(AbsTodo target, AbsTodo to);

    boolean canWrite();

    void onTodoDetailClosed();
}
