/*
 * Edits a repeat rule passed in through the fragment arguments: a frequency of never, daily,
 * weekly or monthly, an interval, and a set of selected days. onCreate unwraps the entity, and
 * onViewCreated posts a runnable that shows the controls matching the frequency type once layout
 * has run. That runnable fills the weekday list or the 31-cell month grid from the entity's
 * selected days. A tap on the title row opens a frequency chooser that resets the entity and
 * rebuilds the same views; a tap on the interval row opens an interval chooser; a tap on a list or
 * grid item toggles one day and writes the whole selection back to the entity. Each change ends in
 * updateInfoText, and the confirm branch of onClick returns the edited entity in an Intent.
 */
package com.belrazo.binder.ui.calendar;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the click listener for the title row and the interval row, and its onClick also handles
 * the btn_left_text and btn_right_text ids, which close the screen without a result and with a
 * result.
 */
public class RepeatFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    private static final String TAG = RepeatFragment.class.getSimpleName();
    /**
     * Number of columns in the month grid; used both to count rows and to split the available
     * width into equal cells.
     */
    private static int columnCount = 7;
    /**
     * The rule being edited. Every handler changes this one object in place, and the confirm
     * branch of onClick hands it back.
     */
    RepeatEntity repeatEntity;
    /**
     * Gap between grid cells in dp, converted to pixels with dip2px. It is taken off the row width
     * once per inner gap and added once between each pair of rows.
     */
    private static int spacingDp = 1;
    TextView frequencyText;
    TextView infoText;
    WeeklyAdapter weeklyAdapter;
    /**
     * The same Item objects are handed to weeklyAdapter, so flipping isSelect here changes what
     * the list draws after notifyDataSetChanged.
     */
    List<Item> weeklyItems;
    ListView weeklyListView;
    RelativeLayout dailyContainer;
    private TextView dayText;
    GridView monthlyGridView;
    private MonthlyAdapter monthlyAdapter;
    /**
     * Backing list for monthlyAdapter, shared with it in the same way as weeklyItems.
     */
    private List<Item> monthlyItems;
    private RelativeLayout titleContainer;
    /**
     * Position picked in the frequency dialog. The code uses that position directly as the
     * frequency type value, so the order of the dialog options must match the type constants.
     */
    int pendingFreqType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments to hold a Parcels-wrapped entity under the key "RepeatEntity", the
        // same key used for the result in onClick.
        repeatEntity = Parcels.unwrap(super.getArguments().getParcelable("RepeatEntity"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment machinery adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_repeat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frequencyText = view.findViewById(R.id.frequency_tv);
        infoText = view.findViewById(R.id.info_tv);

        titleContainer = view.findViewById(R.id.title_container);
        titleContainer.setOnClickListener(this);

        dailyContainer = view.findViewById(R.id.daily_container);
        dailyContainer.setOnClickListener(this);
        dayText = view.findViewById(R.id.day_tv);

        weeklyListView = view.findViewById(R.id.weekly_list_view);

        monthlyGridView = view.findViewById(R.id.monthly_grid_view);

        // Posting delays this work until the grid has been attached and laid out. setupMonthlyGrid
        // reads titleContainer.getWidth(), which is still zero before layout.
        monthlyGridView.post(new Runnable() {
            @Override
            public void run() {
                // With no entity, every view keeps the state the layout file gives it.
                if (repeatEntity != null) {
                    int freqType = repeatEntity.getFreqType();

                    // Cleared first; updateInfoText at the end of the branch writes the final
                    // summary for whichever type was chosen.
                    infoText.setText("");
                    // Never hides the interval row, the weekday list and the month grid, leaving
                    // only the frequency label.
                    if (freqType == RepeatEntity.FREQUENCY_TYPE_NEVER) {
                        dailyContainer.setVisibility(View.GONE);
                        weeklyListView.setVisibility(View.GONE);
                        monthlyGridView.setVisibility(View.GONE);
                        frequencyText.setText(getString(R.string.Never));
                    } else if (freqType == RepeatEntity.FREQUENCY_TYPE_DAILY) {
                        dailyContainer.setVisibility(View.VISIBLE);
                        weeklyListView.setVisibility(View.GONE);
                        monthlyGridView.setVisibility(View.GONE);
                        frequencyText.setText(getString(R.string.Daily));
                        updateDayText();
                    } else if (freqType == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                        // Weekly shows both the interval row and the weekday list.
                        dailyContainer.setVisibility(View.VISIBLE);
                        weeklyListView.setVisibility(View.VISIBLE);
                        monthlyGridView.setVisibility(View.GONE);
                        frequencyText.setText(getString(R.string.Weekly));
                        updateDayText();

                        // The adapter is created once and then cleared, so running this again does
                        // not stack a second set of rows.
                        if (weeklyAdapter == null)
                            weeklyAdapter = new WeeklyAdapter(getActivity());
                        weeklyAdapter.clear();

                        if (weeklyItems == null)
                            weeklyItems = new ArrayList<>();
                        weeklyItems.clear();
                        // Builds seven rows from getWeekName(1) to getWeekName(7). A row starts
                        // selected when that exact name string is in the entity's selected days,
                        // so weekly selections are stored as these names. If the list is null, the
                        // adapter stays empty.
                        if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
                            weeklyItems.add(new Item(AndroidUtils.getWeekName(1), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(1))));
                            weeklyItems.add(new Item(AndroidUtils.getWeekName(2), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(2))));
                            weeklyItems.add(new Item(AndroidUtils.getWeekName(3), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(3))));
                            weeklyItems.add(new Item(AndroidUtils.getWeekName(4), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(4))));
                            weeklyItems.add(new Item(AndroidUtils.getWeekName(5), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(5))));
                            weeklyItems.add(new Item(AndroidUtils.getWeekName(6), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(6))));
                            weeklyItems.add(new Item(AndroidUtils.getWeekName(7), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(7))));
                        }
                        weeklyAdapter.addAll(weeklyItems);
                        weeklyListView.setAdapter(weeklyAdapter);
                        weeklyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                if (weeklyItems != null) {
                                    // Flips the tapped row; pos indexes weeklyItems directly
                                    // because the adapter holds the same items in the same order.
                                    weeklyItems.get(pos).isSelect = !weeklyItems.get(pos).isSelect;
                                    if (weeklyAdapter != null)
                                        weeklyAdapter.notifyDataSetChanged();

                                    // Rebuilds the whole selection in list order and replaces the
                                    // entity's list, instead of adding or removing the single
                                    // tapped day.
                                    List<String> selDays = new ArrayList<>();
                                    for (Item item : weeklyItems) {
                                        if (item.isSelect) {
                                            selDays.add(item.title);
                                        }
                                    }
                                    repeatEntity.setSelectDays(selDays);
                                    updateInfoText();
                                }
                            }
                        });

                        // Measures each row with unspecified size (a spec of 0 is
                        // MeasureSpec.UNSPECIFIED) and sums the heights, so the list gets a fixed
                        // height that shows every row. For example, seven 48px rows with a 1px
                        // divider give 7*48 + 6*1 = 342px.
                        int totalHeight = 0;
                        for (int i = 0; i < weeklyAdapter.getCount(); i++) {
                            View listItem = weeklyAdapter.getView(i, null, weeklyListView);
                            listItem.measure(0, 0);
                            totalHeight += listItem.getMeasuredHeight();
                        }
                        ViewGroup.LayoutParams params = weeklyListView.getLayoutParams();
                        // A list of n rows has n-1 dividers between them.
                        params.height = totalHeight + (weeklyListView.getDividerHeight() * (weeklyListView.getCount() - 1));
                        weeklyListView.setLayoutParams(params);

                    } else if (freqType == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {

                        // Monthly hides the interval row, so the interval cannot be changed while
                        // this type is shown.
                        dailyContainer.setVisibility(View.GONE);
                        weeklyListView.setVisibility(View.GONE);
                        monthlyGridView.setVisibility(View.VISIBLE);
                        frequencyText.setText(getString(R.string.Monthly));
                        setupMonthlyGrid();
                    }

                    // Runs for every frequency type, including never.
                    updateInfoText();
                }
            }
        });
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean statusBarTransparent) {
        // Sets the action bar title to Repeat, with a plain Cancel button on the left and a bold
        // Confirm button on the right.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Repeat);
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.showRightButtonAsBold(R.string.Confirm);
            }
        };
    }

    /**
     * Fills the grid with 31 cells labelled "1" to "31", the same for every month. A cell starts
     * selected when its decimal string is in the entity's selected days. It needs titleContainer
     * to have its real width, so it is only called after layout.
     */
    final void setupMonthlyGrid() {
        int rows;

        if (monthlyItems == null)
            monthlyItems = new ArrayList<>();
        monthlyItems.clear();

        for (int day = 1; day <= 31; day++) {
            if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
                monthlyItems.add(new Item(String.valueOf(day), repeatEntity.getSelectDays().contains(String.valueOf(day))));
            }
        }

        // With 31 cells and 7 columns this is ceil(31/7) = 5 rows.
        rows = (int) Math.ceil(monthlyItems.size() / (double) columnCount);
        // Row width minus the six inner gaps, split evenly. For example, at 1080px and 3px per dp:
        // 1080 - 3*6 = 1062, and 1062/7 = 151px per cell, with integer division dropping the
        // remainder. The adapter keeps the width it was first built with.
        int width = titleContainer.getWidth() - UIDevice.dip2px(getActivity(), spacingDp) * (columnCount - 1);
        int itemWidth = width / columnCount;
        if (monthlyAdapter == null)
            monthlyAdapter = new MonthlyAdapter(getActivity(), itemWidth);
        monthlyAdapter.clear();
        monthlyAdapter.addAll(monthlyItems);

        monthlyGridView.setAdapter(monthlyAdapter);

        monthlyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (monthlyItems != null) {
                    // Flips the tapped cell; position maps straight onto monthlyItems because the
                    // adapter holds the same list.
                    monthlyItems.get(position).isSelect = !monthlyItems.get(position).isSelect;
                    if (monthlyAdapter != null)
                        monthlyAdapter.notifyDataSetChanged();

                    // Replaces the entity's selection with every selected cell, in day order.
                    List<String> selDays = new ArrayList<>();
                    for (Item item : monthlyItems) {
                        if (item.isSelect) {
                            selDays.add(item.title);
                        }
                    }

                    repeatEntity.setSelectDays(selDays);
                    updateInfoText();
                }
            }
        });

        // Measures only the first cell and assumes all cells share its height, then adds one
        // spacing per gap between rows. For example, 151px cells over 5 rows with a 3px gap give
        // 755 + 12 = 767px.
        int totalHeight = 0;

        if (monthlyAdapter.getCount() > 0) {
            View listItem = monthlyAdapter.getView(0, null, monthlyGridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            totalHeight *= rows;
        }

        ViewGroup.LayoutParams params = monthlyGridView.getLayoutParams();
        params.height = totalHeight + (UIDevice.dip2px(getActivity(), spacingDp) * (rows - 1));
        monthlyGridView.setLayoutParams(params);
    }

    /**
     * One weekday row or one month cell. title is both the text shown and the value stored in the
     * entity's selected days.
     */
    public class Item {
        public String title;
        public boolean isSelect;

        public Item(String title, boolean isSelect) {
            this.title = title;
            this.isSelect = isSelect;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the title row, the interval row and the two action bar buttons by view id.
        final int i = v.getId();
        if (i == R.id.title_container) {
            // The order of these options must follow the frequency type values, because the
            // current type is used as the checked index and the picked index becomes the new type.
            String[] options = {getString(R.string.Never), getString(R.string.Daily), getString(R.string.Weekly), getString(R.string.Monthly)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            builder.setTitle(getString(R.string.Frequency));
            builder.setSingleChoiceItems(options, repeatEntity.getFreqType(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pendingFreqType = which;
                    // Picking the type that is already set skips all changes; the dialog is still
                    // dismissed.
                    if (pendingFreqType != repeatEntity.getFreqType()) {
                        repeatEntity.setFreqType(pendingFreqType);
                        {
                            // After the entity is cleared, its selection is seeded with today.
                            // Weekly gets today's week name from DAY_OF_WEEK, where Calendar
                            // counts Sunday as 1, and monthly gets today's day of the month: on
                            // the 14th, "14" starts selected. Daily and never get an empty list.
                            repeatEntity.clear();

                            Calendar cal = new GregorianCalendar();
                            List<String> selDays = new ArrayList<>();
                            if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                                selDays.add(AndroidUtils.getWeekName(cal.get(Calendar.DAY_OF_WEEK)));
                            } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                                selDays.add(String.valueOf(cal.get(Calendar.DATE)));
                            }
                            repeatEntity.setSelectDays(selDays);
                        }

                        {
                            // Rebuilds the visible controls for the new type, following the same
                            // steps as the runnable posted in onViewCreated.
                            int freqType = repeatEntity.getFreqType();

                            infoText.setText("");
                            if (freqType == RepeatEntity.FREQUENCY_TYPE_NEVER) {
                                dailyContainer.setVisibility(View.GONE);
                                weeklyListView.setVisibility(View.GONE);
                                monthlyGridView.setVisibility(View.GONE);
                                frequencyText.setText(getString(R.string.Never));
                            } else if (freqType == RepeatEntity.FREQUENCY_TYPE_DAILY) {
                                dailyContainer.setVisibility(View.VISIBLE);
                                weeklyListView.setVisibility(View.GONE);
                                monthlyGridView.setVisibility(View.GONE);
                                frequencyText.setText(getString(R.string.Daily));
                                updateDayText();
                            } else if (freqType == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                                dailyContainer.setVisibility(View.VISIBLE);
                                weeklyListView.setVisibility(View.VISIBLE);
                                monthlyGridView.setVisibility(View.GONE);
                                frequencyText.setText(getString(R.string.Weekly));
                                updateDayText();

                                if (weeklyAdapter == null)
                                    weeklyAdapter = new WeeklyAdapter(getActivity());
                                weeklyAdapter.clear();

                                if (weeklyItems == null)
                                    weeklyItems = new ArrayList<>();
                                weeklyItems.clear();
                                if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
                                    weeklyItems.add(new Item(AndroidUtils.getWeekName(1), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(1))));
                                    weeklyItems.add(new Item(AndroidUtils.getWeekName(2), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(2))));
                                    weeklyItems.add(new Item(AndroidUtils.getWeekName(3), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(3))));
                                    weeklyItems.add(new Item(AndroidUtils.getWeekName(4), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(4))));
                                    weeklyItems.add(new Item(AndroidUtils.getWeekName(5), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(5))));
                                    weeklyItems.add(new Item(AndroidUtils.getWeekName(6), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(6))));
                                    weeklyItems.add(new Item(AndroidUtils.getWeekName(7), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(7))));
                                }
                                weeklyAdapter.addAll(weeklyItems);
                                weeklyListView.setAdapter(weeklyAdapter);
                                weeklyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                        if (weeklyItems != null) {
                                            weeklyItems.get(pos).isSelect = !weeklyItems.get(pos).isSelect;
                                            if (weeklyAdapter != null)
                                                weeklyAdapter.notifyDataSetChanged();

                                            List<String> selDays = new ArrayList<>();
                                            for (Item item : weeklyItems) {
                                                if (item.isSelect) {
                                                    selDays.add(item.title);
                                                }
                                            }
                                            repeatEntity.setSelectDays(selDays);
                                            updateInfoText();
                                        }
                                    }
                                });

                                int totalHeight = 0;
                                for (int i = 0; i < weeklyAdapter.getCount(); i++) {
                                    View listItem = weeklyAdapter.getView(i, null, weeklyListView);
                                    listItem.measure(0, 0);
                                    totalHeight += listItem.getMeasuredHeight();
                                }
                                ViewGroup.LayoutParams params = weeklyListView.getLayoutParams();
                                params.height = totalHeight + (weeklyListView.getDividerHeight() * (weeklyListView.getCount() - 1));
                                weeklyListView.setLayoutParams(params);

                            } else if (freqType == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {

                                dailyContainer.setVisibility(View.GONE);
                                weeklyListView.setVisibility(View.GONE);
                                monthlyGridView.setVisibility(View.VISIBLE);
                                frequencyText.setText(getString(R.string.Monthly));
                                setupMonthlyGrid();
                            }

                            updateInfoText();
                        }
                    }

                    // Closes the chooser after any pick, changed or not.
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        } else if (i == R.id.daily_container) {
            showIntervalDialog();
            return;
        } else if (R.id.btn_left_text == i) {
            // Cancel closes the screen without passing any result back.
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (R.id.btn_right_text == i) {
            if (repeatEntity != null) {
                // Confirm does nothing while a weekly or monthly rule has no selected day, so the
                // user stays on this screen. With a null entity, neither branch does anything.
                if ((repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY || repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) &&
                        repeatEntity.getSelectDays().size() <= 0) {
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
                intent.putExtras(bundle);
                // A result code of -1 equals Activity.RESULT_OK, and the entity goes back under
                // the same "RepeatEntity" key it came in on.
                UIDevice.destroyAdaptiveUI(getActivity(), -1, intent);
            }
        }
    }

    /**
     * Offers intervals from 1 to 30. Position i stands for interval i+1, so interval 3 preselects
     * position 2. A title is set only for daily and weekly, the two types that show the interval
     * row.
     */
    private void showIntervalDialog() {
        String[] options = new String[30];
        for (int i = 0; i < 30; i++) {
            options[i] = String.valueOf(i + 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY)
            builder.setTitle(getString(R.string.Daily));
        else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY)
            builder.setTitle(getString(R.string.Weekly));
        builder.setSingleChoiceItems(options, repeatEntity.getInterval() - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turns the zero-based position back into an interval, then refreshes both the
                // interval label and the summary.
                repeatEntity.setInterval(which + 1);

                updateDayText();
                updateInfoText();

                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        int maxHeight;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Caps the dialog at 60% of the screen height, for example 1200px on a 2000px screen. When
        // the display is shorter than the cap, the dialog wraps its content; otherwise its height
        // is fixed at the cap.
        maxHeight = (int) (UIDevice.getScreenSize(getActivity()).height * 0.6);
        if (outMetrics.heightPixels < maxHeight) {
            dialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, maxHeight);
        }

        dialog.show();
    }

    /**
     * Shows a singular label when the interval is 1; otherwise it fills the plural format with the
     * count, so weekly with interval 3 uses number_Weeks with "3". For never and monthly, the text
     * is left as it is.
     */
    final void updateDayText() {
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            if (repeatEntity.getInterval() == 1) {
                dayText.setText(getString(R.string.Day));
            } else {
                dayText.setText(getString(R.string.number_Days, String.valueOf(repeatEntity.getInterval())));
            }
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            if (repeatEntity.getInterval() == 1) {
                dayText.setText(getString(R.string.Week));
            } else {
                dayText.setText(getString(R.string.number_Weeks, String.valueOf(repeatEntity.getInterval())));
            }
        }
    }

    /**
     * The summary is built from the whole entity, so every edit path calls this after changing the
     * type, the interval or the days.
     */
    final void updateInfoText() {
        infoText.setText(BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity));
    }

}
