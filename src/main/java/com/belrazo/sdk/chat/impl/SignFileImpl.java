/*
 * Wraps a signature file and copies its signees, current signee, owner, overall state and decline
 * details into final fields at construction, so those getters keep the values from that moment.
 * Per-user questions (signee state and updated time) instead search the wrapped file's ordered
 * signees on each call, matching unique id and org id. Parcelling writes only the id and object
 * id, so an instance rebuilt from a parcel wraps a new SignatureFile that holds just those two
 * values and derives every other field from it.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SignFileImpl extends FileImpl implements SignFile {

    /**
     * Kept for the per-signee lookups, parcelling and getSignatureFile.
     */
    private final SignatureFile signatureFile;

    private final List<User> allSignees;
    private final User currentSignee;
    private final User owner;
    private final SignFileState state;
    private final String declineReason;
    private final long declineTime;

    public SignFileImpl(SignatureFile signatureFile) {
        super(signatureFile);
        this.signatureFile = signatureFile;
        // Signees are converted in the wrapped file's order, so getAllSignees keeps that order.
        List<User> sss = new ArrayList<>();
        for (BinderSignee signee : this.signatureFile.getOrderedSignees()) {
            sss.add(toUser(signee));
        }
        allSignees = sss;
        // Null when the file reports no current signee, because toUser maps null to null.
        currentSignee = toUser(signatureFile.getCurrentSignee());
        owner = new UserImpl(signatureFile.getCreator());
        state = SignFileState.valueOf(signatureFile.getSignStatus());
        // Decline details come from the first signee whose status is 3; when none has it, the
        // reason is an empty string and the time is -1.
        BinderSignee signee = getDeclinedSignee();
        declineReason = signee != null ? signee.getDeclineReason() : "";
        signee = getDeclinedSignee();
        declineTime = signee != null ? signee.getUpdatedTime() : -1;
    }

    @Override
    public List<User> getAllSignees() {
        return allSignees;
    }

    @Override
    public User getCurrentSignee() {
        return currentSignee;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public SignFileState getState() {
        return state;
    }

    @Override
    public FileSigneeState getStateForSignee(User user) {
        BinderSignee signee = findSignee(user);
        if (signee == null) {
            // Throws instead of returning null, so callers must ask only about users who appear
            // among the signees.
            throw new IllegalArgumentException("User[UniqueId=" + user.getUniqueId() + ", OrgId=" + user.getOrgId() + "] is not signee!");
        }
        return FileSigneeState.valueOf(signee.getStatus());
    }

    @Override
    public long getUpdatedTimeForSignee(User user) {
        BinderSignee signee = findSignee(user);
        if (signee == null) {
            throw new IllegalArgumentException("User[UniqueId=" + user.getUniqueId() + ", OrgId=" + user.getOrgId() + "] is not signee!");
        }
        return signee.getUpdatedTime();
    }

    @Override
    public String getDeclineReason() {
        return declineReason;
    }

    @Override
    public long getDeclineTime() {
        return declineTime;
    }

    private static User toUser(BinderSignee signee) {
        return signee == null ? null : new UserImpl(signee.getActor());
    }

    private BinderSignee getDeclinedSignee() {
        // Scans in signee order and returns the first match, so when several signees have status 3
        // only the earliest one counts.
        for (BinderSignee signee: signatureFile.getOrderedSignees()) {
            if (signee.getStatus() == 3) {
                return signee;
            }
        }
        return null;
    }

    /**
     * Unique ids must be equal first, then the org ids must agree: both empty (null or "") is a
     * match, or the user's non-empty org id must equal the actor's. Example: a user "u1" with a
     * null org matches an actor "u1" with a null org, but a user "u1" with org "o2" does not match
     * an actor "u1" with org "o1", and a user with no org does not match an actor that has one.
     * The first match in order wins.
     */
    private BinderSignee findSignee(User user) {
        List<BinderSignee> signees = signatureFile.getOrderedSignees();
        String orgId = user.getOrgId();
        BinderSignee foundSignee = null;
        for (BinderSignee signee : signees) {
            UserObject actor = signee.getActor();
            String actorUserId = actor.getUniqueId();
            String actorOrgId = actor.getOrgId();
            if (actorUserId.equals(user.getUniqueId())) {
                if (StringUtils.isEmpty((CharSequence) orgId) && StringUtils.isEmpty((CharSequence) actorOrgId)) {
                    foundSignee = signee;
                    break;
                } else if (!StringUtils.isEmpty((CharSequence) orgId) && orgId.equals(actorOrgId)) {
                    foundSignee = signee;
                    break;
                }
            }
        }
        return foundSignee;
    }
    // Parcelable:
    public static final Parcelable.Creator<SignFileImpl> CREATOR = new Parcelable.Creator<SignFileImpl>() {
        @Override
        public SignFileImpl createFromParcel(Parcel in) {
            // Reads the two strings in the order writeToParcel writes them.
            String id = in.readString();
            String objectId = in.readString();
            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setId(id);
            signatureFile.setObjectId(objectId);
            return new SignFileImpl(signatureFile);
        }

        @Override
        public SignFileImpl[] newArray(int size) {
            return new SignFileImpl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two ids are written, and their order must stay in step with createFromParcel.
        dest.writeString(this.signatureFile.getId());
        dest.writeString(this.signatureFile.getObjectId());
    }

    public SignatureFile getSignatureFile() {
        return signatureFile;
    }
}
