package com.belrazo.binder.ui.meet.common;

import android.view.View;

import com.belrazo.binder.ui.meet.LiveMeetManager;

final class AbsMeetFragmentSharingButtonListener implements View.OnClickListener {

    /**
     * A reference to the outer object.
     */
    private AbsMeetFragment fragment;

    /**
     * A constructor of this class.
     *
     * @param fragment the outer object.
     */
    AbsMeetFragmentSharingButtonListener(AbsMeetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Logged before branching, so every tap is recorded whichever path runs.
        LiveMeetManager.postMeetLog("[UserAction]onClickSharing");
        // When neither file nor screen sharing is running, the tap opens share options. If either
        // is active, it stops sharing instead.
        if (!fragment.isFileShareStarted() && !fragment.isScreenShareStarted()) {
            fragment.showShareOptions(fragment.mBtnSharing);
        } else {
            fragment.onSharingButtonClick(view);
        }
    }

}
