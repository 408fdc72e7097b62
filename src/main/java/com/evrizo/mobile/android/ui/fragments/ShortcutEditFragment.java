/*
 * Builds a dialog form for creating or editing a Shortcut, with a name, an icon grid, an activity
 * spinner, a duration spinner, and availability and call-diversion sections that Preferences
 * feature flags show or hide. onCreateView reads an optional "shortcut" Parcelable argument, fills
 * the widgets from it and wires the listeners. The OK handler writes the widget values back into
 * that shortcut, or into a new one from ShortcutFactory, dismisses, and hands it to the target
 * fragment's onActivityResult with code 3 for new or 4 for edited. The listeners share
 * originalActivityId and originalAvailability to coordinate the activity and availability
 * spinners, and iconSelected to decide whether an icon is written.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrizo.engine.sdk.shortcut.Availability;
import com.evrizo.engine.sdk.shortcut.Shortcut;
import com.evrizo.engine.sdk.shortcut.ShortcutActivityDiversionMode;
import com.evrizo.engine.sdk.shortcut.ShortcutFactory;
import com.evrizo.engine.sdk.shortcut.ShortcutTime;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.CallShortcuts.ShortcutDuration;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.ui.ExpandableHeightGridView;
import com.evrizo.mobile.android.ui.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ShortcutEditFragment extends ThemedDialogFragment {
	private Shortcut shortcut;
	Spinner timeSpinner;
	Spinner activitySpinner;
	/**
	 * Holds the edited shortcut's activity id. The spinner listeners set it to null once the user
	 * picks a different activity or availability, and after that they stop treating the selection
	 * as the shortcut's stored one.
	 */
	private String originalActivityId=null;
	// 1 = available, 0 = do not disturb
	private int originalAvailability = 1;
	
	private EditText nameEditText;
	private EditText numberEdit;
	private Spinner diversionSpinner;
	private Spinner availabilitySpinner;
	/**
	 * Becomes false when the edited shortcut's image id has no matching drawable, and any grid
	 * click sets it back to true. While it is false, the OK handler keeps the shortcut's image id
	 * and IconAdapter.getView marks no cell as checked.
	 */
	private boolean iconSelected=true;
	ExpandableHeightGridView iconGrid;
	List<Integer> iconIds;
	private View okButton;
	private View cancelButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = (View) inflater.inflate(
				R.layout.shortcut_add_edit, container, false);
		
		
		
		nameEditText = (EditText) rootView.findViewById(R.id.activity_name_value_textview);
		nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        // On Done, moves focus to the schedule content and hides the soft keyboard.
			        // Returning false still lets the default editor action run.
			        if (actionId == EditorInfo.IME_ACTION_DONE)
			        {
			        	rootView.findViewById(R.id.schedule_presence_content).requestFocus();
			        	InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    	    imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
			    
			        }
			        return false;
			    }
			});
		
		if (getArguments()!=null){
			if (getArguments().containsKey("shortcut")){//absent when adding a new shortcut
				shortcut = (Shortcut)getArguments().getParcelable("shortcut");
				originalActivityId=shortcut.getActivityId();
				// Maps the stored availability to 1 or 0. For Default it asks the activity itself
				// whether it is active. If the lookup throws SessionException or returns null, the
				// value stays at its initial 1.
				if (shortcut.getAvailability()==Availability.Available)
					originalAvailability=1;
				else if(shortcut.getAvailability()==Availability.DoNotDisturb)
					originalAvailability=0;
				else if(shortcut.getAvailability()==Availability.Default){
					UserActivity activity = null;
					try {
						activity= UserConfigManager.getInstance().getActivity(originalActivityId);
					} catch (SessionException e) {
						e.printStackTrace();
					} 
					if (activity!=null){
						originalAvailability=(activity.isActive())?1:0;
					}
				}
				// Builds the drawable name from the image id plus "_w" on a dark modal colour or
				// "_b" on a light one, so "ic_shortcut_home" on a dark modal becomes
				// "ic_shortcut_home_w". getIdentifier returns 0 when no such drawable exists,
				// which clears iconSelected.
				if (getResources().getIdentifier((shortcut.getImageId())+(((ViewUtils.isDarkColor(getResources().getColor(R.color.modals_color))))?"_w":"_b"), "drawable", getActivity().getPackageName())<=0)
					iconSelected=false;
			}
		}
		// Uses the same dark or light rule to pick the icon set, so every id carries a
		// two-character suffix that the OK handler later strips. List order sets grid positions,
		// and position 0 is the fallback icon.
		if (ViewUtils.isDarkColor(getResources().getColor(R.color.modals_color))){
			iconIds = new ArrayList<Integer>();
			iconIds.add(R.drawable.ic_shortcut_big_green_w);
			iconIds.add(R.drawable.ic_shortcut_big_red_w);
			iconIds.add(R.drawable.ic_shortcut_car_w);
			iconIds.add(R.drawable.ic_shortcut_coffee_w);
			iconIds.add(R.drawable.ic_shortcut_home_w);
			iconIds.add(R.drawable.ic_shortcut_office_w);
			iconIds.add(R.drawable.ic_shortcut_pizza_w);
			iconIds.add(R.drawable.ic_shortcut_plane_w);
			iconIds.add(R.drawable.ic_shortcut_watch_w);
		}else{
			iconIds = new ArrayList<Integer>();
			iconIds.add(R.drawable.ic_shortcut_big_green_b);
			iconIds.add(R.drawable.ic_shortcut_big_red_b);
			iconIds.add(R.drawable.ic_shortcut_car_b);
			iconIds.add(R.drawable.ic_shortcut_coffee_b);
			iconIds.add(R.drawable.ic_shortcut_home_b);
			iconIds.add(R.drawable.ic_shortcut_office_b);
			iconIds.add(R.drawable.ic_shortcut_pizza_b);
			iconIds.add(R.drawable.ic_shortcut_plane_b);
			iconIds.add(R.drawable.ic_shortcut_watch_b);
			
		}
		iconGrid= (ExpandableHeightGridView) rootView.findViewById(R.id.myId);
		 final IconAdapter iconAdapter = new IconAdapter(getActivity(), R.layout.simple_icon_layout,iconIds);
		 iconGrid.setChoiceMode(ExpandableHeightGridView.CHOICE_MODE_SINGLE);
		 iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				// Marks the tapped cell as checked and redraws the grid, so the previously checked
				// cell goes back to the adapter's state.
				iconSelected=true;
				((CheckableIconLayout)v).setChecked(true);
				((IconAdapter)iconGrid.getAdapter()).notifyDataSetChanged();
			}
		});
		 iconGrid.setAdapter(iconAdapter);
		iconGrid.setExpanded(true);
		
		
	
		activitySpinner= (Spinner) rootView.findViewById(R.id.activity_spinner);
		 UserActivityAdapter activityAdapter = new UserActivityAdapter(getActivity(), android.R.layout.simple_spinner_item, UserConfigManager.getInstance().getActivities()); 

			activityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			activitySpinner.setAdapter(activityAdapter);

		timeSpinner = (Spinner) rootView.findViewById(R.id.time_spinner);		 
		ShortcutDuration[] items;
		
		// When the next-working-day feature is off, drops SHORTCUT_NEXT_WORKING_DAY from the enum
		// values and keeps the others in their order. Otherwise all values are offered.
		if(!Preferences.getInstance().getBoolean(SettingKey.FeaturePresenceUntilNextWorkingDay, false)){
			ShortcutDuration[] allVals=ShortcutDuration.values();
			List<ShortcutDuration> valList=new ArrayList<ShortcutDuration>();
			for (int i=0;(i<allVals.length);i++){
				if ( allVals[i]!=ShortcutDuration.SHORTCUT_NEXT_WORKING_DAY)
					valList.add(allVals[i]);
			}
			items = new ShortcutDuration[valList.size()];
			valList.toArray(items);
		}else
			items = ShortcutDuration.values();

		// These two flags also decide whether the OK handler reads the availability and diversion
		// spinners, so hidden sections leave the shortcut's values unchanged.
		if(!Preferences.getInstance().getBoolean(SettingKey.FeatureAvailabilityOverride,false)){
			rootView.findViewById(R.id.availability_header).setVisibility(View.GONE);
			rootView.findViewById(R.id.availability_spinner).setVisibility(View.GONE);

		}
		else{
			rootView.findViewById(R.id.availability_header).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.availability_spinner).setVisibility(View.VISIBLE);
		}
		if(!Preferences.getInstance().getBoolean(SettingKey.FeatureDiversion,false)){
			rootView.findViewById(R.id.call_diverstion_header).setVisibility(View.GONE);
			rootView.findViewById(R.id.diversion_number_layout).setVisibility(View.GONE);
			
		}
		else{
			rootView.findViewById(R.id.call_diverstion_header).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.diversion_number_layout).setVisibility(View.VISIBLE);
		}
		 // Replaces the text ArrayAdapter would otherwise take from toString with each duration's
		 // localized label, in both the closed view and the dropdown.
		 ArrayAdapter<ShortcutDuration> writerAdapter =
                 new ArrayAdapter<ShortcutDuration>(getActivity(), R.layout.modal_view_spinner_item, items) {
                  @Override
                   public View getView(int position, View convertView, ViewGroup parent) {
                          View view = super.getView(position, convertView, parent);
                          ((TextView)view).setText(getItem(position).getLabel(getActivity()));
                          return view;
                   }
                   @Override
                   public View getDropDownView(int position, View convertView, ViewGroup parent) {
                          View view = super.getDropDownView(position, convertView, parent);
                          ((TextView)view).setText(getItem(position).getLabel(getActivity()));
                          return view;
                   }
        };
       
        writerAdapter.setDropDownViewResource(R.layout.modal_view_spinner_dropdown_item);
        
		timeSpinner.setAdapter(writerAdapter);
		okButton=rootView.findViewById(R.id.ok_button);
		cancelButton=rootView.findViewById(R.id.cancel_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int resultCode;
				// A null shortcut means the fragment opened without a "shortcut" argument. Result
				// code 3 tells the target a shortcut was created and 4 tells it one was edited.
				if (shortcut==null){
					resultCode = 3;
					shortcut=ShortcutFactory.getNewShortcut();
				}
				else
					resultCode = 4;
				shortcut.setName(((EditText) rootView.findViewById(R.id.activity_name_value_textview)).getText().toString());
				// Turns the chosen duration into a ShortcutTime plus minutes, so SHORTCUT_2_HRS
				// gives Minutes with 120. The next-working-day and no-end-time cases set no
				// minutes, and they leave whatever minutes the shortcut already had.
				switch ((ShortcutDuration)timeSpinner.getSelectedItem()) {
				case SHORTCUT_30_MIN:
					shortcut.setDuration(ShortcutTime.Minutes);
					shortcut.setDurationMinutes(30);
					break;
				case SHORTCUT_1_HRS:
					shortcut.setDuration(ShortcutTime.Minutes);
					shortcut.setDurationMinutes(60);
					break;
				case SHORTCUT_2_HRS:
					shortcut.setDuration(ShortcutTime.Minutes);
					shortcut.setDurationMinutes(120);
					break;
				case SHORTCUT_4_HRS:
					shortcut.setDuration(ShortcutTime.Minutes);
					shortcut.setDurationMinutes(240);
					break;
				case SHORTCUT_8_HRS:
					shortcut.setDuration(ShortcutTime.Minutes);
					shortcut.setDurationMinutes(480);
					break;
				case SHORTCUT_24_HRS:
					shortcut.setDuration(ShortcutTime.Minutes);
					shortcut.setDurationMinutes(1440);
					break;

				case SHORTCUT_NEXT_WORKING_DAY:
					shortcut.setDuration(ShortcutTime.UntilNextWorkingDay);
					break;
				case SHORTCUT_NO_END_TIME:
					shortcut.setDuration(ShortcutTime.NoEndTime);
					break;
				case SHORTCUT_15_MIN:
					shortcut.setDuration(ShortcutTime.Minutes);
					shortcut.setDurationMinutes(15);
					break;
				case SHORTCUT_45_MIN:
					shortcut.setDuration(ShortcutTime.Minutes);
					shortcut.setDurationMinutes(45);
					break;

				case SHORTCUT_90_MIN:
					shortcut.setDuration(ShortcutTime.Minutes);
					shortcut.setDurationMinutes(90);
					break;

				default:
					shortcut.setDuration(ShortcutTime.NoEndTime);
					break;
				}
				// Stores the selected activity's name as the activity id, which is the same key
				// containsActivity and indexOfActivity match on.
				if ((UserActivity)activitySpinner.getSelectedItem()!=null){
					shortcut.setActivityId(((UserActivity)activitySpinner.getSelectedItem()).getName());
				}
				if (iconSelected){
					// Takes the checked grid position, reads that drawable's entry name and cuts
					// off the two-character suffix, so "ic_shortcut_car_b" becomes
					// "ic_shortcut_car". That is the form the image id is stored in and what
					// indexOfIcon expects.
					String iconName = getResources().getResourceEntryName(((IconAdapter)iconGrid.getAdapter()).getItem(iconGrid.getCheckedItemPosition()));
					iconName=iconName.substring(0, iconName.length()-2);
					shortcut.setImageId(iconName);
				}
				if(Preferences.getInstance().getBoolean(SettingKey.FeatureDiversion,false)){
					// Spinner positions 0, 1 and 2 map to don't change, clear and set diversion.
					// Only set diversion keeps the typed number, and the other two store an empty
					// number.
					if (diversionSpinner.getSelectedItemPosition()==0){
						shortcut.setActivityDiversionMode(ShortcutActivityDiversionMode.DoNotChangeDiversion);
						shortcut.setDiversionNumber("");
					} else 
					if (diversionSpinner.getSelectedItemPosition()==1){
						shortcut.setActivityDiversionMode(ShortcutActivityDiversionMode.ClearDiversion);
						shortcut.setDiversionNumber("");
					} else 
					if (diversionSpinner.getSelectedItemPosition()==2){
						shortcut.setActivityDiversionMode(ShortcutActivityDiversionMode.SetDiversion);
						shortcut.setDiversionNumber(numberEdit.getText().toString());
					}
				}
				if(Preferences.getInstance().getBoolean(SettingKey.FeatureAvailabilityOverride,false)){
					// Position 0 stores Available and position 1 stores DoNotDisturb. This form
					// never writes Default, so an edited Default shortcut comes back as one of the
					// explicit values.
					if (availabilitySpinner.getSelectedItemPosition()==0)
						shortcut.setAvailability(Availability.Available);
					else if (availabilitySpinner.getSelectedItemPosition()==1)
						shortcut.setAvailability(Availability.DoNotDisturb);
				}
				// The shortcut travels under the same "shortcut" key this fragment reads from its
				// arguments. The result goes straight to the fragment set as target, so the caller
				// must set a target fragment and request code before showing the dialog.
				Intent i = new Intent();
				Bundle args = new Bundle();
				args.putParcelable("shortcut", (Parcelable) shortcut);
				i.putExtras(args);
				dismiss();
				getTargetFragment().onActivityResult(getTargetRequestCode(),resultCode, i);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							dismiss();
						}
					});
		activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// When the chosen activity differs from originalActivityId, it clears that id and
				// moves the availability spinner to match the activity's active state. When the
				// edited shortcut's own activity is selected first, the names match, so its stored
				// availability stays.
				if (activitySpinner.getSelectedView()!=null){
					UserActivity activity=((UserActivity)activitySpinner.getAdapter().getItem(arg2));
					if (!TextUtils.equals(originalActivityId, activity.getName())){
						originalActivityId=null;
						if (activity!=null){
							if(activity.isActive())
								availabilitySpinner.setSelection(0);
							else
								availabilitySpinner.setSelection(1);
						}
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});
		diversionSpinner =(Spinner) rootView.findViewById(R.id.diversion_options_spinner);
		availabilitySpinner  =(Spinner) rootView.findViewById(R.id.availability_spinner);
		availabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position p means availability 1 - p. The presence dot is skipped only while
				// originalActivityId is still set and the selection matches the original
				// availability, for example original 0 (do not disturb) with position 1. Otherwise
				// it clears the id and paints the selected activity's dot green for 0 or red for
				// 1.
				if (activitySpinner!=null && activitySpinner.getSelectedView()!=null && (originalActivityId==null||arg2!=1-originalAvailability)){
					originalActivityId=null;
					TextView t = (TextView)  activitySpinner.getSelectedView().findViewById(R.id.text1); 
					if(arg2==0)
						t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);

					else if(arg2==1)
						t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);

				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});
		numberEdit = (EditText) rootView.findViewById(R.id.diversion_number_edittext);
		diversionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Positions 0 and 1 hide and disable the number field and re-enable OK. Position 2
				// shows and focuses the field, and OK is enabled only when its current text is a
				// valid phone number, with half opacity marking it disabled.
				if (arg2==0){
					numberEdit.setEnabled(false);
					numberEdit.setVisibility(View.GONE);
					okButton.setEnabled(true);
		        	okButton.setAlpha(1f);
				}else if (arg2==1){
					numberEdit.setEnabled(false);
					numberEdit.setVisibility(View.GONE);
					okButton.setEnabled(true);
		        	okButton.setAlpha(1f);
				}
				else if (arg2==2){
					numberEdit.setEnabled(true);
					numberEdit.setVisibility(View.VISIBLE);
					numberEdit.requestFocus();
					if (CommonUtils.isPhoneNumberValid(numberEdit.getText().toString())){
						 okButton.setEnabled(true);
				         okButton.setAlpha(1f);
					}else{
						okButton.setEnabled(false);
						okButton.setAlpha(.5f);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
			
		});
		if (shortcut!=null){//fill in the values of the shortcut being edited
			((TextView)rootView.findViewById(R.id.add_scheduled_presence_title)).setText(R.string.edit_shortcut);//new title
			((EditText)rootView.findViewById(R.id.activity_name_value_textview)).setText(shortcut.getName());
			// An activity id not in the user's list gets a warning icon on the label, and the
			// spinner keeps its default selection. Otherwise the spinner selects the matching
			// entry.
			if (!this.containsActivity(shortcut.getActivityId()))
				((TextView)rootView.findViewById(R.id.activity_textview)).setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_s_content_warning, 0);
			else
				activitySpinner.setSelection(activityAdapter.indexOfActivity(shortcut.getActivityId()));
			// For minute durations, converts the stored minutes back to a ShortcutDuration and
			// finds that exact enum in the adapter. If it is absent, for example because the list
			// was filtered, position 0 is used. Next working day selects position 1, and every
			// other case selects 0.
			if (shortcut.getDuration()==ShortcutTime.Minutes){
				ShortcutDuration durationVal = ShortcutDuration.fromMinutes(shortcut.getDurationMinutes());
				int position=0;
				for (int i=0;i<timeSpinner.getAdapter().getCount();i++){
					if (timeSpinner.getAdapter().getItem(i)==durationVal){
						position=i;
						break;
					}
				}
				timeSpinner.setSelection(position);
			}else if(shortcut.getDuration()==ShortcutTime.UntilNextWorkingDay)
				timeSpinner.setSelection(1);
			else if(shortcut.getDuration()==ShortcutTime.NoEndTime)
				timeSpinner.setSelection(0);
			else
				timeSpinner.setSelection(0);
			
			//set icon
			if (iconSelected){
				// Posted to run after layout, because the grid's child views don't exist yet. The
				// click goes through the item-click listener, so iconSelected and the checked
				// overlay update as for a user tap. indexOfIcon falls back to 0 when the icon
				// isn't found.
				rootView.post(new Runnable(){

					@Override
					public void run() {
						iconGrid.performItemClick(((CheckableIconLayout)iconGrid.getChildAt(iconAdapter.indexOfIcon(shortcut.getImageId()))),iconAdapter.indexOfIcon(shortcut.getImageId()),0);
					}
				});
			}
			switch (shortcut.getAvailability()) {
			case Available:
				availabilitySpinner.setSelection(0);
				break;
			case DoNotDisturb:
				availabilitySpinner.setSelection(1);
				break;
			case Default:
				// For a Default shortcut, uses the availability worked out from its activity
				// earlier, where 1 maps to position 0 and 0 maps to position 1.
				if (originalAvailability==1)
					availabilitySpinner.setSelection(0);
				else
					availabilitySpinner.setSelection(1);
				break;
			default:
				break;
			}

			String diverstionNumber =shortcut.getDiversionNumber();
			ShortcutActivityDiversionMode diversionMode = shortcut.getActivityDiversionMode();
			
			// Restores the diversion mode to its spinner position, and fills the number field only
			// for set diversion, the one mode that stores a number.
			switch (diversionMode) {
			case DoNotChangeDiversion:
				diversionSpinner.setSelection(0);
				break;
			case ClearDiversion:
				diversionSpinner.setSelection(1);
				break;
			case SetDiversion:
				diversionSpinner.setSelection(2);
				numberEdit.setText(diverstionNumber);
				break;

			default:
				break;
			}
			

		}
		else{
			((TextView)rootView.findViewById(R.id.add_scheduled_presence_title)).setText(R.string.new_shortcut);
			// A new shortcut gets the first icon pre-selected after layout, so OK always has a
			// checked position to read.
			rootView.post(new Runnable(){
				@Override
				public void run() {
					iconGrid.performItemClick(((CheckableIconLayout)iconGrid.getChildAt(0)),0,0);
				}
			});
		}
		// Added after the edit prefill, so filling numberEdit there does not run this check; the
		// diversion spinner listener covers that case. Each later edit enables OK only while the
		// text is a valid phone number.
		numberEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable edit) {
				if (CommonUtils.isPhoneNumberValid(edit.toString())){
					okButton.setEnabled(true);
					okButton.setAlpha(1f);
				}else {
					okButton.setEnabled(false);
					okButton.setAlpha(.5f);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

		});

		return rootView;
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// getDialog() is null when the fragment is used as a plain embedded fragment, and then
		// there is no window to animate.
		if (getDialog() == null) {
			return;
		}

		getDialog().getWindow().setWindowAnimations(
				R.style.dialog_animation_fade);
		
		
	}
	
	@Override
	 public void onResume() {
	    super.onResume();
	    
	 }
	/**
	 * Scans the user's activity list linearly for an entry whose name equals activityId.
	 * activityId must be non-null because equals is called on it.
	 */
	private boolean containsActivity(String activityId) {
		ArrayList<UserActivity> activityList = UserConfigManager.getInstance().getActivityList();
		for (int i=0;i<activityList.size();i++){
			if (activityId.equals(activityList.get(i).getName()))
				return true;
		}
			return false;
	}
	
	
	/**
	 * Shows each drawable id in a CheckableIconLayout. The cell at checkedPosition is marked
	 * checked only while iconSelected is true.
	 */
	public class IconAdapter extends ArrayAdapter<Integer>{
		int checkedPosition=0;
		public IconAdapter(Context context,
				int resource, List<Integer> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CheckableIconLayout root;
			
			// Recycled views are reused as CheckableIconLayout. This method only ever sets checked
			// to true, and clearing the state is left to setChecked elsewhere.
			if (view==null)
			root =new CheckableIconLayout(getContext());
			else
				root=(CheckableIconLayout)view;
			
				((ImageView)root.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(getItem(position)));
				if (position == checkedPosition && iconSelected){
					root.setChecked(true);
				}
				
			return root;
		}

		
		/**
		 * Adds the same dark or light suffix to the stored image id, resolves the drawable id and
		 * returns its position. It returns 0 when nothing matches, so an unknown icon falls back
		 * to the first cell.
		 */
		public int indexOfIcon(String img) {
			int id = getResources().getIdentifier((img)+(((ViewUtils.isDarkColor(getResources().getColor(R.color.modals_color))))?"_w":"_b"), "drawable", getActivity().getPackageName());
			
			for (int i=0;i<getCount();i++){
				if (id==getItem(i))
					return i;
			}
			return 0;
		}
	}
	/**
	 * A grid cell that inflates simple_icon_layout into itself. Its checked state only shows or
	 * hides the checked_layout overlay, and implementing Checkable lets a single-choice grid drive
	 * that state.
	 */
	public class CheckableIconLayout extends RelativeLayout implements Checkable{
		private boolean checked=false;
		@Override
		public boolean isChecked() {
			return checked;
		}

		@Override
		public void setChecked(boolean checked) {
			this.checked=checked;
			if (!checked){
				findViewById(R.id.checked_layout).setVisibility(View.GONE);
			} else{
				findViewById(R.id.checked_layout).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void toggle() {
			this.setChecked(!checked);
			
		}
		public CheckableIconLayout(Context context) {
			super(context);
	        String inflater = Context.LAYOUT_INFLATER_SERVICE;
	        LayoutInflater li;
	        li = (LayoutInflater)context.getSystemService(inflater);
	        li.inflate(R.layout.simple_icon_layout, this, true);
	        
		}
		
	}
	public class UserActivityAdapter extends ArrayAdapter<UserActivity>{
		private Context context;
		/**
		 * Calls the super constructor without the collection and then adds a LinkedList copy of
		 * its items, so later changes to the caller's collection are not seen.
		 */
		public UserActivityAdapter(Context context, int resource, Collection<UserActivity> objects) {
			super(context,resource);
			this.context=context;
			List<UserActivity> list = new LinkedList<UserActivity>((Collection<? extends UserActivity>) objects);
			this.addAll(list);
		}
		
		/**
		 * Returns the position of the activity with this name, or 0 when there is none, which is
		 * why callers check containsActivity first.
		 */
		public int indexOfActivity(String activityName) {
			for (int i = 0;i<getCount();i++){
				if (activityName.equals(getItem(i).getName()))
					return i;
			}
			return 0;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			UserActivity activity = super.getItem(position);
			// "NO_ACTIVITY_SET" rows always get a freshly inflated view and no presence dot, so
			// they never keep a dot from a recycled view. Other rows get green when active and red
			// otherwise.
			if (convertView==null||  "NO_ACTIVITY_SET".equals(activity.getName()))
			{
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				
				convertView=inflater.inflate(R.layout.spinner_custom_selected_layout, null);
			}
			((TextView)convertView.findViewById(R.id.text1)).setText(activity.getDescription());
			
			 if (!"NO_ACTIVITY_SET".equals(activity.getName())){
		        	if (activity.isActive())
		        		((TextView)convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_presence_green, 0, 0, 0);
					else
		        		((TextView)convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_presence_red, 0, 0, 0);
			 }
			
			// Converts 10 dp to pixels for the current density, for example 20 px at density 2.0,
			// and applies it as top and bottom padding while keeping the side padding.
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
			convertView.setPadding(convertView.getPaddingLeft(),padding,convertView.getPaddingRight(),padding);
			
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The closed spinner view shows the description with a green or red presence dot and
			// hides the second text line. The availability listener later repaints this dot on the
			// selected view.
			if (convertView==null)
			{
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				
				convertView=inflater.inflate(R.layout.spinner_custom_selected_layout, null);
			}
			
			UserActivity activity = super.getItem(position);
			((TextView)convertView.findViewById(R.id.text1)).setText(activity.getDescription());
			 if (activity.isActive())
		        		((TextView)convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_presence_green, 0, 0, 0);
					else if(!activity.isActive())
		        		((TextView)convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_presence_red, 0, 0, 0);

		        
			convertView.findViewById(R.id.text2).setVisibility(View.GONE);
			
			
		

			return convertView;


		}
	}
}
