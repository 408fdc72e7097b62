/*
 * RecyclerView that supplies context menu info for pressed rows. showContextMenuForChild records
 * the row's adapter position and item id, and getContextMenuInfo returns that record while the
 * menu is built.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

public class ContextMenuRecyclerView extends RecyclerView {
    /**
     * Holds the info from the latest accepted request; it is null until the first one and is never
     * cleared.
     */
    private RecyclerViewContextMenuInfo menuInfo;
    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return menuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        // Find the position of the clicked item
        int position = getChildPosition(originalView);
        // A negative position means the view is not a bound row, so no menu is shown. menuInfo is
        // set before calling super because building the menu reads it through getContextMenuInfo.
        if (position >= 0) {
            long id = getAdapter().getItemId(position);
            menuInfo = new RecyclerViewContextMenuInfo(position, id);
            return super.showContextMenuForChild(originalView);
        }
        return false;
    }

    /**
     * The id is whatever getItemId returns, which is RecyclerView.NO_ID unless the adapter
     * overrides that method.
     */
    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {

        public RecyclerViewContextMenuInfo(int position, long id) {
            super();
            this.position = position;
            this.id = id;
        }

        public final int position;
        public final long id;
    }
}
