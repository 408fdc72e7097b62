package com.evrizo.mobile.android.comhistory;

import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.sync.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Call history: sync from the phone server, missed calls and voicemail, and deleting a voicemail. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryJobsTest extends AppTestBase {

    private Account signIn(Application app) {
        configureAlice();
        Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureLog, true);
        return SyncManager.getInstance().addAccount(app);
    }

    private int count(Application app, android.net.Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) c.close();
        }
    }

    @Test
    public void syncBringsTheLogWithMissedCallsAndVoicemail() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        assertNotNull("the sign-in creates the account the sync adapter reads", account);

        new CommHistorySyncAdapter(app, true).onPerformSync(account, new Bundle(),
                "com.evrizo.mobile.android.uno.communication_history", null, new SyncResult());

        assertEquals(4, count(app, CommunicationHistoryProvider.historyUri));
        assertEquals(1, count(app, CommunicationHistoryProvider.missedCallsUri));
        assertEquals(1, count(app, CommunicationHistoryProvider.voicemailsUri));
    }

    @Test
    public void aNewMissedCallIsNotifiedWithTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        new CommHistorySyncAdapter(app, true).onPerformSync(account, new Bundle(),
                "com.evrizo.mobile.android.uno.communication_history", null, new SyncResult());
        com.evrizo.mobile.android.AppNotifier.getInstance(app).cancelByType(com.evrizo.mobile.android.AppNotifier.NT_MISSED_CALL); // seen
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(PhoneServer.get().getBaseUrl() + "/stub/call").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"phoneNumber\":\"+15550101\",\"number\":\"+15557001\",\"incoming\":true,\"answered\":false,"
                + "\"startTime\":\"2026-12-18T08:00:00Z\"}").getBytes()); // a caller whom the server cannot name
        assertEquals(200, post.getResponseCode());

        new CommHistorySyncAdapter(app, true).onPerformSync(account, new Bundle(),
                "com.evrizo.mobile.android.uno.communication_history", null, new SyncResult());

        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Missed call from +15557001", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void deletingAVoicemailRemovesItOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        Bundle extras = new Bundle();
        extras.putString("sync_action", "delete");
        extras.putInt("count", 1);
        extras.putString("itemId0", "2");

        new CommHistorySyncAdapter(app, true).onPerformSync(account, extras,
                "com.evrizo.mobile.android.uno.communication_history", null, new SyncResult());

        final File log = new File(PhoneServer.get().getDataDir(), "api/communicationlog/evrizo.test/alice.json");
        assertTrue(waitFor(() -> !new String(Files.readAllBytes(log.toPath())).contains("\"VOICEMAIL\"")));
    }

    @Test
    public void aVoicemailDeletedWhileTheServerIsDownShowsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        new CommHistorySyncAdapter(app, true).onPerformSync(account, new Bundle(),
                "com.evrizo.mobile.android.uno.communication_history", null, new SyncResult());
        CommunicationHistorySync.deleteItems(app, "2"); // hidden at once, before the server is asked
        assertEquals(0, count(app, CommunicationHistoryProvider.voicemailsUri));
        PhoneServer.stop();
        Bundle extras = new Bundle();
        extras.putString("sync_action", "delete");
        extras.putInt("count", 1);
        extras.putString("itemId0", "2");

        new CommHistorySyncAdapter(app, true).onPerformSync(account, extras,
                "com.evrizo.mobile.android.uno.communication_history", null, new SyncResult());

        assertTrue(waitFor(() -> count(app, CommunicationHistoryProvider.voicemailsUri) == 1));
    }

    @Test
    public void aVoicemailLeftOnSeveralCallsAndAnItemWithNoPartyAreParsed() throws Exception {
        String log = "{\"historyList\":{\"historyItems\":{\"historyItem\":[{\"itemId\":5,\"itemType\":\"VOICEMAIL\",\"isSeen\":\"false\","
                + "\"callOutputItemIds\":[{\"callOutputItemId\":\"3\"},{\"callOutputItemId\":\"4\"}]},"
                + "{\"itemId\":4,\"itemType\":\"INCOMING_CALL\",\"remoteParty\":null}]}}}";

        assertEquals(3, CommunicationHistoryParser.parse(log).size()); // the general entry and both items
    }

    @Test
    public void voicemailCallbackAsksTheServerToCallBack() throws Exception {
        configureAlice();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.evrizo.mobile.android.ui.VoiceMailCallbackActivity.class);
        intent.putExtra("callbackUrl", PhoneServer.get().getBaseUrl()
                + "/api/calls/evrizo.test/alice/callback?t=ticket-alice&destination=%2B15550103");
        intent.putExtra("displayname", "Carol Clark");
        intent.putExtra("number", "+15550103"); // no contact of the phone's address book
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.GET_ACCOUNTS);
        com.evrizo.mobile.android.shell.Device.installContacts(RuntimeEnvironment.getApplication());

        org.robolectric.Robolectric.buildActivity(com.evrizo.mobile.android.ui.VoiceMailCallbackActivity.class, intent).setup();

        final File callback = new File(PhoneServer.get().getDataDir(), "api/calls/evrizo.test/alice/callback.json");
        assertTrue(waitFor(() -> callback.exists() && new String(Files.readAllBytes(callback.toPath())).contains("+15550103")));
    }

    @Test
    public void withoutTheLogFeatureNoSyncIsRequested() {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureLog, false);

        CommunicationHistorySync.syncRecent(app);

        assertEquals(0, android.accounts.AccountManager.get(app).getAccountsByType("com.evrizo.mobile.android.uno").length);
    }

    @Test
    public void aLogItemOfANumberThatIsNoContactOpensTheNumbersDetails() throws Exception {
        configureAlice();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.GET_ACCOUNTS);
        com.evrizo.mobile.android.shell.Device.installContacts(RuntimeEnvironment.getApplication()); // the number is in the phone's address book
        com.evrizo.mobile.android.shell.DeviceContacts.add(RuntimeEnvironment.getApplication().getContentResolver(), "Dana", "Scott", "+15557000",
                android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "dana@example.com");
        com.evrizo.mobile.android.ui.MainFragmentActivity main = org.robolectric.Robolectric
                .buildActivity(com.evrizo.mobile.android.ui.MainFragmentActivity.class).setup().get();
        com.evrizo.mobile.android.ui.fragments.CallHistoryFragment.CallLogItemInfo external =
                new com.evrizo.mobile.android.ui.fragments.CallHistoryFragment.CallLogItemInfo();
        external.contactKey = "4"; // the log item's id
        external.number = "+15557000";

        main.onItemClick(external);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        android.support.v4.app.DialogFragment details = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("details");
        assertTrue(details instanceof com.evrizo.mobile.android.ui.fragments.ExternalNumberDetailsFragment);
        android.widget.TextView name = details.getDialog().findViewById(com.evrizo.mobile.android.R.id.detail_header_name);
        assertTrue(waitFor(() -> "Dana Scott".contentEquals(name.getText())));
    }

    /** Starts the main screen and picks Voicemail in its left menu. */
    private static com.evrizo.mobile.android.ui.MainFragmentActivity openVoicemail() {
        com.evrizo.mobile.android.ui.MainFragmentActivity main = org.robolectric.Robolectric
                .buildActivity(com.evrizo.mobile.android.ui.MainFragmentActivity.class).setup().get();
        android.view.ViewGroup menu = main.findViewById(com.evrizo.mobile.android.R.id.left_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            android.widget.TextView row = menu.getChildAt(i).findViewById(com.evrizo.mobile.android.R.id.menu_item_name);
            if ("Voicemail".contentEquals(row.getText())) main.onItemSelected(i);
        }
        idle(500);
        return main;
    }

    @Test
    public void aVoicemailPlaysFromTheServersMediaAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        Preferences.getInstance().setBoolean(Preferences.SettingKey.FeatureDownloadVoiceMail, true);
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new CommHistorySyncAdapter(app, true).onPerformSync(account, new Bundle(),
                "com.evrizo.mobile.android.uno.communication_history", null, new SyncResult());
        // the media player knows the clip only under the address that the server serves
        String served = PhoneServer.get().getBaseUrl() + "/api/media/voicemail-2?t=ticket-alice";
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(served).openConnection()).getResponseCode());
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(served),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        com.evrizo.mobile.android.ui.MainFragmentActivity main = openVoicemail();

        main.findViewById(com.evrizo.mobile.android.R.id.second_action_button).performClick();
        idle(1000);

        assertEquals("00:03", ((android.widget.TextView) main.findViewById(com.evrizo.mobile.android.R.id.duration)).getText().toString());
    }

    @Test
    public void deletingACallOnARowThatShowedAVoicemailLeavesTheVoicemailsCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        new CommHistorySyncAdapter(app, true).onPerformSync(account, new Bundle(),
                "com.evrizo.mobile.android.uno.communication_history", null, new SyncResult());
        android.content.ContentValues leftOnCall1 = new android.content.ContentValues();
        leftOnCall1.put("data2", "1"); // the voicemail was left on the outgoing call 1
        app.getContentResolver().update(CommunicationHistoryProvider.historyUri, leftOnCall1, "itemId = ?", new String[] {"2"});
        com.evrizo.mobile.android.ui.MainFragmentActivity main = openVoicemail();
        android.support.v7.widget.RecyclerView list = main.findViewById(com.evrizo.mobile.android.R.id.call_log_recyclerview);
        android.support.v7.widget.RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(0);
        Cursor call4 = app.getContentResolver().query(CommunicationHistoryProvider.historyUri, null, "itemId = ?", new String[] {"4"}, null);
        call4.moveToFirst();
        ((com.evrizo.mobile.android.ui.fragments.CallHistoryFragment.CallHistoryAdapter) list.getAdapter()).bindViewHolder(shown, call4); // the holder is reused
        call4.close();
        org.robolectric.fakes.RoboMenuItem delete = new org.robolectric.fakes.RoboMenuItem(105);
        delete.setIntent(new android.content.Intent().putExtras(((com.evrizo.mobile.android.ui.fragments.CallHistoryFragment.CallLogItemInfo)
                shown.itemView.getTag(com.evrizo.mobile.android.R.id.TAG_INFO)).toBundle()));

        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof com.evrizo.mobile.android.ui.fragments.CallHistoryFragment) f.onContextItemSelected(delete);
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        assertEquals(3, count(app, CommunicationHistoryProvider.historyUri)); // call 4 goes, call 1 stays
    }

    @Test
    public void aContactsCallRowsShowTheirLengthAndCallTheNumberBack() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_PHONE_STATE);
        new CommHistorySyncAdapter(app, true).onPerformSync(account, new Bundle(),
                "com.evrizo.mobile.android.uno.communication_history", null, new SyncResult());
        android.app.Activity details = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.LinearLayout logs = new android.widget.LinearLayout(details);
        Cursor bobsCalls = app.getContentResolver().query(com.evrizo.mobile.android.providers.ContactsProvider.historyUri, null,
                "number = ?", new String[] {"+15550102"}, "startTime desc"); // a missed call, then one of 62 s

        new com.evrizo.mobile.android.ui.fragments.CommHistoryAdapter(logs).populate(bobsCalls);
        bobsCalls.close();

        assertEquals("", duration(logs.getChildAt(0)));
        assertEquals("1 min 2 s", duration(logs.getChildAt(1)));
        logs.getChildAt(1).performClick();
        android.content.Intent call = org.robolectric.Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
        assertEquals("+15550102", call.getData().getSchemeSpecificPart());
    }

    private static String duration(android.view.View row) {
        return ((android.widget.TextView) row.findViewById(com.evrizo.mobile.android.R.id.details_comhist_list_item_duration)).getText().toString();
    }
}
