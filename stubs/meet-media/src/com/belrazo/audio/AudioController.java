// Stands in for the native audio library's controller (com.belrazo.audio.AudioController): joining and
// leaving a conference, own and peers' mute state, DTMF tones and the roster callbacks, kept in memory.
// No sound is captured or played. Results arrive on the main thread, as the native callbacks did.
package com.belrazo.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudioController {

    public enum AudioSessionState {
        Joining, Joined, Leaving, Left
    }

    public enum AudioStatus {
        NotJoin, Unmuted, Muted
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(AudioErrorCode errorCode);
    }

    public interface OnACEventListener {
        void onACStatusNotification(AudioController controller, AudioSessionState state);

        void onACError(AudioController controller, AudioErrorCode code);

        void onACRosterNetworkInfo(AudioController controller, AudioRosterNetwork[] info);

        void onACActiveSpeakers(AudioController controller, long[] activeSsrcList);

        void onACDeviceVolumeLevel(AudioController controller, long speakerVol, long micVol);

        void onACRostersUpdated(AudioController controller, List<AudioRoster> rosters);

        void onACRostersLeft(AudioController controller, List<AudioRoster> rosters);
    }

    private static AudioController instance;

    private final OnACEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnServerLogListener serverLogListener;
    private OnNativeLogListener nativeLogListener;
    private MXLogLevel logLevel = MXLogLevel.Info;
    private AudioSessionState state = AudioSessionState.Left;
    private long ssrc;
    private String confId, rosterId; // the meet's audio conference and our roster in it
    /** Streams of this conference by ssrc: ours and those of the peers whose state we changed. */
    private final Map<Long, AudioRoster> rosters = new LinkedHashMap<>();
    private final StringBuilder dtmfSent = new StringBuilder();

    private AudioController(Context context, OnACEventListener listener) {
        this.listener = listener;
    }

    public static synchronized AudioController getInstance(Context context, OnACEventListener listener) {
        if (instance == null) {
            instance = new AudioController(context, listener);
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public void setOnServerLogListener(OnServerLogListener l) {
        serverLogListener = l;
    }

    public void setOnNativeLogListener(OnNativeLogListener l) {
        nativeLogListener = l;
    }

    public void setNativeLogLevel(MXLogLevel level) {
        logLevel = level;
    }

    private void log(String text) {
        if (serverLogListener != null) {
            serverLogListener.onOutputServerLog(logLevel.ordinal(), "AudioController " + text);
        }
    }

    public void joinAudio(AudioConfig config, NetworkProxy proxy, final ApiCallback callback) {
        if (state != AudioSessionState.Left) {
            fail(callback, AudioErrorCode.INVALID_STATE);
            return;
        }
        if (config == null || config.tpConfig.rosterId == null) {
            fail(callback, AudioErrorCode.INVALID_PARAM);
            return;
        }
        log("joinAudio meetId=" + config.tpConfig.meetId + " muted=" + config.bJoinMuted);
        ssrc = config.tpConfig.rosterId.hashCode() & 0xffffffffL;
        confId = config.tpConfig.meetId;
        rosterId = config.tpConfig.rosterId;
        final AudioRoster self = new AudioRoster();
        self.ssrc = ssrc;
        self.rosterId = config.tpConfig.rosterId;
        self.isMuted = config.bJoinMuted;
        rosters.put(ssrc, self);
        setState(AudioSessionState.Joining);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                setState(AudioSessionState.Joined);
                serverRoster(true, self.isMuted);
                notifyUpdated(self);
            }
        });
    }

    public void leaveAudio(final ApiCallback callback) {
        if (state == AudioSessionState.Left) {
            fail(callback, AudioErrorCode.INVALID_STATE);
            return;
        }
        setState(AudioSessionState.Leaving);
        handler.post(new Runnable() {
            @Override
            public void run() {
                AudioRoster self = rosters.remove(ssrc);
                rosters.clear();
                serverRoster(false, false);
                if (self != null) {
                    listener.onACRostersLeft(AudioController.this, Collections.singletonList(self));
                }
                setState(AudioSessionState.Left);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void muteSelf(ApiCallback callback) {
        setMuted(ssrc, true, callback);
    }

    public void unmuteSelf(ApiCallback callback) {
        setMuted(ssrc, false, callback);
    }

    public void mutePeer(long peerSsrc, ApiCallback callback) {
        setMuted(peerSsrc, true, callback);
    }

    public void unmutePeer(long peerSsrc, ApiCallback callback) {
        setMuted(peerSsrc, false, callback);
    }

    public void muteAll(final ApiCallback callback) {
        if (state != AudioSessionState.Joined) {
            fail(callback, AudioErrorCode.INVALID_STATE);
            return;
        }
        final List<AudioRoster> changed = new ArrayList<>();
        for (AudioRoster r : rosters.values()) {
            if (r.ssrc != ssrc && !r.isMuted) {
                r.isMuted = true;
                changed.add(r);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!changed.isEmpty()) {
                    listener.onACRostersUpdated(AudioController.this, changed);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void sendDTMF(char tone, final ApiCallback callback) {
        if (state != AudioSessionState.Joined) {
            fail(callback, AudioErrorCode.INVALID_STATE);
            return;
        }
        if ("0123456789*#ABCD".indexOf(tone) < 0) {
            fail(callback, AudioErrorCode.INVALID_PARAM);
            return;
        }
        dtmfSent.append(tone);
        log("sendDTMF " + tone);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public AudioStatus getAudioStatusBySSRC(long streamSsrc) {
        AudioRoster r = rosters.get(streamSsrc);
        if (r == null || state != AudioSessionState.Joined) {
            return AudioStatus.NotJoin;
        }
        return r.isMuted ? AudioStatus.Muted : AudioStatus.Unmuted;
    }

    public long getSSRC() {
        return ssrc;
    }

    public boolean isMuted() {
        AudioRoster self = rosters.get(ssrc);
        return self == null || self.isMuted;
    }

    private void setMuted(long streamSsrc, boolean muted, final ApiCallback callback) {
        if (state != AudioSessionState.Joined) {
            fail(callback, AudioErrorCode.INVALID_STATE);
            return;
        }
        AudioRoster r = rosters.get(streamSsrc);
        if (r == null) {
            r = new AudioRoster();
            r.ssrc = streamSsrc;
            rosters.put(streamSsrc, r);
        }
        r.isMuted = muted;
        final AudioRoster changed = r;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (changed.ssrc == ssrc) {
                    serverRoster(true, changed.isMuted);
                }
                notifyUpdated(changed);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** The audio server tells the collaboration server (stubs/binder-core) about our stream. */
    private void serverRoster(boolean joined, boolean muted) {
        com.belrazo.isdk.impl.MxBinderSdkImpl.voipRoster(confId, rosterId, ssrc, joined, muted);
    }

    private void notifyUpdated(AudioRoster r) {
        listener.onACRostersUpdated(this, Collections.singletonList(r));
    }

    private void setState(AudioSessionState newState) {
        state = newState;
        listener.onACStatusNotification(this, newState);
    }

    private void fail(final ApiCallback callback, final AudioErrorCode code) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(code);
            }
        });
    }
}
