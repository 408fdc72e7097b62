/*
 * Shows the user's configured activities in a spinner, marks the current one from the personal
 * presence data, and sends activity, expiry and diversion changes on to the presence and diversion
 * services. attach must run first: it binds the fragment and widgets, fills the spinner and starts
 * a cursor loader whose results pass through handleLoadedCursor to populateFromCursor and
 * queryDiversionNumber. A user selection, or a dialog result given to applySelectedOption, ends in
 * setActivity, which sends an update intent to PresenceManager and shows the progress bar. The
 * sync-state broadcast receiver and the diversion listener later hide the bar, apply any pending
 * diversion number and redraw the spinner. The fields availability, expiryTime and diversionNumber
 * are shared between these callbacks and the adapter's getView.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrizo.engine.sdk.DiversionService;
import com.evrizo.engine.sdk.DiversionServiceListener;
import com.evrizo.engine.sdk.OperationResult;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.PresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the loader callbacks itself, so it is passed straight to initLoader in attach and
 * receives the personal presence cursor in onLoadFinished.
 */
public class ActivitySpinnerController implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Loader id shared by initLoader, onCreateLoader and handleLoadedCursor; results for any other
     * id are ignored.
     */
    private final int loaderId = 1;
    private Fragment fragment = null;
    /**
     * Called from populateFromCursor with the availability flag when the presence row's activity
     * name matches a configured activity.
     */
    private FlagListener activityListener;
    private View rootView = null;

    private ImageButton expireButton;
    private Spinner activitySpinner;
    private ExpiryTimeDialogFragment endTimeFragment;
    /**
     * Last cursor delivered by the loader, kept so reloadActivities can rebuild the spinner
     * without a new query.
     */
    private Cursor cursor;

    private ProgressBar progressBar;

    // Ignores the first selection callback fired after the adapter is set
    boolean skipNextSelection = true;

    /**
     * Configured activity matching the presence row; isActivityChanged compares spinner selections
     * with it, so while it is null, user selections send no update.
     */
    private UserActivity selectedActivity = null;

    /**
     * Diversion number last read from the diversion service; when non-empty, the collapsed spinner
     * view shows the diversion row and the expiry dialog receives it.
     */
    private String diversionNumber = null;

    /**
     * Read from the presence row's data2 column (0 gives false, 1 gives true, any other value
     * leaves it unchanged); sets the green or red marker in getView.
     */
    private boolean availability = false;

    /**
     * Diversion number to apply after the next successful presence sync: null means nothing
     * pending, an empty string clears the number, and any other value sets it.
     */
    private String pendingDiversionNumber = null;

    /**
     * Expiry from the presence row's data3 column; an empty value or "never" hides the time row in
     * getView, and any other value is parsed as a UTC date-time.
     */
    private String expiryTime = "";

    /**
     * Snapshot of the configured activities taken on each populateFromCursor call; the rebuilt
     * adapter is created from it.
     */
    private ArrayList<UserActivity> activities = null;

    /**
     * Spinner adapter over UserActivity items. The collapsed view shows controller-wide
     * availability, expiry and diversion state, while each drop-down row shows that item's own
     * active flag.
     */
    public  class ActivityAdapter extends ArrayAdapter<UserActivity> {
        public ActivityAdapter(Context context, int resource, Collection<UserActivity> activities) {
            super(context, resource);
            this.context = context;
            // Copies the collection into a new list before adding, keeping the collection's
            // iteration order.
            List<UserActivity> actList = new LinkedList<UserActivity>(activities);
            addAll(actList);
        }

        /**
         * Linear search by activity name that returns the first matching index, or 0 when nothing
         * matches. For example, with items A, B, C the name "C" gives 2 and the name "D" gives 0,
         * so an unknown name selects the first item.
         */
        public int findPosition(String activityId) {
            int pos = 0;
            for (int i = 0; i < getCount(); i++) {
                if (activityId.equals(((UserActivity) getItem(i)).getName())) {
                    pos = i;
                    break;
                }
            }
            return  pos;
        }
        /**
         * Name that marks a placeholder item: its drop-down row is always freshly inflated and
         * gets no presence marker.
         */
        public final String NO_ACTIVITY_SET = "NO_ACTIVITY_SET";
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UserActivity activity = super.getItem(position);

            // A recycled view is reused unless the item is the placeholder, which gets a fresh
            // view so that no marker drawable is carried over from another row.
            if (convertView == null || (NO_ACTIVITY_SET.equals(activity.getName())) )
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);

            ((TextView)convertView.findViewById(R.id.text1)).setText(activity.getName());

            // Real items get a green or red marker from their own active flag, unlike getView,
            // which uses the controller's availability.
            if (!NO_ACTIVITY_SET.equals(activity.getName())) {
                if (activity.isActive()) {
                    ((TextView) convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else {
                    ((TextView) convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
            }

            // Converts 10 dp to pixels with the display density, e.g. 20 px at density 2.0, and
            // applies it as top and bottom padding while keeping the side padding.
            int padding_in_dp = 10;
            int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, getContext().getResources().getDisplayMetrics());

            convertView.setPadding(convertView.getPaddingLeft(), padding_in_px, convertView.getPaddingRight(), padding_in_px);
            return convertView;
        }

        private Context context;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
            }
            ((TextView)convertView.findViewById(R.id.text1)).setTextColor(ContextCompat.getColor(getContext(),R.color.menu_text_color));
            ((TextView)convertView.findViewById(R.id.text2)).setTextColor(ContextCompat.getColor(getContext(),R.color.menu_text_color));
            ((TextView)convertView.findViewById(R.id.diversion_number)).setTextColor(ContextCompat.getColor(getContext(),R.color.menu_text_color));

            UserActivity activity = super.getItem(position);
            ((TextView)convertView.findViewById(R.id.text1)).setText(activity.getName());

            // Every item's collapsed view shows the same marker, taken from the availability field
            // rather than from the item.
            if (availability) {
                ((TextView) convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
            } else {
                ((TextView) convertView.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
            }

            // The time row shows only for a non-empty value other than "never"; the fade animation
            // is attached before the visibility change so that the change is animated.
            if (!"never".equals(expiryTime) && !TextUtils.isEmpty(expiryTime)) {
                TextView tv2 = (TextView) convertView.findViewById(R.id.text2);
                tv2.setVisibility(View.VISIBLE);

                // Parses the stored UTC string and formats it for display with the context saved
                // in the constructor.
                tv2.setText(CommonUtils.formatDateTime(CommonUtils.parseUtcDateTime(expiryTime), context));

                convertView.findViewById(R.id.time_layout).setAnimation(ViewUtils.fadeInAnimation(150));
                convertView.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.time_layout).setAnimation(ViewUtils.fadeOutAnimation(150));
                convertView.findViewById(R.id.time_layout).setVisibility(View.GONE);
            }

            // The diversion row appears only when a non-empty number is known; null or an empty
            // string hides it.
            if (!TextUtils.isEmpty(diversionNumber)) {
                convertView.findViewById(R.id.diversion_layout).setVisibility(View.VISIBLE);
                ((TextView)convertView.findViewById(R.id.diversion_number)).setText(diversionNumber);

            } else {
                convertView.findViewById(R.id.diversion_layout).setVisibility(View.GONE);
            }

            return convertView;
        }

    }
    /**
     * Binds the controller to a fragment and its view. It looks up the widgets, installs an
     * adapter built from the configured activities, starts the presence loader and registers the
     * selection, click and touch listeners. It must run before any method that uses the fragment
     * or the widgets.
     */
    public void attach(Fragment f, View v){
        fragment = f;
        rootView = v;


        expireButton = (ImageButton) rootView.findViewById(R.id.activity_expire_button);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Reset on each attach because the spinner reports an initial selection after the adapter
        // is set, and that report must not be sent as a user change.
        skipNextSelection = true;
        activitySpinner = (Spinner) rootView.findViewById(R.id.activity_spinner);

        Collection<UserActivity> list = UserConfigManager.getInstance().getActivities();

        final ActivityAdapter adapter = new ActivityAdapter(fragment.getActivity(), android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        activitySpinner.setAdapter(adapter);

        // Starts or reconnects to the presence loader; its results arrive at handleLoadedCursor
        // through onLoadFinished.
        fragment.getLoaderManager().initLoader(loaderId, null, this);

        // Restores the earlier selection when the controller already knows the current activity.
        if (selectedActivity != null) {
            int pos = adapter.findPosition(selectedActivity.getName());
            activitySpinner.setSelection(pos);
        }

        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first callback after attach is consumed here. Later selections made by
                // populateFromCursor land on selectedActivity, so isActivityChanged filters them
                // out.
                if (skipNextSelection) {
                    skipNextSelection = false;
                    return;
                }

                UserActivity activity = (UserActivity) activitySpinner.getSelectedItem();

                if (isActivityChanged(activity)) {

                    // A plain selection sends an update with no timing flags, the activity's own
                    // active flag as availability, and no forced pre-mapped diversion.
                    setActivity((AppCompatActivity) fragment.getActivity(),activity.getName(),false,false,false,null,activity.isActive(), false);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        expireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the expiry dialog preloaded with the current expiry, the selected
                // activity, availability and any diversion number; its result goes to the fragment
                // as target with request code 1000.
                endTimeFragment = new ExpiryTimeDialogFragment();
                Bundle b = new Bundle();
                b.putString("expiry_time", expiryTime);

                UserActivity uact = getSelectedActivity();
                if (uact != null) {
                    b.putString("activity_id", uact.getName());
                }


                b.putBoolean("availability", availability);


                // Contacts presence is always false for dialogs opened from here.
                b.putBoolean("contacts_presence", false);

                if (!TextUtils.isEmpty(diversionNumber)) {
                   b.putString("diversion_number", diversionNumber);
                }

                endTimeFragment.setArguments(b);
                endTimeFragment.show(fragment.getFragmentManager().beginTransaction(), "endtimefragment");
                // Request code of the end time dialog result
                endTimeFragment.setTargetFragment(fragment, 1000);
            }
        });

        // Dims the button to half opacity while it is pressed and restores it on release or
        // cancel; returning false lets the click listener still fire.
        expireButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        expireButton.setAlpha(0.5f);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        expireButton.setAlpha(1.0f);
                        break;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the controller's own id gets a loader: a query of the personal presence URI with no
        // projection, selection or sort order, so all columns and rows come back.
        if (id == loaderId) {
            CursorLoader cl = new CursorLoader(fragment.getActivity(), ContactsProvider.personalPresenceUri, null, null, null, null);
            return cl;
        } else
            return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        handleLoadedCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Public so callers can pass a cursor directly. It keeps the cursor for reloadActivities,
     * refreshes the spinner from it, then refreshes the diversion number.
     */
    public void handleLoadedCursor(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == loaderId) {
            this.cursor = cursor;
            populateFromCursor(this.cursor);

            queryDiversionNumber();
        }
    }

    /**
     * Unregisters before registering, so repeated calls leave a single registration; the
     * IllegalArgumentException thrown when the receiver was not registered is ignored.
     */
    public void registerPresenceReceiver () {
        if (fragment.getActivity() != null) {

            try {
                fragment.getActivity().unregisterReceiver(presenceReceiver);
            } catch (IllegalArgumentException e) {

            }

            fragment.getActivity().registerReceiver(presenceReceiver, new IntentFilter("PRESENCE_SYNC_STATE"));
        }

    }

    /**
     * Clears the selection and rebuilds from the last loaded cursor. With no cursor yet, the
     * spinner lists the configured activities with the first one selected and no presence values
     * read.
     */
    public void reloadActivities() {
        selectedActivity = null;
        populateFromCursor(cursor);
    }

    /**
     * Undoes registerPresenceReceiver and the listener additions made by setDiversionNumber and
     * queryDiversionNumber; the listener is removed only while the engine exists and is started.
     */
    public void detach(){
        try {
            if (fragment.getActivity() != null)
                fragment.getActivity().unregisterReceiver(presenceReceiver);
        } catch (IllegalArgumentException e) {

        }

        if (EvrizoApplication.getInstance().getAppServices().getEngine() != null && EvrizoApplication.getInstance().getAppServices().getEngine().isStarted()) {
            EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionService().RemoveDiversionServiceListener(diversionListener);
        }
    }

    /**
     * Applies the expiry dialog's result. The activity defaults to the current spinner selection
     * and availability to that activity's active flag unless the extras carry them. The diversion
     * option sets pendingDiversionNumber, and selected_option then picks the timing mode.
     */
    public void applySelectedOption(Intent data) {
        Bundle b = data.getExtras();
        if (b != null) {
            String selectedOption = b.getString("selected_option", null);

            if (!TextUtils.isEmpty(selectedOption)) {
                String newActivityId = null;
                // Stays true when neither the extras nor an activity id supply availability.
                boolean newAvailability = true;
                boolean forcePremappedDiversion = false;

                if (b.containsKey("activity_id")) {
                    newActivityId = b.getString("activity_id");
                } else if (getSelectedActivity() != null){
                    newActivityId = getSelectedActivity().getName();
                }

                if (b.containsKey("availability")) {
                    newAvailability = b.getBoolean("availability");
                } else if (newActivityId != null) {

                    // If the configuration lookup throws SessionException, the whole result is
                    // dropped and no update is sent.
                    try {
                        UserActivity act = UserConfigManager.getInstance().getActivity(newActivityId);
                        newAvailability = act.isActive();
                    } catch (SessionException e) {
                        return;
                    }
                }

                // A missing diversion_option counts as 0; values other than 0, 1 and 2 leave
                // pendingDiversionNumber as it was.
                int diversionOption = 0;
                if (b.containsKey("diversion_option")) {
                    diversionOption = b.getInt("diversion_option");
                }

                // 0: number unchanged, 1: number cleared, 2: number added
                if (diversionOption == 0) {
                    // Nothing is pending; the update asks for the pre-mapped diversion instead,
                    // and this is the only branch that sets forcePremappedDiversion.
                    pendingDiversionNumber = null;
                    forcePremappedDiversion = true;
                } else if (diversionOption == 1) {
                    // An empty string, unlike null, is still applied after the sync, so the number
                    // gets cleared.
                    pendingDiversionNumber = "";
                } else if (diversionOption == 2) {
                    // Without a diversion_number extra, option 2 leaves nothing pending.
                    if (b.containsKey("diversion_number")) {
                        pendingDiversionNumber = b.getString("diversion_number");
                    } else {
                        pendingDiversionNumber = null;
                    }
                }

                if (selectedOption.equals("set_end_time")) {

                    // When the time was not changed, all three timing flags reach setActivity as
                    // false, so it sends set_timed "never".
                    boolean timeChanged = b.getBoolean("expiry_time_changed", false);
                    String fixedTime = null;
                    if (timeChanged) {
                        fixedTime = b.getString("expiry_time", null);
                    }

                    if (newActivityId != null)
                     setActivity((AppCompatActivity) fragment.getActivity(), newActivityId, timeChanged, false, false, fixedTime, newAvailability, forcePremappedDiversion);

                } else if (selectedOption.equals("never")) {

                    if (newActivityId != null)
                        setActivity((AppCompatActivity) fragment.getActivity(), newActivityId, false, false, true, null, newAvailability, forcePremappedDiversion);


                } else if (selectedOption.equals("until_next")) {

                    if (newActivityId != null)
                     setActivity((AppCompatActivity) fragment.getActivity(), newActivityId, false, true, false, null, newAvailability, forcePremappedDiversion);
                }
            }
        }
    }


    /**
     * Reports whether any row from the current position onward has the given type, compared as
     * text. It moves the cursor: on a match the cursor stays on the first matching row, otherwise
     * it ends past the last row. A closed cursor gives false.
     */
    private boolean cursorHasType(Cursor c, int type) {
        if (!c.isClosed()) {
            if (Integer.toString(type).equals(c.getString(c.getColumnIndex("type")))) {
                return true;
            }
            while (c.moveToNext()) {
                if (Integer.toString(type).equals(c.getString(c.getColumnIndex("type")))) {
                    return  true;
                }
            }
        }
        return false;
    }

    /**
     * True only when both activities are non-null and their names differ; null on either side
     * counts as no change.
     */
    private boolean isActivityChanged(UserActivity activity) {
        if (activity == null || selectedActivity == null)
            return false;

        if (!TextUtils.equals(activity.getName(), selectedActivity.getName())) {
            return true;
        } else
            return false;
    }

    /**
     * Null before attach or while the spinner has no items.
     */
    private UserActivity getSelectedActivity() {
        UserActivity ua = null;

        if (activitySpinner != null && activitySpinner.getCount() > 0)
            ua = (UserActivity) activitySpinner.getSelectedItem();

        return ua;
    }

    /**
     * Sends a presence update for activityId through PresenceManager and shows the progress bar
     * until the sync broadcast arrives. Timing flags are checked in the order timed, next workday,
     * never, and the first one set wins. An empty id does nothing, and with no network only a
     * toast is shown.
     */
    public void setActivity(AppCompatActivity activity, String activityId,boolean setTimed, boolean untilNextWorkday, boolean never, String time, boolean availability, boolean forcePremappedDiversion) {
        if (TextUtils.isEmpty(activityId))
            return;

        if (CommonUtils.isNetworkConnected(activity)) {
            if (!setTimed && !untilNextWorkday && !never) {
                Intent i = new Intent(fragment.getActivity(), MainFragmentActivity.class);
                i.setAction(PresenceManager.updatePresenceIntent);
                i.putExtra("set_act", activityId);
                // With no timing flag the update still carries "never", the same value as an
                // explicit never request.
                i.putExtra("set_timed", "never");
                i.putExtra("set_availability", availability);
                i.putExtra("forcePremappedDiversion", forcePremappedDiversion);
                i.setPackage(activity.getPackageName());
                PresenceManager.getInstance().updateFromIntent(i);

                progressBar.setVisibility(View.VISIBLE);
            } else {
                Intent i = new Intent(fragment.getActivity(), MainFragmentActivity.class);
                i.setAction(PresenceManager.updatePresenceIntent);
                i.putExtra("set_act", activityId);
                i.putExtra("set_availability", availability);

                if (setTimed) {
                    // The given time string is sent as is and may be null.
                    i.putExtra("set_timed", time);
                } else if (untilNextWorkday) {
                    i.putExtra("set_timed", "nextworkingday");
                } else if (never) {
                    i.putExtra("set_timed", "never");
                }

                i.putExtra("forcePremappedDiversion", forcePremappedDiversion);

                i.setPackage(activity.getPackageName());
                PresenceManager.getInstance().updateFromIntent(i);

                progressBar.setVisibility(View.VISIBLE);

            }
        } else {
            EvrizoAlertsManager.getInstance().showToast(activity.getString(R.string.notification_no_network));
        }

    }

    /**
     * Sends the number to the diversion service after registering the listener, so the completion
     * callback can hide the progress bar. The listener is added once the engine is started; the
     * request goes out only if server address, domain and ticket are all non-empty, and the user
     * name may be empty.
     */
    private void setDiversionNumber(String number) {
        if (EvrizoApplication.getInstance().getAppServices().getEngine() != null && EvrizoApplication.getInstance().getAppServices().getEngine().isStarted()) {

            EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionService().AddDiversionServiceListener(diversionListener);

            String httpServer = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
            String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
            String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
            String user = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");

            if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(httpServer) && !TextUtils.isEmpty(ticket)) {

                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
                    progressBar.setVisibility(View.VISIBLE);

                EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionService().SetDiversionPhoneNumber(httpServer, domain, user, ticket, number);

            }
        }
    }

    /**
     * Posts the redraw to the UI thread so it can be called from any thread; the adapter reads
     * diversionNumber again when it redraws.
     */
    private void notifyAdapterChanged(String out) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activitySpinner != null && activitySpinner.getAdapter() != null) {
                        ((ActivityAdapter) activitySpinner.getAdapter()).notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Shows the cached diversion number at once, then asks the server for the current one, whose
     * result arrives through diversionListener. Returns the cached number, or null if the engine
     * is not started or the server settings are incomplete, although in the incomplete case the
     * cached value has already been stored and shown.
     */
    private String queryDiversionNumber() {
        String out = null;

        if (EvrizoApplication.getInstance().getAppServices().getEngine() != null && EvrizoApplication.getInstance().getAppServices().getEngine().isStarted()) {

            out = EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionService().GetDiversionPhoneNumber();
            diversionNumber = out;
            notifyAdapterChanged(diversionNumber);

            // Added before the server request so the get-completion callback can hide the progress
            // bar.
            EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionService().AddDiversionServiceListener(diversionListener);
            String httpServer = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
            String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
            String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
            String user = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");

            if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(httpServer) && !TextUtils.isEmpty(ticket)) {

                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
                    progressBar.setVisibility(View.VISIBLE);

                EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionService().QueryDiversionPhoneNumber(httpServer, domain, user, ticket);

            } else {
                return null;
            }
        }

        return out;
    }

    public void setPendingDiversionNumber(String number) {
        this.pendingDiversionNumber = number;
    }

    /**
     * Handles presence sync states. State 257 hides the progress bar and applies any pending
     * diversion number. State 258 hides it and, when the reason names an invalid activity,
     * requests fresh configuration and asks a PresenceFragment to refresh.
     */
    private BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("state")) {
                    switch (intent.getIntExtra("state", -1)) {
                        // Presence sync completed
                        case 257: {

                            if (progressBar != null && progressBar.getVisibility() != View.GONE)
                                progressBar.setVisibility(View.GONE);

                            // Applied only after a successful sync and cleared afterwards, so it
                            // is sent once; after a failure it stays pending until the next
                            // success.
                            if (pendingDiversionNumber != null) {
                                setDiversionNumber(pendingDiversionNumber);
                                pendingDiversionNumber = null;
                            }
                            break;
                        }
                        // Presence sync failed
                        case 258: {

                            if (progressBar != null) {
                                if (progressBar.getVisibility() != View.GONE)
                                    progressBar.setVisibility(View.GONE);

                                // The reason is read under the key "reson" and compared
                                // case-insensitively; this handling runs only when the progress
                                // bar was found in attach.
                                if (intent.hasExtra("reson")) {
                                    String reason = intent.getStringExtra("reson");
                                    if (!TextUtils.isEmpty(reason) && reason.equalsIgnoreCase("contact.presence.invalid.activity")) {

                                        // Refresh activity list
                                        UserConfigManager.getInstance().requestUpdate();

                                        // The fragment refresh runs 1000 ms after the
                                        // configuration update is requested.
                                        if (rootView != null)
                                            rootView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (fragment instanceof PresenceFragment) {
                                                        ((PresenceFragment) fragment).refresh();
                                                    }
                                                }
                                            }, 1000);

                                    }

                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

            }
        };

    /**
     * Completion of set and get requests hides the progress bar on the UI thread, and a status
     * change stores the new number and redraws the spinner. Other request statuses are ignored,
     * and completion does nothing once the fragment has no activity.
     */
    private DiversionServiceListener diversionListener = new DiversionServiceListener() {
            @Override
            public void OnSetRequestStatusChanged(DiversionService.DiversionRequestStatus status, OperationResult result) {
                if (status == DiversionService.DiversionRequestStatus.DONE && fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null && progressBar.getVisibility() != View.GONE)
                                progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void OnGetRequestStatusChanged(DiversionService.DiversionRequestStatus status, OperationResult result) {

                if (status == DiversionService.DiversionRequestStatus.DONE && fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null && progressBar.getVisibility() != View.GONE)
                                progressBar.setVisibility(View.GONE);
                        }
                    });

                }

            }

            @Override
            public void OnDiversionStatusChanged(String newDiversionNumber) {
                diversionNumber = newDiversionNumber;
                notifyAdapterChanged(diversionNumber);
            }
        };

    public void setActivityListener(FlagListener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * Reads the current activity, availability and expiry from the presence cursor, then rebuilds
     * the adapter and selects the matching activity. For example, if the row names "Meeting" and
     * it is third in the list, pos becomes 2 and the listener gets the availability; with no
     * match, pos stays 0 and selectedActivity stays null.
     */
    private void populateFromCursor(Cursor cv) {
        UserActivity ua = new UserActivity();

        if (cv != null && cv.moveToFirst())
        {
            // Row type 5 holds the current activity
            if (cursorHasType(cv, 5)) {

                // Row type 5 stores the activity name in data1 and the availability code in data2.
                ua.setName(cv.getString(cv.getColumnIndex("data1")));

                int status = cv.getInt(cv.getColumnIndex("data2"));
                if (status == 0) {
                    availability = false;
                } else if (status == 1) {
                    availability = true;
                }

            }

            // Expiry time
            if (cv.getColumnIndex("data3") > -1 && cv.getColumnIndex("data3") < cv.getColumnCount()) {
                // Reads data3 from wherever cursorHasType left the cursor: the matching row, or
                // past the last row when nothing matched, in which case the exception resets the
                // expiry to empty. A missing data3 column leaves the old expiry.
                try {
                    expiryTime = cv.getString(cv.getColumnIndex("data3"));
                } catch (CursorIndexOutOfBoundsException e) {
                    expiryTime = "";
                }
            }
        }

        selectedActivity = null;

        // Each call takes a fresh copy of the configured activities, so a requested configuration
        // update shows on the next load.
        activities = new ArrayList<>(UserConfigManager.getInstance().getActivities());

        int pos = 0;
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                // If several activities share the name, the last one wins for both
                // selectedActivity and pos, and the listener is called once for each match.
                if (activities.get(i).getName().equals(ua.getName())) {
                    selectedActivity = activities.get(i);
                    if (activityListener != null)
                        activityListener.onFlagChanged(availability);
                    pos = i;
                }
            }
        }

        // The adapter is rebuilt only while the fragment has an activity; selectedActivity and
        // availability are updated either way.
        if (fragment.getActivity() != null) {
            ActivityAdapter adapter = new ActivityAdapter(fragment.getActivity(), android.R.layout.simple_spinner_item, activities);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (activitySpinner != null) {
                activitySpinner.setAdapter(adapter);
                // This selection lands on selectedActivity, or on index 0 when nothing matched, so
                // the selection listener sends nothing.
                activitySpinner.setSelection(pos);
            }

        }
    }

}
