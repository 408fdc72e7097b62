/*
 * Shows a paged, filterable log of calls for one or all distribution groups, and lets agents and
 * supervisors claim, reassign, finish and annotate missed calls. onCreateView reads the fragment
 * arguments and stored connection settings into a DistributionGroupManager, then loadCallLog
 * fetches pages over Volley and fills CallLogAdapter. Its CallLogViewHolder rows render each
 * CallRecord and turn taps into popup menus, note dialogs or detail fragments. Row actions go
 * through updateCallItem, which PUTs the new state or note and swaps the returned record into the
 * adapter at the tapped position. Tab counters, header texts and the assigned-to-me count are
 * refreshed from each response. A second instance of the same fragment, started with
 * callsAssignedToMeMode set, lists only the calls assigned to the user.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.groups.CallAgent;
import com.evrizo.mobile.android.groups.CallHandling;
import com.evrizo.mobile.android.groups.CallRecord;
import com.evrizo.mobile.android.groups.CallRecord.CallType;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupManager;
import com.evrizo.mobile.android.groups.DistributionGroupService;
import com.evrizo.mobile.android.rx.cache.RequestManager;
import com.evrizo.mobile.android.ui.DonutTabItem;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.TabProgressSegment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener. The fields below hold the view references found in
 * onCreateView and the filter, paging and caching state that every reload reads.
 */
public class GroupLogFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private RequestQueue requestQueue;

    private DonutTabItem allTab = null;
    private DonutTabItem missedTab = null;
    private DonutTabItem forwardedTab = null;
    private DonutTabItem answeredTab = null;

    private AppBarLayout appBar = null;
    private ArrayList<DistributionGroup> groups = null;
    private CallLogAdapter adapter;
    private TextView headerText = null;
    private TextView assignedCallsText = null;
    private TextView assignedToMeText = null;
    private TextView titleText = null;
    private View emptyView;
    private View tabsContainer = null;

    /**
     * Placeholder colors. onCreateView replaces all four with resource colors before setupTabs or
     * any response uses them.
     */
    int redColor = 0xffc14530;
    int yellowColor = 0xffefc337;
    int greenColor = 0xffadc948;
    int greyColor = 0xffa2a0a2;

    /**
     * Sum of the answered, missed and forwarded counts from the last response, used as the shared
     * total for every tab's segments.
     */
    private int totalCount;
    /**
     * The active tab. It is sent with every list request, but in assigned-to-me mode the assigned
     * URL is built without it.
     */
    private CallRecord.CallType callTypeFilter = CallType.ALL;
    /**
     * -1 stands for all groups, both in requests and in the header, empty message and filter
     * dialog.
     */
    private int selectedGroupId = -1;
    /**
     * Row picked in the filter dialog: 0 is the All entry, and n is groups.get(n - 1).
     */
    private int checkedFilterIndex = 0;
    /**
     * pageSize is used for the first page after every reset, and nextPageSize for each page
     * appended on scroll.
     */
    private int pageSize = 30;
    private int nextPageSize = 30;

    private AlertDialog filterDialog;
    private boolean refreshPending = false;
    /**
     * Recomputed from each response's hint count. Once false, the scroll listener stops asking for
     * pages.
     */
    private boolean hasMorePages = true;
    /**
     * Set when the fragment was opened for a single group. A value other than -1 also hides the
     * filter menu and fixes the header to preSelectedGroupName.
     */
    private int preSelectedGroupId = -1;
    private String preSelectedGroupName = null;
    private String groupDomain = null;

    /**
     * Scratch values written by the scroll listener on each downward scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private ArrayList<DistributionGroup.AgentDTO> agentsInGroup = null;
    /**
     * Created in onCreate and configured in onCreateView. Every URL build, parse, role check and
     * group-name lookup in this fragment goes through it.
     */
    private DistributionGroupManager callLogManager = null;
    /**
     * True in the instance opened from the assigned calls text. It switches the request URL, hides
     * the tabs and changes how rows bind and react to taps.
     */
    private boolean callsAssignedToMeMode = false;
    private View assignedHeader = null;

    /**
     * Agent lists per group id, filled on demand for the change-assignee picker. It is cleared on
     * pull-to-refresh and replaced by the map the detail fragment returns.
     */
    private HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>> agentsMap = new HashMap<>();
    /**
     * Counts group-name reloads; loadGroupNames uses it to cap them.
     */
    private int loadAttempts = 0;
    /**
     * Blocks further page requests from the scroll listener until a list response arrives.
     */
    private boolean canLoadMore = true;

    // Opens a new instance of this fragment showing only the calls assigned to the user
    private View.OnClickListener assignedToMeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The new instance gets the same group data and selected group, so its assigned list
            // is filtered the same way as this one.
            GroupLogFragment newFragment = new GroupLogFragment();
            Bundle args = new Bundle();
            if (groups != null)
                args.putParcelableArrayList("groups", groups);
            if (agentsInGroup != null)
                args.putParcelableArrayList("agentsInGroup", agentsInGroup);
            // Only when this instance was opened for one group. The id is read back from the
            // arguments, so the new instance receives the id this one was given.
            if (preSelectedGroupId != -1) {
                preSelectedGroupId = getArguments().getInt("preSelectedGroupId", -1);
                args.putInt("preSelectedGroupId", preSelectedGroupId);
            }
            args.putInt("selectedGroupId", selectedGroupId);
            if (!TextUtils.isEmpty(preSelectedGroupName))
                args.putString("preSelectedGroupName", preSelectedGroupName);
            if (!TextUtils.isEmpty(groupDomain))
                args.putString("group_domain", groupDomain);
            // This flag makes the new instance build assigned URLs, hide the tabs and show the
            // assigned header.
            args.putBoolean("callsAssignedToMeMode", true);
            newFragment.setArguments(args);
            ((MainFragmentActivity) getActivity()).showDetailsFragment(newFragment);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment. onCreateView configures it again each time the view is
        // created.
        callLogManager = new DistributionGroupManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resolved from resources here, so setupTabs and the list response draw with these colors.
        redColor = ContextCompat.getColor(getActivity(), R.color.red_group_log);
        yellowColor = ContextCompat.getColor(getActivity(), R.color.yellow_group_log);
        greenColor = ContextCompat.getColor(getActivity(), R.color.green_group_log);
        greyColor = ContextCompat.getColor(getActivity(), R.color.grey_group_log);

        // Shared queue from RequestManager; every request in this fragment is added to it.
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();

        // groups may be null when the fragment was opened for one group. The code below then falls
        // back to preSelectedGroupId and preSelectedGroupName.
        groups = getArguments().getParcelableArrayList("groups");
        preSelectedGroupId = getArguments().getInt("preSelectedGroupId", -1);
        preSelectedGroupName = getArguments().getString("preSelectedGroupName", null);
        groupDomain = getArguments().getString("group_domain", null);
        agentsInGroup = getArguments().getParcelableArrayList("agentsInGroup");

        // A preselected group also becomes the initial filter.
        if (preSelectedGroupId != -1)
            selectedGroupId = preSelectedGroupId;

        // In assigned-to-me mode the filter passed by the opener replaces the preselected id.
        callsAssignedToMeMode = getArguments().getBoolean("callsAssignedToMeMode", false);
        if (callsAssignedToMeMode)
            selectedGroupId = getArguments().getInt("selectedGroupId", -1);

        // Connection details stored in preferences; missing keys become empty strings.
        String serverUrl = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String userDomain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String account = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        // Must run after the arguments are read, because the manager is handed the group list,
        // agents and preselected group that it later uses for names and roles.
        callLogManager.setOwnGroup(preSelectedGroupId, groups, agentsInGroup, preSelectedGroupName);
        callLogManager.setConnection(serverUrl, userDomain, account, ticket);

        View v = inflater.inflate(R.layout.group_calllog_layout, container, false);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);

        assignedToMeText = (TextView) v.findViewById(R.id.assigned_to_me_textview);

        tabsContainer = v.findViewById(R.id.tabs_container_layout);
        appBar = (AppBarLayout) v.findViewById(R.id.id_appbar);
        allTab = (DonutTabItem) v.findViewById(R.id.all_tab);
        missedTab = (DonutTabItem) v.findViewById(R.id.missed_tab);
        forwardedTab = (DonutTabItem) v.findViewById(R.id.forwarded_tab);
        answeredTab = (DonutTabItem) v.findViewById(R.id.answered_tab);
        headerText = (TextView) v.findViewById(R.id.group_log_header);
        headerText.setText("");
        setHasOptionsMenu(true);

        assignedHeader = v.findViewById(R.id.calls_assigned_to_me_header);
        titleText = (TextView) v.findViewById(R.id.title_text);
        assignedCallsText = (TextView) v.findViewById(R.id.assigned_calls_textview);
        
        // Needs the tabs found above and the current callTypeFilter to mark the right tab.
        setupTabs();

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_group_log_items);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        emptyView = v.findViewById(android.R.id.empty);

        // The adapter starts with no items and reports zero rows until the first response sets
        // them.
        adapter = new CallLogAdapter();
        recyclerView.setAdapter(adapter);
        registerForContextMenu(recyclerView);

        // First page: window -1 tells loadCallLog to replace the adapter contents rather than
        // append.
        loadCallLog(selectedGroupId, pageSize, -1);
        setupScrollListener();

        // The tabs are swapped for the assigned header only in assigned-to-me mode; otherwise the
        // assigned calls text opens that mode. Without the feature flag neither happens.
        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
            if (callsAssignedToMeMode) {
                tabsContainer.setVisibility(View.GONE);
                assignedHeader.setVisibility(View.VISIBLE);
            } else
                assignedCallsText.setOnClickListener(assignedToMeClickListener);
        }

        return v;
    }

    /**
     * Resets all four tabs to a zero count and a full grey ring. It marks only the tab matching
     * callTypeFilter as selected and wires each tab to switch the filter.
     */
    private void setupTabs() {
        allTab.setCountAndTitle(0, getString(R.string.all));
        missedTab.setCountAndTitle(0, getString(R.string.filter_missed_calls));
        forwardedTab.setCountAndTitle(0, getString(R.string.forwarded));
        answeredTab.setCountAndTitle(0, getString(R.string.answered));

        allTab.setTabIconHidden(false);
        missedTab.setTabIconImage(R.drawable.ic_content_missedsmall);
        forwardedTab.setTabIconImage(R.drawable.ic_content_forwardedsmall);
        answeredTab.setTabIconImage(R.drawable.ic_content_answeredsmall);

        // Grey 100 of 100 is the placeholder ring, used here and again whenever a count is zero.
        allTab.setPortions(new TabProgressSegment(greyColor, 100, 100));
        missedTab.setPortions(new TabProgressSegment(greyColor, 100, 100));
        forwardedTab.setPortions(new TabProgressSegment(greyColor, 100, 100));
        answeredTab.setPortions(new TabProgressSegment(greyColor, 100, 100));

        allTab.setSelected(false);
        missedTab.setSelected(false);
        forwardedTab.setSelected(false);
        answeredTab.setSelected(false);

        switch (callTypeFilter) {
            case ALL:
                allTab.setSelected(true);
                break;
            case ANSWERED:
                answeredTab.setSelected(true);
                break;
            case FORWARDED:
                forwardedTab.setSelected(true);
                break;
            case MISSED:
                missedTab.setSelected(true);
                break;
            default:
                break;
        }

        // Each tab reloads the first page only when its type differs from the current filter.
        // Tapping the active tab just reapplies the selection.
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callTypeFilter != CallType.ALL) {
                    callTypeFilter = CallType.ALL;
                    loadCallLog(selectedGroupId, pageSize, -1);
                }
                allTab.setSelected(true);
                missedTab.setSelected(false);
                forwardedTab.setSelected(false);
                answeredTab.setSelected(false);
            }
        });

        missedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callTypeFilter != CallType.MISSED) {
                    callTypeFilter = CallType.MISSED;
                    loadCallLog(selectedGroupId, pageSize, -1);
                }
                allTab.setSelected(false);
                missedTab.setSelected(true);
                forwardedTab.setSelected(false);
                answeredTab.setSelected(false);
            }
        });

        forwardedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callTypeFilter != CallType.FORWARDED) {
                    callTypeFilter = CallType.FORWARDED;
                    loadCallLog(selectedGroupId, pageSize, -1);
                }
                allTab.setSelected(false);
                missedTab.setSelected(false);
                forwardedTab.setSelected(true);
                answeredTab.setSelected(false);
            }
        });

        answeredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callTypeFilter != CallType.ANSWERED) {
                    callTypeFilter = CallType.ANSWERED;
                    loadCallLog(selectedGroupId, pageSize, -1);
                }
                allTab.setSelected(false);
                missedTab.setSelected(false);
                forwardedTab.setSelected(false);
                answeredTab.setSelected(true);
            }
        });
    }

    /**
     * Holds the CallRecord list in server order. selectedPosition remembers the row whose popup or
     * note action is pending, so the agent picker result and the note dialog can find it.
     * highlightedPosition is the one row whose note is expanded in assigned-to-me mode.
     */
    private class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<CallRecord> items;

        private int selectedPosition = -1;
        int highlightedPosition = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindViewHolder((CallLogViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.inflateHolder(parent, viewType);
        }

        /**
         * viewType is ignored; every row uses the same layout.
         */
        public CallLogViewHolder inflateHolder(ViewGroup recyclerView, int ordinal) {
            View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.groups_calllog_item, recyclerView, false);
            return new CallLogViewHolder(view);
        }

        /**
         * Stores the position in the holder, so the holder's click handlers can address this row
         * in the adapter.
         */
        public void bindViewHolder(final CallLogViewHolder viewHolder, int position) {
            CallRecord item = this.items.get(position);

            viewHolder.bind(item);
            viewHolder.itemView.setTag(item);
            viewHolder.position = position;

            // Rebinding resets an expanded note to two lines, except on the highlighted row.
            if (callsAssignedToMeMode) {
                if (highlightedPosition == position)
                    viewHolder.noteDetailed.setMaxLines(Integer.MAX_VALUE);
                else
                    viewHolder.noteDetailed.setMaxLines(2);
            }
        }

        @Override
        public int getItemCount() {
            // items stays null until the first response, so the list shows no rows.
            if (this.items == null)
                return 0;
            return this.items.size();
        }

        public void setItems(ArrayList<CallRecord> items) {
            this.items = items;
        }

        /**
         * Adds a later page to the end of the list; callers notify the adapter afterwards.
         */
        public void appendItems(ArrayList<CallRecord> items) {
            this.items.addAll(items);
        }

        /**
         * The id of the last loaded record is the window for the next page. -1 means nothing is
         * loaded, and then no page is requested.
         */
        public long lastItemId() {
            if (this.items != null && this.items.size() > 0) {
                return this.items.get(this.items.size() - 1).getItemId();
            }
            return -1;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setHighlightedPosition (int pos) {
            highlightedPosition = pos;
        }

        /**
         * Returns null for positions past the end of the list.
         */
        public CallRecord getItemAt(int pos) {
            if (this.items != null && this.items.size() > pos) {
                return this.items.get(pos);
            }
            return null;
        }

        /**
         * Out-of-range positions are ignored. The call count of the replaced record is copied onto
         * the new one, so the '(n)' badge keeps its value after an update.
         */
        public void updateItem(int position, CallRecord item) {
            if (position >= 0 && position < items.size()) {
                CallRecord prevItem = this.items.get(position);
                if (prevItem != null)
                    item.setCallCount(prevItem.getCallCount());
                this.items.set(position, item);
            }
        }
    }

    /**
     * One row. It handles its own clicks for the row, call button, receiver chip, pencil and note
     * text, owns the popup menu callback, and dims the call button while pressed. record and
     * position are set on every bind and read by those handlers.
     */
    private class CallLogViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnCreateContextMenuListener, View.OnTouchListener {

        public TextView callerIdText;
        public TextView groupText;
        public TextView receiverText;
        public View groupReceiverConnector;
        public View callIconLayout;
        public TextView numberOfCalls;
        public TextView callTime;
        public View callLayout;
        public View spacerView;
        public ImageView forwardImage;
        public ImageView availableIcon;
        private CallRecord record;
        public int position = -1;
        public ImageView noteIcon;
        public View noteLayout;
        public TextView noteDetailed;
        public ImageView pencilIcon;
        public ImageView noteIconLarge;

        public RelativeLayout receiverLayout;
        public View extraSpacing;

        public CallLogViewHolder(View itemView) {
            super(itemView);


            // The row and its parts share this holder as click listener; onClick tells them apart
            // by view id.
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);

            this.callerIdText = (TextView) itemView.findViewById(R.id.caller_id_tv);
            this.groupText = (TextView) itemView.findViewById(R.id.group_tv);
            this.receiverText = (TextView) itemView.findViewById(R.id.receiver_tv);
            this.groupReceiverConnector = itemView.findViewById(R.id.group_receiver_connector);
            this.callIconLayout = itemView.findViewById(R.id.call_icon_layout);
            this.callLayout = itemView.findViewById(R.id.call_layout);
            this.numberOfCalls = (TextView) itemView.findViewById(R.id.number_of_calls);
            this.callTime = (TextView) itemView.findViewById(R.id.call_time);
            this.spacerView = itemView.findViewById(R.id.spacer_view);
            this.forwardImage = (ImageView) itemView.findViewById(R.id.forward_schedule_image);
            this.receiverLayout = (RelativeLayout) itemView.findViewById(R.id.receiver_layout);
            this.availableIcon = (ImageView) itemView.findViewById(R.id.available_to_pick_icon);
            this.noteIcon = (ImageView) itemView.findViewById(R.id.note_icon);
            this.extraSpacing = itemView.findViewById(R.id.extra_spacing);
            this.noteLayout = itemView.findViewById(R.id.note_layout);
            this.noteDetailed = (TextView) itemView.findViewById(R.id.note_detailed);
            this.pencilIcon = (ImageView) itemView.findViewById(R.id.pencil_icon);
            this.noteIconLarge = (ImageView) itemView.findViewById(R.id.note_icon_large);

            this.pencilIcon.setOnClickListener(this);
            this.noteDetailed.setOnClickListener(this);
            this.callLayout.setOnClickListener(this);
            this.callLayout.setOnTouchListener(this);

            // The receiver chip only opens the assignment popup when the feature flag is set.
            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
                this.receiverLayout.setOnClickListener(this);
            }
        }

        /**
         * Views are reset at the top because holders are recycled. Every branch below only
         * switches things on for the current record.
         */
        public void bind(CallRecord item) {
            this.callerIdText.setVisibility(View.VISIBLE);
            this.groupText.setVisibility(View.VISIBLE);
            this.receiverText.setVisibility(View.VISIBLE);
            this.groupReceiverConnector.setVisibility(View.VISIBLE);
            this.numberOfCalls.setVisibility(View.VISIBLE);
            this.spacerView.setVisibility(View.VISIBLE);
            this.forwardImage.setVisibility(View.GONE);
            this.noteLayout.setVisibility(View.GONE);

            this.record = item;
            // An empty caller number is shown as anonymous.
            if (TextUtils.isEmpty(this.record.getCallerNumber())) {
                this.callerIdText.setText(getString(R.string.callerid_anonymous));
            } else {
                this.callerIdText.setText(this.record.getCallerNumber());
            }

            // An unknown group name triggers a group reload. When that finishes, the adapter is
            // notified and this row binds again with the name.
            String groupName = callLogManager.getGroupName(this.record.getGroupId());
            if (TextUtils.isEmpty(groupName)) {
                loadGroupNames();
            }
            this.groupText.setText(groupName);
            styleStatus();

            boolean showForwardIcon = false;
            Drawable forwardDrawable = null;

            // The ring color follows the call type. Missed calls in assigned-to-me mode with the
            // feature flag also show the note area, which the block at the end of this method
            // fills.
            switch (record.getItemType()) {
                case MISSED:
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_red);

                    if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)
                            && callsAssignedToMeMode) {
                        this.noteLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                case ANSWERED:
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_green);
                    break;
                case FORWARDED:
                    callIconLayout.setBackgroundResource(R.drawable.circle_hollow_yellow);
                    // Forward reasons other than the two below leave showForwardIcon false, so the
                    // call count is shown instead.
                    if (record.getForwardReason() != null) {
                        switch (record.getForwardReason()) {
                            case NIGHTMODE:
                                showForwardIcon = true;
                                forwardDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_content_fwdschedule);
                                break;
                            case QUEUE_CLOSED:
                                showForwardIcon = true;
                                forwardDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_content_fwdclosed);
                                break;
                        }
                    }
                    break;
            }

            // The forward icon takes the place of the call count and spacer. noteIcon and
            // extraSpacing are hidden in both branches and may be shown again just below.
            if (showForwardIcon) {
                this.spacerView.setVisibility(View.INVISIBLE);
                this.numberOfCalls.setVisibility(View.INVISIBLE);
                this.noteIcon.setVisibility(View.INVISIBLE);
                this.extraSpacing.setVisibility(View.INVISIBLE);
                this.forwardImage.setVisibility(View.VISIBLE);
                this.forwardImage.setImageDrawable(forwardDrawable);
            } else {
                this.spacerView.setVisibility(View.VISIBLE);
                this.numberOfCalls.setVisibility(View.VISIBLE);
                this.noteIcon.setVisibility(View.INVISIBLE);
                this.extraSpacing.setVisibility(View.INVISIBLE);
                this.forwardImage.setVisibility(View.INVISIBLE);
            }

            // Outside assigned-to-me mode, the small note icon appears when the record flags a
            // note or its handling status carries non-empty note text.
            if (!callsAssignedToMeMode) {
                if (this.record.isNoteIncluded())
                    this.noteIcon.setVisibility(View.VISIBLE);
                else if (this.record.getHandledStatus() != null && !TextUtils.isEmpty(this.record.getHandledStatus().getNote())) {
                    this.noteIcon.setVisibility(View.VISIBLE);
                }
            }

            // A count of 1 or less hides the badge; a count of 3 shows '(3)'.
            if (this.record.getCallCount() > 1) {
                this.numberOfCalls.setVisibility(View.VISIBLE);
                this.numberOfCalls.setText("(" + this.record.getCallCount() + ")");
            } else {
                this.numberOfCalls.setVisibility(View.INVISIBLE);
            }

            // The start time is parsed as UTC. Calls from today show a clock time, older ones a
            // relative time from CommonUtils.
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTime(CommonUtils.parseUtcDateTime(record.getStartTime()));
            if (DateUtils.isToday(cal.getTimeInMillis()))
                callTime.setText(CommonUtils.formatTime(cal.getTime(), getActivity()));
            else {
                String relativeTime = CommonUtils.formatRelativeTime(record.getStartTime());
                callTime.setText(relativeTime);
            }

            // Only runs when the note area is shown, which means missed calls in assigned-to-me
            // mode with the feature flag.
            if (noteLayout.getVisibility() == View.VISIBLE) {
                boolean isSupervisor = callLogManager.isSupervisor(record.getGroupId());
                boolean isAssignedToMe = callLogManager.isHandledByMe(record);
                boolean isUnhandled = false;
                String note = "";

                if (record.getHandledStatus() != null) {
                    if (!TextUtils.isEmpty(record.getHandledStatus().getNote()))
                        note = record.getHandledStatus().getNote();
                    if (record.getHandledStatus().getState() == CallRecord.HandlingState.UNHANDLED)
                        isUnhandled = true;
                }

                boolean showPencil = false;
                // The pencil appears for a supervisor of the group, for the assignee, or for any
                // user while the call is still unhandled.
                if (isSupervisor || isAssignedToMe || isUnhandled) {
                    showPencil = true;
                    pencilIcon.setVisibility(View.VISIBLE);
                } else
                    pencilIcon.setVisibility(View.INVISIBLE);

                noteDetailed.setText(note);
                // With no note, the text itself opens the dialog only when editing is allowed, and
                // the large icon is dimmed to 0.7. With a note, clicks on the text are turned off
                // and the icon is fully opaque.
                if (TextUtils.isEmpty(note)) {
                    if (showPencil)
                        noteDetailed.setClickable(true);
                    else
                        noteDetailed.setClickable(false);
                    noteIconLarge.setAlpha(0.7f);
                } else {
                    noteDetailed.setClickable(false);
                    noteIconLarge.setAlpha(1f);
                }
            }
        }

        // Shows who received, was forwarded or is handling the call
        private void styleStatus() {
            // Everything starts hidden with the default chip style, since the holder may last have
            // shown a different record.
            groupReceiverConnector.setVisibility(View.INVISIBLE);
            receiverText.setVisibility(View.INVISIBLE);
            receiverText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            availableIcon.setVisibility(View.INVISIBLE);
            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
            receiverLayout.setVisibility(View.INVISIBLE);

            CallRecord item = this.record;
            // For missed calls the chip shows the handling status. A handled call shows the agent
            // name, and an unhandled one an empty hollow chip with the available icon. A call in
            // progress shows the agent name in grey on a hollow chip.
            if (item.getItemType() == CallType.MISSED) {
                // The chip is clickable only with the feature flag, matching the receiver_layout
                // listener set in the constructor.
                if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false))
                    receiverLayout.setClickable(true);
                else
                    receiverLayout.setClickable(false);

                CallHandling ch = item.getHandledStatus();
                if (ch != null) {
                    CallAgent agent = ch.getAgent();
                    // The agent name falls back to the agent's number when the name is null. It
                    // stays empty when there is no agent.
                    String agentName = "";
                    if (agent != null)
                        agentName = agent.getName() == null ? agent.getNumber() : agent.getName();

                    switch (ch.getState()) {
                        case HANDLED:
                            receiverText.setVisibility(View.VISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableIcon.setVisibility(View.INVISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
                            receiverText.setText(agentName);
                            break;
                        case UNHANDLED:
                            receiverText.setVisibility(View.INVISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableIcon.setVisibility(View.VISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
                            receiverLayout.setTag("");
                            break;
                        case INPROGRESS:
                            receiverText.setVisibility(View.VISIBLE);
                            groupReceiverConnector.setVisibility(View.VISIBLE);
                            availableIcon.setVisibility(View.INVISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_hollow_background);
                            receiverText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_evrizo_gray));
                            receiverText.setText(agentName);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // For other types the chip names whoever took the call: the forward target for
                // forwarded calls, the answering agent otherwise. With no name or number the chip
                // stays hidden.
                receiverLayout.setClickable(false);
                String receiverName = null;
                if (this.record.getItemType() == CallType.FORWARDED) {
                    CallAgent agent = this.record.getForwardedTo();
                    if (agent != null) {
                        if (agent.getName() == null)
                            receiverName = agent.getNumber();
                        else
                            receiverName = agent.getName();
                    }
                } else {
                    CallAgent agent = this.record.getAgent();
                    if (agent != null) {
                        if (agent.getName() == null)
                            receiverName = agent.getNumber();
                        else
                            receiverName = agent.getName();
                    }
                }

                if (TextUtils.isEmpty(receiverName)) {
                    groupReceiverConnector.setVisibility(View.INVISIBLE);
                    receiverText.setVisibility(View.INVISIBLE);
                    receiverLayout.setVisibility(View.INVISIBLE);
                } else {
                    receiverLayout.setBackgroundResource(R.drawable.round_edge_gray_background);
                    receiverLayout.setVisibility(View.VISIBLE);
                    groupReceiverConnector.setVisibility(View.VISIBLE);
                    receiverText.setVisibility(View.VISIBLE);
                    receiverText.setText(receiverName);
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Outside assigned-to-me mode this opens GroupCallLogFragment for this caller with
                // request code 1001, so the agent map it returns reaches onActivityResult. Which
                // group data is passed depends on whether a group list exists.
                case R.id.group_log_item_layout:
                    if (!callsAssignedToMeMode) {
                        GroupCallLogFragment newFragment = new GroupCallLogFragment();

                        Bundle args = new Bundle();
                        if (groups == null) {
                            args.putString("preSelectedGroupName", preSelectedGroupName);
                            args.putInt("preSelectedGroupId", preSelectedGroupId);
                            args.putString("group_domain", groupDomain);
                            args.putParcelableArrayList("agentsInGroup", agentsInGroup);
                        } else
                            args.putParcelableArrayList("groups", groups);

                        // The agent cache is shared with the detail fragment, so agent lists it
                        // already holds are not fetched again.
                        args.putSerializable("agentsMap", agentsMap);
                        args.putString("callerNumber", record.getCallerNumber());
                        args.putString("selectedItemType", callTypeFilter.name());
                        args.putString("itemGroupLogType", record.getItemType().name());
                        args.putInt("selectedGroupId", selectedGroupId);
                        args.putInt("itemGroupId", record.getGroupId());
                        newFragment.setArguments(args);
                        newFragment.setTargetFragment(GroupLogFragment.this, 1001);

                        ((MainFragmentActivity) getActivity()).showDetailsFragment(newFragment);

                    } else {
                        // Show detailed note upon click
                        if (noteLayout.getVisibility() == View.VISIBLE) {
                            // In assigned-to-me mode a tap expands or collapses the note. Tapping
                            // the highlighted row clears the highlight. Tapping another row
                            // rebinds the old one, which collapses it to two lines, and moves the
                            // highlight here.
                            noteDetailed.setMaxLines(noteDetailed.getMaxLines() == 1 ? Integer.MAX_VALUE : 1);
                            if (position == adapter.highlightedPosition) {
                                adapter.setHighlightedPosition(-1);
                            } else {
                                adapter.notifyItemChanged(adapter.highlightedPosition);
                                adapter.setHighlightedPosition(position);
                            }
                            adapter.notifyItemChanged(position);
                        }
                    }
                    break;
                // Both the pencil and the empty note text mark this row as selected; the note
                // dialog later uses that position for its update.
                case R.id.pencil_icon:
                    adapter.selectedPosition = position;
                    showNoteDialog(record);
                    break;

                case R.id.note_detailed:
                    adapter.selectedPosition = position;
                    showNoteDialog(record);
                    break;

                // With the feature flag, an item the manager reports as open for the agent is
                // first claimed as in progress under the own account. The caller's number is then
                // opened either way.
                case R.id.call_layout:
                    if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
                        if (callLogManager.isOpenForAgent(record)) {
                            updateCallItem ( null, CallRecord.HandlingState.INPROGRESS.name(), callLogManager.getAccount(), record.getItemId(), false, true, false, position);
                        }
                    }

                    callLogManager.openNumber((AppCompatActivity) getActivity(), this.record.getCallerNumber());
                    break;
                // Builds the assignment popup, for missed calls only, and records this row as
                // selected so the picker result can find it.
                case R.id.receiver_layout:
                    if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
                        adapter.selectedPosition = position;
                        boolean isAssignedToMe = callLogManager.isHandledByMe(record);

                        // check handling status of the item
                        if (record.getItemType() == CallType.MISSED) {
                            // Whether to show the popup: anyone may open it for unhandled items,
                            // and only the assignee or a supervisor while in progress or once
                            // handled.
                            boolean showPopup = false;
                            CallHandling ch = record.getHandledStatus();
                            if (ch != null) {
                                switch (ch.getState()) {
                                    case UNHANDLED:
                                        showPopup = true;
                                        break;
                                    case INPROGRESS:
                                        if (callLogManager.isHandledByMe(record)
                                                || callLogManager.isSupervisor(record.getGroupId())) {
                                            showPopup = true;
                                        }
                                        break;
                                    case HANDLED:
                                        if (callLogManager.isSupervisor(record.getGroupId())
                                                || isAssignedToMe)
                                            showPopup = true;
                                        break;
                                }

                                // show available and unavailable based on role and state
                                if (showPopup) {
                                    ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenuTheme);
                                    PopupMenu popup = new PopupMenu(ctw, v);

                                    boolean isAgent = callLogManager.isAgent(record.getGroupId());
                                    boolean isSupervisor = callLogManager.isSupervisor(record.getGroupId());

                                    // Menu ids are also handled in onMenuItemClick: 104 assign to
                                    // me, 105 unassign, 107 change assignee, 108 handled, 106
                                    // cancel. A supervisor who is not the assignee on an
                                    // in-progress call gets unassign, handled and change assignee.
                                    // An agent holding the call gets unassign and handled.
                                    switch (ch.getState()) {
                                        case UNHANDLED:
                                            if (isAgent) {
                                                // assign to me
                                                popup.getMenu().add(Menu.NONE, 104, Menu.NONE, R.string.assign_to_me);
                                            }
                                            if (isSupervisor) {
                                                // change assignee
                                                popup.getMenu().add(Menu.NONE, 107, Menu.NONE, R.string.change_assignee);
                                            }
                                            break;
                                        case INPROGRESS:
                                            MenuItem unassignItem = null;
                                            MenuItem handledItem = null;
                                            // The null checks keep a supervisor who is also the
                                            // assigned agent from getting unassign and handled
                                            // twice.
                                            if (isAgent && isAssignedToMe) {
                                                unassignItem = popup.getMenu().add(Menu.NONE, 105, Menu.NONE, R.string.unassign);
                                                handledItem = popup.getMenu().add(Menu.NONE, 108, Menu.NONE, R.string.handled);
                                            }
                                            if (isSupervisor) {
                                                if (unassignItem == null) {
                                                    popup.getMenu().add(Menu.NONE, 105, Menu.NONE, R.string.unassign);
                                                }
                                                if (handledItem == null) {
                                                    popup.getMenu().add(Menu.NONE, 108, Menu.NONE, R.string.handled);
                                                }
                                                popup.getMenu().add(Menu.NONE, 107, Menu.NONE, R.string.change_assignee);
                                            }
                                            break;
                                        case HANDLED:
                                            if (isSupervisor || (isAgent && isAssignedToMe)) {
                                                popup.getMenu().add(Menu.NONE, 105, Menu.NONE, R.string.unassign);
                                            }
                                            break;
                                    }
                                    // cancel, does nothing
                                    popup.getMenu().add(Menu.NONE, 106, Menu.NONE, R.string.button_cancel);
                                    popup.setOnMenuItemClickListener(this);
                                    popup.show();
                                }
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        }

        /**
         * Runs the action chosen in the popup for the record and position this holder was bound
         * to. Nothing happens without the feature flag, and the method returns false in every
         * case.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {
                switch (item.getItemId()) {
                    // When the user holds the call, it is closed under the own account. Otherwise
                    // it is closed on behalf of the assignee, whose id is cut at the first '@' and
                    // sent with forOtherAgent set.
                    case 108: // handled
                        if (callLogManager.isHandledByMe(record))
                            updateCallItem ( null, CallRecord.HandlingState.HANDLED.name(), callLogManager.getAccount(), record.getItemId(), false, true, false, position);
                        else {
                            CallHandling ch = record.getHandledStatus();
                            if (ch != null) {
                                String agent = ch.getAgent().getId();
                                int domainIndex = agent.indexOf("@");
                                if (domainIndex > -1)
                                    agent = agent.substring(0, domainIndex);
                                updateCallItem ( null, CallRecord.HandlingState.HANDLED.name(), agent, record.getItemId(), false, true, true, position);
                            }
                        }
                        break;
                    case 104: // assign to me
                        updateCallItem ( null, CallRecord.HandlingState.INPROGRESS.name(), callLogManager.getAccount(), record.getItemId(), false, true, false, position);
                        break;
                    // The agent list for the picker comes from agentsMap first, then from the
                    // manager, and last from DistributionGroupService. The latter two results are
                    // cached in agentsMap by group id.
                    case 107: // change assignee
                        final int groupId = record.getGroupId();
                        if (agentsMap.containsKey(groupId)) {
                            ArrayList<DistributionGroup.AgentDTO> agents = agentsMap.get(groupId);
                            showAgentPicker(agents);
                        } else {
                            ArrayList<DistributionGroup.AgentDTO> agents = callLogManager.getGroupAgents(record.getGroupId());
                            if (agents != null && agents.size() > 0) {
                                agentsMap.put(groupId, agents);
                                showAgentPicker(agents);
                            } else {

                                // load agents for group
                                String groupDomain = "";
                                // The stored domain is used only when the group is the preselected
                                // one. Otherwise the domain comes from the manager's group, and it
                                // stays empty if that group is unknown.
                                if (!TextUtils.isEmpty(GroupLogFragment.this.groupDomain)
                                        && preSelectedGroupId == groupId)
                                    groupDomain = GroupLogFragment.this.groupDomain;
                                else {
                                    DistributionGroup dg = callLogManager.findGroup(groupId);
                                    if (dg != null)
                                        groupDomain = dg.getDomain();
                                }
                                if (getActivity() != null)
                                    getActivity().setProgressBarIndeterminateVisibility(true);
                                // The callbacks check getActivity, so a result that arrives after
                                // the fragment is detached does not touch the screen. The cache is
                                // still filled on success.
                                DistributionGroupService.getInstance().requestGroup("" + groupId, groupDomain, false, new DistributionGroupService.GroupCallback() {
                                    @Override
                                    public void onSuccess(DistributionGroup group) {
                                        ArrayList<DistributionGroup.AgentDTO> agents = (ArrayList<DistributionGroup.AgentDTO>) group.getSortedAgents();
                                        agentsMap.put(groupId, agents);
                                        if (getActivity() != null) {
                                            showAgentPicker(agents);
                                            getActivity().setProgressBarIndeterminateVisibility(false);
                                        }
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
                    // Unassign sends UNHANDLED under the own account, whoever holds the call.
                    case 105: // unassign
                        updateCallItem ( null, CallRecord.HandlingState.UNHANDLED.name(), callLogManager.getAccount(), record.getItemId(), false, true, false, position);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }

        /**
         * Dims the call button to half opacity while pressed and restores it on release or cancel.
         * Returning false lets the click still reach onClick.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.call_layout) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1);
                        return false;
                }
            }

            return false;
        }

        /**
         * Opens AgentSelectDialog with request code 1000 and preselects the current assignee when
         * it is found in the list. A null list opens nothing.
         */
        private void showAgentPicker(ArrayList<DistributionGroup.AgentDTO> agents) {
            AgentSelectDialog newFragment = new AgentSelectDialog();
            Bundle args = new Bundle();
            if (agents != null) {
                DistributionGroup.AgentDTO assignedAgent = null;
                if (record.getHandledStatus() != null && record.getHandledStatus().getAgent() != null) {
                    String agentId = record.getHandledStatus().getAgent().getId();
                    assignedAgent = callLogManager.findAgentById(agentId, agents);
                }
                if (assignedAgent != null)
                    args.putParcelable("selected_agent", assignedAgent);
                args.putParcelableArrayList("agent_arraylist", agents);

                newFragment.setArguments(args);
                newFragment.setTargetFragment(GroupLogFragment.this, 1000);
                newFragment.show(getActivity().getSupportFragmentManager(), "tag");
            }
        }
    }

    /**
     * Sets the action bar title each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.tab_title_log));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reloads the first page and empties the agent cache, so agent lists are fetched again. The
     * spinner is stopped after a fixed 3000 ms, not when the response arrives.
     */
    @Override
    public void onRefresh() {
        loadCallLog(selectedGroupId, pageSize, -1);
        if (agentsMap != null)
            agentsMap.clear();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 3000);
    }

    /**
     * On downward scrolls, a page is requested once the last row is visible. For example, 8 rows
     * on screen starting at position 22 of 30 give 30 >= 30. canLoadMore is cleared first, so
     * further scroll events do not queue the same page.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore && hasMorePages && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        canLoadMore = false;
                        // The last item id is the window; with an empty list nothing is requested.
                        if (adapter.lastItemId() != -1)
                            loadCallLog(selectedGroupId, nextPageSize, adapter.lastItemId());
                    }
                }
            }
        });
    }

    /**
     * Handles the two requests started from rows: 1000 comes from the agent picker, 1001 from the
     * detail fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {

                // Operations must be done for this call record
                DistributionGroup.AgentDTO agent = data.getParcelableExtra("selected_agent");
                if (agent != null) {
                    // The row is the one stored in selectedPosition when the popup opened. The
                    // chosen agent's id is cut at the first '@', and the call is set in progress
                    // for that agent with forOtherAgent set.
                    int position = adapter.getSelectedPosition();
                    if (position > -1) {
                        CallRecord item = adapter.getItemAt(position);
                        String newAgentId = agent.getAgentId();
                        int domainIndex = newAgentId.indexOf("@");
                        if (domainIndex > -1)
                            newAgentId = newAgentId.substring(0, domainIndex);
                        if (item != null)
                            updateCallItem(null, CallRecord.HandlingState.INPROGRESS.name(), newAgentId, item.getItemId(), false, true, true, position);
                    }
                }
            }
        } else if (requestCode == 1001) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Replaces the whole cache with the map the detail fragment returned.
                    agentsMap = (HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>>) bundle.getSerializable("agentsMap");
                }
            }
        }
    }

    /**
     * The filter menu exists only when the fragment is not fixed to one group. Its icon is filled
     * while a group filter is active and outlined for all groups; invalidateOptionsMenu after
     * Apply rebuilds it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (preSelectedGroupId == -1) {
            inflater.inflate(R.menu.group_logs_menu, menu);

            if (selectedGroupId == -1) {
                menu.findItem(R.id.menu_choose_filter).setIcon(R.drawable.ic_navbar_filteroutline);
            } else {
                menu.findItem(R.id.menu_choose_filter).setIcon(R.drawable.ic_navbar_filter);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_choose_filter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Bundle args = null;
        if (item.getIntent() != null)
            args = item.getIntent().getExtras();
        if (args != null)
            CallRecord.fromBundle(args);

        return super.onContextItemSelected(item);
    }

    /**
     * Builds the single-choice list with 'All' at index 0 followed by the group names, so row n is
     * groups.get(n - 1). With groups A and B and B selected, indexOfGroup gives 1 and row 2 starts
     * checked. An unknown or -1 selection gives row 0.
     */
    private void showFilterDialog() {

        CharSequence[] items = null;
        if (groups != null) {
            items = new CharSequence[groups.size() + 1];
            int index = 0;
            int elemIndex = 1;
            while (index < groups.size()) {
                items[elemIndex++] = groups.get(index++).getName();
            }
            items[0] = getString(R.string.all);
        }

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light);
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(ctw);
        alert.setTitle(getString(R.string.filter_by_group));

        this.checkedFilterIndex = indexOfGroup(this.selectedGroupId) + 1;

        alert.setSingleChoiceItems(items, this.checkedFilterIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the choice is stored here; nothing loads until Apply.
                        checkedFilterIndex = whichButton;
                    }
                });

        alert.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Apply sets the group filter and reloads the first page. It then rebuilds the
                // options menu so the filter icon matches.
                if (checkedFilterIndex == 0) {
                    selectedGroupId = -1;
                    loadCallLog(selectedGroupId, pageSize, -1);
                } else {
                    DistributionGroup group = groups.get(checkedFilterIndex - 1);
                    selectedGroupId = group.getId();
                    loadCallLog(selectedGroupId, pageSize, -1);
                }
                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();
            }
        });

        alert.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        filterDialog = alert.create();
        filterDialog.show();
    }

    /**
     * Returns the position of the group in groups, or -1 when the group is absent or there is no
     * group list.
     */
    private int indexOfGroup(int groupId) {
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getId() == groupId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Without a group list, the preselected name is returned for any id asked for. With a list, an
     * unknown id gives null.
     */
    private String groupNameById(int groupId) {
        if (groups == null) {
            if (preSelectedGroupId != -1 && !TextUtils.isEmpty(preSelectedGroupName))
                return preSelectedGroupName;
        } else {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getId() == groupId) {
                    return groups.get(i).getName();
                }
            }
        }
        return null;
    }

    /**
     * Fetches the assigned calls for the group and shows their count in the assigned texts; 4
     * records give the title followed by '  (4)'. Runs only with the feature flag, after each list
     * response and each successful update.
     */
    private void refreshAssignedCount(int groupId) {
        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLogV2, false)) {

            if (getActivity() != null && this.isAdded())
                getActivity().setProgressBarIndeterminateVisibility(true);

            String siteUrl = callLogManager.buildAssignedUrl(groupId, -1, -1);
            JsonObjectRequest logsReq = new JsonObjectRequest(Request.Method.GET, siteUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (getActivity() != null && GroupLogFragment.this.isAdded()) {
                        ArrayList<CallRecord> newItems = callLogManager.parseCallLog(response);
                        int calLogSize = 0;
                        if (newItems != null) {
                            calLogSize = newItems.size();
                        }
                        // Changes the texts only while the list is on screen, so an empty state
                        // set by loadCallLog is left alone.
                        if (appBar.getVisibility() == View.VISIBLE && swipeRefresh.getVisibility() == View.VISIBLE) {
                            appBar.setVisibility(View.VISIBLE);
                            swipeRefresh.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                            String title = getString(R.string.calls_assiged_to_me);
                            if (calLogSize > 0) {
                                assignedCallsText.setVisibility(View.VISIBLE);
                                title += "  (" + calLogSize + ")";
                            } else {
                                // With no assigned calls, the assigned-to-me screen switches to
                                // its empty message, naming the group when one is selected. The
                                // list screen just hides the assigned link.
                                if (callsAssignedToMeMode) {
                                    appBar.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    String emptyMessage = "";
                                    if (selectedGroupId == -1)
                                        emptyMessage = getResources().getString(R.string.no_assigned_items);
                                    else {
                                        emptyMessage = getResources().getString(R.string.no_assigned_items_selected_filter, groupNameById(selectedGroupId));
                                    }
                                    TextView noCallItemsView = (TextView) emptyView.findViewById(R.id.no_log_items_view);
                                    noCallItemsView.setText(emptyMessage);
                                }
                                assignedCallsText.setVisibility(View.GONE);
                            }
                            assignedCallsText.setText(title);
                            assignedToMeText.setText(title);
                        }

                        if (getActivity() != null && GroupLogFragment.this.isAdded())
                            getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null && GroupLogFragment.this.isAdded()) {
                        getActivity().setProgressBarIndeterminateVisibility(false);
                        assignedCallsText.setVisibility(View.GONE);
                    }
                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    return headers;
                }
            };
            // Volley retry policy: 2500 ms initial timeout, up to 3 retries, backoff multiplier 2.
            logsReq.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 2));
            requestQueue.add(logsReq);
        }
    }

    /**
     * Fetches groups off the main thread and hands them to the manager, so rows with unknown group
     * names can rebind. doInBackground delegates to fetchGroups, and onPostExecute runs
     * applyGroups on the main thread.
     */
    private class GroupsLoaderTask extends AsyncTask<Void, Void, List<DistributionGroup>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (getActivity() != null)
                getActivity().setProgressBarIndeterminateVisibility(true);
        }

        protected List<DistributionGroup> fetchGroups(Void... ignored) {
            List<DistributionGroup> groups = new ArrayList<>();
            // Once the fragment is detached, an empty list is returned.
            if (getActivity() != null) {
                groups = DistributionGroupService.getInstance().fetchGroups(getActivity(), true);
            }
            return groups;
        }

        /**
         * Passes the list to the manager and notifies the adapter, so every visible row binds
         * again and can pick up its group name.
         */
        protected void applyGroups(List<DistributionGroup> groups) {
            super.onPostExecute(groups);

            callLogManager.setGroups((ArrayList<DistributionGroup>) groups);
            adapter.notifyDataSetChanged();

            if (getActivity() != null)
                getActivity().setProgressBarIndeterminateVisibility(false);
        }

        @Override
        protected List<DistributionGroup> doInBackground(Void... ignored) {
            List<DistributionGroup> groups = fetchGroups();
            return groups;
        }

        @Override
        protected void onPostExecute(List<DistributionGroup> distributionGroups) {
            applyGroups(distributionGroups);
        }
    }

    /**
     * Post-increment lets the first two calls start a task; the third and later calls return at
     * once, so empty names in bind cannot start endless reloads.
     */
    private void loadGroupNames() {
        if (loadAttempts++ > 1) {
            return;
        } else {
            new GroupsLoaderTask().execute();
        }
    }

    /**
     * Requests one page and updates the list, tabs and header from the response. With window -1 it
     * fetches the first page and replaces the list. Any other value is the id of the last loaded
     * record, and the page is appended after it. In assigned-to-me mode the length and type filter
     * are not sent.
     */
    private void loadCallLog(final int groupId, final int length, final long window) {
        String siteUrl = callsAssignedToMeMode
                ? callLogManager.buildAssignedUrl(groupId, -1, window)
                : callLogManager.buildCallLogUrl(groupId, length, window, callTypeFilter, true, null);

        getActivity().setProgressBarIndeterminateVisibility(true);

        JsonObjectRequest logsReq = new JsonObjectRequest(Request.Method.GET, siteUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each response also refreshes the assigned count and clears any earlier
                // load-failure alert.
                refreshAssignedCount(selectedGroupId);

                EvrizoAlertsManager.getInstance().removeAlert("groupLogFailed");
                if (getActivity() != null && GroupLogFragment.this.isAdded()) {
                    // Reopens paging for the scroll listener.
                    canLoadMore = true;

                    if (window == -1) {
                        adapter.setItems(callLogManager.parseCallLog(response));
                    } else {
                        adapter.appendItems(callLogManager.parseCallLog(response));
                    }

                    // The empty state replaces the whole screen only under the All filter. An
                    // empty result under another tab keeps the tabs visible, so the filter can be
                    // changed.
                    if (adapter.getItemCount() == 0 && callTypeFilter == CallType.ALL) {
                        appBar.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        String emptyMessage = "";
                        if (selectedGroupId == -1)
                            emptyMessage = callsAssignedToMeMode ? getResources().getString(R.string.no_assigned_items) : getResources().getString(R.string.empty_group_call_log);
                        else {
                            if (callsAssignedToMeMode)
                                emptyMessage = getResources().getString(R.string.no_assigned_items_selected_filter, groupNameById(selectedGroupId));
                            else
                                emptyMessage = getResources().getString(R.string.empty_group_call_log_selected_filter, groupNameById(selectedGroupId));
                        }
                        TextView noCallItemsView = (TextView) emptyView.findViewById(R.id.no_log_items_view);
                        noCallItemsView.setText(emptyMessage);
                    } else {
                        appBar.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    // A pending refresh starts a new first-page load and skips the rest of this
                    // update, which the new response then performs.
                    if (refreshPending) {
                        loadCallLog(selectedGroupId, pageSize, -1);
                        return;
                    }

                    if (callsAssignedToMeMode) {
                        String title = getString(R.string.calls_assiged_to_me) + "  (" + adapter.getItemCount() + ")";
                        assignedToMeText.setText(title);
                    }

                    // The counts are read from the manager, not from the adapter size. For 3
                    // missed, 2 forwarded and 5 answered the total is 10. The all tab gets red 3,
                    // yellow 2 and green 5 of 10, and the missed tab gets red 3 and grey 7 of 10.
                    int answeredCount = callLogManager.getAnsweredCount();
                    int missedCount = callLogManager.getMissedCount();
                    int forwardedCount = callLogManager.getForwardedCount();

                    totalCount = answeredCount + missedCount + forwardedCount;

                    allTab.setCount(totalCount);
                    missedTab.setCount(missedCount);
                    answeredTab.setCount(answeredCount);
                    forwardedTab.setCount(forwardedCount);

                    // A zero count keeps the grey placeholder ring instead of building segments
                    // from a zero value.
                    if (totalCount == 0)
                        allTab.setPortions(new TabProgressSegment(greyColor, 100, 100));
                    else {
                        allTab.setPortions(new TabProgressSegment(redColor, totalCount, missedCount), new TabProgressSegment(yellowColor, totalCount, forwardedCount), new TabProgressSegment(greenColor, totalCount, answeredCount));
                    }
                    if (missedCount == 0)
                        missedTab.setPortions(new TabProgressSegment(greyColor, 100, 100));
                    else {
                        missedTab.setPortions(new TabProgressSegment(redColor, totalCount, missedCount), new TabProgressSegment(greyColor, totalCount, totalCount - missedCount));
                    }
                    if (forwardedCount == 0)
                        forwardedTab.setPortions(new TabProgressSegment(greyColor, 100, 100));
                    else {
                        forwardedTab.setPortions(new TabProgressSegment(yellowColor, totalCount, forwardedCount), new TabProgressSegment(greyColor, totalCount, totalCount - forwardedCount));
                    }
                    if (answeredCount == 0)
                        answeredTab.setPortions(new TabProgressSegment(greyColor, 100, 100));
                    else {
                        answeredTab.setPortions(new TabProgressSegment(greenColor, totalCount, answeredCount), new TabProgressSegment(greyColor, totalCount, totalCount - answeredCount));
                    }

                    // A preselected group always shows its own name. Otherwise the header reads
                    // all groups or the name of the filtered group.
                    String header;
                    if (preSelectedGroupId == -1) {
                        if (groupId == -1)
                            header = getString(R.string.all) + " " + getString(R.string.groups);
                        else
                            header = callLogManager.getGroupName(groupId);
                    } else
                        header = preSelectedGroupName;
                    headerText.setText(header);
                    titleText.setText(header);

                    adapter.notifyDataSetChanged();
                    getActivity().setProgressBarIndeterminateVisibility(false);

                    // More pages exist only when the hint count is nonzero and larger than the
                    // requested length. A hint of 75 with length 30 keeps paging on; a hint of 30
                    // or 0 stops it.
                    if (callLogManager.getHintCount() != 0 && callLogManager.getHintCount() > length)
                        hasMorePages = true;
                    else
                        hasMorePages = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner stops, the empty view is hidden and a 'groupLogFailed'
                // alert is raised, which the next success removes.
                if (getActivity() != null && GroupLogFragment.this.isAdded()) {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                    emptyView.setVisibility(View.GONE);
                    EvrizoAlertsManager.getInstance().addError("groupLogFailed", getActivity().getString(R.string.failed_to_fetch_call_log), true);
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        logsReq.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 2));
        requestQueue.add(logsReq);
    }

    /**
     * PUTs a state change, a note change or both for one item, and replaces the row at position
     * with the returned record. setState and setNote decide which of 'state' and 'note' go into
     * the JSON body; agent and forOtherAgent go to the URL builder.
     */
    private void updateCallItem(String note, String state, String agent, long itemId, final boolean setNote, final boolean setState, boolean forOtherAgent, final int position) {
        String siteUrl = callLogManager.buildUpdateUrl(itemId, agent, forOtherAgent);
        Map<String, String> params = new HashMap<>();
        if (setState)
            params.put("state", state);
        if (setNote)
            params.put("note", note);

        JsonObjectRequest updateReq = new JsonObjectRequest(Request.Method.PUT, siteUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response that does not parse leaves the row unchanged. On success the assigned
                // count is refreshed too.
                CallRecord updated = callLogManager.parseCallLogItem(response);
                if (updated != null) {
                    adapter.updateItem(position, updated);
                    adapter.notifyItemChanged(position);
                    refreshAssignedCount(selectedGroupId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When both flags are set, the note failure toast is shown rather than the state
                // one.
                if (getActivity() != null) {
                    if (setNote)
                        Toast.makeText(getActivity(), R.string.failed_to_set_note, Toast.LENGTH_SHORT).show();
                    else if (setState)
                        Toast.makeText(getActivity(), R.string.failed_to_set_agent, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        // No retry policy is set on this request, so Volley's default applies.
        requestQueue.add(updateReq);
    }

    /**
     * Edits the note of a record in a multi-line field limited to 255 characters. The field is
     * prefilled with the current note, with the cursor at its end.
     */
    private void showNoteDialog(final CallRecord record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.presence_note_tile);

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(false);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        builder.setView(input);

        CallHandling handling = record.getHandledStatus();
        if (handling != null) {
            String currentNote = handling.getNote();
            if (!TextUtils.isEmpty(currentNote)) {
                input.setText(handling.getNote());
                input.setSelection(currentNote.length());
            }
        }

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Who the note is written for: the own account when the user holds the call, else
                // the assignee with forOtherAgent set. With no assignee id, the note goes under
                // the own account, without its domain, together with state UNHANDLED. A record
                // without a handling status sends nothing.
                String note = input.getText().toString();
                if (callLogManager.isHandledByMe(record)) {
                    // The position comes from selectedPosition, set by the pencil or note tap that
                    // opened this dialog.
                    updateCallItem(note, null, callLogManager.getAccount(), record.getItemId(), true, false, false, adapter.getSelectedPosition());
                } else {
                    CallHandling ch = record.getHandledStatus();
                    if (ch != null) {
                        CallAgent assignee = ch.getAgent();
                        String agentId;
                        if (assignee != null) {
                            agentId = assignee.getId();
                            int domainIndex = agentId.indexOf("@");
                            if (domainIndex > -1)
                                agentId = agentId.substring(0, domainIndex);
                        } else {
                            agentId = "";
                        }

                        if (TextUtils.isEmpty(agentId)) {
                            String account = callLogManager.getAccount();
                            int domainIndex = account.indexOf("@");
                            if (domainIndex > -1)
                                account = account.substring(0, domainIndex);
                            updateCallItem(note, CallRecord.HandlingState.UNHANDLED.name(), account, record.getItemId(), true, true, true, adapter.getSelectedPosition());
                        } else {
                            updateCallItem(note, null, agentId, record.getItemId(), true, false, true, adapter.getSelectedPosition());
                        }
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
