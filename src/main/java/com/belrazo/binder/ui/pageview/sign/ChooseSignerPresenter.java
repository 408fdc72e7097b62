package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface ChooseSignerPresenter extends MvpPresenter<ChooseSignerView, BinderObject> {

    void setSignatureFile(SignatureFile file);

    void postEmail(String email);

    void postData(UserObject user);

    BinderMemberPrivileges getBinderMemberPrivileges();
}
