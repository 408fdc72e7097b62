package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binder-load stage of shareFolders(). It converts SDK folders to binder folders for one public
 * view URL request.
 */
final class FolderRepoImpl$4 implements ApiCallback {

    private FolderRepoImpl repo;

    private List folders;

    final ApiCallback callback;

    FolderRepoImpl$4(FolderRepoImpl repo, List folders, ApiCallback callback) {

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
        // The interactor is bound to the loaded binder before the URL is requested.
        this.repo.binderFileFolderInteractor.init(this.repo.binderInteractor.getBinder(), null, null);
        List binderFolders = new ArrayList();
        // A null list here yields an empty request list.
        if (null != folders) {
            Iterator iterator = folders.iterator();

            while (iterator.hasNext()) {
                Folder folder = (Folder) iterator.next();
                // Every element must be a FolderImpl, or the cast throws.
                binderFolders.add(((FolderImpl) folder).getBinderFolder());
            }
        }

        this.repo.binderFileFolderInteractor.requestPublicViewUrl(binderFolders, new FolderRepoImpl$4$1(this));
    }

}
