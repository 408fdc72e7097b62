package com.evrizo.mobile.android.engine;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.model.Chat;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.DiversionMapping;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.fragments.ConferenceEditorFragment;
import com.evrizo.mobile.android.ui.fragments.DiversionsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conferences and diversions from the main screen, on the engine and phone server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobsTest extends CollabTestBase {

    private EngineManager manager;
    private Engine engine;
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // The engine's alert tones must be known to the shadow media player.
        for (int tone : new int[] {R.raw.ring_ogg, R.raw.alerting, R.raw.hangup, R.raw.busy, R.raw.connect_error}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + tone)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        configureAlice();
        Preferences prefs = Preferences.getInstance();
        prefs.setBoolean(SettingKey.FeatureVoip, true);
        prefs.setBoolean(SettingKey.VoipDisabled, false);
        prefs.setString(SettingKey.VoipUserName, "alice");
        prefs.setString(SettingKey.VoipPassword, "alice-sip");
        prefs.commitChanges();
        manager = EvrizoApplication.getInstance().getAppServices();
        manager.startIfAuthorized();
        idle(100);
        engine = manager.getEngine();
    }

    @After
    public void signOut() {
        engine.logout();
        idle(100);
        java.util.TimeZone.setDefault(zone);
    }

    @Test
    public void conferenceIsListedOpenedAndJoined() throws Exception {
        Conference conference = ConferenceFactory.getNewConference();
        conference.setName("Planning");
        conference.setStartTime(new Date(System.currentTimeMillis() + 60000));
        conference.setEndTime(new Date(System.currentTimeMillis() + 3600000));
        final Conference[] created = new Conference[1];
        engine.getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {
            public void onSuccess(AsyncResult<Conference> result) { created[0] = result.getResult(); }
            public void onFailure(Throwable t) { }
        });
        idle(100);

        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.onItemSelected(5);
        assertTrue(waitFor(() -> {
            TextView title = main.findViewById(R.id.conference_title_textview);
            return title != null && "Planning".equals(title.getText().toString());
        }));

        main.onConferenceSelected(created[0]);
        idle(100);
        View join = main.findViewById(R.id.join_button);
        join.performClick();
        idle(100);
        Call call = engine.getCallService().getCalls().get(0);
        assertEquals("Planning", call.getRemotePartyDisplayName());
        assertEquals(Call.CallStates.Ringing, call.getCallState());
        call.decline();
        idle(100);

        // Meetings again from the left menu, over the details: the new list shows and no old one loads detached.
        main.onItemSelected(5);
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof com.evrizo.mobile.android.ui.fragments.ConferenceResultFragment);
    }

    /** Meetings from the left menu, then its add button: the list whose fragment manager holds the new conference's form. */
    private Fragment openNewConference() throws Exception {
        // a device's zone: the editor's time zone list has no Etc/UTC, this machine's
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.onItemSelected(5);
        idle(500);
        // the main screen's config update has set the feature flags that the form reads (it clears them first)
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_conference));
        idle(100);
        return list;
    }

    @Test
    public void aNewConferenceKeepsTheChosenRepeatAndReminders() throws Exception {
        Fragment list = openNewConference();
        android.app.Dialog form = ((DialogFragment) list.getFragmentManager().findFragmentByTag("add")).getDialog();
        MainFragmentActivity main = (MainFragmentActivity) list.getActivity();
        ((TextView) form.findViewById(R.id.conference_name_value_textview)).setText("Weekly sync");
        ((Spinner) form.findViewById(R.id.recurrence_spinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.remider_calendar_spinner)).setSelection(3);
        ((Spinner) form.findViewById(R.id.reminder_sms_spinner)).setSelection(6);
        idle(100);
        form.findViewById(R.id.ok_button).performClick();

        final List<Conference> saved = new java.util.ArrayList<>();
        assertTrue(waitFor(() -> {
            engine.getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
                public void onSuccess(AsyncResult<List<Conference>> result) { saved.clear(); saved.addAll(result.getResult()); }
                public void onFailure(Throwable t) { }
            });
            return !saved.isEmpty();
        }));
        assertEquals(Frequency.Weekly, saved.get(0).getFrequency());
        assertEquals(15, saved.get(0).getReminderTimeout());
        assertEquals(30, saved.get(0).getSMSTimeout());
        main.onConferenceSelected(saved.get(0));
        idle(100);
        assertEquals("Weekly", ((TextView) main.findViewById(R.id.reccurance)).getText().toString());

        // editing it shows its choices again
        ConferenceEditorFragment edit = new ConferenceEditorFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("Conference", (android.os.Parcelable) saved.get(0));
        edit.setArguments(args);
        edit.show(main.getSupportFragmentManager(), "edit");
        idle(100);
        assertEquals("Weekly", ((Spinner) edit.getDialog().findViewById(R.id.recurrence_spinner)).getSelectedItem());
        assertEquals(3, ((Spinner) edit.getDialog().findViewById(R.id.remider_calendar_spinner)).getSelectedItemPosition());
    }

    @Test
    public void aNewConferenceEndingOnALaterDaySaysItIsTooLong() throws Exception {
        Fragment list = openNewConference();
        android.app.Dialog form = ((DialogFragment) list.getFragmentManager().findFragmentByTag("add")).getDialog();
        form.findViewById(R.id.end_date_spinner).performClick();
        idle(100);
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) list.getFragmentManager().findFragmentByTag("end_date");
        // the day after the form's own end date (the picker opens on it): late in the evening that end is already tomorrow
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTimeInMillis(picker.getSelectedDay().getDateInMillis());
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        picker.onDayOfMonthSelected(nextDay.get(Calendar.YEAR), nextDay.get(Calendar.MONTH), nextDay.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(R.id.done_button).performClick();
        idle(1000);
        assertTrue(form.findViewById(R.id.start_time_error).isShown()); // it stays once its animation has run
        assertEquals("A meeting can last at most 9 hours 45 minutes", ((TextView) form.findViewById(R.id.start_time_error)).getText().toString());
    }

    @Test
    public void aNewConferenceInAnotherZoneSavedAfterARefusedSaveStartsAtTheShownTime() throws Exception {
        Fragment list = openNewConference();
        android.app.Dialog form = ((DialogFragment) list.getFragmentManager().findFragmentByTag("add")).getDialog();
        ((TextView) form.findViewById(R.id.conference_name_value_textview)).setText("London call");
        form.findViewById(R.id.timezone_spinner).performClick();
        idle(100);
        java.util.TimeZone london = java.util.TimeZone.getTimeZone("Europe/London");
        ((com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment) list.getFragmentManager().findFragmentByTag("timeZonePickerDialogFragment"))
                .onTimeZoneSet(new com.codetroopers.betterpickers.timezonepicker.TimeZoneInfo(london, "GB"));
        Calendar endDay = Calendar.getInstance();
        for (int more : new int[] {1, 0}) { // a day too long, so OK is refused; then the end's own day again
            form.findViewById(R.id.end_date_spinner).performClick();
            idle(100);
            CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) list.getFragmentManager().findFragmentByTag("end_date");
            if (more == 1) endDay.setTimeInMillis(picker.getSelectedDay().getDateInMillis());
            Calendar day = (Calendar) endDay.clone();
            day.add(Calendar.DAY_OF_MONTH, more);
            picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getDialog().findViewById(R.id.done_button).performClick();
            idle(100);
            form.findViewById(R.id.ok_button).performClick();
            idle(100);
        }
        java.text.DateFormat shown = android.text.format.DateFormat.getTimeFormat(RuntimeEnvironment.getApplication());
        shown.setTimeZone(london);
        assertEquals(((TextView) form.findViewById(R.id.start_time_spinner)).getText().toString(), shown.format(savedConference("London call").getStartTime()));
    }

    @Test
    public void aNewConferenceLinkedToAGroupChatKeepsItAndOneLinkedToNoneHasNone() throws Exception {
        startLinked();
        Chat chat = result(cb -> ChatClient.getClientDelegate().createChatRepo().createGroupChat("Plans", cb));
        assertTrue(waitFor(() -> BelrazoChatManager.getInstance(RuntimeEnvironment.getApplication()).getGroupChats().stream().anyMatch(c -> chat.getId().equals(c.getId()))));
        Fragment list = openNewConference();
        MainFragmentActivity main = (MainFragmentActivity) list.getActivity();
        android.app.Dialog form = ((DialogFragment) list.getFragmentManager().findFragmentByTag("add")).getDialog();
        Spinner streams = form.findViewById(R.id.stream_spinner);
        assertTrue(form.findViewById(R.id.link_stream_text_view).isShown());
        assertTrue(streams.isShown());
        ((TextView) form.findViewById(R.id.conference_name_value_textview)).setText("Plans review");
        for (int i = 0; i < streams.getCount(); i++) {
            if (chat.getId().equals(((String[]) streams.getItemAtPosition(i))[1])) streams.setSelection(i);
        }
        idle(100);
        form.findViewById(R.id.ok_button).performClick();
        Conference linked = savedConference("Plans review");
        assertEquals(chat.getId(), linked.getBinderId());

        // editing it shows its chat
        ConferenceEditorFragment edit = new ConferenceEditorFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("Conference", (android.os.Parcelable) linked);
        edit.setArguments(args);
        edit.show(main.getSupportFragmentManager(), "edit");
        idle(100);
        String[] shown = (String[]) ((Spinner) edit.getDialog().findViewById(R.id.stream_spinner)).getSelectedItem();
        assertEquals("Plans", shown[0]);
        assertEquals(chat.getId(), shown[1]);
        edit.dismiss();
        idle(100);

        // a new one left at None has no chat
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_conference));
        idle(100);
        form = ((DialogFragment) list.getFragmentManager().findFragmentByTag("add")).getDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.none), ((String[]) ((Spinner) form.findViewById(R.id.stream_spinner)).getSelectedItem())[0]);
        ((TextView) form.findViewById(R.id.conference_name_value_textview)).setText("Standup");
        form.findViewById(R.id.ok_button).performClick();
        assertTrue(android.text.TextUtils.isEmpty(savedConference("Standup").getBinderId()));
    }

    /** The engine's conference of that name, once saved. */
    private Conference savedConference(String name) throws Exception {
        final Conference[] found = new Conference[1];
        assertTrue(waitFor(() -> {
            engine.getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
                public void onSuccess(AsyncResult<List<Conference>> result) {
                    for (Conference c : result.getResult()) if (name.equals(c.getName())) found[0] = c;
                }
                public void onFailure(Throwable t) { }
            });
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void theListNamesTheOrganizerWhileVoipIsSignedOut() throws Exception {
        engine.logout();
        idle(100);
        Conference conference = ConferenceFactory.getNewConference();
        conference.setName("Review");
        conference.setStartTime(new Date(System.currentTimeMillis() + 60000));
        conference.setEndTime(new Date(System.currentTimeMillis() + 3600000));
        engine.getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {
            public void onSuccess(AsyncResult<Conference> result) { }
            public void onFailure(Throwable t) { }
        });
        idle(100);

        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.onItemSelected(5);
        assertTrue(waitFor(() -> {
            TextView organizer = main.findViewById(R.id.conference_textview1);
            return organizer != null && "Alice Adams".equals(organizer.getText().toString());
        }));
    }

    @Test
    public void diversionOfAnActivityIsSavedAndShownAgain() throws Exception {
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertTrue(waitFor(() -> !UserConfigManager.getInstance().getActivityList().isEmpty()));
        main.showDetailsFragment(new DiversionsFragment());
        idle(100);

        DiversionsFragment fragment = (DiversionsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        UserActivity activity = UserConfigManager.getInstance().getActivityList().get(0);
        activity.setNote("+15550999");
        fragment.onActivityResult(1001, android.app.Activity.RESULT_OK, null);
        idle(100);
        List<DiversionMapping> saved = engine.getDiversionMappingService().GetDiversions();
        assertEquals(activity.getName(), saved.get(0).GetActivityId());

        activity.setNote(null);
        fragment.onRefresh();
        idle(100);
        assertEquals("+15550999", UserConfigManager.getInstance().getActivity(activity.getName()).getNote());
        TextView number = main.findViewById(R.id.diversion_number);
        assertEquals("+15550999", number.getText().toString());
    }

    @Test
    public void participantsAreSuggestedFromThePhonesAddressBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        com.evrizo.mobile.android.shell.Device.installContacts(app);
        com.evrizo.mobile.android.shell.DeviceContacts.add(app.getContentResolver(), "Erin", "Price", "+15557001",
                android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK, "erin@example.com");
        com.evrizo.mobile.android.conference.ParticipantAdapter suggestions = new com.evrizo.mobile.android.conference.ParticipantAdapter(app);

        suggestions.getFilter().filter("Er");

        assertTrue(waitFor(() -> {
            for (int i = 0; i < suggestions.getCount(); i++) {
                com.evrizo.mobile.android.conference.Participant p = (com.evrizo.mobile.android.conference.Participant) suggestions.getItem(i);
                if ("Erin".equals(p.firstName) && "+15557001".equals(p.businessPhone)) return true;
            }
            return false;
        }));
    }

    @Test
    public void aConferenceHourAcrossTheSpringChangeStaysAnHourInUtc() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.clear();
        start.set(2027, java.util.Calendar.MARCH, 14, 1, 30); // 01:30 EST; an hour later the clocks have gone forward
        java.util.Calendar end = (java.util.Calendar) start.clone();
        end.add(java.util.Calendar.HOUR_OF_DAY, 1);
        assertEquals("2027-03-14T06:30:00Z", com.evrizo.mobile.android.CommonUtils.formatCalendarUtc(start, "America/New_York"));
        assertEquals("2027-03-14T07:30:00Z", com.evrizo.mobile.android.CommonUtils.formatCalendarUtc(end, "America/New_York"));
    }
}
