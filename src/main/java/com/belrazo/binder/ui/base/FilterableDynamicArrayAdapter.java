package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the full list in mOriginalValues and derives mShowingObjects from it. Every write goes to
 * the full list and then rebuilds the shown list with the last filter string. None of these writes
 * calls notifyDataSetChanged, so callers must do that themselves.
 */
public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter {

    private static final String logTag = FilterableDynamicArrayAdapter.class.getSimpleName();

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
    protected List<T> mShowingObjects;

    /**
     * Layout Inflater to transfer a layout XML into corresponding views.
     */
    protected LayoutInflater mInflater;

    /**
     * Lock used to modify the content of {@link #mOriginalValues}. Write operations
     * performed on the array are synchronized on this lock, as is the rebuild of
     * {@link #mShowingObjects} in {@link #updateShowingObject()}.
     */
    protected final Object mLock = new Object();

    /**
     * Stays null when the adapter is built with a null context, because init returns before
     * setting anything.
     */
    protected List<T> mOriginalValues = null;

    private int dropDownResource;

    private String filterString = null;

    /**
     * Constructor.
     *
     * @param context         The current context.
     * @param resource        The resource ID for a layout file containing a TextView to use when
     *                        instantiating views.
     * @param originalObjects The objects to represent in the ListView.
     */
    public FilterableDynamicArrayAdapter(Context context, int resource,
                                         List<T> originalObjects) {
        // The given list is kept as mOriginalValues without copying. Lists from Arrays.asList are
        // fixed-size, so add, insert, remove and clear on them throw
        // UnsupportedOperationException.
        init(context, resource, originalObjects);
    }

    /**
     * Constructor.
     *
     * @param context         The current context.
     * @param originalObjects The objects to represent in the ListView.
     */
    public FilterableDynamicArrayAdapter(Context context, List<T> originalObjects) {
        init(context, 0, originalObjects);
    }

    /**
     * Constructor.
     *
     * @param context         The current context.
     * @param resource        The resource ID for a layout file containing a TextView to use when
     *                        instantiating views.
     * @param originalObjects The objects to represent in the ListView.
     */
    public FilterableDynamicArrayAdapter(Context context, int resource,
                                         T[] originalObjects) {
        init(context, resource, new ArrayList<T>(Arrays.asList(originalObjects)));
    }

    /**
     * Constructor.
     *
     * @param context         The current context.
     * @param originalObjects The objects to represent in the ListView.
     */
    public FilterableDynamicArrayAdapter(Context context, T[] originalObjects) {
        init(context, 0, new ArrayList<T>(Arrays.asList(originalObjects)));
    }

    /**
     * Constructor.
     *
     * @param context The current context.
     */
    public FilterableDynamicArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    /**
     * Constructor.
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     */
    public FilterableDynamicArrayAdapter(Context context, int resource) {
        init(context, resource, new ArrayList<T>());
    }

    /**
     * Implement by subclass
     *
     * @param item   The item to check.
     * @param filter The filter string
     * @return The return value indicates that item is matched the filter string or not.
     */
    public abstract boolean isMatched(T item, String filter);

    /**
     * Order used by sort().
     */
    protected abstract Comparator<? super T> getComparator();

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        synchronized (mLock) {
            mOriginalValues.add(object);
        }
        // Runs after the lock has been released; it takes the lock again itself.
        updateShowingObject();
    }

    /**
     * Adds the specified items at the end of the array.
     *
     * @param objects The objects to add at the end of the array.
     */
    public void addAll(Collection<? extends T> objects) {
        synchronized (mLock) {
            mOriginalValues.addAll(objects);
        }
        updateShowingObject();
    }

    /**
     * Adds the specified items at the end of the array.
     *
     * @param objects The objects to add at the end of the array.
     */
    public void addAll(T... objects) {
        synchronized (mLock) {
            Collections.addAll(mOriginalValues, objects);
        }
        updateShowingObject();
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index  The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        synchronized (mLock) {
            mOriginalValues.add(index, object);
        }
        updateShowingObject();
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        synchronized (mLock) {
            mOriginalValues.remove(object);
        }
        updateShowingObject();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (mLock) {
            mOriginalValues.clear();
        }
        updateShowingObject();
    }

    /**
     * Sorts the showing content of this adapter using {@link #getComparator()}.
     */
    public void sort() {
        // Sorts the shown list only, and mOriginalValues keeps its own order. The next
        // updateShowingObject, run by any write, therefore brings back the unsorted order.
        boolean cacheActivated = mShowingObjects != null && !mShowingObjects.isEmpty() && mShowingObjects.get(0) instanceof EntityBase;

        try {
            if (cacheActivated) {
                for (EntityBase item : (List<EntityBase>) mShowingObjects) {
                    item.setCacheEnabled(true);
                }
            }
            Collections.sort(mShowingObjects, getComparator());
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "FilterableDynamicArrayAdapter", "sort()", e);
        } finally {
            if (cacheActivated) {
                for (EntityBase item : (List<EntityBase>) mShowingObjects) {
                    item.setCacheEnabled(false);
                }
            }
        }
    }

    /**
     * Copies every item back into the shown list, then reapplies the stored filter string. With no
     * stored filter, filter() returns at once and all items stay shown.
     */
    public void updateShowingObject() {
        synchronized (mLock) {
            mShowingObjects.clear();
            mShowingObjects.addAll(mOriginalValues);
            filter(filterString);
        }
    }

    private void init(Context context, int resourceId, List<T> originalObjects) {
        if (context == null) {
            return;
        }

        this.context = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Item and drop-down views start from the same resource.
        itemResource = dropDownResource = resourceId;
        mOriginalValues = originalObjects;
        mShowingObjects = new ArrayList<>();
        if (mOriginalValues != null) {
            mShowingObjects.addAll(mOriginalValues);
        }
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
        return mShowingObjects.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getItem(int position) {
        return mShowingObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        return mShowingObjects.indexOf(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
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
     * @param context    The application context of activity.
     * @param position   The position of view on upper display.
     * @param parent     The ViewGroup of this view.
     * @param resourceId The layout Id of the view to be instanced.
     * @return A newly instanced view.
     */
    protected abstract View newView(Context context, int position, ViewGroup parent, int resourceId);

    /**
     * Subclasses must use this method to bind the view after it is instanced by {@link #newView(Context, int, ViewGroup, int)}.
     *
     * @param view     A processing view to bind data.
     * @param context  The application context of activity.
     * @param position The relative position of view in the dataset.
     */
    protected abstract void bindView(View view, Context context, int position);

    /**
     * A recycled view is bound as it is, and newView is called only when there is none.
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
     * @param position    The relative position of view in the dataset.
     * @param convertView The old view to reuse, if possible. Note: You should check
     *                    that this view is non-null and of an appropriate type before
     *                    using. If it is not possible to convert this view to display
     *                    the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to.
     * @return the drop-down view for the given position.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, dropDownResource);
    }

    /**
     * Rebuilds the showing list from the original values, keeping only the items that match
     * the given constraint. A null constraint leaves the showing list as it is.
     *
     * @param constraint The filter string.
     */
    public void filter(String constraint) {
        // When neither a stored nor a new filter is set, the shown list keeps what
        // updateShowingObject copied into it.
        if (TextUtils.isEmpty(filterString) && TextUtils.isEmpty(constraint)) {
            return;
        }

        // Passing "" after a filter was set stores "" and runs isMatched(item, "") on every item.
        // Whether that shows everything again depends on the subclass.
        if (constraint != null) {
            filterString = constraint;
            // Non-matching items are collected first and removed afterwards. Removing them from
            // mShowingObjects inside the loop would throw ConcurrentModificationException.
            ArrayList<T> localArrayList = new ArrayList<>();
            // Filter this list
            mShowingObjects.clear();
            mShowingObjects.addAll(mOriginalValues);

            for (T object : mShowingObjects) {
                if (!isMatched(object, filterString)) {
                    localArrayList.add(object);
                }
            }

            // removeAll works by equals, so an item equal to one that failed to match is removed
            // even if it matched itself.
            mShowingObjects.removeAll(localArrayList);
        }
    }
}
