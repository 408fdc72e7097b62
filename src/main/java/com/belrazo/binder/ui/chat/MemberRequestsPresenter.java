package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import java.util.List;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

public interface MemberRequestsPresenter extends MvpPresenter<MemberRequestsView, UserBinderVO> {

    BinderObject getBinder();

    void denyInviteRequest(BinderFeed feed);

    void approveInviteRequest(BinderFeed feed);

    void denyAllRequests(List<BinderFeed> feedList);

    void approveAllRequests(List<BinderFeed> feedList);
}
