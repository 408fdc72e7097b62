package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Final stage of fetchFolders(). Wraps the sub-folders as SDK Folder objects and hands them to the
 * caller's callback held by the load stage.
 */
final class FolderRepoImpl$1$1 implements Interactor.Callback<List<BinderFolder>> {

    private FolderRepoImpl$1 owner;

    FolderRepoImpl$1$1(FolderRepoImpl$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompleted(List<BinderFolder> binderFolders) {
        Log.i(FolderRepoImpl.logTag, "fetchFolders() success with file size = {}", binderFolders.size());
        List folders = new ArrayList();
        if (null != binderFolders) {
            Iterator iterator = binderFolders.iterator();

            while (iterator.hasNext()) {
                BinderFolder binderFolder = (BinderFolder) iterator.next();
                // One FolderImpl per BinderFolder, in the same order.
                Folder folder = new FolderImpl(binderFolder);
                folders.add(folder);
            }
        }

        owner.callback.onCompleted(folders);
    }

    @Override
    public final void onError(int errorCode, String message) {
        Log.e(FolderRepoImpl.logTag, "fetchFolders() failed, errorCode={}, message={}", errorCode, message);
        // The binder code is mapped to an SDK code and the message is rebuilt from that code. The
        // original message only appears in the log.
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        owner.callback.onError(sdkErrorCode, sdkErrorMessage);
    }

}
