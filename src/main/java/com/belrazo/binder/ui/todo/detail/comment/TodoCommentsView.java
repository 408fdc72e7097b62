package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface TodoCommentsView extends MvpView {

    void setMentionedMemberList(List<BinderMember> memberList);

    void showActivities(List<BinderFeed> todoSummaries);
}
