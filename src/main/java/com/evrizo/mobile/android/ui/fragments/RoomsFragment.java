package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.evrizo.mobile.android.R;

/**
 * The rooms (collaboration streams) screens' shared helper.
 */
public class RoomsFragment {

    /** Shows a server's message about a room (for example the participant limit) until dismissed. */
    public static void showMessage(String message, Activity activity) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }
}
