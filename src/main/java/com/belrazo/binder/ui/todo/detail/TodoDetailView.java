package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface TodoDetailView extends MvpView {

    void showTodoDetails(BinderTodo todo);

    void showReferences(List<BinderReference> references);

    void showActivities(BinderFeed feed, int count);

    void showDeleteConfirmDialog();

    void showBinderSelectView();

    void hideTodoDetails();

    void showMoveSuccessMessage();

    void showCopySuccessMessage();

    void onViewClosed();
}
