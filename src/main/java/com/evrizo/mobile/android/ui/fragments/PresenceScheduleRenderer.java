/*
 * Loads one account's presence events for the current day and renders them as schedule rows inside
 * a container supplied by attach. attach stores the context and container and starts the fetch;
 * the callback and renderEvents both rely on those two fields. Loaded events are sorted by start
 * time and grouped into ScheduleRow lists by PresenceGrouper.groupByMonth. Each group is sorted
 * and its rows are inflated into the future_events layout or rebound in place. Rows are located
 * again through a composite string tag, so a repeated load updates existing row views instead of
 * adding a second copy.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.ContactException;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.presence.CalendarPresenceManager;
import com.evrizo.mobile.android.presence.PresenceCallback;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.presence.PresenceGrouper;
import com.evrizo.mobile.android.presence.PresenceGrouper.ScheduleRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PresenceScheduleRenderer {

    /**
     * Joins the group key, row key and end date text into the string tag that identifies a row
     * view.
     */
    final private String separator = ":";

    /**
     * Passed unchanged to loadEventsForUser to select whose events are loaded.
     */
    String accountKey = null;

    /**
     * Both stay null until attach; renderEvents returns early without a context, and the callback
     * uses container directly.
     */
    private Context context = null;
    private LinearLayout container = null;

    /**
     * Replaced with a fresh list on every load rather than mutated.
     */
    private ArrayList<PresenceEvent> events = new ArrayList<PresenceEvent>();
    /**
     * Starts as an empty TreeMap, but renderEvents replaces it with whatever groupByMonth returns,
     * so later iteration order follows that map; onEventsLoaded reads its size to choose between
     * the row list and the empty-state view.
     */
    private Map<Integer, ArrayList<ScheduleRow>> eventsByMonth = new TreeMap<Integer, ArrayList<ScheduleRow>>();

    /**
     * Only stores the key; nothing is fetched until attach is called.
     */
    public PresenceScheduleRenderer(String anAccountKey) {
        accountKey = anAccountKey;
    }

    /**
     * Every call starts a new fetch, and rows whose tags already exist in the container are
     * rebound instead of added again.
     */
    public void attach(Context aContext, LinearLayout layout){
        context = aContext;
        container = layout;
        fetchEvents();
    }

    private void fetchEvents() {


        // Only onError and onEventsLoaded change the UI; the per-event and success callbacks are
        // left empty.
        PresenceCallback callback = new PresenceCallback() {
            @Override
            public void onEventLoaded(PresenceEvent event) { }

            @Override
            public void onSuccess() { }

            @Override
            public void onError(int statusCode, String responseBody) {
                // A failed load hides the spinner and shows the no-events view, leaving any rows
                // already present in place.
                container.findViewById(R.id.events_loading_progress).setVisibility(View.GONE);
                container.findViewById(R.id.no_events_for_today).setVisibility(View.VISIBLE);
            }

            @Override
            public void onEventsLoaded(ArrayList<PresenceEvent> dbEvents) {
                // dbEvents is sorted in place and then copied; a null or empty result becomes an
                // empty list, which still goes through renderEvents.
                if(dbEvents != null && dbEvents.size() > 0){
                    Collections.sort(dbEvents, new PresenceEventComparator());
                    events = new ArrayList<PresenceEvent>(dbEvents);
                }else{
                    events = new ArrayList<PresenceEvent>();
                }

                renderEvents(events);
                // The result of grouping, not the raw event count, decides which view shows, so
                // events that grouping drops still lead to the empty-state view.
                if (eventsByMonth.size() > 0) {
                    container.findViewById(R.id.events_loading_progress).setVisibility(View.GONE);
                    container.findViewById(R.id.no_events_for_today).setVisibility(View.GONE);
                } else {
                    container.findViewById(R.id.events_loading_progress).setVisibility(View.GONE);
                    container.findViewById(R.id.no_events_for_today).setVisibility(View.VISIBLE);
                }
            }
        };

        // The window runs from local midnight to 23:59:59.999 of the same local day, each bound
        // formatted by CommonUtils.formatUtcDateTime.
        String startFetch = startOfToday();
        String endFetch = endOfToday();

        CalendarPresenceManager.getInstance().loadEventsForUser(accountKey, startFetch, endFetch, true, callback, this.context);
    }

    private void renderEvents(List<PresenceEvent> events) {
        if (context == null) {
            return;
        }
        // Passes the current month as Calendar.MONTH gives it, counted from 0 for January; the
        // cast holds because the events field is always an ArrayList.
        eventsByMonth = PresenceGrouper.getInstance().groupByMonth((ArrayList<PresenceEvent>) events, context, Calendar.getInstance().get(Calendar.MONTH));
        if (eventsByMonth != null && eventsByMonth.size() > 0) {

            for (Map.Entry entry : eventsByMonth.entrySet()) {

                ArrayList<ScheduleRow> rows = (ArrayList<ScheduleRow>) entry.getValue();
                if (rows != null && rows.size() > 0) {
                    // Rows that are multi-day or end today come first, then the rest by start
                    // date, as EventRowComparator defines.
                    Collections.sort(rows, new EventRowComparator());

                    // The parent is passed only to resolve layout params; attachToRoot is false,
                    // so inflation does not add the header to any view.
                    View theHeader = LayoutInflater.from(context).inflate(R.layout.schedule_presence_item_header, (ViewGroup) container.getParent(), false);

                    TextView hidden = (TextView) theHeader.findViewById(R.id.month_name_textview);

                    // The header label comes from the first row after sorting; when that row is
                    // marked today it gets the localized today string in upper case plus " - ",
                    // and the header is tagged "today".
                    ScheduleRow sampleRow = rows.get(0);
                    String prefix = "";

                    if (sampleRow.today) {
                        prefix = context.getString(R.string.today).toUpperCase(Locale.getDefault()) + " - ";
                        theHeader.setTag("today");
                    }

                    hidden.setText(prefix + sampleRow.dayLabel);

                    for (ScheduleRow row : rows) {
                        String theKey = row.key;
                        // With group key 5, row key "abc" and end date text "x", the tag is
                        // "5:abc:x"; two rows in one group with the same key and end text map to a
                        // single view.
                        String preText = entry.getKey() + separator + theKey + separator + row.endDateText;
                        // findViewWithTag compares tags with equals, so a matching composite
                        // string finds the view created by an earlier render.
                        View existingRow = container.findViewWithTag(preText);
                        if (existingRow == null) {
                            // New rows get the composite tag plus the raw start date under
                            // SchedulePreseceTag and are appended to future_events in sorted
                            // order; rebound rows keep their old position.
                            View theRow = LayoutInflater.from(context).inflate(R.layout.schedule_presence_row, (ViewGroup) container.getParent(), false);
                            theRow.setTag(preText);
                            theRow.setTag(R.id.SchedulePreseceTag, row.startDate);
                            LinearLayout view = (LinearLayout) container.findViewById(R.id.future_events);
                            view.addView(theRow);
                            bindRow(context, theRow, row);
                        } else {
                            bindRow(context, existingRow, row);
                        }
                    }
                }

            }
        }
    }

    /**
     * Raw Comparator, so compare casts both arguments to ScheduleRow.
     */
    public class EventRowComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareRows((ScheduleRow) o1, (ScheduleRow) o2);
        }

        /**
         * Rows that are multi-day or end today sort ahead of the rest; for example, a multi-day
         * row starting 10:00 precedes a single-day row starting 08:00. When both flags agree, the
         * parsed start dates decide.
         */
        public int compareRows(ScheduleRow rowLeft, ScheduleRow rowRight) {
            boolean leftFirst = rowLeft.multiDay || rowLeft.endsToday;
            boolean rightFirst = rowRight.multiDay || rowRight.endsToday;
            if (leftFirst && !rightFirst) {
                return -1;
            }
            if (rightFirst && !leftFirst) {
                return 1;
            }

            return CommonUtils.parseUtcDateTime(rowLeft.startDate).compareTo(CommonUtils.parseUtcDateTime(rowRight.startDate));
        }
    }

    /**
     * Orders events ascending by their start time as parsed by CommonUtils.parseUtcDateTime.
     */
    private class PresenceEventComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareEvents((PresenceEvent)o1, (PresenceEvent)o2);
        }

        public int compareEvents(PresenceEvent eventLeft, PresenceEvent eventRight) {
            return CommonUtils.parseUtcDateTime(eventLeft.getStartTime()).compareTo(CommonUtils.parseUtcDateTime(eventRight.getStartTime()));
        }
    }

    /**
     * Resources are read through the field this.context, not the context parameter. When row is
     * null, only the context menu tag is copied. Because existing rows are rebound, each branch
     * sets the visibility of the views it uses.
     */
    public void bindRow(Context context, View rowView, ScheduleRow row) {
        TextView activityNameTV = (TextView) rowView.findViewById(R.id.activity_name_textview);
        TextView activityValueTV = (TextView) rowView.findViewById(R.id.activity_value_textview);
        TextView roleValueTV = (TextView) rowView.findViewById(R.id.role_value_textview);
        TextView noteTV = (TextView) rowView.findViewById(R.id.note_textview);
        TextView startTimeTextView = (TextView) rowView.findViewById(R.id.start_time_textview);
        TextView endTimeTextView = (TextView) rowView.findViewById(R.id.end_time_textview);
        TextView allDayTextView = (TextView) rowView.findViewById(R.id.all_day_textview);
        TextView endDateTextView = (TextView) rowView.findViewById(R.id.end_date_textview);
        ImageView presenceIcon = (ImageView) rowView.findViewById(R.id.presence_icon);
        ImageView recurrenceIcon = (ImageView) rowView.findViewById(R.id.recurrence_imageview);
        ImageView priorityIcon = (ImageView) rowView.findViewById(R.id.priority_imageview);
        ImageView exchangeIcon = (ImageView) rowView.findViewById(R.id.exchange_imageview);

        // Stays false when the activity lookup throws or finds nothing, so those rows show the red
        // icon.
        boolean isActive = false;
        if (row != null) {
            if (row.hasPresence) {
                String activityValue = "";
                try {
                    UserActivity activity = UserConfigManager.getInstance().getActivity(row.activityId);
                    if (activity != null) {
                        activityValue = activity.getDescription();
                        isActive = activity.isActive();
                    }
                } catch (SessionException e) {
                    // On SessionException the activity text stays empty but is still shown.
                    e.printStackTrace();
                }
                if(isActive){
                    presenceIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_presence_green));
                }else{
                    presenceIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_presence_red));
                }
                activityValueTV.setText(activityValue);
                activityValueTV.setVisibility(View.VISIBLE);
                presenceIcon.setVisibility(View.VISIBLE);
            } else {
                presenceIcon.setVisibility(View.INVISIBLE);
                activityValueTV.setVisibility(View.INVISIBLE);
            }

            // An empty or null title falls back to the schedule_unnamed_event string.
            if(!TextUtils.isEmpty(row.title)){
                activityNameTV.setText(row.title);
            }else{
                activityNameTV.setText(this.context.getString(R.string.schedule_unnamed_event));
            }

            // The role is looked up only for a non-empty roleId; a ContactException leaves the
            // text empty while the view stays visible.
            if(!TextUtils.isEmpty(row.roleId)){
                String roleValue = "";
                try {
                    Role role = UserConfigManager.getInstance().getRole(row.roleId);
                    if (role != null) {
                        roleValue = role.getDescription();
                    }
                } catch (ContactException e) {
                    e.printStackTrace();
                }
                roleValueTV.setText(roleValue);
                roleValueTV.setVisibility(View.VISIBLE);
            }else{
                roleValueTV.setVisibility(View.INVISIBLE);
            }

            if(!TextUtils.isEmpty(row.note)){
                noteTV.setText(row.note);
                noteTV.setVisibility(View.VISIBLE);
            }else{
                noteTV.setVisibility(View.INVISIBLE);
            }

            // A multi-day row that starts today shows start time, end time and end date; one that
            // only ends today shows 00:00 as its start and hides the end date; any other shows the
            // all-day label with end time and end date.
            if (row.multiDay) {
                if (row.startsToday) {
                    startTimeTextView.setVisibility(View.VISIBLE);
                    startTimeTextView.setText(row.startTimeText);
                    endTimeTextView.setText(row.endTimeText);
                    endTimeTextView.setVisibility(View.VISIBLE);
                    endDateTextView.setText(row.endDateText);
                    endDateTextView.setVisibility(View.VISIBLE);
                } else if (row.endsToday) {
                    startTimeTextView.setText("00:00");
                    endTimeTextView.setText(row.endTimeText);
                    startTimeTextView.setVisibility(View.VISIBLE);
                    endTimeTextView.setVisibility(View.VISIBLE);
                    endDateTextView.setVisibility(View.GONE);
                    allDayTextView.setVisibility(View.INVISIBLE);
                } else {
                    startTimeTextView.setVisibility(View.INVISIBLE);
                    allDayTextView.setVisibility(View.VISIBLE);
                    endTimeTextView.setText(row.endTimeText);
                    endDateTextView.setText(row.endDateText);
                    endDateTextView.setVisibility(View.VISIBLE);
                    endTimeTextView.setVisibility(View.VISIBLE);
                }
            } else {
                // A single-day all-day row shows only the all-day label; a timed row shows its
                // start and end times.
                if (row.allDay) {
                    allDayTextView.setVisibility(View.VISIBLE);
                    endDateTextView.setVisibility(View.INVISIBLE);
                    endTimeTextView.setVisibility(View.INVISIBLE);
                    startTimeTextView.setVisibility(View.INVISIBLE);
                } else {
                    startTimeTextView.setText(row.startTimeText);
                    endTimeTextView.setText(row.endTimeText);
                    startTimeTextView.setVisibility(View.VISIBLE);
                    endTimeTextView.setVisibility(View.VISIBLE);
                }
            }

            // bind icon

            if (row.exchange) {
                // The exchange icon hides both other icons regardless of the priority and
                // recurring flags.
                exchangeIcon.setVisibility(View.VISIBLE);
                priorityIcon.setVisibility(View.INVISIBLE);
                recurrenceIcon.setVisibility(View.INVISIBLE);
            } else {
                // Without the exchange flag, the priority and recurrence icons are set
                // independently.
                exchangeIcon.setVisibility(View.INVISIBLE);
                if (row.priority) {
                    priorityIcon.setVisibility(View.VISIBLE);
                } else {
                    priorityIcon.setVisibility(View.INVISIBLE);
                }
                if (row.recurring) {
                    recurrenceIcon.setVisibility(View.VISIBLE);
                } else {
                    recurrenceIcon.setVisibility(View.INVISIBLE);
                }
            }

        }

        // Runs even for a null row, so the menu child always carries the same composite tag as its
        // row view.
        View contextMenues = rowView.findViewById(R.id.context_menues);

        contextMenues.setTag(rowView.getTag());

    }

    /**
     * Only hour, minute and second are set, so the date is today's local date.
     */
    public String startOfToday(){
        Calendar calStart = Calendar.getInstance();
        calStart.set(Calendar.HOUR_OF_DAY, 0);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);
        String startFetch = CommonUtils.formatUtcDateTime(calStart.getTime());
        return startFetch;
    }

    public String endOfToday(){
        Calendar calEnd = Calendar.getInstance();
        calEnd.set(Calendar.HOUR_OF_DAY, 23);
        calEnd.set(Calendar.MINUTE, 59);
        calEnd.set(Calendar.SECOND, 59);
        calEnd.set(Calendar.MILLISECOND, 999);
        calEnd.set(Calendar.DATE, calEnd.get(Calendar.DATE));
        String endFetch = CommonUtils.formatUtcDateTime(calEnd.getTime());
        return endFetch;
    }

    /**
     * Removes all row views from future_events and does nothing before attach; the events list and
     * grouped map are left as they are.
     */
    public void clearEvents() {
        if (container != null) {
            LinearLayout view = (LinearLayout) container.findViewById(R.id.future_events);
            if (view != null) {
                view.removeAllViews();
            }
        }
    }
}
