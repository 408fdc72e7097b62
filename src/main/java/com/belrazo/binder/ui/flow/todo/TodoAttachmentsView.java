package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.EntityBase;
import java.util.List;

import com.belrazo.binder.ui.base.MvpView;

public interface TodoAttachmentsView extends MvpView {

    void showAttachmentList(List<EntityBase> attachments);

    void notifyAttachmentsAdded(List<EntityBase> attachments);

    void notifyAttachmentsChanged(List<EntityBase> addAttachments, List<EntityBase> updatedAttachments, List<EntityBase> deletedAttachments);
}
