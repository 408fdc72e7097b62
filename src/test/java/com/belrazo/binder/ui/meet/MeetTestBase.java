package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.sdk.ChatClient;
import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.SplashActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as alice and opens a meet the way the app does: start it now, then its screen. */
public abstract class MeetTestBase extends AppTestBase {

    protected MainFragmentActivity main;
    protected LiveMeetActivity meetScreen;

    protected MainFragmentActivity startApp() throws Exception {
        // a fresh start: the collaboration SDK and the chat manager are process-wide, and an
        // earlier test left them signed in
        if (SdkFactory.getBinderSdk().isLoggedIn()) {
            final AtomicReference<Object> out = new AtomicReference<>();
            MyProfileInteractorImpl.getInstance().logout(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    out.set("done");
                }

                @Override
                public void onError(int errorCode, String message) {
                    out.set(message);
                }
            });
            assertTrue(waitFor(() -> out.get() != null));
        }
        Field manager = BelrazoChatManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // so are the meet manager and its activity monitor, which a new process starts with its own application
        Field meets = LiveMeetManager.class.getDeclaredField("instance");
        meets.setAccessible(true);
        meets.set(null, null);
        MxActivityMonitor.releaseInstance();
        LiveMeetManager.createInst(RuntimeEnvironment.getApplication());
        configureAlice();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        main = Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertTrue("not linked", waitFor(ChatClient::isLinked));
        return main;
    }

    /** The meet manager is process-wide too: the meet that a test is in ends with the test, as the app's process would. */
    @After
    public void endMeet() throws Exception {
        if (LiveMeetManager.isMeetInProgress()) {
            final AtomicReference<Object> out = new AtomicReference<>();
            LiveMeetManager.getInst().leaveOrEndMeet(true, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void value) {
                    out.set("done");
                }

                @Override
                public void onFailed(SessionError error) {
                    out.set(error);
                }
            });
            waitFor(() -> out.get() != null);
        }
    }

    /** Start a meeting now from the main screen; returns once the meet screen is up. */
    protected LiveMeetActivity startMeetNow() throws Exception {
        if (main == null) {
            startApp();
        }
        final AtomicReference<String> done = new AtomicReference<>();
        BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).startMeetNow(null, "Standup",
                new ArrayList<Participant>(), main, new BelrazoChatManager.MeetCompletionListener() {
                    @Override
                    public void onComplete() {
                        done.set("ok");
                    }

                    @Override
                    public void onError2() {
                        done.set("error");
                    }
                });
        Intent meetIntent = nextStarted(main, MeetActivity.class);
        MeetActivity meetActivity = Robolectric.buildActivity(MeetActivity.class, meetIntent).setup().get();
        Intent liveIntent = nextStarted(meetActivity, LiveMeetActivity.class);
        meetScreen = Robolectric.buildActivity(LiveMeetActivity.class, liveIntent).setup().get();
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertNotNull(LiveMeetManager.getInst().getMeetId());
        return meetScreen;
    }

    /** Waits for the activity to start the given screen, skipping anything else it starts. */
    protected static Intent nextStarted(Activity from, Class<?> screen) throws Exception {
        final AtomicReference<Intent> found = new AtomicReference<>();
        assertTrue(waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found.set(i);
                    return true;
                }
            }
            return false;
        }));
        return found.get();
    }

    /** Joins the meet's audio as the app does when it starts it itself; fails if joining failed. */
    protected static void joinAudio() throws Exception {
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
    }

    /** Runs an SDK call and waits for its result; fails on an SDK error. */
    protected static void await(Call call) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        call.run(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void value) {
                result.set("done");
            }

            @Override
            public void onFailed(SessionError error) {
                result.set(error == null ? "failed" : error);
            }
        });
        assertTrue(waitFor(() -> result.get() != null));
        if (!"done".equals(result.get())) {
            throw new AssertionError("failed: " + result.get());
        }
    }

    protected interface Call {
        void run(ApiCallback<Void> callback);
    }
}
