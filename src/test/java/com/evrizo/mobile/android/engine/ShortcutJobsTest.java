package com.evrizo.mobile.android.engine;

import android.Manifest;
import android.app.Application;
import android.widget.EditText;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.shortcut.Shortcut;
import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.fragments.PresenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Presence shortcuts made on the presence screen are kept by the engine. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutJobsTest extends AppTestBase {

    @Test
    public void aShortcutAddedOnThePresenceScreenIsSavedInTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        configureAlice();
        Preferences.getInstance().setString(SettingKey.VoipUserName, "alice");
        Preferences.getInstance().setString(SettingKey.VoipPassword, "alice-sip");
        Preferences.getInstance().commitChanges();
        EvrizoApplication.getInstance().getAppServices().startIfAuthorized();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertTrue(waitFor(() -> !UserConfigManager.getInstance().getActivityList().isEmpty()));
        main.showDetailsFragment(new PresenceFragment());
        idle(100);

        // The screen's own add button (the list's first rows are the presence panel and an add row).
        android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.content_frame)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getId() == R.id.add_new_shortcut_button) screen.getChildAt(i).performClick();
        }
        idle(500);
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.activity_name_value_textview)).setText("Lunch");
        dialog.findViewById(R.id.ok_button).performClick();
        idle(500);

        Engine engine = EvrizoApplication.getInstance().getAppServices().getEngine();
        final List<Shortcut> saved = new ArrayList<>();
        engine.getShortcutService().getShortcuts(new AsyncCompletion<List<Shortcut>>() {
            public void onSuccess(AsyncResult<List<Shortcut>> result) { saved.addAll(result.getResult()); }
            public void onFailure(Throwable t) { }
        });
        idle(100);
        assertEquals(1, saved.size());
        assertEquals("Lunch", saved.get(0).getName());
    }

    @Test
    public void aOneHourShortcutSetsThePresenceForAnHour() throws Exception {
        configureAlice();
        EvrizoApplication.getInstance().getAppServices().startIfAuthorized();
        Engine engine = EvrizoApplication.getInstance().getAppServices().getEngine();
        Shortcut hour = com.evrizo.engine.sdk.shortcut.ShortcutFactory.getNewShortcut();
        hour.setName("Lunch hour");
        hour.setActivityId("lunch");
        hour.setDuration(com.evrizo.engine.sdk.shortcut.ShortcutTime.Minutes);
        hour.setDurationMinutes(60);
        engine.getShortcutService().createShortcut(hour, new AsyncCompletion<Shortcut>() {
            public void onSuccess(AsyncResult<Shortcut> result) { }
            public void onFailure(Throwable t) { }
        });
        final List<Shortcut> saved = new ArrayList<>();
        engine.getShortcutService().getShortcuts(new AsyncCompletion<List<Shortcut>>() {
            public void onSuccess(AsyncResult<List<Shortcut>> result) { saved.addAll(result.getResult()); }
            public void onFailure(Throwable t) { }
        });
        idle(100);
        int row = 2; // the shortcuts' rows follow the presence panel and the add row
        while (!"Lunch hour".equals(saved.get(row - 2).getName())) row++;
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertTrue(waitFor(() -> !UserConfigManager.getInstance().getActivityList().isEmpty()));
        PresenceFragment screen = new PresenceFragment();
        main.showDetailsFragment(screen);
        idle(500);
        screen.onRefresh(); // a pull on the list loads the shortcuts
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.shortcuts_recyclerview);
        final int position = row;
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > position));
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        java.io.File presence = new java.io.File(stubs.phoneserver.PhoneServer.get().getDataDir(), "api/contacts/info/evrizo.test/alice@evrizo.test/presence.json");
        java.util.regex.Pattern expiry = java.util.regex.Pattern.compile("\"expiration\": \"(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ)\"");
        assertTrue(waitFor(() -> expiry.matcher(new String(java.nio.file.Files.readAllBytes(presence.toPath()))).find()));
        java.util.regex.Matcher m = expiry.matcher(new String(java.nio.file.Files.readAllBytes(presence.toPath())));
        m.find();
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long minutesLeft = (utc.parse(m.group(1)).getTime() - System.currentTimeMillis()) / 60000;
        assertTrue("ends in " + minutesLeft + " min", minutesLeft >= 55 && minutesLeft <= 60);
    }
}
