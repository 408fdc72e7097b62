package com.evrizo.mobile.android.contacts;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.rx.services.contacts.ContactsSyncAdapter;
import com.evrizo.mobile.android.sync.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's contacts are written to the phone's contacts under the app's account. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsSyncTest extends AppTestBase {

    private static List<ContentProviderOperation> sync(Application app, Account account) throws Exception {
        new ContactsSyncAdapter(app, true).onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
        waitFor(() -> !shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        return shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
    }

    @Test
    public void theServersContactsBecomeRawContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        configureAlice();
        Account account = SyncManager.getInstance().addAccount(app);

        List<ContentProviderOperation> ops = sync(app, account);

        String written = ops.toString();
        assertTrue(written, ops.size() > 0);
        int rawContacts = 0;
        for (ContentProviderOperation op : ops) {
            if (op.isInsert() && op.getUri().equals(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())) {
                rawContacts++;
            }
        }
        assertEquals(2, rawContacts);
    }

    @Test
    public void withoutContactsPermissionNothingIsWritten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        Account account = SyncManager.getInstance().addAccount(app);

        new ContactsSyncAdapter(app, true).onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
        idle(1500);

        assertTrue(shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
    }
}
