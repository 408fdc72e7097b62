package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface SignDocListView extends MvpView {

    void showFileWasDeletedError();

    void showGenericError();

    void navToSign(BinderObject binderObject, SignatureFile signatureFile);

    void navToContinuePrepSign(BinderObject binderObject, SignatureFile signatureFile);

    void setListItems(List<SignatureFile> listItems);

    void close();
}
