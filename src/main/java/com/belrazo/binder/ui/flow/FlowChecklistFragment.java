/*
 * Shows one flow's checklist and its tasks, and lets the user create a new checklist, edit an
 * existing one or act on single tasks, passing each change to a FlowChecklistPresenter and
 * redrawing from its callbacks. The mode field drives the screen: TYPE_NEW when the presenter
 * reports no checklist, TYPE_NORMAL for viewing with immediate per-task actions, and TYPE_EDIT,
 * where name changes, new tasks and deletions are staged in the adapter and deletedTasks until
 * Done sends them in one update. The action bar, the right button's enabled state, field
 * visibility and the meaning of each click are all read from mode, which is assigned only in
 * setEditing and setChecklistAndTasks. The presenter is built in onCreate, bound to this view in
 * onViewCreated and cleaned up in onDestroy.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

/**
 * The flow checklist fragment
 *
 */
public class FlowChecklistFragment extends MvpFragment<FlowChecklistPresenter> implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, AlertDialogFragment.OnDismissListener, FlowChecklistAdapter.OnViewsClickListener, FlowChecklistView {

    public final static String TAG = "FlowChecklistFragment";
    private final static String DIALOG_DELETE_CONFIRMATION = "delete_checklist_confirm";
    private final static String DIALOG_DELETE_SHOW_CHECKLIST_DLG = "notify_delete_checklist_dlg";
    public final static int TYPE_NORMAL = 101;//default mode, showing check list and tasks, editing is disabled
    public final static int TYPE_NEW = 100;// creating a new checklist, editing is enabled
    public final static int TYPE_EDIT = 102;//editable mode, editing is enabled
    /**
     * Starts at 0, which matches none of the TYPE constants, until setChecklistAndTasks or
     * setEditing assigns one; until then updateActionBar changes nothing and the add-task action
     * stages tasks locally as it would outside TYPE_NORMAL.
     */
    private int mode;

    private ActionBarView actionBar;

    private LinearLayout deleteLayout;
    private LinearLayout checklistLayout;
    private ContextMenuRecyclerView taskList;
    private AutoMentionedTextView addTaskField;
    private AutoMentionedTextView checklistNameField;
    private TextView seeExistingView;
    //flow
    private BinderFlow flow;
    //normal/edit checklist
    private BinderChecklist checklist;
    //flow check list adapter
    private FlowChecklistAdapter adapter;
    /**
     * Borrowed from the target fragment in onCreate and shared by both text fields and the task
     * adapter; every use checks it for null, and getMentionedUserIds then passes null to the util.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    //store deleted tasks
    private List<DecorateChecklistTask> deletedTasks = new ArrayList<DecorateChecklistTask>();

    // request code
    public final static int REQUEST_CODE_EXIST_CHECKLIST = 101;
    //delete checklist request
    private boolean checklistDeleteRequested = false;

    /**
     * Item id for the single entry of the task context menu; onContextItemSelected matches on this
     * id and on group 19.
     */
    public final static int MENU_ID_SUB_TASK_DELETE = 1001;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Preconditions: the target fragment must be an AbsFlowDetailsFragment and the arguments
        // must hold a BinderFlowVO parcel under "BinderFlowVO", otherwise the cast or unwrap below
        // fails.
        super.onCreate(savedInstanceState);

        AbsFlowDetailsFragment flowDetailsFragment = (AbsFlowDetailsFragment) getTargetFragment();
        mentionedPeopleAdapter = flowDetailsFragment.getMentionedPeopleAdapter();

        Bundle bundle = super.getArguments();
        Parcelable vo = bundle.getParcelable("BinderFlowVO");
        this.flow = ((BinderFlowVO) Parcels.unwrap(vo)).toBinderFlow();

        // The presenter is created and given the flow here, before any view exists; it only
        // receives this view later through onViewCreate in onViewCreated.
        this.mPresenter = new FlowChecklistPresenterImpl();
        this.mPresenter.initialize(flow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seeExistingView = (TextView) view.findViewById(R.id.tv_see_existing);
        seeExistingView.setOnClickListener(this);

        addTaskField = (AutoMentionedTextView) view.findViewById(R.id.ed_add_task);
        // Editability is fixed by the "editable" argument for the life of the fragment, while mode
        // changes; a non-editable fragment never shows the add-task field or the Edit button.
        addTaskField.setEnabled(isEditable());
        addTaskField.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        addTaskField.setAdapter(mentionedPeopleAdapter);
        addTaskField.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence s) {
                // Each keystroke that triggers filtering narrows the shared people adapter, so
                // both fields and the task rows see the same filtered list.
                if (FlowChecklistFragment.this.mentionedPeopleAdapter != null) {
                    FlowChecklistFragment.this.mentionedPeopleAdapter.setFilterString(s.toString());
                }
            }
        });

        checklistLayout = (LinearLayout) view.findViewById(R.id.layout_checklist);

        checklistNameField = (AutoMentionedTextView) view.findViewById(R.id.ed_checklist_name);
        checklistNameField.setEnabled(isEditable());
        checklistNameField.setAdapter(mentionedPeopleAdapter);
        checklistNameField.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence s) {
                if (FlowChecklistFragment.this.mentionedPeopleAdapter != null) {
                    FlowChecklistFragment.this.mentionedPeopleAdapter.setFilterString(s.toString());
                }
            }
        });
        taskList = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new FlowChecklistAdapter(this, mentionedPeopleAdapter);
        adapter.setEditable(isEditable());
        taskList.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskList.setAdapter(adapter);
        // Made visible here so the name field shows for a new checklist; setChecklistAndTasks and
        // setEditing(false) hide it again once a checklist is loaded.
        checklistLayout.setVisibility(View.VISIBLE);

        deleteLayout = (LinearLayout) view.findViewById(R.id.layout_delete);
        deleteLayout.setOnClickListener(this);

        checklistNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The "see existing" link is offered only for an empty new checklist: for example,
                // in TYPE_NEW with a blank name and zero adapter items, leaving the name field
                // shows it, while typing one letter or adding one task hides it on the next focus
                // change.
                if (!hasFocus && mode == TYPE_NEW && checklistNameField.getText().length() == 0 && adapter.getItemCount() == 0) {
                    if (seeExistingView != null) seeExistingView.setVisibility(View.VISIBLE);
                } else {
                    if (seeExistingView != null) seeExistingView.setVisibility(View.GONE);
                }

            }
        });
        checklistNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit of the name so Create or Done is enabled only
                // while the name is non-blank.
                updateRightButtonState();
            }
        });
        addTaskField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done key is handled; returning false for other actions leaves them to
                // the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    String taskName = addTaskField.getText().toString();
                    if (!TextUtils.isEmpty(taskName.trim())) {
                        // In TYPE_NORMAL the task is sent to the presenter at once and appears
                        // only when the presenter reports it; in TYPE_NEW and TYPE_EDIT it is
                        // staged in the adapter and sent later with the Create or Done click.
                        if (mode == TYPE_NORMAL) {
                            if (mPresenter != null) {
                                mPresenter.createSubTask(checklist, taskName, getMentionedUserIds(taskName));
                            }
                        } else {
                            // Built the same way as template tasks in setTemplateData, so staged
                            // tasks from typing and from templates go through the same adapter
                            // path.
                            DecorateChecklistTask dtl = new DecorateChecklistTask(1);
                            dtl.setTaskName(taskName);
                            if (adapter != null) {
                                adapter.add(dtl);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        //reset add task edit field
                        addTaskField.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
        addTaskField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRightButtonState();
            }
        });

        view.findViewById(R.id.space).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taking focus onto the empty space pulls focus out of the text fields, which
                // fires the name field's focus listener; returning false lets the touch continue
                // to other handlers.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                return false;
            }
        });
        if (mPresenter != null) {
            // Bound only after every view and the adapter exist, because the presenter's callbacks
            // into this view write to them.
            mPresenter.onViewCreate(this);
        }
        // context menu for deleting a sub task
        taskList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group 19 must match the group checked in onContextItemSelected, or the delete
                // selection is ignored.
                menu.add(19, MENU_ID_SUB_TASK_DELETE, 0, ApplicationDelegate.getString(R.string.Delete));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Requesting focus on the clicked view first moves focus off the text fields, so their
        // focus listeners run before the click is handled.
        v.requestFocus();
        if (R.id.btn_right_text == v.getId()) {
            // In TYPE_NORMAL the right button reads Edit and only enters edit mode; in TYPE_NEW
            // and TYPE_EDIT it reads Create or Done and submits.
            if (mode == TYPE_NORMAL) {
                setEditing(true);
            } else {
                List<DecorateChecklistTask> addedTaskList = null;
                List<DecorateChecklistTask> updatedTaskList = null;
                String checklistName = checklistNameField.getText().toString();
                // A blank name submits nothing, but setEditing(false) below still runs, so the
                // screen returns to TYPE_NORMAL either way.
                if (!TextUtils.isEmpty(checklistName.trim())) {
                    checklistNameField.requestFocus();
                    if (mode == TYPE_NEW) {
                        if (adapter != null) {
                            addedTaskList = adapter.getAddTasks();
                        }
                        if (mPresenter != null) {
                            // attachMentionedUserIds fills each staged task's mention ids from its
                            // name and returns null for an empty list, so the presenter gets null
                            // rather than an empty list when no task was added.
                            mPresenter.createCheckList(checklistName, getMentionedUserIds(checklistName), attachMentionedUserIds(addedTaskList));
                        }
                    } else if (mode == TYPE_EDIT) {
                        if (adapter != null) {
                            addedTaskList = adapter.getAddTasks();
                            updatedTaskList = adapter.getUpdateTasks();

                            // Staged tasks are removed from the adapter before the update is sent,
                            // so they are not left as local-only rows; they reappear only through
                            // notifyChecklistTaskAdded or setChecklistAndTasks.
                            if (addedTaskList != null && !addedTaskList.isEmpty()) {
                                Iterator<DecorateChecklistTask> it = addedTaskList.iterator();
                                while (it.hasNext()) {
                                    adapter.remove(it.next());
                                }
                            }
                        }
                        if (mPresenter != null) {
                            // deletedTasks is passed by reference and setEditing(false) just below
                            // clears it, so the presenter must use the list within this call.
                            mPresenter.updateCheckListAndSubTask(checklist, checklistName, getMentionedUserIds(checklistName), attachMentionedUserIds(addedTaskList),
                                    attachMentionedUserIds(updatedTaskList), deletedTasks);
                        }
                    }
                }
                setEditing(false);
            }
        } else if (R.id.btn_left_text == v.getId()) {
            // Cancel in edit mode throws away staged changes and stays on the screen; in any other
            // mode the left button closes the fragment.
            if (mode == TYPE_EDIT) {
                discardChanges();
            } else {
                onClose();
            }
        } else if (R.id.layout_delete == v.getId()) {
            showDeleteConfirmation();
        } else if (R.id.tv_see_existing == v.getId()) {
            // jump to see exist check list fragment
            BinderFlow flow = FlowChecklistFragment.this.flow;
            if (flow != null) {
                ExistChecklistFragment existChecklistFragment = new ExistChecklistFragment();
                Bundle bundle = new Bundle();
                BinderFlowVO flowVO = new BinderFlowVO();
                flowVO.copyFrom(flow);
                Parcelable vo = Parcels.wrap(flowVO);
                bundle.putParcelable("BinderFlowVO", vo);

                UIDevice.pushFragment(getActivity(), existChecklistFragment, bundle, true, TAG);
            }
        }
        UIDevice.hideSoftKeyboard(getActivity());
    }

    public void showDeleteConfirmation() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.delete_checklist_x);
        builder.setMessage(ApplicationDelegate.getString(R.string.this_action_cannot_be_undone));

        // Passing this as the listener routes the Delete choice to onClickPositive, which tells
        // the two dialogs apart by their tags.
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        builder.show(getFragmentManager(), DIALOG_DELETE_CONFIRMATION);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if (DIALOG_DELETE_CONFIRMATION.equals(tag)) {
            if (mPresenter != null) {
                // Set before the delete call so that a notifyChecklistDeleted arriving for this
                // delete shows no "has been deleted" dialog; the close comes from onDeleteSuccess
                // instead.
                checklistDeleteRequested = true;
                mPresenter.deleteChecklist(checklist);//do actual delete
            }
        } else if (DIALOG_DELETE_SHOW_CHECKLIST_DLG.equals(tag)) {

        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isDecorView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // The action bar may be configured after the presenter has already pushed data, so
                // it is stored here and every other use checks it for null.
                actionBar = actionBarView;
                updateActionBar();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();//do cleanup
        }
        // Reset so a later instance state does not suppress the external-deletion dialog.
        checklistDeleteRequested = false;
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    private void discardChanges() {
        // Leaving edit mode first clears deletedTasks and turns off the adapter's edit mode;
        // reload then fetches the saved checklist again so staged names and tasks are replaced.
        setEditing(false);

        if (mPresenter != null) {
            mPresenter.reload();
        }
        if (addTaskField != null) {
            addTaskField.setText("");
        }
    }

    /**
     * Changes the given tasks in place and returns the same list; a null or empty list gives null.
     */
    private List<DecorateChecklistTask> attachMentionedUserIds(List<DecorateChecklistTask> list) {
        if (list != null && !list.isEmpty()) {
            for (DecorateChecklistTask task : list) {
                task.setMentionedUserIds(getMentionedUserIds(task.getTaskName()));
            }
            return list;
        }
        return null;
    }

    private void setEditing(boolean editing) {
        if (editing) {
            // Edit mode shows the name field, filled from the current checklist, and the delete
            // row; leaving it hides both and drops the staged deletions.
            mode = TYPE_EDIT;
            checklistLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);

            if (adapter != null) {
                adapter.setEditMode(true);
            }
            if (checklist != null) {
                checklistNameField.setText(checklist.getName());
            }
        } else {
            mode = TYPE_NORMAL;
            checklistLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.setEditMode(false);
            }
            deletedTasks.clear();
        }

        // Called on both branches so the bar's buttons and title always follow the new mode.
        updateActionBar();
    }

    private void updateActionBar() {
        if (actionBar != null) {
            // In TYPE_NORMAL the bar shows back, Edit only when editable, and the checklist name;
            // TYPE_NEW and TYPE_EDIT show Cancel plus Create or Done, whose enabled state is then
            // recomputed.
            if (mode == TYPE_NORMAL) {
                actionBar.showDefaultBackButton(0);
                if (isEditable()) {
                    actionBar.showRightButtonAsNormal(R.string.Edit);
                } else {
                    actionBar.hideRightButton();
                }
                if (checklist != null) {
                    actionBar.setTitle(checklist.getName());
                }
            } else if (mode == TYPE_NEW) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Create);
                actionBar.setTitle(getString(R.string.new_checklist));
                updateRightButtonState();
            } else if (mode == TYPE_EDIT) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);
                actionBar.setTitle(getString(R.string.edit_checklist));
                updateRightButtonState();
            }
        }
    }

    @Override
    public void setChecklistAndTasks(BinderChecklist checklist, List<ChecklistTask> tasks) {
        if (checklist != null) {
            // A data refresh replaces the staged tasks and hides the name field, so one that
            // arrives while editing also ends editing; every mode becomes TYPE_NORMAL.
            if (mode == TYPE_EDIT) {
                setEditing(false);
            }
            mode = TYPE_NORMAL;
            this.checklist = checklist;

            // Each presenter task is wrapped once here, so the adapter always holds
            // DecorateChecklistTask rows.
            List<DecorateChecklistTask> tasks1 = new ArrayList<DecorateChecklistTask>();
            if (tasks != null && !tasks.isEmpty()) {
                for (ChecklistTask task : tasks) {
                    tasks1.add(DecorateChecklistTask.wrap(task));
                }
            }
            if (adapter != null && taskList != null) {
                adapter.setData(tasks1);
                // The refresh is posted to the list's message queue instead of run at once, so it
                // happens outside any layout pass in progress when this callback arrives.
                taskList.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            checklistLayout.setVisibility(View.GONE);

            // Sets the bar directly instead of through updateActionBar, keeping the back button as
            // it is while the title and Edit button follow the new checklist.
            if (actionBar != null) {
                if (this.checklist != null) {
                    actionBar.setTitle(this.checklist.getName());
                }
                if (isEditable()) {
                    actionBar.showRightButtonAsNormal(R.string.Edit);
                } else {
                    actionBar.hideRightButton();
                }
            }
            if (null != seeExistingView) {
                seeExistingView.setVisibility(View.GONE);
            }
        } else {
            // A null checklist means there is none yet, so the screen switches to creation and
            // offers picking an existing one.
            mode = TYPE_NEW;
            updateActionBar();
            if (null != seeExistingView) {
                seeExistingView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onDeleteSuccess() {
        // Reached after a delete this fragment requested; the external-deletion path closes
        // through onDismiss instead.
        onClose();
    }

    @Override
    public void onEditSuccess() {

    }

    @Override
    public void onEditFailed() {

    }

    @Override
    public void notifyChecklistUpdated() {
        // Only the title is refreshed; the task rows change only through the task callbacks or
        // setChecklistAndTasks.
        if (actionBar != null) {
            if (checklist != null) {
                actionBar.setTitle(this.checklist.getName());
            }
        }
    }

    @Override
    public void notifyChecklistDeleted() {
        // Shown only for a deletion this fragment did not start; dismissing it, through OK or
        // otherwise, reaches onDismiss, which closes the fragment.
        if (!checklistDeleteRequested) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.This_checklist_has_been_deleted_its_not_available_anymore));
            builder.setPositiveButton(R.string.OK, this);
            builder.setOnDismissListener(this);

            super.showDialog(builder.create(), DIALOG_DELETE_SHOW_CHECKLIST_DLG);
        }
    }

    @Override
    public void notifyChecklistTaskAdded(List<ChecklistTask> tasks) {
        List<DecorateChecklistTask> tasks1 = new ArrayList<DecorateChecklistTask>();
        if (tasks != null && !tasks.isEmpty()) {
            for (ChecklistTask task : tasks) {
                tasks1.add(DecorateChecklistTask.wrap(task));
            }
        }
        if (adapter != null) {
            // Appended to the current rows rather than replacing them, so tasks already shown stay
            // in place.
            adapter.addAll(tasks1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyChecklistTaskUpdated(List<ChecklistTask> tasks) {
        if (adapter != null) {
            for (ChecklistTask task : tasks) {
                adapter.update(task);
            }
            // RecyclerView rejects change notifications while it is computing a layout, so the
            // refresh is skipped in that case and the updated data shows on the next redraw.
            if (taskList != null && !taskList.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyChecklistTaskDeleted(List<ChecklistTask> tasks) {
        if (adapter != null) {
            for (ChecklistTask task : tasks) {
                adapter.remove(task);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 19) {
            if (item.getItemId() == MENU_ID_SUB_TASK_DELETE) {
                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (null != adapter) {
                    // The menu info's position indexes the adapter; the row is removed locally
                    // first, and a null result means no task was removed, so nothing is sent or
                    // staged.
                    DecorateChecklistTask task = adapter.remove(info.position);
                    if (task != null) {
                        // TYPE_NORMAL deletes on the server at once, TYPE_EDIT stages the deletion
                        // for Done, and in TYPE_NEW the row is simply dropped because it was never
                        // saved.
                        if (mode == TYPE_NORMAL) {
                            if (mPresenter != null) {
                                mPresenter.deleteChecklistTask(checklist, task);//do delete sub task
                            }
                        } else if (mode == TYPE_EDIT) {
                            deletedTasks.add(task);//store it to update later
                        }

                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCompletedTask(DecorateChecklistTask task, boolean checked) {
        // Completion is sent at once in both TYPE_NORMAL and TYPE_EDIT; tasks of a checklist that
        // does not exist yet cannot be completed.
        if (mPresenter != null && mode != TYPE_NEW) {
            mPresenter.completedChecklistTask(task, checked);
        }
    }

    @Override
    public void onUpdateTaskName(DecorateChecklistTask task, String newName) {
        // Only TYPE_NORMAL sends renames at once, with mention ids recomputed from the task's
        // current name; in edit mode renamed tasks are sent by the Done click through the
        // adapter's getUpdateTasks.
        if (task != null && mode == TYPE_NORMAL) {
            task.setMentionedUserIds(getMentionedUserIds(task.getTaskName()));
            if (mPresenter != null) {
                mPresenter.updateChecklistTask(task);
            }
        }
    }

    @Override
    public boolean onBack() {
        // Consuming back in edit mode turns it into Cancel; returning false lets the activity
        // handle back as usual.
        if (mode == TYPE_EDIT) {
            discardChanges();
            return true;
        }
        return false;
    }

    @Override
    public void setTemplateData(ChecklistTemplate data) {
        /** set the template to auto-create check list **/
        if (data == null) return;

        // set name
        checklistNameField.setText(data.getName());

        // set tasks
        List<DecorateChecklistTask> tasks1 = new ArrayList<DecorateChecklistTask>();
        // Each template task becomes a new unsaved row, and setData replaces any rows staged
        // before, so applying a template discards tasks typed earlier.
        List<String> tasks = data.getTasks();
        if (tasks != null && !tasks.isEmpty()) {
            for (String task : tasks) {
                DecorateChecklistTask task1 = new DecorateChecklistTask(1);
                task1.setTaskName(task);
                tasks1.add(task1);
            }
        }
        if (seeExistingView != null) {
            seeExistingView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setData(tasks1);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateRightButtonState() {
        if (actionBar != null) {
            if (mode == TYPE_NORMAL) {
                actionBar.setRightButtonTextEnable(true);
            } else {
                String checklistName = checklistNameField.getText().toString();
                String taskName = addTaskField.getText().toString();
                // Create or Done is enabled only for a non-blank name with an empty add-task
                // field: name "Trip" with task text "" enables it, "Trip" with "pack" disables it
                // until the task is committed, and a name of only spaces disables it.
                if (!TextUtils.isEmpty(checklistName.trim()) && TextUtils.isEmpty(taskName)) {
                    actionBar.setRightButtonTextEnable(true);
                } else {
                    actionBar.setRightButtonTextEnable(false);
                }
            }
        }
    }

    private boolean isEditable() {
        // Missing arguments count as not editable, as does a missing "editable" key.
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean("editable");
    }

    @Override
    public void onDismiss(AlertDialogFragment alertDialog) {
        String tag = alertDialog.getTag();
        // Only the external-deletion notice closes the fragment on dismiss; dismissing the delete
        // confirmation leaves the screen open.
        if (DIALOG_DELETE_SHOW_CHECKLIST_DLG.equals(tag)) {
            onClose();
        }
    }

    /**
     * With no mentionedPeopleAdapter, as in the filtering callbacks, no user ids are returned.
     */
    public List<String> getMentionedUserIds(String messageBody) {
        return MentionedPeopleUtil.getMentionedUserIds(messageBody, mentionedPeopleAdapter == null ? null : mentionedPeopleAdapter.getOriginalValues());
    }
}
