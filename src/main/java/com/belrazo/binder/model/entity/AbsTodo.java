package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsTodo extends EntityBase {

    public static final String OLD_TODO = "old_todo";
    public static final String FLOW_TODO = "flow_todo";
    public static final String PURE_FLOW_TODO = "pure_flow_todo";
    public static final String INVALID_TODO = "invalid_todo";
    protected BinderFeed mOriginalFeed;
    private BinderMember creatorCache;
    private BinderMember assigneeCache;

    /**
     * Get the order number of this Todo, 0 if it is missing or not a number
     */

    public double getOrderNumber() {
        // Example: "3.5" gives 3.5, and "abc" gives 0. TextUtils.isEmpty makes null or "" give 0
        // without parsing.
        String orderStr = super.getProperty("order_number");
        double result = 0;
        if (!TextUtils.isEmpty(orderStr)) {
            try {
                result = Double.valueOf(orderStr);
            } catch (NumberFormatException e) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Get To Do's type, one of:
     * <ul>
     * <li>AbsTodo.OLD_TODO</li>
     * <li>AbsTodo.FLOW_TODO</li>
     * <li>AbsTodo.PURE_FLOW_TODO</li>
     * <li>AbsTodo.INVALID_TODO</li>
     * </ul>
     */
    public String getType() {
        return super.getProperty("todo_type");
    }

    public String getName() {
        return getProperty("name");
    }

    /**
     * Get the todo's note
     */

    public String getNote() {
        return getProperty("note");
    }

    /**
     * get sequence number
     */

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }

    public abstract String getBinderId();

    /**
     * Get the assignee of the todo
     */

    public BinderMember getAssignee() {
        String id = getProperty("assignee");
        if (!StringUtils.isEmpty((CharSequence) id)) {
            // The cached member is reused while the assignee id is unchanged, so repeated calls
            // return the same object. A new one is built only when the id changes.
            if (assigneeCache == null || !StringUtils.equals(assigneeCache.getId(), id)) {
                assigneeCache = new BinderMember();
                assigneeCache.setId(id);
                assigneeCache.setObjectId(mObjectId);
            }
        } else {
            // When the id fails the f.a check the cache is dropped and null is returned.
            assigneeCache = null;
        }
        return assigneeCache;
    }

    /**
     * Get the due date of this to do
     */

    public abstract long getDueDate();

    /**
     * Get my reminder time of this todo
     */
    public long getReminderTime() {
        return getPropertyLongValue("my_reminder_time");
    }

    /**
     * Returns a boolean value represents whether the todo is completed
     */
    public boolean isCompleted() {
        return getPropertyBoolValue("is_completed");
    }

    public boolean isMarked() {
        return getPropertyBoolValue("is_marked");
    }

    public BinderMember getCreator() {
        String creatorId = super.getProperty("creator");
        if (!StringUtils.isEmpty((CharSequence) creatorId)) {
            // Same caching rule as getAssignee: reuse while the creator id matches, rebuild when
            // it changes, null when the f.a check fails.
            if (creatorCache == null || !StringUtils.equals(creatorId, creatorCache.getId())) {
                creatorCache = new BinderMember();
                creatorCache.setId(creatorId);
                creatorCache.setObjectId(mObjectId);
            }
        } else {
            creatorCache = null;
        }
        return creatorCache;
    }

    public abstract boolean hasReferences();

    public abstract List getReferences();

    public abstract boolean isDeleted();

    public abstract int getCommentCount();

    public abstract long getCreatedTime();
}
