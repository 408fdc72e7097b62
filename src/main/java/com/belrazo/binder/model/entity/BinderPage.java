package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * This class represents a binder page's entity object.
 */
public class BinderPage extends EntityBase {
    /**
     * Each download kind keeps its own request id, so thumbnail, background, vector and
     * original-image downloads can run side by side, but two of the same kind never run at once.
     */
    private String thumbnailRequestId;
    private String vectorRequestId;
    private String backgroundRequestId;
    private String originalImageRequestId;

    /**
     * Cached by getCreator and replaced only when the creator id in the properties changes.
     */
    private UserObject creator;

    /**
     * Get binder id where this page belongs to.
     *
     * @return String
     */
    public String getBinderId() {
        return super.getProperty("binder_id");
    }

    /**
     * Get page type.
     *
     * @return int
     */
    public int getType() {
        return super.getPropertyIntValue("page_type");
    }

    /**
     * Get page name.
     *
     * @return String
     */
    public String getName() {
        return super.getProperty("name");
    }

    /**
     * Get page created time.
     *
     * @return long
     */
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    /**
     * Get page updated time.
     *
     * @return long
     */
    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    /**
     * If page is created from real file, this function will return file object. Otherwise, null will be
     * returned.
     *
     * @return BinderFile, or null
     */
    public BinderFile getFile() {
        // getFile and getSignatureFile read the same property, so for a given page both return an
        // object or both return null. Each call builds a new object holding only the id and this
        // page's object id.
        String fileId = super.getProperty("file");
        if (StringUtils.isNotEmpty((CharSequence) fileId)) {
            BinderFile file = new BinderFile();
            file.setId(fileId);
            file.setObjectId(mObjectId);
            return file;
        }
        return null;
    }

    /**
     * If page is related to a signature file, this function will return a SignatureFile
     * object. Otherwise, null will be returned.
     *
     * @return SignatureFile, or null
     */
    public SignatureFile getSignatureFile() {
        String fileId = super.getProperty("file");
        if (StringUtils.isNotEmpty((CharSequence) fileId)) {
            SignatureFile file = new SignatureFile();
            file.setId(fileId);
            file.setObjectId(mObjectId);
            return file;
        }
        return null;
    }

    /**
     * If page is created from real file, this function will return file url.
     *
     * @return String
     */
    public String getUrl() {
        return super.getProperty("url");
    }

    /**
     * Get page number.
     *
     * @return int
     */
    public int getPageNumber() {
        return super.getPropertyIntValue("page_number");
    }

    /**
     * Check if this page is a server page.
     *
     * @return <code>true</code> if it is a server page, or <code>false</code> otherwise.
     */
    public boolean isServerPage() {
        return super.getPropertyBoolValue("is_server_page");
    }

    /**
     * Get page width.
     *
     * @return long
     */
    public long getWidth() {
        return super.getPropertyLongValue("width");
    }

    /**
     * Get page height.
     *
     * @return long
     */
    public long getHeight() {
        return super.getPropertyLongValue("height");
    }

    /**
     * Get page view rotation.
     *
     * @return long
     */
    public long getRotation() {
        return super.getPropertyLongValue("rotate");
    }

    /**
     * Get thumbnail view rotation.
     *
     * @return long
     */
    public long getThumbnailRotation() {
        return super.getPropertyLongValue("thumbnail_rotate");
    }

    /**
     * Check if this page is an empty whiteboard page.
     *
     * @return true if so.
     */
    public boolean isEmptyWhiteboard() {
        return super.getPropertyBoolValue("is_empty_whiteBoard");
    }

    /**
     * Get the number of elements related to this page.
     *
     * @return int
     */
    public int getElementCount() {
        // The stored long is narrowed to int. A count above Integer.MAX_VALUE wraps, e.g.
        // 2147483648 becomes -2147483648. The same applies to the position comment and comment
        // counts.
        return (int) super.getPropertyLongValue("elements_count");
    }

    /**
     * Get the number of position comments related to this page.
     *
     * @return int
     */
    public int getPositionCommentCount() {
        return (int) super.getPropertyLongValue("position_comments_count");
    }

    /**
     * Check if the thumbnail of this page has already been downloaded.
     *
     * @return true if so
     */
    public boolean hasThumbnail() {
        return super.getPropertyBoolValue("has_thumbnail");
    }

    /**
     * Get page thumbnail path.
     *
     * @return String
     */
    public String getThumbnailPath() {
        return super.getProperty("thumbnail_path");
    }

    /**
     * Get the number of comments related to this page.
     *
     * @return int
     */
    public int getCommentCount() {
        return (int) super.getPropertyLongValue("comments_count");
    }

    /**
     * Get the delete status of this page.
     *
     * @return true if so
     */
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public String getVectorUrl() {
        return super.getProperty("vector_url");
    }

    public boolean hasVector() {
        return super.getPropertyBoolValue("has_vector");
    }

    public String getVectorPath() {
        return super.getProperty("vector_path");
    }

    public String getVectorName() {
        return super.getProperty("vector_resource_name");
    }

    public String getVectorContentType() {
        return super.getProperty("vector_resource_content_type");
    }

    public long getVectorDuration() {
        return super.getPropertyLongValue("vector_duration");
    }

    public long getVectorSize() {
        return super.getPropertyLongValue("vector_size");
    }

    public boolean hasBackground() {
        return super.getPropertyBoolValue("has_background");
    }

    public String getBackgroundPath() {
        return super.getProperty("background_path");
    }

    /**
     * Get the page is GIF page.
     *
     * @return true if so
     */
    public boolean isGif() {
        // A new resource object is built on every call. A page with no original resource is never
        // reported as GIF.
        BinderResource resource = getOriginalResource();
        if (resource != null && StringUtils.equals("image/gif", resource.getContentType())) {
            return true;
        }

        return false;
    }

    public boolean existOriginalImage() {
        return super.getPropertyBoolValue("original_image_exist");
    }

    /**
     * This function is used to download the thumbnail related to this page.
     *
     * @param listener OnDownloadListener
     */
    public void downloadThumbnailPath(final OnDownloadListener listener) {
        if (!StringUtils.isEmpty((CharSequence) this.thumbnailRequestId)) {
            // A download request is already in progress.
            return;
        }

        // The id is set before the async call and is cleared only by the adapter below. Until
        // then, further calls return at the guard without sending another request.
        this.thumbnailRequestId = UUID.randomUUID().toString();
        final BinderPage page = this;

        super.getPropertyValueAsync("thumbnail_path", this.thumbnailRequestId,
                new DownloadAdapter("thumbnail_path", listener) {
                    @Override
                    public final void onResponse(JsonResponse response, String requestId) {
                        super.onResponse(response, requestId);

                        // Only the final response clears the id. Intermediate responses leave it
                        // set, so repeat calls stay blocked. It is cleared after super.onResponse
                        // has returned.
                        if (response.isRequestDone()) {
                            page.thumbnailRequestId = null;
                        }
                    }
                });
    }

    /**
     * This function is used to download the background related to this page.
     *
     * @param listener OnDownloadListener
     */
    public void downloadBackgroundPath(final OnDownloadListener listener) {
        if (!StringUtils.isEmpty((CharSequence) this.backgroundRequestId)) {
            // A download request is already in progress.
            return;
        }

        this.backgroundRequestId = UUID.randomUUID().toString();
        final BinderPage page = this;

        super.getPropertyValueAsync("background_path", this.backgroundRequestId,
                new DownloadAdapter("background_path", listener) {
                    @Override
                    public final void onResponse(JsonResponse response, String requestId) {
                        super.onResponse(response, requestId);

                        if (response.isRequestDone()) {
                            page.backgroundRequestId = null;
                        }
                    }
                });
    }

    public void downloadVectorPath(final OnDownloadListener listener) {
        if (!StringUtils.isEmpty((CharSequence) this.vectorRequestId)) {
            // A download request is already in progress.
            return;
        }

        // Same guard-and-clear pattern as the thumbnail download, using the vector request id.
        this.vectorRequestId = UUID.randomUUID().toString();
        final BinderPage page = this;

        super.getPropertyValueAsync("vector_path", this.vectorRequestId,
                new DownloadAdapter("vector_path", listener) {
                    @Override
                    public final void onResponse(JsonResponse response, String requestId) {
                        super.onResponse(response, requestId);

                        if (response.isRequestDone()) {
                            page.vectorRequestId = null;
                        }
                    }
                });
    }

    /**
     * Check if this page has original image
     *
     * @return <code>true</code> if it has original image, or <code>false</code> otherwise.
     */
    public boolean hasOriginalImage() {
        return super.getPropertyBoolValue("has_original_image");
    }

    /**
     * Get the local original image address. If
     * null will be returned, user should call
     * {@Link #downloadOriginalImage(EntityBase.OnDownloadListener)} function to download the file.
     *
     * @return String
     */
    public String getOriginalImage() {
        return super.getProperty("original_image_path");
    }

    /**
     * Download original image file.
     *
     * @param listener OnDownloadListener
     */
    public void downloadOriginalImage(final OnDownloadListener listener) {
        if (!StringUtils.isEmpty((CharSequence) this.originalImageRequestId)) {
            // A download request is already in progress.
            return;
        }

        // Same guard-and-clear pattern as the thumbnail download, using the original image request
        // id.
        this.originalImageRequestId = UUID.randomUUID().toString();
        final BinderPage page = this;

        super.getPropertyValueAsync("original_image_path", this.originalImageRequestId,
                new DownloadAdapter("original_image_path", listener) {
                    @Override
                    public final void onResponse(JsonResponse response, String requestId) {
                        super.onResponse(response, requestId);

                        if (response.isRequestDone()) {
                            page.originalImageRequestId = null;
                        }
                    }
                });
    }

    /**
     * Get original document file name.
     *
     * @return String
     */
    public String getOriginalDocumentName() {
        return super.getProperty("original_resource_name");
    }

    public boolean hasOriginalResource() {
        return super.getPropertyBoolValue("has_original_resource");
    }

    public BinderResource getOriginalResource() {
        String resourceId = super.getProperty("original_resource");
        // Builds a new resource on each call with only the id and this page's object id. isGif
        // relies on the null result when there is no original resource.
        if (StringUtils.isNotEmpty((CharSequence) resourceId)) {
            BinderResource resource = new BinderResource();
            resource.setId(resourceId);
            resource.setObjectId(mObjectId);
            return resource;
        }
        return null;
    }

    /**
     * Return page tags assign to this page when page imported from document
     *
     * @return Map<String, String>
     */
    public Map<String, String> getPageTags() {
        Map<String, String> pageTags = new HashMap<String, String>();
        String pageTagString = super.getProperty("page_tags");
        // Never returns null. This branch returns the empty map created above. A JSONException
        // returns the same map, and it keeps any keys that were added before the failure.
        if (StringUtils.isEmpty((CharSequence) pageTagString)) {
            return pageTags;
        }
        try {
            JSONObject pageTagJsonObj = new JSONObject(pageTagString);
            Iterator<String> pageTagKeys = pageTagJsonObj.keys();
            if (pageTagKeys != null) {
                while (pageTagKeys.hasNext()) {
                    String key = pageTagKeys.next();
                    pageTags.put(key, pageTagJsonObj.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pageTags;
    }

    /**
     * Get the page is a playable page.
     *
     * @return <code>true</code> if so
     */
    public boolean isPlayable() {
        int pageType = this.getType();
        // The raw page type is compared as stored, and only these three values count as playable.
        // isScreenShare and isWhiteBoard test the same property against 80 and 0.
        if (pageType == 30
                || pageType == 40
                || pageType == 70) {
            return true;
        }

        return false;
    }

    /**
     * Check if this page is a screen share page or not.
     *
     * @return True if so
     */
    public boolean isScreenShare() {
        return 80 == this.getType();
    }

    /**
     * Check if this page is a whiteboard page.
     *
     * @return True if so, or False otherwise
     */
    public boolean isWhiteBoard() {
        return this.getType() == 0;
    }

    /**
     * Check if this page has annotations.
     *
     * @return True if so, or False otherwise
     */
    public boolean hasAnnotation() {
        // Based only on the element count. Comments and position comments do not count as
        // annotations.
        return this.getElementCount() > 0;
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public long getThumbnailSequence() {
        return super.getPropertyLongValue("thumbnail");
    }

    public long getBackgroundSequence() {
        return super.getPropertyLongValue("background");
    }

    public long getVectorSequence() {
        return super.getPropertyLongValue("vector");
    }

    public boolean isSignature() {
        return super.getPropertyBoolValue("is_signature");
    }

    public UserObject getCreator() {
        String pid = super.getProperty("creator");
        if (!StringUtils.isEmpty((CharSequence) pid)) {
            // Reuses the cached creator while its id still matches. A changed id builds a new
            // object, and the else branch drops the cache.
            if (null == creator || !StringUtils.equals(creator.getId(), pid)) {
                creator = new UserObject(mObjectId, pid);
            }
        } else {
            creator = null;
        }
        return creator;
    }
    
    public List<BinderComment> getComments() {
        // The list is returned as soon as sendRequest returns. It holds only the comments the
        // listener has added by then. It stays empty on a non-success response or when the data
        // has no page_comments list.
        final List<BinderComment> comments = (List<BinderComment>)new ArrayList();
        final String requestId = UUID.randomUUID().toString();
        final JsonRequest jReq = new JsonRequest("RETRIEVE_LIST");
        jReq.setRequestId(requestId);
        jReq.setObjectId(this.mObjectId);
        jReq.setItemId(this.mId);
        jReq.addDataItem("property", "page_comments");
        final BinderPage page = this;
        this.mBinderSdk.sendRequest(jReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse jRes, final String requestId) {
                if (jRes.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    final List<JsonResponseData> list = jRes.getDatas().datasWithKey("page_comments");
                    if (list != null) {
                        for (final JsonResponseData commentObj : list) {
                            // Each comment carries only its id and this page's object id. Other
                            // fields come from its own properties.
                            final String commentId = commentObj.stringValueWithKey("id");
                            final BinderComment comment = new BinderComment();
                            comment.setId(commentId);
                            comment.setObjectId(page.mObjectId);
                            comments.add(comment);
                        }
                    }
                }
            }
        });
        return comments;
    }

    public String getDescription() {
        return super.getProperty("description");
    }

    @Override
    public String toString() {
        return super.toString() + " pageType=" + getType() + " size=(" + getWidth() + ":" + getHeight() + ")";
    }
}
