package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

/**
 * The heading above a group of rows.
 */
public class UITableHeaderView extends UITableItemView {
    private TextView titleView;

    public UITableHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected void initChildViews() {
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_header_default;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
