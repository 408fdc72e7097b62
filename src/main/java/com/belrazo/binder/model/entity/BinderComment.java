package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderComment extends EntityBase {

    private BinderPage pageCache;
    private BinderMember commenterCache;
    /**
     * Chooses the source of the time, media and path getters: properties when online, the fields
     * below when offline.
     */
    private boolean offline = false;
    // these values can only be set directly in offline mode.
    private long updatedTime;
    private long createdTime;
    private boolean hasMedia;
    private String mediaPathRequestId;
    private String resourcePath;
    private long mediaDuration;

    public BinderComment() {
        this(false);
    }

    public BinderComment(boolean isOffline) {
        // Fixed at construction; setIsOffline can change it later.
        offline = isOffline;
    }

    /**
     * Tells whether the comment is an offline object.
     * 
     * @return <code>true</code> if the comment is an offline object; <code>false</code> otherwise.
     */
    public boolean isOffline() {
        return offline;
    }

    /** sets whether this is an offline comment. */
    public void setIsOffline(boolean isOffline) {
        // Fields keep the values last read while online. Switching to offline makes those values
        // the starting point for the offline getters.
        if (offline != isOffline) {
            offline = isOffline;
        }
    }

    /**
     * Get the text of this binder comment
     * 
     * @see {@link #hasRichText()},{@link #getRichText()},{@link #getRichTextFormat()}
     */
    public String getText() {
        return super.getProperty("text");
    }

    /**
     * Check if the comment has been deleted.
     * 
     * @return true if the comment has been deleted,otherwise false
     * 
     */
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    /**
     * @return true if has rich text,otherwise false
     * @see {@link #getRichText()}
     */
    public boolean hasRichText() {
        return super.getPropertyBoolValue("has_rich_text");
    }

    /**
     * Get the rich text
     */
    public String getRichText() {
        return super.getProperty("rich_text");
    }

    /**
     * Get the text format for rich text
     */
    public String getRichTextFormat() {
        return super.getProperty("rich_text_format");
    }

    /**
     * Get the commenter of this comment
     */
    public BinderMember getCommenter() {
        String id = super.getProperty("actor");
        // Never returns null: when f.b fails a fresh empty BinderMember is stored and returned, so
        // a later valid id always rebuilds.
        if (StringUtils.isNotEmpty((CharSequence) id)) {
            if (commenterCache == null || !StringUtils.equals(commenterCache.getId(), id)) {
                commenterCache = new BinderMember();
                commenterCache.setId(id);
                commenterCache.setObjectId(mObjectId);
            }
        } else {
            commenterCache = new BinderMember();
        }
        return commenterCache;
    }

    /**
     * Get the time when this comment was updated
     */
    public long getUpdatedTime() {
        if (!offline) {
            // Online, every call re-reads the property and overwrites the field, so any value
            // stored earlier is replaced.
            updatedTime = super.getPropertyLongValue("updated_time");
        }
        return updatedTime;
    }

    /**
     * Only available in offline mode to set the time when this comment was updated.
     * 
     */
    public void setUpdatedTime(long updatedTime) {
        if (!offline) {
            // Setters throw when online, because the online getters would overwrite the value on
            // the next read anyway.
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }

        this.updatedTime = updatedTime;
    }

    /**
     * Get the time when this comment was created
     */
    public long getCreatedTime() {
        if (!offline) {
            createdTime = super.getPropertyLongValue("created_time");
        }
        return createdTime;
    }

    /**
     * Only available in offline mode to set the time when this comment was created.
     * 
     */
    public void setCreatedTime(long createdTime) {
        if (!offline) {
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }

        this.createdTime = createdTime;
    }

    /**
     * Return if this comment comes with a media object
     */
    public boolean hasMedia() {
        if (!offline) {
            hasMedia = super.getPropertyBoolValue("has_media");
        }
        return hasMedia;
    }

    /**
     * Only available in offline mode to set whether this comment comes with a media
     * object.
     * 
     */
    public void setHasMedia(boolean hasMedia) {
        if (!offline) {
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }
        this.hasMedia = hasMedia;
    }

    /**
     * Get the media URL of this comment
     * 
     * @see #hasMedia()
     */
    public String getMediaUrl() {
        // Not offline-aware: reads the property even for offline comments.
        return super.getProperty("media_url");
    }

    /**
     * Get the media Path of this comment
     * 
     * @see #hasMedia()
     */
    public String getMediaPath() {
        if (!offline) {
            // Online reads "media_path" into resourcePath. Offline returns what setResourcePath
            // stored.
            resourcePath = super.getProperty("media_path");
        }
        return resourcePath;
    }

    /**
     * Asynchronously download the media path.
     * 
     * @param listener callback interface
     */
    public void downloadMediaPath(EntityBase.OnDownloadListener listener) {
        if (StringUtils.isEmpty((CharSequence) mediaPathRequestId)) {
            // A fresh UUID tags this request. The id stays set until a response reports the
            // request done, and the wrapper then clears it.
            mediaPathRequestId = UUID.randomUUID().toString();

            // wrap the listener with a new listener. 
            // Once the media path got, set the requestId to null.
            DownloadAdapter wrapper = new DownloadAdapter("media_path", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);

                    if (response.isRequestDone()) {
                        // Cleared only on a done response; responses that are not done leave the
                        // id in place.
                        mediaPathRequestId = null;
                    }
                }
            };

            super.getPropertyValueAsync("media_path", mediaPathRequestId, wrapper);
        }
    }

    /**
     * Only available in offline mode to set the resource's local path
     * 
     * @param resourcePath
     */
    public void setResourcePath(String resourcePath) {
        if (!offline) {
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }
        this.resourcePath = resourcePath;
    }

    /**
     * get the media document duration, rounded up to a multiple of 1000
     */
    public long getMediaDuration() {
        if (!offline) {
            mediaDuration = super.getPropertyLongValue("media_duration");
        }

        // Rounds up to whole seconds and writes the result back, so repeated calls are stable.
        // Examples: 1500 gives 2000, 2000 stays 2000, 1 gives 1000, and 0 stays 0.
        mediaDuration = (long) (Math.ceil(mediaDuration / 1000.0) * 1000.0);
        return mediaDuration;
    }

    /**
     * Only available in offline mode to set the media duration of this comment.
     * 
     * @param duration
     */
    public void setMediaDuration(long duration) {
        if (!offline) {
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }

        this.mediaDuration = duration;
    }

    /**
     * Get the media document size
     */
    public long getMediaSize() {
        return super.getPropertyLongValue("media_size");
    }

    /**
     * Returns a boolean value represents whether the comment is added by system.
     * 
     * @return true, if the comment is added by system ,or false
     */
    public boolean isServerComment() {
        return super.getPropertyBoolValue("is_server_comment");
    }

    /**
     * A boolean value that indicates whether this comment has been modified
     * 
     * @return true if the comment has been modified,or false
     */
    public boolean isModified() {
        return super.getPropertyBoolValue("is_modified");
    }

    /**
     * If the comment is posted on a page, this property points to the page that contains the
     * comment.
     */
    public BinderPage getPage() {
        String pageId = super.getProperty("page");
        if (StringUtils.isNotEmpty((CharSequence) pageId)) {
            if (pageCache == null || !StringUtils.equals(pageCache.getId(), pageId)) {
                pageCache = new BinderPage();
                pageCache.setId(pageId);
                pageCache.setObjectId(mObjectId);
            }
        } else {
            // Never returns null: without a valid page id an empty BinderPage is stored and
            // returned.
            pageCache = new BinderPage();
        }
        return pageCache;
    }

    public String getBinderId() {
        return super.getProperty("binder_id");
    }
}
