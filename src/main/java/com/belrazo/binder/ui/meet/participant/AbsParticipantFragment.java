/*
 * Base fragment for a meeting's participant list: it shows the rosters in a subclass-supplied
 * adapter, builds a per-row context menu from the local user's role and audio state, and keeps a
 * list of waiting-room users shown in a knock-in dialog. A ParticipantPresenter does the meeting
 * work and calls back into this fragment through the ParticipantView methods, which update the
 * adapter or the dialog. The presenter is created in onCreate and released in onDestroy, and the
 * list view is attached to it in onViewCreated and detached in onDestroyView. Menu items are
 * handled only when their group is 13, so subclasses must pass that group to createContextMenu for
 * the items to act. The denyingAll flag, set by denyAllRoomUsers, keeps later waiting-room updates
 * from showing the dialog again.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.KnockInMeetDlg;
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
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbsParticipantFragment extends MXFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, ParticipantView {
    private static final String TAG = AbsParticipantFragment.class.getSimpleName();

    /**
     * Set to null in onDestroy, so every call through it is guarded against a destroyed fragment.
     */
    private ParticipantPresenter presenter;
    /**
     * Built in onViewCreated by the subclass and nulled in onDestroy; roster callbacks check it
     * because they can arrive when no view exists.
     */
    private AbsParticipantAdapter listAdapter;
    protected AbsListView mListView;

    /**
     * Stays null when no session controller is registered for the current meet id;
     * createContextMenu treats a null config as invitations allowed.
     */
    protected MeetSessionConfig mMeetSessionConfig;
    protected MeetSessionControllerImpl mMeetSessionController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onViewCreated, which hands this fragment to it as the
        // view.
        presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);

        // The controller is looked up by the current meet id under the "MeetSessionController"
        // key, and the cast assumes the registered object is the implementation class.
        mMeetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (mMeetSessionController != null) mMeetSessionConfig = mMeetSessionController.getMeetSessionConfig();
    }


    @Override
    public void onDestroy() {
        // Images held by the adapter's rows are recycled before the adapter is dropped.
        ImageRecycler.recycleAdapterView(listAdapter);
        listAdapter = null;
        // Reset here only, so a deny-all started earlier keeps suppressing the knock-in dialog for
        // the fragment's whole life.
        denyingAll = false;
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    protected abstract AbsParticipantAdapter createListAdapter();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a row opens that row's context menu, so taps and long presses lead to the same
        // actions.
        parent.showContextMenuForChild(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listAdapter = createListAdapter();
        // The layout must contain an AbsListView with the android list id, otherwise the cast or
        // the setAdapter call fails.
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(listAdapter);
        // Registers this fragment for the list's context menu, which routes taps to
        // onCreateContextMenu and choices to onContextItemSelected.
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);
        if (presenter != null) {
            presenter.onViewCreate(this);
            // The waiting-room subscription, which feeds the onRoomUsers callbacks and the
            // knock-in dialog, only starts when the enable_pmr flag is on.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr)) {
                presenter.subscribeRoomUsers();
            }
        }

    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        // The knock-in dialog is a child fragment of this one, so it is dismissed together with
        // the view.
        dismissKnockInDialog();
        super.onDestroyView();
    }

    @Override
    public void setListItems(List<Participant> items) {
        // Null or empty input leaves the current list untouched; otherwise items are appended to
        // the existing entries and not replacing them.
        if (items == null || items.isEmpty())
            return;
        // Lock state is taken from the presenter before adding, so the rows draw with the current
        // invite state.
        listAdapter.setMeetIsLocked(isMeetLocked());
        // Notification is off during the bulk add so that the whole batch, after sorting, produces
        // one refresh instead of one per item.
        listAdapter.setNotifyOnChange(false);
        for (Participant p : items) {
            // Every item must actually be a SessionRoster, otherwise the cast throws.
            listAdapter.add((SessionRoster) p);
        }
        listAdapter.sort();
        listAdapter.setNotifyOnChange(true);
        listAdapter.notifyDataSetChanged();

    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }

        if (listAdapter != null) {
            // With notification off, the add and the sort lead to one refresh from the explicit
            // notify below.
            listAdapter.setNotifyOnChange(false);
            listAdapter.add(roster);
            listAdapter.sort();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }

        // When the waiting-room feature is on and the update says the local user is no longer
        // host, any open knock-in dialog is closed.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_pmr) && roster.isMyself() && !roster.isHost()) {
            if (knockInDialog != null && knockInDialog.isVisible()) {
                knockInDialog.dismissAllowingStateLoss();
                knockInDialog = null;
            }

        }
        if (listAdapter != null) {
            listAdapter.setNotifyOnChange(false);
            // Add the roster if it is not in the list yet
            if (listAdapter.getRosterBySSRC(roster.getSsrc()) == null) {
                listAdapter.add(roster);
                listAdapter.sort();
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        if (listAdapter != null) {
            listAdapter.remove(roster);
        }
        // A departing roster that had joined is also handed to the presenter so it is dropped from
        // the approved set.
        if (roster.getInvitedState() == SessionRoster.InviteState.JOINED && presenter != null) {
            presenter.onRemoveApproveRoster(roster);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info from an AbsListView is an AdapterContextMenuInfo, whose position selects
        // the tapped roster.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = mi.position;
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(position);

        if (roster == null) {
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        SessionRoster roster;

        // Only items in group 13 are handled here; any other group, including items added by
        // createContextMenu with a different flag, goes to the superclass.
        if (item.getGroupId() != 13)
            return super.onContextItemSelected(item);

        // Each case reads the roster at the position saved in the menu info, that is, the row the
        // menu was opened on.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                LiveMeetManager.postMeetLog("[UserAction]onMute of ParticipantFragment");
                roster = (SessionRoster) mListView.getItemAtPosition(mi.position);
                if (presenter != null) {
                    // The local user's row uses the self-mute path; any other row asks the
                    // presenter to mute that participant.
                    if (roster.isMyself()) {
                        presenter.muteMyself();
                    } else {
                        presenter.mute(roster);
                    }
                }
                return true;

            case 5:
                LiveMeetManager.postMeetLog("[UserAction]onUnmute of ParticipantFragment");
                roster = (SessionRoster) mListView.getItemAtPosition(mi.position);


                // Unmuting someone else is allowed only for a host when the host unmute feature is
                // on, or a presenter when the presenter unmute feature is on; otherwise the choice
                // is consumed with no effect.
                SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
                if (presenter != null) {
                    if (roster.isMyself()) {
                        presenter.unmuteMyself();
                    } else if ((myRoster.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost()) || (myRoster.isPresenter() && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                        presenter.unmute(roster);
                    }
                }
                return true;
            case 6:
                LiveMeetManager.postMeetLog("[UserAction]onInviteAgain of ParticipantFragment");
                roster = (SessionRoster) mListView.getItemAtPosition(mi.position);
                // When the app has registered a reinvite callback it handles the invitation,
                // getting meet id and URL plus the roster's org id and unique id in a Bundle; only
                // without a callback does the presenter resend the invite.
                if (MXUICustomizer.getReInviteToMeetCallback() != null) {
                    String meetUrl = LiveMeetManager.getInst().getMeetUrl();
                    String meetId = LiveMeetManager.getInst().getMeetId();
                    String orgId = roster.getOrgId();
                    String uniqueId = roster.getIdentifyId();
                    Bundle extraData = new Bundle();
                    extraData.putString("KEY_ORG_ID", orgId);
                    extraData.putString("KEY_UNIQUE_ID", uniqueId);

                    MXUICustomizer.getReInviteToMeetCallback().onInviteToMeet(meetId, meetUrl, extraData);
                    Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetId, meetUrl, orgId, uniqueId);
                } else {
                    if (presenter != null) {
                        presenter.reInvite(roster);
                    }
                }
                return true;
            case 7:
                LiveMeetManager.postMeetLog("[UserAction]onMakeHost of ParticipantFragment");
                roster = (SessionRoster) mListView.getItemAtPosition(mi.position);
                if (roster != null) {
                    presenter.setHostTo(roster);
                }
                return true;
            case 1:
                LiveMeetManager.postMeetLog("[UserAction]onMakePresenter of ParticipantFragment");
                roster = (SessionRoster) mListView.getItemAtPosition(mi.position);
                if (presenter != null)
                    presenter.setPresenterTo(roster);
                return true;
            case 2:
                // onMuteAllPressed writes its own log line, so none is written here.
                onMuteAllPressed(); // will post log
                return true;

            case 8:
                roster = (SessionRoster) mListView.getItemAtPosition(mi.position);
                if (presenter != null)
                    presenter.onRemoveParticipant(roster);
                return true;

            case 9:
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                // Audio join is not done here; an event with this code is posted on the meet bus
                // for another component to act on.
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(4097));
                return true;

            case 10:
                LiveMeetManager.postMeetLog("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                // Dial-in is likewise handed off as a bus event with its own code.
                MxMeetBusProvider.post(new MxMeetBusProvider.ParticipantEvent(4098));
                return true;

            case 3:
                LiveMeetManager.postMeetLog("[UserAction]onLeaveVoip of ParticipantFragment");
                if (presenter != null)
                    presenter.leaveVoip();

                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Builds the row menu in two stages: first a set of can flags from the local roster and the
     * target row decides whether any item is possible, then the items are added by role. Example:
     * an attendee opening their own row while in VoIP and unmuted gets canMuteMyself, so the
     * attendee branch adds Mute and Leave Audio. With no local roster hasNewFeatures stays false
     * and no items are added.
     */
    protected void createContextMenu(ContextMenu menu, SessionRoster roster, int flag) {
        boolean hasNewFeatures = false;
        if (roster == null) {
            return;
        }
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();

        if (roster != null && myRoster != null) {

            // Host and presenter rights come from the local roster here, while the item stage
            // below reads the roles from LiveMeetManager.
            boolean canMakeHost = myRoster.isHost();
            boolean canMakePresenter = myRoster.isPresenter();
            boolean isMyself = roster.isMyself();
            boolean canMuteMyself = myRoster != null && myRoster.isInVoipChannel() && isMyself;
            boolean canMute = false;
            boolean canMuteAll = false;
            boolean canLeaveVoip = myRoster != null && myRoster.isInVoipChannel() && isMyself;
            boolean canJoinVoip = isMyself && myRoster != null && !myRoster.isInVoipChannel();
            boolean canInviteAgain = false;
            if (canMakeHost || canMakePresenter) {
                if (canMakeHost && roster.isHost()) {
                    canMakeHost = false;
                }
                // For a host or presenter, Make Presenter is possible whenever the target is not
                // already presenter.
                canMakePresenter = !roster.isPresenter();
                if (roster.isInVoipChannel() && !roster.isVoipMuted() && !isMyself && myRoster != null && myRoster.isInVoipChannel()) {
                    canMute = true;
                } else {
                    canMute = false;
                }
                if (myRoster != null && myRoster.isInVoipChannel()) {
                    canMuteAll = true;
                }
            }
            // An offline row loses every action except Invite Again, which it keeps only when the
            // invite got no response or the user left; an offline row in any other invite state
            // gets no menu.
            if (roster != null && !roster.isRosterOnline()) {
                if (roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE || roster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                    canInviteAgain = true;
                }
                canJoinVoip = false;
                canMakeHost = false;
                canMakePresenter = false;
                canMute = false;
                canMuteAll = false;
                canLeaveVoip = false;
            }

            hasNewFeatures = canMakeHost || canMakePresenter || canMute || canMuteMyself || canLeaveVoip || canMuteAll || canJoinVoip || canInviteAgain;

        }
        if (hasNewFeatures) {
            SessionRoster.InviteState state = roster.getInvitedState();
            if (!roster.isRosterOnline() && (state == SessionRoster.InviteState.NO_RESPONSE || state == SessionRoster.InviteState.LEFT)) {
                // Invite Again also needs invitations to be enabled in the session config, or no
                // config at all.
                if (mMeetSessionConfig == null || mMeetSessionConfig.isInviteParticipantEnabled()) {
                    menu.add(flag, 6, 0, R.string.Invite_again);
                }
            }

            boolean isHost = LiveMeetManager.getInst().isHost();
            boolean isPresenter = LiveMeetManager.getInst().isPresenter();
            boolean hasOthersInCall = false;
            // Host and presenter menus only list items for online rows.
            if (isHost || isPresenter) {
                if (listAdapter != null) {
                    // Mute All needs at least one joined roster in VoIP or telephony; the scan
                    // counts the local user too and stops at the first match.
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        SessionRoster rosterInList = listAdapter.getItem(i);
                        if (rosterInList.getInvitedState() == SessionRoster.InviteState.JOINED) {
                            if (rosterInList.isInTelephonyChannel() || rosterInList.isInVoipChannel()) {
                                hasOthersInCall = true;
                                break;
                            }
                        }

                    }
                }
                if (roster.isRosterOnline()) {
                    if (isHost && !roster.isHost() && Flaggr.getInstance().isEnabled(R.bool.enable_make_host)) {
                        menu.add(flag, 7, 0, R.string.make_host);
                    }

                    if (!roster.isPresenter()) {
                        menu.add(flag, 1, 0, R.string.Make_Presenter);
                    }
                    // Remove is offered only to the host of a personal room.
                    if (isHost && LiveMeetManager.getInst().getBinderObject().isPersonalRoom()) {
                        menu.add(flag, 8, 0, R.string.Remove);
                    }


                    // Mute is offered for any row in VoIP that is not already muted, including the
                    // local user's own row.
                    if (roster.isInVoipChannel()) {
                        if (!roster.isVoipMuted()) {
                            menu.add(flag, 0, 0, R.string.Mute);
                        }
                    }

                    if (LiveMeetManager.getInst().getMyRoster() != null && hasOthersInCall) {
                        menu.add(flag, 2, 0, R.string.Mute_All);
                    }

                    // On their own row the host or presenter gets Unmute and Leave Audio while in
                    // VoIP, or, when in neither VoIP nor telephony, the join options that the
                    // feature config allows.
                    if (roster.isMyself()) {
                        if (roster.isInVoipChannel()) {
                            if (roster.isVoipMuted()) {
                                menu.add(flag, 5, 0, R.string.Unmute);
                            }
                            menu.add(flag, 3, 0, R.string.Leave_Audio);
                        } else if (!roster.isInTelephonyChannel()) {
                            if (MXUIFeatureConfig.hasVOIP()) {
                                menu.add(flag, 9, 0, R.string.Call_using_Internet_Audio);
                            }
                            if (MXUIFeatureConfig.hasTelephony()) {
                                menu.add(flag, 10, 0, R.string.Dial_in);
                            }
                        }
                    } else {
                        // On other rows Unmute appears only for a muted participant and only when
                        // the role's unmute feature is on, matching the check in
                        // onContextItemSelected.
                        if (isHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost() || isPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter()) {
                            if (roster.isVoipMuted()) {
                                menu.add(flag, 5, 0, R.string.Unmute);
                            }
                        }
                    }
                }
            } else {
                // Attendees only get items on their own row; Unmute there also needs the attendee
                // unmute feature.
                if (roster.isMyself()) {
                    if (roster.isInVoipChannel()) {
                        if (roster.isVoipMuted()) {
                            if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                                menu.add(flag, 5, 0, R.string.Unmute);
                            }
                        } else {
                            menu.add(flag, 0, 0, R.string.Mute);
                        }
                        menu.add(flag, 3, 0, R.string.Leave_Audio);
                    } else if (!roster.isInTelephonyChannel()) {
                        if (MXUIFeatureConfig.hasVOIP()) {
                            menu.add(flag, 9, 0, R.string.Call_using_Internet_Audio);
                        }
                        if (MXUIFeatureConfig.hasTelephony()) {
                            menu.add(flag, 10, 0, R.string.Dial_in);
                        }
                    }
                }
            }
        }
    }

    protected void inviteButtonPressed() {
        String meetUrl = LiveMeetManager.getInst().getMeetUrl();
        String meetId = LiveMeetManager.getInst().getMeetId();

        // An invite listener registered on the session controller takes over the invite flow
        // entirely; otherwise an invite request is broadcast locally with invite type 5.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
        if (meetSessionController != null && meetSessionController.getInviteMemberActionListener() != null) {
            meetSessionController.getInviteMemberActionListener().onAction(null, null);
            return;
        }
        Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
        intent.putExtra("invite_type", 5);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    private void onMuteAllPressed() {
        LiveMeetManager.postMeetLog("[UserAction]onMuteAllButtonPressed of ParticipantFragment");
        if (presenter != null)
            presenter.muteAll();

    }

    /**
     * True only for a host or presenter who is in VoIP or telephony; a missing local roster yields
     * false.
     */
    protected boolean canMuteAll() {
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster == null)
            return false;

        boolean canControl = myRoster.isHost() || myRoster.isPresenter();
        return canControl && (myRoster.isInVoipChannel() || myRoster.isInTelephonyChannel());
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left bar button closes the adaptive UI that hosts this fragment, and the right image
        // button starts the invite flow.
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (R.id.btn_right_image == id) {
            inviteButtonPressed();

        } else if (R.id.btn_mute_all == id) {
            onMuteAllPressed();
        } else if (R.id.btn_reclaim_host == id) {
            LiveMeetManager.postMeetLog("[UserAction]onReclaimHostPressed of ParticipantFragment");
            if (presenter != null)
                presenter.reclaimHost();
        }
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean sticky) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.Participants);
                bar.showLeftButtonAsNormal(R.string.Cancel);
                bar.showRightButtonAsImage(R.drawable.add_contact_button);
                // The invite button is hidden when inviting is off for everyone, or when the local
                // user is an attendee and attendee invites are off.
                if (!MXUIFeatureConfig.hasInviteParticipant()) {
                    bar.hideRightButton();
                }
                boolean isAttendee = LiveMeetManager.getInst().isAttendee();
                if (!MXUIFeatureConfig.hasInviteForAttendee() && isAttendee) {
                    bar.hideRightButton();
                }
            }
        };
    }


    @Override
    public void onPresenterChanged() {
        if (listAdapter != null) {
            // The list is re-sorted and refreshed once so rows follow the new presenter.
            listAdapter.setNotifyOnChange(false);
            listAdapter.sort();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateFooterView(boolean visible) {

    }

    @Override
    public void showAlert(int strId) {
        MXAlertDialog.showAlert(getContext(), getString(strId), null);
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> list) {
        // The quality list itself is not stored; the adapter is only asked to redraw its rows.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToastMessage(int index) {
        Toast.makeText(getContext(), index, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both overloads only forward to the presenter and do nothing once it is released.
     */
    protected void isSameUserWithHost(SessionRoster roster) {
        if (presenter != null) {
            presenter.sameUserWithHost(roster);
        }
    }

    protected void isSameUserWithHost() {
        if (presenter != null) {
            presenter.sameUserWithHost();
        }
    }

    /**
     * Waiting-room rosters in arrival order; the knock-in dialog names the first entries and its
     * approve and deny buttons act on the first one.
     */
    private List<SessionRoster> roomUsers = new ArrayList<>();
    private KnockInMeetDlg knockInDialog;

    @Override
    public void onRoomUsersCreated(List<SessionRoster> rosters) {
        // Incoming rosters are appended without a status filter or duplicate check, and the dialog
        // is shown even while a deny-all is in progress.
        roomUsers.addAll(rosters);
        if (roomUsers.size() > 0) {
            Log.i(TAG, "onRoomUsersUpdate==" + roomUsers);
            showKnockInDialog(roomUsers);
        }
    }

    @Override
    public void onRoomUsersUpdate(List<SessionRoster> rosters) {
        // Entries are matched by id; a matched entry leaves the list once its new status is
        // anything but pending, while rosters not already in the list are never added here.
        // Example: with A and B waiting, an update saying A is approved leaves only B.
        for (SessionRoster rosterTemp : rosters) {
            Iterator<SessionRoster> iterator = roomUsers.iterator();
            while (iterator.hasNext()) {
                SessionRoster room = iterator.next();
                if (room.getId().equals(rosterTemp.getId())) {
                    if (rosterTemp.getWaitingStatus() != Constants.WaitingStatus.pending) { //not pending ,deleted from list.
                        iterator.remove();
                    }
                }
            }
        }
        Log.i(TAG, "onRoomUsersUpdate==" + roomUsers);
        // While a deny-all is running the dialog is closed instead of refreshed, even if users
        // remain.
        if (roomUsers.size() > 0 && !denyingAll) {
            showKnockInDialog(roomUsers);
        } else {
            dismissKnockInDialog();
        }
    }

    @Override
    public void onRoomUsersDeleted(List<SessionRoster> rosters) {
        // Every entry whose id matches a deleted roster is removed, whatever its status.
        for (SessionRoster rosterTemp : rosters) {
            Iterator<SessionRoster> iterator = roomUsers.iterator();
            while (iterator.hasNext()) {
                SessionRoster room = iterator.next();
                if (room.getId().equals(rosterTemp.getId())) {
                    iterator.remove();
                }
            }
        }
        Log.i(TAG, "onRoomUsersDeleted==" + roomUsers);

        if (roomUsers.size() > 0 && !denyingAll) {
            showKnockInDialog(roomUsers);
        } else {
            dismissKnockInDialog();
        }

    }

    @Override
    public void setRoomUsers(List<SessionRoster> rosters) {
        for (SessionRoster roster : rosters) {
            // Only pending rosters are kept, and they are appended to any entries already in the
            // list.
            if (roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                roomUsers.add(roster);
            }
        }
        if (roomUsers != null && roomUsers.size() > 0) {
            showKnockInDialog(roomUsers);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Callers pass roomUsers itself, so the click listener reads the live list when a button is
     * pressed, not a copy taken when the dialog was built.
     */
    private void showKnockInDialog(final List<SessionRoster> roster) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissKnockInDialog();
                // The dialog closes first; deny or approve then applies to the first waiting user
                // only, and the bottom area opens the full participant list.
                if (v.getId() == R.id.btn_deny) {
                    if (presenter != null && roster.size() > 0) {
                        presenter.onDenied(roster.get(0));
                    }
                } else if (v.getId() == R.id.btn_approve) {
                    if (presenter != null && roster.size() > 0) {
                        presenter.onApproved(roster.get(0));
                    }
                } else if (v.getId() == R.id.bottom) {
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ParticipantListFragment.class.getName(), null);
                }
            }
        };

        KnockInMeetDlg.OnCancelListener cancelListener = new KnockInMeetDlg.OnCancelListener() {
            @Override
            public void onCancel() {
                dismissKnockInDialog();
            }
        };

        // An empty list closes the dialog instead of showing one.
        if (roster == null || roster.size() <= 0) {
            dismissKnockInDialog();
            return;
        }
        // Three or more users show the first name plus a count of the rest, without an approve
        // button; for example, four waiting users show the first name and 3.
        if (roster.size() > 2) {
            if (knockInDialog != null) {
                knockInDialog.setMsg(roster.get(0).getName(), roster.size() - 1);
            } else {
                knockInDialog = new KnockInMeetDlg.Builder().count(roster.size() - 1).message(roster.get(0).getName()).showApprove(false).build(listener, cancelListener);
            }
        } else if (roster.size() == 2) {
            // When a dialog already exists only its text changes; the listeners from when it was
            // built stay in place.
            if (knockInDialog != null) {
                knockInDialog.setMsg(roster.get(0).getName(), roster.get(1).getName());
            } else {
                knockInDialog = new KnockInMeetDlg.Builder().message(roster.get(0).getName()).message2(roster.get(1).getName()).showApprove(false).build(listener, cancelListener);
            }
        } else {
            if (knockInDialog != null) {
                knockInDialog.setMsg(roster.get(0).getName());
            } else {
                knockInDialog = new KnockInMeetDlg.Builder().message(roster.get(0).getName()).showApprove(true).build(listener, cancelListener);
            }
        }
        // The dialog is shown only if it is not already showing or being added or removed, so
        // repeated updates just change its text.
        if (knockInDialog != null && !knockInDialog.isVisible() && !knockInDialog.isAdded() && !knockInDialog.isRemoving()) {
            try {
                FragmentManager manager = getChildFragmentManager();
                // Any other dialog still registered under the same tag is dismissed first so only
                // one knock-in dialog is attached.
                DialogFragment dlg = (DialogFragment) manager.findFragmentByTag("konckinMeetDlg");
                if (dlg != null) {
                    dlg.dismissAllowingStateLoss();
                }
                knockInDialog.show(manager, "konckinMeetDlg");
            } catch (Exception e) {
                Log.e(TAG, "show dialog error");
            }

        }
    }

    private boolean denyingAll = false;

    /**
     * Denies every waiting user through the presenter and sets denyingAll, so the removal updates
     * that follow close the dialog instead of showing it again.
     */
    public void denyAllRoomUsers() {
        if (roomUsers != null) {
            denyingAll = true;
            for (SessionRoster roster : roomUsers) {
                if (presenter != null) {
                    presenter.onDenied(roster);
                }
            }
        }
    }

    public boolean isMeetLocked() {
        // Reports unlocked once the presenter has been released.
        return presenter != null && presenter.isMeetLocked();
    }

    @Override
    public void canInviteMember(boolean isLocked) {
        if (listAdapter != null) {
            // The adapter gets the new lock state and redraws, so rows match whether members can
            // be invited.
            listAdapter.setMeetIsLocked(isLocked);
            listAdapter.notifyDataSetChanged();
        }
    }

    private void dismissKnockInDialog() {
        try {
            // Dropping the reference makes the next showKnockInDialog build a new dialog;
            // dismissAllowingStateLoss lets this run after state is saved, and any exception is
            // only printed.
            if (knockInDialog != null) {
                knockInDialog.dismissAllowingStateLoss();
                knockInDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
