/*
 * Wraps one Meet and changes its topic or agenda on the server, delivering an updated Meet through
 * an ApiCallback. Each update runs in two asynchronous steps: it first loads the meet's binder
 * through UserBinderUtils.loadBinder, and only after that succeeds does it call the meets
 * interactor's updateMeet. Errors from either step are turned into SDK error codes and messages
 * before they reach the caller. The two interactors are created in the constructor, are held for
 * the life of the object, and are released by cleanup.
 */
package com.belrazo.sdk.meet.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;
import com.belrazo.util.Log;

public class MeetDetailImpl implements MeetDetail {
    static final String logTag = "MeetDetailImpl";

    /**
     * Must be a MeetImpl at run time, because both update methods cast it to reach its UserBinder;
     * any other Meet implementation throws ClassCastException there.
     */
    final Meet meet;
    final UserMeetsInteractor userMeetsInteractor;
    final BinderInteractor binderInteractor;

    public MeetDetailImpl(final Meet meet) {
        this.meet = meet;
        // Each MeetDetailImpl gets its own pair of interactors from the factory singleton, so
        // every instance needs its own cleanup call.
        this.userMeetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
        this.binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
    }

    @Override
    public void updateMeetTopic(final String newTopic, @NonNull final ApiCallback<Meet> callback) {
        Log.i(logTag, "updateMeetTopic() called with: meetID = {}, new topic = {}, apiCallback = {}", meet.getID(), newTopic, callback);
        // The binder is loaded before the update, and the nested callback starts updateMeet only
        // on success; on failure the update is never attempted.
        UserBinderUtils.loadBinder(binderInteractor, ((MeetImpl) meet).getUserBinder().getBinderId(), new ApiCallback<Void>(){

            @Override
            public final void onCompleted(Void binder) {
                Log.i(logTag, "updateMeetTopic() loadBinder() success!");
                if (userMeetsInteractor != null) {
                    // Only the topic slot carries a value; the other slots get 0L or null. The
                    // auto-recording flag is read from binderInteractor at the moment of the call,
                    // after the binder has loaded.
                    userMeetsInteractor.updateMeet(((MeetImpl) meet).getUserBinder(), newTopic, 0L, 0L, null, binderInteractor.isMeetAutoRecordingEnabled(), null, new Interactor.Callback<UserBinder>() {
                        @Override
                        public final void onCompleted(final UserBinder binder) {
                            Log.i(logTag, "updateMeetTopic() success!");
                            // A new MeetImpl is built from the returned binder, so the caller gets
                            // a fresh snapshot; the wrapped meet keeps its old final field values.
                            callback.onCompleted(new MeetImpl(binder));
                        }

                        @Override
                        public final void onError(int errorCode, final String error) {
                            Log.e(logTag, "updateMeetTopic() failed with errorCode = {}, error message = {}", errorCode, error);
                            // The code is converted first, and the converted code then picks the
                            // SDK message; the server's error text is only logged.
                            errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
                        }
                    });
                }
            }

            @Override
            public final void onError(int errorCode, final String error) {
                Log.e(logTag, "updateMeetTopic() loadBinder() failed, errorCode={}, message={}", errorCode, error);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
            }
        });

    }

    @Override
    public void updateMeetAgenda(final String newAgenda, @NonNull final ApiCallback<Meet> callback) {
        Log.i(logTag, "updateMeetAgenda() called with: meetID = {}, new agenda = {}, apiCallback = {}", meet.getID(), newAgenda, callback);

        UserBinderUtils.loadBinder(binderInteractor, ((MeetImpl) meet).getUserBinder().getBinderId(), new ApiCallback<Void>(){

            @Override
            public final void onCompleted(Void binder) {
                Log.i(logTag, "updateMeetAgenda() loadBinder() success!");
                if (userMeetsInteractor != null) {
                    // Same two-step flow as the topic update, but only the agenda slot carries a
                    // value here and the topic slot gets null.
                    userMeetsInteractor.updateMeet(((MeetImpl) meet).getUserBinder(), null, 0L, 0L, newAgenda, binderInteractor.isMeetAutoRecordingEnabled(), null, new Interactor.Callback<UserBinder>() {
                        @Override
                        public final void onCompleted(final UserBinder userBinder) {
                            Log.i(logTag, "updateMeetAgenda() success!");
                            callback.onCompleted(new MeetImpl(userBinder));
                        }

                        @Override
                        public final void onError(int errorCode, final String error) {
                            Log.e(logTag, "updateMeetAgenda() failed with errorCode = {}, error message = {}", errorCode, error);
                            errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
                        }
                    });
                }
            }

            @Override
            public final void onError(int errorCode, final String error) {
                Log.e(logTag, "updateMeetAgenda() loadBinder() failed, errorCode={}, message={}", errorCode, error);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                callback.onError(errorCode, ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
            }
        });

    }

    @Override
    public void cleanup() {
        // Releases both interactors made in the constructor; the null checks let this run even if
        // a factory call returned null.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        if (userMeetsInteractor != null) {
            userMeetsInteractor.cleanup();
        }
    }
}
