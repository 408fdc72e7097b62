/*
 * Loads the folders and files of one binder folder and hands both lists to a SelectFilesView. It
 * re-reads them whenever the binder's files, folders or pages change. initialize must run before
 * onViewCreate: it creates the two interactors and registers this object as the file and folder
 * change callback. onViewCreate then registers a binder callback and starts the binder load, and a
 * successful load triggers the first listing. Navigation state is the currentFolder field, moved
 * by openFolder and onBack, and each listing clears and refills the shared folders and files
 * references before pushing them to the view.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SelectFilesPresenterImpl extends MvpPresenterBase<SelectFilesView, BinderObject>
        implements BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectFilesPresenter {
    private static final String TAG = SelectFilesPresenterImpl.class.getSimpleName();

    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderObject binder;
    private String binderId;

    /**
     * Folder whose contents are listed; null until openFolder is called, and passed unchanged to
     * both subscribe calls.
     */
    private BinderFolder currentFolder = null;
    /**
     * Hold the lists delivered by the subscribe callbacks; reset to null before each listing and
     * on cleanup.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference();
    private AtomicReference<List<BinderFile>> files = new AtomicReference();

    public SelectFilesPresenterImpl() {
    }

    /**
     * Must precede onViewCreate, which calls init and load on the binderInteractor created here; a
     * null binder leaves binderId null, and that null is what load later receives.
     */
    public void initialize(BinderObject binder) {
        this.binder = binder;
        this.fileFolderInteractor = new BinderFileFolderInteractorImpl();
        this.fileFolderInteractor.init(this.binder, this, null);
        this.binderInteractor = new BinderInteractorImpl();
        this.binderId = binder != null ? binder.getObjectId() : null;
    }

    /**
     * Releases both interactors and resets the listing state; both interactor fields are then
     * null, so initialize has to run again before onViewCreate.
     */
    public void cleanup() {
        super.cleanup();
        if(this.fileFolderInteractor != null) {
            this.fileFolderInteractor.cleanup();
            this.fileFolderInteractor = null;
        }

        if(this.binderInteractor != null) {
            this.binderInteractor.cleanup();
            this.binderInteractor = null;
        }

        this.currentFolder = null;
        this.binderId = null;
        this.folders.set(null);
        this.files.set(null);
    }

    public void onViewCreate(SelectFilesView view) {
        super.onViewCreate(view);
        // Of all binder events only a successful load, cached or not, acts here: it starts the
        // first listing of currentFolder; every other event is ignored.
        this.binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            public void onBinderUpdated() {
            }

            public void onBinderDeleted() {
            }

            public void onBinderThumbnailUpdated() {
            }

            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            public void onBinderMemberTyping(BinderMember member, long typingDuration) {
            }

            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
            }

            public void onBinderLoadSuccess(boolean fromCache) {
                SelectFilesPresenterImpl.this.loadFoldersAndFiles();
            }

            public void onBinderLoadError(int errorCode, String message) {
            }

            public void onBinderLoadFailed(int errorCode, String message) {
            }

            public void onBinderUpToDate() {
            }

            public void onBinderUpToDateFailed(int errorCode, String message) {
            }
        });
        // Requested after init so the callback is registered before the load starts.
        this.binderInteractor.load(this.binderId, null);
    }

    public void openFolder(BinderFolder folder) {
        this.currentFolder = folder;
        this.loadFoldersAndFiles();
    }

    /**
     * Moves to the parent folder when there is one; with no folder open, or a folder without
     * parent, nothing changes. Returns true in every case.
     */
    public boolean onBack() {
        if(this.currentFolder != null && this.currentFolder.getParent() != null) {
            this.openFolder(this.currentFolder.getParent());
        }

        return true;
    }

    /**
     * result must be non-null; getInt yields 0 when action_id is missing. The same bundle also
     * becomes the event's tag and arguments, and the event goes out on the shared bus rather than
     * to the view.
     */
    public void onFilesSelected(List<DecoratedFile> files, Bundle result) {
        ActionEvent event = new ActionEvent(files, result.getInt("action_id"));
        event.setTag(result);
        event.setArguments(result);
        BusProvider.getInstance().post(event);
    }

    /**
     * Re-lists currentFolder. Progress is shown, and both references are reset so a previous
     * folder's lists are not reused. Each subscribe callback stores its own list, then the view
     * receives whatever the two references hold. A failed subscription is only logged and leaves
     * its reference null, so the view gets null for that list. View calls are skipped while no
     * view is attached.
     */
    private void loadFoldersAndFiles() {
        Log.i(TAG, "getFoldersAndFiles");
        if(this.mView != null) {
            this.mView.showProgress();
        }

        this.folders.set(null);
        this.files.set(null);
        this.fileFolderInteractor.subscribeSubFolders(this.currentFolder, new Interactor.Callback() {
            public void onCompleted(Object fileFolders) {
                SelectFilesPresenterImpl.this.folders.set((List<BinderFolder>) fileFolders);
            }

            public void onError(int errorCode, String message) {
                Log.e(SelectFilesPresenterImpl.TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }
        });
        this.fileFolderInteractor.subscribeSubFiles(this.currentFolder, new Interactor.Callback() {
            public void onCompleted(Object fileList) {
                SelectFilesPresenterImpl.this.files.set((List<BinderFile>) fileList);
            }

            public void onError(int errorCode, String message) {
                Log.e(SelectFilesPresenterImpl.TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }
        });
        if(this.mView != null) {
            this.mView.hideProgress();
            this.mView.setListItems(this.folders.get(), this.files.get());
        }

    }

    /**
     * This and every file, folder and page change event below re-list the current folder in full;
     * the changed entities passed in are not used.
     */
    public void onBinderFilesCreated(List<BinderFile> files) {
        this.loadFoldersAndFiles();
    }

    public void onBinderFilesUpdated(List<BinderFile> files) {
        this.loadFoldersAndFiles();
    }

    public void onBinderFilesDeleted(List<BinderFile> files) {
        this.loadFoldersAndFiles();
    }

    public void onBinderFileOrderUpdated(BinderFolder folder) {
        this.loadFoldersAndFiles();
    }

    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        this.loadFoldersAndFiles();
    }

    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        this.loadFoldersAndFiles();
    }

    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        this.loadFoldersAndFiles();
    }

    public void onBinderPagesCreated(List<BinderPage> pages) {
        this.loadFoldersAndFiles();
    }

    public void onBinderPagesUpdated(List<BinderPage> pages) {
        this.loadFoldersAndFiles();
    }

    public void onBinderPagesDeleted(List<BinderPage> pages) {
        this.loadFoldersAndFiles();
    }

    public void onBinderPageOrderUpdated() {
        this.loadFoldersAndFiles();
    }
}
