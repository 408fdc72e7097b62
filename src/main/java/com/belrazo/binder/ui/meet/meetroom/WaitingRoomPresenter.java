package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface WaitingRoomPresenter extends MvpPresenter<WaitingRoomView, BinderObject> {
    void checkJoin(String name);

    void checkHostExist(String name);

    void createRoomUser(String name, BinderObject binderObject, String id);

    void joinMeet(String name, String id);

    void autoJoinMeet(String id);

    void joinAudio();

    void subscribeRoomUsers(BinderObject binderObject);

    void leaveMeetRoom();
}
