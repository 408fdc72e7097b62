/*
 * A table cell whose title is an editable text field, with plain pass-through accessors for its
 * text and hint. getTitleView hands out the field itself so callers can attach their own listeners
 * or input settings.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.EditText;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIEditTableCellView extends AbsUITableCellView {

    private EditText titleView;

    public UIEditTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);
        // Disabling the cell also stops editing in the field.
        titleView.setEnabled(isEnable);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (EditText) findViewById(R.id.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_edit;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public EditText getTitleView() {
        return titleView;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setHint(String hint) {
        titleView.setHint(hint);
    }
    public void setHint(int resId) {
        titleView.setHint(resId);
    }
}
