package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.AbsUITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

/**
 * Lays a table of groups out as a list: each group's heading, then its rows. Subclasses give the
 * counts, the items and the views.
 */
public abstract class UITableViewAdapter<T extends AbsUITableCellView> extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CELL = 1;
    private OnCellClickListener onCellClickListener;

    public abstract int numberOfGroups();

    public abstract int numberOfRows(int group);

    public abstract UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath);

    public abstract UITableCellItem cellItemForRow(Context context, IndexPath indexPath);

    public abstract UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath,
                                                         UITableHeaderItem headerItem, UITableHeaderView headerView);

    public abstract T cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem, T cellView);

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.onCellClickListener = listener;
    }

    /**
     * The table place of a list position; the heading of a group has row -1.
     */
    IndexPath indexPathAt(int position) {
        int p = position;
        for (int g = 0; g < numberOfGroups(); g++) {
            if (p == 0) {
                return new IndexPath(g, -1);
            }
            p--;
            int rows = numberOfRows(g);
            if (p < rows) {
                return new IndexPath(g, p);
            }
            p -= rows;
        }
        return null;
    }

    public int getItemId(IndexPath indexPath) {
        return indexPath.getRow();
    }

    /**
     * The list's row count: each group's heading and its rows (a subclass's getCount may count
     * something else, as ComputerListAdapter's does).
     */
    public final int numberOfListRows() {
        int count = 0;
        for (int g = 0; g < numberOfGroups(); g++) {
            count += 1 + numberOfRows(g);
        }
        return count;
    }

    @Override
    public int getCount() {
        return numberOfListRows();
    }

    @Override
    public Object getItem(int position) {
        return indexPathAt(position);
    }

    @Override
    public long getItemId(int position) {
        IndexPath path = indexPathAt(position);
        return path == null || path.getRow() < 0 ? -1 : getItemId(path);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        IndexPath path = indexPathAt(position);
        return path != null && path.getRow() < 0 ? TYPE_HEADER : TYPE_CELL;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_CELL;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        IndexPath path = indexPathAt(position);
        if (path.getRow() < 0) {
            UITableHeaderView header = convertView instanceof UITableHeaderView ? (UITableHeaderView) convertView : null;
            return headerViewForGroup(context, path, headerItemForGroup(context, path), header);
        }
        T cell = convertView instanceof AbsUITableCellView ? (T) convertView : null;
        T view = cellViewForRow(context, path, cellItemForRow(context, path), cell);
        view.setIndexPath(path);
        view.setOnCellClickListener(onCellClickListener);
        return view;
    }
}
