/*
 * Saves four FilesFragment fields to a Bundle through Icepick's Injector.Helper and restores them
 * from it: the last view mode, a Parcelable, and the sort type and ordering, which are stored as
 * Serializable enums.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;

import icepick.Injector;

public class FilesFragment$$Icepick<T extends FilesFragment> extends Injector.Object<T> {
    private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.files.FilesFragment$$Icepick.");

    @Override
    public void restore(T target, Bundle state) {
        // A null bundle means there is no saved state, so the fields keep their current values.
        if (state == null) return;
        target.mLastViewMode = H.getInt(state, "mLastViewMode");
        target.mParcelable = H.getParcelable(state, "mParcelable");
        target.mSortType = (FilesAdapter.SortType) H.getSerializable(state, "mSortType");
        target.mOrdering = (FilesAdapter.SortOrdering) H.getSerializable(state, "mOrdering");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        H.putInt(state, "mLastViewMode", target.mLastViewMode);
        H.putParcelable(state, "mParcelable", target.mParcelable);
        H.putSerializable(state, "mSortType", target.mSortType);
        H.putSerializable(state, "mOrdering", target.mOrdering);
    }

}
