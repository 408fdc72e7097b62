/*
 * Shows the stored call history in a RecyclerView fed by a CursorLoader, filtered to all calls,
 * missed calls or the inbox, and lets the user call, chat, transfer, play media or delete entries.
 * Focusing one of the three filter buttons sets filterType, restarts loader 1 and asks
 * CommunicationHistorySync for newer items; onCreateLoader picks the content URI and selection
 * from filterType and the fragment arguments. onLoadFinished hands the cursor to
 * CallHistoryAdapter, which fills one CallLogItemInfo per row and keeps it as the row view's tag,
 * where click, context-menu and swipe handlers read it. The shared AudioPlayerManager is created
 * in onResume and released in onPause, and row binding and the play listeners use it in between.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.AppNotifier;
import com.evrizo.mobile.android.AudioPlayerManager;
import com.evrizo.mobile.android.CallDialer;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.MenuSettingsLoader;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.Preferences.TransferType;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.TransferManager2;
import com.evrizo.mobile.android.TransferManager2.TransferMethod;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.comhistory.CommunicationHistorySync;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.presence.ContactCallback;
import com.evrizo.mobile.android.presence.ContactPresenceManager;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider.HistoryType;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.CursorRecyclerAdapter;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.VoiceMailCallbackActivity;

import java.util.HashMap;

/**
 * Shows the communication history, filtered by all calls (19), missed calls (20)
 * or the inbox (21).
 */

public class CallHistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code set as the target request code of the add-contact dialog; any result not
     * carrying callbackRequestCode makes onActivityResult restart the loader and redraw the rows.
     */
    final int transferRequestCode = 1000;
    /**
     * Request code for VoiceMailCallbackActivity; a result carrying it makes onActivityResult sync
     * up to 30 history items instead of reloading the list.
     */
    private final int callbackRequestCode = 2000;

    private CallHistoryAdapter adapter;
    private TextView headerText;
    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Created in onResume and released and set to null in onPause. bindCallItem and the play
     * listeners call it without a null check, so they rely on running while the fragment is
     * resumed.
     */
    private AudioPlayerManager mediaPlayer;

    // Filter stuff
    private View filterLayout;

    private Button allFilterButton, inboxFilterButton, missedFilterButton;

    /**
     * Current filter: 19 all calls, 20 missed calls, 21 inbox. It chooses the query in
     * onCreateLoader, the sync calls in loadCallHistory, the delete scope in onOptionsItemSelected
     * and the button restored by selectDefaultFilter; only the filter buttons' focus listeners
     * change it.
     */
    private int filterType = 19;
    /**
     * Text of the focused filter button, put into the delete dialog's arguments under "label".
     */
    private String filterLabel = "";
    private LinearLayoutManager layoutManager = null;
    /**
     * Shown when the loaded cursor has no rows. Its visibility also decides whether the delete
     * menu item is shown and whether the list's touch listener steers gestures at all.
     */
    private View emptyView = null;

    /**
     * Host activity, set by attachListener only when the host implements CallHistoryListener;
     * otherwise it stays null.
     */
    private CallHistoryListener actionListener;
    /**
     * Filled from the display metrics in setupTouchHandling; while the width is 0 the right-edge
     * test in the touch listener is skipped.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Registered with LocalBroadcastManager for the "voicemail" action in onActivityCreated and
     * unregistered in onDestroy; it passes the broadcast's extras unchanged to the host's
     * onVoicemailEvent.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent2) {
            String intentName = intent2.getAction();

            if (intentName.equals("voicemail")) {
                CallHistoryFragment.this.actionListener
                        .onVoicemailEvent(intent2.getExtras());
            }
        }
    };
    
    /**
     * Holds the ItemTouchHelper built and attached to recyclerView in setupSwipeToDelete.
     */
    private ItemTouchHelper swipeTouchHelper = null;
    
    /**
     * Read from the "voicemail" argument in onCreateView. When set, the filter bar is hidden, the
     * inbox filter is focused, and the loader, delete wording, row colours and notification
     * clearing switch to voicemails only.
     */
    private boolean voicemailMode = false;

    /**
     * Keeps the scroll listener from starting loads back to back: it is cleared when the end of
     * the list is reached and set again by populateList once the loader delivers a cursor.
     */
    private boolean canLoadMore = true;

    /**
     * Called by the LoaderManager with the result of loader 1. The raw Loader and Object types
     * come from implementing the untyped LoaderCallbacks, so the cast to Cursor relies on
     * onCreateLoader returning a CursorLoader in every case.
     */
    @Override
    public void onLoadFinished(Loader arg0, Object arg1) {
        populateList(arg0, (Cursor) arg1);
    }

    /**
     * Pull-to-refresh: starts a recent and a full sync, then after a fixed 2000 ms hides the
     * spinner and runs loadCallHistory. The spinner is hidden by this timer, not by the syncs
     * finishing.
     */
    @Override
    public void onRefresh() {

        CommunicationHistorySync.syncRecent(getActivity());
        CommunicationHistorySync.syncAll(getActivity());
        // A Handler made here is bound to the main thread's looper, since this callback runs on
        // the main thread, so the delayed Runnable can touch the views.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                loadCallHistory();
            }
        }, 2000);
    }

    /**
     * Endless-scroll trigger: on each downward scroll it checks whether the last visible child is
     * at or past the end of the adapter and, if canLoadMore is set, shows the activity spinner and
     * asks for more items.
     */
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // dy is negative if the scroll is made up, else down
                if(dy > 0){
                    //check for scroll down
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    
                    if (CallHistoryFragment.this.canLoadMore) {
                        // Example: 8 visible children starting at position 42 give 50; with 50
                        // items (49 rows plus the footer) the sum reaches the total and a load
                        // starts. canLoadMore is cleared first so the following scroll events do
                        // not start another load before populateList sets it back.
                        if( (visibleItemCount + firstVisiblePosition) >=   totalItemCount){
                            canLoadMore = false;
                            if( getActivity() != null ){
                                getActivity().setProgressBarIndeterminateVisibility(true);
                            }
                            loadCallHistory();                        
                        }                            
                    }
                }
            }
        });
    }
        /**
         * Scratch values for the scroll listener, overwritten on every downward scroll.
         */
        int visibleItemCount;
        int totalItemCount;
        int firstVisiblePosition;
    
    /**
     * Asks CommunicationHistorySync for items newer than the newest one already stored for the
     * current filter's types, or, when none is stored yet, for a first batch of 15. Each filter
     * passes its own type names, and filter values other than 19, 20 and 21 start no sync. A
     * NullPointerException, logged as "view gone", is caught so a call arriving after the fragment
     * lost its activity or views only logs.
     */
    private void loadCallHistory() {
        
        try {
            
            if (filterType == 19) {
                // Load a full history
                
                String ids = CommunicationHistorySync.findNewestItemId(getActivity(), HistoryType.INCOMING_CALL.name(), HistoryType.OUTGOING_CALL.name() );
                if( !TextUtils.isEmpty(ids)){
                    CommunicationHistorySync.syncSince(getActivity(), ids);
                }else{
                    // Nothing stored yet for incoming or outgoing calls, so the first 15 items of
                    // those two types are requested.
                    CommunicationHistorySync.syncTypesWithLimit(getActivity(), 15, HistoryType.INCOMING_CALL.name(), HistoryType.OUTGOING_CALL.name());
                }
                
                
            }
            if (filterType == 20) {
                
                String ids = CommunicationHistorySync.findNewestItemId(getActivity(), HistoryType.MISSED_CALL.name() );
                if(!TextUtils.isEmpty(ids)){
                    CommunicationHistorySync.syncSince(getActivity(), ids);
                }else{
                    CommunicationHistorySync.syncItemType(getActivity(), HistoryType.MISSED_CALL.name(), 15);
                }
            }
            // Inbox filter: voicemail mode looks only at voicemails, otherwise at recordings and
            // voicemails; both fall back to syncTypesWithLimit with an empty type array when no
            // matching item is stored.
            if (this.filterType == 21) {
                if (this.voicemailMode) {
                    // We only want to display voicemails here
                    String ids = CommunicationHistorySync.findNewestItemId(getActivity(), HistoryType.VOICEMAIL.name() );
                    if(!TextUtils.isEmpty(ids)){
                        CommunicationHistorySync.syncSince(getActivity(), ids);
                    }else{
                        CommunicationHistorySync.syncTypesWithLimit(getActivity(),15, new String[] {});
                    }
                } else {
                    // Display recordings and voicemails of the inbox

                    String ids = CommunicationHistorySync.findNewestItemId(getActivity(), HistoryType.RECORDING.name(), HistoryType.VOICEMAIL.name() );
                    if(!TextUtils.isEmpty(ids)){
                        CommunicationHistorySync.syncSince(getActivity(), ids);
                    }else{
                        CommunicationHistorySync.syncTypesWithLimit(getActivity(),15, new String[] {});
                    }
                }
            }
        } catch (NullPointerException e) {
            Logger2.error("ComHistList", "view gone");
        }
    }
 
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called,
        // and the delete-all item would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Builds the list, swipe refresh and filter bar. The filter buttons act as tabs through
        // focus: gaining focus sets the header text, filterLabel and filterType, restarts the
        // loader, pauses playback and syncs, so requesting focus on one of them at the end
        // performs the first load. getArguments() is read without a null check, so the fragment is
        // expected to be created with arguments.
        View view = inflater.inflate(R.layout.contact_history, container, false);
        voicemailMode = this.getArguments().getBoolean("voicemail", false);

        recyclerView = (RecyclerView) view.findViewById(R.id.call_log_recyclerview);
        filterLayout = view.findViewById(R.id.calllog_filters);
        emptyView = view.findViewById(R.id.empty);
        headerText = (TextView) view.findViewById(R.id.HeaderText);
        // The adapter starts without a cursor; populateList swaps one in when loader 1 delivers.
        adapter = new CallHistoryAdapter(getActivity(), null);

        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);

        allFilterButton = (Button) filterLayout.findViewById(R.id.button1);
        // Only gaining focus switches the filter; the button that loses focus does nothing, so one
        // tap on another button applies only that button's filter.
        allFilterButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    headerText.setText(R.string.log_empty_all);
                    filterLabel = CallHistoryFragment.this.getResources().getString(
                            R.string.filter_all);
                    filterType = 19;

                    // Restarting the loader makes the list show the rows already stored for the
                    // new filter; loadCallHistory then asks for newer ones.
                    startLoader();

                    // Playback from the previous filter is paused. mediaPlayer is still null when
                    // focus is first requested from onCreateView, before onResume has created it,
                    // hence the check.
                    if (mediaPlayer != null)
                        mediaPlayer.pause();

                    loadCallHistory();

                }

            }

        });

        missedFilterButton = (Button) filterLayout.findViewById(R.id.button3);
        missedFilterButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    headerText.setText(R.string.log_empty_missed_calls);
                    filterLabel = CallHistoryFragment.this.getResources().getString(
                            R.string.filter_missed_calls);
                    filterType = 20;

                    startLoader();
                    if (mediaPlayer != null)
                        mediaPlayer.pause();

                    loadCallHistory();
                }
                // Runs on both gaining and losing focus. Scrolling by one pixel makes the
                // RecyclerView call onScrolled with dy 1, which runs the load-more check of
                // initScrollListener.
                recyclerView.scrollBy(0, 1);
            }
        });

        inboxFilterButton = (Button) filterLayout.findViewById(R.id.button2);
        inboxFilterButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    if (voicemailMode) {
                        headerText.setText(R.string.log_empty_voicemail);
                    } else {
                        headerText.setText(R.string.log_empty_inbox);
                    }

                    filterLabel = CallHistoryFragment.this.getResources().getString(
                            R.string.filter_voice);
                    filterType = 21;

                    startLoader();
                    if (mediaPlayer != null)
                        mediaPlayer.pause();

                    loadCallHistory();
                }
            }
        });

        if (voicemailMode) {
            // Hide the filter bar on top, and select only inbox
            filterLayout.setVisibility(View.GONE);
            inboxFilterButton.requestFocus();

            // Change the empty list icon
            ImageView imageview = (ImageView) view.findViewById(R.id.EmptyListIcon);
            imageview.setImageResource(R.drawable.ic_background_voicemail);

        } else {
            allFilterButton.requestFocus();
        }

        // These listeners need recyclerView, its adapter and layoutManager, so they are installed
        // after those are set up; setupTouchHandling also reads the display metrics through the
        // activity.
        initScrollListener();
        setupSwipeToDelete();
        setupTouchHandling();
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver is registered here and only unregistered in onDestroy, so voicemail
        // broadcasts reach the host while the fragment exists, paused or not.
        super.onActivityCreated(savedInstanceState);

        // Register for voicemail broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("voicemail");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callReceiver,
                intentFilter);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles the row context menu built in CallHistoryViewHolder.onCreateContextMenu. Every
        // item carries an Intent whose extras hold the row's CallLogItemInfo bundle, so the info
        // is rebuilt with fromBundle; ids 101 to 107 match the ones added there and any other id
        // goes to the superclass.
        final CallLogItemInfo info = CallLogItemInfo.fromBundle(item.getIntent().getExtras());

        switch (item.getItemId()) {
            case 101:
                // Call
                CallTransferManager.getInstance().placeCall2(info.number, getActivity(),
                        info.contactId, null);
                return true;
            case 102: {
                // Chat

                boolean belrazoLinked = BelrazoChatManager.getInstance(getActivity().getApplication()).isLinked();
                // The chat manager opens the chat itself only when the contact can collaborate,
                // the collaboration feature setting is on and the manager is linked; in every
                // other case the host handles the request through onChatRequested.
                if (info.canCollaborate() && Preferences.getInstance().getBoolean(SettingKey.FeatureCollaboration, false) && belrazoLinked) {
                    BelrazoChatManager.getInstance(getActivity().getApplication()).openIndividualChat(info.contactId, (MainFragmentActivity) getActivity());

                } else {
                    actionListener.onChatRequested(info);
                }
                return true;
            }
            case 104:
                // Display
                this.actionListener.onItemClick(info);

                return true;

            case 105: {
                // Delete
                final String contactKey = info.contactKey;
                final String callItemId = info.callItemId;

                // Asks for confirmation first, with the permanent-deletion wording in voicemail
                // mode. On confirm, an item id that is empty or "0" counts as none and the row is
                // deleted by its key alone; otherwise key and item id are both passed.
                int message = R.string.delete_log_item_dialog_text;
                int title = R.string.delete_log_item_dialog_title;
                if (voicemailMode) {
                    message = R.string.message_will_be_permanently_deleted_confirmation;
                    title = R.string.delete_message;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message).setTitle(title);
                builder.setPositiveButton(R.string.delete_ok_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (!TextUtils.isEmpty(callItemId) && !"0".equals(callItemId)) {
                                    CommunicationHistorySync.deleteItems(getActivity(), new String[] {
                                            contactKey, callItemId
                                    });
                                } else {
                                    CommunicationHistorySync.deleteItems(getActivity(), new String[] {
                                            contactKey
                                    });
                                }

                            }
                        });
                builder.setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;
            }

            case 106: {
                // add
                AddEditPrivateContactFragment dialog = new AddEditPrivateContactFragment();
                // The dialog receives the row bundle, including the private_contact_type extra
                // added in onCreateContextMenu, and gets this fragment as target with
                // transferRequestCode as request code.
                dialog.setArguments(item.getIntent().getExtras());
                dialog.setTargetFragment(this, transferRequestCode);
                dialog.show(getFragmentManager().beginTransaction(), "addeditprivatecontactfragment");
                return true;
            }

            case 107: {
                // Only the ACTION_CALL intent, built when the row has a number, starts a transfer;
                // the plain "transfer" intent used for rows without a number falls through to
                // return true. The transfer uses the prefNumber extra and the display name; a
                // toast confirms only a blind transfer done over HTTP, and a failure is reported
                // through the alerts manager under "transferfailed".
                if (item.getIntent() != null
                        && item.getIntent().getAction().equals(Intent.ACTION_CALL)) {
                    TransferManager2.startTransfer((AppCompatActivity) getActivity(), item.getIntent()
                            .getStringExtra("prefNumber"), info.displayName,
                            new TransferManager2.TransferCallback() {
                                @Override
                                public void onTransferSucceeded(TransferMethod method,
                                        TransferType transferType, String response) {
                                    if (transferType == TransferType.BLIND_TRANSFER
                                            && method == TransferMethod.HTTP)
                                        Toast.makeText(getActivity(), R.string.transfer_done,
                                                Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onTransferFailed(TransferMethod method, int code,
                                        String response) {
                                    EvrizoAlertsManager.getInstance().addError("transferfailed", response, true);
                                }
                            });

                }
                return true;
            }

            default:
                break;

        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onAttach(Activity activity) {
        // The support library calls this overload from onAttach(Context), so attachListener can
        // run twice per attach; assigning the same host twice gives the same result.
        super.onAttach(activity);

        attachListener(activity);
    }
    
    protected void attachListener(Context context) {
        if (context instanceof CallHistoryListener) {
            actionListener = (CallHistoryListener) context;
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The delete item is hidden while the empty view is visible; populateList calls
        // invalidateOptionsMenu after each load so this is rebuilt with the new visibility.
        inflater.inflate(R.menu.contact_history_menu, menu);
        MenuItem item = menu.findItem(R.id.delete);
        if (emptyView.getVisibility() == View.VISIBLE) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Sets the delete item's title to the scope it will clear, with voicemail mode taking
        // precedence over the filter, and disables it, icon at half alpha (128 of 255), when there
        // is no network connection.
        String msg = getResources().getString(R.string.delete_all);

        if (voicemailMode == true) {
            msg = getResources().getString(R.string.delete_messages);
        } else {
            if (this.filterType == 20) {
                msg = getResources().getString(R.string.delete_missed_calls);
            } else if (this.filterType == 21) {
                msg = getResources().getString(R.string.delete_inbox);
            }
        }

        menu.findItem(R.id.delete).setTitle(msg);

        if (!CommonUtils.isNetworkConnected(getActivity())) {
            menu.findItem(R.id.delete).setEnabled(false);
            menu.findItem(R.id.delete).getIcon().setAlpha(128);
        } else {
            menu.findItem(R.id.delete).setEnabled(true);
            menu.findItem(R.id.delete).getIcon().setAlpha(255);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds the item types that delete-all should cover and passes them with the filter to
        // DeleteConfirmDialog. When the voicemail menu is visible, voicemails are left out of the
        // inbox scope, in step with onCreateLoader, which then hides them from the inbox and the
        // full history. When it is not visible, the inbox scope also includes voicemails and the
        // all-calls scope is null.
        if (item.getItemId() == R.id.delete) {
            String[] itemTypes = null;
            switch (this.filterType) {
                case 21:
                    if (MenuSettingsLoader.getInstance().isItemVisible("menu_voicemail",  getActivity())) {
                        if (voicemailMode) {
                            itemTypes = new String[] { HistoryType.VOICEMAIL.name() };
                        } else {
                            itemTypes = new String[] { HistoryType.RECORDING.name(),
                                    HistoryType.FAX.name() };
                        }
                    } else {
                        itemTypes = new String[] { HistoryType.VOICEMAIL.name(),
                                HistoryType.RECORDING.name(), HistoryType.FAX.name() };
                    }
                    break;

                case 20:
                    itemTypes = new String[] { HistoryType.MISSED_CALL.name() };
                    break;

                case 19:
                    if (MenuSettingsLoader.getInstance().isItemVisible("menu_voicemail",  getActivity())) {
                        itemTypes = new String[] { HistoryType.MISSED_CALL.name(),
                                HistoryType.INCOMING_CALL.name(), HistoryType.OUTGOING_CALL.name() };
                    } else {
                        itemTypes = null;
                    }
                default:
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putStringArray("itemTypes", itemTypes);

            bundle.putString("label", filterLabel);
            bundle.putInt("filter", this.filterType);
            bundle.putBoolean("isVoicemailMode", voicemailMode);

            DeleteConfirmDialog dialog = new DeleteConfirmDialog();
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "DeleteDialog");

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * initLoader on the first call, restartLoader afterwards, so a filter change discards the old
     * query and onCreateLoader runs again with the current filterType. After onPause destroyed
     * loader 1, getLoader returns null again and initLoader is used. The spinner shown here is
     * hidden in populateList.
     */
    private void startLoader() {
        if (getLoaderManager().getLoader(1) == null) {
            getLoaderManager().initLoader(1, null, this);
        } else {
            getLoaderManager().restartLoader(1, null, this);
        }
        if( getActivity() != null ){
            getActivity().setProgressBarIndeterminateVisibility(true);                
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player is made on every resume because onPause released the previous one.
        mediaPlayer = new AudioPlayerManager();

        // Set the actionbar title
        if (voicemailMode) {
            ((MainFragmentActivity) getActivity()).setActionBarTitle(
                    getResources().getString(R.string.voicemail));
        } else {
            ((MainFragmentActivity) getActivity()).setActionBarTitle(
                    getResources().getString(R.string.sync_call_log_label));
        }
        // After setting the title and starting a full sync, two notification types are cancelled
        // and then a filter is chosen.
        CommunicationHistorySync.syncAll( getActivity() );

        AppNotifier.getInstance(getActivity()).cancelByType(7);
        AppNotifier.getInstance(getActivity()).cancelByType(8);

        // A "tab" argument of "inbox" focuses the inbox once and is removed from the arguments, so
        // later resumes go to selectDefaultFilter, which restores the last filterType.
        if (getArguments() != null) {
            if (getArguments().containsKey("tab") && getArguments().get("tab").equals("inbox")) {
                this.focusTab("inbox");
                // Remove it to avoid this from being triggered again!
                getArguments().remove("tab");
            } else {
                this.selectDefaultFilter();
            }
        } else {
            this.selectDefaultFilter();
        }

    }
    
    /**
     * Lets the host switch filters by name ("all", "missed" or "inbox"); focusing the button runs
     * its listener, which does the loading. Other names are ignored.
     */
    public void focusTab(String tab){
        
        if("all".equals(tab)){
            allFilterButton.requestFocus();
        }else if("missed".equals(tab)){
            missedFilterButton.requestFocus();
        }else if("inbox".equals(tab)){
            inboxFilterButton.requestFocus();
        }
    }

    /**
     * Focuses the button of the current filterType, falling back to all calls, then restarts the
     * loader. The explicit startLoader is needed because onPause destroyed loader 1 and a button
     * that already has focus gets no new focus callback.
     */
    private void selectDefaultFilter() {
        switch (this.filterType) {

            case 21:
                if (inboxFilterButton != null)
                    inboxFilterButton.requestFocus();
                break;
            case 20:
                if (missedFilterButton != null)
                    missedFilterButton.requestFocus();
                break;
            case 19:
            default:
                if (allFilterButton != null)
                    allFilterButton.requestFocus();
                break;
        }
        startLoader();

    }

    @Override
    public void onPause() {

        // Marks the newest item seen before leaving, destroys loader 1, which also calls
        // onLoaderReset and clears the adapter's cursor, and then releases the player. mediaPlayer
        // is set to null so setSwipeState's check skips it until onResume creates a new one.
        this.clearNotifications((AppCompatActivity) getActivity());

        // Close the cursor
        getLoaderManager().destroyLoader(1);

        mediaPlayer.release();
        mediaPlayer = null;

        super.onPause();
    }

    /**
     * Passes to markItemSeen the id findNewestItemId returns for all types, or in voicemail mode
     * for voicemails only.
     */
    public void clearNotifications(AppCompatActivity activity) {
        // Clear the notification
        if (!voicemailMode) {
            String uris = CommunicationHistorySync.findNewestItemId(getActivity(), (String[]) null);
            CommunicationHistorySync.markItemSeen(activity, uris);
        } else {
            String uris = CommunicationHistorySync.findNewestItemId(getActivity(),
                    HistoryType.VOICEMAIL.name());
            CommunicationHistorySync.markItemSeen(activity, uris);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration of onActivityCreated; the LocalBroadcastManager is reached
        // through the activity, so this is skipped when the fragment no longer has one.
        if (getActivity() != null && callReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callReceiver);
        }
        super.onDestroy();
    }

    /**
     * Creates the loader for the current filter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Arguments can override the filter ("uri_type") and restrict the rows to one contact
        // ("contact_id"). With a contact id the selection starts as an empty string and the id
        // goes into the selection arguments; TextUtils.isEmpty treats that empty string like no
        // clause, so filters 19 and 20 get just the hidden check. Example: filter 19 with the
        // voicemail menu visible gives "hidden is not '1' AND itemType NOT IN ('VOICEMAIL')".
        Bundle bundle = this.getArguments();

        int filter = this.filterType;

        String clause = null;
        String[] map = null;

        if (bundle != null) {
            if (bundle.containsKey("uri_type")) {
                filter = bundle.getInt("uri_type");
            }
            if (bundle.containsKey("contact_id")) {
                clause = "";

                map = new String[] {
                    bundle.getString("contact_id")
                };
            }
        }

        Loader<Cursor> loaded;
        switch (filter) {

            case 20:
                // Missed calls history
                if (!TextUtils.isEmpty(clause)) {
                    clause += " AND hidden is not '1'";
                } else {
                    clause = "hidden is not '1'";
                }
                loaded = new CursorLoader(getActivity(), ContactsProvider.missedCallsUri, null,
                        clause, map, null);
                break;

            // The inbox adds no hidden check; the provider URI alone picks voicemails only, the
            // inbox without voicemails when the voicemail menu is visible, or the full inbox.
            case 21:

                if (voicemailMode) {
                    loaded = new CursorLoader(getActivity(), ContactsProvider.voicemailsUri, null,
                            clause, map, null);
                } else {
                    // We don't need voicemails added to the inbox...
                    if (MenuSettingsLoader.getInstance().isItemVisible(
                            "menu_voicemail", getActivity())) {
                        loaded = new CursorLoader(getActivity(), ContactsProvider.inboxNoVoicemailUri,
                                null, clause, map, null);
                    } else {
                        loaded = new CursorLoader(getActivity(), ContactsProvider.inboxUri, null,
                                clause, map, null);
                    }
                }

                break;

            // Any other filter value, including one taken from uri_type, loads the full history.
            default:
            case 19:
                // full history

                if (!TextUtils.isEmpty(clause)) {
                    clause += " AND hidden is not '1'";
                } else {
                    clause = "hidden is not '1'";
                }

                if (MenuSettingsLoader.getInstance().isItemVisible(
                        "menu_voicemail", getActivity())) {
                    clause += " AND itemType NOT IN ('VOICEMAIL')";

                }
                loaded = new CursorLoader(getActivity(),
                        ContactsProvider.historyUri, null, clause, map, null);

                break;
        }
        return loaded;

    }

    /**
     * Swaps the cursor into the adapter, re-enables load-more, hides the activity spinner, toggles
     * the empty view by row count and rebuilds the options menu so the delete item follows the
     * empty view.
     */
    public void populateList(Loader<Cursor> loader, Cursor cursor) {
        adapter.changeCursor(cursor);   
        canLoadMore = true;
        if ( getActivity() != null ){
            getActivity().setProgressBarIndeterminateVisibility(false);                
        }
        

        if (cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        
        
        getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onLoaderReset(Loader arg0) {
        // Called when loader 1 is destroyed or restarted; the adapter must drop the cursor here
        // because the loader is about to close it.
        adapter.changeCursor(null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result from VoiceMailCallbackActivity triggers a sync of up to 30 items; any other
        // result restarts the loader and redraws the rows, posted to the UI thread.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == callbackRequestCode) {
            CommunicationHistorySync.syncTypesWithLimit(getActivity(), 30, new String[] {});

        } else {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Refresh the loader!
                    CallHistoryFragment.this.startLoader();
                    CallHistoryFragment.this.adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Host callbacks: row taps and Display go to onItemClick, voicemail broadcasts to
     * onVoicemailEvent, and chats the chat manager does not open itself to onChatRequested.
     */
    public interface CallHistoryListener {
        public void onItemClick(CallLogItemInfo item);

        public void onVoicemailEvent(Bundle b);

        public void onChatRequested(CallLogItemInfo item);
    }

    /**
     * Caches the screen size, then, while the list is not empty, decides for each move over a row
     * who gets the gesture. A move in the rightmost tenth of the screen lets the parent intercept
     * and consumes the event; any other move tells the parent not to intercept, keeping the
     * gesture in the list. Example: on a 1080 px wide screen the cutoff is 972 px. Returning false
     * elsewhere lets the list handle the touch normally.
     */
    private void setupTouchHandling() {
        
        if(this.getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.screenHeight = displayMetrics.heightPixels;
            this.screenWidth = displayMetrics.widthPixels;
        }
        
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                RecyclerView rv = (RecyclerView) v;
                if (emptyView.getVisibility() == View.INVISIBLE || emptyView.getVisibility() == View.GONE) {
                    View child = rv.findChildViewUnder(event.getX(), event.getY());
                    
                    if (child != null) {                        
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            
                            if(screenWidth > 0 && event.getRawX() > (screenWidth * 0.9)) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                
                                return true;
                            } else {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }                           
                        }
                    }
                }
                
                return false;
            }
        });
    }

    /**
     * Left swipes only, no drag. A swipe first marks the row in the adapter, which rebinds it with
     * the red undo and delete layout; the actual removal comes from that layout's delete button
     * through deleteItem. The item touch listener below clears the marks when another row is
     * touched.
     */
    private void setupSwipeToDelete() {
        
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // Drawing state, filled by initDrawables on the first onChildDraw call; iconMargin is
            // 30 px from the row's right edge.
            int iconMargin;
            Drawable icon;
            Drawable background;
            boolean initialized;

            // Loads the trash icon tinted white with SRC_ATOP and the red background from the
            // activity's resources, then sets initialized so the loading runs once.
            private void initDrawables() {
                if(CallHistoryFragment.this.getActivity() != null) {
                    icon = ContextCompat.getDrawable(CallHistoryFragment.this.getActivity(), R.drawable.ic_navbar_trash);
                    icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    background = new ColorDrawable(ContextCompat.getColor(CallHistoryFragment.this.getActivity(), R.color.text_color_red));
                }
                iconMargin = 30;
                initialized = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // A row already marked reports no swipe directions, so it cannot be swiped again until
            // its mark is cleared; other rows use the LEFT direction given to the constructor.
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                
                if(CallHistoryFragment.this.adapter.hasItems() && CallHistoryFragment.this.adapter.isSwiped(position)) {
                    return 0;
                }
                
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            // With items the row is only marked, leaving undo possible; the other branch removes
            // it at once through deleteItem with the CallLogItemInfo stored on its view.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();

                if (CallHistoryFragment.this.adapter.hasItems()) {
                    CallHistoryFragment.this.adapter.markSwiped(position);
                } else {
                    //Has no items, delete the view
                    CallHistoryFragment.this.adapter.deleteItem(position,
                            (CallLogItemInfo) ((CallHistoryAdapter.CallHistoryViewHolder) viewHolder).itemView.getTag(R.id.TAG_INFO));
                }
            }

            // Draws the red background from the row's right edge back by dX, which is negative
            // when swiping left, and, once the row has moved, the trash icon right-aligned with
            // iconMargin and centred vertically. Rows no longer in the adapter report position -1
            // (RecyclerView.NO_POSITION) and are not drawn.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                if (viewHolder.getAdapterPosition() == -1) {
                    return;
                }

                if (!initialized) {
                    initDrawables();
                }

                // Example: dX = -150 on a row whose right edge is at 1080 gives a background from
                // x 930 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);
                
                if (dX != 0) {
                    // Example: a 200 px tall row and an icon 72 px wide give iconTop = top + (200
                    // - 72) / 2 = top + 64 and iconLeft = right - 30 - 72.
                    int itemHeight = itemView.getBottom() -itemView.getTop();
                    int intrinsicWidth = icon.getIntrinsicWidth();
                    int intrinsicHeight = icon.getIntrinsicWidth();
                    int iconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                    int iconRight = itemView.getRight() - iconMargin;
                    int iconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int iconBottom = (int) (iconTop + intrinsicHeight);
                    icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

                    icon.draw(c);
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        // End of simple callback

        swipeTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        swipeTouchHelper.attachToRecyclerView(recyclerView);

        // Runs before the rows and the swipe helper see each touch. Touching any row that is not
        // marked clears every mark, and returning false never takes the event away from the
        // others.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                //Make sure all items that lose focus cancel the swipe state
                View currentView = rv.findChildViewUnder(e.getX(), e.getY());
               
                if (currentView != null) {
                    int currentPosition = rv.getChildAdapterPosition(currentView);

                    if(!adapter.isSwiped(currentPosition)) {
                        CallHistoryFragment.this.adapter.clearSwiped();
                    }
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                //Not needed
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                //Not needed
            }
        });
    }

    /**
     * Confirmation for delete-all. It is a public static nested class with a default constructor,
     * which the FragmentManager needs to recreate it from its arguments. The title follows the
     * filter (20 missed calls, 21 messages or inbox, anything else delete-all), and only filter 21
     * with isVoicemailMode uses the permanent-deletion message. Confirming passes the itemTypes
     * array, which can be null, to syncDeleteUntilNewest.
     */
    public static class DeleteConfirmDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String title = getResources().getString(R.string.delete_all);
            boolean isVoicemailMode = false;

            if (this.getArguments().getInt("filter") == 20) {
                title = getResources().getString(R.string.delete_missed_calls);
            } else if (this.getArguments().getInt("filter") == 21) {

                isVoicemailMode = this.getArguments().getBoolean("isVoicemailMode", false);
                if (isVoicemailMode) {

                    title = getResources().getString(R.string.delete_messages);
                } else {
                    title = getResources().getString(R.string.delete_inbox);
                }
            }

            builder.setTitle(title);
            if (isVoicemailMode) {
                builder.setMessage(getResources().getString(
                        R.string.messages_will_be_permanently_deleted_confirmation));
            } else {
                builder.setMessage(getResources().getString(
                        R.string.delete_log_items_confirmation));
            }

            // Add the buttons
            builder.setPositiveButton(R.string.delete_ok_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            CommunicationHistorySync.syncDeleteUntilNewest(getActivity(), getArguments().getStringArray("itemTypes"));
                        }
                    });
            builder.setNegativeButton(R.string.button_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            // Create the AlertDialog
            return builder.create();
        }
    }
    
    /**
     * Per-row data filled by bindCallItem and kept as the row view's TAG_INFO tag. toBundle and
     * fromBundle carry it through context-menu intents, but itemType, callbackUrl, playable,
     * canMessage and canSms are not in the bundle, so the copy rebuilt in onContextItemSelected
     * has them at their defaults.
     */
    public static class CallLogItemInfo {
        public String contactKey;
        public String callItemId;
        public String number;
        public String contactId;
        public String lookupKey;
        public String mediaUrl;
        /**
         * "Unknown" is also the value onCreateContextMenu treats as no name when choosing the menu
         * header.
         */
        public String displayName = "Unknown";
        public String callbackUrl;
        public String itemType;
        
        public boolean playable = false;
        public boolean canMessage, canSms;
        public boolean licenseCollaboration;
        public boolean fullCollaboration, partialCollaboration;
       

        /**
         * Keys must match fromBundle: "contact.id" holds contactKey, the history item key, while
         * "contactId" holds contactId.
         */
        public Bundle toBundle(){
            Bundle b = new Bundle();
            b.putString( "contact.id", contactKey );
            b.putString( "name", displayName );
            b.putString( "number",  number );
            b.putString( "url",  mediaUrl);
            b.putString( "callItemId", callItemId );
            b.putString( "contactId", contactId);
            b.putString("lookup", lookupKey);
            b.putBoolean( "license_collaboration", licenseCollaboration );
            b.putBoolean( "cap_partial_collaboration", partialCollaboration);
            b.putBoolean( "cap_collaboration", fullCollaboration );
            
            return b;
        }
        
        /**
         * Fields not in the bundle keep their defaults; displayName is replaced even when "name"
         * is missing, giving null instead of "Unknown".
         */
        public static CallLogItemInfo fromBundle(Bundle b){
            CallLogItemInfo info = new CallLogItemInfo();
            info.callItemId = b.getString("callItemId");
            
            info.contactKey = b.getString("contact.id");
            info.number = b.getString("number");
            info.displayName = b.getString("name");
            info.mediaUrl = b.getString("url");
            info.contactId = b.getString("contactId");
            info.lookupKey = b.getString("lookup");
            info.licenseCollaboration = b.getBoolean("license_collaboration");
            info.partialCollaboration = b.getBoolean("cap_partial_collaboration");
            info.fullCollaboration = b.getBoolean("cap_collaboration");
            return info;
        }

        /**
         * True only with the collaboration license and at least one of the full or partial
         * capabilities; bindCallItem sets all three from the collaboration and caps columns.
         */
        public boolean canCollaborate(){
            return licenseCollaboration && (fullCollaboration || partialCollaboration );
        }
    }

    /**
     * Binds cursor rows to CallHistoryViewHolder and adds one footer row when the cursor has rows.
     * It also keeps the swipe-to-delete state: swipedPositions records marked rows, and a pending
     * deletion waits for removeAnimator to finish animating the row out before the item is deleted
     * through CommunicationHistorySync.
     */
    public class CallHistoryAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

        /**
         * View type of the footer row: getItemViewType returns it for the footer position and
         * onCreateViewHolder inflates the footer layout for it.
         */
        final public int footerViewType = 1;
        /**
         * Installed on the RecyclerView by deleteItem in place of the DefaultItemAnimator set in
         * onCreateView, so removal animations report back here.
         */
        private RecyclerView.ItemAnimator removeAnimator;

        /**
         * Set together by deleteItem and cleared together by the delayed delete in removeAnimator.
         */
        private CallLogItemInfo pendingDeleteInfo = null;
        private boolean removalPending = false;

        /**
         * Maps a position to the item id of a row showing the undo and delete layout. Lookups go
         * by value, so isSwiped compares the item id now at a position with the stored ids.
         */
        HashMap<Integer, Object> swipedPositions;

        /**
         * Read through hasItems by the swipe callback to choose between marking a swiped row and
         * removing it at once.
         */
        private boolean cursorHasItems = true;

        // View Holder
        public class CallHistoryViewHolder extends RecyclerView.ViewHolder 
            implements View.OnClickListener, View.OnCreateContextMenuListener {
            public TextView callerNameView;
            public TextView callerTypeView;
            public TextView callTimeView;
            public TextView unreadTag;
            public ImageView actionButton;

            /**
             * Each holder gets a fresh CallLogItemInfo as TAG_INFO and itself as TAG_VIEW_HOLDER.
             * bindCallItem refills that same info object on every bind, and the click listeners
             * find both tags by walking up from the tapped view.
             */
            public CallHistoryViewHolder(View itemView) {
                super(itemView);
                callerNameView = (TextView) itemView.findViewById(R.id.comhist_list_item_caller_name);
                // Prevent flashing of the name
                callerNameView.setVisibility(View.INVISIBLE);
                callTimeView = (TextView) itemView.findViewById(R.id.comhist_list_item_call_time);
                callerTypeView = (TextView) itemView.findViewById(R.id.comhist_list_item_caller_type);
                unreadTag = (TextView) itemView.findViewById(R.id.unread_tag);
                
                actionButton = (ImageView) itemView.findViewById(R.id.second_action_button);
                itemView.setTag(R.id.TAG_VIEW_HOLDER, this);
                itemView.setTag(R.id.TAG_INFO, new CallLogItemInfo() );

                itemView.setOnClickListener(this);
                itemView.setOnCreateContextMenuListener(this);

                // Calling requestDisallowInterceptTouchEvent on the media bar also passes the
                // request up through its ancestors, so neither the list nor the swipe helper takes
                // the gesture; returning true consumes touches that reach the bar itself so they
                // do not open the row.
                itemView.findViewById(R.id.media_bar).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                });

                // Keeps the ancestors from intercepting drags on the seekbar but returns false so
                // the SeekBar still handles the touch.
                itemView.findViewById(R.id.seekbar).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });

            }

            @Override
            public void onClick(View v) {
                // Hands the host the info last bound to this row; the tag object is refilled on
                // each bind, so it matches what the row shows.
                actionListener.onItemClick((CallLogItemInfo) v.getTag(R.id.TAG_INFO));
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                
                // Builds the row's menu from its bound info; every item carries an Intent with the
                // info bundle, read back in onContextItemSelected. Call needs a number, Chat needs
                // a contact id plus a message or collaboration capability and a visible chats
                // menu, Display needs a contact id, Add appears only without one, and Delete is
                // added in every case.
                final CallLogItemInfo info = (CallLogItemInfo) v.getTag(R.id.TAG_INFO);
                Intent intent = new Intent("context_menu");
                intent.putExtras(info.toBundle());

                String name = info.displayName;
                if (!TextUtils.isEmpty(name) && !TextUtils.equals("Unknown", name)) {
                    menu.setHeaderTitle(name);
                }

                if (!TextUtils.isEmpty(info.number)) {
                    menu.add(Menu.NONE, 101, Menu.NONE, R.string.context_menu_call).setIntent(intent);
                }

                // Transfer appears when transfers are available, with order 1 so it sorts after
                // the order-0 items. With a number its intent is ACTION_CALL on a tel URI built
                // for attended transfer and carries prefNumber and name; without one it gets a
                // plain "transfer" action, which onContextItemSelected does not start a transfer
                // for.
                if (TransferManager2.isTransferAvailable(CallHistoryFragment.this.getActivity())) {
                    MenuItem item = menu.add(Menu.NONE, 107, 1, R.string.transfer);
                    if (info.number != null) {
                        Intent i = new Intent(Intent.ACTION_CALL, CallDialer.buildTelUri(info.number, TransferType.ATTENDED_TRANSFER));
                        i.putExtra("contact.id", info.contactKey);
                        i.putExtra("prefNumber", info.number);
                        i.putExtra("name", info.displayName);

                        item.setIntent( i );
                    } else {
                        Intent i = new Intent("transfer");
                        i.putExtra("contact.id", info.contactKey);
                        item.setIntent(i);
                    }
                }

                if (!TextUtils.isEmpty(info.contactId)
                        && ( info.canMessage || info.canCollaborate() )
                        && MenuSettingsLoader.getInstance().isItemVisible("menu_chats",  CallHistoryFragment.this.getActivity() )) {
                    menu.add(1, 102, Menu.NONE, R.string.context_menu_im).setIntent(intent);
                }


                if (!TextUtils.isEmpty(info.contactId)) {
                    menu.add(1, 104, Menu.NONE, R.string.details_title).setIntent(intent);
                }

                if( TextUtils.isEmpty( info.contactId )){
                    MenuItem item = menu.add(1, 106, Menu.NONE, R.string.context_menu_add);
                    // The same Intent object is shared by every item except Transfer, so all of
                    // them carry this extra from here on.
                    intent.putExtra("private_contact_type",
                            AddEditPrivateContactFragment.PrivateContactType.FAVORITE.name());
                    item.setIntent(intent);
                }


                menu.add(3, 105, Menu.NONE, R.string.delete_ok_button).setIntent(intent);

            }

        }// End of view holder

        /**
         * Holds the footer layout; it binds nothing, since bindViewHolder only handles
         * CallHistoryViewHolder.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);

            }

        }

        // Constructor
        public CallHistoryAdapter(Context context, Cursor cursor) {
            // removeAnimator deletes only when a removal is pending and the finished row's info
            // carries the same key and item id as pendingDeleteInfo. The delete runs on a Handler
            // 50 ms after the remove duration; with the default 120 ms remove duration that is 170
            // ms after the animation ends. An item id that is empty or "0" is deleted by key
            // alone, as in the context-menu delete.
            super(context, cursor);
            swipedPositions = new HashMap<>();

            removeAnimator = new DefaultItemAnimator() {

                @Override
                public void onRemoveFinished(RecyclerView.ViewHolder item) {
                    super.onRemoveFinished(item);
                    if(CallHistoryAdapter.this.removalPending) {
                        
                        CallLogItemInfo info = (CallLogItemInfo) ((CallHistoryViewHolder) item).itemView.getTag(R.id.TAG_INFO);
                        if(pendingDeleteInfo != null && pendingDeleteInfo.contactKey == info.contactKey && pendingDeleteInfo.callItemId == info.callItemId) {                          
                            //Remove from DB
                            Handler handler = new Handler();
                            
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(pendingDeleteInfo.callItemId) && !"0".equals(pendingDeleteInfo.callItemId)) {
                                        CommunicationHistorySync.deleteItems(CallHistoryFragment.this.getActivity(), new String[] {
                                                pendingDeleteInfo.contactKey,
                                                pendingDeleteInfo.callItemId });
                                    } else {
                                        CommunicationHistorySync.deleteItems(CallHistoryFragment.this.getActivity(), new String[] {
                                                pendingDeleteInfo.contactKey });
                                    }
                                    
                                    pendingDeleteInfo = null;
                                    removalPending = false;
                                }
                            }, super.getRemoveDuration() + 50);                        
                            
                        }                        
                    }
                    
                }
            };
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            View v;

            // The footer view type gets the rounded footer layout; every other type gets a history
            // row.
            if (viewType == footerViewType) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rounded_list_footer, parent, false);

                vh = new FooterViewHolder(v);

            } else {
                // inflate the layout
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comhist_list_item, parent, false);

                vh = new CallHistoryViewHolder(v);
            }

            return vh;
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
            // Footer rows are left unbound.
            if (holder instanceof CallHistoryViewHolder) {
                this.bindCallItem((CallHistoryViewHolder) holder, cursor);
            }
        }

        public boolean hasItems() {
            return cursorHasItems;
        }

        /**
         * Stores the row's item id and rebinds it so bindCallItem shows the swiped layout; an item
         * id already marked is not added again.
         */
        public void markSwiped(int position) {
            if(!swipedPositions.containsValue(getItemId(position))) {
                swipedPositions.put(position, getItemId(position));
                notifyItemChanged(position);
            }            
        }

        /**
         * Compares the item id now at this position with the marked ids, so a mark follows the
         * item rather than the position.
         */
        public boolean isSwiped(int position) {
            return swipedPositions.containsValue(getItemId(position));
        }

        /**
         * Removes the marks and rebinds each affected position so the rows return to the regular
         * layout.
         */
        public void clearSwiped() {
            if(swipedPositions != null && swipedPositions.size()> 0) {
                for(int position : swipedPositions.keySet()) {
                    swipedPositions.remove(position);
                    notifyItemChanged(position);
                }
            }    
        }

        /**
         * Only animates the row out; the database delete happens in removeAnimator's
         * onRemoveFinished once the animation is done. The animator is swapped in first so that
         * this removal reports back to it.
         */
        public void deleteItem(int position, CallLogItemInfo info) {
            recyclerView.setItemAnimator(removeAnimator);
            
            this.pendingDeleteInfo = info;
            this.removalPending = true;
            adapter.notifyItemRemoved(position);            
        }

        /**
         * Fills a row and its CallLogItemInfo from the cursor's current row in this order: icon,
         * colour and click handler by type; key and type; media bar; seen styling; name or number,
         * with a background contact lookup when the name is missing; action button visibility;
         * presence icon; time, media URL and contact id; capabilities; and last the swiped layout
         * if the row is marked. Later steps overwrite backgrounds and visibilities set by earlier
         * ones, so the order matters.
         */
        public void bindCallItem(final CallHistoryViewHolder holder, final Cursor cursor) {
            final Context context = CallHistoryFragment.this.getActivity();
            View.OnClickListener onClickListener = null;

            boolean hasSecondaryInfo = false;
            int iconId = R.drawable.ic_content_incoming_call;

            // getItemTypeIndex maps the type strings to 0 to 5, anything else to 0. Each case sets
            // the button icon and its click handler; only missed calls, and voicemails outside
            // voicemail mode, get red names, and each case disables the seekbar.
            switch (getItemTypeIndex(cursor)) {

                case 0: // Incoming
                    onClickListener = new CallClickListener();
                    iconId = R.drawable.ic_content_incoming_call;
                    holder.callerNameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    holder.actionButton.setImageResource(iconId);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                case 1: // Outgoing
                    onClickListener = new CallClickListener();
                    iconId = R.drawable.ic_content_outgoing_call;
                    holder.callerNameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    holder.actionButton.setImageResource(iconId);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                case 2: // Missed
                    onClickListener = new CallClickListener();
                    iconId = R.drawable.ic_content_missed_call;
                    holder.callerNameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_red));
                    holder.actionButton.setImageResource(iconId);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;

                case 3: // Voicemail
                    onClickListener = new VoicemailPlayClickListener();
                    iconId = R.drawable.ic_content_voicemail;
                    // Voicemails are the only type with hasSecondaryInfo, which later picks the
                    // unread styling from the playable and isSeen columns.
                    hasSecondaryInfo = true;

                    if (voicemailMode) {
                        holder.callerNameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    } else {
                        holder.callerNameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_red));
                    }

                    holder.actionButton.setImageResource(iconId);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                case 4: // Recording
                    onClickListener = new RecordingPlayClickListener();
                    iconId = R.drawable.ic_content_recording;
                    holder.callerNameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));

                    holder.actionButton.setImageResource(iconId);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                case 5: // Fax
                    onClickListener = new VoicemailLogClickListener();
                    iconId = R.drawable.ic_content_fax;
                    holder.callerNameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    holder.actionButton.setImageResource(iconId);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;
                default:
                    onClickListener = new CallClickListener();
                    iconId = R.drawable.ic_content_incoming_call;
                    holder.callerNameView.setTextColor(ContextCompat.getColor(context, R.color.text_color_evrizo_gray));
                    holder.actionButton.setImageResource(iconId);
                    holder.itemView.findViewById(R.id.seekbar).setEnabled(false);
                    break;

            }

            holder.actionButton.setOnClickListener(onClickListener);
            // The holder may come from a recycled swiped row, so the regular layout is restored
            // first; the swiped layout is applied again at the end only if this position is
            // marked.
            setSwipeState(holder, false);
            
            final CallLogItemInfo info = (CallLogItemInfo) holder.itemView.getTag(R.id.TAG_INFO);
            // contactKey comes from the itemId column and identifies the item to the player, as
            // its title, and to deletion and markItemSeen.
            info.contactKey = cursor.getString(cursor.getColumnIndex("itemId"));
            info.itemType = cursor.getString(cursor.getColumnIndex("itemType"));                  

            // The media bar is hidden first and shown again only for the row whose key matches the
            // player's title, so a recycled holder does not keep another item's player.
            if (holder.itemView.findViewById(R.id.media_bar) != null) {
                holder.itemView.findViewById(R.id.media_bar).setVisibility(View.GONE);
            }

            if (HistoryType.VOICEMAIL.name().equals(info.itemType)
                    || HistoryType.RECORDING.name().equals(info.itemType)) {

                // For voicemails and recordings, data2 is the call item id used for deletion and
                // data6 the callback URL used by VoicemailPlayClickListener; other types clear
                // both so the reused info object holds nothing from its last item.
                info.callItemId = cursor.getString(cursor.getColumnIndex("data2"));                    
                info.callbackUrl = cursor.getString(cursor.getColumnIndex("data6"));

                // When the player holds this item, its views are re-attached to the newly bound
                // holder; while it plays the button shows the pause icon.
                if (CallHistoryFragment.this.mediaPlayer.isPlaying()) {
                    String title = CallHistoryFragment.this.mediaPlayer.getTitle();

                    if (!TextUtils.isEmpty(title) && info.contactKey.equals(title)) {
                        holder.itemView.findViewById(R.id.media_bar).setVisibility(View.VISIBLE);
                        holder.actionButton.setImageResource(R.drawable.ic_content_pause);
                        CallHistoryFragment.this.mediaPlayer.attachViews(holder.actionButton, holder.itemView.findViewById(R.id.media_bar));
                    }
                } else {
                    String title = CallHistoryFragment.this.mediaPlayer.getTitle();

                    if (!TextUtils.isEmpty(title) && info.contactKey.equals(title)) {
                        holder.itemView.findViewById(R.id.media_bar).setVisibility(View.VISIBLE);
                        // Update the views of the mediabar
                        CallHistoryFragment.this.mediaPlayer.attachViews(holder.actionButton, holder.itemView.findViewById(R.id.media_bar));

                    }                  
                }
            } else {
                info.callItemId = null;
                info.callbackUrl = null;
            }

            info.playable = hasValidMedia(cursor, info);

            // The isSeen column holds the string "true" for seen items; anything else, including
            // null, counts as unseen.
            boolean isSeen = "true".equals(cursor.getString(cursor
                    .getColumnIndex("isSeen")));

            // Voicemails: playable and seen gives normal text and no unread tag; not playable
            // gives bold text, the unread background and the tag; playable but unseen gives bold
            // text only. Other types do not show the tag and use bold text only when unseen.
            if (hasSecondaryInfo) {
                if (info.playable && isSeen) {
                    holder.itemView.setBackground(ContextCompat.getDrawable(CallHistoryFragment.this.getActivity(),
                            R.drawable.evrizo_theme_contactlist_selector));
                    holder.callerNameView.setTypeface(ResourcesCompat.getFont(CallHistoryFragment.this.getContext(),R.font.museo_sans),Typeface.NORMAL);

                    holder.unreadTag.setVisibility(View.GONE);


                } else {
                    holder.callerNameView.setTypeface(ResourcesCompat.getFont(CallHistoryFragment.this.getContext(),R.font.museo_sans),Typeface.BOLD);

                    if (!info.playable) {
                        holder.itemView.setBackground(ContextCompat.getDrawable(CallHistoryFragment.this.getActivity(),
                                R.drawable.evrizo_theme_contactlist_selector_unread));
                        holder.unreadTag.setVisibility(View.VISIBLE);

                    } else {
                        holder.itemView.setBackground(ContextCompat.getDrawable(CallHistoryFragment.this.getActivity(),
                                R.drawable.evrizo_theme_contactlist_selector));
                        holder.unreadTag.setVisibility(View.GONE);

                    }
                }
            } else {
                holder.itemView.setBackground(ContextCompat.getDrawable(CallHistoryFragment.this.getActivity(),
                        R.drawable.evrizo_theme_contactlist_selector));
                holder.unreadTag.setVisibility(View.GONE);
                
                if (isSeen) {
                    holder.callerNameView.setTypeface(ResourcesCompat.getFont(CallHistoryFragment.this.getContext(), R.font.museo_sans),Typeface.NORMAL);
                } else {
                    holder.callerNameView.setTypeface(ResourcesCompat.getFont(CallHistoryFragment.this.getContext(), R.font.museo_sans),Typeface.BOLD);
                }
            }

            // A null, "null" or empty displayName shows the number instead and starts
            // ContactLookupTask, which later replaces it with the local contact name if the row
            // still shows that number.
            if (cursor.isNull(cursor.getColumnIndex("displayName"))
                    || "null".equals(cursor.getString(cursor.getColumnIndex("displayName")))
                    || cursor.getString(cursor.getColumnIndex(
                            "displayName")).length() < 1) {
                String number = cursor.getString(cursor.getColumnIndex("number"));

                holder.callerNameView.setText(number);
                holder.callerNameView.setVisibility(View.VISIBLE);
                holder.callerTypeView.setText("");

                ContactLookupTask task = new ContactLookupTask(context, holder, info);
                task.execute(new String[] { number });

                info.displayName = cursor.getString( cursor.getColumnIndex("number"));

            } else {
                holder.callerNameView.setText(cursor.getString(cursor.getColumnIndex("displayName")));
                info.displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                holder.callerNameView.setVisibility(View.VISIBLE);

                String number = cursor.getString(cursor.getColumnIndex("number"));

                if (!TextUtils.isEmpty(number)) {
                    holder.callerTypeView.setText(number);
                } else {
                    holder.callerTypeView.setText("");
                }
            }

            // The number set here is what the call, transfer and callback actions use.
            info.number = cursor.getString(cursor.getColumnIndex("number"));

            if (info.number != null
                    && info.number.length() != 0) {
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                // Recordings and voicemails are always playable even if they
                // don't have a number
                if (HistoryType.RECORDING.name().equals(
                        cursor.getString(cursor.getColumnIndex("itemType")))

                        || HistoryType.VOICEMAIL.name().equals(
                                cursor.getString(cursor.getColumnIndex(
                                        "itemType")))) {

                    holder.actionButton.setVisibility(View.VISIBLE);
                } else if (!HistoryType.FAX.name().equals(
                        cursor.getString(cursor.getColumnIndex(
                                "itemType")))) {
                    // Faxes keep the button as it is
                    holder.actionButton.setVisibility(View.INVISIBLE);
                }
            }

            // Presence icon: R.drawable.nothing without an act_id; otherwise in-call comes first,
            // then avail "0" red and avail "1" green, and for any other avail value the user
            // activity looked up by act_id decides. A SessionException from that lookup is only
            // printed.
            if (cursor.isNull(
                            cursor.getColumnIndex("act_id"))
                    || "null".equals(
                            cursor.getString(cursor.getColumnIndex(
                                    "act_id")))) {
                holder.callerNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nothing, 0,
                        0, 0);
            } else {

                if ("1".equals(cursor.getString(
                        cursor.getColumnIndex("incall")))) {
                    holder.callerNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_line_state, 0,
                            0, 0);
                } else if ("0".equals(cursor.getString(cursor.getColumnIndex(
                        "avail")))) {
                    holder.callerNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0,
                            0, 0);
                } else if ("1".equals(cursor.getString(cursor.getColumnIndex(
                        "avail")))) {
                    holder.callerNameView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_presence_green, 0, 0, 0);
                } else {
                    try {

                        UserActivity userActivity = UserConfigManager
                                .getInstance()
                                .getActivity(
                                        cursor.getString(cursor
                                                .getColumnIndex("act_id")));
                        if (userActivity != null) {
                            if (userActivity.isActive()) {
                                holder.callerNameView
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                R.drawable.ic_presence_green, 0, 0, 0);
                            } else {
                                holder.callerNameView
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                R.drawable.ic_presence_red, 0, 0, 0);
                            }

                        }
                    } catch (SessionException e) {
                        e.printStackTrace();
                    }
                }

            }

            
            // startTime is formatted relative to now by CommonUtils.
            holder.callTimeView.setText(CommonUtils.formatRelativeTime(cursor.getString(cursor.getColumnIndex("startTime"))));
            // The data4 column supplies the media URL that the play listeners load.
            if (cursor.getString(cursor.getColumnIndex("data4"))
                    != null) {
                info.mediaUrl = cursor
                        .getString(cursor.getColumnIndex("data4"));
            }

            // contactId also drives the presence refresh below; when a refresh completes,
            // observers of the communication history URI are notified so they can reload.
            info.contactId = cursor.getString(cursor.getColumnIndex("contactId"));

            // Update the presence here

            ContactPresenceManager.getInstance().refreshIfStale(info.contactId, context.getApplicationContext(),
                    new ContactCallback() {            
                        @Override
                        public void onRefreshed() {
                            context.getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
                        }
                        
                        @Override
                        public void onRefreshFailed() {
                        }
                    });

            // caps is a text list searched by substring: MESSAGE sets canMessage and SMS sets
            // canSms, and a null column clears both.
            if (cursor.getString(cursor.getColumnIndex("caps")) != null) {

                String capsList = (String) cursor.getString(cursor
                        .getColumnIndex("caps"));
                if (capsList.contains("MESSAGE")) {
                    info.canMessage = true;
                } else {
                    info.canMessage = false;
                }
                if (capsList.contains("SMS")) {
                    info.canSms = true;
                } else {
                    info.canSms = false;
                }
            } else {
                info.canMessage = false;
                info.canSms = false;
            }

            // The license comes from collaboration = "1"; the full and partial flags then come
            // from FULL_COLLABORATION and PARTIAL_COLLABORATION in caps.
            if (!cursor.isNull(cursor.getColumnIndex(
                            "collaboration"))
                    && "1".equals(
                            cursor.getString(cursor.getColumnIndex(
                                    "collaboration")))) {
                info.licenseCollaboration = true;

                if (!cursor.isNull(
                        cursor.getColumnIndex("caps"))
                        && cursor.getString(cursor
                                .getColumnIndex("caps"))
                                .contains("FULL_COLLABORATION")) {
                    info.fullCollaboration = true;
                }
                if (!cursor.isNull(
                        cursor.getColumnIndex("caps"))
                        && cursor.getString(cursor
                                .getColumnIndex("caps"))
                                .contains("PARTIAL_COLLABORATION")) {
                    info.partialCollaboration = true;
                }
            } else {
                info.fullCollaboration = false;
                info.fullCollaboration = false;
                info.partialCollaboration = false;
            }

            if(isSwiped(cursor.getPosition())) {
                // The position is captured for the undo and delete handlers; undo clears every
                // mark, not just this row's, and rebinds this row.
                final int position = cursor.getPosition();
                
                

                setSwipeState(holder, true);

                holder.itemView.findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallHistoryFragment.this.adapter.swipedPositions.clear();
                        CallHistoryFragment.this.adapter.notifyItemChanged(position);
                    }
                });

                holder.itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallHistoryFragment.this.adapter.deleteItem(position, (CallLogItemInfo) holder.itemView.getTag(R.id.TAG_INFO));
                    }
                });

                // Both buttons dim to half alpha while pressed and return false so their click
                // listeners still fire.
                holder.itemView.findViewById(R.id.undo).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                holder.itemView.findViewById(R.id.undo).setAlpha(0.5f);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                holder.itemView.findViewById(R.id.undo).setAlpha(1.0f);
                                break;
                        }

                        return false;
                    }
                });

                holder.itemView.findViewById(R.id.delete).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                holder.itemView.findViewById(R.id.delete).setAlpha(0.5f);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                holder.itemView.findViewById(R.id.delete).setAlpha(1.0f);
                                break;
                        }

                        return false;
                    }
                });
            }
        }

        /**
         * true replaces the row with the red swipe_delete_layout, hiding the texts, button,
         * divider and media bar, and pauses any playback; false restores the regular row but
         * leaves the media bar to bindCallItem.
         */
        private void setSwipeState(final CallHistoryViewHolder holder, boolean state) {
            if (state) {
                //Show swiped layout
                holder.itemView.setBackground(new ColorDrawable(ContextCompat.getColor(CallHistoryFragment.this.getActivity(), R.color.text_color_red)));
                holder.actionButton.setVisibility(View.GONE);
                holder.callerNameView.setVisibility(View.GONE);
                holder.callTimeView.setVisibility(View.GONE);
                holder.callerTypeView.setVisibility(View.GONE);

                if(CallHistoryFragment.this.mediaPlayer != null && CallHistoryFragment.this.mediaPlayer.isPlaying()) {
                    CallHistoryFragment.this.mediaPlayer.pause();  
                }
                
                holder.itemView.findViewById(R.id.media_bar).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.divider1).setVisibility(View.GONE);

                holder.itemView.findViewById(R.id.swipe_delete_layout).setVisibility(View.VISIBLE);
            } else {
                // Show regular layout
                holder.itemView.setBackground(CallHistoryFragment.this.getResources().getDrawable(R.drawable.evrizo_theme_contactlist_selector));
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.callerNameView.setVisibility(View.VISIBLE);
                holder.callTimeView.setVisibility(View.VISIBLE);
                holder.callerTypeView.setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.divider1).setVisibility(View.VISIBLE);

                holder.itemView.findViewById(R.id.swipe_delete_layout).setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The footer position comes from CursorRecyclerAdapter, which getItemCount enables
            // through setFooterEnabled.
            if (position == super.getFooterPosition() ) {
                // This is where we'll add footer.
                return footerViewType;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // Adds one row for the footer when there is data. Example: 49 cursor rows give 50
            // items; an empty cursor gives 0 and disables the footer, so only the empty view
            // shows.
            int rowCount = super.getItemCount();
            // Add extra view to show the footer view
            if (rowCount > 0) {
                super.setFooterEnabled(true);
                return rowCount + 1;
            } else {
                super.setFooterEnabled(false);
                return rowCount;
            }
        }

        /**
         * A null or unknown type falls back to 0, the incoming-call index.
         */
        private int getItemTypeIndex(final Cursor cursor) {
            String itemType = cursor.getString(cursor
                    .getColumnIndex("itemType"));
            if (HistoryType.INCOMING_CALL.name().equals(itemType)) {
                return 0;
            }
            if (HistoryType.OUTGOING_CALL.name().equals(itemType)) {
                return 1;
            }

            if (HistoryType.MISSED_CALL.name().equals(itemType)) {
                return 2;
            }
            if (HistoryType.VOICEMAIL.name().equals(itemType)) {
                return 3;
            }
            if (HistoryType.RECORDING.name().equals(itemType)) {
                return 4;
            }
            if (HistoryType.FAX.name().equals(itemType)) {
                return 5;
            }

            return 0;
        }

        /**
         * Only voicemails and recordings are checked: their data5 column goes through
         * Boolean.parseBoolean, so only "true" in any case gives true, and an empty or null value
         * counts as not playable. Every other type counts as playable.
         */
        private boolean hasValidMedia(Cursor cursor, CallLogItemInfo info) {
            boolean readable = true;

            if (HistoryType.VOICEMAIL.name().equals(info.itemType)
                    || HistoryType.RECORDING.name().equals(info.itemType)) {
                String playable = cursor.getString(cursor.getColumnIndex(
                        "data5"));

                if (!TextUtils.isEmpty(playable)) {
                    return Boolean.parseBoolean(playable);
                } else {
                    readable = false;
                }
            }
            return readable;
        }

    }

    /**
     * Looks up the local contact for a number on a background thread and, back on the UI thread,
     * puts the name into the row if the row still shows that number, since the holder may have
     * been rebound to another item meanwhile.
     */
    public class ContactLookupTask extends AsyncTask<String, String, String[]> {
        private Context context;
        private CallLogItemInfo info;
        private CallHistoryAdapter.CallHistoryViewHolder holder;
        private String lookupNumber;

        public ContactLookupTask(Context context, CallHistoryAdapter.CallHistoryViewHolder holder,
                CallLogItemInfo info) {
            this.context = context;
            this.holder = holder;
            this.info = info;

        }

        @Override
        protected String[] doInBackground(String... params) {

            return lookupContact(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            showName(result);

        }

        /**
         * Without contacts permission the result is just the number; with permission it is the
         * name and lookup key, the name replaced by the number when no contact matched. A
         * number-only result makes showName write the same text back and leave lookupKey alone.
         */
        protected String[] lookupContact(String... numbers) {
            String[] ret = null;
            lookupNumber = numbers[0];
            publishProgress(new String[] {
                lookupNumber
            });
            if (PermissionsHandler.getInstance().hasContactsPermissions(context)) {
                ret = queryContactName(this.context, lookupNumber);
            } else {
                ret = new String[] {
                    lookupNumber
                };
            }
            if (ret[0] == null) {
                ret[0] = lookupNumber;
            }

            return ret;

        }

        /**
         * A mismatch between the row's text and the looked-up number means the holder now shows
         * another item, so the result is dropped.
         */
        protected void showName(String[] result) {
            if (this.holder.callerNameView.getText().equals(lookupNumber)) {
                // Replace the number with the name if the row still shows it
                this.holder.callerNameView.setText(result[0]);
                this.holder.callerNameView.setVisibility(View.VISIBLE);

                if (result.length > 1) {
                    info.lookupKey = result[1];
                }

            }
        }

        /**
         * Queries the PhoneLookup filter URI with the number URL-encoded into its path and reads
         * the first match's display name and lookup key. The projection names the lookup column
         * "lookup", the same name as PhoneLookup.LOOKUP_KEY used to read it back. Both entries
         * stay null when nothing matches.
         */
        private String[] queryContactName(Context context, String phoneNumber) {

            String contactName = null;
            String contactLookup = null;
            ContentResolver cr = context.getContentResolver();

            // define the columns to return
            String[] projection = new String[] {
                    ContactsContract.PhoneLookup.DISPLAY_NAME, "lookup"
            };

            // encode the phone number and build the filter URI
            Uri contactUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

            // query time
            Cursor cursor = cr.query(contactUri, projection, null, null, null);

            // if a contact was found, get its name and lookup key
            if (cursor.moveToFirst()) {
                int nameFieldColumnIndex = cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

                contactName = cursor.getString(nameFieldColumnIndex);

                int lookupColumnIndex = cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY);

                contactLookup = cursor.getString(lookupColumnIndex);

            }

            cursor.close();
            // The entries are null if nothing was found
            return new String[] {
                    contactName, contactLookup
            };
        }
    }

    /**
     * Attached to a row's action button; the row view holding TAG_INFO is two parents up from the
     * button. Logs the call through Logger2.error and places it with the bound number and contact
     * id.
     */
    public class CallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

            CallLogItemInfo info = (CallLogItemInfo) ((View) arg0.getParent().getParent())
                    .getTag(R.id.TAG_INFO);

            Logger2.error(
                    "iButton",
                    "Call " + info.displayName);

            CallTransferManager.getInstance().placeCall2(info.number, getActivity(), info.contactId,
                null);

        }

    }

    /**
     * Used for fax rows; it only logs the display name.
     */
    public static class VoicemailLogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            CallLogItemInfo info = (CallLogItemInfo) ((View) arg0.getParent().getParent())
                    .getTag(R.id.TAG_INFO);

            Logger2.error(
                    "iButton",
                    "Voicemail " + info.displayName);

        }
    }

    /**
     * With voicemail download off, a voicemail with a callback URL opens VoiceMailCallbackActivity
     * for result, which onActivityResult answers with a sync. With download on, the media URL plus
     * the stored Ticket setting as the t query parameter is loaded into the player, or, if the
     * player already holds this item (its title equals contactKey), playback is toggled. A load
     * first starts a 100 ms AutoTransition on the list so the media bar appears animated.
     * Unplayable items are marked seen after the click.
     */
    public class VoicemailPlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Find the action button of the row
            ImageView icon = ((CallHistoryAdapter.CallHistoryViewHolder) ((View) v.getParent()
                    .getParent()).getTag(R.id.TAG_VIEW_HOLDER)).actionButton;

            CallLogItemInfo info = (CallLogItemInfo) ((View) v.getParent().getParent())
                    .getTag(R.id.TAG_INFO);

            if (!Preferences.getInstance().getBoolean( SettingKey.FeatureDownloadVoiceMail, false)) {

                if (!TextUtils.isEmpty(info.callbackUrl)) {

                    Intent intent = new Intent(getActivity(), VoiceMailCallbackActivity.class);
                    intent.putExtra("contact.id", info.contactId);
                    intent.putExtra("number", info.number);
                    intent.putExtra("callbackUrl", info.callbackUrl);
                    intent.putExtra("displayname", info.displayName);

                    CallHistoryFragment.this.startActivityForResult(intent, callbackRequestCode);
                }
            } else {
                if (!TextUtils.isEmpty(info.mediaUrl)) {
                    Uri src = Uri.parse(info.mediaUrl + "?t=" + Preferences.getInstance().getString( SettingKey.Ticket, ""));

                    if (!CallHistoryFragment.this.mediaPlayer.getTitle().equals(info.contactKey)) {
                        TransitionManager.beginDelayedTransition(recyclerView,
                                new AutoTransition().setDuration(100));

                        CallHistoryFragment.this.mediaPlayer.load(
                                src,
                                info.contactKey,
                                icon,
                                ((View) v.getParent().getParent())
                                        .findViewById(R.id.media_bar),
                                getActivity(),
                                R.drawable.ic_content_voicemail,
                                R.drawable.ic_content_pause);
                    } else {
                        CallHistoryFragment.this.mediaPlayer.togglePlayback();
                    }

                }
            }

            if (!info.playable) {
                CommunicationHistorySync.markItemSeen(getActivity(), info.contactKey);
            }
        }
    }

    /**
     * Same player handling as for voicemails, without the callback path; nothing happens when the
     * recording has no media URL, and the seen mark is only set inside that branch.
     */
    public class RecordingPlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Find the action button of the row
            ImageView icon = ((CallHistoryAdapter.CallHistoryViewHolder) ((View) v.getParent()
                    .getParent()).getTag(R.id.TAG_VIEW_HOLDER)).actionButton;

            CallLogItemInfo info = (CallLogItemInfo) ((View) v.getParent().getParent())
                    .getTag(R.id.TAG_INFO);
    
            if (!TextUtils.isEmpty(info.mediaUrl)) {

                Uri src = Uri.parse(info.mediaUrl + "?t=" + Preferences.getInstance().getString( SettingKey.Ticket, ""));
                
                
                if (!CallHistoryFragment.this.mediaPlayer.getTitle().equals(info.contactKey)) {
                    TransitionManager.beginDelayedTransition(recyclerView,
                            new AutoTransition().setDuration(100));

                    CallHistoryFragment.this.mediaPlayer.load(
                            src,
                            info.contactKey,
                            icon,
                            ((View) v.getParent().getParent())
                                    .findViewById(R.id.media_bar),
                            getActivity(),
                            R.drawable.ic_content_recording,
                            R.drawable.ic_content_pause);
                } else {
                    CallHistoryFragment.this.mediaPlayer.togglePlayback();
                }
                
                if (!info.playable) {
                    CommunicationHistorySync.markItemSeen(getActivity(), info.contactKey);
                }

            }

        }
    }

}
