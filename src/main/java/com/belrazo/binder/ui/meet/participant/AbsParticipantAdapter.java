/*
 * Base adapter for meeting participants that holds SessionRoster items and gives subclasses
 * lookups, ordering and voice-status icons. sort hands a shared comparator built on compareRosters
 * to the inherited sort, and the lookup methods scan the items in order. getVoipResIdByRoster maps
 * a roster's channel and mute state to a drawable, and a locked-meeting flag is kept alongside.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;

import java.util.Comparator;

public abstract class AbsParticipantAdapter extends EnhancedArrayAdapter<SessionRoster> {
    public static final int INVALID_RESOURCE = -1;

    /**
     * A single shared instance for the class, delegating to compareRosters.
     */
    private static Comparator<SessionRoster> rosterComparator = new Comparator<SessionRoster>() {

        @Override
        public int compare(SessionRoster lhs, SessionRoster rhs) {
            return compareRosters(lhs, rhs);
        }
    };
    public boolean mMeetIsLocked;

    public AbsParticipantAdapter(Context context) {
        super(context);
    }

    public void sort() {
        sort(rosterComparator);
    }

    /**
     * Scans in order and returns the first roster whose SSRC matches, or null when none does; null
     * items are skipped.
     */
    public SessionRoster getRosterBySSRC(long ssrc) {
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null && ssrc == roster.getSsrc()) {
                return roster;
            }
        }

        return null;
    }

    /**
     * The same scan keyed by participant id; participantId must be non-null because equals is
     * called on it.
     */
    public SessionRoster getRosterByParticipantId(String participantId) {
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null && participantId.equals(roster.getParticipantId())) {
                return roster;
            }
        }

        return null;
    }

    /**
     * True when the inherited position lookup finds the roster, since a miss is reported as -1.
     */
    public boolean exist(SessionRoster roster) {
        return super.getPosition(roster) != -1;
    }

    /**
     * Telephony is checked before voip, so a roster in both channels gets the phone icon; vol
     * picks the state icon set over the participant icon set. A voip roster whose status is
     * neither Mute nor Unmute, or a roster in neither channel, gets INVALID_RESOURCE, which
     * callers must check before using the result as a drawable.
     */
    protected int getVoipResIdByRoster(SessionRoster roster, boolean vol) {
        if (roster.isInTelephonyChannel()) {
            return vol ? R.drawable.phone_state_on : R.drawable.participant_phone_on;
        }

        if (roster.isInVoipChannel()) {
            if (roster.getVoipStatus() == Participant.VoipStatus.Mute) {
                return vol ? R.drawable.audio_state_muted : R.drawable.participant_audio_muted;
            } else if (roster.getVoipStatus() == Participant.VoipStatus.Unmute) {
                return vol ? R.drawable.audio_state_unmuted : R.drawable.participant_audio_on;
            }
        }

        return INVALID_RESOURCE;
    }



    // Orders myself first, then hosts, then presenters, then by name
    static int compareRosters(SessionRoster r1, SessionRoster r2) {
        if (r1.isMyself() && !r2.isMyself()) {
            return -1;
        } else if (!r1.isMyself() && r2.isMyself()) {
            return 1;
        }

        if (r1.isHost() && !r2.isHost()) {
            return -1;
        } else if (!r1.isHost() && r2.isHost()) {
            return 1;
        }

        if (r1.isPresenter() && !r2.isPresenter()) {
            return -1;
        } else if (!r1.isPresenter() && r2.isPresenter()) {
            return 1;
        }

        String name1, name2;

        name1 = r1.getName();
        name2 = r2.getName();

        // Null names sort after non-null names. String.compareTo is case-sensitive,
        // so "Zoe" sorts before "adam".
        if (name1 != null && name2 != null) {
            return name1.compareTo(name2);
        }
        if (name1 != null || name2 != null) {
            return name1 == null ? 1 : -1;
        }

        return 0;
    }

    public boolean isMeetIsLocked() {
        return mMeetIsLocked;
    }

    public void setMeetIsLocked(boolean meetIsLocked) {
        mMeetIsLocked = meetIsLocked;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        return null;
    }
}
