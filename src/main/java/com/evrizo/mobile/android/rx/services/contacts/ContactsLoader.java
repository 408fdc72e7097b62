/*
 * Reads the device address book through ContactIntents and the Android contacts provider and wraps
 * each lookup in a cold RxJava Observable, so no query runs until something subscribes, and the
 * work runs on the subscribing thread. loadPhoto resolves a phone number to a contact id and then
 * to a bitmap. loadContacts searches by name and builds one ContactDTO per matching contact from
 * its name and phone rows, with containsContact dropping repeats. loadVcard turns a URI string
 * into a VcardDTO. Photo lookup failures reach subscribers as VolleyError with a short message.
 */
package com.evrizo.mobile.android.rx.services.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.contacts.ContactIntents;
import com.evrizo.mobile.android.contacts.VcardContact;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoader {

	/**
	 * Emits at most one bitmap and then completes, and every miss is an error rather than an empty
	 * stream. A null context or missing contacts permission gives "no context", no matching row
	 * gives "not found", and a contact without a photo gives "no photo".
	 */
	public Observable<Bitmap> loadPhoto(final Context context, final String phoneNumber) {

		return  Observable.create(new ObservableOnSubscribe<Bitmap>() {
			@Override
			public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {
				if (context == null || !PermissionsHandler.getInstance().hasContactsPermissions(context)) {
					emitter.onError(new VolleyError("no context"));
					return;
				}

				Cursor c = ContactIntents.getInstance().lookupByPhone(context, phoneNumber, null);
				// When the cursor is null, subscribe reports a "not found" error.
				if (c == null) {
					emitter.onError(new VolleyError("not found"));
					return;
				}
				try {
					// only first match is considered here
					if(!c.moveToFirst()) {
						c.close();
						emitter.onError(new VolleyError("not found"));
						return;
					}
					// The id comes from a column named "id" of the lookup cursor. The cursor is
					// closed before the photo load, so it is not held open during that second
					// query.
					String contactId = c.getString(c.getColumnIndex("id"));
					c.close();

					Bitmap photo = ContactIntents.getInstance().loadContactPhoto(context, contactId);
					if (photo != null) {
						emitter.onNext(photo);
						emitter.onComplete();
					} else {
						emitter.onError(new VolleyError("no photo"));
					}
				} catch (NumberFormatException nfe) {
					emitter.onError(new VolleyError(nfe.getMessage()));
				} catch (NullPointerException ne) {
					emitter.onError(new VolleyError(ne.getMessage()));
				} finally {
					c.close();
				}
			}
		});
	}

	/**
	 * Unlike loadPhoto, unmet preconditions give an empty ContactSearchResult and a normal
	 * completion, never an error. This happens for a null or empty query, a one-character query
	 * (for example "a", whose length 1 is below 2), or missing contacts permission.
	 */
	public Observable<ContactSearchResult> loadContacts(final Context context, final String query) {

		return  Observable.create(new ObservableOnSubscribe<ContactSearchResult>() {
			@Override
			public void subscribe(final ObservableEmitter<ContactSearchResult> emitter) throws Exception {
				if (TextUtils.isEmpty(query) || query.length() < 2 || !PermissionsHandler.getInstance().hasContactsPermissions(context)) {
				emitter.onNext(new ContactSearchResult());
				emitter.onComplete();
				return;
			}

			// Gives the shared ContactIntents instance this context's resolver before the search
			// and phone queries, neither of which is passed a context of its own.
			ContactIntents.getInstance().setContentResolver(context.getContentResolver());

			Cursor cursor = ContactIntents.getInstance().searchContactsByName(query);
			List<ContactDTO> contactsList = new ArrayList<ContactDTO>();

			if (cursor == null) {
				emitter.onNext(new ContactSearchResult());
				emitter.onComplete();
				return;
			}

			try {
				ContactDTO contact;
				// The outer loop walks matching contacts and the inner loop walks that contact's
				// phone rows. Because containsContact skips any id already in the list, only the
				// first phone row of each contact produces a ContactDTO. Contacts with no phone
				// rows, or a null phone cursor, are left out.
				while (cursor.moveToNext()) {
					Cursor phoneCursor = ContactIntents.getInstance().queryPhoneNumbers(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
					if (phoneCursor != null) {
						try {
							while (phoneCursor.moveToNext()) {
								if (containsContact(contactsList, cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)).trim())) {
									continue;
								}

								// Ids are trimmed both when stored here and when compared in the
								// duplicate check, so the two always match in form.
								contact = new ContactDTO();
								contact.setType("LOCAL");
								contact.setId(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)).trim());
								contact.syncId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

								String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();

								// Queries the contact's structured-name data rows. If several come
								// back, the given and family names of the last row are the ones
								// kept.
								Cursor nameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
									ContactsContract.Data.CONTACT_ID + " = ? AND " +
										ContactsContract.Data.MIMETYPE + " = ?",
									new String[]{cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)),
										ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);

								if (nameCur != null) {
									try {
										String firstname, lastname;
										while (nameCur.moveToNext()) {
											firstname = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
											lastname = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
											contact.setFirstName(firstname);
											contact.setLastName(lastname);
										}
									} finally {
										nameCur.close();
									}
								}

								// When no given name was found, the whole display name becomes the
								// first name, and the last name keeps whatever the name rows set.
								if (TextUtils.isEmpty(contact.getFirstName())) {
									contact.setFirstName(displayName);
								}

								// Both branches store the number, with formatting stripped by
								// CommonUtils, as the preferred number, and only when the NUMBER
								// column is not null.
								if (phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)).contains("cell")) {
									if (phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null)
										contact.setPreferredNumber(CommonUtils.stripPhoneFormatting(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
								} else {
									if (phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null)
										contact.setPreferredNumber(CommonUtils.stripPhoneFormatting(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
								}
								contactsList.add(contact);
							}
						} finally {
							phoneCursor.close();
						}
					}
				}
			} finally {
				cursor.close();
			}

				ContactSearchResult result = new ContactSearchResult();
				result.setContacts(contactsList);

			emitter.onNext(result);
			emitter.onComplete();
			}
		});
	}

	/**
	 * Linear scan by exact id equality, so building the list costs one pass over it per phone row.
	 * An empty list gives false.
	 */
	private boolean containsContact(List<ContactDTO> list, String contactId) {
		for (ContactDTO contact : list) {

			if(contact.getId().equals(contactId))
				return true;
		}
		return false;
	}

	/**
	 * Emits a single VcardDTO filled from a VcardContact read at the parsed URI, then completes.
	 * An exception thrown while parsing or loading reaches subscribers through onError, because
	 * Observable.create forwards exceptions thrown from subscribe.
	 */
	public Observable<VcardDTO> loadVcard(final Context context, final String uriString) {

		return  Observable.create(new ObservableOnSubscribe<VcardDTO>() {
			@Override
			public void subscribe(final ObservableEmitter<VcardDTO> emitter) throws Exception {
				Uri uri = Uri.parse(uriString);
				VcardContact contact = new VcardContact(context, uriString, uri);

				VcardDTO vcard = new VcardDTO();

				vcard.loadFromContact(contact);

				emitter.onNext(vcard);
				emitter.onComplete();
			}
		});
	}
}
