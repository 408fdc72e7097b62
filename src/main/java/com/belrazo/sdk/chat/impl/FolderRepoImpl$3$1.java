package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

/**
 * Final stage of renameFolder(). Success passes null to the caller.
 */
final class FolderRepoImpl$3$1 implements Interactor.Callback<Void> {

    private FolderRepoImpl$3 owner;

    FolderRepoImpl$3$1(FolderRepoImpl$3 owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(int errorCode, String message) {
        Log.e(FolderRepoImpl.logTag, "renameFolder() failed with errorCode={}, message={}", errorCode, message);
        // The binder code is mapped to an SDK code, and the message is rebuilt from that code.
        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
        owner.callback.onError(sdkErrorCode, sdkErrorMessage);
    }

    @Override
    public final void onCompleted(Void entity) {
        Log.i(FolderRepoImpl.logTag, "renameFolder() success with name = {}", this.owner.newName);
        owner.callback.onCompleted(null);
    }
}
