package com.belrazo.binder.ui.pageview;

import android.view.View;
import com.belrazo.meetsdk.CameraCapture;

/**
 * Told of the taps on the action panel.
 */
public interface OnActionPanelListener {
    boolean isPaginationEnabled();

    boolean isUrlPage();

    boolean isWebNote();

    void onAnnotationStarted(int mode);

    void onAnnotationStopped();

    void onAnnotationToolSelected(int mode);

    void onAnnotationToolsShow(boolean show);

    void onAssignFieldCancel();

    void onAssignFieldDone();

    void onBeforeSignClose();

    void onBeforeSignConfirm();

    void onBookmark(boolean bookmarked);

    void onCameraMinimized(View view, int facing);

    void onClipClick();

    void onClipFileSelectorClick();

    void onColorPicked(int color);

    void onLaserPointerClick(View v, boolean checked);

    void onMoreToolsClick(View v);

    void onNextPage();

    void onNextSign();

    void onPageAnnotationClick();

    void onPageCloseClick(View v);

    void onPageCommentsClick(View v);

    void onPageDeleteClick(View v);

    void onPageDoneClick(View v);

    void onPageGroupOpen();

    void onPageMoreClick(View v);

    void onPageRecordClick(View v);

    void onPageSelectedColorClick(View v);

    void onPageSelectedToolClick(View v);

    void onPageTodoClick(View v);

    void onPauseRec();

    boolean onPreResumeRec();

    void onPrevPage();

    void onPrevSign();

    void onResumeRec();

    void onSignButtonPressed();

    void onSignCancel();

    void onSignConfirm();

    void onStartCamera(CameraCapture.VideoCaptureSource cameraId);

    void onStartFullScreenCamera(CameraCapture.VideoCaptureSource cameraId);

    void onStopCamera();

    void onStopRec(View v);

    void onStrokeSizeChanged(int mode, int newSize);

    void onStrokeSizeWindowClosed();

    void onSwitchCamera(CameraCapture.VideoCaptureSource cameraId);

    void onTitleBarClick(View v);

    void onWebPageEditStarted();

    void redo(View v);

    void undo(View v);

    /** The snapshot button; only the meet's sharing panel offers it. */
    default void onPageSnapClick(View v) {
    }

    boolean isFloatingCameraOpened();

    int getFloatingCameraFacing();
}
