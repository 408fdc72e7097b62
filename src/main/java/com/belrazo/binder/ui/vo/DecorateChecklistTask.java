/*
 * Wraps a checklist task for an editing list and tags it as normal, to be added or to be deleted.
 * It keeps an editable copy of the task's name and completed flag. initTask copies those two
 * values from the task, later edits go to the copies, and isChanged compares them with the task.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.ChecklistTask;

import java.util.List;

public class DecorateChecklistTask {
    public static final int TYPE_TASK_NORMAL = 0; //正常的task
    public static final int TYPE_TASK_ADD = 1; //即将新增的task
    public static final int TYPE_TASK_DELETE = 2; //即将删除的task
    private int type = TYPE_TASK_NORMAL;
    private ChecklistTask task;
    private List<String> mentionedUserIds;
    private String taskName;
    private boolean completed = false;

    public DecorateChecklistTask() {
    }

    public DecorateChecklistTask(int type) {
        this.type = type;

    }

    public DecorateChecklistTask(ChecklistTask task) {
        initTask(task);
    }

    public static DecorateChecklistTask wrap(ChecklistTask task) {
        return new DecorateChecklistTask(task);
    }

    /**
     * Needs a non-null task, since its name and completed flag are read right away.
     */
    public void initTask(ChecklistTask task) {
        this.task = task;
        this.taskName = task.getName();
        this.completed = task.isCompleted();
    }

    public ChecklistTask getTask() {
        return task;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCompleted() {
        // With a task attached, the task's own flag wins, so setCompleted shows up only through
        // isChanged. The local flag answers only for entries without a task.
        return task != null ? task.isCompleted() : completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public List<String> getMentionedUserIds() {
        return mentionedUserIds;
    }

    public void setMentionedUserIds(List<String> mentionedUserIds) {
        this.mentionedUserIds = mentionedUserIds;
    }

    public String getTaskName() {
        return taskName == null ? "" : taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public boolean isChanged() {
        // Example: a task named Buy and renamed through setTaskName to Buy milk reports true.
        // TextUtils.equals treats two nulls as equal.
        boolean changed = !TextUtils.equals(taskName, getTask().getName()) ||
                completed != getTask().isCompleted();

        return changed;
    }
}
