/*
 * Keeps one team's profile in step with the server and sends the team's edit requests through the
 * SDK taken from SdkFactory. init must run first, because every request reads the stored team and
 * push events go to the stored callback. subscribe opens a long-lived group subscription and turns
 * its events into owner-changed or updated callbacks. subscribeTeamMembers opens a second
 * subscription: its onExecute replies rebuild the full member list, and its onResponse replies are
 * sorted into added, updated and removed members, with one shared members map reusing the same
 * objects. The one-shot calls each send a request with a fresh random id and map the reply code to
 * onCompleted or onError; cleanup drops both subscriptions.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The interactor of team profile
 */
public class TeamProfileInteractorImpl implements TeamProfileInteractor {
    private static final String TAG = TeamProfileInteractorImpl.class.getSimpleName();
    /**
     * Fetched once when the object is built; every request and listener registration in this class
     * goes through it.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    /**
     * Receives push events from both subscriptions. It is set only by init and may be null, so
     * every use is guarded.
     */
    private TeamProfileInteractor.OnTeamProfileCallback callback;

    /**
     * Set by init and read by every request for its ids, so init must be called before any other
     * method.
     */
    private UserTeam team;
    /**
     * Request id of the live group subscription, also used as its listener key. Null or empty
     * means no subscription, which is the guard unsubscribe checks.
     */
    private String subscribeId;

    /**
     * Same role as subscribeId, for the member-list subscription; null or empty means none is
     * live.
     */
    private String teamMembersSubscribeId;
    /**
     * Cache keyed by member id. List replies and ADD pushes reuse an existing entry, so callers
     * keep getting the same TeamMember object for an id, and DELETE pushes take the entry out.
     */
    private Map<String, TeamMember> members = new HashMap<String, TeamMember>();

    /**
     * Only stores the two references; no request is sent and no listener is registered here.
     */
    @Override
    public void init(UserTeam team, TeamProfileInteractor.OnTeamProfileCallback callback) {
        this.team = team;
        this.callback = callback;
    }

    /**
     * Calls unsubscribe first so that at most one group subscription is live. The old listener and
     * request id are dropped before subscribeId is replaced.
     */
    @Override
    public void subscribe() {
        unsubscribe();
        // The same fresh id is the listener key and the request id, so the listener and the
        // request share one key.
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response != null) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        String eventName = responseData.stringValueWithKey("name");
                        Log.i(TAG, "handleTeamUpdate(), eventName={}", eventName);
                        // The new owner is not read from the event, so the callback receives null.
                        // Event names other than these two are only logged.
                        if ("GROUP_OWNER_CHANGED".equals(eventName)) {
                            if (callback != null) {
                                callback.onTeamOwnerChanged(null);
                            }
                        } else if ("GROUP_UPDATED".equals(eventName)) {
                            if (callback != null) {
                                callback.onTeamUpdated();
                            }
                        }
                    } else {
                        Log.w(TAG, "handleTeamUpdate(), no response data");
                    }
                } else {
                    Log.w(TAG, "handleTeamUpdate(), no response content");
                }
            }

            // The group subscription acts only on onResponse; onExecute replies are ignored.
            @Override
            public void onExecute(JsonResponse response, String requestId) {

            }
        });

        JsonRequest request = new JsonRequest("SUBSCRIBE_GROUP");
        request.setRequestId(subscribeId);
        request.setObjectId(team.getTeamId());
        // The subscribe flag together with sendLongRequest marks this as an ongoing subscription
        // rather than a one-shot call.
        request.setSubscribe(true);
        Log.i(TAG, "subscribe(), request={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void unsubscribe() {
        // Does nothing when no id is stored, so calling it twice or before subscribe is harmless.
        // Otherwise it sends UNSUBSCRIBE_GROUP under the old id with no reply listener, then drops
        // the listener and clears the id.
        if (!StringUtils.isEmpty((CharSequence) subscribeId)) {
            JsonRequest request = new JsonRequest("UNSUBSCRIBE_GROUP");
            request.setRequestId(subscribeId);
            request.setObjectId(team.getTeamId());
            Log.i(TAG, "unsubscribe(), request={}", request);
            binderSdk.sendRequest(request, null);
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    @Override
    public void updateTeamName(String name, final Interactor.Callback<UserTeam> teamCallback) {
        // StringUtils.isEmpty treats null as empty, so both null and "" throw here before any
        // request is sent.
        if (StringUtils.isEmpty((CharSequence)name)) {
            throw new IllegalArgumentException("name must not be empty");
        }

        // When the name is unchanged, no request goes out and the callback fires at once, on the
        // caller's thread, with the current team.
        if (StringUtils.equals(name, team.getName())) {
            Log.w(TAG, "updateTeamName(), the name is not changed, do nothing");
            if (teamCallback != null) {
                teamCallback.onCompleted(team);
            }
            return;
        }

        JsonRequest request = new JsonRequest("UPDATE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(team.getTeamId());
        // The body carries team.getId(), while the object id above is team.getTeamId().
        request.addDataItem("team_id", team.getId());
        request.addDataItem("name", name);

        Log.i(TAG, "updateTeamName(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (teamCallback != null) {
                        // The stored team is passed back as is; this method never sets the new
                        // name on it.
                        teamCallback.onCompleted(team);
                    }
                } else {
                    if (teamCallback != null) {
                        teamCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteTeam(final Interactor.Callback<UserTeam> teamCallback) {
        JsonRequest request = new JsonRequest("DELETE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        // The team id goes in as an "object_id" data item rather than through setObjectId;
        // leaveTeam does the same.
        request.addDataItem("object_id", team.getTeamId());
        Log.i(TAG, "deleteTeam(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (teamCallback != null) {
                        // On success the stored team is reported. The team subscriptions stay
                        // registered until cleanup or unsubscribe is called.
                        teamCallback.onCompleted(team);
                    }
                } else {
                    if (teamCallback != null) {
                        teamCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }


    @Override
    public void addMembers(InviteesVO invitees, final Interactor.Callback<Void> teamCallback) {
        JsonRequest request = new JsonRequest("GROUP_ADD_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(team.getTeamId());

        List<String> emails = invitees.getEmails();
        // Each list is added only when it is non-empty. If both are empty, the request is still
        // sent with neither key.
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if(userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }

        Log.i(TAG, "addMembers(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (teamCallback != null) {
                        teamCallback.onCompleted(null);
                    }
                } else {
                    if (teamCallback != null) {
                        teamCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void removeMember(TeamMember member, final Interactor.Callback<TeamMember> teamCallback) {
        // A null member only logs and returns, so teamCallback is never called in that case.
        if (member == null) {
            Log.w(TAG, "removeMember(), <member> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("GROUP_REMOVE_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(team.getTeamId());
        request.addDataItem("member_id", member.getId());

        Log.i(TAG, "removeMember(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (teamCallback != null) {
                        teamCallback.onCompleted(null);
                    }
                } else {
                    if (teamCallback != null) {
                        teamCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setAsTeamOwner(TeamMember member, final Interactor.Callback<TeamMember> teamCallback) {
        JsonRequest request = new JsonRequest("GROUP_ASSIGN_OWNER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(team.getTeamId());
        request.setItemId(member.getId());

        Log.i(TAG, "setAsTeamOwner(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (teamCallback != null) {
                        teamCallback.onCompleted(null);
                    }
                } else {
                    if (teamCallback != null) {
                        teamCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void leaveTeam(final Interactor.Callback<Void> teamCallback) {
        JsonRequest request = new JsonRequest("LEAVE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("object_id", team.getTeamId());
        Log.i(TAG, "leaveTeam(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (teamCallback != null) {
                        teamCallback.onCompleted(null);
                    }
                } else {
                    if (teamCallback != null) {
                        teamCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void subscribeTeamMembers(final Interactor.Callback<List<TeamMember>> teamCallback) {
        unsubscribeTeamMembers();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        teamMembersSubscribeId = UUID.randomUUID().toString();
        request.setRequestId(teamMembersSubscribeId);
        request.setObjectId(team.getTeamId());

        binderSdk.registerSubscribeListener(teamMembersSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleTeamMemberResponse(), no response content!");
                    return;
                }

                if (response.isRequestSuccess()) {
                    List<TeamMember> members = new ArrayList<TeamMember>();
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> membersData = data.datasWithKey("group_users");
                        if (membersData != null) {
                            for (JsonResponseData memberData : membersData) {
                                String id = memberData.stringValueWithKey("id");
                                // Example: if the cache holds "u1" and the reply lists u1 and u2,
                                // u1 is reused while u2 is created with the team id and cached,
                                // giving the list [u1, u2].
                                TeamMember member = TeamProfileInteractorImpl.this.members.get(id);
                                if (member == null) {
                                    member = new TeamMember();
                                    member.setId(id);
                                    member.setObjectId(TeamProfileInteractorImpl.this.team.getTeamId());
                                    TeamProfileInteractorImpl.this.members.put(id, member);
                                }
                                members.add(member);
                            }
                        }
                    }
                    if (teamCallback != null) {
                        teamCallback.onCompleted(members);
                    }
                } else {
                    if (teamCallback != null) {
                        teamCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleTeamMemberUpdate(), no response content!");
                    return;
                }

                if(response.isRequestSuccess()) {
                    List<TeamMember> addMembers = null;
                    List<TeamMember> updateMembers = null;
                    List<TeamMember> removedMembers = null;

                    JsonResponseData data = response.getDatas();
                    if(data != null) {
                        List<JsonResponseData> membersData = data.datasWithKey("group_users");
                        if(membersData != null) {
                            for(JsonResponseData memberData : membersData) {
                                String id = memberData.stringValueWithKey("id");
                                // Only the id and operation fields are read. Operations other than
                                // ADD, UPDATE and DELETE are skipped.
                                String operation = memberData.stringValueWithKey("operation");
                                if("ADD".equals(operation)) {
                                    TeamMember member = TeamProfileInteractorImpl.this.members.get(id);
                                    if(member == null) {
                                        member = new TeamMember();
                                        member.setId(id);
                                        member.setObjectId(TeamProfileInteractorImpl.this.team.getTeamId());
                                        TeamProfileInteractorImpl.this.members.put(id, member);
                                    }

                                    if(addMembers == null) {
                                        addMembers = new ArrayList<TeamMember>();
                                    }
                                    addMembers.add(member);
                                } else if("UPDATE".equals(operation)) {
                                    // UPDATE reports only ids already in the cache, and the cached
                                    // object is passed on unchanged.
                                    TeamMember member = TeamProfileInteractorImpl.this.members.get(id);
                                    if(member != null) {
                                        if(updateMembers == null) {
                                            updateMembers = new ArrayList<TeamMember>();
                                        }
                                        updateMembers.add(member);
                                    }
                                } else if("DELETE".equals(operation)) {
                                    // DELETE takes the entry out of the cache and reports it only
                                    // if it was cached, so a repeated delete is reported once.
                                    TeamMember member = TeamProfileInteractorImpl.this.members.remove(id);
                                    if(member != null) {
                                        if(removedMembers == null) {
                                            removedMembers = new ArrayList<TeamMember>();
                                        }
                                        removedMembers.add(member);
                                    }
                                }
                            }
                        }
                    }

                    // Lists are created only when needed, and each callback fires only for a
                    // non-empty list, always in the order added, updated, removed.
                    if(TeamProfileInteractorImpl.this.callback != null) {
                        if(addMembers != null && !addMembers.isEmpty()) {
                            TeamProfileInteractorImpl.this.callback.onTeamMembersAdded(addMembers);
                        }

                        if(updateMembers != null && !updateMembers.isEmpty()) {
                            TeamProfileInteractorImpl.this.callback.onTeamMembersUpdated(updateMembers);
                        }

                        if(removedMembers != null && !removedMembers.isEmpty()) {
                            TeamProfileInteractorImpl.this.callback.onTeamMembersRemoved(removedMembers);
                        }
                    }
                }
            }
        });

        // The property and subscribe flag are set after the listener is registered, just before
        // the long request is sent.
        request.addDataItem("property", "group_users");
        request.setSubscribe(true);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void cleanup() {
        unsubscribe();
        unsubscribeTeamMembers();
    }

    private void unsubscribeTeamMembers() {
        // Unlike unsubscribe, this sends no request to the server. It only unregisters the local
        // listener and clears the id.
        if(!StringUtils.isEmpty((CharSequence) teamMembersSubscribeId)) {
            binderSdk.unregisterSubscribeListener(teamMembersSubscribeId);
            teamMembersSubscribeId = null;
        }
    }
}
