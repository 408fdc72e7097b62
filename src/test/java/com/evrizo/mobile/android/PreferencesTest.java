package com.evrizo.mobile.android;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the settings store that the rest of the app relies on. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends AppTestBase {

    @Test
    public void voipDisabledCountsOnlyWhenTheServerOffersVoip() {
        Preferences prefs = Preferences.getInstance();
        prefs.setBoolean(Preferences.SettingKey.VoipDisabled, true);
        assertFalse(prefs.getBoolean(Preferences.SettingKey.VoipDisabled, true));
        prefs.setBoolean(Preferences.SettingKey.FeatureVoip, true);
        assertTrue(prefs.getBoolean(Preferences.SettingKey.VoipDisabled, false));
    }

    @Test
    public void configUrlFollowsTheServerVersion() {
        Preferences prefs = Preferences.getInstance();
        assertNull(prefs.buildUrl(2, null));
        configureAlice();
        String base = PhoneServer.get().getBaseUrl();
        assertEquals(base + "/api/mobile/config?t=ticket-alice", prefs.buildUrl(2, null));
        prefs.setString(Preferences.SettingKey.ServerVersion, "3.4");
        prefs.commitChanges();
        assertEquals(base + "/api/config/user/evrizo.test/alice?t=ticket-alice", prefs.buildUrl(2, null));
        assertEquals(base + "/api/contacts/list/evrizo.test/alice?query=a%20b&t=ticket-alice", prefs.buildUrl(1, "a b"));
    }

    @Test
    public void commitReportsOnlyChangedValues() {
        Preferences prefs = Preferences.getInstance();
        prefs.setString(Preferences.SettingKey.UserName, "alice");
        assertTrue(prefs.commitChanges());
        prefs.setString(Preferences.SettingKey.UserName, "alice");
        assertFalse(prefs.commitChanges());
        assertTrue(prefs.hasUserName());
    }

    @Test
    public void provisioningLinkKeepsAPaddedTicket() {
        Preferences prefs = Preferences.getInstance();
        String payload = "ticket=dGlja2V0==;hostname=http://127.0.0.1:8480";
        assertTrue(prefs.applyProvisioningUrl("evrizo://" + Base64.encodeToString(payload.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)));
        assertEquals("dGlja2V0==", prefs.getString(Preferences.SettingKey.Ticket, ""));
    }

    @Test
    public void aBatchStartsWithABooleanSettingStored() {
        Preferences prefs = Preferences.getInstance();
        prefs.setBoolean(Preferences.SettingKey.VoipLoggedIn, true);
        prefs.beginBatch();
        prefs.endBatch();
        prefs.setString(Preferences.SettingKey.UserName, "alice");
        assertTrue(prefs.commitChanges());
    }
}
