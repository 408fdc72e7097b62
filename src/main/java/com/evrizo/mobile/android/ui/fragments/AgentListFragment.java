/*
 * Shows the agents of one distribution group as rows, each with a login switch, and lets the user
 * log an agent in or out of that group. Group id, name, domain and an optional agent list arrive
 * in the arguments bundle. loadArguments copies them into fields once the views exist, and
 * onResume and onRefresh then reload the group through DistributionGroupService when an id is
 * present. Each reload replaces the agents list and calls refreshAgentViews, which matches rows to
 * agents by tag. Flipping a switch sends a login or logout request, and a success triggers another
 * reload so the rows follow the service's state.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupService;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AgentListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
                    CompoundButton.OnCheckedChangeListener {
    /**
     * Kept so onCheckedChanged and refreshAgentViews can read group_id, group_name and
     * group_domain straight from the bundle instead of the fields.
     */
    Bundle arguments;

    private SwipeRefreshLayout refreshLayout;
    LinearLayout agentsContainer;

    public AgentListFragment(){

    }

    /**
     * Current members in display order; replaced wholesale on each successful reload and handed to
     * GroupLogFragment from the menu.
     */
    List<DistributionGroup.AgentDTO> agents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agents_fragment_root, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Swipe-down gestures arrive in onRefresh.
        refreshLayout.setOnRefreshListener(this);

        agentsContainer = (LinearLayout) view.findViewById(R.id.agents_root);

        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are applied here rather than in onCreate because loadArguments touches
        // agentsContainer, which exists only after onCreateView has run.
        loadArguments(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 is the default loadArguments stores when the bundle has no group_id, meaning there is
        // no group to fetch.
        if (groupId != -1) {
            loadAgents(groupId + "", groupDomain, false);
        }
    }

    private int groupId;
    private String groupName, groupDomain;

    /**
     * Expects a non-null bundle. A supplied agents list is sorted by display name and drawn at
     * once, so rows show before the delayed reload started in onResume returns.
     */
    public void loadArguments(Bundle args) {
        arguments = args;
        if (args.containsKey("agents")) {
            agents = args.getParcelableArrayList("agents");
            Collections.sort(agents, new AgentNameComparator());
            // Clearing first means every row is created fresh rather than matched by tag.
            agentsContainer.removeAllViews();
            refreshAgentViews();
        }
        groupId = args.getInt("group_id", -1);
        groupDomain = args.getString("group_domain", "");
        groupName = args.getString("group_name", "");
    }

    private void refreshAgentViews() {
        // Service callbacks can arrive after the fragment is detached, when there is no activity
        // to inflate rows with.
        if (getActivity() == null) return;
        // Remove listeners on existing views so that we don't get unintended checked
        // changed calls when we are simply reloading the view to reflect a group
        // update, from a refresh, for example
        for(int i = 0; i < agentsContainer.getChildCount(); i++){
            // Only children holding a switch are touched; the footer has none, is never activated
            // and so is dropped by the removal pass below.
            if(!(agentsContainer.getChildAt(i).findViewById(R.id.agent_login_toggle) instanceof Switch)) continue;
            ((Switch) (agentsContainer.getChildAt(i)).findViewById(R.id.agent_login_toggle)).setOnCheckedChangeListener(null);
            ((agentsContainer.getChildAt(i))).setActivated(false);
        }
        // If something went wrong / unimplemented: Simply replace the entire views instead of updating existing ones
        if (agentsContainer.getChildCount() != agents.size()) {
            agentsContainer.removeAllViews();
        }
        for(DistributionGroup.AgentDTO agent : agents){
            // Rows are tagged with the agent id, so a matching row is rebound in place instead of
            // inflated again.
            View child = agentsContainer.findViewWithTag(agent.getAgentId());
            if(child == null){
                // We have a new agent group member, create a new view for them
                child = newAgentView();
                child.setTag(agent.getAgentId());
                agentsContainer.addView(child);
            }
            // Set active so we can tell which to delete at the end
            child.setActivated(true);
            bindAgentView(child, agent);
        }
        // Remove agents which were not updated
        for(int i = agentsContainer.getChildCount() - 1; i >= 0; i--){
            if(!agentsContainer.getChildAt(i).isActivated()){
                agentsContainer.removeViewAt(i);
            }
        }
        if(agentsContainer.findViewById(R.id.action_bar) == null){
            agentsContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.rounded_list_footer, null));
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(arguments.getString("group_name"));
    }

    private View newAgentView(){
        View agent = LayoutInflater.from(getActivity()).inflate(R.layout.agent_list_item, null);
        return agent;
    }

    /**
     * Listeners are cleared before setChecked so filling in the login state does not fire
     * onCheckedChanged and send a request; they are reattached afterwards. The switch tag carries
     * the agent id that onCheckedChanged reads.
     */
    private void bindAgentView(View view, DistributionGroup.AgentDTO agent){
        ((TextView)view.findViewById(R.id.agent_name)).setText(agent.getFirstName() + " " + agent.getLastName());
        view.findViewById(R.id.agent_login_toggle).setOnClickListener(null);
        ((Switch) view.findViewById(R.id.agent_login_toggle)).setOnCheckedChangeListener(null);
        view.findViewById(R.id.agent_login_toggle).setTag(agent.getAgentId());
        ((Switch)view.findViewById(R.id.agent_login_toggle)).setChecked(agent.isLoggedIn());
        view.findViewById(R.id.agent_login_toggle).setOnClickListener(this);
        ((Switch) view.findViewById(R.id.agent_login_toggle)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(final CompoundButton toggle, boolean isChecked) {
        // Read from the arguments bundle when the switch changes and captured as final strings for
        // the callbacks.
        final String groupId = "" + arguments.getInt("group_id"),
                groupName = "" + arguments.getString("group_name"),
                groupDomain = "" + arguments.getString("group_domain"),
                agentId = toggle.getTag().toString();
        DistributionGroupService.ResultCallback2 loginCallback = new DistributionGroupService.ResultCallback2() {
            @Override
            public void onSuccess(String response) {
                loadAgents(groupId, groupDomain, false);
            }

            @Override
            public void onFailure() {
                // The switch is reverted with its listener detached, so onCheckedChanged
                // does not run again for the reverted state.
                try {
                    toggle.setOnCheckedChangeListener(null);
                    ((Switch) toggle).setChecked(!((Switch) toggle).isChecked());
                    toggle.setOnCheckedChangeListener(AgentListFragment.this);
                    EvrizoAlertsManager.getInstance().showToast(getActivity().getString(R.string.distribution_groups_failed_login, groupName));
                } catch (NullPointerException error) {
                    // Catch null pointer exception in case callback is received after activity has been destroyed
                }
            }
        };
        // Mirrors the login callback, except the toast is guarded by an explicit activity check.
        DistributionGroupService.ResultCallback2 logoutCallback = new DistributionGroupService.ResultCallback2() {
            @Override
            public void onSuccess(String response) {
                loadAgents(groupId, groupDomain, false);
            }

            @Override
            public void onFailure() {
                toggle.setOnCheckedChangeListener(null);
                ((Switch) toggle).setChecked(!((Switch) toggle).isChecked());
                toggle.setOnCheckedChangeListener(AgentListFragment.this);
                if (getActivity() != null) {
                    EvrizoAlertsManager.getInstance().showToast(getActivity().getString(R.string.distribution_groups_failed_logout, groupName));
                }
            }
        };
        // The switch has already toggled, so its new state picks the request: on logs in, off logs
        // out.
        if(((Switch)toggle).isChecked()){
            DistributionGroupService.getInstance().login(groupId, groupDomain, agentId, loginCallback);
        }else{
            DistributionGroupService.getInstance().logout(groupId, groupDomain, agentId, logoutCallback);
        }
    }

    /**
     * Shows the activity's indeterminate progress, then after 1000 ms asks the service for the
     * group; every caller here passes forceRefresh as false. The Handler binds to the calling
     * thread's Looper, so this has to run on a thread that has one, such as the UI thread.
     */
    private void loadAgents(final String id, final String domain, final Boolean forceRefresh){
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        // Delay the refresh by 1 second
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Actual refresh after delay
                DistributionGroupService.getInstance().requestGroup(id, domain, forceRefresh, new DistributionGroupService.GroupCallback() {
                    @Override
                    public void onSuccess(DistributionGroup group) {
                        agents = group.getSortedAgents();
                        refreshAgentViews();
                        if (getActivity() != null) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On failure the rows stay as they were; only the progress indicator is
                        // cleared.
                        if (getActivity() != null) {
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        if (groupId != -1) {
            loadAgents(groupId + "", groupDomain, false);
        }
        // Remove the circular progress from the screen in 2 seconds
        Handler handler = new Handler();
        // The spinner is hidden on a fixed 2000 ms timer, not when the load completes; since the
        // load itself starts after 1000 ms, its result may still be pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * bindAgentView routes switch clicks here, but state changes are handled in onCheckedChanged
     * instead.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // The group log item appears only when the FeatureGroupsCallLog setting is on, which
        // defaults to off.
        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLog, false)) {
            menuInflater.inflate(R.menu.acd_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens GroupLogFragment preselected to this group with the current members; the cast
        // needs agents to be an ArrayList, and the host must be a MainFragmentActivity.
        if (item.getItemId() == R.id.menu_group_log) {
            GroupLogFragment groupLogFragment = new GroupLogFragment();
            Bundle b = new Bundle();
            b.putInt("preSelectedGroupId", groupId);
            b.putString("preSelectedGroupName", groupName);
            b.putString("group_domain", groupDomain);
            b.putParcelableArrayList("agentsInGroup", (ArrayList<DistributionGroup.AgentDTO>) agents);
            groupLogFragment.setArguments(b);
            ((MainFragmentActivity) getActivity()).showDetailsFragment(groupLogFragment);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Orders agents by display name with case-sensitive String.compareTo, so "Zoe" sorts before
     * "adam" because uppercase letters have lower code points.
     */
    private class AgentNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((DistributionGroup.AgentDTO) o1, (DistributionGroup.AgentDTO) o2);
        }

        public int compareByName(DistributionGroup.AgentDTO agent1, DistributionGroup.AgentDTO agent2) {
            return agent1.getDisplayName().compareTo(agent2.getDisplayName());
        }
    }
}
