package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import java.util.List;

public interface TodoDetailsView extends FlowDetailsView {

    void onBinderDataReady(BinderTodo binderTodo);

    void setListData(List<BinderFeed> datas);

    void updateUI();

    void updateHeaderView();

    void closeView();

    void setReminderDate(long time);

    void selectTargetBinder(boolean onlyForward);

    void showMoveSuccessMessage();

    void showCopySuccessMessage();

    void dismissLargerFileAlertDialog();

    void showUploadFileErrorDialog(int errorCode, String errorMsg);
}
