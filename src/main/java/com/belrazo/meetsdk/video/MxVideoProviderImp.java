/*
 * Connects a live session to a native AV provider and exposes the result as video tracks and
 * listener events. initWith must run first: it stores the SDK and interactor, creates the camera
 * and track map, and subscribes to live-session video events. joinVideo stores the listener and
 * callback and calls startJoin. If the conference address property is still empty, startJoin sets
 * joinPending, and onVideoConfStarted retries it later; otherwise it creates the AVProvider
 * singleton, fills videoConfig from binder properties and joins. The AVProvider sink callbacks
 * keep videoTracks, keyed by roster id, in step and forward changes to the listener, while
 * leaveVideoInternal tears all of it down, including the references initWith set.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MxVideoProviderImp implements MxComponent, MxVideoProvider, AVProvider.IAVProviderSink {
    private static final String logTag = "MxVideoProviderImp";
    /**
     * Holds every known track keyed by roster id, remote ones and the local camera track under the
     * user's own participant id; being concurrent, it can be walked and changed in one loop during
     * teardown.
     */
    private ConcurrentHashMap<String, VideoTrack> videoTracks;
    /**
     * Set both locally by setSpotlightVideoTrack and from onAVSpotlightChanged, so whichever runs
     * last decides what the getter returns.
     */
    private VideoTrackImp spotlightTrack;
    private CameraCaptureImp cameraCapture;
    private VideoProvider.OnVideoEventListener videoEventListener;

    private Context context;
    private MxBinderSdk binderSdk;
    private LiveSessionInteractor liveSessionInteractor;
    private LiveSessionEvents liveSessionEvents;
    /**
     * Gate for the public getters and setSpotlightVideoTrack; it is set to true only on the Joined
     * status and set back to false at the start of leaveVideoInternal.
     */
    private boolean componentValid = false;

    private AVProvider avProvider;
    /**
     * One config object is reused, and startJoin overwrites its fields before each join.
     */
    private AVProvider.VideoConfig videoConfig = new AVProvider.VideoConfig();

    /**
     * Answered at most once: it is cleared after reporting a join success or failure, or the
     * provider creation error.
     */
    private ApiCallback<Void> joinCallback;
    /**
     * True from the moment startJoin finds no server address until the join result arrives, which
     * makes joinVideo reject a second call meanwhile.
     */
    private boolean joinPending = false;

    private MxVideoProvider.OnVideoLeftListener videoLeftListener;

    public MxVideoProviderImp(Context context) {
        this.context = context;
    }

    /**
     * Must run before joinVideo, because startJoin dereferences binderSdk and
     * liveSessionInteractor. Each call replaces the camera capture, the track map and the event
     * subscription.
     */
    public void initWith(MxBinderSdk binderSdkIn, LiveSessionInteractor liveSessionInteractor) {
        this.binderSdk = binderSdkIn;
        this.liveSessionInteractor = liveSessionInteractor;
        this.cameraCapture = new CameraCaptureImp(this);
        this.videoTracks = new ConcurrentHashMap<>();
        this.liveSessionEvents = new LiveSessionEvents(binderSdkIn, this.liveSessionInteractor.getBinderId());
        this.liveSessionEvents.setOnVideoEventCallback(new LiveSessionEvents.OnVideoEventListener() {
            @Override
            public void onVideoConfStarted() {
                // A join deferred for lack of a server address is retried here; if no join is
                // pending, the conference start is ignored.
                if(joinPending) {
                    startJoin();
                }
            }

            @Override
            public void onVideoConfUpdated() {

            }

            @Override
            public void onVideoConfEnded() {

            }
        });
        // The subscription stays in place until leaveVideoInternal cleans it up and drops the
        // reference.
        this.liveSessionEvents.subscribeEvents();
    }

    @Override
    public CameraCapture getCameraCapture() {
        // Reads as plain !componentValid, so before Joined or after leaving it returns null.
        if(!this.componentValid == true) {
            Log.e(logTag, "Component invalid return null cameracapture!");
            return null;
        }
        return this.cameraCapture;
    }

    @Override
    public VideoTrack getSpotlightVideoTrack() {
        if(this.componentValid == false) {
            Log.e(logTag, "Component invalid return null spotlight video track!");
            return null;
        }
        return this.spotlightTrack;
    }

    @Override
    public List<VideoTrack> getVideoTracks() {
        if(this.componentValid == false) {
            Log.e(logTag, "Component invalid return empty track list!");
            return new ArrayList<>();
        }
        // Returns a snapshot copy, so the caller can keep or change the list while events update
        // the map.
        return new ArrayList<VideoTrack>(this.videoTracks.values());
    }

    public void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<Void> callback) {
        Log.w(logTag, "joinVideo");
        // After a join attempt has created the provider it remains non-null, even if joining
        // failed, so every further call fails with 1282 until quitVideo or cleanup releases it.
        if(avProvider != null || joinPending) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(1282));
            }
            Log.e(logTag, "Already joined video");
            return;
        }
        // Both are stored before startJoin so that a deferred join can still report through them
        // when onVideoConfStarted retries.
        joinCallback = callback;
        videoEventListener = listener;
        startJoin();
    }

    @Override
    public void quitVideo(ApiCallback<Void> callback) {
        Log.w(logTag, "quitVideo");
        // Fails only when nothing exists to tear down; a provider created but not yet Joined still
        // passes, and so does a valid component.
        if (this.componentValid == false && this.avProvider == null) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        // The caller's callback is answered later by the provider's leave result, or never if no
        // provider existed and toAvCallback's wrapper is not used.
        leaveVideoInternal(toAvCallback(callback));
        // The left listener is told at once, without waiting for the leave result.
        if(videoLeftListener != null) {
            videoLeftListener.onVideoLeft(MxVideoProviderImp.this);
        }
    }

    @Override
    public void setSpotlightVideoTrack(VideoTrack track, ApiCallback<Void> callback) {
        if (this.componentValid == false) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(logTag,"Set spotlight track failed because of invalid component");
            return;
        }
        AVProvider.ApiCallback avCallback = toAvCallback(callback);
        if(track != null) {
            // The cast assumes the track came from this provider; its sender's participant id must
            // be a key in videoTracks.
            VideoTrackImp trackImp = (VideoTrackImp)track;
            // An unknown track is reported as completed without any provider call, and the current
            // spotlight stays as it was.
            if (!this.videoTracks.containsKey(trackImp.getSender().getParticipantId())) {
                Log.e(logTag, "setSpotlight, Can not find such track");
                if(callback != null) {
                    callback.onCompleted(null);
                }
                return;
            }
           this.avProvider.setSpotlight(trackImp.getSender().getParticipantId(), avCallback);
            Log.i(logTag, "setSpotlight, Set spotlight to rosterID " + trackImp.getSender().getParticipantId());
            // The local field changes at once, before the provider answers; a later
            // onAVSpotlightChanged can replace it.
            this.spotlightTrack = trackImp;
        } else {
            // Passing null to the provider clears the spotlight for everyone, and the local
            // reference is cleared to match.
            this.avProvider.setSpotlight(null, avCallback);
            Log.i(logTag, "setSpotlight, Cancle the spotlight");
            this.spotlightTrack = null;
        }
    }

    @Override
    public void onAVStatus(AVProvider avProvider, AVProvider.MXVideoStatus videoStatus, boolean isFeatureEnabled) {
        Log.i(logTag, "onAVStatus, status=" + videoStatus);
        postLogToServer("onAVStatus, status="+videoStatus);
        if (AVProvider.MXVideoStatus.kAVVideoStatusJoined == videoStatus) {
            // componentValid becomes true only here. Until the Joined status arrives, the getters
            // return null or empty and setSpotlightVideoTrack fails with 260, as does quitVideo
            // when no AV provider exists.
            componentValid = true;
            if (this.videoEventListener != null) {
                this.videoEventListener.onVideoConnected(this);
            }
        } else if (AVProvider.MXVideoStatus.kAVVideoStatusJoining == videoStatus) {
            // Joining only forwards a connecting event; componentValid is not changed, and
            // statuses other than Joined and Joining are only logged.
            if (this.videoEventListener != null) {
                this.videoEventListener.onVideoConnecting(this);
            }
        }
    }

    @Override
    public void onAVError(AVProvider avProvider, AVProvider.AVErrorCode errorCode) {
        Log.i(logTag, "onAVError, code=" + errorCode);
        postLogToServer("onAVError, code="+errorCode);
        // The error is turned into a SessionError for the listener, but no state is torn down
        // here: tracks, the provider and componentValid stay as they are until quitVideo or
        // cleanup.
        SessionError error = SessionErrorImp.fromAVErrorCode(errorCode);
        // The left listener is called before the event listener learns of the disconnection.
        if(videoLeftListener != null) {
            videoLeftListener.onVideoLeft(MxVideoProviderImp.this);
        }
        if(videoEventListener != null) {
            videoEventListener.onVideoDisconnected(this, error);
        }

    }

    @Override
    public void onAVBroadcasted(AVProvider mxVideoProvider, boolean isBroadcasted, String rosterID) {
        Log.i(logTag, "onAVVideoBroadcasted, rosterID=" + rosterID + " broadcasted=" + isBroadcasted);
        if (this.liveSessionInteractor == null) {
            Log.w(logTag, "onAVVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        // The roster lookup picks the branch: a participant marked as myself goes to the local
        // path, and any other participant goes to the peer path.
        Participant participant = this.liveSessionInteractor.getParticipantByRosterId(rosterID);
        if (participant == null) {
            Log.w(logTag, "onAVVideoBroadcasted and participant = null");
            // An unknown participant is ignored unless a track is still stored under that id; in
            // that case it falls to the peer branch, so for example a stop broadcast for a
            // departed roster still removes its track.
            if(!videoTracks.containsKey(rosterID)) {
                return;
            }
        }
        if (participant != null && participant.isMyself()) {
            postLogToServer("onAVSelfVideoBroadcasted broadcasted=" + isBroadcasted);
            // Only a start broadcast clears the block that onAVSelfVideoEnabled set on the local
            // track; a stop broadcast for self changes nothing.
            if (cameraCapture.getLocalVideoTrack() != null && isBroadcasted) {
                VideoTrackImp trackImp = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
                trackImp.setVideoBlocked(false);
                if (videoEventListener != null) {
                    Log.i(logTag, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=false");
                    videoEventListener.onVideoTrackStuckStatusChanged(this, trackImp, false);
                }
            }
        } else {
            postLogToServer("onAVPeerVideoBroadcasted broadcasted=" + isBroadcasted + " rosterId="+rosterID);
            if (liveSessionInteractor == null) {
                Log.w(logTag, "onAVPeerVideoBroadcasted, mLiveSessionModel == null!");
                return;
            }
            if (isBroadcasted) {
                // Duplicate start broadcasts for the same roster id are ignored, so
                // onVideoTrackAdded fires once per track.
                if (!videoTracks.containsKey(rosterID)) {
                    VideoTrackImp remoteTrack = new VideoTrackImp(this);
                    remoteTrack.setVideoTrackType(VideoTrack.VideoTrackType.Remote);
                    remoteTrack.setParticipant(liveSessionInteractor.getParticipantByRosterId(rosterID));
                    videoTracks.put(rosterID, remoteTrack);
                    if (videoEventListener != null) {
                        Log.i(logTag, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + rosterID);
                        videoEventListener.onVideoTrackAdded(this, remoteTrack);
                    }
                }
            } else {
                // The track leaves the map before the listener hears of its removal, and is
                // cleaned up only after the listener returns, so the listener still gets a usable
                // object.
                if (videoTracks.containsKey(rosterID)) {
                    VideoTrackImp remoteTrack = (VideoTrackImp) videoTracks.get(rosterID);
                    videoTracks.remove(rosterID);
                    if (videoEventListener != null) {
                        Log.i(logTag, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + rosterID);
                        videoEventListener.onVideoTrackRemoved(this, remoteTrack);
                    }
                    remoteTrack.cleanup();
                }
            }
        }
    }

    @Override
    public void onAVBlockedStatus(AVProvider mxVideoProvider, boolean isBlocked, String rosterID) {
        Log.i(logTag, "onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        postLogToServer("onAVVideoBlockedStatus, rosterID="+rosterID+ " isBlocked="+isBlocked);
        // Blocked, size, and active-speaker events for a roster id with no stored track are
        // dropped.
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(logTag, "onAVVideoBlockedStatus, Can not find the track");
            return;
        }
        VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
        videoTrack.setVideoBlocked(isBlocked);
        if (videoEventListener != null) {
            videoEventListener.onVideoTrackStuckStatusChanged(this, videoTrack, isBlocked);
        }
    }

    @Override
    public void onAVSizeChanged(AVProvider avProvider, int width, int height, String rosterID) {
        Log.i(logTag, "onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width + " height=" + height);
        postLogToServer("onAVVideoSizeChanged, rosterID="+rosterID+ " width="+width+" height="+height);
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(logTag, "onAVVideoSizeChanged, Can not find the track");
            return;
        }
        VideoTrackImp videoTrackImp = (VideoTrackImp) videoTracks.get(rosterID);
        // A new dimension object is created for each change and shared by the track and the
        // listener.
        VideoTrack.VideoDimension dimension = new VideoTrack.VideoDimension();
        dimension.width = width;
        dimension.height = height;
        videoTrackImp.setVideoDimension(dimension);
        if(videoEventListener != null) {
            videoEventListener.onVideoTrackDimensionChanged(this, videoTrackImp, dimension);
        }
    }

    @Override
    public void onAVActiveSpeakerChanged(AVProvider avProvider, String rosterID) {
        Log.i(logTag, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        postLogToServer("onAVVideoActiveSpeakerChanged, rosterID="+rosterID);
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(logTag, "onAVVideoActiveSpeakerChanged, Can not find the track");
            return;
        }
        VideoTrackImp videoTrackImp = (VideoTrackImp)videoTracks.get(rosterID);
        if(videoEventListener != null) {
            videoEventListener.onActiveSpeakerVideoTrackChanged(this, videoTrackImp);
        }
    }

    @Override
    public void onAVSpotlightChanged(AVProvider avProvider, String rosterID) {
        Log.i(logTag, "onAVVideoSpotlightChanged, rosterID=" + rosterID);
        postLogToServer("onAVVideoSpotlightChanged, rosterID="+rosterID);

        VideoTrackImp videoTrackImp = null;
        // A null roster id clears the spotlight; an id with no track leaves the previous spotlight
        // and sends no event.
        if(rosterID != null) {
            if (!videoTracks.containsKey(rosterID)) {
                Log.w(logTag, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }
            videoTrackImp = (VideoTrackImp) videoTracks.get(rosterID);
        }
        spotlightTrack = videoTrackImp;
        if(videoEventListener != null) {
            videoEventListener.onSpotlightVideoTrackChanged(this, videoTrackImp);
        }
    }

    @Override
    public void onAVSelfVideoEnabled(AVProvider avProvider, boolean isEnabled) {
        Log.i(logTag, "onAVVideoSelfVideoEnabled, isEnabled=" + isEnabled);
        if (liveSessionInteractor == null) {
            Log.w(logTag, "onAVVideoSelfVideoEnabled, mLiveSessionModel == null!");
            return;
        }
        // The user's own roster is used as the key for the local track, the same id startJoin
        // sends as rosterId.
        Participant participant = liveSessionInteractor.getMyRoster();
        if (isEnabled == true) {
            VideoTrackImp videoTrackImp = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            // A local track is created only when the camera has none, so enabling twice adds it
            // once but blocks it again each time.
            if (videoTrackImp == null) {
                videoTrackImp = new VideoTrackImp(this);
                videoTrackImp.setVideoTrackType(VideoTrack.VideoTrackType.Local);
                videoTrackImp.setParticipant(participant);
                // drop any track already stored under this roster id
                if (videoTracks.containsKey(participant.getParticipantId())) {
                    videoTracks.remove(participant.getParticipantId());
                }
                videoTracks.put(participant.getParticipantId(), videoTrackImp);
                cameraCapture.setLocalVideoTrack(videoTrackImp);
                if (videoEventListener != null) {
                    Log.i(logTag, "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + participant.getParticipantId());
                    videoEventListener.onVideoTrackAdded(this, videoTrackImp);
                }
            }
            // The local track begins blocked; onAVBroadcasted for self with broadcasting true
            // unblocks it, giving the sequence blocked=true then blocked=false.
            videoTrackImp.setVideoBlocked(true);
            if (videoEventListener != null) {
                Log.i(logTag, "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true rosterID=" + participant.getParticipantId());
                videoEventListener.onVideoTrackStuckStatusChanged(this, videoTrackImp, true);
            }
        } else {
            // Disabling with no local track present is only logged.
            if (cameraCapture.getLocalVideoTrack() == null) {
                Log.e(logTag, "onAVVideoSelfVideoEnabled, local track is null");
                return;
            }
            VideoTrackImp videoTrackImp = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            cameraCapture.setLocalVideoTrack(null);
            // The camera's reference is cleared even when the map has no entry; removal, the event
            // and cleanup happen only when the entry exists.
            if (videoTracks.containsKey(participant.getParticipantId())) {
                videoTracks.remove(participant.getParticipantId());
                if (videoEventListener != null) {
                    Log.i(logTag, "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" + participant.getParticipantId());
                    videoEventListener.onVideoTrackRemoved(this, videoTrackImp);
                }
                videoTrackImp.cleanup();
            }

        }
    }

    @Override
    public void onSessionReconnected() {
    }

    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnectingTimeout() {
    }

    @Override
    public AVProvider getAvProvider() {
        return this.avProvider;
    }

    @Override
    public void setOnLeftListener(OnVideoLeftListener l) {
        this.videoLeftListener = l;
    }

    @Override
    public void cleanup() {
        Log.i(logTag,"cleanup");
        // With a null callback no leave result is reported to anyone; unlike quitVideo, the left
        // listener is not called.
        this.leaveVideoInternal((AVProvider.ApiCallback) null);
    }

    @Override
    public void postLogToServer(String text) {
        // After leaveVideoInternal clears the interactor, messages fall back to the local log
        // under the client-to-server tag.
        if(liveSessionInteractor == null) {
            Log.w("ClientToServerLog", text);
        } else {
            this.liveSessionInteractor.postServerLog("MxVideoProviderImpl", text);
        }
    }

    /**
     * Reached from joinVideo and again from onVideoConfStarted while joinPending is true. An empty
     * address defers the join; otherwise it creates the provider if needed and starts the join.
     */
    private void startJoin() {
        String serverAddress = binderSdk.getPropertyStringValue(this.liveSessionInteractor.getBinderId(),"","video_conf_address");
        postLogToServer("serverInfoNotReady and serverAddress is " + serverAddress);
        Log.i(logTag, "serverInfoNotReady and serverAddress is " + serverAddress);
        // An empty or null address leaves joinPending set and returns without any callback; the
        // caller hears only after a later conference start retries.
        if(TextUtils.isEmpty(serverAddress)) {
            joinPending = true;
            return;
        }

        // init sdk
        if (MxVideoProviderImp.this.avProvider == null) {
            // An existing provider is reused, so the log listeners are installed only when the
            // provider is first created.
            postLogToServer("joinVideoImp need initialize Video Module");
            try {
                // The provider is a process-wide instance created with this object as its sink, so
                // every AV event comes back to the on-AV methods here.
                MxVideoProviderImp.this.avProvider = AVProvider.getInstance(this.context , this);
                MxVideoProviderImp.this.avProvider.setOnServerLogListener(new OnServerLogListener() {
                    @Override
                    public void onOutputServerLog(int nLevel, String log) {
                        postLogToServer(log);
                    }
                });
                MxVideoProviderImp.this.avProvider.setNativeLogLevel(MXLogLevel.Info);
                // Native log levels map Info to debug, Warn to warning and Error to error; any
                // other level is dropped.
                MxVideoProviderImp.this.avProvider.setOnNativeLogListener(new OnNativeLogListener() {
                    @Override
                    public void onOutputLocalLog(MXLogLevel mxLogLevel, String log) {
                        switch (mxLogLevel) {
                            case Info:
                                Log.d("MXVideo_JNI", log);
                                break;
                            case Warn:
                                Log.w("MXVideo_JNI", log);
                                break;
                            case Error:
                                Log.e("MXVideo_JNI", log);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                // On a creation failure the provider reference is cleared and the join callback
                // gets error 261, so a new joinVideo can try again.
                MxVideoProviderImp.this.avProvider = null;
                e.printStackTrace();
                if(joinCallback != null) {
                    joinCallback.onFailed(SessionErrorImp.getError(261));
                    joinCallback = null;
                }
                joinPending = false;
                return;
            }
        }

        postLogToServer("joinVideoImp get configuration");
        // Every conference value is read from the binder's properties at join time, so values that
        // change between joins are picked up.
        videoConfig.tpConfig.meetId = binderSdk.getPropertyStringValue(this.liveSessionInteractor.getBinderId(),"","video_conf_id");
        videoConfig.tpConfig.serverAddr = binderSdk.getPropertyStringValue(this.liveSessionInteractor.getBinderId(),"","video_conf_server_name");
        videoConfig.tpConfig.token = binderSdk.getPropertyStringValue(this.liveSessionInteractor.getBinderId(),"","video_conf_token");
        String url = binderSdk.getPropertyStringValue(this.liveSessionInteractor.getBinderId(),"","video_conf_server_url");
        postLogToServer("Video server url: " + url);
        videoConfig.tpConfig.serverUrl = url;
        videoConfig.tpConfig.rosterId = liveSessionInteractor.getMyRoster().getParticipantId();
        // The ports are stored as longs and cast to int, keeping only the low 32 bits.
        videoConfig.tpConfig.udpPort = (int)binderSdk.getPropertyLongValue(this.liveSessionInteractor.getBinderId(),"","video_udp_port");
        videoConfig.tpConfig.tcpPort = (int)binderSdk.getPropertyLongValue(this.liveSessionInteractor.getBinderId(),"","video_tcp_port");
        // Joins never request broadcast mode; presenter mode comes from the is_presenter property.
        videoConfig.isBroadcast = false;
        videoConfig.isPresenter = binderSdk.getPropertyBoolValue(this.liveSessionInteractor.getBinderId(),"","is_presenter");
        postLogToServer("queryVideoConfConfig meetID=" + videoConfig.tpConfig.meetId + " serverAddr=" + videoConfig.tpConfig.serverAddr +
                " quality=" + videoConfig.quality + " isBroadCast=" + videoConfig.isBroadcast +
                " isPresenter=" + videoConfig.isPresenter +
                " rosterId=" + videoConfig.tpConfig.rosterId);
        postLogToServer("joinVideoImp start joinVideo");
        NetworkProxy networkProxy =null;

        // A proxy is passed only when the shared proxy info has a non-empty host; otherwise the
        // join gets a null proxy. Each field is copied one by one into a new NetworkProxy.
        if(MXProxyInfoUtil.getInstance().getProxy() != null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)){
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
        // Success and failure both clear joinPending and answer joinCallback once. Any failure
        // code is reported as error 1; the code itself appears only in the log.
        MxVideoProviderImp.this.avProvider.joinVideo(videoConfig, networkProxy, new AVProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(logTag, "joinVideo onSuccess!");
                joinPending = false;
                if(MxVideoProviderImp.this.joinCallback != null) {
                    MxVideoProviderImp.this.joinCallback.onCompleted(null);
                    MxVideoProviderImp.this.joinCallback = null;
                }
            }

            @Override
            public void onFailed(AVProvider.AVErrorCode avErrorCode) {
                Log.d(logTag, "joinVideo onFailed, errorCode=" + avErrorCode);
                joinPending = false;
                if(MxVideoProviderImp.this.joinCallback != null) {
                    MxVideoProviderImp.this.joinCallback.onFailed(SessionErrorImp.getError(1));
                    MxVideoProviderImp.this.joinCallback = null;
                }
            }
        });
    }

    private void leaveVideoInternal(AVProvider.ApiCallback callback) {
        postLogToServer("leaveVideoImp");
        // Cleared first so the getters return null or empty while teardown runs and afterward.
        componentValid = false;
        // Dropping the event subscription stops onVideoConfStarted from restarting a join after
        // leaving.
        if(liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }
        // remove all video track
        for (String rosterID : videoTracks.keySet()) {
            // Each track is taken out of the map before its removal event, and the local one also
            // turns the camera off before the listener is told.
            VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
            videoTracks.remove(rosterID);
            if (videoTrack != null) {
                if (videoTrack.getSender().isMyself()) {
                    if (cameraCapture.getLocalVideoTrack() != null) {
                        cameraCapture.setLocalVideoTrack(null);
                        cameraCapture.switchOffCamera(null);
                    }
                }
                // trigger video removed event
                if (videoEventListener != null) {
                    videoEventListener.onVideoTrackRemoved(this, videoTrack);
                }
                videoTrack.cleanup();
            }
        }
        // The clear catches any entry added while the loop was running.
        videoTracks.clear();
        // The provider is asked to leave before the shared instance is released; the callback gets
        // the leave result.
        if(this.avProvider != null) {
            this.avProvider.leaveVideo(callback);
            // Releasing the instance means the next startJoin builds a fresh provider and installs
            // its log listeners again.
            AVProvider.releaseInstance();
            this.avProvider = null;
        }
        if (cameraCapture != null) {
            cameraCapture = null;
        }
        if (spotlightTrack != null) {
            spotlightTrack = null;
        }

        // With the interactor and SDK cleared, startJoin can no longer run, so this object must go
        // through initWith again before another join.
        this.liveSessionInteractor = null;
        this.binderSdk = null;
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    /**
     * Returns null for a null callback, so the provider gets no callback; otherwise provider
     * results are turned into ApiCallback results, with the error code converted through
     * SessionErrorImp.
     */
    private static AVProvider.ApiCallback toAvCallback(final ApiCallback<Void> callback) {
        return callback != null ? new AVProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(logTag, "AVProvider.onSuccess");
                callback.onCompleted(null);
            }

            @Override
            public void onFailed(AVProvider.AVErrorCode avErrorCode) {
                Log.i(logTag, "AVProvider.onFailed, code=" + avErrorCode);
                callback.onFailed(SessionErrorImp.fromAVErrorCode(avErrorCode));
            }
        } : null;
    }
}
