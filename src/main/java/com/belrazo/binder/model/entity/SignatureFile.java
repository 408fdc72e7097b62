/*
 * Represents a signature document stored on the server. Scalar fields come from the property
 * store, and lists are fetched through RETRIEVE_LIST requests sent via the SDK. Signees and pages
 * are built from the ids in each response into entities that carry only an id and the object id.
 * getCurrentSignee, getOrderedSigneesToSign, getPageCount and getFirstPage all start from such a
 * fresh request. The creator member is cached while the stored creator id is unchanged. Parcel
 * support carries only the id and object id, which is what the property getters need to bind the
 * file again.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SignatureFile extends BinderFile implements Parcelable{
    private static final String LOG_TAG = "SignatureFile";

    /**
     * Reused by getCreator until the stored creator id changes.
     */
    private BinderMember cachedCreator;

    public int getSignStatus() {
        return super.getPropertyIntValue("status");
    }

    @Override
    public BinderMember getCreator() {
        // An empty creator id clears the cache and yields null. A different id replaces the cached
        // member, so a member for an old id is never returned.
        String creator = super.getProperty("creator");
        if (!StringUtils.isEmpty((CharSequence) creator)) {
            if (cachedCreator == null || !StringUtils.equals(cachedCreator.getId(), creator)) {
                cachedCreator = new BinderMember();
                cachedCreator.setId(creator);
                cachedCreator.setObjectId(mObjectId);
            }
        } else {
            cachedCreator = null;
        }
        return cachedCreator;
    }

    @Override
    public String getName() {
        return super.getProperty("name");
    }

    @Override
    public boolean isServerFile() {
        return true;
    }

    public String getOrderNumber() {
        return super.getProperty("order_number");
    }

    @Override
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    @Override
    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    /**
     * Builds a new signee object on every call instead of caching one. Returns null when my_signee
     * is empty or missing.
     */
    public BinderSignee mySignee() {
        String mySignee = super.getProperty("my_signee");
        if (!StringUtils.isEmpty((CharSequence) mySignee)) {
            BinderSignee signee = new BinderSignee();
            signee.setId(mySignee);
            signee.setObjectId(mObjectId);
            return signee;
        } else {
            return null;
        }
    }

    /**
     * Walks the signees in retrieved order and returns the first one not yet submitted. Returns
     * null when the list is empty or every signee has submitted.
     */
    public BinderSignee getCurrentSignee() {
        List<BinderSignee> signees = getOrderedSignees();
        for (BinderSignee signee: signees) {
            if (!signee.isSubmitted()) {
                return signee;
            }
        }
        return null;
    }

    /**
     * Keeps, in order, only signees with at least one element; signees with zero elements are left
     * out.
     */
    public List<BinderSignee> getOrderedSigneesToSign() {
        List<BinderSignee> signeesToSign = new ArrayList<BinderSignee>();
        List<BinderSignee> signees = getOrderedSignees();
        for (final BinderSignee signee: signees) {
            if (signee.getElementCount() > 0) {
                signeesToSign.add(signee);
            }
        }
        return signeesToSign;
    }

    /**
     * Requests the signee list of this item. Entries are appended by the response listener, null
     * entries are skipped, and on a non-success code nothing is added, so the returned list stays
     * empty.
     */
    public List<BinderSignee> getOrderedSignees() {
        final List<BinderSignee> signees = new ArrayList<BinderSignee>();

        JsonRequest jsreq = new JsonRequest("RETRIEVE_LIST");
        jsreq.setRequestId(UUID.randomUUID().toString());
        jsreq.setItemId(mId);
        jsreq.setObjectId(mObjectId);
        jsreq.addDataItem("property", "signee");

        mBinderSdk.sendRequest(jsreq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> senditems = response.getDatas().datasWithKey("signee");
                    for (JsonResponseData senditem : senditems) {
                        if (senditem != null) {
                            String signeeId = senditem.stringValueWithKey("id");
                            BinderSignee signee = new BinderSignee();
                            signee.setId(signeeId);
                            signee.setObjectId(mObjectId);
                            signees.add(signee);
                        }
                    }
                }
            }
        });
        return signees;
    }

    /**
     * Runs a full page list request just to count the pages, so each call repeats the request.
     */
    @Override
    public int getPageCount() {
        List<BinderPage> pages = getPages();
        return pages.size();
    }

    /**
     * Returns null when no pages came back, which includes a failed request.
     */
    @Override
    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        if (pages.size() > 0) {
            return pages.get(0);
        }
        return null;
    }

    /**
     * Same RETRIEVE_LIST pattern as getOrderedSignees, but for the pages property.
     */
    @Override
    public List<BinderPage> getPages() {
        final List<BinderPage> pages = new ArrayList<BinderPage>();
        final String requestId = UUID.randomUUID().toString();

        JsonRequest jsreq = new JsonRequest("RETRIEVE_LIST");
        jsreq.setRequestId(requestId);
        jsreq.setItemId(mId);
        jsreq.setObjectId(mObjectId);
        jsreq.addDataItem("property", "pages");

        mBinderSdk.sendRequest(jsreq, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> pageItems = response.getDatas().datasWithKey("pages");
                    for (JsonResponseData pageItem : pageItems) {
                        if (pageItem != null) {
                            String pageId = pageItem.stringValueWithKey("id");
                            BinderPage page = new BinderPage();
                            page.setId(pageId);
                            page.setObjectId(mObjectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });
        return pages;
    }

    public boolean isSigning() {
        return super.getPropertyBoolValue("is_signing");
    }

    /**
     * Sends SIGNATURE_SET_SIGNING with the given flag. The result is only logged and nothing is
     * returned to the caller.
     */
    public void setSignStatus(boolean isSigning) {
        JsonRequest request = new JsonRequest("SIGNATURE_SET_SIGNING");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("is_signing", isSigning);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Log.i(LOG_TAG, "setSignStatus: completed");
                } else {
                    Log.e(LOG_TAG, "setSignStatus: errorCode={}, errorMsg={}",
                            response.getErrorCode(),
                            response.getErrorDescription());
                }
            }
        });
    }


    /**
     * A null or empty resource id means there is no converted PDF. Otherwise a resource handle
     * bound to this file's object id is returned.
     */
    public BinderResource getConvertedPdf() {
        String id = getProperty("converted_pdf_resource");
        if (id == null || id.equals("")) {
            return null;
        }

        BinderResource resrc = new BinderResource();
        resrc.setId(id);
        resrc.setObjectId(this.mObjectId);
        return resrc;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match createFromParcel: id first, then object id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getObjectId());
    }

    public static final Parcelable.Creator<SignatureFile> CREATOR = new Parcelable.Creator<SignatureFile>() {
        @Override
        public SignatureFile createFromParcel(Parcel in) {
            // Reads the two strings in the order writeToParcel wrote them; the rebuilt file holds
            // only these two ids.
            String id = in.readString();
            String objectId = in.readString();
            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setId(id);
            signatureFile.setObjectId(objectId);
            return signatureFile;

        }

        @Override
        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };
}
