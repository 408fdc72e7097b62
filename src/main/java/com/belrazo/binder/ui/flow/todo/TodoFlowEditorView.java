package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.ui.base.MvpView;

public interface TodoFlowEditorView extends MvpView {

    void setTitle(String title);

    void setDescription(String description);

    void setDueDate(long dueDate);

    void setMarked(boolean isMark);

    void setRemindOn(long remindOn);

    void setTotalAttachmentCount(int totalCount);

    void updateViewsAfterRoleChange(boolean writable, boolean manageable);

    void closeView();

    void setAssigneeName(String assigneeName);

    void selectTargetBinder(boolean showCurrentBinder);

    void showMoveSuccessMessage();

    void showCopySuccessMessage();

    void enableEditing(boolean editable);
}
