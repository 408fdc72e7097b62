/*
 * Drives the live-meeting screen: it wires the header and footer controls, hosts the sharing,
 * sharing-pause, video and chat child fragments in a retained child fragment manager, and moves a
 * ViewFlipper between the status, control, sharing and video panels. The panel it shows follows
 * the sharing and video state read from LiveMeetManager. User actions go to a LiveMeetPresenter,
 * unless the host app has registered its own listener on the MeetSessionControllerImpl found for
 * the meet id, in which case that listener runs instead. The presenter reports back through the
 * LiveMeetView callbacks, which update buttons, indicators and panels. Camera, microphone and
 * storage actions first request a runtime permission and are retried from
 * onRequestPermissionsResult once it is granted.
 */
package com.belrazo.binder.ui.meet.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.AbsLiveSharingFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragmentContainer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenter;
import com.belrazo.binder.ui.meet.LiveMeetView;
import com.belrazo.binder.ui.meet.LiveSharingFragment;
import com.belrazo.binder.ui.meet.LiveSharingPauseFragment;
import com.belrazo.binder.ui.meet.ShareFileHelper;
import com.belrazo.binder.ui.meet.VideoFragment;
import com.belrazo.binder.ui.meet.chat.LiveChatFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantListFragment;
import com.belrazo.binder.ui.meet.telephony.SelectRegionFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.LocalSMSClient;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.MXRippleView;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * Concrete subclasses must supply onPostQuitMeet, and they may override the hooks that do nothing
 * here, such as updateCallDuration, setLeaveButton, playTone and stopTone. Implementing
 * LiveMeetView makes this fragment the presenter's view. The other interfaces let the keypad, the
 * sharing container, the video fragment, the chat fragment and the participant grid report back to
 * it.
 */
public abstract class AbsMeetFragment
        extends MXFragment
        implements View.OnClickListener, KeypadView.OnKeypadListener,
        LiveMeetFragmentContainer.onMotionEventListener, LiveMeetView,
        ShareFileHelper.OnShareFileCallback, VideoFragment.OnVideoFragmentActionListener,
        LiveChatFragment.OnLiveChatEventListener,
        ParticipantGridFragment.OnSingleTapListener {
    static final String TAG = "AbsMeetFragment";
    /**
     * MSG_FINISH is only sent by finish() when it is given a positive delay; all three message
     * codes are handled by the Handler built in the constructor.
     */
    private static final int MSG_FINISH = 2;

    private static final int UPDATE_CALL_STATE = 1002;
    private static final int UPDATE_DURATION = 1004;

    private static final String SIGNATURE_PATH_KEY = "KEY_SIGNATURE_PATH";

    /**
     * These are child indexes of mPanelFlipper, passed straight to setDisplayedChild and compared
     * with getDisplayedChild. Their values must therefore match the order of the flipper's
     * children in fragment_live_meet.
     */
    private static final int MEET_STATUS_PAGE_ID = 0;
    private static final int MEET_CONTROL_PAGE_ID = 1;
    private static final int SHARING_PAGE_ID = 2;
    private static final int VIDEO_PAGE_ID = 3;

    /**
     * Runtime-permission request codes handled in onRequestPermissionsResult, plus the overlay
     * code, which arrives through onActivityResult. Every code is also forwarded to mShareHelper
     * afterwards, so its own codes must stay distinct from these.
     */
    private static final int REQUEST_PERMISSIONS_READ_STORAGE = 2;
    private static final int REQUEST_PERMISSIONS_RECORD_AUDIO = 104;
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 109;
    private static final int REQUEST_PERMISSIONS_CAMERA = 110;
    private static final int REQUEST_PERMISSIONS_PHONE_STATE = 116;
    private static final int REQUEST_PERMISSIONS_SAVE_TO_GALLERY = 134;

    /**
     * Activity-result codes for the image, signature and bubble editors started from the
     * annotation tools; onActivityResult dispatches on them before forwarding to mShareHelper.
     */
    private static final int ADD_IMAGE_ANNOTATION_REQUEST_CODE = 201;
    private static final int ADD_SIGNATURE_IMAGE_REQUEST_CODE = 202;
    private static final int BUBBLE_CREATE_REQUEST_CODE = 203;


    /**
     * Session transitions handed to checkToSwitchPanel, which switches on the constant itself; the
     * stored int is only exposed through getValue.
     */
    public enum E_SessionStateChange {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);

        private int value = 0;

        E_SessionStateChange(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    /**
     * Holds the call-tip view that onCallViewCreated adds; onCallUserExceed removes that view and
     * places a ParticipantGridFragment in this container.
     */
    protected ViewGroup mMeetContainer;

    protected MeetBgCallButton mBtnKeypad;
    /**
     * Created lazily by playRingbackTone, then released and nulled by stopRingbackTone, so each
     * new playback after a stop builds a fresh player.
     */
    private MediaPlayer mRingbackPlayer;

    private MXAvatarImageView mPeerAvatar;

    protected TextView mTvDuration;

    /**
     * Bound to the looper of the thread that constructs the fragment, which is the default for a
     * Handler built with no arguments; call-state updates and delayed finishes run there.
     */
    protected Handler mHandler;

    protected TextView mTvMeetTime;
    private TextView mTvMeetId;
    protected TextView mTvStatus;
    private TextView mTvBadge;

    private View mActionBarHeader;

    protected ShareFileHelper mShareHelper;
    /**
     * Set through setMeetLink; the copy-link and SMS-link menu actions do nothing while it is null
     * or empty.
     */
    String mMeetLink;
    private ImageButton mBtnLiveChat;

    /**
     * Only setRecordingState sets this and only quitMeet clears it, so a pause does not clear it;
     * its value is sent with the quit broadcast.
     */
    private boolean mIsRecording = false;

    /**
     * True means the Meet is ended/left
     */
    private boolean mMeetQuit = false;

    protected ImageButton mBtnAudio;
    protected ImageButton mBtnSpeaker;
    protected ImageButton mBtnSharing;
    protected ImageButton mBtnVideo;
    private ImageButton mBtnEndMeet;
    private ImageButton mBtnMore;

    private View mActionBarFooter;

    private View mRecIndication;
    private View mLockIndication;
    protected User mPeer;

    /**
     * CallTip view container.
     */
    private ViewGroup mCallView;
    /**
     * Flipper to switch panel between call tip and keypad.
     */
    private ViewFlipper mCallFlipper;
    /**
     * Keypad view.
     */
    private KeypadView mKeypadView;
    /**
     * Rippler view on call tip.
     */
    private MXRippleView mRippleView;
    /**
     * Name text view of peer.
     */
    private TextView mPeerNameView;
    /**
     * Start time of call.
     */
    protected long mStartTime;

    /**
     * Stops onPickImage from launching a second picker while one is open; it is cleared as soon as
     * ADD_IMAGE_ANNOTATION_REQUEST_CODE returns, whatever the result.
     */
    private boolean mImagePickPending;
    /**
     * Set by onEditSignature when no signature path is stored yet, so the signature just drawn is
     * placed on the page once the editor returns RESULT_OK.
     */
    private boolean mSignaturePending;

    private ProgressBar mVoiceProgress;

    /**
     * Its displayed child is one of the four panel ids; onPause and switchToFloating hand that
     * index to the floating view manager.
     */
    ViewFlipper mPanelFlipper;
    private LiveSharingFragment mLiveSharingFragment;
    private LiveSharingPauseFragment mSharingPauseFragment;

    VideoFragment mVideoFragment;

    /* liveChat */
    private View mChatBtnContainer;
    View mLiveChatHolder;
    private LiveChatFragment mLiveChatFragment;
    /**
     * Toggled by the chat button and cleared by onChatWindowClosed; while it is true, setChatBadge
     * refuses any positive count.
     */
    boolean mChatWindowShown;

    /**
     * Every use in this class checks for null; onDestroy cleans the presenter up and clears the
     * field, so late callbacks fall into the null branches.
     */
    protected LiveMeetPresenter mPresenter;

    /**
     * Holds the dialog built by showVoiceOptionDialog; quitMeet dismisses it if it is still
     * showing.
     */
    private AlertDialog mEndMeetDialog;
    /**
     * Holds the More-options dialog built in onViewCreated; quitMeet dismisses it when the meeting
     * ends.
     */
    AlertDialog mAlertDialog;

    /**
     * Looked up in onCreate by meet id and may be null. When it is present, its listeners and
     * callbacks take over the default handling of exit, floating, invite, add-files, second
     * authorization and the audio and speaker buttons.
     */
    protected MeetSessionControllerImpl mMeetController;

    protected boolean mIsEndBySelf;

    /**
     * Copied from the flipper's displayed child in onSaveInstanceState just before Icepick saves
     * the instance state.
     */
    int mPanelId;
    /**
     * While true, taps on the sharing panel do not toggle the header and footer, so annotation
     * tools keep the full screen.
     */
    private boolean mAnnotationInProgress;
    /**
     * Fetched once per non-null result by fetchRecordingUrl; quitMeet passes it to the
     * customizer's recording-URL callback.
     */
    private String mRecordingUrl = null;
    /**
     * Remembers which camera startCamera wanted, so the CAMERA permission result can open that
     * same camera.
     */
    private int mPendingCameraId = 0;

    /**
     * Title view inflated from the header stub.
     */
    private View mTitleLayout;

    public AbsMeetFragment() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops every message once the fragment is detached. For example, a MSG_FINISH
                // posted with a delay that arrives after the activity is gone is ignored instead
                // of failing.
                if (getActivity() == null) {
                    return;
                }

                switch (msg.what) {
                    case MSG_FINISH:
                        finishAtOnce();
                        break;
                    case UPDATE_CALL_STATE:
                        updateCallState((CallStatus) msg.obj);
                        break;
                    case UPDATE_DURATION:
                        updateCallDuration();
                        break;
                    default:
                        // Unknown codes go to the default Handler.handleMessage, which does
                        // nothing.
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized application delegate the method returns early, so mShareHelper
        // and mMeetController stay null and the later null checks take their fallback paths.
        if (!ApplicationDelegate.isInitialized()) {
            return;
        }
        // Icepick restores the saved fields first, so the helpers built below see restored values.
        Icepick.restoreInstanceState(this, savedInstanceState);

        mShareHelper = new ShareFileHelper(this, this);
        // Looks up the host-app controller registered for the current meet id; the lookup yields
        // null when none was registered.
        mMeetController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(
                LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the inflated view in mRootView, the field inherited from MXFragment.
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return mRootView;
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Requires the view to exist, because mPanelFlipper is only assigned in onViewCreated.
        mPanelId = mPanelFlipper.getDisplayedChild();

        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onShareWhiteboard() {
        // Each share entry point first refuses when someone else is presenting, showing the busy
        // warning. It then starts sharing only if a presenter is attached.
        if (isOtherUserSharing()) {
            showSharingBusyWarning();
            return;
        }
        if (mPresenter != null) {
            // The title joins the localized Whiteboard label, an underscore and the local
            // date-time string, so each whiteboard started gets a time-stamped name.
            final String title = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            mPresenter.startWhiteBoard(title);
        }
    }

    @Override
    public void onShareFile(String filePath) {
        // Same guard as the other share entry points: when another user presents, the warning
        // dialog replaces the share.
        if (isOtherUserSharing()) {
            showSharingBusyWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareFile(filePath);
        }
    }

    @Override
    public void onShareVideoFile(ImageProcessor.VideoInfo videoInfo) {
        // Video files go through the presenter's own start path after the shared busy-sharing
        // guard.
        if (isOtherUserSharing()) {
            showSharingBusyWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareVideoFile(videoInfo);
        }
    }

    @Override
    public void onShareGeoLocation(ImageProcessor.BitmapInfo info, String address) {
        // The rendered map bitmap and its address string are passed on together to the presenter.
        if (isOtherUserSharing()) {
            showSharingBusyWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareGeoLocation(info, address);
        }
    }

    @Override
    public void onShareWebUrl(String url, String title) {
        // The URL and title go to the presenter as a URL file once no other user is presenting.
        if (isOtherUserSharing()) {
            showSharingBusyWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareUrlFile(url, title);
        }
    }

    @Override
    public void onShareWebNote(String url, String title) {
        // The web note goes to its own presenter call, separate from the plain URL share above.
        if (isOtherUserSharing()) {
            showSharingBusyWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareWebNote(url, title);
        }
    }

    @Override
    public void onShareBinderFiles(String binderId, List<BinderFile> fileList) {
        // Binder files are shared as a list under their binder id after the busy-sharing check.
        if (isOtherUserSharing()) {
            showSharingBusyWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareBinderFiles(binderId, fileList);
        }
    }

    @Override
    public void onShareRemoteDesktopFile(XeAgent agent, Entry remoteFileEntry) {
        // A remote-desktop entry is shared together with the agent it came from.
        if (isOtherUserSharing()) {
            showSharingBusyWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareAgentFiles(agent, remoteFileEntry);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBarHeader = view.findViewById(R.id.action_bar_header);
        // The header uses the organization's meet navigation colour instead of a fixed theme
        // colour.
        mActionBarHeader.setBackgroundColor(OrgBranding.getInstance().getMeetNavBgColor());

        mBtnMore = (ImageButton) view.findViewById(R.id.btn_more);
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The option list is rebuilt on every tap, so it reflects the current host, audio
                // and recording state.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                final ArrayAdapter<String> adapter = createMoreOptions(v, builder);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter's item ids are the MoreOption constants chosen in
                        // createMoreOptions, so the row position is turned back into an option id
                        // here.
                        onMoreOptionItemClick((int) adapter.getItemId(which));
                    }
                });
                mAlertDialog = builder.create();
                mAlertDialog.show();
            }
        });

        ImageButton switchImageButton = (ImageButton) view.findViewById(R.id.btn_switch_to_floating);
        switchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToFloating();
            }
        });
        // When the meet config turns the minimized view off, the button becomes INVISIBLE rather
        // than GONE, so it keeps its space in the header.
        if (mMeetController != null) {
            if (!mMeetController.getMeetSessionConfig().isMinimizeViewEnabled()) {
                switchImageButton.setVisibility(View.INVISIBLE);
            }
        }

        view.findViewById(R.id.title_layout);
        // A ViewStub can be inflated only once and is no longer found after that, hence the null
        // check. Failure to inflate is logged and leaves mTitleLayout null, and every later use
        // checks for that.
        ViewStub vsStub = (ViewStub) view.findViewById(R.id.vsTitle);
        if (vsStub != null) {
            vsStub.setLayoutResource(R.layout.layout_meet_title);
            try {
                mTitleLayout = vsStub.inflate();
            } catch (RuntimeException e) {
                Log.w(TAG, "onHeaderBarCreated: <layout_meet_title> not found!");
            }
        }
        if (mTitleLayout != null) {
            // The title starts hidden; setControlsVisible and onCallUserExceed later decide when
            // it shows.
            mTitleLayout.setVisibility(View.GONE);
        }

        mTvMeetId = (TextView) view.findViewById(R.id.tv_call_id);
        if (mTvMeetId != null) {
            mTvMeetId.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onMeetIdClick(v);
                }
            });
        }
        mRecIndication = view.findViewById(R.id.iv_rec_indication);
        if (mRecIndication != null) {
            // The recording and lock indicators start INVISIBLE; refreshMeetControls below shows
            // them from the presenter's state.
            mRecIndication.setVisibility(View.INVISIBLE);
        }

        mLockIndication = view.findViewById(R.id.iv_lock_indication);
        if (mLockIndication != null) {
            mLockIndication.setVisibility(View.INVISIBLE);
        }

        mTvMeetTime = (TextView) view.findViewById(R.id.meet_info_time);

        mBtnLiveChat = (ImageButton) view.findViewById(R.id.btn_livechat);
        mBtnLiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLiveChatButtonClick();
            }
        });
        mChatBtnContainer = view.findViewById(R.id.chat_btn_container);
        if (mChatBtnContainer != null) {
            // Chat defaults to visible when there is no controller or no config; only an explicit
            // config that disables chat hides the container.
            boolean isChatEnabled = (mMeetController == null || mMeetController.getMeetSessionConfig() == null)
                    || mMeetController.getMeetSessionConfig().isChatEnabled();
            mChatBtnContainer.setVisibility(isChatEnabled ? View.VISIBLE : View.GONE);
        }
        mTvBadge = (TextView) view.findViewById(R.id.tv_badge);

        mActionBarFooter = view.findViewById(R.id.action_bar_footer);
        mBtnAudio = (ImageButton) view.findViewById(R.id.btn_voice);
        mVoiceProgress = (ProgressBar) view.findViewById(R.id.progress_voice);
        mBtnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioButtonClick(v);
            }
        });
        view.findViewById(R.id.layout_speaker);
        mBtnSpeaker = (ImageButton) view.findViewById(R.id.btn_speaker);

        // The speaker icon mirrors the audio manager's speakerphone state when a manager exists.
        if (LiveMeetManager.getInst().getMXAudioManager() != null) {
            setSpeakerButtonChecked(LiveMeetManager.getInst().getMXAudioManager().isSpeakerphoneOn());
        }

        setSpeakerIcon();

        mBtnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Toggles the speakerphone and then reads the state back, so the icon shows what
                // the audio manager actually applied.
                final MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (audioManager == null) {
                    return;
                }
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.forceSpeakerOn(false);
                } else {
                    audioManager.forceSpeakerOn(true);
                }
                setSpeakerButtonChecked(audioManager.isSpeakerphoneOn());
            }
        });
        mBtnEndMeet = (ImageButton) view.findViewById(R.id.btn_end_meet);

        mBtnEndMeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExitClick(v);
            }
        });

        mBtnVideo = (ImageButton) view.findViewById(R.id.btn_video);
        // The video button starts with the muted icon until updateVideoButton finds the local
        // video running.
        mBtnVideo.setImageResource(R.drawable.meet_video_muted);
        mBtnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onVideoButtonClick(v);
            }
        });
        mBtnSharing = (ImageButton) view.findViewById(R.id.btn_sharing);
        mBtnSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View thisView) {
                onSharingButtonClick(thisView);
            }
        });

        // The host app gets the audio and speaker buttons to style itself. Once these callbacks
        // exist, setAudioButtonStatus and setSpeakerIcon leave the buttons alone.
        if (mMeetController != null && mMeetController.getOnAudioButtonCreatedCallback() != null) {
            mMeetController.getOnAudioButtonCreatedCallback().onCompleted(mBtnAudio);
        }

        if (mMeetController != null && mMeetController.getOnSpeakerButtonCreatedCallback() != null) {
            mMeetController.getOnSpeakerButtonCreatedCallback().onCompleted(mBtnSpeaker);
        }
        refreshMeetControls();
        // The bars were just laid out visible, so the toggle state starts true.
        mControlsVisible = true;

        mPanelFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        // Child fragments are found first and only created when missing. After recreation the
        // retained instances are reused instead of being added a second time to the same
        // container.
        final FragmentManager fm = super.getRetainedChildFragmentManager();
        mMeetContainer = (ViewGroup) view.findViewById(R.id.meet_control_container);
        mLiveSharingFragment = (LiveSharingFragment) FragmentUtil.findFragmentById(fm, R.id.sharing_container);
        if (mLiveSharingFragment == null) {
            mLiveSharingFragment = new LiveSharingFragment();
            FragmentUtil.addFragmentById(fm, mLiveSharingFragment, null, R.id.sharing_container);
        }
        // Both listeners are set again on each view creation because onDestroyView clears them.
        mLiveSharingFragment.setMotionEventListener(this);
        mLiveSharingFragment.setOnLiveSharingEventListener(new AbsLiveSharingFragment.OnLiveSharingEventListener() {
            @Override
            public void onAnnotationStarted() {
                // Annotation start and tool selection hide the bars and block tap toggling until
                // onAnnotationEnded restores both.
                setControlsVisible(false);
                mAnnotationInProgress = true;
            }

            @Override
            public void onAnnotationToolSelected() {
                setControlsVisible(false);
                mAnnotationInProgress = true;
            }

            @Override
            public void onAnnotationEnded() {
                setControlsVisible(true);
                mAnnotationInProgress = false;
            }

            @Override
            public void onSnapClick() {
                Log.d(TAG, "onSnapClick");
                saveSharedPageToGallery();
            }

            @Override
            public BinderPage getCurrentPage() {
                // Reads the page from the fragment currently in the pager holder, or returns null
                // when nothing is being shared.
                SharingPageFragment sharingPageFragment = (SharingPageFragment)
                        FragmentUtil.findFragmentById(fm, R.id.fl_pager_holder);
                if (sharingPageFragment != null) {
                    return sharingPageFragment.getSharingPage();
                }
                return null;
            }
        });

        mSharingPauseFragment = (LiveSharingPauseFragment) FragmentUtil.findFragmentById(fm, R.id.meet_sharing_pause);
        if (mSharingPauseFragment == null) {
            mSharingPauseFragment = new LiveSharingPauseFragment();
            FragmentUtil.addFragmentById(fm, mSharingPauseFragment, null, R.id.meet_sharing_pause);
        }

        mVideoFragment = (VideoFragment) FragmentUtil.findFragmentById(fm, R.id.video_container);
        if (mVideoFragment == null) {
            mVideoFragment = new VideoFragment();
            FragmentUtil.addFragmentById(fm, mVideoFragment, null, R.id.video_container);
        }

        mLiveChatFragment = (LiveChatFragment) FragmentUtil.findFragmentById(fm, R.id.livechat_container);
        if (mLiveChatFragment == null) {
            mLiveChatFragment = new LiveChatFragment();
            FragmentUtil.addFragmentById(fm, mLiveChatFragment, null, R.id.livechat_container);
        }
        mLiveChatFragment.setOnLiveChatEventListener(this);

        mLiveChatHolder = view.findViewById(R.id.livechat_holder);
        mLiveChatHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatWindowClosed(v);
            }
        });

        // Chooses the first panel from the meet state. File sharing gives the sharing panel.
        // Screen sharing by someone else also gives the sharing panel. Screen sharing by this user
        // gives the video panel if video is joined; otherwise the control path is taken, and
        // switchToMeetControl then shows the status panel because this user is presenting. With no
        // sharing, joined video gives the video panel.
        int defaultPanel = MEET_CONTROL_PAGE_ID;
        if (LiveMeetManager.getInst().isFileSharingStarted()) {
            defaultPanel = SHARING_PAGE_ID;
        } else if (LiveMeetManager.getInst().isScreenSharingStarted()) {
            if (LiveMeetManager.getInst().isPresenter()) {
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    defaultPanel = VIDEO_PAGE_ID;
                } else {
                    defaultPanel = MEET_CONTROL_PAGE_ID;
                }
            } else {
                defaultPanel = SHARING_PAGE_ID;
            }
        } else if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            defaultPanel = VIDEO_PAGE_ID;
        }
        switchToPanel(defaultPanel);
        // The panel fragments are told to attach the video window after the switch, so a restored
        // screen shows video immediately.
        if (mPanelFlipper.getDisplayedChild() == VIDEO_PAGE_ID) {
            mVideoFragment.setNeedAttachVideoWindow(true);
        }

        if (mPanelFlipper.getDisplayedChild() == SHARING_PAGE_ID && LiveMeetManager.getInst()
                .isVideoSessionJoined()) {
            mLiveSharingFragment.setNeedAttachVideoWindow(true);
        }

        // An action sheet left over from before recreation would act on stale state, so it is
        // dismissed.
        Fragment actionSheet = getFragmentManager().findFragmentByTag(
                "action_sheet");
        if (actionSheet instanceof com.actionsheet.widget.ActionSheet) {
            ((com.actionsheet.widget.ActionSheet) actionSheet).dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The wake lock and the overlay permission request are prepared on every activity
        // creation, including restores.
        LiveMeetManager.getInst().initWakeLock();
        AndroidUtils.requestSystemAlertPermission(this);

        // A true result from AndroidUtils.checkSelfPermission leads to a request, the same
        // convention used throughout this class.
        if (AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.READ_PHONE_STATE)) {
            Log.i(TAG, "Request PHONE_STATE permission.");
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_PERMISSIONS_PHONE_STATE);
        }

        // The auto actions run only on a fresh start; a restored state skips them so rotation does
        // not start sharing or audio again.
        if (savedInstanceState == null && mPresenter != null) {
            // Location is shared automatically only when this user is host, nothing is being
            // shared, the meet has no pages, a controller exists and its config asks for host
            // location. Failing any one of these, the other auto-start options are checked
            // instead.
            if (!LiveMeetManager.getInst().isHost() ||
                    LiveMeetManager.getInst().isSharingInProgress() ||
                    ((LiveMeetManager.getInst().getAllPages() != null) &&
                            (!LiveMeetManager.getInst().getAllPages().isEmpty())) ||
                    mMeetController == null ||
                    mMeetController.getMeetSessionConfig().isAutoShareHostLocation() == false) {
                if (LiveMeetManager.getInst().dsNeedAutoStart()) {
                    Log.i(TAG, "auto start screen sharing.");
                    startScreenSharing();
                }

                if (MXUIFeatureConfig.hasAutoShareFile()) {
                    onShareOptionItemClick(ShareOption.ADD_FILES);
                }

                if (MXUIFeatureConfig.hasAutoShareWhiteboard()) {
                    onShareWhiteboard();
                }
            } else {
                mShareHelper.autoShareLoction();
            }

            // For this particular user-agent, audio is offered only when auto-join is off, the
            // user is not in audio and neither call manager holds a call session. The early return
            // skips auto video and the tag update below.
            if ("Belrazo Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                CallSession mCallSession = MXAudioCallManager.getInstance().getCallSession();
                if (mCallSession == null) {
                    mCallSession = PBXCallManager.getInstance().getCallSession();
                }
                Log.i(TAG, "onActivityCreated: callsession={}", mCallSession);
                if (!LiveMeetManager.getInst().audioNeedAutoJoin() && !mPresenter.isInAudio() && mCallSession == null) {
                    showVoiceOptionDialog(true);
                }
                return;
            }

            // On other clients, being out of audio with no call session either joins VoIP directly
            // or offers the choice, depending on the auto-join feature flag.
            CallSession mCallSession = MXAudioCallManager.getInstance().getCallSession();
            if (!mPresenter.isInAudio() && mCallSession == null) {
                if (MXUIFeatureConfig.hasAutoJoinVOIP()) {
                    startVoIP();
                } else {
                    showVoiceOptionDialog(true);
                }
            }

            // Auto video opens the front camera through startCamera, so the CAMERA permission flow
            // still applies.
            if (!LiveMeetManager.getInst().isVideoSessionJoined() && MXUIFeatureConfig.hasAutoStartVideo()) {
                startCamera(MXCamerasUtil.getFrontCameraId());
            }

            if (LiveMeetManager.getInst().isHost()) {
                LiveMeetManager.getInst().updateMeetTags();
            }
        }
    }

    private void saveSharedPageToGallery() {
        // When the storage permission is requested here, the REQUEST_PERMISSIONS_SAVE_TO_GALLERY
        // result calls this method again once it is granted.
        if (AndroidUtils.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS_SAVE_TO_GALLERY);
            return;
        }
        SharingPageFragment sharingPageFragment = (SharingPageFragment)
                FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        EntityBase mBinderObject = (sharingPageFragment == null) ? null : sharingPageFragment.getCurrentPage();
        boolean isWhiteboard = false;
        // A page of type 80 is saved from LiveMeetManager's monitor bitmap and named from its
        // update time; for example an update time of 1234 gives IMG_Screen_1234.
        if (mBinderObject instanceof BinderPage) {
            if (((BinderPage) mBinderObject).getType() == 80) {
                isWhiteboard = true;
            }
        }
        if (isWhiteboard) {
            GalleryUtil.saveImageToGallery(getActivity(), LiveMeetManager.getInst().getMonitorBitmap(),
                    String.format("IMG_Screen_%s", ((BinderPage) mBinderObject).getUpdatedTime()));
            UIDevice.showLongToast(getActivity(), R.string.Saved_successfully);
            return;
        }
        // Pages of type 20 or 90, when a file-presenting provider exists, are rendered by their
        // page container itself, either a web page or a location map.
        if (mBinderObject instanceof BinderPage &&
                (((BinderPage) mBinderObject).getType() == 20 ||
                        ((BinderPage) mBinderObject).getType() == 90) &&
                LiveMeetManager.getInst().getFilePresentingProvider() != null) {
            Fragment fragment = FragmentUtil.findFragmentById(getRetainedChildFragmentManager(),
                    R.id.fl_pager_holder);
            if (fragment != null && fragment instanceof SharingPageFragment) {
                // Any container that is not a WebPageContainer is cast to
                // AbsLocationPageContainer, so only these two container kinds can reach this
                // branch.
                if (((SharingPageFragment) fragment).getPrimaryFragment().getPageContainer() instanceof WebPageContainer) {
                    Bitmap result = ((WebPageContainer) ((SharingPageFragment) fragment).
                            getPrimaryFragment().getPageContainer()).saveAsBitMap();
                    GalleryUtil.saveImageToGallery(getActivity(), result,
                            String.format("IMG_%s_%s", BinderFileUtil.getFileBaseName(mBinderObject), ((BinderPage) mBinderObject).getUpdatedTime()));
                } else {
                    Bitmap result = ((AbsLocationPageContainer) ((SharingPageFragment) fragment).
                            getPrimaryFragment().getPageContainer()).saveMapAsBitmap();
                    GalleryUtil.saveImageToGallery(getActivity(), result,
                            String.format("IMG_%s_%s", BinderFileUtil.getFileBaseName(mBinderObject), ((BinderPage) mBinderObject).getUpdatedTime()));
                }
                UIDevice.showLongToast(getActivity(), R.string.Saved_successfully);
                return;
            }
        }
        // All other pages go through the shared PageFeedShareHelper. It is cleaned first so no
        // earlier source or activity is left in it. The cast requires the presenter to implement
        // PageElementsDataProvider.
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(mBinderObject);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    private void handleExitClick(final View v) {
        LiveMeetManager.postMeetLog("[UserAction] Exit button is clicked");
        // A host-app exit listener replaces all built-in end and leave handling.
        if (mMeetController != null && mMeetController.getEndOrLeaveMeetActionListener() != null) {
            mMeetController.getEndOrLeaveMeetActionListener().onAction(v, null);
        } else {
            // The dialog is shown when the user is not in a call, or when there are meet files to
            // save and saving is enabled. For example, in a call with nothing to save, it goes
            // straight to stopping the ringback and leaving.
            if (!LiveMeetManager.getInst().isInCall() || canSaveMeetFile() && MXUIFeatureConfig.hasSaveMeetFile()) {
                showEndMeetDialog();
            } else {
                stopRingbackTone();
                endOrLeaveMeet();
            }
        }
    }

    final boolean isFileShareStarted() {
        return mPresenter != null && mPresenter.isFileShareStarted();
    }

    final boolean isScreenShareStarted() {
        return mPresenter != null && mPresenter.isScreenShareStarted();
    }

    private boolean isOtherUserSharing() {
        // True only when a presenter exists, this user is not the presenter, and a file or screen
        // share is running.
        return mPresenter != null && !mPresenter.isPresenter() && (mPresenter.isFileShareStarted() || mPresenter.isScreenShareStarted());
    }

    private void refreshMeetControls() {
        if (mTvMeetId != null) {
            // Meet-id visibility follows the feature flag; INVISIBLE keeps the header layout
            // stable.
            if (!MXUIFeatureConfig.hasMeetID()) {
                mTvMeetId.setVisibility(View.INVISIBLE);
            } else {
                mTvMeetId.setVisibility(View.VISIBLE);
            }
        }

        if (mRecIndication != null) {
            // Started and resumed recording both show the dot and start fetching the recording URL
            // for later use in quitMeet.
            MxSessionProvider.MxRecordingStatus recordingStatus = getRecordingStatus();
            if (recordingStatus == MxSessionProvider.MxRecordingStatus.RESUMED ||
                    recordingStatus == MxSessionProvider.MxRecordingStatus.STARTED) {
                mRecIndication.setVisibility(View.VISIBLE);
                fetchRecordingUrl();
            } else {
                mRecIndication.setVisibility(View.INVISIBLE);
            }
        }

        if (mLockIndication != null) {
            mLockIndication.setVisibility(isMeetLocked() ? View.VISIBLE : View.INVISIBLE);
        }

        // Without VoIP or video support, the buttons are forced to their muted icons.
        if (mPresenter != null && !mPresenter.isVoIPSupported()) {
            mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
        }

        if (mPresenter != null && !mPresenter.isVideoSupported()) {
            mBtnVideo.setImageResource(R.drawable.meet_video_muted);
        }
    }

    protected MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        if (mPresenter != null) {
            return mPresenter.getRecordingStatus();
        }
        return null;
    }

    /**
     * Tracks what setControlsVisible last applied, so taps can flip it.
     */
    private boolean mControlsVisible;

    private void setControlsVisible(boolean visible) {
        mControlsVisible = visible;
        if (mTitleLayout != null) {
            // The title only shows with the bars and outside a call, because the call tip has its
            // own header.
            mTitleLayout.setVisibility(visible && !LiveMeetManager.getInst().isInCall() ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            AnimationHelper.translateY(mActionBarHeader, 0, View.VISIBLE);
            AnimationHelper.translateY(mActionBarFooter, 0, View.VISIBLE);
            // Showing the bars lifts the video above the footer and refreshes the speaker
            // enablement.
            refreshVideoBottomMargin(mActionBarFooter.getHeight());
            setSpeakerIcon();
        } else {
            // Hiding slides the header up by its own height and the footer down by its height, and
            // gives the video back the full bottom.
            final int height = mActionBarHeader.getHeight();
            final int footerHeight = mActionBarFooter.getHeight();
            AnimationHelper.translateY(mActionBarHeader, -height, View.GONE);
            AnimationHelper.translateY(mActionBarFooter, footerHeight, View.GONE);
            refreshVideoBottomMargin(0);
        }
    }

    @Override
    public void onClickUp() {
        // Only the sharing panel reacts to a tap release, and only when no annotation is in
        // progress.
        if (mPanelFlipper == null) {
            return;
        }
        if (mPanelFlipper.getDisplayedChild() == SHARING_PAGE_ID) {
            if (mAnnotationInProgress) {
                Log.d(TAG, "onSharingUISingleTapped, annotaion is in progress!");
                return;
            }
            setControlsVisible(!mControlsVisible);
        }
    }

    private void refreshVideoBottomMargin(final int height) {
        if (LiveMeetManager.getInst().getVideoScreenView() != null) {
            // A fixed 10 px gap is added; for example a 120 px footer gives a bottom margin of
            // 130, and a hidden footer gives 10.
            LiveMeetManager.getInst().getVideoScreenView().onUIContainerChanged(height + 10 /*px*/);
            if (mLiveSharingFragment != null) {
                mLiveSharingFragment.refreshVideoUIByBottomMargin(height + 10/*px*/);
            }
        }
    }

    protected void setSpeakerIcon() {
        // The speaker is enabled only while this user is in the VoIP channel, unless the host app
        // supplied its own speaker-button callback.
        if (mMeetController == null || mMeetController.getOnSpeakerButtonCreatedCallback() == null) {
            SessionRoster self = LiveMeetManager.getInst().getMyRoster();
            if (self != null && self.isInVoipChannel()) {
                mBtnSpeaker.setEnabled(true);
            } else {
                mBtnSpeaker.setEnabled(false);
            }
        }
    }

    protected SessionRoster getMyself() {
        return mPresenter != null ? mPresenter.getMyself() : null;
    }

    protected boolean isMeetLocked() {
        return mPresenter != null && mPresenter.isMeetLocked();
    }

    protected void clickOnMuteAll() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnMuteAll");
        if (mPresenter != null) {
            mPresenter.muteAll();
        }
    }

    final void startRecordingAction() {
        if (mPresenter != null) {
            mPresenter.startRecording();
        }
    }

    @Override
    public void onChatWindowClosed(final View v) {
        // Clears the flag before hiding, so setChatBadge accepts counts again.
        mChatWindowShown = false;
        if (mLiveChatHolder != null) {
            mLiveChatHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), mLiveChatHolder);
        }
    }

    @Override
    public void switchToPanel(int panelId) {
        switch (panelId) {
            case MEET_CONTROL_PAGE_ID:
                switchToMeetControl();
                break;
            case VIDEO_PAGE_ID:
                Log.d(TAG, "switchToVideoPanel()");
                if (MXUIFeatureConfig.hasVideo()) {
                    // The video panel is used only when video is a feature. It hides the bars,
                    // attaches the video window and returns the video view to normal window mode.
                    if (mPanelFlipper != null && mPanelFlipper.getDisplayedChild() != VIDEO_PAGE_ID) {
                        mPanelFlipper.setDisplayedChild(VIDEO_PAGE_ID);
                    }
                    setControlsVisible(false);
                    if (mVideoFragment != null) {
                        mVideoFragment.attachVideoWindow();
                    }
                    if (LiveMeetManager.getInst().getVideoScreenView() != null) {
                        LiveMeetManager.getInst().getVideoScreenView().
                                setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
                    }
                }
                break;
            case SHARING_PAGE_ID:
                // Without sharing in progress, a request for the sharing panel falls back to the
                // control panel. The presenter also gets the sharing button marked selected.
                if (LiveMeetManager.getInst().isSharingInProgress()) {
                    if (LiveMeetManager.getInst().isPresenter()) {
                        setSharingButtonSelected(true);
                    }
                    if (mPanelFlipper != null && mPanelFlipper.getDisplayedChild() != SHARING_PAGE_ID) {
                        mPanelFlipper.setDisplayedChild(SHARING_PAGE_ID);
                    }
                    mLiveSharingFragment.refreshAnnotationToolbar();
                    mLiveSharingFragment.checkVideoPresentMode();
                } else {
                    switchToMeetControl();
                }
                break;
            default:
                break;
        }
        // Every panel switch refreshes the video button, because a switch often follows a video
        // state change.
        updateVideoButton();
    }

    private void updateVideoButton() {
        // The enabled state is only changed in the muted branch, where it follows the presenter's
        // video support.
        if (LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst().isMyVideoStarted()) {
            mBtnVideo.setImageResource(R.drawable.meet_video_enabled);
        } else {
            mBtnVideo.setImageResource(R.drawable.meet_video_muted);
            mBtnVideo.setEnabled(mPresenter != null && mPresenter.isVideoSupported());
        }
    }

    protected boolean isHost() {
        return mPresenter != null && mPresenter.isHost();
    }

    protected void switchToMeetControl() {
        Log.d(TAG, "switchToMeetControl()");
        // A presenter who is screen sharing sees the status panel instead of the controls, since
        // their own screen is the content.
        if (LiveMeetManager.getInst().isScreenSharingStarted() && LiveMeetManager.getInst().isPresenter()) {
            if (mPanelFlipper != null && mPanelFlipper.getDisplayedChild() != MEET_STATUS_PAGE_ID) {
                mPanelFlipper.setDisplayedChild(MEET_STATUS_PAGE_ID);
            }
        } else {
            if (mPanelFlipper != null && mPanelFlipper.getDisplayedChild() != MEET_CONTROL_PAGE_ID) {
                mPanelFlipper.setDisplayedChild(MEET_CONTROL_PAGE_ID);
            }
        }

        setControlsVisible(true);
    }

    @Override
    public void onMeetLeft() {
        quitMeet();
    }

    protected void quitMeet() {
        // Returns at once when the meet has already quit, so ending and leaving callbacks that
        // both arrive run the teardown only once.
        if (mMeetQuit) {
            Log.w(TAG, "quitMeet: already ended!");
            return;
        }

        // The recording URL is handed to the customizer callback only if one was fetched earlier.
        if (!mMeetQuit && MXUICustomizer.getOnRequestMeetRecordingUrlCallback() != null && mRecordingUrl != null) {
            MXUICustomizer.getOnRequestMeetRecordingUrlCallback().onRequestUrlSuccess(mRecordingUrl);
        }

        mMeetQuit = true;

        // Clearing the start timestamp lets a later meet start its own timer.
        LiveMeetManager.getInst().setMeetStartedTimestamp(0L);

        // Dismiss Meet dialogs
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        if (mEndMeetDialog != null && mEndMeetDialog.isShowing()) {
            mEndMeetDialog.dismiss();
        }

        // Service shutdown, the subclass hook and the quit broadcast run only inside
        // LiveMeetActivity; other hosts only get the dialogs dismissed.
        if (getActivity() instanceof LiveMeetActivity) {
            Log.i(TAG, "quitMeet(), finishing...");
            LiveMeetManager.getInst().stopMeetService();
            onPostQuitMeet();

            final Intent intent = new Intent(SdkIntent.ACTION_QUIT_MEET);
            intent.putExtra("key_is_recording", mIsRecording);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        mIsRecording = false; //reset the recording status.
    }

    abstract protected void onPostQuitMeet();

    @Override
    public void showVoiceOptionDialog(final boolean checkFloating) {
        Log.i(TAG, "showVoiceOptionDialog begin");
        if (getActivity() == null) {
            Log.w(TAG, "showVoiceOptionDialog: activity destroyed!");
            return;
        }
        // With neither telephony nor VoIP enabled there is nothing to offer.
        if (!MXUIFeatureConfig.hasTelephony() && !MXUIFeatureConfig.hasVOIP()) {
            return;
        }

        // A screen restored from the floating view carries panel_id in its arguments, and the
        // prompt is skipped so the user is not asked again.
        if (checkFloating && isBackFromFloating()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        final SparseIntArray array = new SparseIntArray();
        if (MXUIFeatureConfig.hasVOIP()) {
            // Items are keyed 101 for VoIP and 102 for dial-in; the adapter exposes these keys as
            // item ids for the click handler below.
            array.put(101, R.string.Call_using_Internet_Audio);
        }
        if (MXUIFeatureConfig.hasTelephony() &&
                LiveMeetManager.getInst().hasTelephony()) {
            array.put(102, R.string.Dial_in);
        }

        final ArrayAdapter<String> adapter = AndroidUtils.createArrayAdapter(getActivity(), array, 0);
        // With no options there is no dialog; only the log line runs.
        if (adapter.getCount() > 0) {
            builder.setTitle(R.string.Title_Select_Audio_Option);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    int ordinal = (int) adapter.getItemId(which);
                    if (ordinal == 101) {
                        startVoIP();
                    } else if (ordinal == 102) {
                        showDialInDialog();
                    }
                }
            });

            mEndMeetDialog = builder.create();
            mEndMeetDialog.show();
        }
        Log.i(TAG, "showVoiceOptionDialog end");
    }

    /**
     * Finish this activity at once
     */
    protected void finishAtOnce() {
        // Activities stacked on top of the meet activity are cleared first.
        if (getActivity() instanceof LiveMeetActivity) {
            Navigator.clearTopActivitiesInMeet();
        }

        // Clears the whole task when this activity is the task root.
        if (getActivity().isTaskRoot()) {
            // When this activity is the task root, the whole task is finished; otherwise only the
            // activity is.
            Navigator.finishAndClearTask(getActivity());
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onMeetEnded() {
        quitMeet();
    }

    @Override
    public void onPresenterChanged(final SessionRoster newPresenter) {
        if (mBtnSharing != null) {
            boolean hasSharing = MXUIFeatureConfig.hasShareDocument() || MXUIFeatureConfig.hasShareScreen();
            boolean isPresenter = newPresenter != null && newPresenter.isMyself();
            // Outside flexible mode only the new presenter can share; in flexible mode anyone can,
            // as long as document or screen sharing is enabled. For example, an attendee in
            // flexible mode gets an enabled button.
            boolean enabled = hasSharing && (!LiveMeetManager.getInst().isFlexible() && isPresenter ||
                    LiveMeetManager.getInst().isFlexible());
            mBtnSharing.setEnabled(enabled);

            // The selected look is kept only for a presenter with an active share; everyone else
            // is deselected, which may show the host-stopped toast.
            if (isPresenter) {
                if (isFileShareStarted() || isScreenShareStarted()) {
                    setSharingButtonSelected(true);
                }
            } else {
                setSharingButtonSelected(false);
            }
        }
        if (mLiveSharingFragment != null) {
            mLiveSharingFragment.refreshAnnotationToolbar();
        }

        // Everyone is told by toast who now presents, using the full name built from first name,
        // last name, email and name.
        if (newPresenter != null) {
            String userDisplayName = CoreStringUtil.getFullName(newPresenter.getFirstName(), newPresenter.getLastName(), newPresenter.getEmail(), newPresenter.getName());
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.is_presenter_now, userDisplayName));
        }
    }

    @Override
    public void onHostChanged(boolean isMe) {
        // The host change refreshes the leave button and the lock, recording and media controls.
        setLeaveButton(isHost());
        refreshMeetControls();
    }

    @Override
    public void onReclaimHostSuccess() {
        setLeaveButton(true);
        refreshMeetControls();
    }

    @Override
    public void onReclaimHostFailed(int errCode, String errorMessage) {
    }


    @Override
    public void onInviteDone() {

    }

    @Override
    public void onInviteFailed(int errCode, String errMsg) {

    }

    @Override
    public void onMeetLeftFailed(int errCode, String errMsg) {
    }

    @Override
    public void onChronometerTick(long hours, long minutes, long seconds) {
    }

    @Override
    @Deprecated
    public void onSoundDevReleased() {
    }

    @Override
    public void onVideoSessionJoinSuccess() {
        // Joining video may move to the video panel or only update the sharing panel's video mode.
        checkToSwitchPanel(E_SessionStateChange.kSessionStateChangeVideoJoined);
        updateVideoButton();
    }

    @Override
    public void onVideoSessionJoinFailed(int errCode, String errMsg) {
        // The error text from the session is shown as is.
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), errMsg);
    }

    @Override
    public void onVideoSessionLeaveSuccess() {
        checkToSwitchPanel(E_SessionStateChange.kSessionStateChangeVideoLeft);
        updateVideoButton();
    }

    protected void checkToSwitchPanel(E_SessionStateChange className) {
        // A null change is ignored.
        if (className == null) {
            return;
        }
        switch (className) {
            case kSessionStateChangeVideoJoined:
                // While sharing is visible, joining or leaving video only refreshes the sharing
                // panel's video mode; otherwise video joined opens the video panel and video left
                // returns from it to the controls.
                if (mPanelFlipper.getDisplayedChild() == SHARING_PAGE_ID) {
                    mLiveSharingFragment.checkVideoPresentMode();
                } else {
                    switchToPanel(VIDEO_PAGE_ID);
                }
                break;
            case kSessionStateChangeVideoLeft:
                if (mPanelFlipper.getDisplayedChild() == SHARING_PAGE_ID) {
                    mLiveSharingFragment.checkVideoPresentMode();
                } else if (mPanelFlipper.getDisplayedChild() == VIDEO_PAGE_ID) {
                    switchToPanel(MEET_CONTROL_PAGE_ID);
                }
                break;
            case KSessionStateChangeSharingJoined:
                switchToPanel(SHARING_PAGE_ID);
                break;
            case KSessionStateChangeSharingLeft:
                // When sharing ends, joined video takes over the screen; otherwise the controls
                // come back.
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    switchToPanel(VIDEO_PAGE_ID);
                } else {
                    switchToPanel(MEET_CONTROL_PAGE_ID);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setSpeakerButtonChecked(final boolean checked) {
        if (mBtnSpeaker != null) {
            mBtnSpeaker.setImageResource(checked ? R.drawable.speak_on : R.drawable.speak_off);
        }
    }

    /**
     * The annotation context menu is inflated once and reused; its tooltip window is rebuilt after
     * each hide.
     */
    private View mContextMenuView;
    private TooltipPopupWindow mContextMenuTooltip;
    private Button mBtnBringToFront;
    private Button mBtnEdit;
    private View mBtnBringToFrontSplit;
    private View mBtnEditSplit;

    @Override
    public void onShowAnnotContextMenu(RectF anchorRect, ShapeDrawStyle shapeStyle, boolean isMultipleSelect) {
        // Click handlers are bound only on first inflation, and they reach the sharing fragment
        // through its field at click time.
        if (mContextMenuView == null) {
            mContextMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            mContextMenuView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLiveSharingFragment != null) {
                        mLiveSharingFragment.deleteSelectedElement();
                    }
                }
            });
            mContextMenuView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLiveSharingFragment != null) {
                        mLiveSharingFragment.doneSelectedElement();
                    }
                }
            });
            mBtnBringToFrontSplit = mContextMenuView.findViewById(R.id.btnBringToFrontSplit);
            mBtnEditSplit = mContextMenuView.findViewById(R.id.btnEditSplit);
            mBtnBringToFront = (Button) mContextMenuView.findViewById(R.id.btnBringToFront);
            mBtnEdit = (Button) mContextMenuView.findViewById(R.id.btnEdit);
            mBtnBringToFront.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLiveSharingFragment != null) {
                        mLiveSharingFragment.bringSelectedElementToFront();
                    }
                }
            });
            mBtnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLiveSharingFragment != null) {
                        mLiveSharingFragment.editSelectedElement();
                    }
                }
            });
        }

        // A menu that is already showing is left as is, so repeated selection events do not stack
        // menus.
        if (mContextMenuTooltip != null && mContextMenuTooltip.isShowing()) {
            return;
        }

        Log.d(TAG,
                "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}",
                anchorRect, shapeStyle, isMultipleSelect);
        // Signature, text and audio-bubble shapes offer both edit and bring-to-front. Other shapes
        // never offer edit, and they drop bring-to-front when several are selected.
        if (shapeStyle == ShapeDrawStyle.Signature || shapeStyle == ShapeDrawStyle.Text || shapeStyle == ShapeDrawStyle.AudioBubble) {
            mBtnBringToFront.setVisibility(View.VISIBLE);
            mBtnBringToFrontSplit.setVisibility(View.VISIBLE);
            mBtnEdit.setVisibility(View.VISIBLE);
            mBtnEditSplit.setVisibility(View.VISIBLE);
        } else {
            mBtnBringToFront.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            mBtnBringToFrontSplit.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            mBtnEdit.setVisibility(View.GONE);
            mBtnEditSplit.setVisibility(View.GONE);
        }

        // The anchor is fixed when the tooltip is built. onHideAnnotSelectContextMenu nulls the
        // tooltip, so the next show builds it with the new anchor.
        if (mContextMenuTooltip == null) {
            mContextMenuTooltip = new TooltipPopupWindow(mContextMenuView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT)
                    .position(4)
                    .anchor(adjustRectF(anchorRect))
                    .color(Color.BLACK);
        }
        mContextMenuTooltip.show(getActivity().getWindow().getDecorView());
    }

    protected RectF adjustRectF(RectF anchorRect) {
        // Moves the rectangle from sharing-fragment coordinates to screen coordinates by adding
        // the fragment's screen Y. For example, top 100 in a fragment at Y 200 becomes 300. With
        // no fragment the offset stays 0.
        RectF showRect = new RectF(anchorRect);
        int[] rvLocation = new int[2];
        if (mLiveSharingFragment != null) {
            mLiveSharingFragment.getLocationOnScreen(rvLocation);
        }
        showRect.top += rvLocation[1];
        showRect.bottom += rvLocation[1];
        return showRect;
    }

    @Override
    public void onHideAnnotSelectContextMenu() {
        if (mContextMenuTooltip != null && mContextMenuTooltip.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            // Nulling it here forces the next show to build a fresh tooltip with the current
            // anchor.
            mContextMenuTooltip.dismiss();
            mContextMenuTooltip = null;
        }
    }

    @Override
    public void onCreateBubble(Object bubbleTagData) {
        Bundle args = new Bundle();
        // The argument must be a BubbleTagData; the result comes back under
        // BUBBLE_CREATE_REQUEST_CODE and is saved as an audio bubble.
        args.putParcelable("BubbleTagData", (BubbleTagData) bubbleTagData);
        UIDevice.showAdaptiveUIForResult(getActivity(),
                this,
                BUBBLE_CREATE_REQUEST_CODE, Navigator.getActivity(8),
                BubblesFragment.class.getName(), args,
                BubblesFragment.class.getName());
    }

    @Override
    public void onEditBubble(Object bubbleTagData) {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", (BubbleTagData) bubbleTagData);
        // mIsBubble picks the bubble editor, otherwise the tag editor; both report back under the
        // same request code.
        Class fragmentClass = ((BubbleTagData) bubbleTagData).mIsBubble ? BubblesEditFragment.class : TagsEditFragment.class;
        String clsName = fragmentClass.getName();
        UIDevice.showAdaptiveUIForResult(getActivity(),
                this,
                BUBBLE_CREATE_REQUEST_CODE, Navigator.getActivity(8),
                clsName, args,
                clsName);
    }

    private PopupWindow mAudioIndicatorPopup;
    private ImageView mAudioIndicatorView;

    @Override
    public void onShowBubblePlayIndicator(boolean isShow, RectF anchorRect) {
        Log.d(TAG, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + anchorRect + "]");
        // The popup is built once. Its drawable must be an AnimationDrawable, because the cast
        // below assumes it.
        final int SIZE = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        if (mAudioIndicatorPopup == null) {
            mAudioIndicatorView = new ImageView(getContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(SIZE, SIZE);
            mAudioIndicatorView.setLayoutParams(param);
            mAudioIndicatorView.getLayoutParams().height = SIZE;
            mAudioIndicatorView.getLayoutParams().width = SIZE;
            mAudioIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            mAudioIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mAudioIndicatorPopup = new PopupWindow(mAudioIndicatorView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        AnimationDrawable frameAnimation = (AnimationDrawable) mAudioIndicatorView.getDrawable();
        if (isShow) {
            RectF adjustRect = adjustRectF(anchorRect);
            // Centres the indicator on the anchor. For example, centre X 300 with a 48 px size
            // places the left edge at 276.
            mAudioIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                    (int) adjustRect.centerX() - SIZE / 2,
                    (int) adjustRect.centerY() - SIZE / 2);
            frameAnimation.start();
        } else {
            frameAnimation.stop();
            mAudioIndicatorPopup.dismiss();
        }
    }

    @Override
    public void onSharingPageSwitched() {
        if (mLiveSharingFragment != null) {
            mLiveSharingFragment.refreshAnnotationToolbar();
        }
    }

    @Override
    public void onPause() {
        // When the activity is closing while the meet is still running, the meeting moves to the
        // floating view, keeping the panel that was shown.
        if (getActivity().isFinishing()) {
            LiveMeetManager.getInst().setMeetUIActive(false);
            if (!mMeetQuit) {
                MeetFloatingViewMgr.getInstance().switchToFloating(mPanelFlipper.getDisplayedChild(), getActivity());
            }
        }
        super.onPause();
        // The screen can time out again while the meet screen is not in front; onResume sets the
        // flag again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        // Symmetric opposite of onPause()
        if (mPresenter != null) {
            // Coming back re-checks video, marks the meet UI active, removes the floating view and
            // keeps the screen on.
            mPresenter.checkVideoStatus();
        }
        LiveMeetManager.getInst().setMeetUIActive(true);
        MeetFloatingViewMgr.getInstance().destroyFloatView();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (mxAudioManager != null) {
            setSpeakerButtonChecked(mxAudioManager.isSpeakerphoneOn());
        }

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADD_IMAGE_ANNOTATION_REQUEST_CODE: {
                // Resets the tag.
                mImagePickPending = false;
                // The pending flag is cleared before the result check, so a cancelled pick allows
                // a new one.
                if (resultCode == Activity.RESULT_OK) {
                    if (mLiveSharingFragment != null) {
                        String path = AndroidUtils.getPathForAnnotationImage(getContext(), data);
                        if (path != null)
                            mLiveSharingFragment.addImageAnnotation(path);
                        else
                            Log.e(TAG, "The image path is null when add image annotation.");
                    }
                }
            }
            break;
            case ADD_SIGNATURE_IMAGE_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (mLiveSharingFragment != null) {
                        // A signature drawn for the first time is placed on the page from the
                        // stored path and clears the flag. saveSignature runs in both cases.
                        if (mSignaturePending) {
                            String signaturePath = GlobalSettings.read(SIGNATURE_PATH_KEY, null);
                            if (signaturePath != null) {
                                mLiveSharingFragment.addImageAnnotation(signaturePath);
                                mSignaturePending = false;
                            }
                        }
                        mLiveSharingFragment.saveSignature();
                    }
                }
            }
            break;
            case BUBBLE_CREATE_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (mLiveSharingFragment != null) {
                        // With RESULT_OK the returned Intent must carry the BubbleTagData extra.
                        mLiveSharingFragment.saveAudioBubble((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
                    }
                }
            }
            break;
            case REQUEST_CODE_OVERLAY_PERMISSION: {
                // Overlay permission is only checked on Android M and later; the result is logged
                // and nothing else changes.
                if (AndroidUtils.isAndroidM()) {
                    boolean permissionGranted = Settings.canDrawOverlays(getContext());
                    if (permissionGranted) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        // Every result, including the ones handled above, also reaches the share helper for its
        // own requests.
        if (mShareHelper != null) {
            mShareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // Tells the presenter the view is gone and detaches the listeners from the retained
            // sharing fragment, which onViewCreated sets again.
            mPresenter.onViewDestroy();
        }
        if (mLiveSharingFragment != null) {
            mLiveSharingFragment.setOnLiveSharingEventListener(null);
            mLiveSharingFragment.setMotionEventListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // When finishing while presenting a screen share, the presenter is asked to resume it
        // before cleanup.
        if (getActivity().isFinishing()) {
            if (mPresenter != null && mPresenter.isPresenter() && mPresenter.isScreenShareStarted()) {
                mPresenter.resumeScreenShare(true);
            }
        }

        stopRingbackTone();

        // The presenter and share helper are cleaned and nulled, so later callbacks see null and
        // do nothing.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        // Clears the activity reference in ShareFileHelper.
        if (mShareHelper != null) {
            mShareHelper.cleanup();
            mShareHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void setMeetId(String meetId) {
        if (mTvMeetId != null) {
            // The raw meet id is formatted for display by BinderUtil.
            mTvMeetId.setText(BinderUtil.formatSessionNumber(meetId));
        }
    }

    @Override
    public void setAudioButtonStatus(final SessionRoster roster) {
        Log.d(TAG, "setAudioButtonStatus roster=" + roster);
        // A null roster or a missing button leaves the button unchanged.
        if (mBtnAudio == null || roster == null) {
            return;
        }
        setSpeakerIcon();

        // A host-supplied audio-button callback owns the icon, so it is only set when that
        // callback is absent.
        if (mMeetController == null || mMeetController.getOnAudioButtonCreatedCallback() == null) {
            if (roster.isInVoipChannel()) {
                Participant.VoipStatus status = roster.getVoipStatus();
                // In VoIP the icon follows the mute status; any status other than Mute or Unmute
                // leaves it unchanged.
                if (status == Participant.VoipStatus.Mute) {
                    mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                    mBtnAudio.setContentDescription("muted");
                } else if (status == Participant.VoipStatus.Unmute) {
                    mBtnAudio.setImageResource(R.drawable.liveshare_audio_on);
                    mBtnAudio.setContentDescription("unmuted");
                }
            } else if (roster.isInTelephonyChannel()) {
                if (roster.isTelephonyMuted()) {
                    mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                    mBtnAudio.setContentDescription("muted");
                } else {
                    mBtnAudio.setImageResource(R.drawable.liveshare_phone_on);
                    mBtnAudio.setContentDescription("unmuted");
                }
            } else {
                // With no channel joined, missing VoIP support disables the button; otherwise it
                // shows the no-audio icon.
                if (mPresenter != null && !mPresenter.isVoIPSupported()) {
                    mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                    mBtnAudio.setEnabled(false);
                } else {
                    mBtnAudio.setImageResource(R.drawable.audio_state_none);
                    mBtnAudio.setContentDescription("audio_off");
                }
            }
        }
    }

    @Override
    public void onCameraOpened() {
        updateVideoButton();
    }

    @Override
    public void onCameraClosed() {
        updateVideoButton();
    }

    @Override
    public void onFileShareStarted() {
        // The panel switches first. The pager holder's old fragment is then replaced by a new
        // file-presenting fragment and the annotation toolbar is refreshed.
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingJoined);
        if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
            if (FragmentUtil.findFragmentById(super.getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtil.removeFragmentById(super.getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtil.addFragmentById(super.getRetainedChildFragmentManager(), LiveMeetManager.getInst().getFilePresentingProvider().createFilePresentingFragment(), R.id.fl_pager_holder);
            onSharingPageSwitched();
        }
    }

    @Override
    public void onFileShareEnded() {
        Log.d(TAG, "onFileShareEnded");
        // Ending a file share follows the same path as ending a screen share.
        onScreenShareEnded();
    }

    @Override
    public void onPickImage() {
        // When the image tool is already the last active tool in the action panel, nothing is
        // picked.
        if (mLiveSharingFragment != null && mLiveSharingFragment.getActionPanel().isLastActiveImage()) {
            return;
        }

        if (!mImagePickPending) {
            // Checks whether the READ_EXTERNAL_STORAGE permission has been granted.
            if (AndroidUtils.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // After this permission is granted, onRequestPermissionsResult calls this method
                // again.
                Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_READ_STORAGE);
            } else {
                // Starts the ACTION_GET_CONTENT intent and gets the result image.
                mImagePickPending = true;
                // mImagePickPending is set before launching, so repeated taps do nothing until a
                // result arrives.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, ADD_IMAGE_ANNOTATION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onEditSignature() {
        // Only the first signature, with no stored path yet, is marked to be inserted
        // automatically on return.
        if (GlobalSettings.read(SIGNATURE_PATH_KEY, null) == null) {
            mSignaturePending = true;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(),
                AbsMeetFragment.this,
                ADD_SIGNATURE_IMAGE_REQUEST_CODE, Navigator.getActivity(8),
                SignatureFragment.class.getName(), null);
    }

    @Override
    public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
        if (mLiveSharingFragment != null) {
            mLiveSharingFragment.setUndoEnabled(canUndo);
            mLiveSharingFragment.setRedoEnabled(canRedo);
        }
    }

    final void showSharingBusyWarning() {
        // The OK button reports to onClickPositive with the tag start_sharing_warning_dlg, which
        // matches neither branch there, so only the dialog closes.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Failed_Since_Others_Is_Sharing);
        builder.setPositiveButton(R.string.OK, this);

        final AlertDialogFragment dialogFragment = builder.create();
        showDialog(dialogFragment, "start_sharing_warning_dlg");
    }

    final void showSharingMenu() {
        // The only item is Stop Sharing. Phones with the action-sheet flag get an action sheet;
        // tablets and phones without the flag get a popup anchored to the sharing button.
        final ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(ShareOption.STOP_SCREEN_SHARING, R.string.Stop_Sharing));
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) &&
                Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            com.actionsheet.widget.ActionSheet.Builder builder = com.actionsheet.widget.ActionSheet.createBuilder(getContext(),
                    AbsMeetFragment.this.getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new com.actionsheet.widget.ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(final com.actionsheet.widget.ActionSheet actionSheet, final int index) {
                    onStopSharingMenuItemClick(mBtnSharing, index);
                }

                @Override
                public void onDismiss(final com.actionsheet.widget.ActionSheet actionSheet, final boolean isCancel) {
                }
            });
            builder.setActionItems(items);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popup = new PopupMenu(getContext(), mBtnSharing);
            for (int i = 0; i < items.size(); i++) {
                ActionItem item = items.get(i);
                popup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onStopSharingMenuItemClick(mBtnSharing, item.getItemId());
                    return false;
                }
            });
            popup.show();
        }
    }

    void onStopSharingMenuItemClick(View anchorView, int actionId) {
        // Only STOP_SCREEN_SHARING acts; it stops with the flag set to true.
        if (actionId == ShareOption.STOP_SCREEN_SHARING) {
            stopSharingAction(true);
        }
    }

    @Override
    public void setChatBadge(int chatCount) throws LiveMeetView.ChatWindowAlreadyShownException {
        // A positive count while the chat is open throws, so the caller can treat those messages
        // as already seen.
        if (mChatWindowShown && chatCount > 0) {
            throw new LiveMeetView.ChatWindowAlreadyShownException("The chat window is already shown!");
        }

        if (mTvBadge != null) {
            mTvBadge.setVisibility(chatCount > 0 ? View.VISIBLE : View.GONE);

            // Counts above MAX_BADGE_COUNT show an ellipsis. For example 100 shows "...", 99 shows
            // "99", and 0 hides the badge.
            if (chatCount > MAX_BADGE_COUNT) {
                mTvBadge.setText("...");
            } else {
                mTvBadge.setText(String.valueOf(chatCount));
            }
        }
    }

    @Override
    public void setMeetLink(String meetLink) {
        this.mMeetLink = meetLink;
    }

    @Override
    public void setLeaveButton(boolean isHost) {
    }

    @Override
    public void setRecordingState(MxSession.RecordingStatus recordStatus) {
        Log.d(TAG, "setRecordingStatus(), status={}", recordStatus);
        if (mRecIndication == null) {
            return;
        }

        // Started shows the dot, sets the recording flag and fetches the URL. Paused or None hides
        // the dot, and any other status leaves it unchanged.
        if (recordStatus == MxSession.RecordingStatus.Started) {
            mRecIndication.setVisibility(View.VISIBLE);
            mIsRecording = true; // Sets record flag.
            fetchRecordingUrl();
        } else if (recordStatus == MxSession.RecordingStatus.Paused || recordStatus == MxSession.RecordingStatus.None) {
            mRecIndication.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void playTone(int toneId, int duration) {
    }

    @Override
    public void stopTone() {
    }

    @Override
    public void setSharingButton(boolean enabled) {
        if (mBtnSharing != null) {
            mBtnSharing.setEnabled(enabled);
        }
    }

    @Override
    public void setSharingButtonSelected(boolean selected) {
        // The old state is read before the change, so the toast only fires on a real
        // selected-to-deselected change for a user who is not presenting.
        boolean oldSelected = mBtnSharing != null && mBtnSharing.isSelected();
        if (mBtnSharing != null) {
            mBtnSharing.setImageResource(selected ? R.drawable.liveshare_screenshare_on : R.drawable.liveshare_screenshare);
            mBtnSharing.setSelected(selected);
        }
        if (oldSelected && !selected && !LiveMeetManager.getInst().isPresenter()) {
            UIDevice.showToastMessageCenter(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Msg_host_stop_your_sharing));
        }
    }

    @Override
    public void switchToFloating() {
        // With a host listener, the meet moves to the floating view with the current panel;
        // otherwise the activity finishes, and onPause does the move if the meet is still running.
        if (mMeetController != null && mMeetController.getSwitchToFloatingViewActionListener() != null) {
            mMeetController.getSwitchToFloatingViewActionListener().onAction(null, null);
            MeetFloatingViewMgr.getInstance().switchToFloating(mPanelFlipper.getDisplayedChild(), getActivity());
            return;
        }

        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_READ_STORAGE: {
                // Each granted permission retries the action that asked for it; a denial does
                // nothing here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    onPickImage();
                }
            }
            break;
            case REQUEST_PERMISSIONS_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera(mPendingCameraId);
                }
            }
            break;
            case REQUEST_PERMISSIONS_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    joinAudio(MXUIFeatureConfig.joinMeetWithMuted());
                }
            }
            break;
            case REQUEST_PERMISSIONS_SAVE_TO_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSharedPageToGallery();
                }
            }
            break;
            default:
                break;
        }

        // The share helper also sees every permission result, for requests it made itself.
        if (mShareHelper != null) {
            mShareHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startCamera(int cameraId) {
        // Checks whether the CAMERA permission has been granted.
        if (AndroidUtils.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)) {
            mPendingCameraId = cameraId;
            Log.i(TAG, "Request CAMERA permission.");
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_PERMISSIONS_CAMERA);
        } else {
            if (mPresenter != null) {
                mPresenter.turnOnCamera(cameraId);
            }
        }
    }

    protected void startVoIP() {
        // A detached fragment cannot request permissions, so the call only logs.
        if (getActivity() == null) {
            Log.w(TAG, "startVoIP(), the current fragment is detached!");
            return;
        }

        // Checks the audio permission.
        if (AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(),
                Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_PERMISSIONS_RECORD_AUDIO);
        } else {
            // Whether audio starts muted follows the feature config; the retry in onSessionError
            // always joins unmuted.
            joinAudio(MXUIFeatureConfig.joinMeetWithMuted());
        }
    }

    private void joinAudio(boolean muted) {
        if (mPresenter != null) {
            mPresenter.joinAudioConf(muted);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        final String tag = dialogFragment.getTag();
        // Continuing the force-stop dialog ends the other user's screen or file share and, once it
        // completes, opens the share options. When nothing is shared any more, the options open at
        // once.
        if ("force_stop_sharing_dlg".equals(tag)) {
            if (isScreenShareStarted()) {
                ApiCallback<Void> forceEndCallback = new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(final Void result) {
                        showShareOptions(mBtnSharing);
                    }

                    @Override
                    public void onFailed(final SessionError error) {
                    }
                };
                if (mPresenter != null) {
                    mPresenter.forceEndScreenSharing(forceEndCallback);
                }
            } else if (isFileShareStarted()) {
                ApiCallback<Void> callback = new ApiCallback<Void>() {

                    @Override
                    public void onCompleted(final Void result) {
                        showShareOptions(mBtnSharing);
                    }

                    @Override
                    public void onFailed(final SessionError error) {

                    }
                };
                forceEndFilePresenting(callback);
            } else {
                showShareOptions(mBtnSharing);
            }
        } else if ("start_sharing_confirm_dlg".equals(tag)) {
            // Confirming the start-sharing dialog starts screen sharing directly.
            startScreenSharing();
        }
    }

    private void forceEndFilePresenting(ApiCallback<Void> apiCallback) {
        if (mPresenter != null) {
            mPresenter.forceEndFilePresenting(apiCallback);
        }
    }

    /**
     * The extra authorization that the host app may require (its 2FA listener) before sharing
     * goes on; without such a listener the callback completes at once.
     */
    void doSecondAuthOperation(final ApiCallback<Object> callback) {
        // The listener's Boolean answer is passed on as the result; an error code and message are
        // turned into a SessionError for onFailed.
        if (mMeetController != null && mMeetController.get2FAActionListener() != null) {
            mMeetController.get2FAActionListener().onAction(mBtnSharing, new com.belrazo.sdk.common.ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    callback.onCompleted(result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onFailed(com.belrazo.meetsdk.error.SessionErrorImp.getError(errorCode, errorMsg));
                }
            });
        } else {
            callback.onCompleted(null);
        }
    }

    protected void startScreenSharing() {
        if (mPresenter != null) {
            mPresenter.startScreenSharing();
        }
    }

    private void stopSharingAction(boolean isEnable) {
        Log.d(TAG, "stopSharing()");
        if (mPresenter != null) {
            // The flag is passed on to the presenter unchanged.
            mPresenter.stopSharing(isEnable);
        }
    }

    protected void showImportFileDialog() {
        if (mShareHelper != null) {
            // The file chooser is shown through the retained child fragment manager.
            mShareHelper.showFileSelector(getRetainedChildFragmentManager());
        }
    }

    protected boolean isBackFromFloating() {
        final Bundle args = getArguments();
        if (args != null) {
            // Only the presence of panel_id counts, not its value.
            return args.containsKey("panel_id");
        }
        return false;
    }

    private void showEndMeetDialog() {
        // Saving is offered only when there are meet files, saving is enabled, and, in every
        // branch below, this user is host.
        final boolean hasFileToSaveForCurrentMeet = canSaveMeetFile() && MXUIFeatureConfig.hasSaveMeetFile();
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            int endButton = R.string.End;
            int strResId = R.string.Do_you_want_to_end_your_Meet;
            getString(R.string.Do_you_want_to_end_your_Meet);
            // On tablets a non-host gets the Leave wording and never the save option.
            if (!isHost()) {
                endButton = R.string.Leave;
                strResId = R.string.Do_you_want_to_leave_meet_room;
                getString(R.string.Do_you_want_to_leave_meet_room);
            }
            int saveButtonResId = -1;
            if (hasFileToSaveForCurrentMeet && isHost()) {
                saveButtonResId = R.string.End_and_Save;
            }
            // With the save option, a two-item menu is shown; the clicked resource id is compared
            // with the list, so End leaves and End and Save opens the binder selector.
            if (saveButtonResId != -1) {
                final ArrayList<Integer> options = new ArrayList<>();
                options.add(endButton);
                options.add(saveButtonResId);
                MXAlertDialog.showMenuDialog(ApplicationDelegate.getContext(),
                        getString(R.string.Ending_Meet), options,
                        new MXAlertDialog.OnMenuDialogListener() {
                            @Override
                            public void onItemClicked(int resId) {
                                if (resId == options.get(0)) {
                                    endOrLeaveMeet();
                                } else if (resId == options.get(1)) {
                                    showSaveMeetFilesSelector();
                                }
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
            } else {
                MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(),
                        null, getString(strResId), endButton,
                        new MXAlertDialog.OnConfirmDialogListener() {
                            @Override
                            public void onConfirmed() {
                                endOrLeaveMeet();
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
            }
        } else {
            if (getActivity() != null) {
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int button) {
                        switch (button) {
                            case AlertDialog.BUTTON_POSITIVE:
                                // On phones the positive button saves only when the same three
                                // conditions still hold at click time; otherwise it ends. Neutral
                                // always ends.
                                if (canSaveMeetFile() && isHost() && MXUIFeatureConfig.hasSaveMeetFile()) {
                                    showSaveMeetFilesSelector();
                                } else {
                                    endOrLeaveMeet();
                                }
                                break;
                            case AlertDialog.BUTTON_NEUTRAL:
                                endOrLeaveMeet();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                };

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                // The host gets End and Save plus End when files can be saved, otherwise End
                // alone; everyone else gets Leave.
                if (isHost()) {
                    builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                    if (hasFileToSaveForCurrentMeet) {
                        builder.setPositiveButton(R.string.End_and_Save, listener);
                        builder.setNeutralButton(R.string.End, listener);
                    } else {
                        builder.setPositiveButton(R.string.End, listener);
                    }

                } else {
                    builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                    builder.setPositiveButton(R.string.Leave, listener);
                }

                builder.setNegativeButton(R.string.Cancel, listener);

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    private void showSaveMeetFilesSelector() {
        // Skips when the activity is finishing.
        if (!getActivity().isFinishing()) {
            // The binder picker shows folders only, leaves out the current binder, and offers
            // binder creation when the feature flag allows it.
            Bundle args = new Bundle();
            args.putInt("action_id", 139);
            args.putString("action_type", "action_save");
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_current_binder", false);
            args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(8), SelectBinderFragment.class.getName(),
                    args,
                    "select_binder_fragment");
        }
    }

    private boolean canSaveMeetFile() {
        if (mPresenter != null) {
            // With no presenter there is never anything to save.
            return mPresenter.hasFileToSave();
        }

        return false;
    }

    @Override
    public void copyCurrentPageTo(final EntityBase object) {
        if (object == null) {
            return;
        }

        // A page is saved through its owning file; any other entity type is ignored.
        if (object instanceof BinderFile) {
            showBinderSelectorForFile((BinderFile) object);
        } else if (object instanceof BinderPage) {
            showBinderSelectorForFile(((BinderPage) object).getFile());
        }
    }

    private void showBinderSelectorForFile(BinderFile file) {
        // A page with no file ends here without opening the selector.
        if (file == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", true);
        args.putBoolean("show_current_binder", false);
        args.putString("action_type", "action_snap_page");
        args.putInt("action_id", 124);
        args.putInt("action_module", 1);
        // Only the file's item id and object id are wrapped with Parceler and passed to the binder
        // selector.
        BinderFileVO binderFileVO = new BinderFileVO();
        binderFileVO.setItemId(file.getId());
        binderFileVO.setObjectId(file.getObjectId());
        args.putParcelable("entity", Parcels.wrap(binderFileVO));
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(8),
                SelectBinderFragment.class.getName(),
                args,
                "select_binder_fragment");
    }

    @Override
    public void copyCurrentScreenTo(String bitmapPath, String bitmapThumbPath) {
        // The captured screen bitmap and its thumbnail are passed by file path for the selector to
        // save.
        Bundle args = new Bundle();
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", true);
        args.putBoolean("show_current_binder", false);
        args.putString("action_type", "action_snap_screen");
        args.putInt("action_id", 142);
        args.putInt("action_module", 1);
        args.putString("screen_bmp_path", bitmapPath);
        args.putString("screen_bmp_thumb_path", bitmapThumbPath);
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(8),
                SelectBinderFragment.class.getName(),
                args,
                "select_binder_fragment");
    }

    @Override
    public void onSnapSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Saved_successfully);
    }

    @Override
    public void onSnapFailed(int code, String error) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed);
    }

    @Override
    public void toggleAutoScreenOff(boolean enable) {
        LiveMeetManager.getInst().toggleAutoScreenOff(enable);
    }

    @Override
    public void enableVoice(boolean override) {
        if (override && !MXUIFeatureConfig.hasVOIP()) {
            MXUIFeatureConfig.hasTelephony();
        }
    }

    @Override
    public void showFileConvertFailed() {
        UIDevice.showShortToast(getContext(), R.string.Preview_not_available);
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMsg) {
        // Only error code 2050 shows an alert; other codes are ignored.
        switch (errorCode) {
            case 2050:
                MXAlertDialog.showAlert(getContext(),
                        getString(R.string.file_not_support), null);
                break;
            default:
                break;

        }
    }

    @Override
    public void onAudioLeft(SessionError error) {
        // A null error means there is nothing to report; other errors go through onSessionError.
        if (error == null) {
            return;
        }
        onSessionError(error);
    }

    @Override
    public void showAudioProgress() {
        if (mVoiceProgress != null) {
            mVoiceProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAudioProgress() {
        if (mVoiceProgress != null) {
            mVoiceProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSessionError(SessionError error) {
        // Each code maps to one alert. Code 1031 offers Retry, which joins audio unmuted; 1033 and
        // 1034 share a message; 1032 and any unknown code show nothing.
        switch (error.getErrorCode()) {
            case 3:
                MXAlertDialog.showAlert(getActivity(),
                        getString(R.string.Proxy_Error_Please_contact_your_admin),
                        null);
                break;
            case 1030:
                MXAlertDialog.showAlert(getActivity(),
                        getString(R.string.Action_failed_as_another_operation_is_in_progress),
                        null);
                break;
            case 1031:
                MXAlertDialog.showConfirmDialog(getActivity(),
                        "",
                        getString(R.string.Unlabel_to_join_the_audio_Please_check_your_network),
                        R.string.Retry,
                        new MXAlertDialog.OnConfirmDialogListener() {
                            @Override
                            public void onConfirmed() {
                                joinAudio(false);
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
                break;
            case 1032:
                // Nothing to show for this error.
                break;
            case 1033:
            case 1034:
                MXAlertDialog.showAlert(getActivity(),
                        getString(R.string.Unlabel_to_join_the_audio_Please_rejoin_the_audio),
                        null);
                break;
            default:
                break;
        }
    }

    private void fetchRecordingUrl() {
        // Requested only while no URL is known. A failure leaves it null, so the next started or
        // resumed recording asks again.
        if (mRecordingUrl == null) {
            LiveMeetManager.getInst().fetchMeetRecordingPublicViewUrl(new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(final String shareURL, final String name, final String id) {
                    mRecordingUrl = shareURL;
                }

                @Override
                public void onRequestPublicViewUrlFailed(final int errCode, final String error) {
                }

            });
        }
    }

    @Override
    public void showToastMessage(final int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLockIndication(boolean showIndicator) {
        // Shown when true, INVISIBLE when false, so the header keeps its layout.
        if (showIndicator) {
            if (mLockIndication != null) {
                mLockIndication.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLockIndication != null) {
                mLockIndication.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void onAudioOptionItemClick(int actionId) {
        Log.d(TAG, "onAudioOptionItemClick(), actionId={}", actionId);
        // Each choice is logged as a user action before the presenter call; mute-all uses the
        // shared clickOnMuteAll path.
        switch (actionId) {
            case AudioOption.UN_MUTE_SELF:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick unmuteSelf");
                if (mPresenter != null) {
                    mPresenter.unmuteMyself();
                }
                break;
            case AudioOption.MUTE_SELF:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick muteSelf");
                if (mPresenter != null) {
                    mPresenter.muteMyself();
                }
                break;
            case AudioOption.MUTE_ALL:
                clickOnMuteAll();
                break;
            case AudioOption.LEAVE_AUDIO:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick leaveAudio");
                if (mPresenter != null) {
                    mPresenter.leaveAudioConf();
                }
                break;
            default:
                break;
        }
    }

    protected void endOrLeaveMeet() {
        if (mPresenter != null) {
            // Whether this ends or only leaves the meet is up to the presenter.
            mPresenter.leaveMeet();
        }
    }

    void showShareOptions(View anchorView) {
        // Nothing to offer when neither screen nor document sharing is enabled.
        if (!MXUIFeatureConfig.hasShareScreen() && !MXUIFeatureConfig.hasShareDocument()) {
            // Phones with the action-sheet flag get an action sheet; otherwise a popup at the
            // anchor. Both list Share Pages and Share Screen according to the feature flags.
            return;
        }

        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) &&
                Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            final ArrayList<ActionItem> items = new ArrayList<>();
            if (MXUIFeatureConfig.hasShareDocument()) {
                items.add(new ActionItem(ShareOption.ADD_FILES, R.string.Share_Pages));
            }
            if (MXUIFeatureConfig.hasShareScreen()) {
                items.add(new ActionItem(ShareOption.SHARE_SCREEN, R.string.Share_Screen));
            }

            com.actionsheet.widget.ActionSheet.Builder builder = com.actionsheet.widget.ActionSheet.createBuilder(getContext(),
                    AbsMeetFragment.this.getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new com.actionsheet.widget.ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(final com.actionsheet.widget.ActionSheet actionSheet, final int index) {
                    onShareOptionItemClick(index);
                }

                @Override
                public void onDismiss(final com.actionsheet.widget.ActionSheet actionSheet, final boolean isCancel) {
                }
            });
            builder.setActionItems(items);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popup = new PopupMenu(getContext(), anchorView);
            //Share Document
            if (MXUIFeatureConfig.hasShareDocument()) {
                popup.getMenu().add(0, ShareOption.ADD_FILES, 0, R.string.Share_Pages);
            }
            //Share Screen
            if (MXUIFeatureConfig.hasShareScreen()) {
                popup.getMenu().add(0, ShareOption.SHARE_SCREEN, 0, R.string.Share_Screen);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    onShareOptionItemClick(item.getItemId());
                    return false;
                }
            });
            popup.show();
        }
    }

    protected void onShareOptionItemClick(int actionId) {
        Log.d(TAG, "onShareOptionItemClick(), actionId = {}", actionId);
        // Repeats the busy-sharing guard, because the menu may still be open when another user
        // starts presenting.
        if (isOtherUserSharing()) {
            showSharingBusyWarning();
            return;
        }
        switch (actionId) {
            case ShareOption.ADD_FILES:
                // Adding files goes to the host's add-files listener first, then to a
                // second-authorization listener that opens the chooser on success, and otherwise
                // opens the chooser directly.
                if (mMeetController != null && mMeetController.getAddSharingFilesActionListener() != null) {
                    mMeetController.getAddSharingFilesActionListener().onAction(mBtnSharing, null);
                } else if (mMeetController != null && mMeetController.get2FAActionListener() != null) {
                    mMeetController.get2FAActionListener().onAction(
                            mBtnSharing, new com.belrazo.sdk.common.ApiCallback() {
                                @Override
                                public void onCompleted(Object result) {
                                    Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", (Boolean) result);
                                    showImportFileDialog();
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                                }
                            });
                } else {
                    Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                    showImportFileDialog();
                }

                // When meet files exist, the presenter also offers the existing files.
                if (canSaveMeetFile()) {
                    // Add the saved files chooser.
                    if (mPresenter != null) {
                        mPresenter.startShareExistFiles();
                    }
                }
                break;
            case ShareOption.SHARE_SCREEN:
                startScreenSharing();
                break;
            default:
                break;
        }
    }

    private static final int MAX_BADGE_COUNT = 99;

    @Override
    public void onCallStateChanged(CallStatus state) {
        // The state is posted to mHandler, so updateCallState runs on the handler's thread
        // whatever thread reported the change.
        final Message msg = Message.obtain(mHandler, UPDATE_CALL_STATE);
        msg.obj = state;
        msg.sendToTarget();
    }

    @Override
    public void showPeerName(String name) {
        // An empty or null name shows the Unknown string.
        if (mPeerNameView != null) {
            if (!TextUtils.isEmpty(name)) {
                mPeerNameView.setText(name);
            } else {
                mPeerNameView.setText(R.string.Unknown);
            }
        }
    }

    @Override
    public void showPeerAvatar(String picture, String picture2x) {
        if (mPeerAvatar != null) {
            mPeerAvatar.setAvatarPicture2x(picture, picture2x);
        }
    }

    protected ArrayAdapter<String> createMoreOptions(final View v, final AlertDialog.Builder builder) {

        // Builds a map from MoreOption id to label. The adapter keeps the ids as item ids, which
        // onMoreOptionItemClick switches on.
        final SparseIntArray sArray = new SparseIntArray();
        final boolean isHost = LiveMeetManager.getInst().isHost();
        boolean bCanInvite = MXUIFeatureConfig.hasInviteParticipant()
                && isHost;
        boolean bAttendeeInvite = MXUIFeatureConfig.hasInviteForAttendee() && !isHost;
        if ("partner".equals("universal")) {
            if (bCanInvite || bAttendeeInvite) {
                sArray.put(MoreOption.INVITE, R.string.Invite);
            }
        } else {
            // Invite is offered during a call to a host with invite enabled, or to an attendee
            // with attendee invite enabled.
            if (LiveMeetManager.getInst().isInCall() &&
                    (bCanInvite || bAttendeeInvite)) {
                sArray.put(MoreOption.INVITE, R.string.Invite);
            }

            if (MXUIFeatureConfig.hasParticipantsList()) {
                sArray.put(MoreOption.PARTICIPANTS, R.string.Participants);
            }
            final SessionRoster me = getMyself();
            if (me != null) {
                // Mute All is for a presenter or host in either audio channel; Leave Audio is only
                // added for VoIP.
                if (me.isInTelephonyChannel()) {
                    if (me.isPresenter() || me.isHost()) {
                        sArray.put(MoreOption.MUTE_ALL, R.string.Mute_All);
                    }
                } else if (me.isInVoipChannel()) {
                    if (me.isPresenter() || me.isHost()) {
                        sArray.put(MoreOption.MUTE_ALL, R.string.Mute_All);
                    }
                    sArray.put(MoreOption.LEAVE_AUDIO, R.string.Leave_Audio);
                }
            } else {
                Log.i(TAG, "createMoreOptions(), <SessionRoster> me cannot be null!!");
            }

            if (this.isHost()) {
                final BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
                // Lock and unlock are offered only for a personal room and alternate with the
                // current lock state.
                if (binderObject != null && binderObject.isPersonalRoom()) {
                    if (this.isMeetLocked()) {
                        sArray.put(MoreOption.UNLOCK_MEET, R.string.UnLock_meet_access);
                    } else {
                        sArray.put(MoreOption.LOCK_MEET, R.string.Lock_meet_access);
                    }
                }

                // Check if the recording control should be shown in the more option menu.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording) &&
                        MXUIFeatureConfig.hasMeetRecording() &&
                        Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_control) &&
                        ("Belrazo Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent()) ||
                                !MXUIFeatureConfig.isAutoRecordingEnabled())) {
                    // The recording control shows Resume when paused, Stop when started or
                    // resumed, and Start otherwise, including when the status is null.
                    MxSessionProvider.MxRecordingStatus recordingStatus = getRecordingStatus();
                    if (recordingStatus == MxSessionProvider.MxRecordingStatus.PAUSED ||
                            recordingStatus == MxSessionProvider.MxRecordingStatus.RESUMED ||
                            recordingStatus == MxSessionProvider.MxRecordingStatus.STARTED) {
                        if (recordingStatus == MxSessionProvider.MxRecordingStatus.PAUSED) {
                            sArray.put(MoreOption.RESUME_RECORD, R.string.Resume_Record);
                        } else {
                            sArray.put(MoreOption.STOP_RECORD, R.string.stop_record);
                        }
                    } else {
                        sArray.put(MoreOption.START_RECORD, R.string.Start_Record);
                    }
                }
            }

            if (MXUIFeatureConfig.hasMeetLink()) {
                sArray.put(MoreOption.COPY_MEET_LINK, R.string.Copy_Meet_Link);
            }

            if (MXUIFeatureConfig.hasInviteViaSMS()) {
                sArray.put(MoreOption.SMS_MEET_LINK, R.string.SMS_Meet_Link);
            }
        }

        return AndroidUtils.createArrayAdapter(getActivity(), sArray, 10);
    }

    @Override
    public void onCallUserExceed() {
        if (getActivity() == null) {
            return;
        }
        // The call tip is removed only while it is attached, and the participant grid is found or
        // added in the same container.
        if (mMeetContainer != null && isCallUi()) {
            mMeetContainer.removeView(mCallView);
        }

        setChatButtonEnabled(true);

        final FragmentManager fm = getRetainedChildFragmentManager();
        ParticipantGridFragment participantGridFragment = (ParticipantGridFragment) FragmentUtil.findFragmentById(fm, R.id.meet_control_container);
        if (participantGridFragment == null) {
            participantGridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(fm, participantGridFragment, null, R.id.meet_control_container);
        }
        // The grid's single taps come back to onSingleTapConfirmed to toggle the bars.
        participantGridFragment.setOnSingleTapListener(AbsMeetFragment.this);

        if (null != mTitleLayout) {
            mTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void selectVoIP() {
        startVoIP();
    }

    @Override
    public void selectTelephony() {
        showDialInDialog();
    }

    protected void setChatButtonEnabled(boolean enable) {
        if (mBtnLiveChat != null) {
            mBtnLiveChat.setEnabled(enable);
        }
    }

    /**
     * Check if call view is attached to holder.
     *
     * @return true if holder contains call view.
     */
    protected boolean isCallUi() {
        // The call view counts only while it has a parent, so it is false both before
        // onCallViewCreated and after onCallUserExceed removes it.
        return mCallView != null && mCallView.getParent() != null;
    }

    private void showDialInDialog() {
        if (getActivity() == null) {
            Log.w(TAG, "showDialInDialog(), the current fragment is detached!");
            return;
        }
        Bundle args = new Bundle();
        // Dial-in opens the region chooser with empty arguments.
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(8),
                SelectRegionFragment.class.getName(), args);
    }

    protected void finish(int result, long delay) {
        Log.i(TAG, "finish(resultCode = " + result + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(TAG, "finish: activity finished");
            return;
        }
        Log.i(TAG, "finish");
        // The result code is set at once, even when finishing is delayed.
        getActivity().setResult(result);
        // A positive delay posts MSG_FINISH; for example 1500 finishes about 1.5 seconds later,
        // unless the fragment has been detached by then.
        if (delay > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_FINISH, delay);
        } else {
            finishAtOnce();
        }
    }

    protected void playRingbackTone() {
        // The player is created once and loops until stopRingbackTone releases it; the ripple runs
        // alongside it when present.
        if (mRingbackPlayer == null) {
            mRingbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            mRingbackPlayer.setLooping(true);
        }
        mRingbackPlayer.start();
        if (mRippleView != null) {
            mRippleView.startRipple();
        }
    }

    protected void stopRingbackTone() {
        if (mRingbackPlayer != null) {
            // Releasing rather than pausing means the next playRingbackTone creates a new player.
            mRingbackPlayer.release();
            mRingbackPlayer = null;
        }
        if (mRippleView != null) {
            mRippleView.stopRipple();
        }
    }

    /**
     * Callback on call state changed.
     *
     * @param state the updated call state.
     */
    protected void updateCallState(CallStatus state) {
        if (state != null) {
            switch (state) {
                case CONNECTING:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Joining);
                    }
                    break;
                case CONNECTED:
                    // The first CONNECTED sets the start time, both here and in LiveMeetManager;
                    // later CONNECTED states keep it.
                    if (mStartTime == 0) {
                        long curTime = System.currentTimeMillis();
                        LiveMeetManager.getInst().setMeetStartedTimestamp(curTime);
                        mStartTime = curTime;
                    }
                    updateCallDuration();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing here; subclasses fill in the duration display.
     */
    protected void updateCallDuration() {
    }

    private void onMeetIdClick(View v) {
        // Tapping the meet ID has no action.
    }

    void onMoreOptionItemClick(int actionId) {
        switch (actionId) {
            case MoreOption.INVITE: {
                String meetId = LiveMeetManager.getInst().getMeetId();
                // The controller is looked up again by the current meet id. If it has an invite
                // listener, that listener replaces the broadcast.
                MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                        .getObject(meetId, "MeetSessionController");
                if (meetController != null && meetController.getInviteMemberActionListener() != null) {
                    meetController.getInviteMemberActionListener().onAction(null, null);
                    return;
                }
                Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
                // Without a listener, the invite request is sent as a local broadcast with
                // invite_type 5.
                intent.putExtra("invite_type", 5);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
            case MoreOption.PARTICIPANTS:
                LiveMeetManager.postMeetLog("[UserAction]clickOnParticipants");
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                        ParticipantListFragment.class.getName(), null);
                break;
            case MoreOption.MUTE_ALL:
                clickOnMuteAll();
                break;
            case MoreOption.LOCK_MEET:
                if (mPresenter != null) {
                    mPresenter.lockMeet();
                }
                break;
            case MoreOption.UNLOCK_MEET:
                if (mPresenter != null) {
                    mPresenter.unLockMeet();
                }
                break;
            case MoreOption.START_RECORD:
                LiveMeetManager.postMeetLog("[UserAction]clickOnStartRec");
                startRecordingAction();
                break;
            case MoreOption.STOP_RECORD:
                LiveMeetManager.postMeetLog("[UserAction]clickOnStopRec");
                if (mPresenter != null) {
                    mPresenter.stopRecording();
                }
                break;
            case MoreOption.RESUME_RECORD:
                LiveMeetManager.postMeetLog("[UserAction]clickOnResumeRec");
                startRecordingAction();
                break;
            case MoreOption.COPY_MEET_LINK:
                LiveMeetManager.postMeetLog("[UserAction]clickOnCopyLink");
                // Copy and SMS do nothing until setMeetLink has supplied a non-empty link.
                if (!TextUtils.isEmpty(mMeetLink)) {
                    ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), mMeetLink);
                    UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
                }
                break;
            case MoreOption.SMS_MEET_LINK:
                if (!TextUtils.isEmpty(mMeetLink)) {
                    LocalSMSClient.send(getContext(), mMeetLink);
                }
                break;
            case MoreOption.LEAVE_AUDIO:
                onAudioOptionItemClick(AudioOption.LEAVE_AUDIO);
                break;
            default:
                break;
        }
    }

    private void onLiveChatButtonClick() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnChat");
        // Opening the chat marks messages as read, so the badge can clear; closing it also hides
        // the soft keyboard.
        mChatWindowShown = !mChatWindowShown;
        if (mChatWindowShown) {
            if (mPresenter != null) {
                mPresenter.markChatMessagesAsRead();
            }
            mLiveChatHolder.setVisibility(View.VISIBLE);
        } else {
            mLiveChatHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), mLiveChatHolder);
        }
    }

    private void onAudioButtonClick(View v) {
        SessionRoster myself = getMyself();
        if (myself == null) {
            return;
        }
        final ArrayList<ActionItem> items = new ArrayList<>();
        // A user in the telephony channel gets no action here. In VoIP, the button mutes when
        // unmuted and unmutes when muted, but unmuting needs host rights or the attendee-unmute
        // feature.
        if (!myself.isInTelephonyChannel()) {
            if (myself.isInVoipChannel()) {
                if (myself.isVoipMuted()) {
                    if (myself.isHost() || MXUIFeatureConfig.hasUnmuteForAttendee() && !myself.isHost()) {
                        onAudioOptionItemClick(AudioOption.UN_MUTE_SELF);
                    }
                } else {
                    onAudioOptionItemClick(AudioOption.MUTE_SELF);
                }
            } else {
                // With no audio yet, VoIP starts directly when it is the only option; otherwise
                // the choice dialog opens without the floating check.
                boolean hasVoip = MXUIFeatureConfig.hasVOIP();
                boolean hasTelephony = MXUIFeatureConfig.hasTelephony() && LiveMeetManager.getInst().hasTelephony();
                if (hasVoip && !hasTelephony) {
                    startVoIP();
                } else {
                    showVoiceOptionDialog(false);
                }
            }
        }
        if (items.size() > 0) {
            if (AndroidUtils.isTablet(getContext())
                    || !Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                for (int i = 0; i < items.size(); i++) {
                    ActionItem item = items.get(i);
                    popup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onAudioOptionItemClick(item.getItemId());
                        return false;
                    }
                });
                popup.show();
                return;
            }
            com.actionsheet.widget.ActionSheet.Builder builder = com.actionsheet.widget.ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new com.actionsheet.widget.ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(final com.actionsheet.widget.ActionSheet actionSheet, final int index) {
                    onAudioOptionItemClick(index);
                }

                @Override
                public void onDismiss(final com.actionsheet.widget.ActionSheet actionSheet, final boolean isCancel) {
                }
            });
            builder.setActionItems(items);
            builder.setTag("action_sheet");
            builder.show();
        }
    }

    void onVideoButtonClick(View v) {
        final ArrayList<ActionItem> items = new ArrayList<>();
        // For example, with video joined, video running, two cameras and front capture, the items
        // are Back Camera and Stop My Video. Before video runs, Front Camera always appears, plus
        // Back Camera on devices with more than one camera.
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            if (LiveMeetManager.getInst().isMyVideoStarted()) {
                if (MXCamerasUtil.getCameraCount() > 1) {
                    if (LiveMeetManager.getInst().getVideoProvider().getCameraCapture().getCaptureSource()
                            == CameraCapture.VideoCaptureSource.Front) {
                        items.add(new ActionItem(VideoOption.BACK_CAMERA, R.string.Back_Camera));
                    } else {
                        items.add(new ActionItem(VideoOption.FRONT_CAMERA, R.string.Front_Camera));
                    }
                }
                items.add(new ActionItem(VideoOption.STOP_VIDEO, R.string.stop_my_video));
            } else {
                items.add(new ActionItem(VideoOption.FRONT_CAMERA, R.string.Front_Camera));
                if (MXCamerasUtil.getCameraCount() > 1) {
                    items.add(new ActionItem(VideoOption.BACK_CAMERA, R.string.Back_Camera));
                }
            }
        } else {
            items.add(new ActionItem(VideoOption.FRONT_CAMERA, R.string.Front_Camera));
            if (MXCamerasUtil.getCameraCount() > 1) {
                items.add(new ActionItem(VideoOption.BACK_CAMERA, R.string.Back_Camera));
            }
        }
        if (!AndroidUtils.isTablet(getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            com.actionsheet.widget.ActionSheet.Builder builder = com.actionsheet.widget.ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new com.actionsheet.widget.ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(final com.actionsheet.widget.ActionSheet actionSheet, final int index) {
                    onCameraOptionItemClick(index);
                }

                @Override
                public void onDismiss(final com.actionsheet.widget.ActionSheet actionSheet, final boolean isCancel) {
                }
            });
            builder.setActionItems(items);
            builder.setTag("action_sheet");
            builder.show();
            return;
        }
        PopupMenu popup = new PopupMenu(getContext(), v);
        for (int i = 0; i < items.size(); i++) {
            ActionItem item = items.get(i);
            popup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onCameraOptionItemClick(item.getItemId());
                return false;
            }
        });
        popup.show();
    }

    private void onCameraOptionItemClick(int actionId) {
        // Camera choices are ignored while there is no video fragment.
        if (mVideoFragment == null) {
            return;
        }
        switch (actionId) {
            case VideoOption.FRONT_CAMERA: {
                int frontCameraId = MXCamerasUtil.getFrontCameraId();
                // A front camera id of -1 falls back to the back camera.
                startCamera(frontCameraId == -1 ? MXCamerasUtil.getBackCameraId() : frontCameraId);
                break;
            }
            case VideoOption.BACK_CAMERA:
                startCamera(MXCamerasUtil.getBackCameraId());
                break;
            case VideoOption.STOP_VIDEO:
                if (mPresenter != null) {
                    mPresenter.turnoffCamera();
                }
                break;
            default:
                break;
        }
    }

    void onSharingButtonClick(View v) {
        // The presenter gets a file menu, the stop-screen menu or the share options, depending on
        // what is running. A non-presenter host is offered to force-stop the current share, and
        // everyone else gets the busy warning.
        if (LiveMeetManager.getInst().isPresenter()) {
            if (isFileShareStarted()) {
                final ArrayList<ActionItem> items = new ArrayList<>();
                if (MXUIFeatureConfig.hasShareDocument()) {
                    items.add(new ActionItem(ShareOption.ADD_MORE_FILES, R.string.Add_File));
                }
                if (MXUIFeatureConfig.hasShareDocument()) {
                    items.add(new ActionItem(ShareOption.STOP_SHARING, R.string.Stop_Sharing));
                }
                // Both items depend on document sharing, so with it off there is no menu at all.
                if (items.size() <= 0) {
                    return;
                }
                if (!AndroidUtils.isTablet(ApplicationDelegate.getContext())
                        && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                    com.actionsheet.widget.ActionSheet.Builder builder = com.actionsheet.widget.ActionSheet.createBuilder(getContext(), getFragmentManager());
                    builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
                    builder.setCancelableOnTouchOutside(true);
                    builder.setListener(new com.actionsheet.widget.ActionSheet.ActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(final com.actionsheet.widget.ActionSheet actionSheet, final int index) {
                            onSharingMenuItemClick(mBtnSharing, index);
                        }

                        @Override
                        public void onDismiss(final com.actionsheet.widget.ActionSheet actionSheet, final boolean isCancel) {
                        }
                    });
                    builder.setActionItems(items);
                    builder.setTag("action_sheet");
                    builder.show();
                    return;
                }
                PopupMenu popup = new PopupMenu(getContext(), mBtnSharing);
                for (int i = 0; i < items.size(); i++) {
                    ActionItem item = items.get(i);
                    popup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onSharingMenuItemClick(mBtnSharing, item.getItemId());
                        return false;
                    }
                });
                popup.show();
            } else if (isScreenShareStarted()) {
                showSharingMenu();
            } else {
                showShareOptions(v);
            }
            return;
        }
        if (LiveMeetManager.getInst().isHost()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(R.string.Warning_Stop_Others_Sharing);
            builder.setPositiveButton(R.string.Continue, this);
            builder.setNegativeButton(R.string.Cancel, this);
            showDialog(builder.create(), "force_stop_sharing_dlg");
            return;
        }
        showSharingBusyWarning();
    }

    void onSharingMenuItemClick(View anchorView, int actionId) {
        switch (actionId) {
            case ShareOption.STOP_SHARING:
                stopSharingAction(false);
                break;
            case ShareOption.ADD_MORE_FILES:
                // Adding more files follows the same order as the first file share: host listener,
                // then second authorization, then the built-in chooser.
                if (mMeetController != null && mMeetController.getAddSharingFilesActionListener() != null) {
                    mMeetController.getAddSharingFilesActionListener().onAction(mBtnSharing, null);
                    return;
                }
                if (mMeetController != null && mMeetController.get2FAActionListener() != null) {
                    mMeetController.get2FAActionListener().onAction(
                            mBtnSharing, new com.belrazo.sdk.common.ApiCallback() {
                                @Override
                                public void onCompleted(Object result) {
                                    Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", (Boolean) result);
                                    showImportFileDialog();
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                                }
                            });
                    return;
                }
                Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                showImportFileDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Option ids for the audio, more, share and video menus. They are used as menu item ids, and
     * in the more menu as adapter item ids.
     */
    private static final class AudioOption {
        private static final int UN_MUTE_SELF = 107;
        private static final int MUTE_SELF = 108;
        private static final int MUTE_ALL = 109;
        private static final int LEAVE_AUDIO = 110;
    }

    private static final class MoreOption {
        private static final int INVITE = 0;
        private static final int PARTICIPANTS = 1;
        private static final int MUTE_ALL = 2;
        private static final int LOCK_MEET = 3;
        private static final int UNLOCK_MEET = 4;
        private static final int START_RECORD = 5;
        private static final int STOP_RECORD = 6;
        private static final int RESUME_RECORD = 7;
        private static final int COPY_MEET_LINK = 8;
        private static final int SMS_MEET_LINK = 9;
        private static final int LEAVE_AUDIO = 10;
    }

    private static final class ShareOption {
        private static final int ADD_FILES = 3;
        private static final int SHARE_SCREEN = 4;
        private static final int STOP_SHARING = 104;
        private static final int ADD_MORE_FILES = 105;
        private static final int STOP_SCREEN_SHARING = 106;
    }

    private static final class VideoOption {
        private static final int FRONT_CAMERA = 101;
        private static final int BACK_CAMERA = 102;
        private static final int STOP_VIDEO = 103;
    }

    protected void onCallViewCreated() {
        if (mTitleLayout != null) {
            mTitleLayout.setVisibility(View.GONE);
        }
        // Builds the call tip and adds it to mMeetContainer. The keypad is the flipper's child at
        // index 1, which onClick shows and hides.
        mCallView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_uc_call, null);
        mCallFlipper = (ViewFlipper) mCallView.findViewById(R.id.call_flipper);
        mKeypadView = (KeypadView) mCallFlipper.getChildAt(1);
        if (mKeypadView != null) {
            mKeypadView.setOnKeypadListener(this);
            mKeypadView.getHideButton().setOnClickListener(this);
            mKeypadView.getEndButton().setOnClickListener(this);
        }

        mBtnKeypad = (MeetBgCallButton) mCallView.findViewById(R.id.btn_keypad);
        if (mBtnKeypad != null) {
            // The keypad button starts disabled.
            mBtnKeypad.setEnabled(false);
            mBtnKeypad.setIcon(R.drawable.selector_tel_keypad_line);
            mBtnKeypad.setText(R.string.UC_keypad);
            mBtnKeypad.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
            mBtnKeypad.setOnClickListener(this);
        }
        Log.d(TAG, "onViewCreated====");
        mRippleView = (MXRippleView) mCallView.findViewById(R.id.ripple_view);

        mPeerNameView = (TextView) mCallView.findViewById(R.id.tv_callee_name);
        mTvStatus = (TextView) mCallView.findViewById(R.id.tv_status);

        mPeerAvatar = (MXAvatarImageView) mCallView.findViewById(R.id.iv_avatar);
        mTvDuration = (TextView) mCallView.findViewById(R.id.tv_duration);
        // The duration starts at zero, formatted as 00:00, and stays hidden until a subclass shows
        // it.
        mTvDuration.setText(DateUtils.formatElapsedTime(0L));
        mTvDuration.setVisibility(View.GONE);

        mMeetContainer.addView(mCallView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opening the keypad hides the bars; hiding it restores the bars and the call tip; the
        // dial-pad action button goes through the normal exit handling.
        if (id == R.id.btn_keypad) {
            setControlsVisible(false);
            if (mCallFlipper != null) {
                mCallFlipper.setDisplayedChild(1);
            }
        } else if (id == R.id.hideKeypadButton) {
            setControlsVisible(true);
            if (mCallFlipper != null && mCallFlipper.getDisplayedChild() != 0) {
                mCallFlipper.setDisplayedChild(0);
            }
        } else if (id == R.id.dialpad_floating_action_button) {
            handleExitClick(v);
        }
    }

    @Override
    public void callDtmf(String digits) {
        // Always throws here.
        throw new UnsupportedOperationException("DTMF only support PBX");
    }

    protected void updateCallButtons(boolean enabled) {
        Log.i(TAG, "updateCallButtons: enabled={}", enabled);
        // Sharing and video also need their presenter support; the audio button ignores the
        // enabled flag and follows VoIP support only.
        mBtnSharing.setEnabled(enabled && mPresenter != null && mPresenter.isSharingSupported());
        mBtnVideo.setEnabled(enabled && mPresenter != null && mPresenter.isVideoSupported());
        mBtnAudio.setEnabled(mPresenter != null && mPresenter.isVoIPSupported());
        mBtnMore.setEnabled(enabled);
    }

    @Override
    public void onSingleTapConfirmed() {
        setControlsVisible(!mControlsVisible);
    }

    @Override
    public void onScreenShareStarted() {
        // Same flow as onFileShareStarted, with the screen-share provider's fragment placed in the
        // pager holder instead.
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingJoined);
        if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
            if (FragmentUtil.findFragmentById(super.getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtil.removeFragmentById(super.getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtil.addFragmentById(super.getRetainedChildFragmentManager(), LiveMeetManager.getInst().getScreenShareProvider().createScreenShareFragment(), R.id.fl_pager_holder);
            onSharingPageSwitched();
        }
    }

    @Override
    public void onScreenShareEnded() {
        // Switches panels, removes any page fragment and resets the sharing button, which may show
        // the host-stopped toast.
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingLeft);
        if (FragmentUtil.findFragmentById(super.getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
            FragmentUtil.removeFragmentById(super.getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        }
        setSharingButtonSelected(false);
    }

    @Override
    public void onVideoSingleTapped() {
        // The toggle reads the header's actual visibility instead of mControlsVisible.
        setControlsVisible(!(mActionBarHeader != null && mActionBarHeader.getVisibility() == View.VISIBLE));
    }

}
