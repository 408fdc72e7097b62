/*
 * Shows meeting participants in a grouped list with three sections built from a flat roster list:
 * position 0 holds people waiting for admission, 1 those who joined, 2 invited people who have not
 * joined or who left. Each mutator (add, addAll, remove, removeAll, update) changes the shared
 * roster list under one lock, then re-sorts and re-partitions it through groupingSessionRoster
 * before calling changeDataSet. Binding reads the groups by position, so the section order fixes
 * both a row's view type and which controls it shows. Approve and deny taps on waiting rows are
 * forwarded to a registered WaitingUserUpdateListener.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXRosterAvatarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Participant list adapter
 */
public class ParticipantListAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Sentinel returned by getVoipResIdByRoster when no audio icon applies; the joined row then
     * hides its indicator.
     */
    public static final int INVALID_RESOURCE = -1;
    /**
     * Guards the roster list during adds, removes and regrouping; sort takes it again from inside
     * those locked methods, which works because Java monitors are reentrant.
     */
    protected final Object mLock = new Object();
    /**
     * After grouping a non-empty roster list this holds exactly three sections in the order
     * waiting, joined, invited; after grouping an empty or null list it stays empty.
     */
    private List<ParticipantGroupEntity> groups = new ArrayList<>();
    /**
     * The flat source list; groupingSessionRoster keeps the caller's list itself rather than a
     * copy, so later adds, removes and sorting change that list.
     */
    private List<SessionRoster> rosters = new ArrayList<>();
    private WaitingUserUpdateListener waitingUserUpdateListener;

    /**
     * Without a listener, approve and deny taps do nothing.
     */
    public void setWaitingUserUpdateListener(WaitingUserUpdateListener waitingUserUpdateListener) {
        this.waitingUserUpdateListener = waitingUserUpdateListener;
    }

    /**
     * Raw comparator that casts both arguments and delegates to compareRosters;
     * groupingSessionRoster sorts with it.
     */
    private static Comparator<SessionRoster> rosterComparator = new Comparator() {
        @Override
        public int compare(Object roster1, Object roster2) {
            return compareRosters((SessionRoster) roster1, (SessionRoster) roster2);
        }
    };

    public ParticipantListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        if (this.groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with null children counts as empty.
        List<SessionRoster> rosters = groups.get(groupPosition).getChildren();
        if (rosters == null) {
            return 0;
        }
        return rosters.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Empty sections get no header, so a section title appears only when it has rows.
        if (groups.get(groupPosition).getChildren().size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.layout_participant_type;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        // Types 1 (waiting) and 3 (invited) share one row layout that carries approve and deny
        // buttons; binding hides those buttons for invited rows.
        if (viewType == 2) {
            return R.layout.item_meet_participant_list;
        } else if (viewType == 1) {
            return R.layout.item_meet_participant_list_waiting;
        } else if (viewType == 3) {
            return R.layout.item_meet_participant_list_waiting;
        }
        return 0;
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Relies on groupingSessionRoster adding sections in the fixed order waiting, joined,
        // invited.
        if (groupPosition == 0) {
            return 1;
        } else if (groupPosition == 1) {
            return 2;
        } else if (groupPosition == 2) {
            return 3;
        } else {
            return super.getChildViewType(groupPosition, childPosition);
        }
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ParticipantGroupEntity entity = groups.get(groupPosition);
        TextView headerTv = (TextView)holder.get(R.id.tv_header);
        // Only sets the title when the header layout actually contains the text view.
        if (headerTv != null) {
            holder.setText(R.id.tv_header, entity.getTitle());
        }
    }

    @Override
    public void onBindFooterViewHolder(final BaseViewHolder holder, final int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(final BaseViewHolder holder, final int groupPosition, final int childPosition) {
        final SessionRoster roster = groups.get(groupPosition).getChildren().get(childPosition);
        // The view type comes from the group position, so a row's look depends on the section it
        // sits in, not on the roster's own state.
        int childViewType = getChildViewType(groupPosition, childPosition);
        if (roster != null) {

            MXRosterAvatarView ivAvatar = (MXRosterAvatarView)holder.get(R.id.iv_avatar);
            // Without an avatar view the row is left unbound.
            if (ivAvatar == null) {
                return;
            }

            TextView tvTitle = (TextView)holder.get(R.id.tv_title);
            TextView tvSubtitle = (TextView)holder.get(R.id.tv_subtitle);
            // Team rows show the team name, or Unknown when it is empty, with a fixed team picture
            // and no subtitle.
            if (roster.isTeamRoster()) {
                String team = roster.getName();
                tvTitle.setText(TextUtils.isEmpty(team) ? ApplicationDelegate.getString(R.string.Unknown) : team);
                ivAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                tvSubtitle.setVisibility(View.GONE);
            } else {
                ivAvatar.setAvatarPicture(roster.getAvatar2x(), ContactInfo.getInitials(roster));
                tvSubtitle.setVisibility(View.VISIBLE);

                String name = roster.getName();
                ImageView externalIndicatorIv = (ImageView)holder.get(R.id.external_indicator);
                if (externalIndicatorIv != null) {
                    // The external badge appears only when the flag is on, the current user
                    // belongs to an organization, and this roster's org id differs from the
                    // current user's.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) &&
                            MyProfileInteractorImpl.getInstance().isOrgMember() &&
                            !roster.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                        externalIndicatorIv.setVisibility(View.VISIBLE);
                    } else {
                        externalIndicatorIv.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    tvTitle.setText(R.string.Unknown);
                } else if (roster.isMyself()) {
                    // A name of "Ann" becomes "Ann(" plus the Me string plus ")", with no space
                    // before the bracket.
                    tvTitle.setText(name + String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
                } else {
                    tvTitle.setText(name);
                }
            }
            // Invited rows are faded to half opacity; the subtitle reads Invited while a reply is
            // awaited or missing and Left after leaving, and the approve and deny buttons are
            // hidden.
            if (childViewType == 3) { //invited user
                ivAvatar.setAlpha(0.5f);
                tvTitle.setAlpha(0.5f);
                tvSubtitle.setAlpha(0.5f);
                if (roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
                    tvSubtitle.setText(ApplicationDelegate.getString(R.string.Invited));
                } else if (roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE) {
                    tvSubtitle.setText(ApplicationDelegate.getString(R.string.Invited));
                } else if (roster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                    tvSubtitle.setText(ApplicationDelegate.getString(R.string.Left));
                }
                holder.get(R.id.iv_participant_deny).setVisibility(View.GONE);
                holder.get(R.id.iv_participant_participant_approve).setVisibility(View.GONE);
            } else if (childViewType == 1) { //waiting user
                // Waiting rows are drawn at full opacity with both approve and deny buttons shown.
                ivAvatar.setAlpha(1.0f);
                tvTitle.setAlpha(1.0f);
                tvSubtitle.setAlpha(1.0f);
                tvSubtitle.setText(ApplicationDelegate.getString(R.string.Waiting_to_join));
                holder.get(R.id.iv_participant_deny).setVisibility(View.VISIBLE);
                // The waiting section is read at tap time, not at bind time, so it reflects any
                // regrouping since the row was bound.
                holder.get(R.id.iv_participant_deny).setOnClickListener(view -> {
                    if (waitingUserUpdateListener != null) {
                        List<SessionRoster> waitingRosterlist = groups.get(0).getChildren();
                        // With more than one waiting entry, every entry sharing the tapped
                        // roster's user id is denied, the tapped one included; for example, with
                        // entries A and B for user u1 and C for u2, tapping deny on A reports A
                        // and B but not C. A lone entry is reported directly.
                        if (waitingRosterlist.size() > 1) {
                            // deny every waiting entry of the same user
                            for (SessionRoster roster1 : waitingRosterlist) {
                                String waitingUserId = roster1.getUserId();
                                if (TextUtils.equals(waitingUserId, roster.getUserId())) {
                                    waitingUserUpdateListener.onDenied(roster1);
                                }
                            }
                        } else {
                            waitingUserUpdateListener.onDenied(roster);
                        }
                    }
                });

                holder.get(R.id.iv_participant_participant_approve).setVisibility(View.VISIBLE);
                // Mirrors the deny handler: with several waiting entries, each one carrying the
                // tapped roster's user id is reported as approved, so the listener may be called
                // more than once per tap.
                holder.get(R.id.iv_participant_participant_approve).setOnClickListener(view -> {
                    if (waitingUserUpdateListener != null) {
                        List<SessionRoster> waitingRosterlist = groups.get(0).getChildren();
                        if (waitingRosterlist.size() > 1) {
                            // approve every waiting entry of the same user
                            for (SessionRoster roster1 : waitingRosterlist) {
                                String waitingUserId = roster1.getUserId();
                                if (TextUtils.equals(waitingUserId, roster.getUserId())) {
                                    waitingUserUpdateListener.onApproved(roster1);
                                }
                            }
                        } else {
                            waitingUserUpdateListener.onApproved(roster);
                        }
                    }
                });
                return;
            } else {  //joined user
                // Joined rows: the subtitle reads Host, Presenter, or "Host, Presenter", and is
                // hidden when the roster is neither.
                tvTitle.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon9));
                tvSubtitle.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon4));
                if (roster.isHost()) {
                    tvSubtitle.setVisibility(View.VISIBLE);
                    if (!roster.isPresenter()) {
                        tvSubtitle.setText(String.format("%s", ApplicationDelegate.getString(R.string.Host)));
                    } else {
                        tvSubtitle.setText(String.format("%s, %s", ApplicationDelegate.getString(R.string.Host), ApplicationDelegate.getString(R.string.Presenter)));
                    }
                } else if (roster.isPresenter()) {
                    tvSubtitle.setVisibility(View.VISIBLE);
                    tvSubtitle.setText(String.format("%s", ApplicationDelegate.getString(R.string.Presenter)));
                } else {
                    tvSubtitle.setVisibility(View.GONE);
                }
                holder.get(R.id.iv_indicator).setVisibility(View.VISIBLE);

                boolean isNetworkGood = true;
                boolean isCall;
                // A roster counts as being in a call when it is in either the phone or the VoIP
                // channel.
                if (roster.isInTelephonyChannel() || roster.isInVoipChannel()) {
                    isCall = true;
                } else {
                    isCall = false;
                }

                // INVISIBLE rather than GONE keeps the icon's space when there is no audio icon to
                // show.
                if (getVoipResIdByRoster(roster, false) == INVALID_RESOURCE) {
                    ((ImageView)holder.get(R.id.iv_indicator)).setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView)holder.get(R.id.iv_indicator)).setVisibility(View.VISIBLE);
                    ((ImageView)holder.get(R.id.iv_indicator)).setImageResource(getVoipResIdByRoster(roster, false));
                }
                // show the network indicator when the call quality is bad
                if (isCall) {
                    // The network warning appears only for call participants whose quality, as
                    // reported by LiveMeetManager, is Bad; every other row has it hidden.
                    if (LiveMeetManager.getInst().getQualityByParticipantId(roster.getParticipantId()) == VoipProvider.VoipQuality.Bad)
                        isNetworkGood = false;
                }
                holder.get(R.id.iv_network_indicator).setVisibility(isNetworkGood ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * get the group entity data
     */
    public List<ParticipantGroupEntity> getGroups() {
        // Returns the live list, which every regrouping clears and refills.
        return groups;
    }

    public void setGroups(List<ParticipantGroupEntity> groups) {
        // The list passed here becomes the one that the next groupingSessionRoster call clears and
        // refills in place.
        this.groups = groups;
    }

    public void groupingSessionRoster(List<SessionRoster> rosters) {
        this.rosters = rosters;
        // Sorting before partitioning keeps each section in compareRosters order, because the
        // partition preserves iteration order.
        sort(rosterComparator);
        // Cleared in place, so anyone holding the list from getGroups sees the new contents.
        this.groups.clear();
        List<SessionRoster> jointList = new ArrayList<>();
        List<SessionRoster> waitingList = new ArrayList<>();
        List<SessionRoster> invitedList = new ArrayList<>();
        if (this.rosters != null && this.rosters.size() > 0) {
            for (SessionRoster roster : this.rosters) {
                // A pending waiting status wins over any invite state; a roster that matches no
                // branch, such as JOINED with a waiting status other than pending or none, lands
                // in no section.
                if (roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                    waitingList.add(roster);
                } else if (roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE
                        || roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE
                        || roster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                    invitedList.add(roster);
                } else if (roster.getInvitedState() == SessionRoster.InviteState.JOINED
                        && roster.getWaitingStatus() == Constants.WaitingStatus.none) {
                    jointList.add(roster);
                }
            }
            // All three sections are added even when empty; hasHeader hides the titles of empty
            // ones.
            ParticipantGroupEntity waitingGroup = new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Waiting), waitingList);
            this.groups.add(waitingGroup);
            ParticipantGroupEntity jointGroup = new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Joined), jointList);
            this.groups.add(jointGroup);
            ParticipantGroupEntity invitedGroup = new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Invited), invitedList);
            this.groups.add(invitedGroup);
        }
    }

    public void add(SessionRoster roster) {
        synchronized (mLock) {
            this.rosters.add(roster);
            // Regrouping happens before changeDataSet, so the group and child counts read
            // afterwards already reflect the new roster.
            groupingSessionRoster(this.rosters);
            changeDataSet();
        }
    }

    public void addAll(List<SessionRoster> collection) {
        synchronized (mLock) {
            // Appends the whole collection, then sorts and regroups once.
            this.rosters.addAll(collection);
            groupingSessionRoster(this.rosters);
            changeDataSet();
        }
    }

    public void update() {
        synchronized (mLock) {
            // Picks up changes to roster fields such as waiting status, invite state, host or
            // presenter flags, since sorting and grouping read them.
            groupingSessionRoster(this.rosters);
            changeDataSet();
        }
    }

    public void remove(SessionRoster item) {
        synchronized (mLock) {
            // Matches by participant id and drops every entry with it, so duplicates are removed
            // too.
            final Iterator<SessionRoster> each = this.rosters.iterator();
            while (each.hasNext()) {
                if (each.next().getParticipantId().equals(item.getParticipantId())) {
                    each.remove();
                }
            }
            groupingSessionRoster(this.rosters);
            changeDataSet();
        }
    }

    public void removeAll(List<SessionRoster> collection) {
        synchronized (mLock) {
            for (SessionRoster sessionRoster : collection) {
                final Iterator<SessionRoster> each = this.rosters.iterator();
                while (each.hasNext()) {
                    // Unlike remove, this matches on getId; each item in the collection removes
                    // every roster entry sharing its id.
                    if (each.next().getId().equals(sessionRoster.getId())) {
                        each.remove();
                    }
                }
            }
            groupingSessionRoster(this.rosters);
            changeDataSet();
        }
    }

    public void sort(Comparator comparator) {
        synchronized (mLock) {
            if (rosters != null) {
                // Collections.sort is stable, so rosters that compareRosters ranks equal keep
                // their prior order.
                Collections.sort(rosters, comparator);
            }
        }
    }

    /**
     * Orders the current user first, then hosts, then presenters, then by name. For example, a
     * non-host "Bob" sorts before a non-host "Carl", but a host "Zed" sorts before both. A roster
     * with a null name sorts after one with a name, and two null names compare as equal.
     */
    static int compareRosters(SessionRoster roster1, SessionRoster roster2) {

        // Each tier decides only when exactly one side has the trait; when both or neither do, the
        // next tier is tried.
        if (!roster1.isMyself() && roster2.isMyself()) {
            return 1;
        } else if (roster1.isMyself() && !roster2.isMyself()) {
            return -1;
        }

        if (roster1.isHost() && !roster2.isHost()) {
            return -1;
        } else if (!roster1.isHost() && roster2.isHost()) {
            return 1;
        }

        if (roster1.isPresenter() && !roster2.isPresenter()) {
            return -1;
        } else if (!roster1.isPresenter() && roster2.isPresenter()) {
            return 1;
        }

        String name1 = roster1.getName();
        String name2 = roster2.getName();
        if (name1 == null) {
            return name2 == null ? 0 : 1;
        }
        if (name2 == null) {
            return -1;
        }
        // String.compareTo is case-sensitive, so "bob" sorts after "Zed" here because 'b' has a
        // higher char value than 'Z'.
        return name1.compareTo(name2);
    }

    public SessionRoster getRosterBySSRC(long ssrc) {
        SessionRoster roster;
        // Linear scan over the flat list that returns the first match and skips null entries; null
        // when nothing matches.
        for (int idx = 0, size = rosters.size(); idx < size; ++idx) {
            roster = rosters.get(idx);
            if (roster != null && ssrc == roster.getSsrc()) {
                return roster;
            }
        }
        return null;
    }

    protected int getVoipResIdByRoster(SessionRoster roster, boolean state) {
        // The phone channel takes priority over VoIP; state true picks the state drawable set,
        // false the participant row set used by binding, and a VoIP roster whose status is neither
        // Mute nor Unmute yields INVALID_RESOURCE.
        if (roster.isInTelephonyChannel()) {
            if (state) {
                return R.drawable.phone_state_on;
            } else {
                return R.drawable.participant_phone_on;
            }
        } else if (roster.isInVoipChannel()) {
            if (roster.getVoipStatus() == Participant.VoipStatus.Mute) {
                if (state) {
                    return R.drawable.audio_state_muted;
                } else{
                    return R.drawable.participant_audio_muted;
                }
            } else if (roster.getVoipStatus() == Participant.VoipStatus.Unmute) {
                if (state) {
                    return R.drawable.audio_state_unmuted;
                } else {
                    return R.drawable.participant_audio_on;
                }
            } else {
                return INVALID_RESOURCE;
            }
        } else {
            return INVALID_RESOURCE;
        }
    }

    public SessionRoster getSessionRosterByPosition(int position) {
        // Returns a roster only when judgeType reports 2 for the flat position, which is then
        // mapped to group and child indices; any other position yields null.
        if (judgeType(position) == 2) {
            int groupPosition = getGroupPositionForPosition(position);
            int childPosition = getChildPositionForPosition(groupPosition, position);
            SessionRoster roster = groups.get(groupPosition).getChildren().get(childPosition);
            return roster;
        }
        return null;
    }

    /**
     * Receives approve and deny taps on waiting rows; a single tap may produce several calls, one
     * per waiting entry of the same user.
     */
    public interface WaitingUserUpdateListener {
        void onApproved(SessionRoster roster);

        void onDenied(SessionRoster roster);
    }
}
