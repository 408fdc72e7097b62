/*
 * Shows a dialog where the user picks when a presence activity ends: at a chosen date and time,
 * until the next workday, or never. It can also pick an activity, an availability state and a call
 * diversion. Values from the fragment arguments seed the initial state. The shared endCalendar is
 * read and changed by the date and time picker listeners and then formatted by the OK handler.
 * Preference feature flags decide which sections are shown. OK and Cancel dismiss the dialog and
 * send a result Intent to the target fragment through onActivityResult, with result code 1 for OK
 * and 2 for Cancel.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ExpiryTimeDialogFragment extends ThemedDialogFragment {

  private RadioButton setEndTimeRadio;
  private RadioButton untilNextWorkdayRadio;
  private RadioButton neverEndsRadio;

  private Spinner activitySpinner;
  private Spinner availabilitySpinner;
  private Spinner diversionSpinner;
  private EditText diversionNumberEdit;

  private TextView endDateView;
  private TextView endTimeView;

  /**
   * End date and time being edited; null until onCreateView fills it from the expiry_time argument
   * or a rounded default, after which both pickers change it in place.
   */
  private Calendar endCalendar = null;
  /**
   * Raw expiry_time argument, parsed as a UTC date-time; "never", null or empty selects the
   * never-ends option instead.
   */
  String expiryTime = null;
  private String activityId = null;
  /**
   * Maps to the availability spinner: true is position 0, false is position 1.
   */
  private boolean availability = true; // available
  private String diversionNumber = null;
  private boolean contactsPresence = false;

  private RadialTimePickerDialogFragment timePicker;
  private CalendarDatePickerDialogFragment datePicker;

  private View okButton;
  private View cancelButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.set_presence_end_time_layout, container, false);

    untilNextWorkdayRadio = (RadioButton) contentView.findViewById(R.id.until_next_workday_checkbox);
    neverEndsRadio = (RadioButton) contentView.findViewById(R.id.activity_never_ends_checkbox);
    setEndTimeRadio = (RadioButton) contentView.findViewById(R.id.activity_set_end_time_checkbox);

    okButton = contentView.findViewById(R.id.ok_button);
    cancelButton = contentView.findViewById(R.id.cancel_button);
    endDateView = (TextView) contentView.findViewById(R.id.end_date_spinner);
    endTimeView = (TextView) contentView.findViewById(R.id.end_time_spinner);

    // A throwaway EditText is made only to borrow the theme's default text colour, so the date and
    // time labels look like editable fields.
    final EditText editText = new EditText(getActivity());
    endDateView.setTextColor(editText.getTextColors().getDefaultColor());
    endTimeView.setTextColor(editText.getTextColors().getDefaultColor());

    // getArguments() is dereferenced directly, so the caller must supply an arguments bundle.
    Bundle bundle = getArguments();
    expiryTime = bundle.getString("expiry_time");
    contactsPresence = bundle.getBoolean("contacts_presence", false);
    if (bundle.containsKey("activity_id")) {
      activityId = bundle.getString("activity_id");
    }
    if (bundle.containsKey("availability")) {
      availability = bundle.getBoolean("availability");
    }
    if (bundle.containsKey("diversion_number")) {
      diversionNumber = bundle.getString("diversion_number");
    }

    if ("never".equals(expiryTime) || TextUtils.isEmpty(expiryTime)) {
      setEndTimeRadio.setChecked(false);
      untilNextWorkdayRadio.setChecked(false);
      neverEndsRadio.setChecked(true);
    }
    else {
      // The UTC string becomes a Date, and the Calendar then presents it in the device's local
      // time zone for the pickers and labels.
      Date selectedDateTime = CommonUtils.parseUtcDateTime(expiryTime);
      endCalendar = Calendar.getInstance();
      endCalendar.setTime(selectedDateTime);


      setEndTimeRadio.setChecked(true);
      untilNextWorkdayRadio.setChecked(false);
      neverEndsRadio.setChecked(false);
    }

    // Default end time when none was given. Example: at 10:07:30 rounding gives 10:30:30, then
    // seconds are zeroed to 10:30:00; that is more than 300 s away, so it stays. At 10:27:00 it
    // becomes 10:30:00, only 180 s away, so five minutes are added, giving 10:35:00.
    if (endCalendar == null) {
      endCalendar = Calendar.getInstance();
      endCalendar = roundToNextHalfHour(endCalendar);
      endCalendar.set (Calendar.SECOND, 0);
      // Gap in whole seconds from a fresh "now"; milliseconds are not cleared, so this gap can be
      // slightly off a round number.
      if (((endCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000L) < 300) {
        endCalendar.add(Calendar.MINUTE, 5);
      }
    }

    // Both pickers are preloaded from endCalendar here, and again each time a label is tapped,
    // since the user may have changed it in between.
    datePicker = new CalendarDatePickerDialogFragment();
    datePicker.setOnDateSetListener(dateListener);
    datePicker.setPreselectedDate(endCalendar.get (Calendar.YEAR),
      endCalendar.get (Calendar.MONTH),
      endCalendar.get (Calendar.DAY_OF_MONTH));

    timePicker = new RadialTimePickerDialogFragment();
    timePicker.setStartTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
    timePicker.setOnTimeSetListener(timeListener);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent data = new Intent();

        Bundle bundle = new Bundle();
        // Exactly one selected_option is written when one radio is checked; if none is checked the
        // key is absent. Only set_end_time carries expiry_time (endCalendar formatted as UTC) and
        // the expiry_time_changed flag.
        if (untilNextWorkdayRadio.isChecked()) {
          bundle.putString("selected_option", "until_next");
        }
        else if (neverEndsRadio.isChecked()) {
          bundle.putString("selected_option", "never");
        }
        else if (setEndTimeRadio.isChecked()) {
          bundle.putString("selected_option", "set_end_time");
          bundle.putBoolean("expiry_time_changed", true);
          bundle.putString("expiry_time", CommonUtils.formatUtcDateTime(endCalendar.getTime()));
        }

        // Availability is returned only while the feature flag is on; positions 0 and 1 map to
        // true and false, and any other position adds nothing.
        if (Preferences.getInstance().getBoolean(SettingKey.FeatureAvailabilityOverride, false)) {
          if (availabilitySpinner != null) {
            if (availabilitySpinner.getSelectedItemPosition() == 0) {
              bundle.putBoolean("availability", true);
            }
            else if (availabilitySpinner.getSelectedItemPosition() == 1) {
              bundle.putBoolean("availability", false);
            }
          }
        }

        // While the diversion feature is on, the option index is always returned, even if
        // contactsPresence hid the section; the number is returned only for position 2.
        if (Preferences.getInstance().getBoolean(SettingKey.FeatureDiversion, false)) {
          bundle.putInt("diversion_option", diversionSpinner.getSelectedItemPosition());
          if (diversionSpinner.getSelectedItemPosition() == 2) {
            bundle.putString("diversion_number",diversionNumberEdit.getText().toString());
          }
        }

        UserActivity selectedActivity = getSelectedActivity();
        if (selectedActivity != null) {
          // The activity is identified by its name, the same value findPosition matches when the
          // dialog is reopened with activity_id.
          bundle.putString("activity_id", selectedActivity.getName());
        }

        data.putExtras(bundle);
        // The caller must have set a target fragment and request code, because results go straight
        // to getTargetFragment() instead of through a fragment manager.
        dismiss();
        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, data);
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent data = new Intent();
        dismiss();
        getTargetFragment().onActivityResult(getTargetRequestCode(), 2, data);
      }
    });

    // Tapping the time label switches to set-end-time mode and opens the radial picker at the
    // current hour and minute of endCalendar.
    endTimeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setEndTimeRadio.setChecked(true);
        untilNextWorkdayRadio.setChecked(false);
        neverEndsRadio.setChecked(false);
        if (endCalendar == null) {
          endCalendar = Calendar.getInstance();
        }

        timePicker.setStartTime(endCalendar.get (Calendar.HOUR_OF_DAY), endCalendar.get (Calendar.MINUTE));
        timePicker.show(getFragmentManager(), "end_time");
      }
    });

    endDateView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setEndTimeRadio.setChecked(true);
        untilNextWorkdayRadio.setChecked(false);
        neverEndsRadio.setChecked(false);
        if (endCalendar == null) {
          endCalendar = Calendar.getInstance();
        }
        datePicker.setPreselectedDate(endCalendar.get(Calendar.YEAR),
          endCalendar.get (Calendar.MONTH),
          endCalendar.get (Calendar.DAY_OF_MONTH));
        datePicker.show(getFragmentManager(), "end_date");
      }
    });

    // The time uses the device's 12/24-hour setting; the date label is the short weekday, a comma,
    // then the locale's medium date, the same format the date listener uses.
    endTimeView.setText(android.text.format.DateFormat.getTimeFormat(
      getActivity()).format(endCalendar.getTime()));
    endDateView.setText(android.text.format.DateFormat.format("EEE", endCalendar.getTime()) + ", "
      + android.text.format.DateFormat.getMediumDateFormat(getActivity())
      .format(endCalendar.getTime()));

    // Each whole row forwards taps to its radio button; performClick checks it and fires its
    // checked-change listener.
    contentView.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setEndTimeRadio.performClick();
      }
    });
    contentView.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        untilNextWorkdayRadio.performClick();
      }
    });
    contentView.findViewById(R.id.RadioLayout3).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        neverEndsRadio.performClick();
      }
    });

    // The three radios are kept mutually exclusive here by hand: checking one unchecks the other
    // two. Unchecking does nothing, so the change never cascades.
    setEndTimeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          untilNextWorkdayRadio.setChecked(false);
          neverEndsRadio.setChecked(false);
        }
      }
    });

    untilNextWorkdayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          setEndTimeRadio.setChecked(false);
          neverEndsRadio.setChecked(false);
        }
      }
    });

    neverEndsRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          untilNextWorkdayRadio.setChecked(false);
          setEndTimeRadio.setChecked(false);
        }
      }
    });

    // Feature flags set the visibility of optional sections each time the view is created, in both
    // directions.
    if (!Preferences.getInstance().getBoolean(SettingKey.FeaturePresenceUntilNextWorkingDay, false)) {
      contentView.findViewById(R.id.RadioLayout2).setVisibility(View.GONE);
    }
    else {
      contentView.findViewById(R.id.RadioLayout2).setVisibility(View.VISIBLE);
    }

    if (!Preferences.getInstance().getBoolean(SettingKey.FeatureAvailabilityOverride, false)) {
      contentView.findViewById(R.id.availability_header).setVisibility(View.GONE);
      contentView.findViewById(R.id.availability_layout).setVisibility(View.GONE);
    }
    else {
      contentView.findViewById(R.id.availability_header).setVisibility(View.VISIBLE);
      contentView.findViewById(R.id.availability_layout).setVisibility(View.VISIBLE);
    }

    if (!Preferences.getInstance().getBoolean(SettingKey.FeatureDiversion, false)) {
      contentView.findViewById(R.id.call_diverstion_header).setVisibility(View.GONE);
      contentView.findViewById(R.id.diversion_number_layout).setVisibility(View.GONE);
    }
    else {
      contentView.findViewById(R.id.call_diverstion_header).setVisibility(View.VISIBLE);
      contentView.findViewById(R.id.diversion_number_layout).setVisibility(View.VISIBLE);
    }

    diversionSpinner = (Spinner) contentView.findViewById(R.id.diversion_options_spinner);
    availabilitySpinner = (Spinner) contentView.findViewById(R.id.availability_spinner);
    activitySpinner = (Spinner) contentView.findViewById(R.id.activity_spinner);

    // One adapter is built over the activities from UserConfigManager; its items are UserActivity
    // objects, and the spinner listeners cast to that type.
    ActivitySpinnerAdapter adapter = new ActivitySpinnerAdapter(
      getActivity(), android.R.layout.simple_spinner_item, UserConfigManager.getInstance().getActivities());

    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    activitySpinner.setAdapter(adapter);
    // findPosition falls back to position 0 when no activity has the given name.
    if (!TextUtils.isEmpty(activityId)) {
      activitySpinner.setSelection(adapter.findPosition(activityId));
    }

    // When the chosen activity's name differs from activityId, activityId is cleared and
    // availability follows the activity: active selects 0, inactive selects 1. The first callback
    // for the preselected item matches, so an incoming availability survives. Once activityId is
    // null, every later pick resyncs availability.
    activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (activitySpinner.getSelectedView() != null) {
          UserActivity activity = (UserActivity)activitySpinner.getAdapter().getItem(i);
          if (!TextUtils.equals(activityId, activity.getName())) {
            activityId = null;

            if (activity != null) {
              if (activity.isActive()) {
                availabilitySpinner.setSelection(0);
              }
              else {
                availabilitySpinner.setSelection(1);
              }
            }
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
    // Recolours the icon on the selected activity view, green for position 0 and red for 1. It is
    // skipped only while activityId is still set and the position equals the incoming
    // availability, which is the initial state; otherwise activityId is cleared.
    availabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (activitySpinner != null && activitySpinner.getSelectedView() != null) {
          int index = availability ? 0 : 1;
          if (activityId == null || i != index) {
            activityId = null;
            TextView textView = (TextView) activitySpinner.getSelectedView().findViewById(R.id.text1);
            if (i == 0) {
              textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
            } else if (i == 1) {
              textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
            }
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
    // Positions 0 and 1 hide the number field and enable OK. Position 2 shows the field and
    // enables OK only for a valid phone number; a disabled OK is drawn at half alpha.
    diversionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (i == 0) {
          diversionNumberEdit.setEnabled(false);
          diversionNumberEdit.setVisibility(View.GONE);
          okButton.setEnabled(true);
          okButton.setAlpha(1.0f);
        }
        else if (i == 1) {
          diversionNumberEdit.setEnabled(false);
          diversionNumberEdit.setVisibility(View.GONE);
          okButton.setEnabled(true);
          okButton.setAlpha(1.0f);
        }
        else if (i == 2) {
          diversionNumberEdit.setEnabled(true);
          diversionNumberEdit.setVisibility(View.VISIBLE);
          if (CommonUtils.isPhoneNumberValid(diversionNumberEdit.getText().toString())) {
            okButton.setEnabled(true);
            okButton.setAlpha(1.0f);
          }
          else {
            okButton.setEnabled(false);
            okButton.setAlpha(0.5f);
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // Initial availability position comes from the argument; the listener above reacts to it once
    // the selection is dispatched.
    if (availability) {
      availabilitySpinner.setSelection(0);
    }
    else {
      availabilitySpinner.setSelection(1);
    }

    diversionNumberEdit = (EditText) contentView.findViewById(R.id.diversion_number_edittext);
    // A non-empty incoming diversion number selects the number option (position 2) and prefills
    // the field.
    if (!TextUtils.isEmpty(diversionNumber)) {
      diversionSpinner.setSelection(2);
      diversionNumberEdit.setText(diversionNumber);
    }
    else {
      diversionSpinner.setSelection(0);
    }

    // The number is checked again after every edit, and OK is enabled or disabled with the same
    // half-alpha convention.
    diversionNumberEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (CommonUtils.isPhoneNumberValid(editable.toString())) {
          okButton.setEnabled(true);
          okButton.setAlpha(1.0f);
        }
        else {
          okButton.setEnabled(false);
          okButton.setAlpha(0.5f);
        }
      }
    });

    // Runs after the feature-flag block, so a contacts presence hides the diversion section even
    // when diversion is enabled.
    if (contactsPresence) {
      contentView.findViewById(R.id.diversion_number_layout).setVisibility(View.GONE);
      contentView.findViewById(R.id.call_diverstion_header).setVisibility(View.GONE);
    }

    // Picker themes follow the host activity's background brightness.
    if (CommonUtils.isBackgroundLight(getActivity())) {
      datePicker.setThemeLight();
      timePicker.setThemeLight();
    }
    else {
      datePicker.setThemeDark();
      timePicker.setThemeDark();
    }

    return contentView;
  }

  /**
   * Returns the spinner's current UserActivity, or null when the spinner is missing or has no
   * items.
   */
  private UserActivity getSelectedActivity() {
    if (activitySpinner != null && activitySpinner.getCount() > 0) {
      return (UserActivity) activitySpinner.getSelectedItem();
    }
    return null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // getDialog() is null when the fragment is not shown as a dialog, and then there is no window
    // to animate.
    if (getDialog() == null) {
      return;
    }
    getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Changes and returns the same Calendar, always moving it forward 1 to 30 minutes to the next
   * :00 or :30. Example: 10:45 gives an offset of 15 and becomes 11:00; 10:30 gives 30 and becomes
   * 11:00. Seconds are left to the caller.
   */
  private Calendar roundToNextHalfHour(Calendar date) {
    final int minutes = date.get(Calendar.MINUTE);
    final int offset = 30 - (minutes % 30);
    date.add(Calendar.MINUTE, offset);

    return date;
  }

  private CalendarDatePickerDialogFragment.OnDateSetListener dateListener =
    new CalendarDatePickerDialogFragment.OnDateSetListener() {
      @Override
      public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        if (endCalendar == null) {
          endCalendar = Calendar.getInstance();
        }
        // Sets only year, month and day; the hour and minute chosen earlier are kept. monthOfYear
        // is zero-based, as Calendar expects.
        endCalendar.set(year, monthOfYear, dayOfMonth);
        endDateView.setText(android.text.format.DateFormat.format("EEE", endCalendar.getTime()) + ", "
            + android.text.format.DateFormat.getMediumDateFormat(getActivity())
            .format(endCalendar.getTime()));

        // A brief scale pulse on the label signals that the value changed.
        com.codetroopers.betterpickers.Utils.getPulseAnimator(endDateView, 0.95f, 1.05f).start();
      }
    };


  private RadialTimePickerDialogFragment.OnTimeSetListener timeListener =
    new RadialTimePickerDialogFragment.OnTimeSetListener() {
      @Override
      public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        if (endCalendar == null) {
          endCalendar = Calendar.getInstance();
        }
        // Only the time fields change, so the picked date stays; seconds are zeroed to match the
        // default end time.
        endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        endCalendar.set(Calendar.MINUTE, minute);
        endCalendar.set (Calendar.SECOND, 0);

        endTimeView.setText(android.text.format.DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
        com.codetroopers.betterpickers.Utils.getPulseAnimator(endTimeView, 0.95f, 1.05f).start();
      }
    };

  /**
   * Spinner adapter for UserActivity items. It keeps its own ArrayList copy for getItem and
   * getActivityAt, while the base class holds an equal list from addAll; both come from the same
   * collection in the same order.
   */
  public class ActivitySpinnerAdapter extends ArrayAdapter {

    private ArrayList<UserActivity> activities;
    private Context context;

    public ActivitySpinnerAdapter(Context context, int textViewResourceId, Collection<UserActivity> objects) {
      super(context, textViewResourceId);
      this.context = context;
      activities = new ArrayList<UserActivity>(objects);

      List<UserActivity> list = new LinkedList<>(objects);
      addAll(list);
    }

    /**
     * Linear search by activity name, returning the first match or 0 if none; the argument must
     * not be null.
     */
    public int findPosition(String activity) {
      for (int i = 0; i < getCount(); i++) {
        if (activity.equals(getActivityAt(i).getName())) {
          return i;
        }
      }
      return 0;
    }

    /**
     * Reads the private copy; i must be within range whenever the adapter is non-empty.
     */
    public UserActivity getActivityAt(int i) {
      if (getCount() > 0) {
        return activities.get(i);
      }
      return null;
    }

    @Override
    public Object getItem(int position) {
      return getActivityAt(position);
    }

    /**
     * The NO_ACTIVITY_SET placeholder always gets a freshly inflated view without a presence icon,
     * so a recycled row never carries a leftover icon. Every row gets 10 dp of vertical padding;
     * at density 2.0 that is 20 px.
     */
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
      UserActivity activity = (UserActivity) super.getItem(position);

      if (view == null || "NO_ACTIVITY_SET".equals(activity.getName())) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.spinner_custom_selected_layout, null);
      }
      ((TextView) view.findViewById(R.id.text1)).setText(activity.getDescription());

      if (!"NO_ACTIVITY_SET".equals(activity.getName())) {
        if (activity.isActive()) {
          ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
        }
        else {
          ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
        }
      }

      int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
      view.setPadding(view.getPaddingLeft(), pixels, view.getPaddingRight(), pixels);

      return view;
    }

    /**
     * Closed-spinner view: shows the description and a green or red icon from the activity's
     * active state, and hides the second text line.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.spinner_custom_selected_layout, null);
      }

      UserActivity activity = (UserActivity) super.getItem(position);
      ((TextView) view.findViewById(R.id.text1)).setText(activity.getDescription());
      if (activity.isActive()) {
        ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
      }
      else if (!activity.isActive()) {
        ((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
      }
      view.findViewById(R.id.text2).setVisibility(View.GONE);

      return view;
    }
  }

}
