/*
 * Wraps a user entity whose fields are read by key from the EntityBase property store and exposes
 * them as typed getters, a display name and a subtitle. Three picture sizes can be fetched
 * asynchronously. Each size keeps its own token field, so only one request per size is in flight,
 * and the token is cleared when the response reports the request done. getOrgName prefers the
 * signed-in profile's org name when the org id matches it. equals counts two users as the same if
 * the base check passes, if their non-empty emails match, or if their unique ids match within the
 * same org or with both orgs empty.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserObject extends EntityBase {

    /**
     * Request id of the pending full-size picture download. Null or empty means no download is
     * running; it is set before the async call and cleared once the response is done.
     */
    private String pictureToken;

    /**
     * Request id of the pending 2x picture download, used the same way as pictureToken.
     */
    private String picture2xToken;

    /**
     * Request id of the pending 4x picture download, used the same way as pictureToken.
     */
    private String picture4xToken;

    public UserObject() {
    }

    public UserObject(String id, String objectId) {
        super(id, objectId);
    }

    public int getType() {
        return super.getPropertyIntValue("member_type");
    }

    public int getLoginType() {
        return super.getPropertyIntValue("user_type");
    }

    public String getFirstName() {
        return super.getProperty("first_name");
    }

    public String getLastName() {
        return super.getProperty("last_name");
    }

    /**
     * The display name is picked by CoreStringUtil.getFullName from first name, last name, email
     * and the raw name property, in that argument order.
     */
    public String getName() {
        return CoreStringUtil.getFullName(getFirstName(), getLastName(), getEmail(), super.getProperty("name"));
    }

    public String getPhoneNum() {
        return super.getProperty("phone_number");
    }

    public String getWorkPhoneNum() {
        return super.getProperty("work_phone_number");
    }

    public String getExtPhoneNum() {
        return super.getProperty("extension_phone_number");
    }

    public String getJobTitle() {
        return super.getProperty("title");
    }

    public String getEmail() {
        return super.getProperty("email");
    }

    public String getFacebookId() {
        return super.getProperty("facebook_id");
    }

    public String getTimezone() {
        return super.getProperty("timezone");
    }

    public String getDivision() {
        return super.getProperty("division");
    }

    public String getDepartment() {
        return super.getProperty("department");
    }

    public String getUserId() {
        return super.getProperty("user_id");
    }

    public String getUniqueId() {
        return super.getProperty("unique_id");
    }

    public String getOrgId() {
        return super.getProperty("group_id");
    }

    public List<String> getUnits() {
        return super.getPropertyStringArrayValue("user_all_units");
    }

    public String getOrgName() {
        // For a user in the signed-in profile's org, the profile's org name is returned instead of
        // the stored group_name. For example, org id "g1" with profile org "g1" gives the
        // profile's name, while a null org id falls through to group_name.
        if (getOrgId() != null && getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
            return MyProfileInteractorImpl.getInstance().getOrgName();
        }
        return super.getProperty("group_name");
    }

    public boolean isDisabled() {
        return super.getPropertyBoolValue("is_disabled");
    }

    public boolean isEmailVerified() {
        return super.getPropertyBoolValue("is_email_verified");
    }

    public boolean isMyself() {
        return super.getPropertyBoolValue("is_myself");
    }

    public boolean isOnline() {
        return false;
    }

    public boolean isBelrazoUser() {
        return super.getPropertyBoolValue("is_belrazo_user");
    }

    public String getPicture() {
        return super.getProperty("picture");
    }

    /**
     * A download starts only when StringUtils.isEmpty(pictureToken) holds. While one is in flight, further calls
     * are ignored and their listener is never called.
     */
    public void downloadPicture(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(pictureToken)) {
            // The token is assigned before the request is sent, so a second call arriving before
            // the response fails the isEmpty check and is skipped.
            pictureToken = UUID.randomUUID().toString();
            super.getPropertyValueAsync("picture", pictureToken, new DownloadAdapter("picture", listener) {
                @Override
                public void onResponse(JsonResponse response, String sessionKey) {
                    // The adapter handles the response before the token is cleared. Responses that
                    // are not yet done leave the token set, so later calls stay ignored until
                    // completion.
                    super.onResponse(response, sessionKey);
                    if (response.isRequestDone()) {
                        // Task is done. Reset the token.
                        pictureToken = null;
                    }
                }
            });
        }
    }

    public String getPicture2x() {
        return super.getProperty("picture2x");
    }

    /**
     * Same single-flight scheme as downloadPicture, guarded by picture2xToken.
     */
    public void downloadPicture2x(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(picture2xToken)) {
            picture2xToken = UUID.randomUUID().toString();
            super.getPropertyValueAsync("picture2x", picture2xToken, new DownloadAdapter("picture2x", listener) {
                @Override
                public void onResponse(JsonResponse response, String sessionKey) {
                    super.onResponse(response, sessionKey);
                    if (response.isRequestDone()) {
                        // Task is done. Reset the token.
                        picture2xToken = null;
                    }
                }
            });
        }
    }

    public String getPicture4x() {
        return super.getProperty("picture4x");
    }

    /**
     * Same single-flight scheme as downloadPicture, guarded by picture4xToken.
     */
    public void downloadPicture4x(final OnDownloadListener listener) {
        if (StringUtils.isEmpty(picture4xToken)) {
            picture4xToken = UUID.randomUUID().toString();
            super.getPropertyValueAsync("picture4x", picture4xToken, new DownloadAdapter("picture4x", listener) {
                @Override
                public void onResponse(JsonResponse response, String sessionKey) {
                    super.onResponse(response, sessionKey);
                    if (response.isRequestDone()) {
                        // Task is done. Reset the token.
                        picture4xToken = null;
                    }
                }
            });
        }
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public String getSubtitle() {
        // Joins org name and job title with " | " when both are non-empty, otherwise uses
        // whichever exists. The email is appended only when both are empty. For example, org
        // "Sales" with an empty title gives "Sales", and both empty with email "a@b" gives "a@b".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(getOrgName())) {
            sb.append(getOrgName());
        }

        if (!TextUtils.isEmpty(getJobTitle())) {
            // The separator is added only if an org name was appended first.
            if (!TextUtils.isEmpty(sb)) {
                sb.append(" | ");
            }
            sb.append(getJobTitle());
        }

        if (TextUtils.isEmpty(sb)) {
            sb.append(getEmail());
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return "EntityBase{" +
                "mId='" + mId + '\'' +
                ", mObjectId='" + mObjectId + '\'' +
                ", name='" + getName() + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // A match by the base class wins outright. Otherwise identity is decided by email first,
        // then by unique id plus org.
        if (super.equals(o)) {
            return true;
        }
        if (o == null || !(o instanceof UserObject)) {
            return false;
        }

        UserObject other = (UserObject) o;
        String email1 = this.getEmail();
        String email2 = other.getEmail();

        // Check email first.
        if (StringUtils.isNotEmpty(email1) && StringUtils.isNotEmpty(email2) && email1.equals(email2)) {
            return true;
        }

        // Then check unique ID if org is the same
        if (!TextUtils.isEmpty(this.getUniqueId()) && !TextUtils.isEmpty(other.getUniqueId())
                && this.getUniqueId().equals(other.getUniqueId())) {
            // With equal unique ids, two users with no org both count as equal. If exactly one has
            // an org they differ; otherwise the org ids must be equal. For example, both "u7" with
            // orgs "g1" and "g1" gives true, but "g1" and empty gives false.
            if (TextUtils.isEmpty(this.getOrgId()) && TextUtils.isEmpty(other.getOrgId())) {
                return true;
            }
            return !(TextUtils.isEmpty(this.getOrgId()) || TextUtils.isEmpty(other.getOrgId())) && this.getOrgId().equals(other.getOrgId());
        }

        // Reached when the emails do not both match and the unique ids are missing or differ.
        // Differing emails alone do not decide the result.
        return false;
    }
}
