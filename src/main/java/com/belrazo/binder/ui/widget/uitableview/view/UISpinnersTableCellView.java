/*
 * A table cell with a title and two spinners, each filled from a string-array resource.
 * setDuration then selects items by position. Passing resource id 0 to a spinner's value setter
 * hides that spinner. The selected-position getters return AdapterView.INVALID_POSITION (-1) while
 * nothing is selected.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UISpinnersTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private Spinner primarySpinner;
    private Spinner secondarySpinner;

    public UISpinnersTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);
        titleView.setEnabled(isEnable);
        primarySpinner.setEnabled(isEnable);
        secondarySpinner.setEnabled(isEnable);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        primarySpinner = (Spinner) findViewById(R.id.sp_primary);
        secondarySpinner = (Spinner) findViewById(R.id.sp_secondary);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_spinners;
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

    public int getPrimarySelectedPosition() {
        return primarySpinner.getSelectedItemPosition();
    }

    /**
     * Builds a new adapter on each call, so the earlier choices are replaced. The array comes from
     * resId, with the platform's simple item and drop-down layouts.
     */
    public void setPrimaryValue(int resId) {
        if (resId == 0) {
            primarySpinner.setVisibility(View.GONE);
        } else {
            primarySpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(super
                            .getContext(), resId,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            primarySpinner.setAdapter(adapter);
        }
    }

    public int getSecondarySelectedPosition() {
        return secondarySpinner.getSelectedItemPosition();
    }

    /**
     * Works like setPrimaryValue for the second spinner, and resource id 0 hides it.
     */
    public void setSecondaryValue(int resId) {
        if (resId == 0) {
            secondarySpinner.setVisibility(View.GONE);
        } else {
            secondarySpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(super.getContext
                    (), resId, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            secondarySpinner.setAdapter(adapter);
        }
    }


    /**
     * The second spinner's position is duration / 15 with integer division. For example, 45
     * selects item 3 and 50 also selects item 3. The adapters must already hold enough items.
     */
    public void setDuration(int primarySelectedPosition, int duration) {
        if (primarySpinner != null) {
            primarySpinner.setSelection(primarySelectedPosition);
        }
        if (secondarySpinner != null) {
            secondarySpinner.setSelection(duration / 15);
        }
    }
}
