/*
 * Wraps one page element held by the SDK. Simple properties are read through the base property
 * getters. Resource checks and lookups are built as JsonRequest messages carrying this element's
 * item id and object id, then passed to the SDK's sendRequest with a listener. hasResource and
 * getResourcePath return whatever the listener has written into a field or a local array by the
 * time sendRequest returns. fetchResourcePath gives its answer only through the caller's callback.
 * toSignatureElement gives a signature-element view of the same element.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * <p/>
 * This class represents a page element object.
 */
public class BinderPageElement extends EntityBase {
    /**
     * Written by the hasResource listener and read back by hasResource. It is reset to false
     * before every request, so a failed or data-less response leaves false rather than an earlier
     * answer.
     */
    private boolean resourceFound;

    private UserObject creator;

    /**
     * Get element type.
     *
     * @return int
     */
    public int getType() {
        // The stored value is read as a long and narrowed to int.
        return (int) super.getPropertyLongValue("svg_tag_type");
    }

    /**
     * Get element created time.
     *
     * @return long
     */
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    /**
     * Get element SVG tag.
     *
     * @return String
     */
    public String getSvgTag() {
        return super.getProperty("svg_tag");
    }

    /**
     * Check if there is a attachment resource file for this element.
     *
     * @param resourceName String
     * @return true if has
     */
    public boolean hasResource(String resourceName) {
        // An empty or null name answers false without sending any request.
        if (StringUtils.isEmpty((CharSequence) resourceName)) {
            return false;
        }

        final BinderPageElement pageElement = this;

        this.resourceFound = false;

        JsonRequest jReq = new JsonRequest("HAS_RESOURCE");
        jReq.setRequestId(UUID.randomUUID().toString());
        jReq.setItemId(mId);
        jReq.setObjectId(mObjectId);
        jReq.addDataItem("resource_name", resourceName);

        this.mBinderSdk.sendRequest(jReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jRes, String requestId) {
                if (jRes.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData jResData = jRes.getDatas();
                    if (jResData != null) {
                        pageElement.resourceFound = jResData.boolValueWithKey("result");
                        return;
                    }
                }
            }
        });

        // Returns true only if the listener has already set the flag when sendRequest returns;
        // otherwise it returns the false set before the request.
        return this.resourceFound;
    }

    /**
     * Check if this element has been deleted.
     *
     * @return <code>true</code> if it has been deleted
     */
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    /**
     * Fetch resource local file path according to its name.
     *
     * @param resourceName String
     * @param resultCallback Interactor.Callback<String>
     */
    public void fetchResourcePath(String resourceName, final Interactor.Callback<String> resultCallback) {
        // An empty or null name returns at once, and the callback is never called in that case.
        if (StringUtils.isEmpty((CharSequence) resourceName)) {
            return;
        }

        JsonRequest jReq = new JsonRequest("GET_RESOURCE_PATH");
        jReq.setRequestId(UUID.randomUUID().toString());
        jReq.setItemId(mId);
        jReq.setObjectId(mObjectId);
        jReq.addDataItem("resource_name", resourceName);

        this.mBinderSdk.sendRequest(jReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jRes, String requestId) {
                if (jRes.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData jResData = jRes.getDatas();
                    // Stays null when the response has no data or no properties object, so
                    // onCompleted can receive null even on success.
                    String resourcePath = null;
                    if (jResData != null) {
                        JsonResponseData jProperies = jResData.dataWithKey("properties");
                        if (jProperies != null) {
                            resourcePath = jProperies.stringValueWithKey("resource_path");
                        }
                    }

                    // The callback may be null; the request is still sent and its result is
                    // dropped.
                    if (resultCallback != null) {
                        resultCallback.onCompleted(resourcePath);
                    }

                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(jRes.getErrorCode(), jRes.getErrorDescription());
                    }
                }
            }
        });

    }



    /**
     * The local file path of a resource of this element, or null when it is not there yet.
     */
    public String getResourcePath(String resourceName) {
        // A one-element array lets the anonymous callback write into this method's local. It stays
        // null unless onCompleted runs before fetchResourcePath returns, and onError ignores
        // failures, so they also give null.
        final String[] path = new String[1];
        fetchResourcePath(resourceName, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String result) {
                path[0] = result;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        return path[0];
    }

    /**
     * Return signature element class
     *
     * @return BinderSignatureElement
     */
    public BinderSignatureElement toSignatureElement() {
        // The new object shares only this element's id and object id; cached state such as the
        // creator is not carried over.
        BinderSignatureElement signatureElement = new BinderSignatureElement();
        signatureElement.setId(getId());
        signatureElement.setObjectId(getObjectId());
        return signatureElement;
    }

    /**
     * Caches the UserObject and replaces it only when the creator id changes; an empty creator id
     * clears the cache and returns null.
     */
    public UserObject getCreator() {
        String pid = super.getProperty("creator");
        if (!StringUtils.isEmpty((CharSequence) pid)) {
            if (null == creator || !StringUtils.equals(creator.getId(), pid)) {
                creator = new UserObject(mObjectId, pid);
            }
        } else {
            creator = null;
        }
        return creator;
    }
}
