package com.evrizo.mobile.android.contacts;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.contacts.ContactLoader;
import com.evrizo.mobile.android.rx.services.contacts.ContactsManager2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactInfo2;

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
import java.util.ArrayList;
import java.util.List;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A private contact, as the add/edit screen builds it (new, or from a contact of the phone's address book), is stored on the phone server and read back with its details. */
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

        // its details, opened from the contacts list, with its vCard (the numbers, and what Share sends)
        final List<ContactDTO> listed = new ArrayList<>();
        ContactsManager2.getInstance(EvrizoApplication.getInstance()).fetchContactList("dana", true).lastOrError().subscribe(listed::addAll, e -> { });
        assertTrue(waitFor(() -> !listed.isEmpty()));
        final List<ContactInfo2> details = new ArrayList<>();
        ContactLoader.loadContactWithVcard(EvrizoApplication.getInstance(), listed.get(0).getId(), true).lastOrError().subscribe(details::add, e -> { });
        assertTrue(waitFor(() -> !details.isEmpty()));
        assertEquals("Dana Doe", details.get(0).contact.getDisplayName());
        assertEquals("+15550199", details.get(0).vcard.getDescription().getTels().get(0).getNumber());
        assertTrue(details.get(0).vcard.getDescription().getTels().get(0).isCell());
    }

    /** Alice signed in, Dana Scott in the device's address book: her lookup key. */
    private static String danaScott() {
        configureAlice();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Device.installContacts(app);
        DeviceContacts.add(app.getContentResolver(), "Dana", "Scott", "+15557000", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "dana@example.com");
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void aPhoneContactOpensForEditingAndIsStoredOnTheServer() throws Exception {
        String lookup = danaScott();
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

    @Test
    public void aPhoneContactAddedFromCallHistoryHasItsNumberOnce() throws Exception {
        com.evrizo.mobile.android.ui.fragments.CallHistoryFragment.CallLogItemInfo row = new com.evrizo.mobile.android.ui.fragments.CallHistoryFragment.CallLogItemInfo();
        row.number = "+15557000";
        row.lookupKey = danaScott(); // as the row's caller lookup found her
        android.os.Bundle args = row.toBundle(); // the row's Add to contacts hands its item's extras
        args.putString("private_contact_type", "FAVORITE");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        com.evrizo.mobile.android.ui.fragments.AddEditPrivateContactFragment edit = new com.evrizo.mobile.android.ui.fragments.AddEditPrivateContactFragment();
        edit.setArguments(args);
        edit.show(main.getSupportFragmentManager(), "private_contact");
        idle(500);

        android.view.ViewGroup content = edit.getDialog().findViewById(com.evrizo.mobile.android.R.id.content);
        int numbers = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(com.evrizo.mobile.android.R.id.number) != null) numbers++;
        }
        assertEquals(1, numbers);
    }
}
