package com.evrizo.mobile.android.contacts;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.EvrizoApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertTrue;

/** A private contact, as the add/edit screen builds it, is stored on the phone server. */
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
}
