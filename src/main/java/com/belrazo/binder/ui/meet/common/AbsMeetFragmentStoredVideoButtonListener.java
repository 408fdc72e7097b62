package com.belrazo.binder.ui.meet.common;

import android.view.View;

final class AbsMeetFragmentStoredVideoButtonListener implements View.OnClickListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentStoredVideoButtonListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The tapped view is ignored and the stored mBtnVideo field is passed instead, so that
        // field must be set before clicks arrive.
        fragment.onVideoButtonClick(fragment.mBtnVideo);
    }

}
