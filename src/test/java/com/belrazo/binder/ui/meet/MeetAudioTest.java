package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Audio over VoIP in a meet: join, mute, unmute, mute all. */
@RunWith(RobolectricTestRunner.class)
public class MeetAudioTest extends MeetTestBase {

    @Test
    public void joinMuteUnmuteAndMuteAll() throws Exception {
        startMeetNow();
        final AtomicReference<Object> joined = new AtomicReference<>();
        LiveMeetManager.getInst().joinAudio(false, false, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                joined.set(true);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError error) {
                joined.set(error);
            }
        });
        assertTrue(waitFor(() -> joined.get() != null));
        assertTrue(Boolean.TRUE.equals(joined.get()));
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
