/*
 * Shows checklist tasks in a RecyclerView, each row with a completion checkbox, a read-only name
 * label and an editable name field that offers mention suggestions. When a row is bound, the
 * holder uses the adapter-wide editMode and editable flags to choose which of these views are
 * visible. It reports completion taps and committed name edits to the OnViewsClickListener. The
 * methods that change the list only change the backing list and never call notify, so callers must
 * refresh the RecyclerView themselves; only setEditMode rebinds all rows. getAddTasks and
 * getUpdateTasks pick entries by their type value and changed flag so a caller can collect pending
 * edits.
 */
package com.belrazo.binder.ui.flow;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class FlowChecklistAdapter extends RecyclerView.Adapter<com.belrazo.binder.ui.widget.BaseViewHolder> {

    /**
     * Receives completion and rename events; it may be null, and each use checks for that first.
     */
    private OnViewsClickListener listener;
    /**
     * Stays null until setData, addAll or add supplies entries; getDataCount treats null as zero
     * rows.
     */
    private List<DecorateChecklistTask> tasks;
    /**
     * When true, rows show the status indicator instead of the checkbox, and name edits are not
     * reported to the listener.
     */
    private boolean editMode = false;
    /**
     * Read only when a row is bound; setEditable does not rebind, so a change shows only on rows
     * bound afterwards.
     */
    private boolean editable;
    /**
     * One suggestions adapter is shared by the editor of every row, so filtering from any row
     * changes what all of them suggest.
     */
    private MentionedPeopleAdapter mentionAdapter;

    public FlowChecklistAdapter(OnViewsClickListener listener, MentionedPeopleAdapter mentionAdapter) {
        this.listener = listener;
        this.mentionAdapter = mentionAdapter;
    }

    @Override
    public com.belrazo.binder.ui.widget.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false for attachToRoot lets the RecyclerView attach the row itself; the layout
        // must contain the four ids looked up by ChecklistViewHolder.
        View view = inflater.inflate(R.layout.mx_item_flow_check_list, parent, false);
        return new ChecklistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(com.belrazo.binder.ui.widget.BaseViewHolder holder, int position) {
        // Binding is left to the holder, which reads the task from the adapter's list by position.
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    final class ChecklistViewHolder extends com.belrazo.binder.ui.widget.BaseViewHolder {
        private AutoMentionedTextView taskNameEditor;
        private TextView taskNameText;
        private CheckBox checkBox;
        private final ImageView indicatorView;

        public ChecklistViewHolder(View view) {
            super(view);
            this.taskNameEditor = (AutoMentionedTextView) view.findViewById(R.id.ed_task_name);
            this.checkBox = (CheckBox) view.findViewById(R.id.chk_task);
            this.taskNameText = (TextView) view.findViewById(R.id.tv_task_name);
            this.indicatorView = (ImageView) view.findViewById(R.id.iv_task_indication);
            // Starts hidden; each bind then sets its visibility from editMode.
            indicatorView.setVisibility(View.GONE);
        }

        @Override
        public final void onBindViewHolder(int position) {
            final ChecklistViewHolder holder = this;
            final DecorateChecklistTask task = tasks.get(position);
            // The checkbox and the indicator exclude each other: in edit mode the indicator takes
            // the checkbox's place.
            checkBox.setVisibility(editMode ? View.GONE : View.VISIBLE);
            checkBox.setEnabled(editable);
            indicatorView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Completed tasks get one icon tinted with the disabled filter, open tasks another
            // tinted with the branding filter.
            if (task.isCompleted()) {
                indicatorView.setImageResource(R.drawable.ic_todo_xs);
                indicatorView.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
            } else {
                indicatorView.setImageResource(R.drawable.ic_cb_inactive);
                indicatorView.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            }
            // The name is editable only when the adapter is editable and the task is open;
            // completed tasks always show the plain label.
            boolean visible = editable && !task.isCompleted();
            if (visible) {
                taskNameEditor.setVisibility(View.VISIBLE);
                taskNameText.setVisibility(View.GONE);
                taskNameText.setFocusableInTouchMode(true);
            } else {
                taskNameEditor.setVisibility(View.GONE);
                taskNameText.setVisibility(View.VISIBLE);
                taskNameText.setFocusable(false);
            }
            taskNameText.setText(task.getTaskName());
            taskNameEditor.setText(task.getTaskName());
            checkBox.setChecked(task.isCompleted());
            // Completed tasks are struck through; the else branch clears the flag again because a
            // recycled row keeps the paint flags of its previous task.
            if (task.isCompleted()) {
                taskNameEditor.setPaintFlags(taskNameEditor.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                taskNameText.setPaintFlags(taskNameEditor.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                taskNameEditor.setPaintFlags(taskNameEditor.getPaintFlags()
                        & (~Paint.STRIKE_THRU_TEXT_FLAG));
                taskNameText.setPaintFlags(taskNameEditor.getPaintFlags()
                        & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DecorateChecklistTask task = getOuter().tasks.get(position);
                    if (getOuter().listener != null && !editMode) {
                        getOuter().listener.onCompletedTask(task, !holder.checkBox.isChecked());
                    }
                }
            });
            // CompoundButton toggles its state before click listeners run, so isChecked here is
            // the new state that gets reported. Example: ticking an open task sends true.
            checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCompletedTask(task, holder.checkBox.isChecked());
                    }
                }
            });
            // the editor's tag keeps the edit mode that was active when this row was bound
            taskNameEditor.setTag(editMode);
            taskNameEditor
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        // Only losing focus commits an edit, so typing alone changes nothing in
                        // the task.
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                String newValue = holder.taskNameEditor
                                        .getText().toString();
                                String oldValue = task.getTaskName();
                                // Empty text is not accepted, and both views go back to the stored
                                // name. Example: clearing "Buy milk" and leaving the field
                                // restores "Buy milk".
                                if (!TextUtils.isEmpty(newValue)) {
                                    if (!TextUtils.equals(newValue, oldValue)) {
                                        // The task object is updated even in edit mode; only the
                                        // listener call depends on the mode stored in the tag.
                                        task.setTaskName(newValue);
                                        boolean editMode = (Boolean) holder.taskNameEditor
                                                .getTag();
                                        if (!editMode &&
                                                holder.getOuter().listener != null) {
                                            holder.getOuter().listener
                                                    .onUpdateTaskName(task,
                                                            newValue);
                                        }
                                        holder.taskNameText.setText(newValue);
                                    }
                                } else {
                                    holder.taskNameEditor.setText(oldValue);
                                    holder.taskNameText.setText(oldValue);
                                }
                            }
                        }
                    });
            taskNameText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses on either name view are passed on to the row, so a long-click
                    // handler on itemView fires wherever the user presses; returning true consumes
                    // the event.
                    holder.itemView.performLongClick();
                    return true;
                }
            });
            taskNameEditor.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    holder.itemView.performLongClick();
                    return true;
                }
            });
            taskNameEditor.setAdapter(mentionAdapter);
            taskNameEditor.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    // Each filtering request from the editor becomes the filter string of the
                    // shared adapter, and is skipped when no adapter was given.
                    if (holder.getOuter().mentionAdapter != null) {
                        holder.getOuter().mentionAdapter.setFilterString(text.toString());
                    }
                }
            });
        }

        @Override
        public final void onItemClick(View clickView, int position) {
        }

        final FlowChecklistAdapter getOuter(){
            return FlowChecklistAdapter.this;
        }
    }

    protected int getDataCount()
    {
        if(tasks != null){
            return tasks.size();
        }
        return 0;
    }

    public DecorateChecklistTask getItem(int position) {
        // Valid positions run from 0 to count minus 1; anything else, including any position while
        // the list is null, gives null.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return tasks.get(position);
    }

    /**
     * Matches the wrapped ChecklistTask by reference identity, not equals, and removes only the
     * first match.
     */
    public boolean remove(ChecklistTask task) {
        if(tasks == null||tasks.isEmpty()||task == null){
            return false;
        }
        for (DecorateChecklistTask object : tasks) {
            if (object.getTask() == task) {
                // Returning right after the removal stops the for-each loop before it would step
                // over the changed list.
                tasks.remove(object);
                return true;
            }
        }
        return false;
    }

    /**
     * When no list is held yet, the caller's list itself becomes the backing list, so later add
     * and remove calls change that same list.
     */
    public void addAll(List<DecorateChecklistTask> tasks) {
        if (this.tasks == null) {
            this.tasks = tasks;
        } else {
            this.tasks.addAll(tasks);
        }
    }

    /**
     * Finds the wrapper whose ChecklistTask is the same object and has it initialise itself again
     * from that task; an unknown task is ignored without any signal.
     */
    public void update(ChecklistTask task) {
        if (tasks == null || tasks.isEmpty()||task == null) {
            return;
        }
        for (DecorateChecklistTask object : tasks) {
            if (object.getTask() == task) {
                object.initTask(task);
                return;
            }
        }
    }

    public void setData(List<DecorateChecklistTask> data){
        // Keeps the given list itself as the backing list; null is allowed and gives zero rows.
        this.tasks = data;
    }

    public void add(DecorateChecklistTask object){
        if(tasks == null){
            tasks = new ArrayList<>();
        }
        tasks.add(object);
    }

    /**
     * Compares by reference, so an equal but separate wrapper is not removed.
     */
    public boolean remove(DecorateChecklistTask task){
        if(tasks == null || tasks.isEmpty() || task == null){
            return false;
        }
        for(DecorateChecklistTask object:tasks){
            if(object == task) {
                tasks.remove(task);
                return true;
            }
        }
        return false;
    }

    public DecorateChecklistTask remove(int position){
        // Needs setData, addAll or add to have supplied a list first. The entry is removed
        // whatever its type, but a type 1 entry is returned as null, the same value an
        // out-of-range position gives.
        if(position >= 0 && position < tasks.size()){
            DecorateChecklistTask task = tasks.remove(position);
            if(task.getType() == 1){
                return null;
            }
            return task;
        }
        return null;
    }

    public List<DecorateChecklistTask> getAddTasks() {
        List<DecorateChecklistTask> addTasks = new ArrayList<>();
        if (tasks == null) {
            return addTasks;
        }
        for (DecorateChecklistTask object : tasks) {
            // Only type 1 entries with a non-empty name are collected; a type 1 row with a blank
            // name is left out.
            if (object.getType() == 1 && !TextUtils.isEmpty(object.getTaskName())) {
                addTasks.add(object);
            }
        }
        return addTasks;
    }

    public List<DecorateChecklistTask> getUpdateTasks() {
        List<DecorateChecklistTask> updateTasks = new ArrayList<>();
        if (tasks == null) {
            return updateTasks;
        }
        for (DecorateChecklistTask object : tasks) {
            // Entries of type 1 or 2 are never collected here, whatever their changed flag; any
            // other type counts once isChanged returns true.
            if (object.getType() != 1 && object.getType() != 2 && object.isChanged()) {
                updateTasks.add(object);
            }
        }
        return updateTasks;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds every row so the checkbox and indicator swap, and the tag used when handling
        // edits, match the new mode.
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public interface OnViewsClickListener {
        /**
         * completed carries the checkbox state as it is after the tap.
         */
        void onCompletedTask(DecorateChecklistTask task, boolean completed);
        /**
         * Called only with a non-empty name that differs from the old one, and only when the row
         * was bound outside edit mode.
         */
        void onUpdateTaskName(DecorateChecklistTask task, String newName);
    }
}
