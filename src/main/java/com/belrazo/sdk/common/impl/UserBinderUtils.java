/*
 * Static helpers around the binder interactors that adapt their callbacks to plain return values
 * or to ApiCallback. The two getters collect results in a local list that the anonymous callback
 * can write into, and return whatever that list holds once the interactor call returns; errors add
 * nothing. loadBinder wires a BinderInteractor to a listener that reports only load success and
 * load failure, and queryMeetByMeetId forwards a meet lookup, mapping error codes to SDK codes and
 * messages.
 */
package com.belrazo.sdk.common.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserBinderUtils {
    public static List<UserBinder> getAllUserBinders() {
        // Final so the anonymous callback can add to it; the method returns this same list.
        final List<UserBinder> binders = new ArrayList<UserBinder>();

        InteractorFactory.getInstance().makeUserBindersInteractor()
                .retrieveBinders(false, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> data) {
                // Null data is skipped, so the result is an empty list rather than null.
                if (data != null) {
                    binders.addAll(data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        return binders;
    }

    public static UserBinder getUserBinder(String binderId) {
        // Used as a one-slot holder, since the anonymous callback can't assign a local variable.
        final List<UserBinder> binders = new ArrayList<UserBinder>();

        InteractorFactory.getInstance().makeUserBindersInteractor()
                .queryBinder(binderId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder data) {
                // Null data is added as is, so a null binder also comes back as null.
                binders.add(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        // Empty when onCompleted added nothing, for instance after onError, in which case null is
        // returned.
        if (!binders.isEmpty()) {
            return binders.get(0);
        }

        return null;
    }

    public static void loadBinder(final BinderInteractor binderInteractor, String binderId,
                                  final ApiCallback<Void> callback) {

        BinderInteractor.OnBinderCallback binderCallback = new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean upToDate) {
                if (callback != null) {
                    // Callers read the loaded binder from the interactor.
                    callback.onCompleted(null);
                }
            }

            // Only onBinderLoadFailed reports an error to the caller; this and the other empty
            // handlers leave the callback silent.
            @Override
            public void onBinderLoadError(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {
                // The callback is optional; when it is null, load results are simply dropped.
                if (callback != null) {
                    int apiErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String apiErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(apiErrorCode);
                    callback.onError(apiErrorCode, apiErrorMsg);
                }
            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long typingId) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> binderMembers) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> binderMembers) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> binderMembers) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }
        };

        // Registers the listener before load is started, so the results of this load are delivered
        // to it.
        binderInteractor.init(binderCallback);
        binderInteractor.load(binderId, null);
    }

    public static void queryMeetByMeetId(@NonNull final String sessionKey,
                                   @NonNull final ApiCallback<UserBinder> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .queryMeet(sessionKey, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder data) {
                callback.onCompleted(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The message comes from the converted code, not from the interactor's message, so
                // the caller sees SDK codes and texts only.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }
}
