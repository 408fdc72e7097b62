/*
 * Shows the user's conferences as a scrollable list grouped under day headers, and lets the user
 * open, create, edit, delete and join them. Loads go through the engine's conference service.
 * onResume schedules one after a short delay, swipe-to-refresh starts another, and each successful
 * create, update or delete triggers a fresh load. A successful load replaces the conferences field
 * and rebuilds the rows in conferenceListLayout, storing each Conference in view tags that the
 * click, button and context-menu handlers read back. Web meetings are resolved through the
 * collaboration API and opened by the chat manager, with dial-in options as the fallback; other
 * joins go through the conference service.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.CollaborationApi;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.DialInDialog;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the host is an AppCompatActivity it must implement ConferenceSelectListener, because
 * attachCallbacks rethrows the failed cast; rows and the Details menu item report selections
 * through it.
 */
public class ConferenceResultFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Replaced by the result list on every successful load; renderConferences draws rows in this
	 * list's order.
	 */
	private List<Conference> conferences = new ArrayList<Conference>();
	/**
	 * Each instance of this fragment holds its own layout reference. Each onCreateView
	 * replaces it with the newly inflated list.
	 */
	private LinearLayout conferenceListLayout;
	/**
	 * Set in attachCallbacks only when the context is an AppCompatActivity; otherwise it stays
	 * null and onClick ignores taps.
	 */
	private ConferenceSelectListener callbacks;
	/**
	 * Used for both the add and the edit editor; the editor's result returns through
	 * onActivityResult with request code 1001.
	 */
	private ConferenceEditorFragment addConferenceDialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Every transaction held here is cancelled in onPause.
	 */
	private List<AsyncTransaction<?>> pendingTransactions = new ArrayList<AsyncTransaction<?>>();
	/**
	 * Runs the delayed load posted in onResume; onPause removes all its callbacks, so a load that
	 * has not started yet does not run after the fragment pauses.
	 */
	private final Handler loadHandler = new Handler();

	/**
	 * Receives the Conference stored in a row's tag, from a row tap or the Details context item.
	 */
	public interface ConferenceSelectListener {
		public void onConferenceSelected(Conference conference);
	}

	public ConferenceResultFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, since the returned view is added to the container by the
		// fragment machinery.
		View rootView = inflater.inflate(R.layout.conferencing, container,
				false);
		conferenceListLayout = (LinearLayout) rootView
				.findViewById(R.id.conferences_list_layout);

		// A swipe calls onRefresh, which loads again; both load callbacks turn the spinner off.
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);

		((MainFragmentActivity) getActivity())
				.setActionBarTitle(getString(R.string.menu_meets));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both onAttach overloads call attachCallbacks; when both run, the second call only
		// repeats the same assignment and window setting.
		attachCallbacks(activity);
	}

	/**
	 * Contexts that are not an AppCompatActivity are skipped entirely, leaving callbacks
	 * unchanged. SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing when the keyboard opens.
	 */
	protected void attachCallbacks(Context context) {
		if (context instanceof AppCompatActivity) {
			AppCompatActivity activity = (AppCompatActivity) context;
			try {
				callbacks = (ConferenceResultFragment.ConferenceSelectListener) activity;
			} catch (ClassCastException e) {
				// Rethrown with the host's description so the exception names the activity that
				// lacks the listener.
				throw new ClassCastException(activity.toString() +
						" must implement Callbacks");
			}
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		attachCallbacks(context);
	}

	@Override
	public void onResume() {
		// Each resume schedules exactly one load; because onPause clears the handler, pausing
		// before the delay ends drops that load.
		super.onResume();

		// load the conferences after a 200ms delay
		loadHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				loadConferences();
			}
		}, 200);
	}

	@Override
	public void onPause() {
		// Each transaction in the list is cancelled, passing true, before the delayed load is
		// cleared and the superclass pause runs.
		for (AsyncTransaction<?> transaction : pendingTransactions) {
			transaction.cancel(true);
		}
		loadHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.conferencing_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_conference:
			// Add mode: the editor gets an empty argument bundle, whereas the Edit context item
			// puts the conference under the key "Conference".
			addConferenceDialog = new ConferenceEditorFragment();
			Bundle args = new Bundle();
			addConferenceDialog.setArguments(args);
			addConferenceDialog.show(getFragmentManager().beginTransaction(),
					"add");
			// The target fragment and request code 1001 route the editor's result to
			// onActivityResult here, which acts only on that code.
			addConferenceDialog.setTargetFragment(this,
					1001);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public void onRefresh() {
		// Same load as onResume but immediate; the swipe spinner stays on until a load callback
		// turns it off.
		this.loadConferences();
	}

	/**
	 * Rebuilds the list: for each conference in order, a day header is added when none with the
	 * same label exists yet, then a row is inflated or reused by conference id and its text,
	 * buttons and icons are filled. Headers group only consecutive same-day conferences: for
	 * Monday 10:00, Tuesday 09:00, Monday 15:00 the result is Monday header, row, Tuesday header,
	 * row, then the Monday 15:00 row under the Tuesday header.
	 */
	private void renderConferences() {
		// Because the layout is emptied first, hasDateHeader and hasConferenceView only find views
		// added earlier in this same pass; two entries with the same id share one row, and the
		// later entry's data overwrites the earlier.
		conferenceListLayout.removeAllViews();

		for (final Conference conference : conferences) {
			Logger2.error("Calendar UI", formatDate(conference.getStartTime()));
			// load date_header layout
			if (!hasDateHeader(conference)) {
				// Inflated against the layout's parent only for layout parameters; addView
				// attaches it below.
				View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_presence_item_header, (ViewGroup) conferenceListLayout.getParent(), false);
				TextView monthNameTextview = (TextView) headerView.findViewById(R.id.month_name_textview);
				// Today's header reads the upper-cased today string, then " - ", then the
				// formatDate text; every other day shows only the formatDate text.
				String dateText = DateUtils.isToday(conference.getStartTime().getTime()) ? getString(R.string.today).toUpperCase(Locale.getDefault())+" - "+formatDate(conference.getStartTime()) : formatDate(conference.getStartTime());

				headerView.setTag(R.id.TAG_STICKY, "sticky");
				// TAG_INFO holds the short label that hasDateHeader compares, so for today it is
				// just the today word, not the full header text; TAG_STICKY marks the view as a
				// header.
				headerView.setTag(R.id.TAG_INFO, DateUtils.isToday(conference.getStartTime().getTime()) ? getString(R.string.today).toUpperCase(Locale.getDefault()) : formatDate(conference.getStartTime()));

				monthNameTextview.setText(dateText);

				conferenceListLayout.addView(headerView);
			}

			View conferenceView;
			if (!hasConferenceView(conference)) {

				conferenceView = LayoutInflater.from(getActivity()).inflate(R.layout.conference_row, (ViewGroup) conferenceListLayout.getParent(), false);
				conferenceView.setOnClickListener(this);

				// set tags to conference id and conference object
				conferenceView.setTag(R.id.TAG_VIEW_HOLDER, conference.getId());
				conferenceView.setTag(R.id.TAG_VIEW_HOLDER_2, conference);

				conferenceListLayout.addView(conferenceView);

				// Register for context menu
				registerForContextMenu(conferenceView);
			} else {
				// Only reached for an id already rendered in this pass; the existing row is
				// refilled with this entry's data.
				conferenceView = findConferenceView(conference);
			}

			// TextUtils.isEmpty covers both null and empty names, which show the unnamed-event
			// placeholder.
			if (TextUtils.isEmpty(conference.getName())) {
				((TextView)conferenceView.findViewById(R.id.conference_title_textview)).setText(getString(R.string.schedule_unnamed_event));
			} else {
				((TextView)conferenceView.findViewById(R.id.conference_title_textview)).setText(conference.getName());
			}

			((TextView)conferenceView.findViewById(R.id.conference_textview1)).setText(conference.getOrganizer().getFirstName()+" "+conference.getOrganizer().getLastName());
			((TextView)conferenceView.findViewById(R.id.conference_textview2)).setText(conference.getPincode()+"#");
			((TextView)conferenceView.findViewById(R.id.start_time_textview)).setText(CommonUtils.formatTime(conference.getStartTime(), getActivity()));
			((TextView)conferenceView.findViewById(R.id.end_time_textview)).setText(CommonUtils.formatTime(conference.getEndTime(), getActivity()));

			// 10 * 60000 ms is ten minutes: a conference starting at 14:00 shows its join buttons
			// from 13:50 on. There is no upper bound, so conferences already under way or over
			// qualify too.
			if (conference.getStartTime().getTime() - (10 * 60000) <= System.currentTimeMillis()) {
				// If time is less than 10 minutes display button bar
				conferenceView.findViewById(R.id.schedule_context_menu_layout).setVisibility(View.VISIBLE);
				// With the collaboration feature on, only button2 is made visible here and button1
				// keeps whatever visibility it already has; with it off, button1 shows and button2
				// hides.
				if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false)) {
					conferenceView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				} else {
					conferenceView.findViewById(R.id.button1).setVisibility(View.VISIBLE);
					conferenceView.findViewById(R.id.button2).setVisibility(View.GONE);
				}
			} else {
				conferenceView.findViewById(R.id.schedule_context_menu_layout).setVisibility(View.GONE);
				conferenceView.findViewById(R.id.button1).setVisibility(View.GONE);
				conferenceView.findViewById(R.id.button2).setVisibility(View.GONE);
			}

			// Listeners are reattached on every render. Button2 opens a web meeting when the
			// conference allows one or already has a meet id, and otherwise uses the service join
			// of joinConference4.
			conferenceView.findViewById(R.id.button2).setTag(R.id.TAG_VIEW_HOLDER_2, conference);
			conferenceView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					if (conference.getWebMeetAllowed() || !TextUtils.isEmpty(conference.getMeetId())) {
						startMeeting(view);
					} else {
						final Conference conference = (Conference) view.getTag(R.id.TAG_VIEW_HOLDER_2);
						joinConference4(conference);
					}
				}
			});

			// Button1 always requests the join through the conference service.
			conferenceView.findViewById(R.id.button1).setTag(R.id.TAG_VIEW_HOLDER_2, conference);
			conferenceView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					final Conference conference = (Conference) view.getTag(R.id.TAG_VIEW_HOLDER_2);
					joinConference4(conference);
				}
			});

			// Set image indicator
			if (Preferences.getInstance().getUserIdentity().equals(conference.getOrganizer().getId())) {
				// The organizer icon shows only when the signed-in identity equals the organizer's
				// id; INVISIBLE rather than GONE keeps the icon's space in the row.
				conferenceView.findViewById(R.id.organizer_imageview).setVisibility(View.VISIBLE);
			} else {
				conferenceView.findViewById(R.id.organizer_imageview).setVisibility(View.INVISIBLE);
			}

			// Any frequency other than Never counts as recurring.
			if (conference.getFrequency() != Frequency.Never) {
				conferenceView.findViewById(R.id.recurrence_imageview).setVisibility(View.VISIBLE);
			} else {
				conferenceView.findViewById(R.id.recurrence_imageview).setVisibility(View.INVISIBLE);
			}

		}

		// Headers count as children too, but each is added together with a row, so the count is
		// zero only when the list is empty.
		if (conferenceListLayout.getChildCount() == 0) {
			getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(android.R.id.empty).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Linear scan over the layout's children; headers carry no TAG_VIEW_HOLDER and are skipped.
	 * Returns null when no row matches, though renderConferences calls it only after
	 * hasConferenceView found one. Each call is linear in the child count, so a render grows
	 * quadratically with the number of conferences.
	 */
	private View findConferenceView(Conference conference) {
		// search list for object
		for (int i = 0; i < conferenceListLayout.getChildCount(); i++) {
			if (conferenceListLayout.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER) != null && conferenceListLayout.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER).equals(conference.getId())) {
				return conferenceListLayout.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Same id test as findConferenceView, reduced to a yes or no.
	 */
	private boolean hasConferenceView(Conference conference) {
		// search list for object
		for (int i = 0; i < conferenceListLayout.getChildCount(); i++) {
			if (conferenceListLayout.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER) != null && conferenceListLayout.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER).equals(conference.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recomputes the label exactly as renderConferences stores it in TAG_INFO, so the two must
	 * stay in step; rows carry no TAG_INFO and are skipped.
	 */
	private boolean hasDateHeader(Conference conference) {
		for (int i = 0; i < conferenceListLayout.getChildCount(); i++) {
			if (conferenceListLayout.getChildAt(i).getTag(R.id.TAG_INFO) != null) {
				Object label = conferenceListLayout.getChildAt(i).getTag(R.id.TAG_INFO);
				if (label.equals(DateUtils.isToday(conference.getStartTime().getTime()) ? getString(R.string.today).toUpperCase(Locale.getDefault()) : formatDate(conference.getStartTime()))) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Builds "weekday dd month" without a year from the default locale's symbols, then upper-cases
	 * it with the resources' locale; in English a Tuesday the 5th of March gives "TUESDAY 05
	 * MARCH". Calendar.MONTH counts from 0 and DAY_OF_WEEK counts Sunday as 1, matching the
	 * indexes of getMonths and getWeekdays. Having no year, the same date in different years
	 * yields the same label.
	 */
	private String formatDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// Get day
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String monthName = DateFormatSymbols.getInstance().getMonths()[cal.get(Calendar.MONTH)];
		String dayName = DateFormatSymbols.getInstance().getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)];

		return (dayName+" "+(day < 10 ? "0"+day : day+"")+" "+monthName).toUpperCase(getResources().getConfiguration().locale);
	}

	/**
	 * Handles taps on conference rows only, since the buttons have their own listeners; the
	 * Conference comes from the row tag set during rendering.
	 */
	@Override
	public void onClick(View view) {

		// open conference
		if (callbacks != null) {
			Conference conference = (Conference) view.getTag(R.id.TAG_VIEW_HOLDER_2);
			callbacks.onConferenceSelected(conference);
		}
	}

	/**
	 * Item ids are 101 Details, 102 Edit, 103 Delete and 104 Join, and Join has order 0 so it is
	 * listed first. The row view is set as action view of the first three items so
	 * onContextItemSelected can read the conference back from its tag.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		Conference conference = (Conference) v.getTag(R.id.TAG_VIEW_HOLDER_2);

		MenuItem detailsItem = menu.add(0, 101, 1, R.string.details_title);
		MenuItemCompat.setActionView(detailsItem, v);

		// Edit and Delete appear only for the organizer, matched the same way as the organizer
		// icon.
		if (Preferences.getInstance().getUserIdentity().equals(conference.getOrganizer().getId()) && v.getTag(R.id.TAG_VIEW_HOLDER_2) != null) {
			// Load context menu
			MenuItem editItem = menu.add(0, 102, 2,
					R.string.schedule_item_menu_edit);
			MenuItemCompat.setActionView(editItem, v);
			MenuItem deleteItem = menu.add(0, 103, 3,
					R.string.delete_ok_button);
			MenuItemCompat.setActionView(deleteItem, v);
		}

		// Same ten-minute rule as the row buttons. The conference travels in the item's Intent
		// instead, which requires it to be Parcelable.
		if (conference.getStartTime().getTime() - (10 * 60000) <= System.currentTimeMillis()) {

			MenuItem joinItem = menu.add(0, 104, 0, R.string.join);
			Intent intent = new Intent();
			intent.putExtra("Conference", (Parcelable) conference);
			joinItem.setIntent(intent);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Cases 101 to 103 break and return the superclass result; only 104 returns true directly.
		switch (item.getItemId()) {
		case 101:

			View selectedView = MenuItemCompat.getActionView(item);
			Conference selectedConference = (Conference) selectedView.getTag(R.id.TAG_VIEW_HOLDER_2);
			callbacks.onConferenceSelected(selectedConference);
			break;
		case 102:
			addConferenceDialog = new ConferenceEditorFragment();
			Bundle args = new Bundle();

			View actionView = MenuItemCompat.getActionView(item);
			Conference conference = (Conference) actionView.getTag(R.id.TAG_VIEW_HOLDER_2);
			args.putParcelable("Conference", conference);
			addConferenceDialog.setArguments(args);
			// Edit mode: the editor gets the conference under "Conference" and the same request
			// code 1001 as Add.
			addConferenceDialog.show(getFragmentManager().beginTransaction(), getString(R.string.add));
			addConferenceDialog.setTargetFragment(this, 1001);
			break;

		case 103:
			// Delete
			Conference conference2 = (Conference) MenuItemCompat.getActionView(item).getTag(R.id.TAG_VIEW_HOLDER_2);
			// Deletion waits for the user's confirmation in confirmDelete.
			confirmDelete(conference2);
			break;
		case 104:
			Intent selectedItem = item.getIntent();
			Conference selectConference = (Conference) selectedItem.getParcelableExtra("Conference");

			// Same join request as joinConference4, but failure shows the could-not-create message
			// instead.
			EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().joinConference(selectConference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion() {
				@Override
				public void onSuccess(final Object result) {
					onJoinResult((AsyncResult<Void>) result);
				}

				private void onJoinResult(
						AsyncResult<Void> result) {

					// The completion can arrive after the fragment detaches, so the toast needs a
					// live activity.
					if (getActivity() != null)
						Toast.makeText(getActivity(), R.string.callback_in_progress, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailure(Throwable error) {
					if (getActivity() != null)
						Toast.makeText(getActivity(), R.string.could_not_create, Toast.LENGTH_SHORT).show();
				}
			});

			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 2 from the editor means create and 3 means update; any other code, or
		// another request code, is ignored. Both read the conference from the "Conference" extra.
		if (requestCode == 1001
				&& resultCode == 2) {
			Conference newConference = data
					.getParcelableExtra("Conference");

			EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService()
					.createConference(newConference, new AsyncCompletion() {
						@Override
						public void onSuccess(final Object result) {
							onConferenceCreated((AsyncResult<Conference>) result);
						}

						private void onConferenceCreated(
								AsyncResult<Conference> result) {
							// A full reload instead of inserting the returned conference keeps the
							// list in the service's order.
							loadConferences();
						}

						@Override
						public void onFailure(Throwable error) {
							Logger2.error("ConfFrag", "could not create conference");
							if (getActivity() != null)
								Toast.makeText(getActivity(), R.string.could_not_create, Toast.LENGTH_SHORT).show();
						}
					});
		} else if (requestCode == 1001
				&& resultCode == 3) {
			Conference updatedConference = data
					.getParcelableExtra("Conference");

			EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService()
					.updateConference(updatedConference, new AsyncCompletion() {
						@Override
						public void onSuccess(final Object result) {
							onConferenceUpdated((AsyncResult<Conference>) result);
						}

						private void onConferenceUpdated(
								AsyncResult<Conference> result) {
							loadConferences();
						}

						@Override
						public void onFailure(Throwable error) {
							if (getActivity() != null)
								Toast.makeText(getActivity(), R.string.could_not_update, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Shows the activity's progress indicator, then asks the service for all conferences. On
	 * success the list is replaced and rendered if the view still exists; on either outcome the
	 * refresh spinner and progress indicator are turned off.
	 */
	private void loadConferences() {
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
		EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService()
				.getConferences(new AsyncCompletion() {
					@Override
					public void onSuccess(final Object result) {
						onConferencesLoaded((AsyncResult<List<Conference>>) result);
					}

					private void onConferencesLoaded(
							AsyncResult<List<Conference>> result) {
						pendingTransactions.remove(this);

						// Empties the previous list object, then the field is pointed at the
						// result's list.
						conferences.clear();

						conferences = result.getResult();

						swipeRefreshLayout.setRefreshing(false);


						if (getActivity() != null) {
							getActivity().setProgressBarIndeterminateVisibility(false);
						}

						// The response can arrive after the view is destroyed, and
						// renderConferences needs the view for the empty indicator.
						if (getView() == null) {
							return;
						}
						renderConferences();
					}

					@Override
					public void onFailure(Throwable error) {
						pendingTransactions.remove(this);
						swipeRefreshLayout.setRefreshing(false);
						if (getActivity() != null) {
							getActivity().setProgressBarIndeterminateVisibility(false);
						}
					}
				});

	}

	/**
	 * The message is the confirmation text, a space, then the quoted name and a question mark, for
	 * a name Weekly ending in "Weekly"?. Deletion runs only from the positive button; success
	 * reloads and failure posts an error under the "conf" key of the alerts manager.
	 */
	private void confirmDelete(final Conference conference) {

		String confirmationText = getString(R.string.conference_delete_confirmation)+" "+"\""+ conference.getName()+"\"?";
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(confirmationText)
		.setPositiveButton(R.string.delete_ok_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService()
				.deleteConference(conference.getId(), new AsyncCompletion() {
					@Override
					public void onSuccess(final Object result) {
						onConferenceDeleted((AsyncResult<Void>) result);
					}

					private void onConferenceDeleted(
							AsyncResult<Void> result) {
						loadConferences();
					}

					@Override
					public void onFailure(Throwable error) {
						EvrizoAlertsManager.getInstance().addError("conf", ConferenceResultFragment.this.getString(R.string.could_not_delete), true);
					}
				});
			}
		})
		.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				// User cancelled the dialog
				dialog.dismiss();
			}
		});
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * An existing meet id opens directly. Otherwise it is fetched from the collaboration API.
	 * "RESPONSE_ACCEPTED" offers a retry that calls this method again with the same view. Any
	 * other response must contain data.meet_id, or the JSONException is printed, nothing opens and
	 * the user is told the join failed.
	 */
	private void startMeeting(final View view) {
		// This tag is set on button2 by renderConferences.
		final Conference conference = (Conference) view.getTag(R.id.TAG_VIEW_HOLDER_2);

		if (!TextUtils.isEmpty(conference.getMeetId())) {
			openBelrazoMeet(conference.getMeetId(), conference);
		} else {

			CollaborationApi.getInstance(EvrizoApplication.getInstance()).fetchWebMeet(conference.getId(), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					try {
						Logger2.error("Response", jsonObject.toString(2));

						// optString does not throw when "code" is absent, so such a response goes
						// to the data branch.
						if ("RESPONSE_ACCEPTED".equals(jsonObject.optString("code"))) {

							if (getActivity() != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage("retry?").setCancelable(
										false).setPositiveButton("retry",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Each retry starts a new fetch with the same button
												// view; there is no retry limit.
												startMeeting(view);
											}
										}).setNegativeButton("cancel",
												new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();
							}
						} else {
							JSONObject jsonData = jsonObject.getJSONObject("data");
							openBelrazoMeet(jsonData.getString("meet_id"), conference);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.failed_to_join_conference, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Network errors are logged and the user is told the join failed.
							Logger2.error("error", volleyError.toString());
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.failed_to_join_conference, Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Does nothing when the fragment is detached; otherwise its host must be a MainFragmentActivity.
	 * A failed join offers the dial-in options for the same conference instead.
	 */
	private void openBelrazoMeet(String meetId, final Conference conference) {
		if (getActivity() == null) {
			return;
		}
		// The chat manager reports back through the listener; a successful join needs nothing more
		// here.
		BelrazoChatManager.getInstance(getActivity().getApplication()).joinMeetById(meetId, conference, (MainFragmentActivity)getActivity(), new BelrazoChatManager.MeetLaunchListener() {
			@Override
			public void onJoined() {
			}

			@Override
			public void onJoinFailed() {
				DialInDialog.getInstance().showDialInOptions(getActivity(), conference);
			}
		});
	}

	/**
	 * Requests the join for every answer place; success shows the callback-in-progress toast and
	 * failure the join-failed toast, each only while attached. Used by button1, and by button2
	 * when no web meeting applies.
	 */
	private void joinConference4(final Conference conference) {
		EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion() {
			@Override
			public void onSuccess(final Object result) {
				onJoinResult((AsyncResult<Void>) result);
			}

			private void onJoinResult(
					AsyncResult<Void> result) {

				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.callback_in_progress, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(Throwable error) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.failed_to_join_conference, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
