/*
 * Drives a chooser screen that browses one binder's folder tree and posts the picked files on the
 * event bus. initialize stores the binder and creates both interactors, passing this presenter to
 * the file/folder one as its callback. onViewCreate then loads the binder, and a successful load
 * triggers the first listing. loadFolderItems clears the two shared list references, subscribes to
 * the subfolders and subfiles of currentFolder, and hands whatever the references then hold to the
 * view. openFolder and onBack move currentFolder, and every file, folder or page change callback
 * re-runs the full listing.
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

public class SelectPagePresenterImpl extends MvpPresenterBase<SelectPageView, BinderObject>
        implements BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectPagePresenter {
    private static final String logTag = SelectPagePresenterImpl.class.getSimpleName();

    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;

    private BinderObject binder;
    private String binderId;

    /**
     * Folder whose contents are listed; it stays null until openFolder is called and is passed
     * unchanged to both subscribe calls.
     */
    private BinderFolder currentFolder = null;

    /**
     * Written by the subscribe callbacks, read at the end of loadFolderItems, and reset to null
     * before each new subscription and in cleanup.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<>();

    @Override
    public void initialize(BinderObject binderObject) {
        this.binder = binderObject;
        this.fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // Passes this presenter as the callback argument; it implements
        // OnBinderFileFolderCallback, and each of those methods below reloads the listing.
        this.fileFolderInteractor.init(this.binder, this, null);
        this.binderInteractor = new BinderInteractorImpl();
        // A null binder leaves binderId null, and onViewCreate still passes that value to load.
        this.binderId = binder != null ? binder.getObjectId() : null;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            // Both interactors are nulled here, so onViewCreate or loadFolderItems after cleanup
            // would need initialize to run again first.
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        currentFolder = null;
        binderId = null;
        folders.set(null);
        files.set(null);
    }

    @Override
    public void onViewCreate(SelectPageView view) {
        super.onViewCreate(view);
        // Requires initialize to have run, since binderInteractor and binderId are set there. Only
        // a successful load reacts; every other callback in this listener is empty, so an error
        // leaves the view with no listing.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean binderChanged) {
                loadFolderItems();
            }

            @Override
            public void onBinderLoadError(int code, String message) {

            }

            @Override
            public void onBinderLoadFailed(int code, String message) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int code, String message) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

            }
        });
        // The listing does not start here; it waits for onBinderLoadSuccess.
        binderInteractor.load(binderId, null);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        this.currentFolder = folder;
        loadFolderItems();
    }

    @Override
    public boolean onBack() {

        // At the root (currentFolder null), or in a folder with no parent, nothing changes, yet
        // the method returns true in every case.
        if (currentFolder != null) {
            if (currentFolder.getParent() != null) {
                openFolder(currentFolder.getParent());
            }
        }
        return true;
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle extra) {
        // extra must be non-null; a missing action_id key yields 0 from Bundle.getInt. The whole
        // bundle travels on as the event tag.
        int id = extra.getInt("action_id");
        ActionEvent event = new ActionEvent(files, id);
        event.setTag(extra);
        BusProvider.getInstance().post(event);
    }

    private void loadFolderItems()  {
        Log.i(logTag, "getFoldersAndFiles");
        // The view may be detached, so each view call is null-guarded.
        if (mView != null) {
            mView.showProgress();
        }

        // Reset so that a list from the previously shown folder is not handed to the view with the
        // new folder's results.
        folders.set(null);
        files.set(null);
        fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> result) {
                folders.set(result);
            }

            @Override
            public void onError(int code, String error) {
                // Errors are only logged, and the matching reference keeps the null set above.
                Log.e(logTag, "subscribeSubFolders(), errorCode={}, message={}", code, error);
            }
        });

        fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                files.set(result);
            }

            @Override
            public void onError(int code, String error) {
                Log.e(logTag, "subscribeSubFiles(), errorCode={}, message={}", code, error);
            }
        });
        if (mView != null) {
            mView.hideProgress();
            // Each argument is the reference's value at this point: either the list a callback
            // stored during the subscribe calls above, or null.
            mView.setListItems(folders.get(), files.get());
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> createdFiles) {
        // Every change callback, whatever items it names, re-subscribes and rebuilds the whole
        // listing of currentFolder.
        loadFolderItems();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> updatedFiles) {
        loadFolderItems();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> deletedFiles) {
        loadFolderItems();
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
        loadFolderItems();
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        loadFolderItems();
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        loadFolderItems();
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        loadFolderItems();
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        loadFolderItems();
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        loadFolderItems();
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        loadFolderItems();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        loadFolderItems();
    }
}
