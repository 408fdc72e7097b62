package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

/**
 * Binder-load stage of fetchFolders(). It keeps the caller's callback for the next stage to use.
 */
final class FolderRepoImpl$1 implements ApiCallback {

    final FolderRepoImpl repo;

    final ApiCallback callback;

    private Folder folder;

    FolderRepoImpl$1(FolderRepoImpl repo, Folder folder, ApiCallback callback) {
        this.repo = repo;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public final void onError(int errorCode, String message) {
        Log.e(FolderRepoImpl.logTag, "fetchFolders() loadBinder() failed, errorCode={}, message={}", errorCode, message);
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        this.callback.onError(sdkErrorCode, sdkErrorMessage);
    }

    @Override
    public final void onCompleted(Object entity) {
        // The interactor is pointed at the freshly loaded binder before subscribing. The folder
        // must be a FolderImpl.
        this.repo.binderFileFolderInteractor.init(this.repo.binderInteractor.getBinder(), null, null);
        this.repo.binderFileFolderInteractor.subscribeSubFolders(((FolderImpl) this.folder).getBinderFolder(), new FolderRepoImpl$1$1(this));
    }
}
