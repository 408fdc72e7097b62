/*
 * Fetches the mobile configuration and the presence activity list from the server as RxJava
 * Observables. Each subscription builds a GsonRequest from the nested URI builder, which reads
 * server address, ticket and user from the session on every call. It adds the request to the
 * shared queue with the configured ttl and soft ttl. The config request also sends app version and
 * feature-name headers. When a cached response is due for refresh, its stream stays open, so a
 * second value may follow the first.
 */
package com.evrizo.mobile.android.rx.services.config;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.cache.CacheSettings;
import com.evrizo.mobile.android.rx.cache.GsonRequest;
import com.evrizo.mobile.android.rx.cache.RequestManager;
import com.evrizo.mobile.android.rx.services.BaseService;
import com.evrizo.mobile.android.rx.services.DefaultCacheSettings;
import com.evrizo.mobile.android.rx.services.DefaultSessionInfo;
import com.evrizo.mobile.android.rx.services.NetworkStack;
import com.evrizo.mobile.android.rx.services.config.model.ConfigResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

public class ConfigService extends BaseService {

    /**
     * Header whose value is Feature constant names joined by commas without spaces.
     */
    private static String supportedHeader = "X-Evrizo-Supported";
    /**
     * Header carrying the app version string.
     */
    private static String appInfoHeader = "Evrizo-App-Info";


    private static ConfigService instance;

    public ConfigService(NetworkStack session, CacheSettings cacheSettings, RequestQueue requestQueue) {
        super(session, cacheSettings, requestQueue);
    }

    /**
     * Lazily creates one instance wired to preference-backed session and cache settings and to
     * RequestManager's queue; the context matters only on the first call, when it reaches
     * RequestManager.
     */
    public static ConfigService getInstance(Context ctx) {
        if (instance == null) {
            instance = new ConfigService(new DefaultSessionInfo(),new DefaultCacheSettings(), RequestManager.getInstance(ctx).getRequestQueue());
        }
        return instance;
    }

    ConfigUris uris = new ConfigUris();

    /**
     * Non-static inner class so its methods can call the enclosing service's getSession().
     */
    class ConfigUris {

        private ConfigUris() {}

        //api/config/user/{domain}/{username}
        public Uri userConfigUri () {
            // Adds the query to the path above:
            // {server}/api/config/user/{domain}/{username}?t={ticket}&jsonver=2; appendPath
            // encodes each segment, so a domain or name containing reserved characters stays one
            // segment.
            return Uri.parse(getSession().getServerAddress() + "/api/config/user/").buildUpon()
                    .appendPath(getSession().getUserDomain())
                    .appendPath(getSession().getUserName())
                    .appendQueryParameter("t", getSession().getTicket())
                    .appendQueryParameter("jsonver", "2")
                    .build();
        }

        //api/config/user/{domain}/{username}/presence/activity
        public Uri presenceActivityUri () {
            // Builds on the user URI, so t and jsonver come first and lang, left empty, follows:
            // {server}/api/config/user/{domain}/{username}/presence/activity?t={ticket}&jsonver=2&lang=
            return userConfigUri().buildUpon()
                    .appendPath("presence")
                    .appendPath("activity")
                    .appendQueryParameter("lang","")
                    .build();
        }

        //api/mobile/config?t={ticket}&jsonver=2&lang={locale}
        public Uri mobileConfigUri () {
            // Takes lang from the device locale, unlike the activity URI.
            return Uri.parse(getSession().getServerAddress() + "/api/mobile/config")
                    .buildUpon()
                    .appendQueryParameter("t", getSession().getTicket())
                    .appendQueryParameter("jsonver", "2")
                    .appendQueryParameter("lang", CommonUtils.getDeviceLocale())
                        .build();
        }
    }

    /**
     * Cold Observable: nothing is requested until subscription, and each subscriber triggers its
     * own request.
     */
    public Observable<ConfigResponse> fetchConfig() {
        return Observable.create(new ObservableOnSubscribe<ConfigResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<ConfigResponse> emitter) throws Exception {
                GsonRequest<ConfigResponse> request = new GsonRequest<ConfigResponse>(Request.Method.GET, uris.mobileConfigUri().toString(),
                        ConfigResponse.class, new Response.Listener<ConfigResponse>() {
                    @Override
                    public void onResponse(ConfigResponse userInfos) {
                        // Volley may call this twice for one request: first with a soft-expired
                        // cached copy, then with the refreshed network result.
                        emitter.onNext(userInfos);
                        //If cache is fresh then close it
                        if (getRequestQueue().getCache().get(uris.mobileConfigUri().toString()) != null
                                &&((!getRequestQueue().getCache().get(uris.mobileConfigUri().toString()).refreshNeeded()) || (getCacheSettings().ttl == 0L))){
                            // Ends the stream only when a cached entry exists for the rebuilt URL
                            // and either it needs no refresh or ttl is 0; for example, an entry
                            // needing refresh with a nonzero ttl keeps the stream open for the
                            // second delivery.
                            emitter.onComplete();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.onError(error);
                    }
                }, getCacheSettings().ttl, getCacheSettings().softTtl) {
                    //Add headers
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Adds to the map returned by GsonRequest, so that map must be mutable.
                        Map<String, String> headers = super.getHeaders();

                        headers.put(appInfoHeader, CommonUtils.getAppVersion(EvrizoApplication.getInstance()));
                        // Built on each call from the constants' names, for example
                        // "mobileVoIP,scheduledPresence,...".
                        headers.put(supportedHeader, Feature.mobileVoIP.name() + "," +
                                Feature.scheduledPresence.name() + "," +
                                Feature.scheduledPresence.name() + "," +
                                Feature.acdAttendantGroups.name() + "," +
                                Feature.commLog.name() + "," +
                                Feature.directoryFields.name() + "," +
                                Feature.mobileTransferType.name() + "," +
                                Feature.presenceUntilNextWorkingDay.name() + "," +
                                Feature.availabilityOverride.name() + "," +
                                Feature.diversion.name() + "," +
                                Feature.activityDiversion.name() + "," +
                                Feature.contactStatus.name() + "," +
                                Feature.conference.name() + "," +
                                Feature.federatedQueues.name() + "," +
                                Feature.httpInitiatedTransfer.name() + "," +
                                Feature.contactScheduledPresence.name() + "," +
                                Feature.collaboration.name() + "," +
                                Feature.miTeamCollaboration.name() + "," +
                                Feature.outboundCallerId.name() + "," +
                                Feature.groupsCallLog.name() + "," +
                                Feature.downloadVoiceMail.name() + "," +
                                Feature.groupsCallLogv2.name() + "," +
                                Feature.groups.name() + "," +
                                Feature.mobileVoIPSettings.name());

                        return headers;
                    }
                };
                // Disposing the Observable does not cancel this queued request.
                getRequestQueue().add(request);
            }
        });
    }

    /**
     * Gives ActivityListSubscription this service before the Observable exists; every subscription
     * reuses that same subscriber object.
     */
    public Observable<com.evrizo.mobile.android.rx.services.config.model.ActivityList> fetchActivities() {
        ActivityListSubscription subscriber = new ActivityListSubscription();
        subscriber.service = this;
        return Observable.create(subscriber);
    }

    /**
     * Evrizo features, mapping to server
     */
    public static enum Feature {
        /**
         * The header sends each constant's name(), not its ordinal, so renaming a constant changes
         * what the server receives.
         */
        commLog,

        mobileTransferType,

        acdAttendantGroups,

        mobileVoIP,

        scheduledPresence,

        presenceUntilNextWorkingDay,

        availabilityOverride,

        diversion,

        activityDiversion,

        contactStatus,

        conference,

        federatedQueues,

        directoryFields,

        httpInitiatedTransfer,

        contactScheduledPresence,

        collaboration,

        miTeamCollaboration,

        outboundCallerId,

        groupsCallLog,

        groupsCallLogv2,

        downloadVoiceMail,

        groups,

        mobileVoIPSettings
    }

}
