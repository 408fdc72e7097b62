/*
 * Keeps the server connection values and cached distribution groups for the signed-in agent, turns
 * call log JSON into CallRecord objects, and answers whether that agent may work on a group or
 * call. It also builds REST URLs for call log requests. setConnection must run before the URL
 * builders and getAccount, which return null while their required values are empty. setOwnGroup
 * switches role checks into an own-group mode, marked by ownGroupId not being -1, where
 * isSupervisor answers true and isAgent looks the account up in the own agent list. parseCallLog
 * also refreshes the counters that the getters expose.
 */
package com.evrizo.mobile.android.groups;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.evrizo.mobile.android.CallTransferManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributionGroupManager {


    /*
     * Counters for the call log
     */
    private int hintCount;
    /**
     * answeredCount, forwardedCount and missedCount are zero until the first parseCallLog, then
     * hold the response values or -1 for a missing key; hintCount starts at -1.
     */
    private int answeredCount;
    private int forwardedCount;
    private int missedCount;

    /*
     * ID of this agent's own group
     */
    private int ownGroupId;
    /*
     * Name of this agent's own group
     */
    private String ownGroupName;
    /*
     * flag for forced cache in the call log
     */
    private boolean flushCache;
    /*
     * list of loaded distribution groups
     */
    private ArrayList<DistributionGroup> groups;
    /*
     * list of updated agents for OWN group
     */
    private ArrayList<DistributionGroup.AgentDTO> agents;
    /*
     * resource identifiers
     */
    private String baseUrl;
    private String domain;
    private String username;
    private String token;

    /**
     * ownGroupId -1 marks that no own group is set; isSupervisor, isAgent and getGroupAgents test
     * for it.
     */
    public DistributionGroupManager() {
        hintCount = -1;
        ownGroupId = -1;
        flushCache = false;
        groups = null;
        agents = null;       // only for OWN DG
        baseUrl = null;
        domain = null;
        username = null;
        token = null;
    }

    /**
     * Stores the given lists by reference; with groups null, getGroupName can still resolve the
     * own group through groupName.
     */
    public void setOwnGroup(int group, ArrayList<DistributionGroup> groups,
                            ArrayList<DistributionGroup.AgentDTO> agents, String groupName) {
        this.ownGroupId = group;
        this.groups = groups;
        this.agents = agents;
        this.ownGroupName = groupName;
    }

    public void setGroups(ArrayList<DistributionGroup> groups) {
        this.groups = groups;
    }


    /***********************************************************
     * Processing of the call log
     **********************************************************/
    /*
     * Parsing data from JSON response and adjust currently loaded elements
     * return parsed call log
     */
    public ArrayList<CallRecord> parseCallLog(JSONObject result) {
        // A null response returns null rather than an empty list and leaves the counters as they
        // were.
        if(result == null)
            return null;

        /*
         * current report time
         */
        String generatedAt = result.optString("generatedAt", null);
        /*
         * flag forcing the cached call log to be flushed
         */
        flushCache = result.optBoolean("flushCache", false);
        /*
         * hint counter
         */
        hintCount = result.optInt("hintCount", -1);
        /*
         * counters of different types of calls
         */
        answeredCount = result.optInt("callCountAnswered", -1);
        forwardedCount = result.optInt("callCountForwarded", -1);
        missedCount = result.optInt("callCountMissed", -1);

        /*
         * parsing a list of calls
         */
        ArrayList<CallRecord> items = new ArrayList<>();
        // optJSONArray gives null when 'callLogItem' is missing or not an array, in which case the
        // result is an empty list.
        JSONArray calls = result.optJSONArray("callLogItem");
        if(calls != null) {
            for (int i = 0; i < calls.length(); ++i) {
                // An element that is not a JSON object is logged and skipped while the rest are
                // still parsed: for [obj, 5, obj] two records come back.
                try {
                    JSONObject callLogItem = calls.getJSONObject(i);
                    CallRecord record = parseCallLogItem(callLogItem);
                    items.add(record);

                } catch(JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        /*
         * current list of items
         */
        return items;
    }

    /*
     * Get one call record for the call log
     */
    public CallRecord parseCallLogItem(JSONObject item) {

        // Returns null for a null item; parseCallLog never passes null, since getJSONObject throws
        // instead.
        CallRecord record = null;

        if(item != null) {
            record = new CallRecord();
            record.setItemId(item.optLong("itemId", -1));
            record.setGroupId(item.optInt("groupId", -1));
            record.setCallCount(item.optInt("callCount", -1));
            // optString without a fallback gives an empty string for a missing key, so the empty
            // check maps an absent item type to null instead of calling parse.
            String type = item.optString("itemType");
            record.setItemType(type == null || type.isEmpty() ? null : CallRecord.CallType.parse(type));

            String reason = item.optString("forwardReason");
            record.setForwardReason(reason == null || reason.isEmpty() ? null : CallRecord.ForwardReason.parse(reason));

            // Nullable text fields use a null fallback, so a missing key stays null rather than
            // empty; the durations below default to 0 while the ids above default to -1.
            record.setStartTime(item.optString("startTime", null));
            record.setCallDuration(item.optInt("callDuration", 0));
            record.setQueueDuration(item.optInt("queueDuration", 0));
            record.setCallMetaData(item.optString("callMetaData", null));
            record.setDiversionNumber(item.optString("diversionNumber", null));
            record.setCallerNumber(item.optString("callerNumber", null));
            record.setNoteIncluded(item.optBoolean("noteIncluded", false));

            /*
             * call agent
             */
            CallAgent agent = null;
            // The call's agent is read from 'id', 'name' and 'number' only, whereas forwardedTo
            // below also reads 'contact'.
            JSONObject callAgent = item.optJSONObject("agent");
            if(callAgent != null) {
                agent = new CallAgent();
                agent.setId(callAgent.optString("id", null));
                agent.setName(callAgent.optString("name", null));
                agent.setNumber(callAgent.optString("number", null));
            }
            record.setAgent(agent);


            CallAgent forwarded = null;
            JSONObject forwardedInfo = item.optJSONObject("forwardedTo");
            if(forwardedInfo != null) {
                forwarded = new CallAgent();
                forwarded.setId(forwardedInfo.optString("id", null));
                forwarded.setName(forwardedInfo.optString("name", null));
                forwarded.setNumber(forwardedInfo.optString("number", null));
                forwarded.setContact(forwardedInfo.optString("contact", null));
            }
            record.setForwardedTo(forwarded);

            /*
             * handling status
             */
            CallHandling handlingStatus = null;
            // A missing 'handledStatus' leaves the record's handled status null, which
            // isHandledByMe treats as not handled by the current agent.
            JSONObject status = item.optJSONObject("handledStatus");
            if(status != null) {
                handlingStatus = new CallHandling();
                String state = status.optString("state");
                handlingStatus.setState(state == null || state.isEmpty() ? null : CallRecord.HandlingState.parse(state));
                /*
                 * agent of handling
                 */
                CallAgent handlingAgent = null;
                JSONObject agentStatus = status.optJSONObject("agent");
                if(agentStatus != null) {
                    handlingAgent = new CallAgent();
                    // The handling agent's id comes from 'userId', not 'id' as for the other two
                    // agents; isHandledByMe compares it with getAccount().
                    handlingAgent.setId(agentStatus.optString("userId", null));
                    handlingAgent.setName(agentStatus.optString("name", null));
                    handlingAgent.setNumber(agentStatus.optString("number", null));
                }

                String timeStamp = status.optString("timeStamp", null);
                String note = status.optString("note", null);
                handlingStatus.setAgent(handlingAgent);
                handlingStatus.setTimeStamp(timeStamp);
                handlingStatus.setNote(note);
            }
            record.setHandledStatus(handlingStatus);
        }

        return record;
    }


    /***********************************************************
     * Checking agent's privilegies
     **********************************************************/
    /*
     * Getting name of the distribution group
     */
    public String getGroupName(int groupId) {

        // in case of own Group
        if(groups == null) {
            // With no group list loaded only the own group resolves: ownGroupId 5 gives
            // ownGroupName for 5 and null for 6.
            if(groupId == this.ownGroupId)
                return ownGroupName;
            return null;
        }

        // Once groups is set only this list is searched, ownGroupName is not consulted, and the
        // first group with a matching id wins.
        for(int i = 0; i < groups.size(); ++i) {
            DistributionGroup group = groups.get(i);
            if(group.getId() == groupId) {
                return group.getName();
            }
        }
        return null;
    }

    /*
     * Find distribution group by identifier
     */
    public DistributionGroup findGroup(int groupId) {

        // Linear scan returning the first group whose id matches, or null when no list is loaded
        // or nothing matches.
        DistributionGroup group = null;
        if(groups != null) {
            for(int i = 0; i < groups.size(); ++i) {
                group = groups.get(i);
                if(group.getId() == groupId) {
                    return group;
                }
            }
        }
        return null;
    }

    /*
     * check if agent is supervisor for this group
     */
    public boolean isSupervisor(int groupId) {
        /*
         * general implementation
         */

        if(this.ownGroupId != -1)
            return true;
        // Only reached without an own group, since any own group makes the answer true regardless
        // of groupId. Looks for a role named 'supervisor' in any letter case; the group's role
        // list and each role name must be non-null, which GroupJsonParser ensures through its
        // defaults.
        if(groups != null) {
            DistributionGroup group = findGroup(groupId);
            if(group != null) {
                Iterator<DistributionGroup.RoleDTO> itr = group.getRoles().iterator();
                while(itr.hasNext()) {
                    DistributionGroup.RoleDTO role = itr.next();
                    String roleName = role.getRoleName().toLowerCase();
                    if ("supervisor".equals(roleName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     * check if agent is one of agents in this group
     */
    public boolean isAgent(int groupId) {
        /*
         * check agent in OWN DG
         */
        if(this.ownGroupId != -1) {
            // In own-group mode groupId is ignored and the agent counts as a member when any agent
            // id equals getAccount(); with no account set, equals(null) is false and the answer is
            // false. Each agentId must be non-null.
            if(agents != null) {
                for (DistributionGroup.AgentDTO agent : agents) {
                    String agentId = agent.getAgentId();
                    if (agentId.equals(getAccount())) {
                        return true;
                    }
                }
            }
        } else if(groups != null) {

            /*
         * general implementation
         */
            DistributionGroup group = findGroup(groupId);
            // Without an own group, membership means the group carries a role named 'agent' in any
            // letter case; the group's agent list is not consulted.
            if (group != null) {
                Iterator<DistributionGroup.RoleDTO> itr = group.getRoles().iterator();
                while (itr.hasNext()) {
                    DistributionGroup.RoleDTO role = itr.next();
                    String roleName = role.getRoleName().toLowerCase();
                    if ("agent".equals(roleName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Example: account 'u1@d1' with role agent in the record's group. An unanswered, unforwarded
     * record with no agent is open, one whose agent id is 'u1@d1' is open, and one assigned to
     * another id is not.
     */
    public boolean isOpenForAgent(CallRecord record) {
        /*
         * A call is open for this agent if the agent has the role Agent in the call's group,
         * the call is neither answered nor forwarded, and it is either unassigned
         * or assigned to the agent in the field agent.id
         */
        if(!isAgent(record.getGroupId()))
            return false;

        if(record.getItemType() == CallRecord.CallType.ANSWERED || record.getItemType() == CallRecord.CallType.FORWARDED)
            return false;

        // A null agent means unassigned and counts as open; an assigned agent's id must be
        // non-null for the comparison.
        if(record.getAgent() == null || record.getAgent().getId().equals(getAccount()))
            return true;

        return false;
    }

    /***********************************************************
     * support of agent lists
     **********************************************************/

    /*
     * get cashed lists of agents for mentioned group
     */
    public ArrayList<DistributionGroup.AgentDTO> getGroupAgents(int groupId) {

        // The own group is served from the separate own agent list without consulting groups, and
        // a null own list gives null; other ids go to the loaded groups. The cached list itself is
        // returned, so changes made by the caller alter the cache.
        if(this.ownGroupId != -1 && this.ownGroupId == groupId) {
            if(agents != null)
                return agents;
        } else if(groups != null) {
            /*
             * retrieve from groups
             */
            for (DistributionGroup group : groups) {
                if (group.getId() == groupId) {
                    // The cast holds for lists built by GroupJsonParser or read from a parcel,
                    // both of which are ArrayList.
                    ArrayList<DistributionGroup.AgentDTO> agentList = (ArrayList<DistributionGroup.AgentDTO>) group.getAgents();
                    return agentList;
                }
            }
        }
        return null;
    }

    /*
     * Find agent by identifier in the cached list of agents
     */
    public DistributionGroup.AgentDTO findAgentById(String agentId, ArrayList<DistributionGroup.AgentDTO> agentList) {
        // The first agent with an equal id wins; a null list or no match gives null, and every
        // cached agentId must be non-null.
        if (agentList != null) {
            for (DistributionGroup.AgentDTO agent : agentList) {
                if (agent.getAgentId().equals(agentId)) {
                    return agent;
                }
            }
        }
        return null;
    }


    /*
     * check if the call is handled by this agent
     */
    public boolean isHandledByMe(CallRecord record) {
        /*
         *  Check the field item.handledStatus.agent.id equal to current agent
         */
        if(record != null) {
            // True only when the record, its handled status and that status's agent are all
            // present and the agent id equals getAccount(); the agent id must be non-null.
            CallHandling status = record.getHandledStatus();
            if(status != null) {
                CallAgent agent = status.getAgent();
                if(agent != null && agent.getId().equals(getAccount())) {
                    return true;
                }
            }
        }
        return false;
    }


    /***********************************************************
     * Auxiliary
     **********************************************************/
    public String getAccount() {
        // The account id is username and domain joined by '@', so 'u1' and 'd1' give 'u1@d1'; it
        // is null when either is null or empty, so no id can match it.
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(domain)) {
            return this.username + "@" + domain;
        }
        return null;
    }


    /**
     * URL of one call log item, for a PUT of its state and note; for another agent's item the
     * agent goes along as a parameter.
     */
    public String buildUpdateUrl(long itemId, String agent, boolean forOtherAgent) {
        // Returns null until domain, base URL and token are set. appendEncodedPath adds the path
        // without re-encoding it, so domain and username go in as given, while
        // appendQueryParameter encodes the token. Item 42 gives
        // '.../api/user/distgroup/d/u/calllog/42/?t=T&jsonver=2'.
        if(TextUtils.isEmpty(domain) || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token))
            return  null;
        Uri.Builder uri = Uri.parse(baseUrl).buildUpon();
        uri.appendEncodedPath("api/user/distgroup/" + domain + "/" + username + "/calllog/" + itemId + "/");
        uri.appendQueryParameter("t", token);
        uri.appendQueryParameter("jsonver", "2");
        // The agent parameter is added only for another agent's item and only when a non-empty
        // agent is given.
        if (forOtherAgent && !TextUtils.isEmpty(agent))
            uri.appendQueryParameter("agent", agent);
        return uri.build().toString();
    }

    /***********************************************************
     * Requests distribution groups by the calls
     **********************************************************/
    /*
     * Prepares URL for getting the call log with all parameters
     */
    public String buildCallLogUrl(int groupId, int count, long olderTime,  CallRecord.CallType itemType, boolean filterByType, String number) {

        // Returns null until domain, base URL and token are set. A groupId of -1 leaves the group
        // segment out, and count or olderTime of -1 leave out 'limit' or 'olderThan'. Example:
        // groupId 7, count 20, olderTime -1, type ALL and no number give
        // '.../calllog/7/?t=T&jsonver=2&limit=20'.
        if(TextUtils.isEmpty(domain) || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token))
            return  null;

        /*
         * building a string with a specific path
         */
        StringBuilder path = new StringBuilder();
        path.append("api/user/distgroup/");
        path.append(domain);
        path.append("/");
        path.append(username);
        path.append("/");
        path.append("calllog");
        path.append("/");
        if(groupId != -1) {
            path.append(groupId);
            path.append("/");
        }

        Uri.Builder uri = Uri.parse(baseUrl).buildUpon();
        uri.appendEncodedPath(path.toString());

        /*
         * adding some specific parameters to the URL
         */
        uri.appendQueryParameter("t", token);
        uri.appendQueryParameter("jsonver", "2");
        if (!TextUtils.isEmpty(number))
            uri.appendQueryParameter("callerNumber", number);
        // No itemType filter is sent when filterByType is false or the type is ALL; otherwise the
        // enum constant's name is sent, so itemType must then be non-null.
        if(filterByType && itemType != CallRecord.CallType.ALL)
            uri.appendQueryParameter("itemType", itemType.name());
        if (olderTime != -1)
            uri.appendQueryParameter("olderThan", ""+olderTime);
        if (count != -1)
            uri.appendQueryParameter("limit", ""+count);
        return uri.build().toString();
    }

    /*
     * Prepares URL for getting the assigned calls of the call log
     */
    public String buildAssignedUrl(int groupId, int count, long olderTime) {

        // Same scheme as buildCallLogUrl under an extra 'assigned' segment, without caller number
        // or type filters: groupId 3 and count 10 give
        // '.../calllog/assigned/3/?t=T&jsonver=2&limit=10'.
        if(TextUtils.isEmpty(domain) || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token))
            return  null;

        /*
         * building a string with a specific path
         */
        StringBuilder path = new StringBuilder();
        path.append("api/user/distgroup/");
        path.append(domain);
        path.append("/");
        path.append(username);
        path.append("/");
        path.append("calllog");
        path.append("/");
        path.append("assigned");
        path.append("/");
        if(groupId != -1) {
            path.append(groupId);
            path.append("/");
        }

        Uri.Builder uri = Uri.parse(baseUrl).buildUpon();
        uri.appendEncodedPath(path.toString());

        /*
         * adding some specific parameters to the URL
         */
        uri.appendQueryParameter("t", token);
        uri.appendQueryParameter("jsonver", "2");
        if (olderTime != -1)
            uri.appendQueryParameter("olderThan", ""+olderTime);
        if (count != -1)
            uri.appendQueryParameter("limit", ""+count);
        return uri.build().toString();
    }

    /*
    *  Build call log for Agent
    */
    public String buildAgentCallLogUrl(long count, String agentId, boolean isNewLogContainAgentId) {

        // Returns null until domain, base URL and token are set; unlike the other builders, only
        // 't' and 'jsonver' are sent as query parameters.
        if(TextUtils.isEmpty(domain) || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token))
            return null;

        StringBuilder path = new StringBuilder();
        path.append("api/user/distgroup/");
        path.append(domain);
        path.append("/");

        // The account segment is the username unless isNewLogContainAgentId is true, in which case
        // agentId takes its place.
        if (!isNewLogContainAgentId) {
            path.append(username);
            path.append("/");
        } else {
            path.append(agentId);
            path.append("/");
        }

        path.append("calllog");
        path.append("/");
        // Here count is a path segment rather than a 'limit' parameter: count 50 with agent 'a7'
        // gives '.../distgroup/d/a7/calllog/50/', and -1 leaves it out.
        if(count != -1) {
            path.append(count);
            path.append("/");
        }

        Uri.Builder uri = Uri.parse(baseUrl).buildUpon();
        uri.appendEncodedPath(path.toString());

        /*
         * adding some specific parameters to the URL
         */
        uri.appendQueryParameter("t", token);
        uri.appendQueryParameter("jsonver", "2");
        return uri.build().toString();
    }

    /*
     * save the base parameters of connection with the server
     */
    public void setConnection(String url, String netloc, String login, String pass) {
        // netloc becomes the domain used in every URL path and in getAccount, login the username,
        // and pass the token sent as 't'. The URL builders return null until url, netloc and pass
        // are non-empty.
        baseUrl = url;
        domain = netloc;
        username = login;
        token = pass;
    }

    /***********************************************************
     * Getters
     **********************************************************/
    public int getHintCount() {
        return hintCount;
    }

    public int getAnsweredCount() {
        return answeredCount;
    }
    public int getForwardedCount() {
        return forwardedCount;
    }
    public int getMissedCount() {
        return missedCount;
    }

    /***********************************************************
     * Places a call to the given number
     **********************************************************/
    public void openNumber(AppCompatActivity activity, String dialed) {
        // Does nothing for a null activity or an empty number; otherwise hands the number and
        // activity to CallTransferManager.placeCall2 with the last two arguments null.
        if(activity != null && !TextUtils.isEmpty(dialed)) {
            CallTransferManager.getInstance().placeCall2(dialed, activity, null, null);
        }
    }

}
