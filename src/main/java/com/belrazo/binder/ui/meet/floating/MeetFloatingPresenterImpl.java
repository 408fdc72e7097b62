/*
 * Keeps a floating meet indicator in step with the live meet by listening on the meet event bus
 * and pushing state into whichever MeetFloatingView is attached. initialize and cleanup register
 * and unregister the presenter with MxMeetBusProvider, while onViewCreate and onViewDestroy attach
 * and detach the view. Bus events can arrive while no view is attached, so each handler reads
 * mView into a local and skips work when it is null. View creation and certain share events
 * trigger a full refresh through updateBriefView2, which reads participants, sharing state, unread
 * count, audio and recording status from LiveMeetManager.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Meet floating view presenter
 */

public class MeetFloatingPresenterImpl implements MeetFloatingPresenter {
    private static final String logTag = MeetFloatingPresenterImpl.class.getSimpleName();

    /**
     * Attached view, or null between onViewDestroy and the next onViewCreate, so every use must
     * tolerate null.
     */
    private MeetFloatingView mView;

    @Override
    public void initialize(Void aVoid) {
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(MeetFloatingView meetFloatingView) {
        mView = meetFloatingView;
        // Refresh at once so a newly attached view shows the current meet state instead of waiting
        // for the next share event.
        updateBriefView2();
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent event) {

        // Only events with id 1281 are handled, and their tag is cast to
        // MxSession.RecordingStatus, so a tag of another type under this id would throw
        // ClassCastException.
        if (event.getId() == 1281) {
            // Copying to a local makes the null check and the call use the same reference.
            MeetFloatingView view = mView;
            if (view != null) {
                view.setRecordingState((MxSession.RecordingStatus) event.getTag());
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {

        if (event.getId() == 2058) {
            MeetFloatingView view = mView;
            if (view != null) {
                // The badge count is read fresh from LiveMeetManager rather than taken from the
                // event.
                view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {

        // These five share event ids cause a full redraw; any other id is ignored.
        switch (event.getId()) {
            case 514:
            case 517:
            case 518:
            case 519:
            case 520:
                updateBriefView2();
                break;
        }
    }

    @Subscribe
    public void onProcessMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {

        switch (event.getId()) {
            // Only id 257 is handled, telling the view the meet has ended; other self events are
            // ignored.
            case 257:
                MeetFloatingView view = mView;
                if (view != null) {
                    view.onMeetEnd();
                }
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Common routines
    ////////////////////////////////////////////////////////////////////////////

    private void updateBriefView2() {

        // Does nothing unless a meet is running and a view is attached.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(logTag, "updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }

        if (mView == null) {
            Log.w(logTag, "updateBriefView(), <mView> cannot be null!");
            return;
        }

        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        // With exactly two participants the other person's avatar is shown; any other count,
        // including a null list or a single participant, goes to the meet-id and sharing display.
        if (null != participants && participants.size() == 2) {
            SessionRoster peer = null;
            for (Participant participant : participants) {
                if (!participant.isMyself()) {
                    // The cast assumes participants returned by LiveMeetManager are SessionRoster
                    // instances.
                    peer = (SessionRoster) participant;
                    break;
                }
            }

            if (null != peer) {
                mView.showPeerAvatar(peer);
            } else {
                // Reached when both participants are marked as myself, so no peer exists; the meet
                // id is passed only when the inviteParticipants flag is set, otherwise null.
                mView.showMeetId(MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants?LiveMeetManager.getInst().getMeetId():null);
            }
        } else {
            mView.showMeetId(MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants?LiveMeetManager.getInst().getMeetId():null);
            // A presenter sees a text message naming what is shared, with screen sharing taking
            // priority over file sharing; a viewer sees the shared page inside a frame border
            // instead.
            if (LiveMeetManager.getInst().isPresenter()) {
                if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                    if (mView != null) {
                        mView.showSharingMessage(R.string.screen_is_sharing);
                    }
                } else if (LiveMeetManager.getInst().isFileSharingStarted()) {
                    if (mView != null) {
                        mView.showSharingMessage(R.string.page_is_sharing);
                    }
                }
            } else {
                if (LiveMeetManager.getInst().isScreenSharingStarted() || LiveMeetManager.getInst().isFileSharingStarted()) {
                    // isPresenter() is false in this branch, so the border is always requested in
                    // its non-presenter form.
                    mView.showFrameBorder(LiveMeetManager.getInst().isPresenter());
                    BinderPage page = LiveMeetManager.getInst().getSharingPage();
                    mView.showSharingPage(page);
                }
            }

        }

        // These three updates run on every path, so the badge, audio status and recording state
        // stay current even when the avatar or sharing display is unchanged.
        mView.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
        mView.showAudioStatus(LiveMeetManager.getInst().getMyRoster());
        mView.setRecordingState(LiveMeetManager.getInst().getRecordingStatus());
    }


}
