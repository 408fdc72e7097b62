package com.belrazo.binder.ui.meet;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.participant.ParticipantPresenterImpl;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.meetsdk.Participant;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The participant list of a meet: who is host, and muting from the list. */
@RunWith(RobolectricTestRunner.class)
public class MeetParticipantsTest extends MeetTestBase {

    @Test
    public void starterIsHostAndCanBeMutedFromTheList() throws Exception {
        startMeetNow();
        SessionRoster me = LiveMeetManager.getInst().getMyRoster();
        assertTrue(LiveMeetManager.getInst().isHost());
        assertTrue(me.isHost());
        assertTrue(LiveMeetManager.getInst().getAllParticipants().contains(me));

        joinAudio();

        ParticipantPresenterImpl presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);
        presenter.muteMyself();
        assertTrue(waitFor(() -> LiveMeetManager.getInst().getMyRoster().getVoipStatus() == Participant.VoipStatus.Mute));
        presenter.unmuteMyself();
        assertTrue(waitFor(() -> LiveMeetManager.getInst().getMyRoster().getVoipStatus() == Participant.VoipStatus.Unmute));
        presenter.cleanup();
        assertEquals(me, LiveMeetManager.getInst().getHostRoster());
    }

    /** Another user joins with VoIP: the host mutes him, mutes all, unmutes him, makes him presenter and then host. */
    @Test
    public void theHostMutesAndHandsRolesToAnotherParticipant() throws Exception {
        startMeetNow();
        MxBinderSdkImpl.joinMeetAs("bob@evrizo.test", LiveMeetManager.getInst().getMeetId());
        assertTrue(waitFor(() -> LiveMeetManager.getInst().getAllParticipants().size() == 2));
        SessionRoster me = LiveMeetManager.getInst().getMyRoster();
        SessionRoster bob = null;
        for (Participant p : LiveMeetManager.getInst().getAllParticipants()) {
            if (!p.isMyself()) bob = (SessionRoster) p;
        }
        final SessionRoster other = bob;
        assertTrue(waitFor(other::isInVoipChannel));

        ParticipantPresenterImpl presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);
        presenter.mute(other);
        assertTrue(waitFor(other::isVoipMuted));
        presenter.unmute(other);
        assertTrue(waitFor(() -> !other.isVoipMuted()));
        presenter.muteAll();
        assertTrue(waitFor(other::isVoipMuted));
        assertFalse(me.isVoipMuted());

        presenter.setPresenterTo(other);
        assertTrue(waitFor(() -> other.isPresenter() && !me.isPresenter()));
        presenter.setHostTo(other);
        assertTrue(waitFor(() -> other.isHost() && !LiveMeetManager.getInst().isHost()));
        presenter.cleanup();
    }

    /** A tap on the participants' grid hides the meet's bars. */
    @Test
    public void aTapOnTheGridHidesTheBars() throws Exception {
        startMeetNow();
        View grid = meetScreen.findViewById(android.R.id.list);
        View header = meetScreen.findViewById(R.id.action_bar_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        idle(1000);
        assertEquals(View.GONE, header.getVisibility());
    }
}
