package com.belrazo.binder.sdk;

/**
 * The meet features that the meet's remote tags allow: per feature 0 keeps the local setting,
 * 2 defers to it, any other value turns the feature off.
 */
public class MXUIMeetTagConfig {

    private static final MXUIMeetTagConfig INSTANCE = new MXUIMeetTagConfig();

    private final RemoteMeetTagFlags remoteMeetTagFlags = new RemoteMeetTagFlags();

    private MeetTagsFlags localMeetTagFlags = new MeetTagsFlags();

    public static MXUIMeetTagConfig getInstance() {
        return INSTANCE;
    }

    public RemoteMeetTagFlags getRemoteMeetTagFlags() {
        return remoteMeetTagFlags;
    }

    /** The meet tags that this app changes; a flag of 2 leaves the tag as it is. */
    public MeetTagsFlags getLocalMeetTagFlags() {
        return localMeetTagFlags;
    }

    /** Forgets the app's tag changes when a meet is over. */
    public void cleanup() {
        localMeetTagFlags = new MeetTagsFlags();
    }

    public static class MeetTagsFlags {
        public int hasAudio = 2;
        public int hasVideo = 2;
        public int hasSharing = 2;
        public int hasSharingFiles = 2;
        public int hasAutoJoinMeet = 2;
        public int hasInviteParticipants = 2;
        public int hasInviteForAttendee = 2;
        public int hasUnmuteForAttendee = 2;
        public int hasVideoForAttendee = 2;
        public int enableAttendeeAnnotate = 2;
        public int participantPanelDisabled = 2;
        public int attendeeJoinMeetMuted = 2;
        public int unMuteAttendeeForPresenter = 2;
        public int unMuteAttendeeForHost = 2;
    }

    public static class RemoteMeetTagFlags {
        public int hasAudio;
        public int hasVideo;
        public int hasSharing;
        public int hasSharingFiles;
        public int hasAutoJoinMeet;
        public int hasInviteParticipants;
        public int hasInviteForAttendee;
        public int hasUnmuteForAttendee;
        public int hasVideoForAttendee;
        public int enableAttendeeAnnotate;
        public int participantPanelDisabled;
        public int attendeeJoinMeetMuted;
        public int unMuteAttendeeForPresenter;
        public int unMuteAttendeeForHost;
    }
}
