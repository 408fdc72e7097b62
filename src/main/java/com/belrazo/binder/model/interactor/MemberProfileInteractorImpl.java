/*
 * Sends member-profile requests about one other user through the SDK and turns each asynchronous
 * response into a callback result. init must run first: it stores the SDK and the profiled
 * UserObject, which every request except startConversation reads for its ids or email. Each method
 * builds a JsonRequest with a random UUID as request id, logs it, and passes it to sendRequest
 * with an anonymous listener. On a SUCCESS code type the listener builds the result: a list of
 * UserBinder, an int status, null, or one UserBinder. On any other code it forwards the error code
 * and description, if a callback was given.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MemberProfileInteractorImpl implements MemberProfileInteractor {
    private static final String logTag = MemberProfileInteractorImpl.class.getSimpleName();

    /**
     * Set by init and read again inside each listener. Its getUserId supplies the object id for
     * the shared-boards and email lookups, and for every UserBinder built from a response.
     */
    private MxBinderSdk binderSdk;

    /**
     * Null until init runs, so fetchSharedBinders, lookupEmailStatus and removeContact dereference
     * it and cannot be called before init.
     */
    protected UserObject mUserObject;

    @Override
    public void init(MxBinderSdk binderSdk, UserObject user) {
        this.binderSdk = binderSdk;
        this.mUserObject = user;
    }

    /**
     * Empty, because this class keeps no state beyond the two references that init stores.
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void fetchSharedBinders(final Interactor.Callback<List<UserBinder>> callback) {
        final JsonRequest jsonRequest = new JsonRequest("RETRIEVE_SHARED_BOARDS");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        // The request object is the current SDK user, while the user_id item names the profiled
        // member.
        jsonRequest.setObjectId(binderSdk.getUserId());
        jsonRequest.addDataItem("user_id", mUserObject.getUserId());

        Log.d(logTag, "fetchSharedBinders(), request={}", jsonRequest);

        // Captured so the listener can reach binderSdk. impl.binderSdk is read when the response
        // arrives, not when the request is sent.
        final MemberProfileInteractorImpl impl = this;
        binderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public final void onResponse(JsonResponse response, String errorDetails) {
                Log.d(logTag, "fetchSharedBinders(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData jsonResponseData = response.getDatas();
                    List<UserBinder> sharedBinderList = new ArrayList<UserBinder>();
                    // A null data block and a missing boards key both leave the list empty. A
                    // successful response with no boards therefore completes with an empty list,
                    // never null.
                    List<JsonResponseData> sharedBinderDatas = jsonResponseData == null ? null : jsonResponseData.datasWithKey("boards");
                    if (sharedBinderDatas != null) {
                        for (JsonResponseData binderData : sharedBinderDatas) {
                            String binderId = binderData.stringValueWithKey("id");

                            UserBinder binderObject = new UserBinder();
                            binderObject.setId(binderId);
                            // Only the id is taken from each board entry, and the object id is the
                            // current SDK user. Example: boards with ids b1 and b2 yield two
                            // UserBinders with those ids and the same object id.
                            binderObject.setObjectId(impl.binderSdk.getUserId());

                            sharedBinderList.add(binderObject);

                        }
                    }
                    // A null callback is allowed; the response is then only logged.
                    if (callback != null)
                        callback.onCompleted(sharedBinderList);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });

    }

    @Override
    public void lookupEmailStatus(final Interactor.Callback<Integer> callback) {
        JsonRequest jsonRequest = new JsonRequest("LOOKUP_EMAIL_REGISTER_STATUS");
        jsonRequest.setObjectId(binderSdk.getUserId());
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.addDataItem("email", mUserObject.getEmail());

        Log.d(logTag, "lookupEmailStatus(), request={}", jsonRequest);
        binderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public final void onResponse(final JsonResponse response, String errorDetails) {
                Log.d(logTag, "lookupEmailStatus(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData responseData = response.getDatas();
                    // register_status is passed on as a raw int, and its meaning is left to the
                    // caller.
                    int status = responseData.intValueWithKey("register_status");
                    if (callback != null) {
                        callback.onCompleted(status);
                    }
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void removeContact(final Interactor.Callback<UserObject> callback) {
        final JsonRequest jsonRequest = new JsonRequest("DELETE_CONTACT");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        // Unlike the other requests, the object id comes from the profiled user, and the contact
        // is named by its id rather than its user id.
        jsonRequest.setObjectId(mUserObject.getObjectId());
        jsonRequest.addDataItem("contact_id", mUserObject.getId());

        Log.d(logTag, "removeContact(), request={}", jsonRequest);

        binderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public final void onResponse(JsonResponse response, String errorDetails) {
                // Only a response marked done reaches the callback. Earlier responses are dropped
                // without logging.
                if (response.isRequestDone()) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        // A success carries no user object, so onCompleted receives null.
                        if (callback != null)
                            callback.onCompleted(null);
                    } else {
                        if (callback != null)
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reads the passed user rather than mUserObject, but still needs the binderSdk set by init. No
     * object id is set on this request.
     */
    @Override
    public void startConversation(UserObject user, final Interactor.Callback<UserBinder> callback) {
        final JsonRequest jsonRequest = new JsonRequest("CREATE_CONVERSATION");
        jsonRequest.setRequestId(UUID.randomUUID().toString());

        String email = user.getEmail();
        // Each identifier is sent as a one-element list, and only when it is non-empty.
        // StringUtils.isEmpty treats null and the empty string alike, so if both are empty the
        // request carries neither emails nor user_ids.
        if (!StringUtils.isEmpty((CharSequence) email)) {
            List<String> emails = new ArrayList<String>();
            emails.add(email);
            jsonRequest.addDataItem("emails", emails);
        }

        String userId = user.getUserId();
        if (!StringUtils.isEmpty((CharSequence) userId)) {
            List<String> userIds = new ArrayList<String>();
            userIds.add(userId);
            jsonRequest.addDataItem("user_ids", userIds);
        }

        Log.d(logTag, "startConversation(), request={}", jsonRequest);

        final MemberProfileInteractorImpl impl = this;
        binderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public final void onResponse(JsonResponse response, String errorDetails) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData jsonResponseData = response.getDatas();
                    String binderId = jsonResponseData.stringValueWithKey("id");

                    UserBinder userBinder = new UserBinder();
                    userBinder.setId(binderId);
                    // The new conversation comes back as a UserBinder holding only the response id
                    // and the current SDK user as object id.
                    userBinder.setObjectId(impl.binderSdk.getUserId());

                    if (callback != null)
                        callback.onCompleted(userBinder);

                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

}
