package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

import java.util.List;

public interface SelectRegionView extends MvpView {
    void setListItems(List<MxSession.PhoneNumberInfo> infoList);
}
