/*
 * Answers branding and org-tag questions by reading properties through the binder SDK. The
 * synchronous getters take the org id from the profile singleton and return null, false or the
 * caller's default when it is empty. Org tags are parsed from a JSON property of the current user
 * on first use and cached until cleanup clears them. One cover-path lookup runs asynchronously and
 * reports through a download listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandingInteractorImpl implements BrandingInteractor {
    private static final String TAG = "BrandingInteractorImpl";

    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Parsed org tags; null means not yet loaded or the property was empty.
     */
    private JSONObject orgTags = null;

    /**
     * optInt falls back to defaultValue when the tag is absent or not convertible to an int.
     */
    @Override
    public int getTagValue(String tagName, int defaultValue) {
        JSONObject json = this.getOrgTags2();
        if (json != null) {
            return json.optInt(tagName, defaultValue);
        }

        return defaultValue;
    }

    @Override
    public String getBrandingBinderCoverPath() {
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        if(profileInteractor != null) {
            String orgId = profileInteractor.getOrgId();
            if (!StringUtils.isEmpty((CharSequence) orgId)) {
                // The property is read synchronously with an empty second argument; the result may
                // be null if the SDK has no value.
                String fileIdName = this.binderSdk.getPropertyStringValue(orgId, "", "branding_binder_cover_path");
                return fileIdName;
            }else
                return null;
        }else {
            return null;
        }
    }

    /**
     * With no org id the listener is completed at once with an empty path under a fresh request
     * id. Otherwise the reply is handled by a DownloadAdapter given the property name and the
     * caller's listener.
     */
    @Override
    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener) {
        String requestId = UUID.randomUUID().toString();
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        if(profileInteractor != null) {
            String orgId = profileInteractor.getOrgId();
            if(StringUtils.isEmpty((CharSequence)orgId)) {
                listener.onComplete(requestId, "");
                return;
            }
            getPropertyValueAsync("branding_binder_cover_path", requestId, orgId,
                    new DownloadAdapter("branding_binder_cover_path", listener) {
                        @Override
                        public void onResponse(JsonResponse response, String requestId) {
                            super.onResponse(response, requestId);
                            response.isRequestDone();
                        }
                    });
        }else {
            listener.onComplete(requestId, "");
        }
    }

    /**
     * Sends RETRIEVE_PROPERTY for a single property on the object given as userId, which callers
     * here pass the org id. It returns silently when there is no SDK, and asks for progress
     * reports only when a listener exists.
     */
    protected void getPropertyValueAsync(String property, String requestId,
                                         String userId, MxBinderSdk.OnResponseListener listener) {
        if (binderSdk == null) {
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(requestId);
        req.setObjectId(userId);
        req.addDataItem("properties", Arrays.asList(new String[]{property}));

        if (listener != null) {
            req.setReportProgress(true);
        }
        binderSdk.sendRequest(req, listener);
    }

    @Override
    public String getBrandingClipWaterMarkPath() {
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();

        if (profileInteractor != null) {
            String orgId = profileInteractor.getOrgId();
            if (!StringUtils.isEmpty((CharSequence) orgId)) {
                String fileIdName = this.binderSdk.getPropertyStringValue(orgId, "", "branding_record_water_mark_path");
                return fileIdName;
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * optString falls back to defaultValue when the tag is absent.
     */
    @Override
    public String getTagValue(String tagName, String defaultValue) {
        JSONObject json = this.getOrgTags2();
        if (json != null) {
            return json.optString(tagName, defaultValue);
        }

        return defaultValue;
    }

    /**
     * False whenever the profile or org id is missing, otherwise the SDK's boolean property value.
     */
    @Override
    public boolean hasBranding() {
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        if(profileInteractor != null) {
            String orgId = profileInteractor.getOrgId();
            if (!StringUtils.isEmpty((CharSequence) orgId)) {
                return this.binderSdk.getPropertyBoolValue(orgId, "", "org_has_branding");
            }else
                return false;
        }else {
            return false;
        }
    }

    @Override
    public boolean isHideBelrazoLogo() {
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        if(profileInteractor != null) {
            String orgId = profileInteractor.getOrgId();
            if (!StringUtils.isEmpty((CharSequence) orgId)) {
                return this.binderSdk.getPropertyBoolValue(orgId, "", "org_is_hide_belrazo_logo");
            }else
                return false;
        }else {
            return false;
        }
    }

    /**
     * Dropping the cache makes the next tag lookup read and parse the property again.
     */
    @Override
    public void cleanup() {
        orgTags = null;
    }

    /**
     * Loads and caches org tags. Without an SDK it returns a new empty object that is not cached.
     * Invalid JSON caches an empty object so it is not parsed again. An empty property leaves the
     * cache null, so every later call re-reads it and callers use their defaults.
     */
    private JSONObject getOrgTags2() {
        if (this.binderSdk == null) {
            return new JSONObject();
        }

        if (this.orgTags == null) {
            String userId = this.binderSdk.getUserId();
            String json = this.binderSdk.getPropertyStringValue(userId, "", "org_tags");
            Log.d(TAG, "getOrgTags(), json={}", json);

            try {
                if (!TextUtils.isEmpty(json)) {
                    this.orgTags = new JSONObject(json);
                }
            } catch (JSONException ex) {
                this.orgTags = new JSONObject();
            }
        }

        return this.orgTags;
    }
}
