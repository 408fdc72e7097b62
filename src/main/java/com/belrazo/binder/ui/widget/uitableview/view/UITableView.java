package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;

/**
 * A list shown as a table of groups of rows; a tap on a row goes to the cell click listener.
 */
public class UITableView extends ListView {
    private UITableViewAdapter<?> tableAdapter;
    private OnCellClickListener onCellClickListener;

    public UITableView(Context context) {
        super(context);
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(UITableViewAdapter<?> adapter) {
        tableAdapter = adapter;
        adapter.setOnCellClickListener(onCellClickListener);
        super.setAdapter(adapter);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        onCellClickListener = listener;
        if (tableAdapter != null) {
            tableAdapter.setOnCellClickListener(listener);
        }
    }

    public void notifyDataSetChanged() {
        if (tableAdapter != null) {
            tableAdapter.notifyDataSetChanged();
        }
    }
}
