/*
 * Puts the page view into signing mode for one signature file. If the fragment has no activity it
 * logs and stops. Otherwise it starts signing on the primary page fragment when there is one,
 * shows the sign panel titled with the file name, hides the action panel and its right button, and
 * then moves to the next sign.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;

final class ShowSignRunnable implements Runnable {
    final PagerFragmentImpl fragment;
    private SignatureFile signatureFile;

    ShowSignRunnable(PagerFragmentImpl fragment, SignatureFile signatureFile) {
        this.fragment = fragment;
        this.signatureFile = signatureFile;
    }

    @Override
    public final void run() {
        if (fragment.getActivity() == null) {
            Log.w("PageView", "showSign: activity destroyed!");
            return;
        }

        PageFragment pageFragment = fragment.getPrimaryFragment();
        // A missing primary page fragment is only logged, and the panel still switches to sign
        // mode.
        if (pageFragment == null) {
            Log.i("PageView", "showSign: cannot get primary fragment!");
        } else {
            pageFragment.startSign(false);
        }

        fragment.actionPanel.showSignPanel(true);
        fragment.actionPanel.showActionBarRightButton(false);
        fragment.updatePaginationUi();
        fragment.actionPanel.setTitle(signatureFile.getName());
        fragment.actionPanel.hideActionPanel();
        // postDelayed runs onNextSign 50 ms after this runnable returns, so the panel changes
        // above are already in place.
        fragment.uiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                fragment.onNextSign();
            }
        }, 50);
    }
}
