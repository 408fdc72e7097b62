/*
 * Lets the user pick a presence activity and an optional end time from two managed dialogs, then
 * passes the choice to PresenceManager. onCreate reads the activity list from the "acts" extra,
 * queries the personal presence rows and opens dialog 1, a list where the activity named in data1
 * of the type-5 row is checked and each entry has a green or red icon by isActive. Picking an
 * entry stores selectedActivity and opens dialog 2, where the user chooses "never" or a date and
 * time; picker callbacks update endTime and the dialog title. OK builds an update intent and hands
 * it straight to PresenceManager; cancelling either dialog or pressing back finishes the activity.
 */
package com.evrizo.mobile.android.widgets;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.PresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityDialog extends ListActivity implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	/**
	 * Per-row display state read by the adapter: checked puts a check mark on the right, iconRes
	 * sets the left icon.
	 */
	class ActivityItemState {
		boolean checked;
		int iconRes;
	}
	/**
	 * ArrayAdapter shows toString() in the row's text view, so the row text is the activity
	 * description.
	 */
	class ActivityItem extends ActivityItemState {
		UserActivity activity;
		public String toString() {
			return activity.getDescription();
		}
	}
	protected UserActivity selectedActivity;
	/**
	 * The adapter is built on this same list instance, so loadActivities clears and refills it in
	 * place to keep the adapter in sync.
	 */
	private ArrayList<ActivityItemState> items = new ArrayList<ActivityItemState>();
	private ActivityPresenceAdapter adapter = null;
	private boolean endTimeEnabled;
	/**
	 * Holds only the end-time dialog (id 2); it is set in onCreateDialog case 2 and used by the
	 * radio buttons, picker callbacks and onPrepareDialog.
	 */
	private Dialog dialog;
	/**
	 * Starts as the time the activity was created and changes only through onDateChanged and
	 * onTimeChanged.
	 */
	private Calendar endTime = Calendar.getInstance();
	private Cursor cursor;
	/**
	 * Stays an empty list when the "acts" extra is absent.
	 */
	private ArrayList<UserActivity> activities = new ArrayList<UserActivity>();

	class ActivityPresenceAdapter extends ArrayAdapter<ActivityItemState> {
		
		private ArrayList<ActivityItemState> items;

		public ActivityPresenceAdapter(Context context, int textViewResourceId, ArrayList<ActivityItemState> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			// Only the entry matching the current activity gets a check mark; others get no right
			// drawable (0).
			int checkRes = items.get(position).checked ? R.drawable.ic_check_normal_light : 0;
			tv.setCompoundDrawablesWithIntrinsicBounds(items.get(position).iconRes, 0, checkRes, 0);
			// Converts 5 dp to pixels with rounding; at density 2.0, 5 * 2.0 + 0.5 = 10.5
			// truncates to 10 px.
			int dp = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
			tv.setCompoundDrawablePadding(dp);
			return view;
		}
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("acts")) {
        	activities = getIntent().getParcelableArrayListExtra("acts");
        }
		// Reads every personal presence row unfiltered; rows are told apart later by their "type"
		// column.
		cursor = getContentResolver().query(ContactsProvider.personalPresenceUri, 
				null, null, null, null);
		startManagingCursor(cursor);
        // A managed dialog calls onCreateDialog on first show and onPrepareDialog on every show.
        showDialog(1);
    }
    
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
		// Same effect as tapping an entry in dialog 1; the cast holds because loadActivities only
		// adds ActivityItem objects.
		selectedActivity = ((ActivityItem)items.get(position)).activity;
    	showDialog(2);
    }
    
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 1: {
        	// The list is rebuilt here and again in onPrepareDialog, so each showing reflects the
        	// cursor's current content.
        	loadActivities();
            endTimeEnabled = false;
            if(adapter == null) {
                adapter= new ActivityPresenceAdapter(this, android.R.layout.select_dialog_item, items);
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_set_activity).setAdapter(adapter,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    selectedActivity = ((ActivityItem)items.get(whichButton)).activity;
                                    dialog.dismiss();
                                    showDialog(2);
                                }
                            });
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            return adb.create();
        }
        case 2: {
        	final View inputView;
        	final RadioButton neverButton;
        	final RadioButton timedButton;
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.dialog_set_end_time);
    		LayoutInflater inflater = LayoutInflater.from(this);
    		inputView = inflater.inflate(R.layout.datetime, (ViewGroup) findViewById(R.id.LinearLayout01));
    		TextView activityText = (TextView) inputView.findViewById(R.id.TextView01);
    		seekToType(5);
    		activityText.setText(getString(R.string.dialog_set_end_time_message, selectedActivity.getDescription()));
    		neverButton = (RadioButton) inputView.findViewById(R.id.RadioButton02);
    		timedButton = (RadioButton) inputView.findViewById(R.id.RadioButton01);
    		// The two radio buttons are kept mutually exclusive by hand, each clearing the other.
    		neverButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					endTimeEnabled = false;
					timedButton.setChecked(false);
					// Hides the date and time pickers and restores the plain title when no end
					// time is wanted.
					inputView.findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
					dialog.setTitle(R.string.dialog_set_end_time);
				}
			});
    		timedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					neverButton.setChecked(false);
					endTimeEnabled = true;
					inputView.findViewById(R.id.LinearLayout01).setVisibility(View.VISIBLE);
					inputView.findViewById(R.id.TimePicker01).setSelected(true);
					// In timed mode the title shows the currently chosen end time.
					dialog.setTitle(CommonUtils.formatDateTime(endTime.getTime(), ActivityDialog.this));
				}
			});
        	builder.setView(inputView);
    		Button ok = (Button) inputView.findViewById(R.id.OkButton);
    		ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inputView.findViewById(R.id.TimePicker01).setSelected(false);
			    	// The intent is not broadcast; it is handed directly to PresenceManager, with
			    	// set_timed holding either the UTC-formatted end time or the literal "never".
			    	Intent intent = new Intent(PresenceManager.updatePresenceIntent);
					intent.putExtra("set_act", selectedActivity.getName());
					if (endTimeEnabled) {
						intent.putExtra("set_timed", CommonUtils.formatUtcDateTime(endTime.getTime()));
					} else {
						intent.putExtra("set_timed", "never");
					}
					intent.putExtra("set_availability", selectedActivity.isActive());
					inputView.findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
					intent.setPackage(getPackageName());
					PresenceManager.getInstance().updateFromIntent(intent);
					finish();
					dialog.dismiss();
				}
			});
    		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
    		dialog = builder.create();
        	return dialog;
        }
        default: {
        	return null;
        }
        }
    }
    
    /**
     * Runs before each showing: dialog 1 reloads its entries, and dialog 2 is reset to "never"
     * with both pickers set to the current date and time.
     */
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 1: {
        	loadActivities();
            adapter.notifyDataSetChanged();
        }
        break;
        case 2: {
        	final RadioButton neverButton = (RadioButton) dialog.findViewById(R.id.RadioButton02);
        	final RadioButton timedButton = (RadioButton) dialog.findViewById(R.id.RadioButton01);
        	neverButton.setChecked(true);
			timedButton.setChecked(false);
			Calendar tc = Calendar.getInstance();
			DatePicker datePicker = ((DatePicker) dialog.findViewById(R.id.DatePicker01));
			// init sets the date without calling the listener; the time listener is attached only
			// after the hour and minute are set.
			datePicker.init(tc.get(Calendar.YEAR), tc.get(Calendar.MONTH), tc.get(Calendar.DAY_OF_MONTH), this);
			TimePicker timePicker = ((TimePicker) dialog.findViewById(R.id.TimePicker01));
			timePicker.setIs24HourView(DateFormat.is24HourFormat(getApplicationContext()));
			timePicker.setCurrentHour(tc.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(tc.get(Calendar.MINUTE));
			timePicker.setOnTimeChangedListener(this);
			final TextView activityText = (TextView) dialog.findViewById(R.id.SetTime).findViewById(R.id.TextView01);
    		activityText.setText(getString(R.string.dialog_set_end_time_message, selectedActivity.getDescription()));
			// Resets the title, which the timed button or a picker change may have replaced with a
			// date.
			this.dialog.setTitle(R.string.dialog_set_end_time);
        }
        break;
        }
    }
    
	/**
	 * Rebuilds items from activities and checks the one whose name matches data1 of the type-5
	 * presence row. If that name is null, the activities are listed with none checked.
	 */
	private void loadActivities() {
    	UserActivity currentActivity = new UserActivity();
    	seekToType(5);
    	// With no type-5 row the cursor is past the end and the current name is left unset.
    	if(!cursor.isAfterLast()) {
    	    currentActivity.setName(cursor.getString(cursor.getColumnIndex("data1")));
    	}
    	if(items == null) {
    	    items = new ArrayList<ActivityItemState>();
    	} else {
    	    items.clear();
    	}
    	if(activities != null) {
   	        for(UserActivity activity : activities) {
   	            ActivityItem item = new ActivityItem();
   	            item.activity = activity;
   	            if(currentActivity.getName() != null && currentActivity.getName().equals(activity.getName())) {
   	        		item.checked = true;
   	            }
   	            // Active activities get a green icon, inactive ones a red icon.
   	            if(activity.isActive()) {
   	        	    item.iconRes = R.drawable.ic_presence_green;
   	            } else {
				    item.iconRes = R.drawable.ic_presence_red;
   	            }
    	        items.add(item);
    	    }
        }
	}
	
	// Moves the cursor to the first row of the given type, or past the last row if there is none.
	private void seekToType(int type) {
		// Starting at -1 makes the first moveToNext land on row 0; the type is compared as text,
		// so 5 matches "5" but not "05".
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			if (Integer.toString(type).equals(cursor.getString(cursor.getColumnIndex("type")))) break;
		}
	}
	
    @Override
    public void onBackPressed() {
        finish();
    }

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the date fields change, so the chosen hour and minute are kept.
		endTime.set(Calendar.YEAR, year);
		endTime.set(Calendar.MONTH, monthOfYear);
		endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		dialog.setTitle(CommonUtils.formatDateTime(endTime.getTime(), ActivityDialog.this));
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Only hour and minute change; the chosen date and the existing seconds are kept.
		endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		endTime.set(Calendar.MINUTE, minute);
		dialog.setTitle(CommonUtils.formatDateTime(endTime.getTime(), ActivityDialog.this));
	}
}
