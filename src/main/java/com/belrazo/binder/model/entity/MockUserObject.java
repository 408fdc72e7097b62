/*
 * Supplies a user object whose identity comes from constructor values rather than stored
 * properties, answering every overridden getter with those values or fixed defaults.
 */
package com.belrazo.binder.model.entity;

import java.util.UUID;

/**
 * @brief User object built from fixed values instead of server data.
 */
public class MockUserObject extends UserObject {

    private final String uniqueId;
    private final String orgId;
    private final String email;

    public MockUserObject(String mockObjectId, String mockUniqueId) {
        this(mockObjectId, mockUniqueId, "");
    }

    public MockUserObject(String mockObjectId, String mockUniqueId, String mockEmail) {
        this(mockObjectId, mockUniqueId, mockEmail, "", "");
    }

    /**
     * The object id argument is kept as the org id; the first and last name arguments are not
     * stored, so getFirstName returns the unique id and getLastName returns an empty string.
     */
    public MockUserObject(String mockObjectId, String mockUniqueId, String mockEmail, String mockFirstName, String mockLastName) {
        this.orgId = mockObjectId;
        this.uniqueId = mockUniqueId;
        this.email = mockEmail;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public boolean isMyself() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public String getFirstName() {
        return uniqueId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getJobTitle() {
        return "";
    }

    @Override
    public String getPicture() {
        return null;
    }

    @Override
    public void downloadPicture(OnDownloadListener listener) {
        // Completes at once without any request, passing a fresh random id and a null path; a null
        // listener is skipped.
        if (listener != null) {
            listener.onComplete(UUID.randomUUID().toString(), null);
        }
    }
}
