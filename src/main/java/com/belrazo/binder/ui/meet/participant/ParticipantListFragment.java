/*
 * Shows the live meeting's participants in a grouped RecyclerView and offers actions on each one
 * through a context menu. A ParticipantPresenterImpl made in onCreate drives the screen: once the
 * view exists it is handed this fragment through onViewCreate, and it then reports roster and
 * room-user changes through the ParticipantView callbacks, which the fragment passes on to
 * ParticipantListAdapter. Building a menu stores the chosen roster in contextMenuRoster, and
 * onContextItemSelected reads that field to send the picked action to the presenter, a customizer
 * callback or the meet event bus. onClick handles the action bar's left and right text buttons by
 * their view ids.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ParticipantListFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, GroupedRecyclerViewAdapter.OnChildClickListener, ParticipantListAdapter.WaitingUserUpdateListener, ParticipantView {
    private final static String logTag = "ParticipantListFragment";

    /**
     * Item ids for the context menu. onContextItemSelected switches on them, so each value must
     * stay distinct from the others.
     */
    private static final int MENU_ID_MUTE = 0;
    private static final int MENU_ID_MAKE_PRESENTOR = 1;
    private static final int MENU_ID_MUTE_ALL = 2;
    private static final int MENU_ID_LEAVE_AUDIO = 3;
    private static final int MENU_ID_UNMUTE = 5;
    private static final int MENU_ID_INVITE_AGAIN = 6;
    private static final int MENU_ID_MAKE_HOST = 7;
    private static final int MENU_ID_REMOVE = 8;
    private static final int MENU_ID_CALL_USING_VOIP = 9;
    private static final int MENU_ID_DIAL_IN = 10;

    /**
     * Created in onCreate and set to null in onDestroy, so every later use checks it for null.
     */
    private ParticipantPresenter presenter;
    /**
     * Exists only between onViewCreated and onDestroy. Presenter callbacks can arrive outside that
     * window, which is why each of them checks for null.
     */
    private ParticipantListAdapter adapter;
    /**
     * Replaced each time a menu is built, even by null or the invite-button entry. Menu actions
     * read it instead of looking the roster up again by position.
     */
    private SessionRoster contextMenuRoster;
    private RecyclerView recyclerView;
    /**
     * Captured when the bar configuration runs. Until then canInviteMember has nothing to update.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists. It is not given the view until
        // onViewCreated.
        presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        // Adapter images are recycled before the adapter reference is dropped. The presenter is
        // then cleaned up and released so that it can no longer call back into this fragment.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
        if(presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the inherited root field. onViewCreated reads the list from it, not from
        // its own view parameter.
        mRootView = inflater.inflate(R.layout.fragment_meet_room_participant_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.participant_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ParticipantListAdapter(getActivity());
        adapter.setWaitingUserUpdateListener(this);
        adapter.setOnChildClickListener(this);
        recyclerView.setAdapter(adapter);
        // Enables long-press context menus on rows. The cast in onCreateContextMenu relies on the
        // layout's list supplying RecyclerViewContextMenuInfo.
        registerForContextMenu(recyclerView);
        // The presenter is attached only after the adapter exists, so list callbacks it fires at
        // once can reach a live adapter. Room users are subscribed only when the enable_pmr flag
        // is on.
        if(presenter != null) {
            presenter.onViewCreate(this);
            if(Flaggr.getInstance().isEnabled(R.bool.enable_pmr)) {
                presenter.subscribeRoomUsers();
            }
        }
    }

    @Override
    public void updateFooterView(boolean error) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Maps the pressed row's adapter position to its roster. Group header rows can give null.
        int position = ((ContextMenuRecyclerView.RecyclerViewContextMenuInfo)menuInfo).position;
        SessionRoster roster = adapter.getSessionRosterByPosition(position);
        // Stored before the checks below, so a null or invite-button row still replaces the
        // earlier selection.
        contextMenuRoster = roster;
        // INVITE_BUTTON is a shared entry compared by reference. Pressing it, or a user still
        // pending in the waiting room, opens no menu.
        if (roster == null || roster == ParticipantsGridAdapter.INVITE_BUTTON) {
            return;
        }
        if (roster != null
                && roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
            return;
        }
        // The group id 13 must match the check in onContextItemSelected. Otherwise the chosen
        // items fall through to the superclass.
        createContextMenu(menu, roster, 13);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean createdForDialog) {
        return new SimpleBarConfiguration() {
            @Override
            public final void configure(ActionBarView bar) {
                // Kept so that canInviteMember can later show or hide the Invite button.
                actionBar = bar;
                actionBar.setTitle(R.string.Participants);
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.INVITE);
                boolean isAttendee = LiveMeetManager.getInst().isAttendee();
                // Invite is hidden when inviting is off, when the local user is an attendee and
                // attendee invites are off, or when the presenter reports the meeting as locked.
                // For example, an attendee with hasInviteForAttendee false sees no Invite button.
                if (!MXUIFeatureConfig.hasInviteParticipant() || (!MXUIFeatureConfig.hasInviteForAttendee() && isAttendee) || (presenter != null && presenter.isMeetLocked())) {
                    actionBar.hideRightButton();
                }
            }
        };
    }

    @Override
    public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition, View v) {
        if (recyclerView == null) return;
        // A child tap opens the same menu as a long press, routed through onCreateContextMenu.
        recyclerView.showContextMenuForChild(v);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            // Cancel tears down the adaptive UI hosting this fragment.
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (R.id.btn_right_text == v.getId()) {
            inviteButtonPressed();
        }
    }

    @Override
    public void setListItems(List<Participant> list) {
        // Each Participant is cast to SessionRoster. An element of another type throws
        // ClassCastException before the adapter is touched.
        List<SessionRoster> sessionRosters = new ArrayList<>();
        for (Participant participant : list) {
            sessionRosters.add((SessionRoster) participant);
        }

        if(adapter != null) {
            // The adapter regroups the whole list, then reports every group from index 0 as
            // inserted.
            adapter.groupingSessionRoster(sessionRosters);
            adapter.insertRangeGroup(0, adapter.getGroupCount());
        }
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        if (roster == null) {
            Log.w(logTag, "onUserRosterEnter(), roster is null");
            return;
        }
        if (adapter != null) {
            adapter.add(roster);
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        if (roster == null) {
            Log.w(logTag, "onUserRosterUpdated(), roster is null");
            return;
        }
        if (adapter != null) {
            // Rosters are matched by SSRC. An unknown SSRC is added as a new row, and a known one
            // triggers a full refresh instead of a row update.
            if (adapter.getRosterBySSRC(roster.getSsrc()) == null) {
                adapter.add(roster);
            } else {
                adapter.update();
            }
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        if (roster == null) {
            return;
        }
        if (adapter != null) {
            // Removal is left to the adapter. A null roster is ignored without logging.
            adapter.remove(roster);
        }
    }

    @Override
    public void onPresenterChanged() {
        if (adapter != null) {
            // Presenter changes can move rows between groups, so the whole data set is refreshed.
            adapter.changeDataSet();
        }
    }

    @Override
    public void showAlert(int message) {
        MXAlertDialog.showAlert(getContext(), getString(message), null);
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> list) {
        if(adapter != null) {
            // Quality changes redraw all rows through changeDataSet; the list is not handed to the
            // adapter.
            adapter.changeDataSet();
        }
    }

    @Override
    public void showToastMessage(int message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Works in two passes. First it computes permission flags from the local user's role and the
     * target's state, and their OR decides whether any item is added. Then it adds items through a
     * separate set of role checks. For example, an attendee opening their own muted row while in
     * VoIP sets canShowLeaveAudio, so hasRight is true. The menu then gets Unmute, if attendee
     * unmute is allowed, and Leave Audio. With no local roster, hasRight stays false and the menu
     * is empty.
     */
    protected void createContextMenu(ContextMenu menu, SessionRoster selectedParticipant, int menuGroupId) {
        if (selectedParticipant == null) {
            return;
        }
        boolean hasRight = false;
        SessionRoster myself = LiveMeetManager.getInst().getMyRoster();
        if (selectedParticipant != null && myself != null) {
            boolean isHostOrPresenter = myself.isHost() || myself.isPresenter();
            boolean isSendByMySelf = selectedParticipant.isMyself();

            //create audio menu options
            boolean canShowMakePresenter = false;
            boolean canShowMakeHost = false;
            boolean canShowMute = false;
            boolean canShowUnMute = false;
            // Leaving audio is offered only on one's own row while connected to VoIP.
            boolean canShowLeaveAudio = (myself != null && myself.isInVoipChannel()) && isSendByMySelf;
            boolean canShowCallUsingVoIP = false;

            //create participant menu options
            boolean canShowInviteAgain = false;

            // Only a host or presenter can grant roles or mute others. A presenter can offer Make
            // Presenter, but only a host can offer Make Host.
            if (isHostOrPresenter) {
                //set permission for make host and make presenter.
                canShowMakeHost = myself.isHost() && !selectedParticipant.isHost();
                canShowMakePresenter = !selectedParticipant.isPresenter();

                //set permission for mute/unmute
                canShowMute = selectedParticipant.isInVoipChannel()
                        && !selectedParticipant.isVoipMuted()
                        && !isSendByMySelf && (myself != null && myself.isInVoipChannel());
                // Unmute needs only the local user to be in VoIP, not the target.
                canShowUnMute = (myself != null && myself.isInVoipChannel());
            }

            boolean canShowLeaveVoip = isSendByMySelf && (myself != null && myself.isInVoipChannel());

            // Calling over VoIP is offered only on one's own row while outside VoIP.
            canShowCallUsingVoIP = isSendByMySelf && (myself != null && !myself.isInVoipChannel());

            //set permission for "invite again" option; offline participants get no audio options
            if (selectedParticipant != null && !selectedParticipant.isRosterOnline()) {
                canShowInviteAgain = selectedParticipant.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE
                        || selectedParticipant.getInvitedState()  == SessionRoster.InviteState.LEFT;
                canShowMakePresenter = false;
                canShowMute = false;
                canShowMakeHost = false;
                canShowLeaveVoip = false;
                canShowUnMute = false;
                canShowCallUsingVoIP = false;
            }
            // The menu gets any item only if at least one flag above is set.
            hasRight = canShowMakeHost || canShowMakePresenter
                    || canShowMute || canShowLeaveAudio
                    || canShowUnMute
                    || canShowLeaveVoip || canShowCallUsingVoIP
                    || canShowInviteAgain;

        }
        if (hasRight) {
            SessionRoster.InviteState inviteState = selectedParticipant.getInvitedState();
            if (!selectedParticipant.isRosterOnline() && (inviteState == SessionRoster.InviteState.NO_RESPONSE || inviteState == SessionRoster.InviteState.LEFT)) {
                menu.add(menuGroupId, MENU_ID_INVITE_AGAIN, 0, R.string.Invite_again);
            }

            // The second pass reads the role from LiveMeetManager again, not from the flags above.
            boolean isHost = LiveMeetManager.getInst().isHost();
            boolean isPresenter = LiveMeetManager.getInst().isPresenter();
            // Attendees get items only for their own row: mute or unmute and leave audio while in
            // VoIP, or ways to join audio when in neither VoIP nor telephony.
            if (!isHost && !isPresenter) {
                if (selectedParticipant.isMyself()) {
                    if (selectedParticipant.isInVoipChannel()) {
                        if (selectedParticipant.isVoipMuted()) {
                            if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                                menu.add(menuGroupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                            }
                        } else {
                            menu.add(menuGroupId, MENU_ID_MUTE, 0, R.string.Mute);
                        }

                        menu.add(menuGroupId, MENU_ID_LEAVE_AUDIO, 0, R.string.Leave_Audio);
                    } else if (!selectedParticipant.isInTelephonyChannel()){
                        if (MXUIFeatureConfig.hasVOIP()) {
                            menu.add(menuGroupId, MENU_ID_CALL_USING_VOIP, 0, R.string.Call_using_Internet_Audio);
                        }
                        if (MXUIFeatureConfig.hasTelephony()) {
                            menu.add(menuGroupId, MENU_ID_DIAL_IN, 0, R.string.Dial_in);
                        }
                    }
                }
            } else {
                // Hosts and presenters get items only for online participants. Offline rows fall
                // through with at most Invite again.
                if (selectedParticipant.isRosterOnline()) {
                    if (isHost) {
                        if (!selectedParticipant.isHost()) {
                            if (Flaggr.getInstance().isEnabled(R.bool.enable_make_host))
                                menu.add(menuGroupId, MENU_ID_MAKE_HOST, 0, R.string.make_host);
                        }
                    }
                    if (!selectedParticipant.isPresenter()) {
                        menu.add(menuGroupId, MENU_ID_MAKE_PRESENTOR, 0, R.string.Make_Presenter);
                    }
                    // Removing someone is limited to hosts in a personal room, and never applies
                    // to one's own row.
                    if (isHost && LiveMeetManager.getInst().getBinderObject().isPersonalRoom() && !selectedParticipant.isMyself()) {
                        menu.add(menuGroupId, MENU_ID_REMOVE, 0, R.string.Remove);
                    }
                    // Mute All is shown whenever a local roster exists, whatever row was chosen.
                    if (LiveMeetManager.getInst().getMyRoster() != null) {
                        menu.add(menuGroupId, MENU_ID_MUTE_ALL, 0, R.string.Mute_All);
                    }

                    if (selectedParticipant.isInVoipChannel()) {
                        if (!selectedParticipant.isVoipMuted()) {
                            menu.add(menuGroupId, MENU_ID_MUTE, 0, R.string.Mute);
                        }
                    }
                    if (selectedParticipant.isMyself()) {
                        if (selectedParticipant.isInVoipChannel()) {
                            if (selectedParticipant.isVoipMuted()) {
                                menu.add(menuGroupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                            }
                            menu.add(menuGroupId, MENU_ID_LEAVE_AUDIO, 0, R.string.Leave_Audio);
                        } else if (!selectedParticipant.isInTelephonyChannel()){
                            if (MXUIFeatureConfig.hasVOIP()) {
                                menu.add(menuGroupId, MENU_ID_CALL_USING_VOIP, 0, R.string.Call_using_Internet_Audio);
                            }
                            if (MXUIFeatureConfig.hasTelephony()) {
                                menu.add(menuGroupId, MENU_ID_DIAL_IN, 0, R.string.Dial_in);
                            }
                        }
                    } else {
                        // && binds tighter than ||, so each role is paired with its own config
                        // switch. For example, a presenter is offered Unmute on a muted attendee
                        // only when hasUnMuteAttendeeForPresenter is true.
                        if (isHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost() || isPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter()) {
                            if (selectedParticipant.isVoipMuted()) {
                                menu.add(menuGroupId, MENU_ID_UNMUTE, 0, R.string.Unmute);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void inviteButtonPressed() {
        LiveMeetManager.getInst().getMeetUrl();

        String meetId = LiveMeetManager.getInst().getMeetId();
        // Looks up the session controller registered under this meet id. If it carries an invite
        // listener, that listener handles the invite. Otherwise a local broadcast asks for the
        // invite screen with invite_type 5.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId,
                "MeetSessionController");
        if (controller != null
                && controller.getInviteMemberActionListener() != null) {
            controller.getInviteMemberActionListener().onAction
                    (null, null);
        } else {
            Intent i = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
            i.putExtra("invite_type", 5);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items built with group 13 in createContextMenu are handled here.
        if (item.getGroupId() == 13) {
            ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo)item.getMenuInfo();
            switch (item.getItemId()) {
                case MENU_ID_MUTE: {
                    LiveMeetManager.postMeetLog("[UserAction]onMute of ParticipantFragment");
                    // The roster is kept from when the menu was built, not looked up again from
                    // the menu's position when the item is chosen.
                    SessionRoster selectedParticipant = contextMenuRoster;
                    if (presenter != null) {
                        if (selectedParticipant.isMyself()) {
                            presenter.muteMyself();
                        } else {
                            presenter.mute(selectedParticipant);
                        }
                    }
                    return true;
                }
                case MENU_ID_UNMUTE: {
                    LiveMeetManager.postMeetLog("[UserAction]onUnmute of ParticipantFragment");
                    SessionRoster selectedParticipant = contextMenuRoster;
                    // The role and config rules are checked again when the item is chosen.
                    // Unmuting someone else needs the same host or presenter switch used when
                    // building the menu.
                    SessionRoster mySessionRoster = LiveMeetManager.getInst().getMyRoster();
                    if (presenter != null) {
                        if (selectedParticipant.isMyself()) {
                            presenter.unmuteMyself();
                        }  else if (mySessionRoster.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost() ||
                                mySessionRoster.isPresenter() && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter()) {
                            presenter.unmute(selectedParticipant);
                        }
                    }
                    return true;
                }
                case MENU_ID_MUTE_ALL: {
                    LiveMeetManager.postMeetLog("[UserAction]onMuteAllButtonPressed of ParticipantFragment");
                    if (presenter != null) {
                        presenter.muteAll();
                    }
                    return true;
                }

                case MENU_ID_MAKE_PRESENTOR: {
                    LiveMeetManager.postMeetLog("[UserAction]onMakePresenter of ParticipantFragment");
                    SessionRoster selectedParticipant = contextMenuRoster;
                    if (presenter != null) {
                        presenter.setPresenterTo(selectedParticipant);
                    }
                    return true;
                }
                case MENU_ID_INVITE_AGAIN: {
                    LiveMeetManager.postMeetLog("[UserAction]onInviteAgain of ParticipantFragment");
                    SessionRoster selectedParticipant = contextMenuRoster;
                    // When the host app sets a re-invite callback, it gets the meet id, URL and
                    // the participant's org and unique ids in a Bundle. The presenter is used only
                    // when no callback is set.
                    if (MXUICustomizer.getReInviteToMeetCallback() != null) {
                        String meetUrl = LiveMeetManager.getInst().getMeetUrl();
                        String meetId = LiveMeetManager.getInst().getMeetId();
                        String orgId = selectedParticipant.getOrgId();
                        String uniqueId = selectedParticipant.getIdentifyId();
                        Bundle params = new Bundle();
                        params.putString("KEY_ORG_ID", orgId);
                        params.putString("KEY_UNIQUE_ID", uniqueId);
                        MXUICustomizer.getReInviteToMeetCallback().onInviteToMeet(meetId, meetUrl, params);
                        Log.i(logTag, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetId, meetUrl, orgId, uniqueId);
                    } else {
                        if (presenter != null) {
                            presenter.reInvite(selectedParticipant);
                        }
                    }
                    return true;
                }
                case MENU_ID_MAKE_HOST: {
                    LiveMeetManager.postMeetLog("[UserAction]onMakeHost of ParticipantFragment");
                    SessionRoster selectedParticipant = contextMenuRoster;
                    if (selectedParticipant != null)
                        presenter.setHostTo(selectedParticipant);
                    return true;
                }
                case MENU_ID_REMOVE: {
                    SessionRoster selectedParticipant = contextMenuRoster;
                    if (presenter != null) {
                        presenter.onRemoveParticipant(selectedParticipant);
                    }
                    return true;
                }
                case MENU_ID_LEAVE_AUDIO: {
                    LiveMeetManager.postMeetLog("[UserAction]onLeaveVoip of ParticipantFragment");
                    if (presenter != null) {
                        presenter.leaveVoip();
                    }
                    return true;
                }
                case MENU_ID_CALL_USING_VOIP: {
                    LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                    // Joining audio is requested by posting a participant event on the meet bus
                    // instead of calling the presenter. The dial-in item below does the same with
                    // a different event code.
                    MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(4097));
                    return true;
                }
                case MENU_ID_DIAL_IN: {
                    LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                    MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(4098));
                    return true;
                }
            }
        }

        // Items from other groups, and unmatched ids, go to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRoomUsersCreated(List<SessionRoster> list) {
        // Room-user callbacks change the list only when the local user is host. For other users
        // they are dropped.
        if(LiveMeetManager.getInst().isHost()) {
            if (adapter != null) {
                adapter.addAll(list);
            }
        }
    }

    @Override
    public void onRoomUsersUpdate(List<SessionRoster> list) {
        if(LiveMeetManager.getInst().isHost()) {
            if (adapter != null) {
                adapter.update();
            }
        }
    }

    @Override
    public void onRoomUsersDeleted(List<SessionRoster> list) {
        // Deletions also skip a null list.
        if(LiveMeetManager.getInst().isHost() && list != null) {
            if (adapter != null) {
                adapter.removeAll(list);
            }
        }
    }

    @Override
    public void setRoomUsers(List<SessionRoster> list) {
        if(LiveMeetManager.getInst().isHost()) {
            if (adapter != null) {
                adapter.addAll(list);
            }
        }
    }

    @Override
    public void onApproved(SessionRoster roster) {
        // Waiting-room approvals come from the adapter's listener and are passed on to the
        // presenter.
        if(presenter != null) {
            presenter.onApproved(roster);
        }
    }

    @Override
    public void onDenied(SessionRoster roster) {
        if(presenter != null) {
            presenter.onDenied(roster);
        }

    }

    @Override
    public void canInviteMember(boolean can) {
        // Shows or hides the Invite button once the bar exists. Calls made before the bar is
        // configured have no effect.
        if (actionBar != null) {
            if (can) {
                actionBar.showRightButton();
            } else {
                actionBar.hideRightButton();
            }
        }
    }
}
