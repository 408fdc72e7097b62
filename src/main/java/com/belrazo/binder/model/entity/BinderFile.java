/*
 * Presents a stored file by reading its properties from the base entity and wrapping the ids it
 * references (first page, parent folder, original resource, creator) in small entities that share
 * this file's object id. Those wrappers are cached and rebuilt only when the stored id changes.
 * The page list comes from a RETRIEVE_LIST request sent through the SDK. A convert status and an
 * upload progress that callers set locally drive the progress figure, while the server's status
 * property drives the converting and password checks.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 *
 * <p>The BinderFile object represents a single file, which may be placed in a BinderFolder.
 *
 */
import com.belrazo.binder.ui.chat.BinderError;

import ezvcard.VCard;

public class BinderFile extends EntityBase {

    private BinderResource originalResourceCache;
    private BinderFolder parentCache;
    private UserObject creatorCache;
    private BinderPage firstPageCache;

    private int convertStatus = 0;
    private float uploadProgress;

    public String getName() {
        String name = super.getProperty("name");
        // When the name property is empty, the first page's name is used; with no first page, the
        // property's empty value is returned as is.
        if (StringUtils.isEmpty((CharSequence) name)) {
            BinderPage page = getFirstPage();
            if (page != null) {
                name = page.getName();
            }
        }
        return name;
    }

    public List<BinderPage> getPages() {
        final List<BinderPage> pages = new ArrayList<BinderPage>();

        final String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "pages");

        // Pages are added from inside the listener into the same list this method returns. Entries
        // are added only for a SUCCESS response, and null items in the pages data are skipped.
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseData) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    for (JsonResponseData item : response.getDatas().datasWithKey("pages")) {
                        if (item != null) {
                            String id = item.stringValueWithKey("id");
                            BinderPage page = new BinderPage();
                            page.setId(id);
                            page.setObjectId(mObjectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });
        return pages;
    }

    public int getPageCount() {
        // The long property is narrowed to int by a cast.
        return (int) super.getPropertyLongValue("page_count");
    }

    public BinderPage getFirstPage() {
        String id = super.getProperty("first_page");
        if (!StringUtils.isEmpty((CharSequence) id)) {
            // The cached page is reused while the stored id matches. It is set to null when the id
            // is empty, so callers must handle null.
            if (firstPageCache == null || !StringUtils.equals(id, firstPageCache.getId())) {
                firstPageCache = new BinderPage();
                firstPageCache.setId(id);
                firstPageCache.setObjectId(mObjectId);
            }
        } else {
            firstPageCache = null;
        }
        return firstPageCache;
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public BinderFolder getParent() {
        String parentId = super.getProperty("parent");
        if (!StringUtils.isEmpty((CharSequence) parentId)) {
            // Same caching rule as the first page: rebuilt on an id change, null when no parent id
            // is stored.
            if (parentCache == null || !StringUtils.equals(parentCache.getId(), parentId)) {
                parentCache = new BinderFolder();
                parentCache.setId(parentId);
                parentCache.setObjectId(mObjectId);
            }
        } else {
            parentCache = null;
        }
        return parentCache;
    }

    /**
     * Get the extension of the file
     *
     * @return extension of the file
     */
    public String getExtension() {
        String ext = null;
        // The original resource's name is tried first; a resource named report.pdf gives pdf. If
        // there is no resource or its name has no extension, the file's own name is used.
        BinderResource resource = getOriginalResource();
        if (resource != null) {
            ext = FilenameUtils.getExtension(resource.getName());
        }

        if (StringUtils.isEmpty((CharSequence) ext)) {
            ext = FilenameUtils.getExtension(getName());
        }
        return ext;
    }

    /**
     * Judge if the binder file is under the requested binder folder
     *
     * @param folder
     * @return true if this binder file is under requested folder
     */
    public boolean isInFolder(BinderFolder folder) {
        BinderFolder parent = getParent();
        // The identity check lets a null folder match a file that has no parent; otherwise equals
        // on the parent decides.
        return parent == folder || (parent != null && parent.equals(folder));
    }

    public BinderResource getOriginalResource() {
        String id = super.getProperty("original_resource");
        if (!StringUtils.isEmpty((CharSequence) id)) {
            if (originalResourceCache == null || !StringUtils.equals(originalResourceCache.getId(), id)) {
                originalResourceCache = new BinderResource();
                originalResourceCache.setId(id);
                originalResourceCache.setObjectId(mObjectId);
            }
        } else {
            originalResourceCache = null;
        }
        return originalResourceCache;
    }

    public boolean isServerFile() {
        return super.getPropertyBoolValue("is_server_file");
    }

    public int getConvertStatus() {
        // Returns the locally set status, not the server's file_covert_status value read by
        // getServerConvertStatus.
        return this.convertStatus;
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public int getServerConvertStatus() {
        return super.getPropertyIntValue("file_covert_status");
    }

    public int getTotalConvertedPages() {
        return super.getPropertyIntValue("converted_page_count");
    }

    public int getTotalPages() {
        return super.getPropertyIntValue("total_page_count");
    }

    /**
     * set the file upload progress.
     *
     * @param progress - file upload progress, value between 0.0 and 1.0
     */
    public void setFileUploadProgress(float progress) {
        // Stored as given with no range check; getTotalProgress multiplies it by 100.
        this.uploadProgress = progress;
    }

    /**
     * Get the total progress of a document, return a float value between [0.0 - 100.0]
     *
     * @return
     */
    public float getTotalProgress() {
        // Only the local convert status is consulted. For example, status 10 with an upload
        // progress of 0.25 gives 25.0, status 30 gives 100.0, and any other status gives 0.
        switch (convertStatus) {
            case 30: // finished
                return 100.0f;

            case 10: // upload in progress
                return 100 * this.uploadProgress;
            default:
                return 0;
        }
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public SignatureFile toSignatureFile() {
        // The result is a new object that shares this file's id and object id, so both refer to
        // the same stored item.
        SignatureFile sig = new SignatureFile();
        sig.setId(getId());
        sig.setObjectId(getObjectId());
        return sig;
    }

    public UserObject getCreator() {
        String owner = super.getProperty("creator");
        if (!StringUtils.isEmpty((CharSequence) owner)) {
            if (creatorCache == null || !StringUtils.equals(creatorCache.getId(), owner)) {
                // Unlike the other cached references, the creator is built through the UserObject
                // constructor, which takes the object id and the creator id.
                creatorCache = new UserObject(mObjectId, owner);
            }
        } else {
            creatorCache = null;
        }
        return creatorCache;
    }

    /**
     * Returns a boolean value represents whether the file is invalid password.
     *
     * @return
     */
    public boolean isResourceInvalidPassword() {
        return getServerConvertStatus() == 80;
    }

    /**
     * Returns a boolean value represents whether the file is converting
     *
     * @return
     */
    public boolean isResourceConverting() {
        int status = getServerConvertStatus();
        // A server status of either 10 or 20 counts as converting.
        return status == 20
                || status == 10;
    }

    /**
     * Receives a downloaded contact file read as a vCard, or why it could not be read.
     */
    public interface DownloadBinderFileCallback {
        void onCompleted(VCard vcard, BinderError error);
    }
}
