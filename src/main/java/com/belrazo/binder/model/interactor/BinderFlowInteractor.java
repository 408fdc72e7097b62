package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserObject;
import java.util.List;

public interface BinderFlowInteractor extends Interactor {

    void init(BinderFlow feed, OnBinderFlowCallback callback, OnFlowActivityCallback activityCallback, OnFlowChecklistCallback checklistCallback, OnChecklistTaskCallback checklistTaskCallback);

    void subscribe(Interactor.Callback<Void> callback);

    void subscribeReferences(Interactor.Callback<List<FlowReference>> callback);

    void subscribeActivities(Interactor.Callback<List<BinderFeed>> callback);

    void subscribeChecklists(Interactor.Callback<List<BinderChecklist>> callback);

    void subscribeChecklistTasks(BinderChecklist checklist, Interactor.Callback<List<ChecklistTask>> callback);

    void subscribeChecklistTemplates(Interactor.Callback<List<ChecklistTemplate>> callback);

    void createChecklistTemplate(String name, String[] subtasks, Interactor.Callback<Void> callback);

    void deleteChecklistTemplate(ChecklistTemplate template, Interactor.Callback<Void> callback);

    void updateChecklistTemplate(ChecklistTemplate template, String name, String[] subtasks, Interactor.Callback<Void> callback);

    void sendTextMessage(String text, String mention, List<String> mentionedIDs, Interactor.Callback<Void> callback);

    void updateTextMessage(BinderComment comment, String text, String mention, List<String> mentionedIDs, Interactor.Callback<Void> callback);

    void deleteTextMessage(BinderComment comment, Interactor.Callback<Void> callback);

    void sendVoiceMessage(String voicePath, long duration, Interactor.Callback<Void> callback);

    void setBookmarked(boolean isBookmarked, Interactor.Callback<Void> callback);

    void setDueDate(long dueTime, Interactor.Callback<Void> callback);

    void makeTodo(boolean isTodo, String name, List<String> mentionedIDs, Interactor.Callback<Void> callback);

    void update(String name, List<String> mentionedIDs, String description, boolean isTodoMarked, Interactor.Callback<Void> callback);

    void createCheckList(String checklistName, List<String> mentionedIDs, Interactor.Callback<BinderChecklist> callback);

    void updateChecklist(BinderChecklist checklist, String newChecklistName, List<String> mentionedIDs, Interactor.Callback<Void> callback);

    void deleteChecklist(BinderChecklist checklist, Interactor.Callback<Void> callback);

    void createChecklistTask(BinderChecklist checklist, String taskName, List<String> mentionedIDs, Interactor.Callback<Void> callback);

    void updateChecklistTask(ChecklistTask task, String newTaskName, List<String> mentionedIDs, boolean isCompleted, Interactor.Callback<Void> callback);

    void deleteChecklistTask(BinderChecklist checklist, ChecklistTask task, Interactor.Callback<Void> callback);

    void createReferences(List<BinderFile> files, List<BinderPage> binderPages, Interactor.Callback<Void> callback);

    void deleteReference(FlowReference reference, Interactor.Callback<Void> callback);

    void uploadClipFile(BinderFolder dstFolder, String path, String name, Interactor.Callback<BinderReference> callback);

    void uploadResourceFile(BinderFolder dstFolder, String path, String name, Interactor.Callback<BinderReference> callback);

    void setCompleted(boolean isCompleted, Interactor.Callback<Void> callback);

    void setFlagged(boolean isFlagged, Interactor.Callback<Void> callback);

    void setReminderMe(long reminderTime, Interactor.Callback<Void> callback);

    void assignTo(UserObject user, Interactor.Callback<Void> callback);

    void cleanup();

    interface OnBinderFlowCallback {
        void onBinderFlowUpdated();

        void onBinderFlowDeleted();

        void onFlowTodoUpdated();

        void onFlowAttachmentsCreated(List<FlowReference> attachments);

        void onFlowAttachmentsUpdated(List<FlowReference> attachments);

        void onFlowAttachmentsDeleted(List<FlowReference> attachments);
    }

    interface OnFlowActivityCallback {
        void onActivitiesCreated(List<BinderFeed> items);

        void onActivitiesUpdated(List<BinderFeed> items);

        void onActivitiesDeleted(List<BinderFeed> items);
    }

    interface OnFlowChecklistCallback {
        void onChecklistsCreated(List<BinderChecklist> checklists);

        void onChecklistsUpdated(List<BinderChecklist> checklists);

        void onChecklistsDeleted(List<BinderChecklist> checklists);
    }

    interface OnChecklistTaskCallback {
        void onChecklistTasksCreated(List<ChecklistTask> tasks);

        void onChecklistTasksUpdated(List<ChecklistTask> tasks);

        void onChecklistTasksDeleted(List<ChecklistTask> tasks);
    }
}
