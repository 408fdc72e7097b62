package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * The interactor of binder todo profile
 */
public interface TodoProfileInteractor extends Interactor {
    void init(BinderTodo todo, OnTodoProfileCallback callback);

    /**
     * The three subscribe methods each deliver a list of items of one kind through their callback.
     */
    void subscribeActivities(Callback<List<BinderFeed>> callback);

    void subscribeComments(Callback<List<BinderComment>> callback);

    void subscribeReferences(Callback<List<BinderReference>> callback);

    void markFlagged(boolean flagged, Callback<Void> callback);

    void markCompleted(boolean completed, Callback<Void> callback);

    void assignTo(UserObject assignee, Callback<Void> callback);

    void updateName(String name, Callback<Void> callback);

    void updateNote(String note, Callback<Void> callback);

    void copyTodo(@NonNull UserBinder binder, Callback<Void> callback);

    void setDueDate(long date, Callback<Void> callback);

    void setReminderMe(long date, Callback<Void> callback);

    /**
     * Sets name, assignee emails, note and due date in one call, rather than through the
     * single-field methods above.
     */
    void update(String name, List<String> emails, String note, long dueDate, Callback<Void> callback);

    void deleteTodo(Callback<Void> callback);

    void cleanup();

    /**
     * A comment carries text, mention ids and optionally a file path with a duration; the created
     * comment is returned through the callback.
     */
    void createComment(String msg, List<String> mentionIds, String filePath, long duration, Callback<BinderComment> callback);

    /**
     * Both the comment and the new text are marked non-null; mentionIds may be omitted.
     */
    void updateComment(@NonNull BinderComment comment, @NonNull String msg, List<String> mentionIds, Callback<Void> callback);

    void deleteComment(@NonNull BinderComment comment, Callback<Void> callback);

    void createReferences(List<EntityBase> items, Callback<Void> callback);

    void deleteReference(BinderReference reference, Callback<Void> callback);

    /**
     * Change events arrive as lists, so one push can report several comments, attachments or
     * activities at once.
     */
    public interface OnTodoProfileCallback {
        void onTodoUpdated();

        void onTodoReminderUpdated();

        void onTodoDeleted();

        void onCommentsCreated(List<BinderComment> comments);

        void onCommentsUpdated(List<BinderComment> comments);

        void onCommentsDeleted(List<BinderComment> comments);

        void onAttachmentsUpdated(List<BinderReference> attachments);

        void onAttachmentsCreated(List<BinderReference> attachments);

        void onAttachmentsDeleted(List<BinderReference> attachments);

        void onActivitiesCreated(List<BinderFeed> activities);

        void onActivitiesDeleted(List<BinderFeed> activities);

        void onActivitiesUpdated(List<BinderFeed> activities);
    }
}
