package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.Map;

/**
 * Creates files of several kinds in a binder. createImageFile, createVideoFile,
 * createLocationFile, createUrlFile and uploadResourceFile also return a JsonResponse as well as
 * using their callback. The other create methods report only through the callback. For every
 * create method, a null folder places the new file in the root folder.
 */
public interface FileImportInteractor extends Interactor {

    /**
     * Receives the BinderObject for this interactor.
     */
    void init(BinderObject binder);

    /**
     * Create a whiteboard file.
     *
     * @param newParentFolder Created file will be located in newParentFolder if
     *            not null, otherwise will be located in root folder.
     * @param width Whiteboard width
     * @param height Whiteboard height
     * @param title Whiteboard title
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     */
    void createWhiteboardFile(BinderFolder newParentFolder, int width, int height,
                              String title, boolean isPrivate, final Callback<BinderFile> callback);

    /**
     * Create a PDF file from a local file.
     *
     * @param folder Created file will be located in folder if not null,
     *            otherwise will be located in root folder.
     * @param docName (Required) PDF file name (title)
     * @param reference (Optional) PDF file reference which can be a file path
     *            that could not be sync.
     * @param uploadTime (Optional) the time when we found the related document
     *            in the file system.
     * @param filePath (Required) the path of document in the file system.
     * @param coverPath (Optional) the path of cover image in the file system.
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     */
    void createPdfFile(BinderFolder folder, @NonNull String docName,
                       String reference, long uploadTime, long modifyTime, String filePath,
                       String coverPath, boolean isPrivate, final Callback<BinderFile> callback);

    /**
     * Create a image file from a local file.
     *
     * @param folder Created file will be located in folder if not null,
     *            otherwise will be located in root folder.
     * @param fileName (Required) image file name (title)
     * @param description (Optional) image description
     * @param uploadTime (Optional) the time when we found the related image in
     *            the file system.
     * @param modifyTime (Optional) the time when we found the related image in
     *            the file system.
     * @param filePath (Required) the path of document in the file system.
     * @param fileId (Optional) the id of image in the file system.
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     */
    JsonResponse createImageFile(BinderFolder folder, @NonNull String fileName,
                                 String description, long uploadTime, long modifyTime, String filePath, String fileId,
                                 boolean isPrivate, final Callback<BinderFile> callback);

    /**
     * Create a video file from a local file.
     *
     * @param folder Created file will be located in folder if not null,
     *            otherwise will be located in root folder.
     * @param fileName (Required) video file name (title)
     * @param description (Optional) video description
     * @param uploadTime (Optional) the time when we found the related video in
     *            the file system.
     * @param modifyTime (Optional) the time when we found the related video in
     *            the file system.
     * @param fileId (Optional) video file id
     * @param filePath (Required) the path of document in the file system.
     * @param duration video duration
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     * */
    JsonResponse createVideoFile(BinderFolder folder, @NonNull String fileName,
                                 String description, long uploadTime, long modifyTime, String fileId, String filePath,
                                 long duration, boolean isPrivate, final Callback<BinderFile> callback);

    /**
     * Create an audio file from a local file.
     *
     * @param folder Created file will be located in folder if not null,
     *            otherwise will be located in root folder.
     * @param fileName (Required) audio file name (title)
     * @param description (Optional) audio description
     * @param uploadTime (Optional) the time when we found the related audio in
     *            the file system.
     * @param modifyTime (Optional) the time when we found the related audio in
     *            the file system.
     * @param filePath (Required) the path of document in the file system.
     * @param fileId (Optional) the id of audio in the file system.
     * @param duration audio duration
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     */
    void createAudioFile(BinderFolder folder, String fileName, String description,
                         long uploadTime, long modifyTime, String filePath, String fileId, long duration,
                         boolean isPrivate, final Callback<BinderFile> callback);

    /**
     * Create a web link file from a website.
     *
     * @param folder Created file will be located in binder if not null, otherwise
     *            will be located in root folder.
     * @param fileName (Required) file name (title)
     * @param description (Optional) file description
     * @param hintWidth (Required) file content width of the website.
     * @param hintHeight (Required) file content height of the website.
     * @param url (Required) file link url of the website.
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     */
    void createWebFile(BinderFolder folder, @NonNull String fileName,
                       String description, int hintWidth, int hintHeight, String url,
                       boolean isPrivate, final Callback<BinderFile> callback);

    /**
     * Create an audio/video clip file from a local file.
     *
     * @param folder Created file will be located in binder if not null, otherwise
     *            will be located in root folder.
     * @param fileName (Required) file name (title)
     * @param description (Optional) file description
     * @param createTimestamp (Optional) file create time.
     * @param modifyTimestamp (Optional) file modify time.
     * @param filePath (Required) the path of audio/video in the file system.
     * @param fileId (Optional) the id of the clip file.
     * @param duration (Required) file duration time
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     */
    void createClipFile(BinderFolder folder, @NonNull String fileName,
                        String description, long createTimestamp, long modifyTimestamp,
                        String filePath, String fileId, long duration, boolean isPrivate,
                        final Callback<BinderFile> callback);

    /**
     * Create a location file.
     *
     * @param folder Created file will be located in binder if not null, otherwise
     *            will be located in root folder.
     * @param name (Required) file name (title)
     * @param description (Optional) file description
     * @param createTimestamp (Optional) file create time.
     * @param modifyTimestamp (Optional) file modify time.
     * @param result reference data.
     * @param extras of file (Optional).
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     */
    JsonResponse createLocationFile(BinderFolder folder, String name,
                                String description, long createTimestamp, long modifyTimestamp, String result,
                                Map<String, String> extras, boolean isPrivate, final Callback<BinderFile> callback);

    /**
     * Create an URL file.
     *
     * @param folder Created file will be located in binder if not null, otherwise
     *            will be located in root folder.
     * @param urlAddress (Required) full url address.
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     */
    JsonResponse createUrlFile(BinderFolder folder, @NonNull String urlAddress, String comment,
                               boolean isPrivate, Callback<BinderFile> callback);

    /**
     * Upload a resource file to specific binder.
     *
     * @param binderFolder specific binder Folder.
     * @param resPath the resource path.
     * @param resName the resource name.
     * @param isPrivate A flag for if created file is private file or not
     * @param callback Callback for this API
     */
    JsonResponse uploadResourceFile(BinderFolder binderFolder, String resPath, String resName, boolean isPrivate,
                                    Callback<BinderFile> callback);

    /**
     * Plain holder with public fields and no constructor. Both fields are null until the caller
     * sets them.
     */
    class UploadFileFeed {
        /**
         * The feed Id when adding feeds
         */
        public String mFeedId;

        /**
         * The file Id that will be uploaded
         */
        public String mFileId;
    }

    /**
     * Takes an UploadFileFeed holding the feed id and the id of the file to upload.
     */
    void generateUploadFileFeed(UploadFileFeed feed);
}
