/*
 * Wraps Volley requests for contact data, vcards, photos and presence as RxJava Observables, all
 * sharing one instance built on the app's request queue. Each getter builds its URL with
 * ContactUrls from the current session, creates the request on subscribe, and bridges Volley's
 * listeners to the emitter: responses become onNext and errors become tryOnError. The JSON getters
 * can emit twice, first a cached item and then the refreshed one, and complete only when the cache
 * entry is fresh or soft TTL is 0. The photo getter emits once and completes. The refresh flags
 * and prefetchContact work by soft-invalidating the cached entry stored under the request URL.
 */
package com.evrizo.mobile.android.rx.services.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.evrizo.mobile.android.rx.cache.CacheSettings;
import com.evrizo.mobile.android.rx.cache.GsonRequest;
import com.evrizo.mobile.android.rx.cache.RequestManager;
import com.evrizo.mobile.android.rx.services.BaseService;
import com.evrizo.mobile.android.rx.services.DefaultCacheSettings;
import com.evrizo.mobile.android.rx.services.DefaultSessionInfo;
import com.evrizo.mobile.android.rx.services.NetworkStack;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ContactService extends BaseService {

    /**
     * Lazily created by getInstance and shared by all callers.
     */
    private static ContactService instance;
    /**
     * Inner-class instance whose URLs read the session each time they are built, so they follow
     * the current server address, domain and ticket.
     */
    private ContactUrls urls = new ContactUrls();

    public ContactService(NetworkStack networkStack,
                          CacheSettings cacheSettings, RequestQueue requestQueue) {
        super(networkStack, cacheSettings, requestQueue);
    }

    /**
     * The first call builds the instance with this context's RequestManager queue; later calls
     * return that instance and ignore the context.
     */
    public static ContactService getInstance(Context context) {
        if (null == instance) {
            instance = new ContactService(new DefaultSessionInfo(), new DefaultCacheSettings(), RequestManager.getInstance(context).getRequestQueue());
        }
        return instance;
    }

    /**
     * Returns the ContactDTO of a contact.
     *
     * @param contactId the id of the contact that needs to be fetched/displayed
     * @param refresh   invalidate the cached entry before fetching
     */
    public Observable<ContactDTO> getContact(@NonNull final String contactId, boolean refresh){

        // Runs when getContact is called, not when the Observable is subscribed. With fullExpire
        // false, Volley only marks the entry as needing refresh, so a cached contact is still
        // delivered first and then followed by the network result.
        if(refresh)
            getRequestQueue().getCache().invalidate(urls.contactUri(contactId, "").toString(), false);

        return Observable.create(new ObservableOnSubscribe<ContactDTO>() {
            @Override
            public void subscribe(final ObservableEmitter<ContactDTO> emitter) throws Exception {
                // The cache lookups below use the same contactUri string with an empty path as
                // this request URL, so both must be built the same way.
                GsonRequest request = new GsonRequest<>(
                        Method.GET,
                        urls.contactUri(contactId, "").toString(),
                        ContactDTO.class,
                        new Response.Listener<ContactDTO>() {

                            @Override
                            public void onResponse(ContactDTO response) {
                                emitter.onNext(response);
                                // Completes only when a cache entry exists and is fresh, or when
                                // soft TTL is 0. If the entry needs refresh, Volley delivers the
                                // cached item first and then calls this listener again with the
                                // network result, so the stream stays open for that second onNext.
                                if(getRequestQueue().getCache().get(urls.contactUri(contactId, "").toString()) != null &&
                                        (!getRequestQueue().getCache().get(urls.contactUri(contactId, "").toString()).refreshNeeded() || getCacheSettings().softTtl == 0)) {
                                    emitter.onComplete();
                                }
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // tryOnError does nothing if the subscriber has already disposed, so a
                        // late Volley error is not thrown as undeliverable.
                        emitter.tryOnError(error);
                    }
                },
                        getCacheSettings().softTtl,
                        getCacheSettings().ttl

                );

                // Called before add, so the base class receives the request and emitter before the
                // queue can start processing it.
                completeOnFinish(request, emitter);
                getRequestQueue().add(request);

            }
        });


    }

    /**
     * Emits at most one bitmap, because onComplete follows the first onNext; otherwise it fails
     * with the Volley error.
     */
    public Observable<Bitmap> getContactPhoto(@NonNull final String contactId, final String version){
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {
                // A max width and height of 0 tell Volley's ImageRequest not to downscale, so the
                // image is decoded at full size.
                ImageRequest imageRequest = new ImageRequest(urls.imageUri(contactId, version).toString(), new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    }


                }, 0, //maxWidth
                        0, //maxHeight
                        ImageView.ScaleType.CENTER_INSIDE, //scaleType
                        Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Every error (auth failure, 404, any other status, no network response)
                        // ends the stream with the error, unless it is already disposed.
                        emitter.tryOnError(error);
                    }

                }) {


                    // Overridden to cache the image with the app's own lifetimes in place of the
                    // server's expiry headers, while keeping the server date, Last-Modified and
                    // response headers.
                    @Override
                    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                        try {
                                Response<Bitmap> parsedResponse = super.parseNetworkResponse(response);

                            if (parsedResponse.isSuccess()) {
                                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                                // parseCacheHeaders returns null when the response forbids
                                // caching, so a new entry is made and the image is cached anyway.
                                if (cacheEntry == null) {
                                    cacheEntry = new Cache.Entry();
                                }

                                long now = System.currentTimeMillis();

                                // Both limits come from the ttl setting, so soft and hard expiry
                                // coincide. With ttl 60000 and now T, both are T+60000, so the
                                // entry never needs a soft refresh before it expires outright.
                                long ttl = now + getCacheSettings().ttl;
                                long softTtl = now + getCacheSettings().ttl;


                                // The raw response bytes are stored, so a cache hit is decoded
                                // again by this same parser.
                                cacheEntry.data = response.data;
                                cacheEntry.softTtl = softTtl;
                                cacheEntry.ttl = ttl;
                                String headerValue;
                                headerValue = response.headers.get("Date");
                                if (headerValue != null) {
                                    cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }
                                headerValue = response.headers.get("Last-Modified");
                                if (headerValue != null) {
                                    cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                                }
                                cacheEntry.responseHeaders = response.headers;

                                return Response.success(parsedResponse.result,
                                        cacheEntry);
                            }
                            return parsedResponse;

                        }
                        catch(NullPointerException e) {
                            // A NullPointerException while parsing, for example from null response
                            // headers, is reported to the error listener as a ParseError.
                            return Response.error(new ParseError(e));
                        }
                    }


                };


                getRequestQueue().add(imageRequest);

            }
        });
    }

    /**
     * Follows the same emit-then-maybe-complete pattern as getContact, but has no refresh flag and
     * no completeOnFinish call. The version goes into the URL as the ver parameter.
     */
    public Observable<VcardDTO> getVcard(@NonNull final String contactId, final String version) {
        return Observable.create(new ObservableOnSubscribe<VcardDTO>() {
            @Override
            public void subscribe(final ObservableEmitter<VcardDTO> emitter) throws Exception {
                GsonRequest request = new GsonRequest<>(
                        Method.GET,
                        urls.vcardUri(contactId, version).toString(),
                        VcardDTO.class,
                        new Response.Listener<VcardDTO>() {
                            @Override
                            public void onResponse(VcardDTO vcardDTO) {
                                emitter.onNext(vcardDTO);
                                if (getRequestQueue().getCache().get(urls.vcardUri(contactId, version).toString()) != null &&
                                        (!getRequestQueue().getCache().get(urls.vcardUri(contactId, version).toString()).refreshNeeded() || getCacheSettings().softTtl == 0)) {
                                    emitter.onComplete();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError vcardDTO) {
                        emitter.tryOnError(vcardDTO);
                    }
                },
                        getCacheSettings().ttl,
                        getCacheSettings().ttl);

                getRequestQueue().add(request);
            }
        });
    }

    /**
     * Only soft-invalidates the cached contact on a background thread; no request is sent. The
     * next getContact delivers the stale entry and then the network result.
     */
    public void prefetchContact(final String contactId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                getRequestQueue().getCache().invalidate(urls.contactUri(contactId, "").toString(), false);
            }
        });
    }

    /**
     * Same cache pattern as getContact: refresh soft-invalidates the presence entry at call time,
     * and the stream completes once a fresh cache entry backs the response or soft TTL is 0.
     */
    public Observable<PresenceDTO> getPresence(final String contactId, boolean refresh) {

        if(refresh) {
            getRequestQueue().getCache().invalidate(urls.presenceUri(contactId).toString(), false);
        }

        return Observable.create(new ObservableOnSubscribe<PresenceDTO>() {
            @Override
            public void subscribe(final ObservableEmitter<PresenceDTO> emitter) throws Exception {
                GsonRequest request = new GsonRequest<>(
                        Method.GET,
                        urls.presenceUri(contactId).toString(),
                        PresenceDTO.class,
                        new Response.Listener<PresenceDTO>() {
                            @Override
                            public void onResponse(PresenceDTO vcardDTO) {
                                emitter.onNext(vcardDTO);
                                if(getRequestQueue().getCache().get(urls.presenceUri(contactId).toString()) != null &&
                                        (!getRequestQueue().getCache().get(urls.presenceUri(contactId).toString()).refreshNeeded() || getCacheSettings().softTtl == 0)) {
                                    emitter.onComplete();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError vcardDTO) {
                                emitter.tryOnError(vcardDTO);
                            }
                        },
                        getCacheSettings().softTtl,
                        getCacheSettings().ttl);

                getRequestQueue().add(request);
            }
        });

    }

    /**
     * Non-static inner class, so it can read the session through the enclosing service's
     * getSession.
     */
    private class ContactUrls {

        public Uri baseUri() {
            // With server S, domain D and ticket K this gives S/api/contacts/info/D?t=K&jsonver=2.
            // Every contact URL starts from it, so the ticket is part of each URL string.
            return Uri.parse(getSession().getServerAddress() + "/api/contacts/info/").buildUpon()
                    .appendPath(getSession().getUserDomain())
                    .appendQueryParameter("t", getSession().getTicket())
                    .appendQueryParameter("jsonver", "2")
                    .build();
        }


        Uri contactUri(String contactId, String path) {
            // appendPath encodes each segment and adds it to the path, while the t and jsonver
            // query parameters stay at the end.
            return baseUri().buildUpon()
                    .appendPath(contactId)
                    .appendPath(path)
                    .build();
        }

        Uri vcardUri(String contactId, String version) {
            // A null or empty version leaves out ver. Version "3" gives
            // .../D/id/vcard?t=K&jsonver=2&ver=3.
            if (!TextUtils.isEmpty(version)) {
                return contactUri(contactId, "vcard").buildUpon()
                        .appendQueryParameter("ver", version)
                        .build();
            }
            else {
                return contactUri(contactId, "vcard");
            }
        }

        Uri imageUri(String contactId, String version) {
            // Same rule as vcardUri, with the image path segment.
            if (!TextUtils.isEmpty(version)) {
                return contactUri(contactId, "image").buildUpon()
                        .appendQueryParameter("ver", version)
                        .build();
            }
            else {
                return contactUri(contactId, "image");
            }
        }

        Uri presenceUri(@NonNull String contactId) {
            // Built directly rather than from contactUri, giving the same layout D/id/presence
            // with the t and jsonver parameters.
            return Uri.parse(getSession().getServerAddress() + "/api/contacts/info/").buildUpon()
                    .appendPath(getSession().getUserDomain())
                    .appendPath(contactId)
                    .appendPath("presence")
                    .appendQueryParameter("t", getSession().getTicket())
                    .appendQueryParameter("jsonver", "2")
                    .build();
        }

    }


}
