/*
 * Process-wide singleton holding two tables of numeric capability limits fetched from the server,
 * one for the signed-in user and one for a meeting session's owner. fetchUserCap and
 * fetchSessionOwnerCap send requests carrying the SDK's current user id, and both hand the reply
 * to handleUserCapResponse with the map to fill. That method copies a fixed set of fields from the
 * user_cap object, storing booleans as 1 or 0 so that one Long map holds every value. getValue
 * reads either map and falls back to a caller-supplied default until a fetch has stored the key.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserCapInteractorImpl implements UserCapInteractor {
    private static final String logTag = UserCapInteractorImpl.class.getSimpleName();

    private MxBinderSdk binderSdk;
    /**
     * Filled only by fetchUserCap replies; each success overwrites the same fixed keys, and
     * nothing here ever removes them.
     */
    private Map<String, Long> userCaps = new HashMap<>();
    /**
     * Filled by fetchSessionOwnerCap replies; a fetch for another session overwrites the keys, so
     * the map holds the latest successful session's values.
     */
    private Map<String, Long> sessionOwnerCaps = new HashMap<>();

    /**
     * volatile is required for the double-checked locking below, so that a thread seeing a
     * non-null reference also sees a fully built instance.
     */
    private static volatile UserCapInteractor instance = null;

    private UserCapInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static UserCapInteractor getInstance() {
        if (instance == null) {
            synchronized (UserCapInteractorImpl.class) {
                if (instance == null) {
                    instance = new UserCapInteractorImpl();
                }
            }
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fetchUserCap(final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("GET_USER_CAP");
        request.setRequestId(UUID.randomUUID().toString());
        String userId = binderSdk.getUserId();
        request.setObjectId(userId);
        Log.i(logTag, "fetchUserCap(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleUserCapResponse(response, userCaps, callback);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fetchSessionOwnerCap(String sessionKey, final Callback<Void> callback) {
        // A null or empty key returns without sending or calling the callback.
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(logTag, "fetchSessionOwnerCap(), <sessionKey> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("GET_MEET_OWNER_USER_CAP");
        request.setRequestId(UUID.randomUUID().toString());
        String userId = binderSdk.getUserId();
        request.setObjectId(userId);
        request.addDataItem("session_key", sessionKey);
        Log.i(logTag, "fetchSessionOwnerCap(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleUserCapResponse(response, sessionOwnerCaps, callback);
            }
        });
    }


    /**
     * @param defaultValue if it is not found, return the default value.
     */
    @Override
    public long getValue(int capType, String capName, long defaultValue) {
        Long value;
        // capType 1 reads the values from fetchUserCap; every other value reads those from
        // fetchSessionOwnerCap. For example, getValue(1, "team_members_max", 5) returns 5 before
        // any fetch and the stored number afterward.
        if (capType == 1) {
            value = userCaps.get(capName) ;
        } else {
            value = sessionOwnerCaps.get(capName);
        }

        if (value == null) {
            return defaultValue;
        }

        return value.longValue();
    }

    /**
     * Parse the Json response and filling the user capacities
     */
    protected void handleUserCapResponse(JsonResponse response, Map<String, Long> caps, Callback<Void> callback) {
        // Success reports completion even when the response has no user_cap object, in which case
        // the map is left unchanged; a failure never touches the map.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                JsonResponseData data = datas.dataWithKey("user_cap");
                if (data != null) {
                    caps.put("board_history_max", data.longValueWithKey("board_history_max"));
                    // Booleans become 1L or 0L, so a true allow_meet_voip is later read back
                    // through getValue as 1.
                    caps.put("allow_meet_voip", data.boolValueWithKey("allow_meet_voip") ? 1L : 0L);
                    caps.put("allow_meet_telephony", data.boolValueWithKey("allow_meet_telephony") ? 1L : 0L);
                    caps.put("team_members_max", data.longValueWithKey("team_members_max"));
                    caps.put("user_boards_max", data.longValueWithKey("user_boards_max"));
                    caps.put("board_users_max", data.longValueWithKey("board_users_max"));
                    caps.put("board_pages_max", data.longValueWithKey("board_pages_max"));
                    caps.put("session_users_max", data.longValueWithKey("session_users_max"));
                    caps.put("user_cloud_max", data.longValueWithKey("user_cloud_max"));
                    caps.put("monthly_upload_max", data.longValueWithKey("monthly_upload_max"));
                    caps.put("monthly_upload_current", data.longValueWithKey("monthly_upload_current"));
                    caps.put("monthly_upload_time_left", data.longValueWithKey("monthly_upload_time_left"));
                    caps.put("client_max_body_size", data.longValueWithKey("client_max_body_size"));
                    caps.put("meet_duration_max", data.longValueWithKey("meet_duration_max"));
                    caps.put("allow_meet_recording", data.boolValueWithKey("allow_meet_recording") ? 1L : 0L);
                    caps.put("user_agent_max", data.longValueWithKey("user_agent_max"));
                    caps.put("require_domain_suffix", data.boolValueWithKey("require_domain_suffix") ? 1L : 0L);
                    caps.put("group_boards_max", data.longValueWithKey("group_boards_max"));
                }
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
