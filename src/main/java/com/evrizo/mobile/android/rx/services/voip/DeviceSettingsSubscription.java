/*
 * Fetches one device's VoIP settings with a GET each time the Observable is subscribed, using the
 * service and device id that fetchVoipSettings sets beforehand. It emits one value and then
 * completes, or emits the Volley error.
 */
package com.evrizo.mobile.android.rx.services.voip;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.rx.cache.GsonRequest;
import com.evrizo.mobile.android.rx.services.voip.model.VoipSettings;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class DeviceSettingsSubscription implements ObservableOnSubscribe<VoipSettings> {
    String deviceId;
    VoipSettingsService service;

    @Override
    public void subscribe(final ObservableEmitter<VoipSettings> emitter) throws Exception {
        GsonRequest<VoipSettings> request = new GsonRequest<VoipSettings>(Request.Method.GET, service.uris.deviceSettingsUri(deviceId).toString(),
                VoipSettings.class, new Response.Listener<VoipSettings>() {
            @Override
            public void onResponse(VoipSettings voipSettings) {
                // A null parse result still yields a default VoipSettings, since RxJava rejects
                // null values.
                if (voipSettings == null) {
                    emitter.onNext(new VoipSettings());
                }
                else
                    emitter.onNext(voipSettings);

                // Completes after the single value; unlike the config fetches, no second delivery
                // is awaited here.
                emitter.onComplete();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                emitter.onError(error);
            }
        }, 0L, 0L);
        service.getRequestQueue().add(request);
    }
}
