/*
 * Keeps an in-memory cache of the current user's teams, keyed by team id, and answers contact
 * lookups and searches from the members of those cached teams. subscribe registers a listener
 * under a fresh id and then sends a subscribing RETRIEVE_LIST for the user's "groups" property.
 * The listener's onExecute replies fill the cache and go to the caller's callback, and its
 * onResponse replies apply ADD, UPDATE and DELETE items and report them through the callback set
 * by setOnUserTeamCallback. retrieveTeams is a one-shot variant that merges into the cache. The
 * lookups, search and both reply handlers hold the teamMap lock while touching it, and cleanup
 * drops the subscription.
 */
package com.belrazo.binder.model.interactor;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A default implementation of interactor for user teams.
 */
public class UserTeamsInteractorImpl implements UserTeamsInteractor {
    private static final String TAG = UserTeamsInteractorImpl.class.getSimpleName();
    private MxBinderSdk binderSdk;
    /**
     * Cache of teams by id, shared between SDK reply listeners and lookup callers, which is why
     * readers synchronize on it. Entries come from list replies, subscription ADD items and
     * createTeam, and leave through DELETE items or the clear in subscribe.
     */
    private final Map<String, UserTeam> teamMap = new HashMap<>();
    /**
     * Receives subscription change notifications and may be null. It is read when each update
     * arrives, so setting it later affects only later updates.
     */
    private OnUserTeamCallback callback;
    /**
     * Id of the active subscription, used both as the listener key and as the request id; null
     * when nothing is subscribed.
     */
    private String subscribeId;


    /**
     * If the factory returns null, subscribe and retrieveTeams throw IllegalStateException.
     */
    public UserTeamsInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void setOnUserTeamCallback(OnUserTeamCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(final Interactor.Callback<Collection<UserTeam>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // The old listener must be unregistered before subscribeId is replaced, or it would stay
        // registered and keep feeding the cache. Clearing the map lets the list reply rebuild it
        // from scratch.
        unsubscribeTeams();
        teamMap.clear();
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String subscribeId) {
                // onExecute replies are parsed as a full team list for the caller; onResponse
                // replies are parsed as change items for the OnUserTeamCallback.
                handelRetrieveTeamsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String subscribeId) {
                handleTeamsUpdate(response);
            }
        });

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscribeId);
        req.setSubscribe(true);
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "groups");
        Log.v(TAG, "subscribe(), request={}", req);
        // No response listener is passed here; replies reach the subscribe listener registered
        // above under the same id.
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveTeams(final Interactor.Callback<Collection<UserTeam>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A random id that is not subscribed, and the cache is not cleared, so listed teams are
        // merged into the existing entries.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "groups");
        Log.v(TAG, "retrieveTeams(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handelRetrieveTeamsResponse(response, callback);
            }
        });
    }

    @Override
    public void createTeam(String teamName, final Interactor.Callback<UserTeam> callback) {
        JsonRequest req = new JsonRequest("CREATE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("name", teamName);
        Log.v(TAG, "createTeam(), request={}", req);
        // On success the team_id from the reply is used, reusing a cached entry if one exists, for
        // example one already added by a subscription ADD. If data or team_id is missing, neither
        // callback fires. On failure onError receives code 0 and a null description, not the
        // response's own error fields.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String teamId = data.stringValueWithKey("team_id");
                        if (!StringUtils.isEmpty((CharSequence) teamId)) {
                            UserTeam team = teamMap.get(teamId);
                            if (team == null) {
                                team = new UserTeam(binderSdk.getUserId(), teamId);
                                teamMap.put(teamId, team);
                            }
                            if (callback != null) {
                                callback.onCompleted(team);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(0, null);
                    }
                }
            }
        });
    }

    @Override
    public UserObject getContactByPhoneNum(String phoneNum) {
        if (StringUtils.isEmpty((CharSequence) phoneNum)) {
            return null;
        }

        synchronized (teamMap) {
            Collection<UserTeam> collection = teamMap.values();
            if (collection == null) return null;

            Iterator<UserTeam> iterator = collection.iterator();
            while (iterator.hasNext()) {
                UserTeam userTeam = iterator.next();
                List<TeamMember> teamMembers = userTeam.getMembers();
                if (teamMembers == null) {
                    continue;
                }
                for (TeamMember m : teamMembers) {
                    if (PhoneNumberUtils.compare(phoneNum, m.getPhoneNum())
                            || PhoneNumberUtils.compare(phoneNum, m.getWorkPhoneNum())
                            || PhoneNumberUtils.compare(phoneNum, m.getExtPhoneNum())) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public UserObject getContactByUserId(String userId) {
        if (StringUtils.isEmpty((CharSequence) userId)) {
            return null;
        }

        synchronized (teamMap) {
            Collection<UserTeam> collection = teamMap.values();
            if (collection == null) return null;

            Iterator<UserTeam> iterator = collection.iterator();
            while (iterator.hasNext()) {
                UserTeam userTeam = iterator.next();
                List<TeamMember> teamMembers = userTeam.getMembers();
                if (teamMembers == null) {
                    continue;
                }
                for (TeamMember m : teamMembers) {
                    if (StringUtils.equals(m.getUserId(), userId)) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void search(String keyword, Interactor.Callback<List<UserContactSearchItem>> callback) {
        synchronized (teamMap) {
            List<UserContactSearchItem> results = new ArrayList<>();
            Collection<UserTeam> collection = teamMap.values();
            if (collection != null) {
                Iterator<UserTeam> iterator = collection.iterator();
                while (iterator.hasNext()) {
                    UserTeam userTeam = iterator.next();
                    List<TeamMember> teamMembers = userTeam.getMembers();
                    if (teamMembers == null) continue;
                    for (TeamMember m : teamMembers) {
                        String phoneNum = m.getPhoneNum();
                        String extPhoneNum = m.getExtPhoneNum();
                        String workPhoneNum = m.getWorkPhoneNum();
                        if (!StringUtils.isEmpty((CharSequence) extPhoneNum) && extPhoneNum.indexOf(keyword) != -1) {
                            UserContactSearchItem u = new UserContactSearchItem(m);
                            u.setIsExtPhoneNumMatched(true);
                            results.add(u);
                        }
                        if (!StringUtils.isEmpty((CharSequence) workPhoneNum) && workPhoneNum.indexOf(keyword) != -1) {
                            UserContactSearchItem u = new UserContactSearchItem(m);
                            u.setIsWorkPhoneNumMatched(true);
                            results.add(u);
                        }
                        if (!StringUtils.isEmpty((CharSequence) phoneNum) && phoneNum.indexOf(keyword) != -1) {
                            UserContactSearchItem u = new UserContactSearchItem(m);
                            u.setIsPhoneNumMatched(true);
                            results.add(u);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(results);
            }
        }
    }

    @Override
    public void cleanup() {
        unsubscribeTeams();
    }

    /**
     * A null response returns without calling back. On success each listed group becomes a new
     * UserTeam, overwriting any cached entry with the same id, and is cached only if its getType()
     * returns 10. A success with no data still calls onCompleted with whatever the cache holds.
     */
    private void handelRetrieveTeamsResponse(JsonResponse response, Interactor.Callback<Collection<UserTeam>> callback) {
        Log.i(TAG, "handelRetrieveTeamsResponse(), response={}", response);
        if (response == null) {
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> teams = data.datasWithKey("groups");
                if (teams != null) {
                    synchronized (teamMap) {
                        for (JsonResponseData para : teams) {
                            String groupId = para.stringValueWithKey("id");
                            UserTeam team = new UserTeam(binderSdk.getUserId(), groupId);
                            if (team.getType() == 10) {
                                teamMap.put(groupId, team);
                            }
                        }
                    }
                }
            }
            if (callback != null) {
                // Passes a copy of the values taken under the lock, so later changes to teamMap
                // do not show through it.
                List<UserTeam> snapshot;
                synchronized (teamMap) {
                    snapshot = new ArrayList<>(teamMap.values());
                }
                callback.onCompleted(snapshot);
            }
        } else {
            if (callback != null) {
                // The response's own error code and description are passed through.
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Null, failed or group-less replies are ignored. ADD reuses or creates the entry and reports
     * it as created even if it was already cached; it does not apply the getType() filter used for
     * list replies. UPDATE reports only teams already cached and does not change them here. DELETE
     * removes the entry and reports it only if it was cached. Other operations are skipped.
     */
    private void handleTeamsUpdate(JsonResponse response) {
        Log.i(TAG, "handleTeamsUpdate(), response={}", response);
        if (response == null || response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            return;
        }

        JsonResponseData datas = response.getDatas();
        if (datas == null) {
            return;
        }
        List<JsonResponseData> teamItems = datas.datasWithKey("groups");
        if (teamItems == null) {
            return;
        }

        List<UserTeam> createdTeams = null;
        List<UserTeam> updatedTeams = null;
        List<UserTeam> deletedTeams = null;
        // The three lists are built under the lock and the callbacks run after it is released, so
        // listener code does not run while holding teamMap.
        synchronized (teamMap) {
            for (JsonResponseData item : teamItems) {
                String teamId = item.stringValueWithKey("id");
                String operation = item.stringValueWithKey("operation");
                if ("ADD".equals(operation)) {
                    UserTeam team = teamMap.get(teamId);
                    if (team == null) {
                        team = new UserTeam(binderSdk.getUserId(), teamId);
                        teamMap.put(teamId, team);
                    }
                    if (createdTeams == null) {
                        createdTeams = new ArrayList<>();
                    }
                    createdTeams.add(team);
                } else if ("UPDATE".equals(operation)) {
                    UserTeam team = teamMap.get(teamId);
                    if (team != null) {
                        if (updatedTeams == null) {
                            updatedTeams = new ArrayList<>();
                        }
                        updatedTeams.add(team);
                    }
                } else if ("DELETE".equals(operation)) {
                    UserTeam team = teamMap.remove(teamId);
                    if (team != null) {
                        if (deletedTeams == null) {
                            deletedTeams = new ArrayList<>();
                        }
                        deletedTeams.add(team);
                    }
                }
            }
        }

        if (callback != null) {
            // Notifications fire in the order created, updated, deleted, and each fires only for a
            // non-empty list.
            if (createdTeams != null && !createdTeams.isEmpty()) {
                callback.onTeamsCreated(createdTeams);
            }
            if (updatedTeams != null && !updatedTeams.isEmpty()) {
                callback.onTeamsUpdated(updatedTeams);
            }
            if (deletedTeams != null && !deletedTeams.isEmpty()) {
                callback.onTeamsDeleted(deletedTeams);
            }
        }
    }

    /**
     * Does nothing when no subscription is active; nulling the id makes a second call a no-op.
     */
    private void unsubscribeTeams() {
        if (!StringUtils.isEmpty((CharSequence) subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
