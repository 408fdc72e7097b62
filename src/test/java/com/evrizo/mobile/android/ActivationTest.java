package com.evrizo.mobile.android;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import com.evrizo.mobile.android.ui.GettingStartedActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device activation: by code against the phone server stand-in, and by provisioning link. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppTestBase {

    @Test
    public void activatesWithTheCodeThatTheServerSent() throws Exception {
        final GettingStartedActivity activity = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.infoButton).isShown()); // the code's help waits for the code's row
        ((EditText) activity.findViewById(R.id.ServerAddressEditText)).setText(PhoneServer.get().getBaseUrl());
        ((EditText) activity.findViewById(R.id.PhoneNumberEditText)).setText("15550102");
        assertTrue(activity.findViewById(R.id.GetStartedButton).isEnabled());
        activity.findViewById(R.id.GetStartedButton).performClick();

        final File users = new File(PhoneServer.get().getDataDir(), "users.json");
        assertTrue(waitFor(() -> new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8).contains("activationCode")));
        JSONArray list = new JSONArray(new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8));
        String code = list.getJSONObject(1).getString("activationCode");
        assertTrue(waitFor(() -> activity.findViewById(R.id.activation_code_layout).isShown()));
        assertTrue(activity.findViewById(R.id.infoButton).isShown());

        ((EditText) activity.findViewById(R.id.ActivationCodeEditText)).setText(code);
        activity.findViewById(R.id.ActivateButton).performClick();
        assertTrue(waitFor(() -> activity.isFinishing()));
        assertEquals("ticket-bob", Preferences.getInstance().getString(Preferences.SettingKey.Ticket, ""));
        assertEquals("bob", Preferences.getInstance().getString(Preferences.SettingKey.UserName, ""));
        assertTrue(Preferences.getInstance().isServerConfigured());
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void provisioningLinkSetsServerAndTicket() throws Exception {
        String payload = "ticket=ticket-carol;hostname=" + PhoneServer.get().getBaseUrl() + ";ticket-bound-to-device=1";
        String link = "evrizo://" + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        GettingStartedActivity activity = Robolectric.buildActivity(GettingStartedActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals("ticket-carol", Preferences.getInstance().getString(Preferences.SettingKey.Ticket, ""));
        assertEquals(PhoneServer.get().getBaseUrl(), Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, ""));
        assertEquals("1", Preferences.getInstance().getString(Preferences.SettingKey.ticket_bound_to_device, ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());

        // The main screen's Contacts list loads once the user config has told who the user is.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        assertTrue(waitFor(() -> ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.groups_recyclerview)).getAdapter().getItemCount() > 0));
    }
}
