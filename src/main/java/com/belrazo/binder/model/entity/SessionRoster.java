/*
 * Represents one participant of a meeting session by reading named properties through the
 * inherited getters to answer the Participant interface. Audio state has two sources. A VoipStatus
 * set locally through updateAudioComponentStatus overrides the stored voip properties in both
 * getVoipStatus and isInVoipChannel; otherwise the roster's own properties decide. Integer-coded
 * properties are mapped to enums: the update_types bit set to UpdatedType, and invite codes to
 * InviteState. The team object is cached between calls and rebuilt only when the stored team id
 * changes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.Participant;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class SessionRoster extends UserObject implements Participant{
    /**
     * Reused by getTeam while the stored team id stays the same, and reset to null when that id
     * becomes empty.
     */
    private UserTeam cachedTeam;
    // Local audio state; when set it takes precedence over the roster's voip properties.
    private VoipStatus audioComponentStatus = null;

    public SessionRoster(MxBinderSdk sdk, String userObjectId, String userId) {
        super(userObjectId, userId);
    }

    /**
     * The kind of change the latest roster update carried, as derived from the update_types bit
     * set by getUpdatedType.
     */
    public enum UpdatedType {
        None,
        Voip,
        Telephony,
        Video,
        Tag
    }

    /**
     * Invite response states, each paired with the integer code stored in the invite_response
     * property.
     */
    public enum InviteState {
        WAIT_FOR_RESPONSE(0),
        NO_RESPONSE(1),
        JOINED(2),
        LEFT(3);

        private int code;

        InviteState(int code) {
            this.code = code;
        }

        public final int getState() {
            return code;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a lookup by code. Any unknown code,
         * such as 7 or -1, falls back to WAIT_FOR_RESPONSE rather than throwing.
         */
        public static InviteState valueOf(int code) {
            for (InviteState state : values()) {
                if (state.getState() == code) {
                    return state;
                }
            }
            return WAIT_FOR_RESPONSE;
        }
    }

    @Override
    public String getParticipantId() {
        return getProperty("id");
    }

    @Override
    public boolean isMyself() {
        return getPropertyBoolValue("is_myself");
    }

    @Override
    public String getOrgId() {
        return getProperty("org_id");
    }

    @Override
    public int getTag() {
        // A missing or non-numeric tag yields 0, because Integer.valueOf throws
        // NumberFormatException for both null and text such as "abc".
        String tag = getProperty("roster_tag");
        try {
            int ret = Integer.valueOf(tag);
            return ret;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean isPureCallinUser() {
        return getPropertyBoolValue("is_pure_telephony_roster");
    }

    @Override
    public VoipStatus getVoipStatus() {
        // A locally set status wins over everything, including the isMyself check below, so the
        // local user's state comes from the audio component once a status is set.
        if (audioComponentStatus != null) {
            return audioComponentStatus;
        }

        // Without a local status, the current user reports None, and the roster's own voip mute
        // flag is not consulted.
        if (isMyself())
            return VoipStatus.None;
        if (isVoipMuted()) {
            return VoipStatus.Mute;
        }
        return VoipStatus.Unmute;
    }

    @Override
    public CallInStatus getCallInStatus() {
        // Not being in the telephony channel gives None, whatever the telephone mute flag says.
        if (!isInTelephonyChannel()) {
            return CallInStatus.None;
        }
        if (isTelephonyMuted()) {
            return CallInStatus.Mute;
        }
        return CallInStatus.Unmute;
    }

    /**
     * Passing null clears the override, so getVoipStatus and isInVoipChannel read the roster
     * properties again.
     */
    public void updateAudioComponentStatus(VoipStatus status) {
        audioComponentStatus = status;
        Log.d("SessionRoster", "updateAudioComponentStatus mAudioComponentStatus=" + audioComponentStatus);
    }

    @Override
    public VideoStatus getVideoStatus() {
        // Broadcast state matters only inside the video channel; outside it the result is NotIn
        // even if is_broadcast is set.
        if (isInVideoChannel()) {
            if (isVideoBroadcasting()) {
                return VideoStatus.InCameraOn;
            } else {
                return VideoStatus.InCameraOff;
            }
        } else {
            return VideoStatus.NotIn;
        }
    }

    /**
     * Treats update_types as a bit set (1 voip, 2 telephony, 4 video, 8 tag) but returns only one
     * type, checking the lowest bit first. A value of 6 has bits 2 and 4 set and yields Telephony;
     * a value of 16, with none of the four bits, yields None.
     */
    public UpdatedType getUpdatedType() {
        int type = getPropertyIntValue("update_types");
        if (type == 0) {
            return UpdatedType.None;
        } else if ((type & 0x1) == 0x1) {
            return UpdatedType.Voip;
        } else if ((type & 0x2) == 0x2) {
            return UpdatedType.Telephony;
        } else if ((type & 0x4) == 0x4) {
            return UpdatedType.Video;
        } else if ((type & 0x8) == 0x8) {
            return UpdatedType.Tag;
        }
        return UpdatedType.None;
    }

    /**
     * True only when the chosen type is Voip or Telephony. Since the lowest set bit decides, 5
     * (voip plus video) counts as an audio change, but 12 (video plus tag) does not.
     */
    public boolean isAudioStateChanged() {
        UpdatedType type = getUpdatedType();
        if (type == UpdatedType.Voip
                || type == UpdatedType.Telephony) {
            return true;
        }
        return false;
    }

    /**
     * Classifies a unique id only by its "mxweb" prefix; null gives false.
     */
    public static boolean isWebClient(String uniqueId) {
        if (uniqueId == null)
            return false;

        if (uniqueId.startsWith("mxweb"))
            return true;

        return false;
    }

    @Override
    public String toString() {
        // Each getter call reads the current properties, so the summary shows the audio override
        // state at the moment of the call.
        StringBuilder builder = new StringBuilder();
        builder.append("[RosterId=");
        builder.append(getParticipantId());
        builder.append(", identityId=");
        builder.append(this.getIdentifyId());
        builder.append(", email=");
        builder.append(this.getEmail());
        builder.append(", isPresenter=");
        builder.append(this.isPresenter());
        builder.append(", isHost=");
        builder.append(this.isHost());
        builder.append(", inviteState=");
        builder.append(this.getInvitedState());
        builder.append(", orgId=");
        builder.append(this.getOrgId());
        builder.append(", ssrc=");
        builder.append(this.getSsrc());
        builder.append(",isInVoip=");
        builder.append(this.isInVoipChannel());
        builder.append(", audioStatus=");
        builder.append(this.getVoipStatus());
        builder.append("]");
        return builder.toString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        String id = ((SessionRoster) object).getParticipantId();
        if (StringUtils.equals(id, this.getParticipantId()))
            return true;

        return false;
    }

    public long getParticipantNum() {
        return super.getPropertyLongValue("participant_number");
    }

    public long getSsrc() {
        return getPropertyLongValue("ssrc");
    }

    @Override
    public String getIdentifyId() {
        return getProperty("unique_id");
    }

    /**
     * Looks up the participant id stored under an item of a binder. Returns null without calling
     * the SDK if any argument is null.
     */
    public static String itemId2ParticipantId(MxBinderSdk sdk, String binderId, String itemId) {
        String ret = null;
        if (sdk == null ||
                binderId == null ||
                itemId == null)
            return ret;

        ret = sdk.getPropertyStringValue(binderId, itemId, "id");
        return ret;
    }

    public boolean isInVoipChannel() {
        // Kept consistent with getVoipStatus: a local status of None means not in the channel, and
        // any other local status means in it.
        if (audioComponentStatus != null) {
            return audioComponentStatus != VoipStatus.None;
        }

        // Without a local status, the current user is treated as not in voip, matching the None
        // that getVoipStatus returns.
        if (isMyself()) {
            return false;
        }

        return getPropertyBoolValue("is_in_voip_session");
    }

    public String getTimeZone() {
        return getProperty("time_zone");
    }

    public boolean isInTelephonyChannel() {
        return getPropertyBoolValue("is_in_telephony_session");
    }

    public boolean isTelephonyMuted() {
        return getPropertyBoolValue("is_telephone_muted");
    }

    public boolean isVoipMuted() {
        return getPropertyBoolValue("is_voip_muted");
    }

    public boolean isInVideoChannel() {
        return getPropertyBoolValue("is_in_video_session");
    }

    public boolean isVideoBroadcasting() {
        return getPropertyBoolValue("is_broadcast");
    }

    @Override
    public boolean isOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isPresenter() {
        return getPropertyBoolValue("is_presenter");
    }

    public boolean isHost() {
        return getPropertyBoolValue("is_host");
    }

    public boolean isRosterOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isRosterDeleted() {
        return getPropertyBoolValue("is_deleted");
    }

    public boolean isTeamRoster() {
        return getPropertyBoolValue("is_team");
    }

    public UserTeam getTeam() {
        // Compares the stored id with the cached team's id, so callers get the same object until
        // the id changes.
        String teamId = super.getProperty("team");
        if (TextUtils.isEmpty(teamId)) {
            cachedTeam = null;
        } else {
            if (cachedTeam == null || !teamId.equals(cachedTeam.getId())) {
                cachedTeam = new UserTeam();
                cachedTeam.setId(teamId);
                cachedTeam.setObjectId(mBinderSdk.getUserId());
            }
        }
        return cachedTeam;
    }

    @Override
    public String getFirstName() {
        return getProperty("first_name");
    }

    @Override
    public String getLastName() {
        return getProperty("last_name");
    }

    @Override
    public String getName() {
        // Builds a display name. If the last name starts with a Chinese character, the parts are
        // joined as last then first with no space; otherwise as first, space, last. For first
        // "Ann" and a null last name this gives "Ann ", which the final trim turns into "Ann".
        String firstName = getFirstName();
        String lastName = getLastName();

        boolean isChinese = false;
        // Chinese detection runs before nulls are replaced, so the emptiness check here keeps
        // charAt away from a null or empty string.
        if (!StringUtils.isEmpty((CharSequence) lastName)) {
            isChinese = CoreStringUtil.isChinese(lastName.charAt(0));
        }
        if (firstName == null) {
            firstName = "";
        }

        if (lastName == null) {
            lastName = "";
        }

        String name = null;
        if (StringUtils.isNotEmpty((CharSequence) firstName) || StringUtils.isNotEmpty((CharSequence) lastName)) {
            if (isChinese) {
                name = String.format("%s%s", lastName, firstName);
            } else {
                name = String.format("%s %s", firstName, lastName);
            }
        } else {
            // Both parts are empty, so fall back to the stored full name, and to the email below
            // when that is empty too.
            name = getProperty("name");
        }

        if (StringUtils.isEmpty((CharSequence) name)) {
            return getEmail();
        }
        return name.trim();
    }

    @Override
    public String getEmail() {
        return getProperty("email");
    }

    public String getAvatar4x() {
        return getProperty("picture4x");
    }

    public String getAvatar2x() {
        return getProperty("picture2x");
    }

    public String getAvatar() {
        return getProperty("picture");
    }

    public InviteState getInvitedState() {
        // Unknown invite codes map to WAIT_FOR_RESPONSE through InviteState.valueOf(int).
        return InviteState.valueOf(getPropertyIntValue("invite_response"));
    }

    public Constants.WaitingStatus getWaitingStatus() {
        return Constants.WaitingStatus.valueOf(super.getPropertyIntValue("waiting_room_status"));
    }
}
