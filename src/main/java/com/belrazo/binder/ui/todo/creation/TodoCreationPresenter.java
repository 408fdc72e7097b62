package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import java.util.List;

public interface TodoCreationPresenter extends MvpPresenter<TodoCreationView, UserBinder> {

    void addTodo(String name, List<String> mentionedUserIds);

    boolean canWrite();
}
