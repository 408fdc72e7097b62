/*
 * Reads and writes per-device VoIP settings on the server through RxJava Observables. URIs are
 * built on demand from the session, so ticket and server address are read at request time. Reads
 * go through DeviceSettingsSubscription. Writes PUT a JSON body holding the push URI and the
 * incoming-call flag, and updateSipInstance reduces that write's result to an empty placeholder.
 * Each subscription sends a fresh request on the shared queue.
 */
package com.evrizo.mobile.android.rx.services.voip;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.rx.cache.CacheSettings;
import com.evrizo.mobile.android.rx.cache.GsonRequest;
import com.evrizo.mobile.android.rx.services.BaseService;
import com.evrizo.mobile.android.rx.services.NetworkStack;
import com.evrizo.mobile.android.rx.services.placeholder.EmptyPlaceholder;
import com.evrizo.mobile.android.rx.services.voip.model.VoipSettings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

public class VoipSettingsService extends BaseService {
    public VoipSettingsService(NetworkStack session, CacheSettings cacheSettings, RequestQueue requestQueue) {
        super(session, cacheSettings, requestQueue);
    }

    VoipSettingsUris uris = new VoipSettingsUris();

    class VoipSettingsUris {
        private final String settingsPath = "/api/mobile/voip/settings";

        private VoipSettingsUris() {}

        public Uri settingsUri() {
            // Gives {server}/api/mobile/voip/settings?t={ticket}&jsonver=2.
            return Uri.parse(getSession().getServerAddress() + settingsPath).buildUpon()
                    .appendQueryParameter("t", getSession().getTicket())
                    .appendQueryParameter("jsonver", "2")
                    .build();
        }

        public Uri deviceSettingsUri(String deviceId) {
            // Appends the id as an encoded path segment ahead of the existing query:
            // {server}/api/mobile/voip/settings/{deviceId}?t={ticket}&jsonver=2.
            return settingsUri().buildUpon().appendPath(deviceId).build();
        }
    }

    /**
     * The returned Observable reuses one subscriber object, so every subscription requests the
     * same device id.
     */
    public Observable<VoipSettings> fetchVoipSettings(String deviceId) {
        DeviceSettingsSubscription subscriber = new DeviceSettingsSubscription();
        subscriber.service = this;
        subscriber.deviceId = deviceId;
        return Observable.create(subscriber);
    }

    /**
     * Registers the device's SIP instance for pushes (or turns its incoming VoIP calls off).
     */
    public Observable<EmptyPlaceholder> updateSipInstance(String sipInstanceId, String pnUri, boolean disable) {
        // Only success matters here: the settings returned by the PUT are replaced by a new
        // EmptyPlaceholder, and errors pass through unchanged.
        return updateVoipSettings(sipInstanceId, pnUri, disable).map(new io.reactivex.functions.Function<VoipSettings, EmptyPlaceholder>() {
            @Override
            public EmptyPlaceholder apply(VoipSettings voipSettings) {
                return new EmptyPlaceholder();
            }
        });
    }

    public Observable<VoipSettings> updateVoipSettings(final String deviceId, final String pnUri, final boolean disableIncomingVoipCall) {
        return Observable.create(new ObservableOnSubscribe<VoipSettings>() {
            @Override
            public void subscribe(final ObservableEmitter<VoipSettings> emitter) throws Exception {
                // A JSONException from put escapes subscribe, and RxJava's create delivers it to
                // the subscriber as an error; on Android, putting a null pnUri drops the "pn-uri"
                // key from the body.
                JSONObject post = new JSONObject();
                post.put("pn-uri", pnUri);
                post.put("disable-incoming-voip-call", disableIncomingVoipCall);
                GsonRequest<VoipSettings> request = new GsonRequest<VoipSettings>(Request.Method.PUT, uris.deviceSettingsUri(deviceId).toString(),
                        post.toString(),
                        VoipSettings.class, new Response.Listener<VoipSettings>() {
                    @Override
                    public void onResponse(VoipSettings voipSettings) {
                        // Same null handling and single completion as the read path.
                        if (voipSettings == null) {
                            emitter.onNext(new VoipSettings());
                        }
                        else
                            emitter.onNext(voipSettings);

                        emitter.onComplete();


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.onError(error);
                    }
                }, 0L, 0L);
                getRequestQueue().add(request);

            }
        });
    }
}
