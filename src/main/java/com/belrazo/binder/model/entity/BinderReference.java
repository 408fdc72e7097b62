/*
 * Lists what a reference entity points to. getFiles sends a RETRIEVE_LIST request for the
 * reference_files property, and its listener turns each returned entry into a BinderFile or
 * BinderPage bound to this reference's object id. The list it returns is the shared files field,
 * so callers see the refill whenever the listener runs.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BinderReference extends EntityBase {
    /**
     * Created on the first getFiles call and reused afterwards. The response listener clears and
     * refills this same list.
     */
    private List<EntityBase> files;

    /**
     * Each call sends a fresh request, even when the list already holds entries, and returns right
     * after sending.
     */
    public List<EntityBase> getFiles() {
        if (this.files == null) {
            this.files = new ArrayList();
        }
        final String requestId = UUID.randomUUID().toString();
        final JsonRequest jReq = new JsonRequest("RETRIEVE_LIST");
        jReq.setRequestId(requestId);
        jReq.setObjectId(this.mObjectId);
        jReq.setItemId(this.mId);
        jReq.addDataItem("property", "reference_files");
        final BinderReference binderRef = this;
        this.mBinderSdk.sendRequest(jReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse jRes, final String requestId) {
                if (jRes.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    final JsonResponseData jResData = jRes.getDatas();
                    if (jResData != null) {
                        final List<JsonResponseData> refFiles = jResData.datasWithKey("reference_files");
                        if (refFiles != null) {
                            // The list is cleared only when the response has a reference_files
                            // list; a failed response, or one without that list, keeps the
                            // previous entries.
                            binderRef.files.clear();
                            for (final JsonResponseData dataObj : refFiles) {
                                final String id = dataObj.stringValueWithKey("id");
                                final String refType = dataObj.stringValueWithKey("type");
                                // Entries whose type is neither FILE nor PAGE are skipped, so the
                                // list can be shorter than the response. For example, entries
                                // typed FILE, PAGE and any other type give two list items.
                                if ("FILE".equals(refType)) {
                                    final BinderFile file = new BinderFile();
                                    file.setId(id);
                                    file.setObjectId(binderRef.mObjectId);
                                    EntityBase entity = (EntityBase)file;
                                    binderRef.files.add(entity);
                                }
                                else if ("PAGE".equals(refType)) {
                                    final BinderPage file2 = new BinderPage();
                                    file2.setId(id);
                                    file2.setObjectId(binderRef.mObjectId);
                                    EntityBase entity2 = (EntityBase)file2;
                                    binderRef.files.add(entity2);
                                }
                            }
                        }
                    }
                }
            }
        });
        return this.files;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isOriginalFileDeleted() {
        return super.getPropertyBoolValue("is_original_file_deleted");
    }
}
