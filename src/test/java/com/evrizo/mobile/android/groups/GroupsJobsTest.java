package com.evrizo.mobile.android.groups;

import android.app.Application;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.fragments.AgentSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ACD groups: the list from the server, and an agent's log-in read back. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest extends AppTestBase {

    /** The call log manager as the group log screens connect it, for alice. */
    private static DistributionGroupManager signedInManager() {
        configureAlice();
        DistributionGroupManager manager = new DistributionGroupManager();
        Preferences p = Preferences.getInstance();
        manager.setConnection(p.getString(Preferences.SettingKey.ServerAddress, ""), p.getString(Preferences.SettingKey.UserDomain, ""),
                p.getString(Preferences.SettingKey.UserName, ""), p.getString(Preferences.SettingKey.Ticket, ""));
        return manager;
    }

    @Test
    public void loggingAnAgentInIsReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturefederatedQueues, false);

        List<DistributionGroup> before = DistributionGroupService.getInstance().fetchGroups(app, true);
        assertEquals("Support line", before.get(0).getName());
        assertFalse(before.get(0).getAgents().get(2).isLoggedIn());

        final boolean[] done = {false};
        DistributionGroupService.getInstance().login("10", "evrizo.test", "carol", new DistributionGroupService.ResultCallback2() {
            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }

            @Override
            public void onFailure() {
                done[0] = true;
            }
        });
        assertTrue(waitFor(() -> done[0]));

        List<DistributionGroup> after = DistributionGroupService.getInstance().fetchGroups(app, true);
        assertTrue(after.get(0).getAgents().get(2).isLoggedIn());
    }

    @Test
    public void theUserLogsOutOfHerGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        assertTrue(DistributionGroupService.getInstance().fetchGroups(app, true).get(0).isLoggedIn());

        final boolean[] done = {false};
        // the groups screen names the agent by the user's identity (user@domain)
        DistributionGroupService.getInstance().logout("10", "evrizo.test", Preferences.getInstance().getUserIdentity(),
                new DistributionGroupService.ResultCallback2() {
            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        assertTrue(waitFor(() -> done[0]));

        DistributionGroup group = DistributionGroupService.getInstance().fetchGroups(app, true).get(0);
        assertFalse(group.isLoggedIn());
        assertEquals(1, group.getStatistic().getLoggedInAgents()); // bob, who is in a meeting
        assertEquals(0, group.getStatistic().getFreeAgents());
    }

    @Test
    public void aCallAssignedToTheUserWithANoteIsInHerAssignedList() throws Exception {
        DistributionGroupManager manager = signedInManager();
        // as GroupCallLogFragment sends it: the state for the user herself, with a note
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(manager.buildUpdateUrl(901, null, false)).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("{\"state\":\"INPROGRESS\",\"note\":\"Call back after 2\"}".getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());

        java.net.URLConnection get = new java.net.URL(manager.buildAssignedUrl(-1, -1, -1)).openConnection();
        String body = new String(org.apache.commons.io.IOUtils.toByteArray(get.getInputStream()), "UTF-8");
        List<CallRecord> assigned = manager.parseCallLog(new org.json.JSONObject(body));
        assertEquals(1, assigned.size());
        assertTrue(manager.isHandledByMe(assigned.get(0)));
        assertEquals("Call back after 2", assigned.get(0).getHandledStatus().getNote());
        assertEquals("Alice Adams", assigned.get(0).getHandledStatus().getAgent().getName());
    }

    @Test
    public void aGroupRowIsRefreshedFromItsFederatedQueue() throws Exception {
        configureAlice();
        Preferences.getInstance().setBoolean(Preferences.SettingKey.FeaturefederatedQueues, true);
        final DistributionGroup[] refreshed = {null};
        // as the groups screen asks after a log in or out: the group on its server (the group's domain), without agents
        DistributionGroupService.getInstance().requestGroup("10", "evrizo.test", Boolean.TRUE, new DistributionGroupService.GroupCallback() {
            @Override
            public void onSuccess(DistributionGroup group) {
                refreshed[0] = group;
            }

            @Override
            public void onFailure() {
            }
        });
        assertTrue(waitFor(() -> refreshed[0] != null));
        assertEquals("Support line", refreshed[0].getName());
    }

    @Test
    public void rightsFollowTheRolesOfTheAskedGroup() throws Exception {
        DistributionGroupManager manager = signedInManager();
        DistributionGroup group = new DistributionGroup();
        group.setId(10);
        DistributionGroup.RoleDTO agent = new DistributionGroup.RoleDTO();
        agent.setRoleName("agent");
        group.setRoles(new ArrayList<>(java.util.Collections.singletonList(agent)));
        // as the group log screen sets the groups it loaded
        manager.setGroups(new ArrayList<>(java.util.Collections.singletonList(group)));

        assertFalse(manager.isSupervisor(10));
        assertFalse(manager.isAgent(11));
    }

    @Test
    public void aGroupsCallLogShowsTheMissedCallsOfACaller() throws Exception {
        DistributionGroupManager manager = signedInManager();
        // as a call log row opens the caller's calls in the group
        String url = manager.buildCallLogUrl(10, 20, -1, CallRecord.CallType.MISSED, true, "+15557000");

        String body = new String(org.apache.commons.io.IOUtils.toByteArray(new java.net.URL(url).openStream()), "UTF-8");
        List<CallRecord> calls = manager.parseCallLog(new org.json.JSONObject(body));

        assertEquals(1, calls.size());
        assertEquals(1, manager.getMissedCount());
        assertEquals(CallRecord.HandlingState.UNHANDLED, calls.get(0).getHandledStatus().getState());
    }

    @Test
    public void aCallersGroupCallsLoadTheirNextPageOnScroll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        java.nio.file.Path log = new java.io.File(stubs.phoneserver.PhoneServer.get().getDataDir(), "api/user/distgroup/evrizo.test/alice/calllog.json").toPath();
        org.json.JSONObject json = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(log), "UTF-8"));
        for (int i = 0; i < 35; i++) // with the one there, 36 missed calls from the caller: more than a page of 30
            json.getJSONArray("callLogItem").put(new org.json.JSONObject().put("itemId", 1000 + i).put("groupId", 10).put("itemType", "MISSED")
                    .put("startTime", "2026-12-16T08:00:00Z").put("callerNumber", "+15557000").put("handledStatus", new org.json.JSONObject().put("state", "UNHANDLED")));
        java.nio.file.Files.write(log, json.toString().getBytes("UTF-8"));
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // as a row of the group log opens the caller's calls (GroupLogFragment)
        com.evrizo.mobile.android.ui.fragments.GroupCallLogFragment calls = new com.evrizo.mobile.android.ui.fragments.GroupCallLogFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelableArrayList("groups", new ArrayList<>(DistributionGroupService.getInstance().fetchGroups(app, true)));
        args.putSerializable("agentsMap", new java.util.HashMap<Integer, ArrayList<DistributionGroup.AgentDTO>>());
        args.putString("callerNumber", "+15557000");
        args.putString("selectedItemType", CallRecord.CallType.ALL.name());
        args.putString("itemGroupLogType", CallRecord.CallType.MISSED.name());
        args.putInt("itemGroupId", 10);
        calls.setArguments(args);
        main.showDetailsFragment(calls);
        assertTrue(waitFor(() -> main.findViewById(R.id.log_items_rv) != null
                && ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.log_items_rv)).getAdapter().getItemCount() == 30));

        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.log_items_rv);
        assertTrue(waitFor(() -> {
            list.scrollBy(0, 2000);
            return list.getAdapter().getItemCount() == 36;
        }));
    }

    @Test
    public void theAgentPickerSearchesTheGroupsAgents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        ArrayList<DistributionGroup.AgentDTO> agents = new ArrayList<>(DistributionGroupService.getInstance().fetchGroups(app, true).get(0).getAgents());
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        AgentSelectDialog dialog = new AgentSelectDialog();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelableArrayList("agent_arraylist", agents);
        dialog.setArguments(args);
        // as Change assignee shows it (GroupCallLogFragment.showAgentPicker)
        dialog.show(main.getSupportFragmentManager(), "tag");
        idle(100);

        android.support.v7.widget.Toolbar toolbar = dialog.getView().findViewById(R.id.toolbar);
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView) toolbar.getMenu().getItem(0).getActionView();
        android.support.v7.widget.RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        assertEquals(agents.size(), list.getAdapter().getItemCount());
        search.setQuery(agents.get(2).getFirstName(), false);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
