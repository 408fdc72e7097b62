package com.belrazo.binder.ui.flow.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.FlowDetailsView;

public interface FileFlowDetailsView extends FlowDetailsView {

    void onRequestDownloadUrlSuccess(String downloadUrl, String name);

    void onRequestDownloadUrlFailed(int errorCode, String errorMsg);

    void onPagePublicViewUrlRequestSuccess(BinderPage binderPage, String resourceUrl, String name, String type);

    void onPagePublicViewUrlRequestFailed(int errorCode, String errorMsg);

    void notifyBaseObjectUpdate();

    void notifyBaseObjectDelete();

    void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String resourceUrl, String name, String type);

    void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMsg);
}
