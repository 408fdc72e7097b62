/*
 * Table cell that shows a title and an optional subtitle using the table_cell_center_text layout,
 * on top of the base cell's click and accessory handling. The views are looked up in
 * initChildViews, so the getters and setters need it to have run first. Empty subtitle text or
 * resource id 0 hides the subtitle. Enabling or disabling the cell passes the state on to the
 * title only.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UICenterTextTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private TextView subtitleView;

    public UICenterTextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initChildViews() {
        // The base call comes first so that the accessory and background are ready before this
        // cell's own lookups.
        super.initChildViews();
        findViewById(R.id.image_view);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_center_text;
    }

    public String getTitle() {
        // getText never returns null for a TextView, so an unset title comes back as "".
        return titleView.getText().toString();
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
    
    public void setTitle(int resText) {
        titleView.setText(resText);
    }
    
    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setSubtitle(String subtitle) {
        // Null or empty text hides the subtitle and leaves its previous text in place; the next
        // non-empty value makes it visible again.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }
    
    public void setSubtitle(int resText) {
        // Resource id 0 plays the same role as empty text and hides the subtitle.
        if (resText == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(resText);
        }
    }
    
}
