package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk2.meet.model.CallStatus;

/**
 * Declares what a live meet screen must offer so that meet logic can drive it. This covers
 * switching between panels and floating mode, updating buttons, badges and indicators, and showing
 * peers. It also covers results of invite, leave, snapshot, host reclaim, file upload, sharing,
 * audio and video actions, and the annotation editing UI. As a Chronometer tick listener, the same
 * view also receives meet timer ticks.
 */
public interface LiveMeetView
extends MvpView,
Chronometer.OnChronometerTickListener {
    /**
     * The panel is chosen by an int id whose values are defined by the implementing screen.
     */
    public void switchToPanel(int panel);

    public void switchToFloating();

    public void onInviteDone();

    public void onInviteFailed(int errorCode, String message);

    /**
     * The count is passed to the chat badge; implementations may throw
     * ChatWindowAlreadyShownException instead of updating it.
     */
    public void setChatBadge(int count) throws ChatWindowAlreadyShownException;

    public void showLockIndication(boolean locked);

    public void showToastMessage(int resId);

    public void selectTelephony();

    public void selectVoIP();

    public void enableVoice(boolean enabled);

    public void showVoiceOptionDialog(boolean show);

    /**
     * The roster passed in carries the audio state that the audio button should show.
     */
    public void setAudioButtonStatus(SessionRoster roster);

    public void setSharingButton(boolean enabled);

    public void setLeaveButton(boolean enabled);

    public void setSharingButtonSelected(boolean selected);

    public void setSpeakerButtonChecked(boolean checked);

    public void toggleAutoScreenOff(boolean enabled);

    public void setRecordingState(MxSession.RecordingStatus status);

    public void setMeetId(String meetId);

    public void setMeetLink(String meetLink);

    public void onMeetLeft();

    public void onMeetLeftFailed(int errorCode, String message);

    public void onMeetEnded();

    public void onScreenShareStarted();

    public void onScreenShareEnded();

    public void onFileShareStarted();

    public void onFileShareEnded();

    public void onPresenterChanged(SessionRoster presenter);

    public void onAudioLeft(SessionError error);

    public void onSoundDevReleased();

    public void onSnapSuccess();

    public void onSnapFailed(int errorCode, String message);

    public void onReclaimHostSuccess();

    public void onReclaimHostFailed(int errorCode, String message);

    public void onHostChanged(boolean isHost);

    public void onCallUserExceed();

    public void showPeerAvatar(String peerName, String avatarPath);

    public void showPeerName(String peerName);

    public void showFileConvertFailed();

    public void showUploadFileErrorDialog(int errorCode, String message);

    /**
     * The bounds, style and selected state describe the annotation shape the context menu is for.
     */
    public void onShowAnnotContextMenu(RectF bounds, ShapeDrawStyle style, boolean selected);

    public void onHideAnnotSelectContextMenu();

    public void onEditBubble(Object bubble);

    public void onCreateBubble(Object bubble);

    /**
     * Both flags are sent together, so the view can enable or disable undo and redo in one update.
     */
    public void onUndoRedoChanged(boolean canUndo, boolean canRedo);

    public void onEditSignature();

    public void onShowBubblePlayIndicator(boolean show, RectF bounds);

    public void showAudioProgress();

    public void hideAudioProgress();

    public void onPickImage();

    /**
     * Copies the page being shown to the given target entity.
     */
    public void copyCurrentPageTo(EntityBase target);

    /**
     * Copies the current screen to a target named by id and name rather than by entity.
     */
    public void copyCurrentScreenTo(String targetId, String name);

    public void onCallStateChanged(CallStatus status);

    public void onSessionError(SessionError error);

    public void onSharingPageSwitched();

    public void onCameraClosed();

    public void onCameraOpened();

    public void onVideoSessionJoinSuccess();

    public void onVideoSessionJoinFailed(int errorCode, String message);

    public void onVideoSessionLeaveSuccess();

    /**
     * Checked exception that setChatBadge may throw. It has a no-argument constructor and one that
     * takes a message.
     */
    public static class ChatWindowAlreadyShownException
    extends Exception {
        public ChatWindowAlreadyShownException() {
        }

        public ChatWindowAlreadyShownException(String message) {
            super(message);
        }
    }

}
