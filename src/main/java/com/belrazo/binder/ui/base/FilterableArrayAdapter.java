package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.belrazo.binder.model.entity.EntityBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A filterable adapter that wraps around a list of objects. Subclasses create and bind the
 * item views. See {@link BaseAdapter} for notes on subclassing this class.
 */
public abstract class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * The application context of activity.
     */
    private Context context;

    /**
     * Layout ID of the view for each data element to use.
     */
    private int itemResource;

    /**
     * List of objects displayed on list.
     */
    protected List<T> mObjects;

    /**
     * Filter implementation.
     */
    protected Filter mFilter;

    /**
     * Filter string input by user.
     */
    protected CharSequence mFilterString;

    /**
     * Layout Inflater to transfer a layout XML into corresponding views.
     */
    protected LayoutInflater mInflater;

    /**
     * Lock used to modify the content of {@link #mObjects}. Any write operation
     * performed on the array should be synchronized on this lock. This lock is also
     * used by the filter (see {@link #getFilter()} to make a synchronized copy of
     * the original array of data.
     */
    protected final Object mLock = new Object();

    /**
     * Contains the list of objects that represent the data of this
     * FilterableArrayAdapter. The content of this list is referred to as "the array" in the
     * documentation.
     */
    protected ArrayList<T> mOriginalValues;

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called
     * whenever {@link #mObjects} is modified.
     */
    private boolean notifyOnChange = true;

    /**
     * Starts equal to the item resource and changes only through setDropDownViewResource.
     */
    private int dropDownResource;

    /**
     * Constructor.
     * @param context The current context.
     */
    public FilterableArrayAdapter(Context context) {
        // Every constructor keeps the given list itself as mObjects, without copying it. Changes
        // made through the adapter therefore show in the caller's list, and the other way round.
        init(context, 0, new ArrayList<T>());
    }

    /**
     * Constructor.
     * @param context The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     */
    public FilterableArrayAdapter(Context context, int resource) {
        init(context, resource, new ArrayList<T>());
    }

    /**
     * Constructor.
     * @param context The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, int resource, T[] objects) {
        // Arrays.asList returns a fixed-size list backed by the array. add, insert, remove and
        // clear therefore throw UnsupportedOperationException until a filter pass replaces
        // mObjects with an ArrayList.
        init(context, resource, Arrays.asList(objects));
    }

    /**
     * Constructor.
     * @param context The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, int resource, List<T> objects) {
        init(context, resource, objects);
    }

    /**
     * Constructor.
     * @param context The current context.
     * @param objects The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, T[] objects) {
        init(context, 0, Arrays.asList(objects));
    }

    /**
     * Constructor.
     * @param context The current context.
     * @param objects The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, List<T> objects) {
        init(context, 0, objects);
    }

    public CharSequence getFilterString() {
        return mFilterString;
    }

    /**
     * This only stores the string. The shown list changes when filter() runs; add and insert check
     * new items against it straight away.
     */
    public void setFilterString(String newContraint) {
        this.mFilterString = newContraint;
    }

    /**
     * May be overridden by subclasses.
     * @param item The item to check.
     * @return The return value indicates that item is matched the filter string or not.
     */
    protected boolean isMatched(T item) {
        // A case-insensitive prefix match on toString(). Both sides are lowered in Locale.ENGLISH
        // so the result does not depend on the device locale. For example, filter "Jo" matches
        // "john" but not "Ajo". An empty filter matches everything, and an item whose toString()
        // is empty never matches a non-empty filter.
        if (TextUtils.isEmpty(mFilterString))
            return true;

        if (TextUtils.isEmpty(item.toString()))
            return false;
        return item.toString().toLowerCase(Locale.ENGLISH).startsWith(mFilterString.toString()
                .toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns "" for null instead of "null".
     */
    protected CharSequence convertResultToString(Object object) {
        if (object == null)
            return "";
        else
            return object.toString();
    }

    /**
     * Adds the specified object at the end of the array.
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        // mOriginalValues stays null until the first filter pass; until then mObjects is the only
        // list. After that, mOriginalValues holds every item and mObjects holds the filtered
        // subset, so each write goes to both.
        synchronized (mLock) {
            if (mOriginalValues != null)
                mOriginalValues.add(object);
            // The full list always gets the item, but the shown list gets it only if it matches
            // the current filter string.
            if (mObjects != null && isMatched(object))
                mObjects.add(object);
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Filter list with the filter string that set with {@code setFilterString()} before.
     */
    public void filter() {
        // Filter runs performFiltering on a worker thread. mObjects is replaced later, when
        // publishResults runs.
        Filter filter = getFilter();
        if (filter != null)
            filter.filter(this.mFilterString);
    }

    /**
     * Adds the specified items at the end of the array.
     * @param objects The objects to add at the end of the array.
     */
    public void addAll(Collection<? extends T> objects) {
        synchronized (mLock) {
            if (mOriginalValues != null)
                mOriginalValues.addAll(objects);
            if (mObjects != null)
                for (T object : objects)
                    if (isMatched(object))
                        mObjects.add(object);
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Adds the specified items at the end of the array.
     * @param objects The objects to add at the end of the array.
     */
    public void addAll(T... objects) {
        synchronized (mLock) {
            if (mOriginalValues != null)
                Collections.addAll(mOriginalValues, objects);
            if (mObjects != null)
                for (T object : objects)
                    if (isMatched(object))
                        mObjects.add(object);
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Inserts the specified object at the specified index in the array.
     * @param object The object to insert into the array.
     * @param index The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        synchronized (mLock) {
            // The index is into the full list. Once filtered, the shown list may be shorter, so
            // the item goes after the shown items that come before it in the full list.
            int shownIndex = index;
            if (mOriginalValues != null) {
                shownIndex = 0;
                for (T item : mOriginalValues.subList(0, index))
                    if (mObjects != null && mObjects.contains(item))
                        shownIndex++;
                mOriginalValues.add(index, object);
            }
            if (mObjects != null && isMatched(object))
                mObjects.add(shownIndex, object);
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Removes the specified object from the array.
     * @param object The object to remove.
     */
    public void remove(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null)
                mOriginalValues.remove(object);
            if (mObjects != null)
                mObjects.remove(object);
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null)
                mOriginalValues.clear();
            if (mObjects != null)
                mObjects.clear();
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Lists with fewer than 2 elements are left untouched. When the first element is an
     * EntityBase, every element is cast to EntityBase, caching is turned on for the duration of
     * the sort and turned off afterwards. A list mixing EntityBase with other types would throw
     * ClassCastException.
     */
    private static void sortList(List list, Comparator comparator) {
        if (list == null || list.size() < 2)
            return;
        boolean cacheActivated = list != null && !list.isEmpty() && list.get(0) instanceof EntityBase;
        if (cacheActivated) {
            for (EntityBase item : (List<EntityBase>)list) {
                item.setCacheEnabled(true);
            }
        }
        Collections.sort(list, comparator);
        if (cacheActivated) {
            for (EntityBase item : (List<EntityBase>)list) {
                item.setCacheEnabled(false);
            }
        }
    }

    /**
     * Sorts the content of this adapter using the specified comparator.
     * @param comparator The comparator used to sort the objects contained
     * in this adapter.
     */
    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null)
                sortList(mOriginalValues, comparator);
            if (mObjects != null)
                sortList(mObjects, comparator);
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    /**
     * Control whether methods that change the list ({@link #add},
     * {@link #insert}, {@link #remove}, {@link #clear}) automatically call
     * {@link #notifyDataSetChanged}.  If set to false, caller must
     * manually call notifyDataSetChanged() to have the changes
     * reflected in the attached view.
     * The default is true, and calling notifyDataSetChanged()
     * resets the flag to true.
     * @param notifyOnChange if true, modifications to the list will
     *                       automatically call {@link
     *                       #notifyDataSetChanged}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    private void init(Context context, int resource, List<T> objects) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Item and drop-down views start from the same resource. 0 is passed to newView unchanged
        // when none was given.
        itemResource = dropDownResource = resource;
        mObjects = objects;
    }

    /**
     * Returns the context associated with this array adapter. The context is used
     * to create views from the resource passed to the constructor.
     *
     * @return The Context associated with this adapter.
     */
    public Context getContext() {
        return context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return mObjects.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever the list is filtered, sorted or
        // modified before it.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, itemResource);
    }

    /**
     * Subclasses must use this method to instance a new view from a specified resource id. For
     * example, to get dropdown view.
     *
     * @param context      The application context of activity.
     * @param position     The position of view on upper display.
     * @param parent       The ViewGroup of this view.
     * @param resourceId   The layout Id of the view to be instanced.
     *
     * @return A newly instanced view.
     */
    protected abstract View newView(Context context, int position, ViewGroup parent, int resourceId);

    /**
     * Subclasses must use this method to bind the view after it is instanced by {@link #newView(Context, int, ViewGroup, int)}.
     *
     * @param view      A processing view to bind data.
     * @param context   The application context of activity.
     * @param position  The relative position of view in the dataset.
     */
    protected abstract void bindView(View view, Context context, int position);

    /**
     * A recycled view is bound as it is, and newView is called only when there is none. bindView
     * must therefore handle any view newView can create.
     */
    private View getViewInternal(int position, View convertView, ViewGroup parent, int resourceId) {
        View view;

        if (convertView == null) {
            view = newView(context, position, parent, resourceId);
        } else {
            view = convertView;
        }

        bindView(view, context, position);

        return view;
    }

    /**
     * <p>Sets the layout resource to create the drop down views.</p>
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.dropDownResource = resource;
    }

    /**
     * @param position     The relative position of view in the dataset.
     * @param convertView  The old view to reuse, if possible. Note: You should check
     *                     that this view is non-null and of an appropriate type before
     *                     using. If it is not possible to convert this view to display
     *                     the correct data, this method can create a new view.
     * @param parent       The parent that this view will eventually be attached to.
     * @return the drop-down view for the given position.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, dropDownResource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter getFilter() {
        // Created on first use and reused for every later filter pass.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * <p>An array filter constrains the content of the array adapter to the
     * items accepted by {@link #isMatched(Object)}.</p>
     */
    final class ArrayFilter extends Filter {

        private FilterableArrayAdapter adapter = FilterableArrayAdapter.this;

        /**
         * Copy of the full list taken by the latest pass. Guarded by the adapter's lock.
         */
        private List<T> mSnapshot;

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            synchronized (adapter.mLock) {
                adapter.mFilterString = constraint;
            }
            // The first pass takes a copy of mObjects as the full list. From then on, add, insert,
            // remove, clear and sort keep both lists.
            if (adapter.mOriginalValues == null) {
                synchronized (adapter.mLock) {
                    // Just keep current value for this filter.
                    adapter.mOriginalValues = new ArrayList<>(adapter.mObjects);
                }
            }

            // An empty constraint shows a copy of the full list.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<T> list;
                synchronized (adapter.mLock) {
                    // Bypass empty filter, get item list from backup.
                    list = new ArrayList<>(adapter.mOriginalValues);
                    mSnapshot = new ArrayList<>(list);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> values;
                synchronized (adapter.mLock) {
                    // Get item list from backup.
                    values = new ArrayList<>(adapter.mOriginalValues);
                    mSnapshot = values;
                }

                final ArrayList<T> newValues = new ArrayList<>();

                for (T item : values) {
                    item.toString();
                    // Matching uses the adapter's mFilterString, which is set to the constraint
                    // when the pass starts.
                    if (adapter.isMatched(item)) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // mObjects becomes a new list built for this pass, never mOriginalValues
            // itself, so the two lists stay separate objects.
            synchronized (adapter.mLock) {
                if (mSnapshot != null && !mSnapshot.equals(adapter.mOriginalValues)) {
                    // The full list changed after this pass copied it, so match it again here.
                    final ArrayList<T> newValues = new ArrayList<>();
                    for (Object item : adapter.mOriginalValues) {
                        if (adapter.isMatched(item)) {
                            newValues.add((T) item);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                adapter.mObjects = (List<T>) results.values;
            }
            // An empty result calls notifyDataSetInvalidated instead of notifyDataSetChanged.
            if (results.count > 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetInvalidated();
            }
        }

        @Override
        public final CharSequence convertResultToString(Object resultValue) {
            return adapter.convertResultToString(resultValue);
        }
    }
}
