/*
 * Shows the signed-in user's own profile: a header with photo, name and two fields, a list of
 * detail rows, optional directory-field footers and an optional outbound caller-id row. Three
 * content-provider loaders feed it: either the fields loader or the directory loader supplies the
 * list rows to DetailAdapter, while the contacts loader fills detailCursor, which the note dialog
 * and the role list read. Directory fields come from DirectoryApi and are rebuilt as list footers
 * on each fetch, and caller-id state comes from CallerIdManager and is painted into the one row
 * kept in outboundCallerIdRow. Note and role edits go out as intents to PresenceManager, and
 * caller-id choices come back through onActivityResult.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.CallerId;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.CallerIdManager;
import com.evrizo.mobile.android.ContactException;
import com.evrizo.mobile.android.DirectoryApi;
import com.evrizo.mobile.android.DirectoryCallback;
import com.evrizo.mobile.android.DirectoryField;
import com.evrizo.mobile.android.IntentListener;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.ContactLoader;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactInfo2;
import com.evrizo.mobile.android.selfie.activity.CameraActivity;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Acts as loader callbacks, swipe-refresh listener and IntentListener; the listener is registered
 * with the application in onResume and removed in onStop, and each intent notification triggers a
 * caller-id refresh.
 */
public class ProfileFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener, IntentListener {
    private View presenceView;
    private ListView listView;

    /**
     * Adapter of the main list; it starts with no cursor and receives one from onDataLoaded each
     * time the fields or directory loader delivers.
     */
    private DetailAdapter adapter;

    /**
     * Header row inflated in onActivityCreated; bindHeader writes photo, name and two extra fields
     * into it, and tapping it leads to the camera screen.
     */
    private View headerView;
    private ListView footerList;
    /**
     * Latest cursor from the contacts loader; hasType scans it and leaves it positioned on the
     * matching row, and the note dialog and buildRoleList read data1 from there.
     */
    private Cursor detailCursor;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Request code given to the caller-id dialog through setTargetFragment; onActivityResult acts
     * only on results carrying it.
     */
    final int callerIdRequestCode = 1000;
    /**
     * Marker stored in the custom_title column of the synthetic caller-id row; bindView checks for
     * it before wiring the row as the caller-id row.
     */
    private final String callerIdTitle = "callerId";
    /**
     * Loader ids 0 and 2 are alternatives for the list rows, chosen by the FeatureDirectoryFields
     * setting, while id 1 runs in both cases for the contacts cursor.
     */
    private final int fieldsLoaderId = 0;
    private final int contactsLoaderId = 1;
    private final int directoryLoaderId = 2;
    /**
     * Role choices rebuilt by buildRoleList; the list object is cleared in place rather than
     * replaced, so a RoleAdapter created from it keeps seeing the current items.
     */
    private ArrayList<SelectableItem> roleItems = new ArrayList<SelectableItem>();
    /**
     * Created on the first tap of the role row and reused by later role dialogs.
     */
    private RoleAdapter roleAdapter = null;

    /**
     * The list row bound as the caller-id row; refreshCallerId, setCallerIdRowEnabled and
     * updateCallerIdLabel paint into it and skip their view work while it is still null, before
     * that row has been bound.
     */
    private View outboundCallerIdRow;
    /**
     * Most recent caller id returned by fetchCallerId; updateCallerIdLabel prefers it over the
     * manager's current caller id.
     */
    private CallerId outboundCallerId = null;

    /**
     * Footer views added by showDirectoryFields, kept so the next call can remove them before
     * adding fresh ones.
     */
    ArrayList<View> footerViews = new ArrayList<View>();

    public ProfileFragment(){
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Hands the raw loader result to onDataLoaded, which dispatches on the loader id.
        this.onDataLoaded(loader, (Cursor)data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenceView = inflater.inflate(R.layout.presence, container, false);

        // With the directory feature on, list rows come from the directory loader, otherwise from
        // the fields loader; only one of the two is started here.
        if (Preferences.getInstance().getBoolean(SettingKey.FeatureDirectoryFields, false)) {
            getLoaderManager().initLoader(directoryLoaderId, null, this);
        } else {
            getLoaderManager().initLoader(fieldsLoaderId, null, this);
        }

        // The contacts loader runs in both cases; its cursor feeds the header, the note dialog and
        // the role list.
        getLoaderManager().initLoader(contactsLoaderId, null, this);

        swipeRefresh = presenceView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);

        return presenceView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = presenceView.findViewById(android.R.id.list);
        headerView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.details_header2, null);
        // Added before setAdapter, which older platform versions require for header views.
        listView.addHeaderView(headerView);

        // Starts with no cursor; onDataLoaded swaps in the loaded rows.
        adapter = new DetailAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        // Tapping the header opens CameraActivity when the camera permission is held; otherwise
        // the permission request goes out and onRequestPermissionsResult continues the flow.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards against a tap arriving after the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }

                if (PermissionsHandler.getInstance().hasCameraPermission(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), CameraActivity.class));
                } else {
                    PermissionsHandler.getInstance().requestCameraPermission(ProfileFragment.this);
                }

            }
        });

        // An empty ListView is attached as the first footer; directory-field rows added later by
        // showDirectoryFields come after it.
        footerList = new ListView(this.getActivity());
        listView.addFooterView(footerList);
    }

    /**
     * Used by pull-to-refresh; restartLoader drops the loaders' current data and queries again,
     * whereas initLoader would reuse an existing loader. The same feature flag as in onCreateView
     * picks the list loader.
     */
    private void restartLoaders(){
        if (Preferences.getInstance().getBoolean(SettingKey.FeatureDirectoryFields, false)) {
            getLoaderManager().restartLoader(directoryLoaderId, null, this);
        } else {
            getLoaderManager().restartLoader(fieldsLoaderId, null, this);
        }

        getLoaderManager().restartLoader(contactsLoaderId, null, this);
    }

    /**
     * Sends the note to PresenceManager only while a network is connected; offline, a toast is
     * shown and the typed note is not kept anywhere.
     */
    private void saveNote(String note) {

        if (CommonUtils.isNetworkConnected(getActivity())) {
            Intent intent = new Intent(PresenceManager.updatePresenceIntent);
            intent.putExtra("set_note", note);
            // The intent is handed straight to PresenceManager.updateFromIntent; setPackage scopes
            // it to this app's package.
            intent.setPackage(getActivity().getPackageName());
            PresenceManager.getInstance().updateFromIntent(intent);
        } else {
            EvrizoAlertsManager.getInstance().showToast(this.getActivity().getString(R.string.notification_no_network));
        }
    }

    /**
     * Reports whether the contacts cursor holds a row whose type column equals the given number.
     * Each call restarts the scan at position -1 and stops on the first match, leaving the cursor
     * on that row, which buildRoleList and the note dialog rely on when they read data1 right
     * after. Without a match the cursor ends past the last row; a null or closed cursor gives
     * false.
     */
    private boolean hasType(int type) {
        boolean hasType = false;

        if (this.detailCursor != null && !this.detailCursor.isClosed()) {
            this.detailCursor.moveToPosition(-1);
            while (this.detailCursor.moveToNext()) {
                // The type column is compared as text, so a call with 6 matches the string "6".
                if (Integer.toString(type).equals(this.detailCursor.getString(this.detailCursor.getColumnIndex("type")))) {
                    hasType = true;
                    break;
                }
            }
        }

        return hasType;
    }

    /**
     * Both list loaders ask for rows whose cid is the user's identity or is null; the contacts
     * loader takes everything its URI returns. Any other id yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == fieldsLoaderId){
            return new CursorLoader(this.getActivity(), ContactsProvider.personalDetailsUri, null, "cid = ? OR cid IS NULL", new String[]{Preferences.getInstance().getUserIdentity()}, null);
        } else if(id == contactsLoaderId){
            return new CursorLoader(this.getActivity(), ContactsProvider.personalPresenceUri, null, null, null, null);
        } else if (id == directoryLoaderId) {
            return new CursorLoader(this.getActivity(), ContactsProvider.personalDetailsNoFieldsUri, null, "cid = ? OR cid IS NULL", new String[]{Preferences.getInstance().getUserIdentity()}, null);
        }
        return null;
    }

    /**
     * Dispatches on loader id. The two list loaders take the same path: the header is rebound and,
     * when the outbound caller-id feature is on, a one-row cursor is placed before the loaded rows
     * in a MergeCursor so the caller-id row always comes first. The contacts loader instead
     * replaces detailCursor and rebuilds the role choices.
     */
    public void onDataLoaded(Loader<Cursor> loader, Cursor data){
        if(loader.getId() == fieldsLoaderId){
            // Rebound on every delivery, and bindHeader re-queries the header fields each time.
            bindHeader();

            if (Preferences.getInstance().getBoolean(SettingKey.FeatureOutboundCallerId, false)) {
                // The synthetic row has _id -1 and custom_title set to callerIdTitle;
                // getItemViewType gives view type 2 to rows from a cursor with a custom_title
                // column.
                MatrixCursor callerIdCursor = new MatrixCursor(new String[] {"_id", "custom_title"});
                callerIdCursor.addRow(new String[] { "-1", callerIdTitle });

                Cursor[] mergeCursor = new Cursor[] { callerIdCursor, data };
                MergeCursor cursor = new MergeCursor(mergeCursor);
                adapter.swapCursor(cursor);
            } else {
                adapter.swapCursor(data);
            }

            Logger2.error("Profile", "done loading fields");
            listView.postInvalidate();
        } else if(loader.getId() == contactsLoaderId){
            // Stored before bindHeader and buildRoleList run, since buildRoleList reads the role
            // from this cursor through hasType.
            detailCursor = data;

            bindHeader();

            buildRoleList();

        } else if (loader.getId() == directoryLoaderId) {
            bindHeader();

            if (Preferences.getInstance().getBoolean(SettingKey.FeatureOutboundCallerId, false)) {
                MatrixCursor callerIdCursor = new MatrixCursor(new String[] {"_id", "custom_title"});
                callerIdCursor.addRow(new String[] { "-1", callerIdTitle });

                Cursor[] mergeCursor = new Cursor[] { callerIdCursor, data };
                MergeCursor cursor = new MergeCursor(mergeCursor);
                adapter.swapCursor(cursor);
            } else {
                adapter.swapCursor(data);
            }

            listView.postInvalidate();
        }

    }

    /**
     * Rebuilds the directory-field footers from a fresh list. Earlier footers are removed first,
     * so repeated fetches from onResume, pull-to-refresh and edits do not stack rows. Each field
     * becomes an editable_field_row whose holder keeps the field name, the key later sent to
     * updateDirectoryField, and the value shown; a rounded footer closes the group.
     */
    private void showDirectoryFields(ArrayList<DirectoryField> directoryFields) {
        for (View view : this.footerViews) {
            listView.removeFooterView(view);
        }

        this.footerViews = new ArrayList<View>();

        // Checked after the removal so a detached fragment still drops its stale rows; the
        // inflation below needs the activity.
        if (getActivity() == null) {
            return;
        }

        for (DirectoryField field : directoryFields) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.editable_field_row, null, false);
            this.footerViews.add(view);

            ((TextView)view.findViewById(R.id.field_label)).setText(getFieldLabel(field));
            ((TextView)view.findViewById(R.id.edit_field)).setText(field.getDepartment());

            final EditableFieldHolder holder = new EditableFieldHolder();
            holder.label = field.getName();
            // The starting text for the edit dialog is the department, or the email when the
            // department is null. Example: department null and an email present gives the email.
            holder.value = field.getDepartment() != null ? field.getDepartment() : field.getEmail();
            holder.directoryField = field;
            holder.editButton = view.findViewById(R.id.edit_button);

            view.setTag(holder);

            listView.addFooterView(view);

            // Only favorite fields get a working edit button; for the others the button keeps its
            // space but is hidden.
            if (field.isFavorite()) {
                holder.editButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog, null);

                        ((TextView)view1.findViewById(R.id.title)).setText(getFieldLabel(holder.directoryField));
                        ((TextView)view1.findViewById(R.id.message)).setText(getString(R.string.enter_new_value));
                        ((EditText)view1.findViewById(R.id.edit)).setText(holder.value);

                        new AlertDialog.Builder(getActivity()).setView(view1).setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String editText = ((EditText) view1.findViewById(R.id.edit)).getText().toString();

                                        // The update is sent only when the typed text differs from
                                        // both the field's email and its department, so confirming
                                        // the dialog unchanged makes no call.
                                        if (!editText.equals(holder.directoryField.getEmail()) && !editText.equals(holder.directoryField.getDepartment())) {
                                            updateDirectoryField(holder.label, editText);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.button_cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();

                    }
                });
            } else {
                holder.editButton.setVisibility(View.INVISIBLE);
            }

            // A field with an email shows the email in place of the department set above and
            // reveals the approval label.
            if (field.hasEmail()) {
                ((TextView)view.findViewById(R.id.edit_field)).setText(field.getEmail());
                ((TextView)view.findViewById(R.id.approval)).setVisibility(View.VISIBLE);
            }

        }

        // The closing footer is tracked in footerViews too, so the next rebuild removes it along
        // with the field rows.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.rounded_list_footer, null);
        this.footerViews.add(footer);
        listView.addFooterView(footer);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Registers for intent notifications and reloads both remote sources each time the fragment
     * resumes; the matching removeListener is in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();

        EvrizoApplication.getInstance().addListener(this);

        loadDirectory();
        refreshCallerId();
    }

    @Override
    public void onStop() {
        super.onStop();

        EvrizoApplication.getInstance().removeListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onIntentActive(Intent intent) {
        // Both intent callbacks only refresh the caller-id row; the intent itself is not
        // inspected.
        refreshCallerId();
    }

    @Override
    public void onIntentInactive(Intent intent) {
        refreshCallerId();
    }

    /**
     * Restarts the loaders and fetches directory fields and caller id again. The spinner is
     * cleared by a fixed 2000 ms timer, not by any of these loads finishing, so it can stop before
     * the data arrives.
     */
    @Override
    public void onRefresh() {
        restartLoaders();
        loadDirectory();
        refreshCallerId();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Fills the header from three sources: the photo from ContactLoader off the main thread, the
     * name from preferences, and two extra fields from a content-resolver query run on the calling
     * thread. It runs on each list or contacts delivery, so each delivery starts a new photo load.
     */
    private void bindHeader() {
        final ImageView headerPhoto = (ImageView)headerView.findViewById(R.id.detail_header_photo);
        headerPhoto.setTag(Preferences.getInstance().getUserIdentity());
        // The contact load runs on the io scheduler and results arrive on the main thread, where
        // the views may be touched.
        ContactLoader.loadContactWithVcard(this.getActivity(), Preferences.getInstance().getUserIdentity(), true).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(Object value) {
                        ContactInfo2 contactInfo = (ContactInfo2)value;
                        // Views are only updated while the fragment is visible; a result arriving
                        // while it is hidden is dropped.
                        if (isVisible()) {
                            // An image version of -1 or 0 is treated as no photo and shows the
                            // default avatar; any other version shows the loaded bitmap.
                            if (contactInfo.contact.getImageVersion() == -1 || contactInfo.contact.getImageVersion() == 0) {
                                headerPhoto.setImageDrawable(ContextCompat.getDrawable(headerPhoto.getContext(), R.drawable.ic_avatar));
                            } else {
                                headerPhoto.setImageBitmap(contactInfo.photo);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load falls back to the default avatar.
                        if (isVisible()) {
                            headerPhoto.setImageDrawable(ContextCompat.getDrawable(headerPhoto.getContext(), R.drawable.ic_avatar));
                        }
                    }
                });

        TextView titleView = (TextView)headerView.findViewById(R.id.detail_header_name);

        if(titleView != null){
            // The name is the stored UserDisplayName setting, empty when it was never set.
            titleView.setText(Preferences.getInstance().getString(SettingKey.UserDisplayName, ""));
            titleView.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.museo_sans));
        }

        // Reads the user's own rows of type 100; only the first row is used, its data2 going to
        // the first header field and data1 to the second. With no rows both fields keep their
        // inflated state.
        Cursor rawCursor = getActivity().getContentResolver().query(ContactsProvider.rawDataUri, null, "type = 100 AND cid = ?", new String[]{Preferences.getInstance().getUserIdentity()}, null);

        if(rawCursor != null){
            if(rawCursor.getCount() > 0){
                rawCursor.moveToFirst();
                TextView departmentView = (TextView)headerView.findViewById(R.id.detail_header_field1);
                if(departmentView != null){
                    departmentView.setText(rawCursor.getString(rawCursor.getColumnIndex("data2")));
                    departmentView.setVisibility(View.VISIBLE);
                    departmentView.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.museo_sans));
                }

                TextView accountIdView = (TextView)headerView.findViewById(R.id.detail_header_field2);
                if(accountIdView != null){
                    accountIdView.setText(rawCursor.getString(rawCursor.getColumnIndex("data1")));
                    accountIdView.setVisibility(View.VISIBLE);
                    accountIdView.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.museo_sans));
                }
            }
            // Closed here because this cursor belongs to no loader.
            rawCursor.close();
        }
    }

    /**
     * Rebuilds roleItems from the configured roles and marks the one whose name equals data1 of
     * the first type 6 row in detailCursor. Example: a type 6 row with data1 "agent" and roles
     * named "agent" and "lead" give two items, the first selected.
     */
    private void buildRoleList() {
        Role role = new Role();

        if (this.hasType(6)) {
            // hasType left the cursor on the matching row, so data1 comes from that row.
            role.setName(this.detailCursor.getString(this.detailCursor.getColumnIndex("data1")));
        }

        Collection<Role> roles = UserConfigManager.getInstance().getRoles();

        // Kept as the same list object where possible, because a RoleAdapter created earlier holds
        // a reference to it.
        if (this.roleItems == null) {
            this.roleItems = new ArrayList<SelectableItem>();
        } else {
            this.roleItems.clear();
        }

        // The list stays empty when no role name was read or no roles are configured.
        if (role.getName() != null && roles != null) {
            for (Role cur : roles) {
                RoleItem item = new RoleItem();

                item.role = cur;

                if (role.getName().equals(cur.getName())) {
                    item.selected = true;
                }

                this.roleItems.add(item);
            }
        }
    }

    /**
     * Row model for the role dialog: selected adds a check mark on the right, and iconResId is
     * drawn on the left, with 0 meaning no icon.
     */
    class SelectableItem {

        boolean selected;
        int iconResId;
    }

    /**
     * ArrayAdapter shows each item's toString, so the dialog lists role descriptions while the
     * chosen role's name is what gets sent.
     */
    class RoleItem extends SelectableItem
    {
        Role role;

        @Override
        public String toString()
        {
            return this.role.getDescription();
        }
    }

    /**
     * Keeps its own reference to the backing list to read each item's selected flag and icon,
     * which getView needs beyond the text the base adapter fills.
     */
    class RoleAdapter extends ArrayAdapter<SelectableItem>
    {
        private ArrayList<SelectableItem> items;

        public RoleAdapter(Context context, int textViewResourceId, ArrayList<SelectableItem> objects) {
            super(context, textViewResourceId, objects);

            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter inflates or reuses the row and sets text1 from toString.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView)view.findViewById(android.R.id.text1);
            textView.setTextSize(14);

            //put the image on the textview
            int checked = 0;
            if (this.items.get(position).selected) {
                checked = R.drawable.ic_background_check;
            }
            // For unselected rows checked stays 0, which also removes a check left on a reused
            // view.
            textView.setCompoundDrawablesWithIntrinsicBounds(this.items.get(position).iconResId, 0, checked, 0);

            //add margin between image and text (support various screen densities)
            int dp10 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
            textView.setCompoundDrawablePadding(dp10);

            return view;
        }
    }

    /**
     * The hosting activity must implement this; the activity row's click casts the activity to it.
     */
    public interface DetailClickListener{
        void onDetailClicked();
    }

    /**
     * View holder for detail_row layouts, used by view types 0 and 2; type records the row's data
     * type from the cursor.
     */
    private class DetailRowHolder {
        int type;
        TextView titleView;
        TextView textView;
        ImageView actionIcon;
        ImageView secondActionIcon;
        View divider;
    }

    /**
     * Holder shared by directory footers and view type 1 rows; label is the field name and value
     * the shown text, and directoryField is set only for directory footers.
     */
    private class EditableFieldHolder {
        ImageView editButton;
        String label;
        String value;
        DirectoryField directoryField;
    }

    /**
     * Maps cursor rows to three layouts: detail rows, read-only field rows and the caller-id row.
     * Views are recycled per view type, so bindView resets every property an earlier row may have
     * set.
     */
    private class DetailAdapter extends CursorAdapter{
        private final LayoutInflater inflater;

        public DetailAdapter(Context context, Cursor cursor) {
            super(context, cursor, false);

            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the view types 0, 1 and 2 that getItemViewType returns.
            return 3;
        }

        /**
         * Moves the cursor to the position and classifies the row: a row from a cursor with a
         * custom_title column is type 2, otherwise data types 8 to 14 are type 1 and all others
         * type 0. A missing or closed cursor gives -1. Example: with the caller-id cursor merged
         * first, position 0 gives 2, and a later row of type 9 gives 1.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = -1;

            Cursor cursor = getCursor();

            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(position);

                // A MergeCursor reports the columns of whichever part the current position lies
                // in, so this test tells the synthetic row apart from loaded rows.
                if (cursor.getColumnIndex("custom_title") != -1) {
                    viewType = 2;
                } else {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));

                    switch (type) {
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            viewType = 1;
                            break;
                        default:
                            viewType = 0;
                            break;
                    }
                }
            }

            return viewType;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Returns null when the cursor is missing or closed.
            if (cursor == null || cursor.isClosed()) {
                return null;
            }

            // Uses the cursor's own position, which the base adapter has already moved to the row
            // being created.
            int viewType = getItemViewType(cursor.getPosition());
            View view = null;

            switch (viewType) {
                case 0: {
                    view = inflater.inflate(R.layout.detail_row, parent, false);
                    DetailRowHolder holder = new DetailRowHolder();
                    holder.titleView = (TextView)view.findViewById(R.id.text1);
                    holder.textView = (TextView)view.findViewById(R.id.text2);
                    holder.actionIcon = (ImageView)view.findViewById(R.id.action_icon);
                    holder.secondActionIcon = (ImageView)view.findViewById(R.id.second_action_button);
                    holder.divider = view.findViewById(R.id.divider1);
                    view.setTag(holder);

                    break;
                }
                case 1: {
                    view = inflater.inflate(R.layout.editable_field_row, parent, false);
                    EditableFieldHolder holder = new EditableFieldHolder();
                    holder.editButton = (ImageView)view.findViewById(R.id.edit_button);
                    view.setTag(holder);
                    view.setLayoutParams(view.getLayoutParams());
                    break;
                }
                case 2: {
                    view = inflater.inflate(R.layout.detail_row, parent, false);
                    DetailRowHolder holder = new DetailRowHolder();
                    holder.titleView = (TextView)view.findViewById(R.id.text1);
                    holder.textView = (TextView)view.findViewById(R.id.text2);
                    holder.actionIcon = (ImageView)view.findViewById(R.id.action_icon);
                    holder.secondActionIcon = (ImageView)view.findViewById(R.id.second_action_button);
                    holder.divider = view.findViewById(R.id.divider1);
                    view.setTag(holder);

                    break;
                }
            }

            return view;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            if(cursor == null || cursor.isClosed()){
                return;
            }

            int viewType = getItemViewType(cursor.getPosition());

            switch(viewType){
                case 0: {
                    final DetailRowHolder holder = (DetailRowHolder)view.getTag();
                    view.setOnClickListener(null);
                    view.setClickable(false);
                    holder.actionIcon.setImageDrawable(null);
                    holder.secondActionIcon.setImageBitmap(null);
                    holder.secondActionIcon.setOnClickListener(null);
                    holder.secondActionIcon.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                    holder.actionIcon.setOnClickListener(null);
                    holder.textView.setCompoundDrawables(null, null, null, null);
                    holder.divider.setVisibility(View.GONE);
                    holder.textView.setText("");
                    holder.textView.setVisibility(View.VISIBLE);
                    // Restores the default id because the note, activity and role branches
                    // overwrite the text view's id with their type number.
                    holder.textView.setId(R.id.text2);

                    // The data type selects the content: 4 is the note row, 5 the activity row, 6
                    // the role row, 7 a phone number, 3 an email, and anything else is titled
                    // Unknown.
                    holder.type = cursor.getInt(cursor.getColumnIndex("type"));

                    switch(holder.type){
                        case 4:
                            holder.titleView.setText(getString(R.string.detail_note_tile));
                            holder.textView.setText(cursor.getString(cursor.getColumnIndex("data1")));
                            holder.textView.setId(4);
                            holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_chevron_round));
                            holder.actionIcon.setVisibility(View.VISIBLE);
                            holder.actionIcon.setClickable(false);
                            view.setClickable(true);
                            // Tapping opens a dialog prefilled with the note read from
                            // detailCursor, not from this row's cursor; OK saves only when the
                            // text differs from the stored note.
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileFragment.this.getActivity());

                                    View view1 = LayoutInflater.from(ProfileFragment.this.getActivity()).inflate(R.layout.edittext_with_clear_button, null);

                                    final EditText noteEdit = view1.findViewById(R.id.NoteEditText);

                                    noteEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                    noteEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

                                    String note = null;

                                    // hasType moves detailCursor to the type 4 row before data1 is
                                    // read; without such a row note stays null and the field
                                    // starts empty.
                                    if (hasType(4) && detailCursor != null && !detailCursor.isClosed() &&
                                            detailCursor.getColumnIndex("data1") != -1) {
                                        note = detailCursor.getString(detailCursor.getColumnIndex("data1"));
                                    }

                                    ((TextView)view1.findViewById(R.id.title)).setText(ProfileFragment.this.getResources().getString(R.string.presence_note_tile));


                                    ((ImageView) view1.findViewById(R.id.clearButtonImageView)).setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            noteEdit.setText("");
                                        }
                                    });

                                    if (note != null) {
                                        noteEdit.setText(note);
                                    }

                                    builder.setView(view1);
                                    builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The stored note is read again at confirm time, so a
                                            // change delivered while the dialog was open is the
                                            // one compared.
                                            String lastNote = null;

                                            if (hasType(4) && detailCursor != null && !detailCursor.isClosed() &&
                                                    detailCursor.getColumnIndex("data1") != -1) {
                                                lastNote = detailCursor.getString(detailCursor.getColumnIndex("data1"));
                                            }

                                            String newnote = noteEdit.getText().toString();

                                            // A null stored note counts as different, so any
                                            // confirmed text, even an empty one, is saved.
                                            if (lastNote == null || !lastNote.equals(newnote)) {
                                                saveNote(newnote);
                                            }
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                                    builder.show();
                                }
                            });
                            break;
                        case 5:
                            holder.titleView.setText(getString(R.string.detail_activity_title));

                            // data2 carries availability (1 green icon, 0 red, anything else
                            // none), data1 the activity key looked up in UserConfigManager, and
                            // data3 either "never" or a UTC time appended to the description.
                            int availability = cursor.getInt(cursor.getColumnIndex("data2"));
                            // True only for "never"; the time is appended and styled only when it
                            // is false.
                            boolean expires = "never".equals(cursor.getString(cursor.getColumnIndex("data3")));
                            String activityText = "";
                            boolean userStatirNull = true;

                            try {
                                // Text is set through the styled path only when the activity has a
                                // description and data3 holds a time; otherwise the fallback below
                                // shows activityText, which is the bare description or empty.
                                if(UserConfigManager.getInstance().getActivity(cursor.getString(cursor.getColumnIndex("data1"))) != null && UserConfigManager.getInstance().getActivity(cursor.getString(cursor.getColumnIndex("data1"))).getDescription() != null){
                                    activityText = UserConfigManager.getInstance().getActivity(cursor.getString(cursor.getColumnIndex("data1"))).getDescription();
                                    if(!expires){
                                        activityText += " - " + CommonUtils.formatDateTime(CommonUtils.parseUtcDateTime(cursor.getString(cursor.getColumnIndex("data3"))), getActivity().getApplicationContext());
                                        Spannable spannable = Spannable.Factory.getInstance().newSpannable(activityText);
                                        // The part before the first hyphen stays normal and the
                                        // rest is bold. Example: "Busy - 10:30" puts "Busy " in
                                        // the normal span and starts the bold span at the hyphen,
                                        // index 5.
                                        spannable.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, activityText.indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),activityText.indexOf("-"), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        holder.textView.setText(spannable);
                                        userStatirNull = false;
                                    }
                                    else{
                                        userStatirNull = true;
                                    }
                                }
                                else{
                                    userStatirNull = true;
                                }
                            } catch (SessionException e) {
                                userStatirNull = true;
                            } catch(NullPointerException e){
                            }

                            if(userStatirNull){
                                holder.textView.setText(activityText);
                            }

                            holder.textView.setId(5);

                            // Availability values other than 1 and 0 get no icon; the reset at the
                            // top of this branch already cleared any earlier one.
                            if(availability == 1){
                                holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                            }
                            else if(availability == 0){
                                holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                            }

                            holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_chevron_round));
                            holder.actionIcon.setVisibility(View.VISIBLE);
                            holder.actionIcon.setClickable(false);
                            view.setClickable(true);
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    // The cast needs the host activity to implement
                                    // DetailClickListener; otherwise the tap throws
                                    // ClassCastException.
                                    if(getActivity() != null){
                                        ((DetailClickListener)ProfileFragment.this.getActivity()).onDetailClicked();
                                    }
                                }
                            });
                            break;

                        case 6:
                            holder.titleView.setText(getString(R.string.detail_role_title));
                            try {
                                // If the role lookup throws or returns null, the text stays empty
                                // and the id stays text2.
                                holder.textView.setText(UserConfigManager.getInstance().getRole(cursor.getString(cursor.getColumnIndex("data1"))).getDescription());
                                holder.textView.setId(6);
                            } catch (ContactException e) {
                            } catch(NullPointerException npe){
                            }

                            holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_chevron_round));
                            holder.actionIcon.setVisibility(View.VISIBLE);
                            holder.actionIcon.setClickable(false);
                            view.setClickable(true);
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    // roleItems is the list buildRoleList keeps up to date, so the
                                    // adapter is created once and reused on later taps.
                                    if (roleAdapter == null) {
                                        roleAdapter = new RoleAdapter(getActivity(), android.R.layout.select_dialog_item, roleItems);
                                    }

                                    new AlertDialog.Builder(ProfileFragment.this.getActivity()).setAdapter(roleAdapter, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(PresenceManager.updatePresenceIntent);
                                            // which is the tapped position in roleItems; the
                                            // role's name, not its description, goes out in the
                                            // set_role extra.
                                            intent.putExtra("set_role", ((RoleItem)ProfileFragment.this.roleItems.get(which)).role.getName());
                                            intent.setPackage(getActivity().getPackageName());
                                            PresenceManager.getInstance().updateFromIntent(intent);
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                            });
                            break;

                        case 7:
                            // The title is the label resource for the data2 value and the text is
                            // the number in data1.
                            holder.titleView.setText(CommonUtils.getPhoneLabelResId(cursor.getString(cursor.getColumnIndex("data2"))));
                            holder.textView.setText(cursor.getString(cursor.getColumnIndex("data1")));
                            break;
                        case 3:
                            holder.titleView.setText(getString(R.string.detail_email_title));
                            holder.textView.setText(cursor.getString(cursor.getColumnIndex("data1")));
                            break;
                        default:
                            holder.titleView.setText("Unknown");
                            holder.textView.setText(cursor.getString(cursor.getColumnIndex("data1")));
                            break;
                    }

                    break;
                }
                // Rows of types 8 to 14 from the list loader are read-only: the edit button is
                // hidden and the title combines a fixed label with the field name from data2.
                case 1: {
                    EditableFieldHolder holder = (EditableFieldHolder)view.getTag();
                    holder.label = cursor.getString(cursor.getColumnIndex("data2"));
                    holder.value = cursor.getString(cursor.getColumnIndex("data1"));
                    holder.editButton.setVisibility(View.INVISIBLE);

                    ((TextView)view.findViewById(R.id.field_label)).setText(getString(R.string.detail_field_title) + " (" + holder.label + ")");
                    ((TextView)view.findViewById(R.id.edit_field)).setText(holder.value);
                    break;
                }
                case 2: {
                    // Stored so later caller-id refreshes can repaint this row; the reset below
                    // mirrors view type 0 because both use the same layout.
                    outboundCallerIdRow = view;
                    final DetailRowHolder holder = (DetailRowHolder)view.getTag();
                    holder.actionIcon.setImageDrawable(null);
                    holder.secondActionIcon.setImageBitmap(null);
                    holder.secondActionIcon.setOnClickListener(null);
                    holder.secondActionIcon.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                    holder.actionIcon.setOnClickListener(null);
                    holder.textView.setCompoundDrawables(null, null, null, null);
                    holder.divider.setVisibility(View.GONE);
                    holder.textView.setText("");
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setId(R.id.text2);

                    String customTitle = cursor.getString(cursor.getColumnIndex("custom_title"));

                    // Only the callerIdTitle marker wires the row; any other custom_title is left
                    // in the cleared state.
                    if (customTitle.equals(callerIdTitle)) {
                        holder.titleView.setText(getString(R.string.caller_id));
                        holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.ic_content_chevron_round));
                        holder.actionIcon.setVisibility(View.VISIBLE);
                        holder.actionIcon.setClickable(false);
                        view.setClickable(true);
                        view.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The dialog reports back through onActivityResult with
                                // callerIdRequestCode as its request code.
                                CallerIdDialogFragment fragment = new CallerIdDialogFragment();
                                fragment.show(getFragmentManager().beginTransaction(), "outboundCallerIdFragment");
                                fragment.setTargetFragment(ProfileFragment.this, callerIdRequestCode);
                            }
                        });

                        // Offline at bind time, the label falls back to the manager's current
                        // caller id with a warning icon, and the row is dimmed and made
                        // unclickable.
                        if (!CommonUtils.isNetworkConnected(getActivity())) {
                            updateCallerIdLabel(true);
                            setCallerIdRowEnabled(false);
                        } else {
                            updateCallerIdLabel(false);
                            setCallerIdRowEnabled(true);
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Prefers the field's value as its label and falls back to its name when the value is null.
     */
    private String getFieldLabel(DirectoryField field) {
        String label;

        if (field.getValue() != null) {
            label = field.getValue();
        } else {
            label = field.getName();
        }
        return label;
    }

    /**
     * Sends one field change and, on success, fetches the whole field list again and rebuilds the
     * footers from it, leaving the update's own result unused. If the refetch fails, an error is
     * recorded and the fields loader is started instead; if the update fails, a toast is shown.
     * The progress indicator turned on here is turned off again on each outcome while the fragment
     * is attached.
     */
    private void updateDirectoryField(String fieldName, String value) {
        this.getActivity().setProgressBarIndeterminateVisibility(true);

        DirectoryApi.getInstance().updateField(fieldName, value, new DirectoryCallback() {

            @Override
            public void onSuccess(ArrayList<DirectoryField> directoryFields) {

                DirectoryApi.getInstance().fetchFields(new DirectoryCallback() {

                    @Override
                    public void onSuccess(ArrayList<DirectoryField> directoryFields) {
                        showDirectoryFields(directoryFields);
                        if (getActivity() != null) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                    }

                    @Override
                    public void onFailure(int code, String description) {
                        // Stops when the fragment is no longer attached, since getString and
                        // getLoaderManager need an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        EvrizoAlertsManager.getInstance()
                            .addError("profile", getString(R.string.failed_to_fetch_directory_information), true);
                        // initLoader reuses a loader with this id or starts one; its rows then
                        // reach the list adapter through onDataLoaded.
                        getLoaderManager().initLoader(fieldsLoaderId, null, ProfileFragment.this);
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                });
            }

            @Override
            public void onFailure(int code, String description) {

                if (isAdded()) {
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.failed_to_update_directory_information));
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
            }
        });
    }

    /**
     * Applies a choice from CallerIdDialogFragment: only callerIdRequestCode with result code 1 is
     * handled, and the CallerId from the callerid extra is sent to CallerIdManager.updateLine by
     * priority and type. Success fetches again so the row shows the new value; failure shows a
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == callerIdRequestCode && resultCode == 1)
        {
            CallerId callerId = data.getParcelableExtra("callerid");

            CallerIdManager.getInstance().updateLine(callerId.getPriority(), callerId.getCallerType(), new CallerIdManager.CallerIdCallback()
            {
                @Override
                public void onSuccess(ArrayList<CallerId> callerIds)
                {
                    refreshCallerId();
                }

                @Override
                public void onError(int code, String description)
                {
                    Toast.makeText(getActivity(), R.string.could_not_set_caller_id, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Handles only request code 3 and does nothing before Android M. Any denied entry clears
     * granted; then a false rationale leads to the settings dialog, a denial with rationale to the
     * retry dialog, and otherwise the camera screen opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        boolean granted = true;
        boolean rationale = true;

        if (requestCode == 3) {

            // Each denied entry overwrites rationale, so the last denied permission decides which
            // dialog is shown. Example: first entry granted, second denied with no rationale,
            // gives the settings dialog.
            for(int i = 0; i < permissions.length; ++i) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
                } else if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    rationale = PermissionsHandler.getInstance().shouldShowCameraRationale((AppCompatActivity) getActivity());
                    granted = false;
                }
            }

            if(!rationale) {
                //Never Ask Again selected, or device policy prohibits the app from having that permission.
                showPermissionDeniedDialog(getActivity());

            }else if(!granted) {
                //Displays a dialog with rationale.
                showPermissionRetryDialog(getActivity());

            } else {
                // Opens the same screen a header tap opens when the permission is already held.
                getActivity().startActivity(new Intent(getActivity(), CameraActivity.class));
            }

        }

    }

    // Explains the denied camera permission and offers to open the app settings.
    public void showPermissionDeniedDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setMessage(R.string.camera_permission_denial);
        builder.setTitle(R.string.camera_permission);

        builder.setPositiveButton(R.string.go_to_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Opens up app settings
                        PermissionsHandler.getInstance().openAppSettings(context);
                    }
                });

        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        builder.show();
    }

    /**
     * Shown when the permission was denied but may still be asked for; Retry sends the same
     * request, whose answer returns to onRequestPermissionsResult, so the cycle can repeat until
     * granted, cancelled or permanently denied.
     */
    public void showPermissionRetryDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setMessage(R.string.camera_permission_reason);
        builder.setTitle(R.string.camera_permission);

        builder.setPositiveButton(R.string.button_retry,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Request the camera permission again
                        PermissionsHandler.getInstance().requestCameraPermission(ProfileFragment.this);
                    }
                });

        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        builder.show();
    }


    /**
     * Fetches directory fields only when the feature is on; otherwise the fields loader started in
     * onCreateView already supplies the rows. Success rebuilds the footers; failure records an
     * error and starts the fields loader as a fallback.
     */
    private void loadDirectory() {
        if (Preferences.getInstance().getBoolean(SettingKey.FeatureDirectoryFields, false)) {
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
            DirectoryApi.getInstance().fetchFields(new DirectoryCallback()
            {

                @Override
                public void onSuccess(ArrayList<DirectoryField> directoryFields)
                {
                    showDirectoryFields(directoryFields);
                    if (getActivity() != null) {
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                }

                @Override
                public void onFailure(int code, String description)
                {
                    // Both checks are needed before getString and getLoaderManager, since the
                    // callback can arrive after the fragment has been detached.
                    if (getActivity() != null && isAdded()) {
                        EvrizoAlertsManager.getInstance()
                            .addError("profile", getString(R.string.failed_to_fetch_directory_information), true);
                        getLoaderManager().initLoader(fieldsLoaderId, null, ProfileFragment.this);
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless the outbound caller-id feature is on. Online, the row is enabled, its
     * progress bar shown and the caller ids fetched; the first id returned becomes
     * outboundCallerId and the label is repainted, while an error repaints it in error mode.
     * Offline, the label goes straight to error mode and the row is dimmed. Each step tolerates
     * outboundCallerIdRow being null, since this can run before the row is bound.
     */
    private void refreshCallerId() {

        if (!Preferences.getInstance().getBoolean(SettingKey.FeatureOutboundCallerId,false)) {
            return;
        }

        if (CommonUtils.isNetworkConnected(getActivity())) {
            setCallerIdRowEnabled(true);
            //Display the progress bar
            if (outboundCallerIdRow != null) {
                ProgressBar progressBar = outboundCallerIdRow.findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.VISIBLE);
            }
            CallerIdManager.getInstance().fetchCallerId(new CallerIdManager.CallerIdCallback() {
                @Override
                public void onSuccess(ArrayList<CallerId> callerIds) {
                    //Hide the progress bar
                    if (outboundCallerIdRow != null) {
                        ProgressBar progressBar = outboundCallerIdRow.findViewById(R.id.progress_bar);
                        progressBar.setVisibility(View.GONE);
                    }

                    // A null or empty list keeps the previously fetched caller id, if any.
                    if (callerIds != null && callerIds.size() > 0) {
                        outboundCallerId = callerIds.get(0);
                    }

                    updateCallerIdLabel(false);
                }

                @Override
                public void onError(int code, String description) {
                    //Hide the progress bar
                    if (outboundCallerIdRow != null) {
                        ProgressBar progressBar = outboundCallerIdRow.findViewById(R.id.progress_bar);
                        progressBar.setVisibility(View.GONE);
                    }

                    updateCallerIdLabel(true);
                }
            });
        } else {
            updateCallerIdLabel(true);
            setCallerIdRowEnabled(false);
        }

    }

    /**
     * Disabling dims the title, text and chevron to half opacity and makes the row unclickable;
     * enabling restores full opacity and clicks. With no bound row nothing changes.
     */
    private void setCallerIdRowEnabled(boolean enabled) {

        if (outboundCallerIdRow != null) {
            DetailRowHolder holder = (DetailRowHolder)outboundCallerIdRow.getTag();

            if (enabled) {
                holder.textView.setAlpha(1.0f);
                holder.titleView.setAlpha(1.0f);
                holder.actionIcon.setAlpha(1.0f);
                outboundCallerIdRow.setClickable(true);
            } else {
                holder.textView.setAlpha(0.5f);
                holder.titleView.setAlpha(0.5f);
                holder.actionIcon.setAlpha(0.5f);
                outboundCallerIdRow.setClickable(false);
            }
        }
    }

    /**
     * Error mode shows the manager's current caller id, or the could-not-load message when there
     * is none, with a warning icon; normal mode shows the fetched caller id and clears the icon.
     * Nothing is painted while the row is unbound.
     */
    private void updateCallerIdLabel(boolean error) {
        String display = "";

        if (error) {
            if (outboundCallerIdRow != null) {
                CallerId callerId = CallerIdManager.getInstance().getCurrentCallerId();
                DetailRowHolder holder = (DetailRowHolder)outboundCallerIdRow.getTag();
                if(callerId != null){
                    display = CallerIdManager.getInstance().getDisplayLabel(callerId, getActivity());
                    holder.textView.setText(display);
                } else {
                    holder.textView.setText(R.string.could_not_load_caller_ids);
                }

                holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_s_body_content_warning, 0, 0, 0);
                // This padding is in raw pixels, not converted from dp.
                holder.textView.setCompoundDrawablePadding(10);
            }
        } else {
            if (outboundCallerIdRow != null) {
                DetailRowHolder holder = (DetailRowHolder)outboundCallerIdRow.getTag();
                // The fetched caller id takes precedence; the manager's current one is used only
                // while nothing has been fetched yet.
                display = CallerIdManager.getInstance().getDisplayLabel((outboundCallerId == null) ? CallerIdManager.getInstance().getCurrentCallerId() : outboundCallerId, getActivity());
                holder.textView.setText(display);
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

}
