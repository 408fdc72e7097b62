/*
 * Runs the page viewer screen. It is a pager of binder pages and files with an action panel for
 * annotation, comments, clip recording, camera overlays, sharing, download and an e-signature
 * flow. Panel and dialog callbacks turn user actions into requests on the PagerPresenter created
 * in onCreate, and the presenter answers through the PagerView methods implemented here, which
 * update the panel and pager. Sign-flow progress lives in the AnnotationDataMgr singleton's sign
 * stage: 0 outside any flow, 3 set by startViewSignFile. Most button and menu decisions read that
 * stage, and resetSignState clears it. Recording binds RecordService and hands the pager to a clip
 * client, while the floating camera comes from a bound FloatingWindowService; onDestroy undoes
 * both bindings.
 */
package com.belrazo.binder.ui.pageview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionsheet.widget.ActionSheet;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PdfViewFragment;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.clip2.VideoClipClientImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileInfoFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.sign.ChooseSignerListFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeReorderFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.imagecache.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * Listener for many sources at once: position-comment drags, clip recording, the floating camera
 * window, dialogs, the action panel, the presenter and the choose-field dialog. onDestroy and
 * onDestroyView detach the references held in fields so late callbacks find nothing to act on.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements PositionCommentLayer.PositionCommentDragListener, BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener, AlertDialogFragment.ViewDelegate, ActionPanelCallback, OnActionPanelListener, PagerView, ChooseFieldDialogFragment.ChooseFieldListener, OnRecordStatusListener {

    /**
     * Request code passed to WEditorFragment.editWebNote in onLockWebEditorSuccess.
     * onActivityResult answers it by releasing the editor lock and, for an update result, pushing
     * the edited HTML file to the presenter.
     */
    public final static int REQUEST_CODE_CHOOSE_WEB_NOTE = 0x66;

    public static final String TAG = "PageView";

    /**
     * Bound to the looper of the thread that constructs the fragment. It defers work until after
     * the current lifecycle or layout step, which is why most posted runnables first check
     * getActivity() for a detached fragment.
     */
    final Handler uiHandler = new Handler();
    /**
     * Created anew in doRecord for each recording start; the implementation depends on the
     * full-screen clip flag. The listener is detached and the field nulled in onDestroy.
     */
    private BelrazoClipClient clipClient;
    /**
     * Shown for anonymous binders by onBeforeSignClose and onSignCancel. Its buttons are handled
     * in onClick, and it is dismissed there or in onDestroyView so it does not outlive the view.
     */
    private PopupWindow cancelSignPopup;
    PagerPresenter presenter;
    /**
     * Captured in onRecordStarted, so the saved clip is linked to the page that was current when
     * recording began, not the one on screen when it stopped.
     */
    private EntityBase recordStartPage;

    PageDetailActionPanel actionPanel;
    private View commentsView;
    /**
     * Fixed once in onCreate from the platform level; doRecord and onPageRecordClick read it.
     */
    private boolean clipSupported = false;

    /**
     * Full name of the current sign file's creator, set by prepareSignFile, showSign and the
     * decline button. When non-empty, showFileWasDeletedError shows an alert naming the creator
     * instead of the generic deleted-file dialog.
     */
    private String creatorName;

    /**
     * One-shot flag. It is set when the user confirms a delete in onClickPositive, and the next
     * showFileDeleteDialog call clears it and returns false without showing anything.
     */
    private boolean deleteDialogSuppressed = false;
    /**
     * Non-null while the deleted-file alert exists, so repeated showFileDeleteDialog calls do not
     * stack dialogs. onDismiss nulls it.
     */
    private AlertDialogFragment deleteFileDialog;
    private ChatControllerImpl chatController;

    /**
     * Created lazily on the first tap in sign stages 1 or 4 and reused afterwards, with this
     * fragment as its listener.
     */
    private ChooseFieldDialogFragment chooseFieldDialog;
    /**
     * Saved with downloadFileName by onDownloadRequested so the download can resume after the
     * storage permission result for request 137.
     */
    private String downloadUrl;
    private String downloadFileName;

    /**
     * Null when no ChatController is registered for the binder. Each check that reads it then
     * falls back to the value it would have without a config: download and delete stay allowed,
     * and sign, share and position comments depend on the other conditions only.
     */
    private ChatConfig chatConfig;

    /**
     * Position-comment input bar and its field, looked up in initEmojiconAutoMentionedTextView.
     * The field's tag holds a Bundle with binderId, pageId, x and y, set by addPositionComment and
     * updated by onDragChanged.
     */
    private View positionCommentsLayout;
    private EmojiconAutoMentionedTextView positionCommentInput;
    /**
     * Shared by the to-do dialog and the position-comment input. It is filled by
     * reloadBinderMembers and reloadBots, and its original values are what MentionedPeopleUtil
     * matches typed text against to collect mentioned user ids.
     */
    private MentionedPeopleAdapter mentionAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clip recording relies on Lollipop-only APIs (MediaProjection, BelrazoClipClientImplForL).
        // Below that level, doRecord returns without recording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipSupported = true;
        } else {
            clipSupported = false;
        }

        // The presenter exists before the view. onViewCreated later attaches this fragment to it
        // through presenter.onViewCreate, and onDestroyView detaches it.
        presenter = new PagerPresenterImpl();
        presenter.initialize(mBinder);
        mentionAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());

        // A host app can register a ChatController under the binder id with the key
        // "ChatController". Its ChatConfig then narrows which features the viewer offers; without
        // one, chatConfig stays null.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(), "ChatController");
        if (null != chatController) {
            chatConfig = chatController.getChatConfig();
        }

        // restore the sign stage
        if (savedInstanceState == null || mOpenedPage == null) {
            return;
        }
        // A non-zero stage here means a sign flow was running when the fragment was recreated.
        // onDestroy skips resetSignState during a configuration change precisely so this value
        // survives.
        if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
            // actionPanel is only assigned in onViewCreated, so the restore is posted rather than
            // run inline in onCreate.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    BinderPage page = (BinderPage) mOpenedPage;
                    final SignatureFile doc = page.getSignatureFile();

                    // reloadPages refills the pager with the sign file's pages, and jumpTo then
                    // returns to the page that was open before recreation.
                    presenter.reloadPages(doc);
                    mPager.jumpTo(mOpenedPage);

                    actionPanel.showSignPanel(true);
                    updatePaginationUi();
                    actionPanel.hideActionPanel();
                    actionPanel.showActionBarRightButton(false);

                    // In stage 3 the right button comes back only when the file's sign status is
                    // 20 and the current signee is this user; updateSignActionButtons then sets
                    // the final button state. In other non-zero stages it shows only once every
                    // element is signed.
                    if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                        if (doc.getSignStatus() == 20 && doc.getCurrentSignee() != null && doc.getCurrentSignee().getActor().isMyself()) {
                            actionPanel.showActionBarRightButton(true);
                        }

                        updateSignActionButtons(doc);

                        actionPanel.setTitle(doc.getName());
                    } else {
                        if (isAllElementSigned(null)) {
                            actionPanel.showActionBarRightButton(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clip mode comes from the "binder-clip" argument. In that mode the clip action panel
        // opens as soon as the activity exists, with no record button tap.
        if (clipSupported && isClipMode()) {
            actionPanel.showClipActionPanel(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentsView = view.findViewById(R.id.layout_comments_layout);

        ViewStub stub = view.findViewById(R.id.MX_ActionPanel_Stub);
        stub.setLayoutResource(R.layout.page_detail_action_panel);
        View inflated = stub.inflate();
        PageDetailActionPanel panel = inflated.findViewById(R.id.MX_PageDetail_ActionPanel);
        // Without write permission, the annotation, record and comments buttons start disabled.
        // Otherwise only the record button is set, hidden when the customizer forces clips
        // invisible.
        if (!hasWritePermission()) {
            panel.showPageAnnotationButtonEnabled(false, false);
            panel.showPageRecButtonEnabled(false);
            panel.showPageCommentsButtonEnabled(false);
        } else {
            boolean invisible = MXUICustomizer.isClipForceInvisible();
            panel.showPageRecButtonEnabled(!invisible);
        }

        actionPanel = panel;
        actionPanel.setOnActionPanelEventListener(this);
        actionPanel.setCallback(this);
        // Default tool sizes and colours for the panel; colours are taken from the
        // AnnotationDataMgr.COLORS table by index.
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setOnRecordStatusListener(this);
        // Wires the position-comment input to mentionAdapter, which onCreate has already created.
        initEmojiconAutoMentionedTextView();

        // A ChatConfig replaces the annotation tool set and can switch the annotation button off
        // regardless of the write check above.
        actionPanel.setVideoClipEnabled(clipSupported);
        if (null != chatConfig) {
            actionPanel.updateAnnotationTools(chatConfig.getAnnotationToolsConfig());
            actionPanel.showPageAnnotationButtonEnabled(chatConfig.isAnnotationEnabled(), false);
        }

        super.getCurrentItem();
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
        // onPageMoreClick and showSignOptionMenu show sheets tagged "action_sheet" whose listeners
        // belong to the fragment instance that showed them. A sheet found here after recreation is
        // dismissed.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            final ActionSheet actionSheet = (ActionSheet) fragment;
            actionSheet.dismiss();
        }

        // Each change of the primary item refreshes the pagination bar and the sign panel
        // visibility, and puts the new page into the current sign stage's tool. The listener is
        // removed in onDestroyView.
        mPagerAdapter.setOnPrimaryItemChangedListener(new CorePagerAdapter.OnPrimaryItemChangedListener() {
            @Override
            public void onPrimaryItemChanged() {
                updatePaginationUi();
                updateAccordingToSignStatus();
                uiHandler.post(new SignStageRunnable(PagerFragmentImpl.this));
            }
        });
    }

    /**
     * Posted so it runs after the primary item change has settled. It returns early when the
     * fragment is detached or the panel is already gone.
     */
    private void updateAccordingToSignStatus() {
        Log.i(TAG, "updateAccordingToSignStatus() called");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || actionPanel == null) {
                    return;
                }
                // the sign panel is only shown while a sign flow is running; showSignPanel sets the stage's
                // default right button, so the one the stage chose is put back, as the restore in onCreate does
                actionPanel.showSignPanel(AnnotationDataMgr.getInstance().getSignStage() != 0);
                if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                    actionPanel.showActionBarRightButton(false);
                    updateSignActionButtons(presenter.getCurrentSignFile());
                } else if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
                    actionPanel.showActionBarRightButton(isAllElementSigned(null));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The cancel popup is a window anchored to this view, so it is dismissed before the view
        // goes away.
        if (cancelSignPopup != null && cancelSignPopup.isShowing()) {
            cancelSignPopup.dismiss();
        }
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        // Drops the listener set in onViewCreated, whose runnable would otherwise touch a
        // destroyed view.
        mPagerAdapter.setOnPrimaryItemChangedListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Local mode is switched off before cleanup in case a recording was running. Nulling
        // presenter makes every later callback that checks it do nothing.
        if (presenter != null) {
            presenter.setLocalMode(false);
            presenter.cleanup();
            presenter = null;
        }
        // Unbinding is skipped when no record bind was ever requested.
        if (recordServiceBound) {
            // Unbinds only after onPageRecordClick has bound, and nulls the connection as its
            // declaration requires.
            getContext().unbindService(recordServiceConnection);
            recordServiceConnection = null;
        }
        // Both camera modes are stopped unconditionally; each stop method copes with a camera that
        // was never started.
        stopFloatingCamera();
        stopFullScreenCamera(false);
        // The sign stage and signee are singleton state. They are cleared here so the next pager
        // opens outside any sign flow, but kept across a configuration change for the restore in
        // onCreate.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            // Outside a configuration change, clears the singleton sign state so the next pager
            // opens outside any sign flow.
            resetSignState();
        }
        // The share helper is a singleton that keeps the attached activity and source, so it is
        // emptied when the fragment goes.
        PageFeedShareHelper.getInstance().cleanup();

        if (clipClient != null) {
            clipClient.setOnRecordListener(null);
            clipClient = null;
        }
        if (actionPanel != null) {
            actionPanel.setOnActionPanelEventListener(null);
            actionPanel = null;
        }

        super.onDestroy();
    }

    /**
     * Each request code matches where it is requested: 104 by doRecord for audio, 110 by
     * startCameraWithPermission, 119 by downloadCurrentFile, 10104 by onClipClick, 137 by
     * onDownloadRequested. An empty grantResults array, as after a cancelled request, counts as
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionGranted = false;

        switch (requestCode) {
            // Audio granted, so the recording start that asked for it is retried from the
            // beginning.
            case 104:
                if (grantResults.length > 0) {
                    permissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                if (permissionGranted) {
                    doRecord(true);
                }
                break;
            // Retries the camera start using the cameraId and fullScreenCamera values stored
            // before the request.
            case 110:
                if (grantResults.length > 0) {
                    permissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                if (permissionGranted) {
                    Log.i(TAG, "REQUEST_CODE_CAMERA_PERMISSION: mCameraId={}", cameraId);
                    startCameraWithPermission();
                }
                break;
            case 119:
                if (grantResults.length > 0) {
                    permissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                if (permissionGranted) {
                    downloadCurrentFile();
                }
                break;
            // All requested permissions must be granted, and an empty result is a denial. For
            // example, [GRANTED] opens the clip panel, while [] or [GRANTED, DENIED] leaves it
            // closed.
            case 10104:
                permissionGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "onRequestPermissionsResult, do not show clip action panel: permissions={}, results={}", permissions, grantResults);
                        permissionGranted = false;
                        break;
                    }
                }
                if (permissionGranted) {
                    actionPanel.showClipActionPanel(false);
                }
                break;
            // Completes the web download using the URL and name saved by onDownloadRequested.
            case 137:
                if (grantResults.length > 0) {
                    permissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                if (permissionGranted) {
                    DownloadUtils.download(getContext(), downloadUrl, downloadFileName);
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 129 answers the screen-capture prompt from onPageRecordClick, 109 the overlay settings
        // screen from startFloatingCamera, 125 the decline-reason screen from onClick, and
        // REQUEST_CODE_CHOOSE_WEB_NOTE the web-note editor.
        switch (requestCode) {
            // A declined capture unlocks the rotation that onPageRecordClick locked, and no
            // recording starts.
            case 129:
                if (resultCode != Activity.RESULT_OK) {
                    Log.w(TAG, "REQUEST_CODE_SCREEN_CAPTURE: request declined");
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    return;
                }

                // The projection goes to the bound RecordService before doRecord, because doRecord
                // hands that service to the full-screen clip client.
                if (recordService != null) {
                    MediaProjectionManager mgr = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    MediaProjection project = mgr.getMediaProjection(resultCode, data);
                    recordService.setMediaProject(project);

                    doRecord(true);
                }
                break;
            // The settings screen gives no useful result code, so the overlay permission is
            // checked again directly.
            case 109:
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                        actionPanel.setFloatingCameraEnabled(true);
                        startFloatingCamera(cameraId);
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                        actionPanel.setFloatingCameraEnabled(false);
                    }
                }
                break;
            case 125:
                if (resultCode == Activity.RESULT_OK) {
                    String reason = data.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(presenter.getCurrentSignFile(), reason);
                    }
                }
                break;
            // The editor lock is released first, with empty HTML, whatever the result. The note is
            // updated only for RESULT_OK with the update action and a non-null file Uri.
            case REQUEST_CODE_CHOOSE_WEB_NOTE:
                if (presenter == null) {
                    return;
                }
                // The page is rebuilt from the ids carried in the returned entity VO; with no data
                // it stays null.
                BinderPage binderPage = null;
                if (data != null) {
                    Object entityVO = Parcels.unwrap(data.getParcelableExtra("entity"));
                    if (entityVO instanceof BinderPageVO) {
                        binderPage = new BinderPage();
                        binderPage.setId(((BinderPageVO) entityVO).getItemId());
                        binderPage.setObjectId(((BinderPageVO) entityVO).getObjectId());
                    }
                }
                presenter.lockWebEditor(binderPage, "", false);
                if ((resultCode == Activity.RESULT_OK)
                        && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    Uri htmlFileUri = data.getData();
                    if (htmlFileUri != null) {
                        presenter.updateWebNote(binderPage, FileUriParser.uriToCacheFilepath(getActivity(), htmlFileUri));
                    }
                }
                break;
        }
    }

    /**
     * A true result from AndroidUtils.checkSelfPermission leads to a request here. The same test
     * is used for audio and storage elsewhere in this class.
     */
    private void startCameraWithPermission() {
        String permission = Manifest.permission.CAMERA;
        boolean lackCameraPermission = AndroidUtils.checkSelfPermission(getContext(), permission);
        if (!lackCameraPermission) {
            Log.i(TAG, "startFullscreenCamera: CAMERA permission is granted.");
            // The callers, onStartCamera and onStartFullScreenCamera, set fullScreenCamera, and it
            // picks which camera mode starts.
            if (fullScreenCamera) {
                startFullScreenCamera(cameraId);
            } else {
                startFloatingCamera(cameraId);
            }
        } else {
            Log.i(TAG, "startFullscreenCamera: request CAMERA permission.");
            super.requestPermissions(new String[]{permission}, 110);
        }
    }

    // strong ref, MUST be cleared when onDestroy
    private ServiceConnection recordServiceConnection = new ServiceConnection() {

        // Ignores a connection that arrives after the activity is gone, leaving recordService
        // null.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");

            if (getActivity() == null) {
                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                return;
            }

            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getRecordService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            recordService = null;
        }
    };
    /**
     * Null until the bind in onPageRecordClick connects. Both the screen-capture result and
     * doRecord's full-screen path depend on it.
     */
    private RecordService recordService;
    /**
     * Set after the first bind request, so onDestroy unbinds only a connection that was actually
     * bound.
     */
    private boolean recordServiceBound = false;

    // strong ref, MUST be cleared when onDestroy
    private ServiceConnection floatingServiceConnection;
    /**
     * Set when the floating camera service connects and cleared on disconnect. Readers copy it
     * into a local first because it can change between calls.
     */
    private FloatingWindowService floatingWindowService;
    /**
     * Last requested camera value. The camera-permission retry and the overlay permission result
     * reuse it.
     */
    private int cameraId;

    /**
     * An empty pager closes the screen the same way the close button does, which also clears sign
     * state.
     */
    @Override
    public void notifyPagerEmpty() {
        onPageCloseClick(null);
    }

    @Override
    public void notifyFileUpdated(BinderFile file) {
        // The visible page fragment redraws the updated file, then the presenter checks whether it
        // is locked.
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.notifyFileUpdated(file);
        }

        if (presenter != null) {
            presenter.checkLockedFile(file);
        }
    }

    /**
     * Returns true when the dialog is shown or already showing, and false once right after this
     * user confirmed a delete.
     */
    @Override
    public boolean showFileDeleteDialog() {
        if (deleteDialogSuppressed) {
            deleteDialogSuppressed = false; // reset
            return false;
        }

        if (deleteFileDialog == null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.This_file_has_been_deleted_its_not_available_anymore));
            builder.setPositiveButton(R.string.OK, this);
            builder.setOnDismissListener(this);
            deleteFileDialog = builder.create();
            super.showDialog(deleteFileDialog, "delete_file_alert_dlg");
        }
        return true;
    }

    /**
     * Only the deleted-file alert closes the screen when dismissed, and its field is reset first
     * so a later deletion can show it again.
     */
    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("delete_file_alert_dlg".equals(tag)) {
            deleteFileDialog = null;
            closeView();
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(final BinderPage page, final String url, String annotationMode, String pdfUrl) {
        if (null == presenter) {
            return;
        }

        // A share listener registered by the host app receives the public URL and PDF URL.
        // Otherwise the built-in share options open, with annotation options offered only when the
        // page has at least one element.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(page.getBinderId(), "ChatController");
        if (chatController != null && chatController.getShareActionListener() != null) {
            chatController.getShareActionListener().onAction(null, new ShareData(url, pdfUrl));
        } else {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(page);
            boolean hasAnnotations = ((PageElementsDataProvider) presenter).getPageElements(page).size() > 0;
            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, url, 1);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        if (presenter != null) {
            presenter.handleShareResourceFailed(errorCode, errorMessage);
        }
    }

    /**
     * The presenter gets the first chance to handle the URL. Only when it declines does the
     * built-in share sheet open.
     */
    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String url, String annotationMode, String pdfUrl) {
        if (presenter != null) {
            boolean handled = presenter.handleShareResource(url, annotationMode, pdfUrl);
            if (!handled) {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                // Sign files are always shared through their converted PDF, without annotation options.
                if (file instanceof SignatureFile) {
                    // A sign file is shared through its converted PDF, and annotation options are
                    // always off for it.
                    PageFeedShareHelper.getInstance().setSource(((SignatureFile) file).getConvertedPdf());
                    PageFeedShareHelper.getInstance().showShareOptions(true, false, url, 2);
                } else {
                    PageFeedShareHelper.getInstance().setSource(file);
                    PageFeedShareHelper.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, file), url, 3);
                }
            }
        }
    }

    /**
     * A toast is shown only when the presenter did not handle the failure itself.
     */
    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        if (presenter != null) {
            boolean handled = presenter.handleShareResourceFailed(errorCode, errorMessage);
            if (!handled) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    /**
     * The dialog carries only the page's item and object ids. onClickPositive rebuilds a bare page
     * from them for rotatePageConfirmed, so the dialog holds no live entity.
     */
    @Override
    public void showRotatePageConfirm(BinderPage page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Rotate_Page_Warning);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(R.string.Cancel);

        Bundle bundle = new Bundle();
        BinderPageVO vo = new BinderPageVO();
        vo.setItemId(page.getId());
        vo.setObjectId(page.getObjectId());
        bundle.putParcelable("entity", Parcels.wrap(vo));
        builder.setExtras(bundle);

        super.showDialog(builder.create(), "rotate_page_dlg");
    }

    @Override
    public void refreshTitle() {
        EntityBase page = getCurrentPage();
        updatePageTitle(page);
    }

    @Override
    public void onBinderTodoRequestSuccess() {
        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
    }

    @Override
    public void onBinderPageCopyRequestSuccess(UserBinder binder) {
        notifyBinderCopied(binder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderPageCopyRequestFailed(int errorCode, String errorMessage) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onBinderFileCopyRequestSuccess(UserBinder binder) {
        notifyBinderCopied(binder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderFileCopyRequestFailed(int errorCode, String errorMessage) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * Notifies the host app's copy listener, if registered, with a ChatImpl wrapping the
     * destination binder.
     */
    private void notifyBinderCopied(UserBinder binder, boolean copied) {
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(), "ChatController");
        if (null != chatController && null != chatController.getCopyFileEventListener()) {
            chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
        }
    }

    /**
     * Only asks for the editor lock; onLockWebEditorSuccess opens the editor once it is granted.
     */
    @Override
    public void openWebEditor(BinderPage page, String html) {
        if (presenter != null) {
            presenter.lockWebEditor(page, html, true);
        }
    }

    /**
     * Dispatches on the dialog tag. Each dialog carries its target under "entity" in its
     * arguments, and the target is rebuilt as a bare entity holding just the ids, converted with
     * toSignatureFile when the VO says it is a sign file.
     */
    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        String tag = fragment.getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                return;
            }
            Object object = Parcels.unwrap(bundle.getParcelable("entity"));
            if (object instanceof BinderPageVO) {
                BinderPage page = new BinderPage();
                page.setId(((BinderPageVO)object).getItemId());
                page.setObjectId(((BinderPageVO)object).getObjectId());
                if (presenter != null) {
                    presenter.rotatePageConfirmed(page);
                }
            }
        } else if ("rename_dlg".equals(tag)) {
            // The keyboard is hidden before anything is read; an empty title cancels the rename
            // without a message.
            EditText edText = (EditText) fragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edText);
            String title = edText.getText().toString();
            if (!TextUtils.isEmpty(title)) {
                Bundle bundle = fragment.getArguments();
                if (bundle == null) {
                    return;
                }
                Object object = Parcels.unwrap(bundle.getParcelable("entity"));
                if (object instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) object).getItemId());
                    page.setObjectId(((BinderPageVO) object).getObjectId());
                    if (presenter != null) {
                        presenter.renamePage(page, title);
                    }
                } else if (object instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) object).getItemId());
                    file.setObjectId(((BinderFileVO) object).getObjectId());
                    if (((BinderFileVO)object).isSignFile()) {
                        file =  file.toSignatureFile();
                    }
                    if (presenter != null) {
                        presenter.renameFile(file, title);
                    }
                }
            }
        } else if ("delete_file_dlg".equals(tag)) {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                return;
            }
            Object object = Parcels.unwrap(bundle.getParcelable("entity"));
            if (object instanceof BinderFileVO) {
                BinderFile file = new BinderFile();
                file.setId(((BinderFileVO)object).getItemId());
                file.setObjectId(((BinderFileVO)object).getObjectId());
                if (((BinderFileVO)object).isSignFile()) {
                    file =  file.toSignatureFile();
                }
                if (presenter != null) {
                    // Set before deleting, so the deleted-file notice that may follow for this
                    // same file is skipped once.
                    deleteDialogSuppressed = true;
                    presenter.deleteFile(file);
                }
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            EditText edText = (EditText) fragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edText);
            String title = edText.getText().toString();
            if (!TextUtils.isEmpty(title)) {
                Bundle bundle = fragment.getArguments();
                if (bundle == null) {
                    return;
                }
                Object object = Parcels.unwrap(bundle.getParcelable("entity"));
                if (object instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) object).getItemId());
                    file.setObjectId(((BinderFileVO) object).getObjectId());
                    if (presenter != null) {
                        // Mentions are resolved by matching the title text against the adapter's
                        // full member and bot list, not the filtered one.
                        presenter.createTodo(title, MentionedPeopleUtil.getMentionedUserIds(title, mentionAdapter.getOriginalValues()), file);
                    }
                } else if (object instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) object).getItemId());
                    page.setObjectId(((BinderPageVO) object).getObjectId());
                    if (presenter != null) {
                        presenter.createTodo(title, MentionedPeopleUtil.getMentionedUserIds(title, mentionAdapter.getOriginalValues()), page);
                    }
                }

            }
        } else if ("enter_password_dlg".equals(tag)) {
            EditText edText = (EditText) fragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edText);
            String password = edText.getText().toString();

            Bundle bundle = fragment.getArguments();
            Object object = Parcels.unwrap(bundle.getParcelable("entity"));
            BinderFile file = null;
            if (object instanceof BinderFileVO) {
                file = ((BinderFileVO) object).toBinderFile();
            }

            // An empty password reopens the password dialog instead of validating.
            if (TextUtils.isEmpty(password)) {
                onEnterPassword(file);
            } else if (presenter != null) {
                presenter.validatePassword(file, password);
            }
        }
    }

    /**
     * Builds custom dialog content by tag. Other tags get null and therefore a plain message
     * dialog.
     */
    @Override
    public View getView(AlertDialogFragment fragment) {
        View v = null;
        String tag = fragment.getTag();
        if ("rename_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            v = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText edText = v.findViewById(R.id.editText);
            edText.setSingleLine();
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                edText.setText(bundle.getString("defaultText", ""));
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            v = inflater.inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView edText = v.findViewById(R.id.editText);
            edText.setAdapter(mentionAdapter);
            edText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (mentionAdapter != null) {
                        mentionAdapter.setFilterString(text.toString());
                    }
                }
            });
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                edText.setText(bundle.getString("defaultText", ""));
            }
            // Keeps Done enabled only while the to-do text is non-empty; onMoreAction creates the
            // dialog with Done disabled.
            edText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        fragment.setPositiveEnable(true);
                    } else {
                        fragment.setPositiveEnable(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else if ("enter_password_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            v = inflater.inflate(R.layout.dialog_with_password, null);
            EditText password = v.findViewById(R.id.editText);
            password.setHint(R.string.Hint_Enter_Password);
        }
        return v;
    }

    /**
     * A tap in the thumbnail list moves the pager to the same position.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.setCurrentItem(position);
    }

    /**
     * Order matters: an open position-comment input and context menu are closed before the new
     * page's title, buttons, thumbnails and pagination are updated.
     */
    @Override
    public void onPageSelected(final int position) {
        Log.i(TAG, "onPageSelected() called with: position = {}", position);
        super.onPageSelected(position);
        doneCreatePositionComments();
        hideSelectContextMenu();

        EntityBase page;
        if (mPagerAdapter != null) {
            Log.i(TAG, "onPageSelected: count={}", mPagerAdapter.getCount());
            page = mPagerAdapter.getPage(position);
            // Moving to a page with the comments view open reopens the comments flow for the new
            // page. A file or a missing entity hides the view instead.
            if (page != null && !(page instanceof BinderFile)) {
                if (isCommentsViewShowing()) {
                    onPageCommentsClick(null);
                }
            } else {
                hideCommentsView();
            }
            updatePageTitle(page);
            checkButtons(page);
        } else {
            page = null;
        }

        if (actionPanel != null) {
            HListView pageThumbListView = actionPanel.getPageThumbListView();
            if (pageThumbListView != null && pageThumbListView.getAdapter() != null) {
                pageThumbListView.setItemChecked(position, true);
                pageThumbListView.smoothScrollToPosition(position);
            }
            // In stage 3, checkButtons owns the sign button and keeps it disabled, so it is left
            // alone here.
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                actionPanel.showSignBtnEnabled(isSignAvailable());
            }
        }

        if (actionPanel != null) {
            // Without the sign panel, the pagination label is computed here. With it,
            // updatePaginationUi counts over the whole pager.
            if (!actionPanel.hasSignPanel()) {
                int pageCount;
                int pageNumber;
                if (page instanceof BinderPage) {
                    BinderPage binderPage = (BinderPage) page;
                    // Type 1 pages have no pagination and always read as page 1 of 1, matching
                    // isPaginationEnabled.
                    if (binderPage.getType() == 1) {
                        actionPanel.showPaginationView(false);
                        pageCount = 1;
                        pageNumber = 1;
                    } else {
                        BinderFile file = binderPage.getFile();
                        if (file != null) {
                            pageCount = file.getPageCount();
                            pageNumber = mPagerAdapter.getPageNumber(page);
                        } else {
                            pageCount = 1;
                            pageNumber = 1;
                        }
                        actionPanel.showPaginationView(true);
                    }
                    // While a sign file is current, the comment count shown is the sign file's
                    // rather than the page's.
                    if (presenter != null && presenter.getCurrentSignFile() != null) {
                        presenter.preShowCommentCount(presenter.getCurrentSignFile());
                    } else if (presenter != null) {
                        presenter.preShowCommentCount(page);
                    }
                } else {
                    actionPanel.showPaginationView(false);
                    if (presenter != null) {
                        presenter.preShowCommentCount(page);
                    }
                    pageCount = 1;
                    pageNumber = 1;
                }
                actionPanel.updatePaginationBar(getString(R.string.page_index_of_page_number, pageNumber, pageCount), pageCount != 1);
            } else {
                updatePaginationUi();
            }
        }

        // Posted so the primary fragment for the new position exists. Image pages get the one-time
        // tip and comment state, and openFlow then consumes any auto-open comment request.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w(TAG, "onPageSelected: activity destroyed!");
                    return;
                }
                PageFragment fragment = getPrimaryFragment();
                if (fragment == null) {
                    Log.w(TAG, "onPageSelected: cannot get primary fragment!");
                } else if (fragment.getPageContainer() instanceof ImagePageContainer) {
                    if (!actionPanel.isClipActionPanelShown()) {
                        showPositionCommentTip();
                    }
                    updatePositionCommentState();
                }
                openFlow();
            }
        });

        // expand the neighbouring files into their pages
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: at position 5 with a 3-page file at 4, the pages are inserted at 5 to 7
                // and the file at 4 is removed. The pages now sit at 4 to 6, the current page
                // moves from 5 to 5+3-1 = 7, and the next neighbour is checked at 8.
                int currentPosition = position;
                int prevPosition = position - 1;
                int nextPosition = position + 1;
                boolean expanded = false;
                // Bounds are checked against the live count, because the list can change during
                // the 300 ms delay.
                if (prevPosition >= 0 && prevPosition < mPagerAdapter.getCount()) {
                    EntityBase prevPage = mPagerAdapter.getPage(prevPosition);
                    if (prevPage instanceof BinderFile) {
                        List<BinderPage> pages = ((BinderFile) prevPage).getPages();
                        if (pages != null && !pages.isEmpty()) {
                            mPagerAdapter.getPages().addAll(prevPosition + 1, pages);
                            mPagerAdapter.getPages().remove(prevPosition);
                            currentPosition = position + pages.size() - 1;
                            nextPosition = currentPosition + 1;
                            expanded = true;
                        }
                    }
                }
                if (nextPosition >= 0 && nextPosition < mPagerAdapter.getCount()) {
                    EntityBase nextPage = mPagerAdapter.getPage(nextPosition);
                    if (nextPage instanceof BinderFile) {
                        List<BinderPage> pages = ((BinderFile) nextPage).getPages();
                        if (pages != null && !pages.isEmpty()) {
                            mPagerAdapter.getPages().addAll(nextPosition + 1, pages);
                            mPagerAdapter.getPages().remove(nextPosition);
                            expanded = true;
                        }
                    }
                }
                // The jump is immediate, without animation, so the page on screen stays the same
                // while its index changes.
                if (expanded) {
                    mPagerAdapter.notifyDataSetChanged();
                    mPager.setCurrentItemImmediately(currentPosition);
                }
            }
        }, 300L);
    }

    /**
     * A ChatConfig can only narrow sign support, never widen it. Called only while presenter is
     * non-null.
     */
    private boolean isSignAvailable() {
        boolean isSignSupported = presenter.isSignSupported(getCurrentPage());
        return chatConfig != null ? (isSignSupported && chatConfig.isESignEnabled()) : isSignSupported;
    }

    private boolean isWritable() {
        return presenter != null ? presenter.canWrite() : false;
    }

    /**
     * Needs write access and the feature flag, plus the ChatConfig switch when a config exists.
     */
    private boolean isPositionCommentEnabled() {
        boolean isEnabled = isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_position_comment);
        if (chatConfig != null) {
            isEnabled = isEnabled && chatConfig.isPositionCommentEnabled();
        }
        return isEnabled;
    }

    /**
     * Applies the current rule to the visible page fragment and registers this class for drags on
     * image containers. Losing write access also closes an open comment input.
     */
    private void updatePositionCommentState() {
        if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
            ((PageFragment) mPagerAdapter.getPrimaryItem()).setPositionCommentEnable(isPositionCommentEnabled());

            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).setPositionCommentDragListener(PagerFragmentImpl.this);
            }
        }
        if (!isWritable()) {
            doneCreatePositionComments();
        }
    }

    /**
     * Files never rotate; pages rotate only with write permission and when BinderPageUtil allows
     * it.
     */
    @Override
    public boolean canRotatePage() {
        if (!hasWritePermission()) {
            return false;
        }

        final EntityBase page = getCurrentPage();
        if (page instanceof BinderFile) {
            return false;
        }

        return BinderPageUtil.canRotate((BinderPage) page);
    }

    @Override
    public boolean canDeletePage() {
        return hasWritePermission();
    }

    @Override
    public boolean canAddPage() {
        return hasWritePermission() && presenter != null && presenter.hasAddFile();
    }

    @Override
    public boolean canForwardPage() {
        return true;
    }

    @Override
    public boolean canCreateToDo() {
        return hasWritePermission() && presenter != null && presenter.hasTodo();
    }

    @Override
    public void onPageCommentsClick(View v) {
        EntityBase page = getCommentTargetPage();

        if (presenter != null && page != null) {
            presenter.preNavigateToFlow(page, null, true);
        }
    }

    /**
     * In stage 3 comments target the sign file. Otherwise the current page, or the opened page
     * when none is current. A file whose original resource has status 20 and no first page yields
     * null, so no comment flow opens for it.
     */
    private EntityBase getCommentTargetPage() {
        EntityBase page = null;

        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            if (presenter != null) {
                page = presenter.getCurrentSignFile();
            }
        } else {
            page = this.getCurrentPage();
            page = page != null ? page : this.mOpenedPage;

            if (page instanceof BinderFile) {
                BinderFile file = (BinderFile) page;
                BinderResource resource = file.getOriginalResource();
                if (resource != null && resource.getStatus() == 20 && file.getFirstPage() == null) {
                    return null;
                }
            }
        }

        return page;
    }

    /**
     * A null args becomes an empty Bundle before navigating. half picks the half-height navigator.
     */
    @Override
    public void navigateToFlow(BinderFlow flow, Bundle args, boolean half) {
        if (args == null) {
            args = new Bundle();
        }

        if (half) {
            Navigator.navigateToHalfFlow(getActivity(), flow, args);
        } else {
            Navigator.navigateToFlow(getActivity(), flow, args);
        }
    }

    /**
     * Sign state is reset before finishing, so a stale stage cannot leak into the next pager. The
     * view argument is unused, and internal callers pass null.
     */
    @Override
    public void onPageCloseClick(View v) {
        resetSignState();
        getActivity().finish();
    }

    /**
     * Refused while a live meeting has audio running. Only the audio permission is checked; a
     * missing one goes through request 10104.
     */
    @Override
    public void onClipClick() {
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }
        List<String> permissions = new ArrayList<>();
        final boolean permissionMissing = AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (permissionMissing) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissions.isEmpty()) {
            Log.d(TAG, "onClipClick, all permissions already granted, prepare clip...");
            actionPanel.showClipActionPanel(false);
        } else {
            requestPermissions(permissions.toArray(new String[]{}), 10104);
        }
    }

    @Override
    public void onClipFileSelectorClick() {
        presenter.selectClipFile();
    }

    /**
     * Order: write check, meeting-audio check, rotation lock, RecordService bind, then the
     * screen-capture prompt when full-screen clips are flagged, or direct recording otherwise. The
     * lock is released on a declined prompt, on stop or on error.
     */
    @Override
    public void onPageRecordClick(View v) {
        if (!hasWritePermission()) {
            UIDevice.showLongToast(getActivity(), ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()));
            return;
        }
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (clipSupported) {
            Intent intent = new Intent(getContext(), RecordService.class);
            getContext().bindService(intent, recordServiceConnection, Context.BIND_AUTO_CREATE);
            recordServiceBound = true;
        }
        if (clipSupported) {
            if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                MediaProjectionManager mgr = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(mgr.createScreenCaptureIntent(), 129);
            } else {
                doRecord(true);
            }
        } else {
            doRecord(true);
        }
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(mBinder.getUserBinder());
    }

    /**
     * mode is the tool button id, looked up in the panel's button-to-style map. Editing starts
     * before the tool is set.
     */
    @Override
    public void onAnnotationStarted(int mode) {
        final PageFragment fragment = getPrimaryFragment();
        if (fragment == null) {
            Log.w(TAG, "onAnnotationStarted: cannot get primary fragment!");
            return;
        }
        fragment.startEdit();
        fragment.setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(mode));
    }

    @Override
    public void onAnnotationToolSelected(int mode) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(mode));
        }
    }

    @Override
    public void onAnnotationToolsShow(boolean show) {
    }

    @Override
    public void onAnnotationStopped() {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().doneEdit(true);
        }
    }

    @Override
    public void onStrokeSizeChanged(int mode, int newSize) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setStrokeWidth(newSize);
        }
    }

    @Override
    public void onColorPicked(int color) {
        getPrimaryFragment().setColor(color);
    }

    @Override
    public void onStrokeSizeWindowClosed() {

    }

    @Override
    public void onTitleBarClick(View v) {
        openFileInfo();
    }

    /**
     * A missing config or negative limit always allows delete. Otherwise now minus creation time
     * must not exceed the limit. With a limit of 600000 and an item created 900000 earlier on the
     * same clock, delete is not offered. Any other type returns false.
     */
    private boolean isWithinDeleteExpireTime(Object file) {
        int expireTime = chatConfig != null ? chatConfig.getFileDeleteExpireTime() : -1;
        if (expireTime < 0) {
            return true;
        }
        if (file instanceof DecoratedFile) {
            return (System.currentTimeMillis() - ((DecoratedFile) file).getCreatedTime()) <= expireTime;
        } else if (file instanceof BinderFile) {
            return (System.currentTimeMillis() - ((BinderFile) file).getCreatedTime()) <= expireTime;
        } else if (file instanceof BinderPage) {
            return (System.currentTimeMillis() - ((BinderPage) file).getCreatedTime()) <= expireTime;
        }

        return false;
    }

    /**
     * Two menus: in stage 3 a sign-file popup routed to onSignFileMoreAction, otherwise a page or
     * file menu routed to onMoreAction. The item ids added here are the case labels handled there.
     */
    @Override
    public void onPageMoreClick(View v) {

        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            SignatureFile file = presenter.getCurrentSignFile();
            List<ActionItem> actions = new ArrayList<>();
            actions.add(new ActionItem(-10, R.string.File_Info));

            boolean canWrite = hasWritePermission();
            boolean hasShareOption = presenter != null ? presenter.hasShareOption() : false;
            if (hasShareOption) {
                hasShareOption = chatConfig != null ? (hasShareOption && chatConfig.isShareFileEnabled()) : hasShareOption;
            }

            boolean hasDownloadOption = true;
            if (chatConfig != null) {
                hasDownloadOption = chatConfig.isDownloadEnabled();
            }

            // Delete also needs write access and creator ownership, and when the owner has a
            // delegate, the viewer must be the delegate or owner.
            boolean hasDeleteOption = isWithinDeleteExpireTime(file);

            // Sign statuses 0 and 40 share one branch. Status 20 lists sign activities only when
            // another user is the current signee. Status 30 offers share and download only for a
            // writable non-anonymous binder whose converted PDF exists.
            switch (file.getSignStatus()) {
                case 0:
                case 40:
                    actions.add(new ActionItem(12, R.string.Sign_Activities));
                    if (canWrite && file.getCreator().isMyself()) {
                        actions.add(new ActionItem(5, R.string.Rename_File));

                        if (hasDeleteOption) {
                            if (presenter != null && presenter.ownerHasDelegate()) {
                                if (presenter != null && presenter.isDelegateOrOwner()) {
                                    actions.add(new ActionItem(4, R.string.Delete_File));
                                }
                            } else {
                                actions.add(new ActionItem(4, R.string.Delete_File));
                            }
                        }
                    }
                    break;
                case 20:
                    if (file.getCurrentSignee() != null && !file.getCurrentSignee().getActor().isMyself()) {
                        actions.add(new ActionItem(12, R.string.Sign_Activities));
                    }
                    if (canWrite && file.getCreator().isMyself()) {
                        actions.add(new ActionItem(5, R.string.Rename_File));
                        if (hasDeleteOption) {
                            if (presenter != null && presenter.ownerHasDelegate()) {
                                if (presenter != null && presenter.isDelegateOrOwner()) {
                                    actions.add(new ActionItem(4, R.string.Delete_File));
                                }
                            } else {
                                actions.add(new ActionItem(4, R.string.Delete_File));
                            }
                        }
                    }
                    break;
                case 30:
                    actions.add(new ActionItem(12, R.string.Sign_Activities));
                    if (isWritable() && !mBinder.isAnonymousBinder()) {
                        if (hasShareOption && file != null && file.getConvertedPdf() != null) {
                            actions.add(new ActionItem(0, R.string.Share));
                        }
                        if (hasDownloadOption && file != null && file.getConvertedPdf() != null) {
                            actions.add(new ActionItem(11, R.string.Download));
                        }
                    }
                    break;
            }

            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            for (int i = 0; i < actions.size(); i++) {
                final ActionItem item = actions.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onSignFileMoreAction(item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
            return;
        }

        // The panel's idle handler is paused while a menu is open. The sheet and popup dismiss
        // listeners, or the early return below, turn it back on.
        setIdleHandlerEnabled(false);

        final EntityBase page = getCurrentPage();
        if (page == null) {
            setIdleHandlerEnabled(true);
            return;
        }

        List<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(-10, R.string.File_Info));

        boolean canWrite = hasWritePermission();
        boolean hasShareOption = presenter != null ? presenter.hasShareOption() : false;
        if (hasShareOption) {
            hasShareOption = null != chatConfig ? (hasShareOption && chatConfig.isShareFileEnabled()) : hasShareOption;
        }
        boolean hasDownloadOption = true;
        if (null != chatConfig) {
            hasDownloadOption = chatConfig.isDownloadEnabled();
        }
        boolean hasDeleteOption = isWithinDeleteExpireTime(page);

        // Pages get Share only with write access and a share option. Files get Share inside the
        // download branch below, so disabling download also removes it for files.
        if (canWrite && hasShareOption && page instanceof BinderPage) {
            actions.add(new ActionItem(0, R.string.Share));
        }
        if (page instanceof BinderPage && !TextUtils.isEmpty(BinderPageUtil.getGeoLocationAddress((BinderPage) page))) {
            actions.add(new ActionItem(10, R.string.copy_address));
        }
        actions.add(new ActionItem(1, R.string.Copy_to));

        // Pages may offer Download when they can be saved to the album, and Rotate; files offer
        // Download whenever downloads are allowed.
        if (!(page instanceof BinderFile)) {
            if (page instanceof BinderPage) {
                if (BinderPageUtil.canSaveToAlbum((BinderPage) page) && hasDownloadOption) {
                    actions.add(new ActionItem(11, R.string.Download));
                }
            }
            if (canWrite && (page instanceof BinderPage && BinderPageUtil.canRotate((BinderPage) page))) {
                actions.add(new ActionItem(2, R.string.Rotate_Page));
            }
        } else if (hasDownloadOption) {
            actions.add(new ActionItem(11, R.string.Download));
            if (canWrite && hasShareOption) {
                actions.add(new ActionItem(0, R.string.Share));
            }
        }

        // Writers get to-do, rename and delete as allowed; readers can only view the original
        // image.
        if (canWrite) {

            if (page instanceof BinderPage && ((BinderPage) page).hasOriginalImage() &&
                    Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
                actions.add(new ActionItem(8, R.string.View_Original_Image));
            }
            if (presenter != null && presenter.hasTodo()) {
                actions.add(new ActionItem(9, R.string.Add_a_To_Do));
            }
            actions.add(new ActionItem(5, R.string.Rename_File));
            if (hasDeleteOption) {
                if (presenter != null && presenter.ownerHasDelegate()) {
                    if (presenter.isDelegateOrOwner()) {
                        actions.add(new ActionItem(4, R.string.Delete_File));
                    }
                } else {
                    actions.add(new ActionItem(4, R.string.Delete_File));
                }
            }
        } else {
            if (page instanceof BinderPage && ((BinderPage) page).hasOriginalImage() &&
                    Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
                actions.add(new ActionItem(8, R.string.View_Original_Image));
            }
        }

        // Phones with the action-sheet flag get a sheet; tablets always get a popup anchored at
        // the tapped view.
        boolean showActionSheet = !AndroidUtils.isTablet(ApplicationDelegate.getContext());
        if (showActionSheet && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    onMoreAction(index);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    setIdleHandlerEnabled(true);
                }
            });
            builder.setActionItems(actions);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            for (int i = 0; i < actions.size(); i++) {
                final ActionItem item = actions.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onMoreAction(item.getItemId());
                    return false;
                }
            });
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    setIdleHandlerEnabled(true);
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Any meeting in progress blocks resuming, not only one with audio as in onClipClick.
     */
    @Override
    public boolean onPreResumeRec() {
        if (LiveMeetManager.isMeetInProgress()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return false;
        }
        return true;
    }

    @Override
    public boolean isFloatingCameraOpened() {
        FloatingWindowService floating = floatingWindowService;
        return floating != null && floating.isCameraOpened();
    }

    @Override
    public int getFloatingCameraFacing() {
        FloatingWindowService floating = floatingWindowService;
        if (floating != null) {
            return floating.getCameraFacing();
        }
        return -1;
    }

    /**
     * Bookmarks use the same target as comments, so in stage 3 the sign file is bookmarked.
     */
    @Override
    public void onBookmark(boolean bookmarked) {
        if (presenter != null) {
            presenter.setBookmark(getCommentTargetPage(), bookmarked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
        actionPanel.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        actionPanel.onPause();
    }

    @Override
    public void onStopRec(View v) {
        // Cleared so a manual stop does not show the size-limit message that onRecordStopped adds
        // when this is 1.
        recordSizeState = 0;
        checkButtons(getCurrentPage());
        doRecord(false);
    }

    @Override
    public void onResumeRec() {
        checkButtons(getCurrentPage());
        clipClient.resumeRecording();
    }

    @Override
    public void onPauseRec() {
        clipClient.pauseRecording();
    }

    @Override
    public void undo(View v) {
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redo(View v) {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void onLaserPointerClick(View v, boolean checked) {
        if (checked) {
            onAnnotationStarted(v.getId());
            return;
        }
        // Unchecking the laser stops annotation only when the laser is the active tool, so another
        // tool in use keeps running.
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null && fragment.getCurrentAnnotationTool() == ShapeDrawStyle.LaserPointer) {
            onAnnotationStopped();
        }
    }

    /**
     * Stores the camera value for permission retries and asks for the floating camera.
     */
    @Override
    public void onStartCamera(CameraCapture.VideoCaptureSource cameraId) {
        Log.i(TAG, "onStartCamera: cameraId={}", cameraId);

        this.cameraId = cameraId.getValue();
        fullScreenCamera = false;
        startCameraWithPermission();
    }

    @Override
    public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource cameraId) {
        Log.i(TAG, "onStartFullScreenCamera: cameraId={}", cameraId);

        this.cameraId = cameraId.getValue();
        fullScreenCamera = true;
        startCameraWithPermission();
    }

    /**
     * Only the floating camera is switched; nothing happens without a connected floating service.
     */
    @Override
    public void onSwitchCamera(CameraCapture.VideoCaptureSource cameraId) {
        Log.i(TAG, "onSwitchCamera: cameraId={}", cameraId);
        FloatingWindowService floating = floatingWindowService;
        if (floating != null) {
            floating.setFacing(cameraId.getValue());
        }
    }

    @Override
    public void onStopCamera() {
        Log.i(TAG, "onStopCamera");
        stopFloatingCamera();
        stopFullScreenCamera(false);
    }

    @Override
    public void onWebPageEditStarted() {
        if (presenter != null) {
            EntityBase entity = getCurrentPage();
            if (entity instanceof BinderPage) {
                presenter.editWebNote((BinderPage) entity);
            }
        }
    }

    public void onWebPageEditStarted(BinderPage page) {
        if (presenter != null && page != null) {
            presenter.editWebNote(page);
        }
    }

    @Override
    public void onRecordStarted() {
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (actionPanel != null) {
            actionPanel.onRecStarted();
        }

        // Also relocks rotation, since recording can start through paths other than
        // onPageRecordClick.
        recordStartPage = getCurrentPage();
    }

    @Override
    public void onRecordStopped(String path, long startTime) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        // An empty path skips the preview, but progress is still hidden and clip mode still
        // finishes below.
        if (!TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            FileInputStream inputStream = null;
            long duration = 0L;
            int videoWidth = 0;
            int videoHeight = 0;
            // Unparsable metadata leaves duration and size at 0 and the preview still opens. Any
            // other failure shows a toast, finishes clip mode and returns. The finally block
            // closes the stream and releases the retriever on both paths.
            try {
                inputStream = new FileInputStream(path);
                retr.setDataSource(inputStream.getFD());
                String durationStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String videoWidthStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoHeightStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                duration = Long.parseLong(durationStr);
                videoWidth = Integer.parseInt(videoWidthStr);
                videoHeight = Integer.parseInt(videoHeightStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                Log.e(TAG, "onRecordStopped() - ", t);
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
                hideProgress();
                if (isClipMode()) {
                    getActivity().finish();
                }
                return;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    retr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Bundle bundle = new Bundle();
            bundle.putLong("startTime", startTime);
            bundle.putLong("duration", duration);
            // The clip is named after the current date in month-day-year form with an .mp4 suffix.
            String fileName = ApplicationDelegate.getString(R.string.Clip, org.apache.commons.lang3.time.DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy"));
            bundle.putString("recordName", fileName + ".mp4");
            bundle.putString("path", path);
            bundle.putInt("video_width", videoWidth);
            bundle.putInt("video_height", videoHeight);

            final EntityVO vo = new EntityVO();
            vo.setObjectId(mBinder.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(vo));

            Context context = getActivity();
            if (context == null) {
                context = ApplicationDelegate.getContext();
                Log.d(TAG, "onRecordStopped activity is destroyed!");
            }

            // The starting page travels as a page VO or a file VO, each under its own key, so the
            // save screen can link the clip to it.
            if (recordStartPage != null) {
                if (recordStartPage instanceof BinderPage) {
                    BinderPageVO binderPageVO = new BinderPageVO();
                    binderPageVO.copyFrom((BinderPage) recordStartPage);
                    bundle.putParcelable("BinderPageVO", Parcels.wrap(binderPageVO));
                } else if (recordStartPage instanceof BinderFile) {
                    BinderFileVO fileVO = new BinderFileVO();
                    fileVO.copyFrom((BinderFile) recordStartPage);
                    bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
                }
            }
            // Set to 1 only by the automatic stop in onRecordTimeTick, so the limit message
            // appears only then.
            if (recordSizeState == 1) {
                String msg = ApplicationDelegate.getString(R.string.Clip_file_size_limit, String.format("%dMB", 500L));
                bundle.putString("message", msg);
            }

            if (getClipFolder() != null)
                bundle.putParcelable("folder", getClipFolder());

            boolean showShare = (presenter != null && presenter.hasShareOption()) ? true : false;
            bundle.putBoolean("Show_Share", showShare);

            // show preview UI
            UIDevice.showAdaptiveUI(context, Navigator.getActivity(8), SaveClipFragment.class, bundle);
        }
        // Ends the progress indicator shown by doRecord(false).
        hideProgress();

        if (isClipMode()) {
            getActivity().finish();
        }
    }

    @Override
    public void onRecordPaused() {
        actionPanel.onRecPaused();
    }

    @Override
    public void onRecordResumed() {
        actionPanel.onRecResumed();
    }

    /**
     * Local mode and rotation are restored so the viewer works again after a failed recording.
     */
    @Override
    public void onRecordError() {
        if (presenter != null) {
            presenter.setLocalMode(false);
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Returning null means no watermark: the branding flag disables it, or branding defines none.
     * The built-in logo is used when no custom image is set, and a custom image is decoded within
     * 320 by 520.
     */
    @Override
    public Bitmap onCreateVideoWatermark(Bitmap recordBitmap) {
        if (Flaggr.getInstance().isEnabled(R.bool.disable_watermark_branding)) {
            return null;
        }

        Bitmap logoBitmap;
        try {
            if (!Branding.getInstance().hasClipWatermark()) {
                return null;
            }
            if (!Branding.getInstance().hasClipWatermarkImage()) {
                logoBitmap = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.recording_videobackground_logo);
            } else {
                String logoPath = Branding.getInstance().getClipWatermarkImagePath();
                if (!TextUtils.isEmpty(logoPath)) {
                    logoBitmap = ImageResizer.decodeFile(logoPath, 320, 520);
                } else {
                    logoBitmap = null;
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "onCreateVideoWatermark()", e);
            logoBitmap = null;
        }

        // An out-of-memory error while decoding only drops the logo. One while compositing returns
        // null. The logo bitmap is recycled either way once composed.
        Bitmap newBitmap = null;
        try {
            newBitmap = ImageUtil.createWatermark(recordBitmap, logoBitmap);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "onCreateVideoWatermark()", e);
        }
        ImageRecycler.recycle(logoBitmap);
        return newBitmap;
    }

    /**
     * Type 20 is the page type treated as a web note here; type 60 in isUrlPage below.
     */
    @Override
    public boolean isWebNote() {
        EntityBase page = getCurrentPage();
        if (page instanceof BinderPage) {
            return ((BinderPage) page).getType() == 20;
        }
        return false;
    }

    @Override
    public boolean isUrlPage() {
        EntityBase page = getCurrentPage();
        if (page instanceof BinderPage) {
            return ((BinderPage) page).getType() == 60;
        }
        return false;
    }

    @Override
    public void onMoreToolsClick(View v) {
        Bundle args = new Bundle();
        if (chatConfig != null) {
            args.putInt("extra_annotation_config", chatConfig.getAnnotationToolsConfig());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                ToolsFragment.class.getName(), args);
    }

    /**
     * In stages 1 and 4 a tap opens the field chooser unless an element is selected, and a dialog
     * already showing is not shown twice. Other stages close the comment input and comments view
     * and pass the tap to the panel.
     */
    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            if (!getPrimaryFragment().isElementSelected()) { // to avoid dialog blink
                FragmentManager fm = getChildFragmentManager();
                if (chooseFieldDialog == null) {
                    chooseFieldDialog = new ChooseFieldDialogFragment();
                    chooseFieldDialog.setChooseFieldListener(this);
                }
                if (chooseFieldDialog != null && chooseFieldDialog.getDialog() != null && chooseFieldDialog.getDialog().isShowing())
                    return;

                chooseFieldDialog.show(fm, "choose_field_dialog");
            }
            return;
        }

        doneCreatePositionComments();
        if (commentsView.getVisibility() == View.VISIBLE) {
            hideCommentsView();
        }
        if (null != actionPanel) {
            actionPanel.onSingleTap();
        }
    }

    @Override
    public void onLongTapConfirmed(MotionEvent e) {
        super.onLongTapConfirmed(e);
        if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
            return;
        }
    }

    /**
     * The panel is restored even when the comments view was never found.
     */
    @Override
    public void hideCommentsView() {
        actionPanel.toggleActionPanelState(true);
        if (commentsView == null) {
            return;
        }
        commentsView.setVisibility(View.GONE);
        AndroidUtils.hideSoftKeyboard(getActivity(), commentsView);
    }

    public boolean isCommentsViewShowing() {
        if (commentsView == null) {
            return false;
        }
        return commentsView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPlayVideo(String url, String fileName) {
        Log.i(TAG, "onPlayVideo(), url={}, fileName={}", url, fileName);
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    @Override
    public void onPlayAudio(String url) {
        Log.i(TAG, "onPlayAudio(), url={}", url);
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    /**
     * Tells the presenter whether the page already has annotations when starting a sign.
     */
    @Override
    public void onSignButtonPressed() {
        if (!presenter.hasAnnotationOnFile(getCurrentPage())) {
            presenter.startSignWithAnnotation(getCurrentPage(), false);
        } else {
            presenter.startSignWithAnnotation(getCurrentPage(), true);
        }
    }

    /**
     * Leaving deletes the sign file being prepared, then closes the screen and leaves edit mode.
     */
    @Override
    public void onAssignFieldCancel() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        presenter.deleteSignFile();
                        onPageCloseClick(null);
                        onEditMode(false);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    /**
     * A null list does nothing. Zero or one signee has no order to choose, so it goes straight to
     * the confirm step. More than one opens the reorder dialog, whose result goes to the
     * presenter.
     */
    private void showSigneeReorder() {
        List<BinderSignee> signees = presenter.getAssigneeList();
        if (signees == null) {
            return;
        }
        if (signees.size() <= 1) {
            confirmAssignFieldDone();
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        SigneeReorderFragment reorderFragment = new SigneeReorderFragment();
        reorderFragment.setData(signees);

        reorderFragment.setReorderListener(new SigneeReorderFragment.ReorderListener() {
            @Override
            public void onReorderDone(List<BinderSignee> signees) {
                if (presenter != null) {
                    presenter.reorderSignees(signees);
                }
            }
        });

        reorderFragment.show(fm, "signee_reorder_dialog");
    }

    @Override
    public void showBinderMemberPrivileges() {
        checkButtons(getCurrentPage());
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            updateSignActionButtons(presenter.getCurrentSignFile());
        }
    }

    /**
     * Offline does nothing. A selected field is saved first, asynchronously, and the reorder step
     * runs only after that succeeds.
     */
    @Override
    public void onAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    hideProgress();
                    showSigneeReorder();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            showSigneeReorder();
        }
    }

    /**
     * An anonymous signer who has finished gets the close popup, whose buttons are handled in
     * onClick. Everyone else closes directly.
     */
    @Override
    public void onBeforeSignClose() {
        if (mBinder.isAnonymousBinder() && isMySignDone()) {
            cancelSignPopup = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (cancelSignPopup != null) {
                cancelSignPopup.showAtLocation((View) mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            onPageCloseClick(null);

            PageFragment fragment = getPrimaryFragment();
            if (fragment != null) {
                fragment.donePreviewBeforeSign();
            }
            onEditMode(false);
        }
    }

    /**
     * After initSign succeeds, the sign view opens, the file's current signee becomes the
     * singleton's signee, and edit mode starts.
     */
    @Override
    public void onBeforeSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        presenter.initSign(presenter.getCurrentSignFile(), new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                Log.i(TAG, "onBeforeSignConfirm: success");
                if (getActivity() == null) {
                    return;
                }

                showSign(presenter.getCurrentSignFile());
                if (presenter.getCurrentSignFile().getCurrentSignee() != null) {
                    AnnotationDataMgr.getInstance().setCurrentSignee(presenter.getCurrentSignFile().getCurrentSignee().getActor());
                }

                onEditMode(true);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onBeforeSignConfirm: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Leaving discards signed elements that were not submitted. Anonymous signers get the popup
     * instead of the confirm dialog.
     */
    @Override
    public void onSignCancel() {
        if (mBinder.isAnonymousBinder()) {
            cancelSignPopup = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (cancelSignPopup != null) {
                cancelSignPopup.showAtLocation((View) mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                    getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                    R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                        @Override
                        public void onConfirmed() {
                            presenter.resetSignedElements();
                            onPageCloseClick(null);
                            onEditMode(false);
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
        }
    }

    /**
     * The network is checked again when Submit is pressed, because time may pass while the dialog
     * is open. Submission goes to the page's file, or to the file itself.
     */
    private void showSubmitSignConfirm() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_save_and_submit),
                R.string.Submit, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        if (!AndroidUtils.checkNetwork(ApplicationDelegate.getContext())) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidUtils.checkNetwork(ApplicationDelegate.getContext());
                                }
                            });
                        } else {
                            if (presenter != null) {
                                EntityBase fileOrPage = getPrimaryFragment().getPage();
                                if (fileOrPage instanceof BinderPage) {
                                    presenter.onSignConfirm(((BinderPage) fileOrPage).getFile());
                                } else if (fileOrPage instanceof BinderFile) {
                                    presenter.onSignConfirm(((BinderFile) fileOrPage));
                                }

                            }
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    /**
     * A selected field is committed before the submit confirmation appears.
     */
    @Override
    public void onSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    hideProgress();
                    showSubmitSignConfirm();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "doneSelectedElement - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            showSubmitSignConfirm();
        }

    }

    @Override
    public void doneSign() {
        getPrimaryFragment().doneSign();
        onEditMode(false);
    }

    /**
     * The current field is finished before the pager moves, so edits are not left on the previous
     * page.
     */
    @Override
    public void onPrevPage() {
        if (mPager.getCurrentItem() > 0) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            Log.w(TAG, "onPrevPage: No prev page available");
        }
    }

    @Override
    public void onNextPage() {
        if (mPager.getCurrentItem() < mPagerAdapter.getCount() - 1) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            Log.e(TAG, "onNextPage: No next page available");
        }
    }

    /**
     * On another page, the pager jumps first, and the zoom reset and selection are posted so they
     * reach the new primary fragment.
     */
    private void selectSignElement(final BinderSignatureElement element) {
        BinderPage page = presenter.getPageByElement(element);
        if (!page.equals(getCurrentPage())) {
            getPrimaryFragment().doneSelectedElement();
            mPager.jumpTo(page);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    getPrimaryFragment().resetSuppMatrix();
                    getPrimaryFragment().selectElementById(element.getId());
                }
            });
        } else {
            getPrimaryFragment().doneSelectedElement();
            getPrimaryFragment().selectElementById(element.getId());
        }
    }

    @Override
    public void onPrevSign() {
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            String currentElementId = fragment.getCurrentElementId();
            BinderSignatureElement element = presenter.getPrevSignElement(currentElementId);
            if (element == null) {
                return;
            }
            selectSignElement(element);
        }
    }

    /**
     * The button label decides: "Finish", as set by updateUIForSign, submits, and anything else
     * moves to the next field.
     */
    @Override
    public void onNextSign() {
        String buttonName = actionPanel.getNextSignButtonText();
        if (getString(R.string.Finish).equals(buttonName)) {
            onSignConfirm();
        } else {
            PageFragment fragment = getPrimaryFragment();
            if (fragment != null) {
                String currentElementId = fragment.getCurrentElementId();
                BinderSignatureElement element = presenter.getNextSignElement(currentElementId);
                if (element == null) {
                    return;
                }
                selectSignElement(element);
            }
        }
    }

    /**
     * Outside a sign flow the page's file is used, and inside one its signature file with the sign
     * flag set. The page group opens only for a file with more than one page.
     */
    @Override
    public void onPageGroupOpen() {
        if (!isPaginationEnabled()) {
            Log.w(TAG, "onPageGroupOpen: pagination disabled");
            return;
        }
        EntityBase entity = getCurrentPage();
        BinderFile file = null;
        Bundle args = null;
        BinderFileVO vo = new BinderFileVO();
        if (entity instanceof BinderPage) {
            args = new Bundle();
            if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
                file = ((BinderPage) entity).getFile();
                vo.setSignFile(false);
            } else {
                file = ((BinderPage) entity).getSignatureFile();
                vo.setSignFile(true);
            }
            vo.setItemId(file.getId());
            vo.setObjectId(file.getObjectId());
            args.putParcelable("vo", Parcels.wrap(vo));
        } else {
            if (entity instanceof BinderFile) {
                file = (BinderFile) entity;
                args = new Bundle();
                vo.setItemId(entity.getId());
                vo.setObjectId(entity.getObjectId());
                args.putParcelable("vo", Parcels.wrap(vo));
            }
        }

        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(mBinder);
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        if (args != null && file != null && file.getPageCount() > 1)
            UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, PageGroupFragment.class, args);
    }

    /**
     * Only pages can paginate, and type 1 pages cannot.
     */
    @Override
    public boolean isPaginationEnabled() {
        EntityBase entity = getCurrentPage();
        if (entity instanceof BinderPage) {
            return ((BinderPage) entity).getType() != 1;
        }

        return false;
    }

    public void confirmAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), getString(R.string.Do_you_want_to_confirm),
                getString(R.string.You_will_not_be_able_to_make_changes_later),
                R.string.Confirm, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        doneAssignFieldsConfirmed();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    /**
     * The fragment commits its fields before the presenter finishes assignment, and edit mode ends
     * last.
     */
    @Override
    public void doneAssignFieldsConfirmed() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        getPrimaryFragment().doneAssignFields();
        presenter.doneAssignField();
        onEditMode(false);
    }

    /**
     * Shows the assignee's display name, or the assignee's email when the name is empty.
     */
    @Override
    public void updateSigner() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w(TAG, "updateSigner: activity destoryed!");
                    return;
                }

                String tmp = UserNameUtil.getDisplayName(AnnotationDataMgr.getInstance().getAssignee());
                String signeeName = (TextUtils.isEmpty(tmp) ? AnnotationDataMgr.getInstance().getAssigneeEmail() : tmp);
                Log.i(TAG, "signeeName==" + signeeName);
                actionPanel.setSignTitle(signeeName);
                updatePaginationUi();
                getPrimaryFragment().invalidateSvgLayer();
            }
        });
    }

    /**
     * In stage 2 the next-field button text changes together with the right button.
     */
    @Override
    public void showActionBarRightButton(boolean show) {
        actionPanel.showActionBarRightButton(show);
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            updateUIForSign(show);
        }
    }

    /**
     * Anonymous binders broadcast ACTION_DECLINE_SIGN locally before the screen closes.
     */
    @Override
    public void closeView() {
        if (mBinder.isAnonymousBinder()) {
            Intent intent = new Intent(SdkIntent.ACTION_DECLINE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        onPageCloseClick(null);
    }

    /**
     * The next-field button reads Finish once this user's signing is done, and Next before.
     */
    @Override
    public void updateUIForSign(boolean isMySignDone) {
        Log.i(TAG, "updateUIForSign() called with: isMySignDone = {}", isMySignDone);

        actionPanel.showActionBarRightButton(isMySignDone);
        actionPanel.setNextSignButtonText(isMySignDone ? R.string.Finish : R.string.Next);
    }

    /**
     * Editing is ended without saving. Anonymous binders broadcast completion and close; others
     * open the sign-file view and re-attach the adapter after a post.
     */
    @Override
    public void navigateToViewSignFileAfterAssignField(SignatureFile file) {
        hideSelectContextMenu();

        PageFragment fragment = getPrimaryFragment();
        if (fragment == null) {
            Log.w(TAG, "navigateToViewSignFileAfterAssignField: cannot get primary fragment!");
        } else {
            fragment.doneEdit(false);
        }
        if (mBinder.isAnonymousBinder()) {
            Intent intent = new Intent(SdkIntent.ACTION_COMPLETE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            onPageCloseClick(null);
        } else {
            Navigator.navigateToViewSignAtFile(getContext(), mBinder, file, false);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPager.setAdapter(mPagerAdapter);
                }
            });
        }
    }

    /**
     * Names the creator when known, otherwise falls back to the generic deleted-file dialog.
     */
    @Override
    public void showFileWasDeletedError(SignatureFile file) {
        if (!TextUtils.isEmpty(creatorName)) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK,
                    new MXAlertDialog.OnAlertDialogListener() {
                        @Override
                        public void onCancelled() {
                            closeView();
                        }
                    });
        } else {
            showFileDeleteDialog();
        }
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isAllElementSigned(String elementId) {
        return presenter.isAllElementSigned(elementId);
    }

    /**
     * A position of -1 means the page is not in the adapter, and nothing happens.
     */
    @Override
    public void jumpToPage(BinderPage page) {
        if (mPagerAdapter != null) {
            int position = mPagerAdapter.getPagePosition(page);
            if (position != -1 && mPager != null) {
                mPager.setCurrentItem(position);
            }
        }
    }

    /**
     * A page shows its file's name and a file its own name; anything else clears the title to an
     * empty string.
     */
    private void updatePageTitle(EntityBase base) {
        String pageTitle = null;
        if (base instanceof BinderPage) {
            BinderFile file = ((BinderPage) base).getFile();
            if (file != null) {
                pageTitle = file.getName();
            }
        } else if (base instanceof BinderFile) {
            pageTitle = ((BinderFile) base).getName();
        }
        if (actionPanel != null) {
            if (!TextUtils.isEmpty(pageTitle)) {
                actionPanel.setPageTitle(pageTitle);
            } else {
                actionPanel.setPageTitle("");
            }
        }
    }

    private void setIdleHandlerEnabled(boolean enable) {
        if (null != actionPanel) {
            actionPanel.enableIdleHandler(enable);
        }
    }

    /**
     * Consumes "autoEnableComment" once by removing it from the arguments, so later page changes
     * do not reopen comments. The opened page must be the current one, and no opened page means
     * the current sign file is used.
     */
    private void openFlow() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("autoEnableComment")) {
            boolean autoEnableComment = arguments.getBoolean("autoEnableComment", false);
            arguments.remove("autoEnableComment");
            EntityBase openedPage = getOpenedPage();
            EntityBase currentPage = getCurrentPage();
            Log.i(TAG, "openFlow: openedPage={}", openedPage);
            if (autoEnableComment) {
                if (openedPage != null && openedPage.equals(currentPage)) {
                    presenter.preNavigateToFlow(openedPage, arguments, true);
                    return;
                }
                if (openedPage == null) {
                    presenter.preNavigateToFlow(presenter.getCurrentSignFile(), arguments, true);
                    return;
                }
                Log.e(TAG, "openFlow: the opened page is not current page!");
            }
        }
    }

    private void onSignFileMoreAction(int actionId) {
        switch (actionId) {
            case -10:
                openFileInfo();
                break;
            case 0:
                shareEntity((EntityBase) presenter.getCurrentSignFile());
                break;
            case 4:
                showDeleteFileDialog(presenter.getCurrentSignFile());
                break;
            case 5:
                showRenameDialog(presenter.getCurrentSignFile());
                break;
            case 11:
                downloadCurrentFile();
                break;
            case 12: {
                BinderFileVO vo = new BinderFileVO();
                vo.copyFrom(presenter.getCurrentSignFile());
                vo.setSignFile(true);
                // Copies the fragment's own arguments as the base before adding the file and
                // binder VOs.
                Bundle args = new Bundle(getArguments());
                args.putParcelable("BinderFileVO", Parcels.wrap(vo));
                UserBinderVO userBinderVO = new UserBinderVO();
                userBinderVO.copyFrom(mBinder.getUserBinder());
                args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                        SignStatusFragment.class, args);
            }
            break;
        }
    }

    /**
     * Called with the menu item id from the popup and with the value the ActionSheet reports for
     * the sheet; the cases are the ids added in onPageMoreClick.
     */
    protected void onMoreAction(int index) {
        switch (index) {
            case -10:
                openFileInfo();
                break;
            case 0:
                shareEntity(getCurrentPage());
                break;
            // Copies the current page's file. With cross-binder copy allowed it opens the binder
            // picker; otherwise the folder picker within this binder.
            case 1: {
                EntityBase page = getCurrentPage();
                BinderFile file = null;
                if (page instanceof BinderPage) {
                    file = ((BinderPage) page).getFile();
                } else if (page instanceof BinderFile) {
                    file = (BinderFile) page;
                }
                if (file != null) {
                    Bundle args = new Bundle();
                    args.putString("sourceBoardId", mBinder.getObjectId());
                    args.putBoolean("only_show_folders", true);
                    args.putString("action_type", "action_copy");
                    args.putInt("action_id", 124);
                    args.putInt("action_module", 0);
                    BinderFileVO vo = new BinderFileVO();
                    vo.setItemId(file.getId());
                    vo.setObjectId(file.getObjectId());
                    args.putParcelable("entity", Parcels.wrap(vo));
                    if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
                        break;
                    }
                    UserBinderVO userBinderVO = new UserBinderVO();
                    userBinderVO.copyFrom(mBinder.getUserBinder());
                    args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
                    args.putBoolean("arg_jump_to_select_folder_fragment", true);
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                            SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
                }
            }
            break;
            case 2: {
                EntityBase page = getCurrentPage();
                if (page instanceof BinderPage) {
                    if (presenter != null) {
                        presenter.rotatePage((BinderPage) page);
                    }
                }
            }
            break;
            case 3: {
                EntityBase page = getCurrentPage();
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(page);
                PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
            }
            break;
            case 4:
                showDeleteFileDialog(getCurrentPage());
                break;
            case 5:
                showRenameDialog(getCurrentPage());
                break;
            case 8: {
                PageFragment fragment = getPrimaryFragment();
                if (fragment != null) {
                    fragment.showOriginalImage();
                }
            }
            break;
            case 9: {
                EntityBase page = getCurrentPage();
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setTitle(R.string.Add_a_To_Do_item);
                builder.setView(this);
                builder.setPositiveButton(R.string.Done, this);
                // Done starts disabled; getView's text watcher enables it once text is typed.
                builder.setPositiveEnable(false);
                builder.setNegativeButton(android.R.string.cancel, this);
                Bundle bundle = new Bundle();
                if (page instanceof BinderPage) {
                    BinderPageVO vo = new BinderPageVO();
                    vo.setItemId(page.getId());
                    vo.setObjectId(page.getObjectId());
                    bundle.putParcelable("entity", Parcels.wrap(vo));
                } else if (page instanceof BinderFile) {
                    BinderFileVO vo = new BinderFileVO();
                    vo.setItemId(page.getId());
                    vo.setObjectId(page.getObjectId());
                    bundle.putParcelable("entity", Parcels.wrap(vo));
                }
                builder.setExtras(bundle);
                super.showDialog(builder.create(), "add_to_do_dlg");
            }
            break;
            // The copy-address item is only added for pages with an address, so the cast applies
            // to pages.
            case 10:
                BinderPageUtil.onCopyAddress((BinderPage) getCurrentPage());
                break;
            case 11:
                downloadCurrentFile();
                break;
        }
    }

    /**
     * In stage 3 the sign file is described, otherwise the current entity, with pages mapped to
     * their file. The sign flag depends on whether the entity itself is a SignatureFile.
     */
    final void openFileInfo() {
        EntityBase fileOrPage = null;
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            fileOrPage = presenter.getCurrentSignFile();
        } else {
            fileOrPage = getCurrentPage();
        }

        if (fileOrPage != null) {
            Bundle args = new Bundle();
            BinderFile file = null;
            if (fileOrPage instanceof BinderFile) {
                file = (BinderFile) fileOrPage;
            } else if (fileOrPage instanceof BinderPage) {
                file = ((BinderPage) fileOrPage).getFile();
            }
            if (file != null) {
                BinderFileVO vo = new BinderFileVO();
                vo.setSignFile(fileOrPage instanceof SignatureFile);
                vo.copyFrom(file);
                args.putParcelable("vo", Parcels.wrap(vo));

                UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, FileInfoFragment.class, args);
            }
        } else {
            Log.w(TAG, "openCurrentFileInfo: invalid file!");
        }
    }

    /**
     * A page inside a file shares the whole file; only a page without a file is shared alone.
     */
    private void shareEntity(EntityBase entity) {
        if (presenter != null) {
            if (entity instanceof BinderPage) {
                if (((BinderPage) entity).getFile() == null) {
                    presenter.sharePage((BinderPage) entity);
                } else {
                    presenter.shareFile(((BinderPage) entity).getFile());
                }
            } else if (entity instanceof BinderFile) {
                presenter.shareFile((BinderFile) entity);
            }
        }
    }

    /**
     * Without storage permission, the permission is requested (code 119) and the call is retried
     * from the result. Pages and files go through different DownloadUtils helpers, and both hand
     * the resulting URL request to the presenter.
     */
    final void downloadCurrentFile() {

        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Request write external permission
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 119);
            return;
        }

        // download current page
        EntityBase page = getCurrentPage();

        // In stage 3 the download targets the sign file instead of the visible page.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            page = presenter.getCurrentSignFile();
        }

        if (null != page && page instanceof BinderPage) {
            DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) presenter, (BinderPage) page, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String documentName, BinderResource resource) {
                    if (null != presenter) {
                        presenter.requestDownloadUrl(documentName, resource);
                    }
                }

                @Override
                public void onDownloadPages(String documentName, List<BinderPage> pages, boolean isSrcFile) {
                    if (null != presenter) {
                        presenter.requestDownloadUrl(documentName, pages, isSrcFile);
                    }
                }
            });
        }
        // download current file
        if (null != page && page instanceof BinderFile) {
            DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, (BinderFile) page, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String documentName, BinderResource resource) {
                    if (null != presenter) {
                        presenter.requestDownloadUrl(documentName, resource);
                    }
                }

                @Override
                public void onDownloadPages(String documentName, List<BinderPage> pages, boolean isSrcFile) {
                    if (null != presenter) {
                        presenter.requestDownloadUrl(documentName, pages, isSrcFile);
                    }
                }
            });
        }
    }

    /**
     * A page inside a file renames the file, marked as a sign file when it is one. A standalone
     * page renames the page.
     */
    private void showRenameDialog(EntityBase page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel);
        Bundle bundle = new Bundle();
        BinderFile file = null;
        if (page instanceof BinderPage) {
            file = ((BinderPage) page).getFile();
        } else if (page instanceof BinderFile) {
            file = (BinderFile) page;
        }
        if (null != file) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(file.getId());
            vo.setObjectId(file.getObjectId());
            vo.setSignFile(file instanceof SignatureFile);
            bundle.putParcelable("entity", Parcels.wrap(vo));
        } else {
            BinderPageVO vo = new BinderPageVO();
            vo.setItemId(page.getId());
            vo.setObjectId(page.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(vo));
        }

        // The default text drops the file extension. Without a name, the 1-based position is used:
        // pager position 2 gives "Page" with 3.
        String defText = BinderPageUtil.getPageName(page);
        if (!TextUtils.isEmpty(defText)) {
            defText = CoreFileUtil.getFileNameNoExtend(defText);
            bundle.putString("defaultText", defText);
        } else {
            // without a page name, fall back to the "page x" style name
            int index = super.getPagePosition(page);
            if (index != -1) {
                bundle.putString("defaultText", ApplicationDelegate.getString(R.string.Page, (index + 1)));
            }
        }
        builder.setExtras(bundle);

        builder.setView(this);
        builder.setTitle(R.string.Rename_File);
        super.showDialog(builder.create(), "rename_dlg");
    }

    /**
     * The sign-file wording is chosen by the type of the entity passed in. Only file-backed
     * entities get "entity" extras.
     */
    final void showDeleteFileDialog(EntityBase page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Dlg_title_delete_file);
        if (page instanceof SignatureFile) {
            builder.setMessage(R.string.Msg_delete_sign_file);
        } else {
            builder.setMessage(R.string.Msg_delete_file);
        }
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);

        BinderFile file = null;
        if (page instanceof BinderPage) {
            file = ((BinderPage) page).getFile();
        } else if (page instanceof BinderFile) {
            file = (BinderFile) page;
        }
        if (file != null) {
            Bundle bundle = new Bundle();
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(file.getId());
            vo.setObjectId(file.getObjectId());
            vo.setSignFile(file instanceof SignatureFile);
            bundle.putParcelable("entity", Parcels.wrap(vo));
            builder.setExtras(bundle);
        }

        super.showDialog(builder.create(), "delete_file_dlg");
    }

    @Override
    public void setCommentCount(int count) {
        if (actionPanel != null) {
            actionPanel.setCommentsCount(count);
        }
    }

    @Override
    public void openPdf(BinderFile file, String pdfPath, String pdfPwd) {
        Bundle arguments = new Bundle();
        arguments.putString("PDFPath", pdfPath);
        arguments.putString("PDFPwd", pdfPwd);

        if (null != file) {
            arguments.putString("PDFName", file.getName());
        }

        Intent intent = new Intent(getContext(), MXStackActivity.class);
        intent.putExtra("force_fullscreen", true);
        intent.putExtra("primary_fragment_clazz", PdfViewFragment.class.getName());
        intent.putExtra("primary_fragment_args", arguments);
        // NEW_TASK is added because the launch uses a plain Context rather than starting for a
        // result.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Start: missing audio permission requests code 104 and stops; otherwise a clip client is
     * chosen, local mode is turned on, and recording starts on the pager. Stop: the panel,
     * progress, local mode and cameras are updated before stopRecording, which later reports
     * through onRecordStopped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void doRecord(boolean isStart) {
        if (!clipSupported) {
            Log.w(TAG, "doRecord: clip disabled for 4.x!");
            return;
        }

        if (isStart) {
            boolean showToRequest = AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
            if (showToRequest) {
                Log.i(TAG, "Request <RECORD_AUDIO> permission");
                super.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
            } else {
                if (clipSupported) {
                    // The full-screen client records the screen at the display density, using the
                    // RecordService that holds the MediaProjection from request 129. The other
                    // client records the given view.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {

                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        clipClient = new VideoClipClientImpl(getContext(), metrics.densityDpi);
                        ((VideoClipClientImpl) clipClient).setRecordService(recordService);

                    } else {
                        clipClient = new BelrazoClipClientImplForL(getContext());
                    }
                }

                // The listener is set before recording starts so the start callback is not missed.
                // The current camera view is handed over after start.
                clipClient.setOnRecordListener(PagerFragmentImpl.this);
                if (presenter != null) {
                    presenter.setLocalMode(true);
                }
                clipClient.setRecordedView(mPager);

                String savePath = createRecordFilePath();
                clipClient.startRecording(savePath);
                clipClient.setCameraView(cameraView);
            }
        } else {
            if (null != actionPanel) {
                actionPanel.onRecStopped();
            }
            showProgress();
            if (presenter != null) {
                presenter.setLocalMode(false);
            }

            if (clipSupported) {
                stopFloatingCamera();
                stopFullScreenCamera(false);
            }
            clipClient.stopRecording();
        }
    }

    /**
     * A unique file under the app data folder's record directory, named with the current
     * milliseconds. The empty file is created up front and the absolute path returned.
     */
    private static String createRecordFilePath() {
        String path = "record/note" + System.currentTimeMillis() + ".mp4";
        File file = new File(ApplicationDelegate.getInstance().getAppDataFolder(), path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    protected boolean isRecordingStarted() {
        BelrazoClipClient client = clipClient;
        return client != null && client.isRecordingStarted();
    }

    @Override
    public void updateViewsAfterRoleChange() {
        checkButtons(getCurrentPage());
        updatePositionCommentState();
        if (actionPanel != null) {
            actionPanel.showActionBarRightButton(true, isWritable());
        }
    }

    /**
     * A null page disables everything. A sign file in stage 3 keeps only comments, subject to flag
     * and privilege. A converting file disables comments and bookmark. Annotation needs a
     * privilege. The record button follows write access unless recording or hidden, then goes off
     * for pages without clip support.
     */
    protected void checkButtons(EntityBase page) {
        if (null == actionPanel) {
            return;
        }

        BinderMemberPrivileges privileges = null;
        if (presenter != null) {
            privileges = presenter.getBinderMemberPrivileges();
        }

        if (page == null) {
            actionPanel.showPageAnnotationButtonEnabled(false, false);
            actionPanel.showPageCommentsButtonEnabled(false);
            actionPanel.showPageRecButtonEnabled(false);
            actionPanel.showBookmarkButton(false);
            return;
        }

        if (presenter != null) {
            presenter.checkBookmarkFlag(getCommentTargetPage());
        }

        // Sign handling applies both to a SignatureFile and to any page while the presenter has a
        // current sign file.
        if ((page instanceof SignatureFile) || presenter.getCurrentSignFile() != null) {
            actionPanel.showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
            if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                actionPanel.showPageAnnotationButtonEnabled(false, false);
                if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file)) {
                    actionPanel.showPageCommentsButtonEnabled(privileges == null ? false : privileges.canCommentFile());
                } else {
                    actionPanel.showPageCommentsButtonEnabled(false);
                }
                actionPanel.showPageRecButtonEnabled(false);
                actionPanel.showSignBtnEnabled(false);
                actionPanel.showCropButton(false);
                return;
            }
        } else {
            actionPanel.showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                actionPanel.showSignBtnEnabled(isSignAvailable());
            }
        }

        if (page instanceof BinderFile && ((BinderFile) page).isResourceConverting()) {
            actionPanel.showPageCommentsButtonEnabled(false);
            actionPanel.showBookmarkButton(false);
        } else {
            actionPanel.showPageCommentsButtonEnabled(true);
        }

        boolean isAnnotationEnable = false, isLaserEnable = false, isCropEnable = false;
        if (page instanceof BinderPage) {
            if (privileges != null) {
                isAnnotationEnable = BinderPageUtil.isAnnotationAvailable((BinderPage) page) && privileges.canAnnotate();
            }
            isLaserEnable = BinderPageUtil.isLaserAvailable((BinderPage) page);
            isCropEnable = BinderPageUtil.isCropAvailable((BinderPage) page);
        }

        actionPanel.showPageAnnotationButtonEnabled(isAnnotationEnable, isLaserEnable);
        actionPanel.showCropButton(isCropEnable);

        // -- enable record
        if (!actionPanel.isRecStarted()) {
            if (!MXUICustomizer.isClipForceInvisible()) {
                actionPanel.showPageRecButtonEnabled(hasWritePermission());
            }
        }
        // Leaving annotation mode is forced when the new page cannot be annotated.
        if (page instanceof BinderPage && !BinderPageUtil.isAnnotationAvailable((BinderPage) page) && isEditingMode()) {
            actionPanel.stopAnnotation();
        }

        if (page instanceof BinderPage) {
            // -- if not supported clip
            if (!presenter.isClipSupported((BinderPage) page)) {
                actionPanel.showPageRecButtonEnabled(false);
            }
        } else
        if (page instanceof BinderFile) {
            if (!presenter.isClipSupported(((BinderFile) page).getFirstPage())) {
                actionPanel.showPageRecButtonEnabled(false);
            }

            // Files shown without a page preview lose comments unless the flag allows them.
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file)) {
                actionPanel.showPageCommentsButtonEnabled(false);
                Log.w(TAG, "checkButtons: <enable_comment_on_non_preview_file> flag is disabled!");
            }
        }
    }

    /**
     * Returns true when called with currFgSet or while the annotation bar is shown. Without a
     * primary fragment yet, a posted retry starts editing on the adapter's primary item and calls
     * again with currFgSet true.
     */
    public boolean switchToAnnotationTray(boolean currFgSet) {
        if (null == actionPanel) {
            return false;
        }
        if (currFgSet || actionPanel.isAnnotationBarShown()) {
            PageFragment currentFragment = getPrimaryFragment();
            if (currentFragment != null) {
                actionPanel.selectLastActiveTool();
                actionPanel.switchToAnnotationTray();
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
                            ((PageFragment) mPagerAdapter.getPrimaryItem()).startEdit();
                            switchToAnnotationTray(true);
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        actionPanel.setUndoEnabled(enabled);
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        actionPanel.setRedoEnabled(enabled);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle type) {
        actionPanel.setShapeDrawTool(type);
    }

    @Override
    public void showActionPanel() {
        actionPanel.showActionPanel();
    }

    @Override
    public void hideActionPanel() {
        actionPanel.hideActionPanel();
    }

    @Override
    public void addSignField(int type) {
        getPrimaryFragment().addSignField(type);
    }

    final void openSignerList() {
        getPrimaryFragment().doneSelectedElement();
        Bundle args = new Bundle();
        args.putString("binder_id", mBinder.getObjectId());
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            BinderFileVO vo = new BinderFileVO();
            vo.setObjectId(presenter.getCurrentSignFile().getObjectId());
            vo.setItemId(presenter.getCurrentSignFile().getId());
            args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ChooseSignerListFragment.class.getName(),
                args);
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String documentName) {
        final Uri uri = Uri.parse(url.toString());
        DownloadUtils.download(getActivity(), uri, documentName);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void sharePage(EntityBase page) {
        shareEntity(page);
    }

    /**
     * The panel is hidden while the menu is up. The popup path shows it again before opening,
     * because the popup is anchored to the panel's sign button. 112 selects signers and 113 signs
     * now.
     */
    @Override
    public void showSignOptionMenu() {
        actionPanel.hideActionPanel();
        boolean showActionSheet = false;
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            showActionSheet = Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet);
        }
        if (showActionSheet) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    onSignMenuAction(index);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }
            });
            List<ActionItem> actions = new ArrayList<>();
            actions.add(new ActionItem(112, R.string.Select_Signer));
            actions.add(new ActionItem(113, R.string.Sign_Now));
            builder.setActionItems(actions);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu pm = new PopupMenu(getContext(), actionPanel.getSignButton());
            pm.getMenu().add(0, 112, 0, R.string.Select_Signer);
            pm.getMenu().add(0, 113, 0, R.string.Sign_Now);
            pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onSignMenuAction(item.getItemId());
                    return false;
                }
            });
            actionPanel.showActionPanel();
            pm.show();
        }
    }

    /**
     * Offline taps do nothing. Sign Now creates a sign file from the current page with the current
     * user as signer.
     */
    void onSignMenuAction(int actionId) {
        if (AndroidUtils.checkNetwork(getContext())) {
            if (actionId == 112) {
                openSignerList();
                return;
            }
            if (actionId == 113) {
                presenter.createSignFile(getCurrentPage(), true,
                        MyProfileInteractorImpl.getInstance().getCurrentUser());
            }
        }
    }

    /**
     * Layout, edit mode and sign resources are set before initSign so they are ready when its
     * callback opens the sign view.
     */
    @Override
    public void startSignNow(final SignatureFile signatureFile) {
        Log.i(TAG, "startSignNow() called with: doc = {}", signatureFile);
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        setPagerTopMargin();
        onEditMode(true);

        initSignResources();

        // signing now: the signer adds and fills their own fields (sign stage 4)
        presenter.initSign(signatureFile, new SignNowCallback(this, signatureFile));
    }

    @Override
    public void startAssignFields(final SignatureFile file) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        setPagerTopMargin();
        onEditMode(true);

        initSignResources();

        // Loads the sign file's pages before the assign-fields runnable is posted.
        prepareSignFile(file);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // the page takes fields (sign stage 1); a tap on the signer's name opens the signer list
                new AssignFieldsRunnable(PagerFragmentImpl.this).run();
            }
        });
    }

    /**
     * Records the creator's name for later alerts and reloads the pager with the file's pages.
     */
    void prepareSignFile(SignatureFile file) {
        creatorName = UserNameUtil.getActorFullName(file.getCreator());
        if (presenter != null) {
            presenter.reloadPages(file);
        }
    }

    public void startContinuePrepSign(SignatureFile file) {
        prepareSignFile(file);
        startAssignFields(file);
    }

    /**
     * Stage 3 is set first, because checkButtons, updatePaginationUi and the panel calls below all
     * read it.
     */
    public void startViewSignFile(final SignatureFile file) {
        AnnotationDataMgr.getInstance().setSignStage(3);
        setPagerTopMargin();
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousSign(true);
        }
        initSignResources();
        prepareSignFile(file);
        actionPanel.showSignPanel(true);
        actionPanel.showActionBarRightButton(false);
        updatePaginationUi();
        actionPanel.setTitle(file.getName());

        // Anonymous viewers get no action panel; others get the idle handler and file-specific
        // buttons.
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            actionPanel.hideActionPanel();
        } else {
            setIdleHandlerEnabled(true);
            // show the sign file actions button
            checkButtons(file);
        }

        updateSignActionButtons(file);
    }

    /**
     * Anonymous: a finished signer gets the right button, and statuses 30, 40, 0 and 20 show the
     * image button. Others: being current signee at status 20 shows the sign button, enabled by
     * privilege. Statuses 30, 40 and 0, or 20 with another signee, show the image button; anything
     * else hides it.
     */
    private void updateSignActionButtons(SignatureFile file) {
        if (mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());
            if (isMySignDone()) {
                actionPanel.showActionBarRightButton(true, true);
            } else if (file.getSignStatus() == 30 || file.getSignStatus() == 40 ||
                    file.getSignStatus() == 0 || file.getSignStatus() == 20) {
                actionPanel.showActionBarRightImageButton(true);
            }
        } else {
            if (file.getCurrentSignee() != null && file.getCurrentSignee().getActor().isMyself() && file.getSignStatus() == 20) {
                BinderMemberPrivileges privileges = presenter.getBinderMemberPrivileges();
                actionPanel.showActionBarRightButton(true, privileges == null ? false : privileges.canSignFile());
            } else if (file.getSignStatus() == 30 || file.getSignStatus() == 40 || file.getSignStatus() == 0) {
                actionPanel.showActionBarRightImageButton(true);
            } else if (file.getSignStatus() == 20) {
                if (file.getCurrentSignee() != null && !file.getCurrentSignee().getActor().isMyself())
                    actionPanel.showActionBarRightImageButton(true);
                else {
                    actionPanel.showActionBarRightImageButton(false);
                }
            } else {
                actionPanel.showActionBarRightImageButton(false);
            }
        }
    }

    /**
     * Sign views keep the pager below a bar of action_bar_height.
     */
    private void setPagerTopMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPager.getLayoutParams();
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.action_bar_height);
    }

    @Override
    public void showPagesForSign(List<? extends EntityBase> pages) {
        // Auto reload is turned off so the adapter keeps the sign pages it was given.
        mPager.disableAutoReload();
        mPagerAdapter.reload(new ArrayList<EntityBase>(pages));

        // notifyPageSelected(0) runs page-selection work even when the pager was already on
        // position 0.
        setCurrentItem(0);
        notifyPageSelected(0);
    }

    /**
     * Puts localized labels, a 12-point label size and screen density into the singleton. Checkbox
     * images are written to the temp folder only when absent, and their paths stored. The per-sign
     * status is reset last.
     */
    private void initSignResources() {
        AnnotationDataMgr.getInstance().setLabelSignature(getContext().getString(R.string.Signature));
        AnnotationDataMgr.getInstance().setLabelInitials(getContext().getString(R.string.Initials));
        AnnotationDataMgr.getInstance().setLabelDate(getContext().getString(R.string.Date));
        AnnotationDataMgr.getInstance().setLabelText(getContext().getString(R.string.Text));

        float density = getContext().getResources().getDisplayMetrics().density;
        float labelFontSize = 12;
        AnnotationDataMgr.getInstance().setLabelFontSize(labelFontSize);
        AnnotationDataMgr.getInstance().setDensity(density);

        // copy the check box images to the temp folder
        String pathCheckOff = ApplicationDelegate.getTempFolder() + "/signature_checkbox_empty.png";
        String pathCheckOn = ApplicationDelegate.getTempFolder() + "/signature_checkbox_checked.png";
        final File signatureCheckBoxEmpty = new File(pathCheckOff);
        final File signatureCheckBoxChecked = new File(pathCheckOn);

        if (!signatureCheckBoxEmpty.isFile() || !signatureCheckBoxEmpty.exists()) {
            Bitmap empty = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_empty);
            AndroidUtils.saveBitmapToPng(empty, signatureCheckBoxEmpty);
        }

        if (!signatureCheckBoxChecked.isFile() || !signatureCheckBoxChecked.exists()) {
            Bitmap checked = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_checked);
            AndroidUtils.saveBitmapToPng(checked, signatureCheckBoxChecked);
        }

        AnnotationDataMgr.getInstance().setCheckEmptyPath(pathCheckOff);
        AnnotationDataMgr.getInstance().setCheckCheckedPath(pathCheckOn);
        AnnotationDataMgr.getInstance().resetSignStatus();
    }

    public void startMySign(final SignatureFile file) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        setPagerTopMargin();
        onEditMode(true);

        initSignResources();

        presenter.initSign(file, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                Log.i(TAG, "startMySign: success");
                if (getActivity() == null) {
                    return;
                }

                // The pages are reloaded only after initSign succeeds, then the sign view opens.
                prepareSignFile(file);
                showSign(file);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "startMySign: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public void startMySign(final BinderPage page) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        setPagerTopMargin();
        onEditMode(true);

        initSignResources();

        presenter.initSign(page.getSignatureFile(), new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                Log.i(TAG, "startMySign: success");
                if (getActivity() == null) {
                    return;
                }

                prepareSignFile(page.getSignatureFile());
                // After reloading, the pager jumps to the page the sign started from.
                mPager.jumpTo(page);
                showSign(page.getSignatureFile());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "startMySign: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void showSign(final SignatureFile file) {
        creatorName = UserNameUtil.getActorFullName(file.getCreator());
        // Without a current signee, nothing is shown and only an error is logged.
        if (file.getCurrentSignee() != null) {
            AnnotationDataMgr.getInstance().setCurrentSignee(file.getCurrentSignee().getActor());
            // the page signs (sign stage 2, its fields take taps), the panel shows, the signer's first field is selected
            uiHandler.post(new ShowSignRunnable(this, file));
        } else {
            Log.e(TAG, "showSign: no signee!");
        }
    }

    /**
     * Static because it touches only singleton state. Also used on close and destroy.
     */
    private static void resetSignState() {
        if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
            AnnotationDataMgr.getInstance().setSignStage(0);
        }
        AnnotationDataMgr.getInstance().setCurrentSignee(null);
        AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(null);
        AnnotationDataMgr.getInstance().setMySignaturePath(null);
        AnnotationDataMgr.getInstance().setMyInitialPath(null);
        AnnotationDataMgr.getInstance().setAnonymousSign(false);
    }

    @Override
    public String getSignaturePath() {
        return presenter.getMySignature();
    }

    @Override
    public String getInitialsPath() {
        return presenter.getMyInitials();
    }

    /**
     * Maximizing swaps the floating camera for the full-screen one with the same facing;
     * minimizing does the reverse.
     */
    @Override
    public void onFloatingWindowMaximized(View view, int facing) {
        stopFloatingCamera();
        startFullScreenCamera(facing);
    }

    @Override
    public void onCameraMinimized(View view, int facing) {
        Log.i(TAG, "onCameraMinimized: facing={}", facing);
        stopFullScreenCamera(true);
        startFloatingCamera(facing);
    }

    /**
     * In stage 0, a page inside a file counts within that file. For example, the third page of a
     * 5-page file gives position 2, label 3 of 5, and buttons (2, 5). Inside sign stages the count
     * covers the whole pager.
     */
    final void updatePaginationUi() {
        int position = mPager.getCurrentItem();
        int count = mPagerAdapter.getCount();
        int signStage = AnnotationDataMgr.getInstance().getSignStage();
        if (signStage == 0) {
            EntityBase page = mPagerAdapter.getPage(position);
            if (page instanceof BinderPage) {
                BinderFile file = ((BinderPage) page).getFile();
                if (file != null && file.getPageCount() > 0) { // support paging
                    position = file.getPages().indexOf(page);
                    count = file.getPageCount();
                }
                actionPanel.showPaginationView(true);
            } else { // hide the pagination UI
                actionPanel.showPaginationView(false);
            }
        }
        actionPanel.updatePaginationBar(getString(R.string.page_index_of_page_number, position + 1, count), count != 1);
        actionPanel.updatePaginationButtons(position, count);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startFloatingCamera(int facing) {
        Log.i(TAG, "startFloatingCamera: cameraId={}", facing);
        // On M and later, a missing overlay permission opens the settings screen (code 109) and
        // stops. The result handler calls back here when it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                //If the draw over permission is not available open the settings screen
                //to grant the permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                super.startActivityForResult(intent, 109);
                return;
            }
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(getContext(), FloatingWindowService.class);
        // The connection is created once and reused until stopFloatingCamera nulls it. On connect,
        // the service's camera view is handed to the clip client.
        if (floatingServiceConnection == null) {
            floatingServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i(TAG, "onServiceConnected");

                    if (getActivity() == null) {
                        Log.w(TAG, "onServiceConnected: activity is destroyed!");
                        return;
                    }

                    FloatingWindowService.FloatingWindowBinder binder = (FloatingWindowService.FloatingWindowBinder) service;
                    floatingWindowService = binder.getFloatingWindowService();
                    floatingWindowService.setOnFloatingWindowListener(PagerFragmentImpl.this);

                    setCameraView(floatingWindowService.getCameraView());
                    actionPanel.onFloatingCameraStarted();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i(TAG, "onServiceDisconnected");

                    floatingWindowService.setOnFloatingWindowListener(null);
                    floatingWindowService = null;

                    setCameraView((CameraView) null);
                    actionPanel.onFloatingCameraStopped();
                }
            };
        }
        // The service reads the camera and status bar height from the bind intent.
        intent.putExtra("cameraId", facing);
        intent.putExtra("statusBarHeight", UIDevice.getStatusBarHeight(getActivity()));
        context.bindService(intent, floatingServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns early when no bind was ever requested. Otherwise the camera is stopped, the service
     * unbound and the service stopped, all only while a context exists.
     */
    private void stopFloatingCamera() {
        if (floatingWindowService == null && floatingServiceConnection == null) {
            Log.w(TAG, "stopFloatingCamera: floating window service is not registered!");
            return;
        }

        Context context = getContext();
        if (context != null) {
            if (floatingServiceConnection != null) {
                if (floatingWindowService != null) {
                    floatingWindowService.stopCamera();
                }
                context.unbindService(floatingServiceConnection);
                floatingServiceConnection = null;
            }
            context.stopService(new Intent(context, FloatingWindowService.class));
        }
    }

    /**
     * 0 normally, 1 after the automatic size-limit stop; onStopRec resets it.
     */
    private int recordSizeState = 0;
    /**
     * Current camera preview, or null. setCameraView keeps the clip client in step, and doRecord
     * passes it at recording start.
     */
    private CameraView cameraView = null;
    private boolean fullScreenCamera = false;

    /**
     * Any failure finishes the activity in clip mode and is swallowed otherwise.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startFullScreenCamera(int facing) {
        Log.i(TAG, "startFullScreenCamera");
        if (actionPanel != null) {
            try {
                actionPanel.startFullscreenCamera(facing);
                setCameraView(actionPanel.getCameraView());

                if (actionPanel.isAnnotationStarted()) {
                    actionPanel.stopAnnotation();
                }
            } catch (Exception e) {
                if (isClipMode()) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * cameraView is cleared even when the panel is gone or stopping throws, so the clip client
     * never keeps a dead preview.
     */
    private void stopFullScreenCamera(boolean resumed) {
        Log.i(TAG, "stopFullScreenCamera");
        if (actionPanel != null) {
            try {
                actionPanel.stopCamera(resumed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setCameraView((CameraView) null);
    }

    @Override
    public int getBrandingColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    public int getRecordingBarHeight() {
        return 0;
    }

    /**
     * contentDisposition is used directly as the file name. Both values are saved first so the
     * storage permission result (code 137) can finish the download.
     */
    @Override
    public void onDownloadRequested(String url, String contentDisposition, String mimetype,
                                    long contentLength, String userAgent, String contentType) {
        downloadUrl = url;
        downloadFileName = contentDisposition;
        boolean showToRequest = AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (showToRequest) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 137);
            return;
        }

        boolean ret = DownloadUtils.download(getContext(), url, contentDisposition);
        Log.i(TAG, "onDownloadRequested: ret={}", ret);
    }

    /**
     * Shown at most once ever, tracked by a GlobalSettings flag. Only outside sign flows and while
     * position comments are enabled.
     */
    public void showPositionCommentTip() {
        boolean hasShown = GlobalSettings.read("ever_show_position_tips", false);
        if (!hasShown && AnnotationDataMgr.getInstance().getSignStage() == 0 && isPositionCommentEnabled()) {
            Toast toast = Toast.makeText(getContext(), R.string.tap_to_add_position_comment, Toast.LENGTH_LONG);
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            v.setGravity(Gravity.CENTER);
            toast.show();
            GlobalSettings.write("ever_show_position_tips", true);
        }
    }

    /**
     * Opens the web editor for a result under REQUEST_CODE_CHOOSE_WEB_NOTE, titled with the
     * current page's name.
     */
    @Override
    public void onLockWebEditorSuccess(BinderPage page, String title) {
        final BinderPageVO vo = new BinderPageVO();
        vo.setItemId(page.getId());
        vo.setObjectId(page.getObjectId());

        WEditorFragment.editWebNote(getActivity(), this, REQUEST_CODE_CHOOSE_WEB_NOTE,
                BinderPageUtil.getPageName(getCurrentPage()), title, vo);
    }

    @Override
    public void onLockWebEditorFailed(int errorCode, String message) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        int strYesId = R.string.Yes;
        builder.setMessage(getResources().getString(R.string.Another_user_is_editing_this_note));
        builder.setPositiveButton(strYesId, this);
        builder.show(getFragmentManager(), "open_webeditor_confirm");
    }

    /**
     * Moving the new-comment marker updates x and y in the pending comment's tag Bundle, which the
     * send action reads.
     */
    @Override
    public void onDragChanged(float x, float y) {
        if (positionCommentInput == null) {
            return;
        }

        Bundle comment = (Bundle) positionCommentInput.getTag();
        comment.putFloat("x", x);
        comment.putFloat("y", y);

        positionCommentInput.setTag(comment);
    }

    /**
     * Moves an existing comment, addressing its page by the binder's object id and the current
     * page id.
     */
    @Override
    public void onPositionChanged(BinderPositionComment comment, float x, float y) {
        if (presenter != null) {
            BinderPage page = new BinderPage();
            page.setObjectId(mBinder.getObjectId());
            page.setId(getCurrentPage().getId());
            presenter.updatePositionComment(page, comment, x, y);
        }
    }

    @Override
    public void showPositionComment(BinderPositionComment comment) {
        if (presenter != null) {
            presenter.preNavigateToFlow(comment, null, false);
        }
    }

    /**
     * While the clip panel is open, the new marker is hidden and no input appears. Otherwise the
     * tap point is stored in the input's tag and the keyboard opens.
     */
    @Override
    public void addPositionComment(float x, float y) {
        if (actionPanel != null && actionPanel.isClipActionPanelShown()) {
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
            return;
        }

        Bundle extras = new Bundle();
        if (mBinder != null) {
            extras.putString("binderId", mBinder.getObjectId());
            extras.putString("pageId", getCurrentPage().getId());
            extras.putFloat("x", x);
            extras.putFloat("y", y);
        }

        if (positionCommentInput != null && positionCommentsLayout != null) {
            positionCommentsLayout.setVisibility(View.VISIBLE);
            positionCommentInput.requestFocus();
            positionCommentInput.setTag(extras);
            UIDevice.showSoftKeyboard(getActivity(), positionCommentInput);
        }
    }

    @Override
    public void pickImage() {
        if (!actionPanel.isLastActiveImage()) {
            super.pickImage();
        }
    }

    @Override
    public void onEnterPassword(BinderFile file) {
        if (file == null) {
            Log.w(TAG, "onEnterPassword: no file object!");
            return;
        }

        Log.i(TAG, "onEnterPassword: file={}", file);
        showPasswordDialog(file, ApplicationDelegate.getString(R.string.Password),
                ApplicationDelegate.getString(R.string.Msg_Enter_Password_to_View));
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }

    @Override
    public void showValidatingPassword(BinderFile pdfFile) {
        super.showProgress();
    }

    /**
     * The page fragment is refreshed first so the file shows its locked state, then the password
     * dialog reopens with the retry wording.
     */
    @Override
    public void showInvalidPassword(final BinderFile pdfFile) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w(TAG, "showInvalidPassword: activity destroyed!");
                    return;
                }

                PageFragment fragment = getPrimaryFragment();
                if (null != fragment) {
                    fragment.notifyFileUpdated(pdfFile);
                }
                showPasswordDialog(pdfFile, ApplicationDelegate.getString(R.string.Title_Incorrect_Password),
                        ApplicationDelegate.getString(R.string.Msg_Try_Again));
            }
        });
    }

    /**
     * Flattens each file into its pages, in file order, and shows them from the first page.
     */
    @Override
    public void showFile(List<BinderFile> files) {
        Log.d(TAG, "showFile, count={}", files.size());

        List<EntityBase> pages = new ArrayList<>();
        for (BinderFile file : files) {
            pages.addAll(file.getPages());
        }

        mPager.disableAutoReload();
        mPagerAdapter.reload(pages);
        setCurrentItem(0);
        notifyPageSelected(0);

        if (isClipMode()) {
            actionPanel.onClipFileOpened();
        }
    }

    @Override
    public void navigateToFileSelector(Bundle args) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                SelectFilesFragment.class.getName(), args, SelectFilesFragment.class.getSimpleName());
    }

    private boolean isClipMode() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("binder-clip", false);
    }

    private Parcelable getClipFolder() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getParcelable("folder");
        }
        return null;
    }

    /**
     * Carries the full file VO so onClickPositive can rebuild the file for validation.
     */
    private void showPasswordDialog(BinderFile file, String title, String message) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.View, this);
        builder.setNegativeButton(R.string.Cancel, this);

        builder.setView(this);

        Bundle bundle = new Bundle();
        BinderFileVO file_vo = new BinderFileVO();
        file_vo.copyFrom(file);
        bundle.putParcelable("entity", Parcels.wrap(file_vo));
        builder.setExtras(bundle);

        super.showDialog(builder.create(), "enter_password_dlg");
    }

    /**
     * Handles the cancel popup's buttons. Decline opens the reason screen for request code 125
     * with the current sign file.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_close_and_sign_later) {
            onPageCloseClick(null);
            onEditMode(false);
        } else if (v.getId() == R.id.btn_close_and_decline_to_sign) {
            SignatureFile file = presenter.getCurrentSignFile();
            creatorName = UserNameUtil.getActorFullName(file.getCreator());

            Bundle bundle = new Bundle(getArguments());
            bundle.putParcelable("KEY_SIGN_FILE", file);
            BinderObjectVO binderObjectVO = new BinderObjectVO();
            binderObjectVO.copyFrom(mBinder);
            bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 125, Navigator.getActivity(8),
                    DeclineSignReasonFragment.class.getName(), bundle);

            if (cancelSignPopup != null && cancelSignPopup.isShowing()) {
                cancelSignPopup.dismiss();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            if (cancelSignPopup != null && cancelSignPopup.isShowing()) {
                cancelSignPopup.dismiss();
            }
        }
    }

    /**
     * True only when the file's current signee is this user's signee and that signee's status is
     * 2.
     */
    private boolean isMySignDone() {
        SignatureFile file = presenter.getCurrentSignFile();
        if (file != null) {
            BinderSignee currentSignee = file.getCurrentSignee();
            BinderSignee mySignee = file.mySignee();
            if (currentSignee != null && mySignee != null && currentSignee.equals(mySignee)) {
                if (file.getCurrentSignee().getStatus() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two thresholds on the recording file's size: 471859200 bytes starts a size alert, and
     * 519045120 stops recording automatically.
     */
    @Override
    public void onRecordTimeTick(int totalTime) {
        if (null == actionPanel || !actionPanel.isRecStarted()) {
            return;
        }
        long currentFileSize = clipClient.getRecordingFileSize();
        if (currentFileSize >= 471859200L) {
            // size in half megabytes, rounded up to whole megabytes
            int halfMegabytes = (int) (currentFileSize / 524288L);
            // For 472383488 bytes, 472383488 / 524288 = 901, so 901 / 2 + 901 % 2 = 450 + 1 = 451.
            int currSize = halfMegabytes / 2 + halfMegabytes % 2;
            String alert = ApplicationDelegate.getString(R.string.Clip_file_size_alert,
                    String.format("%dMB", currSize),
                    String.format("%dMB", 500L));
            actionPanel.showRecordAlert(alert);
            Log.d(TAG, "current size = " + currentFileSize);
        }
        // Pauses, refreshes buttons and sets recordSizeState to 1 before stopping, so the preview
        // shows the size-limit message.
        if (currentFileSize >= 519045120L) {
            this.onPauseRec();
            checkButtons(getCurrentPage());
            recordSizeState = 1;
            doRecord(false);
        }
    }

    /**
     * Changes reach a running clip client at once; a later client gets the view when doRecord
     * starts it.
     */
    private void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
        if (null != clipClient) {
            clipClient.setCameraView(this.cameraView);
        }
    }

    /**
     * Returns quietly when the input is not showing. Otherwise it clears the text, hides the
     * keyboard and removes the unsent marker.
     */
    @Override
    public void doneCreatePositionComments() {
        if (positionCommentsLayout == null || positionCommentsLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        actionPanel.toggleActionPanelState(true);
        positionCommentInput.setText("");
        AndroidUtils.hideSoftKeyboard(getActivity(), positionCommentInput);
        positionCommentsLayout.setVisibility(View.GONE);

        if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
            ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
        }
    }

    /**
     * The send action creates a comment at the tag's coordinates, cast to int (120.7 becomes 120),
     * with mentions from the text. Empty text is ignored, and false is returned so the editor
     * handles the key as well. Mention suggestions are attached unless the conversation is public.
     */
    public void initEmojiconAutoMentionedTextView() {
        positionCommentsLayout = mRootView.findViewById(R.id.layout_position_comments_layout);
        positionCommentInput = (EmojiconAutoMentionedTextView) mRootView.findViewById(R.id.et_input_position);
        positionCommentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (presenter != null) {
                        Bundle tag = (Bundle) v.getTag();
                        BinderPage activePage = new BinderPage();
                        activePage.setObjectId(mBinder.getObjectId());
                        activePage.setId(getCurrentPage().getId());
                        String content = ((EditText) v).getText().toString();
                        if (!TextUtils.isEmpty(content)) {
                            presenter.createPositionComments(activePage, (int) tag.getFloat("x"), (int) tag.getFloat("y"), content, null, 0L, MentionedPeopleUtil.getMentionedUserIds(content, mentionAdapter.getOriginalValues()));
                            doneCreatePositionComments();
                        }
                    }
                }
                return false;
            }
        });

        if (presenter == null || !presenter.isPublicConversation()) {
            positionCommentInput.setAdapter(mentionAdapter);
        }

        positionCommentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence text) {
                if (mentionAdapter != null) {
                    mentionAdapter.setFilterString(text.toString());
                }
            }
        });

        positionCommentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextUtils.isEmpty(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
