/*
 * Turns group JSON text into DistributionGroup objects. parseGroups accepts the group array either
 * inside an 'acdAttendantGroups' object or at top level. It turns each element back into text and
 * hands it to parseGroup, which fills the group, its statistics, roles and agents, using defaults
 * for missing keys. Roles and agents may each arrive as an array or as a single object, and both
 * end up as non-null lists.
 */
package com.evrizo.mobile.android.groups;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupJsonParser {
    /**
     * When this wrapper key holds an object, parseGroups reads groups only from inside it.
     */
    private String acdGroupsKey = "acdAttendantGroups";

    private String groupsKey = "groups";
    private String groupDtoKey = "groupDTO";
    private String idKey = "id";
    private String nameKey = "name";
    private String typeKey = "type";
    private String domainKey = "domain";
    private String isLoggedInKey = "isLoggedIn";
    private String isNightModeKey = "isNightMode";
    private String statisticKey = "statistic";
    private String numberOfLoggedInAgentsKey = "numberOfLoggedInAgents";
    private String numberOfFreeAgentsKey = "numberOfFreeAgents";
    private String numberOfCallsInQueueKey = "numberOfCallsInQueue";
    private String rolesKey = "roles";
    private String roleDtoKey = "roleDTO";
    private String agentsKey = "agents";
    private String agentDtoKey = "agentDTO";
    private String firstNameKey = "firstName";
    private String lastNameKey = "lastName";
    private String skillLevelKey = "skillLevel";

    public List<DistributionGroup> parseGroups(String jsonString) throws JSONException {
        List<DistributionGroup> groups = new ArrayList<>();

        JSONTokener tokener = new JSONTokener(jsonString);
        // Malformed text throws JSONException; text whose top-level value is not an object fails
        // the cast with ClassCastException.
        JSONObject jObject = (JSONObject) tokener.nextValue();

        // The wrapper takes precedence: with 'acdAttendantGroups' present, a top-level 'groups'
        // array is ignored, and if the wrapper has no 'groups' array the result is empty.
        JSONObject acdGroupsObj = jObject.optJSONObject(acdGroupsKey);
        if(acdGroupsObj != null) {
            JSONArray groupsArray = acdGroupsObj.optJSONArray(groupsKey);
            if (groupsArray != null) {
                for (int i = 0; i < groupsArray.length(); ++i) {
                    // Each element must be an object, since optJSONObject gives null for anything
                    // else and toString would then fail.
                    JSONObject groupElement = groupsArray.optJSONObject(i);
                    // The element is serialized back to text so parseGroup, which takes a string,
                    // can tokenize it again.
                    String groupString = groupElement.toString();
                    DistributionGroup group = parseGroup(groupString);
                    groups.add(group);
                }
            }
        } else {
            JSONArray groupsArray = jObject.optJSONArray(groupsKey);
            if(groupsArray != null) {
                for (int i = 0; i < groupsArray.length(); ++i) {
                    JSONObject groupElement = groupsArray.optJSONObject(i);
                    String groupString = groupElement.toString();
                    DistributionGroup group = parseGroup(groupString);
                    groups.add(group);
                }
            }
        }

        return groups;
    }

    public DistributionGroup parseGroup(String jsonString)  throws JSONException {
        JSONTokener tokener = new JSONTokener(jsonString);
        JSONObject jObject = (JSONObject) tokener.nextValue();
        DistributionGroup group = new DistributionGroup();

        if(jObject != null) {
            // Missing keys default to id -1, empty strings and false; the statistic keeps the
            // group's zero counters unless a 'statistic' object exists, in which case its missing
            // counts become -1.
            group.setId(jObject.optInt(idKey, -1));
            group.setName(jObject.optString(nameKey, ""));
            group.setType(jObject.optString(typeKey, ""));
            group.setDomain(jObject.optString(domainKey, ""));
            group.setLoggedIn(jObject.optBoolean(isLoggedInKey, false));
            group.setNightMode(jObject.optBoolean(isNightModeKey, false));
            JSONObject statisticsObj = jObject.optJSONObject(statisticKey);

            if(statisticsObj != null) {
                DistributionGroup.StatisticsDTO dto = new DistributionGroup.StatisticsDTO();
                dto.setLoggedInAgents(statisticsObj.optInt(numberOfLoggedInAgentsKey, -1));
                dto.setFreeAgents(statisticsObj.optInt(numberOfFreeAgentsKey, -1));
                dto.setCallsInQueue(statisticsObj.optInt(numberOfCallsInQueueKey, -1));
                group.setStatistic(dto);
            }

            JSONArray rolesArray = jObject.optJSONArray(rolesKey);
            List<DistributionGroup.RoleDTO> rolesDto = new ArrayList<>();
            if(rolesArray != null){
                for(int i = 0; i < rolesArray.length(); ++i) {
                    // getJSONObject throws JSONException for a non-object element, which ends the
                    // whole parse and propagates out of parseGroups.
                    JSONObject element = rolesArray.getJSONObject(i);
                    if(element != null) {
                        DistributionGroup.RoleDTO dto = new DistributionGroup.RoleDTO();
                        // A role's name is read from its 'type' key.
                        dto.setRoleName(element.optString(typeKey, ""));
                        rolesDto.add(dto);
                    }
                }
                group.setRoles(rolesDto);
            } else {
                // A single role object instead of an array becomes a one-element list; with
                // neither, roles is an empty list.
                JSONObject roleObj = jObject.optJSONObject(rolesKey);
                if(roleObj != null) {
                    DistributionGroup.RoleDTO dto = new DistributionGroup.RoleDTO();
                    dto.setRoleName(roleObj.optString(typeKey, ""));
                    rolesDto.add(dto);
                }
                group.setRoles(rolesDto);
            }

            JSONArray agentsArray = jObject.optJSONArray(agentsKey);
            List<DistributionGroup.AgentDTO> agentsDto = new ArrayList<>();
            if(agentsArray != null){
                for(int i = 0; i < agentsArray.length(); ++i) {
                    JSONObject element = agentsArray.getJSONObject(i);
                    if(element != null) {
                        DistributionGroup.AgentDTO dto = parseAgent(element);
                        agentsDto.add(dto);
                    }
                }
            } else {
                // Agents follow the same rule: one object becomes a one-element list and none an
                // empty list, so setAgents always gets a non-null list.
                JSONObject agentsObj = jObject.optJSONObject(agentsKey);
                if(agentsObj != null) {
                    DistributionGroup.AgentDTO dto = parseAgent(agentsObj);
                    agentsDto.add(dto);
                }
            }
            group.setAgents(agentsDto);
        }

        return group;
    }

    /**
     * Missing agent keys give '' for id and names, -1 for skill level and false for logged in; the
     * login flag uses the same 'isLoggedIn' key as the group.
     */
    private DistributionGroup.AgentDTO parseAgent(JSONObject element) {
        DistributionGroup.AgentDTO dto = new DistributionGroup.AgentDTO();
        dto.setAgentId(element.optString(idKey, ""));
        dto.setFirstName(element.optString(firstNameKey, ""));
        dto.setLastName(element.optString(lastNameKey, ""));
        dto.setSkillLevel(element.optInt(skillLevelKey, -1));
        dto.setLoggedIn(element.optBoolean(isLoggedInKey, false));
        return dto;
    }
}
