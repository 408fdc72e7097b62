package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.firebase.FirebaseMessageReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** The server's push of an invitation reaches the app: its ring screen. */
    private ActivityController<MeetRingActivity> ringFor(java.util.Map<String, String> push) throws Exception {
        Robolectric.setupService(FirebaseMessageReceiver.class).onMessageReceived(new RemoteMessage.Builder("server@gcm").setData(push).build());
        return Robolectric.buildActivity(MeetRingActivity.class, nextStarted(main, MeetRingActivity.class)).setup();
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

    /** Bob starts a meet and invites alice: the server's push rings, and answering joins bob's meet until bob ends it. */
    @Test
    public void anInvitationPushRingsAndAnswerJoinsTheInvitersMeet() throws Exception {
        startApp();
        java.util.Map<String, String> push = MxBinderSdkImpl.startMeetAndInvite("bob@evrizo.test", "Review", "alice@evrizo.test", false);
        ActivityController<MeetRingActivity> controller = ringFor(push);
        MeetRingActivity ring = controller.get();
        assertEquals("Review", ((android.widget.TextView) ring.findViewById(R.id.tv_caller_name)).getText().toString());
        ring.findViewById(R.id.btn_accept).performClick();
        assertTrue(waitFor(LiveMeetManager::isMeetInProgress));
        assertEquals(push.get("session_key"), LiveMeetManager.getInst().getMeetId());
        assertTrue(waitFor(() -> LiveMeetManager.getInst().getAllParticipants().size() == 2));
        boolean named = false; // bob by his name, as the phone server has it
        for (com.belrazo.meetsdk.Participant p : LiveMeetManager.getInst().getAllParticipants()) {
            named |= "Bob".equals(p.getFirstName()) && "Brown".equals(p.getLastName());
        }
        assertTrue("bob not named", named);
        assertFalse(LiveMeetManager.getInst().isHost());
        assertTrue(ring.isFinishing());
        controller.destroy();
        MxBinderSdkImpl.endMeetAs("bob@evrizo.test", push.get("session_key"));
        assertTrue("the meet goes on for alice", waitFor(() -> !LiveMeetManager.isMeetInProgress()));
    }

    /** Alice declines bob's invitation, and bob's call ends: its chat's last row is a missed ring for her. */
    @Test
    public void aDeclinedInvitationIsAMissedRing() throws Exception {
        startApp();
        java.util.Map<String, String> push = MxBinderSdkImpl.startMeetAndInvite("bob@evrizo.test", "Budget", "alice@evrizo.test", false);
        ActivityController<MeetRingActivity> controller = ringFor(push);
        controller.get().findViewById(R.id.btn_decline).performClick();
        com.belrazo.binder.model.entity.BinderObject chat = new com.belrazo.binder.model.entity.BinderObject();
        chat.setObjectId(push.get("board_id"));
        assertTrue("no missed ring", waitFor(() -> chat.getLastFeed() != null
                && new com.belrazo.binder.ui.vo.DecoratedFeed(chat.getLastFeed()).getFeedType() == com.belrazo.binder.ui.vo.DecoratedFeed.TYPE_MISSED_CALL));
        controller.destroy();
    }

    /** Alice joins bob's meeting from its invitation's notification: the ring screen ends, as its Accept ends it. */
    @Test
    public void joiningFromTheInvitationsNotificationEndsTheRing() throws Exception {
        startApp();
        java.util.Map<String, String> push = MxBinderSdkImpl.startMeetAndInvite("bob@evrizo.test", "Sync", "alice@evrizo.test", false);
        ActivityController<MeetRingActivity> controller = ringFor(push);
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        java.util.List<android.app.Notification> shown = shadowOf(nm).getAllNotifications();
        Intent tapped = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        com.evrizo.mobile.android.ui.MainFragmentActivity opened = Robolectric.buildActivity(com.evrizo.mobile.android.ui.MainFragmentActivity.class, tapped).setup().get();
        nextStarted(opened, com.evrizo.mobile.android.belrazo.MeetActivity.class);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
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

    /** A declined ring leaves no ringing notification behind as its screen closes. */
    @Test
    public void aDeclinedRingPostsNoRingingNotification() throws Exception {
        UserBinder meet = leaveAndGetMeet();
        RingManager.getInstance().setLastRingCall(null); // process-wide: an earlier test's ring screen may still hold it
        ActivityController<MeetRingActivity> controller = ringFor(meet);
        MeetRingActivity ring = controller.get();
        ring.findViewById(R.id.btn_decline).performClick();
        assertTrue(waitFor(ring::isFinishing));
        controller.pause();
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(4112));
        controller.destroy();
    }
}
