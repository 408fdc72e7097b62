/*
 * Holds one participant's video state, copied from a SessionRoster when built and refreshed later
 * through updateRoleInfo or updateWith. Identity rests on the roster id alone, so two instances
 * for the same participant compare equal even when their flags differ. The activeUser,
 * videoBlocked and videoDimension values are not taken from SessionRoster and are set by callers.
 */
package com.belrazo.binder.ui.meet.video;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.VideoTrack;

public class MXVideoRoster {
    private String name;
    private String rosterId;
    private boolean myRoster;
    private boolean videoBlocked;
    private boolean activeUser; // was set as the active user before.
    private boolean videoStarted; // the video was started by the roster
    private boolean host;
    private boolean presenter;
    private VideoTrack.VideoDimension videoDimension;

    /**
     * activeUser and videoBlocked start false, and videoDimension starts null, until a setter or
     * updateWith changes them.
     */
    public MXVideoRoster(SessionRoster signInUser){
        this.videoStarted = signInUser.isVideoBroadcasting();
        this.name = signInUser.getName();
        this.host = signInUser.isHost();
        this.presenter = signInUser.isPresenter();
        this.myRoster = signInUser.isMyself();
        this.rosterId = signInUser.getParticipantId();
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and hashing still use
     * identity, and it runs only when the argument's static type is MXVideoRoster. For ids "p1"
     * and "p1" it returns true; for "p1" and "p2" it returns false.
     */
    public boolean equals(MXVideoRoster roster){
        if (roster == null){
            return false;
        }
        final String rosterId = this.getRosterId();
        final String targetRosterId = roster.getRosterId();
        if (rosterId != null && targetRosterId != null){
            // Null ids never match.
            return rosterId.equals(targetRosterId);
        }
        return false;
    }

    /**
     * Refreshes only the host and presenter flags; the name, id and video state stay as they were.
     */
    public void updateRoleInfo(SessionRoster userInfo) {
        this.host = userInfo.isHost();
        this.presenter = userInfo.isPresenter();
    }

    /**
     * Copies every field except videoDimension, which keeps its current value; the id is copied
     * too, so this instance takes on the other's identity.
     */
    public void updateWith(MXVideoRoster newRoster){
        this.videoStarted = newRoster.isVideoStarted();
        this.name = newRoster.getName();
        this.host = newRoster.isHost();
        this.presenter = newRoster.isPresenter();
        this.myRoster = newRoster.isMyRoster();
        this.rosterId = newRoster.getRosterId();
        this.activeUser = newRoster.isActiveUser();
        this.videoBlocked = newRoster.isVideoBlocked();
    }

    public String getRosterId() {
        return rosterId;
    }

    public String getName() {
        return name;
    }
    public boolean isVideoStarted() {
        return videoStarted;
    }

    public void setVideoStarted(boolean videoStarted) {
        this.videoStarted = videoStarted;
    }

    public boolean isMyRoster(){
        return  myRoster;
    }

    public void setActiveUser(boolean activeUser) {
        this.activeUser = activeUser;
    }

    public boolean isActiveUser() {
        return activeUser;
    }

    public void setVideoBlocked(final boolean videoBlocked) {
        this.videoBlocked = videoBlocked;
    }

    public boolean isVideoBlocked() {
        return videoBlocked;
    }

    public boolean isPresenter() {
        return presenter;
    }


    public boolean isHost() {
        return host;
    }

    public void setVideoDimension(VideoTrack.VideoDimension dimension){
        this.videoDimension = dimension;
    }

    public VideoTrack.VideoDimension getVideoDimension(){
        return this.videoDimension;
    }

    @Override
    public String toString() {
        return getName() + ":" + getRosterId() + " videoStart=" + isVideoStarted() + " isBlocked=" + videoBlocked + " isPresenter=" +
                isPresenter();
    }
}
