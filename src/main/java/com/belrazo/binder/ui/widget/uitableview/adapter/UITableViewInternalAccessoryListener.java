package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Hears taps on the mark at the end of a row.
 */
public interface UITableViewInternalAccessoryListener {
    void onCellAccessoryClick(View view, IndexPath indexPath);

    boolean onCellAccessoryLongClick(View view, IndexPath indexPath);
}
