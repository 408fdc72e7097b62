/*
 * Models one signee of a signature file. Flags and counts come from the base property getters.
 * Element lists are fetched with RETRIEVE_LIST requests whose listeners fill the returned list.
 * getStatus combines this signee's submitted flag and count with the signature file named by
 * current_signature, using that file's ordered signees, sign status and current signee.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderSignee extends EntityBase {
    /**
     * Cache for getActor; although public, getActor overwrites it whenever the actor id changes or
     * is empty.
     */
    public UserObject mActor;

    public UserObject getActor() {
        String actorId = super.getProperty("actor");
        if (!StringUtils.isEmpty((CharSequence) actorId)) {
            if (mActor == null || !StringUtils.equals(mActor.getId(), actorId)) {
                mActor = new UserObject(mObjectId, actorId);
            }
        } else {
            mActor = null;
        }
        return mActor;
    }

    public boolean isSubmitted() {
        return super.getPropertyBoolValue("is_submitted");
    }

    /**
     * Needs both the submitted flag and at least one submitted element, so a submission with zero
     * elements is not completed; getStatus returns 3 for that case.
     */
    public boolean isCompleted() {
        return isSubmitted() && getSubmittedElementCount() > 0;
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public int getElementCount() {
        return super.getPropertyIntValue("elements_count");
    }

    public int getSubmittedElementCount() {
        return super.getPropertyIntValue("submitted_elements_count");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public String getDeclineReason() {
        return getProperty("msg");
    }

    /**
     * Returns the list right after sending. It holds one BinderSignatureElement per entry in the
     * response's elements list, each with this signee's object id, but only as far as the listener
     * has run, and it stays empty on a failed response.
     */
    public List<BinderSignatureElement> getElements() {
        final List<BinderSignatureElement> pageElements = (List<BinderSignatureElement>) new ArrayList();
        final String requestId = UUID.randomUUID().toString();
        final JsonRequest jReq = new JsonRequest("RETRIEVE_LIST");
        jReq.setRequestId(requestId);
        jReq.setItemId(this.mId);
        jReq.setObjectId(this.mObjectId);
        jReq.addDataItem("property", "elements");
        final BinderSignee signee = this;
        this.mBinderSdk.sendRequest(jReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse jRes, final String requestId) {
                if (jRes.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    final JsonResponseData jData = jRes.getDatas();
                    final List<JsonResponseData> elementList = jData.datasWithKey("elements");
                    if (elementList != null) {
                        for (final JsonResponseData elementObj : elementList) {
                            final String id = elementObj.stringValueWithKey("id");
                            final BinderSignatureElement pageElement = new BinderSignatureElement();
                            pageElement.setId(id);
                            pageElement.setObjectId(signee.mObjectId);
                            pageElements.add(pageElement);
                        }
                    }
                }
            }
        });
        return pageElements;
    }

    /**
     * Same flow as getElements, but reads the submitted_elements property and key.
     */
    public List<BinderSignatureElement> getSubmittedElements() {
        final List<BinderSignatureElement> pageElements = (List<BinderSignatureElement>) new ArrayList();
        final String requestId = UUID.randomUUID().toString();
        final JsonRequest jReq = new JsonRequest("RETRIEVE_LIST");
        jReq.setRequestId(requestId);
        jReq.setItemId(this.mId);
        jReq.setObjectId(this.mObjectId);
        jReq.addDataItem("property", "submitted_elements");
        final BinderSignee signee = this;
        this.mBinderSdk.sendRequest(jReq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse jRes, final String requestId) {
                if (jRes.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    final JsonResponseData jData = jRes.getDatas();
                    final List<JsonResponseData> elementList = jData.datasWithKey("submitted_elements");
                    if (elementList != null) {
                        for (final JsonResponseData elementObj : elementList) {
                            final String id = elementObj.stringValueWithKey("id");
                            final BinderSignatureElement pageElement = new BinderSignatureElement();
                            pageElement.setId(id);
                            pageElement.setObjectId(signee.mObjectId);
                            pageElements.add(pageElement);
                        }
                    }
                }
            }
        });
        return pageElements;
    }

    /**
     * Return parent signature file for this signee
     *
     * @return parent signature file
     */
    public SignatureFile getSignFile() {
        String fileId = getProperty("current_signature");
        // A null or empty current_signature gives null, which getStatus maps to 0.
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }
        SignatureFile bsFile = new SignatureFile();
        bsFile.setId(fileId);
        bsFile.setObjectId(mObjectId);
        return bsFile;
    }

    /**
     * Return current signee status according to signature file status.
     *
     * @return signee status
     */
    public int getStatus() {
        // Checks run in a fixed order and the first match wins. Not being among the file's ordered
        // signees gives 0. Submitted gives 3 with no submitted elements, or 4 otherwise. File sign
        // status 40 gives 5. Being the file's current signee gives 2. Anything else gives 1.
        SignatureFile bsFile = getSignFile();
        if (bsFile == null || !bsFile.getOrderedSigneesToSign().contains(this)) {
            return 0;
        }
        // Submission is checked before the file status, so a submitted signee with 2 submitted
        // elements gets 4 even when the file status is 40.
        if (isSubmitted()) {
            if (getSubmittedElementCount() == 0) {
                return 3;
            } else {
                return 4;
            }
        }

        int bsStatus = bsFile.getSignStatus();
        if (bsStatus == 40) {
            return 5;
        }

        // Reached only for an unsubmitted signee in the ordered list while the file status is not
        // 40.
        if (bsFile.getCurrentSignee().equals(this)) {
            return 2;
        }

        return 1;
    }

}
