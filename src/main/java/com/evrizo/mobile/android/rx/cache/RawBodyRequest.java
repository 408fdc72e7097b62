package com.evrizo.mobile.android.rx.cache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A request whose body is given by overriding getBody(); the answer is delivered as its text.
 */
public class RawBodyRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;

    public RawBodyRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener,
                          int ttl, int softTtl) {
        super(method, url, errorListener);
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String text = response.data == null ? "" : new String(response.data);
        return Response.success((T) text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
