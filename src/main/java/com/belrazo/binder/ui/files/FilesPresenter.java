package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import java.util.List;

public interface FilesPresenter extends MvpPresenter<FilesView, BinderObject> {

    boolean hasShareOption();

    void createFolder(String folderName);

    void addTodoItem(String todoName, List<String> list, Interactor.Callback<BinderTodo> cb);

    void addTodoAttachments(BinderTodo todo, List<EntityBase> attachments);

    void deleteFiles(List<BinderFile> files);

    void deleteFolder(BinderFolder folder);

    void renameFile(BinderFile file, String newName);

    void renameFolder(BinderFolder folder, String newName);

    void cancelUploadingFile(BinderFile file);

    boolean canWrite();

    boolean ownerHasDelegate();

    boolean isDelegateOrOwner();

    boolean hasTodo();

    void rotateFile(BinderFile file);

    void requestDownloadUrl(String path, BinderResource resource);

    void requestDownloadUrl(String path, List<BinderPage> pages, boolean isPdf);

    void shareFolder(BinderFolder folder);

    void shareFile(BinderFile file);

    void shareFiles(List<BinderFile> binderFiles);

    void declineSign(SignatureFile signatureFile, String reason);

    void reloadCurrentFolder();

    boolean handleShareResourceFailed(int errorCode, String url);

    void backToParentFolder();

    void openFolder(BinderFolder folder);

    void setCopiedFiles(List<BinderFile> copiedFiles);

    boolean hasCopyMoveToAnotherBinder();

    void setMovedFiles(List<BinderFile> movedFiles);

    BinderFolder getCurrentFolder();

    void sharePages(List<BinderPage> pages);

    void rotatePages(List<BinderPage> pages);

    void rotateFiles(List<BinderFile> files);

    boolean handleShareResource(String pdfUrl, String docName, String packUrl);
}
