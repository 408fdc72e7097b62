package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface FlowDetailsView extends MvpView {

    void notifyItemsAdded(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void notifyItemsDeleted(List<BinderFeed> feeds);

    void notifyBaseObjectUpdate();

    void updateHeaderView();

    void notifyBaseObjectDelete();

    void updateViewsAfterRoleChange(boolean canWrite);

    void showBinderDeletedAlert();

    void reloadBinderMembers(List<BinderMember> memberList);

    void reloadBots(List<Bot> botList);

    void notifyChecklistUpdate();

    void showUploadFileErrorDialog(int errorCode, String errorMsg);

    void showLargerFileUploadAlert();

    void dismissLargerFileAlertDialog();

    void onWhiteboardCreatedSuccess(BinderFile binderFile);

    void setListData(List<BinderFeed> datas);

    void onFlowDataReady(BinderFlow flow);

    void onClose();

    void navigateToBotAutoLink(String url);

    void updateOwnerCapTags();
}
