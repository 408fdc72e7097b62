/*
 * Toggles the speakerphone on each tap by reading its current state from the shared audio manager
 * and forcing the opposite; the fragment passed in is not kept.
 */
package com.belrazo.binder.ui.meet.common;

import android.view.View;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.util.Log;

final class AbsMeetFragmentSpeakerToggleListener implements View.OnClickListener {

    AbsMeetFragmentSpeakerToggleListener(AbsMeetFragment fragment) {
    }

    @Override
    public final void onClick(View view) {
        LiveMeetManager.postMeetLog("[UserAction]mSpeakerToggleBtn clicked");

        MXAudioManager audioMgr = LiveMeetManager.getInst().getMXAudioManager();
        // With no audio manager the tap is only logged, and nothing changes.
        if (audioMgr != null) {
            boolean speakerOn = !audioMgr.isSpeakerphoneOn();
            Log.i(AbsMeetFragment.TAG, "onClick: changed to {}", speakerOn);
            audioMgr.forceSpeakerOn(speakerOn);
        }
    }

}
