/*
 * Exposes a chat's binder files through the SDK File API: listing a folder's files, deleting,
 * renaming, sharing and listening for file changes. Each operation first loads the chat's binder
 * through binderInteractor, then re-initialises fileFolderInteractor on that binder and sends the
 * file request. Binder results are wrapped as FileImpl or ShareData, and binder error codes are
 * mapped to SDK codes and messages through ErrorCodeUtils. All operations and the change listener
 * share both interactors, and setOnChangedListener stores the callback in fileFolderCallback,
 * which every later init passes on. cleanup releases both interactors, so it is the last call on a
 * repo.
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
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FileRepoImpl implements FileRepo {

    private static final String TAG = FileRepoImpl.class.getSimpleName();
    /**
     * Every operation casts this to ChatImpl to reach its user binder, so a Chat from any other
     * implementation fails with a ClassCastException.
     */
    private final Chat chat;
    BinderInteractor binderInteractor;
    BinderFileFolderInteractor fileFolderInteractor;
    /**
     * Stays null until setOnChangedListener assigns it. Each operation passes it to init, so
     * operations that run before a listener is set initialise the interactor with a null callback.
     */
    BinderFileFolderInteractor.OnBinderFileFolderCallback fileFolderCallback;

    public FileRepoImpl(Chat chat) {
        this.chat = chat;

        // Both interactors are created once per repo and reused by every call until cleanup.
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        fileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }


    /**
     * Runs in two asynchronous stages: loadBinder, then subscribeSubFiles on the folder's
     * BinderFolder. For that reason sourceFolder must be a FolderImpl.
     */
    @Override
    public void fetchFiles(final Folder sourceFolder,
                           @NonNull final ApiCallback<List<File>> callback) {
        Log.i(TAG, "fetchFiles() called with Folder = {}, callback = {}",
                sourceFolder.getName(), callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback() {
            @Override
            public void onCompleted(Object data) {
                // Must follow the load: init binds to whatever binder the load just filled in.
                // Re-initialising here keeps the callback set by setOnChangedListener.
                fileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);
                fileFolderInteractor.subscribeSubFiles(((FolderImpl) sourceFolder).getBinderFolder(), new Interactor.Callback<List<BinderFile>>() {

                    @Override
                    public void onCompleted(List<BinderFile> data) {
                        Log.i(TAG, "fetchFiles success with file size = {}", data.size());
                        // Each BinderFile is wrapped in a new FileImpl in the order given, and a
                        // null list yields an empty result.
                        List<File> files = new ArrayList<>();
                        if (data != null) {
                            for (BinderFile subFile : data) {
                                files.add(new FileImpl(subFile));
                            }
                        }
                        callback.onCompleted(files);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "fetchFiles() failed with errorCode={}, message={}", errCode, errMsg);
                        // The message is derived from the converted SDK code, so the binder's own
                        // errMsg is only logged and never reaches the caller.
                        int error = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                        String message = ErrorCodeUtils.convertToSDKErrorMessage(error);
                        callback.onError(error, message);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "fetchFiles() and loadBinder() failed with errorCode={}, message={}", errCode, errMsg);
                // A failed binder load is reported through the same callback as a failed request,
                // after the same code conversion.
                int error = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(error);
                callback.onError(error, message);
            }
        });
    }

    @Override
    public List<File> getList() {
        // Listing is only asynchronous, so this synchronous getter always throws.
        throw new UnsupportedOperationException("Use API fetchFiles() instead.");
    }

    /**
     * Every element must be a FileImpl, because each one is unwrapped to its BinderFile. On
     * success the callback receives null.
     */
    @Override
    public void deleteFiles(final List<File> files,
                           @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "deleteFiles() called with file.size = {}, callback = {}",
                files.size(), callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback() {
            @Override
            public void onCompleted(Object data) {
                Log.i(TAG, "deleteFiles() and loadBinder() success!");
                // Re-initialising on the freshly loaded binder comes before unwrapping and
                // deleting, as in the other operations.
                fileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);

                List<BinderFile> binderFiles = new ArrayList<>();
                for (File file : files) {
                    binderFiles.add(((FileImpl) file).getBinderFile());
                }
                fileFolderInteractor.deleteFiles(binderFiles, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object data) {
                        Log.i(TAG, "deleteFiles() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errCode, errMsg);
                        int error = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                        String message = ErrorCodeUtils.convertToSDKErrorMessage(error);
                        callback.onError(error, message);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "deleteFiles() and loadBinder() failed with errorCode={}, message={}", errCode, errMsg);
                int error = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(error);
                callback.onError(error, message);
            }
        });
    }

    /**
     * newName is the base name only, and the file's current extension is re-appended before the
     * request is sent.
     */
    @Override
    public void renameFile(final File file, final String newName,
                           @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "renameFile() called with file = {}, newName = {}, callback = {}",
                file.getName(), newName, callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback() {
            @Override
            public void onCompleted(Object data) {
                Log.i(TAG, "renameFile() and loadBinder() success!");
                BinderFile binderFile = ((FileImpl) file).getBinderFile();
                String fullName = newName;
                // StringUtils.isEmpty is true for null or "". For example, newName "report" with
                // extension "pdf" becomes "report.pdf", and with no extension it stays "report".
                if (!StringUtils.isEmpty((CharSequence) binderFile.getExtension())) {
                    fullName = newName + "." + binderFile.getExtension();
                }
                // init runs after the full name is built but before renameFile, so the rename
                // targets the binder that loadBinder just filled in.
                fileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);

                fileFolderInteractor.renameFile(binderFile, fullName, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object data) {
                        Log.i(TAG, "renameFile() success with name = {}", newName);
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "renameFile() failed with errorCode={}, message={}", errCode, errMsg);
                        int error = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                        String message = ErrorCodeUtils.convertToSDKErrorMessage(error);
                        callback.onError(error, message);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "renameFile() and loadBinder() failed with errorCode={}, message={}", errCode, errMsg);
                int error = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(error);
                callback.onError(error, message);
            }
        });
    }

    /**
     * Requests one public view URL for all the given files, which must all be FileImpl instances.
     */
    @Override
    public void shareFiles(final List<File> files,
                           @NonNull final ApiCallback<ShareData> callback) {
        Log.i(TAG, "shareFiles() called with files size = {}, newName = {}, callback = {}",
                files.size(), callback);
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback() {
            @Override
            public void onCompleted(Object data) {
                Log.i(TAG, "shareFiles() and loadBinder() success!");
                fileFolderInteractor.init(binderInteractor.getBinder(), fileFolderCallback, null);

                List<BinderFile> binderFiles = new ArrayList<>();
                for (File file : files) {
                    binderFiles.add(((FileImpl) file).getBinderFile());
                }
                fileFolderInteractor.requestPublicViewUrl(binderFiles, null, new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String s, String shareId, String downloadUrl) {
                        Log.i(TAG, "shareFiles() done with download url = {}", downloadUrl);
                        callback.onCompleted(new ShareData(shareId, downloadUrl));
                    }

                    @Override
                    public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                        Log.e(TAG, "shareFiles requestPublicViewUrl(), code={}, message={}", errCode, errMsg);
                        int error = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                        String message = ErrorCodeUtils.convertToSDKErrorMessage(error);
                        callback.onError(error, message);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "shareFiles() and loadBinder() failed with errorCode={}, message={}", errCode, errMsg);
                int error = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(error);
                callback.onError(error, message);
            }
        });
    }


    @Override
    public void cleanup() {
        // Each interactor is nulled after cleanup, so a second call finds both fields null and
        // does nothing.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }

    /**
     * Initialises directly on the chat's inner binder, without loadBinder. The callback is
     * assigned to fileFolderCallback inside the same expression, so later operations re-initialise
     * with this listener still attached.
     */
    @Override
    public void setOnChangedListener(@NonNull final BaseRepo.OnRepoChangedListener<File> listener) {
        fileFolderInteractor.init(((ChatImpl)chat).getUserBinder().getInnerBinder(), fileFolderCallback = new BinderFileFolderInteractor.OnBinderFileFolderCallback() {
            @Override
            public void onBinderFilesCreated(List<BinderFile> list) {
                Log.i(TAG, "onBinderFilesCreated() with size = {}", list.size());
                // Each event list is converted into new FileImpl wrappers, and a null list reaches
                // the listener as an empty list.
                List<File> files = new ArrayList<>();
                if (list != null) {
                    for (BinderFile subFile : list) {
                        files.add(new FileImpl(subFile));
                    }
                }
                listener.onCreated(files);
            }

            @Override
            public void onBinderFilesUpdated(List<BinderFile> list) {
                Log.i(TAG, "onBinderFilesUpdated() with size = {}", list.size());
                List<File> files = new ArrayList<>();
                if (list != null) {
                    for (BinderFile subFile : list) {
                        files.add(new FileImpl(subFile));
                    }
                }
                listener.onUpdated(files);
            }

            @Override
            public void onBinderFilesDeleted(List<BinderFile> list) {
                Log.i(TAG, "onBinderFilesDeleted() with size = {}", list.size());
                List<File> files = new ArrayList<>();
                if (list != null) {
                    for (BinderFile subFile : list) {
                        files.add(new FileImpl(subFile));
                    }
                }
                listener.onDeleted(files);
            }

            // Folder, page and order events have empty handlers, so only the three file events
            // reach the listener.
            @Override
            public void onBinderFileOrderUpdated(BinderFolder binderFolder) {

            }

            @Override
            public void onBinderFoldersCreated(List<BinderFolder> list) {

            }

            @Override
            public void onBinderFoldersUpdated(List<BinderFolder> list) {

            }

            @Override
            public void onBinderFoldersDeleted(List<BinderFolder> list) {

            }

            @Override
            public void onBinderPagesCreated(List<BinderPage> list) {

            }

            @Override
            public void onBinderPagesUpdated(List<BinderPage> list) {

            }

            @Override
            public void onBinderPagesDeleted(List<BinderPage> list) {

            }

            @Override
            public void onBinderPageOrderUpdated() {

            }
        }, null);
    }
}
