package com.belrazo.binder.ui.meet.common;

import android.view.View;

final class AbsMeetFragmentMuteButtonListener implements View.OnClickListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentMuteButtonListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // muteMyself takes no argument, so the tapped view is not used.
        fragment.mPresenter.muteMyself();
    }

}
