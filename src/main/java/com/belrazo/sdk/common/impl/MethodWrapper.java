/*
 * Bridges SDK calls to binder model operations and turns their results into ApiCallback calls.
 * fetchAvatar downloads a user's 2x picture and reports the local file path, importFileToChat
 * uploads a local file into a chat or one of its folders, and getTransactionData packs a
 * transaction step and button choice into a TransactionData. Model errors pass through
 * ErrorCodeUtils first, so callbacks receive an SDK code with its message.
 */
package com.belrazo.sdk.common.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class MethodWrapper {

    private static final String logTag = "MethodWrapper";

    public static void fetchAvatar(@NonNull String orgId, @NonNull String userId, @NonNull final ApiCallback<String> callback) {
        Log.i(logTag, "fetchAvatar() called");
        // A UserObject built only from the org and user ids is enough to start the download.
        UserObject userObject = new UserObject(orgId, userId);
        userObject.downloadPicture2x(new EntityBase.OnDownloadListener() {
            // Progress is ignored, so callers hear only about completion or failure.
            @Override
            public final void onProgressUpdate(String key, long offset, long total) {

            }

            @Override
            public final void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(logTag, "fetchAvatar(): onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
                // For example, a download error of 408 reaches the callback as 5 with "Request
                // timeout".
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }

            @Override
            public final void onComplete(String requestId, String filePath) {
                Log.i(logTag, "fetchAvatar() onComplete(): path = {}", filePath);
                // filePath is the path, as the log above shows. requestId is not
                // passed on.
                callback.onCompleted(filePath);
            }
        });
    }

    /**
     * Unlike the other members this is an instance method. chat must be a ChatImpl and folder must
     * be null or a FolderImpl, because both are cast; a null folder passes a null binder folder to
     * the upload.
     */
    public void importFileToChat(Chat chat, Folder folder, String localFilePath,
                                 String fileName,
                                 @NonNull final ApiCallback<Void> callback) {
        Log.i(logTag, "importFile() called with filePath = {}, to folder = {}, callback = {}.",
                localFilePath, folder, callback);
        FileImportInteractor interactor = InteractorFactory.getInstance().makeFileImportInteractor();
        // The interactor is tied to the chat only through a BinderObject carrying the chat's
        // binder id.
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(((ChatImpl) chat).getUserBinder().getBinderId());
        interactor.init(binderObject);
        interactor.uploadResourceFile(folder != null ? ((FolderImpl) folder).getBinderFolder() : null,
                localFilePath, fileName, false, new Interactor.Callback() {
            @Override
            public final void onCompleted(Object result) {
                // The result is cast to BinderFile only to log its name; the callback receives
                // null on success.
                BinderFile file = (BinderFile) result;
                Log.i(logTag, "importFile() onCompleted with file name = {}", file.getName());
                callback.onCompleted(null);
            }

            @Override
            public final void onError(int errorCode, String message) {
                Log.e(logTag, "importFile() onError called with: errorCode = {}, message = {}",
                        errorCode, message);
                // Uses the same conversion as fetchAvatar, so 403 becomes 3 with "No permission
                // for the request".
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    public static TransactionData getTransactionData(BinderTransaction binderTransaction,
                                                     BinderTransaction.Step step,
                                                     String buttonId,
                                                     String payload) {
        Log.i(logTag, "getTransactionData() called with binderTransaction = {}, step = {}, buttonId = {}, , payload = {}.",
                binderTransaction, step, buttonId, payload);
        if (binderTransaction == null || step == null ||
                StringUtils.isEmpty(buttonId)) {
            Log.e(logTag,
                    "getTransactionData() error with unsatisfied data.");
        }
        // Takes the transaction's object id and sequence and the step id, and passes the button id
        // and payload through unchanged.
        String tid = binderTransaction.getObjectId();
        String stepId = step.getId();
        long seq = binderTransaction.getSequence();
        TransactionData transactionData = new TransactionData(tid, seq, stepId, buttonId, payload);
        return transactionData;
    }
}
