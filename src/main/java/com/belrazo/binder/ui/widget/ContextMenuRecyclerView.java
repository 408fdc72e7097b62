package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

/**
 * A RecyclerView whose context menus carry the row that opened them as an
 * {@link AdapterView.AdapterContextMenuInfo} (row view, adapter position and item id), as a
 * ListView's do.
 */
public class ContextMenuRecyclerView extends RecyclerView {
    private AdapterView.AdapterContextMenuInfo menuInfo;

    public ContextMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return menuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        int position = getChildAdapterPosition(originalView);
        if (position < 0) {
            return false;
        }
        menuInfo = new AdapterView.AdapterContextMenuInfo(originalView, position, getAdapter().getItemId(position));
        return super.showContextMenuForChild(originalView);
    }
}
