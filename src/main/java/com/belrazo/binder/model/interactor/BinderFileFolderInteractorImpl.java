/*
 * Wraps one binder's folders, files, pages and signature files in JSON requests to the binder SDK,
 * and turns the replies into entity objects handed to callbacks. init must run first, because
 * nearly every request reads the binder's object id from binderObject. Three subscribe methods
 * each register a listener under a fresh UUID and send a long request with the subscribe flag set.
 * Their onExecute builds the list for the caller's result callback, and their onResponse sorts
 * per-item operation entries into created, updated and deleted batches for the long-lived
 * callbacks. Two maps cache file and signature objects by id so later pushes reuse the same
 * instances, and currentFolder ties the file cache to the folder last subscribed. Most other
 * operations send one request and report success, or the response's error code and description.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance serves one binder at a time. Calling init again points later requests at another
 * binder but leaves the caches, currentFolder and any open subscriptions as they are, so
 * subscribing again after a switch is the caller's job.
 */
public class BinderFileFolderInteractorImpl implements BinderFileFolderInteractor {

    private static final String logTag = "BinderFileFolderInteractorImpl";

    /**
     * Binder whose object id goes on most requests and on every entity built from replies. It is
     * null until init, and any method that reads it before then throws NullPointerException.
     */
    private BinderObject binderObject;

    /**
     * Folder last passed to subscribeSubFiles; null means no parent folder was given. It decides
     * which files added by a push enter cachedFiles, and it supplies the item id of deleteFolder
     * requests.
     */
    private BinderFolder currentFolder;

    /**
     * Receives folder, file, page and order pushes from the folder and file subscriptions. While
     * it is null those pushes are still parsed but nothing is called; cleanup sets it back to
     * null.
     */
    private BinderFileFolderInteractor.OnBinderFileFolderCallback fileFolderCallback;

    /**
     * Receives created, updated and deleted batches from the signature subscription; while it is
     * null those batches are parsed and dropped.
     */
    private BinderFileFolderInteractor.OnSignatureFileCallback signatureFileCallback;

    /**
     * Every request and every listener registration in this class goes through this one SDK
     * handle, taken once in the constructor.
     */
    private MxBinderSdk binderSdk;

    /**
     * UUID that is both the listener key and the request id of the open folder subscription; null
     * when none is open, which is what the unsubscribe helper checks.
     */
    private String subFoldersSubscriptionId;

    /**
     * Same role as subFoldersSubscriptionId, for the file subscription.
     */
    private String filesSubscriptionId;

    /**
     * Same role as subFoldersSubscriptionId, for the signature subscription.
     */
    private String signatureFilesSubscriptionId;

    /**
     * Files of the subscribed folder, keyed by id and filled from the initial list and from ADD
     * pushes. UPDATE, DELETE and the page pushes act only on ids found here, so an entry whose id
     * is unknown produces no callback.
     */
    private Map<String, BinderFile> cachedFiles;

    /**
     * Signature files keyed by id, playing the same role as cachedFiles; they are cleared on every
     * subscribeSignatureFiles call.
     */
    private Map<String, SignatureFile> cachedSignatureFiles;

    /**
     * Both caches start empty and stay non-null for the object's whole life. binderObject, both
     * callbacks and currentFolder stay null until init and subscribeSubFiles set them.
     */
    public BinderFileFolderInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
        cachedFiles = new HashMap<>();
        cachedSignatureFiles = new HashMap<>();
    }

    /**
     * Only stores the three references. It sends nothing, and it clears neither caches nor
     * subscriptions. The third argument becomes signatureFileCallback.
     */
    @Override
    public void init(BinderObject binderObject, BinderFileFolderInteractor.OnBinderFileFolderCallback fileFolderCallback,
            BinderFileFolderInteractor.OnSignatureFileCallback listener) {
        this.binderObject = binderObject;
        this.fileFolderCallback = fileFolderCallback;
        this.signatureFileCallback = listener;

    }

    /**
     * Only one folder subscription is kept: the previous listener is unregistered before a new one
     * is made. Folders are not cached, unlike files, so every reply builds fresh BinderFolder
     * objects that hold just an id and the binder id.
     */
    @Override
    public void subscribeSubFolders(BinderFolder parentFolder, Interactor.Callback<List<BinderFolder>> resultCallback) {
        // Runs before the new id is generated, so the helper sees and clears the old id rather
        // than the new one.
        unsubscribeSubFolders();

        // Get binder Folders
        JsonRequest foldersRequest = new JsonRequest("RETRIEVE_LIST");
        // The same UUID is the key the listener is registered under and the request id set further
        // down, which ties this listener to this request.
        subFoldersSubscriptionId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subFoldersSubscriptionId, new MxBinderSdk.OnSubscribeListener() {

            // Sorts each entry under 'folders' by its operation field. Entries with any other
            // operation, or with none, are dropped. Example: entries (a, ADD), (b, DELETE), (c,
            // MOVE) give onBinderFoldersCreated([a]) and onBinderFoldersDeleted([b]); c is
            // ignored.
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                // A null response is logged and dropped. A response with a non-SUCCESS code is
                // dropped without any log, since this method has no error branch.
                if (jsonResponse == null) {
                    Log.w(logTag, "handleFoldersUpdate(), no response content!");
                    return;
                }

                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    // These three lists are always created, even when the push carries nothing;
                    // the empty checks before dispatch keep empty batches from being sent.
                    List<BinderFolder> createdFolders = new ArrayList<BinderFolder>();
                    List<BinderFolder> updatedFolders = new ArrayList<BinderFolder>();
                    List<BinderFolder> deletedFolders = new ArrayList<BinderFolder>();

                    JsonResponseData data = jsonResponse.getDatas();
                    if (data != null) {
                        List<JsonResponseData> folders = data.datasWithKey("folders");
                        if (folders != null) {
                            for (JsonResponseData folderData : folders) {
                                String folderId = folderData.stringValueWithKey("id");
                                BinderFolder folder = new BinderFolder();
                                folder.setId(folderId);
                                // A folder built here carries only its id and the binder id; no
                                // other field of the push is read.
                                folder.setObjectId(binderObject.getObjectId());

                                String opCode = folderData.stringValueWithKey("operation");

                                if ("ADD".equals(opCode)) {
                                    createdFolders.add(folder);
                                    continue;
                                } else if ("UPDATE".equals(opCode)) {
                                    updatedFolders.add(folder);
                                    continue;
                                } else if ("DELETE".equals(opCode)) {
                                    deletedFolders.add(folder);
                                }

                            }
                        }
                    }

                    // Each batch goes out in its own call, in the order created, updated, deleted.
                    // A push with no recognised entry makes no call at all.
                    if (fileFolderCallback != null) {
                        if (!createdFolders.isEmpty()) {
                            fileFolderCallback.onBinderFoldersCreated(createdFolders);
                        }

                        if (!updatedFolders.isEmpty()) {
                            fileFolderCallback.onBinderFoldersUpdated(updatedFolders);
                        }

                        if (!deletedFolders.isEmpty()) {
                            fileFolderCallback.onBinderFoldersDeleted(deletedFolders);
                        }
                    }
                }

            }

            // Handles the reply to the request itself. 'data' is a plain array of folder ids,
            // turned into BinderFolders in reply order. A missing array gives an empty list, which
            // is still reported through onCompleted. Any non-SUCCESS code goes to onError with the
            // response's code and description.
            @Override
            public void onExecute(JsonResponse jsonResponse, String s) {
                if (jsonResponse == null) {
                    Log.w(logTag, "handleFoldersResponse(), no response content!");
                    return;
                }

                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderFolder> folders = new ArrayList<BinderFolder>();

                    String[] folderIds = jsonResponse.stringArrayValueWithKey("data");
                    if (folderIds != null) {
                        for (String folderId : folderIds) {
                            BinderFolder folder = new BinderFolder();
                            folder.setId(folderId);
                            // These objects are not kept anywhere, so a later push for the same id
                            // builds an unrelated instance.
                            folder.setObjectId(binderObject.getObjectId());
                            folders.add(folder);
                        }
                    }

                    if (resultCallback != null) {
                        resultCallback.onCompleted(folders);
                    }

                } else {
                    if (resultCallback != null) {
                        String errorMessage = jsonResponse.getErrorDescription();
                        int errorCode = jsonResponse.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }

            }
        });
        foldersRequest.setRequestId(subFoldersSubscriptionId);
        // When parentFolder is null the request carries no item id at all, and the binder object
        // id below is its only scope.
        if (parentFolder != null) {
            foldersRequest.setItemId(parentFolder.getId());
        }
        foldersRequest.setObjectId(binderObject.getObjectId());
        // The request is marked as a subscription and sent with sendLongRequest rather than
        // sendRequest. The 'property' item names the list to retrieve, 'folders' here.
        foldersRequest.setSubscribe(true);
        foldersRequest.addDataItem("property", "folders");

        Log.i(logTag, "subscribeSubFolders(), req={}", foldersRequest);
        binderSdk.sendLongRequest(foldersRequest);
    }

    /**
     * Sets currentFolder before the request goes out, so the ADD filter in onResponse and
     * deleteFolder use the new folder at once. The file cache survives only when the very same
     * folder instance is passed again, or null after null.
     */
    @Override
    public void subscribeSubFiles(BinderFolder parentFolder, Interactor.Callback<List<BinderFile>> resultCallback) {
        // The first test compares references, so any different instance clears the cache, even one
        // that equals currentFolder. Example: subscribing to folder A and then to A again keeps
        // the cache; subscribing to null next clears it.
        if (parentFolder != currentFolder || (parentFolder != null && !parentFolder.equals(currentFolder))) {
            cachedFiles.clear();
        }
        currentFolder = parentFolder;

        // Unsubscribing after the cache decision means the old listener is gone before a new one
        // is registered, so at most one files listener exists.
        unsubscribeFiles();

        // Get binder files
        JsonRequest filesRequest = new JsonRequest("RETRIEVE_LIST");
        filesSubscriptionId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(filesSubscriptionId, new MxBinderSdk.OnSubscribeListener() {

            // Sorts each 'files' entry by operation into up to six lists, which are created only
            // when needed and stay null otherwise. Only ADD can report a file that is not already
            // in cachedFiles. UPDATE, DELETE and the three page operations need the file id to be
            // cached and are skipped otherwise.
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse == null) {
                    Log.w(logTag, "handleFilesUpdate(), no response content!");
                    return;
                }

                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    // These lists start as null rather than empty, which is why each dispatch
                    // below checks for null as well as for emptiness.
                    List<BinderFile> createdFiles = null;
                    List<BinderFile> updatedFiles = null;
                    List<BinderFile> deletedFiles = null;
                    List<BinderPage> createdPages = null;
                    List<BinderPage> updatedPages = null;
                    List<BinderPage> deletedPages = null;

                    JsonResponseData data = jsonResponse.getDatas();
                    if (data != null) {
                        List<JsonResponseData> files = data.datasWithKey("files");
                        if (files != null) {
                            for (JsonResponseData fileData : files) {
                                String fileId = fileData.stringValueWithKey("id");
                                String opCode = fileData.stringValueWithKey("operation");

                                // A cached instance is reused so listeners keep seeing the same
                                // object. A new one is cached only when isInFolder(currentFolder)
                                // holds, but it is reported as created either way, so a second ADD
                                // for an uncached id builds yet another fresh object.
                                if ("ADD".equals(opCode)) {
                                    BinderFile file = cachedFiles.get(fileId);
                                    if (file == null) { // Create a new BinderFile object
                                        file = new BinderFile();
                                        file.setId(fileId);
                                        file.setObjectId(binderObject.getObjectId());
                                        if (file.isInFolder(currentFolder)) {
                                            cachedFiles.put(fileId, file);
                                        }
                                    }
                                    if (createdFiles == null) {
                                        createdFiles = new ArrayList<BinderFile>();
                                    }
                                    createdFiles.add(file);
                                } else if ("UPDATE".equals(opCode)) {
                                    BinderFile file = cachedFiles.get(fileId);
                                    if (file != null) {
                                        if (updatedFiles == null) {
                                            updatedFiles = new ArrayList<BinderFile>();
                                        }
                                        updatedFiles.add(file);

                                        JsonResponseData uploadEvent = fileData.dataWithKey("event");
                                        if (uploadEvent != null) { // Converting/uploading event
                                            String name = uploadEvent.stringValueWithKey("name");
                                            // Only FILE_UPLOAD events are read; other event names
                                            // leave the file unchanged.
                                            if ("FILE_UPLOAD".equals(name)) {
                                                String status = uploadEvent.stringValueWithKey("upload_status");

                                                // upload_status is mapped onto setConvertStatus
                                                // values. UPLOADING gives 10 plus the pushed
                                                // progress, DONE gives 30 with progress forced to
                                                // 100, ERROR gives 40 and CONVERT_INVALID_PASSWORD
                                                // gives 80; any other status changes nothing.
                                                // Example: UPLOADING with progress 42.5 leaves
                                                // status 10 and progress 42.5f.
                                                if ("UPLOADING".equals(status)) {
                                                    // The double is narrowed to float and stored as
                                                    // sent, with no range check.
                                                    float progress = (float) uploadEvent.doubleValueWithKey("progress");
                                                    file.setConvertStatus(10);
                                                    file.setFileUploadProgress(progress);
                                                } else if ("DONE".equals(status)) {
                                                    file.setConvertStatus(30);
                                                    file.setFileUploadProgress(100);
                                                } else if ("ERROR".equals(status)) {
                                                    file.setConvertStatus(40);
                                                } else if ("CONVERT_INVALID_PASSWORD".equals(status)) {
                                                    file.setConvertStatus(80);
                                                }
                                            }
                                        }
                                    }
                                } else if ("DELETE".equals(opCode)) {
                                    // The file stays in cachedFiles after a delete; only the
                                    // callback learns of it, so a later UPDATE for the same id is
                                    // still reported.
                                    BinderFile file = cachedFiles.get(fileId);
                                    if (file != null) {
                                        if (deletedFiles == null) {
                                            deletedFiles = new ArrayList<BinderFile>();
                                        }
                                        deletedFiles.add(file);
                                    }
                                } else if ("PAGE_CREATE".equals(opCode)) {
                                    // A page entry carries the owning file's id in 'id' and the
                                    // page's own id in 'page_id'. The file must be cached, but the
                                    // new BinderPage gets only the page id and the binder id, with
                                    // no link back to that file.
                                    BinderFile file = cachedFiles.get(fileId);
                                    if (file != null) {
                                        if (createdPages == null) {
                                            createdPages = new ArrayList<BinderPage>();
                                        }

                                        String pageId = fileData.stringValueWithKey("page_id");
                                        BinderPage page = new BinderPage();
                                        page.setId(pageId);
                                        page.setObjectId(binderObject.getObjectId());

                                        createdPages.add(page);
                                    }
                                } else if ("PAGE_UPDATE".equals(opCode)) {
                                    // Same handling as PAGE_CREATE, except the page is collected
                                    // as updated.
                                    BinderFile file = cachedFiles.get(fileId);
                                    if (file != null) {
                                        if (updatedPages == null) {
                                            updatedPages = new ArrayList<BinderPage>();
                                        }

                                        String pageId = fileData.stringValueWithKey("page_id");
                                        BinderPage page = new BinderPage();
                                        page.setId(pageId);
                                        page.setObjectId(binderObject.getObjectId());

                                        updatedPages.add(page);
                                    }
                                } else if ("PAGE_DELETE".equals(opCode)) {
                                    // Same handling as PAGE_CREATE, except the page is collected
                                    // as deleted.
                                    BinderFile file = cachedFiles.get(fileId);
                                    if (file != null) {
                                        if (deletedPages == null) {
                                            deletedPages = new ArrayList<BinderPage>();
                                        }

                                        String pageId = fileData.stringValueWithKey("page_id");
                                        BinderPage page = new BinderPage();
                                        page.setId(pageId);
                                        page.setObjectId(binderObject.getObjectId());

                                        deletedPages.add(page);
                                    }
                                }

                            }
                        }
                    }

                    // Listeners see a fixed order: the file-order and page-order notices first,
                    // then files created, updated and deleted, then pages created, updated and
                    // deleted. The order notices depend only on their keys being present in the
                    // push, not on any entry, and onBinderFileOrderUpdated is always passed null.
                    if (fileFolderCallback != null) {
                        if (data != null && data.hasKey("file_order_update")) {
                            fileFolderCallback.onBinderFileOrderUpdated(null);
                        }
                        if (data != null && data.hasKey("page_order_update")) {
                            fileFolderCallback.onBinderPageOrderUpdated();
                        }

                        if(createdFiles != null && !createdFiles.isEmpty()) {
                            fileFolderCallback.onBinderFilesCreated(createdFiles);
                        }

                        if (updatedFiles != null && !updatedFiles.isEmpty()) {
                            fileFolderCallback.onBinderFilesUpdated(updatedFiles);
                        }

                        if(deletedFiles != null && !deletedFiles.isEmpty()) {
                            fileFolderCallback.onBinderFilesDeleted(deletedFiles);
                        }

                        if(createdPages != null && !createdPages.isEmpty()) {
                            fileFolderCallback.onBinderPagesCreated(createdPages);
                        }

                        if (updatedPages != null && !updatedPages.isEmpty()) {
                            fileFolderCallback.onBinderPagesUpdated(updatedPages);
                        }

                        if(deletedPages != null && !deletedPages.isEmpty()) {
                            fileFolderCallback.onBinderPagesDeleted(deletedPages);
                        }

                    }
                }
            }

            // Handles the reply to the request itself. The ids in 'data' become new BinderFile
            // objects in reply order. Each one is put into cachedFiles, replacing any cached
            // object with the same id, and the isInFolder filter that ADD uses is not applied
            // here. A missing array still reports an empty list.
            @Override
            public void onExecute(JsonResponse jsonResponse, String s) {
                if (jsonResponse == null) {
                    Log.w(logTag, "handleFilesResponse(), no response content!");
                    return;
                }

                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderFile> files = new ArrayList<BinderFile>();

                    String[] fileIds = jsonResponse.stringArrayValueWithKey("data");
                    if (fileIds != null) {
                        for (String fileId : fileIds) {
                            BinderFile file = new BinderFile();
                            file.setId(fileId);
                            file.setObjectId(binderObject.getObjectId());
                            files.add(file);

                            // Because existing entries are replaced, objects handed out by earlier
                            // pushes for these ids stop receiving the in-place upload updates that
                            // onResponse makes.
                            cachedFiles.put(fileId, file);
                        }
                    }

                    if (resultCallback != null) {
                        resultCallback.onCompleted(files);
                    }

                } else {
                    if (resultCallback != null) {
                        String errorMessage = jsonResponse.getErrorDescription();
                        int errorCode = jsonResponse.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }

            }
        });
        filesRequest.setRequestId(filesSubscriptionId);
        if (parentFolder != null) {
            filesRequest.setItemId(parentFolder.getId());
        }
        filesRequest.setObjectId(binderObject.getObjectId());
        filesRequest.setSubscribe(true);
        // Built the same way as the folder request, with the same item id rule, but 'files' is the
        // property listed.
        filesRequest.addDataItem("property", "files");

        Log.i(logTag, "subscribeSubFolders(), req={}", filesRequest);
        binderSdk.sendLongRequest(filesRequest);
    }

    /**
     * The signature cache is cleared on every call, unlike the file cache, and no folder is
     * involved: the request is scoped only by the binder id.
     */
    @Override
    public void subscribeSignatureFiles(Interactor.Callback<List<SignatureFile>> resultCallback) {
        cachedSignatureFiles.clear();

        unsubscribeSignatureFiles();

        // Get signature files
        JsonRequest filesRequest = new JsonRequest("RETRIEVE_LIST");
        signatureFilesSubscriptionId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(signatureFilesSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
            // Applies the same sorting as the file listener to the 'signatures' entries, but with
            // no page operations and no upload events. ADD always caches a new SignatureFile, with
            // no folder filter. UPDATE and DELETE ignore ids that are not in the cache.
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse == null) {
                    Log.w(logTag, "handleSignatureFilesUpdate(), no response content!");
                    return;
                }

                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<SignatureFile> createdSFiles = null;
                    List<SignatureFile> updatedSFiles = null;
                    List<SignatureFile> deletedSFiles = null;

                    JsonResponseData data = jsonResponse.getDatas();
                    if (data != null) {
                        List<JsonResponseData> files = data.datasWithKey("signatures");
                        if (files != null) {
                            for (JsonResponseData fileData : files) {
                                String fileId = fileData.stringValueWithKey("id");
                                String opCode = fileData.stringValueWithKey("operation");

                                if ("ADD".equals(opCode)) {
                                    SignatureFile file = cachedSignatureFiles.get(fileId);
                                    if (file == null) { // Create a new SignatureFile object
                                        file = new SignatureFile();
                                        file.setId(fileId);
                                        file.setObjectId(binderObject.getObjectId());
                                        // Caching here without any condition means that a later
                                        // UPDATE or DELETE for a signature added by a push is
                                        // always reported.
                                        cachedSignatureFiles.put(fileId, file);
                                    }
                                    if (createdSFiles == null) {
                                        createdSFiles = new ArrayList<SignatureFile>();
                                    }
                                    createdSFiles.add(file);
                                } else if ("UPDATE".equals(opCode)) {
                                    SignatureFile file = cachedSignatureFiles.get(fileId);
                                    if (file != null) {
                                        if (updatedSFiles == null) {
                                            updatedSFiles = new ArrayList<SignatureFile>();
                                        }
                                        updatedSFiles.add(file);
                                    }
                                } else if ("DELETE".equals(opCode)) {
                                    SignatureFile file = cachedSignatureFiles.get(fileId);
                                    if (file != null) {
                                        if (deletedSFiles == null) {
                                            deletedSFiles = new ArrayList<SignatureFile>();
                                        }
                                        // As with files, a deleted signature stays in
                                        // cachedSignatureFiles.
                                        deletedSFiles.add(file);
                                    }
                                }

                            }
                        }
                    }

                    // Batches go out in the order created, updated, deleted, and an empty or null
                    // batch is never sent.
                    if (signatureFileCallback != null) {
                        if(createdSFiles != null && !createdSFiles.isEmpty()) {
                            signatureFileCallback.onSignatureFilesCreated(createdSFiles);
                        }

                        if (updatedSFiles != null && !updatedSFiles.isEmpty()) {
                            signatureFileCallback.onSignatureFilesUpdated(updatedSFiles);
                        }

                        if(deletedSFiles != null && !deletedSFiles.isEmpty()) {
                            signatureFileCallback.onSignatureFilesDeleted(deletedSFiles);
                        }
                    }
                }
            }

            // Unlike the folder and file listeners, the initial list is read from getDatas() under
            // 'signatures', as objects with an 'id' key, and not from a 'data' array of ids. Each
            // one becomes a new SignatureFile that also replaces any cached entry with the same
            // id.
            @Override
            public void onExecute(JsonResponse jsonResponse, String s) {
                if (jsonResponse == null) {
                    Log.w(logTag, "handleSignatureFilesResponse(), no response content!");
                    return;
                }

                JsonResponse.ResponseCodeType codeType = jsonResponse.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<SignatureFile> files = new ArrayList<SignatureFile>();

                    JsonResponseData data = jsonResponse.getDatas();
                    if (data != null) {
                        List<JsonResponseData> signatures = data.datasWithKey("signatures");
                        if (signatures != null) {
                            for (JsonResponseData signature : signatures) {
                                String signatureId = signature.stringValueWithKey("id");

                                SignatureFile file = new SignatureFile();
                                file.setId(signatureId);
                                file.setObjectId(binderObject.getObjectId());
                                files.add(file);

                                cachedSignatureFiles.put(signatureId, file);
                            }
                        }
                    }

                    if (resultCallback != null) {
                        resultCallback.onCompleted(files);
                    }

                } else {
                    if (resultCallback != null) {
                        String errorMessage = jsonResponse.getErrorDescription();
                        int errorCode = jsonResponse.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }

            }
        });
        // No item id is set, so signatures are listed for the whole binder.
        filesRequest.setRequestId(signatureFilesSubscriptionId);
        filesRequest.setObjectId(binderObject.getObjectId());
        filesRequest.setSubscribe(true);
        filesRequest.addDataItem("property", "signatures");

        Log.i(logTag, "subscribeSignatureFiles(), req={}", filesRequest);
        binderSdk.sendLongRequest(filesRequest);

    }

    /**
     * Creates a folder under parentFolder, or with no item id when parentFolder is null. Throws
     * IllegalArgumentException, before anything is sent, when StringUtils.isEmpty(folderName) holds.
     */
    @Override
    public void createFolder(String folderName, BinderFolder parentFolder, Interactor.Callback<BinderFolder> resultCallback) {
        if (StringUtils.isEmpty(folderName)) {
            throw new IllegalArgumentException("The folder name must not be empty!");
        }

        // The name check above has already thrown for a null or empty name, so nothing is sent in
        // that case.
        JsonRequest createFolderRequest = new JsonRequest("CREATE_FOLDER");
        createFolderRequest.setRequestId(UUID.randomUUID().toString());
        createFolderRequest.setObjectId(binderObject.getObjectId());
        createFolderRequest.addDataItem("name", folderName);
        if (parentFolder != null) {
            createFolderRequest.setItemId(parentFolder.getId());
        }

        binderSdk.sendRequest(createFolderRequest, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                // On SUCCESS the new folder is built from 'folder_id' and the binder id. If the
                // reply carries no data, onCompleted receives null instead of a folder.
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderFolder newFolder = null;
                    JsonResponseData data = jsonResponse.getDatas();
                    if (data != null) {
                        String folderId = data.stringValueWithKey("folder_id");
                        newFolder = new BinderFolder();
                        newFolder.setId(folderId);
                        newFolder.setObjectId(binderObject.getObjectId());
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(newFolder);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = jsonResponse.getErrorDescription();
                        int errorCode = jsonResponse.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }

            }
        });

    }

    /**
     * A null folder and an empty name both throw IllegalArgumentException before anything is sent.
     * Success is reported as onCompleted(null), the Void result.
     */
    @Override
    public void renameFolder(BinderFolder folder, String newName, Interactor.Callback<Void> resultCallback) {
        if (folder == null) {
            throw new IllegalArgumentException("Cannot rename the root folder");
        }

        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }

        JsonRequest renameFolderRequest = new JsonRequest("UPDATE_FOLDER");
        renameFolderRequest.setRequestId(UUID.randomUUID().toString());
        renameFolderRequest.setObjectId(binderObject.getObjectId());
        renameFolderRequest.addDataItem("name", newName);
        // The folder being renamed travels as the request's item id, unlike deleteFolder, which
        // names its target in a data item.
        renameFolderRequest.setItemId(folder.getId());

        binderSdk.sendRequest(renameFolderRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = jsonResponse.getErrorDescription();
                        int errorCode = jsonResponse.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }

            }
        });

    }

    /**
     * The folder to delete travels as 'folder_id' together with the recursively flag. Only a null
     * folder throws, and its id is not checked for emptiness.
     */
    @Override
    public void deleteFolder(BinderFolder folder, boolean recursively, Interactor.Callback<Void> resultCallback) {
        if (folder == null) {
            throw new IllegalArgumentException("<folder> must not be null!");
        }

        JsonRequest deleteFolderRequest = new JsonRequest("DELETE_FOLDER");
        deleteFolderRequest.setRequestId(UUID.randomUUID().toString());
        // The item id is taken from currentFolder, the folder last given to subscribeSubFiles, and
        // not from folder; when currentFolder is null no item id is set.
        if (currentFolder != null) {
            deleteFolderRequest.setItemId(currentFolder.getId());
        }
        deleteFolderRequest.setObjectId(binderObject.getObjectId());
        deleteFolderRequest.addDataItem("folder_id", folder.getId());
        deleteFolderRequest.addDataItem("recursively", recursively);

        binderSdk.sendRequest(deleteFolderRequest, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = jsonResponse.getErrorDescription();
                        int errorCode = jsonResponse.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }

            }
        });

    }

    /**
     * Copies with feed suppression off; the destination rule is in the next overload.
     */
    @Override
    public void copyFiles(List<BinderFile> files, UserBinder userBinder, BinderFolder newContainFolder, Interactor.Callback<List<BinderFile>> resultCallback) {
        copyFiles(files, userBinder, newContainFolder, false, resultCallback);
    }

    /**
     * A null userBinder copies within the current binder; otherwise the target is userBinder's id.
     * Both routes go through copyFilesWithBinderId, which also sends copy_annotations true and
     * copy_comments false.
     */
    @Override
    public void copyFiles(List<BinderFile> files, UserBinder userBinder, BinderFolder newContainFolder, boolean supressFeed, Interactor.Callback<List<BinderFile>> resultCallback) {
        if (userBinder != null) {
            copyFilesWithBinderId(files, userBinder.getBinderId(), newContainFolder, supressFeed, resultCallback);
        } else {
            copyFilesWithBinderId(files, binderObject.getObjectId(), newContainFolder, supressFeed, resultCallback);
        }
    }

    /**
     * Needs a userBinder with a non-empty binder id. When that, or the file list, is missing, it
     * logs and returns without calling resultCallback, so a caller waiting on it never hears back.
     * Unlike copyFilesWithBinderId, it sends both feed flags as option items and no
     * copy_annotations or copy_comments items.
     */
    @Override
    public void copyFiles(@NonNull List<BinderFile> files, UserBinder userBinder, BinderFolder newContainFolder, boolean enableSupressFeedNew, boolean supressFeed, Interactor.Callback<List<BinderFile>> resultCallback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "copyFilesWithBinderId(), <files> cannot be empty!");
            return;
        }

        if (userBinder == null || StringUtils.isEmpty(userBinder.getBinderId())) {
            Log.w(logTag, "copyFilesWithBinderId: destBinderId cannot be empty!");
            return;
        }
        // A BinderInteractorImpl is loaded with the source binder id before the request is sent,
        // and its cleanup runs once the reply arrives, on success and on failure alike. The early
        // returns above happen before it is created, so they need no cleanup.
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.load(binderObject.getObjectId(), null);
        JsonRequest copyFileRequest = new JsonRequest("BOARD_COPY_FILE");
        copyFileRequest.setRequestId(UUID.randomUUID().toString());
        copyFileRequest.setObjectId(binderObject.getObjectId());
        if (newContainFolder != null) {
            copyFileRequest.addDataItem("to_folder_id", newContainFolder.getId());
        }
        copyFileRequest.addDataItem("to_board_id", userBinder.getBinderId());

        // Null entries are skipped, so the id list can be shorter than files. A list holding only
        // nulls passes the emptiness check and still sends an empty 'files' array.
        List<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            if (file != null) {
                fileIds.add(file.getId());
            }
        }
        copyFileRequest.addOptionItem("supress_feed", supressFeed);
        copyFileRequest.addOptionItem("enable_supress_feed_new", enableSupressFeedNew);
        copyFileRequest.addDataItem("files", fileIds);

        Log.i(logTag, "copyFilesWithBinderId(), req={}", copyFileRequest);
        binderSdk.sendRequest(copyFileRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                // The copies are reported as new BinderFile objects with the returned ids, each
                // stamped with binderObject's id rather than the destination binder's. A reply
                // without data still reports an empty list.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderFile> binderFiles = new ArrayList<BinderFile>();
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        List<JsonResponseData> files = responseData.datasWithKey("files");
                        if (files != null) {
                            for (JsonResponseData fileData : files) {
                                String fileId = fileData.stringValueWithKey("id");
                                BinderFile file = new BinderFile();
                                file.setId(fileId);
                                file.setObjectId(binderObject.getObjectId());
                                binderFiles.add(file);
                            }
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(binderFiles);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }
                binderInteractor.cleanup();
            }
        });
    }

    /**
     * The same copy, told as success, lack of space (the core's 413) or another error.
     */
    @Override
    public void copyFiles(List<BinderFile> files, UserBinder userBinder, BinderFolder newContainFolder, boolean enableSupressFeedNew, boolean supressFeed, final OnCopyFileCallback callback) {
        // callback is used without a null check, so it must be non-null. If the delegate returns
        // early on empty files or a missing binder, none of the three callbacks fires. Example: an
        // error code of 413 calls onInsufficientSpace, while code 500 calls onCopyFilesError(500,
        // message).
        copyFiles(files, userBinder, newContainFolder, enableSupressFeedNew, supressFeed, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                callback.onCopyFilesSuccess();
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == 413) {
                    callback.onInsufficientSpace();
                } else {
                    callback.onCopyFilesError(errorCode, message);
                }
            }
        });
    }

    /**
     * Checks files first and destBinderId second, logging and returning without any callback when
     * either is empty. StringUtils.isEmpty also catches a null destination, despite the NonNull
     * mark.
     */
    @Override
    public void copyFilesWithBinderId(@NonNull List<BinderFile> files, @NonNull String destBinderId, BinderFolder newContainFolder, boolean supressFeed, Interactor.Callback<List<BinderFile>> resultCallback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "copyFilesWithBinderId(), <files> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(destBinderId)) {
            Log.w(logTag, "copyFilesWithBinderId: destBinderId cannot be empty!");
            return;
        }
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.load(binderObject.getObjectId(), null);
        JsonRequest copyFileRequest = new JsonRequest("BOARD_COPY_FILE");
        copyFileRequest.setRequestId(UUID.randomUUID().toString());
        copyFileRequest.setObjectId(binderObject.getObjectId());
        if (newContainFolder != null) {
            copyFileRequest.addDataItem("to_folder_id", newContainFolder.getId());
        }
        copyFileRequest.addDataItem("to_board_id", destBinderId);

        // As in the overload above, null entries are dropped from the id list rather than
        // throwing.
        List<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            if (file != null) {
                fileIds.add(file.getId());
            }
        }
        copyFileRequest.addOptionItem("supress_feed", supressFeed);
        copyFileRequest.addDataItem("files", fileIds);
        // Annotations are copied and comments are not. Feed suppression goes as an option item and
        // the rest go as data items.
        copyFileRequest.addDataItem("copy_annotations", true);
        copyFileRequest.addDataItem("copy_comments", false);

        Log.i(logTag, "copyFilesWithBinderId(), req={}", copyFileRequest);
        binderSdk.sendRequest(copyFileRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderFile> binderFiles = new ArrayList<BinderFile>();
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        List<JsonResponseData> files = responseData.datasWithKey("files");
                        if (files != null) {
                            for (JsonResponseData fileData : files) {
                                String fileId = fileData.stringValueWithKey("id");
                                BinderFile file = new BinderFile();
                                file.setId(fileId);
                                file.setObjectId(binderObject.getObjectId());
                                binderFiles.add(file);
                            }
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(binderFiles);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }
                // Runs after either branch, so the helper interactor is cleaned up even when the
                // copy fails.
                binderInteractor.cleanup();
            }
        });
    }

    /**
     * Copies into a binder created under newBinderName. An empty file list only logs and returns,
     * but an empty name throws, and the file check runs first, so empty files with an empty name
     * return quietly. Success gives onCompleted(null), with no ids for the copies.
     */
    @Override
    public void copyFiles(List<BinderFile> files, @NonNull String newBinderName, BinderFolder destFolder, Interactor.Callback<Void> resultCallback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "copyFiles(), <files> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest copyFileRequest = new JsonRequest("BOARD_COPY_FILE");
        copyFileRequest.setRequestId(UUID.randomUUID().toString());
        copyFileRequest.setObjectId(binderObject.getObjectId());
        if (destFolder != null) {
            copyFileRequest.addDataItem("to_folder_id", destFolder.getId());
        }
        copyFileRequest.addDataItem("to_new_board_name", newBinderName);

        List<String> fileIds = new ArrayList<String>();
        // Every element must be non-null here, since each one is dereferenced for its id with no
        // skip.
        for (BinderFile f : files) {
            fileIds.add(f.getId());
        }
        copyFileRequest.addDataItem("files", fileIds);
        copyFileRequest.addDataItem("copy_annotations", true);
        copyFileRequest.addDataItem("copy_comments", false);

        Log.i(logTag, "copyFiles(), req={}", copyFileRequest);
        binderSdk.sendRequest(copyFileRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = jsonResponse.getErrorDescription();
                        int errorCode = jsonResponse.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }
            }
        });

    }

    /**
     * A SignatureFile is renamed with UPDATE_BOARD_SIGNATURE and a 'name' item, and any other file
     * with FILE_PAGE and 'new_name'. The object id comes from the file itself, not from
     * binderObject. A null file logs and returns without any callback; an empty name throws.
     */
    @Override
    public void renameFile(@NonNull BinderFile file, @NonNull String newName, Interactor.Callback<Void> resultCallback) {
        if (file == null) {
            Log.w(logTag, "renameFile(), < file> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<newName> must not be empty!");
        }

        JsonRequest renameFileRequest;
        // instanceof decides both the request type here and the data key below, so both switch
        // together for each kind of file.
        if ((file instanceof SignatureFile)) {
            renameFileRequest = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        } else {
            renameFileRequest = new JsonRequest("FILE_PAGE");
        }
        renameFileRequest.setRequestId(UUID.randomUUID().toString());
        renameFileRequest.setItemId(file.getId());
        renameFileRequest.setObjectId(file.getObjectId());
        if ((file instanceof SignatureFile)) {
            renameFileRequest.addDataItem("name", newName);
        } else {
            renameFileRequest.addDataItem("new_name", newName);
        }
        Log.i(logTag, "renameFile(), req={}", renameFileRequest);
        binderSdk.sendRequest(renameFileRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = jsonResponse.getErrorDescription();
                        int errorCode = jsonResponse.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }
            }
        });
    }

    /**
     * A null or empty list logs and returns without any callback. Every element must be non-null.
     */
    @Override
    public void deleteFiles(@NonNull List<BinderFile> files, Interactor.Callback<Void> resultCallback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "deleteFiles(), <files> cannot be empty");
            return;
        }

        JsonRequest deleteFileRequest = new JsonRequest("DELETE_FILE");
        deleteFileRequest.setRequestId(UUID.randomUUID().toString());
        deleteFileRequest.setObjectId(binderObject.getObjectId());

        // When the SDK reports notifications off for this binder, the request is flagged silent;
        // otherwise the flag is not set.
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            deleteFileRequest.setSilent(true);
        }

        List<String> fileIds = new ArrayList<String>();
        for (BinderFile f : files) {
            fileIds.add(f.getId());
        }
        deleteFileRequest.addDataItem("files", fileIds);

        Log.i(logTag, "deleteFiles(), req={}", deleteFileRequest);
        binderSdk.sendRequest(deleteFileRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }
            }
        });

    }

    /**
     * Sends the one file id as a single-element 'files' list. file is not null-checked, so a null
     * throws NullPointerException before anything is sent.
     */
    @Override
    public void cancelUploadingFile(@NonNull BinderFile file, Interactor.Callback<Void> resultCallback) {
        JsonRequest deleteFileRequest = new JsonRequest("CANCEL_UPLOAD_FILE");
        deleteFileRequest.setRequestId(UUID.randomUUID().toString());
        deleteFileRequest.setObjectId(binderObject.getObjectId());

        List<String> fileIds = new ArrayList<String>();
        fileIds.add(file.getId());
        deleteFileRequest.addDataItem("files", fileIds);

        binderSdk.sendRequest(deleteFileRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Despite its NonNull mark, destBinder is checked: null moves the files within the current
     * binder. A null destFolder leaves out 'to_folder_id'. A null or empty file list logs and
     * returns without any callback.
     */
    @Override
    public void moveFiles(@NonNull List<BinderFile> files, BinderFolder destFolder, @NonNull UserBinder destBinder, Interactor.Callback<Void> resultCallback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "moveFiles(), <files> cannot be empty");
            return;
        }

        JsonRequest moveFileRequest = new JsonRequest("BOARD_MOVE_FILE");
        moveFileRequest.setRequestId(UUID.randomUUID().toString());
        moveFileRequest.setObjectId(binderObject.getObjectId());
        if (destFolder != null) {
            moveFileRequest.addDataItem("to_folder_id", destFolder.getId());
        }
        if (destBinder != null) {
            moveFileRequest.addDataItem("to_board_id", destBinder.getBinderId());
        } else {
            moveFileRequest.addDataItem("to_board_id", binderObject.getObjectId());
        }

        List<String> fileIds = new ArrayList<String>();
        // Every element must be non-null, since each one is dereferenced for its id.
        for (BinderFile f : files) {
            fileIds.add(f.getId());
        }
        moveFileRequest.addDataItem("files", fileIds);
        Log.i(logTag, "moveFiles(), req={}", moveFileRequest);
        binderSdk.sendRequest(moveFileRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }
            }
        });

    }

    /**
     * Moves files into a binder created under newBinderName. The early return and the throw follow
     * the same order as the matching copyFiles overload. No copy_annotations or copy_comments
     * items are sent.
     */
    @Override
    public void moveFiles(@NonNull List<BinderFile> files, BinderFolder destFolder, @NonNull String newBinderName, Interactor.Callback<Void> resultCallback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "moveFiles(), <files> cannot be empty");
            return;
        }

        if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest moveFileRequest = new JsonRequest("BOARD_MOVE_FILE");
        moveFileRequest.setRequestId(UUID.randomUUID().toString());
        moveFileRequest.setObjectId(binderObject.getObjectId());
        if (destFolder != null) {
            moveFileRequest.addDataItem("to_folder_id", destFolder.getId());
        }
        moveFileRequest.addDataItem("to_new_board_name", newBinderName);
        List<String> fileIds = new ArrayList<String>();
        for (BinderFile f : files) {
            fileIds.add(f.getId());
        }
        moveFileRequest.addDataItem("files", fileIds);
        Log.i(logTag, "moveFiles(), req={}", moveFileRequest);
        binderSdk.sendRequest(moveFileRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }
            }
        });

    }

    /**
     * Sends the id of srcFile and, when beforeFile is given, its id as 'before_file'; with
     * beforeFile null, only src_file is sent. A null srcFile logs and returns without any
     * callback.
     */
    @Override
    public void moveFile(BinderFile srcFile, BinderFile beforeFile, Interactor.Callback<Void> resultCallback) {
        if (srcFile == null) {
            Log.w(logTag, "moveFile(), <srcFile> cannot be null!");
            return;
        }

        JsonRequest reorderRequest = new JsonRequest("BOARD_REORDER_FILE");
        reorderRequest.setRequestId(UUID.randomUUID().toString());
        reorderRequest.setObjectId(binderObject.getObjectId());
        reorderRequest.addDataItem("src_file", srcFile.getId());
        if (beforeFile != null) {
            reorderRequest.addDataItem("before_file", beforeFile.getId());
        }

        Log.i(logTag, "moveFile(), req={}", reorderRequest);
        binderSdk.sendRequest(reorderRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }
            }
        });

    }

    /**
     * Wraps the one folder in a one-element list. A null folder logs and returns here, so the list
     * overload never gets a null element by this route.
     */
    @Override
    public void requestPublicViewUrl(BinderFolder folder, OnRequestPublicViewUrlCallback callback) {
        if (folder == null) {
            Log.w(logTag, "requestPublicViewUrl(), <folder> cannot be null!");
            return;
        }

        requestPublicViewUrl(Arrays.asList(folder), callback);
    }

    /**
     * A null list logs and returns without calling resultCallback. An empty list still sends the
     * request, just without a 'folders' item. Each folder in the list must be non-null.
     */
    @Override
    public void requestPublicViewUrl(@NonNull List<BinderFolder> folders, OnRequestPublicViewUrlCallback resultCallback) {
        if (folders == null) {
            Log.w(logTag, "requestPublicViewUrl(), <folders> cannot be null!");
            return;
        }

        JsonRequest publicViewRequest = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        publicViewRequest.setRequestId(UUID.randomUUID().toString());
        publicViewRequest.setObjectId(binderObject.getObjectId());

        if (folders != null && !folders.isEmpty()) {
            List<String> folderIds = new ArrayList<String>();
            for (BinderFolder folder : folders) {
                folderIds.add(folder.getId());
            }
            publicViewRequest.addDataItem("folders", folderIds);
        }

        Log.i(logTag, "requestPublicViewUrl(), req={}", publicViewRequest);
        binderSdk.sendRequest(publicViewRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                // Any of url, picture_url and download_url may be null. All three stay null when
                // the reply has no data, and success is reported anyway. Errors go to
                // onRequestPublicViewUrlFailed rather than to onError.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String url = null;
                    String pictureUrl = null;
                    String downloadUrl = null;
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        url = responseData.stringValueWithKey("url");
                        pictureUrl = responseData.stringValueWithKey("picture_url");
                        downloadUrl = responseData.stringValueWithKey("download_url");
                    }
                    if (resultCallback != null) {
                        resultCallback.onRequestPublicViewUrlSuccess(url, pictureUrl, downloadUrl);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onRequestPublicViewUrlFailed(errorCode, errorMessage);
                    }
                }
            }
        });

    }

    /**
     * A single file and no pages. Unlike the folder variant, file is not null-checked: a null is
     * put into the list and throws at getId() in the next overload.
     */
    @Override
    public void requestPublicViewUrl(@NonNull BinderFile file, OnRequestPublicViewUrlCallback callback) {
        requestPublicViewUrl(Arrays.asList(file), null, callback);
    }

    /**
     * A null list leaves out its key, but an empty list still sends an empty array, unlike
     * emailPublicViewUrl, which leaves out empty lists too. Example: files=[f1] and pages=[] send
     * files:[f1] and pages:[].
     */
    @Override
    public void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, OnRequestPublicViewUrlCallback resultCallback) {
        JsonRequest publicViewRequest = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        publicViewRequest.setRequestId(UUID.randomUUID().toString());
        publicViewRequest.setObjectId(binderObject.getObjectId());

        if (files != null) {
            List<String> fileIds = new ArrayList<String>();
            for (BinderFile file : files) {
                fileIds.add(file.getId());
            }
            publicViewRequest.addDataItem("files", fileIds);
        }

        if (pages != null) {
            List<String> pageIds = new ArrayList<String>();
            for (BinderPage page : pages) {
                pageIds.add(page.getId());
            }
            publicViewRequest.addDataItem("pages", pageIds);
        }

        Log.i(logTag, "requestPublicViewUrl(), req={}", publicViewRequest);
        binderSdk.sendRequest(publicViewRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                // Result handling matches the folder variant: any of the three URLs may be null on
                // success.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String url = null;
                    String pictureUrl = null;
                    String downloadUrl = null;
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        url = responseData.stringValueWithKey("url");
                        pictureUrl = responseData.stringValueWithKey("picture_url");
                        downloadUrl = responseData.stringValueWithKey("download_url");
                    }
                    if (resultCallback != null) {
                        resultCallback.onRequestPublicViewUrlSuccess(url, pictureUrl, downloadUrl);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onRequestPublicViewUrlFailed(errorCode, errorMessage);
                    }
                }
            }
        });

    }

    /**
     * Folder, file and page ids are each sent only when their list is non-null and non-empty.
     * emails is added as given, with no check for null or emptiness. Success is reported as
     * onCompleted(null).
     */
    @Override
    public void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages, List<String> emails, String message, Interactor.Callback<Void> resultCallback) {
        JsonRequest emailRequest = new JsonRequest("EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");
        emailRequest.setRequestId(UUID.randomUUID().toString());
        emailRequest.setObjectId(binderObject.getObjectId());

        if (folders != null && !folders.isEmpty()) {
            List<String> folderIds = new ArrayList<String>();
            for (BinderFolder folder : folders) {
                folderIds.add(folder.getId());
            }
            emailRequest.addDataItem("folders", folderIds);
        }

        if (files != null && !files.isEmpty()) {
            List<String> fileIds = new ArrayList<String>();
            for (BinderFile file : files) {
                fileIds.add(file.getId());
            }
            emailRequest.addDataItem("files", fileIds);
        }

        if (pages != null && !pages.isEmpty()) {
            List<String> pageIds = new ArrayList<String>();
            for (BinderPage page : pages) {
                pageIds.add(page.getId());
            }
            emailRequest.addDataItem("pages", pageIds);
        }
        emailRequest.addDataItem("emails", emails);
        // message is sent only when StringUtils.isNotEmpty(message) holds; otherwise the key is left out.
        if(StringUtils.isNotEmpty(message)) {
            emailRequest.addDataItem("message", message);
        }

        Log.i(logTag, "emailPublicViewUrl(), req={}", emailRequest);
        binderSdk.sendRequest(emailRequest, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        String errorMessage = response.getErrorDescription();
                        int errorCode = response.getErrorCode();
                        resultCallback.onError(errorCode, errorMessage);
                    }
                }

            }
        });

    }

    /**
     * Rotates through the file's own page list, so each request is addressed by the page's object
     * id, not by binderObject. A file with an empty page list only gets a warning from
     * rotatePages.
     */
    @Override
    public void rotateFile(@NonNull BinderFile file, long direction) {
        if (file == null) {
            Log.w(logTag, "rotateFile(), < file> cannot be null!");
            return;
        }

        rotatePages(file.getPages(), direction);
    }

    /**
     * Works as fire-and-forget: there is no callback, and a failed reply is only logged with its
     * code and description. Pages of type 40, 20 or 60 are skipped with a warning before anything
     * is sent.
     */
    @Override
    public void rotatePage(@NonNull BinderPage page, long direction) {
        if (page == null) {
            Log.w(logTag, "rotatePage(), <page> cannot be null!");
            return;
        }

        boolean rotatable = true;
        if (page != null) {
            if (page.getType() == 40
                    || page.getType() == 20
                    || page.getType() == 60) {
                rotatable = false;
            }
        }

        if (!rotatable) {
            Log.w(logTag, "rotatePage(), the page cannot be rotatable.");
            return;
        }

        JsonRequest rotateRequest = new JsonRequest("UPDATE_PAGE");
        rotateRequest.setRequestId(UUID.randomUUID().toString());
        rotateRequest.setItemId(page.getId());
        rotateRequest.setObjectId(page.getObjectId());
        // direction is passed through as the 'rotate' value, with no check of its range.
        rotateRequest.addDataItem("rotate", direction);

        Log.i(logTag, "rotatePage(), req={}", rotateRequest);
        binderSdk.sendRequest(rotateRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    Log.e(logTag, "rotatePage(), errorCode={}, message={}", response.getErrorCode(),
                            response.getErrorDescription());
                }
            }
        });

    }

    /**
     * Sends one UPDATE_PAGE request per page, in list order. Null or unrotatable pages are skipped
     * one at a time without stopping the rest.
     */
    @Override
    public void rotatePages(@NonNull List<BinderPage> pages, long direction) {
        if (pages == null || pages.isEmpty()) {
            Log.w(logTag, "rotatePages(), <pages> cannot be empty!");
            return;
        }

        for (BinderPage page : pages) {
            rotatePage(page, direction);
        }
    }

    /**
     * Drops all three listeners and clears their ids, so a second call does nothing more. The
     * caches and currentFolder keep their contents, and a later subscribe call opens fresh
     * subscriptions.
     */
    @Override
    public void cleanup() {
        unsubscribeSubFolders();
        unsubscribeFiles();
        unsubscribeSignatureFiles();
        fileFolderCallback = null;
    }


    /**
     * Unregisters only while an id is held, then nulls the id so repeated calls do nothing;
     * subscribeSubFiles and cleanup both rely on this.
     */
    private void unsubscribeFiles() {
        if (!StringUtils.isEmpty(filesSubscriptionId)) {
            binderSdk.unregisterSubscribeListener(filesSubscriptionId);
            filesSubscriptionId = null;
        }

    }

    /**
     * Same pattern as unsubscribeFiles, for the folder listener.
     */
    private void unsubscribeSubFolders() {
        if (!StringUtils.isEmpty(subFoldersSubscriptionId)) {
            binderSdk.unregisterSubscribeListener(subFoldersSubscriptionId);
            subFoldersSubscriptionId = null;
        }

    }

    /**
     * Same pattern as unsubscribeFiles, for the signature listener.
     */
    private void unsubscribeSignatureFiles() {
        if (!StringUtils.isEmpty(signatureFilesSubscriptionId)) {
            binderSdk.unregisterSubscribeListener(signatureFilesSubscriptionId);
            signatureFilesSubscriptionId = null;
        }

    }

}
