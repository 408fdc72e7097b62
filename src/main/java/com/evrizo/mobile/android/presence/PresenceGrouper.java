package com.evrizo.mobile.android.presence;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evrizo.mobile.android.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns scheduled presences into rows for the schedule screens: one row per day that an event
 * (or each of its occurrences) covers, grouped by day of a month or by month.
 */
public class PresenceGrouper {
    private static PresenceGrouper instance;

    public static PresenceGrouper getInstance() {
        if (instance == null) {
            instance = new PresenceGrouper();
        }
        return instance;
    }

    /** One event on one day, with the texts the rows show. */
    public static class ScheduleRow {
        public String key;
        public String presenceId;
        public String activityId;
        public String roleId;
        public String note;
        public String title;
        public String dayLabel;
        public String startDate;
        public String endDate;
        public String startTimeText;
        public String endTimeText;
        public String endDateText;
        public boolean today;
        public boolean startsToday;
        public boolean endsToday;
        public boolean multiDay;
        public boolean allDay;
        public boolean continuesFromPrevious;
        public boolean continuesToNext;
        public boolean recurring;
        public boolean priority;
        public boolean hasPresence;
        public boolean exchange;
    }

    /** Rows of the given month (0-11) of the given year, keyed by day of month. */
    public Map<Integer, ArrayList<ScheduleRow>> groupEventsByDay(ArrayList<PresenceEvent> events, Context context, int month, int year) {
        Map<Integer, ArrayList<ScheduleRow>> byDay = new TreeMap<>();
        for (PresenceEvent event : events) {
            for (Date[] span : spans(event)) {
                Calendar day = startOfDay(span[0]);
                while (day.getTime().before(span[1])) {
                    if (day.get(Calendar.MONTH) == month && day.get(Calendar.YEAR) == year) {
                        ScheduleRow row = row(event, span, day, context);
                        row.dayLabel = DateFormat.getLongDateFormat(context).format(day.getTime());
                        add(byDay, day.get(Calendar.DAY_OF_MONTH), row);
                    }
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        return byDay;
    }

    /** Rows of the events that have not ended yet, keyed by the month (0-11) they start in, from the given month on. */
    public Map<Integer, ArrayList<ScheduleRow>> groupByMonth(ArrayList<PresenceEvent> events, Context context, int month) {
        Map<Integer, ArrayList<ScheduleRow>> byMonth = new TreeMap<>();
        Date now = new Date();
        for (PresenceEvent event : events) {
            for (Date[] span : spans(event)) {
                if (span[1].before(now)) {
                    continue;
                }
                Calendar start = startOfDay(span[0].before(now) ? now : span[0]);
                ScheduleRow row = row(event, span, start, context);
                row.dayLabel = new java.text.SimpleDateFormat("LLLL", Locale.getDefault()).format(start.getTime());
                int key = start.get(Calendar.MONTH) < month ? start.get(Calendar.MONTH) + 12 : start.get(Calendar.MONTH);
                add(byMonth, key, row);
            }
        }
        return byMonth;
    }

    private static void add(Map<Integer, ArrayList<ScheduleRow>> map, int key, ScheduleRow row) {
        ArrayList<ScheduleRow> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(row);
    }

    /** Start and end of the event, or of each occurrence that is not deleted. */
    private static List<Date[]> spans(PresenceEvent event) {
        List<Date[]> spans = new ArrayList<>();
        if (event.isDeleted()) {
            return spans;
        }
        if (event.getInstances() != null && !event.getInstances().isEmpty()) {
            for (RecurrenceInstance instance : event.getInstances()) {
                if (!instance.isDeleted()) {
                    addSpan(spans, instance.getStartTime(), instance.getEndTime());
                }
            }
        } else {
            addSpan(spans, event.getStartTime(), event.getEndTime());
        }
        return spans;
    }

    private static void addSpan(List<Date[]> spans, String start, String end) {
        Date s = TextUtils.isEmpty(start) ? null : CommonUtils.parseUtcDateTime(start);
        Date e = TextUtils.isEmpty(end) ? null : CommonUtils.parseUtcDateTime(end);
        if (s != null) {
            spans.add(new Date[]{s, e != null && e.after(s) ? e : new Date(s.getTime() + 1)});
        }
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static ScheduleRow row(PresenceEvent event, Date[] span, Calendar day, Context context) {
        Calendar nextDay = (Calendar) day.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        Calendar today = startOfDay(new Date());
        ScheduleRow row = new ScheduleRow();
        row.presenceId = event.getPresenceId();
        row.key = event.getPresenceId();
        row.activityId = event.getActivity();
        row.roleId = event.getRole();
        row.note = event.getNote();
        row.title = event.getName();
        row.startDate = CommonUtils.formatUtcDateTime(span[0]);
        row.endDate = CommonUtils.formatUtcDateTime(span[1]);
        row.startTimeText = DateFormat.getTimeFormat(context).format(span[0]);
        row.endTimeText = DateFormat.getTimeFormat(context).format(span[1]);
        row.endDateText = DateFormat.getDateFormat(context).format(span[1]);
        row.today = day.equals(today);
        row.startsToday = startOfDay(span[0]).equals(today);
        row.endsToday = startOfDay(span[1]).equals(today);
        row.multiDay = !startOfDay(span[0]).equals(startOfDay(new Date(span[1].getTime() - 1)));
        row.continuesFromPrevious = span[0].before(day.getTime());
        row.continuesToNext = span[1].after(nextDay.getTime());
        row.allDay = !span[0].after(day.getTime()) && !span[1].before(nextDay.getTime());
        row.recurring = event.getRecurrence() != null;
        row.priority = event.getPriority() > 0;
        row.hasPresence = !TextUtils.isEmpty(event.getActivity());
        row.exchange = !TextUtils.isEmpty(event.getSource()) && !"INTERNAL".equalsIgnoreCase(event.getSource());
        return row;
    }
}
