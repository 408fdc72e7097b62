package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface SignatureEditPresenter extends MvpPresenter<SignatureEditView, Boolean> {

    void saveSignature(String path);

    void saveInitials(String path);

    void deleteSignature(Interactor.Callback<Void> callback);

    void deleteInitials(Interactor.Callback<Void> callback);
}
