package com.belrazo.binder.ui.meet.common;

import android.view.View;

final class AbsMeetFragmentJoinAudioListener implements View.OnClickListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentJoinAudioListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // All join audio handling, the permission check included, stays in the fragment.
        fragment.startVoIP();
    }

}
