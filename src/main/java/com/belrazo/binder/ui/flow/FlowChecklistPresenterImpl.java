/*
 * Drives a flow's checklist screen: it loads the flow's checklists, shows only the last one with
 * its tasks, runs create, update and delete edits through a BinderFlowInteractor, and passes the
 * interactor's change notifications on to the view. Calls must come in order: initialize registers
 * on the event bus and builds the interactor, onViewCreate starts loading, and cleanup releases
 * both. Batched edits share the pendingEdits counter, and every callback from getEditCallback
 * reports to the view once that counter falls to zero. Template data arriving on the Otto bus is
 * forwarded to the view as well.
 */
package com.belrazo.binder.ui.flow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as both the checklist and task change callback for the interactor, since initialize passes
 * itself twice to init.
 */
public class FlowChecklistPresenterImpl extends MvpPresenterBase<FlowChecklistView, BinderFlow> implements BinderFlowInteractor.OnChecklistTaskCallback, BinderFlowInteractor.OnFlowChecklistCallback, FlowChecklistPresenter {
    static final String logTag = FlowChecklistPresenterImpl.class.getSimpleName();
    private BinderFlowInteractor interactor;
    /**
     * Checklist currently shown; change notifications match against it by object identity, and
     * null means nothing is shown.
     */
    private BinderChecklist checklist;
    /**
     * Stays null until the template subscription completes, and stays null if that subscription
     * fails.
     */
    private List<ChecklistTemplate> checklistTemplates;

    /**
     * Counts edit requests sent but not yet answered. Each is counted before the interactor call
     * starts and uncounted in getEditCallback. It is shared by every edit batch, so overlapping
     * batches report only when all of them are done.
     */
    private AtomicInteger pendingEdits = new AtomicInteger(0);

    @Override
    public void initialize(BinderFlow obj) {
        // Registration comes before the null check, so the unregister in cleanup is balanced even
        // when there is no flow and no interactor.
        BusProvider.getInstance().register(this);
        if (null == obj) {
            return;
        }
        interactor = new BinderFlowInteractorImpl();
        interactor.init(obj, null, null, this, this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        // Clearing the shown checklist and templates keeps later identity checks from matching
        // stale objects.
        checklist = null;
        checklistTemplates = null;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(@NonNull FlowChecklistView view) {
        super.onViewCreate(view);
        mView = view;
        // Checklists load first; templates are only cached for the duplicate-name check in
        // createCheckList, so their errors are ignored.
        loadChecklists();
        if (null != interactor) {
            interactor.subscribeChecklistTemplates(new Interactor.Callback<List<ChecklistTemplate>>() {
                @Override
                public void onCompleted(List<ChecklistTemplate> checklistTemplates) {
                    FlowChecklistPresenterImpl.this.checklistTemplates = checklistTemplates;
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        }
    }

    @Override
    public void reload() {
        Log.i(logTag, "reload");
        loadChecklists();
    }

    private void loadChecklists() {
        Log.i(logTag, "subscribeChecklists");
        if (null != interactor) {
            showProgress();
            interactor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
                @Override
                public void onCompleted(List<BinderChecklist> checklists) {
                    // With no checklists, the shown checklist is cleared and the view gets nulls
                    // for both checklist and tasks, so it can show an empty state.
                    if (null == checklists || checklists.isEmpty()) {
                        checklist = null;
                        hideProgress();
                        if (mView != null) {
                            mView.setChecklistAndTasks(null, null);
                        }
                        return;
                    }


                    // Only the last element is shown, taken as the latest; earlier checklists are
                    // never loaded into the view.
                    BinderChecklist latestChecklist = checklists.get(checklists.size() - 1);
                    checklist = latestChecklist;

                    Log.i(logTag, "subscribeChecklistTasks");
                    if (null != interactor) {
                        showProgress();
                        // Tasks are requested for the local latestChecklist rather than the field,
                        // so the view receives the checklist that these tasks belong to.
                        interactor.subscribeChecklistTasks(latestChecklist, new Interactor.Callback<List<ChecklistTask>>() {
                            @Override
                            public void onCompleted(List<ChecklistTask> checklistTasks) {
                                hideProgress();
                                if (mView != null) {
                                    mView.setChecklistAndTasks(latestChecklist, checklistTasks);
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Log.e(logTag, "subscribeChecklistTasks errorCode = {}, message = {}", errCode, errMsg);
                                hideProgress();
                            }
                        });
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(logTag, "subscribeChecklists errorCode = {}, message = {}", errCode, errMsg);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
    }

    @Override
    public void createCheckList(@NonNull String name, @Nullable List<String> assigneeIds, @Nullable final List<DecorateChecklistTask> subTasks) {
        if (interactor != null) {
            showProgress();
            interactor.createCheckList(name, assigneeIds, new Interactor.Callback<BinderChecklist>() {
                @Override
                public void onCompleted(BinderChecklist checklist) {
                    // With no subtasks the batch is finished as soon as the checklist exists, so
                    // success is reported directly without touching pendingEdits.
                    if (subTasks == null || subTasks.isEmpty()) {
                        hideProgress();
                        if (mView != null) {
                            mView.onEditSuccess();
                        }
                        return;
                    }
                    // Each subtask is counted before its add starts, so with three subtasks the
                    // counter reaches 3 and only the third completion brings it to 0 and reports
                    // success.
                    if (null != checklist && null != subTasks && !subTasks.isEmpty()) {
                        for (DecorateChecklistTask dec : subTasks) {
                            pendingEdits.incrementAndGet();
                            addTask(checklist, dec);
                        }
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(logTag, "createCheckList errorCode = {}, message = {}", errCode, errMsg);
                    hideProgress();
                }
            });
        }

        // Template saving starts right after the checklist request is sent, without waiting for
        // its result. It is skipped when a cached template already has this name, for example if
        // "Onboarding" is already a template.
        if (!TextUtils.isEmpty(name)) {
            boolean isSameNameTemplateExisted = checklistTemplates != null && checklistTemplates.stream().anyMatch(binderChecklistTemplate -> TextUtils.equals(binderChecklistTemplate.getName(), name));
            if (!isSameNameTemplateExisted) {
                String[] taskNames = null;
                // taskNames stays null when there are no subtasks, so the template is created with
                // a name only.
                if (subTasks != null && !subTasks.isEmpty()) {
                    taskNames = new String[subTasks.size()];
                    for (int i = 0; i < subTasks.size(); i++) {
                        String taskName = subTasks.get(i).getTaskName();
                        taskNames[i] = taskName;
                    }
                }
                if (interactor != null) {
                    // Template results are ignored; a failure here does not affect the checklist
                    // edit outcome.
                    interactor.createChecklistTemplate(name, taskNames, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {

                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void deleteChecklist(BinderChecklist checklist) {
        if (null != interactor && null != checklist) {
            // No progress is shown for deletes, and a failure is only logged, so the view hears
            // only about success.
            interactor.deleteChecklist(checklist, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (mView != null) {
                        mView.onDeleteSuccess();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(logTag, "deleteChecklist errorCode = {}, message = {}", errCode, errMsg);
                }
            });
        }
    }

    @Override
    public void updateCheckListAndSubTask(@NonNull BinderChecklist checklistParam, @Nullable String name,
                                          @Nullable List<String> assigneeIds,
                                          @Nullable List<DecorateChecklistTask> addSubTasks,
                                          @Nullable List<DecorateChecklistTask> updateSubTasks,
                                          @Nullable List<DecorateChecklistTask> deleteSubTasks) {

        // Returns only when both the checklist and the name are missing.
        if (checklistParam == null && TextUtils.isEmpty(name)) {
            return;
        }
        // The checklist itself is updated only when the name differs. assigneeIds travel with this
        // call alone, so a changed assignee list under an unchanged name is not sent.
        if (!TextUtils.equals(checklistParam.getName(), name)) {
            pendingEdits.incrementAndGet();
            if (interactor != null) {
                showProgress();
                interactor.updateChecklist(checklistParam, name, assigneeIds, getEditCallback());
            }
        }

        if (addSubTasks != null && !addSubTasks.isEmpty()) {
            for (DecorateChecklistTask dec : addSubTasks) {
                pendingEdits.incrementAndGet();
                addTask(checklistParam, dec);
            }
        }
        if (updateSubTasks != null && !updateSubTasks.isEmpty()) {
            for (DecorateChecklistTask dec : updateSubTasks) {
                pendingEdits.incrementAndGet();
                updateChecklistTask(dec);
            }
        }
        if (deleteSubTasks != null && !deleteSubTasks.isEmpty()) {
            for (DecorateChecklistTask dec : deleteSubTasks) {
                pendingEdits.incrementAndGet();
                deleteChecklistTask(checklistParam, dec);
            }
        }
        // When no request was counted, and no earlier batch is still pending, nothing will call
        // back, so success is reported here.
        if (pendingEdits.get() == 0) {
            if (mView != null) {
                mView.onEditSuccess();
            }
        }
    }

    /**
     * Callers count the request in pendingEdits before calling this.
     */
    private void addTask(BinderChecklist checklist, DecorateChecklistTask dec) {
        if (interactor != null) {
            showProgress();
            interactor.createChecklistTask(checklist, dec.getTaskName(), dec.getMentionedUserIds(), getEditCallback());
        }
    }

    @Override
    public void updateChecklistTask(@NonNull DecorateChecklistTask dec) {
        if (interactor != null) {
            showProgress();
            interactor.updateChecklistTask(dec.getTask(), dec.getTaskName(), dec.getMentionedUserIds(), dec.isCompleted(), getEditCallback());
        }
    }

    @Override
    public void deleteChecklistTask(@NonNull BinderChecklist checklist, @NonNull DecorateChecklistTask decoratedChecklistTask) {
        if (interactor != null) {
            showProgress();
            interactor.deleteChecklistTask(checklist, decoratedChecklistTask.getTask(), getEditCallback());
        }
    }

    @NonNull
    protected Interactor.Callback<Void> getEditCallback() {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "onCompleted called with: response = {}", response);
                // The check is <= 0 rather than == 0, so a call not counted beforehand still ends
                // the batch. With two edits, the first completion leaves 1 and nothing happens;
                // the second leaves 0 and success is reported.
                if (pendingEdits.decrementAndGet() <= 0) {
                    hideProgress();
                    if (mView != null) {
                        mView.onEditSuccess();
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(logTag, "onError called with: errorCode = {}, message = {}", errCode, errMsg);
                // Every failed edit shows its message, but the final view outcome comes from
                // whichever callback brings the counter to zero. If the first of two fails and the
                // second succeeds, onEditSuccess is still called.
                showError(errMsg);
                if (pendingEdits.decrementAndGet() <= 0) {
                    hideProgress();
                    if (mView != null) {
                        mView.onEditFailed();
                    }
                }
            }
        };
    }

    @Override
    public void onChecklistsCreated(List<BinderChecklist> checklistList) {
        Log.i(logTag, "onChecklistsCreated");
        // only reload if no checklist is shown yet
        if (checklist == null) {
            reload();
        }
    }

    @Override
    public void onChecklistsUpdated(List<BinderChecklist> checklistList) {
        Log.i(logTag, "onChecklistsUpdated");
        // Matching uses ==, so it works only when the interactor hands back the same instance that
        // loadChecklists stored.
        for (BinderChecklist cl : checklistList) {
            // we are following same checklist
            if (cl == this.checklist) {
                // we just notify the checklist updated to update UI, no data
                if (mView != null) {
                    mView.notifyChecklistUpdated();
                }
            }
        }
    }

    @Override
    public void onChecklistsDeleted(List<BinderChecklist> checklistList) {
        Log.i(logTag, "onChecklistsDeleted");
        for (BinderChecklist cl : checklistList) {
            // the followed checklist was deleted
            if (cl == this.checklist) {
                // Clearing the field means the next onChecklistsCreated will reload and show a new
                // checklist.
                this.checklist = null;
                if (mView != null) {
                    mView.notifyChecklistDeleted();
                }
            }
        }
    }

    @Override
    public void onChecklistTasksCreated(List<ChecklistTask> tasks) {
        Log.i(logTag, "onChecklistTasksCreated");

        if (mView != null) {
            // Tasks are passed on unfiltered; the view receives them whether or not they belong to
            // the shown checklist.
            mView.notifyChecklistTaskAdded(tasks);
        }
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> tasks) {
        Log.i(logTag, "onChecklistTasksUpdated");
        if (mView != null) {
            mView.notifyChecklistTaskUpdated(tasks);
        }
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> tasks) {
        Log.i(logTag, "onChecklistTasksDeleted");

        if (mView != null) {
            mView.notifyChecklistTaskDeleted(tasks);
        }
    }

    @Override
    public void completedChecklistTask(@NonNull DecorateChecklistTask checkListSubTask, boolean isCompleted) {
        if (interactor != null) {
            showProgress();
            // Only the completion flag is sent, with null name and assignees. The request sits
            // outside pendingEdits, so it never triggers onEditSuccess or onEditFailed.
            interactor.updateChecklistTask(checkListSubTask.getTask(), null, null, isCompleted, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    hideProgress();
                    Log.e(logTag, "completedChecklistTask onError: errorCode = {}, message = {}", errCode, errMsg);
                }
            });
        }
    }


    @Override
    public void createSubTask(@NonNull BinderChecklist checklist, @NonNull String taskName, @Nullable List<String> assigneeIds) {
        if (interactor != null) {
            showProgress();
            // A single task added outside the edit batch: only progress is toggled, and failures
            // are not reported to the view.
            interactor.createChecklistTask(checklist, taskName, assigneeIds, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Otto delivers events here only between the register in initialize and the unregister in
     * cleanup.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // event whose source is a ChecklistTemplate
            case 196:
                // The cast assumes that events with this id always carry a ChecklistTemplate as
                // their source; any other source type would throw here.
                ChecklistTemplate checklistTemplate = (ChecklistTemplate) event.getSource();
                if (mView != null && checklistTemplate != null) {
                    mView.setTemplateData(checklistTemplate);
                }
                break;
        }
    }
}
