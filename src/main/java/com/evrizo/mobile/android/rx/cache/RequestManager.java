/*
 * Builds one process-wide Volley request queue whose responses are cached on disk in a "volley"
 * folder under the app cache directory. The constructor calls getRequestQueue, which creates the
 * queue lazily, fills the cache field and prunes expired entries once, right after the queue
 * starts. The network layer checks connectivity for each request. When offline it returns a
 * not-modified response carrying the cached bytes instead of contacting the server. Services take
 * the queue from here and add their requests to it.
 */
package com.evrizo.mobile.android.rx.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public class RequestManager {
    private static RequestManager instance;
    private RequestQueue requestQueue;
    /**
     * Static, so the context from the first getInstance call serves every later cache and
     * connectivity check.
     */
    private static Context mCtx;
    private DiskCache cache;

    private RequestManager(Context context) {
        mCtx = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so two first callers cannot build two queues; once the instance exists, the
     * context argument is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            File cacheDir = new File(mCtx.getCacheDir(), "volley");
            cacheDir.mkdir();
            cache = new DiskCache(cacheDir, 16777216);
            requestQueue = new RequestQueue(
                    cache,
                    new BasicNetwork(new AppHttpStack()) {
                        @Override
                        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
                            // Offline: answer with a 304 built from the cached entry instead of going to the network
                            if (!isNetworkAvailable()) {
                                Map<String, String> responseHeaders = Collections.emptyMap();
                                if (request.getCacheEntry() != null) {
                                    // With the notModified flag set, Volley ends a request that
                                    // already delivered its cached copy without a second delivery;
                                    // otherwise it parses these cached bytes as the result.
                                    return new NetworkResponse(304, request.getCacheEntry().data, responseHeaders, true);
                                }
                                return new NetworkResponse(304, null, responseHeaders, true);
                            }
                            else {
                                return super.performRequest(request);
                            }
                        }
                    });
            requestQueue.start();

            removeExpiredEntries();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Returns 0 when no cache exists yet or it lists no keys.
     */
    public int removeExpiredEntries() {
        int removedItemCount = 0;
        if (cache != null && cache.getKeys() != null) {
            for (String key : cache.getKeys()) {
                Cache.Entry entry = cache.get(key);
                if (entry != null && entry.isExpired()) {
                    cache.remove(key);
                    removedItemCount++;
                }
            }
        }
        return removedItemCount;
    }

    private boolean isNetworkAvailable() {
        if (mCtx == null) return false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
