package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.EntityVO;
import java.util.ArrayList;

public interface BinderView extends MvpView {

    void setTitle(String title);

    void initView();

    void showBinderSetting(boolean supported);

    void updateCallButton(boolean supported);

    void updateMembersCount(int members);

    void fetchFeedBySequece(String type, long sequence);

    void updateViews();

    void onBinderDeleted();

    void showAudioCallProgress();

    void setBinderCover(String cover);

    void onBinderClosed();

    void setViewPagerScrollEnable(boolean enable);

    void showUploadFileErrorDialog(int errorCode, String error);

    void onBinderFileCreatedSuccess(BinderFile file);

    void showLargerFileUploadAlert();

    void dismissLargerFileAlertDialog();

    void navigateToMeet(ArrayList<EntityVO> todoParcels);

    void navigateToMeet(String meetSession);

    void navigateToAudioCall(BinderMember binderMember);

    void showCallFailedAlert();

    void showStartMeetProgress();

    void openFlowDetail(BinderFlow binderFlow);

    void scrollToFeed(String id);

    void scrollToFeed(BinderFeed binderFeed);

    void showDetailFlow(BinderFlow flow);

    void showTodoDetail(AbsTodo todo);

    void showBinderPage(BinderPage page);

    void notifyOwnerCapUpdated(boolean enabled);

    void openTargetBinderAfterCopied(UserBinder targetBinder);

    void showReplaceFileView(String name, String actionId);

    void requestPermission(String[] permissions, int requestCode);

    void addTeamMembers(BinderObject binderObject);

    void onInviteSentSuccess();

    void onInviteSentFailed(int errorCode, String errorIndication);

    void showPendingInviteTip();

    void onBinderFileCreatedFailed(int errorCode, String errorIndication);

    void switchToChatTab();

    void switchToTodo(BinderTodo todo);

    void openTodoActivities(BinderTodo todo);

    void openTodo(AbsTodo todo, boolean isBinderTodo);

    void onBinderLoaded();
}
