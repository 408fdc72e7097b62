/*
 * Represents an organisation unit whose name and order come from the property store. Its sub-units
 * are fetched with a RETRIEVE_LIST request on org_units and merged into a list kept on the
 * instance, and its parent is built from the stored parent id.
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

public class BizGroupUnit extends EntityBase {
    /**
     * Kept across getSubUnits calls, so unit objects already handed out keep their identity.
     */
    private List<BizGroupUnit> subUnits;

    public String getUnitId() {
        // Reads the id stored as a property, not the mId field that getId returns.
        return super.getProperty("id");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public List<BizGroupUnit> getSubUnits() {
        // Created lazily; the same list object is returned on every call.
        if (subUnits == null) {
            subUnits = new ArrayList<>();
        }
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(super.getObjectId());
        request.setItemId(super.getId());
        request.addDataItem("property", "org_units");

        final BizGroupUnit self = this;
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
                List<JsonResponseData> jUnits = jdata.datasWithKey("org_units");
                if (jUnits == null) {
                    return;
                }
                // Merges by id: a unit already in the list is kept as it is, and only unseen ids
                // are appended, so units dropped from a later response stay in the list. Example:
                // list [a] with response [a, b] gives [a, b], and a later response [b] still
                // leaves [a, b].
                for (JsonResponseData jUnit : jUnits) {
                    String id = jUnit.stringValueWithKey("id");
                    BizGroupUnit subUnit = null;
                    if (subUnits != null && !subUnits.isEmpty()) {
                        for (BizGroupUnit u : subUnits) {
                            if (StringUtils.equals(u.getId(), id)) {
                                subUnit = u;
                                break;
                            }
                        }
                    }
                    if (subUnit == null) {
                        subUnit = new BizGroupUnit();
                        subUnit.setObjectId(getObjectId());
                        subUnit.setId(id);
                        self.subUnits.add(subUnit);
                    }
                }
            }
        });
        return subUnits;
    }

    public BizGroupUnit getParent() {
        // A new unit is built on each call even when the parent property is empty or null, so the
        // result is never null.
        String parent = super.getProperty("parent");
        BizGroupUnit parentUnit = new BizGroupUnit();
        parentUnit.setObjectId(getObjectId());
        parentUnit.setId(parent);
        return parentUnit;
    }

    public float getOrderNumber() {
        return super.getPropertyFloatValue("order_number", Float.MAX_VALUE);
    }
}
