package com.belrazo.sdk2.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.call.CallManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a call object. It contains the details of the call including the peer contact
 * and call status.
 */
public class Call implements Parcelable {
    /**
     * Unused within the shown code.
     */
    private static final String TAG = Call.class.getSimpleName();

    private UserCallLog callLog; // the call log backing this call.
    private String peerUserId;
    private String peerSipAddress;
    private long callStartTime;

    // peer user of the call
    private User peerUser;
    private UserObject peerUserObject;
    private SipUri.ParsedSipContactInfos sipContactInfos; // SIP info

    /**
     * Every getter reads through this log, so a Call is only usable when it is built with a
     * non-null log.
     */
    public Call(UserCallLog log) {
        this.callLog = log;
    }

    /**
     * Get the sequence of the call log.
     *
     * @return the sequence of the call log.
     */
    public final long getSequence() {
        return callLog.getSequence();
    }

    /**
     * Tell whether this is an UC call.
     *
     * @return <code>true</code> if it's an UC call; <code>false</code> if not.
     */
    public final boolean isUcCall() {
        // Uses the same code as PeerClientType.UC.
        return callLog.getCallType() == 10;
    }

    /**
     * Tell whether this is a phone call. Also see: {@link Call#isUcCall}.
     *
     * @return <code>true</code> if it's a phone call; <code>false</code> if not.
     */
    public final boolean isPhoneCall() {
        // Uses the same code as PeerClientType.PHONE.
        return callLog.getCallType() == 20;
    }

    /**
     * Get the meet ID of the call.
     */
    public final String getMeetId() {
        return callLog.getMeetId();
    }

    /**
     * Get peer user ID.
     *
     * @return the User ID of the peer contact.
     */
    public final String getPeerUserId() {
        // The cached ID is re-read from the log whenever f.a holds for it, not only on first use.
        if (StringUtils.isEmpty(peerUserId)) {
            peerUserId = callLog.getPeerUserId();
        }
        return peerUserId;
    }

    public final PeerClientType getPeerClientType() {
        return PeerClientType.fromClientType(callLog.getPeerClientType());
    }

    private String getPeerSipAddress() {
        // Only null triggers a read, so an empty address from the log is cached and kept.
        if (peerSipAddress == null) {
            peerSipAddress = callLog.getPeerSipAddress();
        }
        return peerSipAddress;
    }

    public final long getCallStartTime() {
        // Zero doubles as "not read yet", so a log whose start time is 0 is consulted on every
        // call.
        if (callStartTime == 0) {
            callStartTime = callLog.getCallStartTime();
        }
        return callStartTime;
    }

    /**
     * Fetch the peer contact's avatar.
     *
     * @param callback the callback to receive the avatar.
     */
    public final void fetchPeerAvatar(ApiCallback<String> callback) {
        // Fills the peerUser cache. The error code -3000 is reported when no contact matches.
        getPeerUser();
        if (peerUser != null) {
            peerUser.fetchAvatar(callback);
        } else {
            callback.onError(-3000, "No peer user");
        }
    }

    /**
     * Get the peer user of the call, looked up by the peer user ID or else by the SIP user name.
     *
     * @return the peer user, or <code>null</code> if none was found.
     */
    public final User getPeerUser() {
        // A null lookup result is not cached, so the contact search runs again on the next call.
        if (peerUser == null) {
            String peerUserId = getPeerUserId();
            if (!TextUtils.isEmpty(peerUserId)) {
                // The SIP user name is used as the lookup key only when the peer user ID is empty.
                peerUser = CallManager.getInstance().getContactByUserId(peerUserId);
            } else {
                peerUser = CallManager.getInstance().getContactByPhoneNum(getSipUserName());
            }
        }

        if (peerUserObject == null) {
            // Assumes every User handed back by CallManager is a UserImpl; any other type throws
            // ClassCastException here.
            peerUserObject = peerUser != null ? ((UserImpl) peerUser).getUserObject() : null;
        }

        return peerUser;
    }

    private UserObject getPeerUserObject() {
        getPeerUser(); // make sure the peer user has been parsed.
        return peerUserObject;
    }

    /**
     * Get the display name of the peer contact.
     *
     * @return the full name of the peer user if found, else the peer name from the call log,
     * else the SIP display name or phone number, else an empty string.
     */
    public final String getDisplayName() {
        String userName = null;
        // Both branches read the same peer user object. The branch only decides whether a lookup
        // is attempted at all.
        if (!StringUtils.isEmpty(getPeerUserId())) {
            UserObject peerUserObject = getPeerUserObject();
            if (peerUserObject != null) {
                return CoreStringUtil.getFullName(
                        peerUserObject.getFirstName(),
                        peerUserObject.getLastName(),
                        peerUserObject.getEmail(),
                        "");
            }
        } else if (!StringUtils.isEmpty(getSipUserName())) {
            UserObject peerUserObject = getPeerUserObject();
            if (peerUserObject != null) {
                return CoreStringUtil.getFullName(
                        peerUserObject.getFirstName(),
                        peerUserObject.getLastName(),
                        peerUserObject.getEmail(),
                        "");
            }
        }

        // Falls back to the names stored in the log, without an email.
        userName = CoreStringUtil.getFullName(callLog.getPeerFirstName(), callLog.getPeerLastName(),
                null, "");

        if (!StringUtils.isEmpty(userName)) {
            return userName;
        }

        // sipContactInfos is read directly below, so it must be populated first.
        getSipUserName(); // make sure the SIP contact has been parsed.
        userName = sipContactInfos.displayName;

        if (!StringUtils.isEmpty(userName)) {
            return userName;
        }

        // The last non-empty fallback before the empty string.
        userName = SipUri.getPhoneNumber(sipContactInfos);
        if (!StringUtils.isEmpty(userName)) {
            return userName;
        }

        return "";
    }

    /**
     * Get the user name of the SIP address.
     *
     * @return the user name of the SIP address.
     */
    public final String getSipUserName() {
        // Parsed once and cached. getDisplayName and toString reuse the same parsed result.
        if (sipContactInfos == null) {
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        }

        return sipContactInfos.userName;
    }

    /**
     * Get the status of the call.
     *
     * @return the {@link CallStatus} of the call.
     */
    public final CallStatus getCallStatus() {
        return CallStatus.fromCode(callLog.getCallStatus());
    }

    final UserCallLog getCallLog() {
        return callLog;
    }

    @Override
    public String toString() {
        // Fills the same cache that getSipUserName uses.
        if (sipContactInfos == null) {
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        }
        return "Call{" + "mCallLog=" + callLog +
                ", contactAddress=" +
                sipContactInfos.getContactAddress() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the log's ID and object ID cross the parcel. The receiving Call starts with all
        // cached fields empty.
        final UserCallLog callLog = this.callLog;
        if (callLog != null) {
            dest.writeString(callLog.getId());
            dest.writeString(callLog.getObjectId());
        }
    }

    // Create model from parcel
    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call[] newArray(int i) {
            return new Call[i];
        }

        @Override
        public Call createFromParcel(Parcel parcel) {
            UserCallLog callLog = new UserCallLog();
            String id = parcel.readString();
            String objectId = parcel.readString();
            // The IDs are applied only as a pair; if either fails the check, the log gets neither.
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(objectId)) {
                callLog.setId(id);
                callLog.setObjectId(objectId);
            }

            return new Call(callLog);
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Call that = (Call) o;

        // Equality and hashing depend only on the log, so cached fields never affect them.
        return callLog.equals(that.callLog);
    }

    @Override
    public int hashCode() {
        int result = callLog.hashCode();
        return result;
    }
}
