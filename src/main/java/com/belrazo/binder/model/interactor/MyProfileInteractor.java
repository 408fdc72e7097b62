/*
 * Declares the contract for the signed-in user's own account. It reads the current user,
 * organization, SIP and voicemail state, and it changes profile fields, tags, signatures,
 * initials, notification levels and org membership. Getters return at once, while changes take an
 * Interactor.Callback whose type parameter is the result, or Void when only success or failure is
 * reported. Listeners passed to addMyProfileCallback receive OnMyProfileCallback events for
 * profile, tag, email, org, upgrade and meet room changes. It also defines the upgrade states and
 * a small holder for a personal room's binder id and meet key.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

import org.json.JSONObject;

public interface MyProfileInteractor extends Interactor {
    /**
     * Interface fields are implicitly public static final, so this key is one compile-time
     * constant shared by every implementer and caller.
     */
    String UC_TAG_KEY = "MXSoftPhoneRegisteredDeviceIdentifier";

    /**
     * The three states reported by getDataUpgradeStatus.
     */
    enum DataUpgradeStatus {
        NONE,
        UPGRADING,
        UPGRADE_COMPLETED
    }

    /**
     * Listener for pushed changes. It has no default methods, so every implementer must handle all
     * eight events. Only onTagUpdated and onMeetRoomUpdated carry the changed object.
     */
    interface OnMyProfileCallback {
        void onProfileUpdated();

        void onTagUpdated(MxTag tag);

        void onEmailVerified();

        void onOrgUpToDate();

        void onUserUpgrading();

        void onUserUpgradeCompleted();

        void onUserOrgUpdated();

        void onMeetRoomUpdated(final BinderObject meet);
    }

    Me getCurrentUser();

    DataUpgradeStatus getDataUpgradeStatus();

    List<MxTag> getTags();

    boolean hasSIPCall();

    void addMyProfileCallback(OnMyProfileCallback callback);

    /**
     * Takes the same listener instance that was passed to addMyProfileCallback.
     */
    void removeMyProfileCallback(OnMyProfileCallback callback);

    void release();

    void subscribe();

    void updateUserTag(MxTag tag, String newName, Interactor.Callback<Void> callback);

    void deleteUserTag(MxTag tag, Interactor.Callback<Void> callback);

    /**
     * Returns an int as well as reporting through the callback, and so does
     * logoutWithNotification.
     */
    int logout(Interactor.Callback<Void> callback);

    void createUserTag(String tag, String desc, Interactor.Callback<Void> callback);

    void resendEmailConfirmation(Interactor.Callback<Void> callback);

    void setBinderNotificationLevel(int level, Interactor.Callback<Void> callback);

    void setMeetNotificationLevel(int level, Interactor.Callback<Void> callback);

    void setEmailNotificationEnabled(boolean isEnabled, Interactor.Callback<Void> callback);

    String getPersonalUrl();

    String getOriginalPersonalUrl();

    UserBinder getPersonalRoom();

    /**
     * The result arrives as PersonalRoomData, the nested holder at the end of this interface.
     */
    void fetchPersonalRoom(final String url, final String password, final Interactor.Callback<PersonalRoomData> listener);

    void fetchAllBots(Interactor.Callback<List<BizGroupMember>> callback);

    /**
     * The callback comes before the pin here, while most other methods in this interface take
     * their callback last.
     */
    void createPersonalRoom(Interactor.Callback<String> callback, String pin);

    /**
     * meetId is annotated NonNull. The same id string is the argument unsubscribeMeetRoom takes.
     */
    void subscribeMeetRoom(@NonNull final String meetId, Interactor.Callback<BinderObject> callback);

    void unsubscribeMeetRoom(final String meetId);

    void notifyMeetRoomUpdated(final BinderObject binder);

    /**
     * Resolves a meet id key to a binder through the callback, and the key must not be null.
     */
    void checkIsMeetRoom(@NonNull final String meetIdKey, Interactor.Callback<BinderObject> callback);

    void updateJobTitle(final String jobTitle, Interactor.Callback<Void> callback);

    void downloadUserSignature(EntityBase.OnDownloadListener listener);

    /**
     * Deprecated, as are deleteSignature and updateSignature below. updateUserSignature is the
     * non-deprecated setter and takes a token rather than a page.
     */
    @Deprecated
    void createSignature(@NonNull final String page, Interactor.Callback<Void> callback);

    @Deprecated
    void deleteSignature(Interactor.Callback<Void> callback);

    @Deprecated
    void updateSignature(@NonNull final String page, Interactor.Callback<Void> callback);

    void updateUserSignature(@NonNull final String token, Interactor.Callback<Void> callback);

    String getSignature();

    void changePassword(@NonNull final String oldPassword,
                        @NonNull final String newPassword,
                        Interactor.Callback<Void> callback);

    void declineOrgInvitation(String email, Interactor.Callback<Void> callback);

    void acceptOrgInvitation(String email, Interactor.Callback<Void> callback);

    int logoutWithNotification(Interactor.Callback<Void> callback);

    void createOrg(@NonNull final String name, @NonNull final String desc, Interactor.Callback<Void> callback);

    void inviteOrgMembers(InviteesVO vo, Interactor.Callback<Void> callback);

    void fetchPlanPackage(Interactor.Callback<JSONObject> callback);

    void sendFeedback(@NonNull final String area, @NonNull final String desc, Interactor.Callback<Void> callback);

    void downloadUserInitials(EntityBase.OnDownloadListener listener);

    /**
     * All call details go out as plain values. The Void callback reports only success or failure.
     */
    void sendUCCallFeed(String audioType, String callId, String name, long startTime, long duration, int status, Interactor.Callback<Void> callback);


    String getUCDeviceIdentifier();

    void sendBusinessProInfo(Interactor.Callback<Void> callback);

    boolean isSipRegistered();

    void readAppResource(@NonNull final String name, Interactor.Callback<String> callback);

    int getUnreadVoiceMailCount();

    boolean hasUnreadVoiceMail();

    /**
     * Takes an upload token plus the _2x and _4x values. clearUserProfilePicture below removes the
     * picture with no arguments.
     */
    void updateUserProfilePicture(String token, String _2x, String _4x, Interactor.Callback<Void> callback);

    void clearUserProfilePicture(Interactor.Callback<Void> callback);

    void updateUserInfo(String jobTitle, String phoneNumber, String displayName, Interactor.Callback<Void> callback);

    void updateUserEmail(@NonNull String email, Interactor.Callback<Void> callback);

    void updateUserInitials(@NonNull String initials, Interactor.Callback<Void> callback);

    String getInitials();

    void clearUserInitials(Interactor.Callback<Void> callback);

    void clearUserSignature(Interactor.Callback<Void> callback);

    void setOrgUserAlias(@NonNull String alias, Interactor.Callback<Void> callback);

    String getOrgUserAlias();

    boolean hasDelegate();

    String getOrgId();

    String getOrgName();

    String getOrgType();

    String getOrgAlias();

    boolean isSIPConfigured();

    boolean hasInitials();

    boolean hasSignature();

    int getUserLevelType();


    boolean isSIPVoiceMailConfigured();
    String getSIPConfiguration();
    String getSipRegistrationMessage();

    boolean isOrgInvited();

    boolean isOrgOwner();

    boolean isOrgMember();


    /**
     * Mutable holder returned through fetchPersonalRoom. Both fields are public and start as null.
     */
    class PersonalRoomData {
        public String binderId;
        public String meetKey;
    }

}
