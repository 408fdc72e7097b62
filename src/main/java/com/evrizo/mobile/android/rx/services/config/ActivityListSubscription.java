/*
 * Issues one GET for the presence activity list each time the Observable is subscribed, using the
 * owning ConfigService's URIs, queue and cache settings. It forwards the parsed list or the Volley
 * error to the emitter. The service field must be set before subscription, as fetchActivities
 * does.
 */
package com.evrizo.mobile.android.rx.services.config;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.rx.cache.GsonRequest;
import com.evrizo.mobile.android.rx.services.config.model.ActivityList;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ActivityListSubscription implements ObservableOnSubscribe<ActivityList> {
    ConfigService service;

    @Override
    public void subscribe(final ObservableEmitter<ActivityList> emitter) throws Exception {
        GsonRequest<ActivityList> request = new GsonRequest<ActivityList>(Request.Method.GET, service.uris.presenceActivityUri().toString(),
                ActivityList.class, new Response.Listener<ActivityList>() {
            @Override
            public void onResponse(ActivityList userInfos) {
                emitter.onNext(userInfos);
                //If cache is fresh then close it
                if (service.getRequestQueue().getCache().get(service.uris.presenceActivityUri().toString()) != null
                        &&((!service.getRequestQueue().getCache().get(service.uris.presenceActivityUri().toString()).refreshNeeded()) || (service.getCacheSettings().ttl == 0L))){
                    // Also completes when ttl is zero; a cached entry that needs refresh leaves
                    // the stream open for the refreshed delivery Volley sends after the cached
                    // one.
                    emitter.onComplete();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                emitter.onError(error);
            }
        }, service.getCacheSettings().ttl, service.getCacheSettings().softTtl);
        service.getRequestQueue().add(request);
    }
}
