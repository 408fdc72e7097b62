package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderTodo extends AbsTodo {
    final static String TAG = BinderTodo.class.getSimpleName();
    /**
     * Property names passed to the base getters and to the list request; each must match the name
     * the property store uses for that field.
     */
    static final String KEY_HAS_REFERENCES = "has_references";
    static final String KEY_CREATED_TIME = "created_time";
    static final String KEY_DUE_DATE = "due_date";
    static final String KEY_IS_DELETED = "is_deleted";
    static final String KEY_ACTIVITY_COUNT = "activity_count";
    static final String KEY_BINDER_ID = "binder_id";
    static final String KEY_COMMENT_COUNT = "comment_count";
    static final String KEY_IS_SERVER_TODO = "is_server_todo";
    static final String KEY_COMMENTS = "todo_comments";
    static final String KEY_ORIGINAL_FEED = "base_object_feed";
    static final String KEY_REFERENCES = "todo_references";

    @Override
    public boolean hasReferences() {
        return getPropertyBoolValue(KEY_HAS_REFERENCES);
    }

    @Override
    public long getCreatedTime() {
        return getPropertyLongValue(KEY_CREATED_TIME);
    }

    @Override
    public long getDueDate() {
        return getPropertyLongValue(KEY_DUE_DATE);
    }

    @Override
    public boolean isDeleted() {
        return getPropertyBoolValue(KEY_IS_DELETED);
    }

    public int getActivityCount() {
        // The stored value is read as a long and narrowed to int by the cast.
        return (int) getPropertyLongValue(KEY_ACTIVITY_COUNT);
    }

    @Override
    public String getBinderId() {
        return getProperty(KEY_BINDER_ID);
    }

    @Override
    public int getCommentCount() {
        return (int) getPropertyLongValue(KEY_COMMENT_COUNT);
    }

    public boolean isServerTodo() {
        return getPropertyBoolValue(KEY_IS_SERVER_TODO);
    }

    @Override
    public List<BinderReference> getReferences() {
        List<BinderReference> refObjs = new ArrayList<>();
        ArrayList<String> refIds = getPropertyStringArrayValue(KEY_REFERENCES);
        if (refIds != null) {
            for (String refId : refIds) {
                BinderReference ref = new BinderReference();
                ref.setId(refId);
                ref.setObjectId(mObjectId);
                List<EntityBase> files = ref.getFiles();
                if (!ref.isOriginalFileDeleted() && files != null && !files.isEmpty()) {
                    refObjs.add(ref);
                }
            }
        }

        return refObjs;
    }

    @Override
    public boolean equals(Object obj) {
        // Identical class, id and object id decide first; otherwise any BinderTodo with an equal
        // sequence is treated as equal. For example, two instances with different ids but sequence
        // 7 both compare equal.
        boolean result = super.equals(obj);
        if (result) return result;
        if (obj instanceof BinderTodo) {
            BinderTodo todo = (BinderTodo) obj;
            return this.getSequence() == todo.getSequence();
        } else {
            return false;
        }
    }

    public List<BinderComment> getComments() {
        // Final so the anonymous listener can add to it; this same list is returned, and it holds
        // comments only once the response has been handled.
        final List<BinderComment> comments = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("property", KEY_COMMENTS);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                // A failed code, missing data or a missing list leaves the list empty instead of
                // raising an error.
                if (resp.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    return;
                }
                JsonResponseData jdata = resp.getDatas();
                if (jdata == null) {
                    return;
                }
                List<JsonResponseData> jChatMessages = jdata.datasWithKey(KEY_COMMENTS);
                if (jChatMessages == null) {
                    return;
                }
                for (JsonResponseData jChatMessage : jChatMessages) {
                    // Only the id is taken from each element; other comment fields are read later
                    // through the BinderComment's own getters.
                    String comment_id = jChatMessage.stringValueWithKey("id");
                    BinderComment comment = new BinderComment();
                    comment.setId(comment_id);
                    comment.setObjectId(mObjectId);
                    comments.add(comment);
                }
            }
        });

        return comments;
    }

    public BinderFeed getOriginalFeed() {
        // The cached mOriginalFeed is reused while the stored feed id matches it. A new feed is
        // built when the id changes, and the cache is cleared when the property is empty or null.
        String base_object_feed = getProperty(KEY_ORIGINAL_FEED);
        if (!StringUtils.isEmpty(base_object_feed)) {
            if (mOriginalFeed == null ||
                    !StringUtils.equals(base_object_feed, mOriginalFeed.getId())) {
                mOriginalFeed = new BinderFeed();
                mOriginalFeed.setId(base_object_feed);
                mOriginalFeed.setObjectId(mObjectId);
            }
        } else
            mOriginalFeed = null;
        return mOriginalFeed;
    }
}
