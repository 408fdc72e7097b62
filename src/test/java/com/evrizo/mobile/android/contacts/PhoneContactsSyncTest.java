package com.evrizo.mobile.android.contacts;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.rx.services.contacts.ContactsSyncAdapter;
import com.evrizo.mobile.android.shell.Device;
import com.evrizo.mobile.android.sync.SyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's contacts are written to the phone's contacts under the app's account, and read back from there. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsSyncTest extends AppTestBase {

    @Before
    public void phoneWithAddressBook() {
        Device.installContacts(RuntimeEnvironment.getApplication());
    }

    /** The contacts that the phone's address book lists under the app's account, by name. */
    private static List<String> phoneContacts(Application app) {
        List<String> names = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DISPLAY_NAME},
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{"com.evrizo.mobile.android.uno", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, ContactsContract.Data.DISPLAY_NAME)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    @Test
    public void theServersContactsCanBeReadBackFromThePhonesContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        configureAlice();
        Account account = SyncManager.getInstance().addAccount(app);

        new ContactsSyncAdapter(app, true).onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());

        assertTrue(waitFor(() -> phoneContacts(app).size() == 2));
        assertEquals(java.util.Arrays.asList("Bob Brown", "Carol Clark"), phoneContacts(app));
    }

    @Test
    public void rowsAddedToAnExistingPhoneContactGoToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.evrizo.mobile.android.sync.BatchOperations batch = new com.evrizo.mobile.android.sync.BatchOperations(app, app.getContentResolver());
        RawContactBuilder.create(app, "bob@evrizo.test", "alice", batch).withName("Bob", "Brown");
        batch.execute();
        long raw;
        try (Cursor c = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.SOURCE_ID + " = ?", new String[]{"bob@evrizo.test"}, null)) {
            assertTrue(c.moveToFirst());
            raw = c.getLong(0);
        }

        new RawContactBuilder(app, raw, batch).withPhone("+15550199", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        batch.execute();

        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{String.valueOf(raw), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("+15550199", c.getString(0));
        }
    }

    @Test
    public void withoutContactsPermissionNothingIsWritten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        Account account = SyncManager.getInstance().addAccount(app);

        new ContactsSyncAdapter(app, true).onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
        idle(1500);

        assertTrue(phoneContacts(app).isEmpty());
    }
}
