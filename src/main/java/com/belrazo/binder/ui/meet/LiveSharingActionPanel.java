/*
 * Adapts the generic page action panel from AbsActionPanel for live sharing in a meeting. Each
 * constructor builds an OnActionPanelListener that forwards annotation, color, undo/redo, snap,
 * delete, done, laser and more-tools events, often under a different name, to one
 * OnMeetActionPanelEventListener. Recording, camera, signing, clip, bookmark and paging callbacks
 * are left empty. onFinishInflate registers that adapter with the base panel and wires the snap
 * and delete buttons to it, so a tap goes from button to base listener to adapter to meet
 * listener. The meet listener is read from a field on every call, so it can be set or replaced at
 * any time, and events that arrive while it is null are dropped.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.ui.pageview.AbsActionPanel;
import com.belrazo.binder.ui.pageview.OnActionPanelListener;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.R;

/**
 * Beyond the two button views and the two listeners, the state it uses, such as
 * mBtnPageAnnotation, mBtnLaserPoint and mOnActionPanelEventListener, comes from AbsActionPanel.
 */
public class LiveSharingActionPanel extends AbsActionPanel {

    /**
     * Set only in onFinishInflate from R.id.page_snap and null until then, which is why
     * showPageSnapButton checks it before use.
     */
    private ImageView pageSnapButton;
    /**
     * Set only in onFinishInflate from R.id.detail_page_delete and null before inflation, as
     * checked in showPageDeleteButton.
     */
    private ImageView pageDeleteButton;

    /**
     * Holds the adapter built by whichever constructor ran; onFinishInflate hands it to the base
     * class, so it is the object the base panel calls for each panel event.
     */
    private OnActionPanelListener actionPanelListener;

    /**
     * Can be called before or after inflation: the adapter reads meetActionEventListener on each
     * event instead of capturing it, so a later call redirects every following event and passing
     * null silences them.
     */
    public void setOnActionEventListener(OnMeetActionPanelEventListener listener) {
        meetActionEventListener = listener;
    }

    /**
     * Target of every forwarded event. It is null by default, and while it is null each forwarding
     * method does nothing and each query returns false.
     */
    private OnMeetActionPanelEventListener meetActionEventListener;

    public LiveSharingActionPanel(Context context) {
        super(context);

        // Builds the adapter. The three constructors each create the same one, so a change to the
        // forwarding must be made in all three to keep panels created from code and from XML
        // behaving alike.
        actionPanelListener = new OnActionPanelListener() {
            // Callbacks with an empty body, such as this one, are accepted from the base panel and
            // have no effect here.
            @Override
            public void onPageGroupOpen() {
            }

            @Override
            public void onPageCommentsClick(View view) {

            }

            @Override
            public void onTitleBarClick(View view) {

            }

            @Override
            public void onPageDoneClick(View view) {
                // Every forwarding method follows this pattern: check for a meet listener, then
                // call its counterpart, which may have a different name; a done tap becomes
                // onDoneButtonClicked with the same view.
                if (meetActionEventListener != null) {
                    meetActionEventListener.onDoneButtonClicked(view);
                }
            }

            @Override
            public void onPageSelectedColorClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onColorSelectButtonClicked(view);
                }
            }

            // Camera callbacks, full screen or floating, are not handled by this panel; it neither
            // starts, stops nor switches a camera.
            @Override
            public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source) {

            }

            @Override
            public void onCameraMinimized(View view, int height) {

            }

            // Recording taps and the pause, resume and stop callbacks below are ignored here.
            @Override
            public void onPageRecordClick(View view) {

            }

            @Override
            public void onPageTodoClick(View view) {

            }

            @Override
            public boolean onPreResumeRec() {
                return false;
            }

            @Override
            public void onStopRec(View view) {

            }

            @Override
            public void onPauseRec() {

            }

            @Override
            public void onResumeRec() {

            }

            // Clip selection and clip taps are not forwarded.
            @Override
            public void onClipFileSelectorClick() {

            }

            @Override
            public void onPageCloseClick(View view) {

            }

            @Override
            public void onClipClick() {

            }

            @Override
            public void onStartCamera(CameraCapture.VideoCaptureSource source) {

            }

            @Override
            public void onStopCamera() {

            }

            @Override
            public void onSwitchCamera(CameraCapture.VideoCaptureSource source) {

            }

            // The annotation lifecycle calls (started, tool selected, stopped) pass the integer
            // tool type through unchanged.
            @Override
            public void onAnnotationStarted(int toolType) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationStarted(toolType);
                }
            }

            @Override
            public void onAnnotationToolSelected(int toolType) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationToolSelected(toolType);
                }
            }

            @Override
            public void onAnnotationStopped() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationStopped();
                }
            }

            @Override
            public void onStrokeSizeChanged(int strokeSize, int displayRadius) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onStrokeSizeChanged(strokeSize, displayRadius);
                }
            }

            // A delete tap, including one from the button wired in onFinishInflate, arrives here
            // and reaches the meet listener as onDeleteButtonClicked.
            @Override
            public void onPageDeleteClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onDeleteButtonClicked(view);
                }
            }

            @Override
            public void onColorPicked(int color) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onColorPicked(color);
                }
            }

            // The base interface calls these undo and redo; the meet listener receives them as
            // onUndoButtonClicked and onRedoButtonClicked with the same view.
            @Override
            public void undo(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onUndoButtonClicked(view);
                }
            }

            @Override
            public void redo(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onRedoButtonClicked(view);
                }
            }

            // Reached from the snap button's click handler in onFinishInflate by way of the base
            // panel's listener field.
            @Override
            public void onPageSnapClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onSnapButtonClicked(view);
                }
            }

            @Override
            public void onPageSelectedToolClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onToolSelectedClicked(view);
                }
            }

            @Override
            public void onStrokeSizeWindowClosed() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onStrokeSizeWindowClosed();
                }
            }

            // The base callback has no view argument, so onAnnotationClicked is called without
            // one.
            @Override
            public void onPageAnnotationClick() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationClicked();
                }
            }

            // The selected flag is passed on as received; the adapter keeps no laser state of its
            // own.
            @Override
            public void onLaserPointerClick(View view, boolean selected) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onLaserPointerClicked(view, selected);
                }
            }

            // Bookmark changes are dropped; the meet listener has no method that receives them.
            @Override
            public void onBookmark(boolean bookmarked) {

            }

            @Override
            public void onWebPageEditStarted() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onWebPageEditStarted();
                }
            }

            // Fixed at false, never asked of the meet listener; onNextPage and onPrevPage below
            // are empty as well.
            @Override
            public boolean isPaginationEnabled() {
                return false;
            }

            @Override
            public void onNextPage() {

            }

            @Override
            public void onPrevPage() {

            }

            // The signing callbacks from here through onPrevSign all have empty bodies in this
            // panel.
            @Override
            public void onSignButtonPressed() {

            }

            @Override
            public void onBeforeSignConfirm() {

            }

            @Override
            public void onBeforeSignClose() {

            }

            @Override
            public void onSignConfirm() {

            }

            @Override
            public void onSignCancel() {

            }

            @Override
            public void onAssignFieldDone() {

            }

            @Override
            public void onAssignFieldCancel() {

            }

            @Override
            public void onNextSign() {

            }

            @Override
            public void onPrevSign() {

            }

            // Queries return a value, unlike events: with no meet listener the answer is false, so
            // the base panel is told the page is neither a web note nor a URL page.
            @Override
            public boolean isWebNote() {
                if (meetActionEventListener != null) {
                    return meetActionEventListener.isWebNotePage();
                }
                return false;
            }

            @Override
            public boolean isUrlPage() {
                if (meetActionEventListener != null) {
                    return meetActionEventListener.isUrlPage();
                }
                return false;
            }

            // Renamed on the way: onMoreToolsClick reaches the meet listener as
            // onMoreButtonClicked.
            @Override
            public void onMoreToolsClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onMoreButtonClicked(view);
                }
            }

            // The show flag passes through unchanged.
            @Override
            public void onAnnotationToolsShow(boolean show) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationToolsShow(show);
                }
            }

            // Unlike onMoreToolsClick, this more-click is not forwarded.
            @Override
            public void onPageMoreClick(View v) {
            }

            // Fixed answers about a floating camera: not opened and a facing of -1, whatever
            // cameras the meeting uses.
            @Override
            public boolean isFloatingCameraOpened() {
                return false;
            }

            @Override
            public int getFloatingCameraFacing() {
                return -1;
            }
        };
    }

    /**
     * Constructor used when the panel is inflated from XML; it builds the same adapter as the
     * first constructor.
     */
    public LiveSharingActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Same forwarding table as the first constructor: events go to the meet listener when one
        // is set, and every other callback is empty.
        actionPanelListener = new OnActionPanelListener() {
            @Override
            public void onPageGroupOpen() {
            }

            @Override
            public void onPageCommentsClick(View view) {

            }

            @Override
            public void onTitleBarClick(View view) {

            }

            @Override
            public void onPageDoneClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onDoneButtonClicked(view);
                }
            }

            // Color button taps and picked colors reach the meet listener through two separate
            // calls, this one and onColorPicked.
            @Override
            public void onPageSelectedColorClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onColorSelectButtonClicked(view);
                }
            }

            @Override
            public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source) {

            }

            @Override
            public void onCameraMinimized(View view, int height) {

            }

            @Override
            public void onPageRecordClick(View view) {

            }

            @Override
            public void onPageTodoClick(View view) {

            }

            @Override
            public boolean onPreResumeRec() {
                return false;
            }

            @Override
            public void onStopRec(View view) {

            }

            @Override
            public void onPauseRec() {

            }

            @Override
            public void onResumeRec() {

            }

            @Override
            public void onClipFileSelectorClick() {

            }

            @Override
            public void onPageCloseClick(View view) {

            }

            @Override
            public void onClipClick() {

            }

            @Override
            public void onStartCamera(CameraCapture.VideoCaptureSource source) {

            }

            @Override
            public void onStopCamera() {

            }

            @Override
            public void onSwitchCamera(CameraCapture.VideoCaptureSource source) {

            }

            @Override
            public void onAnnotationStarted(int toolType) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationStarted(toolType);
                }
            }

            @Override
            public void onAnnotationToolSelected(int toolType) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationToolSelected(toolType);
                }
            }

            @Override
            public void onAnnotationStopped() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationStopped();
                }
            }

            @Override
            public void onStrokeSizeChanged(int strokeSize, int displayRadius) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onStrokeSizeChanged(strokeSize, displayRadius);
                }
            }

            @Override
            public void onPageDeleteClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onDeleteButtonClicked(view);
                }
            }

            @Override
            public void onColorPicked(int color) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onColorPicked(color);
                }
            }

            @Override
            public void undo(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onUndoButtonClicked(view);
                }
            }

            @Override
            public void redo(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onRedoButtonClicked(view);
                }
            }

            // The snap event keeps its view, so the meet listener can tell which button was
            // tapped.
            @Override
            public void onPageSnapClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onSnapButtonClicked(view);
                }
            }

            @Override
            public void onPageSelectedToolClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onToolSelectedClicked(view);
                }
            }

            @Override
            public void onStrokeSizeWindowClosed() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onStrokeSizeWindowClosed();
                }
            }

            @Override
            public void onPageAnnotationClick() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationClicked();
                }
            }

            @Override
            public void onLaserPointerClick(View view, boolean selected) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onLaserPointerClicked(view, selected);
                }
            }

            @Override
            public void onBookmark(boolean bookmarked) {

            }

            @Override
            public void onWebPageEditStarted() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onWebPageEditStarted();
                }
            }

            // Pagination is reported as off here too, regardless of the meet listener.
            @Override
            public boolean isPaginationEnabled() {
                return false;
            }

            @Override
            public void onNextPage() {

            }

            @Override
            public void onPrevPage() {

            }

            @Override
            public void onSignButtonPressed() {

            }

            @Override
            public void onBeforeSignConfirm() {

            }

            @Override
            public void onBeforeSignClose() {

            }

            @Override
            public void onSignConfirm() {

            }

            @Override
            public void onSignCancel() {

            }

            @Override
            public void onAssignFieldDone() {

            }

            @Override
            public void onAssignFieldCancel() {

            }

            @Override
            public void onNextSign() {

            }

            @Override
            public void onPrevSign() {

            }

            @Override
            public boolean isWebNote() {
                if (meetActionEventListener != null) {
                    return meetActionEventListener.isWebNotePage();
                }
                return false;
            }

            // Defaults to false when no meet listener is set, as in isWebNote.
            @Override
            public boolean isUrlPage() {
                if (meetActionEventListener != null) {
                    return meetActionEventListener.isUrlPage();
                }
                return false;
            }

            @Override
            public void onMoreToolsClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onMoreButtonClicked(view);
                }
            }

            @Override
            public void onAnnotationToolsShow(boolean show) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationToolsShow(show);
                }
            }

            @Override
            public void onPageMoreClick(View v) {
            }

            @Override
            public boolean isFloatingCameraOpened() {
                return false;
            }

            @Override
            public int getFloatingCameraFacing() {
                return -1;
            }
        };
    }

    /**
     * Constructor that also takes a default style attribute; it builds the adapter a third time
     * with the same behavior.
     */
    public LiveSharingActionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Identical to the adapters in the other two constructors; keep all three in step when
        // editing.
        actionPanelListener = new OnActionPanelListener() {
            @Override
            public void onPageGroupOpen() {
            }

            @Override
            public void onPageCommentsClick(View view) {

            }

            @Override
            public void onTitleBarClick(View view) {

            }

            // A done tap is forwarded as onDoneButtonClicked, as in the other constructors.
            @Override
            public void onPageDoneClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onDoneButtonClicked(view);
                }
            }

            @Override
            public void onPageSelectedColorClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onColorSelectButtonClicked(view);
                }
            }

            @Override
            public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source) {

            }

            @Override
            public void onCameraMinimized(View view, int height) {

            }

            @Override
            public void onPageRecordClick(View view) {

            }

            @Override
            public void onPageTodoClick(View view) {

            }

            @Override
            public boolean onPreResumeRec() {
                return false;
            }

            @Override
            public void onStopRec(View view) {

            }

            @Override
            public void onPauseRec() {

            }

            @Override
            public void onResumeRec() {

            }

            @Override
            public void onClipFileSelectorClick() {

            }

            @Override
            public void onPageCloseClick(View view) {

            }

            @Override
            public void onClipClick() {

            }

            @Override
            public void onStartCamera(CameraCapture.VideoCaptureSource source) {

            }

            @Override
            public void onStopCamera() {

            }

            @Override
            public void onSwitchCamera(CameraCapture.VideoCaptureSource source) {

            }

            @Override
            public void onAnnotationStarted(int toolType) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationStarted(toolType);
                }
            }

            @Override
            public void onAnnotationToolSelected(int toolType) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationToolSelected(toolType);
                }
            }

            @Override
            public void onAnnotationStopped() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationStopped();
                }
            }

            @Override
            public void onStrokeSizeChanged(int strokeSize, int displayRadius) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onStrokeSizeChanged(strokeSize, displayRadius);
                }
            }

            @Override
            public void onPageDeleteClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onDeleteButtonClicked(view);
                }
            }

            // The picked color integer goes to the meet listener unchanged.
            @Override
            public void onColorPicked(int color) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onColorPicked(color);
                }
            }

            @Override
            public void undo(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onUndoButtonClicked(view);
                }
            }

            @Override
            public void redo(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onRedoButtonClicked(view);
                }
            }

            @Override
            public void onPageSnapClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onSnapButtonClicked(view);
                }
            }

            @Override
            public void onPageSelectedToolClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onToolSelectedClicked(view);
                }
            }

            @Override
            public void onStrokeSizeWindowClosed() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onStrokeSizeWindowClosed();
                }
            }

            @Override
            public void onPageAnnotationClick() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationClicked();
                }
            }

            @Override
            public void onLaserPointerClick(View view, boolean selected) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onLaserPointerClicked(view, selected);
                }
            }

            @Override
            public void onBookmark(boolean bookmarked) {

            }

            @Override
            public void onWebPageEditStarted() {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onWebPageEditStarted();
                }
            }

            @Override
            public boolean isPaginationEnabled() {
                return false;
            }

            @Override
            public void onNextPage() {

            }

            @Override
            public void onPrevPage() {

            }

            @Override
            public void onSignButtonPressed() {

            }

            @Override
            public void onBeforeSignConfirm() {

            }

            @Override
            public void onBeforeSignClose() {

            }

            @Override
            public void onSignConfirm() {

            }

            @Override
            public void onSignCancel() {

            }

            @Override
            public void onAssignFieldDone() {

            }

            @Override
            public void onAssignFieldCancel() {

            }

            @Override
            public void onNextSign() {

            }

            @Override
            public void onPrevSign() {

            }

            // Asks the meet listener on each call, so the answer follows whatever page it
            // currently reports.
            @Override
            public boolean isWebNote() {
                if (meetActionEventListener != null) {
                    return meetActionEventListener.isWebNotePage();
                }
                return false;
            }

            @Override
            public boolean isUrlPage() {
                if (meetActionEventListener != null) {
                    return meetActionEventListener.isUrlPage();
                }
                return false;
            }

            @Override
            public void onMoreToolsClick(View view) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onMoreButtonClicked(view);
                }
            }

            @Override
            public void onAnnotationToolsShow(boolean show) {
                if (meetActionEventListener != null) {
                    meetActionEventListener.onAnnotationToolsShow(show);
                }
            }

            @Override
            public void onPageMoreClick(View v) {
            }

            @Override
            public boolean isFloatingCameraOpened() {
                return false;
            }

            @Override
            public int getFloatingCameraFacing() {
                return -1;
            }
        };
    }

    /**
     * Runs after the XML children are added, so the button IDs can be looked up only from here on.
     */
    @Override
    protected void onFinishInflate() {
        // Registers the adapter before the base class's own onFinishInflate runs, so the listener
        // is in place while the base panel sets itself up.
        setOnActionPanelEventListener(actionPanelListener);

        findViewById(R.id.MX_PageDetail_Secondary1);

        super.onFinishInflate();

        // The layout must contain an ImageView with this ID; the cast and the setOnClickListener
        // call below depend on it.
        this.pageSnapButton = (ImageView) findViewById(R.id.page_snap);
        pageSnapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through mOnActionPanelEventListener, the base class's listener, rather than
                // the meet listener, so the tap passes through the adapter's onPageSnapClick.
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onPageSnapClick(v);
                }
            }
        });

        // Same requirement for R.id.detail_page_delete: it must exist and be an ImageView.
        this.pageDeleteButton = (ImageView) findViewById(R.id.detail_page_delete);
        pageDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Travels through the base listener to the adapter's onPageDeleteClick and then to
                // onDeleteButtonClicked.
                mOnActionPanelEventListener.onPageDeleteClick(v);
            }
        });
    }

    @Override
    protected void onActionPanelShown() {
        super.onActionPanelShown();
    }

    /**
     * Returns false on every call, so the base class's auto-hide check never holds for this panel.
     */
    @Override
    protected boolean isAutoHidden() {
        return false;
    }

    /**
     * To show/hide the page snap button
     */
    public void showPageSnapButton(boolean show) {
        // Calls made before inflation are ignored because the field is still null; GONE rather
        // than INVISIBLE lets neighboring views take the space.
        if (pageSnapButton != null) {
            pageSnapButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * To show/hide the page delete button
     */
    public void showPageDeleteButton(boolean show) {
        // Same rule as the snap button: ignored until onFinishInflate has found the view.
        if (pageDeleteButton != null) {
            pageDeleteButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Replaces the base handling of the annotation and laser buttons. For example, enabled true
     * while annotation is running stops annotation first and then shows the button, while enabled
     * false hides the button without stopping annotation.
     */
    @Override
    public void showPageAnnotationButtonEnabled(boolean enabled, boolean showLaserPoint) {
        if (mBtnPageAnnotation != null) {
            // The meeting annotation icon is set only while the base class holds an action panel
            // listener.
            if (mOnActionPanelEventListener != null) {
                mBtnPageAnnotation.setImageResource(R.drawable.meet_annotation);
            }
            if (enabled) {
                // Showing the button again ends any annotation session in progress, so the button
                // starts from the stopped state.
                if (isAnnotationStarted()) {
                    stopAnnotation();
                }
                mBtnPageAnnotation.setVisibility(View.VISIBLE);
            } else {
                mBtnPageAnnotation.setVisibility(View.GONE);
            }
        }
        if (mBtnLaserPoint != null) {
            // For example, showLaserPoint true while recording is paused hides the button but
            // leaves its checked state alone; only showLaserPoint false also clears the check.
            mBtnLaserPoint.setVisibility((showLaserPoint && !isRecPause()) ? View.VISIBLE : View.GONE);
            if (!showLaserPoint) {
                mBtnLaserPoint.setChecked(false);
            }
        }
    }

    /**
     * Callbacks for the meeting screen. Most methods mirror one base panel event, while
     * isWebNotePage and isUrlPage are queried synchronously and their answers go back to the base
     * panel.
     */
    public interface OnMeetActionPanelEventListener {

        void onSnapButtonClicked(View v);

        void onColorSelectButtonClicked(View v);

        void onColorPicked(int color);

        void onUndoButtonClicked(View v);

        void onRedoButtonClicked(View v);

        void onDeleteButtonClicked(View v);

        void onDoneButtonClicked(View v);

        void onStrokeSizeWindowClosed();

        void onToolSelectedClicked(View v);

        void onAnnotationStarted(int toolType);

        void onAnnotationToolSelected(int toolType);

        void onAnnotationStopped();

        /**
         * The second parameter receives the displayRadius value forwarded by the adapter.
         */
        void onStrokeSizeChanged(int strokeSize, int mDisplayRadius);

        boolean isWebNotePage();

        boolean isUrlPage();

        void onAnnotationClicked();

        void onLaserPointerClicked(View v, boolean selected);

        void onWebPageEditStarted();

        void onMoreButtonClicked(View v);

        void onAnnotationToolsShow(boolean show);
    }
}
