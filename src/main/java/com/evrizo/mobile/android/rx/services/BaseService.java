package com.evrizo.mobile.android.rx.services;

import com.android.volley.RequestQueue;
import com.evrizo.mobile.android.rx.cache.CacheSettings;

/**
 * Subclasses build URIs from the session and send through this queue; all three are fixed at
 * construction.
 */
public abstract class BaseService {

    public BaseService(NetworkStack session, CacheSettings cacheSettings, RequestQueue requestQueue) {
        this.session = session;
        this.cacheSettings = cacheSettings;
        this.requestQueue = requestQueue;
    }

    private NetworkStack session;

    public NetworkStack getSession() {
        return session;
    }

    private CacheSettings cacheSettings;
    public CacheSettings getCacheSettings () { return cacheSettings;}

    private RequestQueue requestQueue;
    public RequestQueue getRequestQueue () { return requestQueue;}

}
