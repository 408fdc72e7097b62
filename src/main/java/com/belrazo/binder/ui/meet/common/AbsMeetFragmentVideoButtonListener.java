package com.belrazo.binder.ui.meet.common;

import android.view.View;

final class AbsMeetFragmentVideoButtonListener implements View.OnClickListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentVideoButtonListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Hands the tapped view to onVideoButtonClick. The listener keeps no state besides the
        // fragment.
        fragment.onVideoButtonClick(view);
    }
}
