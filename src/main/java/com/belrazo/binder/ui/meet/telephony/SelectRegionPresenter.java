package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface SelectRegionPresenter extends MvpPresenter<SelectRegionView, Void> {
}
