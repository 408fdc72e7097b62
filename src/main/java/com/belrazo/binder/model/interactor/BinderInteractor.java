package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Constants.BinderState;
import com.belrazo.binder.model.Constants.WaitingStatus;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.vo.InviteesVO;
import java.util.List;
import java.util.Map;
import com.belrazo.binder.model.entity.BinderTag;

public interface BinderInteractor extends Interactor {

    void init(OnBinderCallback binderListener);

    void init(OnBinderCallback binderListener, OnBinderTagCallback tagListener);

    void setOnRoomUserCallback(OnRoomUserCallback binderListener);

    void setOnTransactionCallback(OnTransactionCallback listener);

    BinderObject getBinder();

    UserBinder getUserBinder();

    void load(UserBinder userBinder, Callback<BinderState> callback);

    void load(String binderId, Callback<BinderState> callback);

    void subscribeTags();

    void cleanup();

    boolean isLoadSuccess();

    boolean isSendNotificationOff();

    void setSendNotificationOff(boolean off);

    void mute(boolean mute, Callback<Void> callback);

    boolean canWrite();

    String getBinderEmail();

    void updateDescription(String description, Callback<Void> callback);

    void deleteBinder(Callback<Void> callback);

    void inviteMembers(InviteesVO invitees, int accessType, String message, boolean muteNotification, Callback<Void> listener);

    void inviteMembers(InviteesVO invitees, int accessType, String message, boolean muteNotification, boolean isSilent, Callback<Void> listener);

    void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds, List<Map<String, Object>> crossOrgUserIds, int inviteAcceptUserRole, String message, boolean isSilent, boolean isAutoAccepet, Callback<Void> listener);

    void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds, List<Map<String, Object>> crossOrgUserIds, int accessType, String message, boolean isSilent, boolean isAutoAcceept, boolean isMeet, Callback<Void> listener);

    boolean isMeetAutoRecordingEnabled();

    void subscribeMembers(Callback<List<BinderMember>> callback);

    void subscribeMembers(boolean filtered, Callback<List<BinderMember>> callback);

    void subscribeRoomUsers(Callback<List<SessionRoster>> callback);

    void subscribeTransactions(Callback<List<BinderTransaction>> callback);

    void createRoomUser(String name, Callback<Void> callback);

    void setRoomUserStatus(SessionRoster member, WaitingStatus status, Callback<Void> callback);

    void leaveWaitingRoom(SessionRoster member, Callback<Void> callback);

    void retrieveMembers(Callback<List<BinderMember>> callback);

    void retrieveMembers(boolean filtered, Callback<List<BinderMember>> callback);

    void copyResource(BinderResource resource, UserBinder destBinder, BinderFolder destFolder, Callback<Void> callback);

    void copyResource(BinderResource resource, String newBinderName, Callback<Void> callback);

    void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback);

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);

    void changeMemberRole(BinderMember member, int role, Callback<Void> callback);

    void setMemberAsOwner(BinderMember member, Callback<Void> callback);

    void setMemberAsDelegate(BinderMember member, boolean delegate, Callback<Void> callback);

    void removeMember(BinderMember member, Callback<Void> callback);

    void renameBinder(String newName, Callback<Void> callback);

    void updateThumbnail(String url, String fileName, Callback<Void> callback);

    void duplicateBinder(String newName, Callback<UserBinder> callback);

    void emailPublicViewUrl(List<String> emails, String message, Callback<Void> callback);

    void emailPublicViewUrl(BinderResource topage, List<String> emails, String message, Callback<Void> callback);

    void sendTypingIndication(Callback<Void> callback);

    void createTags(Map<String, String> tagMap, Callback<Void> callback);

    void createUniqueTags(Map<String, String> tagMap, Callback<Void> callback);

    BinderResource getMeetRecordResource();

    BinderResource getMeetRecordResource(long sequenceId);

    List<BinderResource> getAllMeetRecordResources();

    void createSignatureFile(BinderFile file, boolean copyAttachment, Callback<SignatureFile> callback);

    void updateSignatureFile(BinderFile sigFile, String filename, String dueDate, Callback<Void> callback);

    void deleteSignatureFile(BinderFile file, Callback<Void> callback);

    void declineSignatureFile(BinderFile file, String msg, Callback<Void> callback);

    void finalizeSignatureFile(BinderFile file, Callback<Void> callback);

    void submitSignatureFile(BinderFile file, Callback<Void> callback);

    void fetchOwnerCap(Callback<Map<String, Object>> callback);

    void fetchBots(Callback<List<Bot>> callback);

    void fetchFeedStatus(BinderFeed msg, Callback<List<ReadStatus>> callback);

    void fetchEntityBySequence(String type, long sequenceId, Callback<EntityBase> callback);

    void createTodo(String name, String description, List<String> assignees, Callback<BinderFlow> callback);

    void copyTodo(BinderFlow flow, UserBinder destBinder, Callback<Void> callback);

    void decryptFile(BinderFile file, String password, Callback<Void> callback);

    boolean isOwnerDelegateEnabled();

    void setOwnerDelegateEnabled(boolean enabled, Callback<Void> callback);

    void deleteTodo(BinderFlow todo, Callback<Void> callback);

    void fetchFlow(EntityBase item, Callback<BinderFlow> callback);

    void reorderSignees(List<BinderSignee> signees, BinderFile sigFile, Callback<Void> callback);

    class ReadStatus {
        public BinderMember member;
        public long timestamp;
        public boolean exacttime;
    }

    interface OnBinderCallback {
        void onBinderLoadSuccess(boolean upToDate);

        void onBinderLoadFailed(int errCode, String errMsg);

        void onBinderLoadError(int errCode, String errMsg);

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int errCode, String errMsg);

        void onBinderUpdated();

        void onBinderDeleted();

        void onBinderThumbnailUpdated();

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        void onBinderMemberTyping(BinderMember member, long expires);

        void onUserEnterBinder(ReadStatus status);
    }

    interface OnRoomUserCallback {
        void onRoomUsersCreated(List<SessionRoster> roomUsers);

        void onRoomUsersUpdated(List<SessionRoster> roomUsers);

        void onRoomUsersDeleted(List<SessionRoster> roomUsers);
    }

    interface OnTransactionCallback {
        void onBinderTransactionsCreated(List<BinderTransaction> transactions);

        void onBinderTransactionsUpdated(List<BinderTransaction> transactions);

        void onBinderTransactionsDeleted(List<BinderTransaction> transactions);
    }

    interface OnBinderTagCallback {
        void onBinderTagsCreated(List<BinderTag> tags);

        void onBinderTagsUpdated(List<BinderTag> tags);

        void onBinderTagsDeleted(List<BinderTag> tags);
    }
}
