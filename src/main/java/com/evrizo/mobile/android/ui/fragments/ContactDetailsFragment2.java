/*
 * Shows one contact's details, presence and communication history, and lets the user act on them.
 * Three cursor loaders feed the screen: id 0 gives the vcard rows, id 1 the contact record with
 * its presence, and id 2 the history sorted newest first. bindLoadedData routes each result by
 * loader id and then rewires the bottom action buttons. Fields such as phoneNumber, contactName,
 * contactStatus and the four access rights are filled during binding and read later by click
 * handlers and the options menu. Loaders and listeners start in onResume and stop in onPause, and
 * each presence edit reloads all loaders.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.ContactException;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.ContactVcardSharer;
import com.evrizo.mobile.android.DirectoryField;
import com.evrizo.mobile.android.IntentListener;
import com.evrizo.mobile.android.MenuSettingsLoader;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.TransferManager2;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.comhistory.CommunicationHistorySync;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.presence.ContactCallback;
import com.evrizo.mobile.android.presence.ContactPresenceManager;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.cache.RequestManager;
import com.evrizo.mobile.android.rx.services.DefaultCacheSettings;
import com.evrizo.mobile.android.rx.services.DefaultSessionInfo;
import com.evrizo.mobile.android.rx.services.contacts.ContactService;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.Observer;

import java.util.Collection;
import java.util.LinkedList;

public class ContactDetailsFragment2 extends BaseFragment implements LoaderManager.LoaderCallbacks,
        SwipeRefreshLayout.OnRefreshListener, IntentListener {

    /**
     * Filled by bindContactRows from the vcard cursor. Where several rows of one kind exist, the
     * last one wins. The action buttons read these values when clicked, not when bound.
     */
    private String contactName, phoneNumber, phoneContactId, smsNumber, emailAddress;
    /**
     * Boxed Boolean, so it stays null until bindHeader runs isCollaborationCapable for the first
     * time.
     */
    private Boolean collaborationEnabled;
    /**
     * Created lazily by bindLogs and released and set to null in onPause, so each resume builds a
     * new adapter.
     */
    private CommHistoryAdapter logsAdapter;
    private Spinner roleSpinner, activitySpinner;
    private ProgressBar activityProgress, roleProgress;
    private ImageButton customActivityButton;
    private ExpiryTimeDialogFragment endTimeFragment;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Current activity and role names plus the presence note, taken from the last header bind.
     * Selection handlers compare a new choice against these to skip no-op updates.
     */
    private String activityId, roleId, note;
    /**
     * Request code passed to the expiry dialog through setTargetFragment. onActivityResult acts
     * only on results that carry this code.
     */
    final int endTimeRequestCode = 1000;
    
    /**
     * Presence access rights read from the header cursor. A null column becomes NONE. Only WRITE
     * turns the note, activity and role into editable controls.
     */
    private ContactsManager.PresenceAccesRight futurePresenceAccess=null, activityAccess=null, roleAccess=null, noteAccess = null;
    /**
     * Built once per fragment instance in bindFutureEvents and reused on later binds.
     */
    private PresenceScheduleRenderer futureEventsView=null;
    /**
     * Raw expiry value from the cursor. It can be empty, "never" or a UTC timestamp, and it is
     * handed unchanged to the expiry dialog.
     */
    private String expiryTime = "";
    /**
     * The two ...ChangeAllowed flags only become true when the user touches a spinner. Selections
     * made by code before that never trigger a presence update.
     */
    private boolean availability=false, activityChangeAllowed=false, roleChangeAllowed=false;
    private View transferLayout=null;

    /**
     * Spinner adapter for presence activities. The row matching the highlighted activity can show
     * a custom status text, expiry time and icon in place of its own description.
     */
    public static class ActivityAdapter extends ArrayAdapter {
        /**
         * Copy of the collection in the same order as the ArrayAdapter's own storage. getItem and
         * getActivityAt read from this copy.
         */
        LinkedList<UserActivity> activities = null;

        private Drawable statusDrawable = null;
        private String statusText = null;
        private String expiryText = null;
        private String highlightedActivityId = null;

        /**
         * Reads from the local list instead of ArrayAdapter storage. A spinner's getSelectedItem
         * therefore returns the same UserActivity that getActivityAt gives.
         */
        @Override
        public Object getItem(int pos) {
            return getActivityAt(pos);
        }

        /**
         * The collection is copied once. Later changes to the caller's collection do not reach
         * this adapter.
         */
        public ActivityAdapter(Context context, int resource, Collection<UserActivity> activityCollection) {
            super(context, resource);
            activities = new LinkedList<>(activityCollection);
            addAll(activities);
        }

        /**
         * Any argument may be null. The spinner selection handler passes only an id, so getView
         * falls back to the activity's description and its green or red icon.
         */
        public void setHighlight(Drawable statusDrawable, String statusText, String expiryText, String highlightedActivityId) {
            this.statusDrawable = statusDrawable;
            this.statusText = statusText;
            this.expiryText = expiryText;
            this.highlightedActivityId = highlightedActivityId;
        }

        /**
         * Drop-down rows show only the description plus a green or red dot for active or inactive.
         * They never use the highlight.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UserActivity activity = (UserActivity) super.getItem(position);

            // The "NO_ACTIVITY_SET" row gets no icon. Inflating a fresh view keeps a recycled row
            // from carrying over another row's presence dot.
            if (convertView == null || "NO_ACTIVITY_SET".equals(activity.getName())) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_activity_layout, null);
            }

            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            // text2 is looked up but not filled here. The drop-down row shows only text1.
            TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            text1.setText(activity.getDescription());

            if (!"NO_ACTIVITY_SET".equals(activity.getName())) {
                if (activity.isActive()) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
                text1.setCompoundDrawablePadding(8);
            }

            text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
            // 10 dp of vertical padding is converted to pixels for the current screen density. At
            // density 2.0 this gives 20 px at the top and bottom.
            int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            convertView.setPadding(convertView.getPaddingLeft(), spacing, convertView.getPaddingRight(), spacing);
            return convertView;
        }


        /**
         * Collapsed spinner view. It shows the highlight text and expiry only when this row is the
         * highlighted activity and a status text was supplied.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_activity_layout, null);
            }

            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            // Hidden first because views are recycled. It is shown again only when an expiry text
            // exists for the highlighted row.
            convertView.findViewById(R.id.time_layout).setVisibility(View.GONE);

            UserActivity activity = (UserActivity) super.getItem(position);

            // For example, with highlightedActivityId "meeting" and statusText "In a meeting", the
            // "meeting" row shows that text. If expiryText is non-empty it also shows the "ends"
            // label with the time in bold.
            if (highlightedActivityId != null && TextUtils.equals(highlightedActivityId, activity.getName()) && statusText != null) {
                text1.setText(statusText);
                if (!TextUtils.isEmpty(expiryText)) {
                    text2.setText(Html.fromHtml(getContext().getString(R.string.presence_activity_ends) + " <b>" + expiryText + "</b>"));
                    convertView.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);

                }
            } else {
                text1.setText(activity.getDescription());
            }

            // Icon choice: a supplied status drawable wins for the highlighted row. If none is
            // supplied, the activity's active flag picks green or red, as it does for every other
            // row.
            if (highlightedActivityId != null && TextUtils.equals(highlightedActivityId, activity.getName())) {
                if (statusDrawable != null) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
                } else {
                    if (activity.isActive()) {
                        text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                    } else if (!activity.isActive()) {
                        text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                    }
                }
            } else {
                if (activity.isActive()) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                } else if (!activity.isActive()) {
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
            }

            text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
            text2.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));

            return convertView;
        }

        /**
         * Returns null when the list is empty. Otherwise the position must be within 0 to size-1,
         * or LinkedList.get throws.
         */
        public UserActivity getActivityAt(int position) {
            if (activities != null && activities.size() > 0) {
                return activities.get(position);
            }
            return null;
        }
    }

    /**
     * Role spinner adapter that shows each Role's description in gray, using the platform's simple
     * spinner layouts.
     */
    public static class RoleAdapter extends ArrayAdapter<Role> {
        public RoleAdapter(Context context, int resource, Collection<Role> roles) {
            super(context, resource);
            addAll(new LinkedList<>(roles));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, null);
            }

            Role role = super.getItem(position);
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(role.getDescription());
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
            // Same 10 dp vertical padding as the activity drop-down, so both menus have matching
            // row height.
            int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            convertView.setPadding(convertView.getPaddingLeft(), spacing, convertView.getPaddingRight(), spacing);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, null);
            }

            Role role = super.getItem(position);

            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(role.getDescription());
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
            return convertView;
        }
    }

    /**
     * Raw LoaderCallbacks type. Every loader created here yields a Cursor, so the cast holds.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        bindLoadedData(loader, (Cursor) data);
    }

    /**
     * Each loader id filters by the "contact.id" argument, so params must contain that key. Any id
     * other than 0, 1 or 2 gets no loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle params) {
        switch (id) {
            case 0:
                Uri vcardUri = Uri.withAppendedPath(ContactsProvider.vcardUri, params.getString("contact.id"));
                return new CursorLoader(getActivity(), vcardUri, null, null, null, null);
            case 1:
                return new CursorLoader(getActivity(), ContactsProvider.rawContactsUri, null, "id = ?", new String[]{params.getString("contact.id")}, null);
            case 2:
                // History rows for this contact, newest first by startTime.
                return new CursorLoader(getActivity(), ContactsProvider.historyUri, null, "contactId = ?", new String[]{params.getString("contact.id")}, "startTime desc");

        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Routes the loaded cursor by loader id. Id 0 binds the vcard rows and then the transfer
     * layout, which depends on the phoneNumber those rows set. Id 1 binds the header, which sets
     * futurePresenceAccess before bindFutureEvents reads it. Id 2 binds the history list.
     */
    public void bindLoadedData(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                bindContactRows(data);
                bindTransferLayout();
                break;


            case 1:
                bindHeader(data);
                bindFutureEvents();
                break;

            case 2:
                bindLogs(data);
                break;

        }
        // Runs after every loader result, so the call, chat, mail and sms listeners are rewired
        // whatever order the loaders finish in.
        bindActionButtons();
        getView().invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears history rows left from the previous session. The adapter for them was released in
        // onPause, and loader 2 refills the layout.
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.logs);
        layout.removeAllViews();

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Listens for call state changes so presence and history can be reloaded when a call
        // starts or ends. onPause removes this listener with LISTEN_NONE.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Registers for the application's intent events so onIntentActive and onIntentInactive can
        // reload the screen.
        EvrizoApplication.getInstance().addListener(this);
        // Loaders are started here instead of in onCreate because onPause destroys them.
        refreshLoaders();
        TransferManager2.addListener(presenceListener);
    }


    /**
     * Undoes onResume in mirror order: the phone listener, the app listener, the loaders and the
     * transfer listener, and then the history adapter is released.
     */
    @Override
    public void onPause() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        EvrizoApplication.getInstance().removeListener(this);
        destroyLoaders();
        TransferManager2.removeListener(presenceListener);
        if (logsAdapter != null) {
            logsAdapter.release();
            logsAdapter = null;
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_details_fragment_v2, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns early when the fragment is detached, because delayed handlers and presence callbacks
     * may call this after the fragment left its activity. initLoader is used when a loader does
     * not exist yet. restartLoader forces a fresh query when it does, since initLoader on an
     * existing loader would only redeliver its old data.
     */
    private void refreshLoaders() {
        if(!isAdded()){
            return;
        }
        Loader contactLoader = getLoaderManager().getLoader(1);
        if(contactLoader==null) {
            getLoaderManager().initLoader(1, getArguments(), this);
        }else {
            getLoaderManager().restartLoader(1, getArguments(), this);
        }

        Loader vcardLoader = getLoaderManager().getLoader(0);
        if(vcardLoader==null) {
            getLoaderManager().initLoader(0, getArguments(), this);
        }else {
            getLoaderManager().restartLoader(0, getArguments(), this);
        }

        Loader commHistoryLoader = getLoaderManager().getLoader(2);
        if(commHistoryLoader==null) {
            getLoaderManager().initLoader(2, getArguments(), this);
        }else {
            getLoaderManager().restartLoader(2, getArguments(), this);
        }
    }

    /**
     * Destroying the loaders closes their cursors and stops change notifications while the screen
     * is paused.
     */
    private void destroyLoaders(){
        getLoaderManager().destroyLoader(1);
        getLoaderManager().destroyLoader(2);
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Rebuilt after bindHeader calls invalidateOptionsMenu. It reads contactEditable, starred and
     * contactStatus, so before the header loads, the delete and status items stay hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Delete is offered only for ids containing "internal" that are also editable, meaning the
        // type is neither "INHERITED" nor "local".
        if (getArguments().getString("contact.id").contains("internal") && contactEditable) {
            menu.findItem(R.id.delete).setVisible(true);
        } else {
            menu.findItem(R.id.delete).setVisible(false);
        }
            if(contactEditable) {
                // With no status, the starred flag picks a filled or hollow star. Otherwise the
                // status picks the icon: BLOCKED shows a block sign, VIP a heart, CONTACT a hollow
                // star and FAVORITE a filled star. Any other status leaves the icon unchanged.
                if (TextUtils.isEmpty(contactStatus)) {
                    if(starred) {
                        menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star);
                    } else {
                        menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star_hollow);

                    }
                } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.BLOCKED.name())) {
                    menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_block);
                } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
                    menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_heart);
                } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.CONTACT.name())) {
                    menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star_hollow);
                } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name())) {
                    menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star);
                }
            }else {
                menu.findItem(R.id.actionbar_menu).setVisible(false);
            }

        // Offline, add and remove are disabled and their icons drawn at alpha 128 of 255, about
        // half opacity. Online restores full opacity.
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            menu.findItem(R.id.menu_add_contact).setEnabled(false);
            menu.findItem(R.id.menu_remove_contact).setEnabled(false);
            menu.findItem(R.id.menu_add_contact).getIcon().setAlpha(128);
            menu.findItem(R.id.menu_remove_contact).getIcon().setAlpha(128);
        } else {
            menu.findItem(R.id.menu_add_contact).setEnabled(true);
            menu.findItem(R.id.menu_remove_contact).setEnabled(true);
            menu.findItem(R.id.menu_add_contact).getIcon().setAlpha(255);
            menu.findItem(R.id.menu_remove_contact).getIcon().setAlpha(255);

        }

        // Block and VIP items exist only while the contact-status feature preference is on. It
        // defaults to off.
        if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
            menu.findItem(R.id.menu_block_contact).setVisible(false);
            menu.findItem(R.id.menu_vip_contact).setVisible(false);
        }else {
            menu.findItem(R.id.menu_block_contact).setVisible(true);
            menu.findItem(R.id.menu_vip_contact).setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adding does nothing when the contact is already FAVORITE. With the contact-status
        // feature on, it marks the contact as favorite. Otherwise whether the id contains
        // "internal" picks which ContactsManager call runs.
        if (item.getItemId() == R.id.menu_add_contact) {
            if (!TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name())) {
                if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
                    ContactsManager.getInstance().markAsFavorite(getArguments().getString("contact.id"));
                } else {
                    if (getArguments().getString("contact.id").contains("internal")) {
                        ContactsManager.removeBuddy(getArguments().getString("contact.id"));
                    } else {
                        ContactsManager.getInstance().addContact(getArguments().getString("contact.id"));
                    }
                }
            }
            return true;
        } else if (item.getItemId() == R.id.menu_remove_contact) {
            removeContact();
            return true;

        } else if (item.getItemId() == R.id.delete) {
            confirmDeleteContact();
        } else if (item.getItemId() == R.id.menu_block_contact) {
            confirmBlockContact();
            return true;

        } else if (item.getItemId() == R.id.menu_vip_contact) {
            // Marking as VIP is skipped when the status is already VIP.
            if (!TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
                ContactsManager.getInstance().markAsVip(getArguments().getString("contact.id"));
            }
            return true;
        } else if(item.getItemId() == R.id.share){
            // Shares the contact as a vCard by id. It does not depend on any loaded field.
            String contactId = getArguments().getString("contact.id");
            ContactVcardSharer.getInstance(getActivity()).shareContactById(contactId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listeners read phoneNumber, contactName, emailAddress and smsNumber when clicked. A click
     * therefore uses whatever the most recent vcard bind stored.
     */
    private void bindActionButtons() {
        View actions = getActivity().findViewById(R.id.actions);
        actions.findViewById(R.id.action_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the preferred number from vcard row type 1, together with that row's
                // contact id.
                CallTransferManager.getInstance().placeCall2(phoneNumber, getActivity(), phoneContactId, null);
            }
        });
        actions.findViewById(R.id.action_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("id", getArguments().getString("contact.id"));
                // The chat action requires the host activity to implement
                // ChatListFragment.ChatListener, because the cast fails otherwise.
                args.putString("displayname", contactName);
                ((ChatListFragment.ChatListener) getActivity()).showChatInfo(args);
            }
        });
        actions.findViewById(R.id.action_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", emailAddress, null)));
            }
        });
        actions.findViewById(R.id.action_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "smsto", smsNumber, null)));
            }
        });
    }

    /**
     * True only when the "collaboration" column is "1" and "caps" is non-null and contains
     * "COLLABORATION". The null check comes first so contains is never called on null.
     */
    private boolean isCollaborationCapable(Cursor data) {

        return ("1".equals(data.getString(data.getColumnIndex("collaboration"))) &&
                !data.isNull(data.getColumnIndex("caps")) &&
                data.getString(data.getColumnIndex("caps")).contains("COLLABORATION"));
    }

    /**
     * Set by bindHeader and read by onPrepareOptionsMenu and the status dialogs. Both start as
     * false and null until the header loads.
     */
    boolean starred = false, contactEditable = false;
    String contactStatus = null;

    /**
     * Binds the header and presence from the contact cursor's first row and does nothing with the
     * row when the cursor is empty. The access rights are set before bindPresence, because it
     * reads noteAccess, activityAccess and roleAccess to decide which controls are editable.
     */
    private void bindHeader(Cursor data) {
        View header = getActivity().findViewById(R.id.header);
        View actions = getActivity().findViewById(R.id.actions);
        View presenceView = getActivity().findViewById(R.id.presence);
        if (data.moveToFirst()) {
            String starredStr = data.getString(data.getColumnIndex("inlist"));
            String contactType = data.getString(data.getColumnIndex("type"));
            // "INHERITED" and "local" contacts are read-only here. This hides the delete item and
            // the status icon in the options menu.
            if (TextUtils.equals(contactType, "INHERITED") || "local".equals(contactType)) {
                contactEditable = false;
            } else {
                contactEditable = true;
            }

            if (TextUtils.equals("1", starredStr))
                starred = true;
            else
                starred = false;

            // Each access column is parsed with PresenceAccesRight.fromString. A null column means
            // NONE, so that presence part is shown read-only or, for the schedule, hidden.
            String presenceRight = data.getString(data.getColumnIndex("futurePresenceAccess"));
            if(presenceRight!=null) {
                futurePresenceAccess = ContactsManager.PresenceAccesRight.fromString(presenceRight);
            }else {
                futurePresenceAccess = ContactsManager.PresenceAccesRight.NONE;
            }

            String activityAccessRight = data.getString(data.getColumnIndex("activityAccess"));
            if(activityAccessRight!=null) {
                activityAccess = ContactsManager.PresenceAccesRight.fromString(activityAccessRight);
            }else {
                activityAccess = ContactsManager.PresenceAccesRight.NONE;
            }
            String noteAccessRight = data.getString(data.getColumnIndex("noteAccess"));
            if(noteAccessRight!=null) {
                noteAccess = ContactsManager.PresenceAccesRight.fromString(noteAccessRight);
            }else {
                noteAccess = ContactsManager.PresenceAccesRight.NONE;
            }
            String roleAccessRight = data.getString(data.getColumnIndex("roleAccess"));
            if(roleAccessRight!=null) {
                roleAccess = ContactsManager.PresenceAccesRight.fromString(roleAccessRight);
            }else {
                roleAccess = ContactsManager.PresenceAccesRight.NONE;
            }

            collaborationEnabled = isCollaborationCapable(data);

            bindPresence(data, presenceView);

            contactStatus = data.getString(data.getColumnIndex("contactStatus"));

            // Called after contactEditable, starred and contactStatus are set, so the rebuilt menu
            // reflects this contact.
            getActivity().invalidateOptionsMenu();

            // Joins first and last name with a space. For example "Ann" and "Lee" give "Ann Lee",
            // "Ann" with an empty last name gives "Ann", and an empty first name with "Lee" gives
            // " Lee".
            contactName = TextUtils.isEmpty(data.getString(data.getColumnIndex("fname"))) ? "" : data.getString(data.getColumnIndex("fname"));
            contactName = contactName + (TextUtils.isEmpty(data.getString(data.getColumnIndex("lname"))) ? "" : (" " + data.getString(data.getColumnIndex("lname"))));

            ((TextView) header.findViewById(R.id.detail_header_name)).setText(contactName);

            // The header chat button appears only when caps include "MESSAGE" and the chats menu
            // item is visible. An "idle" value of 1 picks the idle icon.
            if (data.isNull(data.getColumnIndex("caps")) == false && data.getString(data.getColumnIndex("caps")).contains("MESSAGE") && MenuSettingsLoader.getInstance().isItemVisible("menu_chats",getActivity())) {

                Drawable icon;
                if (data.isNull(data.getColumnIndex("idle")) == false && data.getInt(data.getColumnIndex("idle")) == 1) {
                    icon = getResources().getDrawable(R.drawable.ic_content_chat_idle);
                } else {
                    icon = getResources().getDrawable(R.drawable.ic_content_chat_normal);
                }
                actions.findViewById(R.id.action_chat).setVisibility(View.VISIBLE);
                actions.findViewById(R.id.action_chat_divider).setVisibility(View.VISIBLE);
                ((ImageView) actions.findViewById(R.id.action_chat)).setImageDrawable(icon);
            }

            // For collaboration contacts a chat row is added to the vcard list. An existing
            // "DATA_TYPE_CHAT" row, which bindContactRows may also have created, is reused so the
            // list never has two.
            if (collaborationEnabled) {
                LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.vcard);
                View vcardRow = layout.findViewWithTag("DATA_TYPE_CHAT");
                if(vcardRow==null) {
                    vcardRow = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                    vcardRow.setTag("DATA_TYPE_CHAT");
                    layout.addView(vcardRow);
                }

                vcardRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                ((TextView) vcardRow.findViewById(R.id.text1)).setText(getResources().getString(R.string.detail_start_chat_title));

                ((TextView) vcardRow.findViewById(R.id.text2)).setVisibility(View.GONE);
                ((ImageView) vcardRow.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_chat_normal);
                ((ImageView) vcardRow.findViewById(R.id.second_action_button)).setClickable(false);
                final String contactId = data.getString(data.getColumnIndex("id"));
                vcardRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("id", contactId);
                        args.putString("displayname", contactName);
                        boolean isBelrazoChatLinked = BelrazoChatManager.getInstance(getActivity().getApplication()).isLinked();
                        // Opens the external chat only when the contact has collaboration, the
                        // collaboration feature is on and the chat account is linked. In every
                        // other case the app's own chat screen opens.
                        if (collaborationEnabled && (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false)) && isBelrazoChatLinked) {
                            BelrazoChatManager.getInstance(getActivity().getApplication()).openIndividualChat(contactId, (MainFragmentActivity) getActivity());
                        } else {
                            ((ChatListFragment.ChatListener) getActivity()).showChatInfo(args);
                        }
                    }
                });

                Drawable icon = getResources().getDrawable(R.drawable.ic_content_chat_normal);
                actions.findViewById(R.id.action_chat).setVisibility(View.VISIBLE);
                actions.findViewById(R.id.action_chat_divider).setVisibility(View.VISIBLE);
                ((ImageView) actions.findViewById(R.id.action_chat)).setImageDrawable(icon);
            }

            if (data.isNull(data.getColumnIndex("caps")) == false) {
                if (data.getString(data.getColumnIndex("caps")).contains("SMS")) {
                    actions.findViewById(R.id.action_sms).setVisibility(View.VISIBLE);
                    actions.findViewById(R.id.action_sms_divider).setVisibility(View.VISIBLE);
                }
            }

            final ImageView photoView = (ImageView) header.findViewById(R.id.detail_header_photo);
            photoView.setTag(data.getString(data.getColumnIndex("id")));
            // Fades in only when no image is shown yet, so later reloads do not replay the
            // animation over an existing photo.
            if(photoView.getDrawable()==null) {
                photoView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
            }

            String targetId = data.getString(data.getColumnIndex("id"));
            ContactService contactService = new ContactService(new DefaultSessionInfo(), new DefaultCacheSettings(), RequestManager.getInstance(getActivity()).getRequestQueue());
            // The photo is fetched on the io scheduler and delivered on the main thread, where
            // touching the ImageView is allowed. onNext casts the item to Bitmap.
            contactService.getContactPhoto(targetId, null).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {

                @Override
                public void onNext(Object o) {
                    applyBitmap((Bitmap)o);
                }
                public void applyBitmap(Bitmap bitmap) {
                    photoView.setImageBitmap(bitmap);
                    photoView.invalidate();
                    photoView.postInvalidate();
                }

                @Override
                public void onError(Throwable e) {
                    if(photoView.getContext()!=null) {
                        photoView.setImageDrawable(ContextCompat.getDrawable(photoView.getContext(), R.drawable.ic_avatar));
                    }
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    
                }

                @Override
                public void onComplete() {

                }
            });
        }

        // This final step sets presence visibility whether or not the cursor had a row. Ids
        // containing "internal" hide the section, and any other id shows it, even if bindPresence
        // hid it earlier.
        if (getArguments()!=null && getArguments().getString("contact.id").contains("internal")) {
            presenceView.setVisibility(View.GONE);
        }else{
            presenceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the note, activity and role parts of the presence section. Each part is an editable
     * control when its access right is WRITE and plain text otherwise. The edit paths all push
     * changes through ContactPresenceManager and reload the loaders on both success and failure.
     */
    private void bindPresence(Cursor data, View presenceView) {
        if ("PERSONAL".equals(data.getString(data.getColumnIndex("type")))) {
            presenceView.setVisibility(View.GONE);
        }

        final TextView notesView = (TextView) presenceView.findViewById(R.id.noteTextField);
        note = data.getString(data.getColumnIndex("note"));
        notesView.setText(note);
        // With write access the note shows an edit icon and opens a dialog on tap. Without it,
        // setCompoundDrawables clears any icon a previous bind may have left.
        if(noteAccess== ContactsManager.PresenceAccesRight.WRITE){
            notesView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_content_edit, 0);
            notesView.setClickable(true);
            notesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    View editPresenceNoteView = LayoutInflater.from(getActivity()).inflate(R.layout.edittext_with_clear_button, null);
                    final EditText presenceNoteEditText =  (EditText) editPresenceNoteView.findViewById(R.id.NoteEditText);

                    presenceNoteEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    presenceNoteEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

                    TextView textView = (TextView)editPresenceNoteView.findViewById(R.id.title);
                    textView.setText(getResources().getString(R.string.presence_note_tile));

                    ImageView clearEditTextImageView = (ImageView) editPresenceNoteView.findViewById(R.id.clearButtonImageView);
                    clearEditTextImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenceNoteEditText.setText("");
                        }
                    });

                    if(note!=null){
                        presenceNoteEditText.setText(note);
                    }

                    alertDialog.setView(editPresenceNoteView);
                    alertDialog.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String presenceNote = presenceNoteEditText.getText().toString();

                            // The update is sent only when the text differs from the loaded note.
                            // A null note always counts as changed, even when the new text is
                            // empty.
                            if (note == null || !note.equals(presenceNote)) {
                                String contactId = getArguments().getString("contact.id");
                                ContactPresenceManager.getInstance().updateNote(contactId, presenceNote, getActivity(), new ContactCallback() {

                                    @Override
                                    public void onSuccess() {
                                        // Reloading on success and on failure both bring the
                                        // screen back to the server's current state.
                                        refreshLoaders();
                                    }

                                    @Override
                                    public void onFailure() {
                                        refreshLoaders();
                                        Toast.makeText(getActivity(), R.string.failed_to_update_presence, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });

                    alertDialog.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.show();
                }
            });
        }else{
            notesView.setCompoundDrawables(null, null, null, null);
        }

        TextView activityTextView = (TextView) presenceView.findViewById(R.id.activity_textview);
        final String activityAttr = data.getString(data.getColumnIndex("act_id"));
        activityId = activityAttr;
        String activityText = "";
        // A SessionException while looking up the activity is ignored. The activity text then
        // stays empty.
        try {
            if(UserConfigManager.getInstance().getActivity(activityAttr)!=null) {
                String aDesc = UserConfigManager.getInstance().getActivity(activityAttr).getDescription();
                if (aDesc != null) {
                    activityText = aDesc;
                }
            }
        }catch (SessionException exp){

        }
        String expiryVal = "";
        final String expiry = data.getString(data.getColumnIndex("act_exp"));
        expiryTime = expiry;
        // An empty or "never" expiry means no end time. Any other value is parsed as UTC and
        // formatted for display in the local time zone.
        if (expiry != null && expiry.length() > 0 && !expiry.equals("never")) {

            expiryVal = CommonUtils.formatDateTime(CommonUtils.parseUtcDateTime(data.getString(data.getColumnIndex("act_exp"))), getActivity().getApplicationContext());
        }

        Drawable presenceDrawable;
        // avail "1" gives a green dot and availability true, and "0" gives red and false. Any
        // other value gives no icon and leaves availability as it was.
        if ("1".equals(data.getString(data.getColumnIndex("avail")))) {
            presenceDrawable = getResources().getDrawable(R.drawable.ic_presence_green);
            availability = true;
        } else if ("0".equals(data.getString(data.getColumnIndex("avail")))) {
            presenceDrawable = getResources().getDrawable(R.drawable.ic_presence_red);
            availability = false;
        } else {
            presenceDrawable = null;
        }


        // Being in a call overrides the availability icon with the line-state icon.
        if ("1".equals(data.getString(data.getColumnIndex("incall")))) {
            presenceDrawable = getResources().getDrawable(R.drawable.ic_line_state);
        }

        activitySpinner = (Spinner) presenceView.findViewById(R.id.activity_spinner);
        customActivityButton = (ImageButton) presenceView.findViewById(R.id.custom_activity_button);

        // Write access swaps the activity text for a spinner built from the user's configured
        // activities. The current activity row is highlighted with the loaded icon, description
        // and expiry.
        if(activityAccess== ContactsManager.PresenceAccesRight.WRITE){
            activityProgress = (ProgressBar) presenceView.findViewById(R.id.progress_bar_activity);
            activityTextView.setVisibility(View.GONE);
            presenceView.findViewById(R.id.activity_spinner_layout).setVisibility(View.VISIBLE);

            final ActivityAdapter activityAdapter = new ActivityAdapter(getActivity(), android.R.layout.simple_spinner_item, UserConfigManager.getInstance().getActivities());

            activityAdapter.setHighlight(presenceDrawable, activityText, expiryVal, activityAttr);
            activityAdapter.setDropDownViewResource(R.layout.spinner_activity_layout);
            activitySpinner.setAdapter(activityAdapter);

            // The spinner is preselected without animation. If the current activity is not in the
            // list, the spinner keeps its default position.
            int position = findActivityPosition(this.activityId);
            if (position > -1 && activitySpinner.getAdapter().getCount() > 0) {
                activitySpinner.setSelection(position, false);
            }

            activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ActivityAdapter adapter = (ActivityAdapter) activitySpinner.getAdapter();
                    UserActivity activity = activityAdapter.getActivityAt(position);
                    // Reacts only after a user touch, to a real activity, and only when it differs
                    // from the loaded one. This skips the callback the spinner fires on setAdapter
                    // and setSelection. The new row is highlighted without status text, and the
                    // activity is sent with no availability change and expiry "never".
                    if (activityChangeAllowed && activity != null && !TextUtils.equals(activityId, activity.getName())) {
                        adapter.setHighlight(null, null, null, activity.getName());
                        activitySpinner.setSelection(position);
                        String contactId = getArguments().getString("contact.id");
                        updatePresence(contactId, activity.getName(),null, "never");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Returning false lets the spinner handle the touch normally. Its only job is to mark
            // later selections as user-made.
            activitySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    activityChangeAllowed = true;
                    return false;
                }
            });

            // Opens the expiry dialog with the current expiry, the selected activity and the
            // availability. setTargetFragment with endTimeRequestCode routes the dialog's result
            // to onActivityResult.
            customActivityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endTimeFragment = new ExpiryTimeDialogFragment();

                    Bundle b = new Bundle();
                    b.putString("expiry_time", expiryTime);

                    UserActivity activity = getSelectedActivity();
                    if (activity != null) {
                        b.putString("activity_id", activity.getName());
                    }
                    b.putBoolean("availability",availability);
                    b.putBoolean("contacts_presence", true);

                    endTimeFragment.setArguments(b);
                    endTimeFragment.show(getFragmentManager()
                            .beginTransaction(), "endtimefragment");
                    endTimeFragment.setTargetFragment(ContactDetailsFragment2.this,
                            endTimeRequestCode);
                }
            });
            // Dims the button to half opacity while pressed and restores it on release or cancel.
            // Returning false keeps the click listener working.
            customActivityButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            customActivityButton.setAlpha(0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            customActivityButton.setAlpha(1.0f);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        }else{
            // Read-only activity: the text shows the availability or in-call icon, and the end
            // time appears only when an expiry was formatted.
            activityTextView.setVisibility(View.VISIBLE);
            presenceView.findViewById(R.id.activity_spinner_layout).setVisibility(View.GONE);
            activityTextView.setCompoundDrawablesWithIntrinsicBounds(presenceDrawable, null, null, null);
            activityTextView.setText(activityText);

            if (!TextUtils.isEmpty(expiryVal)) {
                TextView activityExpiryTextView = (TextView) presenceView.findViewById(R.id.activity_expiry_textview);
                activityExpiryTextView.setText(Html.fromHtml(getString(R.string.presence_activity_ends) + " <b>" + expiryVal + "</b>"));
                activityExpiryTextView.setVisibility(View.VISIBLE);
            }

        }

        TextView roleTextView = (TextView) presenceView.findViewById(R.id.roleTextField);
        roleSpinner = (Spinner) presenceView.findViewById(R.id.role_spinner);


        final String roleId = data.getString(data.getColumnIndex("role"));
        this.roleId = roleId;
        // Write access shows a role spinner preselected to the current role. The same touch gate
        // as the activity spinner keeps programmatic selections from sending updates.
        if(roleAccess== ContactsManager.PresenceAccesRight.WRITE){
            roleTextView.setVisibility(View.GONE);
            roleSpinner.setVisibility(View.VISIBLE);
            roleProgress = (ProgressBar) presenceView.findViewById(R.id.progress_bar_role);
            final RoleAdapter roleAdapter = new RoleAdapter(getActivity(),android.R.layout.simple_spinner_item, UserConfigManager.getInstance().getRoles());
            roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            roleSpinner.setAdapter(roleAdapter);

            int position = findRolePosition(roleId);
            if (position > -1) {
                roleSpinner.setSelection(position);
            }

            roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(!roleChangeAllowed){
                        return;
                    }
                    RoleAdapter adapter = (RoleAdapter) roleSpinner.getAdapter();
                    Role role = (Role) roleAdapter.getItem(position);
                    // Compares against the field, not the captured roleId, so a role already in
                    // effect is never sent again.
                    if (role != null && !TextUtils.equals(ContactDetailsFragment2.this.roleId, role.getName())) {
                        String contactId = getArguments().getString("contact.id");
                        roleProgress.setVisibility(View.VISIBLE);
                        ContactPresenceManager.getInstance().updateRole(contactId, role.getName(), getActivity(), new ContactCallback() {

                            @Override
                            public void onSuccess() {
                                // Posting through a new Handler delays the reload to a later pass
                                // of this thread's message loop, after the callback returns.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLoaders();
                                    }
                                });

                                roleProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure() {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLoaders();
                                    }
                                });

                                roleProgress.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), R.string.failed_to_update_presence, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            roleSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    roleChangeAllowed = true;
                    return false;
                }
            });

        }else{
            // Read-only role: the description comes from the user config. A ContactException is
            // only printed, and the text then stays empty.
            String roleText = "";
            try {
                if(UserConfigManager.getInstance().getRole(roleId)!=null) {
                    String aDesc = UserConfigManager.getInstance().getRole(roleId).getDescription();
                    if (aDesc != null) {
                        roleText = aDesc;
                    }
                }
            }catch (ContactException exp){
                exp.printStackTrace();
            }
            roleTextView.setText(roleText);
            roleTextView.setVisibility(View.VISIBLE);
            roleSpinner.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the activity progress bar, then sends the presence change. availability may be null to
     * leave it unchanged. activityProgress is assigned only under activity WRITE access, which is
     * also the only case that wires the spinner listener and the expiry button that lead here.
     */
    private void updatePresence(final String contactId, String activityId, Boolean availability, String expiryTime){
        activityProgress.setVisibility(View.VISIBLE);
        ContactPresenceManager.getInstance().updatePresence(contactId, activityId,availability,expiryTime, getActivity(), new ContactCallback() {

            @Override
            public void onSuccess() {
                // The reload is posted as in the role handler, and the progress bar is hidden on
                // either outcome.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLoaders();
                    }
                });

                activityProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLoaders();
                    }
                });

                activityProgress.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.failed_to_update_presence, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns null when there is no spinner or it has no items. Otherwise it returns the adapter's
     * UserActivity at the selected position.
     */
    private UserActivity getSelectedActivity() {
        if (activitySpinner != null && activitySpinner.getCount() > 0) {
            return (UserActivity) activitySpinner.getSelectedItem();
        }
        return null;
    }

    /**
     * Linear scan comparing names exactly. It returns -1 when the id is empty, the spinner is
     * missing or no activity matches.
     */
    private int findActivityPosition(String activityId) {
        if (!TextUtils.isEmpty(activityId) && activitySpinner != null) {
            for (int i = 0; i < activitySpinner.getAdapter().getCount(); i++) {
                UserActivity userActivity = (UserActivity) activitySpinner.getAdapter().getItem(i);
                if (userActivity.getName().equals(activityId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same scan for roles. It returns -1 when the id is empty, the spinner is missing or nothing
     * matches.
     */
    private int findRolePosition(String roleId) {
        if (!TextUtils.isEmpty(roleId) && roleSpinner != null) {
            for (int i = 0; i < roleSpinner.getAdapter().getCount(); i++) {
                Role role= (Role) roleSpinner.getAdapter().getItem(i);
                if (role.getName().equals(roleId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds the vcard list from the rows cursor, switching on the numeric "type" column. Phone
     * and field rows are inflated new for every cursor row, so all old ones are removed first.
     * Email, address, preferred number and chat rows are reused by tag, so only one of each ever
     * exists.
     */
    private void bindContactRows(Cursor data) {
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.vcard);

        String contactType = "";

        while(layout.findViewWithTag("DATA_TYPE_PHONENUMBER")!=null){
            layout.removeView(layout.findViewWithTag("DATA_TYPE_PHONENUMBER"));
        }

        while(layout.findViewWithTag("DATA_TYPE_FIELD")!=null){
            layout.removeView(layout.findViewWithTag("DATA_TYPE_FIELD"));
        }

        // moveToNext from the cursor's starting position, before the first row, visits every row
        // once.
        while (data.moveToNext()) {

            switch (data.getInt(data.getColumnIndex("type"))) {
                // Types 4, 5 and 6 are skipped and add no row.
                case 4:
                case 5:
                case 6:
                    break;

                // Type 7 is a plain phone number. The row offers an sms button, a call button and,
                // when transfer is available, a transfer button. smsNumber keeps the last such
                // number for the header sms action.
                case 7: {
                    final String contactId = data.getString(data.getColumnIndex("cid"));
                    final String number = data.getString(data.getColumnIndex("data1"));
                    smsNumber = number;

                    View phoneRow =LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                    phoneRow.setTag("DATA_TYPE_PHONENUMBER");
                    layout.addView(phoneRow);
                    phoneRow.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                    ((ImageView) phoneRow.findViewById(R.id.second_action_button)).setVisibility(View.VISIBLE);
                    ((ImageView) phoneRow.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_sms);
                    ((ImageView) phoneRow.findViewById(R.id.second_action_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "smsto", number, null)));
                        }
                    });
                    phoneRow.findViewById(R.id.second_action_button).setClickable(true);
                    ((TextView) phoneRow.findViewById(R.id.text1)).setText(R.string.detail_call_title);

                    ((TextView) phoneRow.findViewById(R.id.text2)).setText(data.getString(data.getColumnIndex("data1")));
                    ImageView callButton = (ImageView) phoneRow.findViewById(R.id.action_icon);
                    callButton.setVisibility(View.VISIBLE);
                    callButton.setClickable(true);
                    callButton.setImageResource(R.drawable.ic_content_call);
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallTransferManager.getInstance().placeCall2(number, getActivity(), contactId, null);
                        }
                    });
                    // The transfer button and its divider are shown only when TransferManager2
                    // reports transfer as available. On success, a toast is shown only for a blind
                    // transfer made over HTTP. Failures are reported as a "transferfailed" alert.
                    if (TransferManager2.isTransferAvailable(getActivity())) {
                        phoneRow.findViewById(R.id.action_icon_three).setVisibility(View.VISIBLE);
                        phoneRow.findViewById(R.id.action_icon_three).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TransferManager2.startTransfer((AppCompatActivity) getActivity(), number, contactName, new TransferManager2.TransferCallback() {
                                            @Override
                                            public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType transferType, String transferURI) {
                                                if (transferType == Preferences.TransferType.BLIND_TRANSFER && method == TransferManager2.TransferMethod.HTTP) {
                                                    Toast.makeText(getActivity(), R.string.transfer_done, Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String reason) {
                                                EvrizoAlertsManager.getInstance().addError("transferfailed", reason, true);
                                            }
                                        });
                            }
                        });
                        phoneRow.findViewById(R.id.action_icon_three).setClickable(true);
                        phoneRow.findViewById(R.id.action_icon_three_divider).setVisibility(View.VISIBLE);
                    } else {
                        phoneRow.findViewById(R.id.action_icon_three).setVisibility(View.GONE);
                        phoneRow.findViewById(R.id.action_icon_three_divider).setVisibility(View.GONE);
                    }

                    break;
                }
                // Types 8 to 14 are directory fields. A row is added only when data1 is non-empty
                // and not the literal text "null", but the label and value are still filled on the
                // detached row.
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14: {
                    View phoneRow;
                    phoneRow = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                    phoneRow.setTag("DATA_TYPE_FIELD");
                    if (!TextUtils.isEmpty(data.getString(data.getColumnIndex("data1"))) && !"null".equals(data.getString((data.getColumnIndex("data1"))))) {
                        layout.addView(phoneRow);
                    }
                    phoneRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                    // With the directory-fields feature off, every field gets the same generic
                    // title. With it on, data2 names the field: a known field shows its value, or
                    // its name when the value is empty, and an unknown one shows data2 itself.
                    if(!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureDirectoryFields, false)) {
                        ((TextView) phoneRow.findViewById(R.id.text1)).setText(getString(R.string.detail_field_title));
                    } else {
                        String fieldName = data.getString(data.getColumnIndex("data2"));
                        DirectoryField df = UserConfigManager.getInstance().getDirectoryField(data.getString(data.getColumnIndex("data2")));
                        if (df != null) {
                            if (TextUtils.isEmpty(df.getValue())) {
                                ((TextView) phoneRow.findViewById(R.id.text1)).setText(df.getName());
                            } else {
                                ((TextView) phoneRow.findViewById(R.id.text1)).setText(df.getValue());
                            }
                        } else {
                            ((TextView) phoneRow.findViewById(R.id.text1)).setText(data.getString(data.getColumnIndex("data2")));
                        }
                    }
                    if (!TextUtils.isEmpty(data.getString(data.getColumnIndex("data1")))&& !"null".equals(data.getString((data.getColumnIndex("data1"))))) {
                        ((TextView) phoneRow.findViewById(R.id.text2)).setText(data.getString(data.getColumnIndex("data1")));
                    }
                    break;
                }

                // Type 3 is email. Each email row also reveals the header mail action.
                // emailAddress and the row's click target use the last email in the cursor.
                case 3: {
                    View emailRow = layout.findViewWithTag("DATA_TYPE_EMAIL");
                    if (emailRow == null) {
                        emailRow = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                        emailRow.setTag("DATA_TYPE_EMAIL");
                        layout.addView(emailRow);
                    }

                    getActivity().findViewById(R.id.actions).findViewById(R.id.action_mail).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.actions).findViewById(R.id.action_mail_divider).setVisibility(View.VISIBLE);
                    emailRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                    ((TextView) emailRow.findViewById(R.id.text1)).setText(R.string.detail_email_title);
                    ((TextView) emailRow.findViewById(R.id.text2)).setText(data.getString(data.getColumnIndex("data1")));
                    ((ImageView) emailRow.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_email);
                    ((ImageView) emailRow.findViewById(R.id.second_action_button)).setClickable(false);
                    final String email = data.getString(data.getColumnIndex("data1"));
                    emailAddress = email;
                    emailRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", email, null)));
                        }
                    });


                    break;
                }

                // Type 15 is a postal address. Non-empty parts are joined one per line in the
                // order street, post box, city, country. For example, street "1 Main St" and
                // country "Norway" give "1 Main St\nNorway\n". This case also makes the header
                // mail action invisible.
                case 15: {
                    View addressView = layout.findViewWithTag("DATA_TYPE_ADDRESS");
                    if (addressView == null) {
                        addressView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                        addressView.setTag("DATA_TYPE_ADDRESS");
                        layout.addView(addressView);
                    }

                    getActivity().findViewById(R.id.actions).findViewById(R.id.action_mail).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(R.id.actions).findViewById(R.id.action_mail_divider).setVisibility(View.INVISIBLE);
                    addressView.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                    ((TextView) addressView.findViewById(R.id.text1)).setText(R.string.add_local_contact_section_header_address);
                    String street = data.getString(data.getColumnIndex("data1"));
                    String postBox = data.getString(data.getColumnIndex("data3"));
                    String city = data.getString(data.getColumnIndex("data2"));
                    String country = data.getString(data.getColumnIndex("data4"));
                    String address = "";
                    address += !TextUtils.isEmpty(street) ? street + "\n" : "";
                    address += !TextUtils.isEmpty(postBox) ? postBox + "\n" : "";
                    address += !TextUtils.isEmpty(city) ? city + "\n" : "";
                    address += !TextUtils.isEmpty(country) ? country + "\n" : "";

                    ((TextView) addressView.findViewById(R.id.text2)).setText(address);
                    break;
                }

                // Type 1 is the preferred number. It sets phoneNumber and phoneContactId, which
                // the header call button and bindTransferLayout read. A data2 value of 1 adds the
                // in-call label.
                case 1: {

                    final String contactId1 = data.getString(data.getColumnIndex("cid"));
                    final String preferredNumber = data.getString(data.getColumnIndex("data1"));
                    phoneNumber = preferredNumber;
                    phoneContactId = contactId1;
                    View preferredNumberRow = layout.findViewWithTag("DATA_TYPE_PREFERRED_NUMBER");
                    if (preferredNumberRow == null) {
                        preferredNumberRow = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                        preferredNumberRow.setTag("DATA_TYPE_PREFERRED_NUMBER");
                        layout.addView(preferredNumberRow);
                    }

                    preferredNumberRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                    ((TextView) preferredNumberRow.findViewById(R.id.text1)).setText(getResources().getString(R.string.detail_call_title));
                    ((ImageView) preferredNumberRow.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_call);
                    ((ImageView) preferredNumberRow.findViewById(R.id.second_action_button)).setClickable(true);

                    if (data.getInt(data.getColumnIndex("data2")) == 1) {
                        ((TextView) preferredNumberRow.findViewById(R.id.text2)).setText(getResources().getString(R.string.detail_start_call_incall));
                    } else {
                        ((TextView) preferredNumberRow.findViewById(R.id.text2)).setVisibility(View.GONE);
                    }

                    preferredNumberRow.findViewById(R.id.second_action_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallTransferManager.getInstance().placeCall2(preferredNumber, getActivity(), contactId1, null);
                        }
                    });

                    // When transfer is available, the row is wired for transfer but hidden.
                    // bindTransferLayout, which runs right after this method, then shows the
                    // separate transfer layout for the same phoneNumber. Without transfer, the row
                    // is shown as a plain call row.
                    if (TransferManager2.isTransferAvailable(getActivity())) {
                        preferredNumberRow.findViewById(R.id.action_icon_three).setVisibility(View.VISIBLE);
                        preferredNumberRow.findViewById(R.id.action_icon_three).setClickable(true);
                        preferredNumberRow.findViewById(R.id.action_icon_three).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TransferManager2.startTransfer((AppCompatActivity)getActivity(), preferredNumber, contactName, new TransferManager2.TransferCallback() {
                                            @Override
                                            public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType transferType, String transferURI) {
                                                if (transferType == Preferences.TransferType.BLIND_TRANSFER && method == TransferManager2.TransferMethod.HTTP) {
                                                    Toast.makeText(getActivity(), R.string.transfer_done, Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String reason) {

                                                EvrizoAlertsManager.getInstance().addError("transferfailed", reason, true);
                                            }
                                        });

                            }
                        });
                        preferredNumberRow.findViewById(R.id.action_icon_three_divider).setVisibility(View.VISIBLE);
                        preferredNumberRow.setVisibility(View.GONE);
                    } else {
                        preferredNumberRow.findViewById(R.id.action_icon_three).setVisibility(View.GONE);
                        preferredNumberRow.findViewById(R.id.action_icon_three_divider).setVisibility(View.GONE);
                        preferredNumberRow.setVisibility(View.VISIBLE);

                    }
                    break;
                }

                // Type 2 is chat. A data2 value of 1 shows the away text and the idle icon. The
                // row is hidden when the chats menu item is not visible. The chat target follows
                // the same rules as the collaboration chat row in bindHeader.
                case 2: {
                    View chatRow = layout.findViewWithTag("DATA_TYPE_CHAT");
                    if (chatRow == null) {
                        chatRow = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, null);
                        chatRow.setTag("DATA_TYPE_CHAT");
                        layout.addView(chatRow);
                    }

                    chatRow.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                    ((TextView) chatRow.findViewById(R.id.text1)).setText(getResources().getString(R.string.detail_start_chat_title));
                    if (data.getInt(data.getColumnIndex("data2")) == 1) {
                        ((TextView) chatRow.findViewById(R.id.text2)).setText(getResources().getString(R.string.detail_start_chat_state_away));
                        ((ImageView) chatRow.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_chat_idle);
                    } else {
                        ((TextView) chatRow.findViewById(R.id.text2)).setVisibility(View.GONE);
                        ((ImageView) chatRow.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_chat_normal);
                    }
                    ((ImageView) chatRow.findViewById(R.id.second_action_button)).setClickable(false);
                    final String chatContactId = data.getString(data.getColumnIndex("cid"));
                    chatRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putString("id", chatContactId);
                            args.putString("displayname", contactName);
                            boolean isBelrazoChatLinked = BelrazoChatManager.getInstance(getActivity().getApplication()).isLinked();
                            if (collaborationEnabled && (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false)) && isBelrazoChatLinked) {
                                BelrazoChatManager.getInstance(getActivity().getApplication()).openIndividualChat(chatContactId, (MainFragmentActivity) getActivity());
                            } else {
                                ((ChatListFragment.ChatListener) getActivity()).showChatInfo(args);
                            }
                        }
                    });
                    if (!MenuSettingsLoader.getInstance().isItemVisible("menu_chats", getActivity())) {
                        chatRow.setVisibility(View.GONE);
                    }
                    break;
                }

                // Type 100 builds the header subtitle from title and department. For example,
                // "Manager" and "Sales" give "Manager, Sales", a title alone gives "Manager" and a
                // department alone gives "Sales".
                case 100: {
                    String department = data.getString(data.getColumnIndex("data1"));
                    String title = data.getString(data.getColumnIndex("data2"));

                    if (!TextUtils.isEmpty(title)) {
                        contactType = title;
                    }
                    if (!TextUtils.isEmpty(department)) {
                        if (!TextUtils.isEmpty(title)) {
                            contactType += ", ";
                        }
                        contactType += department;
                    }

                    break;
                }

            }
        }

        ((TextView) getActivity().findViewById(R.id.header).findViewById(R.id.detail_header_info)).setText("" + contactType);
    }

    /**
     * Shows the transfer layout only when transfer is available and the preferred number is
     * non-empty. It starts disabled while a transfer is in progress. Otherwise the in-progress
     * flag is cleared and the layout hidden.
     */
    private void bindTransferLayout() {
        this.transferLayout = getActivity().findViewById(R.id.transferLayout);
        if (TransferManager2.isTransferAvailable(getActivity()) && !TextUtils.isEmpty(this.phoneNumber)) {
            this.transferLayout.setVisibility(View.VISIBLE);
            this.transferLayout.setClickable(true);
            // Dims to 0.7 while pressed. Returning false lets the click listener still receive the
            // tap.
            this.transferLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            transferLayout.setAlpha(0.7f);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            transferLayout.setAlpha(1.0f);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            this.transferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransferManager2.startTransfer((AppCompatActivity) getActivity(), phoneNumber, contactName, new TransferManager2.TransferCallback() {
                        @Override
                        public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType transferType, String transferURI) {
                            if (transferType == Preferences.TransferType.BLIND_TRANSFER && method == TransferManager2.TransferMethod.HTTP) {
                                Toast.makeText(getActivity(), R.string.transfer_done, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String reason) {
                            EvrizoAlertsManager.getInstance().addError("transferfailed", reason, true);
                        }
                    });
                }
            });
            if (TransferManager2.isTransferInProgress()) {
                setTransferEnabled(false);
            } else {
                setTransferEnabled(true);
            }

        } else {
            TransferManager2.clearTransferInProgress(false);
            this.transferLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A disabled layout is drawn at 0.7 alpha, the same look as the pressed state.
     * presenceListener also calls this when transfer state changes.
     */
    private void setTransferEnabled(boolean trfEnabled) {
        transferLayout.setEnabled(trfEnabled);
        if (trfEnabled) {
            transferLayout.setAlpha(1.0f);
        } else {
            transferLayout.setAlpha(0.7f);
        }
    }

    private void bindFutureEvents() {
        if(futurePresenceAccess==null){
            futurePresenceAccess= ContactsManager.PresenceAccesRight.NONE;
        }
        LinearLayout futureEvents = (LinearLayout) getActivity().findViewById(R.id.future_events_layout);
        final String contactId = getArguments().getString("contact.id");

        if (!contactId.trim().endsWith("@fnr") && (futurePresenceAccess != ContactsManager.PresenceAccesRight.NONE)) {
            getActivity().findViewById(R.id.future).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.futuretitle).setVisibility(View.VISIBLE);
            // The sticky tag is set on the title view each time the section is shown.
            getActivity().findViewById(R.id.futuretitle).setTag(R.id.TAG_STICKY, "sticky");
            ((TextView) getActivity().findViewById(R.id.future_title)).setText(getString(R.string.schedule_presence_title)+" - "+getString(R.string.today));
            if(futureEventsView==null) {
                futureEventsView = new PresenceScheduleRenderer(contactId);
            }
            futureEventsView.clearEvents();
            futureEventsView.attach(getActivity(), futureEvents);

            // "More" opens the access-rights screen with all four rights from the last header
            // bind. This requires the host to be a MainFragmentActivity.
            getActivity().findViewById(R.id.future_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MainFragmentActivity) getActivity()).showPresenceAccessRights(contactId, futurePresenceAccess, activityAccess, roleAccess, noteAccess);
                }
            });

        } else {
            getActivity().findViewById(R.id.future).setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created on the first history result after each resume and refilled on every
     * later one.
     */
    private void bindLogs(Cursor data) {
        getActivity().findViewById(R.id.logtitle).setTag(R.id.TAG_STICKY, "sticky");
        if (logsAdapter == null) {
            LinearLayout logsLayout = (LinearLayout) getActivity().findViewById(R.id.logs);
            logsAdapter = new CommHistoryAdapter(logsLayout);
        }
        logsAdapter.populate(data);
    }


    /**
     * FAVORITE or VIP contacts need confirmation, and the title names which list they leave.
     * BLOCKED contacts are unblocked at once. Any other status, including null, does nothing. With
     * the contact-status feature on, the contact becomes a plain CONTACT; otherwise the buddy list
     * is updated, with a flag saying whether the id contains "internal".
     */
    private void removeContact() {
        if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name()) ||
                TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
            String message = getString(R.string.un_favorite_contact_confirmation_message);
            String title = getString(R.string.remove_from_favorites);

            if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
                title = getString(R.string.remove_from_vip);
            }
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
                                ContactsManager.getInstance().markAsContact(getArguments().getString("contact.id"));
                            } else {
                                ContactsManager.getInstance().updateBuddyList(getArguments().getString("contact.id"), getArguments().getString("contact.id").contains("internal"));
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(title)
                    .create().show();
        } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.BLOCKED.name())) {
            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
                ContactsManager.getInstance().markAsContact(getArguments().getString("contact.id"));
            } else {
                ContactsManager.getInstance().updateBuddyList(getArguments().getString("contact.id"), getArguments().getString("contact.id").contains("internal"));
            }
        }
    }

    /**
     * A confirmation is shown only for FAVORITE, VIP or CONTACT, with a stronger message when
     * blocking also removes a favorite. For any other status, including BLOCKED or null, the
     * message stays empty and nothing happens.
     */
    private void confirmBlockContact() {
        String message = "";
        String title = getString(R.string.block_contact, contactName);
        if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name()) ||
                TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
            message = getString(R.string.block_and_unfavorite_contact_confirmation_message);
        } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.CONTACT.name())) {
            message = getString(R.string.block_contact_confirmation_message);
        }
        if (!TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ContactsManager.getInstance().markAsBlocked(getArguments().getString("contact.id"));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(title)
                    .create().show();
        }
    }

    private void confirmDeleteContact() {
        String message = getString(R.string.delete_contact_confirmation_message);

        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the raw contact row, then blanks contactId and displayName on
                        // its history rows so the calls stay listed but unlinked. Both URIs are
                        // notified so observing loaders refresh. The private contact is then
                        // removed and the screen popped.
                        getActivity().getContentResolver().delete(ContactsProvider.rawContactsUri, "id = ?", new String[]{getArguments().getString("contact.id")});
                        getActivity().getContentResolver().notifyChange(ContactsProvider.rawContactsUri, null);

                        ContentValues vals = new ContentValues();
                        vals.put("contactId", "");
                        vals.put("displayName", "");
                        getActivity().getContentResolver().update(ContactsProvider.historyUri, vals, "contactId = ?", new String[]{getArguments().getString("contact.id")});
                        getActivity().getContentResolver().notifyChange(ContactsProvider.historyUri, null);

                        ContactsManager.deletePrivateContact(getArguments().getString("contact.id"));

                        getFragmentManager().popBackStack();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.delete_contact)
                .create().show();
    }

    /**
     * The refresh indicator is stopped after a fixed 2000 ms, whether or not the sync has
     * finished.
     */
    @Override
    public void onRefresh() {
        refreshContact();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 2000);
    }

    private void refreshContact() {
        // sync comm history
        CommunicationHistorySync.syncAll(getActivity());
        
        // With a known name, a sync query for that name is requested and the loaders reload 300 ms
        // later, giving the sync a head start. With no name yet, the loaders reload at once.
        if (!TextUtils.isEmpty(contactName)) {
            // query contacts by search name
        	if (!TextUtils.isEmpty(contactName)) {
                ContactsManager.getInstance().requestSyncQuery(contactName);
            } else {
                ContactsManager.getInstance().requestSync(true);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLoaders();
                }
            }, 300);
        } else {
        	refreshLoaders();
        }
    }


    /**
     * Handles the expiry dialog's result, which arrives as RESULT_FIRST_USER. The activity comes
     * from the result when present and otherwise from the spinner. availability stays null,
     * meaning unchanged, unless the result supplies it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == endTimeRequestCode) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                Bundle result = data.getExtras();
                if (result != null) {

                    String selectedOption = result.getString("selected_option", null);

                    if (!TextUtils.isEmpty(selectedOption)) {

                        String endTime = "";
                        String activity = null;
                        Boolean availability = null;
                        if (result.containsKey("activity_id")) {
                            activity = result.getString("activity_id");
                        } else if (getSelectedActivity() != null) {
                            activity = getSelectedActivity().getName();
                        }
                        if (result.containsKey("availability")) {
                            availability = result.getBoolean("availability");
                        }

                        // The option maps to an end time. "never" gives "never" only when an
                        // activity is known. "set_end_time" uses the returned time only if
                        // "expiry_time_changed" is true. "until_next" with an activity gives
                        // "nextworkingday". Any other case sends an empty end time, for example
                        // "set_end_time" with the flag false.
                        if (selectedOption.equals("never")) {

                            if (activity != null) {
                                endTime = "never";
                            }
                        } else if (selectedOption.equals("set_end_time")) {
                            if (result.getBoolean("expiry_time_changed", false)) {
                                endTime = result.getString("expiry_time", null);
                            }
                        } else if (selectedOption.equals("until_next") && activity != null) {
                            endTime =  "nextworkingday";
                        }

                        updatePresence(getArguments().getString("contact.id"), activity, availability, endTime);

                    }
                }
            }
        }
    }

    /**
     * Keeps the transfer layout's enabled state in step with TransferManager2 while the screen is
     * resumed. It is registered in onResume and removed in onPause.
     */
    private TransferManager2.TransferListener presenceListener = new TransferManager2.TransferListener() {

        @Override
        public void onTransferInProgress() {
            ContactDetailsFragment2.this.setTransferEnabled(false);
        }

        @Override
        public void onTransferIdle() {
            ContactDetailsFragment2.this.setTransferEnabled(true);
        }
    };

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // When a call ends, all three loaders reload to show the new history and presence.
            // When a call starts, only loader 1 restarts to update the in-call state. Ringing does
            // nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    refreshLoaders();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    getLoaderManager().restartLoader(1, getArguments(), ContactDetailsFragment2.this);
                default:
                    break;
            }
        }
    };

    /**
     * Any active or inactive intent event from the application triggers a full reload.
     */
    @Override
    public void onIntentActive(Intent intent) {
        refreshLoaders();
    }

    @Override
    public void onIntentInactive(Intent intent) {
        refreshLoaders();
    }

}
