package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface FileInfoContract {

    interface View extends MvpView {
        void showFileInfo(BinderFile file);
    }

    interface Presenter extends MvpPresenter<View, BinderFile> {
    }
}
