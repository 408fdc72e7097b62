/*
 * Base for the app's dialogs: each gets a title-less MyActionbarTheme style, and when the hosting
 * MainFragmentActivity holds its wake lock, the dialog window can appear over the lock screen.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

public class ThemedDialogFragment extends DialogFragment {

    public ThemedDialogFragment() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyActionbarTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        boolean screenLocked = false;
        if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
            screenLocked = ((MainFragmentActivity) getActivity()).isWakeLockHeld();
        }

        if (screenLocked) {
            // The same value serves as flags and mask, so exactly these four bits are set: dismiss
            // keyguard, show when locked, turn the screen on and keep it on.
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        return dialog;
    }
}
