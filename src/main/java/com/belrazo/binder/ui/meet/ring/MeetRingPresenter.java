package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface MeetRingPresenter extends MvpPresenter<MeetRingView, UserBinder> {
    void checkJoin(String sessionKey);

    void dismiss();
}
