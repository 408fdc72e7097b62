/*
 * A table cell with title, subtitle and description text views that share a layout row. The
 * subtitle and description setters hide their view when given no content, so empty rows take no
 * space. setEnabled passes the state to all three views.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIHorizontalTextTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;

    public UIHorizontalTextTableCellView(Context context, IndexPath p) {
        super(context, p);
    }

    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);
        titleView.setEnabled(isEnable);
        subtitleView.setEnabled(isEnable);
        descriptionView.setEnabled(isEnable);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        descriptionView = (TextView) findViewById(R.id.description);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text_horizontal;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    /**
     * A null or empty string hides the subtitle with GONE. Any other value shows the view again,
     * so a row that was hidden earlier can reappear.
     */
    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    /**
     * Resource id 0 stands for no subtitle and hides the view.
     */
    public void setSubtitle(int resId) {
        if (resId == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(resId);
        }
    }

    /**
     * Hides the description with GONE when it is null or empty. There is no getter or colour
     * setter for the description, unlike the title and subtitle.
     */
    public void setDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
    }
}
