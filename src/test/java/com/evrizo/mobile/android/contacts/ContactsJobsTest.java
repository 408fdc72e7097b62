package com.evrizo.mobile.android.contacts;

import android.app.Application;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.rx.services.config.ConfigService;
import com.evrizo.mobile.android.rx.services.config.model.ConfigResponse;
import com.evrizo.mobile.android.rx.services.contacts.ContactLoader;
import com.evrizo.mobile.android.rx.services.contacts.ContactsManager2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactInfo2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request layer and the contacts jobs against the phone server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest extends AppTestBase {

    private static <T> T first(Observable<T> observable) throws Exception {
        final List<T> items = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();
        observable.subscribe(items::add, errors::add);
        waitFor(() -> !items.isEmpty() || !errors.isEmpty());
        if (!errors.isEmpty()) throw new AssertionError(errors.get(0));
        return items.get(0);
    }

    /** The last result, as the contacts screen takes it: a cached answer may come before the server's. */
    private static <T> T last(Observable<T> observable) throws Exception {
        return first(observable.lastOrError().toObservable());
    }

    @Test
    public void userConfigComesThroughTheRequestLayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();

        ConfigResponse config = first(ConfigService.getInstance(app).fetchConfig());

        assertEquals(4, config.userConfig.activityList.activities.size());
        assertEquals("lunch", config.userConfig.activityList.activities.get(2).id);
    }

    @Test
    public void searchReturnsTheMatchingContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();

        ContactSearchResult all = first(ContactsManager2.getInstance(app).fetchContacts(null, true));
        ContactSearchResult carol = first(ContactsManager2.getInstance(app).fetchContacts("carol", true));
        ContactSearchResult bo = first(ContactsManager2.getInstance(app).fetchContacts("bo", true));

        assertEquals(2, all.getContacts().size());
        assertEquals(1, carol.getContacts().size());
        assertEquals("Carol Clark", carol.getContacts().get(0).getDisplayName());
        assertEquals(1, bo.getContacts().size());
    }

    @Test
    public void aRemovedContactIsFoundInTheDirectoryAndAddedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        ContactsManager2 contacts = ContactsManager2.getInstance(app);
        com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO bob = last(contacts.fetchContacts("bob", true)).getContacts().get(0);
        first(contacts.updateContact(bob));

        ContactSearchResult found = last(contacts.fetchContacts("bob", true));
        assertEquals(1, last(contacts.fetchContacts(null, true)).getContacts().size());
        assertEquals("Bob Brown", found.getContacts().get(0).getDisplayName());
        assertFalse(found.getContacts().get(0).isInList());

        first(contacts.addContact(found.getContacts().get(0)));
        assertEquals(2, last(contacts.fetchContacts(null, true)).getContacts().size());
    }

    @Test
    public void aFavouriteAndBobsOwnNoteShowInHisDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        com.evrizo.mobile.android.Preferences.getInstance().setString(com.evrizo.mobile.android.Preferences.SettingKey.Ticket, "ticket-bob");
        com.evrizo.mobile.android.Preferences.getInstance().commitChanges();
        final boolean[] noted = {false};
        com.evrizo.mobile.android.presence.ContactPresenceManager.getInstance().updateNote("bob@evrizo.test", "At the desk", app,
                new com.evrizo.mobile.android.presence.ContactCallback() {
            @Override
            public void onSuccess() {
                noted[0] = true;
            }
        });
        assertTrue(waitFor(() -> noted[0]));
        configureAlice();

        com.evrizo.mobile.android.ContactsManager.getInstance().markAsFavorite("bob@evrizo.test");
        assertTrue(waitFor(() -> "FAVORITE".equals(last(ContactLoader.loadContactWithVcard(app, "bob@evrizo.test", true)).contact.getContactStatus())));
        assertEquals("At the desk", last(ContactLoader.loadContactWithVcard(app, "bob@evrizo.test", true)).contact.getPresence().getNote());
    }

    @Test
    public void detailsCarryTheVcard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();

        ContactInfo2 bob = first(ContactLoader.loadContactWithVcard(app, "bob@evrizo.test", true));

        assertEquals("bob@evrizo.test", bob.contact.getId());
        assertEquals(2, bob.vcard.getDescription().getTels().size());
        assertTrue(bob.vcard.getDescription().getTels().get(1).isCell());
        assertEquals("Support", bob.vcard.getDescription().getOrg().getDisplayName());
    }

    @Test
    public void aContactIsSharedAsAVcardFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        ContactInfo2 bob = last(ContactLoader.loadContactWithVcard(app, "bob@evrizo.test", true));

        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.evrizo.mobile.android.ContactVcardSharer.getInstance(screen).shareContact(bob.contact, bob.vcard, null);

        java.io.File vcf = new java.io.File(new java.io.File(app.getCacheDir(), "files"), "Bob Brown.vcf");
        String text = new String(java.nio.file.Files.readAllBytes(vcf.toPath()));
        assertTrue(text.contains("BEGIN:VCARD") && text.contains("+15550102"));
        assertTrue(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity() != null);
    }

    @Test
    public void aWrongTicketIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        com.evrizo.mobile.android.Preferences.getInstance().setString(com.evrizo.mobile.android.Preferences.SettingKey.Ticket, "wrong");
        com.evrizo.mobile.android.Preferences.getInstance().commitChanges();

        try {
            first(ContactsManager2.getInstance(app).fetchContacts("nobody", true));
            throw new IllegalStateException("expected an error");
        } catch (AssertionError e) {
            assertTrue(e.getCause() instanceof com.android.volley.VolleyError);
        }
    }

    @Test
    public void theStatusItemHoldsTheFavouriteChoices() throws Exception {
        configureAlice();
        com.evrizo.mobile.android.ui.MainFragmentActivity main = org.robolectric.Robolectric.buildActivity(com.evrizo.mobile.android.ui.MainFragmentActivity.class).setup().get();
        main.openContactDetails("bob@evrizo.test", "Bob Brown", false, null, null, null);
        android.view.Menu menu = org.robolectric.Shadows.shadowOf(main).getOptionsMenu();
        assertTrue(waitFor(() -> menu.findItem(com.evrizo.mobile.android.R.id.actionbar_menu).isVisible()));

        android.view.MenuItem status = menu.findItem(com.evrizo.mobile.android.R.id.actionbar_menu);
        assertTrue(status.hasSubMenu());
        assertEquals(com.evrizo.mobile.android.R.id.menu_add_contact, status.getSubMenu().getItem(0).getItemId());
    }

    @Test
    public void aContactsActivityIsSetFromItsSpinner() throws Exception {
        configureAlice();
        com.evrizo.mobile.android.ui.MainFragmentActivity main = org.robolectric.Robolectric.buildActivity(com.evrizo.mobile.android.ui.MainFragmentActivity.class).setup().get();
        assertTrue(waitFor(() -> !com.evrizo.mobile.android.UserConfigManager.getInstance().getActivities().isEmpty())); // the user's config is in, as after sign-in: the details' spinner lists the activities known when it binds
        main.openContactDetails("bob@evrizo.test", "Bob Brown", false, null, null, null);
        assertTrue(waitFor(() -> main.findViewById(com.evrizo.mobile.android.R.id.activity_spinner) != null
                && main.findViewById(com.evrizo.mobile.android.R.id.activity_spinner).isShown()));
        android.widget.Spinner spinner = main.findViewById(com.evrizo.mobile.android.R.id.activity_spinner);
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        java.io.File presence = new java.io.File(stubs.phoneserver.PhoneServer.get().getDataDir(), "api/contacts/info/evrizo.test/bob@evrizo.test/presence.json");
        assertTrue(waitFor(() -> {
            for (int i = 0; i < spinner.getCount(); i++) { // picked (again, when Bob's presence came in after the pick and set the spinner back)
                if ("lunch".equals(((com.evrizo.mobile.android.UserActivity) spinner.getItemAtPosition(i)).getName()) && spinner.getSelectedItemPosition() != i) spinner.setSelection(i);
            }
            return new String(java.nio.file.Files.readAllBytes(presence.toPath())).contains("lunch");
        }));
    }

    @Test
    public void detailsLeftAtOnceHearNoCallStateUntilTheyShowAgain() throws Exception {
        configureAlice();
        org.robolectric.android.controller.ActivityController<com.evrizo.mobile.android.ui.MainFragmentActivity> screen = org.robolectric.Robolectric.buildActivity(com.evrizo.mobile.android.ui.MainFragmentActivity.class).setup();
        screen.get().openContactDetails("bob@evrizo.test", "Bob Brown", false, null, null, null);
        screen.get().getSupportFragmentManager().executePendingTransactions(); // shown; the listener waits for the transition's end
        screen.pause();
        idle(50);
        assertFalse(detailsHearCallState(screen.get()));
        screen.resume();
        idle(50);
        assertTrue(detailsHearCallState(screen.get()));
    }

    private static boolean detailsHearCallState(android.app.Activity screen) throws Exception {
        java.lang.reflect.Method listeners = org.robolectric.shadows.ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        for (Object l : (Iterable<?>) listeners.invoke(org.robolectric.Shadows.shadowOf(screen.getSystemService(android.telephony.TelephonyManager.class)), android.telephony.PhoneStateListener.LISTEN_CALL_STATE)) {
            if (l.getClass().getEnclosingClass() == com.evrizo.mobile.android.ui.fragments.ContactDetailsFragment3.class) return true;
        }
        return false;
    }

    @Test
    public void aPresenceWithoutANoteRightShowsItsActivity() throws Exception {
        com.evrizo.mobile.android.ui.MainFragmentActivity main = startWithoutBobsRight("noteAccess");
        main.openContactDetails("bob@evrizo.test", "Bob Brown", false, null, null, null);
        assertTrue(waitFor(() -> main.findViewById(com.evrizo.mobile.android.R.id.activity_spinner) != null
                && main.findViewById(com.evrizo.mobile.android.R.id.activity_spinner).isShown()));
    }

    @Test
    public void aContactWhosePresenceLacksItsActivityRightIsListed() throws Exception {
        com.evrizo.mobile.android.ui.MainFragmentActivity main = startWithoutBobsRight("activityAccess");
        assertTrue(waitFor(() -> {
            java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
            main.getWindow().getDecorView().findViewsWithText(rows, "Bob Brown", android.view.View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        }));
    }

    /** The app's start, once Bob's presence on the server lacks that right. */
    private static com.evrizo.mobile.android.ui.MainFragmentActivity startWithoutBobsRight(String right) throws Exception {
        configureAlice();
        java.nio.file.Path presence = new java.io.File(stubs.phoneserver.PhoneServer.get().getDataDir(), "api/contacts/info/evrizo.test/bob@evrizo.test/presence.json").toPath();
        java.nio.file.Files.write(presence, new String(java.nio.file.Files.readAllBytes(presence)).replace("\"" + right + "\": \"WRITE\",", "").getBytes());
        return org.robolectric.Robolectric.buildActivity(com.evrizo.mobile.android.ui.MainFragmentActivity.class).setup().get();
    }

    /** The "state" extras of the broadcasts with that action, as they come. */
    private static List<Integer> states(Application app, String action) {
        final List<Integer> states = new ArrayList<>();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                states.add(intent.getIntExtra("state", 0));
            }
        }, new android.content.IntentFilter(action));
        return states;
    }

    /** The contact's details as the details screen reads them from the cache. */
    private static String details(Application app, String id) {
        StringBuilder text = new StringBuilder();
        try (android.database.Cursor c = app.getContentResolver().query(android.net.Uri.withAppendedPath(com.evrizo.mobile.android.providers.ContactsProvider.vcardUri, id), null, null, null, null)) {
            while (c.moveToNext()) for (int i = 0; i < c.getColumnCount(); i++) text.append(c.getString(i)).append('|');
        }
        return text.toString();
    }

    @Test
    public void aNewVersionOfAVcardIsSyncedAfterTheFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        java.lang.reflect.Field f = com.evrizo.mobile.android.VcardSyncManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null); // a new process
        final List<Integer> states = states(app, "VCARD_SYNC_STATE");
        com.evrizo.mobile.android.VcardSyncManager.getInstance().syncVcard("carol@evrizo.test", "1");
        assertTrue(waitFor(() -> states.contains(257) && details(app, "carol@evrizo.test").contains("Support")));

        java.nio.file.Path vcard = new java.io.File(stubs.phoneserver.PhoneServer.get().getDataDir(), "api/contacts/info/evrizo.test/carol@evrizo.test/vcard.json").toPath();
        java.nio.file.Files.write(vcard, new String(java.nio.file.Files.readAllBytes(vcard)).replace("Support", "Sales").getBytes());
        com.evrizo.mobile.android.VcardSyncManager.getInstance().syncVcard("carol@evrizo.test", "2");
        assertTrue(waitFor(() -> details(app, "carol@evrizo.test").contains("Sales")));
    }

    @Test
    public void aFavouriteThatCannotReachTheServerIsReportedAsFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        com.evrizo.mobile.android.Preferences.getInstance().setString(com.evrizo.mobile.android.Preferences.SettingKey.ServerAddress, "http://127.0.0.1:1");
        com.evrizo.mobile.android.Preferences.getInstance().commitChanges();
        final List<Integer> states = states(app, "CONTACT_ADD_STATE");

        com.evrizo.mobile.android.ContactsManager.getInstance().markAsFavorite("bob@evrizo.test");

        assertTrue(waitFor(() -> states.contains(258)));
    }

    @Test
    public void aPhotoAskedForTwiceWhileLoadingIsFetchedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        java.lang.reflect.Field f = com.evrizo.mobile.android.AvatarLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null); // a new process
        final List<Integer> states = states(app, "IMAGE_SYNC_STATE");

        com.evrizo.mobile.android.AvatarLoader.getInstance().loadAvatar("bob@evrizo.test", "1");
        com.evrizo.mobile.android.AvatarLoader.getInstance().loadAvatar("bob@evrizo.test", "1");

        assertTrue(waitFor(() -> states.contains(257) || states.contains(258)));
        idle(500);
        assertEquals(1, java.util.Collections.frequency(states, 256));
    }

    @Test
    public void aCachedContactIsFoundByANumberInItsDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.ContentValues contact = new android.content.ContentValues();
        contact.put("id", "dana@evrizo.test");
        contact.put("fname", "Dana");
        contact.put("lname", "Doe");
        app.getContentResolver().insert(com.evrizo.mobile.android.providers.ContactsProvider.contactsUri, contact);
        android.content.ContentValues tel = new android.content.ContentValues();
        tel.put("cid", "dana@evrizo.test");
        tel.put("type", 8);
        tel.put("data1", "15550300");
        app.getContentResolver().insert(android.net.Uri.withAppendedPath(com.evrizo.mobile.android.providers.ContactsProvider.vcardUri, "dana@evrizo.test"), tel);

        try (android.database.Cursor c = app.getContentResolver().query(android.net.Uri.withAppendedPath(com.evrizo.mobile.android.providers.ContactsProvider.contactsUri, "1555"), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
