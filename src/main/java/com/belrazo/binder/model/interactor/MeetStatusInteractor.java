package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.SessionRoster;

public interface MeetStatusInteractor extends Interactor {

    void init(UserBinder binder, MeetStatusInteractor.OnMeetStatusCallback callback);

    void subscribe();

    void unsubscribe();

    void cleanup();

    interface OnMeetStatusCallback {
        void onUserRosterEnter(SessionRoster roster);

        void onUserRosterLeft(SessionRoster roster);

        void onUserNotJoin();

        void onMeetEnded();

        void onUserDeclined();
    }
}
