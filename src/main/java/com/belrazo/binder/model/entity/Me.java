package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * @brief The current user's profile and settings.
 */
public class Me extends UserObject {

    private String picture2xRequestId;
    private String picture4xRequestId;

    public Me() {
    }

    public Me(String objectId, String id) {
        super(objectId, id);
    }

    /**
     * @brief get Org name related to this user
     */
    @Override
    public String getOrgName() {
        return super.getProperty("org_name");
    }

    /**
     * @brief get user ID related to this user
     */
    @Override
    public String getUserId() {
        return super.getProperty("user_id");
    }

    /**
     * @brief get the unique id related to this user
     */
    @Override
    public String getUniqueId() {
        return super.getProperty("unique_id");
    }

    /**
     * @return full name built from first name, last name, email and the name property.
     * @brief get full name of the User Object
     */
    @Override
    public String getName() {
        // The name combines first name, last name, email and the name property, so it changes when
        // any of them changes.
        return CoreStringUtil.getFullName(getFirstName(),
                getLastName(),
                getEmail(),
                super.getProperty("name"));
    }

    /**
     * @brief get job title of the User Object.
     */
    @Override
    public String getJobTitle() {
        return super.getProperty("title");
    }

    /**
     * @return true - this is Myself. false - this is NOT Myself.
     * @brief indicate if it is me or not.
     */
    @Override
    public boolean isMyself() {
        return super.getPropertyBoolValue("is_myself");
    }

    /**
     * @return url of downscale @2x picture of the User Object.
     * @brief get url of 2x format picture.
     */
    @Override
    public String getPicture2x() {
        return super.getProperty("picture2x");
    }

    /**
     * @brief get the file path of the downscaled picture of my photo.
     * The picture format is @2x
     */
    @Override
    public void downloadPicture2x(final OnDownloadListener listener) {
        // A non-null request id marks a pending download. While that guard rejects the stored id,
        // further calls send nothing and their listener is never called.
        if (StringUtils.isEmpty((CharSequence) picture2xRequestId)) {
            // The id is set before sending so a repeated call made before the response arrives is
            // blocked.
            picture2xRequestId = UUID.randomUUID().toString();
            final Me me = this;
            super.getPropertyValueAsync("picture2x", picture2xRequestId,
                    new DownloadAdapter("picture2x", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String value) {
                            super.onResponse(response, value);
                            // Cleared only once the request is done, so later calls can start a
                            // new download.
                            if (response.isRequestDone()) {
                                me.picture2xRequestId = null;
                            }
                        }
                    });
        }
    }

    /**
     * @return url of downscale @4x picture of the User Object.
     * @brief get url of 4x format picture.
     */
    @Override
    public String getPicture4x() {
        return super.getProperty("picture4x");
    }

    /**
     * @brief get the file path of the downscaled picture of my photo.
     * The picture format is @4x
     */
    @Override
    public void downloadPicture4x(final OnDownloadListener listener) {
        // Same guard as the 2x picture, with its own request id, so 2x and 4x downloads can run at
        // the same time.
        if (StringUtils.isEmpty((CharSequence) picture4xRequestId)) {
            picture4xRequestId = UUID.randomUUID().toString();
            final Me me = this;
            super.getPropertyValueAsync("picture4x", picture4xRequestId,
                    new DownloadAdapter("picture4x", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String value) {
                            super.onResponse(response, value);
                            // Cleared only once the request is done, so later calls can start a
                            // new download.
                            if (response.isRequestDone()) {
                                me.picture4xRequestId = null;
                            }
                        }
                    });
        }
    }

    @Override
    public int getType() {
        return super.getPropertyIntValue("member_type");
    }

	@Override
    public String getDivision() {
        return super.getProperty("division");
    }

    @Override
    public String getDepartment() {
        return super.getProperty("department");
    }

    @Override
    public boolean isDisabled() {
        return super.getPropertyBoolValue("is_disabled");
    }

    @Override
    public boolean isEmailVerified() {
        return super.getPropertyBoolValue("is_email_verified");
    }

    @Override
    public boolean isBelrazoUser() {
        return super.getPropertyBoolValue("is_belrazo_user");
    }

    public boolean isOrgMember() {
        // Membership is decided only by member_type equal to 3.
        return getType() == 3;
    }

    public boolean isOrgInvited() {
        return super.getPropertyBoolValue("is_org_invited");
    }

    public int getLevelType() {
        return super.getPropertyIntValue("level_type");
    }

    public boolean isSipRegistered() {
        return super.getPropertyBoolValue("is_sip_registered");
    }

    public String getSipRegistrationMessage() {
        return super.getProperty("sip_registration_message");
    }

    public int getUnreadVoiceMailCount() {
        // The stored long is narrowed to int, so counts above Integer.MAX_VALUE wrap around.
        return (int) super.getPropertyLongValue("sip_unread_voice_mail_count");
    }

    public boolean hasUnreadVoiceMail() {
        return super.getPropertyBoolValue("sip_has_unread_voice_mail");
    }

    @Override
    public String getOrgId() {
        return super.getProperty("org_id");
    }

    public boolean isOrgOwner() {
        return super.getPropertyBoolValue("is_org_owner");
    }

    public boolean hasSignature() {
        return super.getPropertyBoolValue("has_signature");
    }

    public boolean hasInitials() {
        return super.getPropertyBoolValue("has_initials");
    }

    public String getSignature() {
        return super.getProperty("signature");
    }

    public String getInitials() {
        return super.getProperty("initials");
    }

    public String getOrgType() {
        String orgType = super.getProperty("org_type");
        // When the stored org_type fails this check, a fixed default type is returned instead.
        if (StringUtils.isNotEmpty((CharSequence) orgType)) {
            return orgType;
        } else {
            return "belrazo-business-single";
        }
    }

    public String getSIPConfiguration() {
        return super.getProperty("sip_configuration");
    }

    public String getUserToken() {
        return super.getProperty("current_user_token");
    }

    public boolean hasPortal() {
        String orgId = getOrgId();
        // With no usable org id this returns false without querying the SDK.
        if (StringUtils.isEmpty((CharSequence) orgId)) {
            return false;
        }
        // The flag is read from the org object, not from this user's properties.
        return mBinderSdk.getPropertyBoolValue(orgId, "", "has_app_portal");
    }

    public boolean hasSubscription() {
        String orgId = getOrgId();
        // With no usable org id this returns false without querying the SDK.
        if (StringUtils.isEmpty((CharSequence) orgId)) {
            return false;
        }
        return mBinderSdk.getPropertyBoolValue(orgId, "", "has_app_subscription");
    }

    public int getBinderNotificationLevel() {
        return getPropertyIntValue("board_notification_level");
    }

    public int getMeetNotificationLevel() {
        return getPropertyIntValue("session_notification_level");
    }

    public boolean isEmailNotificationsEnabled() {
        return getPropertyBoolValue("enable_notification_emails");
    }

    public List<UserTeam> getTeams() {
        // A new list is built on every call. It is empty, never null, when the teams property is
        // missing.
        List<UserTeam> users = new ArrayList<>();
        List<String> teamIds = super.getPropertyStringArrayValue("teams");
        if (teamIds != null) {
            for (String id : teamIds) {
                UserTeam user = new UserTeam();
                user.setId(id);
                // Team objects use the SDK's current user id as their object id.
                user.setObjectId(mBinderSdk.getUserId());
                users.add(user);
            }
        }
        return users;
    }

    public long getServerTime() {
        return getPropertyLongValue("appproxy_server_time");
    }

    public long getUserLasestMentionMeTime() {
        return super.getPropertyLongValue("latest_mentionme_time");
    }
}
