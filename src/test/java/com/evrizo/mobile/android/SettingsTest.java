package com.evrizo.mobile.android;

import android.support.v7.preference.Preference;

import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.fragments.SettingsDetailFragment;
import com.evrizo.mobile.android.ui.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The settings list from the left menu, and a detail page that saves its choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void callSetupPageSavesTheChosenMode() throws Exception {
        configureAlice();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertTrue(waitFor(() -> Preferences.getInstance().contains(Preferences.SettingKey.FeatureLog)));
        ((android.view.ViewGroup) main.findViewById(R.id.left_menu)).getChildAt(8).performClick();
        idle(500);
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Settings", main.getSupportActionBar().getTitle().toString());

        // alice's config offers VoIP and a transfer prefix, so both pages are listed.
        assertNotNull(settings.findPreference("voip"));
        // the VoIP row's summary names the network that VoIP uses
        Preferences.getInstance().setInt(Preferences.SettingKey.NetworkPolicy, com.evrizo.engine.sdk.NetworkService.NetworkPolicy.WifiOnly.getValue());
        settings.refreshState();
        assertTrue(settings.findPreference(main.getString(R.string.settings_voip_title)).getSummary().toString().contains(main.getString(R.string.prefer_voip_on_wifi_settings)));
        assertNotNull(settings.findPreference("call_transfer"));
        Preference callSetup = settings.findPreference("callsetup");
        assertNotNull(callSetup);
        settings.onPreferenceTreeClick(callSetup);
        idle(100);
        SettingsDetailFragment detail = (SettingsDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Call setup", main.getSupportActionBar().getTitle().toString());
        // the wizard's OK and Cancel do nothing here, so they don't show
        assertFalse(detail.getView().findViewById(R.id.btn_done).isShown());

        detail.getView().findViewById(R.id.radioButtonCallback).performClick();
        assertEquals("callback", Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, ""));
        detail.getView().findViewById(R.id.radioDirect).performClick();
        assertEquals("direct", Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, ""));

        main.onBackPressed();
        idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        assertEquals("Settings", main.getSupportActionBar().getTitle().toString());
    }
}
