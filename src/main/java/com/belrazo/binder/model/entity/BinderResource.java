package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * <p/>
 * This class represents a binder resource's entity object.
 */
import com.belrazo.binder.ui.chat.BinderError;

import java.io.File;
import java.io.IOException;

import ezvcard.Ezvcard;
import ezvcard.VCard;

public class BinderResource extends EntityBase {
    /**
     * One id guards both download and downloadWithAnnotation. While either one is running, a call
     * to the other returns without starting a request.
     */
    private String contentRequestId;

    /**
     * creator and file are caches refreshed by their getters whenever the stored id changes.
     */
    private UserObject creator;
    private BinderFile file;

    /**
     * Get status.
     *
     * @return int
     */
    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    /**
     * Get file type.
     *
     * @return int
     */
    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public String getName() {
        // Prefers the linked file's name. getOriginalName always returns this resource's own name
        // property.
        if (getFile() != null) {
            return getFile().getName();
        }
        return super.getProperty("name");
    }

    public String getOriginalName() {
        return super.getProperty("name");
    }

    public String getUrl() {
        return super.getProperty("url");
    }

    /**
     * Get local file path. If null is returned, then user should call {@Link #download(EntityBase.OnDownloadListener)}
     * function to download the file content.
     *
     * @return String
     */
    public String getPath() {
        return super.getProperty("content_path");
    }

    /**
     * Get local file path which includes annotations added to the original file.
     * If null is returned, then user
     * should call {@Link #downloadWithAnnotation(EntityBase.OnDownloadListener)} function to download the file
     * content.
     *
     * @return String
     */
    public String getWithAnnotationPath() {
        return super.getProperty("resource_with_annotation_path");
    }

    /**
     * This function is used to download file content.
     *
     * @param listener OnDownloadListener
     */
    public void download(final OnDownloadListener listener) {
        if (!StringUtils.isEmpty((CharSequence) this.contentRequestId)) {
            // A download request is already in progress.
            return;
        }

        // The id is set before the async call and cleared only once the request is done. That
        // blocks both download methods until then.
        this.contentRequestId = UUID.randomUUID().toString();
        final BinderResource resource = this;
        super.getPropertyValueAsync("content_path", this.contentRequestId,
                new DownloadAdapter("content_path", listener) {

                    @Override
                    public final void onResponse(JsonResponse response, String requestId) {
                        super.onResponse(response, requestId);
                        // Only the final response clears the id. Intermediate responses leave both
                        // download methods blocked.
                        if (response.isRequestDone()) {
                            resource.contentRequestId = null;
                        }
                    }
                });
    }

    /**
     * Downloads the file and reads it as a vCard (a shared contact).
     */
    public void download(final BinderFile.DownloadBinderFileCallback callback) {
        download(new OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String filePath) {
                VCard vcard = null;
                try {
                    vcard = Ezvcard.parse(new File(filePath)).first();
                } catch (IOException | RuntimeException e) {
                    callback.onCompleted(null, new BinderError(1, String.valueOf(e.getMessage())));
                    return;
                }
                callback.onCompleted(vcard, null);
            }

            @Override
            public void onError(String requestId, int errCode, String errMsg) {
                callback.onCompleted(null, new BinderError(errCode, errMsg));
            }

            @Override
            public void onProgressUpdate(String key, long offset, long total) {
            }
        });
    }

    /**
     * This function is used to download file content which also includes annotations added to the original
     * file.
     *
     * @param listener OnDownloadListener
     */
    public void downloadWithAnnotation(final OnDownloadListener listener) {
        if (!StringUtils.isEmpty((CharSequence) this.contentRequestId)) {
            // A download request is already in progress.
            return;
        }

        // Takes the same id as download, so the two downloads never run together on one resource.
        this.contentRequestId = UUID.randomUUID().toString();
        final BinderResource resource = this;
        super.getPropertyValueAsync("resource_with_annotation_path", this.contentRequestId,
                new DownloadAdapter("resource_with_annotation_path", listener) {

                    @Override
                    public final void onResponse(JsonResponse response, String requestId) {
                        super.onResponse(response, requestId);
                        if (response.isRequestDone()) {
                            resource.contentRequestId = null;
                        }
                    }
                });
    }

    /**
     * Get resource file content length.
     *
     * @return long
     */
    public long getContentLength() {
        return super.getPropertyLongValue("content_length");
    }

    /**
     * Get content type.
     *
     * @return String
     */
    public String getContentType() {
        return super.getProperty("content_type");
    }

    /**
     * Get the delete status of this resource object.
     *
     * @return true if it has been deleted.
     */
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    /***
     * Get the uploaded status of this resource
     *
     * @return true if this resource has been synced to the server.
     */
    public boolean isSyncToServer() {
        return super.getPropertyBoolValue("is_sync_to_server");
    }

    /**
     * Get the resource file object related to this resource.
     *
     * @return BinderFile
     */
    public BinderFile getFile() {
        String fillId = super.getProperty("resource_file");
        if (!StringUtils.isEmpty((CharSequence) fillId)) {
            // Reuses the cached file while its id matches, builds a new one when the id changes,
            // and clears it when the property has no id.
            if (null == file || !StringUtils.equals(file.getId(), fillId)) {
                file = new BinderFile();
                file.setId(fillId);
                file.setObjectId(mObjectId);
            }
        } else {
            file = null;
        }
        return file;
    }

    public UserObject getCreator() {
        String pid = super.getProperty("resource");
        if (!StringUtils.isEmpty((CharSequence) pid)) {
            if (null == creator || !StringUtils.equals(creator.getId(), pid)) {
                creator = new UserObject(mObjectId, pid);
            }
        } else {
            creator = null;
        }
        return creator;
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }
}
