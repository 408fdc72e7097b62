/*
 * A table cell with an icon, a title and a subtitle. The subtitle collapses with GONE when it is
 * empty or given resource id 0. The title and subtitle sizes can be changed separately.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIIconTextTableCellView extends AbsUITableCellView {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public UIIconTextTableCellView(Context context, IndexPath p) {
        super(context, p);
    }

    /**
     * Only the title follows the enabled state; the icon and the subtitle keep their look.
     */
    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);
        titleView.setEnabled(isEnable);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_icon_text;
    }

    /**
     * Takes a drawable resource id.
     */
    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels (sp).
     */
    public void setTitleTextSize(float size) {
        titleView.setTextSize(size);
    }

    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    /**
     * A null or empty string hides the subtitle; any other value makes it visible again.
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
     * Resource id 0 hides the subtitle instead of loading a string.
     */
    public void setSubtitle(int resId) {
        if (resId == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(resId);
        }
    }

    public void setSubtitleTextSize(float size) {
        subtitleView.setTextSize(size);
    }
}
