/*
 * Talks to the server's contact REST endpoints through Volley and exposes each call as a cold
 * RxJava Observable that enqueues its request only when subscribed. ContactsUrlBuilder derives
 * every URL from the current session (server address, domain, user name, ticket). The search URL
 * string is also the Volley cache key, so invalidateCache, the force flag of the fetch methods,
 * and the success paths of addContact and updateContact act on cached search entries by rebuilding
 * that URL. Fetches may deliver a cached response followed by a network one before completing,
 * while the writes complete after one response.
 */
package com.evrizo.mobile.android.rx.services.contacts;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ParseError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.rx.cache.CacheSettings;
import com.evrizo.mobile.android.rx.cache.GsonRequest;
import com.evrizo.mobile.android.rx.cache.RawBodyRequest;
import com.evrizo.mobile.android.rx.cache.RequestManager;
import com.evrizo.mobile.android.rx.services.BaseService;
import com.evrizo.mobile.android.rx.services.DefaultCacheSettings;
import com.evrizo.mobile.android.rx.services.DefaultSessionInfo;
import com.evrizo.mobile.android.rx.services.NetworkStack;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsManager2 extends BaseService {

	private static ContactsManager2 instance;

	/**
	 * Lazily builds one shared instance. The context is used only on that first call, to reach the
	 * RequestManager queue; later calls return the existing instance whatever context they pass.
	 */
	public static ContactsManager2 getInstance(Context context) {
		if (instance == null)
			instance =
				new ContactsManager2(
					new DefaultSessionInfo(),
					new DefaultCacheSettings(),
					RequestManager.getInstance(context).getRequestQueue());

		return instance;
	}

	/**
	 * An inner class, so each URL it builds reads this service's getSession() at build time.
	 */
	private ContactsUrlBuilder urls;

	public ContactsManager2(NetworkStack networkStack, CacheSettings cacheSettings, RequestQueue queue) {
		super(networkStack, cacheSettings, queue);

		urls = new ContactsUrlBuilder();
	}

	private class ContactsUrlBuilder {

		/**
		 * Produces <server>/api/contacts/list/<domain>/<user>?t=<ticket>&jsonver=2, with segments
		 * and values encoded by Uri.Builder. The ticket is part of the string, so a new ticket
		 * yields a new URL and therefore a different cache key.
		 */
		public Uri buildListUrl() {
			return Uri.parse(getSession().getServerAddress() + "/api/contacts/list/")
				.buildUpon()
				.appendPath(getSession().getUserDomain())
				.appendPath(getSession().getUserName())
				.appendQueryParameter("t", getSession().getTicket())
				.appendQueryParameter("jsonver", "2")
				.build();
		}

		/**
		 * A null or empty query yields exactly the list URL, so the unfiltered list and an empty
		 * search share one cache entry. Otherwise query is appended after jsonver.
		 */
		public Uri buildSearchUrl(String query) {
			if (!TextUtils.isEmpty(query)) {
				return buildListUrl()
					.buildUpon()
					.appendQueryParameter("query", query)
					.build();
			} else {
				return buildListUrl();
			}
		}

		/**
		 * Uri.Builder keeps path and query apart, so the id lands as a path segment after the user
		 * name while t and jsonver stay in the query string.
		 */
		public Uri buildAddUrl(String contactId) {
			return buildListUrl().buildUpon().appendPath(contactId).build();
		}

		/**
		 * Same shape as the list URL, but under /api/contacts/update/ with the contact id as the
		 * last path segment.
		 */
		public Uri buildUpdateUrl(String contactId) {
			return Uri.parse(getSession().getServerAddress() + "/api/contacts/update/")
				.buildUpon()
				.appendPath(getSession().getUserDomain())
				.appendPath(getSession().getUserName())
				.appendPath(contactId)
				.appendQueryParameter("t", getSession().getTicket())
				.appendQueryParameter("jsonver", "2")
				.build();
		}
	}

	/**
	 * Volley's invalidate with fullExpire false only expires the soft TTL. The entry is still
	 * served from cache, but the next request for this exact URL also goes to the network.
	 */
	public void invalidateCache(String query) {
		getRequestQueue().getCache().invalidate(urls.buildSearchUrl(query).toString(), false);
	}

	/**
	 * The force invalidation runs when fetchContacts is called, not when the Observable is
	 * subscribed, so a subscription made later may again find a fresh entry.
	 */
	public Observable<ContactSearchResult> fetchContacts(String query, boolean force) {
		//要强制刷新 只需要将缓存中的数据使用soft方式刷新即可。
		if (force) {
			getRequestQueue().getCache().invalidate(urls.buildSearchUrl(query).toString(), false);
		}
		return Observable.create(new ObservableOnSubscribe<ContactSearchResult>() {
			@Override
			public void subscribe(final ObservableEmitter<ContactSearchResult> emitter) throws Exception {
				GsonRequest<ContactSearchResult> request =
					new GsonRequest<>(
						Request.Method.GET,
						urls.buildSearchUrl(query).toString(), ContactSearchResult.class,
						new Response.Listener<ContactSearchResult>() {
							@Override
							public void onResponse(final ContactSearchResult response) {
								emitter.onNext(response);
								Logger2.error("ContactsManager", "onNext " + response.getContacts().size());
								// complete unless a refreshed response is still to come
								final boolean refreshed = getRequestQueue().getCache().get(urls.buildSearchUrl(query).toString()) != null
									? !getRequestQueue().getCache().get(urls.buildSearchUrl(query).toString()).refreshNeeded() : true;
								// Worked case: with a soft-expired entry, Volley first delivers
								// the cached copy while the entry still needs refresh, so
								// refreshed is false and the stream stays open. Volley writes the
								// network reply to the cache before delivering it, so on the
								// second call refreshed is true and the stream completes. A
								// missing entry counts as refreshed, and a softTtl of 0 completes
								// after the first response.
								if (refreshed || getCacheSettings().softTtl == 0) {
									Logger2.error("ContactsManager", "onComplete");
									emitter.onComplete();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(final VolleyError error) {
								emitter.onError(error);
							}
						},
						getCacheSettings().softTtl,
						getCacheSettings().ttl);

				completeOnFinish(request, emitter);
				getRequestQueue().add(request);
			}
		});
	}

	/**
	 * Uses the same URL, request and completion rule as fetchContacts, but each delivery emits
	 * only the contacts list of the parsed ContactSearchResult.
	 */
	public Observable<List<ContactDTO>> fetchContactList(String query, boolean force) {
		if (force) {
			getRequestQueue().getCache().invalidate(urls.buildSearchUrl(query).toString(), false);
		}
		return Observable.create( new ObservableOnSubscribe<List<ContactDTO>>() {
			@Override
			public void subscribe(final ObservableEmitter<List<ContactDTO>> emitter) throws Exception {
				GsonRequest<ContactSearchResult> request =
					new GsonRequest<>(
						Request.Method.GET,
						urls.buildSearchUrl(query).toString(), ContactSearchResult.class,
						new Response.Listener<ContactSearchResult>() {
							@Override
							public void onResponse(final ContactSearchResult response) {
								emitter.onNext(response.getContacts());
								Logger2.error("ContactsManager", "onNext " + response.getContacts().size());
								final boolean refreshed = getRequestQueue().getCache().get(urls.buildSearchUrl(query).toString()) != null
									? !getRequestQueue().getCache().get(urls.buildSearchUrl(query).toString()).refreshNeeded() : true;
								if (refreshed || getCacheSettings().softTtl == 0) {
									Logger2.error("ContactsManager", "onComplete");
									emitter.onComplete();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(final VolleyError error) {
								emitter.onError(error);
							}
						},
						getCacheSettings().softTtl,
						getCacheSettings().ttl);

				getRequestQueue().add(request);
			}
		});
	}

	/**
	 * PUTs to the per-contact list URL with the literal body "add" encoded in the platform default
	 * charset. On success, only the unfiltered list entry, keyed by buildSearchUrl(null), is
	 * marked for refresh, so a cached filtered search can still return its earlier result.
	 */
	public Observable<Object> addContact(final ContactDTO contact) {
		return Observable.create( new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
				RawBodyRequest<Object> request =
					new RawBodyRequest<Object>(
						Request.Method.PUT,
						urls.buildAddUrl(contact.getId()).toString(),
						new Response.Listener<Object>() {
							@Override
							public void onResponse(final Object response) {
								getRequestQueue().getCache().invalidate(urls.buildSearchUrl(null).toString(), false);
								emitter.onNext(response);
								emitter.onComplete();
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(final VolleyError error) {
								emitter.onError(error);
							}
						},
						0, 0) {
						@Override
						public byte[] getBody() throws AuthFailureError {
							return "add".getBytes();
						}
					};

				getRequestQueue().add(request);
			}
		});
	}

	/**
	 * Sends a DELETE, with no body override, to the same per-contact URL that addContact uses. On
	 * success it marks the unfiltered list cache entry for refresh before emitting the response.
	 */
	public Observable<Object> updateContact(final ContactDTO contact) {
		return Observable.create( new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
				RawBodyRequest<Object> request =
					new RawBodyRequest<Object>(
						Request.Method.DELETE,
						urls.buildAddUrl(contact.getId()).toString(),
						new Response.Listener<Object>() {
							@Override
							public void onResponse(final Object response) {
								getRequestQueue().getCache().invalidate(urls.buildSearchUrl(null).toString(), false);
								emitter.onNext(response);
								emitter.onComplete();
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(final VolleyError error) {
								emitter.onError(error);
							}
						},
						0, 0);

				getRequestQueue().add(request);
			}
		});
	}

	/**
	 * POSTs a JSON object whose contactStatus field holds the category's enum name(), so renaming
	 * a ContactCategory constant changes what the server receives.
	 */
	public Observable<JSONObject> updateContactStatus(final String contactId, final ContactDTO.ContactCategory category) {
		return Observable.create(new ObservableOnSubscribe<JSONObject>() {
			@Override
			public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
				JSONObject json = new JSONObject();
				try {
					json.put("contactStatus", category.name());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST,
					urls.buildUpdateUrl(contactId).toString(), json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							emitter.onNext(response);
							emitter.onComplete();
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(final VolleyError error) {
							// A reply that JsonObjectRequest cannot parse as a JSON object, such
							// as an empty body, arrives as ParseError. It is treated as success
							// and completes without emitting a value, so subscribers cannot rely
							// on onNext.
							if (error instanceof ParseError)
								emitter.onComplete();
							else
								emitter.onError(error);
						}
					});

				getRequestQueue().add(request);
			}
		});
	}

}
