/*
 * Read-only view of a meeting, with most values copied from a UserBinder when the object is built.
 * Members and the UC flag are read from the binder each time they are asked for. getTags walks the
 * binder's tags on every call. Equality, hash code and parceling all depend on that binder: only
 * its id and objectId go into a Parcel, and CREATOR rebuilds a new binder from those two strings.
 * getMeetDetail hands this object to a MeetDetailImpl, which performs the server-side edits.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetImpl implements Meet {

    /**
     * Reads the strings in the same order writeToParcel writes them. The rebuilt MeetImpl runs the
     * full constructor on a binder that has only these two ids set, so its other values are
     * whatever that bare binder returns.
     */
    public static final Parcelable.Creator<MeetImpl> CREATOR = new Parcelable.Creator<MeetImpl>() {
        @Override
        public MeetImpl createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            UserBinder userBinder = new UserBinder();
            userBinder.setId(id);
            userBinder.setObjectId(objectId);
            return new MeetImpl(userBinder);
        }

        @Override
        public MeetImpl[] newArray(int size) {
            return new MeetImpl[size];
        }
    };
    private final String agenda;
    private final boolean recurrentMeet;
    private final String meetUrl;
    private final String meetRecordingUrl;
    private final String meetRecordingName;
    private final String topic;
    private final User host;
    private final String sessionKey;
    private final boolean inProgress;
    private final long startTime;
    private final long endTime;
    private final long scheduleStartTime;
    private final long scheduleEndTime;
    private final boolean notAccepted;
    private final boolean missed;
    private final UserBinder userBinder;


    /**
     * Most values are captured once here, so later changes to the binder do not show in these
     * fields. The binder must not be null, and getInnerBinder().getOwner() is called
     * unconditionally to build the host.
     */
    public MeetImpl(final UserBinder userBinder) {
        this.sessionKey = userBinder.getSessionKey();
        this.topic = userBinder.getName();
        this.host = new UserImpl(userBinder.getInnerBinder().getOwner());
        this.inProgress = userBinder.isMeetStarted();
        this.startTime = userBinder.getMeetStartTime();
        this.endTime = userBinder.getMeetEndTime();
        this.scheduleStartTime = userBinder.getScheduledStartTime();
        this.scheduleEndTime = userBinder.getScheduledEndTime();

        String recoding = null;
        String recodingName = null;
        // With no record resource, both the recording URL and the recording name stay null.
        final BinderResource resource = userBinder.getMeetRecordResource();
        if (resource != null) {
            recoding = resource.getUrl();
            recodingName = resource.getName();
        }

        this.meetRecordingUrl = recoding;
        this.recurrentMeet = userBinder.isRecurringMeet();
        this.notAccepted = !BinderUtil.canAcceptMeet(userBinder);
        this.agenda = userBinder.getAgenda();
        this.meetUrl = userBinder.getMeetUrl();
        this.meetRecordingName = recodingName;
        // Counts as missed only when the access type equals 0 and the status equals 10. Both
        // values are checked once, at construction.
        this.missed = userBinder.getAccessType() == 0 && userBinder.getStatus() == 10;
        this.userBinder = userBinder;
    }

    @Override
    public MeetDetail getMeetDetail() {
        // Returns a new detail object with its own interactors on every call; the caller owns it
        // and must call its cleanup.
        return new MeetDetailImpl(this);
    }

    // get ID of current Meeting
    public String getID() {
        return this.sessionKey;
    }

    // get Topic of current Meeting
    public String getTopic() {
        return this.topic;
    }

    // get Host of current Meeting
    public User getHost() {
        return this.host;
    }

    // has this meeting been started?
    public boolean isInProgress() {
        return this.inProgress;

    }

    // get current Meeting start time
    public long getStartTime() {
        return this.startTime;
    }

    // get current Meeting end time
    public long getEndTime() {
        return this.endTime;
    }

    // get meeting schedule start time
    @Override
    public long getScheduleStartTime() {
        return this.scheduleStartTime;
    }

    // get meeting schedule end time
    @Override
    public long getScheduleEndTime() {
        return this.scheduleEndTime;
    }

    @Override
    public List<User> getMembers() {
        // Built from the live binder on each call, not from a snapshot.
        return DataMapper.getMembersFromUserBinder(getUserBinder());
    }

    // is this Meeting a UC meet
    public boolean isUCMeet() {
        return getUserBinder().isUCMeet();
    }

    // is this Meeting a recurrent meeting
    public boolean isRecurrentMeet() {
        return this.recurrentMeet;
    }

    @Override
    public boolean isAccepted() {
        return notAccepted;
    }

    @Override
    public String getMeetUrl() {
        return this.meetUrl;
    }

    @Override
    public String getMeetRecordingName() {
        return meetRecordingName;
    }

    @Override
    public String getAgenda() {
        return agenda;
    }

    /* return Meet video recording URL
     * @return valid url if recording available or null
     */
    public String getMeetRecordingUrl() {
        return this.meetRecordingUrl;
    }

    /* is meeting missed
    * @return true if missed
    */
    public boolean isMissed() {
        return this.missed;
    }

    // tags of the meeting, with the "API_" prefix stripped from the keys
    public Map<String, String> getTags() {
        Log.i("Meet", "getTags() called.");
        final Map<String, String> tags = new HashMap<>();
        for (BinderTag binderTag : this.userBinder.getTags()) {
            try {
                String key = binderTag.getName();
                if (key != null && key.startsWith("API_")) {
                    key = key.substring(key.indexOf("API_") + 4);
                }
                String value = binderTag.getValue();
                // Tags with a null name or a null value are skipped rather than stored.
                if (key != null && value != null) {
                    tags.put(key, value);
                }
            } catch (final NullPointerException exception) {
                Log.e("Meet", exception.toString());
            }
        }
        return tags;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    /**
     * Two meets are equal when their binders are equal, which keeps this consistent with hashCode.
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        if (object instanceof MeetImpl) {
            final MeetImpl userImpl = (MeetImpl) object;
            return ((userBinder.equals(userImpl.userBinder)));
        }

        return false;
    }

    @Override
    public int hashCode() {
        return userBinder.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two ids are written, and CREATOR must read them in this same order.
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }
}
