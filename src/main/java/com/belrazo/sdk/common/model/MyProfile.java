package com.belrazo.sdk.common.model;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;

/**
 *  The profile of the current user.
 */
public interface MyProfile extends User {

    /**
     * Update user's profile with the specified arguments.
     * @param first_name    the first name to be updated
     * @param last_name     the last name to be updated
     * @param apiCallback   the callback used to get the result
     */
    void updateMyProfile(String first_name, String last_name, @NonNull ApiCallback<Void> apiCallback);


    /**
     * Sets the specified avatar of current logon user.
     *
     * @param avatar the avatar image
     * @param apiCallback   the callback used to get the result
     */
    void updateMyAvatar(Bitmap avatar, @NonNull ApiCallback<Void> apiCallback);
}
