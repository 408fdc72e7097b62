/*
 * Stand-in for com.tencent.lbssearch.TencentSearch (the client of Tencent's place search web
 * service, which no registry serves and which is not reachable here). No place data is held:
 * a search or suggestion finds nothing, and a point's address is written as its coordinates.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.Locale;

public class TencentSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void search(SearchParam param, HttpResponseListener listener) {
        answer(listener, new SearchResultObject());
    }

    public void suggestion(SuggestionParam param, HttpResponseListener listener) {
        answer(listener, new SuggestionResultObject());
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        Location location = param.getLocation();
        if (location == null) {
            listener.onFailure(400, null, "no location", null);
            return;
        }
        Geo2AddressResultObject object = new Geo2AddressResultObject();
        object.result = new Geo2AddressResultObject.ReverseAddressResult();
        object.result.address = String.format(Locale.US, "%.5f, %.5f", location.lat, location.lng);
        object.result.ad_info.city = "";
        answer(listener, object);
    }

    private void answer(final HttpResponseListener listener, final BaseObject object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(200, null, object);
            }
        });
    }
}
