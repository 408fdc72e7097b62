package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.ui.base.MvpView;

public interface SignStatusView extends MvpView {

    void showFileWasDeletedError();
}
