/*
 * Implements the chat-detail operations for one chat by driving a BinderInteractor against the
 * binder whose id is chat.getId(). Each public operation except cleanup() first calls
 * UserBinderUtils.loadBinder. Only inside that load's onCompleted does it read binder fields or
 * issue a change, so every call is a chain of two or three asynchronous steps linked by callbacks.
 * Interactor failures are mapped through ErrorCodeUtils before they reach the caller's
 * ApiCallback, while checks made here (unknown member, individual chat, empty invite list, member
 * limit) report their own codes. Both invite paths add a capability fetch and a member-limit check
 * before any invitation is sent.
 */
package com.belrazo.sdk.chat.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * binderInteractor and userBinder are package-visible so the ChatDetailImpl*Callback classes in
 * this package can read them, and those classes log under the same TAG.
 */
public class ChatDetailImpl implements ChatDetail {
    static final String TAG = "ChatDetailImpl";

    private final Chat chat;
    /**
     * One interactor per instance, shared by every operation; each operation reloads it with this
     * chat's binder before using getBinder().
     */
    final BinderInteractor binderInteractor;
    /**
     * Captured from the ChatImpl at construction and never reassigned here; the two invite paths
     * read its owner flag and member list for the member-limit check.
     */
    UserBinder userBinder;

    /**
     * chat must be a ChatImpl, because the cast below throws ClassCastException for any other Chat
     * implementation.
     */
    public ChatDetailImpl(Chat chat) {
        this.chat = chat;
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        userBinder = ((ChatImpl) this.chat).getUserBinder();
    }

    @Override
    public void getChatDescription(final ApiCallback<String> callback) {
        Log.i(TAG, "getChatDescription() called with callback = {}", callback);

        // The load must finish first so that getBinder() in onCompleted returns the binder with
        // this chat's id.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "getChatDescription() loadBinder() failed, errorCode={}, message={}",
                        errorCode, message);
                // The raw interactor code is converted to an SDK code, and the message is derived
                // from that SDK code, so the interactor's own message only reaches the log; every
                // other error handler below follows this pattern.
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "getChatDescription() loadBinder() success!");
                // The description is read only after a successful load, so a load failure never
                // reports a value.
                callback.onCompleted(binderInteractor.getBinder().getDescription());
            }
        });
    }

    @Override
    public void getChatEmailAddress(final ApiCallback<String> callback) {
        Log.i(TAG, "getChatEmailAddress() called with callback = {}", callback);

        // Same load-then-read sequence as getChatDescription, returning the binder's email address
        // instead.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "getChatEmailAddress() loadBinder() failed, errorCode={}, message={}",
                        errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "getChatEmailAddress() loadBinder() success!");
                // The email address comes from the freshly loaded binder, not from the Chat object
                // passed to the constructor.
                callback.onCompleted(binderInteractor.getBinder().getEmailAddress());
            }
        });
    }

    @Override
    public void updateChatDescription(final String description, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatDescription() called with new description = {}, callback = {}", description, callback);
        // The update is chained after the load, so a failed load ends the call without any update
        // request.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "updateChatDescription() loadBinder() failed, errorCode={}, message={}",
                        errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateChatDescription() loadBinder() success!");
                binderInteractor.updateDescription(description, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateChatDescription() updateDescription() success!");
                        // Forwards the interactor's Void response, which the other update
                        // operations replace with an explicit null.
                        callback.onCompleted(response);
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        Log.e(TAG, "updateChatDescription() updateDescription() failed, errorCode={}, message={}",
                                errorCode, message);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void updateChatTopic(final String topic, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatTopic() called with new topic = {}, callback = {}", topic, callback);
        // Renaming only starts after the binder has loaded; either failure reaches the caller as a
        // converted SDK error.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "updateChatTopic() loadBinder() failed, errorCode={}, message={}",
                        errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateChatTopic() loadBinder() success!");

                // renameBinder receives the topic exactly as given; it is not checked here for
                // null or empty values.
                binderInteractor.renameBinder(topic, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateChatTopic() renameBinder() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        Log.e(TAG, "updateChatTopic() renameBinder() failed, errorCode={}, message={}",
                                errorCode, message);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void updateChatCover(final String filePath, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatCover() called with new filePath = {}, callback = {}", filePath, callback);
        // Loads the binder, then uploads the cover from filePath; the caller gets null on success
        // or a converted error from whichever step failed.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "updateChatCover() loadBinder() failed, errorCode={}, message={}",
                        errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateChatCover() loadBinder() success!");

                // Only the file path is supplied; the second updateThumbnail argument is passed as
                // null.
                binderInteractor.updateThumbnail(filePath, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateChatCover() updateChatCover() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        Log.e(TAG, "updateChatCover() updateChatCover() failed, errorCode={}, message={}",
                                errorCode, message);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
            }
        });
    }

    /**
     * Declines a signature request on this chat with the given reason once the binder is loaded.
     */
    @Override
    public void declineSignFile(final SignFile signFile, final String reason, final ApiCallback<Void> callback) {
        // signFile is dereferenced here for logging, so it must be non-null before the load even
        // starts.
        Log.i(TAG, "declineSignFile() called with new signFile = {}, reason = {}, callback = {}", signFile.getName(), reason, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "declineSignFile() loadBinder() failed, errorCode={}, message={}",
                        errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignFile() loadBinder() success!");

                // signFile must be a SignFileImpl, because the underlying signature file is
                // unwrapped from it for the interactor.
                binderInteractor.declineSignatureFile(((SignFileImpl) signFile).getSignatureFile(), reason, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "declineSignFile - onCompleted() called with: response = {}", response);
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        Log.e(TAG, "declineSignFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
            }
        });
    }

    /**
     * Changes the user's role in this chat: load, find the matching member, map the access type to
     * a role, then ask the interactor to apply it.
     */
    @Override
    public void updateUserAccessType(final @NonNull User user, final Chat.MemberAccessType accessType, final @NonNull ApiCallback<Void> callback) {
        Log.i(TAG, "updateUserAccessType() called with new user = {}, type = {}, callback = {}", user, accessType, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "updateUserAccessType() loadBinder() failed, errorCode={}, message={}",
                        errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateUserAccessType() loadBinder() success!");

                // The member must match on both orgId and uniqueId, compared with the null-safe
                // commons-lang3 equals so that two nulls count as equal; the first match wins.
                BinderMember member = null;
                for (BinderMember mem: binderInteractor.getBinder().getMembers()) {
                    if (org.apache.commons.lang3.StringUtils.equals(mem.getOrgId(), user.getOrgId()) && org.apache.commons.lang3.StringUtils.equals(mem.getUniqueId(), user.getUniqueId())) {
                        member = mem;
                        break;
                    }
                }

                // An unknown user ends the call with code 7 and a fixed message, without
                // conversion through ErrorCodeUtils, and no role change is sent.
                if (null == member) {
                    Log.e(TAG, "updateUserAccessType() - the user is not found.");
                    callback.onError(7, "Some object related with the request is invalid");
                    return;
                }

                // Maps the access type to a numeric role: OWNER 300, EDITOR 200, VIEWER 100. Any
                // other constant, such as NONE, leaves role at 0, and that value still reaches
                // changeMemberRole. A null accessType makes the switch throw NullPointerException.
                int role = 0;
                switch (accessType) {
                    case OWNER:
                        role = 300;
                        break;
                    case EDITOR:
                        role = 200;
                        break;
                    case VIEWER:
                        role = 100;
                        break;
                }

                binderInteractor.changeMemberRole(member, role, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateUserAccessType - onCompleted() called");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        Log.e(TAG, "updateUserAccessType() change member role - onError() called with: errorCode = {}, message = {}", errorCode, message);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
            }
        });
    }

    /**
     * Copies this chat under a new name; the copy is made only after the source binder has loaded.
     */
    @Override
    public void duplicateChat(final String name, @NonNull final ApiCallback<Chat> callback) {
        Log.i(TAG, "duplicateChat() called with new new name = {}, callback = {}", name, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(TAG, "duplicateChat() loadBinder() failed, errorCode={}, message={}",
                        errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "duplicateChat() loadBinder() success!");
                // duplicateBinder yields the new UserBinder, which is wrapped in a fresh ChatImpl
                // for the caller.
                binderInteractor.duplicateBinder(name, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder response) {
                        Log.i(TAG, "duplicateChat() duplicateBinder() success!");
                        callback.onCompleted(new ChatImpl(response));
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        Log.e(TAG, "duplicateChat() duplicateBinder() failed, errorCode={}, message={}",
                                errorCode, message);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
            }
        });
    }

    /**
     * Invites users of one org, or bare unique ids when orgId is empty, after loading the binder;
     * validation and the member limit are applied in inviteUsersWithOrgId.
     */
    @Override
    public void inviteMembers(final String orgId, final List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteMembers() called with: orgId = {}, uniqueIds = {}, apiCallback = {}", orgId, uniqueIds, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "inviteMembers() load success.");
                // Validation waits until the load has succeeded, so chat state is checked after
                // the load completes.
                inviteUsersWithOrgId(orgId, uniqueIds, apiCallback);
            }
        });
    }

    /**
     * Checks run in order: an individual chat gives code 9, then a null or empty uniqueIds gives
     * code 7; both are reported directly without conversion and before any network call.
     */
    private void inviteUsersWithOrgId(final String orgId, final List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteUsersWithOrgId() called with: orgId = {}, uniqueIds = {}, apiCallback = {}", orgId, uniqueIds, apiCallback);
        if (chat.isIndividualChat()) {
            Log.e(TAG, "inviteUsersWithOrgId: can't invite member for individual chat");
            apiCallback.onError(9, ErrorCodeUtils.convertToSDKErrorMessage(9));
            return;
        }

        if (null == uniqueIds || uniqueIds.isEmpty()) {
            Log.e(TAG, "inviteUsersWithOrgId: no uniqueId specified.");
            apiCallback.onError(7, ErrorCodeUtils.convertToSDKErrorMessage(7));
            return;
        }

        // The limit check runs only after fetchUserCap completes; if the fetch fails, the caller
        // gets the converted fetch error and nothing is invited.
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                // When no userBinder is available, or it does not mark the current user as owner,
                // the limit check is skipped and the invitation is sent at once.
                if (null == userBinder || !userBinder.isOwner()) {
                    realInviteMembers(orgId, uniqueIds, apiCallback);
                    return;
                }

                // Counts from the member list of userBinder captured at construction, not from the
                // binder just loaded. For each member whose orgId differs from the requested one,
                // each requested uniqueId that differs from that member's uniqueId adds one.
                // Example: 3 members in another org and 2 requested ids matching none of them give
                // total 6.
                List<BinderMember> allMembers = userBinder.getInnerBinder().getMembers();
                int total = 0;
                for (BinderMember member : allMembers) {
                    if (!StringUtils.equals(orgId, member.getOrgId())) {
                        for (String uniqueId : uniqueIds) {
                            if (!StringUtils.equals(uniqueId, member.getUniqueId())) {
                                total++;
                            }
                        }
                    }
                }

                // A limit of zero or less disables the check. Otherwise the call is refused with
                // code 4 when total plus the requested id count exceeds limit minus one. Example:
                // limit 10, total 5 and 5 ids gives 9 < 10, so it is refused; with 4 ids, 9 < 9 is
                // false and the invite proceeds.
                long limit = UserCapUtil.getBoardUsersMax();
                if (limit > 0) {
                    if (limit - 1 < total + uniqueIds.size()) {
                        Log.e(TAG, "inviteUsersWithOrgId: exceeded max user limit");
                        int errorCode = 4;
                        String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, errorMessage);
                        return;
                    }
                }
                realInviteMembers(orgId, uniqueIds, apiCallback);

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteUsersWithOrgId: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    /**
     * A non-empty orgId (TextUtils.isEmpty treats null and "" alike) maps that org to the whole id
     * list; otherwise the ids are sent as bare unique ids with no org.
     */
    private void realInviteMembers(String orgId, List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        InviteesVO vo = new InviteesVO();
        if (!TextUtils.isEmpty(orgId)) {
            Map<String, List<String>> users = new HashMap<>();
            users.put(orgId, uniqueIds);
            vo.setOrgIds(users);
        } else {
            vo.setUniqueIds(uniqueIds);
        }

        // realInviteWithUsers passes the same fixed arguments, so the two invite paths differ only
        // in how invitees are grouped.
        binderInteractor.inviteMembers(vo, 200, null, true, true, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "inviteUsersWithOrgId success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteUsersWithOrgId: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }


    /**
     * Invites a mixed list of users, which may come from several orgs, after loading the binder;
     * validation, the limit check and grouping happen in the private helpers below.
     */
    @Override
    public void inviteMembers(final List<User> users, final @NonNull ApiCallback<Void> callback) {
        Log.i(TAG, "inviteMembers called with user size = {}, callback = {}", users == null ? 0 : users.size(), callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "inviteMembers() load success.");
                inviteWithUsers(users, callback);
            }
        });
    }

    /**
     * A null or empty users list ends with code 7 before any capability fetch or invitation.
     */
    private void inviteWithUsers(final List<User> users, final @NonNull ApiCallback<Void> callback) {
        Log.i(TAG, "inviteWithUsers called with user size = {}, callback = {}", users == null ? 0 : users.size(), callback);

        if (users == null || users.size() == 0) {
            Log.e(TAG, "inviteWithUsers invite members can not be null or empty!");
            callback.onError(7, ErrorCodeUtils.convertToSDKErrorMessage(7));
            return;
        }

        ((ChatImpl) chat).getUserBinder();
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                // Same owner gate as inviteUsersWithOrgId: the limit applies only when userBinder
                // exists and marks the current user as owner.
                if (null == userBinder || !userBinder.isOwner()) {
                    realInviteWithUsers(users, callback);
                    return;
                }

                // Here a user-member pair adds one only when the orgId and the uniqueId both
                // differ, using the null-safe commons-lang3 equals. Example: 2 users and 3 members
                // sharing neither id with them give total 6; a member in the same org but with
                // another uniqueId adds nothing for that user.
                List<BinderMember> allMembers = userBinder.getInnerBinder().getMembers();
                int total = 0;
                for (User user : users) {
                    for (BinderMember member : allMembers) {
                        if (!org.apache.commons.lang3.StringUtils.equals(user.getOrgId(), member.getOrgId()) && !org.apache.commons.lang3.StringUtils.equals(user.getUniqueId(), member.getUniqueId())) {
                            total++;
                        }
                    }
                }
                // Same limit rule as the org path, with users.size() as the number of new
                // invitees.
                long limit = UserCapUtil.getBoardUsersMax();
                if (limit > 0) {
                    if (limit - 1 < total + users.size()) {
                        Log.e(TAG, "inviteWithUsers: exceeded max user limit");
                        int errorCode = 4;
                        String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, errorMessage);
                        return;
                    }
                }
                realInviteWithUsers(users, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteWithUsers: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    /**
     * Groups users by orgId while keeping their order within each group: (A,u1), (A,u2), (B,u3)
     * become {A:[u1,u2], B:[u3]}. A null orgId is grouped under the null key, which HashMap
     * allows, and a user listed twice is added twice.
     */
    private void realInviteWithUsers(final List<User> users, final @NonNull ApiCallback<Void> callback) {
        Map<String, List<String>> invitees = new HashMap<>();
        for (User user : users) {
            String orgId = user.getOrgId();
            String uniqueId = user.getUniqueId();
            if (invitees.keySet().contains(orgId)) {
                invitees.get(orgId).add(uniqueId);
            } else {
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(uniqueId);
                invitees.put(orgId, uniqueIds);
            }
        }
        InviteesVO vo = new InviteesVO();
        vo.setOrgIds(invitees);
        binderInteractor.inviteMembers(vo, 200, null, true, true, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "inviteWithUsers success");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteWithUsers: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    @Override
    public void removeMember(final String uniqueId, final String orgId, final ApiCallback<Void> callback) {
        Log.i(TAG, "removeMember() called with: uniqueId = {}, orgId = {}, apiCallback = {}", uniqueId, orgId, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "removeMember: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "removeMember() load success.");
                // uniqueId and orgId must be non-null, because equals is called on them; a member
                // is chosen only when both ids match, and the first such member is removed.
                List<BinderMember> members = binderInteractor.getBinder().getMembers();
                BinderMember removedBinderMember = null;
                for (BinderMember m : members) {
                    if (uniqueId.equals(m.getUniqueId()) && orgId.equals(m.getOrgId())) {
                        removedBinderMember = m;
                        break;
                    }
                }
                // A missing member ends with code 7, with no conversion and no remove request.
                if (removedBinderMember == null) {
                    Log.e(TAG, "removeMember: Can't find the member with uniqueId = {} and orgId = {}", uniqueId, orgId);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(7);
                    callback.onError(7, errorMessage);
                } else {
                    binderInteractor.removeMember(removedBinderMember, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "removeMember: success");
                            callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "removeMember: onError() called with: errorCode = {}, message = {}", errorCode, message);
                            final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                            callback.onError(sdkErrorCode, sdkErrorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the chat's current members as ChatMember objects after a fresh load.
     */
    @Override
    public void getMembers(final ApiCallback<List<ChatMember>> apiCallback) {
        Log.i(TAG, "getMembers() called with: apiCallback = {}", apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "getMembers() load success.");
                // Every loaded member is wrapped in a ChatMemberImpl in binder order; an empty
                // member list yields an empty list, not an error.
                List<BinderMember> binderMembers = binderInteractor.getBinder().getMembers();
                List<ChatMember> members = new ArrayList<>();
                for (BinderMember m : binderMembers) {
                    members.add(new ChatMemberImpl(m));
                }
                Log.i(TAG, "getMembers() with size = {}", members.size());
                apiCallback.onCompleted(members);
            }
        });
    }

    /**
     * Stores caller tags on the binder under a prefixed key after the load.
     */
    @Override
    public void setTags(final Map<String, String> tags, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "setTags() called with: tags = {}, apiCallback = {}", tags, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "setTags: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "setTags() load success.");
                // Each key gets the prefix "API_", so {"color": "red"} is stored as {"API_color":
                // "red"}, with values copied unchanged. tags must be non-null because keySet() is
                // called on it once the load has completed.
                Map<String, String> filteredTags = new HashMap<>();
                for (String key : tags.keySet()) {
                    String value = tags.get(key);
                    filteredTags.put("API_" + key, value);
                }
                binderInteractor.createUniqueTags(filteredTags, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object response) {
                        Log.i(TAG, "setTags() createTags success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "setTags() createTags onError() called with: errorCode = {}, message = {}", errorCode, message);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
            }
        });
    }

    /**
     * Reports the user's access type in this chat without changing it; loading first keeps the
     * member list current.
     */
    public void getAccessTypeForUser(final @NonNull User user, final @NonNull ApiCallback<Chat.MemberAccessType> apiCallback) {
        Log.i(TAG, "getAccessTypeForUser() called with: user = {}, apiCallback = {}", user, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Void>() {
            @Override
            public void onError(int errorCode, String msg) {
                Log.e(TAG, "getAccessTypeForUser: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, msg);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "getAccessTypeForUser() load success.");
                List<BinderMember> members = binderInteractor.getBinder().getMembers();
                // NONE is the result when no member matches, or when the matching member has none
                // of the three flags.
                Chat.MemberAccessType accessType = Chat.MemberAccessType.NONE;
                for (BinderMember m : members) {
                    if (StringUtils.equals(m.getOrgId(), user.getOrgId()) && StringUtils.equals(m.getUniqueId(), user.getUniqueId())) {
                        // Flags are tested in the order owner, editor, viewer, so a member with
                        // several flags gets the first in that order; the loop stops at the first
                        // member whose ids both match.
                        if (m.isOwner()) {
                            accessType = Chat.MemberAccessType.OWNER;
                        } else if (m.isEditor()) {
                            accessType = Chat.MemberAccessType.EDITOR;
                        } else if (m.isViewer()) {
                            accessType = Chat.MemberAccessType.VIEWER;
                        }
                        break;
                    }
                }
                if (apiCallback != null) {
                    apiCallback.onCompleted(accessType);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Hands teardown to the interactor built in the constructor; the check covers a factory
        // that returned null.
        if (null != binderInteractor) {
            binderInteractor.cleanup();
        }
    }
}
