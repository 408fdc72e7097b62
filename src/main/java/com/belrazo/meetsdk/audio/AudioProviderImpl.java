/*
 * Implements the audio component of a live session on top of a shared AudioController, whose
 * events are handled by AudioControllerListener writing back into this object's package-level
 * fields. initWith must run before joinVoip, because joining reads the conference properties
 * through binderSdk and sessionInteractor, and initWith subscribes the voice events that can
 * resume a waiting join. joinVoip either waits up to 15 seconds for the conference address to
 * appear, or builds an AudioConfig and joins. The controller's Joined callback then sets
 * componentValid, which gates the mute, DTMF, peer and mute-all calls. voipStatus remembers the
 * local mute state so that a reconnect can rejoin with it, and cleanup or releaseAudio give the
 * controller back.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.audio.AudioConfig;
import com.belrazo.audio.AudioController;
import com.belrazo.audio.AudioErrorCode;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.ErrorConverter;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxtp.EdgeServerInfo;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reconnect methods, initWith and cleanup make up the component lifecycle; the remaining
 * public methods serve VoIP requests.
 */
public class AudioProviderImpl implements MxVoipProvider, MxComponent {
    final static String TAG = AudioProviderImpl.class.getSimpleName();
    /**
     * One-shot listener: every place that fires it (Left state, controller error, conference end,
     * quitVoip) sets it to null straight afterwards.
     */
    MxVoipProvider.OnVoipLeftListener leftListener;
    /**
     * Replaced on each join that reaches the controller; onSessionReconnected passes it back into
     * joinVoip so a rejoin keeps the same listener.
     */
    VoipProvider.OnVoipEventListener eventListener;
    MxVoipProvider.OnVoipRosterEventListener rosterEventListener;
    /**
     * Non-null from a successful getInstance until releaseAudio. The DTMF, status, SSRC and
     * mute-query methods test it for null, while the mute and peer calls gate on componentValid
     * instead.
     */
    AudioController audioController;
    /**
     * Created only when null and reused for every getInstance call, so controller events always
     * reach the same listener object.
     */
    private AudioController.OnACEventListener acEventListener;
    /**
     * AudioControllerListener also uses this to map SSRCs to participants; cleanup sets it to
     * null.
     */
    LiveSessionInteractor sessionInteractor;
    private MxBinderSdk binderSdk;
    private LiveSessionEvents sessionEvents;
    private Context context;
    /**
     * Set while a join waits for the conference address. onAudioConfStarted runs and clears it, or
     * the 15-second timer in joinVoip clears it.
     */
    private ServerInfoCallback pendingJoinCallback;
    /**
     * Set true by the controller's Joined callback and false by cleanup and releaseAudio.
     */
    boolean componentValid = false;

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    /**
     * Last confirmed local mute state: set by mute or unmute success and by roster updates, and
     * reset to None on leave, on cleanup, or when the local roster leaves.
     */
    Participant.VoipStatus voipStatus = Participant.VoipStatus.None;

    public AudioProviderImpl(Context context) {
        this.context = context;
    }

    /**
     * Releases the controller but keeps voipStatus, which onSessionReconnected reads to decide
     * whether to rejoin.
     */
    @Override
    public void onSessionReconnecting() {
        postLogToServer("onSessionReconnecting ");
        releaseAudio();
    }

    @Override
    public void onSessionReconnected() {
        postLogToServer("onSessionReconnected mMyAudioStatus=" + voipStatus);
        // None means the user was not in audio, so nothing is rejoined. Mute rejoins with isMuted
        // true and Unmute with false. The rejoin has no callback, so its outcome shows only
        // through the event listener.
        if (voipStatus != Participant.VoipStatus.None) {
            MxVoipProvider.VoipConfig options = new MxVoipProvider.VoipConfig();
            options.isMuted = (voipStatus == Participant.VoipStatus.Mute ? true : false);
            joinVoip(options, eventListener, null);
        }
    }

    @Override
    public void onSessionReconnectingTimeout() {
        postLogToServer("onSessionReconnectingTimeout ");
    }

    /**
     * Must run before joinVoip or buildAudioConfig, which read properties through binderSdk using
     * the interactor's binder id.
     */
    @Override
    public void initWith(MxBinderSdk binderSdk, LiveSessionInteractor sessionInteractor) {
        Log.i(TAG, "initWith sessionInteractor=" + sessionInteractor);
        this.binderSdk = binderSdk;
        this.sessionInteractor = sessionInteractor;

        // Events are scoped to this session's binder id.
        sessionEvents = new LiveSessionEvents(this.binderSdk, this.sessionInteractor.getBinderId());
        final AudioProviderImpl provider = this;
        // Session events drive the provider: a started conference resumes a waiting join, an
        // updated conference forces quitVoip, and host mute requests are applied with muteSelf or
        // unmuteSelf.
        sessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener() {
            @Override
            public void onAudioConfStarted() {
                provider.postLogToServer("onAudioConfStarted");
                if (provider.pendingJoinCallback != null) {
                    provider.pendingJoinCallback.onServerInfoReady();
                    provider.pendingJoinCallback = null;
                }
            }

            @Override
            public void onAudioConfEnded() {
                Log.w(TAG, "onAudioConfEnded");
                provider.postLogToServer("onAudioConfEnded");
                if (provider.leftListener != null) {
                    provider.leftListener.onVoipLeft(provider);
                    provider.leftListener = null;
                }
            }

            @Override
            public void onAudioConfUpdated() {
                provider.postLogToServer("onAudioConfUpdated: audio server failed-over");
                // A null callback makes quitVoip call cleanup once the leave completes, which
                // releases the controller and unsubscribes these events.
                provider.quitVoip(null);
            }

            @Override
            public void onAudioMutedByHost() {
                Log.i(TAG, "onAudioMutedByHost audio muted by host!");
                provider.postLogToServer("onAudioMutedByHost");
                // Called with no callback, so a host mute that fails, or arrives before Joined, is
                // only logged.
                provider.muteSelf(null);
            }

            @Override
            public void onAudioUnmutedByHost() {
                Log.i(TAG, "onAudioMutedByHost audio unmuted by host!");
                provider.unmuteSelf(null);
            }
        });
        // Subscribing last puts the listener in place before any event can be delivered.
        sessionEvents.subscribeEvents();
    }

    /**
     * Order matters: componentValid is cleared and the controller released while sessionInteractor
     * is still set, so releaseAudio can reset the roster's audio status and the log lines still
     * reach the server.
     */
    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");
        postLogToServer("cleanup Audio Controller");
        componentValid = false;
        releaseAudio();
        if (sessionEvents != null) {
            sessionEvents.cleanup();
            sessionEvents = null;
        }
        voipStatus = Participant.VoipStatus.None;
        sessionInteractor = null;
        binderSdk = null;
    }

    /**
     * After cleanup nulls sessionInteractor, messages fall back to the local log.
     */
    @Override
    public void postLogToServer(String message) {
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("AudioProviderImpl", message);
        } else {
            Log.w("AudioProviderImpl", message);
        }
    }

    @Override
    public void setOnLeftListener(OnVoipLeftListener listener) {
        leftListener = listener;
    }

    @Override
    public void setOnRosterEventListener(OnVoipRosterEventListener listener) {
        rosterEventListener = listener;
    }

    @Override
    public void joinVoip(VoipConfig options, VoipProvider.OnVoipEventListener listener,
            ApiCallback<Void> callback) {
        Log.i(TAG, "joinVoip cfg=" + options + " callback=" + callback);
        postLogToServer("joinVoip cfg=" + options.toString());
        final AudioProviderImpl provider = this;
        final VoipConfig cfg = options;
        final VoipProvider.OnVoipEventListener eventListener = listener;
        final ApiCallback<Void> joinCallback = callback;
        // An empty audio_conf_address means the conference has not started yet, so the join is
        // deferred.
        String serverAddress =
                binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                        "audio_conf_address");

        postLogToServer("serverInfoNotReady and serverAddress is " + serverAddress);
        Log.i(TAG, "serverInfoNotReady and serverAddress is " + serverAddress);
        if (TextUtils.isEmpty(serverAddress)) {
            postLogToServer("joinVoip Server Information isn't ready, set a timer!");
            // Only the first waiting call's arguments are kept. A second call made while one is
            // pending posts its own timer, but when the conference starts the retry uses the
            // earlier configuration, listener and callback.
            if (provider.pendingJoinCallback == null) {
                provider.pendingJoinCallback = new ServerInfoCallback() {
                    @Override
                    public void onServerInfoReady() {
                        provider.joinVoip(cfg, eventListener, joinCallback);
                    }
                };
            }
            // Captured so the timer fails the join only if this same pending callback is still
            // waiting; once onAudioConfStarted has run and cleared it, or a new one has replaced
            // it, the timer does nothing.
            final ServerInfoCallback pending = provider.pendingJoinCallback;
            // Server Info isn't ready, set a timer
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                // Runs on the main looper 15 * 1000 = 15000 ms after the call. It fails this
                // call's callback and drops the pending retry.
                public void run() {
                    provider.postLogToServer("joinVoip timeout to get Server information");
                    if (provider.pendingJoinCallback != null && provider.pendingJoinCallback == pending) {
                        if (joinCallback != null) {
                            joinCallback.onFailed(SessionErrorImp.getError(1025));
                        }

                        provider.pendingJoinCallback = null;
                    }
                }
            }, 15 * 1000);
        } else {
            // Built fresh on every join from the current session properties. bJoinMuted carries
            // the requested mute state, so a reconnect rejoin starts muted when voipStatus was
            // Mute.
            AudioConfig audioConfig = buildAudioConfig();
            // The listener is stored only on this path, so a deferred join keeps the earlier
            // listener until the retry runs.
            provider.eventListener = eventListener;
            audioConfig.bJoinMuted = options.isMuted;
            // The controller is a shared instance obtained with getInstance and given back with
            // releaseInstance in releaseAudio. If creation throws, the exception is printed and,
            // when audioController stays null, the join is reported as failed.
            if (provider.audioController == null) {
                provider.postLogToServer("joinVoip initialize AudioController");
                try {
                    if (provider.acEventListener == null) {
                        provider.acEventListener = new AudioControllerListener(provider);
                    }
                    // getInstance hands out a shared controller; releaseAudio pairs it with
                    // releaseInstance.
                    provider.audioController =
                            AudioController.getInstance(provider.context, provider.acEventListener);
                    provider.audioController.setOnServerLogListener(new ServerLogForwarder(provider));
                    provider.audioController.setNativeLogLevel(MXLogLevel.Info);
                    provider.audioController.setOnNativeLogListener(new NativeLogForwarder(provider));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If getInstance succeeded but a later setter threw, audioController is
                    // already set and the join continues.
                    if (provider.audioController == null) {
                        if (joinCallback != null) {
                            joinCallback.onFailed(SessionErrorImp.getError(261));
                        }
                        return;
                    }
                }

            }

            // A proxy is passed only when one is configured with a non-empty host; otherwise null
            // is passed.
            NetworkProxy networkProxy = null;
            if (MXProxyInfoUtil.getInstance().getProxy() != null
                    && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
                networkProxy = new NetworkProxy();
                networkProxy.proxy = MXProxyInfoUtil.getInstance().getProxy().proxy;
                networkProxy.port = MXProxyInfoUtil.getInstance().getProxy().port;
                networkProxy.authorization = MXProxyInfoUtil.getInstance().getProxy().authorization;
                networkProxy.name = MXProxyInfoUtil.getInstance().getProxy().name;
                networkProxy.pass = MXProxyInfoUtil.getInstance().getProxy().pass;
                networkProxy.httpEnabled = MXProxyInfoUtil.getInstance().getProxy().httpEnabled;
                networkProxy.httpsEnabled = MXProxyInfoUtil.getInstance().getProxy().httpsEnabled;
                networkProxy.socket5Enabled = MXProxyInfoUtil.getInstance().getProxy().socket5Enabled;
            }

            // Success here does not set componentValid; that happens in the listener's Joined
            // state callback.
            provider.audioController.joinAudio(audioConfig, networkProxy,
                    new AudioController.ApiCallback() {
                        @Override
                        public void onFailed(AudioErrorCode errorCode) {
                            provider.postLogToServer("joinVoip failed with errorCode=" + errorCode);
                            if (joinCallback != null) {
                                SessionError error = ErrorConverter.convert(
                                        MxSession.ComponentType.Audio, 0, errorCode.getValue());
                                joinCallback.onFailed(error);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (joinCallback != null) {
                                joinCallback.onCompleted(null);
                            }
                        }
                    });
        }
    }

    /**
     * When no controller exists, nothing is sent and the callback is never invoked.
     */
    @Override
    public void quitVoip(ApiCallback<Void> apiCallback) {
        Log.i(TAG, "quitVoip mAudioController=" + audioController);
        postLogToServer("quitVoip mAudioController=" + audioController);
        final ApiCallback<Void> callback = apiCallback;
        final AudioProviderImpl provider = this;

        if (componentValid == false) {
            Log.w(TAG, "quitVoip failed because of invalid component");
        }

        if (audioController != null) {
            // Success and failure are handled the same way: the left listener fires once, then
            // either the caller's callback completes, or, with no callback, cleanup tears the
            // whole component down. The controller is not released when a callback is given.
            audioController.leaveAudio(new AudioController.ApiCallback() {
                @Override
                public void onSuccess() {
                    provider.postLogToServer("quitVoip successfully");
                    if (provider.leftListener != null) {
                        provider.leftListener.onVoipLeft(provider);
                        provider.leftListener = null;
                    }

                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        provider.cleanup();
                    }
                }

                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    provider.postLogToServer("quitVoip failed with errorCode=" + errorCode);
                    if (provider.leftListener != null) {
                        provider.leftListener.onVoipLeft(provider);
                        provider.leftListener = null;
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        provider.cleanup();
                    }
                }
            });
        }
    }

    /**
     * Gives the shared controller back and marks the component invalid, but leaves voipStatus
     * untouched. The roster's audio status is cleared whenever the interactor is set, even when
     * there is no controller.
     */
    private void releaseAudio() {
        postLogToServer("cleanupAudio mAudioController=" + audioController);
        if (audioController != null) {
            Log.w(TAG, "cleanupAudio");
            AudioController.releaseInstance();
            audioController.setOnNativeLogListener(null);
            audioController = null;
            componentValid = false;
        }
        if (sessionInteractor != null) {
            Log.d(TAG, "cleanupAudio updateAudioComponentStatus to null");
            ((SessionRoster) sessionInteractor.getMyRoster()).updateAudioComponentStatus(null);
        }
    }

    /**
     * Fails with error 260 until the Joined state has set componentValid.
     */
    @Override
    public void muteSelf(ApiCallback<Void> apiCallback) {
        Log.w(TAG, "muteSelf callback=" + apiCallback);
        if (componentValid == false) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "muteSelf failed because of invalid component");
            postLogToServer("muteSelf failed because of invalid component");
            return;
        }
        final AudioProviderImpl provider = this;
        final ApiCallback<Void> callback = apiCallback;
        audioController.muteSelf(new AudioController.ApiCallback() {

            @Override
            public void onSuccess() {
                provider.postLogToServer("MuteSelf successfully!");
                // voipStatus changes only on success, so a failed mute leaves the remembered state
                // as it was.
                provider.voipStatus = Participant.VoipStatus.Mute;
                if (provider.sessionInteractor != null
                        && provider.sessionInteractor.getMyRoster() != null) {
                    Log.d(TAG, "muteSelf updateAudioComponentStatus to Mute");
                    ((SessionRoster) provider.sessionInteractor.getMyRoster())
                            .updateAudioComponentStatus(Participant.VoipStatus.Mute);
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AudioErrorCode errorCode) {
                provider.postLogToServer("MuteSelf Failed with error code=" + errorCode);
                if (callback != null) {
                    // The failure is reported with a null error; unmuteSelf instead converts the
                    // controller's code.
                    callback.onFailed(null);
                }
            }
        });
    }

    @Override
    public void unmuteSelf(ApiCallback<Void> apiCallback) {
        Log.w(TAG, "unmuteSelf mComponentValid=" + componentValid);
        postLogToServer("unmuteSelf mComponentValid=" + componentValid);
        if (componentValid == false) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "unmuteSelf failed because of invalid component");
            postLogToServer("unmuteSelf failed because of invalid component");
            return;
        }

        final AudioProviderImpl provider = this;
        final ApiCallback<Void> callback = apiCallback;
        audioController.unmuteSelf(new AudioController.ApiCallback() {

            @Override
            public void onSuccess() {
                provider.postLogToServer("unmuteSelf onSuccess");
                provider.voipStatus = Participant.VoipStatus.Unmute;
                if (provider.sessionInteractor != null
                        && provider.sessionInteractor.getMyRoster() != null) {
                    Log.d(TAG, "unmuteSelf updateAudioComponentStatus to Unmute");
                    ((SessionRoster) provider.sessionInteractor.getMyRoster())
                            .updateAudioComponentStatus(Participant.VoipStatus.Unmute);
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AudioErrorCode errorCode) {
                provider.postLogToServer("unmuteSelf failed with errorCode=" + errorCode);
                if (callback != null) {
                    // The controller's error code is converted to a SessionError for the caller.
                    callback.onFailed(ErrorConverter.convert(
                            MxSession.ComponentType.Audio, 0, errorCode.getValue()));
                }
            }
        });
    }

    /**
     * A missing controller or a rejected tone completes with false rather than failing; only an
     * invalid component yields an error.
     */
    @Override
    public void sendDTMF(char dtmf, ApiCallback<Boolean> apiCallback) {
        Log.w(TAG, "sendDTMF " + dtmf);
        postLogToServer("sendDTMF " + dtmf);
        final ApiCallback<Boolean> callback = apiCallback;
        if (componentValid == false) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "sendDTMF failed because of invalid component");
            return;
        }

        if (audioController == null) {
            if (callback != null) {
                Log.w(TAG, "sendDTMF but mAudioController == null");
                callback.onCompleted(false);
            }
            return;
        } else {
            audioController.sendDTMF(dtmf, new AudioController.ApiCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                }

                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    if (callback != null) {
                        callback.onCompleted(false);
                    }
                }
            });
        }
    }

    @Override
    public void mutePeer(String rosterId, ApiCallback<Boolean> apiCallback) {
        postLogToServer("mutePeer");
        final ApiCallback<Boolean> callback = apiCallback;
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            postLogToServer("mutePeer component is invalid");
            return;
        }
        final AudioProviderImpl provider = this;
        // The roster id is mapped to an SSRC through the session. An unknown id fails the callback
        // with a null error and makes no controller call.
        SessionRoster participant =
                (SessionRoster) sessionInteractor.getParticipantByRosterId(rosterId);
        if (participant != null) {
            long ssrc = participant.getSsrc();
            audioController.mutePeer(ssrc, new AudioController.ApiCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                }

                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                    provider.postLogToServer("mutePeer failed code=" + errorCode);
                }
            });
        } else if (callback != null) {
            callback.onFailed(null);
        }
    }

    @Override
    public void unmutePeer(String rosterId, ApiCallback<Boolean> apiCallback) {
        postLogToServer("unmutePeer");
        final ApiCallback<Boolean> callback = apiCallback;
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            postLogToServer("unmutePeer component is invalid");
            return;
        }

        final AudioProviderImpl provider = this;

        SessionRoster participant =
                (SessionRoster) sessionInteractor.getParticipantByRosterId(rosterId);
        // As in mutePeer, the SSRC comes from the session roster, and an unknown roster id fails
        // with a null error.
        if (participant != null) {
            long ssrc = participant.getSsrc();
            audioController.unmutePeer(ssrc, new AudioController.ApiCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                }

                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                    provider.postLogToServer("unmutePeer failed code=" + errorCode);
                }
            });
        } else if (callback != null) {
            callback.onFailed(null);
        }
    }

    /**
     * Only the outcome is reported; voipStatus and roster status are not changed here.
     */
    @Override
    public void muteAll(ApiCallback<Boolean> apiCallback) {
        postLogToServer("muteAll");
        final ApiCallback<Boolean> callback = apiCallback;
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            postLogToServer("muteAll component is invalid");
            return;
        }

        final AudioProviderImpl provider = this;

        audioController.muteAll(new AudioController.ApiCallback() {
            @Override
            public void onSuccess() {
                provider.postLogToServer("muteAll onSuccess");
                if (callback != null) {
                    callback.onCompleted(true);
                }
            }

            @Override
            public void onFailed(AudioErrorCode errorCode) {
                provider.postLogToServer("muteAll failed with errorCode=" + errorCode);
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });
    }

    @Override
    public Participant.VoipStatus getAudioStatusBySSRC(long ssrc) {
        postLogToServer("getAudioStatusBySSRC ssrc=" + ssrc + " mAudioController=" + audioController);
        if (audioController == null || !isComponentValid()) {
            return Participant.VoipStatus.None;
        } else {
            AudioController.AudioStatus status = audioController.getAudioStatusBySSRC(ssrc);
            switch (status) {
                case NotJoin:
                    return Participant.VoipStatus.None;
                case Unmuted:
                    return Participant.VoipStatus.Unmute;
                case Muted:
                    return Participant.VoipStatus.Mute;
                default:
                    return Participant.VoipStatus.None;
            }
        }
    }

    @Override
    public Long getSelfSSRC() {
        // Returns 0 when there is no controller.
        if (audioController != null) {
            return audioController.getSSRC();
        }

        return 0l;
    }

    @Override
    public boolean isMuted() {
        // An invalid component reports muted, and a valid one with no controller reports unmuted;
        // otherwise the controller decides.
        if (componentValid == false) {
            Log.e(TAG, "isMuted failed because of invalid component");
            return true;
        }
        if (audioController == null) {
            return false;
        }
        return audioController.isMuted();
    }

    /**
     * Every value is read from the session's binder properties. For example, an audio_edge_servers
     * value holding a JSON array of two objects adds two edge servers in order; a parse error
     * partway through keeps those already added and stops.
     */
    private AudioConfig buildAudioConfig() {
        AudioConfig audioConfig = new AudioConfig();
        audioConfig.tpConfig.meetId =
                binderSdk
                        .getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_conf_id");
        audioConfig.tpConfig.token =
                binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                        "audio_conf_token");
        audioConfig.tpConfig.serverAddr =
                binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                        "audio_conf_server_name");

        String url =
                binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                        "audio_conf_server_url");
        postLogToServer("Audio server url: " + url);
        audioConfig.tpConfig.serverUrl = url;

        // Requires the session to have a local roster.
        audioConfig.tpConfig.rosterId = sessionInteractor.getMyRoster().getParticipantId();
        audioConfig.tpConfig.udpPort =
                (int)binderSdk.getPropertyLongValue(sessionInteractor.getBinderId(), "",
                        "audio_udp_port");
        audioConfig.tpConfig.tcpPort =
                (int)binderSdk.getPropertyLongValue(sessionInteractor.getBinderId(), "",
                        "audio_tcp_port");
        String edges =
                binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "",
                        "audio_edge_servers");
        audioConfig.tpConfig.zone =
                binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "user_zone");

        Log.i(TAG, "QueryAudioConfInfo and zone is " + audioConfig.tpConfig.zone);
        EdgeServerInfo edgeServer = new EdgeServerInfo();

        if (!TextUtils.isEmpty(edges)) {
            try {
                JSONArray jsonArray = new JSONArray(edges);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject oneEdge = jsonArray.getJSONObject(i);
                    edgeServer = new EdgeServerInfo();
                    edgeServer.avaiabilityZone = oneEdge.getString("availability_Zone");
                    edgeServer.serverAddr = oneEdge.getString("server_addr");
                    edgeServer.udpPort = oneEdge.getInt("port");
                    edgeServer.tcpPort = oneEdge.getInt("tcp_port");
                    audioConfig.tpConfig.addEdgeServer(edgeServer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The token is logged only as empty or set. edgeServer is the last one created, or an
        // empty EdgeServerInfo when no edges were read.
        String serverInfo =
                String.format(
                        "queryAudioConfInfo meetId=%s, token=%s, serverAddr=%s, zone=%s, rosterId=%s edgeServer=%s",
                        audioConfig.tpConfig.meetId,
                        TextUtils.isEmpty(audioConfig.tpConfig.token) ? "empty" : "set",
                        audioConfig.tpConfig.serverAddr,
                        audioConfig.tpConfig.zone,
                        audioConfig.tpConfig.rosterId,
                        edgeServer);
        Log.i(TAG, serverInfo);
        postLogToServer(serverInfo);
        return audioConfig;
    }

    /**
     * Lets a deferred join resume when the conference-started event arrives.
     */
    private interface ServerInfoCallback {
        void onServerInfoReady();
    }

}
