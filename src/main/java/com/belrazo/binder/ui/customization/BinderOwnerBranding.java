/*
 * Asks the server for the capability flags of the group that owns a binder and hands them back as
 * a map. fetchOwnerCap builds a GET_ORG_GROUP_CAP request for that group id and sends it through
 * the binder SDK. It fills the map inside the asynchronous response listener and then calls the
 * callback. Boolean flags, three privilege objects and an optional tags map are stored under the
 * same key names the server uses.
 */
package com.belrazo.binder.ui.customization;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class BinderOwnerBranding {
    private static final String LOG_TAG = BinderOwnerBranding.class.getSimpleName();

    private BinderOwnerBranding() {
    }

    /**
     * Fetches org capability of the binder owner
     *
     * @param onwerIdentifier Group identifier of the binder owner
     * @param callback        Callback when finished
     */
    public static void fetchOwnerCap(@NonNull String onwerIdentifier, Interactor.Callback<Map<String, Object>> callback) {
        // A null or empty id fails at once with code 404 and no request is sent; a null callback
        // just means the call returns silently.
        if (StringUtils.isEmpty(onwerIdentifier)) {
            Log.w(LOG_TAG, "fetchOwnerCap: no binder owner");
            if (callback != null)
                callback.onError(404, "No binder owner");
            return;
        }
        // The map is filled only inside the listener, so the caller receives it through
        // onCompleted, never as a return value.
        Map<String, Object> cap = new HashMap<>();

        String msgId = UUID.randomUUID().toString();
        final JsonRequest jsonReq = new JsonRequest("GET_ORG_GROUP_CAP");
        jsonReq.setRequestId(msgId);
        // The object id is the signed-in user's id, while the owner's group id travels as the
        // group_id data item.
        jsonReq.setObjectId(SdkFactory.getBinderSdk().getUserId());
        jsonReq.addDataItem("group_id", onwerIdentifier);
        Log.i(LOG_TAG, "fetchOrgCap: req={}", jsonReq);
        SdkFactory.getBinderSdk().sendRequest(jsonReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse res, String requestId) {
                Log.i(LOG_TAG, "onResponse: response={}", res);
                // On success the callback gets the map even when the data block or group_cap is
                // absent; in that case the map is empty.
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = res.getDatas();
                    if (datas != null) {
                        JsonResponseData cap_data = datas.dataWithKey("group_cap");
                        if (cap_data != null) {
                            cap.put("has_branding", cap_data.boolValueWithKey("has_branding"));
                            cap.put("has_board_owner_delegate", cap_data.boolValueWithKey("has_board_owner_delegate"));
                            cap.put("is_board_delegate_option_enabled", cap_data.boolValueWithKey("is_board_delegate_option_enabled"));
                            cap.put("hide_belrazo_logo", cap_data.boolValueWithKey("hide_belrazo_logo"));
                            cap.put("has_sip", cap_data.boolValueWithKey("has_sip"));

                            cap.put("board_owner_privileges", new BinderMemberPrivileges(cap_data.longValueWithKey("board_owner_privileges")));
                            cap.put("board_editor_privileges", new BinderMemberPrivileges(cap_data.longValueWithKey("board_editor_privileges")));
                            cap.put("board_viewer_privileges", new BinderMemberPrivileges(cap_data.longValueWithKey("board_viewer_privileges")));

                            // Tags arrive as a JSON string and each key is copied with optString,
                            // so a value like {"Show_Todo":0} becomes "Show_Todo" -> "0".
                            String json = cap_data.stringValueWithKey("tags");
                            if (!StringUtils.isEmpty(json)) {
                                try {
                                    Map<String, String> tags = new HashMap<>();
                                    JSONObject jsonobj = new JSONObject(json);
                                    Iterator iterator = jsonobj.keys();
                                    while (iterator.hasNext()) {
                                        String key = (String) iterator.next();
                                        String value = jsonobj.optString(key);
                                        tags.put(key, value);
                                    }
                                    // An empty JSON object leaves no tags entry, so readers must
                                    // handle a missing key.
                                    if (!tags.isEmpty())
                                        cap.put("tags", tags);
                                } catch (Exception e) {
                                    // A parse error is printed and swallowed; flags already put
                                    // stay in the map and onCompleted still runs.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (callback != null)
                        callback.onCompleted(cap);
                } else {
                    if (callback != null)
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                }
            }
        });
    }
}
