package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

public interface SignDocListPresenter extends MvpPresenter<SignDocListView, UserBinderVO> {

    BinderObject getBinderObject();

    void declineSign(SignatureFile file, String reason);

    void startSign(SignatureFile file);

    void continuePrepareDoc(SignatureFile file);

    void discardFile(SignatureFile file);
}
