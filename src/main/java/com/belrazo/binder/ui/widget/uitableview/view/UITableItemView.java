package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * A row of a table: built from the layout that the subclass names, knows its place, and shows
 * a pressed colour while touched.
 */
public abstract class UITableItemView extends LinearLayout {
    protected IndexPath indexPath;
    protected UITableViewInternalAccessoryListener internalAccessoryListener;
    protected int colorLineDefault = 0xFFFFFFFF;
    protected int colorLinePressed = 0xFFE0E0E0;

    public UITableItemView(Context context, IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initChildViews();
    }

    protected abstract int getLayoutId();

    protected void initChildViews() {
    }

    public IndexPath getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    public void setInternalAccessoryListener(UITableViewInternalAccessoryListener listener) {
        this.internalAccessoryListener = listener;
    }

    protected void setDefaultBackgroundColor() {
        setBackgroundColor(colorLineDefault, colorLinePressed);
    }

    protected void setBackgroundColor(int normal, int pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        states.addState(new int[]{}, new ColorDrawable(normal));
        setBackground(states);
    }
}
