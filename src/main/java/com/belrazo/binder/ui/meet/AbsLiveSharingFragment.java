/*
 * Hosts the in-meeting sharing view. It inflates a layout with a page container, a small video
 * frame and a stubbed action panel. It turns the panel's button events into calls on whichever
 * sharing provider LiveMeetManager exposes at that moment: the file presenting provider's
 * annotation tool provider when present, otherwise a screen-share annotator if one exists. Two
 * flags tie the parts together: annotating, set by the panel's start and stop events, decides
 * whether taps on the container toggle the panel, and annotationToolsShown picks between the
 * default and annotating video margins. Callers set the event listener, which supplies the current
 * page and hears annotation events, and may ask for video attachment before the view exists;
 * refreshAnnotationToolbar rebuilds the panel for the current role and sharing mode.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.IMxScreenShareAnnotator;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract, but declares no abstract methods in this body; subclasses inherit the whole panel,
 * video and annotation wiring unchanged.
 */
public abstract class AbsLiveSharingFragment extends MXFragment {
    static final String TAG = "AbsLiveSharingFragment";
    /**
     * Set through setNeedAttachVideoWindow before the view exists; onViewCreated reads it once to
     * decide whether to attach the shared video screen view straight away.
     */
    private boolean needAttachVideoWindow = false;
    private LiveMeetFragmentContainer fragmentContainer;
    private LiveSharingActionPanel actionPanel;
    private ProgressBar progressBar;
    private MXVideoFrame videoFrame;
    /**
     * Supplies the current page and receives annotation events; every use is null-checked, so with
     * no listener the page-based features behave as if no page exists.
     */
    private OnLiveSharingEventListener eventListener;
    /**
     * Receives each container click-up before the panel visibility toggle installed in
     * onViewCreated runs.
     */
    private LiveMeetFragmentContainer.onMotionEventListener motionEventListener;
    /**
     * Registered with the panel in initActionPanel. Each handler looks up the providers from
     * LiveMeetManager at call time instead of caching them, so it follows whichever sharing mode
     * is active when the button is pressed.
     */
    private LiveSharingActionPanel.OnMeetActionPanelEventListener actionPanelListener = new LiveSharingActionPanel.OnMeetActionPanelEventListener() {

        @Override
        public void onDoneButtonClicked(View v) {
            Log.d(TAG, "onDoneButtonClicked");
        }

        @Override
        public void onAnnotationToolsShow(boolean visible) {
            // Recorded even when not annotating, so the next onAnnotationStarted or
            // checkVideoPresentMode picks the matching layout; only an active annotation relayouts
            // the video frame right away.
            annotationToolsShown = visible;

            if (annotating) {
                if (!annotationToolsShown) {
                    layoutVideoFrameDefault();
                } else {
                    layoutVideoFrameAnnotating();
                }
            }
        }

        @Override
        public void onColorSelectButtonClicked(View v) {
            Log.d(TAG, "onColorSelectButtonClicked");
        }

        @Override
        public void onAnnotationStarted(int annotationToolType) {
            Log.d(TAG, "onAnnotationStarted");

            // Set before the listener call and the layout so that container taps stop toggling the
            // panel for the rest of the annotation.
            annotating = true;

            if (eventListener != null) {
                eventListener.onAnnotationStarted();
            }

            // Picks the video margins from the last toolbar visibility the panel reported; see the
            // worked numbers at layoutVideoFrameAnnotating.
            if (!annotationToolsShown) {
                layoutVideoFrameDefault();
            } else {
                layoutVideoFrameAnnotating();
            }

            // Only the screen-share annotator is started here; the file presenting provider gets
            // its tool later, when a tool is selected.
            MxScreenShareProvider screenShareProvider = LiveMeetManager.getInst().getScreenShareProvider();
            IMxScreenShareAnnotator annotator = screenShareProvider == null ? null : screenShareProvider.getAnnotator();
            if (annotator != null) {
                annotator.start();
            }
        }

        @Override
        public void onAnnotationToolSelected(final int buttonId) {
            Log.d(TAG, "onAnnotationToolSelected id=" + buttonId);

            // The style comes from the panel's button-id map. An id missing from the map gives
            // null, which matches no branch and leaves the type at None. For example, a button
            // mapped to Rect sends RoundRect, and one mapped to Points sends Handwriting.
            ShapeDrawStyle style = actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(buttonId);
            MxAnnotationToolProvider.MxAnnotationType annotationType = MxAnnotationToolProvider.MxAnnotationType.None;
            if (style == ShapeDrawStyle.Points) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Handwriting;
            } else if (style == ShapeDrawStyle.Highlight) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Highlight;
            } else if (style == ShapeDrawStyle.Line) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Line;
            } else if (style == ShapeDrawStyle.Rect) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.RoundRect;
            } else if (style == ShapeDrawStyle.ArrowLine) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Arrow;
            } else if (style == ShapeDrawStyle.Eraser) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Eraser;
            } else if (style == ShapeDrawStyle.LaserPointer) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.LaserPointer;
            } else if (style == ShapeDrawStyle.Ellipse) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Ellipse;
            } else if (style == ShapeDrawStyle.Select) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Select;
            } else if (style == ShapeDrawStyle.Text) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Text;
            } else if (style == ShapeDrawStyle.Image) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Image;
            } else if (style == ShapeDrawStyle.Signature) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Signature;
            } else if (style == ShapeDrawStyle.AudioBubble) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.AudioBubble;
            } else if (style == ShapeDrawStyle.VoiceTag) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.VoiceTag;
            } else if (style == ShapeDrawStyle.UserPointer) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.UserPointer;
            }

            // The file presenting provider wins when both exist, so a screen-share annotator is
            // only configured when no file tool provider is present. The tool provider is cast to
            // the concrete class to reach setAnnotationType.
            MxFilePresentingProvider filePresentingProvider = LiveMeetManager.getInst().getFilePresentingProvider();
            MxAnnotationToolProvider annotationToolProvider = (MxAnnotationToolProvider) (filePresentingProvider == null ? null : filePresentingProvider.getToolProvider());
            MxScreenShareProvider screenShareProvider = LiveMeetManager.getInst().getScreenShareProvider();
            IMxScreenShareAnnotator annotator = screenShareProvider == null ? null : screenShareProvider.getAnnotator();
            if (annotationToolProvider != null) {
                annotationToolProvider.setAnnotationType(annotationType);
            } else if (annotator != null) {
                annotator.setType(annotationType);
            }

            if (eventListener != null) {
                eventListener.onAnnotationToolSelected();
            }

            if (actionPanel != null) {
                actionPanel.switchToAnnotationTray();
            }
        }

        @Override
        public void onAnnotationStopped() {
            Log.d(TAG, "onAnnotationStopped");

            // Cleared first so container taps toggle the panel again once annotation ends.
            annotating = false;

            if (eventListener != null) {
                eventListener.onAnnotationEnded();
            }

            MxFilePresentingProvider filePresentingProvider = LiveMeetManager.getInst().getFilePresentingProvider();
            AnnotationToolProvider annotationToolProvider = filePresentingProvider == null ? null : filePresentingProvider.getToolProvider();
            MxScreenShareProvider screenShareProvider = LiveMeetManager.getInst().getScreenShareProvider();
            IMxScreenShareAnnotator annotator = screenShareProvider == null ? null : screenShareProvider.getAnnotator();
            // File presenting resets its tool type to None rather than stopping, while the
            // screen-share annotator is stopped outright; the annotator is only touched when no
            // file presenting tool provider exists.
            if (annotationToolProvider != null) {
                annotationToolProvider.setToolType(AnnotationToolProvider.AnnotationToolType.None);
            } else if (annotator != null) {
                annotator.stop();
            }

            // Returns the video frame to the default corner with the same margins as
            // layoutVideoFrameDefault, whatever annotationToolsShown holds.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            params.setMargins(0, 0, buttonMargin, (((buttonMargin << 1) + annotationRectWidth)));
            videoFrame.setLayoutParams(params);

        }

        @Override
        public void onStrokeSizeChanged(int buttonId, int size) {
            Log.d(TAG, "onStrokeSizeChanged");

            // Unlike the color and tool handlers, the size goes to both providers when both exist,
            // not just to the first one found.
            if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setPenSize(size);
            }
            MxScreenShareProvider screenShareProvider = LiveMeetManager.getInst().getScreenShareProvider();
            IMxScreenShareAnnotator annotator = screenShareProvider == null ? null : screenShareProvider.getAnnotator();
            if (annotator != null) {
                annotator.setStrokeWidth(size);
            }
        }

        @Override
        public void onDeleteButtonClicked(View v) {
            Log.d(TAG, "onDeleteButtonClicked");

            // Deletion happens only after the user confirms, and only through the file presenting
            // provider; the callback ignores both the result and the error, so this fragment does
            // nothing further either way.
            MXAlertDialog.showConfirmDialog(getContext(), null, getString(R.string.Do_you_want_to_delete_the_file), R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
                @Override
                public void onConfirmed() {
                    if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                        LiveMeetManager.getInst().getFilePresentingProvider().deleteCurrentPage(new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {

                            }

                            @Override
                            public void onFailed(SessionError error) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
        }

        @Override
        public void onColorPicked(int color) {
            Log.d(TAG, "onColorPicked");

            MxFilePresentingProvider filePresentingProvider = LiveMeetManager.getInst().getFilePresentingProvider();
            AnnotationToolProvider annotationToolProvider = filePresentingProvider == null ? null : filePresentingProvider.getToolProvider();
            MxScreenShareProvider screenShareProvider = LiveMeetManager.getInst().getScreenShareProvider();
            IMxScreenShareAnnotator annotator = screenShareProvider == null ? null : screenShareProvider.getAnnotator();
            // On the screen-share path the picked color also becomes the panel's default for
            // arrow, highlight and pen, so switching among those tools keeps the same color; the
            // file presenting path sets only the provider's pen color.
            if (annotationToolProvider != null) {
                annotationToolProvider.setPenColor(color);
            } else if (annotator != null) {
                annotator.setColor(color);
                actionPanel.setDefaultArrowColor(color);
                actionPanel.setDefaultHighlightColor(color);
                actionPanel.setDefaultPenColor(color);
            }
        }

        @Override
        public void onUndoButtonClicked(View v) {
            Log.d(TAG, "onUndoButtonClicked");

            MxScreenShareProvider screenShareProvider = LiveMeetManager.getInst().getScreenShareProvider();
            IMxScreenShareAnnotator annotator = screenShareProvider == null ? null : screenShareProvider.getAnnotator();
            // The screen-share annotator keeps its own history; without it the shared
            // UndoRedoManager singleton undoes instead, even when no annotation is in progress.
            if (annotator != null) {
                annotator.undo();
            } else {
                UndoRedoManager.getInstance().undo();
            }
        }

        @Override
        public void onRedoButtonClicked(View v) {
            Log.d(TAG, "onRedoButtonClicked");

            MxScreenShareProvider screenShareProvider = LiveMeetManager.getInst().getScreenShareProvider();
            IMxScreenShareAnnotator annotator = screenShareProvider == null ? null : screenShareProvider.getAnnotator();
            // Same routing as undo: the annotator's own redo first, the shared UndoRedoManager
            // otherwise.
            if (annotator != null) {
                annotator.redo();
            } else {
                UndoRedoManager.getInstance().redo();
            }
        }

        @Override
        public void onSnapButtonClicked(View v) {
            Log.d(TAG, "onSnapButtonClicked");

            // Snapping is left entirely to the listener; without one the tap only logs.
            if (eventListener != null) {
                eventListener.onSnapClick();
            }
        }

        @Override
        public void onToolSelectedClicked(View v) {
            Log.d(TAG, "onToolSelectedClicked");
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            Log.d(TAG, "onStrokeSizeWindowClosed");
        }

        @Override
        public void onAnnotationClicked() {
            Log.d(TAG, "onAnnotationClicked");
        }

        @Override
        public void onLaserPointerClicked(View v, boolean selected) {
            Log.d(TAG, "onLaserPointerClicked");
            // Selecting switches the file presenting tool to LaserPointer and reports a tool
            // selection; deselecting sets None and reports annotation end. Neither branch changes
            // the annotating flag, so the panel toggle on tap is unaffected.
            if (selected) {
                AnnotationToolProvider.AnnotationToolType type = AnnotationToolProvider.AnnotationToolType.LaserPointer;
                if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                    LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(type);
                }
                if (eventListener != null) {
                    eventListener.onAnnotationToolSelected();
                }
            } else {
                AnnotationToolProvider.AnnotationToolType type = AnnotationToolProvider.AnnotationToolType.None;
                if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                    LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(type);
                }
                if (eventListener != null) {
                    eventListener.onAnnotationEnded();
                }
            }
        }

        @Override
        public void onWebPageEditStarted() {
            Log.d(TAG, "onWebPageEditStarted");
            // Needs both a listener and a current page; otherwise the edit request is dropped
            // without feedback.
            if (eventListener == null) {
                return;
            }

            final BinderPage binderPage = eventListener.getCurrentPage();
            if (binderPage == null) {
                return;
            }

            String originalDocName = binderPage.getOriginalDocumentName();
            // Proceeds only when the page has an original document name that ends in neither .eml
            // nor .html; a null name also skips the edit.
            if (originalDocName != null && !originalDocName.endsWith(".eml") && !originalDocName.endsWith(".html")) {
                binderPage.downloadVectorPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String objectId, long downloadedSize, long totalSize) {

                    }

                    @Override
                    public void onComplete(String objectId, String vectorFilePath) {
                        Log.i(TAG, "downloadVectorPath(), result={}", vectorFilePath);
                        // The file is read inside the download callback; a null result, from an
                        // empty path or a read error, ends the flow before the page is locked.
                        final String vectorContent = readFileContent(vectorFilePath);
                        if (vectorContent == null) {
                            return;
                        }
                        // Locks the page before opening the editor. On failure a dialog reports
                        // that another user is editing, with this fragment as the OK button's
                        // listener.
                        LiveMeetManager.getInst().lockWebEditor(binderPage, true, new Interactor.Callback() {
                            @Override
                            public void onError(int nError, String errorMessage) {
                                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                                builder.setMessage(ApplicationDelegate.getString(R.string.Another_user_is_editing_this_note))
                                        .setPositiveButton(R.string.OK, AbsLiveSharingFragment.this);
                                showDialog(builder.create(), "dlg_tag_note_editing_conflict");
                            }

                            @Override
                            public void onCompleted(Object result) {
                                BinderPageVO pageVO = new BinderPageVO();
                                pageVO.setItemId(binderPage.getId());
                                pageVO.setObjectId(binderPage.getObjectId());
                                // Results are aimed at the parent fragment when one exists,
                                // otherwise at this fragment; the page VO carries only the item
                                // and object ids of the current page.
                                Fragment target = getParentFragment() == null ? AbsLiveSharingFragment.this : getParentFragment();
                                WEditorFragment.editWebNote(getActivity(), target, 302, BinderPageUtil.getPageName(binderPage), vectorContent, pageVO);
                            }
                        });
                    }

                    @Override
                    public void onError(String objectId, int errCode, String errMsg) {
                        // A failed download is only logged; the user sees no dialog.
                        Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errCode, errMsg);
                    }
                });
            }
        }

        @Override
        public boolean isWebNotePage() {
            Log.d(TAG, "isWebNotePage");
            // False when there is no listener or no current page; otherwise true only when the
            // page type equals 20.
            if (eventListener != null) {
                boolean isNotePage = false;
                BinderPage page = eventListener.getCurrentPage();
                if (page != null) {
                    isNotePage = (page.getType() == 20);
                }
                return isNotePage;
            } else {
                return false;
            }
        }

        @Override
        public boolean isUrlPage() {
            Log.d(TAG, "isUrlPage");
            // Same checks as isWebNotePage, but true only when the page type equals 60.
            if (eventListener != null) {
                boolean isUrlPage = false;
                BinderPage page = eventListener.getCurrentPage();
                if (page != null) {
                    isUrlPage = (page.getType() == 60);
                }
                return isUrlPage;
            } else {
                return false;
            }
        }

        @Override
        public void onMoreButtonClicked(View v) {
            Log.d(TAG, "onMoreButtonClicked");
            Bundle bundle = new Bundle();
            // The controller is looked up by meet id and a fixed key; when it or its config is
            // missing, the tools screen opens with an empty bundle and no annotation config.
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (null != controller && null != controller.getMeetSessionConfig()) {
                bundle.putInt("extra_annotation_config", controller.getMeetSessionConfig().getAnnotationToolsConfig());
            }
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(8),
                    ToolsFragment.class.getName(),
                    bundle);
        }
    };

    /**
     * Read from resources in onViewCreated and zero until then, so the layout helpers give
     * meaningful margins only after the view exists.
     */
    private int buttonMargin;
    /**
     * Static, so the bitmap width is measured once and reused by every instance; zero means not
     * yet measured.
     */
    private static int annotationRectWidth;
    /**
     * Last visibility reported by the panel; chooses between the default and annotating video
     * margins.
     */
    private boolean annotationToolsShown;
    /**
     * True between the panel's start and stop events; refreshAnnotationToolbar also clears it.
     */
    private boolean annotating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "PageViewFragment onCreateView");
        // The root is stored in the inherited mRootView field as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_liveshare_view,
                container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action panel is inflated from a stub; initActionPanel needs the panel reference, so
        // it must run after this lookup.
        ViewStub stub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        stub.setLayoutResource(R.layout.live_sharing_action_panel);
        View inflated = stub.inflate();
        actionPanel = (LiveSharingActionPanel) inflated.findViewById(R.id.MX_PageDetail_ActionPanel);
        initActionPanel();

        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        progressBar.setVisibility(View.GONE);
        fragmentContainer = (LiveMeetFragmentContainer) view.findViewById(R.id.fl_pager_holder);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.video_container_presenting);
        // Each click-up goes first to the outside listener, then toggles the panel between VISIBLE
        // and GONE when not annotating. A panel made INVISIBLE by initActionPanel counts as not
        // VISIBLE, so the first tap makes it VISIBLE.
        fragmentContainer.setMotionEventListener(new LiveMeetFragmentContainer.onMotionEventListener() {
            @Override
            public void onClickUp() {
                if (motionEventListener != null) {
                    motionEventListener.onClickUp();
                }

                if (!annotating) {
                    actionPanel.setVisibility((actionPanel.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                }
            }
        });
        videoFrame.disableClickListener();

        // Both margin inputs are set before checkVideoPresentMode below, because its layout calls
        // read them.
        buttonMargin = ApplicationDelegate.getDimen(R.dimen.page_detail_button_margin);
        if (annotationRectWidth == 0) {
            annotationRectWidth = ((BitmapDrawable) ApplicationDelegate.getDrawable(R.drawable.annotation_rect)).getBitmap().getWidth();
        }

        // Attaches now only when asked for earlier; otherwise a caller must call
        // checkVideoPresentMode later.
        if (needAttachVideoWindow) {
            checkVideoPresentMode();
        }

        // Runs last so the panel, its listener registration and the margins are all in place.
        refreshAnnotationToolbar();
    }

    @Override
    public void onDestroyView() {
        // The shared screen view is released only when the frame holds a child, so that view does
        // not keep this fragment's frame as its owner after the view is gone.
        if (null != videoFrame && 0 != videoFrame.getChildCount()) {
            MXMainScreenView videoSV = LiveMeetManager.getInst().getVideoScreenView();
            if (null != videoSV) {
                videoSV.setOwnerView(null);
            }
        }
        super.onDestroyView();
    }

    public void checkVideoPresentMode() {
        // Does nothing before the view exists or when there is no video screen view. The frame is
        // shown and given the screen view only once the video session is joined; otherwise it is
        // hidden.
        if (null == videoFrame) {
            return;
        }
        MXMainScreenView videoSV = LiveMeetManager.getInst().getVideoScreenView();
        if (null == videoSV) {
            return;
        }
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            videoFrame.setVisibility(View.VISIBLE);
            videoSV.setOwnerView(videoFrame);
            // Switches the shared view to presenting mode, then applies margins that match the
            // current toolbar visibility.
            videoSV.setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModePresenting);
            if (annotationToolsShown) {
                layoutVideoFrameAnnotating();
            } else {
                layoutVideoFrameDefault();
            }
        } else {
            videoFrame.setVisibility(View.GONE);
        }
    }

    public void refreshVideoUIByBottomMargin(int bottomMarginPx) {
        // Changes only the bottom margin, keeping gravity and the other margins; the next
        // layoutVideoFrameDefault or layoutVideoFrameAnnotating call overwrites it.
        if (null != videoFrame) {
            FrameLayout.LayoutParams params = null;
            params = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMarginPx);
            videoFrame.setLayoutParams(params);
        }
    }

    public void setNeedAttachVideoWindow(boolean need) {
        this.needAttachVideoWindow = need;
    }

    /**
     * This setter and setRedoEnabled are no-ops until the panel is inflated in onViewCreated.
     */
    public void setUndoEnabled(boolean undoAvailable) {
        if (null != actionPanel) {
            actionPanel.setUndoEnabled(undoAvailable);
        }
    }

    public void setRedoEnabled(boolean redoAvailable) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(redoAvailable);
        }
    }

    public void refreshAnnotationToolbar() {
        // An active annotation is ended and reported to the listener even when the panel does not
        // exist yet, because the flag is reset before the early return.
        if (annotating) {
            annotating = false;
            if (eventListener != null) {
                eventListener.onAnnotationEnded();
            }
        }
        if (null == actionPanel) {
            return;
        }

        // Any annotation the panel has running is stopped while screen sharing is on, before the
        // tools are rebuilt.
        if (LiveMeetManager.getInst().isScreenSharingStarted()) {
            actionPanel.stopAnnotation();
        }
        // Presenters get the delete button and no snap button; others never get delete, and get
        // snap only when the clip feature is on.
        if (LiveMeetManager.getInst().isPresenter()) {
            actionPanel.showPageSnapButton(false);
            actionPanel.showPageDeleteButton(true);
        } else {
            if (MXUIFeatureConfig.hasClipMeetScreen()) {
                actionPanel.showPageSnapButton(true);
            } else {
                actionPanel.showPageSnapButton(false);
            }
            actionPanel.showPageDeleteButton(false);
        }
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                "MeetSessionController");
        // new annotation config.
        if (controller != null && controller.getMeetSessionConfig() != null) {
            actionPanel.updateAnnotationTools(controller.getMeetSessionConfig().getAnnotationToolsConfig());
        }

        boolean annotationEnable = false;
        boolean laserPointerAvailable = false;
        // The document path runs when the flag is off or the screen-share annotation check fails;
        // the screen-share branch runs only when both hold.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_ds_annotation) || !isDSAnnotationAvailable()) { // Annotation
            // on
            // document
            // sharing
            // page.
            initActionPanel();
            // Annotation and laser availability come from the listener's current page; with no
            // listener or no page both stay false. The page is fetched twice, once for each check.
            boolean isPresentingDocument = false;
            BinderPage binderPage = null;
            if (eventListener != null) {
                binderPage = eventListener.getCurrentPage();
                if (binderPage != null) {
                    isPresentingDocument = BinderPageUtil.isAnnotationAvailable(binderPage);
                }
            }
            annotationEnable = isPresentingDocument;

            binderPage = null;
            if (eventListener != null) {
                binderPage = eventListener.getCurrentPage();
                if (binderPage != null) {
                    laserPointerAvailable = BinderPageUtil.isLaserAvailable(binderPage);
                }
            }
        } else { // Annotation for screen sharing.
            // Screen-share defaults: one fixed color for pen, highlight and arrow, undo and redo
            // always enabled, the more button hidden, and a fixed list of eight tool entries, each
            // enabled.
            actionPanel.setDefaultPenSize(4);
            actionPanel.setDefaultPenColor(0xFFFFFF00);

            actionPanel.setDefaultHighlightSize(9);
            actionPanel.setDefaultHighlightColor(0xFFFFFF00);

            actionPanel.setDefaultArrowSize(1);
            actionPanel.setDefaultArrowColor(0xFFFFFF00);

            setUndoEnabled(true);
            setRedoEnabled(true);

            actionPanel.setAnnotationMoreButtonVisibility(false);

            List<ToolEntry> tools = new ArrayList<ToolEntry>(8);
            tools.add(new ToolEntry(11, true));
            tools.add(new ToolEntry(9, true));
            tools.add(new ToolEntry(8, true));
            tools.add(new ToolEntry(4, true));
            tools.add(new ToolEntry(5, true));
            tools.add(new ToolEntry(3, true));
            tools.add(new ToolEntry(2, true));
            tools.add(new ToolEntry(0, true));
            actionPanel.setActiveTools(tools);
            // The final call at the end of the method runs after this one and sets the state that
            // remains.
            actionPanel.showPageAnnotationButtonEnabled(true, false);

            annotationEnable = true;
        }
        // When the session config exists, its setting replaces the value from either branch, so a
        // config can disable annotation even in the screen-share branch. laserPointerAvailable is
        // computed only in the document branch and stays false otherwise.
        if (controller != null && controller.getMeetSessionConfig() != null) {
            annotationEnable = controller.getMeetSessionConfig().isAnnotationEnabled();
        }
        actionPanel.showPageAnnotationButtonEnabled(annotationEnable, laserPointerAvailable);
    }

    /**
     * This and the delegates below cast the file presenting provider's tool provider to the
     * concrete class with no null checks, so call them only while a file is being presented.
     */
    public void addImageAnnotation(String imgPath) {
        ((MxAnnotationToolProvider)
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).addImage(imgPath);
    }

    public void saveSignature() {
        ((MxAnnotationToolProvider)
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).saveSignature();
    }

    public void saveAudioBubble(BubbleTagData model) {
        ((MxAnnotationToolProvider)
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).saveAudioBubble(model);
    }

    /**
     * Fills the caller's array in place rather than returning a value.
     */
    public void getLocationOnScreen(int[] locations) {
        ((MxAnnotationToolProvider)
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).getLocationOnScreen(locations);
    }

    public void bringSelectedElementToFront() {
        ((MxAnnotationToolProvider)
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).bringSelectedElementToFront();
    }

    public void editSelectedElement() {
        ((MxAnnotationToolProvider)
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).editSelectedElement();
    }

    public void deleteSelectedElement() {
        ((MxAnnotationToolProvider)
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).deleteSelectedElement();
    }

    public void doneSelectedElement() {
        ((MxAnnotationToolProvider)
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider()).doneSelectedElement();
    }

    public void setOnLiveSharingEventListener(OnLiveSharingEventListener event) {
        this.eventListener = event;
    }

    public void setMotionEventListener(LiveMeetFragmentContainer.onMotionEventListener event) {
        this.motionEventListener = event;

    }

    /**
     * Worked example: with buttonMargin 10 and annotationRectWidth 40, the frame sits 10 from the
     * right and (10 << 1) + 40 = 60 from the bottom.
     */
    private void layoutVideoFrameDefault() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.setMargins(0, 0, buttonMargin, (((buttonMargin << 1) + annotationRectWidth)));
        videoFrame.setLayoutParams(params);
    }

    /**
     * With the same numbers, the right margin is (10 << 1) + 40 = 60 and the bottom margin is 10 *
     * 3 + 40 = 70, moving the frame left by 50 and up by 10 compared with the default layout.
     */
    private void layoutVideoFrameAnnotating() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.setMargins(0, 0, (buttonMargin << 1) + annotationRectWidth, ((buttonMargin * 3) + annotationRectWidth));
        videoFrame.setLayoutParams(params);
    }

    /**
     * Resets the pen, highlight and arrow defaults, registers the shared listener, shows the more
     * button and restores the default tool list. It runs from onViewCreated and again on the
     * document path of refreshAnnotationToolbar, so settings from the screen-share path are
     * replaced there.
     */
    private void initActionPanel() {
        // Default annotation mode.
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);

        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);

        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);

        actionPanel.setOnActionEventListener(actionPanelListener);

        actionPanel.setAnnotationMoreButtonVisibility(true);

        // Attendees lose the panel only when participant annotation is not a configured feature;
        // nothing in this method makes it visible again, and only the container tap toggle does.
        if (!MXUIFeatureConfig.hasAnnotateOfParticipants() && LiveMeetManager.getInst().isAttendee()) {
            actionPanel.setVisibility(View.INVISIBLE);
        }

        actionPanel.resetDefaultActiveTools();
    }

    public LiveSharingActionPanel getActionPanel() {
        return actionPanel;
    }

    /**
     * Implemented by the host; getCurrentPage may return null, and every caller here checks for
     * that.
     */
    public interface OnLiveSharingEventListener {
        void onAnnotationStarted();
        void onAnnotationToolSelected();
        void onAnnotationEnded();
        BinderPage getCurrentPage();
        void onSnapClick();
    }

    /**
     * Screen sharing. Annotation could be available for the screen sharing and
     * the presenter uses Web client.
     */
    private boolean isDSAnnotationAvailable() {
        if (!LiveMeetManager.getInst().isScreenSharingStarted() ||
                LiveMeetManager.getInst().isPresenter()) {
            return false;
        }
        // Reached only while screen sharing runs and this user is not presenting; a missing
        // presenter roster entry means no annotation.
        SessionRoster presenter = LiveMeetManager.getInst().getPresenter();
        if (null == presenter) {
            return false;
        }
        if (SessionRoster.isWebClient(presenter.getParticipantId())) {
            return true;
        }
        Log.d(TAG, "Disable DS annotation: presenter(" + presenter + ") NOT using Web client.");
        return false;
    }

    static String readFileContent(String vectorPath) {
        // A path rejected by this check yields null, and so does a read failure further down;
        // the web note caller does not open the editor for a null result.
        if (StringUtils.isEmpty((CharSequence) vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }
        // Content is collected line by line; readLine drops line terminators, so the returned
        // string has no line breaks between the joined lines.
        StringBuilder vectorContentStringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // The file is decoded as UTF-8.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
            String line = bufferedReader.readLine();
            while (line != null) {
                vectorContentStringBuilder.append(line);
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty file yields an empty string, not null.
        return vectorContentStringBuilder.toString();
    }

}
