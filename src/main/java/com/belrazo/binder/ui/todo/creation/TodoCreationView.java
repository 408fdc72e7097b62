package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface TodoCreationView extends MvpView {

    void reloadBinderMembers(List<BinderMember> memberList);

    void reloadBots(List<Bot> bots);

    void updateViews();

    void updateViewsAfterRoleChange();
}
