/*
 * CallManager is a process-wide singleton that runs calls on top of live meets and reports them to
 * one CallsListener. An outgoing PBX call starts a meet, waits for audio to auto-join, queries the
 * meet binder, writes a call log and then hands back a CallToMeetPresenter. Joining a call either
 * starts a new meet or joins the call's existing meet. Incoming call-log events keep the per-id
 * Call maps, the single ringing incomingCall and the current callSession in step. Every
 * asynchronous step checks canceledCallbacks, and a marked callback leads to tryCancelCall instead
 * of a result. setListener must be given a non-null listener first, because that is what creates
 * the call-log interactor that the PBX path and the event callbacks rely on.
 */
package com.belrazo.sdk2.call;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.call2.CallCallbacks;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.call.CallToMeetPresenter;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts both as the CallCallbacks API for callers and as the receiver of call-log create and update
 * events from the interactor built in setListener.
 */
public class CallManager implements UserCallLogsInteractor.OnUserCallLogCallback, CallCallbacks {
    static final String TAG = "a";
    /**
     * volatile is needed by the double-checked locking in getInstance, so that a thread reading a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile CallManager instance;
    /**
     * Calls keyed by call id, holding only call-log type 20. An entry is created the first time an
     * id is seen and is returned on later events. The map is emptied only when the listener is set
     * to null.
     */
    private Map<String, Call> mobileCalls = new HashMap<>();
    /**
     * Same scheme as mobileCalls, but for call-log type 10, which is also the callType that
     * startPbxCall writes.
     */
    private Map<String, Call> sipCalls = new HashMap<>();
    /**
     * Non-null only between setListener(non-null) and setListener(null). While it is null,
     * startPbxCall stops after the meet query and creates no call log.
     */
    UserCallLogsInteractor callLogsInteractor;
    /**
     * The one call currently offered to the listener as ringing. It is cleared by a terminal-like
     * status in onUserCallLogsUpdated, by isCallSessionFree when it belongs to a stale session,
     * and by setListener(null).
     */
    private Call incomingCall;
    CallCallbacks.CallsListener listener;
    /**
     * Cancel marks keyed by callback hashCode, so two callback objects with equal hash codes share
     * one mark. Each async step of start and join reads it, and tryCancelCall deletes the mark.
     */
    SparseBooleanArray canceledCallbacks = new SparseBooleanArray();
    /**
     * Presenter for the current call. It is set when a start or join fully succeeds, and while its
     * meet is in progress isCallSessionFree reports busy.
     */
    CallToMeetPresenter callSession;

    /**
     * The outer null check avoids locking once the instance exists. The inner check inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses a fresh contacts interactor for each lookup. It takes the first contact whose unique id
     * and org id both match, cleans up the interactor and then reports either the UserImpl or
     * null. The interactor is cleaned up before the callback on both the success and the error
     * path.
     */
    @Override
    public final void getContact(@NonNull final String uniqueId, final String orgId, @NonNull final ApiCallback<User> callback) {
        Log.i(TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId, orgId, callback);

        final UserContactsInteractor interactor = InteractorFactory.getInstance().makeUserContactsInteractor();
        interactor.init(SdkFactory.getBinderSdk(), null);

        interactor.subscribe(new Interactor.Callback<Collection<UserContact>>() {

            @Override
            public void onCompleted(Collection<UserContact> result) {
                Log.i(TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}", result.size());

                // When nothing matches, the callback's onCompleted receives null rather than an
                // error.
                User user = null;
                final Collection<UserContact> contacts = result;
                for (final UserContact contact : contacts) {
                    // TextUtils.equals treats two nulls as equal, so a null orgId matches only
                    // contacts whose org id is also null.
                    if (null != contact
                            && TextUtils.equals(uniqueId, contact.getUniqueId())
                            && TextUtils.equals(orgId, contact.getOrgId())) {
                        user = new UserImpl(contact);
                        break;
                    }
                }
                interactor.cleanup();
                callback.onCompleted(user);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                interactor.cleanup();
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * A synchronous lookup through ContactsSearchApi that returns null when no contact has this
     * user id. getContactByPhoneNum below works the same way, keyed by phone number.
     */
    public static User getContactByUserId(@NonNull String userId) {
        User userImpl = null;
        UserObject user2 = ContactsSearchApi.getInstance().getContactByUserId(userId);
        if (null != user2) {
            userImpl = new UserImpl(user2);
        }
        return userImpl;
    }

    public static User getContactByPhoneNum(@NonNull String pNum) {
        User userImpl = null;
        UserObject user2 = ContactsSearchApi.getInstance().getContactByPhoneNum(pNum);
        if (null != user2) {
            userImpl = new UserImpl(user2);
        }
        return userImpl;
    }

    /**
     * StringUtils.isEmpty is true for both null and "", so in those cases nothing is requested and
     * the callback is never invoked.
     */
    @Override
    public final void addContact(String user, final ApiCallback<User> callback) {
        if (!StringUtils.isEmpty((CharSequence) user)) {
            ContactsSearchApi.getInstance().addContactWithUserId(user, new Interactor.Callback<UserContact>() {
                @Override
                public void onCompleted(UserContact contact) {
                    Log.i(TAG, "addContactWithUserId: completed");
                    // A successful add that yields a null contact also leaves the callback
                    // uncalled.
                    if (callback != null && contact != null) {
                        callback.onCompleted(new UserImpl(contact));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errorCode, errorMsg);
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Starts the meet and treats audio auto-join, not meet start, as the point to continue. From
     * there it queries the meet binder, creates a type-10 call log with a SIP address and stores
     * the new presenter in callSession. Each stage first checks the cancel mark. Failures after
     * the meet starts report to the callback and leave or end the meet.
     */
    public final void startPbxCall(User user, @NonNull final String number, final ApiCallback<CallSession> callback) {
        Log.i(TAG, "startPBXCall: user={}, number={}", user, number);
        // A null or empty number throws instead of reporting through the callback.
        if (StringUtils.isEmpty((CharSequence) number)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }

        // For example, "(555) 123-4567" becomes "5551234567", and "+1 555#" becomes "+1555#".
        final String dialString = number.replaceAll("[^0-9*#+]", ""); // filter out illegal characters
        Log.i(TAG, "startPBXCall: dialString={}", dialString);
        // Input made only of dropped characters, such as "abc", returns here without any callback.
        if (StringUtils.isEmpty((CharSequence) dialString)) {
            Log.w(TAG, "startPBXCall: empty number");
            return;
        }

        // This check can also clear a stale callSession and incomingCall as a side effect. It
        // reports busy only when the current session's meet is in progress.
        if (!isCallSessionFree()) {
            if (callback != null) {
                callback.onError(-3000, "Existing call session");
            }
            return;
        }

        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = ApplicationDelegate.getString(R.string._s_Call, UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser()));
        config.isUCCall = true;
        LiveMeetManager.getInst().setMeetFlags(true, false);

        // A non-null user must be a UserImpl, otherwise the cast throws ClassCastException. A null
        // user leads to an address with no display name.
        final UserObject peerUser = user != null ? ((UserImpl) user).getUserObject() : null;
        final LiveMeetManager.OnMeetStartCallback meetStartCallback = new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                // On meet start only a cancellation is handled. The successful result is delivered
                // later, from onAudioAutoJoined.
                if (callback != null && canceledCallbacks.get(callback.hashCode())) {
                    tryCancelCall(null, callback);
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        };
        final LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                if (callback != null && canceledCallbacks.get(callback.hashCode())) {
                    tryCancelCall(null, callback);
                    return;
                }

                // The meet id is read from LiveMeetManager at this point rather than being taken
                // from onMeetStarted.
                final String meetId = LiveMeetManager.getInst().getMeetId();
                InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(final UserBinder meetBinder) {
                        Log.i(TAG, "queryMeet: completed");
                        if (callback != null && canceledCallbacks.get(callback.hashCode())) {
                            tryCancelCall(null, callback);
                            return;
                        }

                        // While no listener is set, this interactor is null and the flow ends here
                        // with the meet still running.
                        if (callLogsInteractor != null) {
                            UserCallLogsInteractor.CallLogParam param = new UserCallLogsInteractor.CallLogParam();
                            // The callType value 10 is the type that onUserCallLogs events file
                            // into sipCalls.
                            param.callStatus = 100;
                            param.callType = 10;
                            param.clientType = 10;
                            param.meetId = meetId;
                            param.meetBinderId = meetBinder.getBinderId();
                            final SipConfig sipConfig = SipConfig.build(MyProfileInteractorImpl.getInstance().getSIPConfiguration());

                            // Computed again from the captured number with the same filter, so it
                            // equals the dialString checked before the meet was started.
                            final String dialString = number.replaceAll("[^0-9*#+]", ""); // filter out illegal characters
                            Log.i(TAG, "makeUserCallLog: dialString={}", dialString);

                            // The display name is the first name, else the last name, else left
                            // out. With first name "Ana", dialString "5551234" and gateway address
                            // GW, the result is "Ana" <sip:5551234@GW>.
                            if (peerUser != null) {
                                if (!StringUtils.isEmpty((CharSequence) peerUser.getFirstName())) {
                                    param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", peerUser.getFirstName(), dialString, sipConfig.getSipGtwyAddr());
                                } else if (!StringUtils.isEmpty((CharSequence) peerUser.getLastName())) {
                                    param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", peerUser.getLastName(), dialString, sipConfig.getSipGtwyAddr());
                                } else {
                                    param.peerSipAddress = String.format("<sip:%s@%s>", dialString, sipConfig.getSipGtwyAddr());
                                }
                            } else {
                                param.peerSipAddress = String.format("<sip:%s@%s>", dialString, sipConfig.getSipGtwyAddr());
                            }
                            Log.i(TAG, "makeUserCallLog: sip address={}", param.peerSipAddress);
                            // If the cancel mark is found once the log exists, the log is passed
                            // to tryCancelCall so that its status is updated as well as the meet
                            // being left.
                            callLogsInteractor.createCallLog(param, new Interactor.Callback<UserCallLog>() {
                                @Override
                                public void onCompleted(UserCallLog log) {
                                    Log.i(TAG, "createCallLog: completed");
                                    if (callback != null && canceledCallbacks.get(callback.hashCode())) {
                                        tryCancelCall(log, callback);
                                        return;
                                    }

                                    // Assigning callSession here is what makes later
                                    // isCallSessionFree calls report busy while this meet is in
                                    // progress.
                                    Call call = new Call(log);
                                    MeetSessionImpl session = new MeetSessionImpl(meetBinder);
                                    callSession = new CallToMeetPresenter(call, session);
                                    if (callback != null) {
                                        callback.onCompleted(callSession);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "createCallLog: errorCode={}, message={}", errorCode, errorMsg);
                                    if (callback != null) {
                                        callback.onError(errorCode, errorMsg);
                                    }
                                    // A failed log creation leaves or ends the meet that this
                                    // method started, so no meet is left without a call.
                                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, s);
                        if (callback != null) {
                            callback.onError(errorCode, s);
                        }
                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                    }
                });
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };
        // This only kicks off the flow. Every outcome arrives through meetStartCallback and
        // audioAutoJoinCallback.
        LiveMeetManager.getInst().startMeet(config, null, false, meetStartCallback, audioAutoJoinCallback);
    }

    /**
     * A call without a meet id makes this device start a meet and record it in the call log. A
     * call with a meet id is first marked CONNECTING and then joined. A null call returns without
     * invoking apiCallback.
     */
    @Override
    public final void joinCall2(final Call call, @NonNull final ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        if (call == null) {
            Log.w(TAG, "joinCall: <call> cannot be null!");
            return;
        }

        LiveMeetManager.getInst().setMeetFlags(true, false);

        // Used only on the existing-meet path, passed to joinMeet after the CONNECTING update
        // succeeds. It builds the presenter from the queried meet binder.
        final LiveMeetManager.OnMeetJoinCallback meetJoinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meeId) {
                Log.i(TAG, "joinCall() success.");
                if (apiCallback != null && canceledCallbacks.get(apiCallback.hashCode())) {
                    tryCancelCall(null, apiCallback);
                    return;
                }

                InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meeId, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder meetBinder) {
                        Log.i(TAG, "queryMeet: completed");
                        if (apiCallback != null && canceledCallbacks.get(apiCallback.hashCode())) {
                            tryCancelCall(null, apiCallback);
                            return;
                        }

                        MeetSessionImpl session = new MeetSessionImpl(meetBinder);
                        callSession = new CallToMeetPresenter(call, session);
                        apiCallback.onCompleted(callSession);
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Log.i(TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", errorCode, s);
                        apiCallback.onError(errorCode, s);
                        LiveMeetManager.getInst().leaveOrEndMeet(null);
                    }
                });
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                Log.e(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }
        };

        // An empty or null meet id selects the start-a-new-meet path. Otherwise the call's meet is
        // joined.
        if (StringUtils.isEmpty((CharSequence) call.getMeetId())) {
            // In this branch a busy session is reported with -3000, and no meet is started.
            if (!isCallSessionFree()) {
                if (apiCallback != null) {
                    apiCallback.onError(-3000, "Existing call session");
                }
                return;
            }

            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.topic = ApplicationDelegate.getString(R.string._s_Call, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            config.isUCCall = true;
            LiveMeetManager.getInst().setMeetFlags(true, false);

            LiveMeetManager.getInst().startMeet(config, null, false, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String meetId) {
                    Log.i(TAG, "joinCall() success.");
                    if (apiCallback != null && canceledCallbacks.get(apiCallback.hashCode())) {
                        tryCancelCall(null, apiCallback);
                        return;
                    }

                    // CONNECTING is written together with the meet id and meet binder id from
                    // LiveMeetManager, before the meet binder is queried.
                    CallToMeetPresenter.updateCallLogWithInfo(call, CallStatus.CONNECTING, LiveMeetManager.getInst().getMeetId(), LiveMeetManager.getInst().getMeetBinderId(), null);

                    InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder meetBinder) {
                            Log.i(TAG, "queryMeet: completed");
                            if (apiCallback != null && canceledCallbacks.get(apiCallback.hashCode())) {
                                tryCancelCall(null, apiCallback);
                                return;
                            }

                            MeetSessionImpl session = new MeetSessionImpl(meetBinder);
                            callSession = new CallToMeetPresenter(call, session);
                            apiCallback.onCompleted(callSession);
                        }

                        @Override
                        public void onError(int errorCode, String s) {
                            Log.i(TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", errorCode, s);
                            apiCallback.onError(errorCode, s);
                            LiveMeetManager.getInst().leaveOrEndMeet(null);
                        }
                    });

                }

                @Override
                public void onMeetStartFailed(int errorCode, String errorMsg) {
                    Log.i(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errorCode, errorMsg);
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, errorMsg);
                    }
                }
            }, new LiveMeetManager.OnAudioAutoJoinCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.i(TAG, "onAudioAutoJoined");
                    // On the start path, audio auto-join only checks for cancellation. The session
                    // was already delivered from onMeetStarted's query.
                    if (apiCallback != null && canceledCallbacks.get(apiCallback.hashCode())) {
                        tryCancelCall(null, apiCallback);
                    }
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError error) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    // On failure the call is marked FAILED and the meet is left or ended;
                    // apiCallback is not invoked here.
                    CallToMeetPresenter.updateCallLog2(call, CallStatus.FAILED, null);
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            });
        } else {
            // Used on the existing-meet path: once audio is up, the call is marked CONNECTED.
            final LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
                @Override
                public void onAudioAutoJoined() {
                    Log.i(TAG, "onAudioAutoJoined");
                    if (apiCallback != null && canceledCallbacks.get(apiCallback.hashCode())) {
                        tryCancelCall(null, apiCallback);
                        return;
                    }

                    // Checked again because the meet id may have changed by the time audio joins;
                    // CONNECTED is only written for a call that still has one.
                    if (!StringUtils.isEmpty((CharSequence) call.getMeetId())) {
                        // A successful update needs no further action. A failed one reports the
                        // error and leaves the meet that was just joined.
                        CallToMeetPresenter.updateCallLog2(call, CallStatus.CONNECTED, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void userCallLog) {

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (apiCallback != null) {
                                    apiCallback.onError(errorCode, errorMessage);
                                }
                                LiveMeetManager.getInst().leaveOrEndMeet(null);
                            }
                        });
                    }
                }

                @Override
                public void onAudioAutoJoinFailed(SessionError error) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    CallToMeetPresenter.updateCallLog2(call, CallStatus.FAILED, null);
                    LiveMeetManager.getInst().leaveOrEndMeet(null);
                }
            };

            // CONNECTING is written before joining, and joinMeet runs only if that write succeeds.
            // A failed write reports the error and never joins the meet.
            CallToMeetPresenter.updateCallLog2(call, CallStatus.CONNECTING, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void userCallLog) {
                    LiveMeetManager.getInst().joinMeet(call.getMeetId(), false, meetJoinCallback, audioAutoJoinCallback);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (apiCallback != null) {
                        apiCallback.onError(errCode, errMsg);
                    }
                }
            });
        }
    }

    /**
     * Writes DECLINED to the call log and maps the outcome onto the callback, with onCompleted
     * receiving null. No meet is touched.
     */
    @Override
    public final void rejectCall2(Call call, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "rejectCall() called with: call = {}, apiCallback = {}", call, callback);
        CallToMeetPresenter.updateCallLog2(call, CallStatus.DECLINED, new Interactor.Callback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onCompleted(Void userCallLog) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * A non-null listener (re)creates the call-log interactor with this object as its event
     * receiver and subscribes with empty callbacks, so results arrive through onUserCallLogs
     * methods. A null listener tears down all call state.
     */
    @Override
    public final void setListener(CallCallbacks.CallsListener l) {
        this.listener = l;
        if (this.listener != null) {
            ContactsSearchApi.getInstance().initialize();
            if (callLogsInteractor != null) {
                // The previous interactor is released before it is replaced, so repeated non-null
                // calls keep only the newest one.
                callLogsInteractor.cleanup();
            }
            callLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            callLogsInteractor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
            callLogsInteractor.subscribeCallLogs(new Interactor.Callback() {
                @Override
                public void onCompleted(Object object) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        } else {
            // After this, no session, incoming call or cached Call remains, and the next events
            // rebuild the maps from scratch.
            ContactsSearchApi.getInstance().cleanup();
            callSession = null;
            incomingCall = null;
            mobileCalls.clear();
            sipCalls.clear();

            if (callLogsInteractor != null) {
                callLogsInteractor.cleanup();
                callLogsInteractor = null;
            }
        }
    }

    /**
     * Both types are cached, but only type-20 calls reach newCalls, and only the first of them is
     * considered for ringing. For logs [type10 A, type20 B, type20 C], newCalls is [B, C], and
     * only B can ring.
     */
    @Override
    public void onUserCallLogsCreated(List<UserCallLog> callLogs) {
        if (callLogs != null && !callLogs.isEmpty()) {
            List<Call> newCalls = new ArrayList<>();
            for (UserCallLog callLog : callLogs) {
                // Null entries are skipped so that one bad entry does not abort the batch.
                if (callLog == null) continue;

                Call call = null;
                int callType = callLog.getCallType();
                if (callType == 20) {
                    call = mobileCalls.get(callLog.getCallId());
                    if (call == null) {
                        call = new Call(callLog);
                        mobileCalls.put(callLog.getCallId(), call);
                    }
                    newCalls.add(call);
                } else if (callType == 10) {
                    call = sipCalls.get(callLog.getCallId());
                    if (call == null) {
                        call = new Call(callLog);
                        sipCalls.put(callLog.getCallId(), call);
                    }
                }
            }

            if (!newCalls.isEmpty()) {
                final Call call = newCalls.get(0);
                Log.i(TAG, "onUserCallLogsCreated: call={}", call);
                // Only a call that is still INITIALIZED or RINGING is offered. Any other status on
                // the first entry ends handling here.
                if (call != null && (call.getCallStatus() == CallStatus.INITIALIZED || call.getCallStatus() == CallStatus.RINGING)) {
                    Log.i(TAG, "handleIncomingCall: begin");
                    // A busy session or any meet in progress drops the call silently, without
                    // updating its log.
                    if (!isCallSessionFree() || LiveMeetManager.isMeetInProgress()) {
                        Log.w(TAG, "handleIncomingCall: already in a call/meet!");
                        return;
                    }
                    // At most one incoming call is tracked. While one is set, further calls are
                    // only logged.
                    if (incomingCall == null) {
                        Log.i(TAG, "handleIncomingCall: received a new call");
                        incomingCall = call;
                        // tell user calls updated for ringing
                        CallToMeetPresenter.updateCallLog2(call, CallStatus.RINGING, new Interactor.Callback<Void>() {
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "handleIncomingCall: errorCode={}, message={}", errorCode, errorMsg);
                                // Even if the RINGING write fails, the listener is still told when
                                // the call's status already reads RINGING.
                                if (call != null && call.getCallStatus() == CallStatus.RINGING) {
                                    Log.i(TAG, "handleIncomingCall: already in ring");
                                    if (listener != null) {
                                        listener.onCallsReceived(Arrays.asList(call));
                                    }
                                }
                            }

                            @Override
                            public void onCompleted(Void userCallLog) {
                                Log.i(TAG, "handleIncomingCall: completed");
                                if (listener != null) {
                                    listener.onCallsReceived(Arrays.asList(call));
                                }
                            }
                        });
                    } else {
                        Log.w(TAG, "handleIncomingCall: call existing");
                    }
                    Log.i(TAG, "handleIncomingCall: end");
                }
            }
        }
    }

    /**
     * Unlike creation, both types reach newCalls here. Each call may clear incomingCall, and if it
     * is the current session's call, a terminal status ends that session. The listener gets all of
     * newCalls in input order, even an empty list when no entry is type 10 or 20.
     */
    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> callLogs) {
        if (callLogs != null && !callLogs.isEmpty()) {
            List<Call> newCalls = new ArrayList<>();
            for (UserCallLog callLog : callLogs) {
                if (callLog == null) continue;

                Call call = null;
                int callType = callLog.getCallType();
                if (callType == 20) {
                    call = mobileCalls.get(callLog.getCallId());
                    if (call == null) {
                        call = new Call(callLog);
                        mobileCalls.put(callLog.getCallId(), call);
                    }
                    newCalls.add(call);
                } else if (callType == 10) {
                    call = sipCalls.get(callLog.getCallId());
                    if (call == null) {
                        call = new Call(callLog);
                        sipCalls.put(callLog.getCallId(), call);
                    }
                    newCalls.add(call);
                }

                if (call != null) {
                    CallStatus status = call.getCallStatus();
                    // Any of these five statuses frees the incoming slot, so onUserCallLogsCreated
                    // can ring the next call.
                    if (incomingCall != null && incomingCall.equals(call)) {
                        if (status == CallStatus.CANCELED || status == CallStatus.DECLINED
                                || status == CallStatus.NO_ANSWER || status == CallStatus.ENDED
                                || status == CallStatus.FAILED) {
                            incomingCall = null;
                        }
                    }

                    // Only the call held by the current presenter affects the session. Updates for
                    // other calls just pass through to the listener.
                    boolean isLastCallSession = callSession != null && call.equals(callSession.getCall());
                    Log.i(TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, isLastCallSession);
                    if (isLastCallSession) {
                        // For a UC call, ENDED, DECLINED, CANCELED and NO_ANSWER each call
                        // CallToMeetPresenter.init(), while FAILED does not.
                        if (call.isUcCall()) {
                            if (status == CallStatus.ENDED) {
                                CallToMeetPresenter.init();
                            } else if (status == CallStatus.DECLINED) {
                                CallToMeetPresenter.init();
                            } else if (status == CallStatus.CANCELED) {
                                CallToMeetPresenter.init();
                            } else if (status == CallStatus.NO_ANSWER) {
                                CallToMeetPresenter.init();
                            }
                        }

                        // Only the host ends the background meet on a terminal status.
                        if (status.isTerminal() && LiveMeetManager.getInst().isHost()) {
                            Log.i(TAG, "onUserCallLogsUpdated: end background meet");
                            LiveMeetManager.getInst().leaveOrEndMeet(null);
                        }

                        // Cleared after the meet is ended, so the next start or join finds the
                        // session free without checking the meet.
                        if (status.isTerminal()) {
                            callSession = null;
                        }
                    }
                }
            }

            // Notification happens once per batch, after all state changes, so the listener sees
            // the updated incomingCall and callSession.
            if (listener != null) {
                listener.onCallsUpdated(newCalls);
            }
        }
    }

    /**
     * Deletions are ignored, so cached Calls in the maps are kept.
     */
    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> callLogs) {

    }

    /**
     * Returns true when there is no session, and false only when the session's meet exists and is
     * in progress. Any other session counts as stale: it is dropped, along with incomingCall if
     * that is the session's call, and true is returned. Because of these side effects, it is
     * called only right before starting or accepting a call.
     */
    private boolean isCallSessionFree() {
        if (callSession == null) return true;

        MeetSession session = callSession.getMeetSession();
        if (session != null && session.getMeet() != null && session.getMeet().isInProgress()) {
            Log.w(TAG, "ensureCallSessionNull: a session is in-progress");
            return false;
        }

        Log.i(TAG, "ensureCallSessionNull: the last call session is invalid");
        if (incomingCall != null && incomingCall.equals(callSession.getCall())) {
            Log.i(TAG, "ensureCallSessionNull: reset last incoming call");
            incomingCall = null;
        }
        callSession = null;
        return true;
    }

    // Callers invoke this only when the callback was marked as canceled.
    private void tryCancelCall(UserCallLog log, ApiCallback callback) {
        // With a log, its status is set to 200 through a new call-log interactor, and the result
        // is only logged. The meet is left or ended in every case. The caller returns right after,
        // so the ApiCallback gets no result.
        Log.i(TAG, "tryCancelCall: cancel -> {}", callback);
        if (log != null) {
            Log.i(TAG, "tryCancelCall: update call status to CANCELED. calllog={}", log);
            InteractorFactory.getInstance().makeUserCallLogsInteractor().updateCallLog(log, 200, new Interactor.Callback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "tryCancelCall: errorCode={}, message={}", errorCode, errorMsg);
                }

                @Override
                public void onCompleted(Object object) {
                    Log.i(TAG, "tryCancelCall: completed");
                }
            });
        }
        // Runs whether or not a log exists, because the meet has already been started or joined by
        // the time any cancel check runs.
        LiveMeetManager.getInst().leaveOrEndMeet(null);
        if (callback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", callback);
            // Once the mark is removed, later checks for this callback read false, so a reused
            // callback object is not treated as canceled.
            canceledCallbacks.delete(callback.hashCode());
        }
    }
}
