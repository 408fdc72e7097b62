/*
 * Shows a month-by-month list of scheduled presence events, either for the signed-in user or, when
 * a contact id argument is given, for that contact, and lets users with write rights add, edit and
 * delete them. loadEvents reuses the cached list for the user's own month when it is at most a
 * minute old; otherwise fetchEvents asks CalendarPresenceManager, and LoadEventsCallback stores
 * the result in events. populateList groups events by day through PresenceGrouper and flattens
 * them into header, event and footer rows for ScheduleAdapter. Edits come back from
 * SchedulePresenceDialog through onActivityResult and are sent to the manager, and each successful
 * add, edit or delete triggers a forced refetch. The month arrows move selectedMonth and
 * selectedYear, while monthOffset limits browsing to the current month and up to twelve months
 * ahead.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.ContactException;
import com.evrizo.mobile.android.ContactsManager.PresenceAccesRight;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PermissionsHandler.PermissionGroup;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.presence.CalendarPresenceManager;
import com.evrizo.mobile.android.presence.PresenceCallback;
import com.evrizo.mobile.android.presence.PresenceEvent;
import com.evrizo.mobile.android.presence.PresenceGrouper;
import com.evrizo.mobile.android.presence.PresenceGrouper.ScheduleRow;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class PresenceScheduleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Bundle and extra keys shared with callers and with SchedulePresenceDialog; onActivityResult
	 * reads the dialog's result through presenceEventKey, presenceIdKey and startDateKey.
	 */
	public static String presenceIdKey = "PresenceId";
	public static String startDateKey = "StartDate";
	public static String presenceEventKey = "presenceEvent";
	public static String selectedMonthKey = "selectedMonth";
	public static String selectedYearKey = "selectedYear";
	/**
	 * When this key is present in the arguments, the fragment shows that contact's schedule
	 * instead of the signed-in user's.
	 */
	public static String contactIdKey = "contactId";
	/**
	 * The four rights keys carry a PresenceAccesRight; only WRITE turns the matching canEdit flag
	 * on, and an absent key leaves the flag at its default.
	 */
	public static String futurePresenceRightsKey = "futurePresenceRights";
	public static String activityRightsKey = "activityRights";
	public static String roleRightsKey = "roleRights";
	public static String noteRightsKey = "noteRights";

	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Passed to setTargetFragment on the dialog, so onActivityResult accepts only results that
	 * carry this code.
	 */
	final int requestCode = 1000;
	/**
	 * Separates the parts of a row key (day, presence id, end date text); the row click handlers
	 * split on the same character and read index 1 as the presence id.
	 */
	private final String separator = ":";
	private View monthsSelectorView;
	private Menu optionsMenu;
	private SchedulePresenceDialog addEventDialog;
	// Maps day of month to events
	private Map<Integer, ArrayList<ScheduleRow>> eventsByDay = new TreeMap<Integer, ArrayList<ScheduleRow>>();
	/**
	 * -1 means not yet chosen; getSelectedMonth and getSelectedYear replace it lazily with the
	 * current month or year.
	 */
	private int selectedMonth = -1;
	private int selectedYear = -1;
	/**
	 * The sorted events for the selected month; findEvent, deleteEvent and the row click handlers
	 * all look events up here.
	 */
	private ArrayList<PresenceEvent> events = new ArrayList<PresenceEvent>();
	/**
	 * Set to false while a fetch is in flight; updateMenuState keeps the current-month menu item
	 * disabled until a callback sets it back to true.
	 */
	private boolean eventsLoaded = true;
	/**
	 * Number of months the selector is ahead of the current month; the arrow listeners keep it
	 * between 0 and 12 and disable the arrow at either end.
	 */
	private int monthOffset = 0;

	private String contactId = null;
	private PresenceAccesRight futurePresenceAccess = null;
	private PresenceAccesRight activityAccess = null;
	private PresenceAccesRight roleAccess = null;
	private PresenceAccesRight noteAccess = null;

	/**
	 * Defaults allow editing; onCreateView lowers them from the arguments before any row holders
	 * or menus read them.
	 */
	private boolean canEditFuturePresence = true;
	private boolean canEditActivity = true;
	private boolean canEditRole = true;
	private boolean canEditNote = true;

	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;
	private ScheduleAdapter adapter = null;
	private boolean alertsRegistered = false;

	/**
	 * Holds the entries of the open long-press menu so the dialog's click listener can map a
	 * clicked position back to an action code.
	 */
	private ArrayList<ActionItem> actionItems = null;

	/**
	 * Pull-to-refresh bypasses the one-minute cache by forcing a fetch; the spinner is hidden
	 * after a fixed 2000 ms whether or not the fetch has finished.
	 */
	@Override
	public void onRefresh() {
		loadEvents(true);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 2000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's add and current-month items would not be inflated into the
		// activity's options menu.
		setHasOptionsMenu(true);
	}

	/**
	 * Handles the dialog's result codes: 1 adds the returned event, 3 updates it and refetches the
	 * month, and 2 deletes by presence id and start date; any other code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch also checks requestCode, because results for other requests reach this
		// method too.
		if (requestCode == this.requestCode &&
				resultCode == 1) {
			// getExtras can be null when the dialog sends no event, in which case nothing is
			// added.
			Bundle extras = data.getExtras();
			if (extras != null) {
				PresenceEvent event = extras.getParcelable(presenceEventKey);
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(true);
				}
				addEvent(event);
			}
		} else if (requestCode == this.requestCode &&
				resultCode == 3) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				PresenceEvent event = extras.getParcelable(presenceEventKey);
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(true);
				}
				updateEvent(event);
			}
			// Reload the events after an edit.
			fetchEvents(true);
		} else if (requestCode == this.requestCode &&
				resultCode == 2) {
			String presenceId = data.getStringExtra(this.presenceIdKey);
			String startDate = data.getStringExtra(this.startDateKey);

			deleteEvent(presenceId, startDate);
		}

	}

	/**
	 * Only stores the pair; callers must refresh the label and events themselves, as showMonth
	 * does.
	 */
	public void setMonthYear(int month, int year) {
		this.selectedMonth = month;
		this.selectedYear = year;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.schedule_presence, container, false);

		if (getArguments() != null) {
			if (getArguments().containsKey(PresenceScheduleFragment.contactIdKey)) {
				contactId = getArguments().getString(PresenceScheduleFragment.contactIdKey);
				// Another contact's schedule starts read-only; the future-presence rights check
				// below runs afterwards and turns editing back on only for WRITE.
				canEditFuturePresence = false;
				((TextView) v.findViewById(android.R.id.empty).findViewById(R.id.HeaderText)).setText(getString(R.string.nothing_scheduled_for_this_month));
			}
			if (getArguments().containsKey(PresenceScheduleFragment.futurePresenceRightsKey)) {
				futurePresenceAccess = getArguments().getParcelable(PresenceScheduleFragment.futurePresenceRightsKey);
				if (futurePresenceAccess == PresenceAccesRight.WRITE)
					canEditFuturePresence = true;
				else
					canEditFuturePresence = false;
			}
			if (getArguments().containsKey(PresenceScheduleFragment.activityRightsKey)) {
				activityAccess = getArguments().getParcelable(PresenceScheduleFragment.activityRightsKey);
				if (activityAccess == PresenceAccesRight.WRITE)
					canEditActivity = true;
				else
					canEditActivity = false;
			}
			if (getArguments().containsKey(PresenceScheduleFragment.roleRightsKey)) {
				roleAccess = getArguments().getParcelable(PresenceScheduleFragment.roleRightsKey);
				if (roleAccess == PresenceAccesRight.WRITE)
					canEditRole = true;
				else
					canEditRole = false;
			}
			if (getArguments().containsKey(PresenceScheduleFragment.noteRightsKey)) {
				noteAccess = getArguments().getParcelable(PresenceScheduleFragment.noteRightsKey);
				if (noteAccess == PresenceAccesRight.WRITE)
					canEditNote = true;
				else
					canEditNote = false;
			}
		}

		// The menu may already exist when the view is recreated, so its items are brought in line
		// with the current loading state here.
		if (optionsMenu != null) {
			updateMenuState(optionsMenu);
		}

		recyclerView = (RecyclerView) v.findViewById(R.id.presence_recyclerview);
		recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));

		monthsSelectorView = v.findViewById(R.id.months_selector);
		// Must follow the monthsSelectorView lookup, since bindMonthSelector reads and wires the
		// arrow views inside it.
		bindMonthSelector();

		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		return v;
	}

	/**
	 * Shows the selected month's name and year and wires both arrows; when monthOffset is 0, the
	 * left arrow is disabled so the list cannot go before the current month.
	 */
	private void bindMonthSelector() {
		int month = getSelectedMonth();
		int year = getSelectedYear();

		setMonthYear(month, year);

		// getMonths is indexed 0 to 11, the same range Calendar.MONTH uses, so selectedMonth can
		// index it directly.
		String selectedMonthYear = DateFormatSymbols.getInstance().getMonths()[month] + " " + year;

		((TextView) monthsSelectorView.findViewById(R.id.month_name_textview)).setText(selectedMonthYear);
		if (monthOffset == 0) {
			monthsSelectorView.findViewById(R.id.left_arrow_image).setEnabled(false);
			monthsSelectorView.findViewById(R.id.left_arrow_image).setAlpha((float) 0.5);
		}
		monthsSelectorView.findViewById(R.id.left_arrow_image).setOnClickListener(previousMonthListener);
		monthsSelectorView.findViewById(R.id.right_arrow_image).setOnClickListener(nextMonthListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading is posted to the main handler so it runs after the current lifecycle step has
		// finished, by which point the view and the options menu have been set up.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				loadEvents(false);
			}
		});

		// The rationale dialog appears only when storage permission is missing and it has not
		// already been requested for this permission group, so a user who skipped or denied it is
		// not asked again here.
		if (getActivity() != null &&
				!PermissionsHandler.getInstance().hasStoragePermissions(getActivity()) &&
				!PermissionsHandler.getInstance().isPermissionRequested(getActivity(),
						PermissionGroup.StorageFuturePresence)) {
			// Show rationale dialog.
			showStoragePermissionRationale(getActivity());
		}
	}

	/**
	 * Decides between cached and fresh data. Only the user's own schedule, when the call is not
	 * forced, may use the cache, and only if the cached list is non-empty and its timestamp is no
	 * more than 60 seconds old; in every other case the month is fetched from the server.
	 */
	private void loadEvents(boolean forceFetch) {
		boolean fetchEvents = true;
		if (selectedMonth == -1)
			selectedMonth = getSelectedMonth();
		if (selectedYear == -1)
			selectedYear = getSelectedYear();

		// The cache key is the MD5 hex of the month index and year written back to back; for
		// example, month index 4 joins the digits of the year as "4" followed by the year.
		String monthKey = CommonUtils.md5Hex(selectedMonth + "" + selectedYear);

		if (!TextUtils.isEmpty(monthKey) && contactId == null && !forceFetch) {
			if (events != null) {
				this.events.clear();
			}

			if (getActivity() != null) {
				this.events = (ArrayList<PresenceEvent>) CalendarPresenceManager.getInstance().getFutureSchedules(getActivity(), monthKey);
				Date scheduleTS = CalendarPresenceManager.getInstance().getScheduleTimestamp(getActivity(), monthKey);
				if (scheduleTS != null) {
					Date now = Calendar.getInstance().getTime();
					// Age of the cached schedule in milliseconds, turned into whole seconds below;
					// for example, a cache written 45 seconds ago is reused, and one written 61
					// seconds ago causes a fetch.
					long millis = now.getTime() - scheduleTS.getTime();

					long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
					// If we have cached events that are at most one minute old then use them.
					if (seconds <= 60 && events != null && events.size() > 0) {
						fetchEvents = false;
					}
				}
			}
		}

		if (fetchEvents) {
			// The list is emptied before the asynchronous fetch, so until LoadEventsCallback
			// delivers, findEvent finds nothing and taps on old rows do nothing.
			this.events = new ArrayList<PresenceEvent>();
			fetchEvents(true);
			if (getActivity() != null)
				getActivity().setProgressBarIndeterminateVisibility(true);
		} else {
			if (this.events != null && this.events.size() > 0) {
				// Cached events are sorted by start time here, while fetched ones are sorted in
				// LoadEventsCallback, so populateList always receives them in start order.
				Collections.sort(this.events, new EventDateComparator());
			}
			clearCache();
			populateList(this.events);
		}

		// Keeps the current-month item in step with the month just selected and with eventsLoaded.
		updateMenuState(optionsMenu);
	}

	/**
	 * Event handler for left arrow
	 */
	public void previousMonth(View v) {
		// Moving back from January (0) wraps to December (11) of the previous year.
		selectedMonth--;
		if (selectedMonth < 0) {
			selectedMonth = 11;
			selectedYear--;
		}
		goToMonth(selectedMonth, selectedYear);
	}

	/**
	 * Event handler for right arrow
	 */
	public void nextMonth(View v) {
		selectedMonth++;
		// Moving forward past December (11) wraps to January (0) of the next year.
		if (selectedMonth > 11) {
			selectedYear++;
			selectedMonth = 0;
		}
		goToMonth(selectedMonth, selectedYear);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removes the sync warning registered under this class name so it does not stay visible
		// after the fragment is gone.
		if (alertsRegistered) {
			EvrizoAlertsManager.getInstance().removeAlert(PresenceScheduleFragment.class.getName());
			alertsRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.schedule_presence_menu, menu);
		// Kept so onCreateView and loadEvents can update the menu state outside the menu
		// callbacks.
		this.optionsMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		this.optionsMenu = menu;
		// Disable options menu if events are not loaded initially.
		updateMenuState(menu);
		// Disable this option if the network is unavailable or user
		// can not edit presence.
		if (CommonUtils.isNetworkConnected(getActivity()) && canEditFuturePresence) {
			menu.getItem(1).setEnabled(true);
			// Alpha 255 shows the icon at full strength and 128 at about half, so a disabled item
			// looks dimmed.
			menu.getItem(1).getIcon().setAlpha(255);
		} else {
			menu.getItem(1).setEnabled(false);
			menu.getItem(1).getIcon().setAlpha(128);
		}
	}

	/**
	 * Disables the current-month item while events are loading or when the current month is
	 * already shown, and enables it otherwise. The item id is checked first, so a menu in a
	 * different order is left alone, and a null or empty menu is ignored.
	 */
	private void updateMenuState(Menu menu) {
		if (menu != null && menu.size() > 0) {
			if (eventsLoaded) {
				if (isCurrentMonth()) {
					if (menu.getItem(0).getItemId() == R.id.menu_current_month) {
						menu.getItem(0).setEnabled(false);
						menu.getItem(0).getIcon().setAlpha(128);
					}
				} else {
					if (menu.getItem(0).getItemId() == R.id.menu_current_month) {
						menu.getItem(0).setEnabled(true);
						menu.getItem(0).getIcon().setAlpha(255);
					}
				}
			} else {
				// Disable the option if events are not loaded.
				if (menu.getItem(0).getItemId() == R.id.menu_current_month) {
					menu.getItem(0).setEnabled(false);
					menu.getItem(0).getIcon().setAlpha(128);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens SchedulePresenceDialog for a new event in the month being viewed, passing the
		// three rights flags so the dialog can lock fields the user may not edit.
		if (item.getItemId() == R.id.menu_add_scheduled_presence) {
			addEventDialog = new SchedulePresenceDialog();
			Bundle args = new Bundle();
			args.putInt(selectedMonthKey, selectedMonth);
			args.putInt(selectedYearKey, selectedYear);

			args.putBoolean(activityRightsKey, canEditActivity);
			args.putBoolean(roleRightsKey, canEditRole);
			args.putBoolean(noteRightsKey, canEditNote);

			addEventDialog.setArguments(args);
			addEventDialog.show(getFragmentManager().beginTransaction(), "add");
			// Setting this fragment as the target with requestCode makes the dialog's result
			// arrive in onActivityResult.
			addEventDialog.setTargetFragment(this, requestCode);

			return true;
		} else if (item.getItemId() == R.id.menu_current_month) {
			goToCurrentMonth();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A warning is added only once; while one is registered, later calls are ignored, so the first
	 * text stays until unregisterAlerts or onDestroy removes it.
	 */
	private void registerAlerts(String text) {
		if (!alertsRegistered) {
			EvrizoAlertsManager.getInstance().addWarning(PresenceScheduleFragment.class.getName(), text, true);
			alertsRegistered = true;
		}
	}

	private void unregisterAlerts() {
		EvrizoAlertsManager.getInstance().removeAlert(PresenceScheduleFragment.class.getName());
		alertsRegistered = false;
	}

	/**
	 * Turns events into adapter rows: for each day from PresenceGrouper, one header row followed
	 * by that day's event rows, then a single footer when there is at least one row. Returns early
	 * without an activity, since getString and the grouper need one.
	 */
	private void populateList(List<PresenceEvent> events) {
		if (getActivity() == null) {
			// Return without attempting to populate the list
			return;
		}

		List rowList = new ArrayList<Object>();

		eventsByDay = PresenceGrouper.getInstance().groupEventsByDay((ArrayList<PresenceEvent>) events, getActivity(), selectedMonth, selectedYear);

		if (eventsByDay != null && eventsByDay.size() > 0) {
			for (Map.Entry<Integer, ArrayList<ScheduleRow>> taskDay : eventsByDay.entrySet()) {
				ArrayList<ScheduleRow> taskList = taskDay.getValue();

				if (taskList != null && taskList.size() > 0) {
					// The first row after sorting supplies the header label; when it is marked as
					// today, the upper-cased "today" string and " - " are put in front.
					Collections.sort(taskList, new EventStartComparator());
					ScheduleRow groupRow = taskList.get(0);

					String dayOfWeek = "";
					if (groupRow.today)
						dayOfWeek = getString(R.string.today).toUpperCase(Locale.getDefault()) + " - ";

					String dayLabel = dayOfWeek + groupRow.dayLabel;

					HeaderItem hItem = new HeaderItem();
					hItem.title = dayLabel;
					rowList.add(hItem);

					for (ScheduleRow event : taskList) {
						// Row key made of day, presence id and end date
						String presenceId = event.presenceId;
						// For example, day 14 of an event with presence id P and end date text E
						// gives the key "14:P:E"; the click handlers take the second part as the
						// presence id, so presence ids must not contain the separator.
						String key = taskDay.getKey() + separator + presenceId +
								separator + event.endDateText;

						event.key = new String(key);

						rowList.add(event);
					}
				}
			}
			if (getActivity() != null)
				getActivity().setProgressBarIndeterminateVisibility(false);
			if (getView() != null)
				getView().findViewById(android.R.id.empty).setVisibility(View.INVISIBLE);
		} else {
			if (getActivity() != null)
				getActivity().setProgressBarIndeterminateVisibility(false);
			if (getView() != null)
				getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		}

		if (rowList.size() > 0) {
			FooterItem footer = new FooterItem();
			rowList.add(footer);
		}

		// A new adapter is installed on every call, so the list is fully redrawn each time.
		adapter = new ScheduleAdapter((ArrayList<Object>) rowList);
		recyclerView.setAdapter(adapter);

		// The values returned by getCalendarId and getTimeZone serve here as the sync status and
		// the sync time; an empty status leaves any current warning as it is.
		String syncStatus = CalendarPresenceManager.getInstance().getCalendarId();
		String syncTimeStr = CalendarPresenceManager.getInstance().getTimeZone();

		if (!TextUtils.isEmpty(syncStatus)) {
			if (CalendarPresenceManager.ExchangeSyncState.ExchangeSyncFailed.matches(syncStatus)) {
				registerAlerts(getString(R.string.external_events_sync_failed_error));
			} else if (CalendarPresenceManager.ExchangeSyncState.ExchangeSyncCachedEventsOnly.matches(syncStatus)) {
				String syncTime = "";
				if (!TextUtils.isEmpty(syncTimeStr)) {
					syncTime = formatIsoDate(syncTimeStr);
				}
				registerAlerts(getString(R.string.external_events_sync_cached_only_error) + " " + syncTime);

			} else {
				unregisterAlerts();
			}
		}
	}

	/**
	 * Parses a UTC date-time string and writes it in local time as year-month-day with a two-digit
	 * month and day; for example, month index 2 becomes "03" and day 7 becomes "07".
	 */
	private String formatIsoDate(String date1) {

		Date date = CommonUtils.parseUtcDateTime(date1);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);

		// Calendar.MONTH counts from 0, so one is added to give the month number people expect.
		month++;

		String dateStr = year + "-";

		dateStr += month < 10 ? "0" + month + "-" : month + "-";
		dateStr += day < 10 ? "0" + day : day;
		return dateStr;
	}

	/**
	 * Returns the first moment of the month, midnight on day 1 in the device's time zone,
	 * formatted as UTC for the server query.
	 */
	public String getMonthStartDate(int month, int year) {
		Calendar cal = Calendar.getInstance();
		// clear resets all fields, including milliseconds, so only the fields set below contribute
		// to the time.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		String startDate = CommonUtils.formatUtcDateTime(cal.getTime());
		return startDate;
	}

	/**
	 * Returns the last millisecond of the month in local time, formatted as UTC, so the month
	 * start and this value cover the whole month inclusively.
	 */
	public String getMonthEndDate(int month, int year) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		// The day is set last because getActualMaximum needs the year and month already in place;
		// for example, month index 1 in a leap year gives 29.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));

		String endDate = CommonUtils.formatUtcDateTime(cal.getTime());
		return endDate;
	}

	/**
	 * Starts a server load for the selected month. The arrows are locked and eventsLoaded cleared
	 * until LoadEventsCallback replies, which keeps the month from changing during a load.
	 */
	private void fetchEvents(boolean forceFetch) {
		String monthKey = CommonUtils.md5Hex(selectedMonth + "" + selectedYear);

		setArrowsEnabled(false);
		eventsLoaded = false;

		if (contactId == null) {
			// The monthKey lets the manager store this month's result under the same key that
			// loadEvents reads the cache from.
			CalendarPresenceManager.getInstance().loadEvents(getMonthStartDate(selectedMonth, selectedYear),
					getMonthEndDate(selectedMonth, selectedYear),
					true, monthKey, new LoadEventsCallback(forceFetch), getActivity());
		} else {
			// A contact's schedule has no cache key, and its callback always clears the grouped
			// rows before redrawing.
			CalendarPresenceManager.getInstance().loadEventsForUser(contactId, getMonthStartDate(selectedMonth, selectedYear),
					getMonthEndDate(selectedMonth, selectedYear),
					true, new LoadEventsCallback(true), getActivity());
		}
	}

	/**
	 * Removes the events locally first and redraws, then asks the server; on success
	 * DeleteEventCallback refetches, and on error a toast is shown.
	 */
	private void deleteEvent(String presenceId, String startDate) {

		if (getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(true);

		PresenceEvent eventToCancel = null;

		// Every event with this presence id is removed, so all occurrences of a series disappear;
		// i is stepped back after each removal so the element moved into that slot is not skipped.
		// eventToCancel ends up as the last match.
		for (int i = 0; i < events.size(); i++) {
			if (events.get(i).getPresenceId().equals(presenceId)) {
				eventToCancel = events.get(i);
				events.remove(i);
				i--;
			}
		}

		cancelEventAlert(eventToCancel);

		clearCache();
		populateList(events);

		if (contactId == null) {
			CalendarPresenceManager.getInstance().deleteEvent(presenceId, startDate,
					new DeleteEventCallback());
		} else {
			CalendarPresenceManager.getInstance().deleteEventForUser(contactId, presenceId, startDate,
					new DeleteEventCallback());
		}
	}

	private void clearCache() {
		if (eventsByDay != null)
			eventsByDay.clear();
	}

	/**
	 * Internal events match on presence id alone, while other events must also match the start
	 * time, since several occurrences can share one presence id.
	 */
	private PresenceEvent findEvent(String presenceId, String startDate) {
		if (events != null && events.size() > 0) {
			for (PresenceEvent event : events) {
				if (presenceId.equals(event.getPresenceId())) {
					if (event.getSource().toUpperCase(Locale.getDefault())
							.equals("INTERNAL")
							|| event.getStartTime().equals(startDate))
						return event;
				}

			}
		}
		return null;
	}

	/**
	 * Builds the long-press menu: edit only for internal events, "delete all" (code 100) for
	 * events with a series id or "delete" (code 104) otherwise, and always cancel (code 103).
	 */
	private void showEventMenu(final PresenceEvent event) {
		if (event == null)
			return;

		final String presenceId = event.getPresenceId();

		actionItems = new ArrayList<PresenceScheduleFragment.ActionItem>();

		if (event.getSource().toUpperCase(Locale.getDefault())
				.equals("INTERNAL")) { // edit for internal events only
			ActionItem item = new ActionItem(getString(R.string.schedule_item_menu_edit), 102, presenceId);
			actionItems.add(item);
		}

		if (event.getSeriesId() != null) {
			// Recurring event
			ActionItem item2 = new ActionItem(getString(R.string.schedule_item_menu_delete_all),
					100, presenceId);
			actionItems.add(item2);
		} else { // Single event delete
			ActionItem item2 = new ActionItem(getString(R.string.schedule_item_menu_delete),
					104, presenceId);
			actionItems.add(item2);
		}

		ActionItem item3 = new ActionItem(getString(R.string.button_cancel),
				103, presenceId);
		actionItems.add(item3);

		ActionItemAdapter adapter = new ActionItemAdapter(
				getActivity(), android.R.layout.select_dialog_item, actionItems);

		new AlertDialog.Builder(getActivity())
				.setTitle(event.getName())
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// The position indexes actionItems, whose order matches the adapter that
						// built the list.
						ActionItem item = actionItems.get(position);

						if (item.actionCode == 103) {
							// Cancel, do nothing
						} else if (item.actionCode == 100) {
							confirmDelete(event);
						} else if (item.actionCode == 102) {
							showEditDialog(event);
						} else if (item.actionCode == 104) {
							confirmDelete(event);
						}
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Asks for confirmation, quoting the event name when it has one, before calling deleteEvent.
	 */
	private void confirmDelete(final PresenceEvent event) {

		String message = getString(R.string.schedule_presence_delete_confirmation);
		if (!TextUtils.isEmpty(event.getName())) {
			message += " \"" + event.getName() + "\"?";
		} else
			message += "?";

		new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String startDate = "";
						// Internal events are deleted by presence id with an empty start date;
						// other events also send their start time to pick the occurrence.
						if (event.getSource().toUpperCase(Locale.getDefault())
								.equals("INTERNAL")) {
							startDate = "";
						} else
							startDate = event.getStartTime(); // send for other events

						deleteEvent(event.getPresenceId(), startDate);
					}
				})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}

	/**
	 * Sends the edited event to the user's or the contact's schedule; EditEventCallback refetches
	 * the month on success.
	 */
	private void updateEvent(PresenceEvent event) {

		if (contactId == null) {
			CalendarPresenceManager.getInstance().postEventById(event.getPresenceId(), event,
					new EditEventCallback(event));
		} else {
			CalendarPresenceManager.getInstance().postEventForUser(contactId, event.getPresenceId(), event,
					new EditEventCallback(event));
		}
	}

	/**
	 * Posts a new event for the signed-in user, or puts it into the contact's schedule when a
	 * contact is shown.
	 */
	private void addEvent(PresenceEvent event) {

		if (contactId == null) {
			CalendarPresenceManager.getInstance().postEvent(event, new AddEventCallback(event));
		} else {
			CalendarPresenceManager.getInstance().putEventForUser(event, contactId,
					new AddEventCallback(event));
		}
	}

	/**
	 * Calls hasFutureSchedules only when both an activity and an event are available.
	 */
	private void cancelEventAlert(PresenceEvent event) {

		if (getActivity() != null) {
			if (event != null)
				CalendarPresenceManager.getInstance().hasFutureSchedules(getActivity());
		}
	}

	/**
	 * Lazily fills an unset month with the current month; later calls return the stored value
	 * unchanged.
	 */
	public int getSelectedMonth() {
		if (selectedMonth == -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));
			selectedMonth = cal.get(Calendar.MONTH);
		}

		return selectedMonth;
	}

	public int getSelectedYear() {
		if (selectedYear == -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));
			selectedYear = cal.get(Calendar.YEAR);
		}

		return selectedYear;
	}

	/**
	 * Compares the selected month and year against today's date, read fresh on each call.
	 */
	public boolean isCurrentMonth() {
		Calendar cal = Calendar.getInstance();
		int currentMonth = cal.get(Calendar.MONTH);
		int currentYear = cal.get(Calendar.YEAR);

		return (selectedMonth == currentMonth && selectedYear == currentYear);
	}

	/**
	 * Opens the same dialog as for adding, but preloaded with the event; a null event opens it
	 * without arguments.
	 */
	private void showEditDialog(PresenceEvent event) {

		addEventDialog = new SchedulePresenceDialog();

		if (event != null) {
			Bundle args = new Bundle();
			args.putParcelable(PresenceScheduleFragment.presenceEventKey, event);

			args.putBoolean(activityRightsKey, canEditActivity);
			args.putBoolean(roleRightsKey, canEditRole);
			args.putBoolean(noteRightsKey, canEditNote);

			addEventDialog.setArguments(args);
		}

		addEventDialog.show(getFragmentManager(), "add");

		addEventDialog.setTargetFragment(this, requestCode);
	}

	/**
	 * Locks or unlocks the arrows during a load, touching the left arrow only when monthOffset is
	 * above 0 and the right arrow only below 12, so an arrow disabled at a range limit stays
	 * disabled after loading.
	 */
	private void setArrowsEnabled(boolean enabled) {
		if (monthOffset > 0) {
			monthsSelectorView.findViewById(R.id.left_arrow_image).setEnabled(enabled);
			if (enabled) {
				monthsSelectorView.findViewById(R.id.left_arrow_image).setAlpha((float) 1.0);
			} else {
				monthsSelectorView.findViewById(R.id.left_arrow_image).setAlpha((float) 0.5);
			}
		}

		if (monthOffset < 12) {
			monthsSelectorView.findViewById(R.id.right_arrow_image).setEnabled(enabled);
			if (enabled) {
				monthsSelectorView.findViewById(R.id.right_arrow_image).setAlpha((float) 1.0);
			} else {
				monthsSelectorView.findViewById(R.id.right_arrow_image).setAlpha((float) 0.5);
			}
		}
	}

	/**
	 * Does nothing when the current month is already shown; otherwise it loads it, resets
	 * monthOffset to 0 and sets the arrows to match.
	 */
	private void goToCurrentMonth() {
		if (!isCurrentMonth()) {
			showMonth(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));
			monthOffset = 0;
			monthsSelectorView.findViewById(R.id.left_arrow_image).setEnabled(false);
			monthsSelectorView.findViewById(R.id.left_arrow_image).setAlpha((float) 0.5);
			monthsSelectorView.findViewById(R.id.right_arrow_image).setEnabled(true);
			monthsSelectorView.findViewById(R.id.right_arrow_image).setAlpha((float) 1.0);
		}
	}

	/**
	 * Jumps to the given month
	 */
	public void goToMonth(int targetMonth, int targetYear) {
		showMonth(targetMonth, targetYear);
	}

	/**
	 * Show the given month and load the appropriate events.
	 */
	private void showMonth(int month, int year) {
		setMonthYear(month, year);

		String selectedMonthYear = DateFormatSymbols.getInstance().getMonths()[month] + " " + year;

		((TextView) monthsSelectorView.findViewById(R.id.month_name_textview)).setText(selectedMonthYear);
		loadEvents(false);
	}

	private View.OnClickListener previousMonthListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The post-decrement tests the old offset; for example, at offset 1 the test passes,
			// the offset becomes 0, and the left arrow is disabled.
			if (monthOffset-- > 0) {
				if (monthOffset <= 0) {
					monthsSelectorView.findViewById(R.id.left_arrow_image).setEnabled(false);
					monthsSelectorView.findViewById(R.id.left_arrow_image).setAlpha((float) 0.5);
				} else {
					monthsSelectorView.findViewById(R.id.left_arrow_image).setEnabled(true);
					monthsSelectorView.findViewById(R.id.left_arrow_image).setAlpha((float) 1.0);
				}
			}
			// Stepping back always leaves room to move forward, so the right arrow is enabled
			// again.
			if (monthOffset < 12) {
				monthsSelectorView.findViewById(R.id.right_arrow_image).setEnabled(true);
				monthsSelectorView.findViewById(R.id.right_arrow_image).setAlpha((float) 1.0);
			}
			previousMonth(v);
		}
	};

	private View.OnClickListener nextMonthListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// For example, at offset 11 the test passes, the offset becomes 12, and the right
			// arrow is disabled because twelve months ahead is the limit.
			if (monthOffset++ < 12) {
				if (monthOffset >= 12) {
					monthsSelectorView.findViewById(R.id.right_arrow_image).setEnabled(false);
					monthsSelectorView.findViewById(R.id.right_arrow_image).setAlpha((float) 0.5);
				} else {
					monthsSelectorView.findViewById(R.id.right_arrow_image).setEnabled(true);
					monthsSelectorView.findViewById(R.id.right_arrow_image).setAlpha((float) 1.0);
				}
			}
			// Any offset above 0 means an earlier month is still reachable, so the left arrow is
			// enabled.
			if (monthOffset > 0) {
				monthsSelectorView.findViewById(R.id.left_arrow_image).setEnabled(true);
				monthsSelectorView.findViewById(R.id.left_arrow_image).setAlpha((float) 1.0);
			}

			nextMonth(v);
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Runtime permission results only exist from Android 6.0 (API 23) on, and code 5 is the
		// storage request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (requestCode) {
				case 5: // storage permission request
					boolean grantedAll = true;
					boolean showRationale = true;
					for (int i = 0; i < permissions.length; i++) {
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
						} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							// showRationale is taken from the last denied permission; false after
							// a denial means the system will not show the prompt again.
							showRationale = PermissionsHandler.getInstance().shouldShowStorageRationale((AppCompatActivity) getActivity());
							grantedAll = false;
						}
					}
					// When no rationale can be shown and the request is not yet recorded, the
					// settings dialog offers the only remaining way to grant the permission.
					if (!showRationale) {
						// Never ask again selected, or device policy prohibits
						// the app from having that permission.
						if (!PermissionsHandler.getInstance().isPermissionRequested(getActivity(),
								PermissionGroup.StorageFuturePresence)) {
							// Show permission denied dialog.
							showStoragePermissionDenied((Context) getActivity());
						}
					} else {
						if (!grantedAll) {
							// Permission denied, Save the permission request
							PermissionsHandler.getInstance().setPermissionRequested(getActivity(),
									PermissionGroup.StorageFuturePresence, true);
						} else {
							// Permission granted
							loadEvents(false);
						}
					}
					break;
			}
		}
	}

	/**
	 * Both buttons record the request, so the denial dialog is not shown again; the positive
	 * button also opens the app's system settings.
	 */
	public void showStoragePermissionDenied(final Context context) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setCancelable(true);
		ad.setMessage(R.string.storage_permission_denial);
		ad.setTitle(R.string.storage_permission);
		ad.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Open app settings
				PermissionsHandler.getInstance().setPermissionRequested(context,
						PermissionGroup.StorageFuturePresence, true);
				PermissionsHandler.getInstance().openAppSettings((Context) context);
			}
		});
		ad.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PermissionsHandler.getInstance().setPermissionRequested(context,
						PermissionGroup.StorageFuturePresence, true);
			}
		});
		ad.show();
	}

	/**
	 * Allow starts the system request, whose result comes back through onRequestPermissionsResult;
	 * Skip records the request so the rationale is not shown again.
	 */
	public void showStoragePermissionRationale(final Context context) {
		if (context == null) {
			return;
		}
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setCancelable(true);
		ad.setMessage(R.string.storage_permission_reason);
		ad.setTitle(R.string.storage_permission);
		ad.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Request permission.
				PermissionsHandler.getInstance().requestStoragePermissions(PresenceScheduleFragment.this,
						PermissionGroup.StorageFuturePresence);
			}
		});
		ad.setNegativeButton(R.string.settings_wizard_button_skip, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PermissionsHandler.getInstance().setPermissionRequested(context,
						PermissionGroup.StorageFuturePresence, true);
			}
		});
		ad.show();
	}

	/**
	 * On success the month is refetched so the new event shows up with the data the server holds.
	 */
	private class AddEventCallback implements PresenceCallback {
		private PresenceEvent event = null;

		AddEventCallback(PresenceEvent event) {
			this.event = event;
		}

		@Override
		public void onSuccess() {
			fetchEvents(true);
			cancelEventAlert(event);
		}

		@Override
		public void onEventLoaded(PresenceEvent event) {

		}

		@Override
		public void onEventsLoaded(ArrayList<PresenceEvent> events) {

		}

		@Override
		public void onError(int error, String errorDescription) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				// Error code 0 adds the no-network text on a new line; any other code is appended
				// as a number.
				EvrizoAlertsManager.getInstance()
						.showToast(getString(R.string.add_schedule_event_error,
								(error == 0 ? "\n" + getString(R.string.notification_no_network) : "" + error)));
			}
		}
	}

	/**
	 * Mirrors AddEventCallback for updates: refetch on success, toast with the same add-error text
	 * on failure.
	 */
	private class EditEventCallback implements PresenceCallback {
		PresenceEvent event;

		EditEventCallback(PresenceEvent ev) {
			this.event = ev;
		}

		@Override
		public void onSuccess() {
			fetchEvents(true);
			cancelEventAlert(event);
		}

		@Override
		public void onEventLoaded(PresenceEvent event) {

		}

		@Override
		public void onEventsLoaded(ArrayList<PresenceEvent> events) {

		}

		@Override
		public void onError(int error, String errorDescription) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				EvrizoAlertsManager.getInstance()
						.showToast(getString(R.string.add_schedule_event_error,
								(error == 0 ? "\n" + getString(R.string.notification_no_network) : "" + error)));
			}
		}
	}

	/**
	 * Receives month loads; forceRefresh decides whether grouped rows are cleared before the
	 * redraw, and every reply re-enables the arrows and marks events as loaded.
	 */
	private class LoadEventsCallback implements PresenceCallback {

		boolean forceRefresh = false;

		public LoadEventsCallback(boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
		}

		@Override
		public void onSuccess() {
			// A success without a list still ends the loading state and rebuilds the menu, so the
			// current-month item is not left disabled.
			setArrowsEnabled(true);
			eventsLoaded = true;
			if (getActivity() != null)
				getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onEventLoaded(PresenceEvent event) {
			setArrowsEnabled(true);
			eventsLoaded = true;
			if (getActivity() != null)
				getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onEventsLoaded(ArrayList<PresenceEvent> events) {
			if (events != null && events.size() > 0) {
				Collections.sort(events, new EventDateComparator());
				// The sorted result is copied into a new list, so the fragment keeps its own list
				// separate from the one the caller passed in.
				PresenceScheduleFragment.this.events = new ArrayList(events);
			} else {
				PresenceScheduleFragment.this.events = new ArrayList<PresenceEvent>();
			}

			if (forceRefresh) {
				clearCache();
			}
			populateList(PresenceScheduleFragment.this.events);
			setArrowsEnabled(true);
			eventsLoaded = true;
			if (getActivity() != null)
				getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onError(int error, String errorDescription) {
			if (getActivity() != null)
				getActivity().setProgressBarIndeterminateVisibility(false);

			// Rows already on screen are kept after a failed load; the empty view is shown only
			// when there is nothing to display.
			if (events == null || events.size() == 0) {
				clearCache();
				if (getView() != null)
					getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			}

			if (getActivity() != null) {
				EvrizoAlertsManager.getInstance().showToast(getString(R.string.get_schedule_events_list_error,
						(error == 0 ? "\n" + getString(R.string.notification_no_network) : "" + error)));
				getActivity().invalidateOptionsMenu();
			}

			setArrowsEnabled(true);
			eventsLoaded = true;

		}
	}

	/**
	 * A successful delete refetches the month to bring the earlier local removal in line with the
	 * server.
	 */
	private class DeleteEventCallback implements PresenceCallback {

		@Override
		public void onSuccess() {
			fetchEvents(true);
		}

		@Override
		public void onEventLoaded(PresenceEvent event) {

		}

		@Override
		public void onEventsLoaded(ArrayList<PresenceEvent> events) {

		}

		@Override
		public void onError(int error, String errorDescription) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				EvrizoAlertsManager.getInstance()
						.showToast(getString(R.string.delete_schedule_event_error,
								(error == 0 ? "\n" + getString(R.string.notification_no_network) : "" + error)));
			}
		}
	}

	/**
	 * Shows the flat row list built by populateList, where the type of each row object
	 * (ScheduleRow, HeaderItem or FooterItem) decides its view type.
	 */
	public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<Object> rows;
		private final int headerViewType = 0;
		private final int eventViewType = 1;
		private final int footerViewType = 2;

		public ScheduleAdapter(ArrayList<Object> rows) {
			this.rows = rows;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View v;

			switch (viewType) {
				case eventViewType:
					v = inflater.inflate(R.layout.schedule_presence_row, parent, false);
					viewHolder = new EventViewHolder(v);
					break;

				case footerViewType:
					v = inflater.inflate(R.layout.rounded_list_footer, parent, false);
					viewHolder = new FooterViewHolder(v);
					break;

				case headerViewType:
					v = inflater.inflate(R.layout.schedule_presence_item_header, parent, false);
					viewHolder = new HeaderViewHolder(v);
					break;

				// A type of -1 from getItemViewType falls through to an event row.
				default:
					v = inflater.inflate(R.layout.schedule_presence_row, parent, false);
					viewHolder = new EventViewHolder(v);
			}

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			int type = getItemViewType(position);

			switch (type) {
				case eventViewType:
					EventViewHolder eventHolder = (EventViewHolder) holder;
					ScheduleRow scheduleRow = (ScheduleRow) rows.get(position);
					// The row key becomes the default tag and the start date a keyed tag, which
					// the click handlers read back to find the event.
					eventHolder.itemView.setTag(scheduleRow.key);
					eventHolder.itemView.setTag(R.id.SchedulePreseceTag, scheduleRow.startDate);

					bindEventRow(eventHolder, scheduleRow);
					break;

				case headerViewType:
					HeaderViewHolder groupViewHolder = (HeaderViewHolder) holder;
					HeaderItem hItem = (HeaderItem) rows.get(position);
					groupViewHolder.monthNameView.setText(hItem.title);
					break;

				case footerViewType:
					FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
					break;

				default:
					EventViewHolder eventHolder1 = (EventViewHolder) holder;
					ScheduleRow scheduleRow1 = (ScheduleRow) rows.get(position);
					eventHolder1.itemView.setTag(scheduleRow1.key);
					eventHolder1.itemView.setTag(R.id.SchedulePreseceTag, scheduleRow1.startDate);
					bindEventRow(eventHolder1, scheduleRow1);
					break;
			}

		}

		@Override
		public int getItemCount() {
			if (rows == null)
				return 0;
			return rows.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Rows of any other class return -1 and are later treated as event rows.
			if (rows.get(position) instanceof ScheduleRow) {
				return eventViewType;
			} else if (rows.get(position) instanceof HeaderItem) {
				return headerViewType;
			} else if (rows.get(position) instanceof FooterItem) {
				return footerViewType;
			}
			return -1;
		}

		/**
		 * Fills an event row: activity name and a green or red icon depending on whether the
		 * activity is active, then the title or the unnamed fallback, role, note, a time layout
		 * that depends on the all-day and continuation flags, and the marker icons.
		 */
		public void bindEventRow(EventViewHolder holder, ScheduleRow event) {

			if (event != null) {

				if (event.hasPresence) {
					String activityName = "";
					boolean activityIsOnline = false;
					// A SessionException leaves the name empty and the icon red.
					try {
						UserActivity activity = UserConfigManager.getInstance().getActivity(event.activityId);
						if (activity != null) {
							activityName = activity.getDescription();
							activityIsOnline = activity.isActive();
						}
					} catch (SessionException e) {
						e.printStackTrace();
					}

					if (activityIsOnline)
						holder.presenceIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_presence_green));
					else
						holder.presenceIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_presence_red));

					holder.valueView.setText(activityName);
					holder.valueView.setVisibility(View.VISIBLE);
					holder.presenceIconView.setVisibility(View.VISIBLE);
				} else {
					holder.presenceIconView.setVisibility(View.INVISIBLE);
					holder.valueView.setVisibility(View.INVISIBLE);
				}

				if (!TextUtils.isEmpty(event.title)) {
					holder.nameView.setText(event.title);
				} else
					holder.nameView.setText(getString(R.string.schedule_unnamed_event));

				if (!TextUtils.isEmpty(event.roleId)) {
					String roleName = "";

					try {
						Role role = UserConfigManager.getInstance().getRole(event.roleId);
						if (role != null) {
							roleName = role.getDescription();
						}
					} catch (ContactException e) {
						e.printStackTrace();
					}

					holder.roleView.setText(roleName);
					holder.roleView.setVisibility(View.VISIBLE);
				} else
					holder.roleView.setVisibility(View.INVISIBLE);

				if (!TextUtils.isEmpty(event.note)) {
					holder.noteView.setText(event.note);
					holder.noteView.setVisibility(View.VISIBLE);
				} else
					holder.noteView.setVisibility(View.INVISIBLE);

				// All-day rows show a time span and end date for multi-day events, a span starting
				// at "00:00" when continuing from the previous day, and the all-day label
				// otherwise.
				if (event.allDay) {
					if (event.multiDay) {
						holder.startTimeView.setVisibility(View.VISIBLE);
						holder.startTimeView.setText(event.startTimeText);
						holder.endTimeView.setText(event.endTimeText);
						holder.endTimeView.setVisibility(View.VISIBLE);
						holder.endDateView.setText(event.endDateText);
						holder.endDateView.setVisibility(View.VISIBLE);
					} else {                    // single day all day event
						if (event.continuesFromPrevious) {
							holder.startTimeView.setText("00:00");
							holder.endTimeView.setText(event.endTimeText);
							holder.startTimeView.setVisibility(View.VISIBLE);
							holder.endTimeView.setVisibility(View.VISIBLE);
							holder.endDateView.setVisibility(View.GONE);
							holder.allDayView.setVisibility(View.INVISIBLE);
						} else {
							holder.startTimeView.setVisibility(View.INVISIBLE);
							holder.allDayView.setVisibility(View.VISIBLE);
							holder.endTimeView.setText(event.endTimeText);
							holder.endDateView.setText(event.endDateText);
							holder.endDateView.setVisibility(View.VISIBLE);
							holder.endTimeView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Part of multi day event
					if (event.continuesToNext) {
						holder.allDayView.setVisibility(View.VISIBLE);
						holder.endDateView.setVisibility(View.INVISIBLE);
						holder.endTimeView.setVisibility(View.INVISIBLE);
						holder.startTimeView.setVisibility(View.INVISIBLE);
					} else {
						holder.startTimeView.setText(event.startTimeText);
						holder.endTimeView.setText(event.endTimeText);
						holder.startTimeView.setVisibility(View.VISIBLE);
						holder.endTimeView.setVisibility(View.VISIBLE);
					}
				}

				// Rows flagged as exchange show only that icon; priority and recurrence icons are
				// shown for the rest.
				if (event.exchange) {
					holder.exchangeIcon.setVisibility(View.VISIBLE);
					holder.priorityIcon.setVisibility(View.INVISIBLE);
					holder.recurrenceIcon.setVisibility(View.INVISIBLE);
				} else {    // do not show priority or recurrence icon for exchange events.
					holder.exchangeIcon.setVisibility(View.INVISIBLE);
					if (event.priority) {
						holder.priorityIcon.setVisibility(View.VISIBLE);
					} else {
						holder.priorityIcon.setVisibility(View.INVISIBLE);
					}

					if (event.recurring) {
						holder.recurrenceIcon.setVisibility(View.VISIBLE);
					} else
						holder.recurrenceIcon.setVisibility(View.INVISIBLE);
				}

			}

			// Copies the row key to the context-menu view, but only for users who may edit.
			if (canEditFuturePresence)
				holder.itemView.findViewById(R.id.context_menues).setTag(holder.itemView.getTag());
		}

		/**
		 * Holds one event row's views; click and long-click handlers are attached only when the
		 * user may edit future presence, so read-only lists ignore taps.
		 */
		public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

			TextView nameView;
			TextView valueView;
			TextView roleView;
			TextView noteView;
			TextView startTimeView;
			TextView endTimeView;
			TextView allDayView;
			TextView endDateView;

			ImageView presenceIconView;
			ImageView recurrenceIcon;
			ImageView priorityIcon;
			ImageView exchangeIcon;

			public EventViewHolder(View itemView) {
				super(itemView);
				nameView = (TextView) itemView.findViewById(R.id.activity_name_textview);
				valueView = (TextView) itemView.findViewById(R.id.activity_value_textview);
				roleView = (TextView) itemView.findViewById(R.id.role_value_textview);
				noteView = (TextView) itemView.findViewById(R.id.note_textview);
				startTimeView = (TextView) itemView.findViewById(R.id.start_time_textview);
				endTimeView = (TextView) itemView.findViewById(R.id.end_time_textview);
				allDayView = (TextView) itemView.findViewById(R.id.all_day_textview);
				endDateView = (TextView) itemView.findViewById(R.id.end_date_textview);

				presenceIconView = (ImageView) itemView.findViewById(R.id.presence_icon);
				recurrenceIcon = (ImageView) itemView.findViewById(R.id.recurrence_imageview);
				priorityIcon = (ImageView) itemView.findViewById(R.id.priority_imageview);
				exchangeIcon = (ImageView) itemView.findViewById(R.id.exchange_imageview);

				if (canEditFuturePresence) {
					itemView.setOnClickListener(this);
					itemView.setOnLongClickListener(this);
				}
			}

			@Override
			public void onClick(View item) {
				// The tag is the day:presenceId:endDate key set in onBindViewHolder, so index 1 is
				// the presence id.
				String key = item.getTag().toString();
				String values[] = key.split(":");
				String presenceId = values[1];
				String startDate = (String) item.getTag(R.id.SchedulePreseceTag);

				if (!TextUtils.isEmpty(presenceId)) {
					PresenceEvent event = findEvent(presenceId, startDate);
					// Only internal events open the edit dialog on a plain tap; other events can
					// be handled only through the long-press menu.
					if (event != null && "INTERNAL".equals(event.getSource().toUpperCase(Locale.getDefault())))
						showEditDialog(event);
				}
			}

			@Override
			public boolean onLongClick(View view) {
				// Looks up the event from the tag the same way as onClick; showEventMenu ignores a
				// null result, for example while a fetch has emptied the list.
				String key = view.getTag().toString();
				String keyValues[] = key.split(":");
				String presenceId = keyValues[1];
				String startDate = (String) view.getTag(R.id.SchedulePreseceTag);

				// Show a menu
				PresenceEvent event = findEvent(presenceId, startDate);
				showEventMenu(event);
				// Returning true consumes the long-press, so no click follows on release.
				return true;
			}
		}

		public class HeaderViewHolder extends RecyclerView.ViewHolder {

			private TextView monthNameView;

			public HeaderViewHolder(View itemView) {
				super(itemView);

				monthNameView = (TextView) itemView.findViewById(R.id.month_name_textview);
			}
		}

		public class FooterViewHolder extends RecyclerView.ViewHolder {

			public FooterViewHolder(View itemView) {
				super(itemView);
			}
		}
	}

	public class HeaderItem {

		public String title;
	}

	public class FooterItem {

	}

	/**
	 * Uses the framework's dialog row layout and puts each action's title into its text1 view.
	 */
	class ActionItemAdapter extends ArrayAdapter<ActionItem> {

		private ArrayList<ActionItem> actions;

		public ActionItemAdapter(Context context, int textViewResourceId, ArrayList<ActionItem> items) {
			super(context, textViewResourceId, items);
			this.actions = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			tv.setText(actions.get(position).title);
			return v;
		}
	}

	/**
	 * One entry in the long-press menu; actionCode selects what the click does (100, 102, 103 or
	 * 104).
	 */
	class ActionItem {

		String title;
		int actionCode;
		String presenceId;

		public ActionItem(String title, int code, String presenceId) {
			this.title = title;
			this.actionCode = code;
			this.presenceId = presenceId;
		}
	}

	/**
	 * Orders events by start time, parsing each start string as UTC.
	 */
	private class EventDateComparator implements Comparator<PresenceEvent> {

		@Override
		public int compare(PresenceEvent lhs, PresenceEvent rhs) {
			return compareByDate(lhs, rhs);
		}

		public int compareByDate(PresenceEvent lhs, PresenceEvent rhs) {
			Date lStart = CommonUtils.parseUtcDateTime(lhs.getStartTime());
			Date rStart = CommonUtils.parseUtcDateTime(rhs.getStartTime());

			return lStart.compareTo(rStart);
		}
	}

	public class EventStartComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareEvents((ScheduleRow) lhs, (ScheduleRow) rhs);
		}

		/**
		 * Timed rows that do not continue from the previous day sort first, by start time; any row
		 * that is all-day or continues from the previous day compares as greater, so those rows
		 * follow the timed ones.
		 */
		public int compareEvents(ScheduleRow lhs, ScheduleRow rhs) {
			if (!lhs.allDay && !lhs.continuesFromPrevious)
			{
				if (rhs.allDay || rhs.continuesFromPrevious)
					return -1;
				else {
					Date lStart = CommonUtils.parseUtcDateTime(lhs.startDate);
					Date rStart = CommonUtils.parseUtcDateTime(rhs.startDate);

					return lStart.compareTo(rStart);
				}
			} else
				return 1;
		}
	}
}
