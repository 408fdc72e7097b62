/*
 * Wraps a folder inside a binder. Scalar fields come from the property store inherited from
 * EntityBase, and child folders and files are listed by sending RETRIEVE_LIST requests through the
 * SDK. getSubFolders and getSubFiles each keep a list on this instance; it is created on the first
 * call and reused after that. Each response listener appends one entry for every child id not
 * already in the list and never removes entries. Child and parent folders get the same object id
 * as this folder.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderFolder extends EntityBase {
    /**
     * Holds the same value that isSignFolder compares mId against.
     */
    public static final String SIGN_FOLDER_ID = "sign_folder";

    /**
     * Cached child folders: null until getSubFolders first runs, then reused and appended to by
     * every later successful response.
     */
    private List<BinderFolder> subFolders;
    /**
     * Cached child files, filled the same way by getSubFiles.
     */
    private List<BinderFile> subFiles;

    public String getName() {
        return getProperty("name");
    }

    /**
     * Get the last modified time
     */
    public long getUpdatedTime() {
        return getPropertyLongValue("updated_time");
    }

    /**
     * Get the Created time
     */
    public long getCreatedTime() {
        return getPropertyLongValue("created_time");
    }

    /**
     * Get all sub folders of the folder
     * 
     * @return The list of BinderFolder
     */
    public List<BinderFolder> getSubFolders() {
        // The anonymous listener reads this folder's mObjectId through this captured reference.
        final BinderFolder outer = this;
        if (subFolders == null) {
            subFolders = new ArrayList<BinderFolder>();
        }

        // Each call sends a new request with its own random id, even when the list was filled
        // before.
        String requestId = UUID.randomUUID().toString();
        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        // Asks for the folders property of the object named by mObjectId.
        request.addDataItem("property", "folders");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String objectId) {
                // On any non-success code the cached list is left exactly as it was.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> list = response.getDatas().datasWithKey(
                            "folders");
                    for (JsonResponseData jsonResponseData : list) {
                        String subFolderId = jsonResponseData
                                .stringValueWithKey("id");
                        BinderFolder subFolder = null;
                        // A linear search by id keeps duplicates out: if responses list ids a, b
                        // and later b, c, the list ends as a, b, c and the existing b instance is
                        // kept.
                        for (BinderFolder existing : subFolders) {
                            if (existing != null && StringUtils.equals(existing.getId(), subFolderId)) {
                                subFolder = existing;
                                break;
                            }
                        }

                        if (subFolder == null) {
                            subFolder = new BinderFolder();
                            // The new child gets only the parent's object id and its own id; none
                            // of its other properties come from this response.
                            subFolder.setObjectId(outer.mObjectId);
                            subFolder.setId(subFolderId);
                            subFolders.add(subFolder);
                        }
                    }
                }
            }
        });

        // Returns the cached list itself. Entries are added only when the listener runs, so
        // whether they are present here depends on when sendRequest delivers the response.
        return subFolders;
    }

    /**
     * Get all sub files of the folder
     * 
     * @return The list of BinderFile
     */
    public List<BinderFile> getSubFiles() {
        final BinderFolder outer = this;
        if (subFiles == null) {
            subFiles = new ArrayList<BinderFile>();
        }

        String requestId = UUID.randomUUID().toString();
        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        // Same flow as getSubFolders, but it asks for the files property and fills subFiles with
        // BinderFile instances.
        request.addDataItem("property", "files");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String objectId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> list = response.getDatas().datasWithKey(
                            "files");
                    for (JsonResponseData jsonResponseData : list) {
                        String subFileId = jsonResponseData
                                .stringValueWithKey("id");

                        BinderFile subFile = null;
                        // Matching by id means a file reported twice, in one response or across
                        // calls, appears once.
                        for (BinderFile existing : subFiles) {
                            if (existing != null && StringUtils.equals(existing.getId(), subFileId)) {
                                subFile = existing;
                                break;
                            }
                        }

                        if (subFile == null) {
                            subFile = new BinderFile();
                            subFile.setObjectId(outer.mObjectId);
                            subFile.setId(subFileId);
                            subFiles.add(subFile);
                        }
                    }
                }

            }
        });

        return subFiles;
    }

    /**
     * Get the parent folder
     * 
     * @return The BinderFolder instance
     */
    public BinderFolder getParent() {
        // Builds a new instance on every call instead of caching one, and returns null when the
        // parent property is null or empty.
        BinderFolder folder = null;
        String parentId = super.getProperty("parent");
        if (!StringUtils.isEmpty(parentId)) {
            folder = new BinderFolder();
            folder.setId(parentId);
            folder.setObjectId(mObjectId);
        }

        return folder;
    }

    public boolean isDeleted() {
        return getPropertyBoolValue("is_deleted");
    }

    public long getSequence() {
        return getPropertyLongValue("sequence");
    }

    public boolean isSignFolder() {
        // True only when the id equals this literal, which is the value of SIGN_FOLDER_ID.
        return "sign_folder".equals(mId);
    }

    public int getType() {
        return getPropertyIntValue("folder_type");
    }

}
