package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An incoming meet rings: answering joins it, declining closes the ring screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetRingTest extends MeetTestBase {

    private ActivityController<MeetRingActivity> ringFor(UserBinder meet) {
        RingManager.getInstance().startRing(meet);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetRingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MeetRingActivity.class, intent).setup();
    }

    private UserBinder leaveAndGetMeet() throws Exception {
        startMeetNow();
        String meetId = LiveMeetManager.getInst().getMeetId();
        await(cb -> LiveMeetManager.getInst().leaveOrEndMeet(false, cb));
        final AtomicReference<UserBinder> meet = new AtomicReference<>();
        LiveMeetManager.getInst().retrieveMeetBinder(meetId, true, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                meet.set(binder);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        assertTrue(waitFor(() -> meet.get() != null));
        return meet.get();
    }

    @Test
    public void answeredRingJoinsTheMeet() throws Exception {
        UserBinder meet = leaveAndGetMeet();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MeetRingActivity ring = ringFor(meet).get();
        ring.findViewById(R.id.btn_accept).performClick();
        assertTrue(waitFor(LiveMeetManager::isMeetInProgress));
        nextStarted(ring, LiveMeetActivity.class);
    }

    @Test
    public void declinedRingCloses() throws Exception {
        UserBinder meet = leaveAndGetMeet();
        ActivityController<MeetRingActivity> controller = ringFor(meet);
        MeetRingActivity ring = controller.get();
        ring.findViewById(R.id.btn_decline).performClick();
        assertTrue(waitFor(ring::isFinishing));
        controller.destroy();
        assertNull(RingManager.getInstance().getLastRingCall());
    }
}
