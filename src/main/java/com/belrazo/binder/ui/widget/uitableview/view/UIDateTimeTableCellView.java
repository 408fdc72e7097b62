/*
 * A table cell that edits one held Date through two labels, one for the date and one for the time.
 * Each label opens a material picker dialog. onClick seeds the matching dialog from the current
 * date and shows it through the activity's fragment manager. The dialog calls back onDateSet or
 * onTimeSet, which merge the picked fields into date, redraw that label and notify the optional
 * cell listener. setTimeInMillis must run before any label is tapped, because onClick and both
 * callbacks feed date to Calendar.setTime. setMinDateTime bounds the earliest selectable day and,
 * on that same day, the earliest time.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;



public class UIDateTimeTableCellView extends AbsUITableCellView implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Set from the constructor's context, so the cell must be built with an Activity or the cast
     * throws ClassCastException; its fragment manager hosts both pickers.
     */
    private Activity activity;

    /**
     * Receives the picked year, month and day; month is zero-based, as in Calendar.
     */
    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Receives the hour and the minute after onTimeSet rounds the minute up, so the hour can reach
     * 24 when 23:56 rounds up.
     */
    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }


    private TextView titleView;
    private TextView dateView;
    private TextView timeView;
    /**
     * The value being edited; it stays null until setTimeInMillis is called.
     */
    private Date date;
    /**
     * Kept so that onDateSet can recompute the time picker's minimum after the chosen day changes.
     */
    private Date minDateTime;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private OnDateSetListener dateSetListener;
    private OnTimeSetListener timeSetListener;

    public UIDateTimeTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        activity = (Activity) context;
    }

    public void setOnDateSetListener(OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    public void setOnTimeSetListener(OnTimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }

    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);
        titleView.setEnabled(isEnable);
        dateView.setEnabled(isEnable);
        timeView.setEnabled(isEnable);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.btn_date);
        dateView.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.btn_time);
        timeView.setOnClickListener(this);
        datePickerDialog = new DatePickerDialog();
        timePickerDialog = new TimePickerDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_date_time;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public Date getDate() {
        return date;
    }

    /**
     * A null argument is ignored and keeps any earlier minimum.
     */
    public void setMinDateTime(Date date) {
        if (date == null) return;
        this.minDateTime = date;

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        Calendar timeC = Calendar.getInstance();
        timeC.setTime(date);

        // update min date time
        if (datePickerDialog != null) {
            datePickerDialog.setMinDate(c);
        }
        // With no date yet, the minimum counts as the same day, so the full minimum time applies.
        boolean isSameDate = true;
        if (this.date != null) {
            isSameDate = org.apache.commons.lang3.time.DateUtils.isSameDay(this.date, date);
        }
        if (timePickerDialog != null) {
            // Example: a minimum of 14:30 on the 5th with date also on the 5th gives the picker a
            // minimum of 14:30:00; with date on the 6th any time is allowed.
            if (isSameDate) {
                // set time for same date
                timePickerDialog.setMinTime(timeC.get(Calendar.HOUR_OF_DAY), timeC.get(Calendar.MINUTE), timeC.get(Calendar.SECOND));
            } else {
                timePickerDialog.setMinTime(0, 0, 0);
            }
        }
    }

    public void setTimeInMillis(long date) {
        setTimeInMillis(date, false);
    }

    /**
     * Stores the instant and redraws both labels. It also makes the time picker open at this hour,
     * minute and second.
     */
    public void setTimeInMillis(long date, boolean shortFormat) {
        this.date = new Date(date);

        // The date always shows the year, an abbreviated month and the day; shortFormat adds an
        // abbreviated weekday.
        int style = (shortFormat ? DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY : 0)
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
        dateView.setText(DateUtils.formatDateTime(getContext(), date, style));
        // The time label combines whatever flag AndroidUtils.getSystemHourFormat returns with
        // FORMAT_SHOW_TIME.
        int hourStyle = AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_TIME;
        timeView.setText(DateUtils.formatDateTime(getContext(), date, hourStyle));
        if (timePickerDialog != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(this.date);
            timePickerDialog.setInitialSelection(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        }
    }

    /**
     * Only redraws the date label and leaves date unchanged; onDateSet updates date itself before
     * calling this.
     */
    public void setDateInMillis(long date, boolean shortFormat) {
        int style = (shortFormat ? DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY : 0)
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
        dateView.setText(DateUtils.formatDateTime(getContext(), date, style));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_date) {
            Calendar c = Calendar.getInstance();
            c.setTime(this.date);
            datePickerDialog.initialize(this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
            // The tag must match the lookup in onResume.
            datePickerDialog.show(activity.getFragmentManager(), "Datepickerdialog");
        } else if (id == R.id.btn_time) {
            Calendar c = Calendar.getInstance();
            c.setTime(this.date);
            // The seconds start at 0 here, whatever date holds.
            timePickerDialog.initialize(this, c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), 0, true);
            timePickerDialog.setThemeDark(false);
            // Sets the picker's minute step to 5, which matches the rounding in onTimeSet.
            timePickerDialog.setTimeInterval(1, 5);
            timePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
            timePickerDialog.show(activity.getFragmentManager(), "Timepickerdialog");
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        // Calendar.set with year, month and day keeps the earlier hour, minute and second, so
        // picking a day does not reset the time.
        c.set(year, month, day);
        this.date = c.getTime();
        // Reapplies the stored minimum, because whether date is on the minimum's day may have
        // changed. This returns early when no minimum was ever set.
        setMinDateTime(minDateTime);
        if (dateView != null) {
            setDateInMillis(c.getTimeInMillis(), true);
        }
        if (dateSetListener != null) {
            dateSetListener.onDateSet(year, month, day);
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        // round the minute up to the next multiple of 5
        if (minute > 0) {
            int times = minute / 5;
            if (minute % 5 > 0) {
                times += 1;
            }
            minute = times * 5;
            if (minute >= 60) {
                // set to 00 min
                minute = 0;
                hourOfDay += 1;
            }
        }
        // The picker's second argument is ignored, and the seconds already in date are kept. With
        // the default lenient Calendar, an hour of 24 rolls date to midnight of the next day.
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        this.date = c.getTime();
        if (timeView != null) {
            int hourStyle = AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_TIME;
            timeView.setText(DateUtils.formatDateTime(getContext(), c.getTimeInMillis(), hourStyle));
        }
        if (timeSetListener != null) {
            timeSetListener.onTimeSet(hourOfDay, minute);
        }
    }

    /**
     * The host must call this. It rebinds this cell as the callback of any picker still held under
     * the tags used in onClick, so a dialog that outlived an earlier cell reports to this one.
     */
    public void onResume() {
        DatePickerDialog dpd = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag
                ("Datepickerdialog");
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag
                ("Timepickerdialog");

        if (tpd != null) tpd.setOnTimeSetListener(this);
        if (dpd != null) dpd.setOnDateSetListener(this);
    }
}
