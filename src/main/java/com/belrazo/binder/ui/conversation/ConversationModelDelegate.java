package com.belrazo.binder.ui.conversation;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;

/**
 * What the chat asks of the conversation screen that holds it.
 */
public interface ConversationModelDelegate extends TodoDetailFragment.OnOpenTodoListener {
    void openTodoActivities(BinderTodo todo);

    void addTeamMembers(BinderObject binderObject);

    void requestPermission(@NonNull String[] permissions, int requestCode);

    void openTargetBinderAfterCopied(UserBinder targetBinder);
}
