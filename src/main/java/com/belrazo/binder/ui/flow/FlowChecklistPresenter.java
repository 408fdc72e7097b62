package com.belrazo.binder.ui.flow;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;

import java.util.List;

/**
 * The flow check list  presenter
 *
 */
public interface FlowChecklistPresenter extends MvpPresenter<FlowChecklistView, BinderFlow> {

    /**
     * delete check list
     *
     * @param checklist
     */
    public void deleteChecklist(@NonNull BinderChecklist checklist);


    /**
     * create check list and sub tasks
     *
     * @param name               - check list name
     * @param mentionedUserIds
     * @param tasks
     */
    public void createCheckList(@NonNull String name, List<String> mentionedUserIds, List<DecorateChecklistTask> tasks);

    /**
     * update check list and tasks
     *
     * @param checklist          - check list
     * @param name               - check list name
     * @param mentionedUserIds
     * @param addTasks           - add tasks
     * @param updatePublishTasks - update publish tasks
     * @param deleteTasks        - delete tasks
     */
    public void updateCheckListAndSubTask(@NonNull BinderChecklist checklist, @NonNull String name, List<String> mentionedUserIds, List<DecorateChecklistTask> addTasks, List<DecorateChecklistTask> updatePublishTasks, List<DecorateChecklistTask> deleteTasks);

    /**
     * create sub task
     *
     * @param checklist          - check list
     * @param taskName           - sub task name
     * @param mentionedUserIds
     */
    public void createSubTask(@NonNull BinderChecklist checklist, @NonNull String taskName, List<String> mentionedUserIds);

    /**
     * completed task with state
     *
     * @param task                     - check list task
     * @param completed                - completed state
     */
    public void completedChecklistTask(DecorateChecklistTask task, boolean completed);

    /**
     * delete check list task in present
     *
     * @param task
     */
    public void deleteChecklistTask(BinderChecklist checklist, DecorateChecklistTask task);

    /**
     * modify sub task
     *
     * @param task              - check list task
     */
    public void updateChecklistTask(DecorateChecklistTask task);

    /**
     * reload check list and tasks
     */
    public void reload();

}
