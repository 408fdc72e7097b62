package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Final stage of deleteFolder(). Success carries no value.
 */
final class FolderRepoImpl$2$1 implements Interactor.Callback<Void> {

    private FolderRepoImpl$2 owner;

    FolderRepoImpl$2$1(FolderRepoImpl$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(int errorCode, String message) {
        Log.e(FolderRepoImpl.logTag, "deleteFolders(), errorCode={}, message={}", errorCode, message);
        // Here the code and message reach the caller unconverted.
        owner.callback.onError(errorCode, message);
    }

    @Override
    public final void onCompleted(Void entity) {
        Log.i(FolderRepoImpl.logTag, "deleteFolders() success!");
        owner.callback.onCompleted(null);
    }

}
