package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line under the rows that the listener allows (all rows without a listener).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface OnDividerListener {
        boolean isDividerEnabled(RecyclerView parent, int position, long id);
    }

    private final Paint paint = new Paint();
    private OnDividerListener listener;

    public DividerItemDecoration(OnDividerListener listener) {
        this.listener = listener;
        paint.setColor(0xFFDDDDDD);
    }

    public DividerItemDecoration(Context context, OnDividerListener listener) {
        this(listener);
    }

    public void setOnDividerListener(OnDividerListener listener) {
        this.listener = listener;
    }

    private boolean enabled(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return listener == null || listener.isDividerEnabled(parent, position, parent.getChildItemId(child));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, enabled(parent, view) ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (enabled(parent, child)) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            }
        }
    }
}
