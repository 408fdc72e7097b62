/*
 * Gives SDK callers asynchronous folder operations on a chat's binder: fetching subfolders,
 * deleting, renaming and sharing folders, plus change notifications. Each public operation passes
 * the chat's binder id to UserBinderUtils.loadBinder together with a nested static callback
 * object. When the load succeeds, that object re-initializes the shared BinderFileFolderInteractor
 * with the loaded binder and the stored change callback. It then issues the folder request with a
 * second nested callback that reports to the caller's ApiCallback. Load failures, and fetch and
 * rename failures, are mapped to SDK codes through ErrorCodeUtils, while delete and share failures
 * are passed on unchanged. cleanup releases both interactors, which every nested callback reaches
 * through its repo reference.
 */
package com.belrazo.sdk.chat.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderRepoImpl implements FolderRepo {
    /**
     * Shared by every nested callback class so that all log lines from this repo carry the same
     * tag.
     */
    final static String logTag = FolderRepoImpl.class.getSimpleName();
    private final Chat chat;
    /**
     * Used only to load the binder and, once loading completes, to hand the loaded binder to the
     * file/folder interactor.
     */
    BinderInteractor binderInteractor;
    BinderFileFolderInteractor binderFileFolderInteractor;
    /**
     * Stays null until setOnChangedListener runs, and every later re-initialization of the
     * file/folder interactor passes this same value.
     */
    BinderFileFolderInteractor.OnBinderFileFolderCallback fileFolderCallback;

    public FolderRepoImpl(final Chat chat) {
        this.chat = chat;

        // Both interactors come from the shared factory and live until cleanup; every operation
        // below also casts the chat to ChatImpl to get its binder id.
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void fetchFolders(final Folder folder, @NonNull final ApiCallback<List<Folder>> callback) {
        Log.i(logTag, "fetchFolders() called with Folder = (), callback = {}", folder.getName(), callback);

        // The result arrives later through FetchFoldersCallback: first the binder load, then a
        // subfolder request for the given folder, which must be a FolderImpl because that callback
        // casts it.
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl)chat).getUserBinder().getBinderId(),
                new FetchFoldersCallback(this, folder, callback));
    }

    @Override
    public void deleteFolder(final Folder folder, @NonNull final ApiCallback<Void> callback) {
        Log.i(logTag, "deleteFolders() called with file = {}, callback = {}", folder, callback);

        // Deletion happens only after the binder load succeeds, and the folder must be a
        // FolderImpl for DeleteFolderCallback to get its BinderFolder.
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl)chat).getUserBinder().getBinderId(),
                new DeleteFolderCallback(this, folder, callback));
    }

    @Override
    public void renameFolder(final Folder folder, final String newName, @NonNull final ApiCallback<Void> callback) {
        Log.i(logTag, "renameFolder() called with folder = {}, newName = {}, callback = {}", folder.getName(), newName, callback);

        // The new name is carried inside RenameFolderCallback until the binder has loaded, and
        // only then is it sent to the interactor.
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl)chat).getUserBinder().getBinderId(),
                new RenameFolderCallback(this, folder, newName, callback));
    }

    @Override
    public void shareFolders(final List<Folder> folders, @NonNull final ApiCallback<ShareData> callback) {
        Log.i(logTag, "shareFolders() called with folders size = {}, newName = {}, callback = {}", folders.size(), callback);

        // All the given folders are shared in one request once the binder is loaded, so the caller
        // receives a single ShareData for the whole list.
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl)chat).getUserBinder().getBinderId(),
                new ShareFoldersCallback(this, folders, callback));
    }

    @Override
    public void setOnChangedListener(@NonNull final BaseRepo.OnRepoChangedListener<Folder> listener) {
        // The anonymous callback is also kept in fileFolderCallback, so the later
        // re-initializations in the operation callbacks keep delivering folder events to this same
        // listener.
        binderFileFolderInteractor.init(((ChatImpl)chat).getUserBinder().getInnerBinder(), fileFolderCallback = new BinderFileFolderInteractor.OnBinderFileFolderCallback() {

            @Override
            public void onBinderFoldersCreated(List<BinderFolder> folders) {
                Log.i(logTag, "onBinderFoldersCreated() with size = {}", folders.size());
                // Each reported BinderFolder is wrapped in a new FolderImpl, in the order given,
                // before the listener is told about it.
                List<Folder> notifyList = new ArrayList<>();
                if (null != folders) {
                    for (BinderFolder binderFolder : folders) {
                        Folder folder = new FolderImpl(binderFolder);
                        notifyList.add(folder);
                    }
                }

                listener.onCreated(notifyList);
            }

            @Override
            public void onBinderFoldersDeleted(List<BinderFolder> folders) {
                Log.i(logTag, "onBinderFoldersDeleted() with size = {}", folders.size());
                // Deleted folders are wrapped the same way as created ones, so the listener
                // receives FolderImpl objects built from the deleted entries.
                List<Folder> notifyList = new ArrayList<>();
                if (null != folders) {
                    for (BinderFolder binderFolder : folders) {
                        Folder folder = new FolderImpl(binderFolder);
                        notifyList.add(folder);
                    }
                }

                listener.onDeleted(notifyList);
            }

            @Override
            public void onBinderFoldersUpdated(List<BinderFolder> folders) {
                Log.i(logTag, "onBinderFoldersUpdated() with size = {}", folders.size());
                // Updated folders are wrapped into fresh FolderImpl objects rather than matched
                // against folders the caller already holds.
                List<Folder> notifyList = new ArrayList<>();
                if (null != folders) {
                    for (BinderFolder binderFolder : folders) {
                        Folder folder = new FolderImpl(binderFolder);
                        notifyList.add(folder);
                    }
                }

                listener.onUpdated(notifyList);
            }

            // Page, file and order events are ignored here, so only the three folder events above
            // reach the listener.
            @Override
            public void onBinderPagesCreated(List<BinderPage> pages) {
            }

            @Override
            public void onBinderPagesDeleted(List<BinderPage> pages) {
            }

            @Override
            public void onBinderPagesUpdated(List<BinderPage> pages) {
            }

            @Override
            public void onBinderPageOrderUpdated() {
            }

            @Override
            public void onBinderFilesCreated(List<BinderFile> files) {
            }

            @Override
            public void onBinderFilesDeleted(List<BinderFile> files) {
            }

            @Override
            public void onBinderFilesUpdated(List<BinderFile> files) {
            }

            @Override
            public void onBinderFileOrderUpdated(BinderFolder folder) {
            }
        }, null);
    }

    @Override
    public List<Folder> getList() {
        // No folder list is kept in memory here, so this method always throws and callers must use
        // the asynchronous fetch instead.
        throw new UnsupportedOperationException("Use API fetchFolders() instead.");
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned up at most once, because it is nulled afterwards, so a
        // repeated cleanup call does nothing.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            binderFileFolderInteractor = null;
        }
    }

    /**
     * Receives the outcome of the binder load for fetchFolders; the loaded entity itself is
     * ignored and the binder is read back from the repo's binderInteractor.
     */
    static final class FetchFoldersCallback implements ApiCallback {

        final FolderRepoImpl repo;

        final ApiCallback callback;

        private Folder folder;

        FetchFoldersCallback(FolderRepoImpl repo, Folder folder, ApiCallback callback) {
            this.repo = repo;
            this.folder = folder;
            this.callback = callback;
        }

        @Override
        public final void onError(int errorCode, String message) {
            Log.e(FolderRepoImpl.logTag, "fetchFolders() loadBinder() failed, errorCode={}, message={}", errorCode, message);
            // A load failure is translated into an SDK error code, and the message is rebuilt from
            // that code rather than taken from the original message.
            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
            this.callback.onError(sdkErrorCode, sdkErrorMessage);
        }

        @Override
        public final void onCompleted(Object entity) {
            // Re-initializing binds the file/folder interactor to the binder that was just loaded
            // before the subfolder request is sent.
            this.repo.binderFileFolderInteractor.init(this.repo.binderInteractor.getBinder(), this.repo.fileFolderCallback, null);
            this.repo.binderFileFolderInteractor.subscribeSubFolders(((FolderImpl) this.folder).getBinderFolder(), new SubFoldersCallback(this));
        }

        /**
         * Delivers the subfolder result back to the caller through the owner's callback.
         */
        static final class SubFoldersCallback implements Interactor.Callback<List<BinderFolder>> {

            private FetchFoldersCallback owner;

            SubFoldersCallback(FetchFoldersCallback owner) {
                this.owner = owner;
            }

            @Override
            public final void onCompleted(List<BinderFolder> binderFolders) {
                Log.i(FolderRepoImpl.logTag, "fetchFolders() success with file size = {}", binderFolders.size());
                // The caller receives FolderImpl objects in the same order as the BinderFolder
                // list reported by the interactor.
                List folders = new ArrayList();
                if (null != binderFolders) {
                    Iterator iterator = binderFolders.iterator();

                    while (iterator.hasNext()) {
                        BinderFolder binderFolder = (BinderFolder) iterator.next();
                        Folder folder = new FolderImpl(binderFolder);
                        folders.add(folder);
                    }
                }

                owner.callback.onCompleted(folders);
            }

            @Override
            public final void onError(int errorCode, String message) {
                Log.e(FolderRepoImpl.logTag, "fetchFolders() failed, errorCode={}, message={}", errorCode, message);
                // A failed subfolder request is mapped to SDK codes in the same way as a failed
                // load.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                owner.callback.onError(sdkErrorCode, sdkErrorMessage);
            }

        }
    }

    /**
     * Two-stage delete: the binder load first, and then the actual folder deletion.
     */
    static final class DeleteFolderCallback implements ApiCallback {

        final ApiCallback callback;

        private FolderRepoImpl repo;

        private Folder folder;

        DeleteFolderCallback(FolderRepoImpl repo, Folder folder, ApiCallback callback) {
            this.repo = repo;
            this.folder = folder;
            this.callback = callback;
        }

        @Override
        public final void onError(int errorCode, String message) {
            Log.e(FolderRepoImpl.logTag, "deleteFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
            this.callback.onError(sdkErrorCode, sdkErrorMessage);
        }

        @Override
        public final void onCompleted(Object entity) {
            Log.i(FolderRepoImpl.logTag, "deleteFolders() and loadBinder() success!");
            this.repo.binderFileFolderInteractor.init(this.repo.binderInteractor.getBinder(), this.repo.fileFolderCallback, null);
            // The interactor is bound to the freshly loaded binder first, and the folder is then
            // deleted with the flag argument set to true.
            this.repo.binderFileFolderInteractor.deleteFolder(((FolderImpl) this.folder).getBinderFolder(), true, new DeleteResultCallback(this));
        }

        static final class DeleteResultCallback implements Interactor.Callback<Void> {

            private DeleteFolderCallback owner;

            DeleteResultCallback(DeleteFolderCallback owner) {
                this.owner = owner;
            }

            @Override
            public final void onError(int errorCode, String message) {
                Log.e(FolderRepoImpl.logTag, "deleteFolders(), errorCode={}, message={}", errorCode, message);
                // Unlike the load failure, a delete failure passes the interactor's code and
                // message to the caller without SDK conversion.
                owner.callback.onError(errorCode, message);
            }

            @Override
            public final void onCompleted(Void entity) {
                Log.i(FolderRepoImpl.logTag, "deleteFolders() success!");
                // Success carries no payload, so the caller's Void callback receives null.
                owner.callback.onCompleted(null);
            }

        }
    }

    static final class RenameFolderCallback implements ApiCallback {

        final ApiCallback callback;
        final String newName;
        private FolderRepoImpl repo;
        private Folder folder;

        RenameFolderCallback(FolderRepoImpl repo, Folder folder, String newName, ApiCallback callback) {
            this.repo = repo;
            this.folder = folder;
            this.newName = newName;
            this.callback = callback;
        }

        @Override
        public final void onError(int errorCode, String message) {
            Log.e(FolderRepoImpl.logTag, "renameFolder() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
            this.callback.onError(sdkErrorCode, sdkErrorMessage);
        }

        @Override
        public final void onCompleted(Object entity) {
            Log.i(FolderRepoImpl.logTag, "renameFolder() and loadBinder() success!");
            // The BinderFolder is taken from the FolderImpl before re-initialization, and the
            // interactor then renames it to the stored newName.
            BinderFolder binderFolder = ((FolderImpl) this.folder).getBinderFolder();
            this.repo.binderFileFolderInteractor.init(this.repo.binderInteractor.getBinder(), this.repo.fileFolderCallback, null);
            this.repo.binderFileFolderInteractor.renameFolder(binderFolder, this.newName, new RenameResultCallback(this));
        }

        static final class RenameResultCallback implements Interactor.Callback<Void> {

            private RenameFolderCallback owner;

            RenameResultCallback(RenameFolderCallback owner) {
                this.owner = owner;
            }

            @Override
            public final void onError(int errorCode, String message) {
                Log.e(FolderRepoImpl.logTag, "renameFolder() failed with errorCode={}, message={}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                // A rename failure is mapped to SDK codes and message, just like a load failure.
                owner.callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public final void onCompleted(Void entity) {
                Log.i(FolderRepoImpl.logTag, "renameFolder() success with name = {}", this.owner.newName);
                // The new name is only logged; the caller receives null and learns of the updated
                // folder through the change listener, if one is set.
                owner.callback.onCompleted(null);
            }
        }
    }

    static final class ShareFoldersCallback implements ApiCallback {

        private FolderRepoImpl repo;

        private List folders;

        final ApiCallback callback;

        ShareFoldersCallback(FolderRepoImpl repo, List folders, ApiCallback callback) {

            this.repo = repo;
            this.folders = folders;
            this.callback = callback;
        }

        @Override
        public final void onError(int errorCode, String message) {
            Log.e(FolderRepoImpl.logTag, "shareFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
            this.callback.onError(sdkErrorCode, sdkErrorMessage);
        }

        @Override
        public final void onCompleted(Object entity) {
            Log.i(FolderRepoImpl.logTag, "shareFiles() and loadBinder() success!");
            this.repo.binderFileFolderInteractor.init(this.repo.binderInteractor.getBinder(), this.repo.fileFolderCallback, null);
            // Each Folder must be a FolderImpl so it can be unwrapped to its BinderFolder; a null
            // folders list produces an empty request list.
            List binderFolders = new ArrayList();
            if (null != folders) {
                Iterator iterator = folders.iterator();

                while (iterator.hasNext()) {
                    Folder folder = (Folder) iterator.next();
                    binderFolders.add(((FolderImpl) folder).getBinderFolder());
                }
            }

            // One public view URL request covers every folder in the list.
            this.repo.binderFileFolderInteractor.requestPublicViewUrl(binderFolders, new PublicViewUrlCallback(this));
        }

        static final class PublicViewUrlCallback implements OnRequestPublicViewUrlCallback {

            private ShareFoldersCallback owner;

            PublicViewUrlCallback(ShareFoldersCallback owner) {
                this.owner = owner;
            }

            @Override
            public final void onRequestPublicViewUrlSuccess(String viewDownloadId, String viewId, String viewURL) {
                Log.i(FolderRepoImpl.logTag, "shareFiles() done with download url = {}", viewURL);
                // The viewDownloadId is not used; ShareData is built only from the view id and
                // view URL.
                owner.callback.onCompleted(new ShareData(viewId, viewURL));
            }

            @Override
            public final void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(FolderRepoImpl.logTag, "shareFiles requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                // Share failures are passed on with the interactor's own code and message, without
                // SDK conversion.
                owner.callback.onError(errorCode, errorMessage);
            }
        }
    }
}
