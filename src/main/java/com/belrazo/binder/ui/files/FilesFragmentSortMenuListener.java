/*
 * Handles picks in the sort popup. The item's order becomes a SortType; picking the current type
 * flips the ordering, while a new type restarts at ASC. The adapter then gets the pair and
 * re-sorts, and the fragment label is updated.
 */
package com.belrazo.binder.ui.files;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class FilesFragmentSortMenuListener implements PopupMenu.OnMenuItemClickListener {
    private FilesFragment fragment;

    FilesFragmentSortMenuListener(FilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Orders outside 0 to 3 map to DATE.
        FilesAdapter.SortType type = FilesAdapter.SortType.getType(item.getOrder());
        if (this.fragment.mSortType != type) {
            this.fragment.mOrdering = FilesAdapter.SortOrdering.ASC;
            this.fragment.mSortType = type;
        } else {
            this.fragment.mOrdering = this.fragment.mOrdering == FilesAdapter.SortOrdering.ASC ? FilesAdapter.SortOrdering.DESC : FilesAdapter.SortOrdering.ASC;
        }

        if (this.fragment.adapter != null) {
            this.fragment.adapter.setSortType(this.fragment.mSortType, this.fragment.mOrdering);
            this.fragment.adapter.sort();
        }

        this.fragment.updateSortTypeLabel();
        // Returning false reports the click to PopupMenu as not handled.
        return false;
    }
}
