/*
 * Provides a list adapter base that keeps its rows in a List and leaves row creation and filling
 * to subclasses. Every mutator changes the list while holding mLock, then tells attached views to
 * refresh unless change notifications were switched off. The row getters and the view methods read
 * mObjects, while mutators target mOriginalValues whenever a subclass has set it. getView and
 * getDropDownView share one path: they reuse a recycled row or ask newView for a fresh one, then
 * always hand the row to bindView.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class EnhancedArrayAdapter<T> extends BaseAdapter {
    /**
     * Each mutator holds this lock only around the list change and calls notifyDataSetChanged
     * after releasing it; contains, getCount, getItem and getPosition read without taking it.
     */
    protected final Object mLock = new Object();

    protected List<T> mObjects;
    /**
     * When non-null, every mutator writes here instead of mObjects, while getCount, getItem,
     * getPosition and the views keep reading mObjects; no code in this class assigns it, so it
     * stays null unless a subclass sets it.
     */
    protected ArrayList<T> mOriginalValues;

    private Context mContext;
    private int mResource;
    private int mDropDownResource;
    /**
     * Cleared by setNotifyOnChange(false) so a batch of changes skips per-call refreshes;
     * notifyDataSetChanged sets it back to true, so the suppression ends at the next explicit
     * refresh.
     */
    private boolean mNotifyOnChange = true;

    protected LayoutInflater mInflater;

    public EnhancedArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    public EnhancedArrayAdapter(Context context, int textViewResourceId) {
        init(context, textViewResourceId, new ArrayList<T>());
    }

    public EnhancedArrayAdapter(Context context, int resource, List<T> objects) {
        init(context, resource, objects);
    }

    public EnhancedArrayAdapter(Context context, int resource, T[] objects) {
        // Arrays.asList gives a fixed-size view backed by the caller's array, so add, insert,
        // remove and clear throw UnsupportedOperationException on it, while replace and sort write
        // through into that array.
        init(context, resource, Arrays.asList(objects));
    }

    public EnhancedArrayAdapter(Context context, List<T> objects) {
        init(context, 0, objects);
    }

    public EnhancedArrayAdapter(Context context, T[] objects) {
        init(context, 0, Arrays.asList(objects));
    }

    public void add(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            } else {
                mObjects.add(object);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            } else {
                mObjects.addAll(collection);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void addAll(T... items) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.addAll(mOriginalValues, items);
            } else {
                Collections.addAll(mObjects, items);
            }
        }

        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * The index must lie in 0..size; with three items, index 3 appends and index 4 throws
     * IndexOutOfBoundsException.
     */
    public void insert(T object, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(index, object);
            } else {
                mObjects.add(index, object);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Removes only the first element equal to object by equals; a missing object leaves the list
     * unchanged but still triggers a refresh when notifications are on.
     */
    public void remove(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            } else {
                mObjects.remove(object);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void remove(int position) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(position);
            } else {
                mObjects.remove(position);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * The index must already exist, so it lies in 0..size-1; replace never grows the list.
     */
    public void replace(T object, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.set(index, object);
            } else {
                mObjects.set(index, object);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            } else {
                mObjects.clear();
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Collections.sort is stable, so items the comparator treats as equal keep their current
     * relative order.
     */
    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.sort(mOriginalValues, comparator);
            } else {
                Collections.sort(mObjects, comparator);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Checks both lists, so an item that is present in either mOriginalValues or mObjects counts
     * as contained.
     */
    public boolean contains(T object) {
        boolean ret = false;

        if (mOriginalValues != null) {
            ret = mOriginalValues.contains(object);
        }
        if (mObjects != null) {
            ret = ret || mObjects.contains(object);
        }
        return ret;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Re-enables notifications after every refresh, which ends any batch begun with
        // setNotifyOnChange(false).
        mNotifyOnChange = true;
    }

    public boolean isNotifyOnChange() {
        return mNotifyOnChange;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    private void init(Context context, int resource, List<T> objects) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One resource serves both normal and drop-down rows until setDropDownViewResource
        // overrides the latter; constructors without a resource pass 0.
        mResource = mDropDownResource = resource;
        mObjects = objects;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id is stable only while the items keep their order.
        return position;
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewFromResource(position, convertView, parent, mResource);
    }

    private View getViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        // Creates a row only when the list has no recycled view to offer; because bindView runs in
        // both branches, it must reset every field of a reused row.
        if (convertView == null) {
            view = newView(mContext, position, parent, resource);
        } else {
            view = convertView;
        }
        bindView(view, mContext, position);
        return view;
    }

    /**
     * Receives the resource chosen by the caller, mResource for list rows and mDropDownResource
     * for drop-down rows, and is called only when no row can be recycled.
     */
    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    protected abstract void bindView(View view, Context context, int position);

    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewFromResource(position, convertView, parent, mDropDownResource);
    }
}
