package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpView;

public interface MeetRingView extends MvpView {
    void dismiss();

    void stopRing();

    void onMeetEnded();

    void navigateToMeet();

    void enterWaitingRoom(BinderObject eventObject, String sessionName);

    void showNotAvailable(BinderObject eventObject);
}
