package com.evrizo.mobile.android.presence;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.widgets.ActivityDialogNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Presence: note and activity sent to the phone server, and the schedule's grouping into days. */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobsTest extends AppTestBase {

    @Test
    public void noteAndActivityReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        final boolean[] done = new boolean[2];

        ContactPresenceManager.getInstance().updateNote("alice@evrizo.test", "Out for lunch", app, new ContactCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        assertTrue(waitFor(() -> done[0]));
        ContactPresenceManager.getInstance().updatePresence("alice@evrizo.test", "lunch", false, "never", app, new ContactCallback() {
            @Override
            public void onSuccess() {
                done[1] = true;
            }
        });
        assertTrue(waitFor(() -> done[1]));

        String stored = new String(Files.readAllBytes(new File(PhoneServer.get().getDataDir(),
                "api/contacts/info/evrizo.test/alice@evrizo.test/presence.json").toPath()));
        assertTrue(stored.contains("Out for lunch"));
        assertTrue(stored.contains("\"lunch\""));
        assertFalse(new org.json.JSONObject(stored).getBoolean("available"));
    }

    @Test
    public void scheduledPresenceIsLoadedAndAddedOnTheServer() throws Exception {
        configureAlice();
        final ArrayList<PresenceEvent> loaded = new ArrayList<>();
        final PresenceEvent[] added = {null};
        PresenceCallback callback = new PresenceCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onEventLoaded(PresenceEvent event) {
                added[0] = event;
            }

            @Override
            public void onEventsLoaded(ArrayList<PresenceEvent> events) {
                loaded.addAll(events);
            }

            @Override
            public void onError(int statusCode, String responseBody) {
            }
        };

        CalendarPresenceManager.getInstance().loadEvents("2026-12-01T00:00:00Z", "2027-01-31T00:00:00Z", true, null, callback, RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> loaded.size() == 1));
        assertEquals("Team meeting", loaded.get(0).getName());
        // its zone is one that the schedule dialog offers, so that it can be edited
        com.codetroopers.betterpickers.timezonepicker.TimeZoneData zones = new com.codetroopers.betterpickers.timezonepicker.TimeZoneData(RuntimeEnvironment.getApplication(), null, 0L);
        assertTrue(zones.findIndexByTimeZoneIdSlow(loaded.get(0).getTimeZoneId()) >= 0);

        PresenceEvent lunch = new PresenceEvent();
        lunch.setName("Lunch with Bob");
        // as the schedule dialog sets them
        lunch.setActivityName("lunch");
        lunch.setRoleName("home");
        lunch.setStartTime("2026-12-19T11:00:00Z");
        lunch.setEndTime("2026-12-19T12:00:00Z");
        CalendarPresenceManager.getInstance().postEvent(lunch, callback);
        assertTrue(waitFor(() -> added[0] != null));
        assertEquals("INTERNAL", added[0].getSource()); // the user's own event, which the schedule lets her edit

        String stored = new String(Files.readAllBytes(new File(PhoneServer.get().getDataDir(),
                "api/contacts/v1/info/evrizo.test/alice@evrizo.test/presence.json").toPath()));
        assertTrue(stored.contains("Lunch with Bob"));
        assertTrue(stored.contains("\"lunch\"") && stored.contains("\"home\""));
    }

    @Test
    public void aTwoDayEventGivesARowOnEachDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        PresenceEvent trip = new PresenceEvent();
        trip.setPresenceId("p1");
        trip.setName("Trip");
        trip.setActivity("away");
        trip.setStartTime("2026-03-10T12:00:00Z");
        trip.setEndTime("2026-03-11T12:00:00Z");
        ArrayList<PresenceEvent> events = new ArrayList<>();
        events.add(trip);

        Map<Integer, ArrayList<PresenceGrouper.ScheduleRow>> days =
                PresenceGrouper.getInstance().groupEventsByDay(events, RuntimeEnvironment.getApplication(), Calendar.MARCH, 2026);

        assertEquals(2, days.size());
        assertTrue(days.get(10).get(0).continuesToNext);
        assertTrue(days.get(11).get(0).continuesFromPrevious);
        assertFalse(days.get(10).get(0).allDay);
        assertTrue(days.get(10).get(0).multiDay);
    }

    @Test
    public void anEventOfAnotherYearGivesNoRowsInThisMonth() {
        PresenceEvent trip = new PresenceEvent();
        trip.setPresenceId("p3");
        trip.setStartTime("2025-03-10T12:00:00Z");
        trip.setEndTime("2025-03-11T12:00:00Z");
        ArrayList<PresenceEvent> events = new ArrayList<>();
        events.add(trip);

        assertTrue(PresenceGrouper.getInstance().groupEventsByDay(events, RuntimeEnvironment.getApplication(), Calendar.MARCH, 2026).isEmpty());
    }

    @Test
    public void aContactIsFetchedAgainAfterAFailedFetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        com.evrizo.mobile.android.Preferences.getInstance().setString(com.evrizo.mobile.android.Preferences.SettingKey.Ticket, "wrong");
        com.evrizo.mobile.android.Preferences.getInstance().commitChanges();
        final boolean[] done = new boolean[2];
        ContactCallback callback = new ContactCallback() {
            @Override
            public void onSuccess() {
                done[1] = true;
            }

            @Override
            public void onFailure() {
                done[0] = true;
            }
        };
        ContactPresenceManager.getInstance().refreshIfStale("bob@evrizo.test", app, callback);
        assertTrue(waitFor(() -> done[0]));

        configureAlice();
        // as Call history asks again for the row's contact
        assertTrue(waitFor(() -> {
            ContactPresenceManager.getInstance().refreshIfStale("bob@evrizo.test", app, callback);
            return done[1];
        }));
    }

    @Test
    public void deletedOccurrencesAreLeftOut() {
        PresenceEvent weekly = new PresenceEvent();
        weekly.setPresenceId("p2");
        weekly.setRecurrence(new Recurrence(Recurrence.Frequency2.WEEKLY.ordinal(), null, 2));
        ArrayList<RecurrenceInstance> instances = new ArrayList<>();
        for (String day : new String[]{"2026-03-02", "2026-03-09"}) {
            RecurrenceInstance i = new RecurrenceInstance();
            i.setStartTime(day + "T08:00:00Z");
            i.setEndTime(day + "T09:00:00Z");
            i.setDeleted(day.endsWith("09"));
            instances.add(i);
        }
        weekly.setInstances(instances);
        ArrayList<PresenceEvent> events = new ArrayList<>();
        events.add(weekly);

        Map<Integer, ArrayList<PresenceGrouper.ScheduleRow>> days =
                PresenceGrouper.getInstance().groupEventsByDay(events, RuntimeEnvironment.getApplication(), Calendar.MARCH, 2026);

        assertEquals(1, days.size());
        assertTrue(days.get(2).get(0).recurring);
        assertEquals("MO", weekly.getRecurrence().getByDay());
    }

    @Test
    public void theActivityDialogsPickerIsLightOnTheLightBackground() {
        ArrayList<UserActivity> acts = new ArrayList<>();
        acts.add(new UserActivity("lunch", "Lunch", false));
        Intent started = new Intent(RuntimeEnvironment.getApplication(), ActivityDialogNew.class).putParcelableArrayListExtra("acts", acts);
        ActivityDialogNew dialog = Robolectric.buildActivity(ActivityDialogNew.class, started).setup().get();
        idle(100);
        ((RecyclerView) dialog.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_activity_clock).performClick();
        idle(100);
        // the app's background is white, so the date picker takes the light theme
        assertFalse(((CalendarDatePickerDialogFragment) dialog.getSupportFragmentManager().findFragmentByTag("hello")).isThemeDark());
    }

    @Test
    public void theNowPlayingTrackBecomesTheNote() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        com.evrizo.mobile.android.PresenceManager.getInstance().requestPresenceUpdate(true, true);
        assertTrue(waitFor(() -> {
            android.database.Cursor c = app.getContentResolver().query(com.evrizo.mobile.android.providers.ContactsProvider.personalPresenceUri, null, "type = ?", new String[]{"4"}, null);
            try {
                return c != null && c.getCount() == 1;
            } finally {
                if (c != null) c.close();
            }
        }));

        android.content.Intent playing = new android.content.Intent("com.android.music.metachanged");
        playing.putExtra("artist", "The Testers");
        playing.putExtra("album", "Green");
        playing.putExtra("track", "Unit");
        app.sendBroadcast(playing);

        final File stored = new File(PhoneServer.get().getDataDir(), "api/contacts/info/evrizo.test/alice@evrizo.test/presence.json");
        assertTrue(waitFor(() -> new String(Files.readAllBytes(stored.toPath())).contains("Unit - Green by The Testers")));
    }
}
