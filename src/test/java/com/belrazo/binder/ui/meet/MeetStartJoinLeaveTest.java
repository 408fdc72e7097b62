package com.belrazo.binder.ui.meet;

import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.MeetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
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

    /** The organizer's "Join web meeting" on a conference's details makes the conference's meet and joins it. */
    @Test
    public void joinTheWebMeetingOfAConference() throws Exception {
        startApp();
        Conference conference = ConferenceFactory.getNewConference();
        conference.setName("Planning");
        conference.setStartTime(new Date(System.currentTimeMillis() + 60000));
        conference.setEndTime(new Date(System.currentTimeMillis() + 3600000));
        final AtomicReference<Conference> created = new AtomicReference<>();
        EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().createConference(conference,
                new AsyncCompletion<Conference>() {
                    public void onSuccess(AsyncResult<Conference> result) { created.set(result.getResult()); }
                    public void onFailure(Throwable t) { }
                });
        assertTrue(waitFor(() -> created.get() != null));
        main.onConferenceSelected(created.get());
        idle(100);
        main.findViewById(R.id.web_meet_button).performClick();
        Intent intent = nextStarted(main, MeetActivity.class);
        Robolectric.buildActivity(MeetActivity.class, intent).setup();
        assertTrue(waitFor(LiveMeetManager::isMeetInProgress));
        assertEquals("Planning", LiveMeetManager.getInst().getBinderObject().getName()); // the meet is named after its conference
    }

    /** A scheduled audio call whose call tags cannot be made tells its starter that it failed. */
    @Test
    public void aScheduledCallWhoseTagsFailReportsTheFailure() throws Exception {
        startMeetNow();
        final AtomicReference<UserBinder> binder = new AtomicReference<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(LiveMeetManager.getInst().getMeetId(), new Interactor.Callback<UserBinder>() {
            public void onCompleted(UserBinder meet) { binder.set(meet); }
            public void onError(int code, String message) { }
        });
        assertTrue(waitFor(() -> binder.get() != null));
        await(cb -> LiveMeetManager.getInst().leaveOrEndMeet(false, cb));
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.isAudioCall = true;
        final AtomicReference<Integer> failed = new AtomicReference<>();
        LiveMeetManager.getInst().startScheduledMeet(binder.get(), config, new LiveMeetManager.OnMeetStartCallback() {
            public void onMeetStarted(String sessionKey) { }
            public void onMeetStartFailed(int code, String message) { failed.set(code); }
        }, null);
        assertTrue(waitFor(() -> failed.get() != null)); // the collaboration stand-in answers the tags request with an error
    }
}
