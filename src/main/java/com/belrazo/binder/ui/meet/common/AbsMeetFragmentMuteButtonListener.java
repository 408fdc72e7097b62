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
     * @param absMeetFragment the outer object.
     */
    AbsMeetFragmentMuteButtonListener(AbsMeetFragment absMeetFragment) {
        fragment = absMeetFragment;
    }

    @Override
    public final void onClick(View view) {
        // muteAudio takes no argument, so the tapped view is not used.
        fragment.mPresenter.muteMyself();
    }

}
