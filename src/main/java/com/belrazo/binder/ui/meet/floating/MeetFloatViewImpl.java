/*
 * Shows a live meeting as a small draggable overlay window drawn above other apps. The window
 * holds one of these at a time: the shared page or screen share, a peer's avatar, the meeting
 * number or a text message, with chat, audio and recording indicators on top. A presenter is
 * created in the constructor and given the view at the end of onFinishInflate, once every child
 * view and window layout is ready. setVisibility adds the view to the WindowManager or removes it,
 * and a touch listener on the mask layer drags the window and snaps it on release to one of eight
 * anchors kept in a static field. A tap without dragging switches to the full-screen meeting.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.meetsdk.share.Size;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.Date;

/**
 * Serves as the overlay's content and, through IPageControl, as the page control handed to page
 * containers built in showSharingPage; most IPageControl callbacks near the end do nothing or
 * return a fixed value.
 */
public class MeetFloatViewImpl extends FrameLayout implements View.OnClickListener, MeetFloatingView, IPageControl {

    static final String logTag = "MeetFloatViewImpl";

    /**
     * Eight anchors for the window. getGravityForOrientation maps each to a Gravity, and the
     * ACTION_DOWN branch of the drag listener maps each to a top-left pixel position; 0 (NE) is
     * the starting value of floatingOrientation.
     */
    public static final int FLOATING_ORIENTATION_NE = 0;
    public static final int FLOATING_ORIENTATION_NW = 1;
    public static final int FLOATING_ORIENTATION_W = 2;
    public static final int FLOATING_ORIENTATION_SW = 3;
    public static final int FLOATING_ORIENTATION_SE = 4;
    public static final int FLOATING_ORIENTATION_E = 5;
    public static final int FLOATING_ORIENTATION_S = 6;
    public static final int FLOATING_ORIENTATION_N = 7;

    private MeetFloatingPresenter presenter;
    /**
     * Page or screen-share view currently inside pageContainerLayout; null while the container
     * shows the topic, a message or an avatar instead.
     */
    private ViewGroup briefView;
    private ImageView avatarView;

    /**
     * Fetched in onFinishInflate, so setVisibility(VISIBLE) and showSdkBubble need inflation to
     * have finished before they can reach the WindowManager.
     */
    WindowManager windowManager;
    /**
     * Layout of the overlay window itself; during a drag its gravity becomes LEFT|TOP with
     * absolute x/y, and on release it returns to an anchor gravity with x and y set to 0.
     */
    WindowManager.LayoutParams floatLayoutParams;
    private WindowManager.LayoutParams maskLayoutParams;
    /**
     * Square of calcViewWidth pixels with 2 px margins, built once in onFinishInflate and reused
     * for every page view added by showSharingPage.
     */
    private FrameLayout.LayoutParams pageLayoutParams;

    /**
     * True while the view sits in the WindowManager; addView, removeView and updateViewLayout are
     * only called when this flag says the window is in the matching state.
     */
    boolean attached = false;

    private TextView meetTopicView;
    private FrameLayout pageContainerLayout;
    private ImageView audioStateView;
    private Indicator chatIndicator;
    private View recIndicationView;

    /**
     * When true the window is 37 dp wider than calcViewWidth to leave room for the SDK bubble;
     * showSdkBubble keeps the width and this flag in step.
     */
    private boolean sdkBubbleShown = false;
    /**
     * Set when recording starts, sent with the quit broadcast in onMeetEnd, then cleared there.
     */
    private boolean recording = false;

    /**
     * Static, so the last snapped anchor is shared by all instances and is reused as the starting
     * gravity when a new view is inflated.
     */
    static int floatingOrientation;

    public MeetFloatViewImpl(Context context) {
        super(context);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPresenter();
    }

    /**
     * Side of the square preview: the shorter screen side divided by 3 on phones or by 4 on
     * tablets, so the value is the same in portrait and landscape.
     */
    private int calcViewWidth() {
        Size size = UIDevice.getScreenSize(getContext());
        Log.d(logTag, "calcMyViewWidthByScreenSize screenSize=" + size);

        int w;
        int divide;
        if (AndroidUtils.isTablet(getContext())) {
            divide = 4;
        } else {
            divide = 3;
        }

        // Example: a 1920x1080 landscape phone uses the height, 1080 / 3 = 360; a 1600x2560
        // portrait tablet uses the width, 1600 / 4 = 400.
        if (size.width > size.height) {
            w = (int) size.height / divide;
        } else {
            w = (int) size.width / divide;
        }

        return w;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        meetTopicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainerLayout = (FrameLayout) findViewById(R.id.fl_page_container);
        super.findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
        chatIndicator = (Indicator) findViewById(R.id.iv_chat_state);
        chatIndicator.setIndicatorIcon(R.drawable.liveshare_float_chat_indicator);
        audioStateView = ((ImageView) findViewById(R.id.iv_audio_state));
        // Looks up the session controller registered under the current meet id; the chat indicator
        // is hidden only when a controller and its config exist and chat is disabled, otherwise it
        // stays visible.
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(
                LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetController != null && meetController.getMeetSessionConfig() != null) {
            if (!meetController.getMeetSessionConfig().isChatEnabled()) {
                chatIndicator.setVisibility(View.GONE);
            }
        }
        AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.rec_indication_anim);
        recIndicationView = super.findViewById(R.id.iv_rec_indication);

        View maskView = findViewById(R.id.layout_mask);
        maskView.setOnClickListener(this);
        // Drag handling works on raw screen coordinates. DOWN switches the window to LEFT|TOP
        // placement and records the finger's offset, MOVE moves the window with the finger, and UP
        // either lets a tap through to onClick or snaps the window to an anchor.
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // A release within the system touch slop on both axes counts as a tap:
                        // returning false lets the view's own click handling run, so onClick opens
                        // full screen.
                        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                        int diffX = Math.abs((int) event.getRawX() - touchDownX);
                        int diffY = Math.abs((int) event.getRawY() - touchDownY);
                        if (diffX < slop && diffY < slop) {
                            touchDownX = touchDownY = 0;
                            return false;
                        }

                        // With LEFT|TOP gravity set since DOWN, x and y are the window's top-left
                        // corner in screen pixels, and that corner picks the new anchor.
                        int currentX = floatLayoutParams.x;
                        int currentY = floatLayoutParams.y;
                        Size screenSize = UIDevice.getScreenSize(getContext());
                        boolean landscape = screenSize.width > screenSize.height ? true : false;
                        long vWidth = getWidth();
                        long vHeight = getHeight();
                        int newOrientation;
                        // Portrait splits left and right at half the screen width, then top,
                        // middle or bottom by y; landscape further down splits top and bottom at
                        // half the height, then left, centre or right by x.
                        if (!landscape) {
                            if (currentX < screenSize.width / 2) {
                                // Example on a 1080x1920 portrait screen with a 360 px view: the
                                // top limit is (960 - 180) - 90 = 690 and the bottom limit is (960
                                // + 180) + 90 = 1230, so x = 200, y = 500 gives NW and y = 900
                                // gives W.
                                if (currentY < ((screenSize.height / 2 - vHeight / 2) - vHeight / 4)) {
                                    newOrientation = FLOATING_ORIENTATION_NW;
                                } else if (currentY >
                                        (screenSize.height / 2 + vHeight / 2) + vHeight / 4) {
                                    newOrientation = FLOATING_ORIENTATION_SW;
                                } else {
                                    newOrientation = FLOATING_ORIENTATION_W;
                                }
                            } else {
                                if (currentY < ((screenSize.height / 2 - vHeight / 2) - vHeight / 4)) {
                                    newOrientation = FLOATING_ORIENTATION_NE;
                                } else if (currentY >
                                        (screenSize.height / 2 + vHeight / 2) + vHeight / 4) {
                                    newOrientation = FLOATING_ORIENTATION_SE;
                                } else {
                                    newOrientation = FLOATING_ORIENTATION_E;
                                }
                            }
                        } else {
                            if (currentY < screenSize.height / 2) {
                                // Same cut-offs on the x axis: with a 1920 px wide screen and a
                                // 360 px view, x below 690 is a west corner, x above 1230 is an
                                // east corner, anything between is N or S.
                                if (currentX < ((screenSize.width / 2 - vWidth / 2) - vWidth / 4)) {
                                    newOrientation = FLOATING_ORIENTATION_NW;
                                } else if (currentX >
                                        (screenSize.width / 2 + vWidth / 2) + vWidth / 4) {
                                    newOrientation = FLOATING_ORIENTATION_NE;
                                } else {
                                    newOrientation = FLOATING_ORIENTATION_N;
                                }
                            } else {
                                if (currentX < ((screenSize.width / 2 - vWidth / 2) - vWidth / 4)) {
                                    newOrientation = FLOATING_ORIENTATION_SW;
                                } else if (currentX >
                                        (screenSize.width / 2 + vWidth / 2) + vWidth / 4) {
                                    newOrientation = FLOATING_ORIENTATION_SE;
                                } else {
                                    newOrientation = FLOATING_ORIENTATION_S;
                                }
                            }
                        }

                        // Written to the static field so the next DOWN and the next inflated view
                        // start from this anchor.
                        floatingOrientation = newOrientation;

                        // Offsets go back to 0 so the window sits flush on its anchor edge or
                        // corner instead of where the finger let go.
                        floatLayoutParams.gravity = getGravityForOrientation(floatingOrientation);
                        floatLayoutParams.x = 0;
                        floatLayoutParams.y = 0;

                        // updateViewLayout only applies to a view that is in the WindowManager, so
                        // hidden or detached windows just keep the new params for the next
                        // addView.
                        if (attached && getVisibility() == VISIBLE) {
                            windowManager.updateViewLayout(MeetFloatViewImpl.this,
                                    floatLayoutParams);
                        }
                        touchDownX = touchDownY = 0;
                        // Consuming the UP after a real drag keeps the click listener from also
                        // firing and opening full screen.
                        return true;
                    // Turns the current anchor back into a top-left pixel position, so switching
                    // to LEFT|TOP gravity does not make the window jump.
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        int width = getWidth();
                        int height = getHeight();

                        screenSize = UIDevice.getScreenSize(getContext());
                        Point position = new Point(0, 0);
                        // Example on a 1080x1920 screen with a 360x360 view: E gives (720, 780), S
                        // gives (360, 1560), NW stays at (0, 0).
                        switch (floatingOrientation) {
                            case FLOATING_ORIENTATION_NE:
                                position.x = (int) screenSize.width - width;
                                break;
                            case FLOATING_ORIENTATION_NW:
                                break;
                            case FLOATING_ORIENTATION_W:
                                position.y = (int) (screenSize.height / 2) - height / 2;
                                break;
                            case FLOATING_ORIENTATION_SW:
                                position.y = (int) screenSize.height - height;
                                break;
                            case FLOATING_ORIENTATION_S:
                                position.y = (int) screenSize.height - height;
                                position.x = (int) (screenSize.width / 2) - width / 2;
                                break;
                            case FLOATING_ORIENTATION_SE:
                                position.y = (int) screenSize.height - height;
                                position.x = (int) screenSize.width - width;
                                break;
                            case FLOATING_ORIENTATION_E:
                                position.y = (int) (screenSize.height / 2) - height / 2;
                                position.x = (int) screenSize.width - width;
                                break;
                            case FLOATING_ORIENTATION_N:
                                position.x = (int) (screenSize.width / 2) - width / 2;
                                break;
                            default:
                                break;
                        }

                        // Distance from the window's top-left to the finger; MOVE subtracts it so
                        // the window keeps its grip point under the finger.
                        touchOffsetX = x - position.x;
                        touchOffsetY = y - position.y;
                        Log.d(logTag, "myLps=" + getLayoutParams());
                        floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                        // A value of 0 means no press is recorded. The first press is kept until
                        // UP, which resets both to 0. A raw coordinate of
                        // exactly 0 also counts as unset.
                        if (touchDownX == 0)
                            touchDownX = x;

                        if (touchDownY == 0)
                            touchDownY = y;
                        // Returning false leaves the DOWN to the view's own touch handling, which
                        // click detection needs.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // New top-left is the raw finger position minus the offset saved on DOWN;
                        // this only places the window correctly because DOWN set the gravity to
                        // LEFT|TOP.
                        floatLayoutParams.x = (int) event.getRawX() - touchOffsetX;
                        floatLayoutParams.y = (int) event.getRawY() - touchOffsetY;
                        if (attached && getVisibility() == VISIBLE) {
                            windowManager.updateViewLayout(MeetFloatViewImpl.this, floatLayoutParams);
                        }
                        return true;
                }

                return false;
            }
        });

        // Resolved here rather than in the constructor, so every method that touches the window
        // depends on inflation having run.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // Calls the superclass directly so that the overridden setVisibility, which adds and
        // removes the window, does not run during inflation.
        super.setVisibility(GONE);
        // The type and flags passed to this two-argument constructor are both replaced a few lines
        // below, and width and height are set from calcViewWidth.
        floatLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                4);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        floatLayoutParams.format = PixelFormat.RGBA_8888;

        // Keep event transparent, except drag event.
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // The window is sized from the screen at inflation time; later screen rotations do not
        // resize it in the shown code.
        int w = calcViewWidth();
        floatLayoutParams.width = w;
        // Adds the 37 dp bubble strip only if showSdkBubble(true) ran before inflation; later
        // changes go through showSdkBubble.
        if (sdkBubbleShown) {
            floatLayoutParams.width += UIDevice.dip2px(getContext(), 37);
        }
        // Height stays at w, so with the bubble strip added the window is wider than it is tall.
        floatLayoutParams.height = w;
        floatLayoutParams.x = 0;
        floatLayoutParams.y = 0;

        // Starts at the anchor from the last snap, or NE if no drag has happened since the class
        // loaded.
        floatLayoutParams.gravity = getGravityForOrientation(floatingOrientation);

        pageLayoutParams = new FrameLayout.LayoutParams(w, w);
        pageLayoutParams.setMargins(2, 2, 2, 2);

        // Full-screen layout for a separate mask window; like the float params, its type and flags
        // are replaced after construction.
        maskLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                4);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            maskLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            maskLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        maskLayoutParams.format = PixelFormat.RGBA_8888;

        // Keep event transparent, except drag event.
        maskLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // Together with FLAG_NOT_TOUCHABLE, this window covers the screen but lets every touch
        // reach the windows below it.
        maskLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Not attached yet, so this only records false in sdkBubbleShown and returns before any
        // layout change.
        showSdkBubble(false);

        // Last step, so the presenter's first calls find the child views, window params and
        // manager already set.
        if (presenter != null) {
            presenter.onViewCreate(MeetFloatViewImpl.this);
        }
    }

    @Override
    public void setRecordingState(MxSession.RecordingStatus progress) {
        Log.i(logTag, "setRecordingState(), state={}", progress);
        if (recIndicationView != null) {
            // Hidden first, so any state other than Started or Paused also leaves the indicator
            // hidden; only Started shows it and marks the session as recording.
            recIndicationView.setVisibility(GONE);
            if (progress == MxSession.RecordingStatus.Started) {
                this.recording = true;
                recIndicationView.setVisibility(View.VISIBLE);
            } else if (progress == MxSession.RecordingStatus.Paused) {
                recIndicationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPeerAvatar(SessionRoster peer) {

        // A null peer leaves the current content untouched; otherwise every other content type is
        // cleared before the avatar is added.
        if (peer == null) {
            Log.w(logTag, "showPeerAvatar(), <peer> cannot be null");
            return;
        }
        removeBriefView();
        removeAvatarView();
        meetTopicView.setVisibility(GONE);

        ImageView avatar = new ImageView(getContext());
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String avatarUrl = peer != null ? peer.getAvatar2x() : null;
        MXImageLoader.loadRosterAvatar(avatar, avatarUrl);
        this.avatarView = avatar;
        if (pageContainerLayout != null) {
            // Uses the same 2 px margins as pageLayoutParams so an avatar and a page fill the same
            // area.
            LayoutParams lps = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lps.setMargins(2, 2, 2, 2);
            pageContainerLayout.addView(avatar, lps);
        }

    }

    @Override
    public void showMeetId(String meetId) {
        // Page and avatar are always cleared; if meetId is null or empty the topic view keeps its
        // previous text and visibility.
        removeBriefView();
        removeAvatarView();

        if (meetTopicView != null) {
            if (!TextUtils.isEmpty(meetId)) {
                // The id is formatted by BinderUtil.formatSessionNumber before display, not shown
                // raw.
                String formatedMeetId = BinderUtil.formatSessionNumber(meetId);
                meetTopicView.setText(formatedMeetId);
                meetTopicView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void showSharingPage(BinderPage currentPage) {
        Log.d(logTag, "showSharingPage()");
        // Does nothing when the page is null or the container is missing, which keeps whatever was
        // shown before.
        if (currentPage != null && pageContainerLayout != null) {
            meetTopicView.setVisibility(GONE);
            removeAvatarView();
            // Dropping the reference is enough here, because removeAllViews below clears the old
            // view from the container.
            if (briefView != null) {
                briefView = null;
            }

            final Context context = getContext();
            int type = currentPage.getType();
            // 80: screen share page
            if (type == 80 && LiveMeetManager.getInst().isMeetInProgress()
                    && LiveMeetManager.getInst().isScreenSharingStarted()) {
                // Type 80 uses the live screen-share view only while a meet is in progress and
                // sharing has started; otherwise the page-container factory handles it like any
                // other type. A missing provider leaves briefView null.
                MxScreenShareProvider ssProvider = LiveMeetManager.getInst().getScreenShareProvider();
                briefView = ssProvider != null ? ssProvider.createScreenShareView(context) : null;
            } else {
                // The factory picks a container by page type. The container gets this view as its
                // page control and the page as its tag, and a null container leaves the preview
                // empty.
                ViewGroup pageContainer = PageContainerProvider.getPageContainerFactory().create(context, type);
                if ( pageContainer != null ) {
                    ((PageContainer) pageContainer).setPageControl(MeetFloatViewImpl.this);
                    pageContainer.setTag(currentPage);
                }
                briefView = pageContainer;
            }

            // Clears every child, including any avatar still there, before the new page view is
            // added with the shared square layout params.
            pageContainerLayout.removeAllViews();
            if (briefView != null)
                pageContainerLayout.addView(briefView, pageLayoutParams);
        }
    }

    @Override
    public void showSharingMessage(@StringRes int resId) {
        // Clears page and avatar, then shows the string resource in the topic view.
        removeBriefView();
        removeAvatarView();

        if (meetTopicView != null) {
            meetTopicView.setText(resId);
            meetTopicView.setVisibility(VISIBLE);
        }

    }

    @Override
    public void setChatBadge(int count) {
        // The indicator does nothing if onFinishInflate has not found it yet.
        if (chatIndicator != null) {
            chatIndicator.setNumber(count);
        }
    }

    @Override
    public void showAudioStatus(SessionRoster roster) {
        // VoIP takes precedence over telephony: a muted VoIP user shows the muted icon, an unmuted
        // one the on icon, phone users the phone icon, and a null roster or no channel shows audio
        // off.
        if (roster != null) {
            if (roster.isInVoipChannel()) {
                if (roster.isVoipMuted()) {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
                } else {
                    audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
                }
            } else if (roster.isInTelephonyChannel()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
            }
        } else {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        }
    }

    @Override
    public void onMeetEnd() {
        // Removes the floating views only while float mode is active, then always broadcasts the
        // quit action locally.
        if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
            MeetFloatingViewMgr.getInstance().removeViews();
        }

        Intent it = new Intent(SdkIntent.ACTION_QUIT_MEET);
        // Tells receivers whether recording was running at the end, read from the flag set in
        // setRecordingState.
        it.putExtra("key_is_recording", recording);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(it);

        // Cleared after sending, so a later meeting starts with the flag off.
        recording = false;
    }

    /**
     * Removes the page or screen-share view and drops the reference; safe to call again when
     * nothing is shown.
     */
    public void removeBriefView() {
        if (pageContainerLayout != null) {
            pageContainerLayout.removeView(briefView);
        }
        briefView = null;
    }

    public void removeAvatarView() {
        if (pageContainerLayout != null) {
            pageContainerLayout.removeView(avatarView);
        }
        this.avatarView = null;

    }

    /**
     * Lets the presenter fill the view again by repeating its onViewCreate call.
     */
    public void updateView() {
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Reads the static anchor, so every instance reports the same value.
     */
    public int getOrientation() {
        return floatingOrientation;
    }

    /**
     * Records the flag even when not attached; onAttachedToWindow calls this again so the width is
     * applied once the window exists.
     */
    public void showSdkBubble(boolean enable) {
        sdkBubbleShown = enable;

        if (!attached) {
            return;
        }

        int w = calcViewWidth();

        if (sdkBubbleShown) {
            // The width check keeps the 37 dp from being added twice. Example: with w = 360 and 37
            // dp = 111 px, 360 grows to 471, and a second call sees 471 > 360 and leaves it.
            if (floatLayoutParams.width <= w) floatLayoutParams.width += UIDevice.dip2px(getContext(), 37); // add sdk bubble size
        } else {
            if (floatLayoutParams.width > w) floatLayoutParams.width -= UIDevice.dip2px(getContext(), 37); // remove sdk bubble size
        }

        // Only reached while attached, so the WindowManager already holds this view.
        windowManager.updateViewLayout(this, floatLayoutParams);
    }

    @Override
    public void setVisibility(int visibility) {
        // Showing adds the view to the WindowManager once; hiding removes it only when it was
        // visible and attached, so repeated GONE calls do nothing.
        if (visibility == VISIBLE) {
            if (!attached) {
                windowManager.addView(this, floatLayoutParams);
                attached = true;
            }
        } else if (getVisibility() == VISIBLE) {
            if (attached) {
                windowManager.removeView(this);
                attached = false;
            }
            showFrameBorder(false);
        }
        // The superclass state is updated last, so getVisibility() above still returns the
        // previous value.
        super.setVisibility(visibility);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onAttachedToWindow() {
        // Marks the window as attached before reapplying the bubble width that showSdkBubble
        // skipped while detached.
        attached = true;
        if (getVisibility() == VISIBLE) {
            showSdkBubble(sdkBubbleShown);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(logTag, "onDetachedFromWindow()");
        // Leaving the window ends the presenter: it receives onViewDestroy and then cleanup, in
        // that order.
        attached = false;
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(logTag, "onSizeChanged height={}", getHeight());

        if (getVisibility() == VISIBLE) {

        }
    }

    /**
     * Drag state for the mask touch listener: the raw position of the first DOWN, with 0 meaning
     * unset, and the finger's offset from the window's top-left.
     */
    int touchDownX = 0;
    int touchDownY = 0;
    int touchOffsetX = 0;
    int touchOffsetY = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the mask layer reacts; the bubble's listener is also this object, but its id falls
        // through without action.
        if (id == R.id.layout_mask) {
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        }
    }

    /**
     * Runs from every constructor, before inflation, so the presenter exists when onFinishInflate
     * hands it the view.
     */
    private void initPresenter() {
        presenter = new MeetFloatingPresenterImpl();
        presenter.initialize(null);
    }

    /**
     * Turns an anchor into WindowManager gravity; NE is right-top, SE right-bottom, N and S are
     * centred horizontally, W and E centred vertically.
     */
    static int getGravityForOrientation(int orientation) {

        int gravity = Gravity.NO_GRAVITY;
        switch (orientation) {

            case FLOATING_ORIENTATION_NE:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case FLOATING_ORIENTATION_NW:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case FLOATING_ORIENTATION_W:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_SW:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_SE:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_E:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_S:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case FLOATING_ORIENTATION_N:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            // Any value outside the eight anchors is placed like NW, at the top left.
            default:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
        }

        return gravity;
    }

    /**
     * The IPageControl callbacks from here on have no effect in the small preview; page containers
     * created in showSharingPage may call them with this view as their control.
     */
    @Override
    public void hideProgress() {

    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle style) {

    }

    @Override
    public void notifyPageSetInvalid() {

    }

    /**
     * Returns 0 for every request.
     */
    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showGenericError() {

    }

    @Override
    public void onDownloadRequested(String url, String cookies, String userAgent, long contentLength, String mimetype, String referer) {

    }

    @Override
    public void onEnterPassword(BinderFile webpage) {

    }

    @Override
    public void showBubbleText(String text, float scale, float rotation, Integer color, float opacity, Integer bgColor, float borderWidth, Typeface typeface) {

    }

    /**
     * Returns null for every date.
     */
    @Override
    public String formatDate(Date date) {
        return null;
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showSelectContextMenu(RectF rect, ShapeDrawStyle style, boolean topLayerSupported) {

    }

    @Override
    public void showTextStyleSelectView(TextTagData data, float scale, float rotation) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    @Override
    public void showActionPanel() {

    }

    @Override
    public void hideSelectContextMenu() {

    }

    @Override
    public void pickImage() {

    }

    @Override
    public void showStrokeSettingButton(Integer color, float strokeWidth) {

    }

    @Override
    public void createAudioBubble(BubbleTagData data) {

    }

    @Override
    public void showBubblePlayIndicator(boolean play, RectF rect) {

    }

    @Override
    public void editAudioBubble(BubbleTagData data) {

    }

    @Override
    public void addPositionComment(float x, float y) {

    }

    @Override
    public void showPositionComment(BinderPositionComment comment) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideActionPanel() {

    }

    @Override
    public void onLaserPointerMoved(String laserPointerId, long x, long y) {

    }

    @Override
    public void onLaserPointerCleared(String laserPointerId) {

    }

    /**
     * No initials or signature path is provided by the preview; both getters return null.
     */
    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    /**
     * Reports false for every user id.
     */
    @Override
    public boolean isAllElementSigned(String userId) {
        return false;
    }

    @Override
    public void editInitials() {

    }

    @Override
    public void editSignature() {

    }

    /**
     * Unlike LiveMeetManager.isMeetInProgress used in showSharingPage, this method returns false
     * regardless of meeting state.
     */
    public boolean isMeetInProgress() {
        return false;
    }

    /**
     * Returns null for every input rectangle.
     */
    public RectF adjustRectF(RectF rectF) {
        return null;
    }

    @Override
    public void updateSigner() {

    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void showActionBarRightButton(boolean enabled) {

    }

    /**
     * Reports false for every call.
     */
    @Override
    public boolean isAttachmentViewMode() {
        return false;
    }

    /**
     * setVisibility calls this when hiding the window; it has no effect in this view.
     */
    @Override
    public void showFrameBorder(boolean show) {

    }
}
