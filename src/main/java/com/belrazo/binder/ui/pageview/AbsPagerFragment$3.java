package com.belrazo.binder.ui.pageview;

import android.view.Gravity;
import android.widget.Toast;

import com.belrazo.binder.ui.app.ApplicationDelegate;

final class AbsPagerFragment$3 implements Runnable {

    private AbsPagerFragment fragment;
    private String message;

    AbsPagerFragment$3(AbsPagerFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public final void run() {
        // One toast is kept on the fragment, so a new message replaces the shown text instead of
        // queueing another toast.
        if (fragment.toast == null) {
            fragment.toast = Toast.makeText(ApplicationDelegate.getContext(), message, Toast.LENGTH_LONG);
            fragment.toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            fragment.toast.setText(message);
        }
        fragment.toast.show();
    }
}
