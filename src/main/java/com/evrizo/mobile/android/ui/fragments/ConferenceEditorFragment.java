/*
 * Builds and runs a dialog that creates a new conference or edits one passed in under the
 * "Conference" argument, then reports the outcome to the target fragment through onActivityResult
 * with result code 1 for delete, 2 for create and 3 for update. onCreateView wires every control,
 * and the picker listeners keep startCalendar, endCalendar and the timezone label in step through
 * validateTimes. Spinner, note and picker callbacks write into the shared conference as the user
 * works; the OK handler then recomputes the times through the chosen timezone and copies the
 * participants. When the rooms preference is on, loadChatStreams lets a group chat supply a binder
 * id and extra participants.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.ChipMovementMethod;
import com.evrizo.mobile.android.conference.ContactTokenizer;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.conference.ParticipantAdapter;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.ExpandingTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConferenceEditorFragment extends ThemedDialogFragment {

    /**
     * Set true when the user picks a chat other than the one restored by loadChatStreams; reset to
     * false when the restored position reports back.
     */
    boolean streamChanged = false;
    /**
     * Both calendars start at the moment the fragment is created; onCreateView pushes the start
     * ahead and derives the end from it, and the date and time listeners then edit their fields in
     * place.
     */
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    /**
     * Last day of recurrence, set to 23:59 of the picked day by untilDateSetListener and never
     * earlier than endCalendar.
     */
    Calendar untilCalendar = Calendar.getInstance();
    private Spinner recurrenceSpinner;
    private Spinner reminderCalendarSpinner;
    private Spinner reminderSmsSpinner;
    private TextView untilDateView;
    private TextView startDateView;
    private TextView startTimeView;
    private TextView endDateView;
    private TextView endTimeView;
    private Button timezoneView;
    private View okButton;
    private View cancelButton;
    private EditText nameEditText;
    private EditText meetingNoteEditText;
    private ProgressBar progressBar;
    private View linkStreamTextView;
    private View streamLayout;
    private Spinner streamSpinner;
    private ExpandingTextView startTimeErrorView;
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment startDatePicker;
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment endDatePicker;
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment untilDatePicker;
    private com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment startTimePicker;
    private com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment endTimePicker;
    private com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment timezonePicker;
    /**
     * Zone whose display name and GMT offset fill timezoneView; it is looked up again at the start
     * instant whenever the start changes, so the offset shown can follow daylight saving.
     */
    private com.codetroopers.betterpickers.timezonepicker.TimeZoneInfo selectedTimezone;
    private ImageButton deleteButton = null;
    /**
     * False for a new conference; onCreateView sets it from whether a "Conference" argument
     * exists, and it picks both the delete button's visibility and the result code sent on OK.
     */
    private boolean isEditing = true;
    private View errorHeaderBar = null;
    /**
     * Zone id used to convert the picked wall-clock times on OK; empty or unmatched stored ids
     * fall back to the device zone in onCreateView.
     */
    private String timezoneId = null;
    ParticipantAdapter participantAdapter;
    DelayAutoCompleteTextView participantsEditText;
    private Conference conference;
    /**
     * Id of the chat the conference is tied to, taken from the arguments, then from the edited
     * conference, then from the stream spinner selection; the OK handler stores it only when the
     * rooms feature is on and it is not empty.
     */
    private String binderId = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view =
                inflater.inflate(R.layout.add_conference, container, false);

        // Any scroll moves focus to the content container and hides the soft keyboard, so an open
        // keyboard does not cover fields the user scrolls to.
        view.findViewById(R.id.conference_scrollview).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                view.findViewById(R.id.conference_content).requestFocus();
                InputMethodManager iMm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                iMm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }

        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        okButton = view.findViewById(R.id.ok_button);
        nameEditText = (EditText) view.findViewById(R.id.conference_name_value_textview);
        deleteButton = (ImageButton) view.findViewById(R.id.delete_button);
        errorHeaderBar = view.findViewById(R.id.error_header_bar);
        final Bundle args = getArguments();
        binderId = args.getString("binderId");
        // Default to create mode; only a "Conference" argument switches to editing below.
        isEditing = false;
        // we are editing
        if (args != null && args.containsKey("Conference")) {
            // The edited conference is the object every listener below writes into, so cancelling
            // leaves changes only in this parcelled copy.
            conference = (Conference) getArguments().getParcelable("Conference");
            isEditing = true;
            timezoneId = conference.getTimezone();
            // try to match the timezone ID if stored with the conference
            if (!TextUtils.isEmpty(timezoneId)) {
                // Looks the stored zone id up in the picker library's zone list; the time argument
                // is zero here, whereas the device-zone fallback below uses the current time.
                com.codetroopers.betterpickers.timezonepicker.TimeZoneData adapter = new com.codetroopers.betterpickers.timezonepicker.TimeZoneData(getActivity(),timezoneId,0);
                int index = adapter.findIndexByTimeZoneIdSlow(timezoneId);
                if (index > -1) {
                    selectedTimezone = adapter.get(index);
                }
                else {
                    // An id the list cannot match is dropped, so the empty check below replaces it
                    // with the device zone.
                    timezoneId = null;
                }
            }
            // The edited conference's own binder id takes over from the argument read earlier.
            binderId = conference.getBinderId();
            ((TextView) view.findViewById(R.id.add_conference_title)).setText(R.string.update_conference);
        }
        // create a new conference
        else {
            // New conferences get a fresh object from the factory; the OK handler fills its name,
            // times, zone and participants.
            conference = ConferenceFactory.getNewConference();
        }
        cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // conferences should start no less than 5 minutes in the future
        long fiveMinutesMillis = startCalendar.getTimeInMillis();
        // startCalendar was just created, so the gap is about zero seconds and the start is
        // normally moved five minutes ahead; for example 10:00:20 becomes 10:05:20, and the end
        // below becomes 11:05:20.
        if ((fiveMinutesMillis - Calendar.getInstance().getTimeInMillis())/1000 <  5*60) {
            startCalendar.add(Calendar.MINUTE, 5);
        }

        // assume end time is 1 hour after start time initially
        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + 3600*1000);
        // The date and time labels set here show the defaults; populateFromConference overwrites
        // them later when editing.
        startTimeErrorView = (ExpandingTextView) view.findViewById(R.id.start_time_error);
        startDateView = (TextView) view.findViewById(R.id.start_date_spinner);
        startTimeView = (TextView) view.findViewById(R.id.start_time_spinner);
        endDateView = (TextView) view.findViewById(R.id.end_date_spinner);
        endTimeView = (TextView) view.findViewById(R.id.end_time_spinner);
        timezoneView = (Button) view.findViewById(R.id.timezone_spinner);

        // set date and time strings to current time, + 5 minute
        startDateView.setText(DateFormat.format("EEE", startCalendar.getTime())
                + ", " + DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));
        endDateView.setText(DateFormat.format("EEE", endCalendar.getTime())
                + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));

        // initialize the timezone to current timezone.
        if (TextUtils.isEmpty(timezoneId) ) {
            // A new Time object carries the device's default zone id, used when no stored zone
            // matched.
            Time time = new Time();
            timezoneId = time.timezone;
            Logger2.error("TIMEZONE", timezoneId);
            com.codetroopers.betterpickers.timezonepicker.TimeZoneData adapter = new com.codetroopers.betterpickers.timezonepicker.TimeZoneData(getActivity(),timezoneId,System.currentTimeMillis());
            int index = adapter.findIndexByTimeZoneIdSlow(timezoneId);
            selectedTimezone = adapter.get(index);
        }

        startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
        endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
        // Shows the zone as "name, GMT offset"; selectedTimezone has been set by one of the two
        // lookups above.
        timezoneView.setText(selectedTimezone.mDisplayName + ", " + selectedTimezone.getGmtDisplayName(getActivity()));

        /////////////////////////////////////
        // STARTING DATE/TIME PICKER SETUP
        /////////////////////////////////////

        // create date and time pickers starting from now
        final Calendar c = Calendar.getInstance();

        // configure the end date picker
        endDatePicker = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment();
        // Each picker reports back through a listener field declared at the bottom of the class;
        // the click handlers reload the picker from the current calendar before showing it.
        endDatePicker.setOnDateSetListener(endDateSetListener);

        // configure the start time picker
        startTimePicker = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment();
        // These presets use the current time; the click handlers and populateFromConference
        // overwrite them before the pickers are shown.
        startTimePicker.setStartTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        startTimePicker.setOnTimeSetListener(startTimeSetListener);

        // configure the start date picker
        startDatePicker = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment();
        startDatePicker.setPreselectedDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        startDatePicker.setOnDateSetListener(startDateSetListener);

        // configure the end time picker
        endTimePicker = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment();
        endTimePicker.setStartTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
        endTimePicker.setOnTimeSetListener(endTimeSetListener);

        // The until picker gets its listener, but no click handler in this class opens it.
        untilDatePicker = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment();
        untilDatePicker.setPreselectedDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        untilDatePicker.setOnDateSetListener(untilDateSetListener);

        // The timezone picker is given its arguments and listener only when the zone button is
        // clicked.
        timezonePicker = new com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment();

        // popup date and time pickers on click
        startTimeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reload the picker from startCalendar on every open so it shows the time last
                // chosen, not the one set at creation.
                startTimePicker.setStartTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
                startTimePicker.show(getFragmentManager(), "end_time");
            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDatePicker.setPreselectedDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                startDatePicker.show(getFragmentManager(), "end_date");
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endTimePicker.setStartTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
                endTimePicker.show(getFragmentManager(), "end_time");
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endDatePicker.setPreselectedDate(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                endDatePicker.show(getFragmentManager(), "end_date");
            }
        });

        timezoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the current moment in the selected zone and that zone's id,
                // so it can mark the current choice and compute offsets for now.
                Bundle bundle = new Bundle();
                Time time = new Time();
                time.setToNow();
                time.timezone =  timezoneId;
                long currentTime = time.toMillis(false);
                bundle.putLong("bundle_event_start_time", currentTime);
                bundle.putString("bundle_event_time_zone", time.timezone);
                bundle.putString("searchBoxHint", getResources().getString(R.string.timezone_search));
                timezonePicker.setArguments(bundle);
                timezonePicker.setOnTimeZoneSetListener(timezoneSetListener);
                timezonePicker.show(getFragmentManager(), "timeZonePickerDialogFragment");
            }
        });

        // configure the recurrence combo
        recurrenceSpinner = (Spinner) view.findViewById(R.id.recurrence_spinner);
        // Spinner positions map to frequencies 0 Never, 1 Daily, 2 Weekly, 3 Biweekly, 4 Monthly;
        // populateFromConference uses the same order in reverse, and any other position falls back
        // to Never.
        recurrenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case(0): {
                        conference.setFrequency(Frequency.Never);
                        break;
                    }
                    case(1): {
                        conference.setFrequency(Frequency.Daily);
                        break;
                    }
                    case(2): {
                        conference.setFrequency(Frequency.Weekly);
                        break;
                    }
                    case(3): {
                        conference.setFrequency(Frequency.Biweekly);
                        break;
                    }
                    case(4): {
                        conference.setFrequency(Frequency.Monthly);
                        break;
                    }
                    default: {
                        conference.setFrequency(Frequency.Never);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // scroll to the top when clicking the header
        view.findViewById(R.id.add_conference_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScrollView) view.findViewById(R.id.conference_scrollview)).smoothScrollTo(0,0);
            }
        });

        // Deletion goes through a confirmation dialog; nothing is removed until the user confirms.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation(conference);
            }
        });

        // if there is no timezone available, remove timezone spinner
        if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.HasTimeZones, false)) {
            // Without the HasTimeZones preference both the zone button and its label are hidden,
            // though timezoneId is still used to convert the times on OK.
            timezoneView.setVisibility(View.GONE);
            view.findViewById(R.id.timezone_textview).setVisibility(View.GONE);
        }

        //////////////////////////////////////
        // PARTICIPANT CONTROL SETUP
        /////////////////////////////////////
        {
            // set up the participant list
            participantsEditText = (DelayAutoCompleteTextView) view.findViewById(R.id.participants_edit_text);

            // Suggestions start after two typed characters; the tokenizer and chip movement method
            // turn the text into separate participant chips, and external entries are accepted.
            participantAdapter = new ParticipantAdapter(getActivity());
            participantsEditText.setThreshold(2);
            participantsEditText.setAdapter(participantAdapter);
            participantsEditText.setLoadingIndicator((ProgressBar) view.findViewById(R.id.pb_loading_indicator));
            participantsEditText.setTokenizer(new ContactTokenizer());
            participantsEditText.setMovementMethod(ChipMovementMethod.getInstance());
            participantsEditText.setAcceptExternals(true);
            registerForContextMenu(participantsEditText);
        }

        /////////////////////////////////////
        // CHAT STREAMS SETUP
        /////////////////////////////////////
        {
            streamLayout = view.findViewById(R.id.stream_layout_recurrence);
            linkStreamTextView = view.findViewById(R.id.link_stream_text_view);

            streamSpinner =
                    (Spinner) view.findViewById(R.id.stream_spinner);
            // The stream section stays as laid out unless the FeatureRooms preference is on, in
            // which case loadChatStreams shows it and fills the spinner.
            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureRooms, false)) {
                loadChatStreams();
            }
        }

        /////////////////////////////////////
        // REMINDER SPINNER SETUP
        /////////////////////////////////////

        {
            // set the event reminder options
            reminderCalendarSpinner = (Spinner) view.findViewById(R.id.remider_calendar_spinner);
            // Position n from 1 to 6 becomes a timeout of 5 times n, for example position 3 gives
            // 15; position 0 and anything else give 0.
            reminderCalendarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    long timeout = 0;
                    switch (position) {
                        case (1): {
                            timeout = 5;
                            break;
                        }
                        case (2): {
                            timeout = 10;
                            break;
                        }
                        case (3): {
                            timeout = 15;
                            break;
                        }
                        case (4): {
                            timeout = 20;
                            break;
                        }
                        case (5): {
                            timeout = 25;
                            break;
                        }
                        case (6): {
                            timeout = 30;
                            break;
                        }
                        default: {
                            timeout = 0;
                            break;
                        }
                    }
                    // The value goes straight into the conference, so the choice sticks even if
                    // the dialog later fails validation.
                    conference.setReminderTimeout(timeout);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            reminderSmsSpinner =
                    (Spinner) view.findViewById(R.id.reminder_sms_spinner);
            // Uses the same position-to-timeout table as the calendar reminder, stored separately
            // as the SMS timeout.
            reminderSmsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    long timeout = 0;
                    switch (position) {
                        case (1): {
                            timeout = 5;
                            break;
                        }
                        case (2): {
                            timeout = 10;
                            break;
                        }
                        case (3): {
                            timeout = 15;
                            break;
                        }
                        case (4): {
                            timeout = 20;
                            break;
                        }
                        case (5): {
                            timeout = 25;
                            break;
                        }
                        case (6): {
                            timeout = 30;
                            break;
                        }
                        default: {
                            timeout = 0;
                            break;
                        }
                    }
                    conference.setSMSTimeout(timeout);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /////////////////////////////////////
        // MEETING NOTE SETUP
        /////////////////////////////////////
        {
            meetingNoteEditText =
                    (EditText) view.findViewById(R.id.meeting_note_value_textview);
            // Only afterTextChanged does work, copying the full note into the conference on every
            // edit.
            meetingNoteEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    conference.setMeetingNote(s.toString());
                }
            });
        }

        // save the conference event
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name is copied without checks; isValid below looks only at the times.
                conference.setName(nameEditText.getText().toString());

                // round-trip the start and end times through the selected timezone
                String startTimeUtc = CommonUtils.formatCalendarUtc(startCalendar, timezoneId);
                // Each calendar is formatted as UTC text in the selected zone and parsed back, so
                // the stored instant is the picked wall-clock time read in timezoneId rather than
                // in the device zone.
                Date startTime = CommonUtils.parseUtcDateTime(startTimeUtc);

                String endTimeUtc = CommonUtils.formatCalendarUtc(endCalendar, timezoneId);
                Date endTime = CommonUtils.parseUtcDateTime(endTimeUtc);

                conference.setStartTime(startTime);
                conference.setEndTime(endTime);
                conference.setTimezone(timezoneId);

                //
                // update the participant list
                //
                List<Participant> participants = participantsEditText.getParticipants();
                // The participant list is rebuilt from the chips, so removed chips drop out and
                // nothing is added twice.
                conference.getParticipants().clear();
                for(Participant participant : participants) {
                    conference.getParticipants().add(participant);
                }

                // The binder id is written only with the rooms feature on; otherwise the
                // conference keeps whatever id it already had.
                if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureRooms, false) && !TextUtils.isEmpty(binderId)){
                    conference.setBinderId(binderId);
                }

                // If the end is not after the start, isValid pushes the end to five minutes past
                // the start and returns false, so the dialog stays open and a second OK sees the
                // corrected end.
                if (isValid()) {
                    // Code 3 reports an update and code 2 a creation; both send the conference
                    // parcelled under "Conference".
                    if (isEditing) {
                        final Intent data = new Intent();
                        data.putExtra("Conference", (Parcelable) conference);
                        getTargetFragment().onActivityResult(
                                getTargetRequestCode(), 3, data);
                    } else {
                        final Intent data = new Intent();
                        data.putExtra("Conference", (Parcelable) conference);
                        getTargetFragment().onActivityResult(
                                getTargetRequestCode(), 2, data);
                    }
                    // The dialog closes only after a valid save; invalid times leave it open with
                    // the error text shown.
                    dismiss();
                }

            }
        });

        // Fields are filled from the edited conference only after all spinner listeners exist, so
        // the selections set there also flow back into the conference.
        if (isEditing) {
            deleteButton.setVisibility(View.VISIBLE);
            populateFromConference();
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        //////////////////////////////////////
        // COLOR THEME SETUP
        /////////////////////////////////////

        if (CommonUtils.isBackgroundLight(getActivity())) {
            // Picker themes follow the activity background; the timezone picker is not themed
            // here.
            startDatePicker.setThemeLight();
            endDatePicker.setThemeLight();
            untilDatePicker.setThemeLight();
            startTimePicker.setThemeLight();
            endTimePicker.setThemeLight();
        }
        else {
            startDatePicker.setThemeDark();
            endDatePicker.setThemeDark();
            untilDatePicker.setThemeDark();
            startTimePicker.setThemeDark();
            endTimePicker.setThemeDark();
        }

        return view;
    }

    /**
     * Shows a confirmation with the conference name; on confirm it asks the conference service to
     * delete by id and shows the progress bar until the callback arrives.
     */
    private void showDeleteConfirmation(final Conference conference) {

        final String message = getString(R.string.conference_delete_confirmation) + " \"" + conference.getName() + "\"?";
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.delete_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                // Success reports result code 1 with an empty intent to the target
                                // fragment and closes the dialog; failure posts a "could not
                                // delete" alert and also closes it, sending no result.
                                progressBar.setVisibility(View.VISIBLE);
                                EvrizoApplication
                                        .getInstance()
                                        .getAppServices()
                                        .getEngine()
                                        .getConferenceService()
                                        .deleteConference(conference.getId(), new AsyncCompletion() {
                                            @Override
                                            public void onSuccess(final Object result) {
                                                handleDeleteResult((AsyncResult) result);
                                            }

                                            public void handleDeleteResult(
                                                    AsyncResult<Void> result) {
                                                final Intent data = new Intent();
                                                getTargetFragment().onActivityResult(
                                                        getTargetRequestCode(), 1,
                                                        data);
                                                progressBar.setVisibility(View.INVISIBLE);
                                                dismiss();
                                            }

                                            @Override
                                            public void onFailure(
                                                    final Throwable ex) {
                                                progressBar.setVisibility(View.INVISIBLE);
                                                EvrizoAlertsManager.getInstance()
                                                        .addError(
                                                                "conf",
                                                                getString(R.string.could_not_delete),
                                                                true);
                                                dismiss();
                                            }
                                        });

                            }
                        }
                )
                .setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        alert.create().show();
    }


    /**
     * getDialog returns null when the fragment is shown embedded rather than as a dialog, so the
     * fade animation is set only in the dialog case.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);


    }

    /**
     * Keeps the end after the start and the length within limits. duration is the length measured
     * before the caller changed a field; when the end is no longer after the start, the end is
     * moved to start plus duration, or to start plus five minutes when duration is zero or less.
     * Returns false when either rule failed.
     */
    private boolean validateTimes(long duration) {
        boolean valid = true;

        // make sure end > start
        if (endCalendar.getTime().before(startCalendar.getTime())
                || endCalendar.getTime().equals(startCalendar.getTime())
               ) {
            valid = false;
            // Equality is recorded before the end moves, because only exact equality gets the
            // "same time" message.
            boolean sameTimes = endCalendar.getTime().equals(startCalendar.getTime());
            // Example: start 10:00 and end 11:00 give a duration of one hour; moving the start to
            // 12:00 puts the end at 13:00.
            if (duration > 0) {
                endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + duration);
            }
            else {
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.add(Calendar.MINUTE, 5);
            }

            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime())
                    + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));

            // An end earlier than the start is corrected without any message; only equal times
            // show one.
            if (sameTimes) {
                startTimeErrorView.setVisibility(View.VISIBLE);
                startTimeErrorView.setText(getString(R.string.start_and_end_time_the_same_validation_message));

            }
        } else {
            // On valid order the error line is hidden and the four date and time labels get the
            // name field's default text color back.
            startTimeErrorView.setVisibility(View.GONE);
            endDateView.setTextColor(nameEditText.getTextColors().getDefaultColor());
            startDateView.setTextColor(nameEditText.getTextColors().getDefaultColor());
            endTimeView.setTextColor(nameEditText.getTextColors().getDefaultColor());
            startTimeView.setTextColor(nameEditText.getTextColors().getDefaultColor());
        }

        // meetings may last at most 9 hours 45 minutes
        if (endCalendar.getTimeInMillis() > startCalendar.getTimeInMillis() + 9*3600*1000 + 45*60*1000) {
            // The limit is 35,100,000 ms; for example 10:00 to 19:46 trips it, while 10:00 to
            // 19:45 does not. The end is not moved, so the warning remains until the user changes
            // the times.
            startTimeErrorView.setVisibility(View.VISIBLE);
            startTimeErrorView.setText(getString(R.string.meeting_time_warning));
            valid = false;
        }

        // The result of isRecurrenceAllowed is not used, so recurrence never affects validity.
        if (recurrenceSpinner.getSelectedItemPosition() > 0) {
            isRecurrenceAllowed();
        }
        return valid;
    }

    /**
     * Always returns true.
     */
    private boolean isRecurrenceAllowed() {
        return true;
    }

    /**
     * Passing zero makes an end that is not after the start move to five minutes past the start.
     */
    private boolean isValid() {
        return validateTimes(0);
    }

    /**
     * Copies the edited conference into the controls: the name, times converted into timezoneId,
     * recurrence, both reminders, the note and the participant chips.
     */
    private void populateFromConference() {

        Conference conference = this.conference;

        if (conference != null) {


            if (conference.getName() != null) {
                nameEditText.setText(conference.getName());
            }
            if (conference.getStartTime() != null) {

                // The stored start is formatted as UTC and parsed again in timezoneId, giving a
                // Date whose device-local fields equal the wall-clock time in that zone, which are
                // then read out one by one.
                Date date1 = CommonUtils.parseUtcDateTimeInZone(CommonUtils.formatUtcDateTime(conference.getStartTime()), timezoneId);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                startDatePicker.setPreselectedDate(year, month,day);
                startTimePicker.setStartTime(hour, minute);

                // The date is set first while the old hour is still present, then hour and minute;
                // seconds and milliseconds keep the values from when the calendar was created.
                startCalendar.set(year, month, day);
                startDateView.setText(DateFormat.format("EEE", startCalendar.getTime())
                        + ", " + DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));
                startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                startCalendar.set(Calendar.MINUTE, minute);
                startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
            }
            if (conference.getEndTime() != null) {

                // Same conversion as for the start, using the stored end time.
                Date date1 = CommonUtils.parseUtcDateTimeInZone(CommonUtils.formatUtcDateTime(conference.getEndTime()), timezoneId);

                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                endDatePicker.setPreselectedDate(year, month,day);
                endTimePicker.setStartTime(hour, minute);

                // As with the start, only date, hour and minute are replaced.
                endCalendar.set(year, month, day);
                endDateView.setText(DateFormat.format("EEE", endCalendar.getTime())
                        + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
                endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                endCalendar.set(Calendar.MINUTE, minute);
                endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            }

            // Each frequency maps to the position the recurrence listener reads back, so setting
            // the selection also writes the same frequency into the conference.
            if (conference.getFrequency() != null) {
                switch(conference.getFrequency()) {
                    case Never: {
                        recurrenceSpinner.setSelection(0);
                        break;
                    }
                    case Daily: {
                        recurrenceSpinner.setSelection(1);
                        break;
                    }
                    case Weekly: {
                        recurrenceSpinner.setSelection(2);
                        break;
                    }
                    case Biweekly: {
                        recurrenceSpinner.setSelection(3);
                        break;
                    }
                    case Monthly: {
                        recurrenceSpinner.setSelection(4);
                        break;
                    }
                }
            }

            // Only 0, 5, 10, 15, 20, 25 or 30 minutes match a position; any other stored value
            // leaves the spinner where it is.
            if (conference.getReminderTimeout() == 0) {
                reminderCalendarSpinner.setSelection(0);
            }
            else if (conference.getReminderTimeout() == 5) {
                reminderCalendarSpinner.setSelection(1);
            }
            else if (conference.getReminderTimeout() == 10) {
                reminderCalendarSpinner.setSelection(2);
            }
            else if (conference.getReminderTimeout() == 15) {
                reminderCalendarSpinner.setSelection(3);
            }
            else if (conference.getReminderTimeout() == 20) {
                reminderCalendarSpinner.setSelection(4);
            }
            else if (conference.getReminderTimeout() == 25) {
                reminderCalendarSpinner.setSelection(5);
            }
            else if (conference.getReminderTimeout() == 30) {
                reminderCalendarSpinner.setSelection(6);
            }

            // Same table as the calendar reminder, applied to the SMS timeout.
            if (conference.getSMSTimeout() == 0) {
                reminderSmsSpinner.setSelection(0);
            }
            else if (conference.getSMSTimeout() == 5) {
                reminderSmsSpinner.setSelection(1);
            }
            else if (conference.getSMSTimeout() == 10) {
                reminderSmsSpinner.setSelection(2);
            }
            else if (conference.getSMSTimeout() == 15) {
                reminderSmsSpinner.setSelection(3);
            }
            else if (conference.getSMSTimeout() == 20) {
                reminderSmsSpinner.setSelection(4);
            }
            else if (conference.getSMSTimeout() == 25) {
                reminderSmsSpinner.setSelection(5);
            }
            else if (conference.getSMSTimeout() == 30) {
                reminderSmsSpinner.setSelection(6);
            }

            if (conference.getMeetingNote() != null) {
                meetingNoteEditText.setText(conference.getMeetingNote());
            }

            // Each stored participant becomes a chip; unidentified ones are added already
            // selected.
            for (com.evrizo.engine.sdk.conference.Participant part : conference.getParticipants()) {
                Participant p = new Participant(part);
                p.setSelected(Participant.isUnidentified(p));
                participantsEditText.addParticipant(p);
            }
        }
    }

    /**
     * Fires from untilDatePicker. The day is stored at 23:59 so the whole last day counts, and an
     * end of recurrence before the conference end is lifted to the end time.
     */
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener untilDateSetListener = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener() {

        @Override
        public void onDateSet(com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

            // set leaves seconds and milliseconds as they were; only year through minute change.
            untilCalendar.set(year, monthOfYear, dayOfMonth, 23, 59);
            // the recurrence end may not be before the conference end
            if (untilCalendar.compareTo(endCalendar) == -1) {
                // Example: conference ending on the 10th at 15:00 and a chosen day of the 9th give
                // an until value of the 10th at 15:00.
                untilCalendar.setTime(endCalendar.getTime());
            }

            untilDateView.setText(DateFormat.format("EEE", untilCalendar.getTime())
                    + ", " + DateFormat.getMediumDateFormat(getActivity()).format(untilCalendar.getTime()));

            com.codetroopers.betterpickers.Utils.getPulseAnimator(untilDateView, 0.95f, 1.05f).start();
        }
    };

    /**
     * Fires from startDatePicker. The length of the meeting is taken before the start moves so
     * validateTimes can shift the end by the same amount if the end would come first.
     */
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener startDateSetListener = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener() {

        @Override
        public void onDateSet(com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

            // get the duration
            long duration = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

            // Only the date fields change; the start's time of day stays.
            startCalendar.set(year, monthOfYear, dayOfMonth);
            // The return value is ignored; the labels below are refreshed whether or not the end
            // was moved.
            validateTimes(duration);
            startDateView.setText(DateFormat.format("EEE", startCalendar.getTime())
                    + ", " + DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));

            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime())
                    + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));

            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));

            com.codetroopers.betterpickers.Utils.getPulseAnimator(startDateView, 0.95f, 1.05f).start();

            recurrenceSpinner.getSelectedItemPosition();
            // The zone label is rebuilt from the selected zone at the new start instant.
            // timezoneId is not touched here.
            com.codetroopers.betterpickers.timezonepicker.TimeZoneData adapter = new com.codetroopers.betterpickers.timezonepicker.TimeZoneData(getActivity(),timezoneId,startCalendar.getTimeInMillis());
            int index = adapter.findIndexByTimeZoneIdSlow(timezoneId);
            selectedTimezone = adapter.get(index);
            timezoneView.setText(selectedTimezone.mDisplayName + ", " + selectedTimezone.getGmtDisplayName(getActivity()));
            // The conference gets the device-local instant for now; the OK handler replaces it
            // with the zone-converted time.
            conference.setStartTime(startCalendar.getTime());
        }
    };

    /**
     * Fires from endDatePicker; the length before the change lets validateTimes rebuild the end
     * from the start if the new date puts it at or before the start.
     */
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener endDateSetListener = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener() {

        @Override
        public void onDateSet(com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

            long delta = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            endCalendar.set(year, monthOfYear, dayOfMonth);
            // If the end was moved, its label below shows the corrected date; the end time label
            // is not refreshed here.
            validateTimes(delta);

            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime())
                    + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));

            com.codetroopers.betterpickers.Utils.getPulseAnimator(endDateView, 0.95f, 1.05f).start();
            // Like the start, this device-local value is replaced on OK.
            conference.setEndTime(endCalendar.getTime());
        }
    };

    /**
     * Fires when the user picks a zone: stores its id for the conversion done on OK and shows its
     * name and GMT offset.
     */
    private com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment.OnTimeZoneSetListener timezoneSetListener = new com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment.OnTimeZoneSetListener() {

        @Override
        public void onTimeZoneSet(com.codetroopers.betterpickers.timezonepicker.TimeZoneInfo timezone) {
            timezoneId = timezone.mTzId;
            timezoneView.setText(timezone.mDisplayName + ", " + timezone.getGmtDisplayName(getActivity()));
            // Also written to the conference at once; the OK handler writes the same id again.
            conference.setTimezone(timezoneId);
        }
    };

    /**
     * Fires from startTimePicker; the length before the change keeps the meeting length if the new
     * start would pass the end.
     */
    private com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener startTimeSetListener = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener() {

        @Override
        public void onTimeSet(com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {

            // Example: 09:00 to 10:30 is 5,400,000 ms; picking a start of 11:00 makes
            // validateTimes set the end to 12:30.
            long duration = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();


            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);


            // Both time labels are refreshed afterwards because the end may have been moved.
            validateTimes(duration);

            startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            com.codetroopers.betterpickers.Utils.getPulseAnimator(startTimeView, 0.95f, 1.05f).start();

            // The zone entry is looked up again at the new start instant so the displayed GMT
            // offset matches that date.
            com.codetroopers.betterpickers.timezonepicker.TimeZoneData adapter = new com.codetroopers.betterpickers.timezonepicker.TimeZoneData(getActivity(),timezoneId,startCalendar.getTimeInMillis());
            int index = adapter.findIndexByTimeZoneIdSlow(timezoneId);
            selectedTimezone = adapter.get(index);
            timezoneView.setText(selectedTimezone.mDisplayName + ", " + selectedTimezone.getGmtDisplayName(getActivity()));
            conference.setStartTime(startCalendar.getTime());
        }
    };

    /**
     * Fires from endTimePicker; an end at or before the start is replaced by start plus the
     * earlier length.
     */
    private com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener endTimeSetListener = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener() {

        @Override
        public void onTimeSet(com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {

            // Example: 09:00 to 10:00 with a new end of 08:30 gives an end of 10:00 again, since
            // the earlier length was one hour.
            long duration = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCalendar.set(Calendar.MINUTE, minute);
            validateTimes(duration);

            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            com.codetroopers.betterpickers.Utils.getPulseAnimator(endTimeView, 0.95f, 1.05f).start();
            conference.setEndTime(endCalendar.getTime());
        }
    };


    /**
     * Spinner adapter whose items are two-element arrays, label at index 0 and chat id at index 1.
     */
    private class ChatSpinnerAdapter extends ArrayAdapter<String[]> {

        public ChatSpinnerAdapter(Context context, int textViewResourceId, List<String[]> objects) {
            // Items are added after construction through addAll.
            super(context, textViewResourceId);
            addAll(objects);
        }


        /**
         * The base adapter would show the array's toString, so both the closed and drop-down views
         * replace the text with the label.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(getLabelAt(position));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            final TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(getLabelAt(position));
            return view;
        }

        /**
         * Returns the id half of an item; the first entry built by loadChatStreams has an empty
         * id.
         */
        public String getIdAt(int index) {
            String[] t = getItem(index);
            return t[1];
        }

        public String getLabelAt(int index) {
            String[] t = getItem(index);
            return t[0];
        }

        /**
         * Linear search on the id; returns 0, the first entry, when nothing matches. id must not
         * be null, and the only caller passes a non-empty binderId.
         */
        public int findPositionById(String id) {
            for(int i=0; i<getCount(); i++) {
                String[] t = getItem(i);
                if (id.equals(t[1])) {
                    return i;
                }
            }
            return 0;
        }

    }

    /**
     * Shows the stream section and fills its spinner with a leading "none" entry plus every group
     * chat. Each selection replaces the chips with the conference's stored participants and then
     * adds the chat's members as they load. A stored binder id is preselected, and the spinner is
     * locked once the meeting has started.
     */
    private void loadChatStreams() {

        // Turns off the participant adapter's collaboration-only mode while streams are shown.
        participantAdapter.setCollaborationOnly(false);
        streamLayout.setVisibility(View.VISIBLE);
        linkStreamTextView.setVisibility(View.VISIBLE);

        List<String[]> topics = new ArrayList<>();
        // The first entry uses an empty id, so choosing it sets binderId to an empty string, which
        // the OK handler does not store.
        topics.add(new String[] {getString(R.string.none), ""});
        for (final Chat chat : BelrazoChatManager.getInstance(getActivity().getApplication()).getGroupChats()) {
            // Individual chats are skipped, so only group chats can be linked.
            if (chat.isIndividualChat()) {
                continue;
            }
            topics.add(new String[] {chat.getTopic(), chat.getId()});
        }
        final ChatSpinnerAdapter adapter = new ChatSpinnerAdapter(getActivity(), R.layout.modal_view_spinner_item, topics);
        adapter.setDropDownViewResource(R.layout.modal_view_spinner_dropdown_item);

        // Cleared here and set again by the selection listener below.
        streamChanged = false;
        streamSpinner.setAdapter(adapter);
        streamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

                // The tag holds the position restored at the end of this method; when the
                // selection reports that position the tag is cleared and nothing counts as
                // changed, while any other choice sets streamChanged.
                if (streamSpinner.getTag() != null && ((Integer) streamSpinner.getTag()).intValue() == selectedItemPosition) {
                    streamSpinner.setTag(null);
                    streamChanged = false;
                } else {
                    streamChanged = true;
                }
                // Chips are cleared on every selection, so members of an earlier chat do not pile
                // up.
                participantsEditText.clearParticipants();

                // the binder of the selected chat
                binderId = adapter.getIdAt(selectedItemPosition);

                // add back the original participants
                for(com.evrizo.engine.sdk.conference.Participant part : conference.getParticipants()) {
                    // The conference's own participants come back first, unidentified ones
                    // pre-selected, as in populateFromConference.
                    Participant p = new Participant(part);
                    p.setSelected(Participant.isUnidentified(p));
                    participantsEditText.addParticipant(p);
                }

                // populate from selected group
                ChatRepo chatRepo = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo();
                // With no repository or no chat for the id, only the stored participants remain.
                if (chatRepo != null) {
                    Chat chat = chatRepo.getChatById(binderId);
                    if (chat != null) {
                        // The loading indicator stays on until either callback below turns it off.
                        participantsEditText.setLoadingVisible(true);
                        chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
                            @Override
                            public void onCompleted(List<ChatMember> chatMembers) {
                                handleMembers (chatMembers);
                            }

                            public void handleMembers (List<ChatMember> members) {
                                // The current user's id is built as name@domain from preferences;
                                // if either is empty the id stays empty.
                                String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
                                String user = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");
                                String userId = "";
                                if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(domain)) {
                                    userId = user + "@" + domain;
                                }
                                // skip the current user
                                for(Participant p : BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).toParticipants(members)) {
                                    // Members whose id equals the current user's id are not added.
                                    if (!TextUtils.equals(p.getId(), userId)) {
                                        participantsEditText.addParticipant(p);
                                    }
                                }
                                // Turned off after the member chips are added.
                                participantsEditText.setLoadingVisible(false);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // On error the indicator is hidden and only the stored
                                // participants remain.
                                participantsEditText.setLoadingVisible(false);
                            }
                        });

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // Restores the saved chat: the spinner jumps to it, falling back to "none" when the chat
        // is missing, and the tag marks that position so its callback does not count as a user
        // change.
        if (!TextUtils.isEmpty(binderId)) {
            int index = adapter.findPositionById(binderId);
            streamSpinner.setSelection(index);
            streamSpinner.setTag(Integer.valueOf(index));
        }

        // if the meeting has already started, disable the Group selector
        // regardless of whether we are editing the existing conference or not
        if (conference.getStartTime() != null && conference.getStartTime().getTime() <= System.currentTimeMillis()) {
            // Covers both new and edited conferences, since the check looks only at the stored
            // start time.
            streamSpinner.setEnabled(false);
        }
    }
}
