package com.evrizo.mobile.android.engine;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrizo.engine.enginesdk;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.TransferManager2;
import com.evrizo.mobile.android.firebase.FirebaseMessageReceiver;
import com.evrizo.mobile.android.receiver.OutgoingCallReceiver;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.voip.VoipForegroundService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone engine's jobs from the app's start, on the engine and phone server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends AppTestBase {

    private Application app;
    private EngineManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
        // The engine's alert tones must be known to the shadow media player.
        for (int tone : new int[] {R.raw.ring_ogg, R.raw.alerting, R.raw.hangup, R.raw.busy, R.raw.connect_error}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + tone)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        configureAlice();
        Preferences prefs = Preferences.getInstance();
        prefs.setBoolean(SettingKey.FeatureVoip, true);
        prefs.setBoolean(SettingKey.VoipDisabled, false);
        prefs.setString(SettingKey.VoipUserName, "101");
        prefs.setString(SettingKey.VoipPassword, "alice-sip");
        prefs.setInt(SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.WifiAndMobile.getValue());
        prefs.commitChanges();
        manager = EvrizoApplication.getInstance().getAppServices();
    }

    @After
    public void signOut() {
        manager.getEngine().logout();
        idle(100);
    }

    private Engine signIn() {
        manager.startIfAuthorized();
        idle(100);
        return manager.getEngine();
    }

    @Test
    public void signsInWithTheVoipPasswordOnlyAndSignsOut() {
        Preferences.getInstance().setString(SettingKey.VoipPassword, "wrong");
        Preferences.getInstance().commitChanges();
        assertFalse(signIn().isLoggedIn());

        Preferences.getInstance().setString(SettingKey.VoipPassword, "alice-sip");
        Preferences.getInstance().commitChanges();
        manager.loginEngine();
        idle(100);
        assertTrue(manager.getEngine().isLoggedIn());

        Preferences.getInstance().setBoolean(SettingKey.VoipDisabled, true);
        Preferences.getInstance().commitChanges();
        manager.startIfAuthorized();
        idle(100);
        assertFalse(manager.getEngine().isLoggedIn());
    }

    @Test
    public void afterVoipIsTurnedOffAndOnACallOpensTheInCallScreenOfTheOpenMainScreen() throws Exception {
        Engine engine = signIn();
        org.robolectric.android.controller.ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        Preferences.getInstance().setBoolean(SettingKey.VoipDisabled, true);
        Preferences.getInstance().commitChanges();
        manager.startIfAuthorized();
        idle(100);
        Preferences.getInstance().setBoolean(SettingKey.VoipDisabled, false);
        Preferences.getInstance().commitChanges();
        manager.loginEngine(); // the VoIP switch's path
        idle(100);
        assertTrue(engine.isLoggedIn());

        engine.getCallService().placeCall("102");
        idle(500);
        Intent callIntent = shadowOf(app).getNextStartedActivity();
        while (callIntent != null && !"com.evrizo.mobile.android.voipcall".equals(callIntent.getAction())) callIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evrizo.mobile.android.voipcall", callIntent.getAction());
        // The main screen is single-top: the call's intent reaches the open one.
        android.content.pm.ActivityInfo info = app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, MainFragmentActivity.class), 0);
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        main.newIntent(callIntent);
        idle(100);
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("voip"));
        engine.getCallService().getCalls().get(0).hangup();
        idle(1500);
    }

    @Test
    public void dialerPlacesAVoipCallThatTheInCallScreenControls() {
        Engine engine = signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.onItemSelected(2);
        idle(100);
        ((EditText) main.findViewById(R.id.dialed_number)).setText("102");
        main.findViewById(R.id.dialer_call).performClick();
        idle(2500);
        Call call = engine.getCallService().getCalls().get(0);
        assertEquals("Bob Brown", call.getRemotePartyDisplayName());
        assertEquals(Call.CallStates.Connected, call.getCallState());

        // The minimized call: the foreground service shows the call in progress.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !VoipForegroundService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals(VoipForegroundService.startForegroundAction, service.getAction());
        assertEquals(call.getUniqueId(), service.getStringExtra("callId"));

        main.refreshActiveCall();
        idle(100);
        View screen = main.getSupportFragmentManager().findFragmentByTag("voip").getView();
        screen.findViewById(R.id.mute_button).performClick();
        assertTrue(call.isMuted());
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.hold_button).getParent()).getVisibility());
        screen.findViewById(R.id.hold_button).performClick();
        idle(100);
        assertEquals(Call.CallStates.OnHold, call.getCallState());
        screen.findViewById(R.id.hold_button).performClick();
        idle(100);
        assertEquals(Call.CallStates.Connected, call.getCallState());
        screen.findViewById(R.id.speaker_button).performClick();
        idle(100);
        assertTrue(((AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        screen.findViewById(R.id.keypad_button).performClick();
        idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dialpad).getVisibility());
        // The chevron shown with the keypad leads back to the call's controls.
        screen.findViewById(R.id.call_chevron).performClick();
        idle(100);
        assertEquals(View.GONE, screen.findViewById(R.id.dialpad).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.controller).getVisibility());
        screen.findViewById(R.id.hangup_button).performClick();
        idle(1500);
        assertTrue(engine.getCallService().getCalls().isEmpty());
    }

    @Test
    public void transferOnTheInCallScreenJoinsTheFirstCallToTheSecond() {
        Engine engine = signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Call first = engine.getCallService().placeCall("102");
        idle(2500);
        first.hold();
        engine.getCallService().placeCall("103");
        idle(2500);
        main.refreshActiveCall();
        idle(100);
        final java.util.List<Call.CallStates> states = new java.util.ArrayList<>();
        engine.getCallService().registerCallsStateListener((c, state) -> states.add(state));
        main.getSupportFragmentManager().findFragmentByTag("voip").getView().findViewById(R.id.transfer_button).performClick();
        idle(500);
        assertTrue(states.contains(Call.CallStates.Transferring));
        assertTrue(engine.getCallService().getCalls().isEmpty());
    }

    @Test
    public void aSecondCallHoldsTheFirstAndSwapReturnsToIt() {
        Engine engine = signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Call first = engine.getCallService().placeCall("102");
        idle(2500);
        Call second = engine.getCallService().placeCall("103");
        idle(2500);
        assertEquals(Call.CallStates.OnHold, first.getCallState());
        main.refreshActiveCall();
        idle(100);

        main.getSupportFragmentManager().findFragmentByTag("voip").getView().findViewById(R.id.swap_button).performClick();
        idle(100);
        assertEquals(Call.CallStates.Connected, first.getCallState());
        assertEquals(Call.CallStates.OnHold, second.getCallState());
    }

    @Test
    public void theHeldCallsPanelReadsOnHold() {
        Engine engine = signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        engine.getCallService().placeCall("102");
        idle(2500);
        engine.getCallService().placeCall("103");
        idle(2500);
        main.refreshActiveCall();
        idle(100);
        View screen = main.getSupportFragmentManager().findFragmentByTag("voip").getView();
        screen.findViewById(R.id.swap_button).performClick(); // back to Bob: the second call waits
        idle(100);

        View held = screen.findViewById(R.id.call_panel_two);
        assertEquals("Carol Clark", ((TextView) held.findViewById(R.id.voip_remote_name)).getText().toString());
        assertEquals("On hold", ((TextView) held.findViewById(R.id.voip_call_state)).getText().toString());
    }

    @Test
    public void addOnTheInCallScreenDialsASecondCallThatHoldsTheFirst() {
        Engine engine = signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Call first = engine.getCallService().placeCall("102");
        idle(2500);
        main.refreshActiveCall();
        idle(100);

        main.getSupportFragmentManager().findFragmentByTag("voip").getView().findViewById(R.id.add_button).performClick();
        idle(600); // the dialer reveals its clear row 500 ms after it opens
        android.support.v4.app.DialogFragment dialer = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialer");
        ((EditText) dialer.getDialog().findViewById(R.id.dialed_number)).setText("103");
        dialer.getDialog().findViewById(R.id.dialer_call).performClick();
        idle(2500);

        assertEquals(2, engine.getCallService().getCalls().size());
        assertEquals(Call.CallStates.OnHold, first.getCallState());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("voip")); // the in-call screen shows both
        View held = main.getSupportFragmentManager().findFragmentByTag("voip").getView().findViewById(R.id.call_one);
        assertEquals("Bob Brown", ((TextView) held.findViewById(R.id.voip_remote_name)).getText().toString());
        TextView state = held.findViewById(R.id.voip_call_state);
        assertTrue(state.isShown());
        assertEquals("On hold", state.getText().toString());
    }

    @Test
    public void anEndedCallIsInTheCallHistory() throws Exception {
        Engine engine = signIn();
        Preferences.getInstance().setBoolean(SettingKey.FeatureLog, true);
        android.accounts.Account account = com.evrizo.mobile.android.sync.SyncManager.getInstance().addAccount(app);
        Call call = engine.getCallService().placeCall("102");
        idle(7000); // answered after 2 s, on the clock that the app reads
        call.hangup();
        idle(100);

        // the history sync that the app asks for when the call has ended, run as the sync manager would
        new com.evrizo.mobile.android.comhistory.CommHistorySyncAdapter(app, true).onPerformSync(account, new Bundle(),
                "com.evrizo.mobile.android.uno.communication_history", null, new android.content.SyncResult());
        android.database.Cursor outgoing = app.getContentResolver().query(com.evrizo.mobile.android.providers.CommunicationHistoryProvider.historyUri,
                null, "itemType = ? AND displayName = ? AND data1 = ?", new String[] {"OUTGOING_CALL", "Bob Brown", "5"}, null);
        assertEquals(1, outgoing.getCount()); // this call, 5 s long
        outgoing.close();

        // a call to a private contact's number is among that contact's calls, which its details list by its id
        com.evrizo.mobile.android.ContactsManager.addPrivateContact(EvrizoApplication.getInstance(), "{\"firstname\":\"Dana\",\"phoneNumbers\":[{\"phoneNumber\":\"+15550199\",\"type\":\"MOBILE\"}]}");
        final String[] dana = new String[1];
        assertTrue(waitFor(() -> {
            try (android.database.Cursor c = app.getContentResolver().query(com.evrizo.mobile.android.providers.ContactsProvider.rawContactsUri, null, "fname = ?", new String[] {"Dana"}, null)) {
                if (c.moveToFirst()) dana[0] = c.getString(c.getColumnIndex("id"));
            }
            return dana[0] != null;
        }));
        call = engine.getCallService().placeCall("+15550199");
        idle(2500);
        call.hangup();
        idle(100);
        new com.evrizo.mobile.android.comhistory.CommHistorySyncAdapter(app, true).onPerformSync(account, new Bundle(),
                "com.evrizo.mobile.android.uno.communication_history", null, new android.content.SyncResult());
        android.database.Cursor danasCalls = app.getContentResolver().query(com.evrizo.mobile.android.providers.ContactsProvider.historyUri, null, "contactId = ?", new String[] {dana[0]}, null);
        assertEquals(1, danasCalls.getCount());
        danasCalls.close();
    }

    @Test
    public void leavingTheInCallScreenMinimizesTheCallToTheOverlay() throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Engine engine = signIn();
        org.robolectric.android.controller.ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        assertTrue(waitFor(() -> !com.evrizo.mobile.android.UserConfigManager.getInstance().getActivities().isEmpty())); // the user's config is in, as after sign-in: while it is read the VoIP feature is off, and a call's screen left then is not minimized
        engine.getCallService().placeCall("102");
        idle(2500);
        controller.get().refreshActiveCall();
        idle(100);
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
        int before = windows.getViews().size();

        controller.pause();
        View overlay = windows.getViews().get(before);
        assertEquals("Bob Brown", ((TextView) overlay.findViewById(R.id.caller_name)).getText().toString());

        // A tap on the overlay leads back to the in-call screen.
        overlay.performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class, back).setup().get();
        idle(100);
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("voip"));
        assertFalse(windows.getViews().contains(overlay));
    }

    @Test
    public void newerServersSignTheEngineInWithTheDeviceActivationNotThePassword() {
        Preferences.getInstance().setString(SettingKey.ServerVersion, "4.3");
        Preferences.getInstance().setString(SettingKey.VoipPassword, "dummyPassword");
        Preferences.getInstance().commitChanges();
        assertTrue(signIn().isLoggedIn());
    }

    @Test
    public void callAfterAPushRingsAndIsAnsweredOrDeclinedFromTheNotification() throws Exception {
        signIn();
        manager.getEngine().setAutoSignIn(true);
        manager.getEngine().logout();
        idle(100);

        // A call to alice reaches the server while the app sleeps; the server sends the push.
        enginesdk.receiveCall("+15550102", "Bob Brown");
        Bundle push = new Bundle();
        push.putString("from", app.getString(R.string.gcm_defaultSenderId));
        push.putString("callId", "call-77");
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(new RemoteMessage(push));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), start.getComponent().getClassName());
        Robolectric.buildActivity(MainFragmentActivity.class, start).setup();
        assertTrue(waitFor(() -> !manager.getEngine().getCallService().getCalls().isEmpty()));
        Call call = manager.getEngine().getCallService().getCalls().get(0);
        assertEquals(Call.CallStates.Ringing, call.getCallState());

        // The call's notification (its foreground service's, run as the system runs it) answers the call.
        android.app.Notification.Action answer = callNotification().actions[0];
        assertEquals("Answer", answer.title.toString());
        answer.actionIntent.send();
        idle(100);
        assertEquals(Call.CallStates.Connected, call.getCallState());

        enginesdk.receiveCall("+15550103", "Carol");
        idle(100);
        android.app.Notification.Action decline = callNotification().actions[1];
        assertEquals("Decline", decline.title.toString());
        decline.actionIntent.send();
        idle(100);
        assertEquals(1, manager.getEngine().getCallService().getCalls().size());
    }

    /** The notification of the call that the app last handed its foreground service, as the service shows it. */
    private android.app.Notification callNotification() {
        Intent last = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (VoipForegroundService.class.getName().equals(started.getComponent().getClassName())) last = started;
        }
        return shadowOf(Robolectric.buildService(VoipForegroundService.class, last).create().startCommand(0, 1).get()).getLastForegroundNotification();
    }

    @Test
    public void outgoingGsmCallIsDivertedToVoip() {
        Engine engine = signIn();
        OutgoingCallReceiver receiver = new OutgoingCallReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+15550102"));
        assertEquals("+15550102", engine.getCallService().getCalls().get(0).getRemotePartyDisplayNumber());
    }

    @Test
    public void gsmCallIsTransferredWithTheDtmfPrefix() throws Exception {
        Preferences.getInstance().setString(SettingKey.TransferPrefix, "*8");
        Preferences.getInstance().setInt(SettingKey.FeatureTransfer, Preferences.TransferType.BLIND_TRANSFER.ordinal());
        Preferences.getInstance().setInt(SettingKey.UserSeletedTransfer, Preferences.TransferMode.ALWAYS_BLIND_TRANSFER.ordinal());
        Preferences.getInstance().commitChanges();
        // A GSM call is in progress.
        shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final String[] done = new String[1];
        TransferManager2.startTransfer(main, "+4612", "+4612", new TransferManager2.TransferCallback() {
            public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType type, String id) {
                done[0] = method.name();
            }

            public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String message) {
                done[0] = "failed";
            }
        });
        assertTrue(waitFor(() -> done[0] != null));
        assertEquals("DTMF", done[0]);
        Intent dial = shadowOf(main).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_CALL.equals(dial.getAction())) {
            dial = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The prefix is the one in force: the user config from the server sets it too.
        assertEquals("tel:" + Preferences.getInstance().getString(SettingKey.TransferPrefix, "") + "14612", dial.getData().toString());
    }

    @Test
    public void gsmCallIsTransferredByTheServerOverWifi() throws Exception {
        Preferences.getInstance().setInt(SettingKey.UserSeletedTransfer, Preferences.TransferMode.ALWAYS_BLIND_TRANSFER.ordinal());
        Preferences.getInstance().commitChanges();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // The user config from the server offers the transfer by HTTP.
        assertTrue(waitFor(() -> Preferences.getInstance().getBoolean(SettingKey.FeatureHTTPTransfer, false)));
        final String[] done = new String[2];
        TransferManager2.startTransfer(main, "+4612", "+4612", new TransferManager2.TransferCallback() {
            public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType type, String id) {
                done[1] = id;
                done[0] = method.name();
            }

            public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String message) {
                done[0] = "failed";
            }
        });
        assertTrue(waitFor(() -> done[0] != null));
        assertEquals("HTTP", done[0]);
        assertNotNull(done[1]); // the server's id of the transfer, which a cancel names
    }

    @Test
    public void aGsmCallOffersTheTransferUntilItEnds() throws Exception {
        Preferences.getInstance().setBoolean(SettingKey.FeatureVoip, false);
        Preferences.getInstance().setBoolean(SettingKey.VoipDisabled, true); // calls go through the phone, whatever the engine's state
        Preferences.getInstance().setInt(SettingKey.UserSeletedTransfer, Preferences.TransferMode.ALWAYS_ATTENDED_TRANSFER.ordinal());
        Preferences.getInstance().commitChanges();
        com.evrizo.mobile.android.shell.Device.installPhone(app);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertTrue(waitFor(() -> Preferences.getInstance().getBoolean(SettingKey.FeatureHTTPTransfer, false))); // the user config offers the transfer by HTTP
        final String[] state = new String[1];
        app.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context context, Intent intent) {
                state[0] = intent.getStringExtra("state");
            }
        }, new android.content.IntentFilter("GSM_TRANSFER_STATE"));
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        CallTransferManager.getInstance().placeCall2("+15557000", main, null, null);
        Intent dial = shadowOf(main).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_CALL.equals(dial.getAction())) dial = shadowOf(main).getNextStartedActivity();
        com.evrizo.mobile.android.shell.Device.answer(dial); // the phone app dials: off-hook

        assertTrue(waitFor(() -> "SINGLE".equals(state[0])));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        final String[] transfer = new String[1];
        TransferManager2.startTransfer(main, "+15550102", "+15550102", new TransferManager2.TransferCallback() {
            public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType type, String id) {
                transfer[0] = id;
            }

            public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String message) {
            }
        });
        assertTrue(waitFor(() -> transfer[0] != null)); // an attended transfer, which lasts while the call does
        com.evrizo.mobile.android.shell.Device.hangup(app);
        assertTrue(waitFor(() -> "IDLE".equals(state[0])));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        idle(5000); // the transfer's status is checked
        final Boolean[] kept = new Boolean[1];
        com.evrizo.mobile.android.CallTransferClient.getInstance().checkService(new com.evrizo.mobile.android.CallTransferClient.TransferCheckListener() {
            public void onResult(boolean isActive) {
                kept[0] = isActive;
            }

            public void onError(int code, String msg) {
            }
        });
        assertTrue(waitFor(() -> kept[0] != null));
        assertFalse(kept[0]); // the transfer ended with the call
        assertFalse(TransferManager2.isTransferInProgress()); // so the next one starts
    }

    @Test
    public void callbackCallIsRequestedFromTheServer() throws Exception {
        Preferences.getInstance().setString(SettingKey.CallSetup, "callback");
        Preferences.getInstance().commitChanges();
        final Boolean[] outcome = new Boolean[1];
        app.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context context, Intent intent) {
                outcome[0] = intent.getBooleanExtra("state", false);
            }
        }, new android.content.IntentFilter("CALLBACK_SUCCESS"));
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        CallTransferManager.getInstance().placeCall2("+15550199", main, null, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(com.evrizo.mobile.android.ui.CallbackCallActivity.class, next).setup();
        assertTrue(waitFor(() -> outcome[0] != null));
        assertTrue(outcome[0]);
    }
}
