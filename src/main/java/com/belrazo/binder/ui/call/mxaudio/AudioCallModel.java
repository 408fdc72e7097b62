/*
 * Places and joins audio calls by starting or joining a live meet through LiveMeetManager. On
 * success it hands the caller a BinderCallSession built from the meet's binder. Each call runs
 * through chained async callbacks: check for an existing private chat, start the meet, audio
 * auto-join, then query the meet. cancelCall can abort at any step, because every step checks a
 * shared table of canceled ApiCallback hash codes. A canceled step leaves the meet and removes the
 * mark.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.call.BinderCallSession;
import com.belrazo.sdk2.meet.call.CallToMeetPresenter;
import com.belrazo.util.Log;

public class AudioCallModel implements CallModel {

    static final String TAG = AudioCallModel.class.getSimpleName();

    /**
     * Keys are ApiCallback hashCode values marked by cancelCall. A missing key reads as false, and
     * a mark is deleted when a pending step finds it.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    @Override
    public void startCall(UserBinder binder, User user, String meetName, CallConfig callConfig, ApiCallback<CallSession> apiCallback) {
        Log.d(TAG, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        // With an empty name, the topic is the localized meet string filled with the current
        // user's first name; a non-empty meetName is used as is.
        config.topic = StringUtils.isEmpty(meetName) ? ApplicationDelegate.getString(R.string._Meet, UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser())) : meetName;
        config.isAudioCall = true;

        Log.d(TAG, "startCall: check existing 1 on 1 binder, user={}", user);
        // A caller-supplied original binder skips the private-chat lookup and links the meet to
        // that binder directly.
        if (callConfig != null && callConfig.originalBinder != null) {
            config.originalBinderId = callConfig.originalBinder.getBinderId();
            startMeetForCall(callConfig, config, user, binder, apiCallback);
            return;
        }
        Interactor.Callback<UserBinder> callback = new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder existingBinder) {
                Log.d(TAG, "checkPrivateChatExisting: completed");
                // No meet exists yet at this step, so a canceled call only drops its mark without
                // leaving anything.
                if (isCallCanceled(apiCallback)) {
                    Log.w(TAG, "checkPrivateChatExisting: canceled");
                    removeCanceledCallback(apiCallback);
                    return;
                }
                // A null result means no private chat exists, and the meet then starts with no
                // original binder.
                if (existingBinder != null)
                    config.originalBinderId = existingBinder.getBinderId();
                startMeetForCall(callConfig, config, user, binder, apiCallback);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "checkPrivateChatExisting: error, errorCode={}, message={}", errorCode, message);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, message);
                }
            }
        };
        CallToMeetPresenter.checkPrivateChatExisting2(user, callback);
    }

    /**
     * Starting the meet does not complete apiCallback by itself. Success is reported only after
     * audio auto-join and a successful meet query. Failures at the start or join steps go to
     * onError.
     */
    private void startMeetForCall(CallModel.CallConfig callConfig, MxSessionProvider.MxSessionConfig config, User user, UserBinder binder, ApiCallback<CallSession> apiCallback) {
        LiveMeetManager.OnMeetStartCallback onMeetStartCallback = new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                Log.d(TAG, "onMeetStarted: completed");
                if (isCallCanceled(apiCallback)) {
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                    Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
                    removeCanceledCallback(apiCallback);
                    return;
                }
                // Applies the requested audio and video flags once the meet exists; completion
                // waits for the audio auto-join callback.
                if (callConfig != null) {
                    LiveMeetManager.getInst().setMeetFlags(callConfig.isAudioOn, callConfig.isVideoOn);
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        };

        LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {

            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined: completed");
                if (isCallCanceled(apiCallback)) {
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                    Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
                    removeCanceledCallback(apiCallback);
                    return;
                }
                // Looks up the meet's binder by its ID and wraps it in MeetImpl, MeetSessionImpl
                // and a BinderCallSession that has the called user as peer.
                InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(LiveMeetManager.getInst().getMeetId(), new Interactor.Callback<UserBinder>() {

                    @Override
                    public void onCompleted(UserBinder existingBinder) {

                        Log.d(TAG, "queryMeet: success.");

                        // Cancellation is checked again because the query finishes asynchronously,
                        // and the call can be canceled while it runs.
                        if (isCallCanceled(apiCallback)) {
                            LiveMeetManager.getInst().leaveOrEndMeet(null);
                            Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
                            removeCanceledCallback(apiCallback);
                        } else {
                            Meet meet = new MeetImpl(existingBinder);
                            MeetSessionImpl meetSession = new MeetSessionImpl(existingBinder);
                            BinderCallSession callSession = new BinderCallSession(user, meet, meetSession);
                            apiCallback.onCompleted(callSession);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                        apiCallback.onError(errorCode, errorMessage);
                        // The error is reported first, and then the meet is left, so a failed
                        // query does not leave a meet open with no session behind it.
                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                    }
                });
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                Log.e(TAG, "onAudioAutoJoinFailed: err=", err);
                if (apiCallback != null) {
                    apiCallback.onError(err.getErrorCode(), err.getErrorMessage());
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };

        // Automatic recording follows the caller's record flag only when both configs are present.
        if (config != null && callConfig != null) {
            config.autoRecordEnabled = callConfig.isRecordOn;
        }

        // With no binder a new meet is started; with one, the scheduled meet of that binder is
        // started.
        if (binder == null) {
            LiveMeetManager.getInst().startMeet(config, null, false, onMeetStartCallback, onAudioAutoJoinCallback);
        } else {
            LiveMeetManager.getInst().startScheduledMeet(binder, config, onMeetStartCallback, onAudioAutoJoinCallback);
        }
    }

    @Override
    public void joinCall(Meet meet, ApiCallback<CallSession> apiCallback) {
        LiveMeetManager.OnMeetJoinCallback onMeetJoinCallback = new LiveMeetManager.OnMeetJoinCallback() {

            @Override
            public void onMeetJoined(String meetId) {
                Log.d(TAG, "joinCall() success.");
                if (isCallCanceled(apiCallback)) {
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                    Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
                    removeCanceledCallback(apiCallback);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinCall: errCode={}, errMsg={}", errCode, errMsg);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        };

        LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {

            @Override
            public void onAudioAutoJoined() {
                Log.d(TAG, "onAudioAutoJoined");
                if (isCallCanceled(apiCallback)) {
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                    Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
                    removeCanceledCallback(apiCallback);
                    return;
                }
                // Requires meet to be a MeetImpl, since the cast throws ClassCastException
                // otherwise. The session is built with a null peer.
                MeetSessionImpl meetSession = new MeetSessionImpl(((MeetImpl) meet).getUserBinder());
                BinderCallSession callSession = new BinderCallSession(null, meet, meetSession);
                apiCallback.onCompleted(callSession);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError err) {
                Log.e(TAG, "onAudioAutoJoinFailed: err", err);
                if (apiCallback != null) {
                    apiCallback.onError(err.getErrorCode(), err.getErrorMessage());
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };
        LiveMeetManager.getInst().joinMeet(meet.getID(), false, onMeetJoinCallback, onAudioAutoJoinCallback);
    }

    @Override
    public void rejectCall(Meet meet, ApiCallback<Void> callback) {
    }

    @Override
    public void cancelCall(int callbackHash) {
        // A meet already in progress is left at once, and the hash is recorded so that callbacks
        // still pending stop at their next check.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.d(TAG, "cancelCall: meet existing, end directly!");
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }
        Log.d(TAG, "cancelCall: callbackHash={}", callbackHash);
        canceledCallbacks.put(callbackHash, true);
    }

    final boolean isCallCanceled(ApiCallback<CallSession> apiCallback) {
        // Returns false for a null callback and for any hash that cancelCall never recorded.
        return apiCallback != null && canceledCallbacks.get(apiCallback.hashCode());
    }

    final void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        if (apiCallback != null) {
            Log.d(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }
}
