/*
 * Base for id-addressed entities. Each instance holds an SDK handle, an object id and an item id,
 * and its typed getters read one named property of that item through the SDK. An optional
 * per-instance cache stores each property by key while caching is on, and setCacheEnabled switches
 * it and clears it. Asynchronous reads go out as RETRIEVE_PROPERTY requests, and equality and
 * hashing use only the item id and object id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

public abstract class EntityBase {

    /**
     * Callback for file downloads: a completion or an error per request id, with progress reported
     * against a key.
     */
    public interface OnDownloadListener {
        void onComplete(String requestId, String filePath);

        void onError(String requestId, int errCode, String errMsg);

        void onProgressUpdate(String key, long offset, long total);
    }

    /**
     * When null, every getter returns a default (0, false, null or the given fallback) and
     * asynchronous reads send nothing.
     */
    protected MxBinderSdk mBinderSdk;
    protected String mObjectId;
    protected String mId;
    private boolean cacheEnabled = false; // don't use cache for all entity object by default.
    /**
     * Values keyed by property name alone and boxed as the type they were first read with; the map
     * is filled only while caching is on.
     */
    private Map<String, Object> propertyCache = new HashMap<>();

    public EntityBase() {
        // Empty ids with the factory SDK; callers set the ids afterwards through setObjectId and
        // setId.
        this("", "");
    }

    public EntityBase(String objectId) {
        this(objectId, "");
    }

    public EntityBase(String objectId, String id) {
        this(SdkFactory.getBinderSdk(), objectId, id);
    }

    public EntityBase(MxBinderSdk sdk, String objectId, String id) {
        mBinderSdk = sdk;
        mObjectId = objectId;
        mId = id;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    protected int getPropertyIntValue(String key) {
        if (mBinderSdk == null) {
            return 0;
        }
        if (!cacheEnabled) {
            return mBinderSdk.getPropertyIntValue(mObjectId, mId, key);
        }
        // A cached key returns its stored value with no further SDK call until setCacheEnabled
        // clears the map.
        if (propertyCache.containsKey(key)) {
            return (Integer) propertyCache.get(key);
        } else {
            int value = mBinderSdk.getPropertyIntValue(mObjectId, mId, key);
            propertyCache.put(key, value);
            return value;
        }
    }

    protected long getPropertyLongValue(String key) {
        if (mBinderSdk == null) {
            return 0;
        }
        if (!cacheEnabled) {
            return mBinderSdk.getPropertyLongValue(mObjectId, mId, key);
        }
        if (propertyCache.containsKey(key)) {
            return (Long) propertyCache.get(key);
        } else {
            long value = mBinderSdk.getPropertyLongValue(mObjectId, mId, key);
            propertyCache.put(key, value);
            return value;
        }
    }

    /**
     * Empty or missing text returns the default and, in the cached branch, is not stored, so it is
     * read again next time. Text such as "2.5" becomes 2.5f, while non-numeric text makes
     * Float.valueOf throw NumberFormatException.
     */
    protected float getPropertyFloatValue(String key, float defaultValue) {
        if (mBinderSdk == null) {
            return defaultValue;
        }
        if (!cacheEnabled) {
            String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, key);
            if (StringUtils.isEmpty(value)) {
                return defaultValue;
            }
            return Float.valueOf(value);
        }
        if (propertyCache.containsKey(key)) {
            return (Float) propertyCache.get(key);
        } else {
            String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, key);
            if (StringUtils.isEmpty(value)) {
                return defaultValue;
            }
            float fValue = Float.valueOf(value);
            propertyCache.put(key, fValue);
            return fValue;
        }
    }

    protected String getProperty(String key) {
        if (mBinderSdk == null) {
            return null;
        }
        if (!cacheEnabled) {
            return mBinderSdk.getPropertyStringValue(mObjectId, mId, key);
        }
        // containsKey is used rather than a null check, so a stored null is also served from the
        // cache without another SDK call.
        if (propertyCache.containsKey(key)) {
            return (String) propertyCache.get(key);
        } else {
            String value = mBinderSdk.getPropertyStringValue(mObjectId, mId, key);
            propertyCache.put(key, value);
            return value;
        }
    }

    protected boolean getPropertyBoolValue(String key) {
        if (mBinderSdk == null) {
            return false;
        }
        if (!cacheEnabled) {
            return mBinderSdk.getPropertyBoolValue(mObjectId, mId, key);
        }
        if (propertyCache.containsKey(key)) {
            return (Boolean) propertyCache.get(key);
        } else {
            boolean value = mBinderSdk.getPropertyBoolValue(mObjectId, mId, key);
            propertyCache.put(key, value);
            return value;
        }
    }

    /**
     * Sends a RETRIEVE_PROPERTY request for one property of this item. Progress reporting is
     * requested only when a listener is given; with no SDK nothing is sent and the listener is
     * never called.
     */
    protected void getPropertyValueAsync(String property, String requestId,
                                         MxBinderSdk.OnResponseListener listener) {
        if (mBinderSdk == null) {
            return;
        }

        JsonRequest request = new JsonRequest("RETRIEVE_PROPERTY");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("properties", Arrays.asList(property));
        if (listener != null)
            request.setReportProgress(true);
        mBinderSdk.sendRequest(request, listener);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(mId).append('\'');
        sb.append(", mObjectId='").append(mObjectId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    protected boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Clears the cache on every switch, so turning caching on starts from an empty map and values
     * read earlier are fetched again.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        propertyCache.clear();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a base-typed
        // one with the same ids; hashCode uses the same two fields, so equal entities hash alike.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EntityBase rhs = (EntityBase) obj;
        return new EqualsBuilder().append(mId, rhs.mId).append(mObjectId, rhs.mObjectId).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(mId).append(mObjectId).toHashCode();
    }

    protected ArrayList<String> getPropertyStringArrayValue(String key) {
        if (mBinderSdk == null) {
            return null;
        }
        if (!cacheEnabled) {
            return mBinderSdk.getPropertyStringArrayValue(mObjectId, mId, key);
        }
        // A null array fetched in the cached branch is stored too, so a missing array is not
        // fetched again.
        if (propertyCache.containsKey(key)) {
            return (ArrayList<String>) propertyCache.get(key);
        } else {
            ArrayList<String> value = mBinderSdk.getPropertyStringArrayValue(mObjectId, mId, key);
            propertyCache.put(key, value);
            return value;
        }
    }
}
