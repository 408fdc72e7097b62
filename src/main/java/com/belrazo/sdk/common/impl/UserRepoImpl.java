/*
 * Serves the user's contacts and teams to SDK callers by subscribing to two interactors made in
 * the constructor and turning each delivered collection into public User and Team wrappers. Each
 * successful delivery builds a new result list for the callback, and failures are mapped to SDK
 * error codes and messages. cleanup releases both interactors and clears the fields, so it should
 * come after the last list request.
 */
package com.belrazo.sdk.common.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserRepoImpl implements UserRepo {
    private static final String LOG_TAG = UserRepoImpl.class.getSimpleName();
    /**
     * Made once per repository and shared by every getUserList call; set to null by cleanup.
     */
    private UserContactsInteractor contactsInteractor;
    private UserTeamsInteractor teamsInteractor;

    public UserRepoImpl() {
        contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        contactsInteractor.init(SdkFactory.getBinderSdk(), null);

        teamsInteractor = InteractorFactory.getInstance().makeUserTeamsInteractor();
    }

    @Override
    public void getUserList(@NonNull final ApiCallback<List<User>> callback) {
        Log.i(LOG_TAG, "getUserList() called with: apiCallback = {}", callback);
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> data) {
                // Both this log line and the loop below need data to be non-null.
                Log.i(LOG_TAG, "getUserList: onCompleted with User size = {}", data.size());

                final List<User> result = new ArrayList<>();
                for(UserContact contact : data) {
                    // Each contact is wrapped as a UserImpl, which keeps its own snapshot of name,
                    // email and status.
                    result.add(new UserImpl(contact));
                }
                // A new list is built on each delivery, so later deliveries don't change a list
                // already handed out.
                callback.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}",
                        errorCode, errorMessage);
                // Converted before the message lookup so the message matches the SDK code handed
                // to the caller.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void getTeamList(@NonNull final ApiCallback<List<Team>> callback) {
        Log.i(LOG_TAG, "getTeamList() called with: apiCallback = {}", callback);
        teamsInteractor.subscribe(new Interactor.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> data) {
                Log.i(LOG_TAG, "getTeamList: onCompleted with User size = {}", data.size());

                final List<Team> result = new ArrayList<>();
                for(UserTeam userTeam : data) {
                    // Each TeamImpl copies name, members and owner from its UserTeam at
                    // construction.
                    result.add(new TeamImpl(userTeam));
                }
                callback.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}",
                        errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void cleanup() {
        // The null checks let a repeated cleanup do nothing, since the first call already set both
        // fields to null.
        if(contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }

        if(teamsInteractor != null) {
            teamsInteractor.cleanup();
            teamsInteractor = null;
        }
    }
}
