/*
 * Adds an optional "Remove" button to the material date picker and routes its click to a listener.
 * The button is inserted only when the arguments carry "showCustomButton" set to true and the
 * layout has a done_background container. A click on a view whose id is the SDK's custom id
 * dismisses the dialog and passes the dialog tag to the listener; every other click goes to the
 * base picker.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.wdullaer.materialdatetimepicker.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class TodoDatePickerDialog extends DatePickerDialog {

    private OnCustomButtonListener customButtonListener;

    public void setOnCustomButtonListener(OnCustomButtonListener listener) {
        this.customButtonListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // When the inflated layout has no done_background container, the dialog shows no extra
        // button and behaves like the plain picker.
        ViewGroup doneBackground = (ViewGroup) v.findViewById(R.id.done_background);
        if (doneBackground != null) {
            boolean show = (getArguments() == null) ? false : getArguments().getBoolean("showCustomButton", false);
            if (show) {
                Button remove = (Button) inflater.inflate(com.belrazo.sdk.R.layout.datepicker_custom_button, null, false);
                remove.setOnClickListener(this);
                int color = OrgBranding.getInstance().getBrandingColor();
                remove.setTextColor(color);
                remove.setText(com.belrazo.sdk.R.string.Remove);
                // Index 1 places the button after the container's first child.
                doneBackground.addView(remove, 1);
            }
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.belrazo.sdk.R.id.custom) {
            // The dialog closes even when no listener is set; the listener call then does nothing.
            super.dismiss();
            if(customButtonListener != null){
                customButtonListener.onCustomButtonClick(getTag(), v);
            }
        } else {
            super.onClick(v);
        }
    }

    public interface OnCustomButtonListener {
        void onCustomButtonClick(String tag, View view);
    }
}
