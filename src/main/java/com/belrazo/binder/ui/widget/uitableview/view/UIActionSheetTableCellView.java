/*
 * A row view for an action sheet that shows only a title. It supplies the action_sheet_table_cell
 * layout id, keeps the title TextView found in initChildViews, and mirrors the enabled state onto
 * that title.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIActionSheetTableCellView extends UITableItemView {

    private TextView titleView;

    public UIActionSheetTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // titleView stays null until initChildViews has run, so this method and the title
        // accessors depend on that call coming first.
        titleView.setEnabled(enabled);
    }

    @Override
    protected void initChildViews() {
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.action_sheet_table_cell;
    }

    public String getTitle() {
        // TextView text is never null, so a row with no title yields "".
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resTitle) {
        titleView.setText(resTitle);
    }

}
