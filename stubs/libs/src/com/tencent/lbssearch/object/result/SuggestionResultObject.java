/*
 * Stand-in for com.tencent.lbssearch.object.result.SuggestionResultObject (Tencent place search
 * client, which no registry serves): the places that the typed text may mean.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResultObject extends BaseObject {
    public List<SuggestionData> data = new ArrayList<>();

    public static class SuggestionData {
        public String id;
        public String title;
        public String address;
        public Location location;
    }
}
