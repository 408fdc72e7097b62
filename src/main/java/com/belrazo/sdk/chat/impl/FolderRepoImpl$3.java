package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

/**
 * Binder-load stage of renameFolder(). It holds the new name so the result stage can log it.
 */
final class FolderRepoImpl$3 implements ApiCallback {

    final ApiCallback callback;
    final String newName;
    private FolderRepoImpl repo;
    private Folder folder;

    FolderRepoImpl$3(FolderRepoImpl repo, Folder folder, String newName, ApiCallback callback) {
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
        // The cast needs a FolderImpl, and it runs before the interactor is touched.
        BinderFolder binderFolder = ((FolderImpl) this.folder).getBinderFolder();
        // The interactor is re-initialised on the loaded binder so the rename targets this chat's
        // binder.
        this.repo.binderFileFolderInteractor.init(this.repo.binderInteractor.getBinder(), null, null);
        this.repo.binderFileFolderInteractor.renameFolder(binderFolder, this.newName, new FolderRepoImpl$3$1(this));
    }
}
