/*
 * Keeps a binder's files and pages in step with the server through SDK subscriptions, handing out
 * one cached entity object per id so the initial list and later pushed changes refer to the same
 * instances. Each subscription registers a listener under a fresh random id, then sends a long
 * request that carries the same id as its request id. onExecute turns the first reply into a list
 * for the result callback, while onResponse applies pushed file and page operations to fileCache
 * and pageCache and reports them to the callback given to init. Each subscribe call and cleanup
 * first unregisters the listener this instance registered before, so at most one stays registered.
 * init must run before any subscribe or request, because each of them reads binderObject's object
 * id; createTodo and setLocalMode send single requests with one response each.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class PageViewInteractorImpl implements PageViewInteractor {

    private static final String TAG = "PageViewInteractorImpl";

    /**
     * Obtained once in the constructor and used for every listener registration and request sent
     * here.
     */
    private MxBinderSdk binderSdk;
    /**
     * Maps a file id to the single BinderFile handed out for it; filled by the folder list and
     * ADD, emptied per id only by DELETE, and never cleared on unsubscribe, so objects survive a
     * resubscription.
     */
    private Map<String, BinderFile> fileCache;
    /**
     * Same role as fileCache for pages; filled by the signature-file list and PAGE_CREATE, trimmed
     * by PAGE_DELETE.
     */
    private Map<String, BinderPage> pageCache;
    /**
     * Set by init; supplies the object id stamped on every request and on every entity created
     * here.
     */
    private BinderObject binderObject;
    /**
     * Receives pushed changes; when null the caches are still updated but nothing is reported.
     */
    private BinderFileFolderInteractor.OnBinderFilePageCallback filePageCallback;
    /**
     * Id of the currently registered subscribe listener, reused as the long request's id; null
     * once unsubscribed.
     */
    private String subscribeId;

    public PageViewInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
        fileCache = new HashMap<>();
        pageCache = new HashMap<>();
    }

    /**
     * Only stores the two references and sends nothing; calling it again retargets later requests
     * but leaves the caches holding entries made for the earlier binder.
     */
    @Override
    public void init(BinderObject binderObject, BinderFileFolderInteractor.OnBinderFilePageCallback filePageCallback) {
        this.binderObject = binderObject;
        this.filePageCallback = filePageCallback;
    }

    /**
     * Subscribes to the file list of the given folder, or with no item id when folder is null, and
     * keeps listening for pushed changes until unsubscribe.
     */
    @Override
    public void subscribePages(final BinderFolder folder, final Interactor.Callback<List<EntityBase>> resultCallback) {
        // Drops the earlier listener before subscribeId is overwritten; otherwise it would stay
        // registered under an id no longer tracked.
        unsubscribe();
        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // Registration happens before sendLongRequest at the end, so a reply that arrives right
        // after sending already has a listener to reach.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // A null response is only logged; the result callback is not called in this case.
                if (response == null) {
                    Log.w(TAG, "handlePagesResponse(), no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<EntityBase> entityList = new ArrayList<>();
                    // The first reply is a flat array of ids under "data", each turned into a
                    // BinderFile reused from fileCache when known; for ids ["a","b"] with only "a"
                    // cached, the list holds the cached a and a new b, which is cached as well.
                    String[] pageIds = response.stringArrayValueWithKey("data");
                    // A missing array still ends in onCompleted, with an empty list.
                    if (pageIds != null) {
                        for (String pageId : pageIds) {
                            BinderFile page = fileCache.get(pageId);
                            if (page == null) {
                                page = new BinderFile();
                                page.setId(pageId);
                                page.setObjectId(binderObject.getObjectId());
                                fileCache.put(pageId, page);
                            }
                            entityList.add(page);
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(entityList);
                    }
                } else {
                    // Any code other than SUCCESS goes to onError with the server's code and
                    // description.
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handlePagesUpdate(), no response content!");
                    return;
                }
                Log.d(TAG, "handlePagesUpdate(),  response = {}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Each list stays null until its first entry, so the null-or-empty checks
                    // below skip the callback for kinds that had no events in this push.
                    List<BinderFile> createdFiles = null;
                    List<BinderFile> updatedFiles = null;
                    List<BinderFile> deletedFiles = null;
                    List<BinderPage> createdPages = null;
                    List<BinderPage> updatedPages = null;
                    List<BinderPage> deletedPages = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        // File and page operations share the "files" array; file entries are keyed
                        // by "id", page entries by "page_id".
                        List<JsonResponseData> fileDatas = data.datasWithKey("files");
                        if (fileDatas != null) {
                            for (JsonResponseData fileData : fileDatas) {
                                String fileId = fileData.stringValueWithKey("id");
                                String operation = fileData.stringValueWithKey("operation");
                                if ("ADD".equals(operation)) {
                                    // An ADD reuses the cached object when one exists, so callers
                                    // keep a single instance per id. A new object made here is
                                    // reported and put into fileCache.
                                    BinderFile file = fileCache.get(fileId);
                                    if (file == null) {
                                        file = new BinderFile();
                                        file.setId(fileId);
                                        file.setObjectId(binderObject.getObjectId());
                                        fileCache.put(fileId, file);
                                    }
                                    if (createdFiles == null) {
                                        createdFiles = new ArrayList<>();
                                    }
                                    createdFiles.add(file);
                                } else if ("UPDATE".equals(operation)) {
                                    // An UPDATE for an id not in fileCache is ignored: no object
                                    // is created and nothing is reported.
                                    BinderFile file = fileCache.get(fileId);
                                    if (file != null) {
                                        if (updatedFiles == null) {
                                            updatedFiles = new ArrayList<>();
                                        }
                                        updatedFiles.add(file);
                                        // Only an "event" sub-object changes the file; an UPDATE
                                        // without one is still reported, with the file unchanged.
                                        JsonResponseData eData = fileData.dataWithKey("event");
                                        if (eData != null) {
                                            String name = eData.stringValueWithKey("name");
                                            // Each upload status sets a fixed convert status code;
                                            // UPLOADING also copies the progress as a float, DONE
                                            // sets progress to 100, and any other status leaves
                                            // the file as it was while still reporting it.
                                            if ("FILE_UPLOAD".equals(name)) {
                                                String status = eData.stringValueWithKey("upload_status");
                                                if ("UPLOADING".equals(status)) {
                                                    float progress = (float) eData.doubleValueWithKey("progress");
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
                                            } else if ("FILE_CONVERT_STATUS_CHANGED".equals(name)) {
                                                // The server's integer is copied as the convert
                                                // status without mapping.
                                                int status = eData.intValueWithKey("file_convert_status");
                                                file.setConvertStatus(status);
                                            }
                                        }
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    // remove both evicts the entry and returns it, so a DELETE for
                                    // an unknown id reports nothing.
                                    BinderFile file = fileCache.remove(fileId);
                                    if (file != null) {
                                        if (deletedFiles == null) {
                                            deletedFiles = new ArrayList<>();
                                        }
                                        deletedFiles.add(file);
                                    }
                                } else if ("PAGE_CREATE".equals(operation)) {
                                    // Follows the ADD pattern, but in pageCache and keyed by
                                    // "page_id".
                                    String pageId = fileData.stringValueWithKey("page_id");
                                    BinderPage page = pageCache.get(pageId);
                                    if (page == null) {
                                        page = new BinderPage();
                                        page.setId(pageId);
                                        page.setObjectId(binderObject.getObjectId());
                                        pageCache.put(pageId, page);
                                    }
                                    if (createdPages == null) {
                                        createdPages = new ArrayList<>();
                                    }
                                    createdPages.add(page);
                                } else if ("PAGE_UPDATE".equals(operation)) {
                                    String pageId = fileData.stringValueWithKey("page_id");
                                    // Only reports the cached page; no page fields are changed
                                    // here.
                                    BinderPage page = pageCache.get(pageId);
                                    if (page != null) {
                                        if (updatedPages == null) {
                                            updatedPages = new ArrayList<>();
                                        }
                                        updatedPages.add(page);
                                    }
                                } else if ("PAGE_DELETE".equals(operation)) {
                                    String pageId = fileData.stringValueWithKey("page_id");
                                    BinderPage page = pageCache.remove(pageId);
                                    if (page != null) {
                                        if (deletedPages == null) {
                                            deletedPages = new ArrayList<>();
                                        }
                                        deletedPages.add(page);
                                    }
                                }
                            }
                        }
                    }

                    // Order updates are announced before the created, updated and deleted lists,
                    // and within each kind files come before pages; the file-order callback
                    // receives null rather than a list.
                    if (filePageCallback != null) {
                        // Only the presence of these keys is checked; their values are not read.
                        if (data != null && data.hasKey("file_order_update")) {
                            filePageCallback.onBinderFileOrderUpdated(null);
                        }
                        if (data != null && data.hasKey("page_order_update")) {
                            filePageCallback.onBinderPageOrderUpdated();
                        }

                        if (createdFiles != null && !createdFiles.isEmpty()) {
                            filePageCallback.onBinderFilesCreated(createdFiles);
                        }
                        if (updatedFiles != null && !updatedFiles.isEmpty()) {
                            filePageCallback.onBinderFilesUpdated(updatedFiles);
                        }
                        if (deletedFiles != null && !deletedFiles.isEmpty()) {
                            filePageCallback.onBinderFilesDeleted(deletedFiles);
                        }

                        if (createdPages != null && !createdPages.isEmpty()) {
                            filePageCallback.onBinderPagesCreated(createdPages);
                        }
                        if (updatedPages != null && !updatedPages.isEmpty()) {
                            filePageCallback.onBinderPagesUpdated(updatedPages);
                        }
                        if (deletedPages != null && !deletedPages.isEmpty()) {
                            filePageCallback.onBinderPagesDeleted(deletedPages);
                        }

                    }
                }
            }
        });
        request.setRequestId(subscribeId);
        if (folder != null) {
            request.setItemId(folder.getId());
        }
        request.setObjectId(binderObject.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "files");
        Log.i(TAG, "subscribePages(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Subscribes to the pages of one signature file; with a null file it returns before
     * unsubscribing, so the existing subscription stays in place.
     */
    @Override
    public void subscribePages(final SignatureFile signatureFile, final Interactor.Callback<List<BinderPage>> resultCallback) {
        if (signatureFile == null) {
            Log.w(TAG, "subscribePages: no signature file");
            return;
        }
        unsubscribe();
        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handlePagesResponse(), no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderPage> pageList = new ArrayList<>();
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        // Unlike the folder case, this first reply holds "pages" objects each
                        // carrying an "id", and pages are reused from pageCache the same way.
                        List<JsonResponseData> pageDatas = data.datasWithKey("pages");
                        if (pageDatas != null) {
                            for (JsonResponseData pageData : pageDatas) {
                                String pageId = pageData.stringValueWithKey("id");
                                BinderPage page = pageCache.get(pageId);
                                if (page == null) {
                                    page = new BinderPage();
                                    page.setId(pageId);
                                    page.setObjectId(binderObject.getObjectId());
                                    pageCache.put(pageId, page);
                                }
                                pageList.add(page);
                            }
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(pageList);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handlePagesResponse(), no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                }
            }
        });
        request.setRequestId(subscribeId);
        // The signature file's id is the item, and property "pages" asks for its page list instead
        // of "files".
        request.setItemId(signatureFile.getId());
        request.setObjectId(binderObject.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "pages");
        Log.i(TAG, "subscribePages(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Sends one CREATE_TODO request and reports a BinderTodo that carries only the returned id and
     * this binder's object id.
     */
    @Override
    public void createTodo(String todoName, List<String> userIds, final Interactor.Callback<BinderTodo> resultCallback) {
        // A null or empty name throws IllegalArgumentException to the caller before any request is
        // sent.
        if (StringUtils.isEmpty((CharSequence)todoName)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }
        JsonRequest request = new JsonRequest("CREATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("name", todoName);
        // Mentioned users are included only when the list is non-empty; a null or empty list sends
        // just the name.
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", userIds);
        }
        Log.i(TAG, "createTodo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    BinderTodo todo = null;
                    if (data != null) {
                        String itemId = data.stringValueWithKey("todo_id");
                        todo = new BinderTodo();
                        todo.setId(itemId);
                        todo.setObjectId(binderObject.getObjectId());
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(todo);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends one SET_LOCAL_MODE request carrying the flag; success is reported with a null result
     * because the callback type is Void.
     */
    @Override
    public void setLocalMode(boolean isLocalMode, final Interactor.Callback<Void> resultCallback) {
        JsonRequest req = new JsonRequest("SET_LOCAL_MODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binderObject.getObjectId());
        req.addDataItem("is_local_mode", isLocalMode);
        Log.i(TAG, "setLocalMode(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Only removes the subscribe listener; the caches, binderObject and filePageCallback are kept.
     */
    @Override
    public void cleanup() {
        unsubscribe();
    }

    /**
     * When subscribeId is null or empty it does nothing, so repeated calls without a subscription
     * have no effect.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty((CharSequence)subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            // Clearing the id makes a second call skip unregistration instead of passing the same
            // id again.
            subscribeId = null;
        }
    }
}
