/*
 * Handles the result of joining an existing meet. On success it wires the session into
 * LiveMeetManager: it registers the foreground listener, stores the session as sessionProvider,
 * sets the roster and event listeners and turns on proximity. It then reports the session id and
 * builds a PostJoinTask. That task runs at once unless the meet is a personal room with no host
 * present; in that case it stays pending in the manager and the caller is told it is waiting. On
 * failure it reports the error, resets the audio and video on flags and checks whether the code is
 * a join-limit error.
 */
package com.belrazo.binder.ui.meet;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.util.Log;

import java.util.List;

final class LiveMeetManagerJoinMeetSessionCallback
implements ApiCallback {
    private LiveMeetManager liveMeetManager;
    private LiveMeetManager.OnMeetJoinCallback meetJoinCallback;
    private boolean audioMuted;
    private LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback;
    private String meetId;

    LiveMeetManagerJoinMeetSessionCallback(LiveMeetManager liveMeetManager, LiveMeetManager.OnMeetJoinCallback onMeetJoinCallback, boolean audioMuted, LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback, String meetId) {
        this.liveMeetManager = liveMeetManager;
        this.meetJoinCallback = onMeetJoinCallback;
        this.audioMuted = audioMuted;
        this.audioAutoJoinCallback = onAudioAutoJoinCallback;
        this.meetId = meetId;
    }

    @Override
    public final void onCompleted(Object result) {
        boolean hostPresent = false;
        // The result object must be an MxSessionCoreImpl; any other type throws ClassCastException
        // before any state is changed.
        MxSessionCoreImpl mxSessionCore = (MxSessionCoreImpl)result;
        Log.i(LiveMeetManager.TAG, "joinMeetWithAccount successfully!");
        this.liveMeetManager.foreground.addListener(this.liveMeetManager);
        this.liveMeetManager.sessionProvider = mxSessionCore;
        mxSessionCore.setOnRosterRoleChangedListener(this.liveMeetManager.rosterRoleListener);
        mxSessionCore.setMxSessionEventListener(this.liveMeetManager.sessionEventListener);
        this.liveMeetManager.setProximityEnabled(true);
        if (this.meetJoinCallback != null) {
            this.meetJoinCallback.onMeetJoined(mxSessionCore.getSessionId());
        }
        // The task is built before the host check so that it can either run now or stay stored on
        // the manager for the waiting personal-room case.
        this.liveMeetManager.postJoinTask = this.liveMeetManager.new PostJoinTask(mxSessionCore, this.meetJoinCallback, this.audioMuted, this.audioAutoJoinCallback);
        NotificationManager notificationManager = (NotificationManager)ApplicationDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The session id is also used as a notification id, so it is parsed as a decimal int. For
        // example, session id "812345" cancels notification 812345.
        if (mxSessionCore != null && !TextUtils.isEmpty(mxSessionCore.getSessionId())) {
            notificationManager.cancel(Integer.parseInt(mxSessionCore.getSessionId()));
        }
        BinderObject binderObject = mxSessionCore.getBinderObject();
        List<Participant> list = this.liveMeetManager.sessionProvider.getParticipants();
        if (list != null) {
            for (Participant participant : list) {
                // Every participant is cast to SessionRoster to read isHost(). Null entries are
                // skipped, and the scan stops at the first host found.
                if (participant == null || !((SessionRoster)participant).isHost()) continue;
                hostPresent = true;
                break;
            }
        }
        if (binderObject != null && binderObject.isPersonalRoom() && !hostPresent) {
            // Personal room without a host: the pending post-join task is kept for later.
            Log.i(LiveMeetManager.TAG, "joinMeetWithAccount: completed, it is personal room.");
            if (this.meetJoinCallback != null) {
                this.meetJoinCallback.onPersonalRoomJoined(LiveMeetManager.RoomStatus.WAITING);
            }
        } else {
            // Clearing the field after join() means postJoinTask stays non-null only in the
            // personal-room-without-host branch above.
            this.liveMeetManager.postJoinTask.join();
            this.liveMeetManager.postJoinTask = null;
        }
    }

    @Override
    public final void onFailed(SessionError error) {
        Log.e(LiveMeetManager.TAG, "JoinSessionWithAccountForApp failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        if (this.meetJoinCallback != null) {
            this.meetJoinCallback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
        }
        // The audio and video on flags are reset on failure, so a failed join does not leave
        // auto-join or auto-start requests behind for the next meet.
        this.liveMeetManager.resetAudioOnFlag();
        this.liveMeetManager.resetVideoOnFlag();
        // The meet id and error code are passed to UserCapUtil so that join-limit errors can be
        // handled apart from the generic failure callback above.
        UserCapUtil.checkJoinMeetLimitationErrorCode(this.meetId, error.getErrorCode());
    }
}
