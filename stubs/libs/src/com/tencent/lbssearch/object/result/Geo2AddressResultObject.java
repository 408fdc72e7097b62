/*
 * Stand-in for com.tencent.lbssearch.object.result.Geo2AddressResultObject (Tencent place
 * search client, which no registry serves): the address of a point.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
        public AdInfo ad_info = new AdInfo();
    }

    public static class AdInfo {
        public String city;
    }
}
