/*
 * Runs the audio-call screen: onCreate takes the current session from MXAudioCallManager, reads
 * its meet and peer, and builds a LiveMeetPresenterImpl around it. onViewCreated then picks
 * between the one-to-one call view and the base class's over-capacity handling. onResume starts a
 * duration refresh that updateCallDuration keeps posting every second. updateCallState maps call
 * statuses to status text, ringback tone, button state and closing the screen. The fragment shares
 * the meet, peer and start time with its base class and reads connection state from the manager's
 * session.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.List;

public class AudioCallFragment extends AbsMeetFragment {

    private final static String TAG = AudioCallFragment.class.getSimpleName();

    private Meet meet;

    public static AudioCallFragment newInstance() {
        return new AudioCallFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the application is not initialized, meet stays null and no presenter is created
        // here; later steps such as onResume and onViewCreated check for these nulls.
        if (!ApplicationDelegate.isInitialized())
            return;

        // The session can be null, and the presenter is still built with that null session.
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null) {
            meet = callSession.getMeet();
            mPeer = callSession.getPeer();
            // Falls back to the peer passed in the arguments under "call_peer_user"; when there
            // are no arguments, the peer stays null.
            if (mPeer == null) {
                mPeer = getArguments() == null ? null : (User) super.getArguments().getParcelable("call_peer_user");
            }
        }
        mPresenter = new LiveMeetPresenterImpl(callSession);
        mPresenter.initialize(null);

        // Only on a fresh create, not a restore from saved state, a screen share that this user is
        // running gets paused.
        if (savedInstanceState == null) {
            if (mPresenter.isPresenter() && mPresenter.isScreenShareStarted()) {
                mPresenter.pauseScreenShare(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();

        // The call view is shown only when the participant list is unknown or has at most two
        // entries, and a call is active. For example, three participants go to onCallUserExceed
        // instead. The container check keeps the call controls from being created a second time
        // when a retained fragment already holds them.
        if ((participants == null || participants.size() <= 2) && LiveMeetManager.getInst().isInCall()) {
            if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
                onCallViewCreated();
            }
        } else {
            super.onCallUserExceed();
        }

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        if (mHandler != null && meet != null) {
            // Needs both a handler and a meet; without a meet, no refresh is scheduled from here.
            mStartTime = LiveMeetManager.getInst().getMeetStartedTimestamp();
            // schedule the periodic call duration refresh
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void updateCallDuration() {
        // Elapsed time goes to one of two views: the duration label in the call UI, or the
        // meet-time label otherwise, if that label exists.
        if (isCallUi()) {
            // Time shows only when a start time is set and the manager's session is CONNECTED;
            // otherwise the status text takes its place. For example, a start 125000 ms ago gives
            // 125 seconds, which formats as 02:05.
            if (mStartTime > 0 && saveSharedPageToGallery()) {
                String time = DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000);
                mTvDuration.setText(time);
                mTvDuration.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.GONE);
            } else {
                mTvDuration.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.VISIBLE);
            }
        } else if (mTvMeetTime != null) {
            if (mStartTime > 0 && saveSharedPageToGallery()) {
                String time = DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000);
                mTvMeetTime.setText(time);
                mTvMeetTime.setVisibility(View.VISIBLE);
            } else {
                mTvMeetTime.setVisibility(View.GONE);
            }
        }
        // The same message is posted again after one second even when no time was shown, so the
        // refresh keeps repeating for as long as a handler exists.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    protected void onPostQuitMeet() {
        // The screen closes at once only if no call remains after leaving the meet.
        if (!LiveMeetManager.getInst().isInCall())
            super.finishAtOnce();
    }

    @Override
    protected void updateCallState(CallStatus state) {
        Log.i(TAG, "updateCallState: state={}", state);
        // Updates are ignored while the fragment is detached or not showing the call UI.
        if (getActivity() == null || !isCallUi())
            return;

        boolean isMe = false;

        // isMe is true only when the meet host is the current user, meaning this side placed the
        // call.
        if (meet != null) {
            User user = meet.getHost();
            isMe = user != null && user.isMyself();
        }

        if (state != null) {
            if (mTvStatus != null)
                mTvStatus.setVisibility(View.VISIBLE);
            // Each terminal status shows its own text and finishes with RESULT_CANCELED. FAILED on
            // the host side instead shows an alert whose action finishes with 0. Any status not
            // listed here goes to the base class.
            switch (state) {
                case INITIALIZED:
                    break;
                case FAILED:
                    if (mTvStatus != null)
                        mTvStatus.setText(R.string.Call_failed);
                    if (isMe) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later), () -> finish(Activity.RESULT_CANCELED, 0));
                    } else {
                        finish(Activity.RESULT_CANCELED, 2000);
                    }
                    break;
                case CANCELED:
                    if (mTvStatus != null)
                        mTvStatus.setText(R.string.UC_Call_canceled);
                    finish(Activity.RESULT_CANCELED, 2000);
                    break;
                case NO_ANSWER:
                    if (mTvStatus != null)
                        mTvStatus.setText(R.string.No_Response);
                    finish(Activity.RESULT_CANCELED, 2000);
                    break;
                case ENDED:
                    // Clearing both the local and the shared start timestamp makes
                    // updateCallDuration hide the elapsed time from now on.
                    mStartTime = 0;
                    LiveMeetManager.getInst().setMeetStartedTimestamp(0);
                    if (mTvStatus != null)
                        mTvStatus.setText(R.string.UC_Call_ended);
                    finish(Activity.RESULT_CANCELED, 2000);
                    break;
                default:
                    super.updateCallState(state);
                    break;
            }
        }

        // A null state counts as not connected, so the chat and call buttons stay disabled until
        // the state is CONNECTED.
        boolean connected = state == CallStatus.CONNECTED;

        super.setChatButtonEnabled(connected);

        if (isMe) {
            // On the host side, a null state shows the calling text and plays the ringback tone;
            // reaching CONNECTED stops the tone.
            if (state == null) {
                mTvStatus.setText(R.string.Calling_);
                playRingbackTone();
            }
            if (connected) {
                stopRingbackTone();
            }
        }

        super.updateCallButtons(connected);
    }

    @Override
    public void onCallUserExceed() {
        // Also stops the ringback tone once the base class has handled the over-capacity case.
        super.onCallUserExceed();

        stopRingbackTone();
    }

    /**
     * Returns true only when the manager holds a session whose state is CONNECTED. It is static
     * because it reads the singleton rather than fragment state.
     */
    private static boolean saveSharedPageToGallery() {
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        return callSession != null && callSession.getCallState() == CallStatus.CONNECTED;
    }
}
