package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoDetailPresenter extends MvpPresenter<TodoDetailView, BinderTodo> {

    void setStartFromTag(int tag);

    void setDueDate(long time);

    void setRemindMe(long time);

    void deleteAttachment(BinderReference reference);

    void completeTodo(boolean isCompleted);

    void flagTodo(boolean isFlag);

    void onDeleteClick();

    void updateName(String todoName);

    void deleteTodo();

    void onCopyOrMove(boolean copyOrMove);
}
