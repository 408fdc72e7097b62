/*
 * Models an item that lists child entries and exposes a name, type, times, length and thumbnail
 * path. Child entries are fetched with a RETRIEVE_LIST request and added, from the response
 * listener, into one list the instance keeps. The thumbnail download goes through a
 * DownloadAdapter, and a stored request id marks it as in progress.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Entry extends EntityBase {
    /**
     * Set while a thumbnail download is in flight and cleared once the response reports that the
     * request is done.
     */
    private String thumbnailRequestId;
    private List<Entry> entries = new ArrayList<>();

    public String getName() {
        return super.getProperty("name");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public boolean hasThumbnail() {
        // Always true, whatever the stored properties are.
        return true;
    }

    public String getThumbnailPath() {
        return super.getProperty("thumbnail_path");
    }

    public void downloadThumbnailPath(OnDownloadListener listener) {
        // A call made while a download is in flight is ignored, including its listener, so only
        // the first caller's listener hears the result.
        if (StringUtils.isEmpty(thumbnailRequestId)) {
            thumbnailRequestId = UUID.randomUUID().toString();
            final Entry self = this;
            super.getPropertyValueAsync("thumbnail_path", thumbnailRequestId, new DownloadAdapter("thumbnail_path", listener) {
                @Override
                public void onResponse(JsonResponse resp, String reqId) {
                    // The adapter passes the response on to the listener before the in-flight id
                    // is released.
                    super.onResponse(resp, reqId);
                    if (resp.isRequestDone()) {
                        self.thumbnailRequestId = null;
                    }
                }
            });
        }
    }

    public long getModifiedTime() {
        return super.getPropertyLongValue("modified");
    }

    public long getLength() {
        return super.getPropertyLongValue("length");
    }

    public long getSubItemCount() {
        // Reads the same length property as getLength.
        return super.getPropertyLongValue("length");
    }

    public List<Entry> getEntries() {
        // The same list instance is cleared and refilled by each call, so a list returned earlier
        // changes too.
        this.entries.clear();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "entries");

        final Entry self = this;
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    return;
                }
                JsonResponseData jdata = resp.getDatas();
                if (jdata == null) {
                    return;
                }

                String key = "entries";

                List<JsonResponseData> jEntries = jdata.datasWithKey(key);
                if (jEntries == null) {
                    return;
                }
                for (JsonResponseData jEntry : jEntries) {
                    // Only ids are taken; each child reads its other fields through its own
                    // getters.
                    String id = jEntry.stringValueWithKey("id");
                    Entry entry = new Entry();
                    entry.setId(id);
                    entry.setObjectId(mObjectId);
                    self.entries.add(entry);
                }
            }
        });

        return entries;
    }

}
