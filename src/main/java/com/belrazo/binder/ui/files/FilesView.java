package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface FilesView extends MvpView {

    void updateViewsAfterRoleChange();

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void navigateTo(BinderFolder parentFolder);

    void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder);

    void showFooter(boolean show);

    void beforeFolderOpened(BinderFolder folder);

    void setListItems(List<BinderFolder> folders, List<BinderFile> files, boolean isFilterMode, boolean restoreState, long parentFolderId);

    <T> void onFileFolderRequestPublicViewUrlSuccess(T source, String viewUrl, String title, String message);

    <T> void onFileFolderRequestPublicViewUrlFailed(T source, int errorCode, String errorMsg);

    void notifyFilesItemsAdded(List<BinderFile> files);

    void notifyFilesItemsUpdated(List<BinderFile> files);

    void notifyFilesItemsDeleted(List<BinderFile> files);

    void notifyFilesOrderUpdated();

    void notifyFolderItemsAdded(List<BinderFolder> folders);

    void notifyFolderItemsUpdated(List<BinderFolder> folders);

    void notifyFolderItemsDeleted(List<BinderFolder> folders);

    void notifyPagesItemsDeleted(List<BinderPage> pages);

    void cancelButtonPressed();

    void onFileMoveSuccess(UserBinder userBinder);

    void onFileMoveFailed();

    void onFileCopySuccess(UserBinder userBinder);

    void onFileCopyFailed();

    void addPageButtonClicked();

    void onRequestDownloadUrlSuccess(String publicViewUrl, String downloadPath);

    void onRequestDownloadUrlFailed(int errorCode, String errorMsg);

    void onSignatureFilesDeleted(List<SignatureFile> deletedFiles);

    void showFileWasDeletedError();

    void showGenericError();
}
