package com.evrizo.mobile.android;

import android.content.Intent;

import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.SettingsWizardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen fetches the user config from the phone server stand-in and applies its flags. */
@RunWith(RobolectricTestRunner.class)
public class UserConfigTest extends AppTestBase {

    @Test
    public void mainScreenLoadsTheConfigAndItsFeatureFlags() throws Exception {
        configureAlice();
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertTrue(waitFor(() -> "4.3".equals(Preferences.getInstance().getString(Preferences.SettingKey.ServerVersion, ""))));
        assertTrue(Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureVoip, false));
        assertEquals("Alice Adams", Preferences.getInstance().getString(Preferences.SettingKey.UserDisplayName, ""));
        assertEquals("*", Preferences.getInstance().getString(Preferences.SettingKey.TransferPrefix, ""));
        assertTrue(Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false));
        assertTrue(Preferences.getInstance().isServerNewerThan("3.5"));
        assertFalse(Preferences.getInstance().isServerNewerThan("4.4"));

        // The first loaded config opens the settings wizard, once.
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && SettingsWizardActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }

    @Test
    public void aSingleRoleIsRead() throws Exception {
        UserConfigManager.getInstance().parseConfig(new JSONObject("{\"userconfig\":{\"roles\":{\"role\":{\"id\":\"2\",\"name\":\"Sales\"}}}}"));
        assertEquals("Sales", UserConfigManager.getInstance().getRoles().iterator().next().getDescription());
    }

    @Test
    public void aRefusedTicketIsReported() throws Exception {
        configureAlice();
        Preferences.getInstance().setString(Preferences.SettingKey.Ticket, "no-such-ticket");
        Preferences.getInstance().commitChanges();
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        assertTrue(waitFor(() -> "Sign-in expired. Activate the app again.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureVoip, false));
    }
}
