/*
 * Reads one call-log record's fields from stored properties, and remembers the call id and the
 * meeting session key once each is non-empty. Identity follows the call id, which equals and
 * hashCode both use. isSame instead compares call type, both client types and the peer user, so
 * two separate calls with the same peer and setup count as the same.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class UserCallLog extends EntityBase {
    private String callId;
    private String meetId;

    /**
     * Read again while the cached value is empty, so an id that shows up in the properties later
     * is still picked up.
     */
    public String getCallId() {
        if (StringUtils.isEmpty(callId)) {
            callId = super.getProperty("call_id");
        }
        return callId;
    }

    /**
     * Statuses 200, 210, 220, 230 and 240 count as completed; any other value, such as 205, does
     * not.
     */
    public boolean isCallCompleted() {
        int callState = getCallStatus();
        return (callState == 200 ||
                callState == 210 ||
                callState == 220 ||
                callState == 230 ||
                callState == 240);
    }

    public int getCallType() {
        return super.getPropertyIntValue("type");
    }

    public int getCallStatus() {
        return super.getPropertyIntValue("status");
    }

    public long getCallStartTime() {
        return super.getPropertyLongValue("start_time");
    }

    public long getCallEndTime() {
        return super.getPropertyLongValue("end_time");
    }

    public long getCallCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getCallUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    /**
     * The meeting id comes from the session key property and is cached once it is non-empty.
     */
    public String getMeetId() {
        if (StringUtils.isEmpty(meetId)) {
            meetId = super.getProperty("session_key");
        }
        return meetId;
    }

    public int getClientType() {
        return super.getPropertyIntValue("client_type");
    }

    public String getSipCallId() {
        return super.getProperty("sip_call_id");
    }

    public String getPeerUserId() {
        return super.getProperty("peer_user_id");
    }

    public String getPeerFirstName() {
        return super.getProperty("peer_first_name");
    }

    public String getPeerLastName() {
        return super.getProperty("peer_last_name");
    }

    public String getPeerSipAddress() {
        return super.getProperty("peer_sip_address");
    }

    public int getPeerClientType() {
        return super.getPropertyIntValue("peer_client_type");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        UserCallLog o = (UserCallLog) other;
        // Two logs whose call ids are both null are equal, because StringUtils.equals treats two
        // nulls as equal. hashCode gives both of them 0, which keeps it in line with equals.
        return StringUtils.equals(getCallId(), o.getCallId());
    }

    @Override
    public int hashCode() {
        String id = getCallId();
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "UserCallLog{" +
                "sequence='" + getSequence() + '\'' +
                ", meetId='" + getMeetId() + '\'' +
                ", callState='" + getCallStatus() + '\'' +
                ", callType='" + getCallType() + '\'' +
                ", clientType='" + getClientType() + '\'' +
                ", peerClientType='" + getPeerClientType() + '\'' +
                ", peerUserId='" + getPeerUserId() + '\'' +
                '}';
    }

    /**
     * Ignores call id and times. It matches on call type, both client types and the peer user id,
     * and two null peer ids match each other.
     */
    public boolean isSame(UserCallLog other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return getCallType() == other.getCallType() &&
                getClientType() == other.getClientType() &&
                getPeerClientType() == other.getPeerClientType() &&
                StringUtils.equals(getPeerUserId(), other.getPeerUserId());
    }
}
