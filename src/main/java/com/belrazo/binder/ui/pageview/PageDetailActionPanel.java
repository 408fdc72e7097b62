/*
 * Drives the page-detail toolbar. It binds the toolbar buttons to the shared action-panel
 * listener, inflates a sign panel the first time it is needed, and runs an inner controller for
 * recording clips with an optional camera preview. Recording callbacks (onRecStarted, onRecPaused,
 * onRecResumed, onRecStopped) and showClipActionPanel first set up the outer toolbar and then
 * forward to ClipActionPanel. Its refreshClipControls rebuilds the clip buttons from its flags and
 * from isRecStarted and isRecPause, but only while the toolbar's ViewFlipper shows child 1, so the
 * flip must come before the forwarded call. Camera requests go out through the listener, and the
 * host reports back through onFloatingCameraStarted, onFloatingCameraStopped,
 * startFullscreenCamera and stopCamera; onPause and onResume carry camera and recording state
 * across the host's lifecycle.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class PageDetailActionPanel extends AbsActionPanel {

    private final static String TAG = "PageDetailActionPanel";

    private BrandingStateImageView recordButton, cropButton;
    private ImageView commentsButton, signButton;
    private TextView commentsCountView;
    private View commentsContainer;
    private BrandingStateImageView bookmarkButton;
    private PaginationView paginationView;
    private ImageButton moreButton;
    /**
     * Created in onFinishInflate. The forwarding methods below dereference it without a null
     * check, so none of them may run before inflation has finished.
     */
    private ClipActionPanel clipPanel;
    /**
     * Receives the elapsed recording time in whole seconds on each chronometer tick; it may stay
     * null, and the tick listener checks for that.
     */
    private OnRecordStatusListener recordStatusListener;

    /**
     * Created from the camera view stub on the first fullscreen start. The camera view and the
     * minimize button are added to it when the fullscreen preview is shown and removed when it is
     * hidden, and the container is reused after that.
     */
    private ViewGroup fullscreenCameraContainer;
    private ImageButton cameraMinimizeButton;

    // sign panel
    private SignActionBarView signActionBarView;
    /**
     * Stays null until the first showSignPanel call inflates the stub; hasSignPanel and
     * onMainToolbarVisibilityChanged both test it.
     */
    private View signPanelView;
    private ViewStub signPanelStub;
    /**
     * These page and sign navigation buttons live inside the sign panel, so they are null until it
     * is inflated; the setters that touch them check for that first.
     */
    private ImageButton prevPageButton;
    private ImageButton nextPageButton;

    private Button prevSignButton;
    private Button nextSignButton;

    /**
     * Controls the clip-recording toolbar. It holds the flags that decide which clip buttons
     * appear, the chronometer that drives the duration label, and the fullscreen camera preview.
     * Its own onClick handles only the camera minimize button.
     */
    final class ClipActionPanel implements OnClickListener {

        private final View toggleView;
        private final ImageView toggleInnerImage;
        private final ImageButton closeButton;
        private final ImageButton cameraSwitcherButton;
        private final ImageButton annotationButton;
        private final Button doneButton;
        private final TextView durationView;
        private final Chronometer chronometer;
        private final ImageButton videoToggleButton;
        private final ImageButton fileSelectorButton;
        private final ViewStub cameraViewStub;

        private CameraView cameraView;

        /**
         * Holds the chronometer base minus the clock, taken at the moment of pausing, and is
         * reapplied on resume. It is zero when no clip is running.
         */
        private long pausedElapsedTime;

        /**
         * Action of the toggle while idle or paused. The listener's onPreResumeRec gate must pass;
         * then a started (paused) recording is resumed, and one that has not started is begun
         * through onPageRecordClick.
         */
        private final OnClickListener recordClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (outerPanel().mOnActionPanelEventListener.onPreResumeRec()) {
                    if (isRecStarted()) {
                        mOnActionPanelEventListener.onResumeRec();
                    } else {
                        mOnActionPanelEventListener.onPageRecordClick(v);
                    }
                }
            }
        };

        /**
         * Action of the toggle while a recording runs; refreshClipControls swaps between this
         * listener and recordClickListener.
         */
        private final OnClickListener pauseClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnActionPanelEventListener.onPauseRec();
            }
        };

        /**
         * Updates the duration label and reports the total in seconds. For example, 1 h 2 min 5 s
         * gives 3600 + 120 + 5 = 3725.
         */
        private final Chronometer.OnChronometerTickListener chronometerTickListener = new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(long hour, long min, long sec) {
                if (durationView != null) {
                    durationView.setText(AndroidUtils.formatClipTime(hour, min, sec));
                }
                if (recordStatusListener != null) {
                    recordStatusListener.onRecordTimeTick((int) (hour * 3600 + min * 60 + sec));
                }
            }
        };

        /**
         * This pair of alpha fades makes the toggle image blink while a recording is paused. Each
         * fade lasts 2000 ms, and the durations are set in the constructor.
         */
        private final Animation fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
        private final Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
        /**
         * Chains the two fades: when one ends the other starts, so the image pulses between full
         * and half opacity. The chain stops by itself once the recording is no longer paused, and
         * refreshClipControls also clears any running animation.
         */
        private final Animation.AnimationListener blinkAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isRecStarted() && isRecPause()) {
                    toggleInnerImage.startAnimation(animation == fadeInAnimation ? fadeOutAnimation
                            : fadeInAnimation);
                }
            }
        };

        /**
         * Switches to the camera opposite the current preference and flips the preference only
         * when that camera exists.
         */
        private final OnClickListener switchCameraClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                int newCameraId;
                if (frontCameraPreferred) {
                    newCameraId = MXCamerasUtil.getBackCameraId();
                } else {
                    newCameraId = MXCamerasUtil.getFrontCameraId();
                }

                // -1 means the other camera is missing; the preference is left as it was and no
                // request goes out.
                if (newCameraId == -1) {
                    Log.d(TAG, "ClipActionPanel: switch camera failed: no alternative camera");
                    return;
                }

                // switch successfully, record last selection
                frontCameraPreferred = !frontCameraPreferred;

                // fullscreen camera preview is shown: only update the camera facing
                if (fullscreenCamera && isCameraViewAttached()) {
                    // This panel owns the fullscreen preview, so changing its facing is enough. In
                    // any other mode the switch is left to the listener.
                    cameraView.setFacing(newCameraId);
                    return;
                }

                // The camera id serves as the ordinal into VideoCaptureSource, so the enum order
                // must match the ids that MXCamerasUtil returns.
                mOnActionPanelEventListener.onSwitchCamera(CameraCapture.VideoCaptureSource
                    .values()[newCameraId]);
            }
        };

        /**
         * Bound to the video toggle while a camera is running.
         */
        private final Button.OnClickListener stopCameraClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                mOnActionPanelEventListener.onStopCamera();
            }
        };

        private final OnClickListener startCameraClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // preferred camera(front or back)
                int newCameraId;
                // Starts the preferred camera, falls back to the other one, and chooses between
                // the embedded preview, the floating camera and the fullscreen camera.
                CameraCapture.VideoCaptureSource videoCapture = null;

                if (frontCameraPreferred) {
                    newCameraId = MXCamerasUtil.getFrontCameraId();
                } else {
                    newCameraId = MXCamerasUtil.getBackCameraId();
                }

                // try the other camera if preferred(front or back) is not available
                if (newCameraId == -1) {
                    // The preferred camera is missing, so the other one is tried. The preference
                    // is flipped so that later starts and switches begin from the camera actually
                    // in use.
                    if (frontCameraPreferred) {
                        newCameraId = MXCamerasUtil.getBackCameraId();
                    } else {
                        newCameraId = MXCamerasUtil.getFrontCameraId();
                    }

                    // toggle the 'frontCameraPreferred'
                    frontCameraPreferred = !frontCameraPreferred;
                }

                // Neither camera exists, so no start request is made.
                if (newCameraId == -1) {
                    Log.i(TAG, "startPreview failed, camera is unavailable");
                    return;
                }

                videoCapture = CameraCapture.VideoCaptureSource.values()[newCameraId];

                // cameraView attached ? set facing directly : launch floating camera
                if (isCameraViewAttached()) {
                    // An attached fullscreen preview only changes facing. Otherwise the floating
                    // camera is requested only when the clip is minimizable and embedded cameras
                    // are allowed; every other case asks for the fullscreen camera.
                    cameraView.setFacing(newCameraId);
                } else {
                    if (cameraMinimizable && embeddedCameraEnabled) {
                        mOnActionPanelEventListener.onStartCamera(videoCapture);
                    } else {
                        mOnActionPanelEventListener.onStartFullScreenCamera(videoCapture);
                    }
                }
            }
        };

        /**
         * Flags read by refreshClipControls. setVideoToggleEnabled and setEmbeddedCameraEnabled
         * set the first two from outside; onClipPrepared sets clipFromFile; onClipPrepared and
         * onClipFileOpened2 set cameraMinimizable.
         */
        private boolean videoToggleEnabled = false;
        private boolean embeddedCameraEnabled = true;
        private boolean clipFromFile = false;
        private boolean cameraMinimizable = false;
        /**
         * onCameraStarted sets both cameraRunning and fullscreenCamera, but onCameraStopped clears
         * only cameraRunning. fullscreenCamera therefore keeps the mode of the last camera, so
         * onViewResumed restarts the same kind. onClipFileOpened2 is the other place that clears
         * it.
         */
        private boolean cameraRunning = false;
        /**
         * Starts true, so the first start tries the front camera.
         */
        private boolean frontCameraPreferred = true;
        private boolean fullscreenCamera = false;

        /**
         * Requested annotation and laser visibility. They are applied only while a recording runs,
         * and even then never during a running fullscreen camera.
         */
        private boolean annotationEnabled = false;
        private boolean laserEnabled = false;

        /**
         * onViewPaused sets these when it stops the camera or pauses the recording; onViewResumed
         * acts on them and resets them to false.
         */
        private boolean resumeCameraPending = false;
        private boolean resumeRecPending = false;

        /**
         * Looks up the clip controls under anchor, which is the outer panel, so these ids must
         * exist in its layout. The camera view comes later from the stub. The annotation button
         * starts hidden until refreshClipControls shows it.
         */
        ClipActionPanel(View anchor) {
            closeButton = (ImageButton) anchor.findViewById(R.id.btn_close_clip);
            closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    outerPanel().mOnActionPanelEventListener.onPageCloseClick(view);
                }
            });
            cameraSwitcherButton = (ImageButton) anchor.findViewById(R.id.clip_camera_switcher);
            cameraSwitcherButton.setOnClickListener(switchCameraClickListener);
            annotationButton = (ImageButton) anchor.findViewById(R.id.clip_annotation);
            annotationButton.setVisibility(View.GONE);
            annotationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the press to the outer panel's inherited annotation handling.
                    PageDetailActionPanel.super.annotationButtonPressed();
                }
            });
            toggleView = anchor.findViewById(R.id.clip_toggle);
            toggleInnerImage = (ImageView) anchor.findViewById(R.id.clip_toggle_inner_image);
            // Both fades share blinkAnimationListener, which picks the next fade by comparing the
            // finished animation with fadeInAnimation.
            fadeInAnimation.setDuration(2000);
            fadeInAnimation.setAnimationListener(blinkAnimationListener);
            fadeOutAnimation.setDuration(2000);
            fadeOutAnimation.setAnimationListener(blinkAnimationListener);

            videoToggleButton = (ImageButton) anchor.findViewById(R.id.clip_video_toggle);
            fileSelectorButton = (ImageButton) anchor.findViewById(R.id.clip_file_selector);
            fileSelectorButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    outerPanel().mOnActionPanelEventListener.onClipFileSelectorClick();
                }
            });
            doneButton = (Button) anchor.findViewById(R.id.clip_done);
            doneButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    outerPanel().mOnActionPanelEventListener.onStopRec(view);
                }
            });
            cameraViewStub = (ViewStub) anchor.findViewById(R.id.stub_camera_view);

            durationView = (TextView) anchor.findViewById(R.id.tv_clip_duration);
            // The tick listener is attached once; the start, pause and resume methods below only
            // move the base and start or stop the chronometer.
            chronometer = Chronometer.createInstance();
            chronometer.setOnChronometerTickListener(chronometerTickListener);
        }

        /**
         * True only when the camera view exists and is currently inside the container.
         * stopFullscreenCamera detaches it without discarding it.
         */
        private boolean isCameraViewAttached() {
            return cameraView != null && cameraView.getParent() != null;
        }

        /**
         * The switch button needs more than one camera to appear.
         */
        private final boolean hasMultipleCameras() {

            if (MXCamerasUtil.getCameraCount() > 1) {
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // Only the minimize button is routed here. It reports the preview's current facing so
            // the floating camera can continue with the same camera. The click is ignored while
            // cameraMinimizable is false.
            if (v.getId() == R.id.btn_min_camera) {
                if (cameraMinimizable) {
                    mOnActionPanelEventListener.onCameraMinimized(v, cameraView.getFacing());
                }
            }
        }

        /**
         * Refreshes first so the toggle switches to pause, then starts the chronometer from zero
         * at the current clock.
         */
        final void onClipStarted() {
            Log.d(TAG, "onClipStarted");
            refreshClipControls();

            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            durationView.setVisibility(View.VISIBLE);
        }

        /**
         * Resets the timing state for the next clip and hides the close button and title panel. No
         * refresh is needed, because onRecStopped has already flipped the toolbar away from the
         * clip child.
         */
        final void onClipStopped() {
            Log.d(TAG, "onClipStopped");
            closeButton.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            chronometer.reset();
            pausedElapsedTime = 0;
            showTitlePanel(false, true);
        }

        final void onClipPaused() {
            Log.d(TAG, "onClipPaused");
            refreshClipControls();

            // Example: base 10000 ms and pause at 25000 ms give -15000. Resuming at 40000 ms sets
            // base 40000 - 15000 = 25000, so the 15 s already recorded carry over and the paused
            // time is not counted. This matches setBase(now) meaning zero in onClipStarted.
            pausedElapsedTime = chronometer.getBase() - SystemClock.elapsedRealtime();
            chronometer.stop();
            // The label shows the paused text instead of a time until the first tick after
            // resuming.
            durationView.setText(R.string.Paused);
        }

        final void onClipResumed() {
            Log.d(TAG, "onClipResumed");
            refreshClipControls();

            // Shifts the base back by the time recorded before the pause (see onClipPaused).
            chronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsedTime);
            chronometer.start();
        }

        /**
         * Called from showClipActionPanel, before any recording starts, to set up the toolbar for
         * a camera clip or a file clip.
         */
        final void onClipPrepared(boolean fromFile) {
            Log.d(TAG, "onClipPrepared");
            clipFromFile = fromFile; // prepare for file-based recording.
            // A camera clip can be minimized to a floating camera; a file clip cannot until
            // onClipFileOpened2 runs.
            cameraMinimizable = !clipFromFile;
            refreshClipControls();

            if (videoToggleEnabled) {
                // With video clips enabled, the camera is switched on at once by clicking the
                // toggle. The click runs whichever listener refreshClipControls has just bound,
                // and that is the start listener when no camera is running.
                videoToggleButton.performClick();
            }

            showTitlePanel(true, false);
            durationView.setVisibility(View.VISIBLE);
            // The duration shows formatted zero until the first tick after onClipStarted.
            durationView.setText(AndroidUtils.formatClipTime(0, 0, 0));
            showActionPanel();
        }

        /**
         * Shows the fullscreen preview for cameraId, creating and attaching its views as needed,
         * and records the camera as running in fullscreen mode.
         */
        final void startFullscreenCamera2(int cameraId) {

            Log.i(TAG, "startFullscreenCamera: facing={}", cameraId);

            // ensure the camera view is initialized by 'viewStub'.
            if (cameraView == null) {
                Log.i(TAG, "startFullscreenCamera: initialize camera view.");
                // A ViewStub can be inflated only once, so this runs on the first call and later
                // calls reuse cameraView and cameraMinimizeButton.
                fullscreenCameraContainer = (ViewGroup) cameraViewStub.inflate();
                cameraView = (CameraView) fullscreenCameraContainer.findViewById(R.id.camera);
                cameraMinimizeButton = (ImageButton) fullscreenCameraContainer
                    .findViewById(R.id.btn_min_camera);
                cameraMinimizeButton.setOnClickListener(this);
            }

            // ensure the camera view is attached to root-view.
            if (cameraView.getParent() == null) {
                // Re-adds the views that stopFullscreenCamera removed. The step is skipped while
                // they are still attached, because adding a view that already has a parent throws.
                Log.i(TAG, "startFullscreenCamera: show camera view");
                fullscreenCameraContainer.addView(cameraView);
                fullscreenCameraContainer.addView(cameraMinimizeButton);
                fullscreenCameraContainer.setVisibility(View.VISIBLE);
            }
            // Minimize is offered only while cameraMinimizable holds, that is, for camera clips or
            // after a file was opened.
            cameraMinimizeButton.setVisibility(cameraMinimizable ? View.VISIBLE : View.GONE);

            // set the target camera for preview, this will not change until next time called
            cameraView.setFacing(cameraId);

            // is preview started
            if (!cameraView.isCameraOpened()) {
                // Opening is skipped when the camera is already open, so a repeated call only
                // changes facing.
                cameraView.start();
            }

            // notify that the fullscreen camera has started
            onCameraStarted(true);
        }

        /**
         * Stops the preview and detaches its views, keeping them for reuse. onCameraStopped runs
         * even when no preview was ever created, so cameraRunning is cleared in any case.
         */
        final void stopFullscreenCamera() {
            if (cameraView != null) {
                cameraView.stop();

                if (isCameraViewAttached()) {
                    Log.i(TAG, "stopFullscreenCamera: hide camera view");
                    fullscreenCameraContainer.removeView(cameraView);
                    fullscreenCameraContainer.removeView(cameraMinimizeButton);
                    fullscreenCameraContainer.setVisibility(View.GONE);
                }
            }
            onCameraStopped(true);
        }

        /**
         * Host callback for either camera mode. The mode is stored for laying out the controls and
         * for restarting after a view pause.
         */
        final void onCameraStarted(boolean fullscreen) {
            Log.d(TAG, "onCameraStarted, isFullscreen={}", fullscreen);
            cameraRunning = true;
            fullscreenCamera = fullscreen;
            refreshClipControls();
        }

        final void onCameraStopped(boolean fullscreen) {
            Log.d(TAG, "onCameraStopped, isFullscreen={}", fullscreen);
            cameraRunning = false;
            refreshClipControls();
        }

        /**
         * After a file is opened the clip can be minimized and the preview no longer counts as
         * fullscreen, which hides the switcher and lets annotation show again.
         */
        final void onClipFileOpened2() {
            Log.d(TAG, "onClipFileOpened");
            cameraMinimizable = true;
            if (fullscreenCamera) {
                fullscreenCamera = false;
            }
            refreshClipControls();
        }

        /**
         * Undoes what onViewPaused did. It restarts the camera in the preferred facing if the
         * camera was stopped for the pause, then resumes the recording if it was paused for it.
         */
        final void onViewResumed() {
            Log.d(TAG, "onViewResumed...");
            refreshClipControls();

            // should resume camera?
            if (resumeCameraPending) {
                // camera not running, start it
                if (!cameraRunning) {
                    CameraCapture.VideoCaptureSource videoCapture = null;
                    int newCameraId;
                    if (frontCameraPreferred) {
                        newCameraId = MXCamerasUtil.getFrontCameraId();
                    } else {
                        newCameraId = MXCamerasUtil.getBackCameraId();
                    }
                    videoCapture = CameraCapture.VideoCaptureSource.values()[newCameraId];

                    // Restarts in fullscreen if that was the last mode or if embedded cameras are
                    // off, and as the floating camera otherwise.
                    if (fullscreenCamera || !embeddedCameraEnabled) {
                        mOnActionPanelEventListener.onStartFullScreenCamera(videoCapture);
                    } else {
                        mOnActionPanelEventListener.onStartCamera(videoCapture);
                    }
                }
                resumeCameraPending = false;
            }

            // should resume recording?
            if (resumeRecPending) {
                // rec paused, resume it
                if (mOnActionPanelEventListener.onPreResumeRec()) {
                    // The resume still passes through the onPreResumeRec gate, as in
                    // recordClickListener; if the gate fails, the pending resume is dropped.
                    if (isRecStarted()) {
                        mOnActionPanelEventListener.onResumeRec();
                    }
                }
                // Cleared whether or not the resume happened, so a later onViewResumed does not
                // retry it.
                resumeRecPending = false;
            }
        }

        final void onViewPaused() {
            // Called from the outer onPause, and only while the clip toolbar is displayed.
            Log.d(TAG, "onViewPaused...");
            // stop a running camera and remember to restart it in onViewResumed()
            if (cameraRunning) {
                // Only a running camera is stopped and marked for restart; if no camera was
                // running, any stale pending flag is cleared.
                mOnActionPanelEventListener.onStopCamera();
                resumeCameraPending = true;
            } else {
                resumeCameraPending = false;
            }

            // Only a running recording is paused here. A recording the user had already paused
            // stays paused after the resume.
            if (isRecStarted() && !isRecPause()) {
                // pause recording mode, will be resumed by onViewResumed()
                mOnActionPanelEventListener.onPauseRec();
                resumeRecPending = true;
            } else {
                resumeRecPending = false;
            }
        }

        /**
         * Refreshes at once so the toggle appears or hides. The embedded-camera flag below needs
         * no refresh, because it only affects the next start.
         */
        void setVideoToggleEnabled(boolean enabled) {
            videoToggleEnabled = enabled;
            refreshClipControls();
        }

        void setEmbeddedCameraEnabled(boolean enabled) {
            embeddedCameraEnabled = enabled;
        }

        /**
         * Stores both flags. Outside a running recording, the next refreshClipControls applies the
         * visibilities. Both buttons stay hidden while a fullscreen camera runs.
         */
        final void setAnnotationAndLaserEnabled(boolean enabled, boolean isLaser) {
            annotationEnabled = enabled;
            laserEnabled = isLaser;
            // only shown while recording is running
            if (isRecStarted() && !isRecPause()) {
                annotationButton.setVisibility((annotationEnabled && !(cameraRunning && fullscreenCamera)) ? View.VISIBLE
                        : View.GONE);

                mBtnLaserPoint.setVisibility((laserEnabled && !(cameraRunning && fullscreenCamera)) ? View.VISIBLE
                        : View.GONE);
            }
        }

        /**
         * Rebuilds the clip toolbar from the flags and the recording state. It does nothing unless
         * the clip toolbar is the displayed child, so callers must flip to it first.
         */
        private void refreshClipControls() {
            if (!isClipActionPanelShown()) {
                return;
            }

            // Recording in progress: show pause, the annotation and laser tools, and camera
            // controls for camera clips; hide done and close.
            if (isRecStarted() && !isRecPause()) {
                annotationButton.setVisibility((annotationEnabled && !(cameraRunning && fullscreenCamera)) ? View.VISIBLE
                        : View.GONE);

                mBtnLaserPoint.setVisibility((laserEnabled && !(cameraRunning && fullscreenCamera)) ? View.VISIBLE
                        : View.GONE);
                // The laser pointer is unchecked on each refresh, in both branches.
                mBtnLaserPoint.setChecked(false);

                // The switcher appears only with the fullscreen preview, because that is the
                // camera whose facing this panel sets directly.
                cameraSwitcherButton.setVisibility((cameraRunning && fullscreenCamera && hasMultipleCameras()) ? View.VISIBLE
                        : View.GONE);
                toggleView.setOnClickListener(pauseClickListener);
                toggleView.setVisibility(View.VISIBLE);
                toggleInnerImage.clearAnimation();
                toggleInnerImage.setImageResource(R.drawable.clip_toggle_inner_pause);
                fileSelectorButton.setVisibility(clipFromFile ? View.VISIBLE : View.GONE);
                videoToggleButton
                        .setVisibility((videoToggleEnabled && !clipFromFile) ? View.VISIBLE
                                : View.GONE);
                videoToggleButton
                        .setImageResource(cameraRunning ? R.drawable.page_clip_video_on
                                : R.drawable.page_clip_video_off);
                videoToggleButton
                        .setOnClickListener(cameraRunning ? stopCameraClickListener
                                : startCameraClickListener);
                doneButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            } else {
                // Idle or paused: the annotation tools are hidden and the toggle records or
                // resumes. The switcher, file selector and video toggle are available only before
                // the first start.
                annotationButton.setVisibility(View.GONE);
                mBtnLaserPoint.setVisibility(View.GONE);
                mBtnLaserPoint.setChecked(false);

                cameraSwitcherButton.setVisibility((!isRecStarted() && cameraRunning && fullscreenCamera && hasMultipleCameras()) ? View.VISIBLE
                        : View.GONE);
                toggleView.setOnClickListener(recordClickListener);
                toggleView.setVisibility(View.VISIBLE);
                toggleInnerImage.clearAnimation();
                toggleInnerImage.setImageResource(R.drawable.clip_toggle_inner_start);
                if (isRecStarted()) {
                    // A paused recording starts the blink chain by fading out from full opacity.
                    toggleInnerImage.startAnimation(fadeOutAnimation);
                }
                fileSelectorButton.setVisibility((!isRecStarted() && clipFromFile) ? View.VISIBLE
                        : View.GONE);
                videoToggleButton.setVisibility((!isRecStarted() && videoToggleEnabled
                        && !clipFromFile) ? View.VISIBLE : View.GONE);
                videoToggleButton.setImageResource((!isRecStarted() && cameraRunning) ? R.drawable.page_clip_video_on
                        : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener((!isRecStarted() && cameraRunning) ? stopCameraClickListener
                        : startCameraClickListener);
                // Done appears once a recording exists, which in this branch means it is paused.
                doneButton.setVisibility(isRecStarted() ? View.VISIBLE : View.GONE);
                // This branch can show the close button but never hides it. The running branch and
                // onClipStopped are what hide it.
                if (cameraMinimizable || (cameraRunning && fullscreenCamera)) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Gives the anonymous listeners explicit access to the enclosing panel.
         */
        final PageDetailActionPanel outerPanel() {
            return PageDetailActionPanel.this;
        }
    }

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looks up the toolbar children once inflation is done and binds them to onClick. The
        // comments views may be missing from the layout and are null-checked; the others are used
        // directly.
        recordButton = (BrandingStateImageView) findViewById(R.id.page_record);
        recordButton.setOnClickListener(this);

        // Below API level 21 the record button is hidden if there is no front camera.
        boolean disabled = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                && (MXCamerasUtil.getFrontCameraId() == -1);
        recordButton.setVisibility(disabled ? View.GONE : View.VISIBLE);

        // Built here because its constructor looks up clip controls inside this view, and they
        // exist only after inflation.
        clipPanel = new ClipActionPanel(this);

        commentsButton = (ImageView) findViewById(R.id.page_comments);
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }
        commentsCountView = (TextView) findViewById(R.id.tv_comments_count);
        if (commentsCountView != null) {
            // Tints the background of the count badge with the branding color filter.
            final Drawable background = commentsCountView.getBackground();
            background.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        commentsContainer = findViewById(R.id.comments_container);

        cropButton = (BrandingStateImageView) findViewById(R.id.page_crop);
        cropButton.setOnClickListener(this);

        bookmarkButton = (BrandingStateImageView) findViewById(R.id.iv_flow_book_mark);
        bookmarkButton.setOnClickListener(this);

        moreButton = (ImageButton) findViewById(R.id.page_more);
        moreButton.setOnClickListener(this);

        signButton = (ImageView) findViewById(R.id.page_sign);
        signButton.setOnClickListener(this);

        // Left uninflated until showSignPanel needs it.
        signPanelStub = (ViewStub) findViewById(R.id.stub_sign_panel);

        paginationView = (PaginationView) findViewById(R.id.pagination_view);
        paginationView.setVisibility(View.VISIBLE);
        paginationView.setOnClickListener(this);
    }

    @Override
    protected void onMainToolbarVisibilityChanged() {
        // While the sign panel exists, the pagination bar stays visible; otherwise it follows the
        // main toolbar. Either way this applies only when the listener enables pagination.
        super.onMainToolbarVisibilityChanged();

        if (paginationView != null && mOnActionPanelEventListener != null
                && mOnActionPanelEventListener.isPaginationEnabled()) {
            paginationView.setVisibility(signPanelView != null ? VISIBLE
                    : mMainToolbar.getVisibility());
        }
    }

    @Override
    public void onClick(View v) {

        // Routes clicks by view id to the listener, including clicks from this panel, the sign
        // action bar and the sign panel buttons. Ids not handled here fall through to the base
        // class.
        int id = v.getId();
        if (id == R.id.page_comments) {
            resetThumbnailListView();
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageCommentsClick(v);
            }

        } else if (id == R.id.page_record) {
            // Drops any pending idle message 1 before the clip flow begins.
            mIdleHandler.removeMessages(1);
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onClipClick();
            }

        } else if (id == R.id.page_more || id == R.id.btn_right_image) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageMoreClick(v);
            }

        } else if (id == R.id.more_todo) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageTodoClick(v);
            }

        } else if (id == R.id.more_delete) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageDeleteClick(v);
            }

        } else if (id == R.id.page_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onSignButtonPressed();
            }

        } else if (id == R.id.btn_left_text) {
            // Left action-bar button: stages 1 and 4 cancel field assignment, stage 2 cancels
            // signing and stage 3 closes; any other stage does nothing.
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
            case 1:
            case 4:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAssignFieldCancel();
                }
                break;
            case 2:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onSignCancel();
                }
                break;
            case 3:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onBeforeSignClose();
                }
                break;
            }

        } else if (id == R.id.btn_right_text) {

            // Right action-bar button: stage 1 finishes field assignment, stages 2 and 4 confirm
            // the signature and stage 3 confirms before signing; any other stage does nothing.
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
            case 1:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAssignFieldDone();
                }
                break;
            case 2:
            case 4:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onSignConfirm();
                }
                break;
            case 3:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onBeforeSignConfirm();
                }
                break;
            }

        } else if (id == R.id.iv_prev_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPrevPage();
            }
        } else if (id == R.id.iv_next_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onNextPage();
            }
        } else if (id == R.id.btn_prev_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPrevSign();
            }
        } else if (id == R.id.btn_next_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onNextSign();
            }
        } else if (id == R.id.pagination_view) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageGroupOpen();
            }
        } else if (id == R.id.iv_flow_book_mark) {
            // Flips the activated state first, so the listener receives the new value.
            v.setActivated(!v.isActivated());
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onBookmark(v.isActivated());
            }
        } else if (id == R.id.tv_signed_title) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onTitleBarClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Lifecycle hooks are forwarded only while the clip toolbar is displayed; at other times the
     * clip state is left untouched.
     */
    public void onPause() {
        if (isClipActionPanelShown()) {
            clipPanel.onViewPaused();
        }
    }

    public void onResume() {
        if (isClipActionPanelShown()) {
            clipPanel.onViewResumed();
        }
    }

    @Override
    public void onRecStarted() {

        // Switches the toolbar to the clip child before onClipStarted, because refreshClipControls
        // ignores calls while child 0 is shown.
        super.onRecStarted();

        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
        clipPanel.onClipStarted();
    }

    @Override
    public void onRecStopped() {
        super.onRecStopped();

        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
        }
        // Flipping back to child 0 leaves the toolbar's visibility as it was.
        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(0);
        }

        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
        clipPanel.onClipStopped();
    }

    @Override
    public void onRecPaused() {

        super.onRecPaused();

        clipPanel.onClipPaused();
    }

    @Override
    public void onRecResumed() {
        super.onRecResumed();

        clipPanel.onClipResumed();
    }

    public void setCommentsCount(int count) {

        // Zero hides the badge and anything above 99 shows an ellipsis; for example, 150 displays
        // ... and 42 displays 42.
        if (commentsCountView != null) {

            if (count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(View.GONE);
            } else {
                commentsCountView.setVisibility(View.VISIBLE);
                if (count > 99) {
                    commentsCountView.setText("...");

                } else {
                    commentsCountView.setText(String.valueOf(count));
                }
            }
        }
    }

    public void showPageRecButtonEnabled(boolean enabled) {
        // Below API 21 the call is ignored and the button keeps its current state.
        boolean isSupport = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (!isSupport) {
            Log.w(TAG, "showPageRecButton: clip disabled for 4.x!");
            return;
        }
        if (recordButton != null) {
            recordButton.setEnabled(enabled);
        }
    }

    public void showCropButton(boolean visible) {
        if (cropButton != null) {
            cropButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            cropButton.setEnabled(false);
        }
        // Showing the crop button also hides the page annotation through the base class.
        if (visible) {
            hidePageAnnotation();
        }
    }

    public void showPageCommentsButtonEnabled(boolean enabled) {
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
            commentsButton.setEnabled(enabled);
        }
    }

    public void showBookmarkButton(boolean visible) {
        // Applies to both the sign action bar, if it has been inflated, and the toolbar bookmark,
        // so the two stay in step.
        if (null != signActionBarView) {
            signActionBarView.showBookmarkButton(visible);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setBookmarkActivated(boolean activated) {
        if (null != signActionBarView) {
            signActionBarView.setBookmarkActivated(activated);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setActivated(activated);
        }
    }

    @Override
    public void showPageAnnotationButtonEnabled(boolean visible, boolean isLaserPoint) {
        Log.d(TAG, "showPageAnnotationButton, {}, {}", visible, isLaserPoint);
        super.showPageAnnotationButtonEnabled(visible, isLaserPoint);

        // web notes get no annotation button in the clip panel
        clipPanel.setAnnotationAndLaserEnabled(visible
                && !mOnActionPanelEventListener.isWebNote(), isLaserPoint);
    }

    public void showSignBtnEnabled(boolean enabled) {
        if (null != signButton) {
            signButton.setEnabled(enabled);
        }
    }

    public void showSignPanel(boolean visible) {
        // Inflates the sign panel once and binds its action bar and navigation buttons to onClick.
        // Each call then sets the visibility and the labels for the current stage.
        if (signPanelView == null) {
            signPanelView = signPanelStub.inflate();

            signActionBarView = (SignActionBarView) signPanelView.findViewById(R.id.actionbar_view);
            signActionBarView.setOnClickListener(this);
            signActionBarView.showLeftButtonAsNormal(R.string.Cancel);
            signActionBarView.showRightButtonAsNormal(R.string.Done);

            prevPageButton = (ImageButton) signPanelView.findViewById(R.id.iv_prev_page);
            nextPageButton = (ImageButton) signPanelView.findViewById(R.id.iv_next_page);
            prevSignButton = (Button) signPanelView.findViewById(R.id.btn_prev_sign);
            nextSignButton = (Button) signPanelView.findViewById(R.id.btn_next_sign);

            prevPageButton.setOnClickListener(this);
            nextPageButton.setOnClickListener(this);
            prevSignButton.setOnClickListener(this);
            nextSignButton.setOnClickListener(this);
        }

        signPanelView.setVisibility(visible ? View.VISIBLE : View.GONE);

        // The first secondary panel is hidden whether the sign panel is being shown or hidden.
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(GONE);
        }

        // Stages 1, 2 and 4 end by hiding the bookmark. Stage 3 returns early and keeps it, and
        // any other stage changes only the panel visibility.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            signActionBarView.showLeftButtonAsNormal(R.string.Cancel);
            signActionBarView.showRightButtonAsBold(R.string.Finish);
            prevSignButton.setVisibility(View.VISIBLE);
            nextSignButton.setVisibility(View.VISIBLE);
            applyAnnotationVisibility(false);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            signActionBarView.showLeftButtonAsNormal(R.string.Close);
            signActionBarView.showRightButtonAsNormal(R.string.SIGN);
            signActionBarView.showSignContainer(false);
            applyAnnotationVisibility(false);
            return;
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            signActionBarView.showLeftButtonAsNormal(R.string.Cancel);
            signActionBarView.showRightButtonAsBold(R.string.Finish);
            signActionBarView.showSignContainer(false);
            // Stage 2 shows the sign navigation buttons and stage 4 hides them.
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                applyAnnotationVisibility(true);
            } else {
                applyAnnotationVisibility(false);
            }
        } else {
            return;
        }
        showBookmarkButton(false);
    }

    public boolean hasSignPanel() {
        // True once the sign panel has been inflated; nothing in this class resets it.
        return (signPanelView != null);
    }

    @Override
    protected boolean isSignMode() {
        // Stays true once the sign panel has been inflated, as nothing in this class clears the
        // field.
        return signActionBarView != null;
    }

    public void showPaginationView(boolean visible) {

        // The request is dropped while the main toolbar is hidden and no signing is under way
        // (stage 0).
        if (mMainToolbar.getVisibility() != View.VISIBLE
                && AnnotationDataMgr.getInstance().getSignStage() == 0) {
            Log.w(TAG, "showPaginationView: main toolbar is not visible");
            return;
        }

        if (paginationView != null) {
            paginationView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void updatePaginationBar(String indicator, boolean isGroup) {

        if (paginationView == null) {
            return;
        }
        final int currentVisibility = paginationView.getVisibility();
        // A hidden bar is not updated, so when it is shown again it keeps its old text until the
        // next update.
        if (currentVisibility == View.VISIBLE) {
            paginationView.setText(indicator);
            paginationView.showGroupIndicator(isGroup);
        }
    }

    public void updatePaginationButtons(int pageIndex, int pageCount) {

        // Prev shows except on the first page and next shows except on the last. For example,
        // index 0 of 3 shows only next and index 2 of 3 shows only prev. Both buttons are null
        // until the sign panel exists.
        if (prevPageButton != null) {
            prevPageButton.setVisibility(pageIndex > 0 ? View.VISIBLE : View.GONE);
        }
        if (nextPageButton != null) {
            nextPageButton.setVisibility(pageIndex < pageCount - 1 ? View.VISIBLE : View.GONE);
        }
    }

    public void hideActionPanel() {
        if (isActionPanelShown()) {
            toggleActionPanelState(false);
        }
    }

    public void setTitle(String title) {
        if (signActionBarView != null) {
            signActionBarView.setTitle(title);
        }
    }

    public void setSignTitle(String title) {
        if (signActionBarView != null) {
            // Clears the plain title before setting the sign title.
            signActionBarView.setTitle("");
            signActionBarView.setSignTitle(title);
        }
    }

    private void applyAnnotationVisibility(boolean rectSignField) {
        // Shows the sign navigation buttons only for rectangular sign fields. The sign panel must
        // exist first, because these buttons are not null-checked.
        prevSignButton.setVisibility(rectSignField ? View.VISIBLE : View.GONE);
        nextSignButton.setVisibility(rectSignField ? View.VISIBLE : View.GONE);
    }

    public void setSignTitleClickListener(OnClickListener l) {
        if (signActionBarView != null) {
            signActionBarView.setSignTitleOnClickListener(l);
        }
    }

    public void showActionBarRightButton(boolean show, boolean enable) {
        if (show) {
            if (signActionBarView != null) {
                signActionBarView.showRightButton();
                signActionBarView.enableRightButton(enable);
            }
        } else {
            if (signActionBarView != null) {
                signActionBarView.hideRightButton();
            }
        }
    }

    public void showActionBarRightButton(boolean show) {
        // Shorthand that shows or hides the right button, leaving it enabled when shown.
        showActionBarRightButton(show, true);
    }

    public void showActionBarRightImageButton(boolean show) {
        if (show) {
            // The sign panel must exist first. The bookmark follows the enable_bookmark flag in
            // both branches.
            signActionBarView.showRightButtonAsImage(R.drawable.ic_more);
            showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
        } else {
            signActionBarView.hideRightButton();
            showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
        }
    }

    public void setNextSignButtonText(int id) {
        if (nextSignButton != null) {
            nextSignButton.setText(id);
        }
    }

    public String getNextSignButtonText() {
        // Returns null before the sign panel is inflated.
        if (nextSignButton != null) {
            return nextSignButton.getText().toString();
        }
        return null;
    }

    public View getSignButton() {
        return signButton;
    }

    public void startFullscreenCamera(int cameraId) {
        // Forwarded to the clip panel, which also sets the mode to fullscreen and refreshes the
        // controls.
        clipPanel.startFullscreenCamera2(cameraId);
    }

    public void stopCamera(boolean fullscreen) {
        // Goes through the fullscreen stop path, which reports onCameraStopped(true).
        clipPanel.stopFullscreenCamera();
    }

    public CameraView getCameraView() {
        // Null until the first fullscreen start inflates the camera stub; after a stop it may be
        // detached from the container.
        return clipPanel.cameraView;
    }

    public void setOnRecordStatusListener(OnRecordStatusListener l) {
        recordStatusListener = l;
    }

    public void setVideoClipEnabled(boolean enabled) {
        // Sets whether the video toggle is offered for camera clips.
        clipPanel.setVideoToggleEnabled(enabled);
    }

    public void setFloatingCameraEnabled(boolean enabled) {
        // Sets whether camera starts may use the embedded floating camera instead of fullscreen.
        clipPanel.setEmbeddedCameraEnabled(enabled);
    }

    /**
     * called if there's been a clip file successfully opened by client
     */
    public void onClipFileOpened() {
        clipPanel.onClipFileOpened2();
    }

    public void showClipActionPanel(boolean clipFromFile) {
        Log.d(TAG, "showClipActionPanel...");
        // Sets up the toolbar as onRecStarted does, flipping to child 1 before onClipPrepared so
        // that its refresh takes effect.
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }

        if (mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(View.VISIBLE);
        }

        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }

        clipPanel.onClipPrepared(clipFromFile);
    }

    /**
     * called when the floating camera has started
     */
    public void onFloatingCameraStarted() {
        // Records a running camera in non-fullscreen mode, which hides the switcher and keeps the
        // annotation tools available.
        clipPanel.onCameraStarted(false);
    }

    public void onFloatingCameraStopped() {
        // Clears the running state after the floating camera stops; the last mode stays recorded.
        clipPanel.onCameraStopped(false);
    }

    public boolean isClipActionPanelShown() {
        // Child 1 of the main toolbar flipper is the clip toolbar; the cast requires mMainToolbar
        // to be a ViewFlipper.
        return ((ViewFlipper) mMainToolbar).getDisplayedChild() == 1;
    }

    @Override
    public void enableIdleHandler(boolean enable) {
        super.enableIdleHandler(enable);
        // Disabling drops any pending idle message 1; enabling queues it to arrive after 2000 ms.
        if (!enable) {
            if (mIdleHandler != null) {
                mIdleHandler.removeMessages(1);
            }
        } else {
            if (mIdleHandler != null) {
                mIdleHandler.sendEmptyMessageDelayed(1, 2000L);
            }
        }
    }
}
