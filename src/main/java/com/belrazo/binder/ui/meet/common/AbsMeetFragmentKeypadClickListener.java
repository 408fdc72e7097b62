package com.belrazo.binder.ui.meet.common;

import android.view.View;

/**
 * Forwards hint button taps, with the tapped view, to the fragment.
 */
final class AbsMeetFragmentKeypadClickListener implements View.OnClickListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentKeypadClickListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.onClick(view);
    }

}
