/*
 * Binds one UserActivity row into a data-binding layout and makes this holder the row's widget
 * model, so the binding can query note and icon state and start an update. A presence change can
 * be applied straight away with no end time, or after a date picker and then a time picker, with
 * an end time. Both paths build an Intent with the same three extras, pass it directly to
 * PresenceManager.updateFromIntent and then finish the host activity. The date listener fills in
 * the day in the shared calendar field, and the time listener then fills in the time of day.
 */
package com.evrizo.mobile.android.widgets;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.PresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.binding.UserActivityBaseBinding;
import com.evrizo.mobile.android.log.Logger2;

import java.util.Calendar;

public class PresenceActionHolder extends RecyclerView.ViewHolder {

    /**
     * The bound UserActivity is read by every getter and action below, so bindActivity must run
     * before any of them.
     */
    private UserActivityBaseBinding contactModel;
    private AppCompatActivity activity;
    /**
     * Replaced on each showTimePicker call and changed by both picker listeners, first the date
     * fields and then the time fields.
     */
    private Calendar calendar;
    private RadialTimePickerDialogFragment timePicker;
    private CalendarDatePickerDialogFragment datePicker;

    public PresenceActionHolder(UserActivityBaseBinding model, AppCompatActivity activity) {
        super(model.getRoot());
        this.contactModel = model;
        this.activity = activity;
    }

    /**
     * Sets the item and then exposes this holder to the binding as its widget model.
     */
    public void bindActivity(UserActivity item) {
        contactModel.setUserActivity(item);
        contactModel.setWidgetModel(this);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so neither counts as a note.
     */
    public boolean hasNote() {
        return !TextUtils.isEmpty(contactModel.getUserActivity().getNote());
    }

    /**
     * Green when the activity is active, red otherwise, loaded through the row view's context.
     */
    public Drawable getPresenceIcon() {
        if(contactModel.getUserActivity().isActive())
            return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_green);
        else
            return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_red);
    }


    /**
     * "never" in set_timed means the activity is set with no end time, unlike the formatted end
     * time sent by the time picker path.
     */
    public void applyStatus() {
        Intent intent = new Intent(PresenceManager.updatePresenceIntent);
        intent.putExtra("set_act", contactModel.getUserActivity().getName());
        intent.putExtra("set_timed", "never");
        intent.putExtra("set_availability", contactModel.getUserActivity().isActive());
        intent.setPackage("com.evrizo.mobile.android.uno");
        PresenceManager.getInstance().updateFromIntent(intent);
        // Closes the host activity after a single choice.
        activity.finish();
    }

    public void showTimePicker() {
        Logger2.error("click", "timed");
        // Starts at the current instant. Only the date and the hour, minute and second are
        // overwritten later, so milliseconds keep their current value.
        calendar = Calendar.getInstance();
        timePicker = new RadialTimePickerDialogFragment();
        timePicker.setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {


            @Override
            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                Intent intent = new Intent(PresenceManager.updatePresenceIntent);
                intent.putExtra("set_act", contactModel.getUserActivity().getName());
                // Example: day d picked, then 14:30, gives d at 14:30:00, formatted by
                // CommonUtils.formatUtcDateTime.
                intent.putExtra("set_timed", CommonUtils.formatUtcDateTime(calendar.getTime()));
                intent.putExtra("set_availability", contactModel.getUserActivity().isActive());
                intent.setPackage("com.evrizo.mobile.android.uno");
                PresenceManager.getInstance().updateFromIntent(intent);
                activity.finish();
            }
        });
        // A separate calendar seeds the picker with the current hour and minute, because the
        // shared calendar is changed by the listeners.
        final Calendar calendarAll = Calendar.getInstance();
        timePicker.setStartTime(calendarAll.get(Calendar.HOUR_OF_DAY), calendarAll.get(Calendar.MINUTE));
        // Follows the device's 12- or 24-hour setting.
        if (DateFormat.is24HourFormat(activity)) {
            timePicker.setForced24hFormat();
        } else {
            timePicker.setForced12hFormat();
        }
        datePicker = new CalendarDatePickerDialogFragment();
        // The date is picked first, then the time picker is shown
        datePicker.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // Only the date fields change here. Hour and minute come from the time picker.
                calendar.set(year, monthOfYear, dayOfMonth);
                timePicker.show(activity.getSupportFragmentManager(), "hello");
            }
        });
        // Both dialogs use the same light or dark theme, chosen by the activity background.
        if (CommonUtils.isBackgroundLight(activity)) {
            datePicker.setThemeLight();
            timePicker.setThemeLight();
        } else {
            datePicker.setThemeDark();
            timePicker.setThemeDark();
        }
        datePicker.show(activity.getSupportFragmentManager(), "hello");
    }

    /**
     * Returns an empty label for every row.
     */
    public String getLabel() {
        return "";
    }
}
