package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

/**
 * A table cell with a title and a BrandingSwitch. isStateOn and setStateOn read and set the
 * switch's checked state. setEnabled passes the state to both the title and the switch.
 */
public class UISwitchTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private BrandingSwitch switchView;

    public UISwitchTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);
        titleView.setEnabled(isEnable);
        switchView.setEnabled(isEnable);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        switchView = (BrandingSwitch) findViewById(R.id.btn_switch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_switch;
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

    public boolean isStateOn() {
        return switchView.isChecked();
    }

    /**
     * Uses setChecked, so any checked-change listener on the switch fires as it would for a user
     * toggle.
     */
    public void setStateOn(boolean stateOn) {
        switchView.setChecked(stateOn);
    }
}
