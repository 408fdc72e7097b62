/*
 * Bridges Java callers to a native data-sharing engine that presents this device's screen or shows
 * a remote presenter's screen. Public API calls (start, join, stop, request-stop) go to native
 * methods through a handle created in the constructor. A PENDING_CALL result parks the caller's
 * ApiCallback in one of three fields until a native callback such as onDSConferenceStartDS or
 * onDSConferenceStop resolves it. Screen capture frames are posted to the main looper before
 * reaching native code. Native callbacks create and drive an attendee view placed inside whichever
 * container is set. cleanup() must be the last call, because it zeroes the handle and nulls the
 * listener and tracers.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Holds at most one pending callback per operation kind; start, join and request-stop refuse to
 * run while any of the three slots is filled.
 */
public class MXDSProvider extends DSProvider {
    static private final String TAG = MXDSProvider.class.getSimpleName();
    static private final String TAG_LOG = "MXDS_JAVA";

    //bridge native code
    private long mNativeProviderHandle = 0;
    /**
     * Used to build the attendee view and to find the native library directory at construction.
     */
    private Context mContext = null;
    private OnDSEventListener mDSProviderCallback = null;
    /**
     * Both tracers are handed to native code at creation and set to null by cleanup, after which
     * every log helper and listener setter does nothing.
     */
    private MXServerLogTracer mServerLogTracer;
    private MXNativeLogTracer mClientLogTracer;

    private ViewGroup mViewContainer = null;
    private MXDSAttendeeView mAttendeeView = null;
    /**
     * Pending slots are filled only when native returns PENDING_CALL and cleared by the matching
     * native callback or by clearPendingApiCallbacks.
     */
    private ApiCallback mRequestStopApiCallback = null;
    private ApiCallback mStartJoinApiCallback = null;
    private ApiCallback mStopApiCallback = null;
    /**
     * Last config passed to start or join; onDSConferenceStartDS writes the assigned id into it
     * and getDsId reads it back.
     */
    private MXDSConfConfig mDSConfConfig;

    private MXDSCaptureProvider mCaptureProvider;
    /**
     * Created lazily on the first captured frame so that frames are delivered on the main looper.
     */
    private Handler mCaptureHandler;

    public void loadSharedLibrary() {
        Log.w(TAG, "System.loadLibrary mxds.so");
        // Must run before any native method is called, so the constructor invokes it first.
        System.loadLibrary("mxds");
    }

    @Override
    public void setOnServerLogListener(OnServerLogListener listener) {

        outputClientLog("setOnServerLogListener listener=" + listener);
        // Once cleanup has nulled the tracer, the listener is ignored.
        if (mServerLogTracer != null) {
            mServerLogTracer.setOnServerLogListener(listener);
        }
    }

    @Override
    public void setOnNativeLogListener(OnNativeLogListener listener) {
        outputClientLog("setOnNativeLogListener listener=" + listener);
        if (mClientLogTracer != null) {
            mClientLogTracer.setOnLogListener(listener);
        }
    }

    private void outputServerClientLog(String log) {
        if (mServerLogTracer != null) {
            mServerLogTracer.d(TAG + ":" + log);
        }
    }

    private void outputClientLog(String log) {
        if (mClientLogTracer != null) {
            mClientLogTracer.i(TAG, log);
        }
    }

    /**
     * Throws if native creation returns a zero handle, so a constructed instance always starts
     * with a usable handle.
     */
    public MXDSProvider(Context context, OnDSEventListener callback) throws Exception {
        loadSharedLibrary();
        mContext = context;
        mDSProviderCallback = callback;

        mServerLogTracer = new MXServerLogTracer();
        mClientLogTracer = new MXNativeLogTracer();
        // The tracers are created before this call so native code receives live logging objects.
        mNativeProviderHandle = NCreateNativeProvider(mContext, mContext.getApplicationInfo().nativeLibraryDir, mServerLogTracer, mClientLogTracer);
        if (mNativeProviderHandle == 0) {
            Log.e(TAG, "Can't create Native DSProivder Object");
            throw new Exception("Can't create Native DSProivder Object");
        }
    }


    /**
     * Resolves every pending callback with the same code: onSuccess for NO_ERROR, onFailed
     * otherwise, and returns true if at least one was resolved.
     */
    private boolean clearPendingApiCallbacks(DSErrorCode errorCode) {

        outputClientLog("clearPendingApiCallbacks errorCode=" + errorCode);
        outputServerClientLog("clearPendingApiCallbacks errorCode=" + errorCode);
        ApiCallback requestStopApiCallback = mRequestStopApiCallback;
        ApiCallback startJoinApiCallback = mStartJoinApiCallback;
        ApiCallback stopApiCallback = mStopApiCallback;
        // All slots are cleared before any callback runs, so a callback that starts a new
        // operation passes the busy check instead of being rejected or wiped.
        mStartJoinApiCallback = null;
        mStopApiCallback = null;
        mRequestStopApiCallback = null;
        boolean bRet = false;

        if (requestStopApiCallback != null) {
            if (errorCode == DSErrorCode.NO_ERROR) {
                requestStopApiCallback.onSuccess();
            } else {
                requestStopApiCallback.onFailed(errorCode);
            }

            bRet = true;
        }

        if (startJoinApiCallback != null) {
            if (errorCode == DSErrorCode.NO_ERROR) {
                startJoinApiCallback.onSuccess();
            } else {
                startJoinApiCallback.onFailed(errorCode);
            }

            bRet = true;
        }

        if (stopApiCallback != null) {
            if (errorCode == DSErrorCode.NO_ERROR) {
                stopApiCallback.onSuccess();
            } else {
                stopApiCallback.onFailed(errorCode);
            }
            bRet = true;
        }

        outputServerClientLog("clearPendingApiCallbacks bRet=" + bRet);
        return bRet;
    }

    @Override
    public void cleanup() {
        outputServerClientLog("cleanup start this=" + this + " mNativeProviderHandle=" + mNativeProviderHandle);
        long providerHandle = mNativeProviderHandle;
        // A zero handle marks an earlier cleanup, which makes repeated calls harmless.
        if (mNativeProviderHandle == 0) {
            outputClientLog("cleanup already called, return directly");
            return;
        }

        // Zeroing also makes queued capture runnables skip NCaptureData, since they re-check
        // the handle.
        stopDSConference(null);
        mNativeProviderHandle = 0;
        NDestroyNativeProvider(providerHandle);

        // After native teardown, start, join or request-stop callbacks that are still pending fail
        // with INVALID_STATE rather than waiting forever.
        clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);

        mDSProviderCallback = null;
        mCaptureProvider = null;
        mViewContainer = null;
        mCaptureHandler = null;
        outputServerClientLog("cleanup end this=" + this);

        mServerLogTracer = null;
        mClientLogTracer = null;

        System.gc();
    }

    @Override
    public void startDSConference(MXDSConfConfig config, NetworkProxy networkProxy, ApiCallback callback){
        outputServerClientLog("startDSConference config=" + config.toString());

        if (callback == null) {
            outputServerClientLog("startDSConference invalid callback");
            return;
        }

        // Any pending operation blocks a new start, and the caller gets INVALID_STATE straight
        // away.
        if (mStartJoinApiCallback != null
                || mStopApiCallback != null
                || mRequestStopApiCallback != null) {
            outputServerClientLog("startDSConference failed, other operation in progress");
            callback.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        config.isStartDS = true;
        // The id is cleared here because starting gets a fresh id, written back in
        // onDSConferenceStartDS; joining keeps the id the caller supplied.
        config.dsId = "";
        mDSConfConfig = config;

        // Only PENDING_CALL parks the callback; any other code, NO_ERROR included, is reported at
        // once through onFailed.
        DSErrorCode errorCode = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, config, networkProxy));
        if (errorCode == DSErrorCode.PENDING_CALL) {
            mStartJoinApiCallback = callback;
        } else {
            this.outputServerClientLog("startDSConference failed with error=" + errorCode);
            callback.onFailed(errorCode);
        }
    }

    @Override
    public void joinDSConference(MXDSConfConfig config, NetworkProxy networkProxy, ApiCallback callback){
        outputServerClientLog("joinDSConference config=" + config.toString());

        if (callback == null) {
            outputServerClientLog("joinDSConference invalid callback");
            return;
        }

        if (mStartJoinApiCallback != null
                || mStopApiCallback != null
                || mRequestStopApiCallback != null) {
            outputServerClientLog("joinDSConference failed, other operation in progress");
            callback.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // Same flow as startDSConference, except the config is marked as a join and its dsId is
        // left untouched.
        config.isStartDS = false;
        mDSConfConfig = config;
        DSErrorCode errorCode = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, config, networkProxy));
        if (errorCode == DSErrorCode.PENDING_CALL) {
            mStartJoinApiCallback = callback;
        } else {
            this.outputServerClientLog("joinDSConference failed with error=" + errorCode);
            callback.onFailed(errorCode);
        }
    }


    @Override
    public void stopDSConference(ApiCallback callback){
        outputServerClientLog("stopDSConference callback=" + callback);
        // Only a pending stop blocks here; a pending start or join stays parked and is settled
        // later by onDSConferenceStop or a status notification.
        if (mStopApiCallback != null) {
            outputServerClientLog("stopDSConference failed, other operation in progress");
            if (callback != null) {
                callback.onFailed(DSErrorCode.INVALID_STATE);
            }

            return;
        }

        // A pending request-stop is failed rather than left dangling, since the stop replaces it.
        if (mRequestStopApiCallback != null) {
            outputServerClientLog("stopDSConference resolve the pending requestStopPresenter");
            mRequestStopApiCallback.onFailed(DSErrorCode.INVALID_STATE);
            mRequestStopApiCallback = null;
        }

        // Capture is halted before native stop, and dropping the handler lets a later
        // startCaptureView begin from scratch.
        if (mCaptureProvider != null) {
            mCaptureProvider.stopCapture();
            mCaptureHandler = null;
            mCaptureProvider = null;
        }

        DSErrorCode errorCode = DSErrorCode.valueOf(NStopDS(mNativeProviderHandle));
        // The native stop runs even with no callback, which is how cleanup uses this method.
        if (callback == null) {
            outputServerClientLog("stopDSConference no ApiCallback and err=" + errorCode);
            return;
        }

        if (errorCode == DSErrorCode.PENDING_CALL) {
            mStopApiCallback = callback;
        } else {
            this.outputServerClientLog("stopDSConference failed err=" + errorCode);
            callback.onFailed(errorCode);
        }
    }

    @Override
    public void requestStopPresenter(ApiCallback callback) {
        outputServerClientLog("requestStopPresenter ");

        if (callback == null) {
            outputServerClientLog("requestStopPresenter invalid callback");
            return;
        }

        // Request-stop is refused while any start, join, stop or request-stop is pending.
        if (mStopApiCallback != null
                || mRequestStopApiCallback != null
                || mStartJoinApiCallback != null) {
            outputServerClientLog("requestStopPresenter failed, other operation in progress");
            callback.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        DSErrorCode errorCode = DSErrorCode.valueOf(NRequestStopDS(mNativeProviderHandle));
        if (errorCode == DSErrorCode.PENDING_CALL) {
            mRequestStopApiCallback = callback;
        } else {
            this.outputServerClientLog("requestStopPresenter failed err=" + errorCode);
            callback.onFailed(errorCode);
        }
    }

    @Override
    public String getDsId() {
        // Before any start or join this is an empty string; after a successful start it is the id
        // from native code.
        if(mDSConfConfig != null){
            return mDSConfConfig.dsId;
        }
        return "";
    }

    @Override
    public boolean startCaptureView(View sharedView) {
        outputServerClientLog("startCaptureView  sharedView=" + sharedView);

        // Only one capture session at a time; a second call returns false until stopDSConference
        // drops the provider.
        if (mCaptureProvider != null) {
            Log.w(TAG, "startCaptureView failed, already started.");
            return false;
        }

        if (mNativeProviderHandle == 0) {
            outputServerClientLog("startCaptureView failed, native not initialized.");
            return false;
        }

        mCaptureProvider = new MXDSCaptureProvider(new MXDSCaptureProvider.OnDSCaptureEventListener() {
            @Override
            public void OnScreenCaptured(final int width, final int height, final ByteBuffer buffer) {
                Log.w(TAG, "OnScreenCaptured new buffer: width=" + width + ", height=" + height);

                // Frames that arrive after cleanup are dropped before a runnable is queued; the
                // runnable checks the handle again because cleanup may run between posting and
                // execution.
                if (mNativeProviderHandle != 0) {
                    if (mCaptureHandler == null) {
                        mCaptureHandler = new Handler(Looper.getMainLooper());
                    }

                    mCaptureHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mNativeProviderHandle != 0) {
                                NCaptureData(mNativeProviderHandle, width, height, buffer);
                            }
                        }
                    });
                }
            }
        });
        mCaptureProvider.startCapture(sharedView);
        return true;
    }

    @Override
    public void setViewContainer(ViewGroup parent) {
        Log.w(TAG, "setViewContainer set attendee view container");
        // Clears every child of the old container, not only the attendee view, before switching to
        // the new one.
        if(mViewContainer != null){
            mViewContainer.removeAllViews();
            mViewContainer = null;
        }
        mViewContainer = parent;
        // If native code already created the attendee view, it moves into the new container;
        // otherwise onDSConferenceSharingInfo attaches it when it is created.
        if (mAttendeeView != null) {
            mViewContainer.addView(mAttendeeView);
            mAttendeeView.recheckChild();
            mViewContainer.requestLayout();
        }
    }

    @Override
    public void pauseCapture(boolean bPause) {
        outputServerClientLog("pauseCapture  pause=" + bPause);
        if (mCaptureProvider != null) {
            mCaptureProvider.setCapturePaused(bPause);
        }
    }

    @Override
    public void setIgnoredViews(List<String> viewClasses) {
        String log = "";
        // Each class name is followed by a colon, so ["A","B"] logs as "A:B:".
        for (String cls : viewClasses) {
            log += cls + ":";
        }
        outputServerClientLog("setIgnoredViews  viewClasses=" + log);
        if (mCaptureProvider != null) {
            mCaptureProvider.setIgnoredViews(viewClasses);
        }
    }

    @Override
    public void refreshSharing() {
        Log.w(TAG, "refreshSharing");
        // Re-sends the attendee view's current size to the listener; nothing is sent before the
        // first sharing info arrives or after cleanup.
        if (mAttendeeView != null && mDSProviderCallback != null) {
            mDSProviderCallback.OnDSAttendeeSize(this,
                    mAttendeeView.getAttendeeViewWidth(), mAttendeeView.getAttendeeViewHeight());
        }
    }

    @Override
    public Bitmap getAttendeeBitmap() {
        Log.w(TAG, "getAttendeeBitmap");
        if (mAttendeeView != null) {
            return mAttendeeView.getAttendeeBitmap();
        }
        return null;
    }

    @Override
    public void sendAnnotationCommand(int type, int color, int thickness, List<Point> points) {
        // Forwards the annotation straight to native code with the current handle; the boolean
        // result is discarded.
        NSDSsendAnnotation(mNativeProviderHandle, type, color, thickness, points);
    }

    //C++ will use the following functions to control operations in java world
    public void onDSConferenceDataPercent(final int percent) {
        if(mAttendeeView != null){
            mAttendeeView.OnDSDataPercent(percent);
        }
    }

    public void onDSNetworkBufferedSize(final int bufferSize) {
        // Network backlog reported by native code is passed to the capture provider, if capture is
        // running.
        if (mCaptureProvider != null) {
            mCaptureProvider.setNetworkBufferedSize(bufferSize);
        }
    }

    /**
     * Creates the attendee view on first use, reports the remote size to the listener, then
     * returns a buffer from the view that native code fills with frame data.
     */
    public ByteBuffer onDSConferenceSharingInfo(final int width, final int height) {
        outputServerClientLog("onDSConferenceSharingInfo width=" + width + " height=" + height);
        //reuse the existing attendee view if possible
        if (mAttendeeView == null) {
            mAttendeeView = new MXDSAttendeeView(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mAttendeeView.setLayoutParams(layoutParams);
            // With no container yet, the view stays detached until setViewContainer adds it.
            if (mViewContainer != null) {
                mViewContainer.addView(mAttendeeView);
                mViewContainer.requestLayout();
            }
        }

        if(mDSProviderCallback != null){
            mDSProviderCallback.OnDSAttendeeSize(this, width, height);
        }

        return mAttendeeView.createMonitorBuffer(width, height);
    }

    public void onDSConferenceMonitorUpdated(final int x, final int y, final int w, final int h) {
        if (mAttendeeView != null) {
            // Converts origin plus size into Rect edges: x=10, y=20, w=100, h=50 gives Rect(10,
            // 20, 110, 70).
            mAttendeeView.renderMonitorRect(new Rect(x, y, x + w, y + h));
        }
    }

    public ByteBuffer onDSConferenceCursorInfo(int width, int height) {
        ByteBuffer buffer = null;
        // Returns null when no attendee view exists yet.
        if (mAttendeeView != null) {
            buffer = mAttendeeView.createCursorBuffer(width, height);
        }
        return buffer;
    }

    public void onDSConferenceMouseInfo(int x, int y, int w, int h) {
        Log.w(TAG, "onDSConferenceMouseInfo mouse {" + x + "," + y + ",[" + w + "," + h + "]}");
        if (mAttendeeView != null) {
            mAttendeeView.moveCursorRect(new Rect(x, y, x + w, y + h));
        }
    }

    public void onDSConferenceStatusNotification(int newState) {
        DSStatus status = DSStatus.valueOf(newState);
        outputServerClientLog("onDSConferenceStatusNotification newState=" + status);

        // A stop status fails all pending operations with INVALID_STATE before the listener hears
        // of the state change.
        if (status == DSStatus.PresenterOrAttendeeStopped) {
            clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
        }

        if(mDSProviderCallback != null){
            mDSProviderCallback.onDSStatusNotification(this, status);
        }
    }

    public void onDSConferenceErrorNotification(int error) {
        outputServerClientLog("onDSConferenceErrorNotification errCode=" + error);
        DSErrorCode errCode = DSErrorCode.valueOf(error);
        // When any operation is pending, the error goes to those callbacks alone and the listener
        // is not told.
        if (clearPendingApiCallbacks(errCode)) {
            outputServerClientLog("onDSConferenceErrorNotification error is swallowed by ApiCallback");
            return;
        }


        if(mDSProviderCallback != null){
            mDSProviderCallback.onDSErrorNotification(this, errCode);
        }
    }

    // data sharing result
    public void onDSConferenceStartDS(boolean iStart, int error, String myDSID) {
        DSErrorCode errCode = DSErrorCode.valueOf(error);
        outputServerClientLog("onDSConferenceStartDS iStart=" + iStart + " err=" + errCode
                + " dsId=" + myDSID);

        // The slot is cleared before the callback runs so a retry from inside the callback passes
        // the busy check.
        ApiCallback dsStartCallback = mStartJoinApiCallback;
        mStartJoinApiCallback = null;
        if (dsStartCallback != null) {
            if (errCode == DSErrorCode.NO_ERROR) {
                // mDSConfConfig is non-null here, since start and join set it before a callback
                // can be parked.
                mDSConfConfig.dsId = myDSID;
                dsStartCallback.onSuccess();
            } else {
                dsStartCallback.onFailed(errCode);
            }
        } else {
            outputServerClientLog("onDSConferenceStartDS no ");
        }
    }

    public void onDSConferenceRequestStop(int code, String dsId) {
        outputServerClientLog("onDSConferenceRequestStop code=" + code + " dsId=" + dsId);
        ApiCallback requestFinishCallback = mRequestStopApiCallback;
        // With no pending request-stop (for example, already failed by stopDSConference), the
        // event is handled as a stop status notification.
        if (requestFinishCallback == null) {
            outputServerClientLog("onDSConferenceRequestStop mRequestStopApiCallback has been reset!!!");
            onDSConferenceStatusNotification(DSStatus.PresenterOrAttendeeStopped.getValue());
        } else {
            mRequestStopApiCallback = null;
            // On success, any other pending operation is failed with INVALID_STATE because the
            // session is ending.
            if (code == DSErrorCode.NO_ERROR.getValue()) {
                requestFinishCallback.onSuccess();
                clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
            } else {
                requestFinishCallback.onFailed(DSErrorCode.valueOf(code));
            }
        }
    }

    public void onDSConferenceStop(int code, String dsId) {
        outputServerClientLog("onDSConferenceStop code=" + code + " dsId=" + dsId);
        DSErrorCode result = DSErrorCode.valueOf(code);
        ApiCallback finishCallback = mStopApiCallback;
        // Same handling as onDSConferenceRequestStop, applied to the pending stop slot.
        if (finishCallback == null) {
            outputServerClientLog("onDSConferenceStop mStopApiCallback has been reset!!!");
            onDSConferenceStatusNotification(DSStatus.PresenterOrAttendeeStopped.getValue());
        } else {
            mStopApiCallback = null;
            if (result == DSErrorCode.NO_ERROR) {
                finishCallback.onSuccess();
                clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
            } else {
                finishCallback.onFailed(result);
            }
        }
    }

    private native boolean NSDSsendAnnotation(long providerHandle, int mode, int color, int thickness, List<Point> points);

    private native boolean NCaptureData(long providerHandle, int width, int height, ByteBuffer buffer);

    /**
     * Returns 0 when the native provider cannot be created, which the constructor turns into an
     * exception.
     */
    private native long NCreateNativeProvider(Context context, String path, MXServerLogTracer mxServerLogTracer, MXNativeLogTracer mxNativeLogTracer);

    private native void NDestroyNativeProvider(long providerHandle);

    /**
     * Used by both start and join; the config's isStartDS flag tells native code which one. The
     * int result is mapped with DSErrorCode.valueOf.
     */
    private native int NStartDS(long providerHandle, MXDSConfConfig config, NetworkProxy proxy);

    private native int NRequestStopDS(long providerHandle);

    private native int NStopDS(long providerHandle);
}
