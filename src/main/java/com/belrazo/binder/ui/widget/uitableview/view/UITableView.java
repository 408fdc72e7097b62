package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

    public void setAdapter(final UITableViewAdapter<?> adapter) {
        tableAdapter = adapter;
        adapter.setOnCellClickListener(onCellClickListener);
        // the list's rows are the table's headings and cells, whatever the table adapter's own getCount counts
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.numberOfListRows();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return adapter.getView(position, convertView, parent);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public boolean isEnabled(int position) {
                return adapter.isEnabled(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }
        });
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
