/*
 * Builds CREATE_FILE requests for several content types (whiteboard, url, web, image, pdf, video,
 * note, audio, geo_location) and one UPLOAD_ORIGINAL_FILE request, sends each through the shared
 * MxBinderSdk, and turns the reply into a BinderFile passed to the caller's callback. init() must
 * run first, because it sets the binder object whose id becomes the object id of every request;
 * each create and upload method throws IllegalStateException when it has not run. Each create
 * method marks its request silent when the sdk reports notifications off for that object, and
 * every create and upload request carries the supress_feed option. uploadResourceFile first calls
 * generateUploadFileFeed to fill an UploadFileFeed with upload ids, then sends the upload with
 * those ids.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one sdk handle, taken at construction, and one binder object, set by init(). The response
 * listeners read binderObject when a reply arrives, not when the request is sent, so calling
 * init() again before a reply changes the object id stamped on the returned file.
 */
public class FileImportInteractorImpl implements FileImportInteractor {
    private static final String logTag = FileImportInteractorImpl.class.getSimpleName();

    /**
     * Taken from SdkFactory in the constructor. It is used both to send requests and to ask
     * whether notifications are off for the binder's object id.
     */
    private MxBinderSdk binderSdk;
    /**
     * Null until init() runs. Its object id goes into every request and onto each BinderFile built
     * from a reply.
     */
    private BinderObject binderObject;

    public FileImportInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject binderObject) {
        // Only stores the reference and sends no request. A later call replaces it for every
        // request sent afterwards and for every reply still pending.
        this.binderObject = binderObject;
    }

    @Override
    public void createWhiteboardFile(final BinderFolder folder, int width, int height, String name, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        // Guard shared by the create and upload methods. Without init() there is no object id to
        // address the request to, so the method fails before building anything.
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        final JsonRequest req = new JsonRequest("CREATE_FILE");
        // A fresh random UUID gives each call its own request id, so concurrent creates do not
        // share one.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        // The silent flag is set only when notifications are off for this binder; otherwise it is
        // left at JsonRequest's own setting.
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("type", "whiteboard");
        // Zero means unset here. A width of 0 is sent as 768 and a height of 0 as 1024, so (0, 0)
        // becomes 768 x 1024 and (800, 0) becomes 800 x 1024; any non-zero value, negative ones
        // included, is sent unchanged.
        req.addDataItem("width", (width == 0) ? 768 : width);
        req.addDataItem("height", (height == 0) ? 1024 : height);
        // A null name is sent as an empty string, so the name item is always present in the data.
        req.addDataItem("name", (name == null) ? "" : name);
        // With a folder, its id becomes the request's item id; with a null folder no item id is
        // set.
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        // The option is always added, with the caller's value, whether true or false.
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "createWhiteboardFile(), req={}", req);
        // This method returns nothing, so the created file reaches the caller only through
        // callback when the listener runs.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                // Only SUCCESS and ERROR are acted on; a reply with any other code type leaves
                // callback uncalled.
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        // Two reply shapes are accepted. When file_id yields a non-empty list, the
                        // id is the item_id of its first entry and later entries are ignored;
                        // otherwise the id is the plain string stored under file_id.
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file1 = files.get(0);
                            // A null first entry leaves id null, which later ends in
                            // onCompleted(null).
                            if (file1 != null) {
                                id = file1.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        // When no id was found, or StringUtils.isEmpty(id) is true, onCompleted still fires but
                        // with a null file. Callers must therefore handle null on success.
                        if (!StringUtils.isEmpty(id)) {
                            // Only the id and the current binder's object id are filled in; no
                            // other field of the file is set from the reply.
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        // A SUCCESS reply with no data also reaches here, with binderFile still
                        // null.
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        // The server's error code and description are passed through unchanged.
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Unlike createWhiteboardFile, this method hands back whatever sendRequest returns, in
     * addition to reporting through callback.
     */
    @Override
    public JsonResponse createUrlFile(final BinderFolder folder, String url, String name, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        // A null or empty url fails at once, before any request is built or sent.
        if (StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("<url> must not be empty!");
        }

        final JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        // No width or height is sent for a url file.
        req.addDataItem("type", "url");
        req.addDataItem("url", url);
        // Here the name item is left out entirely when StringUtils.isEmpty(name) is true. The other methods send
        // an empty string instead.
        if (!StringUtils.isEmpty(name)) {
            req.addDataItem("name", name);
        }

        // Same folder placement as the other creates: the folder id becomes the item id only when
        // a folder is given.
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "createUrlFile(), req={}", req);
        // The returned value comes straight from sendRequest; the BinderFile itself still arrives
        // only through callback.
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                JsonResponse.ResponseCodeType code = response.getCodeType();
                // Same reply handling as createWhiteboardFile: the id comes from the first file_id
                // entry's item_id, else from the file_id string, and an empty id gives
                // onCompleted(null).
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file = files.get(0);
                            if (file != null) {
                                id = file.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        if (!StringUtils.isEmpty(id)) {
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends a web-type CREATE_FILE carrying only path and name in its data; it returns nothing, so
     * the outcome reaches the caller only through callback.
     */
    @Override
    public void createWebFile(final BinderFolder folder, String path, String name, int width, int height, String backgroundPath, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        // A null or empty path fails at once with IllegalArgumentException; no request is sent.
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        final JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("type", "web");
        req.addDataItem("path", path);
        // Null name becomes an empty string, as in createWhiteboardFile.
        req.addDataItem("name", (name == null) ? "" : name);
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "createWebFile(), req={}", req);
        // The reply is parsed exactly as in the other creates, and a missing id still gives
        // onCompleted(null).
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file = files.get(0);
                            if (file != null) {
                                id = file.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        // Both an absent id and an empty string leave binderFile null.
                        if (!StringUtils.isEmpty(id)) {
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Requires a non-empty path and asks for progress reports. Width and height are sent exactly
     * as given, with no zero default as in createWhiteboardFile.
     */
    @Override
    public JsonResponse createImageFile(final BinderFolder folder, @NonNull String path, String name, long width, long height, String thumbnailPath, String originalPath, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        // The @NonNull annotation is not enforced at run time, so this check is what rejects a
        // null or empty path.
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        final JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        // Progress reporting is switched on for image, pdf, video, note and upload requests, but
        // not for whiteboard, url, web, audio or geo_location.
        req.setReportProgress(true);

        req.addDataItem("type", "image");
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null) ? "" : name);
        // thumbnail_path is sent only when non-empty, so an empty string and null give the same
        // request.
        if (!StringUtils.isEmpty(thumbnailPath)) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }

        if (folder != null) {
            req.setItemId(folder.getId());
        }

        // original_path follows the same rule: it is left out entirely when null or empty.
        if (!StringUtils.isEmpty(originalPath)) {
            req.addDataItem("original_path", originalPath);
        }

        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "createImageFile(), req={}", req);
        // Returns the sdk's value from sendRequest, like createUrlFile and createVideoFile.
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file = files.get(0);
                            if (file != null) {
                                id = file.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        // An empty id gives onCompleted(null) rather than onError, so success with
                        // a null file must be handled by the caller.
                        if (!StringUtils.isEmpty(id)) {
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends a pdf-type CREATE_FILE with path and name and progress reporting on. It returns
     * nothing, so the file reaches the caller only through callback.
     */
    @Override
    public void createPdfFile(final BinderFolder folder, @NonNull String path, String name, long width, long height, String thumbnailPath, String previewPath, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        final JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        // Progress is requested for this upload-style request as for image and video.
        req.setReportProgress(true);

        req.addDataItem("type", "pdf");
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null) ? "" : name);
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "createPdfFile(), req={}", req);
        // The response listener matches the other creates: SUCCESS yields a BinderFile or null,
        // ERROR yields onError, anything else yields nothing.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file = files.get(0);
                            if (file != null) {
                                id = file.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        if (!StringUtils.isEmpty(id)) {
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends a video-type CREATE_FILE. width, height and duration are sent as given, with duration
     * under media_length, and the sdk's return value is passed back.
     */
    @Override
    public JsonResponse createVideoFile(final BinderFolder folder, @NonNull String path, String name, long width, long height, String backgroundPath, String thumbnailPath, long duration, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        final JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        req.setReportProgress(true);

        req.addDataItem("type", "video");
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null) ? "" : name);
        // thumbnail_path and background_path are each added only when non-empty.
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.addDataItem("background_path", backgroundPath);
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        // duration is sent unchanged; a 0 is sent as 0, with no default substituted.
        req.addDataItem("media_length", duration);
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "createVideoFile(), req={}", req);
        // The caller receives the sendRequest result at once and the BinderFile later through
        // callback.
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file = files.get(0);
                            if (file != null) {
                                id = file.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        // The file's object id is read from binderObject at reply time, not from
                        // the request.
                        if (!StringUtils.isEmpty(id)) {
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Builds the same request as createVideoFile, except that the type sent is note and the sdk's
     * return value is discarded.
     */
    @Override
    public void createClipFile(final BinderFolder folder, @NonNull String path, String name, long width, long height, String backgroundPath, String thumbnailPath, long duration, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        final JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        // Progress reporting is on here, as in createVideoFile.
        req.setReportProgress(true);

        req.addDataItem("type", "note");
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null) ? "" : name);
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.addDataItem("background_path", backgroundPath);
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("media_length", duration);
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "createClipFile(), req={}", req);
        // The outcome reaches the caller only through callback, since the return value of
        // sendRequest is dropped.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file = files.get(0);
                            if (file != null) {
                                id = file.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        if (!StringUtils.isEmpty(id)) {
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same data items as createVideoFile with type audio, but without progress reporting and
     * without a return value.
     */
    @Override
    public void createAudioFile(final BinderFolder folder, String path, String name, long width, long height, String backgroundPath, String thumbnailPath, long duration, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        final JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        // No setReportProgress call is made, so the request keeps JsonRequest's default for it.
        req.addDataItem("type", "audio");
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null) ? "" : name);
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.addDataItem("thumbnail_path", thumbnailPath);
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.addDataItem("background_path", backgroundPath);
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("media_length", duration);
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "createAudioFile(), req={}", req);
        // The reply handling is the shared pattern: id from the first file_id entry or the file_id
        // string, and onCompleted(null) when none is found.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file = files.get(0);
                            if (file != null) {
                                id = file.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        if (!StringUtils.isEmpty(id)) {
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends a geo_location CREATE_FILE with path, name, size, an optional thumbnail and optional
     * tags, and returns the sdk's value from sendRequest.
     */
    @Override
    public JsonResponse createLocationFile(BinderFolder folder, String path, String name, long width, long height, String backgroundPath, Map<String, String> tags, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        final JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("type", "geo_location");
        req.addDataItem("path", path);
        req.addDataItem("name", (name == null) ? "" : name);

        req.addDataItem("width", width);
        req.addDataItem("height", height);
        // backgroundPath is sent under the thumbnail_path key, and only when it is non-empty.
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.addDataItem("thumbnail_path", backgroundPath);
        }

        // Each map entry becomes one JSON object with name set to the key and string_value set to
        // the value. Example: {"k": "v"} is sent as [{"name": "k", "string_value": "v"}]. Order
        // follows the map's key set.
        if (tags != null) {
            List<JSONObject> tagObjects = new ArrayList<>();
            Set<String> keySet = tags.keySet();
            try {
                for (String key : keySet) {
                    JSONObject o = new JSONObject();
                    o.put("name", key);
                    o.put("string_value", tags.get(key));
                    tagObjects.add(o);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty map still adds an empty tags list; only a null map leaves the tags item
            // out.
            req.addDataItem("tags", tagObjects);
        }

        if (folder != null) {
            req.setItemId(folder.getId());
        }

        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "createLocationFile(), req={}", req);
        // The returned value and the callback result are the same as in the other returning
        // creates.
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file = files.get(0);
                            if (file != null) {
                                id = file.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        if (!StringUtils.isEmpty(id)) {
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Uploads the file at path as an original file. It first asks for an upload feed id and an
     * upload file id. If either fails the f.a check, it logs, reports onError to callback and
     * returns null without sending anything. Notification silence is not consulted here.
     */
    @Override
    public JsonResponse uploadResourceFile(BinderFolder folder, String path, String name, boolean suppressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // feed starts empty, and its ids are written only inside the response listener of
        // generateUploadFileFeed. The check below therefore sees them only if that listener has
        // already run by the time generateUploadFileFeed returns.
        UploadFileFeed feed = new UploadFileFeed();
        generateUploadFileFeed(feed);
        Log.i(logTag, "uploadResourceFile(), uploadId={}, uploadFileId={}", feed.mFeedId, feed.mFileId);
        if (StringUtils.isEmpty(feed.mFeedId) || StringUtils.isEmpty(feed.mFileId)) {
            Log.w(logTag, "uploadResourceFile(), generate upload id failed.");
            if (callback != null) {
                callback.onError(500, "generate upload id failed");
            }
            return null;
        }

        final JsonRequest req = new JsonRequest("UPLOAD_ORIGINAL_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        req.setReportProgress(true);

        req.addDataItem("path", path);
        req.addDataItem("name", (name == null) ? "" : name);
        // Both ids from the feed are sent with the upload, so the server can tie the upload to the
        // feed and file ids it handed out.
        req.addDataItem("upload_id", feed.mFeedId);
        req.addDataItem("upload_file_id", feed.mFileId);
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        req.addOptionItem("supress_feed", suppressFeed);

        Log.i(logTag, "uploadResourceFile(), req={}", req);
        // The reply is parsed like a CREATE_FILE reply: item_id of the first file_id entry, else
        // the file_id string.
        return binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "handleCreateFileResponse(), response={}", response);
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    String id = null;
                    BinderFile binderFile = null;
                    if (rspData != null) {
                        List<JsonResponseData> files = rspData.datasWithKey("file_id");
                        if (files != null && !files.isEmpty()) {
                            JsonResponseData file = files.get(0);
                            if (file != null) {
                                id = file.stringValueWithKey("item_id");
                            }
                        } else {
                            id = rspData.stringValueWithKey("file_id");
                        }
                        Log.d(logTag, "handleCreateFileResponse(), id={}", id);

                        if (!StringUtils.isEmpty(id)) {
                            binderFile = new BinderFile();
                            binderFile.setId(id);
                            binderFile.setObjectId(binderObject.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderFile);
                    }
                } else if (code == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends GET_UPLOAD_FEED_ID for the current binder object. On a SUCCESS reply with data, it
     * writes upload_feed_id and upload_file_id into feed. Failures and other codes leave feed
     * unchanged and are not reported to anyone.
     */
    @Override
    public void generateUploadFileFeed(final UploadFileFeed feed) {
        // A null feed is logged and ignored, and no request is sent.
        if (feed == null) {
            Log.w(logTag, "<feed> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_UPLOAD_FEED_ID");
        req.setRequestId(UUID.randomUUID().toString());
        // binderObject is read here without the init() guard, so init() must have run before this
        // is called.
        req.setObjectId(binderObject.getObjectId());

        Log.i(logTag, "generateUploadFileFeed(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData rspData = response.getDatas();
                    if (rspData != null) {
                        // Both fields are overwritten from the same reply, so a later successful
                        // reply replaces both ids together.
                        feed.mFeedId = rspData.stringValueWithKey("upload_feed_id");
                        feed.mFileId = rspData.stringValueWithKey("upload_file_id");
                    }
                }
            }
        });
    }
}
