package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpView;

public interface WaitingRoomView extends MvpView {
    void joinMeetSuccess();

    void showJoinError();

    void showJoinError(int code, String message);

    void showJoinErrorLimit();

    void leaveMeetingRoom();

    void waitingJoinTimeOut();

    void autoJoinMeet();

    void joinMeetRoom(String sessionCode, BinderObject binder);

    void joinMeet(String sessionCode);

    void enterWaitingRoom(BinderObject binderObject, String sessionCode);

    void showNotAvailable();
}
