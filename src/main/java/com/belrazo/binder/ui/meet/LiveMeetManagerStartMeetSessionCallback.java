/*
 * Handles the result of starting a new meet session. On success it stores the session on
 * LiveMeetManager and attaches its listeners, then updates meet tags if the user is host, joins
 * chat and reports the session id. It then decides on audio and video auto-start. On failure it
 * checks for a meet-limit error, reports the code and message and resets the audio and video on
 * flags.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.util.Log;

final class LiveMeetManagerStartMeetSessionCallback
implements ApiCallback {
    private LiveMeetManager liveMeetManager;
    private LiveMeetManager.OnMeetStartCallback meetStartCallback;
    private MxSessionProvider.MxSessionConfig sessionConfig;
    private LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback;
    private boolean audioMuted;

    LiveMeetManagerStartMeetSessionCallback(LiveMeetManager liveMeetManager, LiveMeetManager.OnMeetStartCallback onMeetStartCallback, MxSessionProvider.MxSessionConfig mxSessionConfig, LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback, boolean audioMuted) {
        this.liveMeetManager = liveMeetManager;
        this.meetStartCallback = onMeetStartCallback;
        this.sessionConfig = mxSessionConfig;
        this.audioAutoJoinCallback = onAudioAutoJoinCallback;
        this.audioMuted = audioMuted;
    }

    @Override
    public final void onCompleted(Object result) {
        // The result must be an MxSessionCoreImpl; the cast fails before any manager state is
        // touched otherwise.
        MxSessionCoreImpl mxSessionCore = (MxSessionCoreImpl)result;
        Log.i(LiveMeetManager.TAG, "startSession successfully!");
        this.liveMeetManager.foreground.addListener(this.liveMeetManager);
        this.liveMeetManager.sessionProvider = mxSessionCore;
        mxSessionCore.setMxSessionEventListener(this.liveMeetManager.sessionEventListener);
        mxSessionCore.setOnRosterRoleChangedListener(this.liveMeetManager.rosterRoleListener);
        this.liveMeetManager.setProximityEnabled(true);
        // Meet tags are updated only when the manager reports the user as host of this session.
        if (this.liveMeetManager.isHost()) {
            this.liveMeetManager.updateMeetTags();
        }
        this.liveMeetManager.joinChat();
        String sessionId = mxSessionCore.getSessionId();
        if (this.meetStartCallback != null) {
            this.meetStartCallback.onMeetStarted(sessionId);
        }
        // Both flags default to false, so a null config behaves like an ordinary video meet.
        boolean audioCall = false;
        boolean ucCall = false;
        if (this.sessionConfig != null) {
            ucCall = this.sessionConfig == null ? false : this.sessionConfig.isUCCall;
            audioCall = this.sessionConfig == null ? false : this.sessionConfig.isAudioCall;
        }
        // With VoIP available, audio joins when the manager requests auto-join or when the meet is
        // an audio or UC call. For example, an audio call joins audio even if auto-join is off.
        // Without VoIP, a plain audio call does nothing here, while a UC call reports a failure.
        if (MXUIFeatureConfig.hasVOIP()) {
            if (this.liveMeetManager.audioNeedAutoJoin() || audioCall || ucCall) {
                this.liveMeetManager.joinAudio(false, this.audioMuted, this.audioAutoJoinCallback);
            }
        } else if (ucCall && this.audioAutoJoinCallback != null) {
            // This is the only path where the caller learns that audio could not join, and only
            // for UC calls with a callback.
            this.audioAutoJoinCallback.onAudioAutoJoinFailed(SessionErrorImp.getError(1025, "audio disabled"));
        }
        // Auto-started video uses the front camera with no result callback. The video on flag is
        // reset right afterwards, so the start happens once per session start.
        if (this.liveMeetManager.videoNeedAutoStart()) {
            Log.i(LiveMeetManager.TAG, "auto start video.");
            this.liveMeetManager.startVideo(MXCamerasUtil.getFrontCameraId(), null);
            this.liveMeetManager.resetVideoOnFlag();
        }
    }

    @Override
    public final void onFailed(SessionError error) {
        // The limitation check runs before the failure is logged and reported, using only the
        // error code.
        UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
        Log.e(LiveMeetManager.TAG, "Start session failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        if (this.meetStartCallback != null) {
            this.meetStartCallback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
        }
        this.liveMeetManager.resetAudioOnFlag();
        this.liveMeetManager.resetVideoOnFlag();
    }
}
