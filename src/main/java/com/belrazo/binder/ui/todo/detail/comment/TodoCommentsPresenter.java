package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoCommentsPresenter extends MvpPresenter<TodoCommentsView, BinderTodo> {

    void createComment(String comment);

    void updateComment(BinderComment comment, String updateContent);

    void deleteComment(BinderComment comment);
}
