/*
 * Switches the page view into signing after a successful sign-now request, using startSign(true)
 * on the primary page and the sign panel.
 */
package com.belrazo.binder.ui.pageview;

import android.widget.Toast;

import com.belrazo.sdk.R;

final class SignNowRunnable implements Runnable {
    private SignNowCallback owner;

    SignNowRunnable(SignNowCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The activity is checked again because the posted runnable runs later, and the fragment
        // may have lost its activity in between.
        if (owner.fragment.getActivity() != null) {
            Toast.makeText(owner.fragment.getContext(), R.string.Tap_to_start_signing_process,
                    Toast.LENGTH_LONG).show();

            owner.fragment.getPrimaryFragment().startSign(true);

            owner.fragment.actionPanel.showSignPanel(true);
            owner.fragment.updatePaginationUi();
            owner.fragment.actionPanel.hideActionPanel();
            owner.fragment.actionPanel.showActionBarRightButton(false);
        }
    }
}
