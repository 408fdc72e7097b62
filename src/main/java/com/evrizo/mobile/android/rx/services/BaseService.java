/*
 * Base for the services: it stores the session that supplies server address, user and ticket, the
 * cache settings and the shared request queue. All three are fixed at construction and read by
 * subclasses through the getters. completeOnFinish lets a subclass end an Rx stream when its
 * Volley request finishes rather than on a response.
 */
package com.evrizo.mobile.android.rx.services;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evrizo.mobile.android.rx.cache.CacheSettings;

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

    /**
     * A not-modified revalidation delivers no second response, so the stream also completes once
     * the request finishes. The listener is removed after the queue has done with its listeners,
     * which it iterates while this runs.
     */
    protected void completeOnFinish(final Request<?> request, final io.reactivex.ObservableEmitter<?> emitter) {
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> finished) {
                // Identity comparison: the queue reports every finished request to every listener,
                // so this listener ignores other requests and stays registered until its own
                // request ends.
                if (finished == request) {
                    final RequestQueue.RequestFinishedListener<Object> self = this;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            requestQueue.removeRequestFinishedListener(self);
                        }
                    });
                    // Completes even if a response already completed the emitter; RxJava ignores
                    // the extra call.
                    emitter.onComplete();
                }
            }
        });
    }

}
