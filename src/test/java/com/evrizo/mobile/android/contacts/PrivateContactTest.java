package com.evrizo.mobile.android.contacts;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.EvrizoApplication;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.shell.Device;
import com.evrizo.mobile.android.shell.DeviceContacts;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertTrue;

/** A private contact, as the add/edit screen builds it (new, or from a contact of the phone's address book), is stored on the phone server. */
@RunWith(RobolectricTestRunner.class)
public class PrivateContactTest extends AppTestBase {

    @Test
    public void aNewPrivateContactReachesTheServer() throws Exception {
        configureAlice();
        VcardContact contact = new VcardContact();
        contact.firstName = "Dana";
        contact.lastName = "Doe";
        contact.phoneNumbers.add(new JSONObject().put("phoneNumber", "+15550199").put("type", VcardContact.PhoneType.MOBILE.name()));

        ContactsManager.addPrivateContact(EvrizoApplication.getInstance(), contact.toJson());

        final File stored = new File(PhoneServer.get().getDataDir(), "api/personal_contacts/user/evrizo.test/alice.json");
        assertTrue(waitFor(() -> {
            String text = new String(Files.readAllBytes(stored.toPath()));
            return text.contains("Dana") && text.contains("+15550199");
        }));
    }

    @Test
    public void aPhoneContactOpensForEditingAndIsStoredOnTheServer() throws Exception {
        configureAlice();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Device.installContacts(app);
        DeviceContacts.add(app.getContentResolver(), "Dana", "Scott", "+15557000", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "dana@example.com");
        String lookup;
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null)) {
            c.moveToFirst();
            lookup = c.getString(0);
        }
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        main.showAddEditPrivateContact(lookup, null);
        idle(500);
        android.support.v4.app.DialogFragment edit = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("private_contact");
        edit.getDialog().findViewById(com.evrizo.mobile.android.R.id.ok_button).performClick();

        final File stored = new File(PhoneServer.get().getDataDir(), "api/personal_contacts/user/evrizo.test/alice.json");
        assertTrue(waitFor(() -> {
            String text = new String(Files.readAllBytes(stored.toPath()));
            return text.contains("Scott") && text.contains("+15557000") && text.contains("dana@example.com");
        }));
    }
}
