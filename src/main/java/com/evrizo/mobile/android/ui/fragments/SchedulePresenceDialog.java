/*
 * Lets the user create a scheduled presence or edit an existing one: start and end date and time,
 * a time zone, an activity, role or note (at least one), and an optional daily, weekly, monthly or
 * yearly recurrence with an end date and a weekday mask. onCreateView reads the arguments to
 * choose add or edit mode, builds the pickers, spinners and weekday buttons, and in edit mode
 * fills them through populateFields. Picker listeners change three shared Calendar fields and
 * rerun validateTimeRange and validateRecurrence, which can also move the end values. OK turns the
 * form into a PresenceEvent for the target fragment's onActivityResult; cancel and delete report
 * there too.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.presence.Recurrence;
import com.evrizo.mobile.android.ui.ExpandingTextView;
import com.evrizo.mobile.android.ui.ViewUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The instance is retained across configuration changes (see onCreate), so the Calendar fields,
 * pickers and flags outlive the views, and onCreateView rebuilds the views each time. The caller
 * must set a target fragment, because every outcome is delivered through
 * getTargetFragment().onActivityResult with no null check.
 */
public class SchedulePresenceDialog extends ThemedDialogFragment {

    /**
     * Rights flags read from the arguments, defaulting to true. A false value disables the
     * matching spinner and leaves it out of the error tint in setSpinnerErrorTint.
     */
    private boolean activityEnabled = true;
    private boolean roleEnabled = true;
    private boolean noteEnabled = true;

    /**
     * Shared form state: the event's start and end, and the day the recurrence stops. Picker
     * listeners write them, validateTimeRange and validateRecurrence may move endCalendar and
     * recurrenceEndCalendar, and the OK handler formats all three with timeZoneId.
     */
    Calendar startCalendar = Calendar.getInstance(),
            endCalendar = Calendar.getInstance(),
            recurrenceEndCalendar = Calendar.getInstance();
    /**
     * The picker dialogs are created anew in every onCreateView call and bound to the listener
     * fields further down. When editing, populateFields preselects their dates and times.
     */
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment startDatePicker;
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment endDatePicker,
            recurrenceEndDatePicker;
    private com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment startTimePicker, endTimePicker;
    private com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment timeZonePicker;
    /**
     * Details of the chosen zone shown on timeZoneButton. The start date and start time listeners
     * rebuild it for the start instant, so the displayed offset matches that moment.
     */
    private com.codetroopers.betterpickers.timezonepicker.TimeZoneInfo timeZone;

    private Spinner recurrenceSpinner, recurrenceEndSpinner, noteSpinner, activitySpinner, roleSpinner;
    private GridLayout weekGroup;
    private TextView recurrenceEndButton, startDateView, startTimeView, endDateView, endTimeView;
    private Button timeZoneButton;
    private View okButton, cancelButton;
    private EditText activityNameEdit, noteEdit;
    /**
     * Expands weekGroup from zero to its measured height. It is built in the pre-draw listener, so
     * it stays null until the first draw.
     */
    private ValueAnimator weekAnimator;
    private LinearLayout recurrenceEndLayout;
    private ExpandingTextView activityRoleError, startTimeError, endTimeError, recurrenceError;
    private ImageButton deleteButton = null;

    /**
     * True when the arguments carry an existing event instead of a month. onCreateView sets it to
     * false before reading the arguments, so a dialog with no arguments opens in add mode.
     */
    private boolean isEditing = true;
    /**
     * The event being edited, taken from the arguments; null in add mode. Its id, type, index and
     * enabled flag are copied onto the result, and delete reads its id, type, name and start time.
     */
    private PresenceEvent event = null;

    /**
     * Month and year from the arguments in add mode; both are -1 when absent.
     */
    private int month = -1, year = -1;
    private View errorHeader = null;

    /**
     * Zone id used to format every outgoing time and parse every incoming one. It stays null until
     * it is taken from the edited event, from the device default in onCreateView, or from the zone
     * picker.
     */
    private String timeZoneId = null;

    /**
     * Guards the default-time rounding in onCreateView, which runs again for each new view of the
     * retained instance. Without the guard, each recreation would push the start forward by
     * another 1 to 30 minutes.
     */
    private boolean timesRounded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it the Calendars, pickers and flags, across configuration
        // changes; only the view hierarchy is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.presence_add_scheduled_presence, container, false);
        okButton = root.findViewById(R.id.ok_button);
        activityNameEdit = (EditText) root.findViewById(R.id.activity_name_value_textview);
        // On the keyboard's Done action the name field loses focus and the keyboard is hidden.
        // Returning false lets the default handling of the action continue.
        activityNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activityNameEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                return false;
            }
        });

        ((ScrollView) root.findViewById(R.id.schedule_presence_scrollview)).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Any scroll of the form moves focus to the content container and hides the
                // keyboard, so a focused text field does not keep the keyboard open while the user
                // scrolls.
                root.findViewById(R.id.schedule_presence_content).requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });
        noteEdit = (EditText) root.findViewById(R.id.note_value_textview);
        deleteButton = (ImageButton) root.findViewById(R.id.delete_button);
        noteSpinner = (Spinner) root.findViewById(R.id.note_options_spinner);
        recurrenceEndLayout = (LinearLayout) root.findViewById(R.id.pickers_layout_recurrence_end);
        errorHeader = root.findViewById(R.id.error_header_bar);

        // The arguments decide the mode. A selected month means adding an event in that month.
        // Otherwise an event parcelable must be present, since it is dereferenced at once, and
        // that event is edited. With no arguments the dialog adds an event starting from the
        // current date.
        Bundle settings = getArguments();
        isEditing = false;
        if (settings != null) {
            activityEnabled = settings.getBoolean(PresenceScheduleFragment.activityRightsKey, true);
            roleEnabled = settings.getBoolean(PresenceScheduleFragment.roleRightsKey, true);
            noteEnabled = settings.getBoolean(PresenceScheduleFragment.noteRightsKey, true);
            this.month = settings.getInt(PresenceScheduleFragment.selectedMonthKey, -1);
            if (this.month != -1) {
                this.year = settings.getInt(PresenceScheduleFragment.selectedYearKey, -1);
                // When the chosen month differs from the current one, both calendars are reset to
                // the first of the month, with the start at 08:30. In the current month they keep
                // today's date and time. The rounding further down turns 08:30 into 09:00, because
                // a minute already on a half hour still gets 30 added.
                if (month != startCalendar.get(Calendar.MONTH)) {
                    startCalendar.clear();
                    endCalendar.clear();
                    startCalendar.set(Calendar.DATE, 1);
                    startCalendar.set(Calendar.HOUR_OF_DAY, 8);
                    startCalendar.set(Calendar.MINUTE, 30);
                    startCalendar.set(Calendar.SECOND, 0);
                    endCalendar.set(Calendar.DATE, 1);
                }

                // Month and year are applied in both cases. The value of endCalendar set here is
                // replaced later by start plus one hour.
                startCalendar.set(Calendar.MONTH, month);
                startCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, month);
                endCalendar.set(Calendar.YEAR, year);
            } else {
                isEditing = true;
                this.event = (PresenceEvent) settings.getParcelable(PresenceScheduleFragment.presenceEventKey);
                // A non-empty zone id from the event is resolved to zone details at instant 0 to
                // build the button label. An empty id falls through to the device-default lookup
                // further down.
                this.timeZoneId = this.event.getTimeZoneId();
                if (!TextUtils.isEmpty(timeZoneId)) {

                    com.codetroopers.betterpickers.timezonepicker.TimeZoneData picker = new com.codetroopers.betterpickers.timezonepicker.TimeZoneData(getActivity(), timeZoneId, 0L);
                    timeZone = picker.get(picker.findIndexByTimeZoneIdSlow(timeZoneId));
                }
                // An event with a recurrence is edited as a whole,
                // so warn the user that all occurrences will be affected
                if (event.getRecurrence() != null) {
                    errorHeader.setVisibility(View.VISIBLE);
                    TextView errorTextView = (TextView) errorHeader.findViewById(R.id.error_header_text);
                    errorTextView.setText(R.string.future_schedule_edit_effect_all_occurences);
                }

            }
        }
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // validateForm shows its errors and may move endCalendar, so the values read below
                // are the adjusted ones.
                if (validateForm()) {

                    PresenceEvent event = new PresenceEvent();

                    Recurrence recurrence = null;
                    // Spinner positions map to frequencies in order: 1 daily, 2 weekly, 3 monthly,
                    // 4 yearly. Position 0 means no recurrence, so recurrence stays null.
                    if (recurrenceSpinner.getSelectedItemPosition() > 0) {
                        int freq = 0, days = 0;
                        switch (recurrenceSpinner.getSelectedItemPosition()) {
                            case 1:
                                freq = Recurrence.Frequency2.DAILY.ordinal();
                                days = 0;
                                break;

                            case 2:
                                freq = Recurrence.Frequency2.WEEKLY.ordinal();
                                days = 0;
                                // The weekday mask is the OR of the bit tags of the checked
                                // buttons. With Monday and Friday checked it is 2 | 32 = 34. The
                                // other frequencies send 0.
                                for (int i = 0; i < weekGroup.getChildCount(); ++i) {
                                    final ToggleButton tb = (ToggleButton) weekGroup.getChildAt(i);
                                    if (tb.isChecked()) {

                                        days = days | ((Integer) (weekGroup.getChildAt(i).getTag()));


                                    }
                                }
                                break;

                            case 3:
                                freq = Recurrence.Frequency2.MONTHLY.ordinal();
                                days = 0;
                                break;

                            case 4:
                                freq = Recurrence.Frequency2.YEARLY.ordinal();
                                days = 0;
                                break;
                        }
                        String endDate = null;

                        // End position 0 sends no end date. Position 1 zeroes the seconds of
                        // recurrenceEndCalendar and formats it with the event's zone.
                        switch (recurrenceEndSpinner.getSelectedItemPosition()) {
                            case 0:
                                endDate = null;
                                break;
                            case 1:
                                recurrenceEndCalendar.set(Calendar.SECOND, 0);
                                endDate = CommonUtils.formatCalendarUtc(recurrenceEndCalendar, timeZoneId);
                                break;
                        }
                        recurrence = new Recurrence(freq, endDate, days);

                    }

                    // The placeholder rows added by RoleAdapter and ActivityAdapter are recognised
                    // by name, and choosing one leaves the role or activity unset on the event.
                    if (!(((Role) roleSpinner.getSelectedItem()).getName().equals("NO_ROLE_SET"))) {
                        event.setRoleName(((Role) roleSpinner.getSelectedItem()).getName());
                    }
                    if (!(((UserActivity) activitySpinner.getSelectedItem()).getName().equals("NO_ACTIVITY_SET"))) {
                        event.setActivityName(((UserActivity) activitySpinner.getSelectedItem()).getName());
                    }
                    // Seconds are zeroed because the pickers set only hours and minutes, while the
                    // calendars may still carry the seconds of the moment they were created.
                    startCalendar.set(Calendar.SECOND, 0);
                    endCalendar.set(Calendar.SECOND, 0);
                    event.setStartTime(CommonUtils.formatCalendarUtc(startCalendar, timeZoneId));
                    event.setEndTime(CommonUtils.formatCalendarUtc(endCalendar, timeZoneId));
                    // An empty name is left unset rather than sent as an empty string. The note is
                    // sent only while its field is visible, which noteSpinner position 1 controls;
                    // otherwise it is null even if text was typed earlier.
                    if (!TextUtils.isEmpty(activityNameEdit.getText())) {
                        event.setName(activityNameEdit.getText().toString());
                    }
                    if (noteEdit.getVisibility() == View.VISIBLE) {
                        event.setNote(noteEdit.getText().toString());
                    } else {
                        event.setNote(null);
                    }
                    event.setRecurrence(recurrence);
                    event.setTimeZoneId(timeZoneId);

                    //when editing, the new event keeps the identity of the original one:
                    if (isEditing) {

                        // The result keeps the original's presence id, type and enabled flag. Its
                        // index is copied only when it is not -1, otherwise the new event keeps
                        // its own default.
                        event.setPresenceId(SchedulePresenceDialog.this.event.getPresenceId());
                        event.setType(SchedulePresenceDialog.this.event.getType());
                        if (SchedulePresenceDialog.this.event.getIndex() != -1) {
                            event.setIndex((SchedulePresenceDialog.this.event.getIndex()));
                        }
                        event.setEnabled(SchedulePresenceDialog.this.event.isEnabled());

                        //pass the edited event back to the target fragment
                        Intent resultIntent = new Intent();
                        Bundle bundle = new Bundle();

                        bundle.putParcelable(PresenceScheduleFragment.presenceEventKey, event);
                        resultIntent.putExtras(bundle);
                        // The dialog is dismissed before the result is delivered. An edit uses
                        // result code 3 and an add uses 1, both with the event under
                        // presenceEventKey; cancel uses 0 and delete uses 2.
                        SchedulePresenceDialog.this.dismiss();

                        getTargetFragment().onActivityResult(getTargetRequestCode(), 3, resultIntent);
                    }
                    //adding a new event.
                    else {
                        // New events always start enabled.
                        event.setEnabled(true);
                        Intent resultIntent = new Intent();
                        Bundle bundle = new Bundle();

                        bundle.putParcelable(PresenceScheduleFragment.presenceEventKey, event);
                        resultIntent.putExtras(bundle);
                        SchedulePresenceDialog.this.dismiss();

                        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, resultIntent);
                    }
                }
            }
        });

        cancelButton = root.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                SchedulePresenceDialog.this.dismiss();
                // Cancel reports result code 0 with no data.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
            }
        });

        if (!timesRounded) {
            timesRounded = true;
            // The start is rounded up to the next half hour and then kept at least five minutes
            // ahead of now. Example: at 10:29:30 rounding gives 10:30:30, only 60 seconds away, so
            // five minutes are added to reach 10:35:30, and the end becomes 11:35:30. In edit mode
            // populateFields overwrites these values later.
            startCalendar = roundUpToHalfHour(startCalendar);
            long diff = (startCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000;
            if (diff < 300) {
                startCalendar.add(Calendar.MINUTE, 5);
            }
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + 60 * 60 * 1000);
        }

        activityRoleError = (ExpandingTextView) root.findViewById(R.id.activity_role_error);
        startTimeError = (ExpandingTextView) root.findViewById(R.id.start_time_error);
        endTimeError = (ExpandingTextView) root.findViewById(R.id.end_time_error);
        recurrenceError = (ExpandingTextView) root.findViewById(R.id.recurrence_error);

        startDateView = (TextView) root.findViewById(R.id.start_date_spinner);
        startTimeView = (TextView) root.findViewById(R.id.start_time_spinner);
        endDateView = (TextView) root.findViewById(R.id.end_date_spinner);
        endTimeView = (TextView) root.findViewById(R.id.end_time_spinner);
        timeZoneButton = (Button) root.findViewById(R.id.timezone_spinner);

        // Dates show the abbreviated weekday followed by the locale's medium date format.
        startDateView.setText(DateFormat.format("EEE", startCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));
        endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));

        // When no zone id has been set yet, the device's default zone is used and resolved at the
        // current instant.
        if (TextUtils.isEmpty(timeZoneId)) {
            timeZoneId = new Time().timezone;
            Logger2.error("TIMEZONE", timeZoneId);

            com.codetroopers.betterpickers.timezonepicker.TimeZoneData picker = new com.codetroopers.betterpickers.timezonepicker.TimeZoneData(getActivity(), timeZoneId, System.currentTimeMillis());
            timeZone = picker.get(picker.findIndexByTimeZoneIdSlow(timeZoneId));
        }
        startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
        endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
        // timeZone must have been resolved by one of the lookups above before this label is built.
        timeZoneButton.setText(timeZone.mDisplayName + ", " + timeZone.getGmtDisplayName(getActivity()));

        // The start time picker opens on the current time. The end time picker gets a start time
        // only when populateFields sets one.
        final Calendar calendar = Calendar.getInstance();
        endDatePicker = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment();
        endDatePicker.setOnDateSetListener(endDateListener);
        startTimePicker = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment();
        startTimePicker.setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // The time picker follows the device's 12-hour or 24-hour setting.
        if (DateFormat.is24HourFormat(getActivity())) {
            startTimePicker.setForced24hFormat();
        } else {
            startTimePicker.setForced12hFormat();
        }
        startTimePicker.setOnTimeSetListener(startTimeListener);

        startDatePicker = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment();
        startDatePicker.setOnDateSetListener(startDateListener);
        endTimePicker = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment();
        endTimePicker.setOnTimeSetListener(endTimeListener);
        recurrenceEndDatePicker = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment();
        recurrenceEndDatePicker.setOnDateSetListener(recurrenceEndDateListener);
        timeZonePicker = new com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment();


        activitySpinner = (Spinner) root.findViewById(R.id.activity_spinner);
        // The adapter lists the user's activities after a placeholder row at position 0.
        // validateForm and the OK handler treat that row as no activity chosen.
        final ActivityAdapter activityAdapter = new ActivityAdapter(getActivity(), R.layout.modal_view_spinner_item, UserConfigManager.getInstance().getActivities());
        activityAdapter.setDropDownViewResource(R.layout.modal_view_spinner_dropdown_item);

        activitySpinner.setAdapter(activityAdapter);
        // Choosing a real activity, or already having a real role selected, hides the shared
        // activity/role error and restores the normal text colour on every enabled spinner.
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {


                if (position > 0 || roleSpinner.getSelectedItemPosition() > 0) { //if eventually user set anything to the field, clear the error.
                    activityRoleError.setVisibility(View.GONE);
                    if (activitySpinner.getSelectedView() != null) {
                        TextView textView = (TextView) activitySpinner.getSelectedView().findViewById(android.R.id.text1);
                        setSpinnerErrorTint(false);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        roleSpinner = (Spinner) root.findViewById(R.id.role_spinner);
        final RoleAdapter roleAdapter = new RoleAdapter(getActivity(), R.layout.modal_view_spinner_item, UserConfigManager.getInstance().getRoles());
        roleAdapter.setDropDownViewResource(R.layout.modal_view_spinner_dropdown_item);

        roleSpinner.setAdapter(roleAdapter);
        // Mirrors the activity listener: a real role, or an already selected real activity, clears
        // the shared error and the tint.
        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                if (position > 0 || activitySpinner.getSelectedItemPosition() > 0) { //if eventually user set anything to the field, clear the error.
                    activityRoleError.setVisibility(View.GONE);
                    if (roleSpinner.getSelectedView() != null) {
                        TextView textView = (TextView) roleSpinner.getSelectedView().findViewById(android.R.id.text1);
                        setSpinnerErrorTint(false);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        recurrenceEndSpinner = ((Spinner) root.findViewById(R.id.recurrence_end_spinner));
        // Position 1 shows the recurrence end date button and validates at once, which moves an
        // end date earlier than the event's end onto that end. Position 0 and any other position
        // hide the button as INVISIBLE, so it keeps its space in the layout.
        recurrenceEndSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int position, long id) {

                        switch (position) {
                            default:
                            case 0:
                                recurrenceEndButton.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                recurrenceEndButton.setVisibility(View.VISIBLE);
                                validateRecurrence();
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

        // Each date or time field opens its picker, and the chosen values come back through the
        // listener fields further down.
        startTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                startTimePicker.show(getFragmentManager(), "end_time");
            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                startDatePicker.show(getFragmentManager(), "end_date");
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                endTimePicker.show(getFragmentManager(), "end_time");
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                endDatePicker.show(getFragmentManager(), "end_date");


            }
        });

        // The zone picker receives the current time in the chosen zone, that zone id and a search
        // hint as arguments. The chosen zone comes back through timeZoneListener.
        timeZoneButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                Time time = new Time();
                time.setToNow();
                time.timezone = timeZoneId;
                long millis = time.toMillis(false);

                bundle.putLong("bundle_event_start_time", millis);
                bundle.putString("bundle_event_time_zone", time.timezone);
                bundle.putString("searchBoxHint", getResources().getString(R.string.timezone_search));

                timeZonePicker.setArguments(bundle);
                timeZonePicker.setOnTimeZoneSetListener(timeZoneListener);
                timeZonePicker.show(getFragmentManager(), "timeZonePickerDialogFragment");

            }
        });


        weekGroup = (GridLayout) root.findViewById(R.id.weekGroup);
        // Runs once, before the first draw. The listener removes itself, hides the weekday group
        // and measures it without constraints, so weekAnimator can later grow it from 0 to its
        // natural height. Returning true lets the draw go ahead.
        weekGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                weekGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                weekGroup.setVisibility(View.GONE);
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                weekGroup.measure(widthSpec, heightSpec);

                weekAnimator = ViewUtils.animateHeight(weekGroup, 0, weekGroup.getMeasuredHeight());
                return true;
            }
        });


        recurrenceSpinner = (Spinner) root.findViewById(R.id.recurrence_spinner);
        recurrenceEndButton = (TextView) root.findViewById(R.id.recurrence_end_button);
        // Until a date is picked, the recurrence end button shows the date recurrenceEndCalendar
        // was created with.
        recurrenceEndButton.setText(DateFormat.format("EEE", recurrenceEndCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(recurrenceEndCalendar.getTime()));


        // Any recurrence shows the end row and, in add mode, scrolls to it. Weekly expands the
        // weekday group and, in add mode, checks the start's weekday. Monthly and yearly collapse
        // the group with an animation. Validation runs after every change.
        recurrenceSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View v,
                                               int position, long id) {

                        if (position > 0) {
                            recurrenceEndLayout.setVisibility(View.VISIBLE);
                            if (!isEditing) {
                                ((ScrollView) root.findViewById(R.id.schedule_presence_scrollview)).smoothScrollTo(0, recurrenceEndLayout.getTop());
                            }
                        }
                        switch (position) {

                            case 0:
                                recurrenceEndButton.setVisibility(View.INVISIBLE);
                                // Position 0 resets the end spinner, so a recurrence chosen later
                                // starts with no end date. It also hides the errors and restores
                                // the end fields' normal colour.
                                recurrenceEndSpinner.setSelection(0);
                                recurrenceEndLayout.setVisibility(View.INVISIBLE);
                                recurrenceError.setVisibility(View.GONE);
                                weekGroup.setVisibility(View.GONE);
                                endTimeError.setVisibility(View.GONE);
                                endDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
                                endTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
                                break;
                            case 1:
                                recurrenceError.setVisibility(View.GONE);
                                weekGroup.setVisibility(View.GONE);
                                break;
                            case 2:
                                endTimeError.setVisibility(View.GONE);
                                endDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
                                endTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
                                // showViewAnimated needs weekAnimator, which exists only after the
                                // pre-draw listener has run.
                                showViewAnimated(weekGroup, weekAnimator);
                                if (!isEditing) {
                                    ((ScrollView) root.findViewById(R.id.schedule_presence_scrollview)).smoothScrollTo(0, recurrenceEndLayout.getBottom());
                                    checkWeekdayButton(startCalendar.get(Calendar.DAY_OF_WEEK));
                                }

                                break;
                            default:
                                collapseView(weekGroup);
                                break;
                        }
                        validateRecurrence();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                        validateRecurrence();


                    }
                });

        recurrenceEndButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                recurrenceEndDatePicker.show(getFragmentManager(), "end_date");

            }
        });

        // weekday buttons start on Monday; the tag holds the day's bit in the recurrence mask
        for (int i = 0; i < weekGroup.getChildCount(); i++) {
            String dayLabel = "";
            int dayBit = -1;
            // getShortWeekdays is indexed by the Calendar day constants, Sunday 1 to Saturday 7.
            // Each bit is 1 shifted left by that constant minus one: Sunday 1, Monday 2, and so on
            // up to Saturday 64.
            switch (i) {
                case 0:
                    dayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.MONDAY];
                    dayBit = 2;
                    break;

                case 1:
                    dayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.TUESDAY];
                    dayBit = 4;
                    break;

                case 2:
                    dayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.WEDNESDAY];
                    dayBit = 8;
                    break;

                case 3:
                    dayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.THURSDAY];
                    dayBit = 16;
                    break;

                case 4:
                    dayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.FRIDAY];
                    dayBit = 32;
                    break;

                case 5:
                    dayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.SATURDAY];
                    dayBit = 64;
                    break;

                case 6:
                    dayLabel = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.SUNDAY];
                    dayBit = 1;
                    break;

                default:
                    dayBit = -1;
                    break;
            }
            ((ToggleButton) weekGroup.getChildAt(i)).setTextOn(dayLabel);
            ((ToggleButton) weekGroup.getChildAt(i)).setTextOff(dayLabel);
            ((ToggleButton) weekGroup.getChildAt(i)).setText(dayLabel);
            ((ToggleButton) weekGroup.getChildAt(i)).setTag(dayBit);


        }

        // Tapping the title scrolls the form back to the top.
        root.findViewById(R.id.add_scheduled_presence_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScrollView) root.findViewById(R.id.schedule_presence_scrollview)).smoothScrollTo(0, 0);
            }
        });

        // Deleting a recurring event first offers a menu, while a single event goes straight to
        // the confirmation.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (event.getRecurrence() != null) {
                    showEventMenu(event);
                } else {
                    confirmDelete();
                }

            }
        });

        // Position 0 hides the note field. Position 1 shows and focuses it and clears the shared
        // selection error, because a note on its own is enough for validateForm.
        noteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                switch (position) {
                    case 0:
                        noteEdit.setVisibility(View.GONE);
                        break;

                    case 1:
                        activityRoleError.setVisibility(View.GONE);
                        TextView textView = (TextView) noteSpinner.getSelectedView().findViewById(android.R.id.text1);
                        setSpinnerErrorTint(false);

                        noteEdit.setVisibility(View.VISIBLE);
                        if (!noteEdit.hasFocus()) {
                            noteEdit.requestFocus();
                        }
                        break;
                    default:
                        recurrenceEndButton.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // In edit mode the delete button is shown and the fields are filled from the event. This
        // happens after all listeners are attached, so the spinner selections update the views
        // that depend on them, and isEditing stops those listeners from scrolling or auto-checking
        // a weekday.
        if (isEditing) {

            deleteButton.setVisibility(View.VISIBLE);
            populateFields();

        } else {
            deleteButton.setVisibility(View.GONE);
        }
        setupKeyboardHiding();

        // The zone row is hidden unless the HasTimeZones setting is on. timeZoneId is still used
        // for all formatting either way.
        if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.HasTimeZones, false)) {
            timeZoneButton.setVisibility(View.GONE);
            root.findViewById(R.id.timezone_textview).setVisibility(View.GONE);
        }

        // Spinners the user has no rights for are disabled, but the OK handler still reads their
        // current selection.
        if (!activityEnabled) {
            activitySpinner.setEnabled(false);
        } else {
            activitySpinner.setEnabled(true);
        }
        if (!roleEnabled) {
            roleSpinner.setEnabled(false);
        } else {
            roleSpinner.setEnabled(true);
        }
        if (!noteEnabled) {
            noteSpinner.setEnabled(false);
        } else {
            noteSpinner.setEnabled(true);
        }

        // Date and time pickers take the light or dark theme to match the background.
        if (CommonUtils.isBackgroundLight(getActivity())) {

            endDatePicker.setThemeLight();
            recurrenceEndDatePicker.setThemeLight();
            startDatePicker.setThemeLight();
            startTimePicker.setThemeLight();
            endTimePicker.setThemeLight();
        } else {
            endDatePicker.setThemeDark();
            recurrenceEndDatePicker.setThemeDark();
            startDatePicker.setThemeDark();
            startTimePicker.setThemeDark();
            endTimePicker.setThemeDark();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden on each resume, so a focused text field does not bring it up when
        // the dialog returns.
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Moves the start date and keeps its time of day. The duration before the change goes to
     * validateTimeRange, which moves the end when the new start is at or after it. Example: with
     * 09:00–10:00 on the 5th and the start moved to the 7th, the end becomes 10:00 on the 7th.
     */
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener startDateListener = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener() {

        @Override
        public void onDateSet(com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog, int year, int month, int day) {

            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            startCalendar.set(year, month, day);
            validateTimeRange(diff);


            startDateView.setText(DateFormat.format("EEE", startCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));
            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));

            com.codetroopers.betterpickers.Utils.getPulseAnimator(startDateView, 0.95F, 1.05F).start();
            // In weekly mode the weekday selection is reset to the new start's weekday.
            if (recurrenceSpinner.getSelectedItemPosition() == 2) {
                clearWeekdays();
                checkWeekdayButton(startCalendar.get(Calendar.DAY_OF_WEEK));
            }
            // Zone details are rebuilt for the chosen zone at the new start instant.
            com.codetroopers.betterpickers.timezonepicker.TimeZoneData picker = new com.codetroopers.betterpickers.timezonepicker.TimeZoneData(getActivity(), timeZoneId, startCalendar.getTimeInMillis());
            timeZone = picker.get(picker.findIndexByTimeZoneIdSlow(timeZoneId));
            timeZoneButton.setText(timeZone.mDisplayName + ", " + timeZone.getGmtDisplayName(getActivity()));
        }
    };

    /**
     * Moves the end date and keeps its time. If the end lands at or before the start,
     * validateTimeRange restores the previous duration from the start. Example: 09:00–10:00 on the
     * 5th with the end moved to the 4th gives 10:00 on the 5th again.
     */
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener endDateListener = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener() {

        @Override
        public void onDateSet(com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog, int year, int month, int day) {
            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            endCalendar.set(year, month, day);
            validateTimeRange(diff);

            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            com.codetroopers.betterpickers.Utils.getPulseAnimator(endDateView, 0.95F, 1.05F).start();

        }
    };

    /**
     * Stores the chosen zone id and writes the label from the picker's info. The timeZone field
     * itself is rebuilt only by the start listeners.
     */
    private com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment.OnTimeZoneSetListener timeZoneListener = new com.codetroopers.betterpickers.timezonepicker.TimeZonePickerDialogFragment.OnTimeZoneSetListener() {

        @Override
        public void onTimeZoneSet(com.codetroopers.betterpickers.timezonepicker.TimeZoneInfo info) {


            timeZoneId = info.mTzId;
            timeZoneButton.setText(info.mDisplayName + ", " + info.getGmtDisplayName(getActivity()));


        }
    };

    /**
     * Sets the recurrence end to 23:59 of the chosen day. If that is still before the event's end,
     * the event's end is used instead.
     */
    private com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener recurrenceEndDateListener = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener() {

        @Override
        public void onDateSet(com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog, int year, int month, int day) {

            recurrenceEndCalendar.set(year, month, day, 23, 59);
            if (recurrenceEndCalendar.compareTo(endCalendar) == -1) {
                recurrenceEndCalendar.setTime(endCalendar.getTime());
            }
            recurrenceEndButton.setText(DateFormat.format("EEE", recurrenceEndCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(recurrenceEndCalendar.getTime()));

            com.codetroopers.betterpickers.Utils.getPulseAnimator(recurrenceEndButton, 0.95F, 1.05F).start();

        }
    };


    /**
     * Applies the start date rule to the start time. A start moved to or past the end pushes the
     * end out by the previous duration, so 09:00–10:00 with the start set to 10:30 becomes
     * 10:30–11:30. The end labels are refreshed because the end may have moved.
     */
    private com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener startTimeListener = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener() {

        @Override
        public void onTimeSet(com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment radialTimePickerDialog, int hourOfDay, int minute) {

            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);

            validateTimeRange(diff);


            startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            com.codetroopers.betterpickers.Utils.getPulseAnimator(startTimeView, 0.95F, 1.05F).start();

            com.codetroopers.betterpickers.timezonepicker.TimeZoneData picker = new com.codetroopers.betterpickers.timezonepicker.TimeZoneData(getActivity(), timeZoneId, startCalendar.getTimeInMillis());
            timeZone = picker.get(picker.findIndexByTimeZoneIdSlow(timeZoneId));
            timeZoneButton.setText(timeZone.mDisplayName + ", " + timeZone.getGmtDisplayName(getActivity()));

        }
    };

    /**
     * Sets the end time on the end's own day. Example: 09:00–10:00 with the end set to 08:00 is
     * reset to the previous one-hour duration from the start, giving 10:00. validateTimeRange
     * refreshes the end date label.
     */
    private com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener endTimeListener = new com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener() {

        @Override
        public void onTimeSet(com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment radialTimePickerDialog, int hourOfDay, int minute) {

            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCalendar.set(Calendar.MINUTE, minute);
            validateTimeRange(diff);

            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            com.codetroopers.betterpickers.Utils.getPulseAnimator(endTimeView, 0.95F, 1.05F).start();

        }
    };

    /**
     * One row of the delete menu: the label shown, the action code checked when the row is tapped,
     * and the event id.
     */
    class MenuItem2 {
        int actionCode;
        String label;
        String eventId;

        public MenuItem2(String lbl, int actionCode, String eventId) {
            super();
            this.label = lbl;
            this.actionCode = actionCode;
            this.eventId = eventId;
        }
    }

    /**
     * Writes each item's label into the row layout's text1 view. The list is the same one the
     * menu's click handler reads by position.
     */
    class MenuAdapter extends ArrayAdapter<MenuItem2> {
        private ArrayList<MenuItem2> items;

        public MenuAdapter(Context context, int textViewResourceId,
                           ArrayList<MenuItem2> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView txt = (TextView) v.findViewById(android.R.id.text1);
            txt.setText(items.get(position).label);

            return v;
        }

    }

    /**
     * Items of the menu currently shown. The click handler reads the tapped row from this list by
     * position.
     */
    private ArrayList<MenuItem2> menuItems = null;

    /**
     * Copies the edited event into the form and the pickers. Stored times are parsed with the
     * event's zone and then split into fields through a default Calendar. The date is set before
     * the time so the date label can be written first. Recurrence frequency f selects spinner
     * position f + 1, and the weekday mask is decoded bit by bit onto the buttons.
     */
    private void populateFields() {

        if (!TextUtils.isEmpty(event.getName())) {
            activityNameEdit.setText(event.getName());
        } else {
            activityNameEdit.setText("");
        }
        if (!TextUtils.isEmpty(event.getNote())) {
            noteEdit.setText(event.getNote());
            noteEdit.setVisibility(View.VISIBLE);
            // Selecting note position 1 keeps the note field visible through the note spinner
            // listener.
            noteSpinner.setSelection(1, false);
        }
        if (!TextUtils.isEmpty(event.getActivityName())) {
            // Searches by name in list order. If no entry matches, the selection stays where it
            // was.
            for (int i = 0; i < activitySpinner.getAdapter().getCount(); i++) {
                if (((UserActivity) activitySpinner.getAdapter().getItem(i)).getName().equals(event.getActivityName())) {
                    activitySpinner.setSelection(i);
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(event.getRoleName())) {
            for (int i = 0; i < roleSpinner.getAdapter().getCount(); i++) {
                if (((Role) roleSpinner.getAdapter().getItem(i)).getName().equals(event.getRoleName())) {
                    roleSpinner.setSelection(i);
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(event.getStartTime())) {
            Date startDateTime = CommonUtils.parseUtcDateTimeInZone(event.getStartTime(), timeZoneId);
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setTime(startDateTime);
            int year = tempCalendar.get(Calendar.YEAR);
            int month = tempCalendar.get(Calendar.MONTH);
            int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
            int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = tempCalendar.get(Calendar.MINUTE);

            startDatePicker.setPreselectedDate(year, month, day);
            startTimePicker.setStartTime(hour, minute);
            startCalendar.set(year, month, day);
            startDateView.setText(DateFormat.format("EEE", startCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));
            startCalendar.set(Calendar.HOUR_OF_DAY, hour);
            startCalendar.set(Calendar.MINUTE, minute);
            startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
        }
        if (!TextUtils.isEmpty(event.getEndTime())) {
            Date endDateTime = CommonUtils.parseUtcDateTimeInZone(event.getEndTime(), timeZoneId);
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setTime(endDateTime);

            int year = tempCalendar.get(Calendar.YEAR);
            int month = tempCalendar.get(Calendar.MONTH);
            int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
            int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = tempCalendar.get(Calendar.MINUTE);

            endDatePicker.setPreselectedDate(year, month, day);
            endTimePicker.setStartTime(hour, minute);
            endCalendar.set(year, month, day);
            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            endCalendar.set(Calendar.HOUR_OF_DAY, hour);
            endCalendar.set(Calendar.MINUTE, minute);
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
        }
        Recurrence recurrence = event.getRecurrence();
        if (recurrence != null) {
            // Frequencies 0 to 3 select positions 1 to 4; any other value leaves the spinner
            // unchanged.
            switch (recurrence.getFrequency()) {

                case 0:
                    recurrenceSpinner.setSelection(1);

                    break;
                case 1:

                    recurrenceSpinner.setSelection(2);

                    break;

                case 2:
                    recurrenceSpinner.setSelection(3);

                    break;
                case 3:
                    recurrenceSpinner.setSelection(4);

                    break;
            }
            if (!TextUtils.isEmpty(recurrence.getEndDate())) {
                recurrenceEndSpinner.setSelection(1);
                Date recurrenceEndDateTime = CommonUtils.parseUtcDateTimeInZone(recurrence.getEndDate(), timeZoneId);
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTime(recurrenceEndDateTime);

                int year = tempCalendar.get(Calendar.YEAR);
                int month = tempCalendar.get(Calendar.MONTH);
                int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
                int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = tempCalendar.get(Calendar.MINUTE);

                recurrenceEndDatePicker.setPreselectedDate(year, month, day);
                recurrenceEndCalendar.set(year, month, day);
                recurrenceEndButton.setText(DateFormat.format("EEE", recurrenceEndCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(recurrenceEndCalendar.getTime()));
                recurrenceEndCalendar.set(Calendar.HOUR_OF_DAY, hour);
                recurrenceEndCalendar.set(Calendar.MINUTE, minute);

            } else {
                recurrenceEndSpinner.setSelection(0);
            }
            // The buttons are cleared first, so only the stored days end up checked. The mask uses
            // the same bits as the button tags: a mask of 10 (2 | 8) checks Monday and Wednesday.
            clearWeekdays();
            // The weekly test takes the spinner position minus one as the frequency ordinal, the
            // same position-to-frequency order the OK handler uses.
            if ((recurrenceSpinner.getSelectedItemPosition() - 1) == Recurrence.Frequency2.WEEKLY.ordinal()) {
                int wkd = event.getRecurrence().getWeekdays();
                if ((wkd & 2) == 2) { //monday
                    checkWeekdayButton(Calendar.MONDAY);
                }
                if ((wkd & 4) == 4) { //tuesday
                    checkWeekdayButton(Calendar.TUESDAY);
                }
                if ((wkd & 8) == 8) { //wednesday
                    checkWeekdayButton(Calendar.WEDNESDAY);
                }
                if ((wkd & 16) == 16) { //thursday
                    checkWeekdayButton(Calendar.THURSDAY);
                }
                if ((wkd & 32) == 32) { //friday
                    checkWeekdayButton(Calendar.FRIDAY);
                }
                if ((wkd & 64) == 64) { //saturday
                    checkWeekdayButton(Calendar.SATURDAY);
                }
                if ((wkd & 1) == 1) { //sunday
                    checkWeekdayButton(Calendar.SUNDAY);
                }
            }
        }
        // When the edit-all warning is shown, the form scrolls to it. This is skipped while the
        // fragment has no view yet.
        if (errorHeader.getVisibility() == View.VISIBLE) {
            if (getView() != null) {
                ((ScrollView) getView().findViewById(R.id.schedule_presence_scrollview)).scrollTo(0, errorHeader.getTop());
            }
        }


    }

    @Override
    public void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fade window animation is set only when the fragment is shown as a dialog; embedded,
        // it has no dialog window.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        } else {
            return;
        }


    }

    /**
     * Checks that the event's duration fits the recurrence and, for weekly, that occurrences on
     * the checked days cannot overlap; otherwise it shows the matching error and returns false. A
     * recurrence end before the event's end is moved onto that end, which also counts as invalid.
     * With no recurrence it returns true at once and changes nothing.
     */
    private boolean validateRecurrence() {
        boolean valid = true;
        if (recurrenceSpinner.getSelectedItemPosition() == 0) {
            return true;
        }

        // maxDays is the longest allowed duration in days: one for daily and seven for weekly.
        // Monthly and yearly use 0, which turns the length check off because that check also
        // requires maxDays > 0.
        int maxDays = 0, errorMessageId = 0;
        switch (recurrenceSpinner.getSelectedItemPosition()) {

            case 1:
                maxDays = 1;
                errorMessageId = R.string.daily_validation_message;
                break;

            case 2:
                maxDays = 7;
                errorMessageId = R.string.weekly_validation_message;
                break;

            case 3:
                maxDays = 0;
                errorMessageId = R.string.monthly_validation_message;
                break;

            case 4:
                maxDays = 0;
                errorMessageId = R.string.yearly_validation_message;
                break;

            default:
                maxDays = 1000;
                errorMessageId = R.string.button_retry;
                break;
        }


        long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        // Example: a daily event from 09:00 to 09:30 the next day lasts 88,200,000 ms, more than
        // one day's 86,400,000. The end fields are therefore marked and the daily message is
        // shown.
        if (diff > TimeUnit.MILLISECONDS.convert(maxDays, TimeUnit.DAYS) && maxDays > 0) {
            endTimeError.setText(errorMessageId);
            endTimeError.setVisibility(View.VISIBLE);


            endDateView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            endTimeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            endDateView.postInvalidate();


            valid = false;
        } else {
            if ((recurrenceSpinner.getSelectedItemPosition() - 1) == Recurrence.Frequency2.WEEKLY.ordinal()) {

                // Sunday (button 6) is followed by Monday (button 0) of the next week, a pair the
                // loop below does not compare. Checking both is therefore allowed only for events
                // of at most one day.
                if (!(((ToggleButton) weekGroup.getChildAt(0)).isChecked() && ((ToggleButton) weekGroup.getChildAt(6)).isChecked()) || diff <= TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)) {
                    valid = true;
                } else {
                    valid = false;
                    errorMessageId = R.string.weekly_validation_message_overlapping_days;
                }
                if (valid) {
                    // gap grows by one day for each unchecked button after the first checked one,
                    // and is compared with the event length at the next checked button. For
                    // example, with Monday and Wednesday checked, gap reaches 2 days (172,800,000
                    // ms) at Wednesday, so a 49-hour event is rejected as overlapping.
                    long gap = 0;
                    for (int i = 0; i < weekGroup.getChildCount(); i++) {
                        if (((ToggleButton) weekGroup.getChildAt(i)).isChecked()) {
                            if (gap == 0) {
                                gap = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
                            } else {
                                if (diff > gap) {
                                    valid = false;
                                    errorMessageId = R.string.weekly_validation_message_overlapping_days;
                                    break;
                                }
                                gap = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
                            }
                        } else {
                            if (gap > 0) {
                                gap += TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
                            }

                        }
                    }
                }
                if (!valid) {
                    recurrenceError.setVisibility(View.VISIBLE);
                    recurrenceError.setText(errorMessageId);
                }

            } else {
                // Non-weekly recurrences within the length limit clear both recurrence errors and
                // the warning colour on the end fields.
                valid = true;
                recurrenceError.setVisibility(View.GONE);
                endTimeError.setVisibility(View.GONE);

                endDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
                endTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            }
        }
        // Runs for every frequency whenever an end date is chosen, even after a length error.
        if (recurrenceEndSpinner.getSelectedItemPosition() == 1) {
            //comparing to end date of event!
            if (recurrenceEndCalendar.getTime().before(endCalendar.getTime())) {
                recurrenceEndCalendar.clear();
                recurrenceEndCalendar.setTime(endCalendar.getTime());
                recurrenceEndButton.setText(DateFormat.format("EEE", recurrenceEndCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(recurrenceEndCalendar.getTime()));
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Makes sure the end comes after the start; an end equal to the start is out of order too. If
     * not, the end moves to start plus tempDiff, the duration the caller measured before its
     * change, or to start plus five minutes when tempDiff is not positive, and false is returned.
     * Only the end date label is refreshed here; callers refresh the end time label. With a
     * recurrence selected, the result of validateRecurrence is returned instead.
     */
    private boolean validateTimeRange(long tempDiff) {
        boolean valid = true;

        if (endCalendar.getTime().before(startCalendar.getTime()) || endCalendar.getTime().equals(startCalendar.getTime())) {


            if (tempDiff > 0) {
                endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + tempDiff);
            } else {
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.add(Calendar.MINUTE, 5);
            }


            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));


            if (endCalendar.getTime().equals(startCalendar.getTime())) {
                startTimeError.setVisibility(View.VISIBLE);
                startTimeError.setText(getString(R.string.start_and_end_time_the_same_validation_message));
            }
            valid = false;
        } else {
            // When the order is correct, the start error is hidden and all four date and time
            // fields return to the name field's default colour.
            startTimeError.setVisibility(View.GONE);
            endDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            startDateView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            endTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            startTimeView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());


        }


        // with a recurrence, the recurrence check decides the result
        if (recurrenceSpinner.getSelectedItemPosition() > 0) {

            return validateRecurrence();
        }
        return valid;
    }

    /**
     * Requires at least one of activity, role or note and a valid time range. validateTimeRange
     * gets 0, so an end at or before the start becomes start plus five minutes and the form fails.
     * It is called even when the selection check fails, so both kinds of error appear together.
     */
    private boolean validateForm() {
        int selectionValid = 0;

        // All three at position 0 means both placeholders are selected and the note field is
        // hidden.
        if (activitySpinner.getSelectedItemPosition() == 0 && roleSpinner.getSelectedItemPosition() == 0 && noteSpinner.getSelectedItemPosition() == 0) {
            activityRoleError.setText(getString(R.string.schedule_presence_nothing_selected_text));
            activityRoleError.setVisibility(View.VISIBLE);
            setSpinnerErrorTint(true);

            selectionValid = 0;
        } else {
            activityRoleError.setVisibility(View.GONE);


            selectionValid = 1;
            setSpinnerErrorTint(false);
        }

        return validateTimeRange(0) && selectionValid > 0;
    }


    /**
     * Gives the selected text of each enabled spinner the warning colour, or restores the name
     * field's default text colour. Disabled spinners keep whatever colour they had.
     */
    private void setSpinnerErrorTint(boolean error) {
        if (error) {
            if (roleEnabled) {
                TextView textView = (TextView) roleSpinner.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            }
            if (activityEnabled) {
                TextView textView = (TextView) activitySpinner.getSelectedView().findViewById(android.R.id.text1);

                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            }
            if (noteEnabled) {
                TextView textView = (TextView) noteSpinner.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_warning));
            }
        } else {
            if (roleEnabled) {
                TextView textView = (TextView) roleSpinner.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            }
            if (activityEnabled) {
                TextView textView = (TextView) activitySpinner.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            }
            if (noteEnabled) {
                TextView textView = (TextView) noteSpinner.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(activityNameEdit.getTextColors().getDefaultColor());
            }
        }
    }

    /**
     * Lists the given roles after a placeholder named NO_ROLE_SET, whose description says the role
     * is left unchanged. Both the closed view and the drop-down show each role's description.
     */
    public static class RoleAdapter extends ArrayAdapter<com.evrizo.mobile.android.Role> {

        public RoleAdapter(Context context, int resource, Collection<com.evrizo.mobile.android.Role> roles) {
            super(context, resource);
            LinkedList<Role> list = new LinkedList<>(roles);
            list.add(0, new com.evrizo.mobile.android.Role("NO_ROLE_SET", getContext().getString(R.string.do_not_change_role)));
            addAll(list);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_view_spinner_dropdown_item, null);
            }
            Role role = super.getItem(position);

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(role.getDescription());
            // 10 dp of vertical padding, converted to pixels for the screen density: 20 px at a
            // density of 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getContext().getResources().getDisplayMetrics());
            convertView.setPadding(convertView.getPaddingLeft(), padding,
                    convertView.getPaddingRight(), padding);


            return convertView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_view_spinner_item, null);
            }
            Role role = super.getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(role.getDescription());

            // The closed spinner pulses briefly when it shows a real role, but not for the
            // placeholder.
            if (!"NO_ROLE_SET".equals(role.getName())) {
                com.nineoldandroids.animation.ObjectAnimator scaleX = com.codetroopers.betterpickers.Utils.getPulseAnimator(convertView, 0.95f, 1.05f);
                scaleX.setDuration(100L);
                scaleX.start();
            }
            return convertView;
        }
    }

    /**
     * Lists the given activities after a NO_ACTIVITY_SET placeholder. Real activities show a green
     * or red presence icon, depending on whether they are active.
     */
    public static class ActivityAdapter extends ArrayAdapter<com.evrizo.mobile.android.UserActivity> {

        public ActivityAdapter(Context context, int resource, Collection<com.evrizo.mobile.android.UserActivity> activities) {
            super(context, resource);
            LinkedList<UserActivity> list = new LinkedList<>(activities);
            list.add(0, new com.evrizo.mobile.android.UserActivity("NO_ACTIVITY_SET", getContext().getString(R.string.do_not_change_acticity), false));
            addAll(list);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            UserActivity activity = super.getItem(position);

            // The placeholder always gets a freshly inflated row, because a recycled row may still
            // carry an activity's icon and this method sets icons only for real activities.
            if (convertView == null || "NO_ACTIVITY_SET".equals(activity.getName())) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_view_spinner_dropdown_item, null);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(activity.getDescription());
            if (!"NO_ACTIVITY_SET".equals(activity.getName())) {
                if (activity.isActive()) {
                    ((TextView) convertView.findViewById(android.R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);

                } else {
                    ((TextView) convertView.findViewById(android.R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);

                }

                ((TextView) convertView.findViewById(android.R.id.text1)).setCompoundDrawablePadding(8);
            }
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getContext().getResources().getDisplayMetrics());
            convertView.setPadding(convertView.getPaddingLeft(), padding,
                    convertView.getPaddingRight(), padding);

            return convertView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_view_spinner_item, null);
            }

            UserActivity a = super.getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(a.getDescription());

            if (a.isActive()) {
                ((TextView) convertView.findViewById(android.R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
            } else if (!a.isActive()) {
                ((TextView) convertView.findViewById(android.R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
            }
            // The placeholder's icon is cleared after the active/inactive branch may have set one,
            // since the row may be recycled.
            if ("NO_ACTIVITY_SET".equals(a.getName())) {
                ((TextView) convertView.findViewById(android.R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (!"NO_ACTIVITY_SET".equals(a.getName())) {
                com.nineoldandroids.animation.ObjectAnimator scaleX = com.codetroopers.betterpickers.Utils.getPulseAnimator(convertView, 0.95f, 1.05f);
                scaleX.setDuration(100L);
                scaleX.start();
            }


            return convertView;
        }
    }

    /**
     * Makes the view visible before the animation grows its height, so the growth can be seen.
     */
    private void showViewAnimated(View view, ValueAnimator anim) {
        view.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Animates the view's height from its current value down to zero and hides it only when the
     * animation ends, so the space is freed after the collapse.
     */
    private void collapseView(final ViewGroup view) {

        ValueAnimator anim = ViewUtils.animateHeight(view, view.getHeight(), 0);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        anim.start();


    }

    /**
     * Touching any of the three spinners hides the keyboard. Returning false leaves the touch to
     * the spinner, so it still opens.
     */
    private void setupKeyboardHiding() {

        activitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                return false;
            }
        });
        roleSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                return false;
            }
        });
        noteSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Asks for confirmation and names the event in quotes when it has a name. On confirm it
     * reports result code 2 with the event's presence id and a startDateKey extra, then dismisses
     * this dialog. The extra holds the event's start time, or an empty string when the type
     * upper-cases to INTERNAL.
     */
    private void confirmDelete() {


        String text2 = getString(R.string.schedule_presence_delete_confirmation);


        String name = "";
        if (!TextUtils.isEmpty(event.getName())) {
            name = event.getName();
            text2 += " \"" + name + "\"?";

        } else {
            text2 += "?";
        }
        new AlertDialog.Builder(getActivity()).setMessage(text2).setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent resultIntent = new Intent();
                String eventId = event.getPresenceId();
                String phoneNumber = "";
                if (!event.getType().toUpperCase(Locale.getDefault()).equals("INTERNAL")) {
                    phoneNumber = event.getStartTime();
                }
                resultIntent.putExtra(PresenceScheduleFragment.presenceIdKey, eventId);
                resultIntent.putExtra(PresenceScheduleFragment.startDateKey, phoneNumber);

                getTargetFragment().onActivityResult(getTargetRequestCode(), 2, resultIntent);
                dismiss();
            }
        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds a menu for the event: a delete-all entry (code 100) for a recurring event or a single
     * delete entry (code 104) otherwise, followed by cancel (code 103). Both delete codes lead to
     * confirmDelete, and cancel only closes the menu. The delete button calls this only for
     * recurring events.
     */
    private void showEventMenu(PresenceEvent event) {

        String eventId = event.getPresenceId();
        menuItems = new ArrayList<>();
        if (event.getRecurrence() != null) {
            menuItems.add(new MenuItem2(getString(R.string.schedule_item_menu_delete_all), 100, eventId));

        } else {
            menuItems.add(new MenuItem2(getString(R.string.schedule_item_menu_delete), 104, eventId));
        }

        menuItems.add(new MenuItem2(getString(R.string.button_cancel), 103, eventId));


        MenuAdapter adapter = new MenuAdapter(getActivity(), android.R.layout.select_dialog_item, menuItems);

        new AlertDialog.Builder(getActivity())
                .setTitle(event.getName())
                .setAdapter(adapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int item) {
                                MenuItem2 selectedItem = menuItems
                                        .get(item);

                                if (selectedItem.actionCode == 103) {
                                    dialog.dismiss();
                                } else if (selectedItem.actionCode == 100) {
                                    dialog.dismiss();
                                    confirmDelete();

                                } else if (selectedItem.actionCode == 101) {

                                    dialog.dismiss();
                                    return;
                                } else if (selectedItem.actionCode == 104) {

                                    dialog.dismiss();
                                    confirmDelete();

                                }
                            }

                        }).show();
    }

    private static SchedulePresenceDialog sInstance = null;

    // maps a Calendar day of week to its button; the buttons start on Monday
    private void checkWeekdayButton(int day) {
        // Values outside Calendar.SUNDAY to Calendar.SATURDAY (1 to 7) are ignored.
        if (!(day >= 1 && day <= 7)) {
            return;
        }
        switch (day) {
            case Calendar.SUNDAY:
                ((ToggleButton) weekGroup.getChildAt(6)).setChecked(true);
                break;

            case Calendar.MONDAY:
                ((ToggleButton) weekGroup.getChildAt(0)).setChecked(true);
                break;
            case Calendar.TUESDAY:
                ((ToggleButton) weekGroup.getChildAt(1)).setChecked(true);
                break;

            case Calendar.WEDNESDAY:
                ((ToggleButton) weekGroup.getChildAt(2)).setChecked(true);
                break;

            case Calendar.THURSDAY:
                ((ToggleButton) weekGroup.getChildAt(3)).setChecked(true);
                break;
            case Calendar.FRIDAY:
                ((ToggleButton) weekGroup.getChildAt(4)).setChecked(true);
                break;

            case Calendar.SATURDAY:
                ((ToggleButton) weekGroup.getChildAt(5)).setChecked(true);
                break;

            default:
                break;
        }

    }

    /**
     * Unchecks every weekday button; callers then check the start's weekday or the stored mask.
     */
    private void clearWeekdays() {
        for (int i = 0; i < weekGroup.getChildCount(); i++) {

            ((ToggleButton) weekGroup.getChildAt(i)).setChecked(false);

        }
    }

    /**
     * Adds 30 minus (minute mod 30) minutes, so the time always moves forward by 1 to 30 minutes
     * and lands on :00 or :30. Seconds and milliseconds are kept. Examples: 10:10 becomes 10:30,
     * 10:45 becomes 11:00, and 10:30 becomes 11:00. The Calendar passed in is itself modified and
     * returned.
     */
    private Calendar roundUpToHalfHour(Calendar calendarInstance) {
        int tempMin = calendarInstance.get(Calendar.MINUTE);
        int remainder = tempMin % 30;
        calendarInstance.add(Calendar.MINUTE, 30 - remainder);
        return calendarInstance;
    }


}
