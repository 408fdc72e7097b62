/*
 * Wraps a UserObject as the public User model, copying its identity, name, contact and status
 * fields at construction so the getters return that snapshot. The wrapped object is also kept:
 * avatar lookups fall back to its ids, shared chats are fetched through a member-profile
 * interactor initialised with it, and equality, hashing and parcelling all go through it.
 * Interactor errors are mapped to SDK codes and messages before reaching the callback.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserImpl implements User{
    private static final String LOG_TAG = UserImpl.class.getSimpleName();
    private final String uniqueId;
    private final String orgId;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String jobTitle;
    private final String picture;
    private final boolean myself;
    private final boolean online;

    /**
     * Kept alongside the copied fields; equals, hashCode, parcelling and the server lookups read
     * from it, not from the snapshot.
     */
    private final UserObject userObject;

    /**
     * Also used to wrap TeamMember and UserContact objects; the argument must be non-null because
     * every field is read from it immediately.
     */
    public UserImpl(UserObject userObject) {
        this.userObject = userObject;
        uniqueId = userObject.getUniqueId();
        orgId = userObject.getOrgId();
        firstName = userObject.getFirstName();
        lastName = userObject.getLastName();
        picture = userObject.getPicture();
        myself = userObject.isMyself();
        email = userObject.getEmail();
        jobTitle = userObject.getJobTitle();
        online = userObject.isOnline();
    }

    @Override
    public String getOrgId() {
        return this.orgId;
    }

    @Override
    public String getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public String getFirstName() {
        return this.firstName;
    }

    @Override
    public String getLastName() {
        return this.lastName;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    @Override
    public String getTitle() {
        return this.jobTitle;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isMyself() {
        return myself;
    }

    @Override
    public void fetchAvatar(ApiCallback<String> callback) {
        // A non-empty cached picture is returned at once, on the calling thread, without a server
        // call; a null or empty one falls back to a lookup by object id and id.
        if (!TextUtils.isEmpty(picture)) {
            Log.i(LOG_TAG, "fetchAvatar(), fetch avatar directly.");
            callback.onCompleted(picture);
        } else {
            Log.i(LOG_TAG, "fetchAvatar(), fetch avatar from server.");
            MethodWrapper.fetchAvatar(userObject.getObjectId(), userObject.getId(), callback);
        }

    }

    @Override
    public void getSharedChats(@NonNull final ApiCallback<List<Chat>> callback) {
        Log.i(LOG_TAG, "getSharedChats() called with callback = {}", callback);
        // A new interactor is made for each call and cleaned up in both callback paths before the
        // caller is notified.
        final MemberProfileInteractor interactor = InteractorFactory.getInstance().makeMemberProfileInteractor();
        interactor.init(SdkFactory.getBinderSdk(), getUserObject());
        interactor.fetchSharedBinders(new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> data) {
                Log.i(LOG_TAG, "getSharedChats() done with result size = {}", data.size());
                interactor.cleanup();
                List<Chat> result = new ArrayList<>();
                for(UserBinder binder : data) {
                    // Null entries and meet binders are skipped, so the list holds only chats and
                    // may be shorter than data.
                    if(binder != null && !binder.isMeet()) {
                        result.add(new ChatImpl(binder));
                    }
                }
                callback.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "getSharedChats() called failed with errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                interactor.cleanup();
                // The code is converted first because the message is derived from the converted
                // code.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    public UserObject getUserObject() {
        return userObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two ids are written; names, email, title and status are not carried through a
        // Parcel.
        dest.writeString(userObject.getId());
        dest.writeString(userObject.getObjectId());
    }

    public static final Creator<UserImpl> CREATOR = new Creator<UserImpl>() {

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }

        @Override
        public UserImpl createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();

            // The rebuilt user gets its names and flags from a new UserObject that was given only
            // the two ids.
            UserObject userObject = new UserObject();
            userObject.setId(id);
            userObject.setObjectId(objectId);

            return new UserImpl(userObject);
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserImpl user = (UserImpl) o;

        // Equality and hashing both rest on the wrapped UserObject, so they stay consistent with
        // each other; the copied fields play no part.
        return userObject.equals(user.userObject);

    }

    @Override
    public int hashCode() {
        return userObject.hashCode();
    }

    @Override
    public String toString() {
        // Built from the copied snapshot fields, not from the live UserObject.
        final StringBuilder sb = new StringBuilder("User{");
        sb.append("mUniqueID='").append(uniqueId).append('\'');
        sb.append(", mOrgID='").append(orgId).append('\'');
        sb.append(", mFirstName='").append(firstName).append('\'');
        sb.append(", mLastName='").append(lastName).append('\'');
        sb.append(", mEmail='").append(email).append('\'');
        sb.append(", mTitle='").append(jobTitle).append('\'');
        sb.append(", mLastName='").append(lastName).append('\'');
        sb.append(", mIsOnline='").append(online).append('\'');
        sb.append(", isMyself='").append(myself).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
