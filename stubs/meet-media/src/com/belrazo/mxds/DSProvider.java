// Stands in for the native screen-share library's provider (com.belrazo.mxds.DSProvider): starting a share
// as presenter or joining one as attendee, stopping it, pausing capture and annotation commands, kept in
// memory with the status callbacks that the native side made. No screen data is sent or received.
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

import java.util.List;
import java.util.UUID;

public abstract class DSProvider {

    public enum DSErrorCode {
        NO_ERROR(0), PENDING_CALL(1), INVALID_PARAM(2), INVALID_STATE(3), NETWORK_PROXY_FAILED(4),
        NETWORK_PROXY_PASSWD(5), TIMEOUT_JOINSERVER(6), START_DS_DENIED(7), STOP_DS_DENIED(8), INVALID_DSID(9),
        INTERNAL_SERVER(10), INTERNAL(11);

        private final int value;

        DSErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DSErrorCode valueOf(int value) {
            for (DSErrorCode c : values()) {
                if (c.value == value) {
                    return c;
                }
            }
            return INTERNAL;
        }
    }

    public enum DSStatus {
        NetworkConnecting(0), NetworkConnected(1), PresenterStarted(2), AttendeeJoined(3),
        PresenterOrAttendeeStopped(4);

        private final int value;

        DSStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DSStatus valueOf(int value) {
            for (DSStatus s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return PresenterOrAttendeeStopped;
        }
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(DSErrorCode errorCode);
    }

    public interface OnDSEventListener {
        void onDSStatusNotification(DSProvider provider, DSStatus state);

        void onDSErrorNotification(DSProvider provider, DSErrorCode errorCode);

        void OnDSAttendeeSize(DSProvider provider, int width, int height);
    }

    private static DSProvider instance;

    public static synchronized DSProvider getInstance(Context context, OnDSEventListener listener) throws Exception {
        if (instance == null) {
            instance = new Local(context, listener);
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.cleanup();
            instance = null;
        }
    }

    public abstract void setOnServerLogListener(OnServerLogListener listener);

    public abstract void setOnNativeLogListener(OnNativeLogListener listener);

    public abstract void cleanup();

    public abstract void startDSConference(MXDSConfConfig config, NetworkProxy networkProxy, ApiCallback callback);

    public abstract void joinDSConference(MXDSConfConfig config, NetworkProxy networkProxy, ApiCallback callback);

    public abstract void stopDSConference(ApiCallback callback);

    public abstract void requestStopPresenter(ApiCallback callback);

    public abstract String getDsId();

    public abstract boolean startCaptureView(View sharedView);

    public abstract void setViewContainer(ViewGroup parent);

    public abstract void pauseCapture(boolean pause);

    public abstract void setIgnoredViews(List<String> viewClasses);

    public abstract void refreshSharing();

    public abstract Bitmap getAttendeeBitmap();

    public abstract void sendAnnotationCommand(int type, int color, int thickness, List<Point> points);

    /** The in-memory provider that getInstance hands out. */
    private static final class Local extends DSProvider {
        private static final int SHARE_WIDTH = 1280;
        private static final int SHARE_HEIGHT = 720;

        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnDSEventListener listener;
        private OnServerLogListener serverLogListener;
        private MXDSConfConfig config;
        private boolean running;
        private MXDSCaptureProvider capture;
        private ViewGroup container;
        private MXDSAttendeeView attendeeView;
        private int annotationCount;

        Local(Context context, OnDSEventListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void setOnServerLogListener(OnServerLogListener l) {
            serverLogListener = l;
        }

        @Override
        public void setOnNativeLogListener(OnNativeLogListener l) {
        }

        private void log(String text) {
            if (serverLogListener != null) {
                serverLogListener.onOutputServerLog(0, "DSProvider " + text);
            }
        }

        @Override
        public void cleanup() {
            running = false;
            capture = null;
            listener = null;
        }

        @Override
        public void startDSConference(MXDSConfConfig conf, NetworkProxy proxy, ApiCallback callback) {
            conf.isStartDS = true;
            conf.dsId = UUID.randomUUID().toString();
            begin(conf, callback, DSStatus.PresenterStarted);
        }

        @Override
        public void joinDSConference(MXDSConfConfig conf, NetworkProxy proxy, ApiCallback callback) {
            if (conf.dsId == null || conf.dsId.isEmpty()) {
                fail(callback, DSErrorCode.INVALID_DSID);
                return;
            }
            conf.isStartDS = false;
            begin(conf, callback, DSStatus.AttendeeJoined);
        }

        private void begin(MXDSConfConfig conf, final ApiCallback callback, final DSStatus started) {
            if (running) {
                fail(callback, DSErrorCode.INVALID_STATE);
                return;
            }
            log("start " + conf);
            config = conf;
            running = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyStatus(DSStatus.NetworkConnecting);
                    notifyStatus(DSStatus.NetworkConnected);
                    if (started == DSStatus.AttendeeJoined) {
                        showAttendeeView();
                    } else {
                        serverShare(true);
                    }
                    notifyStatus(started);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }

        /** The share server tells the collaboration server (stubs/binder-core) about a presenter's share. */
        private void serverShare(boolean started) {
            if (config != null && config.isStartDS) {
                com.belrazo.isdk.impl.MxBinderSdkImpl.desktopShare(config.tpConfig.meetId, started);
            }
        }

        private void showAttendeeView() {
            if (attendeeView == null) {
                attendeeView = new MXDSAttendeeView(context);
                attendeeView.createMonitorBuffer(SHARE_WIDTH, SHARE_HEIGHT);
                if (container != null) {
                    container.addView(attendeeView);
                }
            }
            if (listener != null) {
                listener.OnDSAttendeeSize(this, SHARE_WIDTH, SHARE_HEIGHT);
            }
        }

        @Override
        public void stopDSConference(final ApiCallback callback) {
            if (capture != null) {
                capture.stopCapture();
                capture = null;
            }
            if (!running) {
                fail(callback, DSErrorCode.INVALID_STATE);
                return;
            }
            running = false;
            serverShare(false);
            if (attendeeView != null && container != null) {
                container.removeView(attendeeView);
            }
            attendeeView = null;
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }

        @Override
        public void requestStopPresenter(final ApiCallback callback) {
            if (!running) {
                fail(callback, DSErrorCode.INVALID_STATE);
                return;
            }
            running = false;
            serverShare(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    notifyStatus(DSStatus.PresenterOrAttendeeStopped);
                }
            });
        }

        @Override
        public String getDsId() {
            return config != null ? config.dsId : "";
        }

        @Override
        public boolean startCaptureView(View sharedView) {
            if (capture != null || !running) {
                return false;
            }
            capture = new MXDSCaptureProvider(null);
            capture.startCapture(sharedView);
            return true;
        }

        @Override
        public void setViewContainer(ViewGroup parent) {
            if (container != null) {
                container.removeAllViews();
            }
            container = parent;
            if (attendeeView != null && container != null) {
                container.addView(attendeeView);
            }
        }

        @Override
        public void pauseCapture(boolean pause) {
            if (capture != null) {
                capture.setCapturePaused(pause);
            }
        }

        @Override
        public void setIgnoredViews(List<String> viewClasses) {
            if (capture != null) {
                capture.setIgnoredViews(viewClasses);
            }
        }

        @Override
        public void refreshSharing() {
            if (attendeeView != null && listener != null) {
                listener.OnDSAttendeeSize(this, attendeeView.getAttendeeViewWidth(), attendeeView.getAttendeeViewHeight());
            }
        }

        @Override
        public Bitmap getAttendeeBitmap() {
            return attendeeView != null ? attendeeView.getAttendeeBitmap() : null;
        }

        @Override
        public void sendAnnotationCommand(int type, int color, int thickness, List<Point> points) {
            if (running) {
                annotationCount++;
                log("annotation type=" + type + " points=" + (points == null ? 0 : points.size()));
            }
        }

        private void notifyStatus(DSStatus status) {
            if (listener != null) {
                listener.onDSStatusNotification(this, status);
            }
        }

        private void fail(final ApiCallback callback, final DSErrorCode code) {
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
}
