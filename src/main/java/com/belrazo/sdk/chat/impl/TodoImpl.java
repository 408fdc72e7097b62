package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

public class TodoImpl implements Todo{

    private static final String TAG = TodoImpl.class.getSimpleName();
    private final User creator;
    private final User assignee;
    private final String title;
    private final long dueTime;
    private final long createdTime;
    private final boolean flagged;
    private final boolean completed;

    public AbsTodo getAbsTodo() {
        return absTodo;
    }

    /**
     * Shared by getChat, equals, hashCode, toString and parcelling, and exposed through getAbsTodo
     * for the controller.
     */
    private final AbsTodo absTodo;
    public TodoImpl(AbsTodo absTodo) {
        this.absTodo = absTodo;
        // Creator and assignee stay null when the entity has none.
        this.creator = absTodo.getCreator()!=null?new UserImpl(absTodo.getCreator()):null;
        this.assignee = absTodo.getAssignee()!=null?new UserImpl(absTodo.getAssignee()):null;
        this.title = absTodo.getName();
        this.dueTime = absTodo.getDueDate();
        this.createdTime = absTodo.getCreatedTime();
        this.flagged = absTodo.isMarked();
        this.completed = absTodo.isCompleted();
    }

    @Override
    public User getCreator() {
        return creator;
    }

    @Override
    public User getAssignee() {
        return assignee;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getDueTime() {
        return dueTime;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public Chat getChat() {
        // Each call looks up the binder again and returns a new ChatImpl, or null when no binder
        // is found for the id.
        UserBinder binder = UserBinderUtils.getUserBinder(absTodo.getBinderId());
        return binder != null? new ChatImpl(binder) : null;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TodoImpl todo = (TodoImpl) o;
        return absTodo.equals(todo.absTodo);
    }

    @Override
    public int hashCode() {
        return absTodo.hashCode();
    }

    @Override
    public String toString() {
        return "Todo{" +
                "mCreator=" + creator +
                ", mAssignee=" + assignee +
                ", mTitle='" + title + '\'' +
                ", mDueDate=" + dueTime +
                ", mCreateDate=" + createdTime +
                ", mChat=" + absTodo.getBinderId() +
                ", mFlag=" + flagged +
                ", mCompleted=" + completed +
                '}';
    }

    // Parcelable:
    public static final Parcelable.Creator<TodoImpl> CREATOR = new Parcelable.Creator<TodoImpl>() {
        @Override
        public TodoImpl createFromParcel(Parcel in) {
            int type = in.readInt();
            String id = in.readString();
            String objectId = in.readString();
            AbsTodo absTodo;
            // Marker 0 rebuilds a BinderTodo and any other value rebuilds a BinderFlow, in step
            // with the 0 or 1 written by writeToParcel.
            if (type == 0) {
                absTodo = new BinderTodo();
            }
            else {
                absTodo = new BinderFlow();
            }
            absTodo.setId(id);
            absTodo.setObjectId(objectId);
            return new TodoImpl(absTodo);
        }

        @Override
        public TodoImpl[] newArray(int size) {
            return new TodoImpl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 0 for a BinderTodo and 1 for anything else, then the id and object id, which
        // createFromParcel reads back in the same order.
        if (absTodo instanceof BinderTodo) {
            dest.writeInt(0);
        }
        else {
            dest.writeInt(1);
        }
        dest.writeString(this.absTodo.getId());
        dest.writeString(this.absTodo.getObjectId());
    }
}
