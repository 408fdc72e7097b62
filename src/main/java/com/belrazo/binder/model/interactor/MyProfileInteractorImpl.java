/*
 * Manages the signed-in user's profile as a lazily created singleton over MxBinderSdk. Nearly
 * every operation builds a JsonRequest with a fresh UUID request id and sends it with
 * sdk.sendRequest; the reply then goes to callback.onCompleted on SUCCESS or to callback.onError
 * with the server's code and description. The constructor, and each getInstance call, run
 * subscribe, which opens long-lived user and tag subscriptions. UserSubscribeListener and
 * TagSubscribeListener then write into the shared package-private fields myProfileCallbacks,
 * orgCallbacks, tags and dataUpgradeStatus. release reverses those subscriptions and drops the
 * singleton, so the next getInstance builds and subscribes a new instance.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileInteractorImpl implements MyProfileInteractor {
    /**
     * Package-private so the listener classes in this package log under the same tag.
     */
    final static String TAG = "MyProfileInteractorImpl";
    /**
     * Volatile because getInstance reads it outside the lock (double-checked locking); release
     * sets it back to null.
     */
    private static volatile MyProfileInteractor instance;

    /**
     * Fetched once in the constructor; package-private because TagSubscribeListener reads
     * sdk.getUserId() through it.
     */
    MxBinderSdk sdk;
    /**
     * Kept free of duplicates by addMyProfileCallback. Every loop over this list, here and in both
     * subscribe listeners, holds this instance's monitor.
     */
    List<OnMyProfileCallback> myProfileCallbacks;
    /**
     * Callbacks from acceptOrgInvitation and createOrg that are waiting for the user's org to
     * appear. UserSubscribeListener completes every entry, skipping nulls, on the next
     * SUBCRIBE_ORG_CHANGED event and then clears the list.
     */
    List<Callback<Void>> orgCallbacks = new ArrayList<>();
    /**
     * Starts at NONE; in the code shown only UserSubscribeListener changes it, to UPGRADING or
     * UPGRADE_COMPLETED when the matching event arrives.
     */
    DataUpgradeStatus dataUpgradeStatus = DataUpgradeStatus.NONE;

    /**
     * Guards subscribe so the two long requests go out once per instance; release sets it back to
     * false.
     */
    private boolean subscribed;
    /**
     * Request ids of the user and tag subscriptions; release sends UNSUBSCRIBE_USER for each id
     * and unregisters its listener.
     */
    private List<String> subscribedRequestIds;

    /**
     * Created lazily by getCurrentUser and rebuilt there whenever its user id differs from the
     * SDK's.
     */
    private Me currentUser;

    /**
     * Keyed by tag id; LinkedHashMap keeps arrival order, which is the order getTags returns and
     * getUCDeviceIdentifier scans. Only TagSubscribeListener writes to it.
     */
    HashMap<String, MxTag> tags;

    /**
     * Meet key to the request id of its personal meet room subscription. subscribeMeetRoom reuses
     * that id and unsubscribeMeetRoom cancels it.
     */
    private Map<String, String> meetKeyRequestIds;

    /**
     * Private so getInstance is the only way to create an instance.
     */
    private MyProfileInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();
        Log.d(TAG, "MyProfileInteractorImpl: current user id = {}", sdk.getUserId());

        myProfileCallbacks = new ArrayList<>();
        subscribedRequestIds = new ArrayList<>();
        tags = new LinkedHashMap<>();
        meetKeyRequestIds = new HashMap<>();

        // Must come after the collections above are created, because subscribe appends to
        // subscribedRequestIds and registers listeners that write to tags.
        subscribe();
    }

    /**
     * Double-checked locking: the local copy saves a second volatile read on the fast path, and
     * the recheck inside the lock stops two threads from each building an instance.
     */
    public static MyProfileInteractor getInstance() {
        MyProfileInteractor result = instance;
        if (result == null) {
            synchronized (MyProfileInteractorImpl.class) {
                result = instance;
                if (result == null) {
                    instance = result = new MyProfileInteractorImpl();
                }
            }
        }

        // Runs on every access, not only on creation. A singleton built while the SDK had no user
        // id skipped subscribing, and it subscribes here once an id exists; once subscribed,
        // further calls send nothing.
        result.subscribe();

        return result;
    }

    @Override
    public synchronized void addMyProfileCallback(OnMyProfileCallback callback) {
        // The contains check makes repeat registration harmless, so a listener hears each event
        // once.
        if (!myProfileCallbacks.contains(callback)) {
            myProfileCallbacks.add(callback);
        }
    }

    @Override
    public synchronized void removeMyProfileCallback(OnMyProfileCallback callback) {
        // Removing a listener that was never added leaves the list unchanged.
        myProfileCallbacks.remove(callback);
    }

    /**
     * Sends SUBSCRIBE_PERSONAL_MEET_ROOM under a request id tied to the meet key. The first call
     * for a key mints a UUID and stores it in meetKeyRequestIds; later calls for that key reuse it
     * until unsubscribeMeetRoom removes it.
     */
    @Override
    public void subscribeMeetRoom(final String meetKey, final Callback<BinderObject> callback) {
        String requestId = meetKeyRequestIds.get(meetKey);
        // Covers both a key with no entry (null) and an entry holding an empty id.
        if (StringUtils.isEmpty((CharSequence) requestId)) {
            requestId = UUID.randomUUID().toString();
            meetKeyRequestIds.put(meetKey, requestId);
        }

        JsonRequest req = new JsonRequest("SUBSCRIBE_PERSONAL_MEET_ROOM");
        req.setRequestId(requestId);
        req.addDataItem("meet_key", meetKey);

        Log.d(TAG, "subscribeMeetRoom: req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // On SUCCESS with no data block, the callback gets neither onCompleted nor
                // onError.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        String boardId = responseData.stringValueWithKey("board_id");
                        // Only the board id is set on the returned object; no other fields are
                        // filled in here.
                        BinderObject binderObject = new BinderObject();
                        binderObject.setObjectId(boardId);

                        if (callback != null) {
                            callback.onCompleted(binderObject);
                        }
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
     * Acts only when subscribeMeetRoom stored an id for this key, so calling it for an unknown key
     * is a no-op. Removing the entry at the end means a later subscribeMeetRoom for the same key
     * mints a new id.
     */
    @Override
    public void unsubscribeMeetRoom(String meetKey) {
        String requestId = meetKeyRequestIds.get(meetKey);
        if (!StringUtils.isEmpty((CharSequence) requestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_PERSONAL_MEET_ROOM");
            req.setRequestId(requestId);
            req.addDataItem("meet_key", meetKey);

            // No response listener is passed, so the outcome of the unsubscribe is not observed.
            sdk.sendRequest(req, null);
            // Drops any subscribe listener the SDK holds under this id.
            sdk.unregisterSubscribeListener(requestId);

            meetKeyRequestIds.remove(meetKey);
        }
    }


    /**
     * Tears down in a fixed order: clear listeners, cancel the user and tag subscriptions, cancel
     * the personal meet room subscription if a room exists, and finally clear the singleton
     * reference.
     */
    @Override
    public synchronized void release() {
        Log.d(TAG, "release");
        myProfileCallbacks.clear();

        Log.d(TAG, "unsubscribe");
        // Reset before the loop so that a later subscribe call on this object would send the two
        // requests again.
        subscribed = false;
        for (String requestId : subscribedRequestIds) {
            if (StringUtils.isNotEmpty((CharSequence) requestId)) {
                // Sent once per stored id, which covers both the SUBSCRIBE_USER and the tags
                // RETRIEVE_LIST subscriptions from subscribe.
                JsonRequest req = new JsonRequest("UNSUBSCRIBE_USER");
                req.setRequestId(requestId);
                sdk.sendRequest(req, null);

                sdk.unregisterSubscribeListener(requestId);
            }
        }
        // Emptied so ids already cancelled are not sent again.
        subscribedRequestIds.clear();

        // Built from the personal_room property. With no room there is nothing to cancel, and
        // unsubscribeMeetRoom itself does nothing for a key it never subscribed.
        UserBinder personalRoom = getPersonalRoom();
        if (personalRoom != null) {
            unsubscribeMeetRoom(personalRoom.getSessionKey());
        }

        // Only the static reference is cleared. Code still holding this object keeps a released
        // instance with no listeners and no subscriptions.
        instance = null;
    }

    /**
     * UPDATE_ME is aimed at the current user id. updateJobTitle, setBinderNotificationLevel,
     * setMeetNotificationLevel and setEmailNotificationEnabled send the same command, each with
     * only its own data keys.
     */
    @Override
    public void updateUserInfo(String firstName, String lastName, String phoneNumber, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("phone_number", phoneNumber);

        Log.d(TAG, "updateUserInfo(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Response handling used across this class: only SUCCESS completes. Any other code
                // type goes to onError with the server's error code and description, and a null
                // callback makes the request fire-and-forget.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
     * Sends only the title key in an UPDATE_ME request for the current user.
     */
    @Override
    public void updateJobTitle(String title, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("title", title);

        Log.d(TAG, "updateJobTitle(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserEmail(String email, final Callback<Void> callback) {
        // Checks for empty and null alike and throws before any request is built. The org methods
        // below only log and return instead.
        if (StringUtils.isEmpty((CharSequence) email)) {
            throw new IllegalArgumentException("<email> must not be null!");
        }

        JsonRequest req = new JsonRequest("UPDATE_ME_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("email", email);

        Log.d(TAG, "updateUserEmail(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
     * All three thumbnail paths go out in one request; the paths are not checked here.
     */
    @Override
    public void updateUserProfilePicture(String path, String path2x, String path4x, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("thumbnail_path", path);
        req.addDataItem("thumbnail2x_path", path2x);
        req.addDataItem("thumbnail4x_path", path4x);

        Log.d(TAG, "updateUserProfilePicture(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
     * The request carries only the user id as its object; the matching clear for initials is
     * clearUserInitials.
     */
    @Override
    public void clearUserProfilePicture(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());

        Log.d(TAG, "clearUserProfilePicture(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
     * Reports only whether the resend request succeeded. Verification itself reaches listeners
     * separately, as onEmailVerified, when UserSubscribeListener sees EMAIL_VERIFY_CHANGED with
     * is_verified true.
     */
    @Override
    public void resendEmailConfirmation(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("RESEND_VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());

        Log.d(TAG, "resendEmailConfirmation(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void acceptOrgInvitation(String orgId, final Callback<Void> callback) {
        // For an empty orgId this logs and returns, and the callback is never called.
        if (StringUtils.isEmpty((CharSequence) orgId)) {
            Log.w(TAG, "acceptOrgInvitation(), <groupId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("GROUP_ACCEPT");
        req.setRequestId(UUID.randomUUID().toString());

        // The object id is the user's current org when one exists. The invited org's id always
        // goes in the id data item.
        if (StringUtils.isNotEmpty((CharSequence) getOrgId())) {
            req.setObjectId(getOrgId());
        }

        req.addDataItem("id", orgId);

        Log.d(TAG, "acceptOrgInvitation(), req={}", req);
        // Refers to the same instance as MyProfileInteractorImpl.this inside the anonymous
        // listener.
        final MyProfileInteractorImpl self = this;
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Currently user is not subscribed current group.
                    if (!StringUtils.isNotEmpty((CharSequence) self.getOrgId())) {
                        // The if is a double negative and is true when getOrgId() is empty at
                        // reply time. A user with no org yet has completion deferred until the
                        // next SUBCRIBE_ORG_CHANGED event; a user who already has an org is
                        // completed at once.
                        self.orgCallbacks.add(callback);
                    } else {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void declineOrgInvitation(String orgId, final Callback<Void> callback) {
        // For an empty orgId this logs and returns, and the callback is never called.
        if (StringUtils.isEmpty((CharSequence) orgId)) {
            Log.w(TAG, "declineOrgInvitation(), <groupId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("GROUP_DECLINE");
        req.setRequestId(UUID.randomUUID().toString());

        if (StringUtils.isNotEmpty((CharSequence) getOrgId())) {
            req.setObjectId(getOrgId());
        }

        req.addDataItem("id", orgId);

        Log.d(TAG, "declineOrgInvitation(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Unlike acceptOrgInvitation, success completes at once because declining does not
                // wait for an org subscription change.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void inviteOrgMembers(InviteesVO invitees, final Callback<Void> callback) {
        // For null invitees this logs and returns, and the callback is never called.
        if (invitees == null) {
            Log.w(TAG, "inviteOrgMembers(), <invitees> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GROUP_ADD_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());

        if (StringUtils.isNotEmpty((CharSequence) getOrgId())) {
            req.setObjectId(getOrgId());
        }

        // Each list is sent only when it is non-null; with both null the request carries no
        // invitees.
        if (invitees.getEmails() != null) {
            req.addDataItem("emails", invitees.getEmails());
        }

        if (invitees.getUserIds() != null) {
            req.addDataItem("user_ids", invitees.getUserIds());
        }

        Log.d(TAG, "inviteOrgMembers(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createOrg(@NonNull String name, @NonNull String code, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CREATE_GROUP");
        req.setRequestId(UUID.randomUUID().toString());

        req.addDataItem("name", name);
        req.addDataItem("plan_code", code);

        Log.d(TAG, "createOrg(), req={}", req);
        final MyProfileInteractorImpl self = this;
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // No org yet: complete once the org subscription changes.
                    if (StringUtils.isEmpty((CharSequence) self.getOrgId())) {
                        // getOrgId is read when the reply arrives, not when the request is sent.
                        // The callback is queued even if it is null, because the draining loop in
                        // UserSubscribeListener skips nulls.
                        self.orgCallbacks.add(callback);
                    } else {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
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
     * Returns 0 as soon as the request is sent; the logout result arrives only through the
     * callback.
     */
    @Override
    public int logout(final Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("LOGOUT");
        request.setRequestId(requestId);

        Log.d(TAG, "logout(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                Log.d(TAG, "logout(), response={}", resp);
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });

        return 0;
    }

    /**
     * Same request and callback flow as logout with a different command name, and it also returns
     * 0 at once.
     */
    @Override
    public int logoutWithNotification(final Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("LOGOUT_WITH_NOFITICATION");
        request.setRequestId(requestId);

        Log.d(TAG, "logout(), req={}", request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                Log.d(TAG, "logout(), response={}", resp);
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });

        return 0;
    }

    /**
     * Replaces the cached Me when there is none or when its user id no longer matches the SDK's,
     * for example after a different account signs in, so no caller gets the previous user's
     * object. A new Me has only its object id set here.
     */
    @Override
    public Me getCurrentUser() {
        if (currentUser == null || !StringUtils.equals(currentUser.getUserId(), sdk.getUserId())) {
            Log.d(TAG, "getCurrentUser: generate user object");
            currentUser = new Me();
            currentUser.setObjectId(sdk.getUserId());
        }

        return currentUser;
    }

    @Override
    public int getUserLevelType() {
        // This getter and the org getters that follow delegate to the Me from getCurrentUser, so
        // each call first runs that user id check.
        Me me = getCurrentUser();
        return me.getLevelType();
    }

    @Override
    public boolean isOrgMember() {
        Me me = getCurrentUser();
        return me.isOrgMember();
    }

    @Override
    public boolean isOrgInvited() {
        Me me = getCurrentUser();
        return me.isOrgInvited();
    }

    @Override
    public String getOrgName() {
        Me me = getCurrentUser();
        return me.getOrgName();
    }

    @Override
    public String getOrgAlias() {
        // getOrgId is the org test used throughout this class: an empty value means the user has
        // no org.
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getOrgAlias: not an org user!");
            // Returns null rather than an empty string when there is no org; getPersonalUrl treats
            // both the same way.
            return null;
        }

        // Reads the alias property from the org object itself, not from the user.
        return sdk.getPropertyStringValue(orgId, "", "alias");
    }

    @Override
    public String getOrgUserAlias() {
        // Unlike getOrgAlias, this makes no org check and reads org_member_alias straight from the
        // user object.
        return sdk.getPropertyStringValue(sdk.getUserId(), "", "org_member_alias");
    }

    @Override
    public void setOrgUserAlias(String alias, final Callback<Void> callback) {
        // Without an org this logs and returns, and the callback is never called.
        if (TextUtils.isEmpty(getOrgId())) {
            Log.w(TAG, "setOrgUserAlias: not an org user!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_GROUP_MEMBER_ALIAS");
        req.setRequestId(UUID.randomUUID().toString());

        // The alias is set on the user object, not on the org.
        req.setObjectId(sdk.getUserId());
        req.addDataItem("alias", alias);

        Log.d(TAG, "setOrgUserAlias: req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public String getOrgId() {
        Me me = getCurrentUser();
        return me.getOrgId();
    }

    /**
     * These SIP and voicemail getters delegate to the Me from getCurrentUser.
     */
    @Override
    public boolean isSipRegistered() {
        return getCurrentUser().isSipRegistered();
    }

    @Override
    public String getSipRegistrationMessage() {
        return getCurrentUser().getSipRegistrationMessage();
    }

    @Override
    public int getUnreadVoiceMailCount() {
        return getCurrentUser().getUnreadVoiceMailCount();
    }

    @Override
    public boolean hasUnreadVoiceMail() {
        return getCurrentUser().hasUnreadVoiceMail();
    }

    @Override
    public boolean hasSIPCall() {
        // Without an org there is no property to read, so the answer is false.
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty((CharSequence) orgId)) {
            return sdk.getPropertyBoolValue(orgId, "", "org_has_sip");
        }

        return false;
    }

    @Override
    public boolean isSIPConfigured() {
        // The configuration string is checked first, so when it is empty the org property is never
        // read.
        return !StringUtils.isEmpty((CharSequence) getSIPConfiguration()) && hasSIPCall();
    }

    @Override
    public boolean isSIPVoiceMailConfigured() {
        // Both a non-empty configuration and org_has_sip must hold before the JSON is parsed.
        if (!isSIPConfigured()) {
            return false;
        }

        // This starting value never reaches the return, because the try always assigns a new value
        // and the catch assigns false.
        boolean sipVoiceMailConfigured = true;

        try {
            JSONObject sipConfig = new JSONObject(getSIPConfiguration());
            // optString returns an empty string for a missing key. So configuration with no
            // SipVoicemail key, or with an empty value for it, gives false, and malformed JSON
            // also gives false through the catch.
            String sipVoiceMail = sipConfig.optString("SipVoicemail");
            sipVoiceMailConfigured = !StringUtils.isEmpty((CharSequence) sipVoiceMail);
        } catch (JSONException e) {
            sipVoiceMailConfigured = false;
            e.printStackTrace();
        }

        return sipVoiceMailConfigured;
    }

    @Override
    public boolean hasDelegate() {
        // Same shape as hasSIPCall: false without an org, otherwise the org's
        // org_has_board_owner_delegate property.
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty((CharSequence) orgId)) {
            return sdk.getPropertyBoolValue(orgId, "", "org_has_board_owner_delegate");
        }

        return false;
    }

    /**
     * Returns the raw string that isSIPConfigured and isSIPVoiceMailConfigured test and parse.
     */
    @Override
    public String getSIPConfiguration() {
        return getCurrentUser().getSIPConfiguration();
    }

    @Override
    public String getOrgType() {
        return getCurrentUser().getOrgType();
    }

    @Override
    public boolean isOrgOwner() {
        return getCurrentUser().isOrgOwner();
    }

    @Override
    public void fetchPlanPackage(final Interactor.Callback<JSONObject> callback) {
        JsonRequest req = new JsonRequest("GET_PLAN_PACK_INFO");
        req.setRequestId(UUID.randomUUID().toString());

        Log.d(TAG, "fetchPlanPackage(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Stays null when the reply has no data or when plan_pack_info fails to parse.
                    // onCompleted is still called with null in those cases, so a successful
                    // callback may receive no plan.
                    JSONObject planInfo = null;
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        String strPackInfo = responseData.stringValueWithKey("plan_pack_info");
                        Log.d(TAG, "fetchPlanPackage(), strPackInfo={}", strPackInfo);

                        try {
                            planInfo = new JSONObject(strPackInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(planInfo);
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
     * The request carries only the user id; the email content is not set here.
     */
    @Override
    public void sendBusinessProInfo(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());

        Log.d(TAG, "sendBusinessProInfo(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public boolean hasSignature() {
        return getCurrentUser().hasSignature();
    }

    @Override
    public boolean hasInitials() {
        return getCurrentUser().hasInitials();
    }

    /**
     * All values are sent as given; nothing here converts the time units or checks that beginTime
     * precedes endTime.
     */
    @Override
    public void sendUCCallFeed(String fromUserId, String toUserId, String binderId, long beginTime,
                               long endTime, int status, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_CREATE_BOARD_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("from_user_id", fromUserId);
        req.addDataItem("to_user_id", toUserId);
        req.addDataItem("board_id", binderId);
        req.addDataItem("start_time", beginTime);
        req.addDataItem("end_time", endTime);
        req.addDataItem("status", status);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public String getSignature() {
        return getCurrentUser().getSignature();
    }

    @Override
    public String getInitials() {
        return getCurrentUser().getInitials();
    }

    @Override
    public void createSignature(@NonNull String data, final Callback<Void> callback) {
        // Throws before sending if the data is empty, in the same way as updateSignature.
        if (StringUtils.isEmpty((CharSequence) data)) {
            throw new IllegalArgumentException("createSignature(), <data> must not be empty!");
        }

        JsonRequest req = new JsonRequest("USER_CREATE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("content", data);

        Log.d(TAG, "createSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createUserTag(String key, String tagValue, final Callback<Void> callback) {
        // Unlike most validators in this class, this reports bad input through the callback as
        // error 400 before returning.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tagValue)) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }

            Log.w(TAG, "invalid key or tagValue");
            return;
        }

        JsonRequest req = new JsonRequest("USER_CREATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());

        // This local list hides the tags field. The request carries a one-element list holding a
        // single key/value object, and this.tags changes only when TagSubscribeListener sees the
        // new tag.
        List<JSONObject> tags = new ArrayList<>();
        JSONObject jsonKeyValue = new JSONObject();
        try {
            jsonKeyValue.put("key", key);
            jsonKeyValue.put("value", tagValue);

            tags.add(jsonKeyValue);
            req.addDataItem("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserTag(MxTag tag, String tagValue, final Callback<Void> callback) {
        // A null tag or an empty value is reported as error 400 through the callback.
        if (TextUtils.isEmpty(tagValue) || tag == null) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }

            Log.w(TAG, "invalid key or tagValue");
            return;
        }


        JsonRequest req = new JsonRequest("USER_UPDATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        // The tag is identified by its id as the item id. The existing key is sent back unchanged
        // and only the value is replaced.
        req.setItemId(tag.getId());

        req.addDataItem("key", tag.getKey());
        req.addDataItem("value", tagValue);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteUserTag(MxTag tag, final Callback<Void> callback) {
        // A null tag is reported as error 400 through the callback.
        if (tag == null) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }

            Log.w(TAG, "invalid key or tagValue");
            return;
        }

        JsonRequest req = new JsonRequest("USER_DELETE_TAG");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());

        // Unlike updateUserTag, the tag id goes in the usertag_id data item rather than as the
        // item id.
        req.addDataItem("usertag_id", tag.getId());

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public List<MxTag> getTags() {
        // Returns a copy in map insertion order, so later tag changes do not show up in a list
        // already returned.
        return new ArrayList<>(this.tags.values());
    }

    @Override
    public void readAppResource(String url, final Callback<String> callback) {
        // An empty url completes with null instead of raising an error, so callers cannot tell it
        // from a success with no file path.
        if (StringUtils.isEmpty((CharSequence) url)) {
            Log.i(TAG, "readAppResource: <url> must not be empty!");
            if (callback != null) {
                callback.onCompleted(null);
            }

            return;
        }

        JsonRequest req = new JsonRequest("READ_APP_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("url", url);

        Log.d(TAG, "readAppResource: req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Stays null when the reply has no data or no properties block; the request
                    // still counts as a success.
                    String filePath = null;
                    JsonResponseData resp = response.getDatas();
                    if (resp != null) {
                        JsonResponseData properties = resp.dataWithKey("properties");
                        if (properties != null) {
                            filePath = properties.stringValueWithKey("file_path");
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(filePath);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchAllBots(final Callback<List<BizGroupMember>> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        // The bot list is read from the group_bot_users property of the user's current org.
        req.setObjectId(getOrgId());
        req.addDataItem("property", "group_bot_users");

        Log.d(TAG, "fetchAllBots(), request={}", req);
        final MyProfileInteractorImpl self = this;
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupMember> bots = new ArrayList<>();

                    JsonResponseData responseData = response.getDatas();
                    List<JsonResponseData> botUsers =
                            responseData.datasWithKey("group_bot_users");
                    if (botUsers != null) {
                        for (JsonResponseData user : botUsers) {
                            String userId = user.stringValueWithKey("id");
                            BizGroupMember bot = new BizGroupMember();
                            bot.setId(userId);
                            // Each bot is tagged with the org id as read when the reply arrives,
                            // not when the request was sent.
                            bot.setObjectId(self.getOrgId());
                            bots.add(bot);
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(bots);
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
     * The callback comes before the topic in this method's parameters. The room is requested with
     * is_flexible set, and the callback receives the meet_session_key string from the reply.
     */
    @Override
    public void createPersonalRoom(final Callback<String> callback, String topic) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("CREATE_PERSONAL_ROOM");
        req.setRequestId(requestId);
        req.addDataItem("topic", topic);
        req.addDataItem("is_flexible", true);

        Log.d(TAG, "createPersonalRoom(), request={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData responseData = response.getDatas();
                    String strMeetKey = responseData.stringValueWithKey("meet_session_key");

                    if (callback != null) {
                        callback.onCompleted(strMeetKey);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public UserBinder getPersonalRoom() {
        // The personal_room property on the user object holds the room id; an empty value means
        // the user has no personal room.
        String roomId = sdk.getPropertyStringValue(sdk.getUserId(), "", "personal_room");
        UserBinder binder = null;

        if (!StringUtils.isEmpty((CharSequence) roomId)) {
            // A new UserBinder is built on each call with the room id and the user as its object,
            // so no room state is cached here.
            binder = new UserBinder();
            binder.setId(roomId);
            binder.setObjectId(sdk.getUserId());
        }

        return binder;
    }

    @Override
    public String getPersonalUrl() {
        UserBinder personalRoom = getPersonalRoom();
        String url = (personalRoom != null) ? personalRoom.getMeetUrl() : null;

        String domain = null;
        String roomUrl = null;
        if (url != null) {
            if (url.indexOf("www") != -1) {
                domain = url.substring(url.indexOf("www") + 4, url.lastIndexOf("/"));
                roomUrl = url.substring(url.indexOf("www") + 4);
            } else if (url.indexOf("://") != -1) {
                domain = url.substring(url.indexOf("://") + 3, url.lastIndexOf("/"));
                roomUrl = url.substring(url.indexOf("://") + 3);
            }
        }

        // Also covers a missing room or url, where domain stays null.
        if (StringUtils.isEmpty((CharSequence) domain)) {
            return "";
        }

        String orgAlias = getOrgAlias();
        String orgUserAlias = getOrgUserAlias();

        Log.d(TAG, "getPersonalUrl: domain={}, roomUrl={}, orgAlias={}, orgUserAlias={}", domain, roomUrl, orgAlias, orgUserAlias);
        // Both aliases must be non-empty for the alias form; otherwise the plain room path is
        // returned.
        return (StringUtils.isEmpty((CharSequence) orgAlias) || StringUtils.isEmpty((CharSequence) orgUserAlias)) ? roomUrl : String.format("%s/room/%s/%s", domain, orgAlias, orgUserAlias);
    }

    @Override
    public String getOriginalPersonalUrl() {
        UserBinder personalRoom = getPersonalRoom();
        String url = (personalRoom != null) ? personalRoom.getMeetUrl() : null;

        if (!TextUtils.isEmpty(url)) {
            String orgAlias = getOrgAlias();
            String orgUserAlias = getOrgUserAlias();

            String domain = url.substring(0, url.lastIndexOf("/"));
            url = (StringUtils.isEmpty((CharSequence) orgAlias) || StringUtils.isEmpty((CharSequence) orgUserAlias)) ? url : String.format("%s/room/%s/%s", domain, orgAlias, orgUserAlias);
        }

        return url;
    }

    @Override
    public void fetchPersonalRoom(String orgAlias, String userAlias, final Callback<PersonalRoomData> callback) {
        // A missing alias is reported locally as error 404 without contacting the server.
        if (StringUtils.isEmpty((CharSequence) orgAlias) || StringUtils.isEmpty((CharSequence) userAlias)) {
            if (callback != null) {
                callback.onError(404, "No org/user alias");
            }

            return;
        }

        JsonRequest req = new JsonRequest("GET_PERSONAL_ROOM_BY_ALIAS");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("org_alias", orgAlias);
        req.addDataItem("org_member_alias", userAlias);

        Log.d(TAG, "fetchPersonalRoom: req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData responseData = response.getDatas();
                    String boardId = responseData.stringValueWithKey("board_id");
                    String meetKey = responseData.stringValueWithKey("meet_session_key");

                    // Only the board id and meet key from the reply are carried over.
                    PersonalRoomData data = new PersonalRoomData();
                    data.binderId = boardId;
                    data.meetKey = meetKey;

                    if (callback != null) {
                        callback.onCompleted(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setBinderNotificationLevel(int level, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        // Sets only board_notification_level; the level value is passed through unchecked.
        req.addDataItem("board_notification_level", level);

        Log.d(TAG, "setBinderNotificationLevel: req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setMeetNotificationLevel(int level, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        // Sets only session_notification_level; the level value is passed through unchecked.
        req.addDataItem("session_notification_level", level);

        Log.d(TAG, "setMeetNotificationLevel: req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setEmailNotificationEnabled(boolean flag, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        // Sets only enable_notification_emails in an UPDATE_ME request.
        req.addDataItem("enable_notification_emails", flag);

        Log.d(TAG, "setEmailNotificationEnabled: req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public DataUpgradeStatus getDataUpgradeStatus() {
        // Read without locking; UserSubscribeListener writes the new value before it notifies
        // listeners.
        return dataUpgradeStatus;
    }

    @Override
    public void changePassword(@NonNull String oldPassword, @NonNull String newPassword, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CHANGE_PASSWORD");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("old_password", oldPassword);
        req.addDataItem("new_password", newPassword);

        // This request is not logged, so neither password reaches the log output.
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public String getUCDeviceIdentifier() {
        // Scans the cached tags in arrival order and returns the value of the first one whose key
        // matches, or null when none matches or no tags have arrived yet.
        Set<Entry<String, MxTag>> set = tags.entrySet();
        MxTag mxTag;
        String tag;
        for (Entry<String, MxTag> entry : set) {
            mxTag = entry.getValue();

            if ("MXSoftPhoneRegisteredDeviceIdentifier".equals(mxTag.getKey())) {
                tag = mxTag.getValue();
                Log.w(TAG, "Current device tag is " + tag);
                return tag;
            }

        }
        return null;
    }

    @Override
    public void updateSignature(@NonNull String newData, final Callback<Void> callback) {
        // Throws before sending if the new data is empty, in the same way as createSignature.
        if (StringUtils.isEmpty((CharSequence) newData)) {
            throw new IllegalArgumentException("updateSignature(), <newData> must not be empty!");
        }

        JsonRequest req = new JsonRequest("USER_UPDATE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("content", newData);

        Log.d(TAG, "updateSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteSignature(final Callback<Void> callback) {
        // The command name is used exactly as written. clearUserSignature also sends this request,
        // with no callback.
        final JsonRequest req = new JsonRequest("USER_DELETE_SINGATURE");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        Log.d(TAG, "deleteSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserSignature(@NonNull String filePath, final Callback<Void> callback) {
        // An empty path logs and returns, and the callback is never called.
        if (StringUtils.isEmpty((CharSequence) filePath)) {
            Log.w(TAG, "updateUserSignature: <filePath> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("signature", filePath);

        Log.d(TAG, "updateUserSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void clearUserSignature(final Callback<Void> callback) {
        // Sent first with no callback and not awaited, so the callback below reports only the
        // UPDATE_ME_CLEAR_SIGNATURE result.
        deleteSignature(null);

        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());

        Log.d(TAG, "clearUserSignature(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserInitials(@NonNull String filePath, final Callback<Void> callback) {
        // An empty path logs and returns, and the callback is never called.
        if (StringUtils.isEmpty((CharSequence) filePath)) {
            Log.w(TAG, "updateUserInitials: <filePath> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("initials", filePath);

        Log.d(TAG, "updateUserInitials(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void clearUserInitials(final Callback<Void> callback) {
        // Unlike clearUserSignature, no separate delete request is sent first.
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());

        Log.d(TAG, "clearUserInitials(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void downloadUserSignature(final EntityBase.OnDownloadListener listener) {
        // Reads the field directly instead of calling getCurrentUser. If no Me exists yet it logs
        // and returns, and the listener is never told.
        if (currentUser == null) {
            Log.w(TAG, "downloadUserSignature: no user object!");
            return;
        }

        final JsonRequest request = new JsonRequest("RETRIEVE_PROPERTY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(currentUser.getObjectId());
        request.setItemId(currentUser.getId());
        request.addDataItem("properties", Arrays.asList("signature"));
        // Progress reporting is on, so DownloadAdapter receives intermediate responses as well as
        // the final one.
        request.setReportProgress(true);

        sdk.sendRequest(request, new DownloadAdapter("signature", listener) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Calling super first lets the adapter handle every response, progress included,
                // before the completion is logged.
                super.onResponse(response, requestId);

                if (response.isRequestDone()) {
                    Log.d(TAG, "downloadUserSignature: completed");
                }
            }
        });
    }

    @Override
    public void downloadUserInitials(final EntityBase.OnDownloadListener listener) {
        // As with the signature download, this needs a Me already created by getCurrentUser;
        // otherwise it returns without telling the listener.
        if (currentUser == null) {
            Log.w(TAG, "downloadUserInitials: no user object!");
            return;
        }

        final JsonRequest request = new JsonRequest("RETRIEVE_PROPERTY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(currentUser.getObjectId());
        request.setItemId(currentUser.getId());
        request.addDataItem("properties", Arrays.asList("initials"));
        request.setReportProgress(true);

        sdk.sendRequest(request, new DownloadAdapter("initials", listener) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Calling super first lets the adapter handle every response before the completion
                // check.
                super.onResponse(response, requestId);

                if (response.isRequestDone()) {
                    Log.d(TAG, "downloadUserInitials: completed");
                }
            }
        });
    }

    @Override
    public void sendFeedback(@NonNull String subject, @NonNull String message, final Callback<Void> callback) {
        // An empty subject or message logs and returns, and the callback is never called.
        if (StringUtils.isEmpty((CharSequence) subject) || StringUtils.isEmpty((CharSequence) message)) {
            Log.w(TAG, "sendFeedback(), <subject> or <message> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("USER_SEND_FEEDBACK");
        req.setRequestId(UUID.randomUUID().toString());

        req.setObjectId(sdk.getUserId());
        req.addDataItem("subject", subject);
        req.addDataItem("message", message);

        Log.d(TAG, "sendFeedback(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
     * Opens the two long-lived subscriptions the listeners depend on, but only when the SDK has a
     * user id and this instance is not yet subscribed. The flag is set before sending so a repeat
     * call does not send duplicates.
     */
    @Override
    public synchronized void subscribe() {
        Log.d(TAG, "subscribe: mIsSubscribed={}", subscribed);
        if (!StringUtils.isEmpty((CharSequence) sdk.getUserId()) && !subscribed) {
            subscribed = true;

            // Subscribe the current user for modification;
            JsonRequest req_sub = new JsonRequest("SUBSCRIBE_USER");
            String sub_request_id = UUID.randomUUID().toString();
            // The listener is registered before sendLongRequest, so a reply that arrives right
            // after sending already finds it.
            sdk.registerSubscribeListener(sub_request_id, new UserSubscribeListener(this));
            req_sub.setRequestId(sub_request_id);
            req_sub.setSubscribe(true);
            req_sub.setObjectId(sdk.getUserId());
            Log.d(TAG, "subscribe(), req={}", req_sub);
            sdk.sendLongRequest(req_sub);

            // Recorded so release can send UNSUBSCRIBE_USER under this id.
            subscribedRequestIds.add(sub_request_id);

            // Subscribe to the user's tags
            JsonRequest requestTags = new JsonRequest("RETRIEVE_LIST");
            String tagRequestId = UUID.randomUUID().toString();
            requestTags.setRequestId(tagRequestId);
            requestTags.setObjectId(sdk.getUserId());
            // As a subscribed list request, the SDK reports tag changes to TagSubscribeListener
            // under tagRequestId.
            requestTags.setSubscribe(true);
            requestTags.addDataItem("property", "tags");

            sdk.registerSubscribeListener(tagRequestId, new TagSubscribeListener(this));
            subscribedRequestIds.add(tagRequestId);
            sdk.sendLongRequest(requestTags);
        } else {
            // This branch also runs when a user id exists but the instance is already subscribed.
            Log.w(TAG, "subscribe: user id is empty!");
        }
    }

    @Override
    public void notifyMeetRoomUpdated(BinderObject binderObject) {
        // Lets MeetRoomSubscribeCallback reach the listeners, under the same lock the other
        // listener fan-outs use.
        synchronized (this) {
            for (OnMyProfileCallback callback : myProfileCallbacks) {
                callback.onMeetRoomUpdated(binderObject);
            }
        }
    }

    /**
     * Same reply handling as subscribeMeetRoom, but with a fresh request id each time and no entry
     * in meetKeyRequestIds, so there is nothing for unsubscribeMeetRoom to cancel. A success reply
     * without data invokes neither callback method.
     */
    @Override
    public void checkIsMeetRoom(@NonNull String meetKey, final Callback<BinderObject> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("CHECK_PERSONAL_ROOM");
        req.setRequestId(requestId);
        req.addDataItem("meet_key", meetKey);

        Log.d(TAG, "checkIsMeetRoom: req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "checkIsMeetRoom: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        String boardId = responseData.stringValueWithKey("board_id");
                        BinderObject binderObject = new BinderObject();
                        binderObject.setObjectId(boardId);

                        if (callback != null) {
                            callback.onCompleted(binderObject);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
