/*
 * Holds one lazily created instance whose MeetFlags object carries local, app-side meet switches
 * as public mutable fields with defaults. Callers change a switch by writing the field on the
 * object returned by getMeetFlags. MXUIFeatureConfig reads several of them, such as
 * shareScreenEnabled, inviteViaSMS, meetLinkEnabled and participantPanelDisabled, on every query,
 * so a change applies to the next check.
 */
package com.belrazo.binder.sdk;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MXUIFeatureCustomizeConfigure {
    /**
     * Set on the first getInstance call; nothing in this class resets it afterwards.
     */
    private static MXUIFeatureCustomizeConfigure instance;
    /**
     * Created together with the instance; getMeetFlags returns this same object each time, so
     * writes through it persist for later readers.
     */
    private MeetFlags meetFlags = new MeetFlags();

    public MeetFlags getMeetFlags() {
        return meetFlags;
    }

    /**
     * The first call constructs the instance and every later call returns that same object.
     */
    public static MXUIFeatureCustomizeConfigure getInstance() {
        if (instance == null) {
            instance = new MXUIFeatureCustomizeConfigure();
        }
        return instance;
    }

    /**
     * Defaults turn most features on, while auto-join, auto-start video, muted join and host or
     * presenter unmute start off.
     */
    public static class MeetFlags {
        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;
        public boolean videoEnabled = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;
        public boolean meetRecordingEnabled = true;
        /**
         * Private, so only code inside MXUIFeatureCustomizeConfigure can change it; it still
         * appears in toString output.
         */
        private boolean scheduleMeetEnabled = false;

        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;

        public boolean inviteParticipants = true;
        public boolean inviteForAttendee = true;
        public boolean inviteViaSMS = true;
        private boolean inviteViaEmail = true;
        public boolean meetLinkEnabled = true;
        public boolean enableAnnotateOfPartcipants = true;

        /**
         * MXUIFeatureConfig.hasParticipantsList reads participantPanelDisabled instead of this
         * field.
         */
        @Deprecated
        public boolean hasParticipantsList = true;
        public boolean attendeeJoinMeetMuted = false;

        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee = true;

        public boolean unMuteAttendeeForHostEnabled = false;
        public boolean unMuteAttendeeForPresenter = false;
        public boolean supportMeetFloatMode = true;

        public boolean clipMeetScreenEnabled = true;
        public boolean saveMeetFileEnabled = true;
        public boolean chatDisabled = false;
        /**
         * Inverted sense: true hides the participant panel, and MXUIFeatureConfig negates it.
         */
        public boolean participantPanelDisabled = false;
        public boolean ringCallEnabled = true;
        public boolean hideMeetID = false;

        /**
         * Uses commons-lang ToStringBuilder with its default style and lists each field by hand,
         * including the private ones, so a new field must also be appended here to show up.
         */
        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("telephonyEnabled", telephonyEnabled)
                    .append("voiceIPEnabled", voiceIPEnabled)
                    .append("videoEnabled", videoEnabled)
                    .append("shareScreenEnabled", shareScreenEnabled)
                    .append("shareDocumentEnabled", shareDocumentEnabled)
                    .append("meetRecordingEnabled", meetRecordingEnabled)
                    .append("scheduleMeetEnabled", scheduleMeetEnabled)
                    .append("autoJoinVOIP", autoJoinVOIP)
                    .append("autoStartVideo", autoStartVideo)
                    .append("inviteParticipants", inviteParticipants)
                    .append("inviteForAttendee", inviteForAttendee)
                    .append("inviteViaSMS", inviteViaSMS)
                    .append("inviteViaEmail", inviteViaEmail)
                    .append("meetLinkEnabled", meetLinkEnabled)
                    .append("enableAnnotateOfPartcipants", enableAnnotateOfPartcipants)
                    .append("hasParticipantsList", hasParticipantsList)
                    .append("attendeeJoinMeetMuted", attendeeJoinMeetMuted)
                    .append("hasUnmuteForAttendee", hasUnmuteForAttendee)
                    .append("hasVideoForAttendee", hasVideoForAttendee)
                    .append("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled)
                    .append("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter)
                    .append("supportMeetFloatMode", supportMeetFloatMode)
                    .append("clipMeetScreenEnabled", clipMeetScreenEnabled)
                    .append("saveMeetFileEnabled", saveMeetFileEnabled)
                    .append("chatDisabled", chatDisabled)
                    .append("participantPanelDisabled", participantPanelDisabled)
                    .append("ringCallEnabled", ringCallEnabled)
                    .append("hideMeetID", hideMeetID)
                    .toString();
        }
    }
}
