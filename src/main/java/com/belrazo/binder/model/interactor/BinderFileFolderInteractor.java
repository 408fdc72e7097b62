package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import java.util.List;

public interface BinderFileFolderInteractor extends Interactor {

    void init(BinderObject binderObject, BinderFileFolderInteractor.OnBinderFileFolderCallback fileFolderCallback, BinderFileFolderInteractor.OnSignatureFileCallback listener);

    void subscribeSubFolders(BinderFolder parentFolder, Interactor.Callback<List<BinderFolder>> resultCallback);

    void subscribeSubFiles(BinderFolder parentFolder, Interactor.Callback<List<BinderFile>> resultCallback);

    void subscribeSignatureFiles(Interactor.Callback<List<SignatureFile>> resultCallback);

    void createFolder(String folderName, BinderFolder parentFolder, Interactor.Callback<BinderFolder> resultCallback);

    void renameFolder(BinderFolder folder, String newName, Interactor.Callback<Void> resultCallback);

    void deleteFolder(BinderFolder folder, boolean recursively, Interactor.Callback<Void> resultCallback);

    void copyFiles(List<BinderFile> files, UserBinder userBinder, BinderFolder newContainFolder, Interactor.Callback<List<BinderFile>> resultCallback);

    void copyFiles(List<BinderFile> files, UserBinder userBinder, BinderFolder newContainFolder, boolean supressFeed, Interactor.Callback<List<BinderFile>> resultCallback);

    void copyFiles(List<BinderFile> files, UserBinder userBinder, BinderFolder newContainFolder, boolean enableSupressFeedNew, boolean supressFeed, Interactor.Callback<List<BinderFile>> resultCallback);

    void copyFiles(List<BinderFile> files, UserBinder userBinder, BinderFolder newContainFolder, boolean enableSupressFeedNew, boolean supressFeed, OnCopyFileCallback callback);

    void copyFilesWithBinderId(List<BinderFile> files, String destBinderId, BinderFolder newContainFolder, boolean supressFeed, Interactor.Callback<List<BinderFile>> resultCallback);

    void copyFiles(List<BinderFile> files, String newBinderName, BinderFolder destFolder, Interactor.Callback<Void> resultCallback);

    void renameFile(BinderFile file, String newName, Interactor.Callback<Void> resultCallback);

    void deleteFiles(List<BinderFile> files, Interactor.Callback<Void> resultCallback);

    void cancelUploadingFile(BinderFile file, Interactor.Callback<Void> resultCallback);

    void moveFiles(List<BinderFile> files, BinderFolder destFolder, UserBinder destBinder, Interactor.Callback<Void> resultCallback);

    void moveFiles(List<BinderFile> files, BinderFolder destFolder, String newBinderName, Interactor.Callback<Void> resultCallback);

    void moveFile(BinderFile srcFile, BinderFile beforeFile, Interactor.Callback<Void> resultCallback);

    void requestPublicViewUrl(BinderFolder folder, OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(List<BinderFolder> folders, OnRequestPublicViewUrlCallback resultCallback);

    void requestPublicViewUrl(BinderFile file, OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, OnRequestPublicViewUrlCallback resultCallback);

    void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages, List<String> emails, String message, Interactor.Callback<Void> resultCallback);

    void rotateFile(BinderFile file, long direction);

    void rotatePage(BinderPage page, long direction);

    void rotatePages(List<BinderPage> pages, long direction);

    void cleanup();

    interface OnBinderFilePageCallback {
        void onBinderFilesCreated(List<BinderFile> files);

        void onBinderFilesUpdated(List<BinderFile> files);

        void onBinderFilesDeleted(List<BinderFile> files);

        void onBinderFileOrderUpdated(BinderFolder folder);

        void onBinderPagesCreated(List<BinderPage> pages);

        void onBinderPagesUpdated(List<BinderPage> pages);

        void onBinderPagesDeleted(List<BinderPage> pages);

        void onBinderPageOrderUpdated();
    }

    interface OnBinderFileFolderCallback extends OnBinderFilePageCallback {
        void onBinderFoldersCreated(List<BinderFolder> folders);

        void onBinderFoldersUpdated(List<BinderFolder> folders);

        void onBinderFoldersDeleted(List<BinderFolder> folders);
    }

    interface OnCopyFileCallback {
        void onCopyFilesSuccess();

        void onCopyFilesError(int errCode, String msg);

        void onInsufficientSpace();
    }

    interface OnSignatureFileCallback {
        void onSignatureFilesCreated(List<SignatureFile> files);

        void onSignatureFilesUpdated(List<SignatureFile> files);

        void onSignatureFilesDeleted(List<SignatureFile> files);
    }
}
