/*
 * Shows contacts in a list built by merging a remote contact search with a locally loaded contact
 * list, and runs calls, transfers, messages, sharing, chat and edits from a context menu on each
 * row. Swipe-to-refresh, resume and a debounced search box all lead to loadContacts, which cancels
 * any earlier load before starting a new one and hands the merged result to the adapter, which
 * subscribes as the observer. The last search text is kept in searchQuery, so the search view can
 * be reopened with the same text when the menu is rebuilt or the fragment resumes. Context-menu
 * actions read the row's contact objects from tags on the menu item's action view, falling back to
 * the "number" and "name" intent extras.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CollaborationHelper;
import com.evrizo.mobile.android.ContactVcardSharer;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.TransferManager2;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.rx.services.contacts.ContactsAdapter;
import com.evrizo.mobile.android.rx.services.contacts.ContactsLoader;
import com.evrizo.mobile.android.rx.services.contacts.ContactsManager2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.sync.SyncManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.voip.DialerFragment;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private String searchQuery;
    private ContactsAdapter contactsAdapter;
    /**
     * Debounces search input: each text change replaces the pending message with what 0, so only
     * the text still present 700 ms after the last change starts a load.
     */
    private Handler searchHandler = new SearchHandler();
    /**
     * Subscription of the load in progress, so the next load can dispose it; it keeps the value
     * after the load ends, and disposing an already terminated subscription has no effect.
     */
    private Disposable loadDisposable;
    /**
     * The confirmation dialog last opened by showRemoveConfirm; each new confirmation replaces it.
     */
    Dialog removeDialog;


    public ContactsFragment() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the cached
        // view, which keeps the same adapter and the rows it already holds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.groups_fragment_root, container, false);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            refreshLayout.setOnRefreshListener(this);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.groups_recyclerview);
            contactsAdapter = new ContactsAdapter(getActivity());
            recyclerView.setAdapter(contactsAdapter);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            setHasOptionsMenu(true);
            // onContextItemSelected reads each row's data from tags on the menu item's action
            // view.
            registerForContextMenu(recyclerView);
        }
        return rootView;
    }

    /**
     * The query listener is detached before collapsing, because collapsing clears the text and
     * would otherwise schedule a load with an empty query; onResume attaches it again.
     */
    public void closeSearch() {
        if (this.searchView != null) {

            searchView.setOnQueryTextListener(null);
            if (!searchView.isIconified() && searchMenuItem != null) {

                searchMenuItem.collapseActionView();
            }
        }

    }

    @Override
    public void onPause() {
        // Detached for the same reason as in closeSearch, so changes made to the search view while
        // paused schedule no load and searchQuery keeps its value for onResume.
        if (this.searchView != null) {
            this.searchView.setOnQueryTextListener(null);
        }
        hideProgress();
        super.onPause();
    }

    @Override
    public void onResume() {
        ((MainFragmentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.tab_title_contacts));
        // Contacts load only once a user name is stored; the progress bar appears only for an
        // empty list, so a list that already has rows reloads without it.
        if (Preferences.getInstance().hasUserName()) {

            if (contactsAdapter.getItemCount() == 0) {

                showProgress();
            }
            onRefresh();
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            // A saved query with a collapsed search view is restored by expanding it and putting
            // the text back, and the text change schedules a debounced search.
            if (!TextUtils.isEmpty(searchQuery) && searchView.isIconified() && searchMenuItem != null) {

                searchMenuItem.expandActionView();
                searchView.setQuery(searchQuery, true);
            }
        }
        super.onResume();

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);
        searchView.setOnQueryTextListener(this);
        // Restores the previous search when the menu is rebuilt; clearFocus keeps the search view
        // unfocused after the text is put back.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchMenuItem.expandActionView();
            searchView.setQuery(searchQuery, true);
            searchView.clearFocus();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {


        ContactDTO storeContacts = null;
        VcardDTO contactDTO = null;
        // Rows store a ContactDTO under TAG_VIEW_HOLDER and a VcardDTO under TAG_VIEW_HOLDER_2; if
        // the item has no action view, both stay null and the transfer and call cases use intent
        // extras instead.
        if (MenuItemCompat.getActionView(item) != null) {
            storeContacts = (ContactDTO) MenuItemCompat.getActionView(item).getTag(R.id.TAG_VIEW_HOLDER);
            contactDTO = (VcardDTO) MenuItemCompat.getActionView(item).getTag(R.id.TAG_VIEW_HOLDER_2);
        }

        switch (item.getItemId()) {
            // Item id 99 is consumed with no action.
            case 99:
                return true;
            case R.id.context_menu_transfer_single_number:
            case R.id.context_menu_transfer_multiple_numbers:
                String number = "";
                String name = "";
                // The tagged contact's preferred number wins; otherwise the "number" and "name"
                // extras are used, and if neither gives a number no transfer starts, though the
                // menu still closes.
                if (storeContacts != null && !TextUtils.isEmpty(storeContacts.getPreferredNumber())) {
                    number = storeContacts.getPreferredNumber();
                    name = storeContacts.getDisplayName();
                } else if (item.getIntent() != null && item.getIntent().getExtras() != null) {
                    number = item.getIntent().getStringExtra("number");
                    name = item.getIntent().getStringExtra("name");
                }
                if (!TextUtils.isEmpty(number)) {
                    TransferManager2.startTransfer((AppCompatActivity) getActivity(), number, name, new TransferManager2.TransferCallback() {
                        @Override
                        public void onTransferSucceeded(TransferManager2.TransferMethod transferMethod, Preferences.TransferType transferType, String toPhoneNumber) {
                            // Success is shown with a toast only for a blind transfer made over
                            // HTTP; all other combinations show nothing here.
                            if (transferType == Preferences.TransferType.BLIND_TRANSFER && transferMethod == TransferManager2.TransferMethod.HTTP) {
                                Toast.makeText(getActivity(), R.string.transfer_done, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onTransferFailed(TransferManager2.TransferMethod transferMethod, int error, String description) {
                            // Failures are posted as an error under the key "transferfailed" with
                            // the callback's description.
                            EvrizoAlertsManager.getInstance().addError("transferfailed", description, true);
                        }
                    });
                }
                getActivity().closeContextMenu();
                return true;
            case R.id.context_menu_call_single_number:
            case R.id.context_menu_call_multiple_numbers:
                // A tagged contact with a number is called along with its id and object; otherwise
                // the "number" extra is called with no contact data, and the menu is closed only
                // in the first branch.
                if (storeContacts != null && !TextUtils.isEmpty(storeContacts.getPreferredNumber())) {
                    CallTransferManager.getInstance().placeCall2(storeContacts.getPreferredNumber(),
                            getActivity(),
                            storeContacts.getId(),
                            storeContacts);
                    getActivity().closeContextMenu();
                } else if (item.getIntent() != null && item.getIntent().getExtras() != null) {
                    String pno = item.getIntent().getExtras().getString("number");
                    CallTransferManager.getInstance().placeCall2(pno, getActivity(), null, null);
                }
                return true;
            case R.id.context_menu_sms_single_number:
            case R.id.context_menu_sms_multiple_numbers:
                if (item.getIntent() != null) {
                    String pno = item.getIntent().getExtras().getString("number");
                    // An smsto URI with the extra's number opens a messaging activity addressed to
                    // that number.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", pno, null));
                    startActivity(smsIntent);
                }
                return true;
            case R.id.context_menu_email:
                try {
                    // The address comes from the vCard's email entry; if no activity handles
                    // mailto, a long toast appears instead.
                    String encodedEmail = contactDTO.getDescription().getEmail().getAddress();
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", encodedEmail, null));

                    startActivity(emailIntent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Could not find a email application", Toast.LENGTH_LONG).show();

                }
                return true;
            case R.id.context_menu_share:
                // The avatar bitmap is read from a third tag and shared together with both contact
                // objects.
                Bitmap avatarBitmap = (Bitmap) MenuItemCompat.getActionView(item).getTag(R.id.TAG_VIEW_HOLDER_3);

                ContactVcardSharer.getInstance(getActivity()).shareContact(storeContacts, contactDTO, avatarBitmap);
                return true;
            case R.id.context_menu_remove:
                // Type 0 is the only type showRemoveConfirm acts on.
                showRemoveConfirm(0, storeContacts);
                return true;
            case R.id.context_menu_add:
                // Contacts of type "LOCAL" open the private-contact editor with their sync id;
                // other contacts are added through the contacts manager on the io scheduler, and
                // only a failure is reported.
                if ("LOCAL".equals(storeContacts.getType())) {
                    ((MainFragmentActivity) getActivity()).showAddEditPrivateContact(storeContacts.syncId, (Uri) null);
                } else {
                    ContactsManager2.getInstance(getActivity()).addContact(storeContacts).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object contactResultDTO) {

                        }

                        @Override
                        public void onError(Throwable e) {

                            Toast.makeText(getActivity(), getActivity().getString(R.string.toast_contact_add_failed, ""), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                return true;
            case R.id.context_menu_chat:
                boolean openChat = false;
                // A chat opens directly only when collaboration is enabled and the contact
                // supports messaging; otherwise a toast appears and the activity, as a
                // ChatListFragment.ChatListener, shows chat info with id, display name and the
                // messaging flag.
                if (CollaborationHelper.isCollaborationEnabled() && storeContacts.supportsMessaging()) {
                    List<String> participantIds = new ArrayList<>();
                    participantIds.add(storeContacts.getId());

                    BelrazoChatManager.getInstance(getActivity().getApplication()).openIndividualChat(storeContacts.getId(), (MainFragmentActivity) getActivity());

                    openChat = true;
                }
                if (!openChat) {
                    Toast.makeText(getActivity(), "Collaboration not initialized", Toast.LENGTH_SHORT).show();
                    Bundle args = new Bundle();
                    args.putString("id", storeContacts.getId());
                    args.putString("displayname", storeContacts.getDisplayName());
                    args.putBoolean("collaboration", storeContacts.supportsMessaging());

                    ((ChatListFragment.ChatListener) getActivity()).showChatInfo(args);
                }
                return true;
            // Item id 100 builds one participant from the "contact.id" and "name" extras and opens
            // the invite dialog in stream mode, with request code 7 and this fragment as target.
            case 100:
                ArrayList<Participant> participants = new ArrayList<>();
                Participant participant = new Participant();
                participant.setId(item.getIntent().getStringExtra("contact.id"));
                participant.setFirstName(item.getIntent().getStringExtra("name"));
                participants.add(participant);

                InviteDialogFragment dialog = new InviteDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isStream", true);
                bundle.putParcelableArrayList("participants", participants);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager().beginTransaction(), "add_collab");
                dialog.setTargetFragment(ContactsFragment.this, 7);
                return true;
            // Item id 101 invites the contact from the "contact.id" extra to the session named by
            // the "sessionId" extra.
            case 101:
                List<String> participantIds = new ArrayList<>();
                participantIds.add(item.getIntent().getStringExtra("contact.id"));
                item.getIntent().getStringExtra("name");
                String sessionId = item.getIntent().getStringExtra("sessionId");
                BelrazoChatManager.getInstance(getActivity().getApplication()).inviteMembers2(sessionId, participantIds);
                return true;

        }
        // Any other item gets the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * Returns true only when the search view was expanded and a menu item was there to collapse
     * it; callers get false in every other case.
     */
    public boolean collapseSearchIfOpen() {
        if ( this.searchView != null && !searchView.isIconified()) {

            if (searchMenuItem != null) {

                searchMenuItem.collapseActionView();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialer opens as a dialog targeting this fragment with request code 100; the item
        // still goes to the superclass, whose result is returned.
        if (item.getItemId() == R.id.menu_dialer) {

            DialerFragment dialer = new DialerFragment();
            dialer.show(getFragmentManager().beginTransaction(), "add");
            dialer.setTargetFragment(this, 100);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {

        // Refresh reuses the current searchQuery, so pulling down reruns the active search, and it
        // always requests remote data.
        loadContacts(searchQuery, true);
    }

    private void loadContacts(final String query, boolean remote) {
        // Disposing the previous load stops a slow earlier response from overwriting newer results
        // in the adapter.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // lastOrError keeps only the final emission of the remote fetch; an empty or failing fetch
        // fails the whole load, and the adapter receives the error.
        final Single<ContactSearchResult> remoteSearch = ContactsManager2.getInstance(getActivity()).fetchContacts(query, remote).lastOrError();

        // The local loader must emit exactly one result; any error, including none or more than
        // one result, becomes an empty ContactSearchResult, so local problems never stop remote
        // rows from showing.
        final Single<ContactSearchResult> contactsSingle = new ContactsLoader().loadContacts(getActivity(), query).singleOrError()
                .onErrorReturnItem(new ContactSearchResult());

        // The local load is subscribed only inside flatMap, after the remote result has arrived,
        // so the two run one after the other, not in parallel.
        remoteSearch.flatMap(new Function<ContactSearchResult, SingleSource<ContactSearchResult>>() {
            @Override
            public SingleSource<ContactSearchResult> apply(final ContactSearchResult contactSearchResult) throws Exception {

                return Single.zip(Single.just(contactSearchResult), contactsSingle, new BiFunction<ContactSearchResult, ContactSearchResult, ContactSearchResult>() {
                    @Override
                    public ContactSearchResult apply(ContactSearchResult contactSearchResult, ContactSearchResult contactSearchResult2) throws Exception {

                        // Section headers are only shown for search results
                        if (!TextUtils.isEmpty(query)) {
                            // For a search, the result is ordered as first header, remote rows,
                            // second header, local rows: remote [A, B] and local [C] with query
                            // "jo" become [header_one, A, B, header_two, C]; contains stops a
                            // header from being added when an equal row is already in the list.
                            ContactDTO contactDTO = new ContactDTO();
                            contactDTO.setId("header_one");
                            contactDTO.setFirstName("Acme Contacts");
                            contactDTO.setType("header");
                            if (!contactSearchResult.getContacts().contains(contactDTO)) {
                                contactSearchResult.getContacts().add(0, contactDTO);
                            }
                            ContactDTO contactDTO2 = new ContactDTO();
                            contactDTO2.setId("header_two");
                            contactDTO2.setFirstName("Local Contacts");
                            contactDTO2.setType("header");
                            if (!contactSearchResult.getContacts().contains(contactDTO2)) {
                                contactSearchResult.getContacts().add(contactDTO2);
                            }
                        }

                        // Local rows are appended to the remote result's own list, which is
                        // changed in place and returned as the merged result.
                        contactSearchResult.getContacts().addAll(contactSearchResult2.getContacts());

                        // Only an unfiltered load with contacts permission starts a sync, so each
                        // such refresh starts one and searching never does.
                        if (TextUtils.isEmpty(query) &&
                                PermissionsHandler.getInstance().hasContactsPermissions(getActivity())) {
                            SyncManager.getInstance().startSync(getActivity());
                        }
                        return contactSearchResult;
                    }
                });
            }
        }).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) throws Exception {
                        // Stored here so the next call to loadContacts can cancel this load.
                        loadDisposable = d;
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideProgress();
                        refreshLayout.setRefreshing(false);
                    }
                })
                .subscribe((ContactsAdapter) contactsAdapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; searching is driven only
        // by text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // arg1 0 marks the message as a search request, which SearchHandler checks before loading.
        Message message = Message.obtain();
        message.arg1 = 0;
        message.what = 0;
        message.obj = newText;

        // Only the newest text survives: typing "a", "an", "ann" less than 700 ms apart leaves one
        // message with "ann", loaded 700 ms after the last keystroke.
        if (searchHandler.hasMessages(0)) {
            searchHandler.removeMessages(0);
        }
        searchHandler.sendMessageDelayed(message, 700);
        return true;
    }

    // Runs the delayed search once typing has paused
    private class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // searchQuery is set after the load starts, so later refreshes and resumes reuse this
            // text.
            if (msg.arg1 == 0) {
                String query = (String) msg.obj;
                loadContacts(query, true);
                searchQuery = query;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Only type 0 shows a dialog; any other type does nothing. Confirming runs updateContact on
     * the io scheduler, reloads the list through onRefresh when it completes, and shows a toast
     * with the contact's name on failure.
     */
    private void showRemoveConfirm(int type, final ContactDTO contactDTO) {
        if (type == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.dialog_removing_contact_title));
            builder.setMessage(getString(R.string.dialog_removing_contact_message, contactDTO.getDisplayName()));
            builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ContactsManager2.getInstance(getActivity()).updateContact(contactDTO).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object contactResultDTO) {

                        }

                        @Override
                        public void onError(Throwable e) {

                            Toast.makeText(getActivity(), getActivity().getString(R.string.toast_contact_remove_failed, contactDTO.getDisplayName()), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            onRefresh();
                        }
                    });

                    // The dialog closes at once without waiting for the update to finish.
                    dialog.dismiss();

                }
            });
            builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            removeDialog = builder.show();

            TextView messageText = (TextView) removeDialog.findViewById(android.R.id.message);
            messageText.setText(getString(R.string.dialog_removing_contact_message, contactDTO.getDisplayName()));

        }
    }

    /**
     * Both progress methods do nothing when there is no view or no progress_bar in the layout, so
     * onPause and a load that ends after the view is gone can call them.
     */
    public void showProgress() {
        if (getView() != null) {

            View progressView = getView().findViewById(R.id.progress_bar);
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideProgress() {
        if (getView() != null) {

            View progressView = getView().findViewById(R.id.progress_bar);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

}
