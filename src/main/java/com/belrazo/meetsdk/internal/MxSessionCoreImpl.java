/*
 * Runs one live meeting session through a LiveSessionInteractor. It starts or joins a meet, then
 * on request creates one provider each for chat, VoIP audio, video, screen share and file
 * presenting. Interactor events are forwarded to the registered listeners and providers. The join,
 * mute, recording and quit methods call out to the interactor, the providers or raw JSON requests
 * sent through MxBinderSdk. The sessionValid flag, set from outside through setSessionValid, gates
 * most of those operations. quitSession, forceEndSession and cleanup tear the providers down, and
 * each live provider is also kept in mComponents so that reconnect events reach it.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.LiveSessionInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.FilePresentingProviderImpl;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProviderImpl;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.meetsdk.video.MxVideoProviderImp;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The constructor registers this object with its own interactor for component status, and passes
 * it to init for further listener roles. The session, roster and component callbacks further down
 * are how interactor events reach the app's listeners.
 */
public class MxSessionCoreImpl extends MxSession implements LiveSessionInteractor.OnComponentStartedListener, LiveSessionInteractor.OnLiveSessionEventListener,
        LiveSessionInteractor.OnSessionRosterEventsListener, MxSessionProvider {

    /**
     * Package-visible so that EndMeetCallback, RecordingStartCallback and RecordingUrlCallback log
     * under the same tag as this class.
     */
    static final String TAG = MxSessionCoreImpl.class.getSimpleName();

    /**
     * getVersion joins the three parts with dots.
     */
    private static final int BELRAZO_VERSION_MAJOR = 3;
    private static final int BELRAZO_VERSION_MINOR = 0;
    private static final int BELRAZO_VERSION_PATCH = 3;

    /**
     * Changed only by setSessionValid and by cleanup. While it is false, the join, mute, tag,
     * recording and quit methods fail with error 259, and the getters return empty lists, empty
     * strings, null or a stopped state instead.
     */
    private boolean sessionValid = false;
    /**
     * Set by joinSession before the start or join request is sent, and cleared by cleanup.
     */
    private MxSession.OnSessionEventListener mSessionEventListener;
    private MxSessionProvider.OnRosterRoleChangedListener mRosterRoleChangedListener;
    /**
     * Package-visible because EndMeetCallback reads it to report a failed end. cleanup clears it.
     */
    MxSessionProvider.OnLifeCycleEventListener mLifeCycleListener;
    private MxSessionProvider.MxSessionEventListener mMxSessionEventListener;
    private MxBinderSdk mSdk;
    private Context mContext;
    /**
     * Each provider field below that is non-null is also in this list: every join adds its
     * provider here, and every reset method removes it. The three reconnect handlers walk this
     * list, so only providers still in use receive those events.
     */
    private ArrayList<MxComponent> mComponents = new ArrayList<>();

    private ChatProviderImpl mChatProvider;
    private AudioProviderImpl mAudioProvider;
    private MxVideoProviderImp mVideoProvider;
    private MxScreenShareProviderImpl mSShareProvider;
    private FilePresentingProviderImpl mFilePresentingProvider;

    /**
     * Created in the constructor and set to null only by cleanup. Package-visible because
     * EndMeetCallback and RecordingStartCallback read it. Most getters check it for null and
     * return a default instead.
     */
    LiveSessionInteractor mLiveSession;

    /**
     * True from the leave or end request until its result arrives. It is written here and by
     * EndMeetCallback, and read through isEnding().
     */
    boolean mIsEnding;

    /**
     * The joinSession caller, stored only after the start or join request succeeds. The first
     * onSessionReady completes it with the session name and then clears it.
     */
    private ApiCallback<String> mSessionReadyCallback;

    /**
     * Set by quitSession and forceEndSession before they leave or end the meet. While it is true,
     * onSessionEnded skips its listeners, because those two paths report the end through their own
     * callbacks.
     */
    private boolean mIsQuitting = false;

    public MxSessionCoreImpl(Context context, final MxBinderSdk sdk, String sessionId) {
        Log.i(TAG, "MxSessionCoreImpl context=" + context);
        mContext = context;

        Log.w(TAG, "init sdk=" + sdk);
        mSdk = sdk;
        // The interactor is created and registered before any join, so that events arriving during
        // a later start or join already reach the callback methods of this class.
        mLiveSession = new LiveSessionInteractorImpl();
        mLiveSession.init(sdk, this, this);
        mLiveSession.setOnComponentStatusListener(this);
        mIsMeetInfoUpdated = false;
    }

    /**
     * Cleanup function for current class. Release all event listener and components here.
     */
    @Override
    public void cleanup() {
        // Order of teardown: the interactor is cleaned up and dropped first, then every provider
        // is reset, then the component list is emptied and the listeners and SDK are dropped.
        // After this call most getters return the defaults they use when there is no interactor.
        logByLevel(500,"cleanup");
        mIsEnding = false;
        sessionValid = false;
        if (mLiveSession != null) {
            mLiveSession.cleanup();
            mLiveSession = null;
        }
        Log.w(TAG, "clearComponentsBeforeFinish");
        postServerLog(TAG, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetVoipProvider();
        resetScreenShareProvider();
        resetFilePresentingProvider();
        mComponents.clear();
        mSessionEventListener = null;
        mLifeCycleListener = null;
        mSdk = null;
    }

    /**
     * Sends one DTMF digit through the audio provider. The outcome is only logged. When VoIP has
     * not been joined, nothing is sent and only a warning is logged.
     */
    public void sendDtmfCode(char code) {
        Log.i(TAG, "sendDtmfCode: code={}", code);
        if (mAudioProvider != null) {
            mAudioProvider.sendDTMF(code, new ApiCallback() {
                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "sendDTMF: error={}", error);
                }

                @Override
                public void onCompleted(Object o) {
                    Log.i(TAG, "sendDTMF: completed");
                }
            });
        } else {
            Log.w(TAG, "sendDtmfCode: audio provider is invalid");
        }
    }

    @Override
    public void joinSession(SessionConfig config, @NonNull ApiCallback<String> callback, @NonNull OnSessionEventListener listener) {
        Log.w(TAG, "joinSession with SessionConfig");

        // Wraps the public SessionConfig in the internal config type, so both overloads follow the
        // same start or join path below.
        MxSessionConfig mxSessionConfig = new MxSessionConfig(config);
        this.joinSession(mxSessionConfig, callback, listener);
    }

    @Override
    public void setSessionValid(boolean isValid) {
        sessionValid = isValid;
    }

    @Override
    public void joinSession(final MxSessionConfig config, final ApiCallback<String> callback, final OnSessionEventListener listener) {
        // An empty sessionId starts a new meet; any other value joins that session under
        // config.username. In both cases the interactor's success does not complete the caller.
        // The callback is stored instead, and onSessionReady completes it later.
        logByLevel(500,"joinSession config=" + config + " callback=" + callback);

        final MxSessionCoreImpl core = this;
        // Set before the request goes out, so session events that arrive while the start or join
        // is still pending reach the caller's listener.
        core.mSessionEventListener = listener;

        if (TextUtils.isEmpty(config.sessionId)) {

            // To start a new session
            Log.i(TAG, "joinSession(), start Meet");
            postServerLog(TAG, "Try to Start Meet");
            mLiveSession.startMeet(config, new Interactor.Callback() {
                @Override
                public void onCompleted(Object object) {
                    // The interactor's result is the session key. It is used here only in the log
                    // line below.
                    String sessionId = (String) object;

                    postServerLog(TAG, "Meet is started.");

                    // The interactor is checked again because cleanup may have set it to null
                    // before this asynchronous callback runs.
                    if (null != core.mLiveSession) {
                        SessionRoster myRoster = (SessionRoster) core.mLiveSession.getMyRoster();
                        if (null != myRoster) {
                            String timeZone  = myRoster.getTimeZone();
                            boolean isPre = myRoster.isPresenter();
                            boolean isHost = myRoster.isHost();
                            boolean isFlexible = core.mLiveSession.isFlexible();

                            // Builds one summary line for the server log: the time zone, the
                            // binder id and the flexible flag. A host or attendee label with the
                            // user's name follows, then the email and the presenter flag.
                            String userInfo = "TimeZone:" + timeZone;

                            String boardId = core.mLiveSession.getBinderId();
                            userInfo += " boardId=" + boardId + " isFlexible:" + isFlexible;

                            if (isHost) {
                                userInfo += "HostName:" + myRoster.getFirstName() + " " + myRoster.getLastName();
                            } else {
                                userInfo += "AttendeeName:" + myRoster.getFirstName() + " " + myRoster.getLastName();
                            }

                            postServerLog("[UserInfo]", userInfo + "Email:" + myRoster.getEmail() + "isPresenter:" + isPre);
                        }
                    }
                    // Stored only at this point, so a start that fails never leaves a pending
                    // callback for onSessionReady.
                    core.mSessionReadyCallback = callback;
                    logByLevel(500,"Session is started sessionKey=" + sessionId);
                    // Waiting for Session onSessionReady event
                }


                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A failure goes straight to the caller with the interactor's code and
                    // message. Nothing is stored, so onSessionReady will not also complete this
                    // caller.
                    if (null != callback) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                    } else {
                        Log.e(TAG, "Session failed to start code" + errorCode + " message=" + errorMessage);
                    }
                }
            });
        } else {

            // To join an existed session
            Log.i(TAG, "joinSession(), an existed session, sessionId=" + config.sessionId);
            postServerLog(TAG, "Try to Join Meet");

            // The join branch is handled like the start branch: on success it logs the same user
            // summary and stores the callback until onSessionReady.
            mLiveSession.joinMeet(config.sessionId, config.username, new Interactor.Callback() {
                @Override
                public void onCompleted(Object object) {
                    String sessionId = (String) object;

                    postServerLog(TAG, "Meet is joined.");

                    if (null != core.mLiveSession) {
                        SessionRoster myRoster = (SessionRoster) core.mLiveSession.getMyRoster();
                        if (null != myRoster) {
                            String timeZone  = myRoster.getTimeZone();
                            boolean isPre = myRoster.isPresenter();
                            boolean isHost = myRoster.isHost();
                            boolean isFlexible = core.mLiveSession.isFlexible();

                            String userInfo = "TimeZone:" + timeZone;

                            String boardId = core.mLiveSession.getBinderId();
                            userInfo += " boardId=" + boardId + " isFlexible:" + isFlexible;

                            if (isHost) {
                                userInfo += "HostName:" + myRoster.getFirstName() + " " + myRoster.getLastName();
                            } else {
                                userInfo += "AttendeeName:" + myRoster.getFirstName() + " " + myRoster.getLastName();
                            }

                            postServerLog("[UserInfo]", userInfo + "Email:" + myRoster.getEmail() + "isPresenter:" + isPre);
                        }
                    }
                    core.mSessionReadyCallback = callback;
                    logByLevel(500,"Session is joined sessionKey=" + sessionId);
                    // Waiting for Session onSessionReady event
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (null != callback) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                    } else {
                        Log.w(TAG, "joinMeet failed code=" + errorCode + " message=" + errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public void joinChat(final ChatProvider.OnChatEventListener listen, final ApiCallback<ChatProvider> callback) throws Exception {
        postServerLog(TAG, "joinChat mSessionValid=" + sessionValid);
        // The join methods must run off the main thread, checked by MxSessionManager; the mute,
        // tag, recording and quit methods require the main thread instead. A null callback or
        // listener throws, while an invalid session or an existing chat fails the callback with
        // error 259 or 1537.
        MxSessionManager.assertNonMainThread();
        if (null == callback || null == listen) {
            postServerLog(TAG, "joinChat Callback and listen can not be null while join component!");
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(TAG, "Join chat failed because of invalid session");
            return;
        }

        if (null != mChatProvider) {
            callback.onFailed(SessionErrorImp.getError(1537));
            logByLevel(200,"joinChat chat_already_in_progress");
            return;
        }
        logByLevel(500,"joinChat start");
        // The provider is set and listed before joinChat finishes. A second call made while the
        // first join is still pending is therefore rejected with 1537 instead of creating another
        // provider.
        mChatProvider = new ChatProviderImpl(mSdk, mLiveSession);
        mComponents.add(mChatProvider);
        // When the chat is left later, the provider is reset so that a new joinChat can succeed.
        mChatProvider.setChatLeftListener(new ChatProviderImpl.OnChatLeftListener() {
            @Override
            public void onChatLeft() {
                resetChatProvider();
            }
        });
        mChatProvider.joinChat(listen, new ApiCallback<Void>() {
            @Override
            public void onFailed(SessionError error) {
                // The provider is reset before the caller hears of the failure, so a retry made
                // from inside onFailed finds the field empty.
                resetChatProvider();
                callback.onFailed(error);
                logByLevel(200,"joinChat failed");
            }

            @Override
            public void onCompleted(Void aVoid) {
                // The caller's result is the provider itself, which it then uses for all chat
                // operations.
                callback.onCompleted(mChatProvider);
                logByLevel(500,"joinChat completed");
            }
        });
    }

    @Override
    public void joinAudioWithVoip(final boolean isMuted, final VoipProvider.OnVoipEventListener listen, final ApiCallback<VoipProvider> callback) throws Exception {
        postServerLog(TAG, "joinAudioWithVoip isMuted=" + isMuted);
        MxSessionManager.assertNonMainThread();
        if (null == callback || null == listen) {
            throw new Exception("Callback and listen can not be null while join component!");
        }


        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(TAG, "Join audio with voip failed because of invalid session");
            return;
        }
        if (null != mAudioProvider) {
            callback.onFailed(SessionErrorImp.getError(1026));
            return;
        }

        logByLevel(500,"joinAudioWithVoip start");
        mAudioProvider = new AudioProviderImpl(mContext);
        mComponents.add(mAudioProvider);
        // initWith gives the provider the SDK and the interactor before its listeners are attached
        // and joinVoip is called.
        mAudioProvider.initWith(mSdk, mLiveSession);
        mAudioProvider.setOnLeftListener(new MxVoipProvider.OnVoipLeftListener() {
            @Override
            public void onVoipLeft(VoipProvider provider) {
                postServerLog(TAG, "onVoipLeft");
                // The provider is reset before onRosterUpdate runs. updateVoipStatus therefore
                // finds no audio provider and sets the local user's audio status to null.
                resetVoipProvider();
                onRosterUpdate(getMyself());
            }
        });

        mAudioProvider.setOnRosterEventListener(new MxVoipProvider.OnVoipRosterEventListener() {
            @Override
            public void onVoipRostersUpdated(List<AudioRoster> rosterList) {
                // Roster events may arrive after cleanup has dropped the interactor; in that case
                // they are ignored.
                if (null == mLiveSession) {
                    return;
                }
                Iterator iterator = rosterList.iterator();

                // The outer loop runs only once. The inner loop handles each roster. If the
                // provider has been reset in the meantime, break leaves the inner loop and return
                // ends the handling of any remaining rosters.
                while (true) {
                    while (iterator.hasNext()) {
                        AudioRoster r = (AudioRoster) iterator.next();
                        // A roster with isMuted set becomes Mute, any other becomes Unmute. Only
                        // the local user's roster gets this value set directly.
                        Participant.VoipStatus newStatus = r.isMuted ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute;

                        SessionRoster roster = null;
                        if (mAudioProvider == null) {
                            break;
                        }
                        // The local user is recognised by the provider's own SSRC. Other users are
                        // found by their SSRC, and onRosterUpdate then sets their status from the
                        // provider through updateVoipStatus.
                        if (mAudioProvider.getSelfSSRC().longValue() == r.ssrc) {
                            roster = (SessionRoster) mLiveSession.getMyRoster();
                            roster.updateAudioComponentStatus(newStatus);
                        } else {
                            roster = (SessionRoster) mLiveSession.getParticipantBySSRC(r.ssrc);
                        }

                        if (roster != null) {
                            onRosterUpdate(roster);
                            postServerLog(TAG, "onVoipRostersUpdated roster=" + roster);
                        } else {
                            // An SSRC that matches no participant is logged and skipped. The loop
                            // then goes on with the next roster.
                            postServerLog(TAG, "onVoipRostersUpdated: cannot find the user by " + r.ssrc);
                        }
                    }

                    return;
                }
            }

            @Override
            public void onVoipRostersLeft(List<AudioRoster> rosterList) {
                // Handled like the update event above. Here the local user's status is cleared to
                // null, and an SSRC with no matching participant is skipped without a log.
                postServerLog(TAG, "onVoipRostersLeft roster=");

                if (null == mLiveSession) {
                    return;
                }

                Iterator iterator = rosterList.iterator();

                while (true) {
                    while (iterator.hasNext()) {
                        AudioRoster r = (AudioRoster) iterator.next();
                        SessionRoster roster = null;
                        Log.d(TAG, "mAudioProvider==" + mAudioProvider);
                        if (mAudioProvider == null) {
                            break;
                        }

                        if (mAudioProvider.getSelfSSRC().longValue() == r.ssrc) {
                            roster = (SessionRoster) mLiveSession.getMyRoster();
                            roster.updateAudioComponentStatus(null);
                        } else {
                            roster = (SessionRoster) mLiveSession.getParticipantBySSRC(r.ssrc);
                        }

                        if (roster != null) {
                            onRosterUpdate(roster);

                            postServerLog(TAG, "onVoipRostersLeft roster=" + roster);
                        }
                    }

                    return;
                }
            }
        });
        // isMuted is the only field this method sets on the VoIP config.
        MxVoipProvider.VoipConfig config = new MxVoipProvider.VoipConfig();
        config.isMuted = isMuted;
        mAudioProvider.joinVoip(config, listen, new ApiCallback<Void>() {
            @Override
            public void onFailed(SessionError error) {
                // The provider is reset before the failure is reported, so mAudioProvider is null
                // again and joinAudioWithVoip can be retried.
                resetVoipProvider();
                callback.onFailed(error);
                logByLevel(200,"Join audio failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }

            @Override
            public void onCompleted(Void aVoid) {
                // The local roster is refreshed before the caller completes, so listeners see the
                // audio status that updateVoipStatus reads from the new provider.
                if (null != mLiveSession) {
                    SessionRoster roster = (SessionRoster) mLiveSession.getMyRoster();
                    Participant.VoipStatus status = isMuted ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute;
                    onRosterUpdate(roster);
                }
                callback.onCompleted(mAudioProvider);
                logByLevel(500,"Join audio with voip successfully");
            }
        });
    }

    @Override
    public void joinVideo(final VideoProvider.OnVideoEventListener listen, final ApiCallback<VideoProvider> callback) throws Exception {
        postServerLog(TAG, "joinAudioWithVoip mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (null == callback || null == listen) {
            throw new Exception("Callback and listen can not be null while join component!");
        }


        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(TAG, "Join video failed because of invalid session");
            return;
        }
        if (null != mVideoProvider) {
            callback.onFailed(SessionErrorImp.getError(1282));
            return;
        }
        logByLevel(500,"joinVideo start");
        mVideoProvider = new MxVideoProviderImp(mContext);
        mComponents.add(mVideoProvider);
        mVideoProvider.initWith(mSdk, mLiveSession);
        mVideoProvider.setOnLeftListener(new MxVideoProvider.OnVideoLeftListener() {
            @Override
            public void onVideoLeft(@NonNull VideoProvider provider) {
                postServerLog(TAG, "onVideoLeft");
                resetVideoProvider();
            }
        });

        mVideoProvider.joinVideo(listen, new ApiCallback<Void>() {

            @Override
            public void onFailed(SessionError error) {
                resetVideoProvider();
                callback.onFailed(error);
                logByLevel(200,"Failed to joinVideo and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }

            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(mVideoProvider);
                logByLevel(500,"joinVideo successfully");
            }
        });
    }

    @Override
    public void startScreenShare(final ScreenShareProvider.OnScreenShareEventListener listen, final ApiCallback<ScreenShareProvider> callback) throws Exception {
        postServerLog(TAG, "startScreenShare mSessionValid=" + sessionValid);

        MxSessionManager.assertNonMainThread();
        if (null == callback || null == listen) {
            throw new Exception("Callback and listen can not be null while start component!");
        }


        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(TAG, "Start screen share failed because of invalid session");
            return;
        }
        if (null != mSShareProvider) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }

        postServerLog(TAG, "startScreenShare create Provider");
        mSShareProvider = new MxScreenShareProviderImpl(mContext, mSdk, mLiveSession);
        mComponents.add(mSShareProvider);
        mSShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        // init is called after the stop listener is attached and before startScreenShare.
        mSShareProvider.init();
        mSShareProvider.startScreenShare(listen, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(mSShareProvider);
                postServerLog(TAG, "Start screen share successfully");
                Log.i(TAG, "StartScreenShare successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(TAG, "Failed to start screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                Log.e(TAG, "Failed to start screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }
        });
    }

    @Override
    public void joinScreenShare(final ScreenShareProvider.OnScreenShareEventListener listen, final ApiCallback<ScreenShareProvider> callback) throws Exception {
        postServerLog(TAG, "joinScreenShare mSessionValid=" + sessionValid);

        MxSessionManager.assertNonMainThread();
        if (null == callback || null == listen) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(TAG, "Join screen share failed because of invalid session");
            return;
        }
        if (null != mSShareProvider) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }

        postServerLog(TAG, "joinScreenShare create Provider");
        mSShareProvider = new MxScreenShareProviderImpl(mContext, mSdk, mLiveSession);
        mComponents.add(mSShareProvider);
        mSShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        mSShareProvider.init();
        mSShareProvider.joinScreenShare(listen, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(mSShareProvider);
                postServerLog(TAG, "Join screen share successfully");
                Log.i(TAG, "JoinScreenShare successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(TAG, "Failed to join screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                Log.e(TAG, "Failed to join screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }
        });
    }

    @Override
    public void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listen, final ApiCallback<FilePresentingProvider> callback) throws Exception {
        postServerLog(TAG, "joinFilePresenting mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        Log.i(TAG, "joinFilePresenting listener=" + listen);
        if (null == callback || null == listen) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(TAG, "Join file presenting failed because of invalid session");
            return;
        }

        if (null != mFilePresentingProvider) {
            callback.onFailed(SessionErrorImp.getError(769));
            return;
        }

        mFilePresentingProvider = new FilePresentingProviderImpl(mContext, mSdk, mLiveSession);
        mComponents.add(mFilePresentingProvider);
        mFilePresentingProvider.setLifecycleListener(new MxFilePresentingProvider.OnLifecycleEventListener() {
            @Override
            public void onFilePresentingStopped() {
                Log.w(TAG, "onFilePresentingStopped");
                resetFilePresentingProvider();
            }

        });
        mFilePresentingProvider.init();
        mFilePresentingProvider.joinShare(listen, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(mFilePresentingProvider);
                Log.i(TAG, "JoinFilePresenting successfully");
                postServerLog(TAG, "JoinFilePresenting successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetFilePresentingProvider();
                callback.onFailed(error);
                postServerLog(TAG, "Failed to join File presenting and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                Log.e(TAG, "Failed to join File presenting and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }
        });
    }

    @Override
    public void mutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        if (checkMainThread("Mute peers failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "Mute peers failed because of invalid session");
            return;
        }

        if (participants == null || participants.size() == 0) {
            Log.e(TAG, "Mute peers failed because of participant list is empty");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }
        if (mAudioProvider != null) {
            Log.d(TAG, "mutePeers going through Audio Server");
            // One-element arrays let the anonymous callbacks share counters across the batch.
            // pending starts at the list size and failed starts at false.
            final int[] pending = {participants.size()};
            final boolean[] failed = {false};
            for (final Participant ru : participants) {
                postServerLog(TAG, "mutePeers going through Audio Server p=" + ru);
                mAudioProvider.mutePeer(ru.getParticipantId(), peerBatchCallback(pending, failed, callback, null));
            }
            // Returns here, so the server request below is sent only when VoIP has not been
            // joined.
            return;
        }

        // The request targets the interactor's binder id and gets a fresh random request id.
        JsonRequest jsonRequest = new JsonRequest("MUTE_V2");
        jsonRequest.setObjectId(mLiveSession.getBinderId());
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        List<String> rosterIds = new ArrayList<>();
        for (Participant participant : participants) {
            // Each participant has to be a SessionRoster here, or the cast throws
            // ClassCastException.
            SessionRoster roster = (SessionRoster)participant;
            rosterIds.add(roster.getId());
        }
        jsonRequest.addDataItem("roster_ids", rosterIds);
        mSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Responses that are neither successful nor done are ignored. Only a done response
                // without success fails the caller, using the server's error code and description.
                if (response.isRequestSuccess()) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    } else {
                        Log.i(TAG, "Mute peers successfully");
                    }
                } else if (response.isRequestDone()) {
                    if (null != callback) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    } else {
                        Log.e(TAG, "Failed to mute peers and error code is" + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * The callback for one peer of a mutePeers/unmutePeers batch. pending and failed are shared by
     * the whole batch: the first failure reaches the caller once, and the caller completes once,
     * after every peer has completed without a failure. A non-null completedLog is logged on each
     * peer's completion.
     */
    private static ApiCallback<Boolean> peerBatchCallback(final int[] pending, final boolean[] failed,
                                                          final ApiCallback<Void> callback, final String completedLog) {
        return new ApiCallback<Boolean>() {
            @Override
            public void onFailed(SessionError error) {
                // Only the first failure of a batch reaches the caller; any later failures are
                // dropped.
                if (!failed[0]) {
                    failed[0] = true;
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                }
            }

            @Override
            public void onCompleted(Boolean aVoid) {
                if (null != completedLog) {
                    Log.i(TAG, completedLog);
                }
                // For example, with three peers pending goes 3, 2, 1, 0, and the caller completes
                // on the third completion. If a peer has already failed, the count still goes
                // down, but completion is never sent.
                if (--pending[0] == 0 && !failed[0] && null != callback) {
                    callback.onCompleted(null);
                }
            }
        };
    }

    @Override
    public void unmutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        if (checkMainThread("unmute peers failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "unmute peers failed because of invalid session");
            return;
        }

        if (participants == null || participants.size() == 0) {
            Log.e(TAG, "Unmute peers failed because of invalid participant list");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }
        if (mAudioProvider != null) {
            final int[] pending = {participants.size()};
            final boolean[] failed = {false};
            for (final Participant ru : participants) {
                postServerLog(TAG, "unmutePeer going through Audio Server p=" + ru);
                mAudioProvider.unmutePeer(ru.getParticipantId(), peerBatchCallback(pending, failed, callback, "unmutePeers onCompleted"));
            }
            return;
        }

        JsonRequest jsonRequest = new JsonRequest("UNMUTE_V2");
        jsonRequest.setObjectId(mLiveSession.getBinderId());
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        List<String> rosterIds = new ArrayList<>();
        for (Participant participant : participants) {
            SessionRoster roster = (SessionRoster)participant;
            rosterIds.add(roster.getId());
        }
        jsonRequest.addDataItem("roster_ids", rosterIds);
        mSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Handled like the MUTE_V2 response in mutePeers.
                if (response.isRequestSuccess()) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    } else {
                        Log.i(TAG, "unmutePeers successfully");
                    }
                } else if (response.isRequestDone()) {
                    if (null != callback) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    } else {
                        Log.e(TAG, "Failed to unmute peers and error code is " + response.getErrorCode() +", error message is " + response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void muteAllPeers(final ApiCallback<Void> callback) {
        if (checkMainThread("mute all peers failed because of not in main thread", callback)) {
            return;
        }

        Log.i(TAG, "muteOthers()");
        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "Mute all failed because of invalid session");
            return;
        }

        if (mAudioProvider != null) {
            postServerLog(TAG, "muteAllPeers going through Audio Server ");
            mAudioProvider.muteAll(new ApiCallback<Boolean>() {
                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "muteAllPeers, fail to muteAllPeers...");
                    postServerLog(TAG, "muteAllPeers going through Audio Server error=" + error);
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                }

                @Override
                public void onCompleted(Boolean aVoid) {
                    Log.i(TAG, "muteAllPeers successfully!");
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }
            });
            return;
        }

        postServerLog(TAG, "muteAllPeers going through BIZ Server ");
        JsonRequest jsonRequest = new JsonRequest("MUTE_ALL_V2");
        jsonRequest.setObjectId(mLiveSession.getBinderId());
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        mSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    } else {
                        Log.i(TAG, "muteAllPeers successfully");
                    }
                    postServerLog(TAG, "muteAllPeers successfully going through BIZ Server ");
                } else if (response.isRequestDone()) {
                    Log.e(TAG, "onResponse, fail to muteAllPeers...");
                    postServerLog(TAG, "muteAllPeers going through BIZ Server error=" + response.getErrorCode());
                    if (null != callback) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    } else {
                        Log.e(TAG, "Failed to mute all peers and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setParticipantTag(Participant participant, int tag, final ApiCallback<Void> callback) {
        if (checkMainThread("setParticipantTag failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "set participant tag failed because of invalid session");
            return;
        }

        if (participant == null) {
            Log.e(TAG, "set participant tag failed because of null participant");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        JsonRequest jsonRequest = new JsonRequest("ROSTER_SET_TAG");
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        // The participant has to be a SessionRoster. Its object id and its id address the request.
        SessionRoster roster = (SessionRoster) participant;
        jsonRequest.setObjectId(roster.getObjectId());
        jsonRequest.setItemId(roster.getId());
        jsonRequest.addDataItem("tag", String.valueOf(tag));

        mSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
            }
        });
    }

    @Override
    public void startRecording(final ApiCallback<String> callback) {
        postServerLog(TAG, "startRecording mSessionValid=" + sessionValid);
        if (!MxSessionManager.isInMainThread()) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(5));
            }
            Log.e(TAG, "startRecording failed not in main thread");
            return;
        }

        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "Start recording failed because of invalid session");
            return;
        }

        Log.w(TAG, "startRecording callback=" + callback);
        MxRecordingStatus state = MxRecordingStatus.valueOf(mLiveSession.getRecordingState());
        // Recording can only start from STOPPED. Any other current state, such as PAUSED, fails
        // with error 1793 and sends nothing.
        if (state != MxRecordingStatus.STOPPED) {
            if(null != callback) {
                callback.onFailed(SessionErrorImp.getError(1793));
            }
            return;
        }
        // RecordingStartCallback wraps the caller, so success goes on to fetch the recording URL,
        // and that URL becomes the caller's result.
        setRecordingState(MxRecordingStatus.STARTED, new RecordingStartCallback(this, callback));
    }

    @Override
    public void pauseRecording(final ApiCallback<Void> callback) {
        postServerLog(TAG, "pauseRecording mSessionValid=" + sessionValid);
        if (checkMainThread("pauseRecording failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "Pause recording failed because of invalid session");
            return;
        }

        Log.w(TAG, "pauseRecording callback=" + callback);

        setRecordingState(MxRecordingStatus.PAUSED, callback);
    }

    @Override
    public void resumeRecording(final ApiCallback<Void> callback) {
        postServerLog(TAG, "resumeRecording mSessionValid=" + sessionValid);
        if (checkMainThread("resumeRecording failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "Resume recording failed because of invalid session");
            return;
        }

        Log.w(TAG, "resumeRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.RESUMED, callback);
    }

    /**
     * Sends STOPPED with the same main-thread and session checks as pauseRecording.
     */
    public void stopRecording(final ApiCallback<Void> callback) {
        postServerLog(TAG, "stopRecording mSessionValid=" + sessionValid);
        if (checkMainThread("stopRecording failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "Stop recording failed because of invalid session");
            return;
        }

        Log.w(TAG, "stopRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.STOPPED, callback);
    }

    /**
     * Sends SET_RECORDING_STATE with state.value() for the session's binder. A done response
     * without success is reported as error 1795 carrying the server's description, not the
     * server's own code.
     */
    private void setRecordingState(final MxRecordingStatus state, final ApiCallback<Void> callback) {
        JsonRequest jsonRequest = new JsonRequest("SET_RECORDING_STATE");
        jsonRequest.setObjectId(mLiveSession.getBinderId());
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.addDataItem("state", state.value());
        mSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {

                if (response.isRequestSuccess()) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (response.isRequestDone()) {
                    postServerLog(TAG, "setRecordingState failed with response=" + response);
                    Log.e(TAG, "Failed to set recording status and error code is " + response.getErrorCode() +  ", error message is " + response.getErrorDescription());
                    if (null != callback) {
                        callback.onFailed(SessionErrorImp.getError(1795, response.getErrorDescription()));
                    } else
                        Log.e(TAG, "setRecordingState failed. response=" + response);
                }
            }
        });
    }

    @Override
    public void quitSession(final ApiCallback<Void> callback) {
        if (checkMainThread("quitSession failed because of not in main thread", callback)) {
            return;
        }
        postServerLog(TAG, "quitSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "Quit session failed because of invalid session");
            return;
        }

        Log.w(TAG, "quitSession callback=" + callback);
        postServerLog(TAG, "quitComponents");
        if (null != mChatProvider) {
            mChatProvider.quitChat(null);
            mChatProvider = null;
        }

        if (null != mAudioProvider) {
            mAudioProvider.quitVoip(null);
            mAudioProvider = null;
        }

        if (null != mVideoProvider) {
            mVideoProvider.quitVideo(null);
            mVideoProvider = null;
        }

        if (null != mSShareProvider) {
            mSShareProvider.quitShare(null);
            mSShareProvider = null;
        }

        if (null != mFilePresentingProvider) {
            mFilePresentingProvider.quitShare(null);
            mFilePresentingProvider = null;
        }
        // The providers were quit above rather than reset, so the component list is emptied here
        // directly.
        mComponents.clear();
        mChatProvider = null;
        mAudioProvider = null;
        mVideoProvider = null;
        mSShareProvider = null;
        mFilePresentingProvider = null;
        if (mLiveSession != null) {
            postServerLog(TAG, "quitSession callback=" + callback);
            // Both flags are set before leaveMeet. mIsQuitting keeps onSessionEnded from notifying
            // the listeners again, and mIsEnding keeps isEnding() true until the result arrives.
            mIsQuitting = true;
            mIsEnding = true;
            Log.i(TAG, "quitSession: mIsEnding={}", mIsEnding);
            mLiveSession.leaveMeet(new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    Log.i(TAG, "leaveMeet: completed");
                    mIsEnding = false;
                    notifySessionEnded(callback);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + message);
                    mIsEnding = false;

                    if (mLifeCycleListener != null) {
                        // Error 3000 with the interactor still present is reported as a failed
                        // end, with a GhostSession built from the current time and the session
                        // key. Any other error is reported to the lifecycle listener as a normal
                        // end.
                        if (null != mLiveSession && errorCode == 3000) {
                            GhostSession session = new GhostSession(false, System.currentTimeMillis(), mLiveSession.getSessionKey());
                            mLifeCycleListener.onSessionEndFailed(session, errorCode, message);
                        } else {
                            mLifeCycleListener.onSessionEnded();
                        }
                    }

                    // The caller is completed on this error path as well, so quitSession reports
                    // failure only from the main-thread and session checks.
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }
            });
        } else {
            notifySessionEnded(callback);
            Log.w(TAG, "quitSession, session isn't in progress, don't leave session!");
        }
    }

    /**
     * Shared ending of quitSession, forceEndSession and EndMeetCallback: the lifecycle listener is
     * told first, then the caller completes.
     */
    void notifySessionEnded(final ApiCallback<Void> callback) {
        if (null != mLifeCycleListener) {
            mLifeCycleListener.onSessionEnded();
        }
        if (null != callback) {
            callback.onCompleted(null);
        }
    }

    /**
     * End video session
     */
    @Override
    public void forceEndSession(@NonNull final ApiCallback<Void> callback) {
        if(checkMainThread("forceEndSession failed because of not in main thread", callback))
            return;
        postServerLog(TAG, "forceEndSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(TAG, "Force end session failed because of invalid session");
            return;
        }
        Log.i(TAG, "forceEndSession start");

        // Unlike quitSession, this leaves the providers in place. EndMeetCallback handles the
        // result of endMeet.
        if (mLiveSession != null) {
            postServerLog(TAG, "endSession callback=" + callback);
            mIsQuitting = true;
            mIsEnding = true;
            Log.i(TAG, "endSession: mIsEnding={}", mIsEnding);

            mLiveSession.endMeet(new EndMeetCallback(this, callback));
        } else {
            notifySessionEnded(callback);
            Log.w(TAG, "endSession, session isn't in progress!");
        }
    }

    @Override
    public String getVersion() {
        // With the constants above this returns "3.0.3".
        return String.format("%d.%d.%d", BELRAZO_VERSION_MAJOR, BELRAZO_VERSION_MINOR, BELRAZO_VERSION_PATCH);
    }

    /**
     * Get session's topic
     */
    @Override
    public String getSessionTopic() {
        // Returns an empty topic rather than null when the interactor is gone.
        if (mLiveSession != null) {
            return mLiveSession.getSessionTopic();
        } else {
            return "";
        }
    }

    /**
     * Set life cycle event listener.
     */
    @Override
    public void setOnLifeCycleEventListener(OnLifeCycleEventListener listener) {
        mLifeCycleListener = listener;
    }

    @Override
    public void setOnRosterRoleChangedListener(OnRosterRoleChangedListener listener) {
        this.mRosterRoleChangedListener = listener;
    }

    @Override
    public void setMxSessionEventListener(MxSessionEventListener listener) {
        this.mMxSessionEventListener = listener;
    }

    @Override
    public String getSessionId() {
        // Returns an empty string for an invalid session, but null when the interactor is gone.
        if (!sessionValid) {
            Log.e(TAG, "Get Session Id failed because of invalid session");
            return "";
        }
        if(null != mLiveSession)
            return mLiveSession.getSessionKey();
        else
            return null;
    }

    /**
     * Get all participants in Session.
     */
    @Override
    public List<Participant> getParticipants() {
        // Returns null off the main thread, an empty list for an invalid session, and null when
        // the interactor is gone.
        if(checkMainThread("forceEndSession failed because of not in main thread", null))
            return null;
        if (!sessionValid) {
            Log.e(TAG, "Get participants failed because of invalid session");
            return new ArrayList<Participant>();
        }
        if(null != mLiveSession)
            return mLiveSession.getParticipants();
        else
            return null;
    }

    /**
     * If audio conference is ready.
     */
    @Override
    public boolean isAudioConfReady() {
        if(null != mLiveSession)
            return mLiveSession.isAudioConfReady();
        return false;
    }

    /**
     * If video conference is ready.
     */
    @Override
    public boolean isVideoConfReady() {
        if(null != mLiveSession)
            return mLiveSession.isVideoConfReady();
        return false;
    }

    /**
     * If screen share service is ready.
     */
    @Override
    public boolean isScreenShareConfReady() {
        if(null != mLiveSession)
           return mLiveSession.isScreenShareConfReady();
        return false;
    }

    /**
     * Get current user's entity
     */
    @Override
    public Participant getMyself() {
        // Returns null for an invalid session and when the interactor is gone.
        if (!sessionValid) {
            Log.e(TAG, "Get myself failed because of invalid session");
            return null;
        }
        if(null == mLiveSession)
            return null;
        else
            return mLiveSession.getMyRoster();
    }

    public Participant getHostRoster() {
        if (!sessionValid) {
            Log.e(TAG, "Get host roster failed because of invalid session");
            return null;
        }
        if(null == mLiveSession)
            return null;
        else
            return mLiveSession.getHostRoster();
    }

    /**
     * Check if component is started.
     *
     * @param type Component type.
     */
    @Override
    public boolean isComponentStarted(ComponentType type) {
        // The started state comes from the interactor, not from the provider fields of this class.
        // A type not listed in the switch returns false.
        if (!sessionValid) {
            Log.e(TAG, "Get component status because of invalid session");
            return false;
        }
        if(null == mLiveSession)
            return false;
        boolean started = false;
        switch (type) {
            case Audio:
                started = mLiveSession.isAudioStarted();
                break;
            case Video:
                started = mLiveSession.isVideoStarted();
                break;
            case ScreenShare:
                started = mLiveSession.isScreenShareStarted();
                break;
            case FilePresenting:
                started = mLiveSession.isFileShareStarted();
                break;
            case Chat:
                started = mLiveSession.isChatStarted();
                break;
            default:
                break;
        }

        postServerLog(TAG, "isComponentStarted type=" + type + "， isStarted=" + started);
        return started;
    }

    @Override
    public RecordingStatus getRecordingStatus() {
        if (!sessionValid) {
            Log.e(TAG, "Get recording status failed because of invalid session");
            return RecordingStatus.None;
        }
        if (null == mLiveSession)
            return RecordingStatus.None;
        // Mapped through toRecordingStatus, so STOPPED and unknown states become None.
        return toRecordingStatus(mLiveSession.getRecordingState());
    }

    @Override
    public MxRecordingStatus getMxRecordingStatus() {
        if (!sessionValid) {
            Log.e(TAG, "Get recording status failed because of invalid session");
            return MxRecordingStatus.STOPPED;
        }
        // STOPPED is also the answer for an invalid session or a missing interactor.
        if (null == mLiveSession)
            return MxRecordingStatus.STOPPED;
        return MxRecordingStatus.valueOf(mLiveSession.getRecordingState());
    }

    @Override
    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        postServerLog(TAG, "getTelephonyCallinNumbers mSessionValid=" + sessionValid);
        if (!sessionValid) {
            Log.e(TAG, "Get phone number info failed because of invalid session");
            return new ArrayList<>();
        }
        List<PhoneNumberInfo> phoneNumbers = new ArrayList<>();
        if (null == mLiveSession) {
            Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            return phoneNumbers;
        }
        // The telephone_numbers property is read as a JSON array whose first element lists the
        // numbers and whose second lists the locations, paired by index.
        String jsonStringPhoneNumbers = mSdk.getPropertyStringValue(mLiveSession.getBinderId(), null, "telephone_numbers");

        Log.i(TAG, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
        postServerLog(TAG, "getTelephonyCallinNumbers jsonStringPhoneNumbers=" + jsonStringPhoneNumbers);
        // For example, [[n1,n2],[l1,l2]] gives two entries, (n1,l1) and (n2,l2). Arrays of
        // different lengths, or an outer array with fewer than two elements, give an empty list.
        if (jsonStringPhoneNumbers.length() > 0) {
            try {
                JSONArray ja = new JSONArray(jsonStringPhoneNumbers);
                if (ja.length() > 1) {
                    JSONArray jaNumbers = (JSONArray) ja.get(0);
                    JSONArray jaLocations = (JSONArray) ja.get(1);
                    if (jaNumbers.length() == jaLocations.length()) {
                        PhoneNumberInfo numberInfo;
                        for (int i = 0; i < jaNumbers.length(); i++) {
                            numberInfo = new PhoneNumberInfo();
                            numberInfo.number = jaNumbers.getString(i);
                            numberInfo.location = jaLocations.getString(i);
                            phoneNumbers.add(numberInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            }
        }
        return phoneNumbers;
    }

    /**
     * Each reset method removes its provider from mComponents, calls its cleanup and sets the
     * field to null. When the field is already null, the call does nothing.
     */
    private void resetVoipProvider() {
        Log.w(TAG,"resetVoipProvider mAudioProvider=" + mAudioProvider);
        postServerLog(TAG, "resetVoipProvider mAudioProvider=" + mAudioProvider);
        if (null != mAudioProvider) {
            mComponents.remove(mAudioProvider);
            mAudioProvider.cleanup();
            mAudioProvider = null;
        }
    }

    private void resetChatProvider() {
        if (null != mChatProvider) {
            mComponents.remove(mChatProvider);
            mChatProvider.cleanup();
            mChatProvider = null;
        }
    }

    private void resetVideoProvider() {
        Log.i(TAG, "resetVideoProvider mVideoProvider=" + mVideoProvider);
        if (null != mVideoProvider) {
            mComponents.remove(mVideoProvider);
            mVideoProvider.cleanup();
            mVideoProvider = null;
        }
    }

    private void resetScreenShareProvider() {
        Log.i(TAG, "resetScreenShareProvider mSShareProvider=" + mSShareProvider);
        if (null != mSShareProvider) {
            mComponents.remove(mSShareProvider);
            mSShareProvider.cleanup();
            mSShareProvider = null;
        }
    }

    private void resetFilePresentingProvider() {
        Log.i(TAG, "resetFileShareProvider mFilePresentingProvider=" + mFilePresentingProvider);
        if (null != mFilePresentingProvider) {
            mComponents.remove(mFilePresentingProvider);
            mFilePresentingProvider.cleanup();
            mFilePresentingProvider = null;
        }
    }

    /**
     * Returns null unless screen share was started or joined and has not been reset since.
     */
    public MxScreenShareProviderImpl getScreenShareProvider() {
        Log.i(TAG, "getScreenShareProvider mSShareProvider=" + mSShareProvider);
        return mSShareProvider;
    }

    public FilePresentingProviderImpl getFilePresentingProvider() {
        return mFilePresentingProvider;
    }

    @Override
    public boolean isFilePresenting() {
        if (null != mLiveSession) {
            return mLiveSession.isFileShareStarted();
        }
        return false;
    }

    @Override
    public boolean isScreenSharing() {
        if (null != mLiveSession) {
            return mLiveSession.isScreenShareStarted();
        }
        return false;
    }

    /**
     * A single page counts only if it is not a screen-share page. One ordinary page gives true,
     * one screen-share page false, two or more pages true, and no pages false.
     */
    @Override
    public boolean hasFilesToSave() {
        if (null == mLiveSession) {
            return false;
        }

        if (mLiveSession.getAllPages().size() == 1) {
            return !((BinderPage) mLiveSession.getAllPages().get(0)).isScreenShare();
        } else if (mLiveSession.getAllPages().size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Like getAllFiles, getBinderObject and getUserBinder, this returns null rather than an empty
     * value when the interactor is gone.
     */
    @Override
    public List<EntityBase> getAllPages() {
        if (null != mLiveSession) {
            return mLiveSession.getAllPages();
        }
        return null;
    }

    @Override
    public List<BinderFile> getAllFiles() {
        if (null != mLiveSession) {
            return mLiveSession.getAllFiles();
        }
        return null;
    }

    @Override
    public BinderObject getBinderObject() {
        if (null != mLiveSession) {
            return mLiveSession.getBinderObject();
        }
        return null;
    }

    @Override
    public UserBinder getUserBinder() {
        if (null != mLiveSession) {
            return mLiveSession.getUserBinder();
        }
        return null;
    }

    /**
     * Notification of session time counting.
     */
    @Override
    public void onSessionTimeElapsed(final long timeInSeconds) {
        // Passes the elapsed seconds on only when a session event listener has been set.
        postServerLog(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
        if (mMxSessionEventListener != null)
            mMxSessionEventListener.onSessionTimeElapsed(this, timeInSeconds);
    }

    /**
     * Set to false in the constructor and to true after the first onSessionUpToDate. Nothing in
     * this class sets it back, so later onSessionUpdated calls only log.
     */
    private boolean mIsMeetInfoUpdated;

    @Override
    public void onSessionUpdated() {
        postServerLog(TAG, "onSessionUpdated mIsMeetInfoUpdated=" + mIsMeetInfoUpdated);
        Log.w(TAG, "onSessionUpdated");
        // If no listener has been set yet, the flag stays false, so the first update after a
        // listener is set is still delivered.
        if (null != mMxSessionEventListener && !mIsMeetInfoUpdated) {
            mMxSessionEventListener.onSessionUpToDate(this);
            mIsMeetInfoUpdated = true;
        }
    }

    @Override
    public void onSessionEnded() {
        Log.w(TAG, "onSessionEnded");
        postServerLog(TAG, "onSessionEnded ");
        // Skipped after quitSession or forceEndSession, whose own callbacks already report the
        // end.
        if(!mIsQuitting) {
            if (null != mSessionEventListener)
                mSessionEventListener.onSessionEnded(this);
            if (null != mLifeCycleListener)
                mLifeCycleListener.onSessionEnded();
        }
    }


    @Override
    public void onSessionLockStateChange() {
        if (null != mSessionEventListener)
            mSessionEventListener.onSessionLockStateChange(mLiveSession.isMeetLocked());
    }

    @Override
    public void onSessionReady(String qName) {
        // Completes the pending joinSession callback with qName and clears it, so a repeated ready
        // event does nothing. With no pending callback the event is ignored.
        if (null != mSessionReadyCallback) {
            mSessionReadyCallback.onCompleted(qName);
            mSessionReadyCallback = null;
        }
    }

    @Override
    public void onSessionExpired() {
        Log.w(TAG, "onSessionExpired");
        postServerLog(TAG, "onSessionExpired ");
        if (null != mMxSessionEventListener) {
            mMxSessionEventListener.onSessionExpired(this);
        }

    }

    @Override
    public void onSessionDisconnected() {
        postServerLog(TAG, "onSessionDisconnected ");
        if (null != mSessionEventListener)
            mSessionEventListener.onSessionStartReconnecting(this);

        // After the session listener, every listed provider is told about the disconnect. The two
        // handlers below do the same for reconnect and timeout.
        for (MxComponent mxComponent : mComponents) {
            mxComponent.onSessionReconnecting();
        }
    }

    @Override
    public void onSessionReconnected() {
        postServerLog(TAG, "onSessionReconnected ");
        if (null != mSessionEventListener)
            mSessionEventListener.onSessionReconnected(this);

        for (MxComponent mxComponent : mComponents) {
            mxComponent.onSessionReconnected();
        }
    }

    @Override
    public void onSessionReconnectingTimeout() {
        postServerLog(TAG, "onSessionReconnectingTimeout ");
        if (null != mSessionEventListener)
            mSessionEventListener.onSessionReconnectTimeout(this);

        for (MxComponent mxComponent : mComponents) {
            mxComponent.onSessionReconnectingTimeout();
        }

        // A reconnect timeout is also reported to the lifecycle listener as the end of the
        // session.
        if (null != mLifeCycleListener) {
            mLifeCycleListener.onSessionEnded();
        }
    }

    @Override
    public void onSessionRecordStateChanged(int state) {
        postServerLog(TAG, "onSessionRecordStateChanged state=" + state);
        if (null != mSessionEventListener) {
            mSessionEventListener.onRecordingStatusChanged(this, toRecordingStatus(state));
        }
    }

    /**
     * STARTED and RESUMED both map to Started, PAUSED maps to Paused, and STOPPED or any other
     * state maps to None.
     */
    private static RecordingStatus toRecordingStatus(int state) {
        if (MxRecordingStatus.valueOf(state) == MxRecordingStatus.STOPPED) {
            return RecordingStatus.None;
        } else if ( MxRecordingStatus.valueOf(state) == MxRecordingStatus.RESUMED ||  MxRecordingStatus.valueOf(state) == MxRecordingStatus.STARTED) {
            return RecordingStatus.Started;
        } else if (MxRecordingStatus.valueOf(state) == MxRecordingStatus.PAUSED) {
            return RecordingStatus.Paused;
        } else {
            return RecordingStatus.None;
        }
    }


    @Override
    public void onComponentStarted(MxSession.ComponentType type) {
        // Notify only for components that this session has not joined itself
        boolean shouldNotify = false;

        // For example, an Audio start is passed on while mAudioProvider is null, but not once VoIP
        // has been joined here.
        switch (type) {
            case Audio:
                shouldNotify = mAudioProvider == null;
                break;
            case Video:
                shouldNotify = mVideoProvider == null;
                break;
            case ScreenShare:
                shouldNotify = mSShareProvider == null;
                break;
            case FilePresenting:
                shouldNotify = mFilePresentingProvider == null;
                break;
            case Chat:
                shouldNotify = mChatProvider == null;
                break;
            default:
                break;
        }
        if(null != mSessionEventListener && shouldNotify) {
            mSessionEventListener.onComponentStarted(this, type);
        }
    }

    @Override
    public void onPresenterChanged() {
        postServerLog(TAG, "onPresenterChanged ");

        if (null != mRosterRoleChangedListener) {
            mRosterRoleChangedListener.onPresenterChanged();
        }

        // Presenter changes are also forwarded to the file presenting provider while one exists.
        // Host changes below are not.
        if (mFilePresentingProvider != null) {
            mFilePresentingProvider.onPresenterChanged();
        }
    }

    @Override
    public void onHostChanged() {
        postServerLog(TAG, "onPresenterChanged ");

        if (null != mRosterRoleChangedListener) {
            mRosterRoleChangedListener.onHostChanged();
        }
    }

    @Override
    public void onRosterEnter(Participant participant) {
        logByLevel(500,"onRosterEnter participant=" + participant);
        Log.d(TAG, "onRosterEnter participant=" + participant);
        if (null != participant) {
            // The roster's VoIP status is refreshed from the audio provider before listeners see
            // the participant. onRosterUpdate does the same.
            updateVoipStatus((SessionRoster) participant);
        }
        if (null != mSessionEventListener)
            mSessionEventListener.onParticipantJoined(this, participant);
    }

    @Override
    public void onRosterUpdate(Participant participant) {
        logByLevel(500,"onRosterUpdate participant=" + participant);
        Log.d(TAG, "onRosterUpdate participant=" + participant);
        if(null != participant) {
            updateVoipStatus((SessionRoster) participant);
        }
        if (null != mSessionEventListener)
            mSessionEventListener.onParticipantUpdated(this, participant);
    }

    @Override
    public void onRosterLeft(Participant participant) {
        postServerLog(TAG, "onRosterLeft participant=" + participant);
        if (null != mSessionEventListener)
            mSessionEventListener.onParticipantLeft(this, participant);
    }

    /**
     * The status comes from the audio provider, looked up by the roster's SSRC. Without VoIP it is
     * set to null, so no participant shows an audio state here until VoIP is joined.
     */
    private void updateVoipStatus(SessionRoster roster) {
        Log.d(TAG, "updateVoipStatusFromComponent according to mAudioProvider=" + mAudioProvider);
        if (mAudioProvider != null) {
            Participant.VoipStatus newStatus = mAudioProvider.getAudioStatusBySSRC(roster.getSsrc());
            postServerLog(TAG, "updateVoipStatusFromComponent newStatus=" + newStatus);
            roster.updateAudioComponentStatus(newStatus);
        } else {
            roster.updateAudioComponentStatus(null);
        }
    }


    @Override
    public boolean isHost() {
        if(null == mLiveSession)
            return false;
        else
            return mLiveSession.isHost();
    }

    @Override
    public boolean isPresenter() {
        if(null == mLiveSession)
            return false;
        else
            return mLiveSession.isPresenter();
    }

    @Override
    public boolean isAttendee() {
        // This is the negation of isHost, so it is also true when the interactor is gone.
        return !isHost();
    }

    @Override
    public boolean isFlexible() {
        if(null == mLiveSession)
            return false;
        else
            return mLiveSession.isFlexible();
    }

    @Override
    public SessionRoster getPresenter() {
        if(null == mLiveSession)
            return null;
        else
            return (SessionRoster) mLiveSession.getPresenter();
    }

    @Override
    public boolean isOtherVideoStarted() {
        if(null == mLiveSession)
            return false;
        else
            return mLiveSession.isOtherVideoStarted();
    }

    @Override
    public LiveSessionInteractor getLiveSessionInteractor() {
        return mLiveSession;
    }

    /**
     * With an interactor, messages go to the server log. Without one, only a local error is logged
     * and the message is not posted.
     */
    @Override
    public void postServerLog(String type, String log) {
        if(null != mLiveSession) {
           mLiveSession.postServerLog(type, log);
        }
        else
            Log.e(TAG, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
    }

    /**
     * Returns true when the caller must stop. Off the main thread it fails callback, if given,
     * with error 5 and logs errMsg.
     */
    private static boolean checkMainThread(String errMsg, ApiCallback<Void> callback) {
        if(!MxSessionManager.isInMainThread()) {
            if(null != callback)
                callback.onFailed(SessionErrorImp.getError(5));

            Log.e(TAG, errMsg);
            return true;
        }

        return false;
    }

    public boolean isEnding() {
        return mIsEnding;
    }

    public List<SessionRoster> getLeftRosters() {
        if (null != mLiveSession) {
            return mLiveSession.getLeftRosters();
        }
        return null;
    }

    @Override
    public Bitmap getMonitorBitmap() {
        if (mSShareProvider != null) {
            return mSShareProvider.getMonitorBitmap();
        }
        return null;
    }

    @Override
    public void setHostTo(Participant participant) {
        this.postServerLog(TAG, "setHostTo participant=" + participant);
        // The interactor's result is ignored, and no callback reaches the caller. setPresenterTo
        // below works the same way.
        this.mLiveSession.setHostTo(participant, new Interactor.Callback() {
            @Override
            public void onCompleted(Object obj) {

            }

            @Override
            public void onError(int code, String text) {

            }
        });
    }

    @Override
    public void setPresenterTo(Participant participant) {
        this.postServerLog(TAG, "setPresenterTo participant=" + participant);
        this.mLiveSession.setPresenterTo(participant, new Interactor.Callback() {
            @Override
            public void onCompleted(Object obj) {

            }

            @Override
            public void onError(int code, String text) {

            }
        });
    }

    @Override
    public void reclaimHost(final ApiCallback<Void> callback) {
        this.postServerLog(TAG, "reclaimHost ");
        // Unlike setHostTo, both success and failure reach the caller. With no callback, a failure
        // is only logged.
        this.mLiveSession.reclaimHost(new Interactor.Callback() {
            @Override
            public void onCompleted(Object obj) {
                if (callback != null)
                    callback.onCompleted((Void) null);
            }

            @Override
            public void onError(int code, String text) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(code, text));
                } else {
                    Log.e(TAG, "reclaimHost onError code=" + code + " message=" + text);
                }
            }
        });
    }

    @Override
    public void IsSameUser(SessionRoster scrRoster, SessionRoster disRoster, Interactor.Callback<Void> callback) {
        // Does nothing, and never calls callback, when the interactor is gone.
        // fetchMeetRecordingPublicViewUrl behaves the same way.
        if (mLiveSession != null) {
            mLiveSession.sameUser(scrRoster, disRoster, callback);
        }
    }

    @Override
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (mLiveSession != null) {
            mLiveSession.fetchMeetRecordingPublicViewUrl(callback);
        }
    }

    @Override
    public BinderPage getSharingPage() {
        return mLiveSession == null ? null : mLiveSession.getSharingPage();
    }

    @Override
    public void inviteToMeet(List<String> users, List<String> emails, List<String> contacts, List<String> groups, Map<String, List<String>> phoneNumbers, String message, final ApiCallback<Void> callback) {
        // Without an interactor nothing is sent and callback is never called. Otherwise a
        // failure's code and message become a SessionError.
        if (null != mLiveSession) {
            this.mLiveSession.inviteToMeet(users, emails, contacts, groups, phoneNumbers, message, new Interactor.Callback() {
                @Override
                public void onCompleted(Object object) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(code, message));
                    }
                }
            });
        }
    }

    /**
     * Hands callback straight to the interactor. When there is no interactor, callback is never
     * called; unlockMeet and expelUser behave the same way.
     */
    public void lockMeet(Interactor.Callback<Void> callback) {
        if (null != mLiveSession) {
            mLiveSession.lockMeet(callback);
        }
    }

    public void unlockMeet(Interactor.Callback<Void> callback) {
        if (null != mLiveSession) {
            mLiveSession.unlockMeet(callback);
        }
    }

    public boolean isMeetLocked() {
        if (null != mLiveSession) {
           return mLiveSession.isMeetLocked();
        }
        return false;
    }

    public void expelUser(SessionRoster roster, Interactor.Callback<Void> callback) {
        if (null != mLiveSession) {
            mLiveSession.expelUser(roster, callback);
        }
    }

    /**
     * Always posts msg to the server log, then logs it locally by level: 200 as error, 300 as
     * warning, 400 as info and 500 as debug. Any other level is only posted.
     */
    private void logByLevel(int level, String msg) {
        postServerLog(TAG, msg);
        switch (level) {
            case 200:
                Log.e(TAG, msg);
                break;
            case 300:
                Log.w(TAG, msg);
                break;
            case 400:
                Log.i(TAG, msg);
                break;
            case 500:
                Log.d(TAG, msg);
                break;
            default:
                break;
        }
    }
}
