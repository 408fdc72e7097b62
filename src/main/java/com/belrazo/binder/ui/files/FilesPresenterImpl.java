/*
 * Presents the files tab of one binder. It keeps the folder being browsed and subscribes to that
 * folder's contents: signature files for a sign folder, or sub-folders and files for any other
 * folder. It forwards live create, update and delete events to the attached view, after dropping
 * items that sit outside the current folder. initialize must run before onViewCreate, which loads
 * the binder and then opens the starting folder; cleanup releases the interactors, clears cached
 * lists and unregisters from the event bus. User actions such as share, rename, rotate, delete,
 * copy and move each build a short-lived file/folder interactor from the loaded binder, and the
 * results of share requests are kept so that a later bus event can email the public link.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Acts both as presenter and as the file/folder interactor's callback target. initialize passes
 * this object as both callbacks, so the onBinder... and onSignatureFiles... methods below receive
 * that interactor's change events.
 */
public class FilesPresenterImpl extends MvpPresenterBase<FilesView, BinderObject>
        implements BinderFileFolderInteractor.OnBinderFileFolderCallback, BinderFileFolderInteractor.OnSignatureFileCallback,
        FilesDataProvider, FilesPresenter, PageElementsDataProvider {
    private static final String TAG = FilesPresenterImpl.class.getSimpleName();
    /**
     * Attached view. It is set in onViewCreate and nulled in onViewDestroy, which is why the
     * callbacks below check it before use.
     */
    FilesView view;
    /**
     * Object id of the binder. onViewCreate loads the binder by this id, and the download URLs
     * below include it. cleanup clears it.
     */
    private String binderId;
    BinderInteractor binderInteractor;
    BinderFileFolderInteractor fileFolderInteractor;
    /**
     * Folder being browsed. Null stands for the binder's root, which is also where an empty sign
     * folder falls back to.
     */
    BinderFolder currentFolder;
    /**
     * Files picked for a move or copy. They are set before the matching bus event reaches
     * onSubscribeEvent, and that handler clears them whatever the outcome.
     */
    List<BinderFile> movedFiles;
    List<BinderFile> copiedFiles;

    /**
     * Signature summary passed to setListItems. openFolder resets all three values on every call
     * and recomputes them only when the root is opened.
     */
    private boolean hasPendingSignatures;
    private boolean hasSignatureRequestForMe;
    private long lastSignatureUpdateTime;
    /**
     * Converted PDF of the last signature file shared through shareFile. The email event with link
     * type 2 reads it, and that event clears it again.
     */
    private BinderResource convertedPdf;
    /**
     * Taken from the owner capability map fetched after the binder loads; it stays false until
     * that fetch reports a value.
     */
    boolean hasBoardOwnerDelegate;
    /**
     * Capability tags from the same fetch. Until the fetch completes they are null, and the tag
     * checks at the end of the class then restrict nothing.
     */
    Map<String, String> tags;

    /**
     * Items from the last successful public-link request. Each successful share clears all three
     * lists and fills one of them, and the email event with link type 3 sends links for whatever
     * they hold.
     */
    private List<BinderFile> sharedFiles = new ArrayList<>();
    private List<BinderFolder> sharedFolders = new ArrayList<>();
    private List<BinderPage> sharedPages = new ArrayList<>();

    /**
     * Binder given to initialize. The permission checks and the email interactor use it, while the
     * other actions build their interactors on binderInteractor.getBinder().
     */
    private BinderObject binderObject;

    @Override
    public BinderFolder getCurrentFolder() {
        return currentFolder;
    }

    @Override
    public void initialize(BinderObject binderObject) {
        BusProvider.getInstance().register(this);
        this.binderObject = binderObject;
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, this, this);
        binderInteractor = new BinderInteractorImpl();
        binderId = binderObject.getObjectId();
    }

    @Override
    public void setCopiedFiles(List<BinderFile> copiedFiles) {
        this.copiedFiles = copiedFiles;
    }

    @Override
    public void setMovedFiles(List<BinderFile> movedFiles) {
        this.movedFiles = movedFiles;
    }

    @Override
    public void cleanup() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        currentFolder = null;
        binderId = null;

        // Drops the cached folder contents, the pending copy and move selections, the shared-item
        // lists and the last page elements.
        subFolders.set(null);
        subFiles.set(null);

        copiedFiles = null;
        movedFiles = null;

        sharedFiles = null;
        sharedPages = null;
        sharedFolders = null;
        pageElements.set(null);

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(FilesView view) {
        this.view = view;
        view.showProgress();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {

            }

            @Override
            public void onBinderLoadError(int errorCode, String message) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {
                if (FilesPresenterImpl.this.view != null) {
                    FilesPresenterImpl.this.view.updateViewsAfterRoleChange();
                }
                if (currentFolder != null && currentFolder.isSignFolder()) {
                    for (BinderMember member : list) {
                        // The loop returns at the first entry for the current user, so the folder
                        // reloads at most once per update.
                        if (member.isMyself()) {
                            reloadCurrentFolder();
                            return;
                        }
                    }
                }
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long time) {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String message) {

            }

            @Override
            public void onBinderLoadSuccess(boolean b) {
                if (binderInteractor != null) {
                    binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(Map<String, Object> result) {
                            // Both keys are optional. A missing key leaves the field at its
                            // previous value.
                            if (result.containsKey("has_board_owner_delegate")) {
                                hasBoardOwnerDelegate = (Boolean) result.get("has_board_owner_delegate");
                            }
                            if (result.containsKey("tags")) {
                                tags = (Map) result.get("tags");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });

                    binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                        @Override
                        public void onCompleted(List<BinderMember> result) {
                            if (FilesPresenterImpl.this.view != null) {
                                // Every member list delivered by the subscription is passed on to
                                // the view while it is attached.
                                FilesPresenterImpl.this.view.reloadBinderMembers(result);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });

                    binderInteractor.fetchBots(new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object result) {
                            if (FilesPresenterImpl.this.view != null) {
                                // The untyped result is cast to a raw List before it reaches the
                                // view.
                                FilesPresenterImpl.this.view.reloadBots((List) result);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                }

                // Opens the folder set last. On a first load that is null, so the root is shown.
                openFolder(currentFolder);
            }
        });
        binderInteractor.load(binderId, null);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void createFolder(String folderName) {
        if (fileFolderInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            fileFolderInteractor.createFolder(folderName, currentFolder, new Interactor.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder result) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    openFolder(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Latest lists stored by the subscription callbacks. openFolder clears the two folder lists on
     * each call. pageElements holds the last result of getPageElements, for whichever page that
     * was.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();

    @Override
    public void openFolder(BinderFolder folder) {
        // Kept so the view learns both the folder it left and the folder it entered.
        BinderFolder lastFolder = currentFolder;
        currentFolder = folder;

        if (view != null) {
            view.navigateTo(folder);
            view.notifyFolderChanged(lastFolder, currentFolder);
        }

        // Cleared before subscribing, so lists from the previous folder cannot reach setListItems
        // below.
        subFolders.set(null);
        subFiles.set(null);

        if (currentFolder != null && currentFolder.isSignFolder()) {
            if (view != null) {
                // A sign folder hides the footer and passes itself to beforeFolderOpened; ordinary
                // folders show the footer and pass null.
                view.showFooter(false);
                view.beforeFolderOpened(currentFolder);
            }
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> result) {
                    // Only files whose sign status is not 10 are listed in the sign folder
                    List<BinderFile> filteredFiles = new ArrayList<>();
                    for (SignatureFile sigFile : result) {
                        if (sigFile.getSignStatus() != 10) {
                            filteredFiles.add(sigFile);
                        }
                    }
                    // Only files are listed in a sign folder. This branch never sets subFolders,
                    // so it stays null after the clear above.
                    subFiles.set(filteredFiles);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeSignatureFiles - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }
            });


        } else {
            if (view != null) {
                view.showFooter(true);
                view.beforeFolderOpened(null);
            }
            // Both subscriptions only store their lists in the atomic fields; their callbacks do
            // not update the view themselves.
            fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
                @Override
                public void onCompleted(List<BinderFolder> result) {
                    subFolders.set(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
                }
            });

            fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> result) {
                    subFiles.set(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                }
            });
        }

        // Reset on every open, so any folder other than the root passes false, false and 0 to
        // setListItems.
        hasPendingSignatures = false;
        hasSignatureRequestForMe = false;
        lastSignatureUpdateTime = 0;
        if (folder == null) {

            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> signatureFiles) {
                    // Keeps the newest update time, and marks pending when any file's status is
                    // not 10. Files are scanned in the order the subscription delivers them, and
                    // an empty or null list leaves all three values at their reset state.
                    if (signatureFiles != null && !signatureFiles.isEmpty()) {
                        for (SignatureFile file : signatureFiles) {
                            if (file.getUpdatedTime() > lastSignatureUpdateTime) {
                                lastSignatureUpdateTime = file.getUpdatedTime();
                            }
                            if (file.getSignStatus() != 10) {
                                hasPendingSignatures = true;
                            }
                            // A file with status 20 whose current signee is the current user sets
                            // the flag and ends the loop, so later files change nothing. Example:
                            // times 5 (status 10), 9 (status 20, current user), 12 give time 9 and
                            // both flags true.
                            if (file.getSignStatus() == 20 && file.getCurrentSignee() != null && file.getCurrentSignee().getActor().isMyself()) {
                                hasSignatureRequestForMe = true;
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });


        }
        if (view != null) {
            // With no view attached, nothing is shown, and the empty sign folder fallback below
            // does not run either.
            view.hideProgress();

            // A sign folder with no stored files sends the view back to the root, and a null list
            // counts as empty. The nested call shows the root itself, so this call returns without
            // its own setListItems.
            if (currentFolder != null && currentFolder.isSignFolder() && (subFiles.get() == null || subFiles.get().isEmpty())) {
                openFolder(null);
                return;
            }
            // Passes the cached lists as they are at this moment, and either may still be null,
            // together with the signature summary.
            view.setListItems(subFolders.get(), subFiles.get(), hasPendingSignatures, hasSignatureRequestForMe, lastSignatureUpdateTime);
        }
    }

    @Override
    public void addTodoItem(String todoName, List<String> list, Interactor.Callback<BinderTodo> cb) {
        BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.createTodo(todoName, null, list, cb);
    }

    @Override
    public void addTodoAttachments(BinderTodo todo, List<EntityBase> attachments) {
        final TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
        interactor.createReferences(
                attachments,
                new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                        interactor.cleanup();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createReferences(), errorCode={}, message={}", errorCode, message);
                        interactor.cleanup();
                    }
                }
        );
    }

    @Override
    public void deleteFolder(BinderFolder folder) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deleteFolder(folder, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFolder(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void deleteFiles(List<BinderFile> files) {
        // The first element decides the path. If it is a signature file, only that file goes to
        // binderInteractor.deleteSignatureFile; otherwise the whole list goes to a file/folder
        // interactor.
        if (files != null && files.get(0) instanceof SignatureFile) {
            binderInteractor.deleteSignatureFile(files.get(0), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);

                }
            });
        } else {
            final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderInteractor.getBinder(), null, null);
            interactor.deleteFiles(files, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void backToParentFolder() {
        if (currentFolder != null) {
            openFolder(currentFolder.getParent());
        }
    }

    @Override
    public void renameFile(BinderFile file, String newName) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        if (!StringUtils.isEmpty((CharSequence) file.getExtension())) {
            newName = newName + "." + file.getExtension();
        }
        interactor.renameFile(file, newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void renameFolder(BinderFolder folder, String newName) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.renameFolder(folder, newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFolder(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void shareFolder(final BinderFolder folder) {
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(folder, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String path, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    // The shared lists change only inside the view check, so a share that
                    // completes with no view attached leaves the previous selection in place.
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFolders.add(folder);
                    view.onFileFolderRequestPublicViewUrlSuccess(folder, path, pictureUrl, downloadUrl);

                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(folder, code, message);

                }
            }
        });

    }

    @Override
    public void shareFile(final BinderFile file) {

        if (file instanceof SignatureFile) {
            // Stored before the request, so the email event with link type 2 can use it even if
            // this request fails.
            convertedPdf = ((SignatureFile)file).getConvertedPdf();
            binderInteractor.fetchPublicViewUrl(convertedPdf, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (view != null) {
                        view.onFileFolderRequestPublicViewUrlSuccess(file, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", errorCode, message);
                }
            });
            return;
        }

        if (view != null) {
            view.showProgress();

        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        // Success leaves exactly this file in the shared lists, and failure leaves them unchanged.
        interactor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String path, String pictureUrl, String downloadUrl) {

                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.add(file);
                    view.onFileFolderRequestPublicViewUrlSuccess(file, path, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(file, code, message);
                }
            }
        });
    }

    @Override
    public void shareFiles(final List<BinderFile> binderFiles) {
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(binderFiles, null, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String path, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.addAll(binderFiles);
                    view.onFileFolderRequestPublicViewUrlSuccess(binderFiles, path, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(binderFiles, code, message);
                }
            }
        });
    }

    @Override
    public void sharePages(final List<BinderPage> pages) {
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String path, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedPages.addAll(pages);
                    view.onFileFolderRequestPublicViewUrlSuccess(pages, path, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(pages, code, message);

                }
            }
        });

    }

    @Override
    public void rotateFile(BinderFile file) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.rotateFile(file, 90L);
    }

    @Override
    public void rotatePages(List<BinderPage> pages) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.rotatePages(pages, 90L);
    }

    @Override
    public void rotateFiles(List<BinderFile> files) {
        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        if (files != null) {
            for (BinderFile file : files) {
                interactor.rotateFile(file, 90L);
            }
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        if (files != null && !files.isEmpty()) {
            Iterator<BinderFile> it = files.iterator();
            while (it.hasNext()) {
                BinderFile file = it.next();
                if (!isChildOfCurrentFolder(file)) {
                    it.remove();
                }
            }
            if (view != null) {
                view.notifyFilesItemsAdded(files);
            }
        }
    }


    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        if (files != null && !files.isEmpty()) {
            Iterator<BinderFile> it = files.iterator();
            while (it.hasNext()) {
                BinderFile file = it.next();
                if (!isChildOfCurrentFolder(file)) {
                    it.remove();
                }
            }
            if (view != null) {
                view.notifyFilesItemsUpdated(files);
            }
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        if (files != null && !files.isEmpty()) {
            if (view != null) {
                view.notifyFilesItemsDeleted(files);
            }
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        if (folder != null && folder.equals(currentFolder)) {
            if (view != null) {
                view.notifyFilesOrderUpdated();
            }
        }
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        if (folders != null && !folders.isEmpty()) {
            Iterator<BinderFolder> it = folders.iterator();
            while (it.hasNext()) {
                BinderFolder folder = it.next();
                if (!isChildOfCurrentFolder(folder)) {
                    it.remove();
                }
            }
            if (view != null) {
                view.notifyFolderItemsAdded(folders);
            }
        }
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        if (folders != null && !folders.isEmpty()) {
            Iterator<BinderFolder> it = folders.iterator();
            while (it.hasNext()) {
                BinderFolder folder = it.next();
                if (!isChildOfCurrentFolder(folder)) {
                    it.remove();
                }
            }
            if (view != null) {
                view.notifyFolderItemsUpdated(folders);
            }
        }
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        if (folders != null && !folders.isEmpty()) {
            boolean needOpenParentFolder = false;
            for (BinderFolder folder : folders) {
                if (folder != null && folder.equals(currentFolder)) {
                    needOpenParentFolder = true;
                    break;
                } else {
                    isChildOfCurrentFolder(folder);
                }
            }
            if (needOpenParentFolder) {
                if (currentFolder != null) {
                    openFolder(currentFolder.getParent());
                }
            } else if (view != null) {
                view.notifyFolderItemsDeleted(folders);
            }
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        if (pages != null && !pages.isEmpty()) {
            List<BinderFile> files = new ArrayList<>();
            for (BinderPage page : pages) {
                if (page != null) {
                    BinderFile file = page.getFile();
                    if (file != null) {
                        files.add(file);
                    }
                }
            }
            onBinderFilesUpdated(files);
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        if (view != null) {
            view.notifyPagesItemsDeleted(pages);
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    /**
     * A null folder is never a child. The identity check covers the root: a null parent matches
     * while currentFolder is null; otherwise equals decides.
     */
    private boolean isChildOfCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }
        BinderFolder parent = folder.getParent();
        if (currentFolder == parent) {
            return true;
        }
        if (parent != null && parent.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule for files. A file with a null parent matches only while the root is open.
     */
    private boolean isChildOfCurrentFolder(BinderFile file) {
        if (file == null) {
            return false;
        }
        BinderFolder parent = file.getParent();
        if (currentFolder == parent) {
            return true;
        }
        if (parent != null && parent.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 126:
                // Move: the destination folder is unwrapped from a parcel in the arguments, and
                // the target binder comes from the event source. A missing folder value passes
                // null as the destination.
                Bundle arguments = event.getArguments();
                final BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(arguments.getParcelable("BinderFolderVO"));
                final BinderFolder destinationFolder = folderVO != null ? folderVO.toBinderFolder() : null;
                final UserBinder binder = (UserBinder) event.getSource();
                // Without a target binder or a pending selection, the selection is dropped and
                // nothing is moved.
                if (binder != null && this.movedFiles != null) {
                    if (view != null) {
                        view.cancelButtonPressed();
                    }
                    showProgress();
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderInteractor.getBinder(), null, null);
                    interactor.moveFiles(this.movedFiles, destinationFolder, binder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            // Cleared on both outcomes, so each selection is used for at most one
                            // move.
                            movedFiles = null;
                            hideProgress();
                            if (view != null) {
                                view.onFileMoveSuccess(binder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            movedFiles = null;
                            hideProgress();
                            if (view != null) {
                                view.onFileMoveFailed();
                            }
                            Log.e(TAG, "Error when moveFiles: errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                } else {
                    movedFiles = null;
                }
                break;
            case 125:
                // Copy takes the same inputs as the move case, but the view's cancel action is not
                // run first.
                arguments = event.getArguments();
                final BinderFolderVO folderVO2 = (BinderFolderVO) Parcels.unwrap(arguments.getParcelable("BinderFolderVO"));
                final BinderFolder destinationFolder2 = folderVO2 != null ? folderVO2.toBinderFolder() : null;
                final UserBinder binder2 = (UserBinder) event.getSource();
                if (binder2 != null && copiedFiles != null) {
                    showProgress();
                    BinderFileFolderInteractor interactor2 = new BinderFileFolderInteractorImpl();
                    // A feature flag decides whether the copy suppresses feed entries. The next
                    // argument is passed as false.
                    boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    interactor2.init(binderInteractor.getBinder(), null, null);
                    interactor2.copyFiles(copiedFiles, binder2, destinationFolder2, suppressFeed, false, new Interactor.Callback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(List<BinderFile> result) {
                            copiedFiles = null;
                            hideProgress();
                            if (view != null) {
                                view.onFileCopySuccess(binder2);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            copiedFiles = null;
                            hideProgress();
                            if (view != null) {
                                view.onFileCopyFailed();
                            }
                            Log.e(TAG, "Error when copyFiles: errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                } else {
                    copiedFiles = null;
                }
                break;
            case 120:
                Bundle bundle = event.getArguments();
                // Acts only when the arguments name the string FILES as the request source. A null
                // bundle is ignored.
                if (bundle != null && "FILES".equals(bundle.getString("REQUEST_FROM"))) {
                    if (view != null) {
                        view.addPageButtonClicked();
                    }
                }
                break;
            case 112:
                // Email: the recipients are the email addresses of the contacts in the event
                // source, and a null source gives an empty list. The view's cancel action runs
                // before any sending.
                Bundle args = event.getArguments();
                int linkType = args.getInt("email_public_link_type");
                List<ContactInfo> list = (List) event.getSource();
                List<String> recipientList = new ArrayList<>();
                if (list != null) {
                    for (ContactInfo c : list) {
                        recipientList.add(c.getEmail());
                    }
                }
                if (view != null) {
                    view.cancelButtonPressed();
                }
                // Link type 3 emails the items kept from the last share. With all three lists
                // empty, the handler returns without sending.
                if (linkType == 3) {
                    if (sharedFolders.size() == 0 && sharedFiles.size() == 0 && sharedPages.size() == 0) {
                        return;
                    }
                    final BinderFileFolderInteractor interactor3 = new BinderFileFolderInteractorImpl();
                    // Uses binderObject from initialize rather than the loaded binder from
                    // binderInteractor.
                    interactor3.init(binderObject, null, null);
                    interactor3.emailPublicViewUrl(sharedFolders, sharedFiles, sharedPages, recipientList, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            // Each outcome clears the selection. The null check skips the clear
                            // when cleanup has nulled the lists in the meantime.
                            if (sharedFiles != null) {
                                sharedFiles.clear();
                                sharedFolders.clear();
                                sharedPages.clear();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                            if (sharedFiles != null) {
                                sharedFiles.clear();
                                sharedFolders.clear();
                                sharedPages.clear();
                            }
                        }
                    });
                } else if (linkType == 2 && convertedPdf != null){

                    // Link type 2 emails the converted PDF kept by shareFile and forgets it on
                    // either outcome. Any other link type sends nothing.
                    binderInteractor.emailPublicViewUrl(convertedPdf, recipientList, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            convertedPdf = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                            convertedPdf = null;
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        final PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {

            @Override
            public void onCompleted(List<BinderPageElement> binderPageElements) {
                // Written into the field shared by all pages, replacing whatever an earlier page
                // stored.
                pageElements.set(binderPageElements);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });
        // The return value is whatever the callback has stored by the time subscribeElements
        // returns. If it has not run by then, the caller gets the list stored for an earlier
        // page, or null.
        interactor.cleanup();
        return pageElements.get();
    }

    @Override
    public void requestDownloadUrl(final String path, final BinderResource resource) {
        if (resource == null) {
            return;
        }
        final String fileName = resource.getName();
        if (binderInteractor != null) {
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare succeeded");
                    String downloadUrlPrefix = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderId + path;
                    // The returned URL must contain "&t=", because lastIndexOf gives -1 otherwise
                    // and substring then throws.
                    String downloadUrl2 = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    downloadUrl = downloadUrlPrefix + downloadUrl2;
                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(downloadUrl, fileName);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        // On failure, falls back to the resource's own URL; the view gets the
                        // error only when that URL is empty.
                        String downloadUrl = resource.getUrl();
                        if (TextUtils.isEmpty(downloadUrl)) {
                            view.onRequestDownloadUrlFailed(errorCode, message);
                        } else {
                            view.onRequestDownloadUrlSuccess(downloadUrl, fileName);
                        }
                    }
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void requestDownloadUrl(final String path, final List<BinderPage> pages, boolean isPdf) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        BinderPage page = pages.get(0);
        BinderFile binderFile = page.getFile();
        String fileName = null;
        if (binderFile != null) {
            fileName = binderFile.getName();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(page.getSequence());
        }
        if (page.getType() == 70) {
            fileName = fileName + ".mp4";
        }
        if (!isPdf) {
            // The name is cut at the first dot, so "a.b.c" becomes "a.pdf" and "report.docx"
            // becomes "report.pdf".
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName += ".pdf";
        }
        final String finalFileName = fileName;
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        // The link is requested for all the pages, while the file name comes only from the first
        // one.
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl succeeded");
                String downloadUrlPrefix = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderId + path;
                // Rebuilds the URL the same way as the resource overload, with the same need for
                // "&t=". Failure has no fallback URL.
                String downloadUrl2 = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                String downloadUrl3 = downloadUrlPrefix + downloadUrl2;
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlSuccess(downloadUrl3, finalFileName);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public boolean handleShareResourceFailed(int errorCode, String url) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(errorCode, url);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleShareResource(String pdfUrl, String docName, String packUrl) {
        return false;
    }

    @Override
    public boolean canWrite() {
        if (binderObject == null) {
            return false;
        }
        if (binderObject.getAccessType() >= 200) {
            return true;
        }
        return false;
    }

    @Override
    public void cancelUploadingFile(BinderFile file) {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cancelUploadingFile(file, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "cancelUploadingFile(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "cancelUploadingFile(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void reloadCurrentFolder() {
        openFolder(currentFolder);
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }

        if (view != null) {
            view.onSignatureFilesDeleted(signatureFiles);
        }
    }

    @Override
    public void declineSign(SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        showProgress();
        binderInteractor.declineSignatureFile(signatureFile, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", aVoid);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                if (view != null) {
                    if (errorCode == 400 && "item object not found".equals(message)) {
                        view.showFileWasDeletedError();
                    } else {
                        view.showGenericError();
                    }
                }
            }
        });
    }

    @Override
    public boolean isDelegateOrOwner() {
        if (binderObject != null) {
            if (binderObject.getMyselfInBinder() != null && (binderObject.getMyselfInBinder().isDelegate() || binderObject.getMyselfInBinder().isOwner())) {
                return true;
            }

            if (binderObject.getMyselfInTeam() != null && (binderObject.getMyselfInTeam().isDelegate() || binderObject.getMyselfInTeam().isOwner())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean ownerHasDelegate() {
        return hasBoardOwnerDelegate;
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        if (tags == null || !tags.containsKey("Allow_CopyMove_AnotherBinder") || tags.get("Allow_CopyMove_AnotherBinder").equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasShareOption() {
        if (tags == null || !tags.containsKey("Show_Share") || tags.get("Show_Share").equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasTodo() {
        if (tags != null && tags.containsKey("Show_Todo") && !tags.get("Show_Todo").equals("1")) {
            return false;
        }
        return !binderObject.getUserBinder().isOrgPublicBinder();
    }
}
