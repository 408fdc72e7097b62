/*
 * Backs the meeting participant screen by reading participants from the LiveMeetManager singleton,
 * relaying Otto bus events about rosters, self state and audio quality to the attached
 * ParticipantView, and turning view actions such as mute, unmute, host or presenter change,
 * re-invite and waiting-room approval or denial into manager or interactor calls. Most results
 * arrive in asynchronous callbacks, and each one null-checks the view because onViewDestroy may
 * clear it first. initialize must run before any events are delivered, and cleanup undoes it and
 * releases the interactor that subscribeRoomUsers creates. host and myself are captured in
 * onViewCreate and later read by sameUserWithHost, while approvedRosters gathers approved
 * waiting-room users so onRemoveApproveRoster can deny them.
 */
package com.belrazo.binder.ui.meet.participant;

import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ParticipantPresenterImpl implements ParticipantPresenter {
    private static final String TAG = "ParticipantPresenterImpl";
    /**
     * Set in onViewCreate and cleared in onViewDestroy, so callbacks that finish after the screen
     * is gone find null and skip their UI work.
     */
    private ParticipantView view;
    /**
     * Stays null until subscribeRoomUsers runs and again after cleanup; onDenied and onApproved
     * send nothing while it is null.
     */
    private BinderInteractorImpl roomUserInteractor;
    /**
     * Snapshot taken in onViewCreate; roster events do not refresh it.
     */
    private SessionRoster myself = null;
    private SessionRoster host = null;
    /**
     * Filled in onRoomUsersUpdated without a duplicate check, so one user can appear several times
     * if repeated updates report them approved.
     */
    private List<SessionRoster> approvedRosters = new ArrayList<>();

    public ParticipantPresenterImpl() {
    }

    @Override
    public void initialize(Void aVoid) {
        // Without this registration none of the @Subscribe handlers below receive events.
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
        // subscribeRoomUsers may never have run, so there may be no interactor to release.
        if (roomUserInteractor != null) {
            roomUserInteractor.cleanup();
            roomUserInteractor = null;
        }
    }

    @Override
    public void onViewCreate(ParticipantView view) {
        this.view = view;
        // The view receives the list before the scan below, so the list is shown even when no host
        // or own roster is found.
        final List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        this.view.setListItems(participants);

        for(Participant participant:participants) {
            // Every participant is cast to SessionRoster; any other Participant type would throw
            // ClassCastException.
            SessionRoster roster = (SessionRoster) participant;
            // If several entries match, the last one in list order is kept; if none match, host or
            // myself keeps its earlier value, which starts as null.
            if (roster.isHost()) {
                host = roster;
            }
            if (participant.isMyself()) {
                myself = roster;
            }
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        // Events with ids not listed here are ignored, and each forward is skipped when no view is
        // attached.
        switch (event.getId()) {
            case 1025:
                if (view != null)
                    view.onUserRosterEnter(event.roster);
                break;
            case 1027:
                if (view != null)
                    view.onUserRosterLeft(event.roster);
                break;
            case 1026:
                if (view != null)
                    view.onUserRosterUpdated(event.roster);
                break;
            // Both ids lead to the same presenter refresh.
            case 1034:
            case 1028:
                if (view != null)
                    view.onPresenterChanged();
                break;
        }
    }
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case 267:
                if (view != null) {
                    // param1 is cast to Boolean, so any other type in that field throws
                    // ClassCastException.
                    view.canInviteMember((Boolean) event.param1);
                }
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        switch (event.getId()) {
            case 1797:
                if (view != null) {
                    // The event tag is passed on as a raw List without element type checks.
                    view.notifyAudioQualityUpdated((List) event.getTag());
                }
                break;
        }
    }

    @Override
    public void mute(SessionRoster roster) {
        // When no meeting is in progress the call does nothing, and no progress is shown.
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            // mutePeers takes a list, so the single roster is wrapped.
            List<Participant> participants = new ArrayList<>();
            participants.add(roster);
            if (view != null) {
                view.showProgress();
            }

            // For the local user with no voice provider there is nothing to mute, so the progress
            // just shown is hidden at once.
            if (roster.isMyself() && LiveMeetManager.getInst().getVoipProvider() == null) {
                if (view != null) {
                    view.hideProgress();
                }
            } else if (roster.isMyself()) {
                LiveMeetManager.getInst().getVoipProvider().muteSelf(new ApiCallback() {
                    @Override
                    public void onCompleted(Object voip) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
            } else {
                // Only this peer path shows an alert on failure; a failed self-mute just hides the
                // progress.
                LiveMeetManager.getInst().mutePeers(participants, new ApiCallback() {
                    @Override
                    public void onCompleted(Object voips) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (view != null) {
                            view.hideProgress();
                            view.showAlert(R.string.Audio_connection_failed_Please_try_again);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void muteMyself() {
        Log.i(TAG, "muteMyself()");
        // Runs without a callback and shows no progress, so the view learns nothing of the outcome
        // here.
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        }
    }

    @Override
    public void unmuteMyself() {
        if (view != null) {
            view.showProgress();
        }
        // The provider is cast to AudioProviderImpl; a provider of any other type throws
        // ClassCastException.
        AudioProviderImpl audioProvider = (AudioProviderImpl) LiveMeetManager.getInst().getVoipProvider();
        if (audioProvider != null) {
            audioProvider.unmuteSelf(new ApiCallback() {
                @Override
                public void onCompleted(Object voip) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else if (view != null) {
            // With no provider the progress shown above is hidden right away.
            view.hideProgress();
        }
    }

    @Override
    public void unmute(SessionRoster roster) {
        // Unlike mute, the local user gets no special path; every roster goes through unmutePeers,
        // and a failure only hides progress.
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            List<Participant> participants = new ArrayList<>();
            participants.add(roster);
            if (view != null) {
                view.showProgress();
            }
            LiveMeetManager.getInst().unmutePeers(participants, new ApiCallback() {
                @Override
                public void onCompleted(Object voips) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void setHostTo(SessionRoster roster) {
        // Delegates directly, with no progress shown and no result passed to the view.
        LiveMeetManager.getInst().setHostTo(roster);
    }

    @Override
    public void setPresenterTo(SessionRoster roster) {
        LiveMeetManager.getInst().setPresenterTo(roster);
    }

    @Override
    public void reInvite(SessionRoster roster) {
        // A null roster is logged and dropped before any invite is built.
        if (roster == null) {
            Log.w(TAG, "reInvite(), <roster> cannot be null!");
            return;
        }

        String email = roster.getEmail();
        String uid = roster.getParticipantId();
        String accountId = roster.getIdentifyId();
        List<String> emails = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> saml = new ArrayList<>();

        // A non-team roster contributes one identifier, chosen in order: email, then identify id
        // (sent in the saml list), then participant id. For example, an empty email and an
        // identify id "x" give saml = [x] and leave the other lists empty.
        if (!roster.isTeamRoster()) {
            if (!StringUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!StringUtils.isEmpty(accountId)){
                saml.add(accountId);
            } else if (!StringUtils.isEmpty(uid)) {
                uids.add(uid);
            }
        } else {
            UserTeam team = roster.getTeam();
            // For a team roster only the team id is used, and the member's email and ids are
            // ignored.
            if (team != null && !StringUtils.isEmpty(team.getTeamId())) {
                teamIds.add(team.getTeamId());
            }
        }

        // If no identifier was found, for example a team roster whose team is null, no invite
        // request is sent.
        if (emails.size() <= 0 && uids.size() <= 0 && teamIds.size() <= 0 && saml.size() <= 0) {
            Log.w(TAG, "reInvite(), invalid parameters!");
            return;
        }

        // Arguments go in the order emails, uids, saml, teamIds; the two null arguments are left
        // unset.
        LiveMeetManager.getInst().invite(emails, uids, saml, teamIds, null, null, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.showInviteSuccess();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                // A failed invite is only logged; the view is not told.
                Log.e(TAG, "invite(), errorCode={}, message={}", error.getErrorCode(),
                        error.getErrorMessage());
            }
        });
    }

    @Override
    public void reclaimHost() {
        // Neither outcome changes the view.
        LiveMeetManager.getInst().reclaimHost(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {

            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                }
            }
        });
    }

    @Override
    public void muteAll() {
        // Muting all needs the local roster, so the call stops early when it is unknown.
        if (LiveMeetManager.getInst().getMyRoster() == null)
            return;
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            // Success shows a toast and failure shows an alert; neither path touches the progress
            // indicator.
            LiveMeetManager.getInst().muteAll(new ApiCallback() {
                @Override
                public void onCompleted(Object result) {
                    if (view != null) {
                        view.showToastMessage(R.string.Muted_Successfully);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.showAlert(R.string.Failed_to_Mute);
                    }
                }
            });
        }
    }

    @Override
    public void leaveVoip() {
        if (view != null) {
            view.showProgress();
        }
        // Progress is hidden on both outcomes, so the spinner never stays up after a reply.
        LiveMeetManager.getInst().leaveAudio(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void sameUserWithHost() {
        // Uses the host captured in onViewCreate; if none was found the overload returns without
        // updating the footer.
        sameUserWithHost(host);
    }

    @Override
    public void sameUserWithHost(SessionRoster roster) {
        // Both rosters are needed; without them the footer is left as it is.
        if (roster == null || myself == null) return;
        // When the host entry is this device's own roster the answer is known locally, so the
        // footer is set to false with no request.
        if (roster.isMyself()) {
            if (view != null) {
                view.updateFooterView(false);
            }
            return;
        }

        // The manager decides whether the two rosters are the same user: completion shows the
        // footer and failure hides it.
        LiveMeetManager.getInst().IsSameUser(roster, myself, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void avoid) {
                if (view != null) {
                    view.updateFooterView(true);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                    view.updateFooterView(false);
                }
            }
        });
    }

    @Override
    public void subscribeRoomUsers() {
        // Each call builds a new interactor and overwrites the field, so cleanup releases only the
        // latest one.
        roomUserInteractor = new BinderInteractorImpl(LiveMeetManager.getInst().getBinderObject());
        roomUserInteractor.setOnRoomUserCallback(new BinderInteractor.OnRoomUserCallback() {
            @Override
            public void onRoomUsersCreated(List<SessionRoster> roomUsers) {
                if (view != null) {
                    List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
                    // An explicit iterator is used so matching users can be removed during the
                    // loop without ConcurrentModificationException.
                    Iterator<SessionRoster> ito = roomUsers.iterator();
                    // With no current participants, every room user is passed through unchanged.
                    if (participants != null && participants.size() > 0) {
                        while (ito.hasNext()) {
                            SessionRoster roster = ito.next();
                            if (!StringUtils.isEmpty(roster.getUserId())) {
                                for (Participant participant:participants) {
                                    // A room user whose user id matches a participant already in
                                    // JOINED state is removed and approved automatically. For
                                    // example, room users [A, B] with A joined leave [B] for the
                                    // view and call onApproved(A).
                                    if (roster.getUserId().equals(((SessionRoster)participant).getUserId())
                                    && ((SessionRoster) participant).getInvitedState() == SessionRoster.InviteState.JOINED) {
                                        ito.remove();
                                        onApproved(roster);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The view is called only when some room users remain after filtering.
                    if (roomUsers.size() > 0) {
                        view.onRoomUsersCreated(roomUsers);
                    }
                }
            }

            @Override
            public void onRoomUsersUpdated(List<SessionRoster> roomUsers) {
                if (roomUsers != null && roomUsers.size() > 0) {
                    for (SessionRoster roomUser : roomUsers) {
                        // Only approved users are collected for later denial, but the full list,
                        // approved entries included, still goes to the view.
                        if (roomUser.getWaitingStatus() == Constants.WaitingStatus.approved) {
                            approvedRosters.add(roomUser);
                        }
                    }
                }
                if (view != null) {
                    view.onRoomUsersUpdate(roomUsers);
                }
            }

            @Override
            public void onRoomUsersDeleted(List<SessionRoster> roomUsers) {
                if (view != null) {
                    view.onRoomUsersDeleted(roomUsers);
                }
            }
        });

        // The first result fills the view through setRoomUsers, while later changes arrive through
        // the callbacks set above; errors are only logged.
        roomUserInteractor.subscribeRoomUsers(new Interactor.Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> roomUsers) {
                if (view != null && roomUsers != null) {
                    view.setRoomUsers(roomUsers);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError subscribeMeetRoom with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void onDenied(SessionRoster roster) {
        if (roomUserInteractor != null) {
            // The result of the denial is ignored on both outcomes.
            roomUserInteractor.setRoomUserStatus(roster, Constants.WaitingStatus.denied,
                    new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object result) {}

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
        }
    }

    @Override
    public void onApproved(SessionRoster roster) {
        if (view != null) {
            // Progress is shown before the interactor check and hidden from either callback
            // outcome.
            view.showProgress();
        }
        if (roomUserInteractor != null) {
            roomUserInteractor.setRoomUserStatus(roster, Constants.WaitingStatus.approved,
                    new Interactor.Callback() {
                        @Override
                        public void onError(int errorCode, String message) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onCompleted(Object result) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    @Override
    public void onRemoveParticipant(SessionRoster roster) {
        // The outcome of removing the user is only logged, and the view is not updated.
        LiveMeetManager.getInst().expelUser(roster, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "invonRemoveParticipantite(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(Object result) {
                Log.i(TAG, "onRemoveParticipant sucess");
            }
        });
    }

    @Override
    public void onRemoveApproveRoster(SessionRoster roster) {
        // TextUtils.equals treats two null user ids as equal. Every matching entry is denied and
        // removed: with [A, B, A] and roster A, onDenied runs twice and [B] remains.
        if (roster != null && approvedRosters.size() > 0) {
            Iterator<SessionRoster> ito = approvedRosters.iterator();
            while (ito.hasNext()) {
                SessionRoster item = ito.next();
                if (TextUtils.equals(roster.getUserId(), item.getUserId())) {
                    onDenied(item);
                    ito.remove();
                }
            }
        }
    }

    @Override
    public boolean isMeetLocked() {
        // Reads the lock state from the manager on each call; nothing is cached here.
        return LiveMeetManager.getInst().isMeetLocked();
    }
}
