package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface ChooseSignerView extends MvpView {

    void showUsers(List<UserObject> users);
}
