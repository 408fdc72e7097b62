package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.c.f;

/**
 * <p/>
 * This class represents a binder resource's entity object.
 */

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
        if (!f.a((CharSequence) this.contentRequestId)) {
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
     * This function is used to download file content which also includes annotations added to the original
     * file.
     *
     * @param listener OnDownloadListener
     */
    public void downloadWithAnnotation(final OnDownloadListener listener) {
        if (!f.a((CharSequence) this.contentRequestId)) {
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
        if (!f.a((CharSequence) fillId)) {
            // Reuses the cached file while its id matches, builds a new one when the id changes,
            // and clears it when the property has no id.
            if (null == file || !f.a(file.getId(), fillId)) {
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
        if (!f.a((CharSequence) pid)) {
            if (null == creator || !f.a(creator.getId(), pid)) {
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
