/*
 * Runs screen sharing for a live session on top of a shared DSProvider instance. A presenter
 * starts a DS conference and captures the top activity's window. An attendee joins a conference
 * that the binder properties report as in progress and renders it into a page container view. The
 * status field is the shared state, and any value but Stopped makes the component valid. init must
 * run first, and initDSProvider must succeed before any conference call. DS notifications,
 * live-session events and API calls all end in stopLocalShare, which notifies listeners and
 * releases the provider.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.meetsdk.share.Size;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxds.DSProvider;
import com.belrazo.mxds.MXDSConfConfig;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MxScreenShareProviderImpl implements MxComponent, MxScreenShareProvider {
    /**
     * Log tag for this class, also used by the package's DS callback classes.
     */
    final static String TAG = "MxScreenShareProviderImpl";
    /**
     * Constant true, so init subscribes to live-session events whenever no subscription exists
     * yet.
     */
    public final static boolean NEWDS_MODE = true;
    private Context                 context;
    private MxBinderSdk             binderSdk;
    /**
     * Source of the binder id, presenter role, roster and sharing page. Several paths call it
     * without a null check, so it must stay set while sharing is active.
     */
    private LiveSessionInteractor   interactor;

    /**
     * Package-visible so JoinShareCallback can set it. It starts Stopped, so nothing counts as
     * valid until a start, a join or a DS start notification moves it on.
     */
    MxScreenShareProvider.ScreenShareStatus screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Stopped;

    /**
     * Attendee render target. Annotations are sent only while both this and dsProvider are set.
     */
    private MxDSPageContainerView pageContainerView;
    /**
     * Created lazily by initDSProvider. It is nulled, with the shared instance released, by
     * stopLocalShare, DS error notifications and cleanup.
     */
    private DSProvider dsProvider;

    /**
     * Listener from the most recent start or join call, told about stops and disconnects.
     */
    private ScreenShareProvider.OnScreenShareEventListener screenShareListener;
    /**
     * Receives connecting, connected, paused and resumed notifications.
     */
    private MxOnScreenShareEventListener mxScreenShareListener;
    private OnLifeCycleEventListener lifeCycleListener;

    /**
     * Kept so views named before the provider exists are still applied once a start succeeds.
     */
    private List<String> ignoredViews;

    /**
     * Live-session event subscription created once in init and torn down in cleanup.
     */
    private LiveSessionEvents liveSessionEvents;
    /**
     * Window source for capture, refreshed by the activity monitor whenever the top activity
     * changes.
     */
    private Activity activity;


    private IMxScreenShareAnnotator annotator = null;

    /**
     * Component invalid means it is either not initialized or has been cleaned up
     *
     * @return status
     */
    @Override
    public boolean isComponentValid() {
        // Started, Paused and Resumed all count as valid.
        return (screenShareStatus != MxScreenShareProvider.ScreenShareStatus.Stopped);
    }

    /************************************************************************************************
     * MxComponent implementation
     ***********************************************************************************************/
    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");
        postLogToServer("cleanup");
        // Validity is read before the reset because it decides whether a conference is still
        // running and must be stopped.
        boolean wasValid = isComponentValid();
        // reset status
        screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Stopped;

        if (liveSessionEvents != null) {
            // Unsubscribes first, so live-session events can no longer call back into a
            // half-cleared object.
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        if (dsProvider != null) {
            if (wasValid) {
                // Stopped only if sharing was active. A null callback means the stop result is
                // never observed.
                dsProvider.stopDSConference(null);
            }
            dsProvider = null;
            // The shared instance is released even when no stop was sent, so the next
            // initDSProvider obtains a fresh one.
            DSProvider.releaseInstance();
        }

        // Dropping every reference leaves no activity, view or listener held after cleanup. Any
        // later call must go through init again.
        activity = null;
        ignoredViews = null;
        pageContainerView = null;
        screenShareListener = null;
        mxScreenShareListener = null;
        lifeCycleListener = null;

        interactor = null;
        binderSdk = null;
    }

    @Override
    public void postLogToServer(String message) {
        // The field is read once into a local, so the null check and the call use the same
        // reference even if cleanup clears the field in between.
        LiveSessionInteractor interactor = this.interactor;
        if (interactor != null) {
            interactor.postServerLog("ScreenShareProviderImpl", message);
        } else {
            // Without an interactor the message goes only to the local warning log.
            com.belrazo.util.Log.w("ScreenShareProviderImpl", message);
        }
    }

    /**
     * Only stores the dependencies. Activity tracking and event subscription happen in init.
     */
    public MxScreenShareProviderImpl(Context context, MxBinderSdk binderSdk, LiveSessionInteractor interactor) {
        this.context = context;
        this.binderSdk = binderSdk;
        this.interactor    = interactor;
    }

    /************************************************************************************************
     * Public functions
     ***********************************************************************************************/
    @Override
    public void init() {
        // Registers for top-activity changes so capture uses the current window, then seeds
        // activity from the current top. If the monitor instance is null, activity stays unset.
        // interactor must be non-null here because its binder id is read for the event
        // subscription.
        final MxScreenShareProviderImpl owner = this;
        if (MxActivityMonitor.getInstance() != null) {
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                @Override
                public void onAppStateChanged(boolean isAppInBackground, Activity topActivity) {

                }

                @Override
                public void onActivityChanged(boolean isAppInBackground, Activity topActivity) {
                    Log.w(TAG, "onActivityChanged isAppBackground=" + isAppInBackground + " topActivity=" + topActivity);
                    owner.postLogToServer("onActivityChanged isAppBackground=" + isAppInBackground + " topActivity=" + topActivity);
                    activity = topActivity;
                }
            });

            activity = MxActivityMonitor.getInstance().getTopActivity();
        }

        // The null check keeps repeated init calls from subscribing a second time.
        if (NEWDS_MODE && liveSessionEvents == null) {
            liveSessionEvents = new LiveSessionEvents(binderSdk, interactor.getBinderId());
            liveSessionEvents.setOnScreenShareEventCallback(liveSessionShareListener);
            liveSessionEvents.subscribeEvents();
        }
    }

    /**
     * Presenter path: ensures a provider exists, then starts a DS conference with the config built
     * from binder properties and the optional proxy. Window capture starts and status becomes
     * Started only in the success callback. A failure leaves the status unchanged and maps the DS
     * error code for the caller.
     */
    public void startScreenShare(final ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<Void> callback) {
        postLogToServer("startScreenShare listener=" + listener);
        // The listener is replaced before any check, so even a failed start displaces the earlier
        // listener.
        screenShareListener = listener;

        if (!initDSProvider()) {
            if (callback != null) {
                // Error 261 is the code used here and elsewhere whenever no provider is available.
                callback.onFailed(SessionErrorImp.getError(261));
            }
            return;
        }

        DSProvider.ApiCallback dsCallback = new DSProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "startScreenShare, StartDSConference successfully.");
                // Capture starts only after the conference is up. It uses whatever activity init
                // or the monitor last stored.
                dsProvider.startCaptureView(activity.getWindow().getDecorView());
                // Reapplies views named through setIgnoreViews before the provider existed.
                dsProvider.setIgnoredViews(ignoredViews);
                screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Started;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.d(TAG, "startScreenShare, StartDSConference failed, code={}", errorCode);
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }
        };
        dsProvider.startDSConference(buildConfConfig(), getProxy2(), dsCallback);
    }

    /**
     * Attendee path: checks that a share is in progress, ensures a provider, then joins through
     * joinShare. Status changes only when JoinShareCallback reports success.
     */
    public void joinScreenShare(final ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<Void> callback) {
        postLogToServer("joinScreenShare listener=" + listener);
        screenShareListener = listener;

        // The binder property decides whether a share is running. Without an SDK or an interactor
        // it counts as false, so the call fails with 515.
        boolean isScreenSharePageCreated = (binderSdk != null && interactor != null ? binderSdk.getPropertyBoolValue(interactor.getBinderId(), "", "desktop_share_is_in_progress") : false);
        if (!isScreenSharePageCreated) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(515));
            }
            Log.e(TAG, "Join screen share failed because of no screen share in progress!");
            postLogToServer("Join screen share failed because of no screen share in progress!");
            return;
        }

        if (!initDSProvider()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
            return;
        }

        // Reached only after initDSProvider succeeded, so joinShare can use dsProvider directly.
        joinShare(callback);
    }

    /**
     * Stops the DS conference and tears down local state on both success and failure, so the
     * component ends Stopped either way. A failure is still passed to the caller with the mapped
     * DS error.
     */
    @Override
    public void quitShare(final ApiCallback<Void> callback) {
        postLogToServer("quitShare");
        // If not, ignore this action
        if (!isComponentValid()) {
            Log.i(TAG, "quitShare failed: invalid component!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        Log.w(TAG, "quitShare, callback=" + callback);

        final MxScreenShareProviderImpl owner = this;
        DSProvider.ApiCallback stopCallback = new DSProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "quitShare, StopDSConference successfully");
                owner.stopLocalShare();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.i(TAG, "quitShare, StopDSConference failed, errorCode={}", errorCode);
                owner.stopLocalShare();
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }
        };
        dsProvider.stopDSConference(stopCallback);
    }

    /**
     * Ends the share by taking the presenter role. If this user already presents, it completes at
     * once and stops locally. Otherwise it asks the interactor to make this user the presenter and
     * stops locally only after that completes. In both branches the caller hears of completion
     * before stopLocalShare runs.
     */
    @Override
    public void forceEndShare(final ApiCallback<Void> callback) {
        postLogToServer("forceEndShare");

        if (!isComponentValid()) {
            Log.w(TAG, "forceEndShare failed: invalid component!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        Log.w(TAG, "forceEndShare, callback=" + callback);

        // Checked separately because the presenter query and the role change both need the
        // interactor.
        if (interactor == null) {
            Log.w(TAG, "forceEndShare failed: invalid interactor!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }

        // Set presenter to self
        final MxScreenShareProviderImpl owner = this;
        Interactor.Callback presenterCallback = new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String errMsg) {
                if (callback != null) {
                    // Any role-change failure is reported as 516, and the interactor's own code
                    // and message are dropped.
                    callback.onFailed(SessionErrorImp.getError(516));
                }
            }

            @Override
            public void onCompleted(Object o) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                owner.stopLocalShare();
            }
        };

        if (interactor.isPresenter()) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            stopLocalShare();
        } else {
            interactor.setPresenterToSelf(false, presenterCallback);
        }
    }

    /**
     * Asks the DS layer to stop the current presenter. Local teardown happens only on success, so
     * a failure leaves the status and provider as they were. Unlike forceEndShare, stopLocalShare
     * runs before the caller's completion here.
     */
    @Override
    public void forceEndShareByHost(final ApiCallback<Void> callback) {
        postLogToServer("forceEndShareByHost");

        if (!isComponentValid()) {
            Log.i(TAG, "forceEndShareByHost failed: invalid component!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        Log.w(TAG, "forceEndShareByHost, callback=" + callback);

        final MxScreenShareProviderImpl owner = this;
        DSProvider.ApiCallback requestCallback = new DSProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "forceEndShareByHost, requestStopPresenter successfully");
                owner.stopLocalShare();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.i(TAG, "forceEndShareByHost, requestStopPresenter failed, errorCode={}", errorCode);
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
                }
            }
        };
        dsProvider.requestStopPresenter(requestCallback);
    }

    /**
     * Returns null when no share is active. The fragment receives the sharing page's object id and
     * page id. With no sharing page it is still returned, without those ids.
     */
    @Override
    public Fragment createScreenShareFragment() {
        postLogToServer("createScreenShareFragment mComponentValid = " + isComponentValid());
        if (!isComponentValid()) {
            Log.e(TAG, "Component invalid return null fragment!");
            return null;
        }

        SharingPageFragment fragment = new SharingPageFragment();
        // Marks the fragment as showing a screen share rather than a file.
        fragment.setIsFileShare(false);

        BinderPage page = interactor.getSharingPage();
        if (page != null) {
            fragment.setObjectId(page.getObjectId());
            fragment.setSharingPageId(page.getId());
        } else {
            Log.e(TAG, "createScreenShareFragment sharing Page is null!");
            postLogToServer("createScreenShareFragment sharing Page is null!");
        }

        return fragment;
    }

    /**
     * Returns null when sharing is inactive. Otherwise the new view is also registered as the
     * attendee container, so the provider renders into it right away.
     */
    @Override
    public ViewGroup createScreenShareView(Context context) {
        if (!isComponentValid()) {
            return null;
        }

        MxDSPageContainerView view = new MxDSPageContainerView(context);
        setAttendeeViewContainer(view);
        return view;
    }

    /**
     * Stores the list for a later start and applies it at once when a provider already exists.
     */
    @Override
    public void setIgnoreViews(List<String> views) {
        postLogToServer("setIgnoreViews views = " + views);
        ignoredViews = views;
        if (dsProvider != null) {
            dsProvider.setIgnoredViews(views);
        }
    }

    /**
     * Allow to pause share during sharing view.
     *
     * @param callback API return callback event.
     */
    @Override
    public void pauseShare(boolean isMWShareChanged, final ApiCallback<Void> callback) {
        Log.w(TAG, "pauseShare callback=" + callback);
        postLogToServer("pauseShare mComponentValid=" + isComponentValid());
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }

        // Only the presenter may pause. Other roles get 516.
        if (!interactor.isPresenter()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(516));
            }
            return;
        }

        if (dsProvider != null) {
            // true pauses capture. resumeShare passes false to undo it.
            dsProvider.pauseCapture(true);
            if (callback != null) {
                callback.onCompleted(null);
            }
            // Status moves to Paused only when the flag is set and sharing is Started or Resumed.
            // For example, a false flag while Started pauses capture but leaves the status
            // Started.
            if (isMWShareChanged && (MxScreenShareProvider.ScreenShareStatus.Started == screenShareStatus ||
                    MxScreenShareProvider.ScreenShareStatus.Resumed == screenShareStatus)) {
                screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Paused;
            }
        } else {
            // A valid component can still lack a provider, since error notifications null it
            // without resetting status through stopLocalShare.
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
        }
    }

    /**
     * Allow to resume share during paused view.
     *
     * @param callback API return callback event.
     */
    @Override
    public void resumeShare(boolean isMWShareChange, final ApiCallback<Void> callback) {
        Log.w(TAG, "resumeShare callback=" + callback);
        postLogToServer("resumeShare mComponentValid=" + isComponentValid());
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }

        // Same presenter-only rule as pauseShare.
        if (!interactor.isPresenter()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(516));
            }
            return;
        }

        if (dsProvider != null) {
            dsProvider.pauseCapture(false);
            if (callback != null) {
                callback.onCompleted(null);
            }
            // Only Paused with the flag set moves to Resumed. Resumed still keeps the component
            // valid because it is not Stopped.
            if (isMWShareChange && MxScreenShareProvider.ScreenShareStatus.Paused == screenShareStatus) {
                screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Resumed;
            }
        } else {
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
        }
    }

    /**
     * Exposes the shared status that JoinShareCallback, the DS notifications and the pause and
     * resume paths update.
     */
    public ScreenShareStatus getScreenShareStatus() {
        return screenShareStatus;
    }

    /************************************************************************************************
     * Public functions
     ***********************************************************************************************/
    @Override
    public void setScreenShareEventListener(MxOnScreenShareEventListener listener) {
        this.mxScreenShareListener = listener;
    }

    /**
     * Undo, redo and clear carry no color, weight or points. An empty list is passed rather than
     * null.
     */
    @Override
    public void annoUndo() {
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_UNDO, 0, 0, new ArrayList<Point>());
    }

    @Override
    public void annoRedo() {
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_REDO, 0, 0, new ArrayList<Point>());
    }

    @Override
    public void annoClear() {
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_CLEAR, 0, 0, new ArrayList<Point>());
    }

    /**
     * The eraser sends the single touched point with no color or weight.
     */
    @Override
    public void annoEraser(Point point) {
        List<Point> points = new ArrayList<>();
        points.add(point);
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_ERASER, 0, 0, points);
    }

    /**
     * The indicator passes the caller's ARGB color, which annoElement reorders, and a weight of 0.
     */
    @Override
    public void annoIndicator(Point point, int argb) {
        List<Point> points = new ArrayList<>();
        points.add(point);
        annoElement(DSAnnotationType.DS_ANNOTATIONEVENT_INDICATOR, argb, 0, points);
    }

    /**
     * Do annotation to the attendee view.
     *
     * @param type    Annotation event type.
     * @param color   Annotation color value
     * @param weight  Annotation brush thickness
     * @param points  Annotation point value
     */
    @Override
    public void annoElement(DSAnnotationType type, int color, int weight, List<Point> points) {
        Log.d(TAG, "annoElement: " + type + ", argb=" + Integer.toHexString(color) + ", weight=" + weight + ", " + points);
        // The command is dropped silently unless both a provider and a container view exist.
        if (dsProvider != null && pageContainerView != null) {
            // swap the red and blue channels
            int r = (color >> 16) & 0xff;
            int b = (color) & 0xff;
            // Example: 0xFF112233 gives r=0x11 and b=0x33. The mask keeps 0xFF002200, and the sum
            // is 0xFF332211, so ARGB input is sent as ABGR.
            color = (b << 16) + (color & 0xff00ff00) + r;
            dsProvider.sendAnnotationCommand(type.getValue(), color, weight, points);
        }
    }

    /**
     * The cast throws ClassCastException for any ViewGroup other than MxDSPageContainerView. null
     * is accepted and only clears the container. The refresh pushes the current sharing into the
     * newly set view.
     */
    @Override
    public void setAttendeeViewContainer(ViewGroup viewGroup) {
        pageContainerView = (MxDSPageContainerView) viewGroup;
        if (dsProvider != null && pageContainerView != null) {
            dsProvider.setViewContainer(pageContainerView);
            dsProvider.refreshSharing();
        }
    }

    /**
     * Checks the interactor's sharing page type, unlike joinScreenShare, which reads the binder
     * property instead.
     */
    public boolean isScreenSharePageCreated() {
        if (interactor == null) return false;
        if (interactor.getSharingPage() == null) return false;
        return interactor.getSharingPage().isScreenShare();
    }

    @Override
    public void refreshSharingInfo() {
        // Does nothing beyond logging when no provider exists.
        postLogToServer("refreshSharingInfo mDSModel= " + dsProvider);
        if (dsProvider != null) {
            dsProvider.refreshSharing();
        }
    }

    /**
     * Returns null while no provider exists.
     */
    @Override
    public Bitmap getMonitorBitmap() {
        if (dsProvider != null) {
            return dsProvider.getAttendeeBitmap();
        }
        return null;
    }

    @Override
    public void setOnLifeCycleEventListener(OnLifeCycleEventListener listener) {
        this.lifeCycleListener = listener;
    }

    /**
     * Stored here and returned by getAnnotator.
     */
    @Override
    public void setAnnotator(IMxScreenShareAnnotator annotator) {
        this.annotator = annotator;
    }

    @Override
    public IMxScreenShareAnnotator getAnnotator() {
        return annotator;
    }

    /************************************************************************************************
     * Internal functions
     ***********************************************************************************************/
    private DSProvider.OnDSEventListener dsEventListener = new DSProvider.OnDSEventListener() {
        // Handles DS status changes for the provider made in initDSProvider. A stop from either
        // side tears down locally, and a presenter start or attendee join marks Started. Network
        // phases go to the Mx listener, and all other states are ignored.
        @Override
        public void onDSStatusNotification(DSProvider dsProvider, DSProvider.DSStatus state) {
            Log.d(TAG, "onDSStatusNotification, state={}", state);
            switch(state) {
                case PresenterOrAttendeeStopped:
                    stopLocalShare();
                    break;
                case PresenterStarted:
                case AttendeeJoined:
                    screenShareStatus = ScreenShareStatus.Started;
                    break;
                case NetworkConnecting:
                    if (mxScreenShareListener != null) {
                        mxScreenShareListener.onScreenShareConnecting(MxScreenShareProviderImpl.this);
                    }
                    break;
                case NetworkConnected:
                    if (mxScreenShareListener != null) {
                        mxScreenShareListener.onScreenShareConnected(MxScreenShareProviderImpl.this);
                    }
                    break;
            }
        }

        // Any DS error ends the share. The status goes to Stopped, and both listeners are told
        // each time, even when the status was already Stopped, unlike stopLocalShare. An attendee
        // also stops the conference before the shared instance is released.
        @Override
        public void onDSErrorNotification(DSProvider provider, DSProvider.DSErrorCode errorCode) {
            Log.i(TAG, "onDSErrorNotification, errorCode={}", errorCode);
            if (screenShareStatus != ScreenShareStatus.Stopped) {
                screenShareStatus = ScreenShareStatus.Stopped;
            }

            if (screenShareListener != null) {
                screenShareListener.onScreenShareDisconnected(MxScreenShareProviderImpl.this, SessionErrorImp.fromDSErrorCode(errorCode));
            }
            if (lifeCycleListener != null) {
                lifeCycleListener.onScreenShareStopped();
            }
            if (dsProvider != null) {
                if (!interactor.isPresenter()) {
                    dsProvider.stopDSConference(new ErrorStopCallback(MxScreenShareProviderImpl.this));
                }
                MxScreenShareProviderImpl.this.dsProvider = null;
                DSProvider.releaseInstance();
            }
        }

        // Passes the shared page's width and height to the container view when one is set.
        @Override
        public void OnDSAttendeeSize(DSProvider dsProvider, int width, int height) {
            Log.e(TAG, "OnDSAttendeeSize: width:" + width + " height:" + height);
            if (pageContainerView != null) {
                pageContainerView.OnPageSize(new Size(width, height));
            }
        }
    };

    /**
     * Reacts to live-session events subscribed in init. Conference end and attendee-side stops
     * tear down locally, and pause and resume are forwarded to the Mx listener.
     */
    private LiveSessionEvents.OnScreenShareEventListener liveSessionShareListener = new LiveSessionEvents.OnScreenShareEventListener() {
        @Override
        public void onScreenShareConfStarted() {
            postLogToServer("ScreenShareProvider");
        }

        @Override
        public void onScreenShareConfEnded() {
            postLogToServer("onScreenShareConfEnded");
            // A conference end tears down local sharing whatever this user's role.
            stopLocalShare();
        }

        @Override
        public void onScreenShareConfUpdated() {
            postLogToServer("onScreenShareConfUpdated");
        }


        @Override
        public void onScreenShareStarted(String shareBy) {

        }

        // Attendees tear down at once. The presenter waits for the DS PresenterOrAttendeeStopped
        // status, which reaches stopLocalShare through dsEventListener.
        @Override
        public void onScreenShareStopped(String stoppedBy) {
            if (interactor != null && !interactor.isPresenter()) {
                Log.d(TAG, "onScreenShareStopped");
                stopLocalShare();
            } else {
                Log.d(TAG, "onScreenShareStopped, ignore and wait DS notification");
            }
            postLogToServer("onScreenShareStopped pageItemId=" + stoppedBy);
        }

        @Override
        public void onScreenShareResumed() {
            postLogToServer("onScreenShareResumed");
            if (mxScreenShareListener != null) {
                mxScreenShareListener.onScreenShareResumed(MxScreenShareProviderImpl.this);
            }
        }

        @Override
        public void onScreenSharePaused() {
            postLogToServer("onScreenSharePaused");
            if (mxScreenShareListener != null) {
                mxScreenShareListener.onScreenSharePaused(MxScreenShareProviderImpl.this);
            }
        }
    };

    /**
     * Reconnect phases are only logged. The DS conference and status are left untouched.
     */
    @Override
    public void onSessionReconnecting() {
        postLogToServer("onSessionReconnecting");
    }

    @Override
    public void onSessionReconnected() {
        postLogToServer("onSessionReconnected");
    }

    @Override
    public void onSessionReconnectingTimeout() {
        postLogToServer("onSessionReconnectingTimeout");
    }

    /**
     * Reuses an existing provider. Otherwise it obtains the shared instance bound to
     * dsEventListener and routes its server logs through postLogToServer. Returns false only when
     * getInstance throws, which callers report as 261.
     */
    private boolean initDSProvider() {
        if (dsProvider != null) {
            return true;
        }

        try {
            dsProvider = DSProvider.getInstance(context, dsEventListener);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        final MxScreenShareProviderImpl owner = this;
        dsProvider.setOnServerLogListener(new OnServerLogListener() {
            @Override
            public void onOutputServerLog(int level, String message) {
                owner.postLogToServer(message);
            }
        });
        return true;
    }

    /**
     * Builds the conference config from the current binder's properties and the user's roster id,
     * so binderSdk and interactor must be set. For example, meet id m1 and token t give the token
     * "MDS m1:t". The address is wrapped as a wss URL with path /ds.
     */
    private MXDSConfConfig buildConfConfig() {
        String serverAddress = binderSdk.getPropertyStringValue(interactor.getBinderId(), "", "desktop_share_conf_address");
        String serverUrl     = binderSdk.getPropertyStringValue(interactor.getBinderId(), "", "desktop_share_conf_url");
        // The long property is cast to int, so values outside int range wrap.
        int    serverPort    = (int) binderSdk.getPropertyLongValue(interactor.getBinderId(), "", "desktop_share_conf_port");
        String token         = binderSdk.getPropertyStringValue(interactor.getBinderId(), "", "desktop_share_conf_token");

        MXDSConfConfig config = new MXDSConfConfig();
        config.dsId = binderSdk.getPropertyStringValue(interactor.getBinderId(), "", "desktop_share_id");
        config.tpConfig.meetId = binderSdk.getPropertyStringValue(interactor.getBinderId(), "", "desktop_share_conf_id");
        config.tpConfig.rosterId = interactor.getMyRoster().getParticipantId();
        config.tpConfig.serverAddr = String.format("wss://%s/ds", serverAddress);
        config.tpConfig.serverUrl = serverUrl;
        config.tpConfig.token = "MDS " + config.tpConfig.meetId + ":" + token;
        config.tpConfig.tcpPort = serverPort;
        return config;
    }

    /**
     * Copies the configured proxy field by field into a new NetworkProxy. Returns null when none
     * is configured or its host is empty.
     */
    private static NetworkProxy getProxy2() {
        com.belrazo.mxtp.NetworkProxy proxyNetworkProxy = MXProxyInfoUtil.getInstance().getProxy();
        com.belrazo.mxtp.NetworkProxy networkProxy = null;
        if (proxyNetworkProxy != null && !TextUtils.isEmpty(proxyNetworkProxy.proxy)) {
            networkProxy = new com.belrazo.mxtp.NetworkProxy();
            networkProxy.proxy = proxyNetworkProxy.proxy;
            networkProxy.port = proxyNetworkProxy.port;
            networkProxy.authorization = proxyNetworkProxy.authorization;
            networkProxy.name = proxyNetworkProxy.name;
            networkProxy.pass = proxyNetworkProxy.pass;
            networkProxy.httpEnabled = proxyNetworkProxy.httpEnabled;
            networkProxy.httpsEnabled = proxyNetworkProxy.httpsEnabled;
            networkProxy.socket5Enabled = proxyNetworkProxy.socket5Enabled;
        }
        return networkProxy;
    }

    private void joinShare(final ApiCallback<Void> callback) {
        Log.w(TAG, "joinShare");

        // Fails with 513 and a fixed message when no interactor exists, before any DS call is
        // made.
        if (interactor == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(513, "There isn't sharing page!"));
            }
            Log.e(TAG, "joinShare fail to init attendee View");
            return;
        }

        JoinShareCallback dsCallback = new JoinShareCallback(this, callback);
        dsProvider.joinDSConference(buildConfConfig(), getProxy2(), dsCallback);
    }

    /**
     * Listeners are notified only when leaving a non-Stopped status, so repeated calls from events
     * and API paths notify once. Each call that finds a provider releases it. An attendee stops
     * the conference first, while a presenter skips that stop.
     */
    private void stopLocalShare() {
        if (screenShareStatus != ScreenShareStatus.Stopped) {
            screenShareStatus = ScreenShareStatus.Stopped;
            if (screenShareListener != null) {
                screenShareListener.onScreenShareStopped(this);
            }

            if (lifeCycleListener != null) {
                lifeCycleListener.onScreenShareStopped();
            }
        }

        if (dsProvider != null) {
            if (!interactor.isPresenter()) {
                dsProvider.stopDSConference(new DSProvider.ApiCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onStopped, stopDSConference successfully.");
                    }

                    @Override
                    public void onFailed(DSProvider.DSErrorCode errorCode) {
                        Log.d(TAG, "onStopped, stopDSConference fail, errorCode={}", errorCode);
                    }
                });
            }
            // Nulling the field before release makes later calls skip the provider branch until
            // initDSProvider creates a new one.
            dsProvider = null;
            DSProvider.releaseInstance();
        }
    }
}
