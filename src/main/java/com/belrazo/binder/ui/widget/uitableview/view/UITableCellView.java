package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

/**
 * A plain row: an image, a title and the end mark.
 */
public class UITableCellView extends AbsUITableCellView {
    private TextView titleView;
    private ImageView imageView;

    public UITableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_default;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setImage(Integer resId) {
        if (resId == null || resId == 0) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(resId);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        imageView.setEnabled(enabled);
    }
}
