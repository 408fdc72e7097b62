/*
 * Wraps one-shot server queries about boards reached through view or invitation tokens and about
 * anonymous actors on them. Each is a static call that checks its key argument, builds a
 * JsonRequest named for a server action, gives it a fresh random request id and sends it through
 * the SDK from SdkFactory.getBinderSdk(). Results return only through the Interactor.Callback
 * passed in: a SUCCESS response becomes a map, flag, string or entity for onCompleted, and any
 * other code type passes the server's error code and description to onError. Nothing is kept
 * between calls but the log tag, so the calls need no set order.
 */
package com.belrazo.binder.model.util;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ViewTokenHelper {
    /**
     * Every log line from these methods is filed under the simple class name.
     */
    private static final String TAG = ViewTokenHelper.class.getSimpleName();

    /**
     * Private so the class is never instantiated; all behaviour is in static methods.
     */
    private ViewTokenHelper() {
    }

    /**
     * Sends decode_invitation_token and completes with the string fields of the nested
     * 'decoded_data' object, not the top level of the response.
     */
    public static void decodeInvitationToken(final String invitationToken, Interactor.Callback<Map<String, String>> callback) {
        Log.i(TAG, "decodeInvitationToken: invitationToken={}", invitationToken);
        // When StringUtils.isEmpty(invitationToken) holds, the callback gets 404 and no request is sent. This
        // local 404 reaches onError the same way a server error code does.
        if (StringUtils.isEmpty(invitationToken)) {
            if (callback != null) {
                callback.onError(404, "No invitation token");
            }
            return;
        }
        // The constructor argument names the server action; each method here pairs its own action
        // name with its own data keys.
        JsonRequest req = new JsonRequest("decode_invitation_token");
        // A new random UUID per call, so two calls with the same token still carry distinct
        // request ids.
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("token", invitationToken);
        Log.i(TAG, "decodeInvitationToken: req={}", req);
        // The method returns as soon as the request is handed to the SDK; the result arrives
        // later, only through this listener.
        SdkFactory.getBinderSdk().sendRequest(req, (MxBinderSdk.OnResponseListener) (response, responseId) -> {
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                // Starts empty, so a success with no data, no 'decoded_data' or no keys still
                // completes, with an empty map rather than an error.
                Map<String, String> invitInfo = new HashMap<>();
                JsonResponseData data = response.getDatas();
                if (data != null) {
                    data = data.dataWithKey("decoded_data");
                    if (data != null) {
                        List<String> keys = data.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                // Each listed key is copied with its string value; if a key came
                                // twice, HashMap.put keeps the later value. Keys [a, b] give a map
                                // with entries a and b.
                                invitInfo.put(key, data.stringValueWithKey(key));
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(invitInfo);
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Completes with the server's "is_exist" flag for binderId. An StringUtils.isEmpty(binderId) result of true
     * ends with 404 before anything is sent.
     */
    public static void existBinder(final String binderId, Interactor.Callback<Boolean> callback) {
        Log.i(TAG, "checkUserInBinder: binderId={}", binderId);
        if (StringUtils.isEmpty(binderId)) {
            Log.w(TAG, "checkUserInBinder: no binder id");
            if (callback != null) {
                callback.onError(404, "No binder id");
            }
            return;
        }
        // The board to test goes in the data while the request is addressed to the signed-in user.
        JsonRequest req = new JsonRequest("QUERY_BOARD_EXISTS");
        req.setRequestId(UUID.randomUUID().toString());
        // getUserId() is read when the request is built, so the check runs for whoever is signed
        // in at that moment.
        req.setObjectId(SdkFactory.getBinderSdk().getUserId());
        req.addDataItem("board_id", binderId);
        Log.i(TAG, "existBinder: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, (MxBinderSdk.OnResponseListener) (response, responseId) -> {
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                // Defaults to false, so a success without data reports the board as absent instead
                // of failing.
                boolean exist = false;
                JsonResponseData data = response.getDatas();
                if (data != null) {
                    exist = data.boolValueWithKey("is_exist");
                }
                if (callback != null) {
                    callback.onCompleted(exist);
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }


    /**
     * Resolves a view access token into every top-level field of the response as strings; unlike
     * decodeInvitationToken there is no nested object, and a success without data completes with
     * an empty map.
     */
    public static void readViewBinder(String viewToken, Interactor.Callback<Map<String, String>> callback) {
        if (StringUtils.isEmpty(viewToken)) {
            if (callback != null) {
                callback.onError(404, "No view token");
            }
            return;
        }
        // The token is sent under 'access_token', the key copyAllFilesTo also uses for its token.
        JsonRequest req = new JsonRequest("READ_BOARD_BY_ACCESS_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_token", viewToken);
        Log.i(TAG, "readViewBinder: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, (MxBinderSdk.OnResponseListener) (response, responseId) -> {
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                Map<String, String> result = new HashMap<>();
                JsonResponseData data = response.getDatas();
                if (data != null) {
                    List<String> keys = data.getKeys();
                    if (keys != null) {
                        for (String key : keys) {
                            result.put(key, data.stringValueWithKey(key));
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

   /**
    * copy all files to binder
    */
    public static void copyAllFilesTo(final String viewBinderId, final String dstBinderId,String accessToken,long seq,String client_uuid,
                                      Interactor.Callback<String> callback) {
        Log.i(TAG, "copyAllFilesTo: viewBinderId={}, dstBinderId={}", viewBinderId, dstBinderId);
        // The source board is checked before the destination, so when both are empty the error
        // reads 'No view binder id'. accessToken, seq and client_uuid are sent as given.
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }
        if (StringUtils.isEmpty(dstBinderId)) {
            if (callback != null) {
                callback.onError(404, "No destination binder id");
            }
            return;
        }
        // The source goes under 'access_board_id', the key the other view-board requests use, and
        // the target under 'new_board_id'.
        JsonRequest req = new JsonRequest("COPY_FILE_FROM_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", viewBinderId);
        req.addDataItem("new_board_id", dstBinderId);
        req.addDataItem("access_token", accessToken);
        req.addDataItem("sequence", seq);
        req.addDataItem("client_uuid", client_uuid);
        Log.i(TAG, "copyAllFilesTo: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, (MxBinderSdk.OnResponseListener) (response, responseId) -> {
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                if (callback != null) {
                    // Completes with the 'file_clientUuid' string of the response, the same key
                    // queryAnonymounsFileByBoard sends for its clientUUID argument.
                    callback.onCompleted(response.getDatas().stringValueWithKey("file_clientUuid"));
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Asks about one item of the view board, chosen by sequence, and completes with every
     * top-level response field as a string. sequence is not checked, so any long, 0 included, is
     * sent.
     */
    public static void querySignatureInfo(String viewBinderId, long sequence, Interactor.Callback<Map<String, String>> callback) {
        Log.i(TAG, "querySignatureInfo: viewBinderId={}, sequence={}", viewBinderId, sequence);
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("ANONYMOUS_QUERY_IS_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", viewBinderId);
        req.addDataItem("sequence", sequence);
        Log.i(TAG, "querySignatureInfo: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, (MxBinderSdk.OnResponseListener) (response, responseId) -> {
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                Map<String, String> result = new HashMap<>();
                JsonResponseData data = response.getDatas();
                if (data != null) {
                    List<String> keys = data.getKeys();
                    if (keys != null) {
                        for (String key : keys) {
                            result.put(key, data.stringValueWithKey(key));
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }


    /**
     * Builds a BinderMember for the anonymous actor on the view board: its object id is the view
     * board id itself and its id is the response's 'actor_id'.
     */
    public static void fetchAnonymousUser(final String viewBinderId, Interactor.Callback<BinderMember> callback) {
        Log.i(TAG, "fetchAnonymousUser: viewBinderId={}", viewBinderId);
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("QUERY_ANONYMOUS_ACTOR");
        req.setRequestId(UUID.randomUUID().toString());
        // Addressed to the signed-in user, as in existBinder, with the view board in the data.
        req.setObjectId(SdkFactory.getBinderSdk().getUserId());
        req.addDataItem("access_board_id", viewBinderId);
        Log.i(TAG, "fetchAnonymousUser: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, (MxBinderSdk.OnResponseListener) (response, responseId) -> {
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                JsonResponseData data = response.getDatas();
                if (data != null) {
                    BinderMember user = new BinderMember();
                    // viewBinderId is the final parameter captured by the listener, so the member
                    // is tied to the board that was asked about.
                    user.setObjectId(viewBinderId);
                    user.setId(data.stringValueWithKey("actor_id"));
                    if (callback != null) {
                        callback.onCompleted(user);
                    }
                } else if (callback != null) {
                    callback.onError(404, "No anonymous actor");
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends UNLOAD_ACCESS_TOKEN_BOARD for the view board and completes with null on success. The
     * id goes to the server as given, and any rejection arrives through onError with the server's
     * code.
     */
    public static void unloadViewBinder(final String viewBinderId, Interactor.Callback<Void> callback) {
        Log.i(TAG, "unloadViewBinder: viewBinderId={}", viewBinderId);
        JsonRequest req = new JsonRequest("UNLOAD_ACCESS_TOKEN_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id", viewBinderId);
        Log.i(TAG, "unloadViewBinder: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, (MxBinderSdk.OnResponseListener) (response, responseId) -> {
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Looks up one file on a board by sequence and client uuid, and completes with a BinderFile
     * whose id is the response's 'file_id' and whose object id is boardId.
     */
    public static void queryAnonymounsFileByBoard(String boardId,long sequence,String clientUUID,Interactor.Callback<BinderFile> callback) {
        // TextUtils.isEmpty is true for null and zero length, the same inputs StringUtils.isEmpty
        // rejects in the methods above, so a blank board id ends with 404 before sending.
        if (TextUtils.isEmpty(boardId)) { if (callback != null) { callback.onError(404, "No board id"); } return; }
        JsonRequest req = new JsonRequest("QUERY_ANONYMOUS_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("board_id",boardId);
        // The sequence and client uuid go under 'file_sequence' and 'file_clientUuid', not the
        // 'sequence' and 'client_uuid' keys copyAllFilesTo uses.
        req.addDataItem("file_sequence",sequence);
        req.addDataItem("file_clientUuid",clientUUID);
        Log.i(TAG, "queryAnonymounsFileByBoard: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderFile binderFile = new BinderFile();
                    binderFile.setId(response.getDatas().stringValueWithKey("file_id"));
                    binderFile.setObjectId(boardId);
                    if (callback != null) callback.onCompleted(binderFile);
                }else{
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Flattens the response's top-level fields into a string map like readViewBinder, but for the
     * group behind a token.
     */
    public static void queryAnonymousGroupByToken(String viewToken,Interactor.Callback<Map<String, String>> callback) {
        if (TextUtils.isEmpty(viewToken)) { if (callback != null) { callback.onError(404, "No view token"); } return; }
        JsonRequest req = new JsonRequest("ANONYMOUS_QUERY_GROUP_BY_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        // The token goes under 'token', the key decodeInvitationToken uses, not 'access_token' as
        // in readViewBinder.
        req.addDataItem("token",viewToken);
        Log.i(TAG, "queryAnonymousGroupByToken: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Map<String, String> result = new HashMap<>();
                    // The outer and inner null checks guard the same getDatas() result; with no
                    // payload the map stays empty and is still passed to onCompleted.
                    if (response.getDatas() != null) {
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            List<String> keys = data.getKeys();
                            if (keys != null) {
                                for (String key : keys) {
                                    result.put(key, data.stringValueWithKey(key));
                                }
                            }
                        }
                    }
                    if (callback != null) { callback.onCompleted(result); }
                }else{
                    if (callback != null) { callback.onError(response.getErrorCode(), response.getErrorDescription()); }
                }
            }
        });
    }


    /**
     * Completes with the 'self_user_id' string from the response for the given access board.
     */
    public static void queryAnonymousSelfUser(String access_board_id,Interactor.Callback<String> callback) {
        if (TextUtils.isEmpty(access_board_id)) { if (callback != null) { callback.onError(404, "No access board id"); } return; }
        JsonRequest req = new JsonRequest("QUERY_ANONYMOUS_SELF_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("access_board_id",access_board_id);
        Log.i(TAG, "queryAnonymousSelfUser: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String userId = response.getDatas().stringValueWithKey("self_user_id");
                    if (callback != null) { callback.onCompleted(userId); }
                }else{
                    if (callback != null) { callback.onError(response.getErrorCode(), response.getErrorDescription()); }
                }
            }
        });
    }

    /**
     * Sends the token together with inviteActionType and completes with null on success; the
     * response data is not read.
     */
    public static void queryInviteInfoByToken(String viewToken,int inviteActionType,Interactor.Callback callback) {
        if (TextUtils.isEmpty(viewToken)) { if (callback != null) { callback.onError(404, "No view token"); } return; }
        JsonRequest req = new JsonRequest("QUERY_INVITE_INFO_BY_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("token",viewToken);
        // The action type is sent as an int under 'QUERY_INVITE_ACTION_TYPE', the only upper-case
        // data key in this class.
        req.addDataItem("QUERY_INVITE_ACTION_TYPE",inviteActionType);
        Log.i(TAG, "queryInviteInfoByToken: req={}", req);
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                }else{
                    callback.onError(response.getErrorCode(),response.getErrorDescription());
                }
            }
        });
    }
}
