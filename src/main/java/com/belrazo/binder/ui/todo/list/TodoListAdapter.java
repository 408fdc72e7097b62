package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox2;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TodoListAdapter extends FilterableDynamicArrayAdapter<AbsTodo> implements Filterable {
    /**
     * Supplies the inflater, the resources and the divider text.
     */
    private final Context context3;
    private final LayoutInflater inflater;
    private boolean editMode;

    /**
     * Maps a list row to its divider title pair. Because a TreeMap keeps its keys in ascending
     * order, the early break in getTranslatedItemPosition and the floorEntry in getSectionDetails
     * both work. setDividers puts at most one entry here, keyed at the index of the first
     * completed task.
     */
    private TreeMap<Integer, Pair<String, String>> dividers;
    /**
     * Holds the tasks behind the task rows, in showing order: every showing task when
     * showCompleted is set, otherwise only the incomplete ones. It stays empty outside list mode,
     * which leaves the adapter with no rows.
     */
    private final List<AbsTodo> activeTasks;

    private boolean listMode;
    /**
     * Length of the completed tail of the sorted showing list, as counted by setDividers.
     */
    private int completedCount;
    private TaskActionListener actionListener;

    private boolean enabledFlag = false;
    /**
     * Gates isCanDrag; while it is false, no row can be dragged.
     */
    private boolean supportReorder = false;

    /**
     * The comparator reads this on every comparison, so a change takes effect only at the next
     * re-sort in notifyDataSetChanged.
     */
    private TodoListFragment.SortType sortType = TodoListFragment.SortType.CUSTOMIZE;
    /**
     * When set, bindView disables both the completion checkbox and the star on every task row.
     */
    private boolean readOnly = false;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Receives row events with the task already resolved from adapter state; the adapter passes
     * each task on without changing it.
     */
    public interface TaskActionListener {
        void onTaskChecked(AbsTodo task, boolean checked);

        /**
         * Called with a row index after the completed section is expanded.
         */
        void onScroll(int position);

        void onTaskMarked(AbsTodo task, boolean value);

        /**
         * nearTask can be null; dragItem decides which task, if any, is passed.
         */
        void onTaskReorder(AbsTodo dragTask, AbsTodo nearTask);

    }

    /**
     * Whether the completed section is expanded. It starts collapsed and is flipped only by a tap
     * on the divider row.
     */
    private boolean showCompleted = false;

    public void setFilterId(int mFilterID) {
    }

    public void setHideFirstItem(boolean hideFirstItem) {
    }

    public void setNewTaskPosition(int newTaskPosition) {
    }

    /**
     * Runs the same sort, filterDoneTasks and setDividers sequence as notifyDataSetChanged, so the
     * counts are valid before the first notify.
     */
    public TodoListAdapter(Context context,
                           boolean isList,
                           int filterID,
                           TaskActionListener actionListener) {
        // When context is null, both the superclass and context3 get the application context.
        super(context == null ? ApplicationDelegate.getContext() : context);
        context3 = context != null ? context : ApplicationDelegate.getContext();
        editMode = false;
        inflater = (LayoutInflater) context3
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activeTasks = new ArrayList<AbsTodo>();
        listMode = isList;
        this.actionListener = actionListener;
        completedCount = 0;
        dividers = new TreeMap<>();

        sort();
        filterDoneTasks();
        setDividers();
    }

    /**
     * Must run after sort so activeTasks keeps the sorted order. When collapsed it holds the
     * incomplete prefix of the showing list, and null entries are skipped only in that case.
     */
    public void filterDoneTasks() {
        activeTasks.clear();
        if (listMode) {
            if (showCompleted) {
                activeTasks.addAll(mShowingObjects);
            } else {
                for (AbsTodo absTodo : mShowingObjects) {
                    if (absTodo != null) {
                        if (!absTodo.isCompleted()) {
                            activeTasks.add(absTodo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Assumes completed tasks sit at the end, as the comparator ensures, so the first completed
     * index gives the tail length. For example, 5 showing tasks with the first completed at index
     * 3 give completedCount 2 and one divider keyed 3, which is both the divider's row and the
     * number of incomplete rows above it.
     */
    public void setDividers() {
        dividers.clear();
        completedCount = 0;
        int taskSize = 0;
        // Outside list mode taskSize stays 0, so there is no divider and completedCount stays 0.
        if (listMode) {
            taskSize = mShowingObjects.size();
        }
        for (int i = 0; i < taskSize; i++) {
            AbsTodo absTodo = mShowingObjects.get(i);
            if (absTodo.isCompleted()) {
                completedCount = taskSize - i;
                // Both halves of the pair hold the same plural text; bindView shows the first.
                String completedTaskString = context3.getResources().getQuantityString(R.plurals.label_completed_tasks_heading, completedCount, completedCount);
                dividers.put(i, new Pair<>(completedTaskString, completedTaskString));
                break;
            }
        }

    }

    /**
     * Only sets the flag; activeTasks and dividers catch up at the next notifyDataSetChanged.
     */
    public void setIsList(boolean isList) {
        listMode = isList;
    }

    /**
     * Moves the divider key without recounting; the next notifyDataSetChanged rebuilds the
     * dividers from scratch and replaces the move.
     */
    public void changeDividerPosition(int from, int to) {
        Pair<String, String> title = dividers.remove(from);
        dividers.put(to, title);
    }

    public int getAllTasksSize() {
        return mShowingObjects.size();
    }

    public int getCompletedTasksSize() {
        return completedCount;
    }

    public int getNonCompletedTasksSize() {
        return getAllTasksSize() - completedCount;
    }

    /**
     * floorEntry returns the divider at or before position, so the divider row and every row after
     * it get its title, and rows above it get null.
     */
    public Pair<String, String> getSectionDetails(int position) {
        Map.Entry<Integer, Pair<String, String>> entry = dividers.floorEntry(position);
        return entry != null ? entry.getValue() : null;
    }

    /**
     * Converts a list row to an activeTasks index by subtracting the number of dividers at or
     * before the row. With a divider at 3, rows 0 to 2 map to themselves and row 4 maps to 3. Row
     * 3 itself maps to 2, so callers check for a divider first, as getItem does.
     */
    public int getTranslatedItemPosition(int position) {
        int itemPosition = position;
        int numHeaders = 0;
        if (dividers.size() > 0) {
            Iterator i = dividers.keySet().iterator();
            while (i.hasNext()) {
                // Keys arrive in ascending order, so the first key past the position ends the
                // count.
                if ((Integer) i.next() <= itemPosition) {
                    numHeaders++;
                } else {
                    break;
                }
            }

        }
        return itemPosition - numHeaders;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        int type = getItemViewType(position);
        // Divider rows keep their own background; only task rows show the selection highlight.
        if (type != 2) {
            if (position == selectedPosition) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        switch (type) {
            case 0: {
                TodoItemViewHolder holder = null;
                // A recycled view whose tag is not a task holder is left as it is.
                if (convertView.getTag() instanceof TodoItemViewHolder) {
                    holder = (TodoItemViewHolder) convertView.getTag();
                }
                if (holder == null) {
                    return;
                }

                AbsTodo task = getItem(position);
                if (task != null) {
                    // This index is also used by checkListener and markListener to read
                    // activeTasks. It matches because activeTasks is either the whole sorted
                    // list or its incomplete prefix.
                    int translatedPosition = getTranslatedItemPosition(position);
                    holder.checkBox.setTag(translatedPosition);
                    holder.starredCheckBox.setTag(translatedPosition);
                    boolean completed = task.isCompleted();
                    holder.checkBox.setChecked(completed);
                    // The star of a completed task cannot be toggled, and readOnly locks it too.
                    holder.starredCheckBox.setClickable(!completed);
                    holder.starredCheckBox.setEnabled(!readOnly && !completed);
                    holder.starredCheckBox.setChecked(task.isMarked());
                    holder.checkBox.setEnabled(!readOnly);

                    // Rechecks the enabled state set just above. A completed task stays enabled
                    // while editable, so it can still be unchecked.
                    if (readOnly) {
                        holder.checkBox.setEnabled(false);
                    } else {
                        if (completed) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setEnabled(true);
                        }
                    }

                    String title = task.getName();
                    // An empty or null name shows the Unknown string.
                    if (TextUtils.isEmpty(title)) {
                        holder.titleView.setText(R.string.Unknown);
                    } else {
                        holder.titleView.setText(title);
                    }

                    if (completed) {
                        holder.titleView.setTextColor(ApplicationDelegate.getColor(R.color.textview_text_disabled));
                    } else {
                        holder.titleView.setTextColor(ApplicationDelegate.getColor(R.color.text_tasklist_title));
                    }

                    if (task.getDueDate() == 0) {
                        holder.subtitleView.setVisibility(View.GONE);
                    } else {
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    }

                    // The comment icon shows only for a positive comment count.
                    if (task.getCommentCount() <= 0) {
                        holder.commentView.setVisibility(View.GONE);
                    } else {
                        holder.commentView.setVisibility(View.VISIBLE);
                    }

                    // A zero due date means there is none. Otherwise the date text turns red when
                    // the task is due today or already past, and a completed task always stays
                    // blue.
                    long dueDate = task.getDueDate();
                    if (dueDate == 0) {
                        holder.subtitleView.setVisibility(View.GONE);
                    } else {
                        String formatDate = AndroidUtils.formatDueDate(dueDate);
                        holder.subtitleView.setText(formatDate);
                        boolean today = DateUtils.isToday(task.getDueDate());
                        boolean passed = DateFormatUtil.isPassed(task.getDueDate());
                        int overdueColor = context3.getResources().getColor(R.color.text_taskdetails_blue_text);
                        if (today || passed) {
                            overdueColor = context3.getResources().getColor(R.color.text_overdue_red);
                        }
                        if (task.isCompleted()) {
                            overdueColor = context3.getResources().getColor(R.color.text_taskdetails_blue_text);
                        }
                        holder.subtitleView.setTextColor(overdueColor);
                    }

                    // The attachment icon follows whether the task has any references.
                    if (!task.getReferences().isEmpty()) {
                        holder.attachmentView.setVisibility(View.VISIBLE);
                    } else {
                        holder.attachmentView.setVisibility(View.GONE);
                    }

                    BinderMember assignee = task.getAssignee();
                    // An assignee with an empty id counts as unassigned. A team gets the fixed
                    // team avatar; a person gets their picture along with their initials.
                    if (assignee != null && !TextUtils.isEmpty(assignee.getId())) {
                        if (assignee.isTeam()) {
                            holder.assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        } else {
                            String pictureURI = assignee.getPicture();
                            holder.assigneeAvatar.setAvatarPicture(pictureURI, ContactInfo.getInitials(assignee));
                        }
                        holder.assigneeAvatar.setVisibility(View.VISIBLE);
                    } else {
                        // Clearing the resource keeps a recycled row from showing the previous
                        // task's avatar.
                        holder.assigneeAvatar.setAvatarPictureResource(0);
                        holder.assigneeAvatar.setVisibility(View.GONE);
                    }
                    // Each branch sets or clears only the strike-through bit, leaving the other
                    // paint flags as they are, because a recycled row may still carry the previous
                    // task's flags.
                    if (completed) {
                        holder.commentView.setEnabled(false);
                        holder.attachmentView.setEnabled(false);
                        holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | (Paint.STRIKE_THRU_TEXT_FLAG));
                    } else {
                        holder.commentView.setEnabled(true);
                        holder.attachmentView.setEnabled(true);
                        holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                    // The whole row is disabled for a completed task.
                    convertView.setEnabled(!completed);

                }
            }
            break;
            case 2: {
                String sectionCaption = null;
                TodoLabelViewHolder holder = null;
                if (convertView.getTag() instanceof TodoLabelViewHolder) {
                    holder = (TodoLabelViewHolder) convertView.getTag();
                }
                // Only a row with a divider entry and a label holder gets text. In list mode,
                // tapping the section toggles showCompleted, and the indicator checkbox mirrors
                // it.
                if (dividers.get(position) != null && holder != null) {
                    sectionCaption = dividers.get(position).first;
                    holder.labelView.setText(sectionCaption);
                    if (listMode) {
                        holder.sectionView.setOnClickListener(showCompletedClickListener);
                        holder.indicatorCheckBox.setChecked(showCompleted);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Caches a task row's views on the row's tag. Every row shares the adapter's two listeners,
     * which find their task through the position tag set in bindView.
     */
    static final class TodoItemViewHolder {
        public BrandingCheckBox checkBox;
        public TextView titleView;
        public TextView subtitleView;
        public BrandingStateImageView attachmentView;
        public BrandingStateImageView commentView;
        public BrandingCheckBox2 starredCheckBox;
        public MXAvatarImageView assigneeAvatar;

        public TodoItemViewHolder(View convertView, View.OnClickListener checkListener,
                                  View.OnClickListener markListener) {
            checkBox = (BrandingCheckBox) convertView.findViewById(R.id.task_checkbox);
            starredCheckBox = (BrandingCheckBox2) convertView.findViewById(R.id.task_starred_checkbox);
            titleView = (TextView) convertView.findViewById(R.id.task_title_textview);
            subtitleView = (TextView) convertView.findViewById(R.id.task_subtitle_textview);
            attachmentView = (BrandingStateImageView) convertView.findViewById(R.id.task_attachment_imageview);
            commentView = (BrandingStateImageView) convertView.findViewById(R.id.task_comment_imageview);
            assigneeAvatar = (MXAvatarImageView) convertView.findViewById(R.id.task_assign_placeholder);
            checkBox.setOnClickListener(checkListener);
            starredCheckBox.setOnClickListener(markListener);
            convertView.findViewById(R.id.drag_move_imageview);
            convertView.findViewById(R.id.main_relative_layout);
        }
    }

    /**
     * Caches a divider row's views on the row's tag.
     */
    static final class TodoLabelViewHolder {
        public TextView labelView;
        public CheckBox indicatorCheckBox;
        public View sectionView;

        public TodoLabelViewHolder(View convertView) {
            sectionView = convertView.findViewById(R.id.task_label_section);
            labelView = (TextView) convertView.findViewById(R.id.task_label);
            indicatorCheckBox = (CheckBox) convertView.findViewById(R.id.task_label_indicator);
        }
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public boolean isList() {
        return listMode;
    }

    public boolean isDividerAtPosition(int position) {
        return dividers.get(position) != null;

    }

    /**
     * Takes the lock on mShowingObjects, which taskFilter also takes while rebuilding that list,
     * so the re-sort, activeTasks and dividers all come from one consistent list. The order
     * matters, because setDividers reads the completed tail that sort produces. The base notify
     * runs after the lock is released.
     */
    @Override
    public void notifyDataSetChanged() {
        synchronized (mShowingObjects) {
            sort();
            filterDoneTasks();
            setDividers();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Returns 2 for the divider row and 0 for every task row.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;

        if (dividers.containsKey(position)) {
            type = 2;
        }
        return type;
    }

    /**
     * Reports 3 although only 0 and 2 are used, which keeps both inside the range Android list
     * views accept.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public void setSortType(TodoListFragment.SortType sortType) {
        this.sortType = sortType;

    }

    /**
     * Re-sorts at once through notifyDataSetChanged, whereas setSortType alone waits for the next
     * notify.
     */
    public void sortTask(TodoListFragment.SortType sortType) {
        setSortType(sortType);
        notifyDataSetChanged();
    }

    @Override
    protected Comparator<? super AbsTodo> getComparator() {
        return comparator;
    }

    /**
     * Completed tasks always come after incomplete ones. Within each group the sortType decides,
     * and ties fall back to creation time.
     */
    private Comparator<AbsTodo> comparator = new Comparator<AbsTodo>() {
        @Override
        public int compare(AbsTodo lhs, AbsTodo rhs) {
            if (lhs.isCompleted() != rhs.isCompleted()) {
                return lhs.isCompleted() ? 1 : -1;
            }

            switch (sortType) {
                case CUSTOMIZE: {
                    // Ascending order number.
                    if (lhs.getOrderNumber() == rhs.getOrderNumber()) {
                        return compareByCreatedTime(lhs, rhs);
                    }
                    return lhs.getOrderNumber() < rhs.getOrderNumber() ? -1 : 1;
                }
                case ALPHABETICALLY: {
                    // Case-insensitive name order.
                    if (lhs.getName().equalsIgnoreCase(rhs.getName())) {
                        return compareByCreatedTime(lhs, rhs);
                    }
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
                case DUE_DATE: {
                    // Equal due dates, including two zeros, fall back to creation time. Otherwise
                    // a zero date goes last (0 against 500 returns 1, so the dated task comes
                    // first), and an earlier date sorts before a later one.
                    if (lhs.getDueDate() == rhs.getDueDate()) {
                        return compareByCreatedTime(lhs, rhs);
                    }
                    long lDueDate = lhs.getDueDate();
                    long rDueDate = rhs.getDueDate();
                    if (lDueDate == 0) {
                        return 1;
                    }
                    if (rDueDate == 0) {
                        return -1;
                    }
                    if (lDueDate == rDueDate) {
                        return 0;
                    }
                    return lDueDate > rDueDate ? 1 : -1;
                }
                case PRIORITY: {
                    // Marked tasks come first.
                    if (lhs.isMarked() != rhs.isMarked()) {
                        return lhs.isMarked() ? -1 : 1;
                    }
                    return compareByCreatedTime(lhs, rhs);
                }
                case ASSIGNEE: {
                    // Assignees are compared by reference, so only the same assignee object falls
                    // back to creation time. A missing assignee goes last, and the rest sort by
                    // name, ignoring case.
                    if (lhs.getAssignee() == rhs.getAssignee()) {
                        return compareByCreatedTime(lhs, rhs);
                    }

                    if (lhs.getAssignee() == null) {
                        return 1;
                    }

                    if (rhs.getAssignee() == null) {
                        return -1;
                    }

                    return lhs.getAssignee().getName().compareToIgnoreCase(rhs.getAssignee().getName());
                }
                // Any other sort type orders the same way as PRIORITY.
                default: {
                    if (lhs.isMarked() != rhs.isMarked()) {
                        return lhs.isMarked() ? -1 : 1;
                    }
                    return compareByCreatedTime(lhs, rhs);
                }
            }
        }

        // The older creation time comes first; equal times return 0.
        private int compareByCreatedTime(AbsTodo lhs, AbsTodo rhs) {
            if (lhs.getCreatedTime() == rhs.getCreatedTime()) {
                return 0;
            }
            return lhs.getCreatedTime() > rhs.getCreatedTime() ? 1 : -1;
        }
    };

    /**
     * Yields the number of incomplete tasks, which is also the divider's row. With 3 incomplete
     * and 2 completed tasks, the collapsed list has 4 rows and 4 - 1 = 3; expanded it has 6 rows
     * and 6 - 2 - 1 = 3; with no completed tasks the count itself is 3. Outside list mode the
     * result is 0.
     */
    public int getDividerPos() {
        int count = 0;
        if (getCompletedTasksSize() == 0) {
            return (getCount());
        } else {
            if (showCompleted) {
                count = getCount() - getCompletedTasksSize() - 1;
            } else {
                count = getCount() - 1;
            }
            return count;
        }

    }

    /**
     * Flips the completed section and rebuilds the rows. After expanding, activeTasks holds every
     * showing task, so with 3 incomplete and 2 completed tasks it asks to scroll to row 5, the
     * last completed row, since the divider sits at row 3.
     */
    private final View.OnClickListener showCompletedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showCompleted = !showCompleted;
            notifyDataSetChanged();

            if (showCompleted && actionListener != null) {
                actionListener.onScroll(activeTasks.size());
            }
        }
    };

    /**
     * Reads the translated position that bindView stored in the tag; an out-of-range tag sends
     * nothing. Checking a task also clears the selection, without a redraw, but only while a
     * listener is set.
     */
    private final View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CompoundButton checkbox = (CompoundButton) view;
            boolean isChecked = checkbox.isChecked();
            int position = (Integer) checkbox.getTag();

            if (actionListener != null) {
                if (position >= 0 && position < activeTasks.size()) {
                    AbsTodo item = activeTasks.get(position);
                    actionListener.onTaskChecked(item, isChecked);
                }
                if (isChecked) {
                    selectedPosition = -1;
                }
            }
        }
    };

    /**
     * Uses the same tag lookup as checkListener and reports the star's new state.
     */
    private final View.OnClickListener markListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CompoundButton button = (CompoundButton) view;
            boolean isChecked = button.isChecked();
            int position = (Integer) button.getTag();
            if (actionListener != null) {
                if (position >= 0 && position < activeTasks.size()) {
                    AbsTodo item = activeTasks.get(position);
                    actionListener.onTaskMarked(item, isChecked);
                }
            }
        }
    };

    @Override
    public void filter(String constraint) {
        super.filter(constraint);
    }

    /**
     * Case-insensitive substring match on the task name. A task with an empty or null name never
     * matches, and an empty prefix matches every named task.
     */
    @Override
    public boolean isMatched(AbsTodo item, String prefix) {
        final String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            return name.toLowerCase().contains(prefix.toLowerCase());
        }
    }

    /**
     * android.widget.Filter runs performFiltering on a worker thread, so this one rebuilds
     * mShowingObjects from mOriginalValues under the same lock as notifyDataSetChanged.
     * publishResults ignores the results and calls notifyDataSetChanged, which re-sorts and
     * rebuilds the rows.
     */
    private Filter taskFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            synchronized (mShowingObjects) {
                mShowingObjects.clear();
                int count = mOriginalValues.size();
                for (int i = 0; i < count; ++i) {
                    final AbsTodo item = mOriginalValues.get(i);
                    if (isMatched(item, constraint.toString())) {
                        mShowingObjects.add(item);
                    }
                }
                results.count = mShowingObjects.size();
                results.values = mShowingObjects;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    };

    /**
     * Returns the live showing list itself; rows reflect changes to it only after the next
     * notifyDataSetChanged.
     */
    public List<AbsTodo> getAllShowingTasks() {
        return mShowingObjects;
    }

    /**
     * Divider rows give null; any other row indexes activeTasks through its translated position.
     */
    @Override
    public AbsTodo getItem(int position) {
        if (dividers.containsKey(position)) {
            return null;
        }
        int translatedPos = getTranslatedItemPosition(position);
        return activeTasks.get(translatedPos);
    }

    /**
     * Indexes mOriginalValues, bounded by getDividerPos, the number of incomplete tasks.
     */
    public AbsTodo getOriginalItem(int position) {
        if (mOriginalValues != null && position >= 0 && position < getDividerPos()) {
            return mOriginalValues.get(position);
        } else {
            return null;
        }
    }

    /**
     * Reports non-empty while any original values exist, even if the current filter shows no rows.
     */
    @Override
    public boolean isEmpty() {
        return (mOriginalValues != null && mOriginalValues.size() > 0) ? false : super.isEmpty();
    }

    /**
     * Task rows plus divider rows. When collapsed, that is the incomplete count plus one if any
     * task is completed.
     */
    @Override
    public int getCount() {
        return activeTasks.size() + dividers.size();
    }

    /**
     * -1 means no row is highlighted. Otherwise it holds a list row, which bindView compares with
     * each position.
     */
    private int selectedPosition = -1;

    /**
     * Triggers the full re-sort and rebuild in notifyDataSetChanged, not just a redraw.
     */
    public void setSelectedItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Picks the layout from getItemViewType(position) rather than the type argument; any other
     * type gives null.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View v = null;
        switch (getItemViewType(position)) {
            case 0: {
                // Task rows are inflated without a parent, then handed to ImageRecycler along with
                // this adapter.
                v = inflater.inflate(R.layout.task_listitem, null);
                v.setTag(new TodoItemViewHolder(v, checkListener, markListener));
                ImageRecycler.addAdapterView(this, v);
            }
            break;

            case 2: {
                v = inflater.inflate(R.layout.task_label_listitem, parent, false);
                v.setTag(new TodoLabelViewHolder(v));
            }
            break;
            default:
                v = null;
                break;
        }
        return v;
    }

    public void setSupportReorder(boolean supportReorder) {
        this.supportReorder = supportReorder;
    }

    /**
     * Sets the sort type to CUSTOMIZE without re-sorting. Both positions must be below
     * getDividerPos, so they are incomplete rows; there the row index equals the index in
     * mShowingObjects, because incomplete tasks sort first.
     */
    public void dragItem(int startPosition, int currentPosition) {
        sortType = TodoListFragment.SortType.CUSTOMIZE;
        if (mShowingObjects.size() > 0 && startPosition >= 0 && startPosition < getDividerPos() &&
                currentPosition >= 0 && currentPosition < getDividerPos()) {
            AbsTodo dragTask = mShowingObjects.get(startPosition);
            AbsTodo nearTask = null;
            // When dragging downward, the index moves one past the drop slot. nearTask stays null
            // once the index moves past the last incomplete slot.
            if (currentPosition > startPosition) {
                ++currentPosition;
            }
            if (currentPosition < getDividerPos()) {
                nearTask = mShowingObjects.get(currentPosition);
            }
            // With 4 incomplete tasks, dragging row 0 to row 2 reports row 3's task as nearTask,
            // dragging row 0 to row 3 reports null, and dragging row 3 up to row 1 reports row 1's
            // task.
            if (actionListener != null) {
                actionListener.onTaskReorder(dragTask, nearTask);
            }
        }
    }

    /**
     * Dividers and completed tasks cannot be dragged, and no row can be dragged while reordering
     * is off.
     */
    public boolean isCanDrag(int position) {
        AbsTodo absTodo = getItem(position);
        if (absTodo != null) {
            return supportReorder && !absTodo.isCompleted();
        } else {
            return false;
        }
    }

    /**
     * Returns the same filter instance on every call.
     */
    @Override
    public Filter getFilter() {
        return taskFilter;
    }
}
