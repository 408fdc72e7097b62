package com.evrizo.mobile.android.widgets;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.PresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen presence widget: it shows the user's activity, its note row opens the note dialog and its activity row the activity dialog. */
@RunWith(RobolectricTestRunner.class)
public class PresenceWidgetTest extends AppTestBase {

    private static boolean hasNoteRow(Application app) {
        Cursor c = app.getContentResolver().query(ContactsProvider.personalPresenceUri, null, "type = ?", new String[]{"4"}, null);
        try {
            return c != null && c.getCount() == 1;
        } finally {
            if (c != null) c.close();
        }
    }

    @Test
    public void theWidgetShowsTheActivityAndItsNoteDialogSendsTheNote() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        PresenceManager.getInstance().requestPresenceUpdate(true, true);
        assertTrue("the personal presence is loaded", waitFor(() -> hasNoteRow(app)));

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        final int widget = shadowOf(manager).createWidget(PresenceWidgetProvider.class, R.layout.widget_presence_new);
        assertTrue(waitFor(() -> {
            TextView activity = shadowOf(manager).getViewFor(widget).findViewById(R.id.textView1);
            return activity.getText().length() > 0;
        }));

        View noteRow = shadowOf(manager).getViewFor(widget).findViewById(R.id.noteRow);
        noteRow.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started != null && NoteDialog.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildActivity(NoteDialog.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.NoteEditText)).setText("Back at 3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final File stored = new File(PhoneServer.get().getDataDir(), "api/contacts/info/evrizo.test/alice@evrizo.test/presence.json");
        assertTrue(waitFor(() -> new String(Files.readAllBytes(stored.toPath())).contains("Back at 3")));
    }

    @Test
    public void aNoteFromTheWidgetBeforeThePresenceIsLoadedKeepsTheActivity() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        configureAlice(); // no personal presence loaded: the app sends its activity and role as "null"
        Robolectric.buildActivity(NoteDialog.class, new Intent(app, NoteDialog.class)).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.NoteEditText)).setText("From home");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> hasNoteRow(app))); // the answer is written, and its expiration scheduled
        Cursor c = app.getContentResolver().query(ContactsProvider.personalPresenceUri, null, "type = ?", new String[]{"5"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("available", c.getString(c.getColumnIndex("data1")));
        assertEquals("never", c.getString(c.getColumnIndex("data3")));
        c.close();
    }

    @Test
    public void theActivityDialogListsTheActivitiesBeforeThePresenceIsLoaded() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        configureAlice(); // no personal presence loaded: no current activity
        java.util.ArrayList<com.evrizo.mobile.android.UserActivity> acts = new java.util.ArrayList<>();
        acts.add(new com.evrizo.mobile.android.UserActivity("available", "Available", true));
        acts.add(new com.evrizo.mobile.android.UserActivity("meeting", "In a meeting", false));
        Robolectric.buildActivity(ActivityDialog.class, new Intent(app, ActivityDialog.class).putParcelableArrayListExtra("acts", acts)).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
    }

    @Test
    public void theWidgetsActivityDialogListsTheActivitiesItPassesAndSendsTheChosenOne() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        final int widget = shadowOf(manager).createWidget(PresenceWidgetProvider.class, R.layout.widget_presence_new);
        assertTrue(waitFor(() -> ((TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.textView1)).getText().length() > 0));

        shadowOf(manager).getViewFor(widget).findViewById(R.id.activityRow).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityDialogNew dialog = Robolectric.buildActivity(ActivityDialogNew.class, started).setup().get();
        idle(100);
        RecyclerView list = dialog.findViewById(R.id.list);
        assertEquals(started.getParcelableArrayListExtra("acts").size(), list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // "In a meeting"

        final File stored = new File(PhoneServer.get().getDataDir(), "api/contacts/info/evrizo.test/alice@evrizo.test/presence.json");
        assertTrue(waitFor(() -> new String(Files.readAllBytes(stored.toPath())).contains("\"meeting\"")));
    }
}
