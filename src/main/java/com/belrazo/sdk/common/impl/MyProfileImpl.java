/*
 * Represents the signed-in user's profile: it inherits the user view from UserImpl and adds
 * updates for the name and the avatar. Both updates go through the shared MyProfileInteractor from
 * InteractorFactory and report through an ApiCallback. Model error codes are turned into SDK codes
 * and messages by ErrorCodeUtils before they reach the caller.
 */
package com.belrazo.sdk.common.impl;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

public class MyProfileImpl extends UserImpl implements MyProfile {
    private final static String logTag = "MyProfileImpl";

    /**
     * makeMyProfileInteractor returns MyProfileInteractorImpl.getInstance(), so every
     * MyProfileImpl uses the same interactor.
     */
    private final MyProfileInteractor myProfileInteractor = InteractorFactory.getInstance().makeMyProfileInteractor();

    public MyProfileImpl(UserObject userObject) {
        super(userObject);
    }

    @Override
    public void updateMyProfile(String firstName, String lastName, @NonNull final ApiCallback<Void> callback) {
        Log.i(logTag, "updateMyProfile() called with: firstName = {}, lastName = {}, apiCallback = {}",
                firstName, lastName, callback);
        // Null names are sent as empty strings, so a null lastName reaches the interactor as "".
        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;
        myProfileInteractor.updateUserInfo(firstName, lastName, null, new Interactor.Callback() {
            @Override
            public final void onCompleted(Object result) {
                Log.i(logTag, "updateMyProfile: success without avatar");
                // A successful update carries no data, so the callback receives null.
                callback.onCompleted(null);
            }

            @Override
            public final void onError(int errorCode, String message) {
                Log.e(logTag,
                        "updateMyProfile: onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void updateMyAvatar(Bitmap avatar, @NonNull final ApiCallback<Void> callback) {
        Log.i(logTag, "updateMyAvatar() called with: avatar = {}, apiCallback = {}", avatar,
                callback);
        if (avatar != null) {
            // The same bitmap is written at three scales, and all three paths are uploaded
            // together in one call.
            String path1x = BitmapHelper.create1xAvatar(avatar);
            String path2x = BitmapHelper.create2xAvatar(avatar);
            String path4x = BitmapHelper.create4xAvatar(avatar);
            myProfileInteractor.updateUserProfilePicture(path1x, path2x, path4x, new Interactor.Callback() {
                @Override
                public final void onCompleted(Object result) {
                    Log.i(logTag, "updateMyAvatar: success");
                    callback.onCompleted(null);
                }

                @Override
                public final void onError(int errorCode, String message) {
                    Log.e(logTag, "updateMyAvatar: onError() called with: errorCode = {}, message = {}",
                            errorCode, message);
                    int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                    callback.onError(sdkErrorCode, sdkMessage);
                }
            });
        } else {
            // A null avatar fails at once on the calling thread, without contacting the
            // interactor.
            Log.e(logTag, "updateMyAvatar: avatar is null!");

            // SDK code 7 maps to "Some object related with the request is invalid".
            int errorCode = 7;
            String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
            callback.onError(errorCode, sdkMessage);
        }
    }
}
