package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.VoipProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Audio over VoIP in a meet: join, mute, unmute, mute all. */
@RunWith(RobolectricTestRunner.class)
public class MeetAudioTest extends MeetTestBase {

    @Test
    public void joinMuteUnmuteAndMuteAll() throws Exception {
        startMeetNow();
        joinAudio();
        assertTrue(LiveMeetManager.getInst().isAudioStarted());

        VoipProvider voip = LiveMeetManager.getInst().getVoipProvider();
        await(voip::muteSelf);
        assertTrue(voip.isMuted());
        await(voip::unmuteSelf);
        assertFalse(voip.isMuted());
        await(LiveMeetManager.getInst()::muteAll);

        await(LiveMeetManager.getInst()::leaveAudio);
        assertFalse(LiveMeetManager.getInst().isAudioStarted());
    }
}
