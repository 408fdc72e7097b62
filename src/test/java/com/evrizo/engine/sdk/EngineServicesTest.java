package com.evrizo.engine.sdk;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.evrizo.engine.enginesdk;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.NotFoundException;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.shortcut.Shortcut;
import com.evrizo.engine.sdk.shortcut.ShortcutFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The engine's services on the engine stand-in: conferences, shortcuts, diversions, incoming calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineServicesTest {

    private Engine engine;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PhoneServer.start(0);
        engine = EngineFactory.getInstance(RuntimeEnvironment.getApplication());
        engine.start();
        int ring = com.evrizo.mobile.android.R.raw.ring_ogg;
        engine.getAudioController().setInboundCallAlertToneResourceId(ring);
        // The sound that the ringtone plays must be known to the shadow media player.
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + ring)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        engine.setApiAccessStrategy(PhoneServer.get().getBaseUrl(), "ticket-alice", "evrizo.test", "alice");
        engine.login("alice", "alice-sip");
        idle();
    }

    @After
    public void tearDown() throws Exception {
        engine.logout();
        idle();
        PhoneServer.stop();
        // The next test's application makes its own engine, as a new process would.
        engine.stop();
        java.lang.reflect.Field f = com.evrizo.engine.sdk.impl.EngineImpl.class.getDeclaredField("engineImpl");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private <T> AsyncCompletion<T> collect() {
        return new AsyncCompletion<T>() {
            public void onSuccess(AsyncResult<T> result) { results.add(result.getResult()); }
            public void onFailure(Throwable t) { results.add(t); }
        };
    }

    @Test
    public void conferenceIsCreatedUpdatedListedAndDeleted() {
        Conference conference = ConferenceFactory.getNewConference();
        conference.setName("Weekly");
        conference.setStartTime(new Date(1800000000000L));
        conference.setEndTime(new Date(1800003600000L));
        engine.getConferenceService().createConference(conference, this.<Conference>collect());
        idle();
        Conference created = (Conference) results.get(0);
        assertEquals("Weekly", created.getName());
        assertEquals("alice@evrizo.test", created.getOrganizer().getId());

        created.setName("Daily");
        engine.getConferenceService().updateConference(created, this.<Conference>collect());
        engine.getConferenceService().getConferences(this.<List<Conference>>collect());
        idle();
        assertEquals("Daily", ((List<Conference>) results.get(2)).get(0).getName());

        engine.getConferenceService().deleteConference(created.getId(), this.<Void>collect());
        engine.getConferenceService().deleteConference(created.getId(), this.<Void>collect());
        idle();
        assertTrue(results.get(4) instanceof NotFoundException);
    }

    @Test
    public void anAccessStrategySetWhileStoppedReachesTheEngineAtStart() {
        engine.stop();
        engine.setApiAccessStrategy(PhoneServer.get().getBaseUrl(), "ticket-bob", "evrizo.test", "bob");
        engine.start();
        Conference conference = ConferenceFactory.getNewConference();
        conference.setName("Weekly");
        conference.setStartTime(new Date(1800000000000L));
        conference.setEndTime(new Date(1800003600000L));
        engine.getConferenceService().createConference(conference, this.<Conference>collect());
        idle();
        assertEquals("bob@evrizo.test", ((Conference) results.get(0)).getOrganizer().getId());
    }

    @Test
    public void aFailedTransactionIsDoneAndGetThrowsItsCause() throws Exception {
        AsyncTransaction<Void> transaction = engine.getConferenceService().deleteConference("no-such-conference", this.<Void>collect());
        idle();
        assertTrue(results.get(0) instanceof NotFoundException);
        assertTrue(transaction.isDone());
        try {
            transaction.get();
            fail("get() returned although the transaction failed");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof NotFoundException);
        }
    }

    @Test
    public void joiningAConferenceRingsThisDevice() {
        Conference conference = ConferenceFactory.getNewConference();
        conference.setName("Bridge");
        conference.setStartTime(new Date());
        conference.setEndTime(new Date());
        engine.getConferenceService().createConference(conference, this.<Conference>collect());
        idle();
        engine.getConferenceService().joinConference(((Conference) results.get(0)).getId(),
                com.evrizo.engine.sdk.conference.AnswerPlace.AnswerPlaceAll, this.<Void>collect());
        idle();
        Call call = engine.getCallService().getCalls().get(0);
        assertEquals(Call.CallStates.Ringing, call.getCallState());
        assertEquals("Bridge", call.getRemotePartyDisplayName());
        call.answer();
        idle();
        assertEquals(Call.CallStates.Connected, call.getCallState());
        call.hangup();
        idle();
    }

    @Test
    public void shortcutsKeepTheirOrder() {
        for (String name : new String[] {"Lunch", "Meeting"}) {
            Shortcut shortcut = ShortcutFactory.getNewShortcut();
            shortcut.setName(name);
            engine.getShortcutService().createShortcut(shortcut, this.<Shortcut>collect());
        }
        engine.getShortcutService().getShortcuts(this.<List<Shortcut>>collect());
        idle();
        List<Shortcut> shortcuts = (List<Shortcut>) results.get(2);
        assertEquals("Lunch", shortcuts.get(0).getName());
        assertEquals("Meeting", shortcuts.get(1).getName());
    }

    @Test
    public void diversionMappingsAreSavedAndQueried() {
        final List<List<DiversionMapping>> updates = new ArrayList<>();
        engine.getDiversionMappingService().AddDiversionMappingListener(new DiversionMappingServiceListener() {
            public void OnQueryDiversionsMapping(DiversionService.DiversionRequestStatus s, OperationResult r) { }
            public void OnSetDiversionsMapping(DiversionService.DiversionRequestStatus s, OperationResult r) { }
            public void OnDiversionsUpdated(List<DiversionMapping> d) { updates.add(d); }
        });
        engine.getDiversionMappingService().SetDiversions("s", "evrizo.test", "alice", "t",
                Collections.singletonList(new DiversionMapping("lunch", "+15550999")));
        idle();
        engine.getDiversionMappingService().QueryDiversions("s", "evrizo.test", "alice", "t");
        idle();
        assertEquals("+15550999", updates.get(1).get(0).GetPhoneNumber());
        assertEquals("lunch", engine.getDiversionMappingService().GetDiversions().get(0).GetActivityId());
    }

    @Test
    public void atMostTwoIncomingCallsRing() {
        engine.getConfiguration().setIncomingCallsLimit(2);
        for (int i = 1; i <= 3; i++) {
            enginesdk.receiveCall("+155501" + String.format("%02d", i), "");
        }
        assertEquals(2, engine.getCallService().getCalls().size());
        assertEquals("Alice Adams", engine.getCallService().getCalls().get(0).getRemotePartyDisplayName().equals("Alice Adams")
                ? "Alice Adams" : engine.getCallService().getCalls().get(1).getRemotePartyDisplayName());
    }

    @Test
    public void theFailedCallToneEndsAfterItsReplays() throws Exception {
        int tone = com.evrizo.mobile.android.R.raw.connect_error;
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + tone)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioController audio = engine.getAudioController();
        audio.setFailedCallAlertToneResourceId(tone);
        audio.onCallStateChanged(null, Call.CallStates.Failed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        java.lang.reflect.Field player = AudioController.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        assertEquals(null, player.get(audio));
    }
}
