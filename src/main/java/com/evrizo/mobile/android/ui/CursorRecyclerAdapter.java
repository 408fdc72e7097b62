package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over the rows of a cursor, with an optional footer row after the last one.
 * Subclasses bind one row at a time in bindViewHolder(holder, cursor).
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;
    private boolean footerEnabled;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        setHasStableIds(false);
    }

    public abstract void bindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (footerEnabled && position == getFooterPosition()) {
            return;
        }
        if (cursor != null && cursor.moveToPosition(position)) {
            bindViewHolder(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /** The row's itemId column (or its position when it has none). */
    @Override
    public long getItemId(int position) {
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            int index = cursor.getColumnIndex("itemId");
            if (index >= 0) {
                try {
                    return Long.parseLong(cursor.getString(index));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return position;
    }

    /** The footer comes after the cursor's rows. */
    public int getFooterPosition() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Shows the rows of the new cursor and closes the old one. */
    public void changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }
}
