/*
 * Loads one binder and feeds the folder chooser with the folders and files of whichever folder is
 * current. initialize must run first: it builds the file/folder interactor with this object as its
 * change callback, registers on the event bus, creates the binder interactor and records the
 * binder id. onViewCreate then loads the binder and, once loading succeeds, opens the current
 * folder. openFolder keeps currentFolder, the two atomic list references and the view in step.
 * Created-folder events are filtered against currentFolder before reaching the view.
 * onFolderSelected turns the choice into an ActionEvent posted on the bus, and cleanup releases
 * both interactors and the bus registration.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

public class SelectFolderPresenterImpl extends MvpPresenterBase<SelectFolderView, BinderObject> implements
        BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectFolderPresenter {

    private static final String TAG = SelectFolderPresenterImpl.class.getSimpleName();

    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    private String binderId;

    /**
     * Latest folder and file lists delivered by the subscriptions in openFolder, cleared to null
     * whenever another folder is opened.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<>();

    /**
     * Parent for newly created folders and the reference for filtering created-folder events; null
     * until a folder is opened.
     */
    private BinderFolder currentFolder;


    @Override
    public void initialize(BinderObject arg) {
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(arg, this, null);
        BusProvider.getInstance().register(this);
        binderInteractor = new BinderInteractorImpl();
        this.binderId = arg.getObjectId();
    }

    @Override
    public void cleanup() {
        // Undoes initialize: both interactors are cleaned up and dropped, state is cleared and the
        // bus registration is removed.
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        this.currentFolder = null;
        this.binderId = null;
        folders.set(null);
        files.set(null);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectFolderView view) {
        super.onViewCreate(view);
        // The progress indicator shown here is hidden by openFolder once the binder has loaded.
        mView.showProgress();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isFullLoaded) {
                // On the first load currentFolder is still null, so openFolder is called with
                // null.
                openFolder(currentFolder);
            }

            @Override
            public void onBinderLoadError(int errorCode, String msg) {
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String msg) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String msg) {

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
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestampInSecond) {

            }
        });
        // The result arrives through onBinderLoadSuccess above, which opens the folder.
        binderInteractor.load(binderId, null);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // The previous folder is captured before overwriting so the view can be told both the old
        // and the new folder.
        BinderFolder oldFolder = currentFolder;
        currentFolder = folder;
        if (mView != null) {
            mView.navigateTo(folder);
            mView.notifyFolderChanged(oldFolder, folder);
        }
        // Clearing both references first means lists belonging to the previous folder are never
        // handed to the view for the new one.
        folders.set(null);
        files.set(null);

        // The callbacks only store their lists in the atomic references; nothing here waits for
        // them.
        fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> folders) {
                SelectFolderPresenterImpl.this.folders.set(folders);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }
        });

        fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                SelectFolderPresenterImpl.this.files.set(files);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }
        });

        if (mView != null) {
            mView.hideProgress();
            // The view receives whatever the callbacks have stored by this point, which may be
            // null; the fragment's setListItems treats a null list as empty.
            mView.setListItems(folders.get(), files.get());
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {

    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        // Filters the caller's list in place through the iterator, keeping only folders whose
        // parent is currentFolder, by identity or equals. For example, with currentFolder A and
        // created [X under A, Y with null parent], Y is removed and the view gets [X].
        if (folders != null && !folders.isEmpty()) {
            Iterator<BinderFolder> iter = folders.iterator();
            while (iter.hasNext()) {
                BinderFolder folder = iter.next();
                boolean bAdd = false;
                if (folder != null) {
                    BinderFolder parent = folder.getParent();
                    // The identity check also covers the top level: when both parent and
                    // currentFolder are null, the folder is kept.
                    if (currentFolder == parent) {
                        bAdd = true;
                    } else if (parent != null && parent.equals(currentFolder)) {
                        bAdd = true;
                    }
                }

                if (!bAdd) {
                    iter.remove();
                }
            }

            // The view is notified even when filtering removed every folder; an empty list adds
            // nothing there.
            if (mView != null) {
                mView.notifyFolderItemsAdded(folders);
            }
        }
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {

    }

    @Override
    public void createFolder(String folderName) {
        if (fileFolderInteractor != null) {
            if (mView != null) {
                mView.showProgress();
            }
            // The folder is created under currentFolder. On success the view enters it through
            // loadFiles, so both the fragment's and this presenter's current folder become the new
            // folder.
            fileFolderInteractor.createFolder(folderName, currentFolder, new Interactor.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder binderFolder) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.loadFiles(binderFolder);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure only the progress indicator is cleared; the list stays on the
                    // current folder.
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onFolderSelected(UserBinder binder, Bundle bundle) {
        // The action id is read from the bundle, which here is the fragment's argument bundle.
        // When a folder is current it is copied into a BinderFolderVO and stored in that same
        // bundle; at the top level no BinderFolderVO key is added before the event is posted.
        ActionEvent event = new ActionEvent(binder, bundle.getInt("action_id"));
        if (currentFolder != null) {
            BinderFolderVO folderVo = new BinderFolderVO();
            folderVo.copyFrom(currentFolder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(folderVo));
        }
        event.setArguments(bundle);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

}
