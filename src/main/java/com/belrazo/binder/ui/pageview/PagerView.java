package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface PagerView extends MvpView {

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void closeView();

    void updateViewsAfterRoleChange();

    void navigateToViewSignFileAfterAssignField(SignatureFile file);

    void updateUIForSign(boolean isMySignDone);

    void showFileWasDeletedError(SignatureFile file);

    void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String annotationMode, String pdfUrl);

    void onPagePublicViewUrlRequestFailed(int errorCode, String errorMessage);

    void onResourcePublicViewUrlRequestSuccess(BinderFile file, String url, String annotationMode, String pdfUrl);

    void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMessage);

    void showRotatePageConfirm(BinderPage page);

    void refreshTitle();

    void openWebEditor(BinderPage page, String html);

    void onLockWebEditorFailed(int errorCode, String message);

    void onLockWebEditorSuccess(BinderPage page, String title);

    void sharePage(EntityBase page);

    void hideCommentsView();

    void jumpToPage(BinderPage page);

    void updateSigner();

    void showFile(List<BinderFile> files);

    void onRequestDownloadUrlSuccess(String url, String documentName);

    void onRequestDownloadUrlFailed(int errorCode, String errorMessage);

    void showSignOptionMenu();

    void showPagesForSign(List<? extends EntityBase> pages);

    void showGenericError();

    void doneSign();

    void doneAssignFieldsConfirmed();

    void navigateToFlow(BinderFlow flow, Bundle args, boolean half);

    void navigateToFileSelector(Bundle args);

    void showBinderMemberPrivileges();

    void showValidatingPassword(BinderFile pdfFile);

    void openPdf(BinderFile file, String pdfPath, String pdfPwd);

    void showInvalidPassword(BinderFile pdfFile);

    void setCommentCount(int count);

    EntityBase getCurrentPage();

    void startSignNow(SignatureFile signatureFile);

    void startAssignFields(SignatureFile file);

    void onBinderFileCopyRequestSuccess(UserBinder binder);

    void onBinderFileCopyRequestFailed(int errorCode, String errorMessage);

    void onBinderPageCopyRequestSuccess(UserBinder binder);

    void onBinderPageCopyRequestFailed(int errorCode, String errorMessage);

    void onBinderTodoRequestSuccess();

    void onBinderTodoRequestFailed(int errorCode, String errorMessage);

    void onCreateTodoFileResult(String title, List<String> tags, BinderTodo todo);

    void onInsufficientSpace();

    void setBookmarkActivated(boolean activated);

    void showCreateFileError();
}
