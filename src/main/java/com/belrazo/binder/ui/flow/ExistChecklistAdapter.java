/*
 * Backs a RecyclerView of checklist templates that can be narrowed by a name prefix. setData
 * replaces the shown list and drops the unfiltered copy. filter runs an Android Filter:
 * performFiltering builds a new list on a worker thread, and publishResults swaps it in and
 * refreshes the view. Clicks pass the ChecklistTemplate at the clicked position to the listener.
 * The element type T is declared generic, but binding, matching and clicks all cast items to
 * ChecklistTemplate.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExistChecklistAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The list currently shown, which is either the data from setData or the latest filter result.
     */
    private List<T> items;
    private OnViewsClickListener listener;
    /**
     * Snapshot of the unfiltered data, taken on the first filter run after setData. It is null
     * until then.
     */
    private List<T> originalItems;
    protected CharSequence mFilterString;
    /**
     * Guards the swaps between items and originalItems, since filtering reads them on the Filter's
     * worker thread.
     */
    protected final Object mLock = new Object();
    protected Filter mFilter;

    public ExistChecklistAdapter(OnViewsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.mx_item_flow_exist_check_list, parent, false);
        ChecklistViewHolder holder = new ChecklistViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<T> items) {
        synchronized (mLock) {
            this.items = items;
            // Clearing the snapshot makes the next filter copy the new list instead of the old
            // one.
            originalItems = null;
        }

    }

    public CharSequence getFilterString() {
        return mFilterString;
    }

    public void setFilterString(String filterString) {
        this.mFilterString = filterString;
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ChecklistFilter();
        }
        return mFilter;
    }

    public void filter() {
        Filter filter = getFilter();
        if (filter != null) {
            // Filtering runs asynchronously, so items changes only later, in publishResults.
            filter.filter(mFilterString);
        }
    }

    /**
     * Matches a case-insensitive prefix of the template name, lower-cased with the English locale.
     * For example, with filter "of", "Offsite" matches but "Onboarding" does not. An empty filter
     * matches every item.
     */
    protected boolean isMatched(T item) {
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        if (TextUtils.isEmpty(item.toString())) {
            return false;
        }

        return ((ChecklistTemplate)item).getName().toString().toLowerCase(Locale.ENGLISH)
                     .startsWith(mFilterString.toString().toLowerCase(Locale.ENGLISH));
    }

    public interface OnViewsClickListener {
        void onItemClick(ChecklistTemplate item);
    }

    final class ChecklistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The full list is copied on the first filter run after setData. Later filters, whether
            // narrowing or widening, start from this copy and not from already filtered items.
            if (originalItems == null) {
                synchronized (mLock) {
                    originalItems = new ArrayList<>(items);
                }
            }
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (mLock) {
                    list = new ArrayList<>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> list;
                synchronized (mLock) {
                    list = new ArrayList<>(originalItems);
                }

                final int count = list.size();
                final ArrayList<T> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final T item = list.get(i);
                    item.toString();

                    // isMatched compares against the mFilterString field, not the prefix argument;
                    // filter passes that same string in.
                    boolean matched = isMatched(item);
                    if (matched) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            items = (List<T>) results.values;
            // Runs on the UI thread and replaces the whole shown list, so positions now refer to
            // the filtered list.
            notifyDataSetChanged();
        }
    }

    final class ChecklistViewHolder extends BaseViewHolder {
        private TextView nameView;
        private TextView subTaskCountView;

        public ChecklistViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_checklist_name);
            subTaskCountView = (TextView) view.findViewById(R.id.tv_sub_task_count);
        }

        @Override
        public void onBindViewHolder(final int position) {
            // The position indexes the current, possibly filtered, list.
            ChecklistTemplate item = (ChecklistTemplate) items.get(position);
            if (item == null) {
                return;
            }

            if (nameView != null) {
                nameView.setText(item.getName());
            }
            if (subTaskCountView != null) {
                // The subtask count is passed both as the plural quantity and as the format
                // argument. For example, 3 tasks give the "3 subtasks" form of x_subtasks.
                subTaskCountView.setText(ApplicationDelegate.getQuantityString(R.plurals.x_subtasks,
                        item.getTasks().size(), item.getTasks().size()));
            }
        }

        @Override
        public void onItemClick(View view, int position) {
           if ( listener != null ) {
               // The position resolves against the filtered list, so the template passed on is the
               // one the user saw.
               listener.onItemClick((ChecklistTemplate)items.get(position));
           }
        }
    }

}
