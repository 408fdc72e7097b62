package com.belrazo.isdk.protocol;

import android.os.Build;

import com.belrazo.isdk.util.TextUtils;

import java.lang.reflect.Array;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON request
 *
 */
public class JsonRequest {

    /**
     * Request body. Every setter writes into it, so toString always shows the latest values. The
     * fields only mirror it for the getters.
     */
    private JSONObject mContent = new JSONObject();

    private String mRequestType; // type

    private String mRequestId; // request_id

    private String mObjectId; // object_id

    private String mItemId; // item_id

    private boolean mIsSilent; // silent

    private boolean mIsSubscribed; // is_subscribe

    private boolean mIsReportProgress; // report_progress

    /**
     * Placeholder that wrap returns for a null value on pre-KitKat devices. Because equals also
     * matches null and itself, wrap passes it through unchanged if it is wrapped again.
     */
    public static final Object NULL = new Object() {
        @Override
        public boolean equals(Object o) {
            return o == this || o == null;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    /**
     * Unlike setType, the constructor does not reject a null or empty type.
     */
    public JsonRequest(String type) {
        this.mRequestType = type;
        try {
            mContent.put("type", mRequestType);
        } catch (JSONException e) {
            // A JSONException is only logged, so the caller carries on with a request that lacks
            // the key.
            e.printStackTrace();
        }
    }

    /**
     * Set request type
     *
     * @param type request type
     */
    public void setType(String type) {
        // An empty type is rejected before anything is changed, so the field and the body stay in
        // step.
        if (TextUtils.isEmpty(type))
            throw new InvalidParameterException("type must not be null");

        this.mRequestType = type; // type
        try {
            mContent.put("type", mRequestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get request type
     *
     * @return request type
     */
    public String getType() {
        return this.mRequestType;
    }

    /**
     * set request id
     *
     * @param requestId request id
     */
    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
        try {
            // A null id removes request_id from the body instead of writing a JSON null.
            mContent.put("request_id", mRequestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get request id
     *
     * @return request id
     */
    public String getRequestId() {
        return this.mRequestId;
    }

    /**
     * Set object id
     *
     * @param objectId object id
     */
    public void setObjectId(String objectId) {
        this.mObjectId = objectId; // object_id
        try {
            mContent.put("object_id", mObjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set item id
     *
     * @param id item id
     */
    public void setItemId(String id) {
        this.mItemId = id; // item_id
        try {
            mContent.put("item_id", mItemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check with the target is subscribed or not
     *
     * @return subscribed or not
     */
    public boolean isSubscribed() {
        return this.mIsSubscribed;
    }

    /**
     * Specified the target is subscribed or not
     *
     * @param subscribed subscribed or not
     */
    public void setSubscribe(boolean subscribed) {
        this.mIsSubscribed = subscribed; // is_subscribe

        try {
            // All option setters share one options object, created on first use. They can be
            // called in any order, and each only adds or replaces its own key.
            JSONObject options;
            if (!mContent.has("options"))
                mContent.put("options", (options = new JSONObject()));
            else
                options = mContent.getJSONObject("options");

            options.put("is_subscribe", mIsSubscribed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Specified the request handler will NOT broadcast notification
     *
     * @param silent true: not broadcast notification
     */
    public void setSilent(boolean silent) {
        this.mIsSilent = silent; // silent

        try {
            JSONObject options;
            if (!mContent.has("options"))
                mContent.put("options", (options = new JSONObject()));
            else
                options = mContent.getJSONObject("options");

            options.put("silent", mIsSilent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check with the target is reported progress or not
     *
     * @return reported progress or not
     */
    public boolean isReportProgress() {
        return this.mIsReportProgress;
    }

    /**
     * Specified the target is reported progress or not
     *
     * @param reportProgress reported progress or not
     */
    public void setReportProgress(boolean reportProgress) {
        this.mIsReportProgress = reportProgress; // report_progress

        try {
            JSONObject options;
            if (!mContent.has("options"))
                mContent.put("options", (options = new JSONObject()));
            else
                options = mContent.getJSONObject("options");

            options.put("report_progress", mIsReportProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add data object with name
     *
     * @param name data name
     * @param obj  data object
     */
    public void addDataItem(String name, Object obj) {
        try {
            JSONObject data;
            if (!mContent.has("data"))
                mContent.put("data", (data = new JSONObject()));
            else
                data = mContent.getJSONObject("data");

            // JSONObject.wrap exists only from API 19 (KitKat), so older devices use the local
            // copy below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                data.put(name, JsonRequest.wrap(obj));
            else
                data.put(name, JSONObject.wrap(obj)); // to make sure we
            // transform to the correct
            // JSON format
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param name option name
     * @param obj  option object
     */
    public void addOptionItem(String name, Object obj) {
        try {
            JSONObject options;
            if (!mContent.has("options"))
                mContent.put("options", (options = new JSONObject()));
            else
                options = mContent.getJSONObject("options");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                options.put(name, JsonRequest.wrap(obj));
            else
                options.put(name, JSONObject.wrap(obj)); // to make sure we
            // transform to the correct
            // JSON format
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add filter
     *
     * @param filter filter string.
     */
    public void addFilter(String filter) {
        try {
            JSONArray filters;
            if (!mContent.has("filters"))
                mContent.put("filters", (filters = new JSONArray()));
            else
                filters = mContent.getJSONArray("filters");

            // Filters are appended in call order, and duplicates are kept.
            filters.put(filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get JSON object string
     *
     * @return JSON object string
     */
    public String toString() {
        return mContent.toString();
    }

    /**
     * Same to JSONObject wrap as API 19
     *
     * @see JSONObject#wrap(Object)
     */
    static private Object wrap(Object object) {
        // A null value becomes the NULL placeholder. A JSON value or the placeholder itself is
        // returned as is.
        if (object == null) {
            return NULL;
        }
        if (object instanceof JSONArray || object instanceof JSONObject) {
            return object;
        }
        if (object.equals(NULL)) {
            return object;
        }
        try {
            if (object instanceof Collection) {
                return new JSONArray((Collection) object);
            } else if (object.getClass().isArray()) {
                // Java arrays, including primitive ones, are wrapped element by element, so nested
                // arrays become nested JSON arrays.
                JSONArray array = new JSONArray();
                int length = Array.getLength(object);
                for (int i = 0; i < length; ++i) {
                    array.put(wrap(Array.get(object, i)));
                }
                return array;
            } else if (object instanceof Map) {
                return new JSONObject((Map) object);
            } else if (object instanceof Boolean ||
                    object instanceof Byte ||
                    object instanceof Character ||
                    object instanceof Double ||
                    object instanceof Float ||
                    object instanceof Integer ||
                    object instanceof Long ||
                    object instanceof Short ||
                    object instanceof String) {
                return object;
            } else if (object.getClass().getPackage().getName().startsWith("java.")) {
                return object.toString();
            }
        } catch (Exception ignored) {
        }
        // Any unhandled type, or any exception while converting, yields null. Putting null removes
        // the key, so the item is dropped without error.
        return null;
    }

}
