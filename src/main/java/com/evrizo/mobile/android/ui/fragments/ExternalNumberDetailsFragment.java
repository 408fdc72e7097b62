/*
 * Shows a full-screen dialog with the details of one external phone number, passed in the
 * arguments as "number" with an optional "name". Two loaders run once contacts permission is
 * granted. Loader 0 looks the number up in the device contacts to fill the header and a call row.
 * Loader 1 reads the app's communication history for the number, or for the name when the number
 * is empty, and builds one row per entry. Each row stores a CallLogItemInfo and an ItemViewHolder
 * as view tags, and the click listeners read them back to call, open a voicemail callback or play
 * a recording. The options menu turns the number into a private contact; it uses the contact
 * lookup key once loader 0 has found one, so a finished contact load invalidates the menu.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.SingleClipPlayer;
import com.evrizo.mobile.android.comhistory.CommunicationHistorySync;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.VoiceMailCallbackActivity;

import java.util.concurrent.TimeUnit;

/**
 * Implements the raw LoaderCallbacks type, so load results arrive as Object and are cast in
 * onLoadFinished; getArguments() must be non-null, because nearly every method reads "number" from
 * it.
 */
public class ExternalNumberDetailsFragment extends DialogFragment implements
        LoaderManager.LoaderCallbacks {

    /**
     * Set only by bindContactInfo from the first PhoneLookup row; it stays null when no contact
     * matches or contacts permission is denied, and onCreateOptionsMenu then falls back to passing
     * the raw number.
     */
    private String lookupKey;

    // ----------- Layout elements -----------
    private ViewGroup externalNumberRoot;
    /**
     * Emptied and refilled on every history load; externalNumberRoot likewise holds only the
     * single call row rebuilt by each contact load.
     */
    private ViewGroup logRootLayout;
    /**
     * Starts out as the number; the contact's display name replaces it, or failing that the first
     * history entry's name.
     */
    private TextView headerName;
    private ImageView headerPhoto;

    // ---------- target request code ----------
    final int targetRequestCode = 1001;

    /**
     * The cast holds because onCreateLoader only ever returns CursorLoaders, for both ids.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        dispatchLoadResult(loader, (Cursor) o);
    }

    /**
     * Nothing to release here: the bind methods copy strings out of the cursor into views and keep
     * no reference to it.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would
        // never be invoked.
        setHasOptionsMenu(true);

        // Setting dialog style
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.EvrizoTheme);

        // Ids 0 (contact lookup) and 1 (history) must match the switch cases in onCreateLoader and
        // dispatchLoadResult. When permission is missing, neither loader starts here;
        // onRequestPermissionsResult starts them once the answer for request code 1 arrives.
        if(PermissionsHandler.getInstance().hasContactsPermissions(getActivity())) {
            getLoaderManager().initLoader(0, null, this);
            getLoaderManager().initLoader(1, null, this);
        }
        else {
            // request contacts permission
            PermissionsHandler.getInstance().requestContactsPermissions(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the dialog framework adds the returned view itself; the
        // captured fields are what the bind methods write into later.
        View view = inflater.inflate(R.layout.external_number_details, container, false);

        externalNumberRoot = (ViewGroup) view.findViewById(R.id.external_number_root);
        logRootLayout = (ViewGroup) view.findViewById(R.id.log_root_layout);

        headerName = (TextView) view.findViewById(R.id.detail_header_name);
        headerPhoto = (ImageView) view.findViewById(R.id.detail_header_photo);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null, and so is returned, for id 0 when the number is empty, and for any id other
        // than 0 and 1.
        Loader<Cursor> loader = null;

        switch (id) {
            case 0:
                // Uri.encode returns null for a null argument, so this guard covers both a missing
                // and an empty "number" argument; the encoded form is needed because the number
                // becomes a path segment.
                if (Uri.encode(getArguments().getString("number")) != null && Uri.encode(getArguments().getString("number")).length() != 0) {

                    // PhoneLookup's filter URI takes the number as its last path segment; for
                    // example "+1 555" is appended as "%2B1%20555". The resulting rows expose
                    // LOOKUP_KEY, DISPLAY_NAME, PHOTO_URI and NUMBER, which bindContactInfo reads.
                    Uri lookupUri = Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(getArguments().getString("number")));
                    // A null projection, selection and sort order ask the contacts provider for
                    // all columns in its default order.
                    return new CursorLoader(getActivity(), lookupUri, null, null, null, null);
                }
                break;
            case 1:
                // History rows are matched on the raw, unencoded number as a bound selection
                // argument and ordered newest first by "startTime". With no usable number, the
                // match falls back to the "name" argument against displayName.
                if(Uri.encode(getArguments().getString("number")) !=null && Uri.encode(getArguments().getString("number")).length() !=0)
                {
                    //fetch call history for this number
                    return new CursorLoader(getActivity(), ContactsProvider.historyUri, null,
                            "number = ?",
                            new String[]{getArguments().getString("number")}, "startTime desc");
                }
                else {
                    // ------------- Query communication history by display name
                    return new CursorLoader(getActivity(), ContactsProvider.historyUri,
                            null,
                            "displayName = ?",
                            new String[]{getArguments().getString("name")}, "startTime desc");
                }
        }

        return loader;
    }

    /**
     * Routes a finished cursor by loader id to the binder for that id; ids other than 0 and 1 are
     * ignored.
     */
    public void dispatchLoadResult(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case 0:
                this.bindContactInfo(data);
                break;
            case 1:
                this.bindCallHistory(data);
                break;
        }
    }

    /**
     * Rebuilds the contact part of the screen from the PhoneLookup cursor. The header is reset to
     * the number first, so a lookup with no match still leaves the number shown, with no call row
     * and a null lookupKey.
     */
    private void bindContactInfo(Cursor data) {
        // Cleanup
        externalNumberRoot.removeAllViews();

        // Header shows the number by default
        headerName.setText(getArguments().getString("number")); //default value

        // Only the first matching contact is used, even if several contacts share the number. Once
        // lookupKey is known, invalidateOptionsMenu re-runs onCreateOptionsMenu so the menu
        // intents carry the lookup key instead of the number.
        if (data.moveToFirst()) {

            // The lookup key identifies the contact for AddEditPrivateContactFragment via the
            // "lookup" extra built in the menu.
            lookupKey = data.getString(data.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

            // Display name
            if (!data.isNull(data.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)))
                headerName.setText(data.getString(data.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

            // Display photo
            if (!data.isNull(data.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)))
                headerPhoto.setImageURI(Uri.parse(data.getString(data.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))));

            // Add call button
            if (!data.isNull(data.getColumnIndex(ContactsContract.PhoneLookup.NUMBER))) {
                // Declared final so the anonymous click listener below can capture the number as
                // the contact stores it, which may differ in format from the argument.
                final String numberText =
                        data.getString(data.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));

                // Create view
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.detail_row, externalNumberRoot, false);
                TextView text1 = (TextView) view.findViewById(R.id.text1);
                text1.setText(R.string.call);

                // Sub text
                TextView text2 = (TextView) view.findViewById(R.id.text2);
                text2.setText(numberText);

                // Secondary action places a call to the number
                ImageView icon = (ImageView) view.findViewById(R.id.second_action_button);
                // Re-fetching the same id returns the same ImageView, so the icon set here and the
                // listener set below apply to one button.
                icon.setImageResource(R.drawable.ic_content_call);
                icon = (ImageView) view.findViewById(R.id.second_action_button);
                icon.setClickable(true);
                icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CallTransferManager.getInstance().placeCall2(numberText, getActivity(), null, null);

                    }
                });

                // Because the container was emptied first, repeated contact loads leave exactly
                // one call row.
                externalNumberRoot.addView(view);

            }

            // Set options menu accordingly
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Rebuilds the history list from cursor rows ordered by start time, newest first. Each row's
     * layout and click behaviour depend on its item type, and each row is tagged with the data its
     * listener needs.
     */
    private void bindCallHistory(Cursor data) {
        // ------------ Cleanup call log rows -------------
        logRootLayout.removeAllViews();

        // present call log
        if (data.getCount() > 0) {
            // The section title is added only when there is at least one entry, so an empty
            // history shows nothing at all.
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.title_header, null, false);
            TextView text1 = (TextView) item.findViewById(R.id.TextView01);
            text1.setText(R.string.tab_title_log);
            logRootLayout.addView(item);
        }

        // ------------- One row per communication history entry
        data.moveToPosition(-1);
        // The cursor is rewound to before the first row so that a cursor re-delivered after an
        // earlier pass is still read from its first entry.
        while (data.moveToNext()) {
            // Extract item type
            ItemViewHolder holder = new ItemViewHolder();
            View itemView;
            // Any unrecognised or null item type string comes back as 0 and is shown as an
            // incoming call.
            int itemType = getItemTypeCode(data);

            // For the three call types, a row is clickable (it calls back through
            // CallItemClickListener) only when its number is non-empty. Otherwise the action
            // button is made INVISIBLE rather than GONE, so the row keeps the same layout as the
            // rows that have a button.
            switch (itemType) {
                case 0:  // incoming
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_incoming, logRootLayout, false);
                    // Clickable only if a number exists
                    if(data.getString(data.getColumnIndex("number")) !=null && data.getString(data.getColumnIndex("number")).length()!=0)
                    {
                        itemView.setOnClickListener(new CallItemClickListener());
                    }
                    else
                        itemView.findViewById(R.id.second_action_button).setVisibility(View.INVISIBLE);
                    break;
                case 1: // outgoing
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_outgoing, logRootLayout, false);
                    // Clickable only if a number exists
                    if(data.getString(data.getColumnIndex("number")) !=null && data.getString(data.getColumnIndex("number")).length()!=0)
                    {
                        itemView.setOnClickListener(new CallItemClickListener());
                    }
                    else
                        itemView.findViewById(R.id.second_action_button).setVisibility(View.INVISIBLE);
                    break;
                case 2: // missed
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_missed, logRootLayout, false);
                    // Clickable only if a number exists
                    if(data.getString(data.getColumnIndex("number")) !=null&& data.getString(data.getColumnIndex("number")).length()!=0)
                    {
                        itemView.setOnClickListener(new CallItemClickListener());
                    }
                    else
                        itemView.findViewById(R.id.second_action_button).setVisibility(View.INVISIBLE);
                    break;
                case 3: // voice mail

                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_voicemail, logRootLayout, false);
                    // Voicemail rows are always clickable; the listener itself skips rows without
                    // a callback URL.
                    itemView.setOnClickListener(new VoicemailItemClickListener());
                    break;
                case 4: // recording

                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_recording, logRootLayout, false);
                    itemView.setOnClickListener(new RecordingItemClickListener());
                    // Only recording rows fill the holder's actionButton; for every other type it
                    // stays null, which RecordingItemClickListener checks for.
                    holder.actionButton = (ImageView) itemView.findViewById(R.id.second_action_button);
                    // A pause icon is shown only when the player is playing and its title equals
                    // this row's itemId, the same key passed as the title in play(). The player is
                    // also given this button so it can switch the icon itself. When nothing is
                    // playing, the recording icon is shown.
                    if (SingleClipPlayer.getInstance().isPlaying()) {
                        final String id = data.getString(data.getColumnIndex("itemId"));
                        final String title = SingleClipPlayer.getInstance().getTitle();
                        if (!TextUtils.isEmpty(title) && id.equals(title)) {
                            holder.actionButton.setImageResource(R.drawable.ic_content_pause);
                            SingleClipPlayer.getInstance().setIconView(holder.actionButton);
                        }
                    } else {
                        holder.actionButton.setImageResource(R.drawable.ic_content_recording);
                    }
                    // A non-clickable button does not consume the tap, so touches on it reach the
                    // row's RecordingItemClickListener.
                    holder.actionButton.setClickable(false);
                    break;
                case 5: // fax
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_fax, externalNumberRoot, false);
                    itemView.setOnClickListener(new FaxItemClickListener());
                    break;
                default: // outgoing
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.details_comhist_list_item_outgoing, externalNumberRoot, false);
                    // Clickable only if a number exists
                    if(data.getString(data.getColumnIndex("number")) !=null && data.getString(data.getColumnIndex("number")).length()!=0)
                    {
                        itemView.setOnClickListener(new CallItemClickListener());
                    }
                    else
                        itemView.findViewById(R.id.second_action_button).setVisibility(View.INVISIBLE);
                    break;
            }

            // extract context data (for the actions so view click can be routed later) and populate to item info
            CallHistoryFragment.CallLogItemInfo info = new CallHistoryFragment.CallLogItemInfo();

            // Set view item duration if valid data exists
            try {
                // "data1" holds the duration in seconds. For example, 3725 gives hours 1, minutes
                // 62 - 60 = 2 and seconds 3725 - 3600 - 120 = 5, and the hour-minute-second format
                // is chosen. 45 uses the seconds-only format, and 0 leaves an empty string. A null
                // or non-numeric value makes Integer.valueOf throw, and the catch blanks the
                // field.
                long hours = TimeUnit.SECONDS.toHours(Integer.valueOf(data.getString(data.getColumnIndex("data1"))));
                long minutes = TimeUnit.SECONDS.toMinutes(Integer.valueOf(data.getString(data.getColumnIndex("data1"))))
                        - (hours * 60);
                long seconds = Integer.valueOf(data.getString(data.getColumnIndex("data1")))
                        - (hours * 3600) - (minutes * 60);

                // Starts empty so that a zero-length call shows no duration text.
                String duration = "";
                if (hours > 0)
                    duration += String.format(getString(R.string.call_duration_hour_min_sec), hours, minutes, seconds);
                else if (minutes > 0)
                    duration += String.format(getString(R.string.call_duration_min_sec), minutes, seconds);
                else if(seconds > 0)
                    duration += String.format(getString(R.string.call_duration_sec), seconds);
                ((TextView)itemView.findViewById(R.id.details_comhist_list_item_duration)).setText(duration);
            } catch (Exception e) {
                ((TextView)itemView.findViewById(R.id.details_comhist_list_item_duration)).setText("");
            }

            // Set view item call time
            ((TextView)itemView.findViewById(R.id.details_comhist_list_item_time)).setText(
                    CommonUtils.formatRelativeDateTime(
                            data.getString(data.getColumnIndex("startTime")), getActivity()));

            // Set view item number
            ((TextView)itemView.findViewById(R.id.details_comhist_list_item_number)).setText(
                    data.getString(data.getColumnIndex("number")));

            // extract context data
            info.callbackUrl = data.getString(data.getColumnIndex("data6"));
            // Only a non-null media URL is copied; otherwise info keeps the default of its newly
            // created instance, and RecordingItemClickListener's emptiness check covers both
            // cases.
            if (data.getString(data.getColumnIndex("data4")) != null) {
                info.mediaUrl = data.getString(data.getColumnIndex("data4"));
            }
            // The history itemId serves as the key for the clip player's title and for
            // markItemSeen.
            info.contactKey = data.getString(data.getColumnIndex("itemId"));

            // check if display name is null then put number instead
            if (data.isNull(data.getColumnIndex("displayName")))
                info.displayName = data.getString(data.getColumnIndex("number"));
            else
                info.displayName = data.getString(data.getColumnIndex("displayName"));

            // fall back to the entry's name when the header is still empty
            if (headerName.getText().length() == 0)
                headerName.setText(info.displayName);

            // Stored for CallItemClickListener and the voicemail callback screen, separately from
            // displayName, which may have fallen back to this same number.
            info.number = data.getString(data.getColumnIndex("number"));

            // Both tags are set on every row, and the listeners read them back from the clicked
            // view; the holder is meaningful only for recordings.
            itemView.setTag(R.id.TAG_INFO, info);
            itemView.setTag(R.id.TAG_VIEW_HOLDER, holder);

            // Rows are appended in cursor order, so the list stays newest first under the section
            // title.
            logRootLayout.addView(itemView);
        }
    }

    /**
     * Maps the "itemType" string to the switch codes used in bindCallHistory. Comparing from the
     * literal side keeps a null column value safe: null and unknown strings fall to 0, while for
     * example "FAX" gives 5.
     */
    private int getItemTypeCode(Cursor data) {

        // Extract item type
        int itemType;
        String val = data.getString(data.getColumnIndex("itemType"));

        if ("INCOMING_CALL".equals(val))
            itemType = 0;
        else if ("OUTGOING_CALL".equals(val))
            itemType = 1;
        else if ("MISSED_CALL".equals(val))
            itemType = 2;
        else if ("VOICEMAIL".equals(val))
            itemType  = 3;
        else if ("RECORDING".equals(val))
            itemType  = 4;
        else if ("FAX".equals(val))
            itemType  = 5;
        else
            itemType = 0; // Default to incoming call

        return itemType;
    }

    // click listener for faxes
    public static class FaxItemClickListener implements View.OnClickListener {

        public FaxItemClickListener() {
        }

        @Override
        public void onClick(View v) {

            // data contained in parent
            View root = (View) v.getParent();

            // get info that was populated by populator in method above
            final CallHistoryFragment.CallLogItemInfo info = (CallHistoryFragment.CallLogItemInfo) root.getTag(R.id.TAG_INFO);

            // TODO show details
        }
    }

    // click listener for voice mails
    public class VoicemailItemClickListener implements View.OnClickListener {

        /**
         * A non-static inner class, because it needs the fragment's getActivity() and
         * startActivity().
         */
        public VoicemailItemClickListener() {
        }

        @Override
        public void onClick(View v) {

            // data contained in the item view
            View root = v;

            // get info that was populated by populator in method above
            final CallHistoryFragment.CallLogItemInfo info = (CallHistoryFragment.CallLogItemInfo) root.getTag(R.id.TAG_INFO);

            // The callback screen opens only when the entry has a callbackUrl, taken from "data6";
            // entries without one do nothing on tap.
            if (!TextUtils.isEmpty(info.callbackUrl)) {
                // Go to screen for callback
                Intent intent = new Intent(getActivity(), VoiceMailCallbackActivity.class);
                intent.putExtra("contact.id", info.contactId);
                intent.putExtra("number", info.number);
                intent.putExtra("callbackUrl", info.callbackUrl);
                intent.putExtra("displayname", info.displayName);
                startActivity(intent);
            }
        }
    }

    // click listener for recordings
    public class RecordingItemClickListener implements View.OnClickListener {

        /**
         * An inner class for the same reason as the voicemail listener: it passes the fragment's
         * activity to the player and to markItemSeen.
         */
        public RecordingItemClickListener() {
        }

        @Override
        public void onClick(View v) {

            // data contained in the item view
            View root = v;

            // get info that was populated by populator in method above
            final CallHistoryFragment.CallLogItemInfo info = (CallHistoryFragment.CallLogItemInfo) root.getTag(R.id.TAG_INFO);

            // The clip URI is the stored media URL with "?t=" and the stored Ticket preference
            // appended, or with nothing after "=" when no value is stored; for example "X" becomes
            // "X?t=" followed by that value.
            if (!TextUtils.isEmpty(info.mediaUrl)) {

                // Create Uri for the clip
                Uri mediaUri = Uri.parse(info.mediaUrl + "?t=" + Preferences.getInstance().getString(Preferences.SettingKey.Ticket, ""));

                // Obtain ImageView reference, which is in the viewholder
                ImageView imageView = null;
                // The holder tag is present on every row built by bindCallHistory, but the button
                // inside it is filled only for recordings.
                if (v.getTag(R.id.TAG_VIEW_HOLDER) != null) {
                    imageView = ((ItemViewHolder) v.getTag(R.id.TAG_VIEW_HOLDER)).actionButton;
                }

                if (imageView != null) {
                    // This works as a toggle over the single shared player. When idle, it plays
                    // this clip. When already playing this exact URI, it stops. When playing a
                    // different clip, it switches to this one, handing over this row's button so
                    // the player can update its icon.
                    if (!SingleClipPlayer.getInstance().isPlaying()) {
                        SingleClipPlayer.getInstance().play(mediaUri, info.contactKey, imageView, getActivity());
                    } else if (TextUtils.equals(mediaUri.toString(), SingleClipPlayer.getInstance().getUriString())) {
                        SingleClipPlayer.getInstance().stop();
                    } else {
                        SingleClipPlayer.getInstance().play(mediaUri, info.contactKey, imageView, getActivity());
                    }
                }
            }

            // The entry is marked seen on every tap, even when there is no media URL and nothing
            // plays.
            CommunicationHistorySync.markItemSeen(getActivity(), info.contactKey);
        }
    }

    /**
     * A static class with no fragment reference, so it takes the Context from the clicked view; it
     * is attached only to rows whose number is non-empty.
     */
    public static class CallItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // data contained in the item view
            final View root = v;

            // get info that was populated by populator in method above
            final CallHistoryFragment.CallLogItemInfo info = (CallHistoryFragment.CallLogItemInfo) root.getTag(R.id.TAG_INFO);

            CallTransferManager.getInstance().placeCall2(info.number, v.getContext(), info.contactId, null);

        }
    }

    // ------- View holder for the item's action button
    private class ItemViewHolder {
        /**
         * Filled only for recording rows; used to switch between the play and pause icons.
         */
        public ImageView actionButton;
    }

    /**
     * Builds four intents for MainFragmentActivity that differ only in "private_contact_type":
     * NORMAL, FAVORITE, VIP and BLOCKED. Each carries either the contact's lookup key or the raw
     * number. They are attached to the menu items so that onOptionsItemSelected can reuse their
     * extras.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.external_number_menu, menu);

            Intent intent = new Intent(getActivity()
                    , MainFragmentActivity.class);
            intent.putExtra("private_contact_type",
                    AddEditPrivateContactFragment.PrivateContactType.NORMAL.name());
            // Before the contact lookup finishes, or when it finds no match, the number stands in,
            // and the menu is rebuilt once a lookup key appears.
            if (this.lookupKey != null) {
                intent.putExtra("lookup",
                        this.lookupKey);

            }
            else
                intent.putExtra("number",
                        getArguments().getString("number"));

            // Each intent serves as an extras carrier for onOptionsItemSelected.
            menu.findItem(R.id.add).setIntent(intent);

            intent = new Intent(getActivity()
                , MainFragmentActivity.class);
        intent.putExtra("private_contact_type",
                AddEditPrivateContactFragment.PrivateContactType.FAVORITE.name());
        if (this.lookupKey != null) {
            intent.putExtra("lookup",
                    this.lookupKey);
        }
        else
            intent.putExtra("number",
                    getArguments().getString("number"));


        menu.findItem(R.id.add_as_favorite).setIntent(intent);

        intent = new Intent(getActivity()
                , MainFragmentActivity.class);
        intent.putExtra("private_contact_type",
                AddEditPrivateContactFragment.PrivateContactType.VIP.name());
        if (this.lookupKey != null) {
            intent.putExtra("lookup",
                    this.lookupKey);

        }
        else
            intent.putExtra("number",
                    getArguments().getString("number"));



        menu.findItem(R.id.add_as_vip).setIntent(intent);

        intent = new Intent(getActivity()
                , MainFragmentActivity.class);
        intent.putExtra("private_contact_type",
                AddEditPrivateContactFragment.PrivateContactType.BLOCKED.name());
        if (this.lookupKey != null) {
            intent.putExtra("lookup",
                    this.lookupKey);

        }
        else
            intent.putExtra("number",
                    getArguments().getString("number"));

        menu.findItem(R.id.add_as_blocked).setIntent(intent);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The VIP and blocked entries are shown only while the FeatureContactStatus setting is on; it
     * defaults to off when unset.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
            menu.findItem(R.id.add_as_blocked).setVisible(false);
            menu.findItem(R.id.add_as_vip).setVisible(false);
        } else {
            menu.findItem(R.id.add_as_blocked).setVisible(true);
            menu.findItem(R.id.add_as_vip).setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each of the four add items opens AddEditPrivateContactFragment as a dialog, with that item's
     * intent extras (contact type plus lookup key or number) as its arguments. Other items pass
     * straight to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add || item.getItemId() == R.id.add_as_blocked
                || item.getItemId() == R.id.add_as_favorite || item.getItemId() == R.id.add_as_vip) {

            AddEditPrivateContactFragment fragment = new AddEditPrivateContactFragment();
            fragment.setArguments(item.getIntent().getExtras());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            fragment.show(transaction, "addeditprivatecontactfragment");
            // The target request code lets the add/edit dialog report back through
            // onActivityResult on this fragment.
            fragment.setTargetFragment(this, targetRequestCode);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Any result carrying the target request code pops the back stack, whatever the result code
     * is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == targetRequestCode)
            getFragmentManager().popBackStack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled, and only on API level 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            switch (requestCode) {
                case 1:
                    boolean checkContactsPermission = grantResults.length > 0;
                    // Any single denial blocks the contact lookup. If the arrays are empty, the
                    // flag is false and loader 0 is not started.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            checkContactsPermission = false;
                        }
                    }

                    // Loader 0 starts only when every requested permission was granted; otherwise
                    // the header shows the number. The history loader starts in both cases,
                    // because it queries the app's own provider rather than the device contacts.
                    if (checkContactsPermission) {
                        getLoaderManager().initLoader(0, null, this);
                    }
                    else {
                        //alter the header view to contain just the number
                        headerName.setText(getArguments().getString("number"));
                    }
                    //load the history regardless
                    getLoaderManager().initLoader(1, null, this );

                    // Any other request code is ignored here.
                    break;
                default:
                    break;
            }
        }
    }

}
