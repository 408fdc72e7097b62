package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;

import java.util.List;

/**
 * Edits the number that calls are diverted to while one activity is set. Started with the
 * activity under "activity" it edits that one; without it the activity is picked from a list. The
 * number is kept as the activity's note, and the target fragment is told through onActivityResult.
 */
public class DiversionEditDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.diversion_edit_dialog, null);
        final Spinner activitySpinner = (Spinner) view.findViewById(R.id.diversion_activity);
        final EditText numberText = (EditText) view.findViewById(R.id.diversion_number);
        numberText.setInputType(InputType.TYPE_CLASS_PHONE);

        final List<UserActivity> activities = UserConfigManager.getInstance().getActivityList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        for (UserActivity activity : activities) {
            adapter.add(activity.getDescription());
        }
        activitySpinner.setAdapter(adapter);

        UserActivity edited = getArguments() != null ? (UserActivity) getArguments().getParcelable("activity") : null;
        if (edited != null) {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).getName().equals(edited.getName())) {
                    activitySpinner.setSelection(i);
                    numberText.setText(activities.get(i).getNote());
                }
            }
            activitySpinner.setEnabled(false);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(edited != null ? R.string.edit_diversion : R.string.add_diversion)
                .setView(view)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    int position = activitySpinner.getSelectedItemPosition();
                    if (position >= 0 && position < activities.size()) {
                        String number = numberText.getText().toString().trim();
                        activities.get(position).setNote(number.isEmpty() ? null : number);
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }
}
