/*
 * Shows the call log for one caller within distribution groups, one page at a time, fetching JSON
 * through a shared Volley queue and showing the rows in a RecyclerView. onCreateView reads the
 * fragment arguments, sets up a DistributionGroupManager from stored preferences and requests the
 * first page. The scroll listener then asks for further pages below the id of the last loaded row,
 * and the options menu switches between calls of the item's group and all calls from the caller.
 * Rows let the user edit notes and, when the V2 call log preference is on, take part in an
 * assign/in-progress/handled workflow. Every change is sent as a PUT by sendCallUpdate, and the
 * returned record replaces its row in place. Agent lists fetched for the picker are cached in
 * agentsMap, which goes back to the target fragment when this fragment is destroyed.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.groups.CallAgent;
import com.evrizo.mobile.android.groups.CallHandling;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupManager;
import com.evrizo.mobile.android.groups.DistributionGroupService;
import com.evrizo.mobile.android.rx.cache.RequestManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment state is split between the arguments read once in onCreateView, the paging flags
 * changed by the scroll listener and the responses, and the adapter's list, which the Volley
 * callbacks replace or extend on the main thread.
 */
public class GroupCallLogFragment extends BaseFragment {

    /**
     * Groups passed in by the caller; they are handed to the manager together with the preselected
     * group so that it can resolve group names and roles.
     */
    private ArrayList<DistributionGroup> groups = null;
    /**
     * Number whose calls are listed; it is also sent in every log request and shown in the menu
     * title and the header, where null or empty shows the anonymous caller label.
     */
    private String callerNumber = null;
    public TextView callCountView;
    public TextView callerIdView;
    public TextView callTypeView;
    /**
     * Stays ALL unless the "selectedItemType" argument is non-empty.
     */
    private com.evrizo.mobile.android.groups.CallRecord.CallType callTypeFilter = com.evrizo.mobile.android.groups.CallRecord.CallType.ALL;
    /**
     * Call type sent with each log request and used to pick which count the header shows; it stays
     * null when the "itemGroupLogType" argument is missing or empty.
     */
    private com.evrizo.mobile.android.groups.CallRecord.CallType logTypeFilter = null;
    private int selectedGroupId = -1;
    /**
     * Group used for requests while showAllCalls is false, and the fallback source of the header's
     * group name.
     */
    private int itemGroupId = -1;
    /**
     * Hint count from the last successful response; -1 until the first one arrives.
     */
    private int totalCount = -1;
    /**
     * When true, a successful response starts a fresh first-page load instead of updating the
     * header and paging flags.
     */
    private boolean reloadPending = false;
    /**
     * Set from the checkable menu item; true widens the request to the preselected group with
     * group filtering turned off, and makes the header ignore logTypeFilter.
     */
    private boolean showAllCalls = false;
    /**
     * Rows asked for per request, and also the threshold that decides hasMoreCalls from the
     * server's hint count.
     */
    private int pageSize = 30;
    /**
     * Cleared when the hint count is zero or fits in one page, which stops the scroll listener
     * from requesting more.
     */
    private boolean hasMoreCalls = true;
    private String preSelectedGroupName = null;
    private String groupDomain = null;
    /**
     * Group chosen before this screen opened; it is preferred for the header's group name and is
     * used as the request group when all calls are shown.
     */
    private int preSelectedGroupId = -1;
    private ArrayList<DistributionGroup.AgentDTO> agentsInGroup = null;
    private RecyclerView logList;
    private DistributionGroupManager groupsHelper = null;
    /**
     * Cache of agent lists keyed by group id, filled when a supervisor opens the assignee picker
     * and returned to the target fragment in onDestroy.
     */
    private HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>> agentsMap = new HashMap<>();
    /**
     * Guard that lets only one paging request run at a time; the scroll listener clears it and
     * both response paths set it again.
     */
    private boolean readyToLoad = true;
    private RequestQueue requestQueue;
    private LinearLayoutManager layoutManager;
    private LogAdapter adapter;
    /**
     * Scroll metrics written by the scroll listener on each downward scroll and compared to decide
     * when the end of the list is reached.
     */
    int visibleChildCount;
    int firstVisiblePosition;
    int totalItemCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The manager is created here so that it exists before onCreateView gives it connection
        // settings and group data.
        super.onCreate(savedInstanceState);

        groupsHelper = new DistributionGroupManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it, because the fragment manager adds it to the
        // container.
        View view = inflater.inflate(R.layout.group_calllog_detailed_layout, container, false);

        // The arguments bundle must be set before the view is created; every setting below is read
        // from it.
        groups = getArguments().getParcelableArrayList("groups");
        callerNumber = getArguments().getString("callerNumber", null);
        //filtered call types
        String type = getArguments().getString("selectedItemType", null);
        // A null or empty string keeps the ALL default instead of being parsed.
        if (!TextUtils.isEmpty(type))
            callTypeFilter = com.evrizo.mobile.android.groups.CallRecord.CallType.parse(type);
        // The same local is reused for the second filter, which is the one that actually shapes
        // requests and the header.
        type = getArguments().getString("itemGroupLogType", null);
        if (!TextUtils.isEmpty(type))
            logTypeFilter = com.evrizo.mobile.android.groups.CallRecord.CallType.parse(type);
        // A missing integer argument yields -1, which the rest of the code treats as "no group".
        selectedGroupId = getArguments().getInt("selectedGroupId", -1);
        itemGroupId = getArguments().getInt("itemGroupId", -1);
        preSelectedGroupName = getArguments().getString("preSelectedGroupName", null);
        groupDomain = getArguments().getString("group_domain", null);
        preSelectedGroupId = getArguments().getInt("preSelectedGroupId", -1);
        agentsInGroup = getArguments().getParcelableArrayList("agentsInGroup");
        // The caller's map becomes this fragment's agent cache, so the map sent back in onDestroy
        // includes any agents fetched here.
        agentsMap = (HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>>) getArguments().getSerializable("agentsMap");

        // Each setting falls back to an empty string when it is not stored.
        String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String phone = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");

        // Connection and own-group data must be set before loadCalls, because buildCallLogUrl and
        // the role checks used while binding rows depend on them.
        groupsHelper.setConnection(serverAddress, domain, phone, ticket);
        groupsHelper.setOwnGroup(preSelectedGroupId, groups, agentsInGroup, preSelectedGroupName);

        // Requests go on the app-wide queue from RequestManager rather than on a queue owned by
        // this fragment.
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();

        callCountView = (TextView) view.findViewById(R.id.call_count);
        callerIdView = (TextView) view.findViewById(R.id.caller_id_tv);
        callTypeView = (TextView) view.findViewById(R.id.call_type_description);

        ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.tab_title_log));

        //reset the view
        callCountView.setText("");
        callerIdView.setText("");

        logList = (RecyclerView) view.findViewById(R.id.log_items_rv);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // relayout of itself on item changes.
        logList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        logList.setLayoutManager(layoutManager);

        adapter = new LogAdapter();
        logList.setAdapter(adapter);
        // The list is registered for a context menu, but the row holders' onCreateContextMenu adds
        // no entries.
        registerForContextMenu(logList);
        logList.setItemAnimator(new DefaultItemAnimator());

        // A cursor of -1 asks for the newest page and makes the response replace the adapter's
        // list instead of appending to it.
        loadCalls(callerNumber, -1, pageSize);

        // The paging listener is attached after the first request is queued, so the first page
        // comes from this call and not from scrolling.
        setupScrollListener();

        // Needed so that onCreateOptionsMenu is called and the "all calls from" toggle appears.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Pages on downward scrolls only; upward scrolls and layout passes with dy of 0 are ignored.
     */
    private void setupScrollListener() {
        logList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The end test counts the visible children from the first visible position; for
                // example, 8 visible rows starting at position 22 of 30 give 8 + 22 = 30 >= 30, so
                // the next page is requested.
                if (dy > 0) {
                    visibleChildCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (readyToLoad && hasMoreCalls && (visibleChildCount + firstVisiblePosition >= totalItemCount)) {
                        // Cleared before the request so later scroll events do not queue the same
                        // page again. A response or an error sets it back to true.
                        readyToLoad = false;
                        // The next page is requested below the server id of the last loaded row,
                        // which requires at least one row to be loaded.
                        if (adapter.getLastItemId() != -1)
                            loadCalls(callerNumber, adapter.getLastItemId(), pageSize);
                    }
                }
            }
        });
    }

    /**
     * Receives the agent picked in AgentSelectDialog, which showAgentPicker starts with request
     * code 1000.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            DistributionGroup.AgentDTO agent = data.getParcelableExtra("selected_agent");
            if (agent != null) {
                // The adapter's getExpandedPosition returns selectedPosition, the row whose
                // receiver area was tapped, so this is the row whose assignee is being changed.
                int pos = adapter.getExpandedPosition();
                if (pos > -1) {
                    com.evrizo.mobile.android.groups.CallRecord item = adapter.getItem(pos);
                    //remove @domain from agent id
                    String agentId = agent.getAgentId();
                    // The domain part is dropped before the id goes into the URL; for example
                    // "agent7@example" becomes "agent7", and an id without "@" is kept as it is.
                    int index = agentId.indexOf("@");
                    if (index > -1) agentId = agentId.substring(0, index);

                    // Sends state INPROGRESS for the chosen agent with otherUser true, because the
                    // assignee may be someone other than the signed-in account; the returned
                    // record replaces the row at pos.
                    sendCallUpdate(null, com.evrizo.mobile.android.groups.CallRecord.HandlingState.INPROGRESS.name(), agentId, item.getItemId(), false, true, true, pos);
                }
            }
        }
    }

    /**
     * Returns the agent cache to the target fragment by calling its onActivityResult directly with
     * code 1001, so a target fragment must have been set by whoever opened this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //return the new agentsMap to parent fragment
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("agentsMap", agentsMap);
        intent.putExtras(bundle);
        getTargetFragment().onActivityResult(
                1001, Activity.RESULT_OK, intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.group_logs_detailed_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_show_all_calls);
        // The title is the localized prefix followed by the caller number, so a null number shows
        // as the text "null".
        item.setTitle(getString(R.string.all_calls_from) + " " + callerNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_show_all_calls) {
            // The item is checkable, and its checked state is flipped by hand because the menu
            // does not toggle it on a click.
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                showAllCalls = true;
            } else {
                showAllCalls = false;
            }
            // Any change in scope reloads from the newest page with cursor -1, replacing the whole
            // list.
            loadCalls(callerNumber, -1, pageSize);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and queues one GET for a page of calls; beneathItemId is the paging cursor, where -1
     * means the first page, which replaces the list, and any other id appends the rows below that
     * item.
     */
    private void loadCalls(final String numberToCall, final long beneathItemId, final int rowCount) {

        int groupId = itemGroupId;
        boolean filterOnGroup = true;
        // Showing all calls switches to the preselected group and turns group filtering off;
        // otherwise the request is limited to the item's own group.
        if (showAllCalls) {
            groupId = preSelectedGroupId;
            filterOnGroup = false;
        }

        // The URL is built from the manager's connection settings, so setConnection in
        // onCreateView must have run first.
        final String requestURL = groupsHelper.buildCallLogUrl(groupId, rowCount, beneathItemId, logTypeFilter, filterOnGroup, numberToCall);

        // The activity's indeterminate progress indicator stays on until a full response or an
        // error turns it off.
        getActivity().setProgressBarIndeterminateVisibility(true);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, requestURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Responses that arrive after the fragment left its activity are dropped, because
                // the code below needs resources and views.
                if (getActivity() == null || !isAdded())
                    return;

                // Re-arms the scroll listener as soon as a response arrives, whether or not it is
                // attached.
                readyToLoad = true;
                // The cursor captured in this request decides whether the parsed rows replace or
                // extend the list; neither adapter method notifies the view, which is done further
                // down.
                if (beneathItemId == -1) {
                    //replace
                    adapter.setItems(groupsHelper.parseCallLog(response));
                } else
                    adapter.appendItems(groupsHelper.parseCallLog(response));

                // A pending reload starts the first page again, and the header and paging flags
                // are left as they are until that response arrives.
                if (reloadPending) {
                    loadCalls(numberToCall, -1, pageSize);
                } else {
                    int callCount = 0;
                    // Per-type totals are read from the manager after this response has been
                    // parsed.
                    int answeredCount = groupsHelper.getAnsweredCount();
                    int missedCount = groupsHelper.getMissedCount();
                    int forwardedCount = groupsHelper.getForwardedCount();

                    String callTypeText = getString(R.string.all_calls);

                    String groupName = "";
                    // The preselected group's name wins; the item's group is used only when no
                    // group was preselected, and the name stays empty when neither is set.
                    if (preSelectedGroupId != -1)
                        groupName = groupsHelper.getGroupName(preSelectedGroupId);
                    else if (itemGroupId != -1) {
                        groupName = groupsHelper.getGroupName(itemGroupId);
                    }

                    if (TextUtils.isEmpty(numberToCall))
                        callerIdView.setText(getString(R.string.callerid_anonymous));
                    else
                        callerIdView.setText(numberToCall);

                    //all calls from the caller are shown unfiltered
                    com.evrizo.mobile.android.groups.CallRecord.CallType filterType = com.evrizo.mobile.android.groups.CallRecord.CallType.ALL;
                    if (!showAllCalls)
                        filterType = logTypeFilter;

                    // The header count follows the active type; for example, ALL with 5 answered,
                    // 3 missed and 2 forwarded shows "(10)", while MISSED with the same data shows
                    // "(3)".
                    switch (filterType) {
                        case ALL:
                            callCount = answeredCount + missedCount + forwardedCount;
                            // The ALL text names the group only when a group was preselected;
                            // otherwise the generic all-calls text is used.
                            if (preSelectedGroupId != -1)
                                callTypeText = getString(R.string.all_calls_for_group, groupName);
                            else
                                callTypeText = getString(R.string.all_calls);
                            break;
                        case MISSED:
                            callTypeText = getString(R.string.missed_calls_for_group, groupName);
                            callCount = missedCount;
                            break;
                        case ANSWERED:
                            callTypeText = getString(R.string.answered_calls_for_group, groupName);
                            callCount = answeredCount;
                            break;
                        case FORWARDED:
                            callTypeText = getString(R.string.forwarded_calls_for_group, groupName);
                            callCount = forwardedCount;
                            break;
                    }

                    // The count is wrapped in parentheses, giving for example "(10)".
                    callCountView.setText("(" + callCount + ")");
                    callTypeView.setText(callTypeText);

                    // A full refresh is needed here because setItems and appendItems change the
                    // list without notifying the RecyclerView.
                    adapter.notifyDataSetChanged();
                    getActivity().setProgressBarIndeterminateVisibility(false);

                    // Paging stops when the hint count is zero or fits in one page; for example,
                    // with 30 rows per page a hint of 25 sets hasMoreCalls to false and a hint of
                    // 45 sets it to true.
                    totalCount = groupsHelper.getHintCount();
                    if (totalCount == 0 || totalCount <= pageSize)
                        hasMoreCalls = false;
                    else
                        hasMoreCalls = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // readyToLoad is set before the detach check, so a failed page does not block
                // paging if the fragment is still shown or shown again.
                readyToLoad = true;
                if (getActivity() == null || !isAdded())
                    return;
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }) {
            // The GET only declares that it accepts JSON; it adds no other headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        // Volley's DefaultRetryPolicy with a 2500 ms first timeout, up to 3 retries and a backoff
        // multiplier of 2, so each timeout grows by twice itself: 2500, 7500, 22500, then 67500
        // ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 2));

        requestQueue.add(jsonRequest);
    }

    /**
     * Opens an editable note dialog for a record; on OK the note is sent through sendCallUpdate in
     * one of three forms, depending on who the record is assigned to.
     */
    private void showNoteDialog(final com.evrizo.mobile.android.groups.CallRecord record) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.presence_note_tile);
        // A plain EditText is the dialog's whole content view.
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(false);
        // Together with setSingleLine(false) this keeps the field multi-line and stops the
        // keyboard from showing an Enter action button.
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        // Notes are capped at 255 characters while typing.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        builder.setView(input);

        // An existing note is prefilled and the cursor placed at its end; an empty or missing note
        // leaves the field blank.
        CallHandling status = record.getHandledStatus();
        if (status != null) {
            String note = status.getNote();
            if (!TextUtils.isEmpty(note)) {
                input.setText(status.getNote());
                input.setSelection(note.length());
            }
        }

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String note = input.getText().toString();
                // When the signed-in account is the assignee, only the note is sent, with no
                // state, under the account from the manager and with otherUser false.
                if (groupsHelper.isHandledByMe(record)) {
                    sendCallUpdate(note, null, groupsHelper.getAccount(), record.getItemId(), true, false, false, adapter.getExpandedPosition());
                } else {
                    CallHandling handlingStatus = record.getHandledStatus();
                    // A record with no handling status sends nothing when OK is pressed.
                    if (handlingStatus != null) {
                        CallAgent agent = handlingStatus.getAgent();
                        String agentId = "";
                        if (agent != null) {
                            agentId = agent.getId();
                            //remove @domain
                            int index = agentId.indexOf("@");
                            if (index > -1)
                                agentId = agentId.substring(0, index);
                        }
                        // An empty agentId also covers a handling status whose agent is null.
                        if (TextUtils.isEmpty(agentId)) {
                            //no assignee: use own account and keep the call unhandled with the note
                            String account = groupsHelper.getAccount();
                            int index = account.indexOf("@");
                            if (index > -1)
                                account = account.substring(0, index);

                            sendCallUpdate(note, com.evrizo.mobile.android.groups.CallRecord.HandlingState.UNHANDLED.name(), account, record.getItemId(), true, true, true, adapter.getExpandedPosition());
                        } else
                            sendCallUpdate(note, null, agentId, record.getItemId(), true, false, true, adapter.getExpandedPosition());
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // The dialog is created, not just built, so that its window exists and the keyboard can be
        // asked to open with it.
        final AlertDialog d = builder.create();
        d.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();
    }

    /**
     * Sends one PUT for a call record: data is the note text, field a HandlingState name, value
     * the agent id placed in the URL, isNote and toMe choose which payload keys are set, otherUser
     * is passed to the URL builder, and position is the row to replace with the server's answer.
     */
    private void sendCallUpdate(String data, String field, String value, long itemId, final boolean isNote, final boolean toMe, boolean otherUser, final int position) {

        String requestURL = groupsHelper.buildAgentCallLogUrl(itemId, value, otherUser);

        Map<String, String> payload = new HashMap<>();
        //set state followed by the agent
        if (toMe) {
            payload.put("state", field);
        }
        if (isNote) {
            payload.put("note", data);
        }
        // The payload map becomes the JSON body of the PUT.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, requestURL, new JSONObject(payload), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is parsed into a full record; when parsing yields null, the row
                // keeps its old data.
                com.evrizo.mobile.android.groups.CallRecord updatedRecord = groupsHelper.parseCallLogItem(response);
                if (updatedRecord != null) {
                    // replaceItem ignores positions outside the list, so a row index captured
                    // before the list was reloaded or shortened cannot throw here.
                    adapter.replaceItem(position, updatedRecord);
                    adapter.notifyItemChanged(position);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A note failure shows the note toast; a state failure without a note shows the
                // agent toast; any other failure shows nothing.
                if (getActivity() != null) {
                    if (isNote) {
                        Toast.makeText(getActivity(), R.string.failed_to_set_note, Toast.LENGTH_SHORT).show();
                    } else if (toMe) {
                        Toast.makeText(getActivity(), R.string.failed_to_set_agent, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            // The PUT declares a UTF-8 JSON body and asks for JSON back.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Holds the loaded CallRecords in server order, plus two row indexes: expandedPosition, the
     * row whose note shows all its lines, and selectedPosition, the row a dialog or the agent
     * picker acts on.
     */
    private class LogAdapter extends RecyclerView.Adapter {

        ArrayList<com.evrizo.mobile.android.groups.CallRecord> items;
        /**
         * Set to -1 when no row is expanded.
         */
        int expandedPosition = -1;
        int selectedPosition = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder is a LogItemViewHolder, because createItemView is the only factory and
            // the adapter has a single view type.
            bindItemView((LogItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public LogItemViewHolder createItemView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.groups_calllog_detailed_item, parent, false);
            return new LogItemViewHolder(v);
        }

        public void bindItemView(final LogItemViewHolder logItemHolder, final int pos) {

            // The expanded row shows the whole note; every other row is limited to 2 lines, so a
            // recycled holder does not keep another row's expansion.
            if (expandedPosition == pos)
                logItemHolder.noteDetailedText.setMaxLines(Integer.MAX_VALUE);
            else
                logItemHolder.noteDetailedText.setMaxLines(2);

            logItemHolder.bindCall(items.get(pos));
            // The holder records its adapter index so that its click handlers can address the row
            // later.
            logItemHolder.position = pos;
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the item id; the server id used for paging comes from
            // getLastItemId instead.
            return position;
        }

        @Override
        public int getItemCount() {

            // Reports 0 until the first response has set the list.
            if (items == null)
                return 0;
            else
                return items.size();
        }

        public void setItems(ArrayList<com.evrizo.mobile.android.groups.CallRecord> logs) {
            // Takes the parsed list by reference and does not notify; loadCalls refreshes the view
            // after calling this.
            items = logs;
        }

        public void appendItems(ArrayList<com.evrizo.mobile.android.groups.CallRecord> logs) {
            // Adds the next page at the end and does not notify; the caller refreshes the view.
            items.addAll(logs);
        }

        /**
         * Supplies the server id of the last row as the paging cursor, or -1 when nothing is
         * loaded, which the scroll listener treats as "do not request".
         */
        public long getLastItemId() {
            if (items != null && items.size() > 0)
                return items.get(items.size() - 1).getItemId();
            return -1;
        }

        /**
         * Returns null for a null list or a position at or past the end.
         */
        public com.evrizo.mobile.android.groups.CallRecord getItem(int position) {

            if (items != null && items.size() > position)
                return items.get(position);
            else
                return null;
        }

        /**
         * Out-of-range positions are ignored, so an update answer for a row that is gone changes
         * nothing.
         */
        public void replaceItem(int position, com.evrizo.mobile.android.groups.CallRecord updatedItem) {

            if (position < 0 || position >= items.size())
                return;

            com.evrizo.mobile.android.groups.CallRecord item = items.get(position);
            //keep the previous item's call metadata
            if (item != null)
                updatedItem.setCallMetaData(item.getCallMetaData());

            // Replaces the row in place; the caller notifies only that position.
            items.set(position, updatedItem);
        }

        /**
         * Returns selectedPosition, the row last picked for a note or assignment action, not the
         * row whose note is expanded.
         */
        public int getExpandedPosition() {
            return selectedPosition;
        }

        public void setExpandedPosition(int position) {
            expandedPosition = position;
        }
    }

    /**
     * One call row: it shows the call's type, time, durations, receiver and note, and it handles
     * row and receiver taps, popup menu choices, the press effect on the call area and the note
     * expand toggle.
     */
    private class LogItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnCreateContextMenuListener, View.OnTouchListener {

        public View callLayout;
        public TextView groupText;
        public RelativeLayout receiverLayout;
        public TextView receiverText;
        public TextView callTimeView;
        public TextView queueTimeView;
        public TextView callTimeText;
        public TextView diversionNumberText;
        public TextView metadataText;
        public TextView colonSeparator;
        public ImageView forwardScheduleImage;
        public View oldMetadataText;
        public View callerGroupConnector;
        public View groupReceiverConnector;
        public View groupReceiverConnector1;
        public View callIconLayout;
        public ImageView availableToPickIcon;
        //item that is bound to this viewholder
        private com.evrizo.mobile.android.groups.CallRecord item;
        public View noteLayout;
        public TextView noteDetailedText;
        public ImageView noteIcon;
        public ImageView pencilIcon;
        /**
         * Adapter index set in bindItemView; -1 until the holder is first bound.
         */
        int position = -1;

        public LogItemViewHolder(View itemView) {
            super(itemView);

            // Clicks on the row itself reach the default branch of onClick, which toggles note
            // expansion.
            itemView.setTag(this);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);

            groupText = (TextView) itemView.findViewById(R.id.group_tv);
            receiverText = (TextView) itemView.findViewById(R.id.receiver_tv);
            groupReceiverConnector = itemView.findViewById(R.id.group_receiver_connector);
            callIconLayout = itemView.findViewById(R.id.call_icon_layout);
            callLayout = itemView.findViewById(R.id.call_layout);
            callTimeView = (TextView) itemView.findViewById(R.id.call_time);
            queueTimeView = (TextView) itemView.findViewById(R.id.queue_time_tv);
            callTimeText = (TextView) itemView.findViewById(R.id.call_time_tv);
            diversionNumberText = (TextView) itemView.findViewById(R.id.diversion_number_tv);
            metadataText = (TextView) itemView.findViewById(R.id.metadata_tv);
            colonSeparator = (TextView) itemView.findViewById(R.id.colonSeparator);
            forwardScheduleImage = (ImageView) itemView.findViewById(R.id.forward_schedule_image);
            oldMetadataText = itemView.findViewById(R.id.old_metadata_tv);
            callerGroupConnector = itemView.findViewById(R.id.caller_group_connector1);
            groupReceiverConnector1 = itemView.findViewById(R.id.group_receiver_connector1);

            noteLayout = itemView.findViewById(R.id.note_layout);
            noteDetailedText = (TextView) itemView.findViewById(R.id.note_detailed);
            pencilIcon = (ImageView) itemView.findViewById(R.id.pencil_icon);
            receiverLayout = (RelativeLayout) itemView.findViewById(R.id.receiver_layout);
            availableToPickIcon = (ImageView) itemView.findViewById(R.id.available_to_pick_icon);
            noteIcon = (ImageView) itemView.findViewById(R.id.note_icon);

            // The pencil, the note text, the receiver area and the call area each have their own
            // branch in onClick.
            pencilIcon.setOnClickListener(this);
            noteDetailedText.setOnClickListener(this);
            receiverLayout.setOnClickListener(this);
            callLayout.setOnClickListener(this);
            // The touch listener only dims the call area while it is pressed and lets the click go
            // through.
            callLayout.setOnTouchListener(this);
        }

        /**
         * Fills the row from a record; the type switch picks the icon colour and the
         * forwarded-time mode, and later steps fill times, durations, diversion, metadata and the
         * note section.
         */
        public void bindCall(com.evrizo.mobile.android.groups.CallRecord data) {

            // The record must be stored before resetViews, which reads it to fill the receiver
            // area.
            item = data;

            //show the group name on the left in parentheses
            groupText.setText(groupsHelper.getGroupName(item.getGroupId()));

            resetViews();
            // The note row starts hidden and is shown only for answered and missed calls while the
            // V2 preference is on.
            noteLayout.setVisibility(View.GONE);

            boolean forwardedTime = false;

            Drawable img = null;
            switch (item.getItemType()) {
                case ANSWERED:

                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_green);

                    //the note row is shown only with the V2 call log feature
                    if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
                        noteLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case MISSED:
                    if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
                        noteLayout.setVisibility(View.VISIBLE);
                    }
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_red);
                    break;
                case FORWARDED:
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_yellow);

                    // Calls forwarded because the queue was closed or by night mode swap the
                    // timing fields for an icon; other reasons, or no reason, keep the normal
                    // timing layout.
                    if (item.getForwardReason() != null) {
                        switch (item.getForwardReason()) {
                            case QUEUE_CLOSED:
                                forwardedTime = true;
                                img = ContextCompat.getDrawable(getActivity(), R.drawable.ic_content_fwdclosed);
                                break;
                            case NIGHTMODE:
                                forwardedTime = true;
                                img = ContextCompat.getDrawable(getActivity(), R.drawable.ic_content_fwdschedule);
                                break;
                        }
                    }
                    break;
            }

            // In forwarded-time mode the timing views are GONE, so they take no space; otherwise
            // they are VISIBLE or INVISIBLE and keep their place in the row.
            if (forwardedTime) {
                oldMetadataText.setVisibility(View.GONE);
                callerGroupConnector.setVisibility(View.GONE);
                groupReceiverConnector1.setVisibility(View.GONE);
                callTimeText.setVisibility(View.GONE);
                queueTimeView.setVisibility(View.GONE);
                forwardScheduleImage.setVisibility(View.VISIBLE);
                forwardScheduleImage.setImageDrawable(img);
            } else {
                oldMetadataText.setVisibility(View.INVISIBLE);
                callerGroupConnector.setVisibility(View.INVISIBLE);
                groupReceiverConnector1.setVisibility(View.INVISIBLE);
                callTimeText.setVisibility(View.VISIBLE);
                queueTimeView.setVisibility(View.VISIBLE);
                forwardScheduleImage.setVisibility(View.GONE);
            }

            // The calendar is cleared and then set from the UTC start time parsed by CommonUtils.
            Calendar cal = Calendar.getInstance();
            cal.clear();
            Date start = CommonUtils.parseUtcDateTime(item.getStartTime());
            cal.setTime(start);

            // Calls from today show a clock time; older calls show relative text built from the
            // raw start time.
            if (DateUtils.isToday(cal.getTimeInMillis())) {
                callTimeView.setText(CommonUtils.formatTime(cal.getTime(), getActivity()));
            } else {
                String relTime = CommonUtils.formatRelativeTime(item.getStartTime());
                callTimeView.setText(relTime);
            }

            //show the call duration depending on the call type, if call duration is 0 (for unanswered calls or missing values) don't show the time
            if (!forwardedTime) {
                // A zero queue or call duration hides its field with INVISIBLE, so the columns
                // stay aligned across rows.
                if (item.getQueueDuration() == 0)
                    queueTimeView.setVisibility(View.INVISIBLE);
                else {
                    queueTimeView.setVisibility(View.VISIBLE);
                    String formattedQueueTime = CommonUtils.formatDuration(item.getQueueDuration());
                    queueTimeView.setText(formattedQueueTime);
                }

                if (item.getCallDuration() == 0)
                    callTimeText.setVisibility(View.INVISIBLE);
                else {
                    callTimeText.setVisibility(View.VISIBLE);
                    String formattedTime = CommonUtils.formatDuration(item.getCallDuration());
                    callTimeText.setText(formattedTime);
                }
            }

            // The colon is shown only when both the diversion number and the metadata are
            // non-empty; either one missing hides it.
            colonSeparator.setVisibility(View.VISIBLE);
            //show/hide diveron number
            if (!TextUtils.isEmpty(item.getDiversionNumber())) {
                diversionNumberText.setVisibility(View.VISIBLE);
                diversionNumberText.setText(item.getDiversionNumber());
            } else {
                diversionNumberText.setVisibility(View.GONE);
                colonSeparator.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getCallMetaData())) {
                metadataText.setVisibility(View.VISIBLE);
                metadataText.setText(item.getCallMetaData());
            } else {
                metadataText.setVisibility(View.GONE);
                colonSeparator.setVisibility(View.GONE);
            }

            // Permissions for the note are checked only when the note row was made visible above.
            if (noteLayout.getVisibility() == View.VISIBLE) {
                boolean isSupervisor = groupsHelper.isSupervisor(item.getGroupId());
                boolean isAgent = groupsHelper.isHandledByMe(item);
                String note = "";
                boolean isUnhandled = false;
                if (item.getHandledStatus() != null) {
                    if (!TextUtils.isEmpty(item.getHandledStatus().getNote())) {
                        note = item.getHandledStatus().getNote();
                    }
                    // A record counts as unhandled only when it has a handling status whose state
                    // is UNHANDLED.
                    isUnhandled = item.getHandledStatus().getState() == com.evrizo.mobile.android.groups.CallRecord.HandlingState.UNHANDLED;
                }

                boolean hasPermission = false;

                // Answered calls can always be edited; other types need the user to be a group
                // supervisor or the assignee, or the call to be unhandled.
                if (item.getItemType() == com.evrizo.mobile.android.groups.CallRecord.CallType.ANSWERED) {
                    pencilIcon.setVisibility(View.VISIBLE);
                    hasPermission = true;
                } else if (isSupervisor || isAgent || isUnhandled) {
                    pencilIcon.setVisibility(View.VISIBLE);
                    hasPermission = true;
                } else {
                    pencilIcon.setVisibility(View.INVISIBLE);
                }

                noteDetailedText.setText(note);

                // An empty note dims the icon to 70% and lets the note text open the dialog only
                // for users allowed to edit; a note with text is shown at full opacity and its
                // text is not clickable.
                if (TextUtils.isEmpty(note)) {
                    //dim the note icon when there is no note
                    if (hasPermission)
                        noteDetailedText.setClickable(true);
                    else
                        noteDetailedText.setClickable(false);
                    noteIcon.setAlpha(0.7f);
                } else {
                    noteDetailedText.setClickable(false);
                    noteIcon.setAlpha(1f);
                }
            }
        }

        /**
         * Hides and resets the receiver area to a default look, then fills it from the record:
         * missed calls by handling state, forwarded calls by the forward target and answered calls
         * by the answering agent.
         */
        private void resetViews() {
            groupReceiverConnector.setVisibility(View.INVISIBLE);
            receiverText.setVisibility(View.INVISIBLE);
            receiverText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            availableToPickIcon.setVisibility(View.INVISIBLE);
            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
            receiverLayout.setVisibility(View.INVISIBLE);

            //might be forwarded/missed/not_handled and already handled
            com.evrizo.mobile.android.groups.CallRecord c = item;

            // Only missed calls can be tapped in the receiver area, and only while the V2
            // preference is on.
            if (c.getItemType() == com.evrizo.mobile.android.groups.CallRecord.CallType.MISSED) {

                if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false))
                    receiverLayout.setClickable(true);
                else
                    receiverLayout.setClickable(false);

                CallHandling handled = c.getHandledStatus();
                if (handled != null) {
                    CallAgent agent = handled.getAgent();
                    String agentLabel = "";

                    if (agent != null) {
                        // The agent's name is shown, or its number when the name is null.
                        if (agent.getName() == null)
                            agentLabel = agent.getNumber();
                        else
                            agentLabel = agent.getName();
                    }

                    // HANDLED shows the agent on a solid background; UNHANDLED shows the pick icon
                    // on a hollow background without a name; INPROGRESS shows the agent in gray
                    // text on a hollow background. A missed call with no handling status keeps
                    // everything hidden.
                    switch (handled.getState()) {
                        case HANDLED:
                            receiverText.setVisibility(View.VISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableToPickIcon.setVisibility(View.INVISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
                            receiverText.setText(agentLabel);
                            break;
                        case UNHANDLED:
                            receiverText.setVisibility(View.INVISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableToPickIcon.setVisibility(View.VISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
                            receiverLayout.setTag("");
                            break;
                        case INPROGRESS:
                            receiverText.setVisibility(View.VISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableToPickIcon.setVisibility(View.INVISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
                            receiverText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_evrizo_gray));
                            receiverText.setText(agentLabel);
                            break;
                    }
                }

            } else {
                // Answered and forwarded rows have no receiver actions.
                receiverLayout.setClickable(false);
                // for call type answered and forwarded
                String agentLabel = null;
                // Forwarded calls label the forward target, and answered calls label the agent who
                // answered.
                if (c.getItemType() == com.evrizo.mobile.android.groups.CallRecord.CallType.FORWARDED) {

                    CallAgent agent = c.getForwardedTo();
                    if (agent != null) {
                        if (agent.getName() == null)
                            agentLabel = agent.getNumber();
                        else
                            agentLabel = agent.getName();
                    }
                } else {
                    CallAgent agent = c.getAgent();
                    if (agent != null) {
                        if (agent.getName() == null)
                            agentLabel = agent.getNumber();
                        else
                            agentLabel = agent.getName();
                    }
                }

                // Without a label the connector and the receiver area stay hidden.
                if (TextUtils.isEmpty(agentLabel)) {
                    groupReceiverConnector.setVisibility(View.INVISIBLE);
                    receiverText.setVisibility(View.INVISIBLE);
                    receiverLayout.setVisibility(View.INVISIBLE);
                } else {
                    receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
                    receiverLayout.setVisibility(View.VISIBLE);
                    groupReceiverConnector.setVisibility(View.VISIBLE);
                    receiverText.setVisibility(View.VISIBLE);
                    receiverText.setText(agentLabel);
                }
            }
        }

        @Override
        public void onClick(View v) {

            // Each tapped view is handled by its own case; taps on the row itself fall to the
            // default case.
            switch (v.getId()) {

                case R.id.receiver_layout:

                    if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
                        // The row is recorded so that the agent picker's result in
                        // onActivityResult can find it.
                        adapter.selectedPosition = position;
                        boolean assignedToMe = groupsHelper.isHandledByMe(item);

                        boolean hasPermission = false;
                        // Only missed calls have handling actions; an unhandled call can be acted
                        // on by anyone, while a handled or in-progress call needs a supervisor or
                        // the assignee.
                        if (item.getItemType() == com.evrizo.mobile.android.groups.CallRecord.CallType.MISSED) {
                            CallHandling handling = item.getHandledStatus();
                            if (handling != null) {
                                switch (handling.getState()) {
                                    case UNHANDLED:
                                        hasPermission = true;
                                        break;
                                    case HANDLED:
                                        //users assigned to can change the state
                                        if (groupsHelper.isSupervisor(item.getGroupId()) || assignedToMe)
                                            hasPermission = true;
                                        break;
                                    case INPROGRESS:
                                        //supervisor or assignee can change the state of inprogress item
                                        if (groupsHelper.isHandledByMe(item) || groupsHelper.isSupervisor(item.getGroupId()))
                                            hasPermission = true;
                                        break;
                                }
                            }
                            if (hasPermission) {
                                ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenuTheme);
                                PopupMenu menu = new PopupMenu(wrapper, v);
                                boolean isAgent = groupsHelper.isAgent(item.getGroupId());
                                boolean isSupervisor = groupsHelper.isSupervisor(item.getGroupId());

                                MenuItem unassignItem = null;
                                MenuItem handleItem = null;
                                // Choices by state: HANDLED offers unassign to the assigned agent
                                // or a supervisor; UNHANDLED offers assign-to-me to agents and
                                // change-assignee to supervisors; INPROGRESS offers unassign and
                                // handled to the assigned agent, and those plus change-assignee to
                                // supervisors.
                                switch (handling.getState()) {
                                    case HANDLED:
                                        //unassign
                                        if (isAgent && assignedToMe || isSupervisor)
                                            menu.getMenu().add(Menu.NONE, 105, 0, R.string.unassign);
                                        break;
                                    case UNHANDLED:
                                        if (isAgent)
                                            menu.getMenu().add(Menu.NONE, 104, 0, R.string.assign_to_me);
                                        if (isSupervisor)
                                            menu.getMenu().add(Menu.NONE, 107, 0, R.string.change_assignee);
                                        break;
                                    case INPROGRESS:
                                        if (isAgent && assignedToMe) {
                                            unassignItem = menu.getMenu().add(Menu.NONE, 105, 0, R.string.unassign);
                                            handleItem = menu.getMenu().add(Menu.NONE, 108, 0, R.string.handled);
                                        }
                                        if (isSupervisor) {
                                            // The null checks stop unassign and handled from being
                                            // added twice when the user is both the assigned agent
                                            // and a supervisor.
                                            if (unassignItem == null)
                                                unassignItem = menu.getMenu().add(Menu.NONE, 105, 0, R.string.unassign);
                                            if (handleItem == null)
                                                handleItem = menu.getMenu().add(Menu.NONE, 108, 0, R.string.handled);

                                            menu.getMenu().add(Menu.NONE, 107, 0, R.string.change_assignee);
                                        }
                                        break;
                                }
                                // Cancel is always added; its id has no case in onMenuItemClick,
                                // so picking it only closes the menu.
                                menu.getMenu().add(Menu.NONE, 106, 0, R.string.button_cancel);
                                menu.setOnMenuItemClickListener(this);
                                menu.show();
                            }
                        }
                    }
                    break;
                case R.id.call_layout:

                    // With the V2 preference on, opening a call the agent may take first marks it
                    // in progress for the signed-in account; the number is opened in every case,
                    // without waiting for the request.
                    if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
                        //mark in progress
                        if (groupsHelper.isOpenForAgent(item)) {
                            sendCallUpdate(null, com.evrizo.mobile.android.groups.CallRecord.HandlingState.INPROGRESS.name(), groupsHelper.getAccount(), item.getItemId(), false, true, false, position);
                        }
                    }

                    groupsHelper.openNumber((AppCompatActivity) getActivity(), item.getCallerNumber());

                    break;
                case R.id.pencil_icon:
                    // The pencil and the note text both record the row and open the same note
                    // dialog.
                    adapter.selectedPosition = position;
                    showNoteDialog(item);
                    break;
                case R.id.note_detailed:
                    adapter.selectedPosition = position;
                    showNoteDialog(item);
                    break;
                default:

                    // A row tap toggles the note between 1 line and all lines only when the note
                    // row is visible.
                    if (noteLayout.getVisibility() == View.VISIBLE) {
                        noteDetailedText.setMaxLines(noteDetailedText.getMaxLines() == 1 ? Integer.MAX_VALUE : 1);
                        //if expanded position was set before, take it back to reduce size
                        if (position == adapter.expandedPosition)
                            adapter.setExpandedPosition(-1);
                        else {
                            adapter.notifyItemChanged(adapter.expandedPosition);
                            adapter.setExpandedPosition(position);
                        }
                        adapter.notifyItemChanged(position);
                    }

                    break;
            }
        }

        /**
         * Carries out popup choices only while the V2 preference is on; every state change goes
         * through sendCallUpdate with the row index captured in this holder.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
                switch (item.getItemId()) {

                    // Assign to me: sends INPROGRESS under the signed-in account.
                    case 104:
                        sendCallUpdate(null, com.evrizo.mobile.android.groups.CallRecord.HandlingState.INPROGRESS.name(), groupsHelper.getAccount(), this.item.getItemId(), false, true, false, position);
                        break;
                    // Unassign: sends UNHANDLED under the signed-in account.
                    case 105:
                        sendCallUpdate(null, com.evrizo.mobile.android.groups.CallRecord.HandlingState.UNHANDLED.name(), groupsHelper.getAccount(), this.item.getItemId(), false, true, false, position);
                        break;
                    case 107:
                        // Change assignee: the cached list for the group is used first, then the
                        // manager's list, and only when both are missing or empty is the group
                        // fetched from the service.
                        final int groupId = this.item.getGroupId();
                        if (agentsMap.containsKey(groupId)) {
                            showAgentPicker(agentsMap.get(groupId));
                        } else {
                            ArrayList<DistributionGroup.AgentDTO> agents = groupsHelper.getGroupAgents(this.item.getGroupId());
                            if (agents != null && agents.size() > 0) {
                                agentsMap.put(groupId, agents);
                                showAgentPicker(agents);
                            } else {
                                //request groups
                                String domain = "";
                                // The domain passed in for the preselected group is used for that
                                // group; other groups take the domain of the group found by the
                                // manager, or an empty string when none is found.
                                if (!TextUtils.isEmpty(groupDomain) && preSelectedGroupId == groupId)
                                    domain = groupDomain;
                                else {
                                    //search
                                    DistributionGroup group = groupsHelper.findGroup(groupId);
                                    if (group != null)
                                        domain = group.getDomain();
                                }
                                if (getActivity() != null)
                                    getActivity().setProgressBarIndeterminateVisibility(true);

                                DistributionGroupService.getInstance().requestGroup(groupId + "", domain, false, new DistributionGroupService.GroupCallback() {
                                    @Override
                                    public void onSuccess(DistributionGroup g) {
                                        // The fetched agents are cached before the picker opens,
                                        // so a later change of assignee in the same group needs no
                                        // request.
                                        ArrayList<DistributionGroup.AgentDTO> agents = (ArrayList<DistributionGroup.AgentDTO>) g.getSortedAgents();
                                        //add to agents map
                                        agentsMap.put(groupId, agents);
                                        showAgentPicker(agents);
                                        if (getActivity() != null)
                                            getActivity().setProgressBarIndeterminateVisibility(false);
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), R.string.failed_to_fetch_agents, Toast.LENGTH_SHORT).show();
                                            getActivity().setProgressBarIndeterminateVisibility(false);
                                        }
                                    }
                                });
                            }
                        }

                        break;
                    case 108:
                        // Handled: sent under the signed-in account when it is the assignee;
                        // otherwise sent on the assignee's behalf, with the domain removed and
                        // otherUser true.
                        if (groupsHelper.isHandledByMe(this.item))
                            sendCallUpdate(null, com.evrizo.mobile.android.groups.CallRecord.HandlingState.HANDLED.name(), groupsHelper.getAccount(), this.item.getItemId(), false, true, false, position);
                        else {
                            //set handled on behalf of the current assignee
                            CallHandling handling = this.item.getHandledStatus();
                            if (handling != null) {
                                String agentId = handling.getAgent().getId();
                                int index = agentId.indexOf("@");
                                if (index > -1) agentId = agentId.substring(0, index);
                                sendCallUpdate(null, com.evrizo.mobile.android.groups.CallRecord.HandlingState.HANDLED.name(), agentId, this.item.getItemId(), false, true, true, position);
                            }
                        }
                        break;
                }
            }
            // Returning false reports the click as not consumed.
            return false;
        }

        /**
         * Opens AgentSelectDialog with the group's agents and, when it can be found, the current
         * assignee preselected; the dialog reports back to this fragment's onActivityResult with
         * request code 1000. A null list opens nothing.
         */
        private void showAgentPicker(ArrayList<DistributionGroup.AgentDTO> agents) {

            AgentSelectDialog selectAgentDialog = new AgentSelectDialog();
            Bundle args_agent = new Bundle();
            if (agents != null) {
                CallHandling handlingStatus = item.getHandledStatus();
                DistributionGroup.AgentDTO currentAgent = null;
                if (handlingStatus != null && handlingStatus.getAgent() != null) {
                    String agentId = handlingStatus.getAgent().getId();
                    // The assignee is looked up in the given list, so an assignee not in that list
                    // leaves the picker without a preselected agent.
                    currentAgent = groupsHelper.findAgentById(agentId, agents);
                }
                if (currentAgent != null)
                    args_agent.putParcelable("selected_agent", currentAgent);

                args_agent.putParcelableArrayList("agent_arraylist", agents);

                selectAgentDialog.setArguments(args_agent);
                selectAgentDialog.setTargetFragment(GroupCallLogFragment.this, 1000);
                selectAgentDialog.show(getActivity().getSupportFragmentManager(), "tag");
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the call area to half opacity while it is pressed and restores it on release or
            // cancel; returning false lets the click listener still fire.
            if (v.getId() == R.id.call_layout) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1);
                        break;
                }
            }
            return false;
        }
    }
}
