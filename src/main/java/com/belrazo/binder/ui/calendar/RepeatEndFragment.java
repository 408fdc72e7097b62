/*
 * Lets the user pick how a repeating schedule ends, either never or on a date, by editing a
 * RepeatEntity taken from the arguments and returning it as an OK result on Confirm. The earliest
 * allowed end is the last millisecond of the meeting's start day. That moment serves both as the
 * date picker's minimum and as the default when switching to on-date with no date set. The picker
 * reports back through onDateSet, and onResume reattaches this fragment to a picker that was
 * restored.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.parceler.Parcels;

public class RepeatEndFragment extends MXFragment
    implements View.OnClickListener, SimpleBarConfigurationFactory,
    DatePickerDialog.OnDateSetListener {
    /**
     * SimpleDateFormat pattern for the end-date label: a four-digit year, a two-digit month and a
     * two-digit day, separated by hyphens.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";

    private RepeatEntity repeatEntity;
    private RelativeLayout neverLayout;
    private ImageView neverSelectIv;
    private RelativeLayout onDateLayout;
    private ImageView onDateSelectIv;
    private TextView dateTv;

    private Calendar minDateCalendar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the RepeatEntity parcel and the meeting start time in
        // milliseconds. A missing bundle fails here.
        repeatEntity = Parcels.unwrap(getArguments().getParcelable("RepeatEntity"));
        minDateCalendar = new GregorianCalendar();
        minDateCalendar.setTimeInMillis(getArguments().getLong("extra_schedule_meet_start_time"));
        // Moving the time to 23:59:59.999 keeps the start day itself selectable. For example, a
        // 09:30 start becomes 23:59:59.999 on the same day.
        minDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
        minDateCalendar.set(Calendar.MINUTE, 59);
        minDateCalendar.set(Calendar.SECOND, 59);
        minDateCalendar.set(Calendar.MILLISECOND, 999);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repeat_end, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        neverLayout = (RelativeLayout)view.findViewById(R.id.never_layout);
        neverLayout.setOnClickListener(this);

        onDateLayout = (RelativeLayout)view.findViewById(R.id.on_date_layout);
        onDateLayout.setOnClickListener(this);

        dateTv = (TextView)view.findViewById(R.id.date_tv);
        dateTv.setOnClickListener(this);

        neverSelectIv = (ImageView)view.findViewById(R.id.never_select_iv);
        onDateSelectIv = (ImageView)view.findViewById(R.id.on_date_select_iv);

        // The radio marks and the date row start out matching the end type already stored in the
        // entity.
        updateEndType(repeatEntity.getEndType());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.End_Repeat);
                bar.showLeftButtonAsNormal(R.string.Cancel);
                bar.showRightButtonAsBold(R.string.Confirm);

            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            // Cancel closes the screen without setting a result.
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (R.id.btn_right_text == id) {
            if (null != repeatEntity) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
                intent.putExtras(bundle);

                // Confirm hands the edited entity back in the result intent under the same
                // "RepeatEntity" key it arrived with.
                UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, intent);
            }
        } else if (R.id.never_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_NEVER);
        } else if (R.id.on_date_layout == id) {
            updateEndType(RepeatEntity.END_TYPE_ON_DATE);
        } else if (R.id.date_tv == id) {
            // The picker always opens on today's date, not on the stored end date. setMinDate
            // blocks days before the meeting's start day.
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            );
            dpd.setAccentColor(OrgBranding.getInstance().getBrandingColor());
            dpd.setMinDate(minDateCalendar);
            // This tag is what onResume looks up to reattach the listener.
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    private void updateEndType(int endType) {
        // The entity is updated before the views. An end type other than the two handled here
        // changes only the entity and leaves the views as they were.
        repeatEntity.setEndType(endType);
        if (endType == RepeatEntity.END_TYPE_NEVER) {
            neverSelectIv.setVisibility(View.VISIBLE);
            onDateSelectIv.setVisibility(View.GONE);
            dateTv.setVisibility(View.GONE);

        } else if (endType == RepeatEntity.END_TYPE_ON_DATE) {
            neverSelectIv.setVisibility(View.GONE);
            onDateSelectIv.setVisibility(View.VISIBLE);
            dateTv.setVisibility(View.VISIBLE);

            // An existing end date is kept. Otherwise the earliest allowed date is shown and
            // stored, so Confirm returns a date even if the user never opens the picker.
            if (repeatEntity != null && repeatEntity.getEndDate() != null) {
                showEndDate(repeatEntity.getEndDate());
            } else {
                Date endDate = minDateCalendar.getTime();
                showEndDate(endDate);
                repeatEntity.setEndDate(endDate);
            }

        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The month arrives zero-based from the picker, which Calendar.set also expects. The time
        // is set to the end of the chosen day, matching minDateCalendar.
        calendar.set(year, month, day, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        showEndDate(calendar.getTime());
        if (repeatEntity != null) {
            repeatEntity.setEndDate(calendar.getTime());
        }
    }

    private void showEndDate(Date date) {
        // A new formatter is built on each call using the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        String stringDate = df.format(date);
        dateTv.setText(stringDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restore dialog on resume.
        DatePickerDialog dpd = (DatePickerDialog)getActivity().getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }


}
