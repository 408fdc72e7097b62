package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface ParticipantPresenter extends MvpPresenter<ParticipantView, Void> {
    void mute(SessionRoster roster);

    void unmute(SessionRoster roster);

    void muteMyself();

    void unmuteMyself();

    void muteAll();

    void leaveVoip();

    void setHostTo(SessionRoster roster);

    void setPresenterTo(SessionRoster roster);

    void reInvite(SessionRoster roster);

    void reclaimHost();

    void sameUserWithHost();

    void sameUserWithHost(SessionRoster roster);

    void subscribeRoomUsers();

    void onDenied(SessionRoster roster);

    void onApproved(SessionRoster roster);

    void onRemoveParticipant(SessionRoster roster);

    void onRemoveApproveRoster(SessionRoster roster);

    boolean isMeetLocked();
}
