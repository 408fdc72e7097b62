package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface MeetFloatingPresenter extends MvpPresenter<MeetFloatingView, Void> {
}
