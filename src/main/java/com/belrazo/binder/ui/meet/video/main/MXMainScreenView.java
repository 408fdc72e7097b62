/*
 * Shows a meeting's video as one large active view with a strip of thumbnails, and follows the
 * video provider's track events. Track added, removed, stuck and dimension events keep a map of
 * rosters keyed by participant id, and push each change into the thumbs container and the active
 * view. Active-speaker events, spotlight changes and thumbnail taps decide which roster fills the
 * big view, under a three-state switch mode. Video is shown by looking up a roster's track,
 * attaching it to a new RenderViewGroup inside a surface container, and later detaching and
 * removing that render. The window mode (Normal or Presenting) decides whether the big view shows,
 * the background colour, how the view measures itself and where the thumbs sit.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The active view, the thumbs container and the video provider all call back into this one object,
 * which owns the roster map and the switch state they act on.
 */
public class MXMainScreenView extends FrameLayout implements MXVideoActiveView.OnSwitchBackToActiveSpeaker, MXVideoThumbsContainerView.OnThumbsListener, VideoProvider.OnVideoEventListener {

    private static final String logTag = MXMainScreenView.class.getSimpleName();

    private MXVideoActiveView activeView;
    /**
     * The ViewGroup this view is currently added to, or null when detached; setOwnerView and
     * releaseView keep it matched to the real parent.
     */
    private ViewGroup ownerView;
    private MXVideoThumbsContainerView thumbsContainerView;
    /**
     * Pixel gap below the thumbs strip, read on each layout; the Presenting layout uses 0 instead.
     */
    private int thumbsBottomMargin = 20;
    /**
     * Read by onMeasure, onLayout and every visibility decision below; it changes only through
     * setVideoWindowMode.
     */
    private E_AVVideoWindowMode videoWindowMode = E_AVVideoWindowMode.kAVVideoWindowModeNormal;
    /**
     * AUTO follows active-speaker events, NORMAL means the user tapped a thumbnail and the big
     * view is locked by self, and LOCKED means a spotlight pins the big view and taps and speaker
     * changes are ignored.
     */
    private final int ActiveSwitchMode_NORMAL = 0, ActiveSwitchMode_AUTO = 1, ActiveSwitchMode_LOCKED = 2;
    private int activeSwitchState = ActiveSwitchMode_AUTO;
    /**
     * The last speaker other than self. It is kept even while switching is off, so
     * resetActiveRoster can return to it, and it is cleared when its track is removed.
     */
    private MXVideoRoster activeSpeakerRoster = null;
    /**
     * Rosters whose tracks have been added and not yet removed. Every later provider event and
     * updateRoleInfo ignore participants missing from this map, and a second add for the same id
     * is dropped.
     */
    private HashMap<String, MXVideoRoster> videoRosterMap = new HashMap();

    /**
     * Both children start GONE and are only shown once tracks arrive. The thumbs layout params
     * anchor it bottom-right with the initial margin, but onLayout places it explicitly anyway.
     */
    public MXMainScreenView(Context context) {
        super(context);
        super.setBackgroundColor(Color.BLACK);
        activeView = new MXVideoActiveView(getContext());
        activeView.setSwitchBackToActiveSpeakerListener(this);
        addView(activeView);
        activeView.setVisibility(GONE);
        requestLayout();
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.setMargins(0, 0, 0, thumbsBottomMargin);
        thumbsContainerView = new MXVideoThumbsContainerView(getContext());
        thumbsContainerView.setVideoWindowMode(videoWindowMode);
        thumbsContainerView.setOnItemChangedListener(this);
        addView(thumbsContainerView);
        thumbsContainerView.setVisibility(GONE);
        thumbsContainerView.setLayoutParams(layoutParams);
    }

    /**
     * Takes this view out of its owner and forgets the owner. Unlike setOwnerView(null), it leaves
     * the active render and the children's visibility as they are.
     */
    public void releaseView() {
        if (ownerView != null) {
            if (ownerView.indexOfChild(this) != -1) {
                ownerView.removeView(this);
            }
            ownerView = null;
        }
    }

    /**
     * Moves this view from any previous owner into the given ViewGroup. A non-ViewGroup argument
     * fails on the cast, and null takes the detach branch. On attach it re-requests the active HD
     * video, which is a no-op if a render already exists or the video is not started. It then
     * shows the thumbs if there are enough rosters.
     */
    public void setOwnerView(Object o) {
        Log.d(logTag, "setOwnerView ownerView=" + o + " mywidth=" + getWidth() + " mOwnerView=" + ownerView);
        if (ownerView != null) {
            if (ownerView.indexOfChild(this) != -1) {
                ownerView.removeView(this);
                Log.d(logTag, "setOwnerView, remove from OwnerView, mOwnerView childCnt=" + ownerView.getChildCount());
            }
            ownerView = null;
        }
        ownerView = (ViewGroup) o;
        if (ownerView != null) {
            ownerView.addView(this);
            Log.d(logTag, "setOwnerView, is attached to ownerView this. thisVisibity=" + this.getVisibility() + " thumbsViewVisibility=" + thumbsContainerView.getVisibility());
            if (activeView != null) {
                requestActiveVideo();
            }
            if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                // Presenting has no big view, so even one roster is enough to show the strip.
                if (thumbsContainerView.rosterNum() <= 0 || thumbsContainerView.getVisibility() == VISIBLE) {
                    return;
                }
                thumbsContainerView.setVisibility(VISIBLE);
                return;
            }
            if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
                // In Normal mode the strip needs at least 2 rosters; with a single roster only the
                // big view is shown.
                if (thumbsContainerView.rosterNum() <= 1 || thumbsContainerView.getVisibility() == VISIBLE) {
                    return;
                }
                thumbsContainerView.setVisibility(VISIBLE);
                return;
            }
        } else {
            // With no owner, the active render is released so the track is detached while nothing
            // can display it.
            Log.w(logTag, "setOwnerView ownerView is null now!");
            if (activeView != null) {
                unrequestActiveVideo();
                activeView.setVisibility(GONE);
            }

            if (thumbsContainerView != null) {
                thumbsContainerView.setVisibility(GONE);
            }
        }
    }

    public void setVideoWindowMode(E_AVVideoWindowMode mode) {
        videoWindowMode = mode;
        //mode被改变的时候，先修改缩略图的模式
        if (thumbsContainerView != null) {
            thumbsContainerView.setVideoWindowMode(videoWindowMode);
        }

        // Normal shows the big view if any roster exists, shows thumbs only for 2 or more rosters,
        // re-requests HD and paints black. Presenting hides the big view, goes transparent,
        // releases its render and shows thumbs for 1 or more rosters. In Normal mode the big view
        // is not hidden when there are 0 rosters.
        switch (videoWindowMode) {
            case kAVVideoWindowModeNormal: {
                if (thumbsContainerView.rosterNum() > 0) {
                    activeView.setVisibility(VISIBLE);
                }
                if (thumbsContainerView.rosterNum() > 1) {
                    if (thumbsContainerView.getVisibility() != VISIBLE) {
                        thumbsContainerView.setVisibility(VISIBLE);
                    }
                }
                if (thumbsContainerView.rosterNum() < 2) {
                    if (thumbsContainerView.getVisibility() == VISIBLE) {
                        thumbsContainerView.setVisibility(GONE);
                    }
                }
                requestActiveVideo();
                super.setBackgroundColor(Color.BLACK);
                break;
            }
            case kAVVideoWindowModePresenting: {
                activeView.setVisibility(GONE);
                super.setBackgroundColor(Color.TRANSPARENT);
                unrequestActiveVideo(); //全屏的时候把大窗口释放
                if (thumbsContainerView.rosterNum() > 0) {
                    if (thumbsContainerView.getVisibility() != VISIBLE) {
                        thumbsContainerView.setVisibility(VISIBLE);
                    }
                }
                if (thumbsContainerView.rosterNum() == 0) {
                    if (thumbsContainerView.getVisibility() == VISIBLE) {
                        thumbsContainerView.setVisibility(GONE);
                    }
                }
                break;
            }

        }
    }

    /**
     * The new margin takes effect on the next onLayout. The child's requestLayout also flags its
     * ancestors, so this view is laid out again.
     */
    public void onUIContainerChanged(int newBottomMargin) {
        Log.d(logTag, "onUIContainerChanged thumbsBottomMargin=" + newBottomMargin);
        thumbsBottomMargin = newBottomMargin;
        thumbsContainerView.requestLayout();
    }

    /**
     * True when the big view is empty or already holds this roster. This lets the first track fill
     * an empty big view and lets a role update refresh the roster in place.
     */
    private boolean canShowInActive(MXVideoRoster roster) {
        if (activeView.getActiveRoster() == null) {
            return true;
        } else if (activeView.isSameRoster(roster)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Self is never recorded and never switched to. Other speakers are always recorded, even
     * outside AUTO mode, so resetActiveRoster can return to them later.
     */
    public void onActiveSpeaker(MXVideoRoster roster) {
        if (roster == null) {
            Log.d(logTag, "onActiveSpeaker roster=null");
            return;
        }
        Log.d(logTag, "onActiveSpeaker roster=" + roster.toString());
        if (!roster.isMyRoster()) {
            activeSpeakerRoster = roster;
        }

        if (activeSwitchState != ActiveSwitchMode_AUTO) { //只有自动模式下才进行AS的切换
            return;
        }

        if (roster != null && !roster.isMyRoster()) {
            switchActiveVideo(roster);
        }
    }

    /**
     * Called when a thumbnail goes out of view. It detaches that roster's track and drops the
     * render, but only when the item has a render and a roster with an id.
     */
    @Override
    public void onItemHidden(MXVideoThumbItem thumbItem) {
        Log.d(logTag, "onItemHidden item=" + thumbItem);
        if (thumbItem == null) {
            return;
        }
        RenderViewGroup renderView = thumbItem.getSurfaceContainer().getRenderView();
        if (renderView == null) {
            Log.w(logTag, "onItemHidden No render");
            return;
        }
        MXVideoRoster itemRoster = thumbItem.getRoster();
        Log.d(logTag, "onItemHidden renderHandle=" + renderView + " roster=" + itemRoster);
        if (itemRoster != null && itemRoster.getRosterId() != null) {
            Log.d(logTag, "onItemHidden unrequest sourceVideo");
            unrequestSourceVideo(itemRoster, thumbItem.getSurfaceContainer());
        }
        Log.d(logTag, "onItemHidden end");
    }

    /**
     * Matches a visible thumbnail's render to its roster. If the video is started, a render left
     * from the previous roster is released, a Low-quality render is requested when none remains,
     * and the progress bar mirrors the blocked flag. If the video is stopped, any render is
     * released and the bar hidden.
     */
    @Override
    public void onItemDisplay(MXVideoThumbItem item) {
        if (item == null) {
            return;
        }
        RenderViewGroup renderView = item.getSurfaceContainer().getRenderView();
        MXVideoRoster curRoster = item.getRoster();
        MXVideoRoster lastRoste = item.getLastRoster();
        Log.d(logTag, "onItemDisplay renderView=" + renderView);
        if (curRoster != null) {
            if (curRoster.isVideoStarted()) { //当前视频状态为开启，那么进行状态变化判断，处理
                if (renderView != null && lastRoste != null) { //如果上次的roster和展示的roster不一致,或者视频状态显示
                    Log.d(logTag, "onItemDisplay, need unrequest video,roster=" + lastRoste);
                    unrequestSourceVideo(lastRoste, item.getSurfaceContainer());
                    item.resetLastRoster();
                }
                // The render is read again because the release above may have removed it. If there
                // was no last roster, an existing render is kept and no second request is made.
                if (item.getSurfaceContainer().getRenderView() == null) {
                    Log.d(logTag, "onItemDisplay, need request video,rosterId=" + curRoster.getRosterId());
                    requestSourceVideo(curRoster, VideoTrack.VideoQuality.Low, item.getSurfaceContainer());
                    item.getSurfaceContainer().setZOrderOnTop(true);
                }
                item.showProgressingBar(curRoster.isVideoBlocked());
            } else {
                if (renderView != null) {
                    Log.d(logTag, "onItemDisplay, need unrequest video,roster=" + lastRoste);
                    unrequestSourceVideo(curRoster, item.getSurfaceContainer());
                }
                item.showProgressingBar(false);
            }
        }
    }

    /**
     * Ignored while a spotlight locks the view. In Presenting mode a tap changes nothing.
     * Otherwise the tapped roster takes the big view, is locked by self, and the mode becomes
     * NORMAL, so speaker events stop switching it.
     */
    @Override
    public void onItemSingleTap(MXVideoRoster roster) {
        if (activeSwitchState == ActiveSwitchMode_LOCKED) { //全屏期间或者lock状态，都不能交换
            return;
        }
        if (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            switchActiveVideo(roster);
            if (activeView != null) {
                activeView.lockActiveVideoBySelf();
            }
            activeSwitchState = ActiveSwitchMode_NORMAL;
        }
    }


    @Override
    public void onSwitchBackToActiveSpeaker() {
        if (activeSwitchState != ActiveSwitchMode_NORMAL) {
            return;
        }
        resetActiveRoster();
        activeSwitchState = ActiveSwitchMode_AUTO;
    }


    /**
     * Null is ignored. Picking the roster already shown is skipped so its HD stream is not torn
     * down and requested again.
     */
    private void switchActiveVideo(MXVideoRoster srcRoster) {
        if (srcRoster == null) {
            return;
        }
        Log.d(logTag, "switchActiveVideo tap roster=" + srcRoster.toString() + " mVideoWindowMode=" + videoWindowMode);
        if (!activeView.isSameRoster(srcRoster)) { //与主画面不同人
            replaceActiveRoster(srcRoster);
        } else {
            Log.d(logTag, "switchActiveVideo Same roster, skip");
        }
    }

    /**
     * Prefers the remembered speaker and otherwise falls back to the thumbs container's active
     * roster. If that is null too, switchActiveVideo does nothing.
     */
    private void resetActiveRoster() {
        if (activeSpeakerRoster != null) {
            switchActiveVideo(activeSpeakerRoster);
        } else {
            MXVideoRoster activeRoster = thumbsContainerView.getActiveRoster();
            switchActiveVideo(activeRoster);
        }
    }

    /**
     * The old render must be released while the old roster is still active, because the release
     * looks up the track by the active roster. Both rosters, the old one possibly null, are then
     * refreshed in the strip, and HD is requested for the new one.
     */
    private void replaceActiveRoster(MXVideoRoster newRoster) {
        unrequestActiveVideo(); //先释放原来的
        MXVideoRoster oldActiveRoster = activeView.getActiveRoster();
        activeView.setActivRoster(newRoster);
        if (oldActiveRoster != null) {
            oldActiveRoster.setActiveUser(false);
        }
        thumbsContainerView.updateVideoRoster(oldActiveRoster);
        thumbsContainerView.updateVideoRoster(newRoster);
        activeView.showProgressingBar(false);
        requestActiveVideo();
    }

    /**
     * No-op when the big view has no roster or no render. Otherwise the roster's track is detached
     * and the render removed.
     */
    private void unrequestActiveVideo() {
        MXVideoRoster oldActiveRoster = activeView.getActiveRoster();
        if (oldActiveRoster == null) {
            return;
        }
        MXVideoSurfaceContainerView oldsuContainerView = activeView.getSurfaceContainer();
        if (oldsuContainerView.getRenderView() != null) {
            Log.d(logTag, "unrequestActiveVideo already have render, unrquest it");
            unrequestSourceVideo(oldActiveRoster, oldsuContainerView);
        }
    }

    /**
     * Skips an empty big view, one that already has a render (which avoids attaching twice), and a
     * roster whose video is not started. Otherwise it shows the progress bar and attaches the
     * track at HD quality.
     */
    private void requestActiveVideo() {
        MXVideoSurfaceContainerView sfContainerView = activeView.getSurfaceContainer();
        MXVideoRoster newActiveRoster = activeView.getActiveRoster();
        if (newActiveRoster == null || sfContainerView.getRenderView() != null) {
            return;
        }
        if (!newActiveRoster.isVideoStarted()) {
            Log.d(logTag, "requestActiveVideo, video isn't start for new active");
            return;
        }
        activeView.showProgressingBar(true);
        Log.d(logTag, "requestActiveVideo, request new active view");
        requestSourceVideo(newActiveRoster, VideoTrack.VideoQuality.HD, sfContainerView);
        Log.d(logTag, "Request HD video");
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Normal mode fills like a plain FrameLayout. Presenting sizes this view to the thumbs
        // strip's expected width and height, so the whole view shrinks to the strip; only the
        // thumbs child is measured, with the parent's specs.
        if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int selfWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int width = thumbsContainerView.getExpectedWidth(selfWidth);
            int height = thumbsContainerView.getExpectedHeight();
            setMeasuredDimension(width, height);
            thumbsContainerView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The big view always fills the bounds. The strip is centred when it is expanded with a
     * non-zero width, or in Presenting mode, and otherwise it is right-aligned. Example: width
     * 1080, expected width 600 gives startLeft 240 and a span of 240..840. Height 1920, expected
     * height 200 and margin 20 put it at top 1700, bottom 1900.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(logTag, "onLayout changed=" + changed + " left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom);
        int selfWidth = right - left;
        int expectedWidth = thumbsContainerView.getExpectedWidth(selfWidth);

        if (activeView != null) {
            activeView.layout(0, 0, right - left, bottom - top);
        }

        int expectedHeight = thumbsContainerView.getExpectedHeight();
        if ((expectedWidth != 0 && thumbsContainerView.getViewMode() == MXVideoThumbsContainerView.E_ThumbsViewMode.EXPAND_MODE) || videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            int startLeft = (selfWidth - expectedWidth) / 2;
            int thumbBottomMargin = (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) ? 0 : thumbsBottomMargin;
            thumbsContainerView.layout(startLeft, ((bottom - top) - expectedHeight - thumbBottomMargin), (startLeft + expectedWidth), ((bottom - top) - thumbBottomMargin));
        } else {
            thumbsContainerView.layout((selfWidth - expectedWidth), ((bottom - top) - expectedHeight - thumbsBottomMargin), selfWidth, ((bottom - top) - thumbsBottomMargin));
        }
    }

    /**
     * Scans the provider's tracks for one whose sender's participant id equals the roster id. It
     * returns null when there is no provider, the collection is null, or nothing matches. The
     * do/while(false) only lets each failure break out to the shared warning.
     */
    private static VideoTrack getVideoTrack(MXVideoRoster roster) {
        VideoTrack videoTrack = null;

        if (LiveMeetManager.getInst().getVideoProvider() == null) {
            Log.e(logTag, "Video not joined, get video track failed!");
            return null;
        }

        do {
            //遍历所有视频Track,找到匹配的返回
            if (LiveMeetManager.getInst().getVideoProvider() == null) {
                break;
            }
            Collection<VideoTrack> videoTrackCollection = LiveMeetManager.getInst().getVideoProvider().getVideoTracks();
            if (videoTrackCollection == null) break;
            Iterator<VideoTrack> it = videoTrackCollection.iterator();
            while (it.hasNext()) {
                VideoTrack vt = it.next();
                if (vt.getSender().getParticipantId().equals(roster.getRosterId())) {
                    videoTrack = vt;
                    break;
                }
            }
        } while (false);

        if (videoTrack == null) {
            Log.w(logTag, "getVideoTrack, can not get the video track!");
        }
        return videoTrack;
    }

    /**
     * The new render is added to the container before the track is attached, then the container
     * re-lays it out. With no track nothing is added, so the container stays empty and a later
     * display or request tries again.
     */
    private void requestSourceVideo(MXVideoRoster roster, VideoTrack.VideoQuality quality, MXVideoSurfaceContainerView sfContainerView) {
        VideoTrack videoTrack = getVideoTrack(roster);
        if (videoTrack != null) {
            RenderViewGroup videoRender = null;
            videoRender = new RenderViewGroup(ApplicationDelegate.getContext());
            sfContainerView.addRenderView(videoRender);
            videoTrack.attach(videoRender, quality);
            sfContainerView.reLayoutRenderView();
            Log.d(logTag, "requestSourceVideo, rosterID=" + roster.getRosterId() + " name=" + roster.getName());
        }
    }

    /**
     * The render is removed from the container even when the track can no longer be found, for
     * example after it was removed, so the container always ends up empty.
     */
    private void unrequestSourceVideo(MXVideoRoster roster, MXVideoSurfaceContainerView sfContainerView) {
        VideoTrack videoTrack = getVideoTrack(roster);
        if (videoTrack != null) {
            videoTrack.detach(sfContainerView.getRenderView());
            Log.d(logTag, "unRequestSourceVideo, rosterID=" + roster.getRosterId() + " name=" + roster.getName());
        }
        sfContainerView.removeRenderView();
    }

    /**
     * A new track creates a roster marked started with the track's dimension. It fills the big
     * view only if that view is empty. It is then added to the strip, whose visibility follows the
     * same count rules as setVideoWindowMode.
     */
    @Override
    public void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();
        Log.d(logTag, "onVideoTrackAdded, rosterID=" + sessionRoster.getParticipantId() + " name=" + sessionRoster.getName());
        if (videoRosterMap.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoTrackAdded, already has this video roster");
            return;
        }
        MXVideoRoster videoRoster = new MXVideoRoster(sessionRoster);
        videoRoster.setVideoDimension(videoTrack.getVideoDimension());
        videoRoster.setVideoStarted(true);
        videoRosterMap.put(sessionRoster.getParticipantId(), videoRoster);
        Log.d(logTag, "addVideoRoster roster=" + videoRoster);
        if (activeView.getVisibility() == View.GONE && videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            activeView.setVisibility(View.VISIBLE);
        }
        if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting && thumbsContainerView.getVisibility() != View.VISIBLE) {
            thumbsContainerView.setVisibility(View.VISIBLE);
        }
        // This runs before addVideoRoster, so the strip's refresh of the new roster inside
        // replaceActiveRoster happens before it is listed.
        if (canShowInActive(videoRoster)) {
            replaceActiveRoster(videoRoster);
        }
        thumbsContainerView.addVideoRoster(videoRoster);
        if (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            if (thumbsContainerView.rosterNum() > 1) {
                if (thumbsContainerView.getVisibility() != View.VISIBLE) {
                    thumbsContainerView.setVisibility(View.VISIBLE);
                }
            }
        }

        //1对1模式下如果大窗口是自己的视频，切换为新加入的视频
        if (activeView.getActiveRoster().isMyRoster() && (thumbsContainerView!=null?thumbsContainerView.is1On1Mode():false)) {
            // The active roster is non-null at the condition above: either it was just filled, or
            // it already held another roster.
            replaceActiveRoster(videoRoster);
        }

    }

    /**
     * Unknown participants are ignored. The roster is marked stopped, forgotten as speaker and
     * removed from the strip. If it filled the big view, or the big view was empty, any self or
     * presenter lock is undone, a replacement is chosen and the mode returns to AUTO. The map
     * entry is dropped last.
     */
    @Override
    public void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();
        Log.d(logTag, "onVideoTrackRemoved, rosterID=" + sessionRoster.getParticipantId() + " name=" + sessionRoster.getName());
        if (!videoRosterMap.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoTrackRemoved, does not contain this video roster");
            return;
        }
        MXVideoRoster videoRoster = videoRosterMap.get(sessionRoster.getParticipantId());
        if (videoRoster != null) {
            videoRoster.setVideoStarted(false);
            Log.d(logTag, "removeVideoRoster roster=" + videoRoster.toString());
            if (activeSpeakerRoster != null && activeSpeakerRoster.equals(videoRoster)) {
                activeSpeakerRoster = null;
            }
            thumbsContainerView.removeVideoRoster(videoRoster);
            MXVideoRoster activeRoster = activeView.getActiveRoster();
            if (activeRoster == null || activeRoster.equals(videoRoster)) { //如果关闭的就是大视图
                //如果主画面是自己选中的
                if (activeSwitchState == ActiveSwitchMode_NORMAL) {
                    activeView.unlockActiveVideoBySelf();
                }

                if (activeSwitchState == ActiveSwitchMode_LOCKED) {
                    activeView.unlockActiveVideoByPresenter();
                }
                resetActiveRoster();
                // resetActiveRoster can leave the removed roster in place, for example when no
                // speaker is remembered and the strip has no active roster, so null is passed and
                // nothing switches. The render is then released and the big view emptied.
                if (videoRoster.equals(activeView.getActiveRoster())) {
                    unrequestActiveVideo();
                    activeView.setActivRoster(null);
                }
                activeSwitchState = ActiveSwitchMode_AUTO;
            }

            // Same thresholds as on add: Normal hides the strip at 1 roster or fewer, Presenting
            // hides it only at 0.
            if (thumbsContainerView.rosterNum() <= 1 && videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                thumbsContainerView.setVisibility(GONE);
            }
            if (thumbsContainerView.rosterNum() <= 0 && videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                thumbsContainerView.setVisibility(GONE);
            }
            videoRosterMap.remove(sessionRoster.getParticipantId());
        }

    }

    /**
     * Unknown participants and repeats of the current state are ignored. Otherwise the blocked
     * flag is stored, mirrored on the big view's progress bar if that roster is shown there, and
     * the thumbnail is refreshed.
     */
    @Override
    public void onVideoTrackStuckStatusChanged(VideoProvider videoProvider, VideoTrack videoTrack, boolean isStuck) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();
        Log.d(logTag, "onVideoBlockStatusChanged, rosterID=" + sessionRoster.getParticipantId() + " isBlocked=" + isStuck + " name=" + sessionRoster.getName());
        if (!videoRosterMap.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoBlockStatusChanged, does not contain this video roster");
            return;
        }
        MXVideoRoster videoRoster = videoRosterMap.get(sessionRoster.getParticipantId());
        if (videoRoster != null) {
            Log.d(logTag, "setRosterVideo roster=" + videoRoster.toString() + " isBlocked=" + isStuck);
            if (videoRoster.isVideoBlocked() == isStuck) {
                Log.w(logTag, "setRosterVideo nothging changed!");
                return;
            }

            videoRoster.setVideoBlocked(isStuck);
            if (activeView != null) { //主画面呢要额外显示缓冲条
                if (activeView.isSameRoster(videoRoster)) {
                    activeView.showProgressingBar(isStuck);
                }
            }
            thumbsContainerView.updateVideoRoster(videoRoster);
        }
    }

    /**
     * The roster stores the track's current dimension. The width and height passed in the callback
     * go to the big view, when it shows this roster, and to the roster's thumbnail.
     */
    @Override
    public void onVideoTrackDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack, VideoTrack.VideoDimension videoDimension) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();
        Log.d(logTag, "onVideoDimensionChanged, rosterID=" + sessionRoster.getParticipantId() + " width=" + videoDimension.width + " height=" + videoDimension.height + " name=" + sessionRoster.getName());
        if (!videoRosterMap.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoDimensionChanged, does not contain this video roster");
            return;
        }
        MXVideoRoster videoRoster = videoRosterMap.get(sessionRoster.getParticipantId());
        if (videoRoster != null) {
            videoRoster.setVideoDimension(videoTrack.getVideoDimension());
            if (activeView.isSameRoster(videoRoster)) {
                activeView.onVideoSizeChanged(videoDimension.width, videoDimension.height);
            }
            thumbsContainerView.onVideoSizeChange(videoRoster, videoDimension.width, videoDimension.height);
        }
    }

    /**
     * A null track clears the spotlight, but only a LOCKED view is unlocked and returned to the
     * speaker; a self-picked NORMAL view stays as it is. A spotlight on an unknown participant
     * returns with no change. A known roster replaces any self lock with a presenter lock and
     * takes the big view.
     */
    @Override
    public void onSpotlightVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sessionRoster = videoTrack != null ? (SessionRoster) videoTrack.getSender() : null;
        Log.d(logTag, "onSpotlightTrackChanged, rosterID=" + (sessionRoster == null ? "null" : sessionRoster.getParticipantId()) + " name=" + (sessionRoster == null ? "null" : sessionRoster.getName()));
        MXVideoRoster spotlightRoster = null;
        if (sessionRoster != null) {
            if (!videoRosterMap.containsKey(sessionRoster.getParticipantId())) {
                Log.w(logTag, "onSpotlightTrackChanged, does not contain this video roster");
                return;
            }
            spotlightRoster = videoRosterMap.get(sessionRoster.getParticipantId());
        }
        if (spotlightRoster == null) {
            if (activeSwitchState == ActiveSwitchMode_LOCKED) {
                activeView.unlockActiveVideoByPresenter();
                activeSwitchState = ActiveSwitchMode_AUTO;
                Log.d(logTag, "OnSetSpotlightRoster unlock spotlightroster");
                resetActiveRoster();
            }
        } else {
            if (activeSwitchState == ActiveSwitchMode_NORMAL) {
                activeView.unlockActiveVideoBySelf();
            }
            activeView.lockActiveVideoByPresenter();
            activeSwitchState = ActiveSwitchMode_LOCKED;
            switchActiveVideo(spotlightRoster);
            Log.d(logTag, "OnSetSpotlightRoster spotlightroster and roster is " + spotlightRoster.toString());
        }

    }

    /**
     * Passes the mapped roster to onActiveSpeaker, which decides whether the big view actually
     * switches.
     */
    @Override
    public void onActiveSpeakerVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();
        Log.d(logTag, "onActiveSpeakerTrackChanged, rosterID=" + sessionRoster.getParticipantId() + " name=" + sessionRoster.getName());
        if (!videoRosterMap.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onActiveSpeakerTrackChanged, does not contain this video roster");
            return;
        }
        MXVideoRoster videoRoster = videoRosterMap.get(sessionRoster.getParticipantId());
        onActiveSpeaker(videoRoster);
    }

    @Override
    public void onVideoConnected(VideoProvider videoProvider) {
    }

    /**
     * Connection state is passed to LiveMeetManager; this view's renders are not touched here.
     */
    @Override
    public void onVideoConnecting(VideoProvider videoProvider) {
        LiveMeetManager.getInst().notifyVideoConnecting();
    }

    @Override
    public void onVideoDisconnected(VideoProvider videoProvider, SessionError sessionError) {
        LiveMeetManager.getInst().notifyVideoDisconnected(sessionError);
    }

    public void setDeviceRotation(int startOrientation) {
    }

    /**
     * Refreshes a known roster's role data. If the big view shows it or is empty, the roster is
     * set there directly, without the video request that replaceActiveRoster makes, and the
     * thumbnail is refreshed.
     */
    public void updateRoleInfo(SessionRoster newRoleInfo) {
        if (!videoRosterMap.containsKey(newRoleInfo.getParticipantId())) {
            Log.w(logTag, "updateParticipant, does not contain this video roster");
            return;
        }
        MXVideoRoster videoRoster = videoRosterMap.get(newRoleInfo.getParticipantId());
        if (videoRoster != null) {
            videoRoster.updateRoleInfo(newRoleInfo);
            Log.d(logTag, "updateVideoRoster roster=" + videoRoster);
            if (canShowInActive(videoRoster)) {
                activeView.setActivRoster(videoRoster);
            }
            thumbsContainerView.updateVideoRoster(videoRoster);
        }
    }
}
