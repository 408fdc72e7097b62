package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

/**
 * Binder-load stage of deleteFolder(). It keeps the caller's callback for the result stage.
 */
final class FolderRepoImpl$2 implements ApiCallback {

    final ApiCallback callback;

    private FolderRepoImpl repo;

    private Folder folder;

    FolderRepoImpl$2(FolderRepoImpl repo, Folder folder, ApiCallback callback) {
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
        // The interactor must be initialised with the loaded binder before deleteFolder runs. The
        // folder must be a FolderImpl.
        this.repo.binderFileFolderInteractor.init(this.repo.binderInteractor.getBinder(), null, null);
        this.repo.binderFileFolderInteractor.deleteFolder(((FolderImpl) this.folder).getBinderFolder(), true, new FolderRepoImpl$2$1(this));
    }
}
