/*
 * Exposes the signature files of one chat through a file-folder interactor that is created in the
 * constructor and released in cleanup. Attaching a listener initializes that interactor on the
 * chat's inner binder so created, updated and deleted file lists reach the listener, while
 * fetchSignFiles subscribes through the same interactor for a one-time result. Each raw
 * SignatureFile is wrapped in a new SignFileImpl before it reaches SDK callers, and interactor
 * error codes are translated into SDK codes and messages.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignFileRepoImpl implements SignFileRepo {

    private static final String TAG = SignFileRepoImpl.class.getSimpleName();
    private final Chat chat;
    /**
     * Not final because cleanup sets it to null.
     */
    private BinderFileFolderInteractor fileFolderInteractor;

    public SignFileRepoImpl(Chat chat) {
        this.chat = chat;
        fileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<SignFile> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
        // The cast requires the chat passed to the constructor to be a ChatImpl; any other Chat
        // type makes this throw ClassCastException.
        ChatImpl chatImpl = (ChatImpl)chat;
        fileFolderInteractor.init(chatImpl.getUserBinder().getInnerBinder(), null, new BinderFileFolderInteractor.OnSignatureFileCallback() {
            @Override
            public void onSignatureFilesCreated(List<SignatureFile> signatureFileList) {
                Log.i(TAG, "onSignatureFilesCreated() with size = {}", signatureFileList.size());
                // With a null listener the interactor is still initialized, but each event is only
                // logged and then dropped.
                if (listener != null) {
                    List<SignFile> eventList = new ArrayList<>();
                    if (signatureFileList != null) {
                        for (SignatureFile signatureFile : signatureFileList) {
                            // Every event builds new SignFileImpl snapshots, so listeners get
                            // fresh wrapper objects each time rather than shared instances.
                            eventList.add(new SignFileImpl(signatureFile));
                        }
                    }
                    listener.onCreated(eventList);
                }
            }

            @Override
            public void onSignatureFilesUpdated(List<SignatureFile> signatureFileList) {
                Log.i(TAG, "onSignatureFilesUpdated() with size = {}", signatureFileList.size());
                if (listener != null) {
                    List<SignFile> eventList = new ArrayList<>();
                    if (signatureFileList != null) {
                        for (SignatureFile signatureFile : signatureFileList) {
                            eventList.add(new SignFileImpl(signatureFile));
                        }
                    }
                    listener.onUpdated(eventList);
                }
            }

            @Override
            public void onSignatureFilesDeleted(List<SignatureFile> signatureFileList) {
                Log.i(TAG, "onSignatureFilesDeleted() with size = {}", signatureFileList.size());
                if (listener != null) {
                    List<SignFile> eventList = new ArrayList<>();
                    if (signatureFileList != null) {
                        for (SignatureFile signatureFile : signatureFileList) {
                            eventList.add(new SignFileImpl(signatureFile));
                        }
                    }
                    listener.onDeleted(eventList);
                }
            }
        });
    }

    @Override
    public List<SignFile> getList() {
        // Always throws; the list is only available asynchronously through fetchSignFiles.
        throw new UnsupportedOperationException("Use API fetchSignFiles() instead.");
    }

    @Override
    public void fetchSignFiles(final ApiCallback<List<SignFile>> apiCallback) {
        Log.i(TAG, "getList() called with apiCallback = {}", apiCallback);
        // The result arrives through the interactor callback, not as a return value, and is passed
        // to apiCallback as SignFileImpl wrappers.
        fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> signatureFiles) {
                Log.i(TAG, "getList() onCompleted with signatureFiles size = {}", signatureFiles.size());
                List<SignFile> signFiles = new ArrayList<>();
                if (signatureFiles != null) {
                    for (SignatureFile signatureFile : signatureFiles) {
                        signFiles.add(new SignFileImpl(signatureFile));
                    }
                }
                apiCallback.onCompleted(signFiles);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getList() onError() with errorCode={}, message={}", errorCode, message);
                // The raw code is mapped to an SDK code first, and the message is derived from
                // that SDK code; the interactor's own message is only logged.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    public Chat getChat() {
        return chat;
    }

    @Override
    public void cleanup() {
        // The null check makes a second cleanup call do nothing.
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }
}
