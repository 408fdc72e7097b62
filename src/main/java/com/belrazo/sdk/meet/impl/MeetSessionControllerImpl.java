/*
 * Holds one MeetSession together with the UI hooks that the host app sets for it: action
 * listeners, button-created callbacks and a session config. Construction registers the controller
 * in ActionListenerManager under the current live meet's ID, so code that knows only the meet ID
 * can look up these hooks through the getters. createMeetFragment picks an audio-call screen or a
 * live-meet screen, depending on whether an audio call session exists. cleanup clears every hook
 * and removes the registration, but it does nothing while a meet is still in progress.
 */
package com.belrazo.sdk.meet.impl;

import android.support.v4.app.Fragment;
import android.widget.ImageButton;

import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

public class MeetSessionControllerImpl implements MeetSessionController {

    /**
     * May be null; in that case nothing is registered, createMeetFragment returns null, and
     * checkup does nothing.
     */
    private final MeetSession meetSession;
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<User> memberProfileActionListener;
    private ActionListener<Void> switchToNormalViewActionListener;
    private ActionListener<Void> switchToFloatingViewActionListener;
    private ActionListener<ApiCallback<Boolean>> twoFactorAuthActionListener;
    private ActionListener<Void> addSharingFilesActionListener;
    private MeetSessionConfig meetSessionConfig;
    private ApiCallback<ImageButton> onAudioButtonCreatedCallback;
    private ApiCallback<ImageButton> onSpeakerButtonCreatedCallback;
    private static final String logTag = "MeetSessionControllerImpl";

    /**
     * Instantiates a new meet session controller.
     *
     * @param meetSession the meet session
     */
    public MeetSessionControllerImpl(MeetSession meetSession) {
        this.meetSession = meetSession;
        // store the meet session controller to action manager
        if (meetSession != null) {
            // The key comes from LiveMeetManager here, but cleanup removes it using
            // meetSession.getMeet().getID(). Both must give the same ID, or the entry stays
            // registered.
            ActionListenerManager.getInstance().putObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController", this);
        }
    }

    @Override
    public Fragment createMeetFragment() {
        Log.i(logTag, "createMeetFragment() called");
        if (meetSession == null) {
            Log.e(logTag, "meetSession can not be null, maybe you create MeetSessionController with null!!!");
            return null;
        }

        // if there is CallSession, it is Audio Call
        if (MXAudioCallManager.getInstance().getCallSession() != null) {
            Log.i(logTag, "createMeetFragment: it is audio call");
            return new AudioCallFragment();
        } else {
            return new LiveMeetFragment();
        }
    }

    /**
     * Gets the meet session.
     *
     * @return the meet session
     */
    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    @Override
    public void setMeetSessionConfig(MeetSessionConfig config) {
        this.meetSessionConfig = config;
    }

    @Override
    public void setInviteMemberActionListener(ActionListener<Void> listener) {
        inviteMemberActionListener = listener;
    }

    @Override
    public void setMemberProfileActionListener(ActionListener<User> listener) {
        this.memberProfileActionListener = listener;
    }

    @Override
    public void setEndOrLeaveMeetActionListener(ActionListener<Void> listener) {
        this.endOrLeaveMeetActionListener = listener;
    }

    @Override
    public void setSwitchToNormalViewActionListener(ActionListener<Void> listener) {
        switchToNormalViewActionListener = listener;
    }

    @Override
    public void setSwitchToFloatingViewActionListener(ActionListener<Void> listener) {
        switchToFloatingViewActionListener = listener;
    }

    @Override
    public void setAddSharingFilesActionListener(ActionListener<Void> listener) {
        this.addSharingFilesActionListener = listener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        twoFactorAuthActionListener = listener;
    }

    @Override
    public void setOnAudioButtonCreatedCallback(ApiCallback<ImageButton> callback) {
        onAudioButtonCreatedCallback = callback;
    }

    @Override
    public void setOnSpeakerButtonCreatedCallback(ApiCallback<ImageButton> callback) {
        this.onSpeakerButtonCreatedCallback = callback;
    }

    @Override
    public void cleanup() {
        // While a meet is in progress this returns at once: every listener stays set and the
        // registration stays in ActionListenerManager.
        if (LiveMeetManager.isMeetInProgress()) {
            return;
        }
        // Clears each hook through its setter, so the getters return null afterwards, except
        // getMeetSessionConfig, which falls back to a default.
        setEndOrLeaveMeetActionListener(null);
        setInviteMemberActionListener(null);
        setMemberProfileActionListener(null);
        setSwitchToNormalViewActionListener(null);
        setSwitchToFloatingViewActionListener(null);
        setMeetSessionConfig(null);
        setAddSharingFilesActionListener(null);
        set2FAActionListener(null);
        setOnAudioButtonCreatedCallback(null);
        setOnSpeakerButtonCreatedCallback(null);

        // remove the meet session controller from action manager
        if (meetSession != null) {
            ActionListenerManager.getInstance().removeObject(meetSession.getMeet().getID(), "MeetSessionController");
        }
    }

    /**
     * The session must be a MeetSessionImpl; any other implementation throws ClassCastException
     * here.
     */
    public void checkup() {
        if (meetSession != null) {
            ((MeetSessionImpl) meetSession).checkup();
        }
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    public ActionListener<User> getMemberProfileActionListener() {
        return memberProfileActionListener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    public ActionListener<Void> getSwitchToNormalViewActionListener() {
        return switchToNormalViewActionListener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    public MeetSessionConfig getMeetSessionConfig() {
        // Never returns null. When no config is set, it returns a new default on each call, so
        // changes made to that returned object are not kept.
        if (meetSessionConfig == null) {
            return new MeetSessionConfig();
        }
        return meetSessionConfig;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFactorAuthActionListener;
    }

    public ApiCallback<ImageButton> getOnAudioButtonCreatedCallback() {
        return onAudioButtonCreatedCallback;
    }

    public ApiCallback<ImageButton> getOnSpeakerButtonCreatedCallback() {
        return onSpeakerButtonCreatedCallback;
    }

}
