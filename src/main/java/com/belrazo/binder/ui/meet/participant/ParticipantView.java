package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

public interface ParticipantView extends MvpView {
    void setListItems(List<Participant> items);

    void onUserRosterEnter(SessionRoster roster);

    void onUserRosterUpdated(SessionRoster roster);

    void onUserRosterLeft(SessionRoster roster);

    void onPresenterChanged();

    void updateFooterView(boolean visible);

    void showAlert(int strId);

    void showInviteSuccess();

    void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> list);

    void showToastMessage(int index);

    void onRoomUsersCreated(List<SessionRoster> rosters);

    void onRoomUsersUpdate(List<SessionRoster> rosters);

    void onRoomUsersDeleted(List<SessionRoster> rosters);

    void setRoomUsers(List<SessionRoster> rosters);

    void canInviteMember(boolean can);
}
