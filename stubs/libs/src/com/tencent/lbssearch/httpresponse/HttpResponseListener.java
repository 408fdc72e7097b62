/*
 * Stand-in for com.tencent.lbssearch.httpresponse.HttpResponseListener (Tencent place search
 * client, which no registry serves).
 */
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {
    void onSuccess(int statusCode, Header[] headers, BaseObject object);

    void onFailure(int statusCode, Header[] headers, String message, Throwable throwable);
}
