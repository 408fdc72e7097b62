package com.belrazo.binder.ui.meet;

import android.content.Intent;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.MeetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start a meeting now, leave it, and join it again by its id. */
@RunWith(RobolectricTestRunner.class)
public class MeetStartJoinLeaveTest extends MeetTestBase {

    @Test
    public void startLeaveAndJoinById() throws Exception {
        startMeetNow();
        final String meetId = LiveMeetManager.getInst().getMeetId();

        await(cb -> LiveMeetManager.getInst().leaveOrEndMeet(false, cb));
        assertFalse(LiveMeetManager.isMeetInProgress());

        final AtomicReference<Boolean> joined = new AtomicReference<>();
        BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).joinMeetById(meetId, null, main,
                new BelrazoChatManager.MeetLaunchListener() {
                    @Override
                    public void onJoined() {
                        joined.set(true);
                    }

                    @Override
                    public void onJoinFailed() {
                        joined.set(false);
                    }
                });
        assertTrue(waitFor(() -> joined.get() != null));
        assertTrue(joined.get());
        Intent intent = nextStarted(main, MeetActivity.class);
        MeetActivity activity = Robolectric.buildActivity(MeetActivity.class, intent).setup().get();
        assertTrue(waitFor(LiveMeetManager::isMeetInProgress));
        assertEquals(meetId, LiveMeetManager.getInst().getMeetId());
        nextStarted(activity, LiveMeetActivity.class);
    }
}
