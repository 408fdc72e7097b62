/*
 * Table cell with a title, an optional subtitle and an optional button on the right, built on the
 * accessory-aware base cell. initChildViews lets the base set up the accessory first and then
 * looks up the three child views, so every setter here depends on it having run. Empty text or
 * resource id 0 hides the subtitle or the button instead of showing it blank. Enabling or
 * disabling the cell also applies to the title and the button, but not to the subtitle.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIButtonTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private TextView subtitleView;
    private Button   rightButton;

    public UIButtonTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initChildViews() {
        // Runs the base accessory lookup and default background before this cell finds its own
        // views.
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        rightButton = (Button) findViewById(R.id.right_button);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_button;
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
        // TextUtils.isEmpty covers both null and "", so either one hides the subtitle, and the old
        // text stays in the hidden view.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle(int resText) {
        // Resource id 0 hides the subtitle, just as empty text does.
        if (resText == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(resText);
        }
    }

    public void setRightButtonBackground(int resId) {
        rightButton.setBackgroundResource(resId);
    }

    public void setRightButtonText(String text) {
        // Same rule as the subtitle: null or empty text hides the button, and any other text shows
        // it again.
        if (TextUtils.isEmpty(text)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(text);
        }
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public void setRightButtonText(int resText) {
        if (resText == 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(resText);
        }
    }

    public void setRightButtonClickListener(OnClickListener buttonClickListener) {
        // This listener belongs to the button alone and is separate from the cell's own click
        // handler, which reports the index path.
        rightButton.setOnClickListener(buttonClickListener);
    }

}
