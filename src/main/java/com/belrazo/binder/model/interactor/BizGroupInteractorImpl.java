/*
 * Reads the signed-in user's organization structure through the binder SDK: root units, public
 * teams, unit members and keyword searches. The four one-shot lookups first read the org id from
 * the profile singleton. If it is empty they report error 404 without sending anything. Otherwise
 * they send a JSON request with a random request id and turn the reply's list into entity objects
 * for the caller's callback. Public teams use a long-lived subscription instead. Its id is kept in
 * a field so that cleanup or a later subscribe can unregister the old listener first.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BizGroupInteractorImpl implements BizGroupInteractor {
    private static final String TAG = "BizGroupInteractorImpl";

    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Root units keyed by id, filled only by retrieveRootGroupUnits and never pruned, so units
     * seen in earlier replies stay in every later result.
     */
    private Map<String, BizGroupUnit> groupUnits = new HashMap<>();
    /**
     * Shared id of the subscribing request and its registered listener; null or empty means no
     * subscription is active.
     */
    private String subscribeRequestId;
    /**
     * Public teams keyed by id, rebuilt from scratch by each subscribe and then edited in place by
     * ADD and DELETE updates.
     */
    private Map<String, UserTeam> publicTeams = new HashMap<>();
    /**
     * Receives batches of created, updated and deleted teams; while null, updates still change
     * publicTeams but nobody is told.
     */
    private OnPublicTeamCallback publicTeamCallback;

    @Override
    public void setOnPublicTeamCallback(OnPublicTeamCallback callback) {
        publicTeamCallback = callback;
    }

    /**
     * Asks for the org's "org_units" list, merges it into the groupUnits cache and reports the
     * whole cache, not just this reply.
     */
    @Override
    public void retrieveRootGroupUnits(final Interactor.Callback<Collection<BizGroupUnit>> callback) {
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        // isEmpty treats both null and "" as missing.
        if (StringUtils.isEmpty((CharSequence) orgId)) {
            Log.w(TAG, "retrieveRootGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        req.addDataItem("property", "org_units");
        Log.d(TAG, "retrieveRootGroupUnits(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        // A missing list is not an error: the callback still fires with whatever
                        // the cache already holds.
                        List<JsonResponseData> list = datas.datasWithKey("org_units");
                        if (list != null) {
                            for (JsonResponseData data : list) {
                                String id = data.stringValueWithKey("id");
                                BizGroupUnit unit = groupUnits.get(id);
                                // An id already in the cache keeps its existing object, so
                                // repeated calls hand back the same instances; only unseen ids get
                                // a new unit.
                                if (unit == null) {
                                    unit = new BizGroupUnit();
                                    unit.setObjectId(
                                            MyProfileInteractorImpl.getInstance().getOrgId());
                                    unit.setId(id);
                                    groupUnits.put(id, unit);
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        // values() is a live view of the map, so units added by a later call also
                        // show up in a collection the caller kept.
                        callback.onCompleted(groupUnits.values());
                    }
                } else {
                    if (callback != null) {
                        // Non-success replies pass the server's own error code and text through
                        // unchanged.
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * Unregisters the listener for the current subscription id and forgets the id; with no id it
     * does nothing, so a second call has no effect.
     */
    private void clearSubscription() {
        if (!StringUtils.isEmpty((CharSequence) subscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * Starts a new public-team subscription. The steps run in a fixed order: drop the old
     * listener, empty the map, make a new id, register the listener under it, then send the
     * request. Initial listings go to callback and later changes go to publicTeamCallback.
     */
    @Override
    public void subscribePublicTeam(final Interactor.Callback<Collection<UserTeam>> callback) {
        // A missing SDK throws here instead of being reported through the callback like the lookup
        // errors.
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        clearSubscription();

        // Emptied so teams from a previous subscription cannot appear in the new listing or be
        // matched by later updates.
        publicTeams.clear();
        // The same id is used for the listener registration below and for the request, which is
        // how replies reach this listener.
        subscribeRequestId = UUID.randomUUID().toString();

        // register update listener
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {

            // Builds publicTeams from the "org_public_teams" list and reports the full set to the
            // subscribe callback.
            @Override
            public void onExecute(JsonResponse response, String subscriptionId) {
                Log.d(TAG, "handleRetrieveTeamsResponse(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> list = datas.datasWithKey("org_public_teams");
                        if (list != null) {
                            for (JsonResponseData data : list) {
                                String id = data.stringValueWithKey("id");
                                UserTeam team = publicTeams.get(id);
                                // Ids already present keep their object; only new ids create a
                                // UserTeam bound to the current org.
                                if (team == null) {
                                    team = new UserTeam();
                                    team.setObjectId(
                                            MyProfileInteractorImpl.getInstance().getOrgId());
                                    team.setId(id);
                                    publicTeams.put(id, team);
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        // Like the root-unit lookup, this hands over a live view of the map.
                        callback.onCompleted(publicTeams.values());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            // Applies per-item operations to publicTeams and reports them in batches. For example,
            // [ADD a, UPDATE b (known), DELETE c (unknown)] yields onTeamsCreated([a]) and
            // onTeamsUpdated([b]), and no delete call.
            @Override
            public void onResponse(JsonResponse response, String subscriptionId) {
                Log.d(TAG, "handleTeamsUpdate(), response={}", response);
                if (response != null && response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> list = datas.datasWithKey("org_public_teams");
                        if (list != null) {
                            List<UserTeam> createdList = null;
                            List<UserTeam> updatedList = null;
                            List<UserTeam> deletedList = null;
                            for (JsonResponseData data : list) {
                                String id = data.stringValueWithKey("id");
                                String operation = data.stringValueWithKey("operation");
                                // An ADD for an id already held reuses that object but still lists
                                // it as created.
                                if ("ADD".equals(operation)) {
                                    UserTeam team = publicTeams.get(id);
                                    if (team == null) {
                                        team = new UserTeam(
                                                MyProfileInteractorImpl.getInstance().getOrgId(),
                                                id);
                                        publicTeams.put(id, team);
                                    }
                                    if (createdList == null) {
                                        createdList = new ArrayList<>();
                                    }
                                    createdList.add(team);

                                } else if ("UPDATE".equals(operation)) {
                                    // UPDATE only reports the existing object and changes nothing
                                    // here; ids not in the map are dropped.
                                    UserTeam team = publicTeams.get(id);
                                    if (team != null) {
                                        if (updatedList == null) {
                                            updatedList = new ArrayList<>();
                                        }
                                        updatedList.add(team);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    // remove returns the stored team, so deleting an unknown id
                                    // reports nothing.
                                    UserTeam team = publicTeams.remove(id);
                                    if (team != null) {
                                        if (deletedList == null) {
                                            deletedList = new ArrayList<>();
                                        }
                                        deletedList.add(team);
                                    }
                                }
                            }

                            // Batches are sent in a fixed order, created then updated then
                            // deleted, and each only when it has at least one team.
                            if (publicTeamCallback != null) {
                                if (createdList != null && !createdList.isEmpty()) {
                                    publicTeamCallback.onTeamsCreated(createdList);
                                }
                                if (updatedList != null && !updatedList.isEmpty()) {
                                    publicTeamCallback.onTeamsUpdated(updatedList);
                                }
                                if (deletedList != null && !deletedList.isEmpty()) {
                                    publicTeamCallback.onTeamsDeleted(deletedList);
                                }
                            }
                        }
                    }
                }
            }
        });

        // send subscribing retrieve request for public teams
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscribeRequestId);
        // The subscribe flag plus sendLongRequest means replies arrive through the registered
        // subscribe listener rather than a per-request response listener.
        req.setSubscribe(true);
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        req.addDataItem("property", "org_public_teams");
        Log.v(TAG, "subscribePublicTeam(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Requests one page of a unit's direct members, with start and limit passed through as given
     * and recursively false. The item id is left unset when groupUnit is null.
     */
    @Override
    public void retrieveGroupMembers(BizGroupUnit groupUnit, int start, int limit,
            final Interactor.Callback<List<BizGroupMember>> callback) {
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        if (StringUtils.isEmpty((CharSequence) orgId)) {
            Log.w(TAG, "retrieveGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        if (groupUnit != null) {
            req.setItemId(groupUnit.getId());
        }
        req.addDataItem("start", start);
        req.addDataItem("limit", limit);
        req.addDataItem("recursively", false);
        Log.d(TAG, "retrieveGroupMembers(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupMember> members = new ArrayList<>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> list = datas.datasWithKey("group_users");
                        if (list != null) {
                            for (JsonResponseData data : list) {
                                String id = data.stringValueWithKey("id");
                                // Members are built fresh for each reply and are not cached.
                                BizGroupMember member = new BizGroupMember();
                                member.setObjectId(
                                        MyProfileInteractorImpl.getInstance().getOrgId());
                                member.setId(id);
                                // Members whose isDisabled() is true are left out, so a page can
                                // be shorter than limit: with limit 20 and 3 disabled entries the
                                // caller gets 17.
                                if (!member.isDisabled()) {
                                    members.add(member);
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(members);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Searches units by keyword under the given unit and returns new BizGroupUnit objects, leaving
     * the groupUnits cache untouched.
     */
    @Override
    public void searchGroupUnits(BizGroupUnit groupUnit, String keyword,
            final Interactor.Callback<List<BizGroupUnit>> callback) {
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        if (StringUtils.isEmpty((CharSequence) orgId)) {
            Log.w(TAG, "searchGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_UNIT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        // A null unit becomes an empty item id here, while the member calls leave the item id
        // unset instead.
        req.setItemId(groupUnit == null ? "" : groupUnit.getId());
        // A null keyword is sent as an empty string.
        req.addDataItem("keyword", keyword == null ? "" : keyword);
        Log.d(TAG, "searchGroupUnits(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupUnit> units = new ArrayList<>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> list = datas.datasWithKey("org_units");
                        if (list != null) {
                            for (JsonResponseData data : list) {
                                BizGroupUnit unit = new BizGroupUnit();
                                unit.setObjectId(
                                        MyProfileInteractorImpl.getInstance().getOrgId());
                                unit.setId(data.stringValueWithKey("id"));
                                units.add(unit);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(units);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Searches members by keyword, page by page, and drops disabled members the same way as
     * retrieveGroupMembers.
     */
    @Override
    public void searchGroupMembers(BizGroupUnit unit, String keyword, int start, int limit,
            final Interactor.Callback<List<BizGroupMember>> callback) {
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        if (StringUtils.isEmpty((CharSequence) orgId)) {
            Log.w(TAG, "searchGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        if (unit != null) {
            req.setItemId(unit.getId());
        }
        req.addDataItem("keyword", keyword == null ? "" : keyword);
        req.addDataItem("start", start);
        req.addDataItem("limit", limit);
        // Scope depends on the unit. With no unit the search is recursive, so a null unit with
        // keyword "an" asks the whole org. With a unit it is limited to that unit's direct
        // members.
        req.addDataItem("recursively", unit == null);
        Log.d(TAG, "searchGroupMembers(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupMember> members = new ArrayList<>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> list = datas.datasWithKey("group_users");
                        if (list != null) {
                            for (JsonResponseData data : list) {
                                String id = data.stringValueWithKey("id");

                                BizGroupMember member = new BizGroupMember();
                                member.setObjectId(
                                        MyProfileInteractorImpl.getInstance().getOrgId());
                                member.setId(id);
                                if (!member.isDisabled()) {
                                    members.add(member);
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(members);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Only the subscription is released; groupUnits, publicTeams and publicTeamCallback stay as
     * they are.
     */
    @Override
    public void cleanup() {
        clearSubscription();
    }
}
