/*
 * Decides, feature by feature, whether the meet UI should offer something by ANDing several
 * sources. These are branding switches from Branding, user and meet-owner capabilities from
 * UserCapUtil, the MeetSessionController config registered in ActionListenerManager under the
 * current meet ID, local MeetFlags from MXUIFeatureCustomizeConfigure, and integer tags from
 * MXUIMeetTagConfig's remote flags. Every method is static and keeps no state, re-reading all
 * sources on each call so answers track the live meet. Most remote tags keep the local result for
 * values 0 and 2 and force false for anything else. Dependent checks such as auto-join audio or
 * invite via SMS call their parent check first.
 */
package com.belrazo.binder.sdk;

import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

public class MXUIFeatureConfig {
    public static boolean hasTelephony() {
        // The disable_telephony resource flag short-circuits before any other source is queried,
        // so branding, capabilities and session config cannot turn telephony back on.
        if (Flaggr.getInstance().isEnabled(R.bool.disable_telephony)) {
            return false;
        }
        boolean wlTelephony = Branding.getInstance().hasMeetTelephony();
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasAudio;
        boolean hasAudioChg = true;
        boolean hasTelephony = true;
        hasAudioChg = UserCapUtil.getAllowMeetTelephony();
        // The meet owner's capability only narrows the result while a meet is in progress; outside
        // a meet the user's own capability alone decides.
        if (LiveMeetManager.isMeetInProgress()) {
            hasAudioChg = hasAudioChg && UserCapUtil.getMeetOwnerAllowMeetTelephony();
        }
        hasTelephony = hasAudioChg && wlTelephony;

        // Looks up the controller registered for the current meet ID; when none is registered the
        // result is null and the session config simply does not restrict the result.
        MeetSessionControllerImpl audioControl = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (audioControl != null) {
            hasTelephony = hasTelephony && audioControl.getMeetSessionConfig().isTelephonyEnabled();
        }

        // Example: with every local source true, tag 2 returns true here, tag 0 returns true
        // below, and tag 1 returns false below because remoteFlag == 0 fails.
        if (remoteFlag == 2) {
            return hasTelephony;
        }

        return hasTelephony && remoteFlag == 0;
    }

    public static boolean hasVOIP() {
        // Same shape as hasTelephony, using the VoIP branding switch, the VoIP user and owner
        // capabilities and isVoIPEnabled, but with no resource-flag short-circuit.
        boolean wlVOIP = Branding.getInstance().hasMeetVoIP();
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasAudio;
        boolean hasAudioChg = true;
        boolean hasVoIP = true;
        hasAudioChg = UserCapUtil.getAllowMeetVOIP();
        if (LiveMeetManager.isMeetInProgress()) {
            hasAudioChg = hasAudioChg && UserCapUtil.getMeetOwnerAllowMeetVOIP();
        }
        hasVoIP = hasAudioChg && wlVOIP;

        MeetSessionControllerImpl audioControl = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (audioControl != null) {
            hasVoIP = hasVoIP && audioControl.getMeetSessionConfig().isVoIPEnabled();
        }
        if (remoteFlag == 2) {
            return hasVoIP;
        }

        // Tag 0 keeps hasVoIP, while any value other than 0 or 2 forces false.
        return hasVoIP && remoteFlag == 0;
    }

    public static boolean hasVideo() {
        // Unlike audio, video consults no user or owner capability, only branding, the session
        // config and the remote tag.
        boolean wlVideo = Branding.getInstance().hasMeetVideo();
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasVideo;
        boolean hasVideo = wlVideo;

        MeetSessionControllerImpl videoControl = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (videoControl != null) {
            // When a controller exists its isVideoEnabled is ANDed with the branding switch,
            // replacing the initial value taken from branding alone.
            hasVideo = wlVideo && videoControl.getMeetSessionConfig().isVideoEnabled();
        }

        if (remoteFlag == 2) {
            return hasVideo;
        }

        return hasVideo && remoteFlag == 0;
    }

    public static boolean hasShareScreen() {
        // No session controller is consulted here; the local MeetFlags.shareScreenEnabled switch
        // plays that role.
        boolean wlShareScreen = Branding.getInstance().hasScreenShare();
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasSharing;

        if (remoteFlag == 2) {
            return wlShareScreen && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
        }
        return wlShareScreen && remoteFlag == 0 && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
    }

    public static boolean hasShareDocument() {
        // No branding switch applies; the result needs the local shareDocumentEnabled flag and
        // isAddFilesEnable, which defaults to true without a controller.
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasSharingFiles;
        if (remoteFlag == 2) {
            return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled && isAddFilesEnable();
        }
        return remoteFlag == 0 && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled && isAddFilesEnable();
    }

    /**
     * No remote tag is read; recording depends on the user capability, the owner capability during
     * a live meet, and the session config when a controller exists.
     */
    public static boolean hasMeetRecording() {
        boolean hasRecoding = true;
        hasRecoding = UserCapUtil.getAllowMeetRecording();
        if (LiveMeetManager.isMeetInProgress()) {
            hasRecoding = hasRecoding && UserCapUtil.getMeetOwnerAllowMeetRecording();
        }
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (sessionController != null) {
            return hasRecoding && sessionController.getMeetSessionConfig().isRecordingEnabled();
        }
        return hasRecoding;
    }

    public static boolean hasSaveMeetFile() {
        // Constant false; no source is consulted.
        return false;
    }

    public static boolean isAddFilesEnable() {
        MeetSessionControllerImpl addFileControl = (MeetSessionControllerImpl) ActionListenerManager.getInstance().
                getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // Without a registered controller the answer defaults to true.
        if (addFileControl != null) {
            return addFileControl.getMeetSessionConfig().isAddFileEnabled();
        }
        return true;
    }

    public static boolean hasBinderDuplicationOption() {
        return true;
    }

    public static boolean hasAddFileMore() {
        return true;
    }

    /**
     * Here the session config replaces the initial true instead of being ANDed with it, so the
     * controller alone decides before the remote tag is applied.
     */
    public static boolean hasInviteParticipant() {
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasInviteParticipants;
        boolean hasInvite = true;
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (sessionController != null) {
            hasInvite = sessionController.getMeetSessionConfig().isInviteParticipantEnabled();
        }
        if (remoteFlag == 2) {
            return hasInvite;
        }
        return hasInvite && remoteFlag == 0;
    }

    /**
     * Calls hasInviteParticipant, which performs its own controller lookup, so attendee invites
     * can never be on while participant invites are off.
     */
    public static boolean hasInviteForAttendee() {
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasInviteForAttendee;

        if (remoteFlag == 2) {
            return hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee;
        }
        return hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee && remoteFlag == 0;
    }

    public static boolean hasAutoJoinVOIP() {
        // Auto-join audio requires VoIP to be available at all; otherwise false without reading
        // any other source.
        if (hasVOIP()) {
            // Branding expresses this as a disable switch, so it is inverted. Example:
            // disableAutoJoinMeetAudio true gives false regardless of the session config or remote
            // tag.
            boolean hasAutoJoin = !Branding.getInstance().disableAutoJoinMeetAudio();
            MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
            int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasAutoJoinMeet;
            MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                    .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (sessionController != null) {
                hasAutoJoin = hasAutoJoin && sessionController.getMeetSessionConfig().isAutoJoinVoIPEnabled();
            }
            if (remoteFlag == 2) {
                return hasAutoJoin;
            }

            return hasAutoJoin && remoteFlag == 0;
        } else {
            return false;
        }
    }

    public static boolean hasAutoStartVideo() {
        if (hasVideo()) {
            // Unlike most checks here, a missing controller yields false, so video never
            // auto-starts without session config.
            MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                    .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (sessionController != null) {
                return sessionController.getMeetSessionConfig().isAutoStartVideoEnabled();
            }
            return false;
        } else {
            return false;
        }
    }

    public static boolean hasAutoStartDS() {
        return hasShareScreen() ? false : false;
    }

    public static boolean hasAutoShareFile() {
        return false;
    }

    public static boolean hasAutoShareWhiteboard() {
        return false;
    }

    public static boolean hasAutoRecording() {
        // When recording is allowed and no controller exists this returns true; with a controller
        // it returns that config's isRecordingEnabled value.
        if (hasMeetRecording()) {
            MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (sessionController != null) {
                return sessionController.getMeetSessionConfig().isRecordingEnabled();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Differs from hasAutoRecording: it reads isAutoRecordingEnabled, and with no controller, or
     * when recording is not allowed, it returns false.
     */
    public static boolean isAutoRecordingEnabled() {
        if (hasMeetRecording()) {
            MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (sessionController != null) {
                return sessionController.getMeetSessionConfig().isAutoRecordingEnabled();
            }
        }
        return false;
    }

    public static boolean hasInviteViaSMS() {
        // SMS invites need participant invites, a meet link (from the session config or the local
        // flag) and the local inviteViaSMS flag, all true.
        if (hasInviteParticipant()) {
            return hasMeetLink() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteViaSMS;
        } else {
            return false;
        }
    }

    /**
     * When a controller exists its setting wins outright, even if the local meetLinkEnabled flag
     * is false.
     */
    public static boolean hasMeetLink() {
        // Without a registered session controller, fall back to the local meet flag
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (sessionController != null) {
            return sessionController.getMeetSessionConfig().isMeetLinkEnabled();
        }
        return MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetLinkEnabled;
    }

    public static boolean hasMeetID() {
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // Defaults to true without a registered controller.
        if (sessionController != null) {
            return sessionController.getMeetSessionConfig().isMeetIDEnabled();
        }
        return true;
    }

    public static boolean hasDownload() {
        return true;
    }

    public static boolean hasAnnotateOfParticipants() {
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().enableAttendeeAnnotate;
        // Only local MeetFlags and the remote tag decide; branding and session config are not
        // consulted.
        boolean hasOfParticipants = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;
        if (remoteFlag == 2) {
            return hasOfParticipants;
        }
        return hasOfParticipants && remoteFlag == 0;
    }

    public static boolean hasParticipantsList() {
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        // Both values have a disable sense: the local flag is negated, and the remote tag still
        // keeps the result for 0 or 2. Example: local false with tag 0 gives true; tag 1 gives
        // false.
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().participantPanelDisabled;
        boolean hasPParticipans = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().participantPanelDisabled;
        if (remoteFlag == 2) {
            return !hasPParticipans;
        }
        return remoteFlag == 0 && !hasPParticipans;
    }

    public static boolean hasOnLineIndicator() {
        return Branding.getInstance().hasOnLineIndicator();
    }


    public static boolean hasUnmuteForAttendee() {
        boolean hasUnMute = true;
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasUnmuteForAttendee;
        // Only tag value 1 denies here, so 0, 2 and any other value allow, unlike the 0/2
        // convention used above.
        hasUnMute = remoteFlag != 1;
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (sessionController != null) {
            hasUnMute = hasUnMute && sessionController.getMeetSessionConfig().isUnmuteByAttendeeEnabled();
        }
        return hasUnMute;
    }

    public static boolean joinMeetWithMuted() {
        boolean needMuted = true;
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().attendeeJoinMeetMuted;
        // Attendees join muted only when the tag is exactly 0. Without a controller that tag alone
        // decides; otherwise isAttendeeJoinVoIPMutedEnabled must also be true.
        needMuted = remoteFlag == 0;
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (sessionController != null) {
            needMuted = needMuted && sessionController.getMeetSessionConfig().isAttendeeJoinVoIPMutedEnabled();
        }
        return needMuted;
    }

    public static boolean hasVideoForAttendee() {
        if (hasVideo()) {
            boolean hasVidoeForAttendee = true;
            MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
            int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().hasVideoForAttendee;

            // As in hasUnmuteForAttendee, only tag value 1 denies, and the camera option is never
            // offered when hasVideo is false.
            hasVidoeForAttendee = remoteFlag != 1;
            MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (sessionController != null) {
                hasVidoeForAttendee = hasVidoeForAttendee && sessionController.getMeetSessionConfig().isActivateCameraByAttendeeEnabled();
            }
            return hasVidoeForAttendee;
        } else {
            return false;
        }
    }

    public static boolean hasUnMuteAttendeeForPresenter() {
        boolean hasUnMuteForPresenter = true;
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().unMuteAttendeeForPresenter;

        // Strictly tag 0 allows here, so tag 2 denies presenter unmute, in contrast with the
        // checks that treat 2 as allowing.
        hasUnMuteForPresenter = remoteFlag == 0;
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (sessionController != null) {
            hasUnMuteForPresenter = hasUnMuteForPresenter && sessionController.getMeetSessionConfig().isUnmuteByPresenterEnabled();
        }
        return hasUnMuteForPresenter;
    }

    public static boolean hasUnMuteAttendeeForHost() {
        boolean hasUnMuteForHost = true;
        MXUIMeetTagConfig meetTagCfg = MXUIMeetTagConfig.getInstance();
        int remoteFlag = meetTagCfg.getRemoteMeetTagFlags().unMuteAttendeeForHost;

        // Same strict rule as the presenter check: only tag 0 allows, then the controller's
        // isUnmuteByHostEnabled must agree when present.
        hasUnMuteForHost = remoteFlag == 0;
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (sessionController != null) {
            hasUnMuteForHost = hasUnMuteForHost && sessionController.getMeetSessionConfig().isUnmuteByHostEnabled();
        }
        return hasUnMuteForHost;
    }

    public static boolean hasClipMeetScreen() {
        MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // Defaults to true without a registered controller.
        if (sessionController != null) {
            return sessionController.getMeetSessionConfig().isClipMeetScreenEnabled();
        }
        return true;
    }

    public static boolean hasImportFromAnotherBinder(ChatControllerImpl chat) {
        boolean hasImport = Branding.getInstance().hasCopyMoveToAnotherBinder();
        boolean chatFlag = true;
        // A null chat or a chat without config leaves chatFlag true, so the branding switch alone
        // decides.
        if (chat != null && chat.getChatConfig() != null) {
            chatFlag = chat.getChatConfig().isImportFromOtherChatEnabled();
        }
        return hasImport && chatFlag;
    }
}
