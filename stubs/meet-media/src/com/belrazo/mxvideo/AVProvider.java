// Stands in for the native video library's provider (com.belrazo.mxvideo.AVProvider): joining and leaving
// the video conference, the local camera on and off, the spotlight and which views show which
// participant, kept in memory with the sink callbacks that the native side made. No frames are
// captured or drawn. Results arrive on the main thread.
package com.belrazo.mxvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtp.TPConfig;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

import java.util.HashMap;
import java.util.Map;

public class AVProvider {

    public enum AVErrorCode {
        NO_ERROR, INVALID_PARAM, INVALID_STATE, NETWORK_PROXY_FAILED, NETWORK_PROXY_PASSWD, TIMEOUT_JOINSERVER,
        INTERNAL, INTERNAL_SERVER, ERR_VIDEO_NO_DEVICE
    }

    public enum MXVideoStatus {
        kAVVideoStatusJoining, kAVVideoStatusJoined, kAVVideoStatusLeft
    }

    public static class VideoConfig {
        public final TPConfig tpConfig = new TPConfig();
        public boolean isBroadcast;
        public boolean isPresenter;
        public int quality;
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(AVErrorCode errorCode);
    }

    public interface IAVProviderSink {
        void onAVStatus(AVProvider provider, MXVideoStatus status, boolean isFeatureEnabled);

        void onAVError(AVProvider provider, AVErrorCode errorCode);

        void onAVBroadcasted(AVProvider provider, boolean isBroadcasted, String rosterID);

        void onAVBlockedStatus(AVProvider provider, boolean isBlocked, String rosterID);

        void onAVSizeChanged(AVProvider provider, int width, int height, String rosterID);

        void onAVActiveSpeakerChanged(AVProvider provider, String rosterID);

        void onAVSpotlightChanged(AVProvider provider, String rosterID);

        void onAVSelfVideoEnabled(AVProvider provider, boolean isEnabled);
    }

    private static AVProvider instance;

    private final IAVProviderSink sink;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnServerLogListener serverLogListener;
    private OnNativeLogListener nativeLogListener;
    private MXLogLevel logLevel = MXLogLevel.Info;
    private MXVideoStatus status = MXVideoStatus.kAVVideoStatusLeft;
    private String selfRosterId;
    private boolean cameraOn;
    private int cameraId = -1;
    private String spotlight;
    /** The view that shows each participant's video, by roster id. */
    private final Map<String, View> views = new HashMap<>();

    private AVProvider(Context context, IAVProviderSink sink) {
        this.sink = sink;
    }

    public static synchronized AVProvider getInstance(Context context, IAVProviderSink sink) {
        if (instance == null) {
            instance = new AVProvider(context, sink);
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

    public void joinVideo(VideoConfig config, NetworkProxy proxy, final ApiCallback callback) {
        if (status != MXVideoStatus.kAVVideoStatusLeft) {
            post(callback, AVErrorCode.INVALID_STATE);
            return;
        }
        if (config == null || config.tpConfig.rosterId == null) {
            post(callback, AVErrorCode.INVALID_PARAM);
            return;
        }
        selfRosterId = config.tpConfig.rosterId;
        setStatus(MXVideoStatus.kAVVideoStatusJoining);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(MXVideoStatus.kAVVideoStatusJoined);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void leaveVideo(ApiCallback callback) {
        if (status == MXVideoStatus.kAVVideoStatusLeft) {
            post(callback, AVErrorCode.INVALID_STATE);
            return;
        }
        cameraOn = false;
        views.clear();
        spotlight = null;
        status = MXVideoStatus.kAVVideoStatusLeft;
        post(callback, null);
    }

    public void startCamera(int id, final ApiCallback callback) {
        if (status != MXVideoStatus.kAVVideoStatusJoined) {
            post(callback, AVErrorCode.INVALID_STATE);
            return;
        }
        boolean wasOn = cameraOn;
        cameraOn = true;
        cameraId = id;
        if (!wasOn) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sink.onAVSelfVideoEnabled(AVProvider.this, true);
                    sink.onAVBroadcasted(AVProvider.this, true, selfRosterId);
                }
            });
        }
        post(callback, null);
    }

    public void stopCamera(ApiCallback callback) {
        if (!cameraOn) {
            post(callback, AVErrorCode.INVALID_STATE);
            return;
        }
        cameraOn = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                sink.onAVSelfVideoEnabled(AVProvider.this, false);
            }
        });
        post(callback, null);
    }

    public void setSpotlight(final String rosterId, ApiCallback callback) {
        if (status != MXVideoStatus.kAVVideoStatusJoined) {
            post(callback, AVErrorCode.INVALID_STATE);
            return;
        }
        spotlight = rosterId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                sink.onAVSpotlightChanged(AVProvider.this, rosterId);
            }
        });
        post(callback, null);
    }

    public void subscribeVideo(String rosterId, View view, boolean hd) {
        views.put(rosterId, view);
    }

    public void unsubscribeVideo(String rosterId, View view) {
        if (view == null || views.get(rosterId) == view) {
            views.remove(rosterId);
        }
    }

    private void setStatus(MXVideoStatus newStatus) {
        status = newStatus;
        sink.onAVStatus(this, newStatus, true);
    }

    private void post(final ApiCallback callback, final AVErrorCode error) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(error);
                }
            }
        });
    }
}
