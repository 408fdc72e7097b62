/*
 * Restarts the primary page's mode from AnnotationDataMgr's sign stage. Stage 1 starts field
 * assignment, 2 calls startSign(false) and 4 calls startSign(true). Any other stage does nothing.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;

final class SignStageRunnable implements Runnable {
    private PagerFragmentImpl fragment;

    SignStageRunnable(PagerFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            fragment.getPrimaryFragment().startAssignFields();

        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            fragment.getPrimaryFragment().startSign(false);

        } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
            fragment.getPrimaryFragment().startSign(true);
        }
    }
}
