package com.evrizo.mobile.android;

import android.widget.TextView;

import com.evrizo.mobile.android.ui.SettingsWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first-run settings wizard, step by step, saving each choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWizardTest extends AppTestBase {

    private static String title(SettingsWizardActivity activity) {
        return ((TextView) activity.findViewById(R.id.settings_wizard_title)).getText().toString();
    }

    @Test
    public void walksThroughTheStepsAndSavesTheCallSetupAndTransfer() {
        SettingsWizardActivity wizard = Robolectric.buildActivity(SettingsWizardActivity.class).setup().get();
        assertEquals("Welcome to Evrizo", title(wizard));
        assertTrue(wizard.findViewById(R.id.btn_done).isShown());

        wizard.findViewById(R.id.btn_done).performClick();
        assertEquals("Evrizo contacts", title(wizard));
        wizard.findViewById(R.id.btn_done).performClick();
        assertEquals("Search", title(wizard));
        wizard.findViewById(R.id.btn_done).performClick();
        assertEquals("Call setup", title(wizard));

        wizard.findViewById(R.id.view_callsetup_settings).findViewById(R.id.RadioLayout1).performClick();
        assertEquals("callback", Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, ""));

        wizard.findViewById(R.id.btn_done).performClick();
        wizard.findViewById(R.id.btn_done).performClick();
        assertEquals("Call transfer", title(wizard));
        wizard.findViewById(R.id.blind).performClick();
        assertEquals(Preferences.TransferMode.ALWAYS_BLIND_TRANSFER.ordinal(), Preferences.getInstance().getInt(
                Preferences.SettingKey.UserSeletedTransfer, Preferences.TransferMode.ASK.ordinal()));
        wizard.findViewById(R.id.btn_done).performClick();
        wizard.findViewById(R.id.btn_done).performClick();
        assertEquals("Evrizo is set up", title(wizard));
        wizard.findViewById(R.id.btn_done).performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void theContactsStepsChoiceIsTheSettingsSyncFavourites() {
        SettingsWizardActivity wizard = Robolectric.buildActivity(SettingsWizardActivity.class).setup().get();
        wizard.findViewById(R.id.btn_done).performClick();
        assertEquals("Evrizo contacts", title(wizard));
        // the step picks Sync favourites, which the Settings list's check box shows
        assertTrue(Preferences.getInstance().getBoolean(Preferences.SettingKey.SyncFavorites, false));
    }

    @Test
    public void backOnTheFirstStepKeepsTheWizardOpen() {
        SettingsWizardActivity wizard = Robolectric.buildActivity(SettingsWizardActivity.class).setup().get();
        wizard.findViewById(R.id.btn_done).performClick();
        wizard.onBackPressed();
        assertEquals("Welcome to Evrizo", title(wizard));
        wizard.onBackPressed();
        assertEquals("Welcome to Evrizo", title(wizard));
        assertTrue(!wizard.isFinishing());
    }
}
