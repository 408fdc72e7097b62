package com.belrazo.sdk.chat.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder operations for one chat. Every request first loads the chat's user binder, then acts
 * through the shared file and folder interactor.
 */
public class FolderRepoImpl implements FolderRepo {
    final static String logTag = FolderRepoImpl.class.getSimpleName();
    private final Chat chat;
    BinderInteractor binderInteractor;
    BinderFileFolderInteractor binderFileFolderInteractor;

    /**
     * Both interactors come from the shared factory and belong to this repo until cleanup()
     * releases them.
     */
    public FolderRepoImpl(final Chat chat) {
        this.chat = chat;

        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void fetchFolders(final Folder folder, @NonNull final ApiCallback<List<Folder>> callback) {
        Log.i(logTag, "fetchFolders() called with Folder = (), callback = {}", folder.getName(), callback);

        // Sub-folders are fetched only after the binder has loaded. Load failures reach the
        // callback as SDK error codes.
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl)chat).getUserBinder().getBinderId(),
                new FolderRepoImpl$1(this, folder, callback));
    }

    @Override
    public void deleteFolder(final Folder folder, @NonNull final ApiCallback<Void> callback) {
        Log.i(logTag, "deleteFolders() called with file = {}, callback = {}", folder, callback);

        // Deletion also waits for the binder load. The folder must be a FolderImpl, because its
        // BinderFolder is reached by a cast.
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl)chat).getUserBinder().getBinderId(),
                new FolderRepoImpl$2(this, folder, callback));
    }

    @Override
    public void renameFolder(final Folder folder, final String newName, @NonNull final ApiCallback<Void> callback) {
        Log.i(logTag, "renameFolder() called with folder = {}, newName = {}, callback = {}", folder.getName(), newName, callback);

        // Renaming waits for the binder load, and the folder must be a FolderImpl.
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl)chat).getUserBinder().getBinderId(),
                new FolderRepoImpl$3(this, folder, newName, callback));
    }

    @Override
    public void shareFolders(final List<Folder> folders, @NonNull final ApiCallback<ShareData> callback) {
        Log.i(logTag, "shareFolders() called with folders size = {}, newName = {}, callback = {}", folders.size(), callback);

        // All the given folders are shared together and get one public view URL.
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl)chat).getUserBinder().getBinderId(),
                new FolderRepoImpl$4(this, folders, callback));
    }

    @Override
    public void setOnChangedListener(@NonNull final BaseRepo.OnRepoChangedListener<Folder> listener) {
        // Only folder events reach the listener. Page, file and order events are received and
        // dropped.
        binderFileFolderInteractor.init(((ChatImpl)chat).getUserBinder().getInnerBinder(), new BinderFileFolderInteractor.OnBinderFileFolderCallback() {

            @Override
            public void onBinderFoldersCreated(List<BinderFolder> folders) {
                Log.i(logTag, "onBinderFoldersCreated() with size = {}", folders.size());
                // Each BinderFolder is wrapped as a FolderImpl, and the order received is kept.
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
                List<Folder> notifyList = new ArrayList<>();
                if (null != folders) {
                    for (BinderFolder binderFolder : folders) {
                        Folder folder = new FolderImpl(binderFolder);
                        notifyList.add(folder);
                    }
                }

                listener.onUpdated(notifyList);
            }

            // Page, file and ordering events have no meaning for a folder listener, so they are
            // not forwarded.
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
        // Folders are only available asynchronously, so this always throws.
        throw new UnsupportedOperationException("Use API fetchFolders() instead.");
    }

    @Override
    public void cleanup() {
        // The null checks let cleanup run more than once. Afterwards the interactor fields are
        // null, so no further operation can use this repo.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            binderFileFolderInteractor = null;
        }
    }

}
