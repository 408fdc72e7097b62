package com.evrizo.engine.sdk;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine API on the engine stand-in: sign-in checked by the phone server, and a call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineCallsTest {

    private final List<String> events = new ArrayList<>();
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        PhoneServer.start(0);
        engine = EngineFactory.getInstance(RuntimeEnvironment.getApplication());
        engine.start();
        engine.setApiAccessStrategy(PhoneServer.get().getBaseUrl(), "ticket-alice", "evrizo.test", "alice");
        engine.registerEngineListener(new EngineListener() {
            public void onSigningIn() { events.add("signingIn"); }
            public void onSigningInFailed(SigningInFailureCode code) { events.add("failed " + code); }
            public void onSignedIn() { events.add("signedIn"); }
            public void onSigningOut(SingingOutReason reason) { events.add("signingOut"); }
            public void onSignedOut(SingingOutReason reason) { events.add("signedOut"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        engine.logout();
        PhoneServer.stop();
        // The next test's application makes its own engine, as a new process would.
        engine.stop();
        java.lang.reflect.Field f = com.evrizo.engine.sdk.impl.EngineImpl.class.getDeclaredField("engineImpl");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void signsInWithTheVoipPasswordOnlyAndSignsOut() {
        engine.login("101", "wrong");
        idle(0);
        assertEquals("[signingIn, failed AuthenticationFailed]", events.toString());
        assertFalse(engine.isLoggedIn());

        engine.login("101", "alice-sip");
        idle(0);
        assertTrue(engine.isLoggedIn());
        assertEquals("signedIn", events.get(events.size() - 1));

        engine.logout();
        idle(0);
        assertFalse(engine.isLoggedIn());
        assertEquals("signedOut", events.get(events.size() - 1));
    }

    @Test
    public void listenersThatUnregisterOnSignInAreAllTold() {
        final List<String> told = new ArrayList<>();
        for (final String name : new String[]{"first", "second"}) {
            engine.registerEngineListener(new EngineListener() {
                public void onSigningIn() { }
                public void onSigningInFailed(SigningInFailureCode code) { }
                public void onSignedIn() { told.add(name); engine.unregisterEngineListener(this); }
                public void onSigningOut(SingingOutReason reason) { }
                public void onSignedOut(SingingOutReason reason) { }
            });
        }
        engine.login("alice", "alice-sip");
        idle(0);
        Collections.sort(told);
        assertEquals("[first, second]", told.toString());
        assertEquals("signedIn", events.get(events.size() - 1));
    }

    @Test
    public void placedCallIsAnsweredHeldAndHungUp() {
        engine.login("alice", "alice-sip");
        idle(0);
        final List<Call.CallStates> states = new ArrayList<>();
        engine.getCallService().registerCallsStateListener(new CallsStateListener() {
            public void onCallStateChanged(Call call, Call.CallStates state) { states.add(state); }
        });
        Call call = engine.getCallService().placeCall("102");
        assertEquals("Bob Brown", call.getRemotePartyDisplayName());
        idle(2500);
        assertEquals(Call.CallStates.Connected, call.getCallState());
        call.hold();
        idle(0);
        assertEquals(Call.CallStates.OnHold, call.getCallState());
        call.resume();
        idle(0);
        call.hangup();
        idle(0);
        assertEquals(Call.CallStates.Terminated, states.get(states.size() - 1));
        assertTrue(engine.getCallService().getCalls().isEmpty());
    }
}
