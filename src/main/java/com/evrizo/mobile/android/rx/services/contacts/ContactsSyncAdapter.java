/*
 * Rebuilds the device's raw contacts for one sync account from a contact stream. onPerformSync
 * subscribes the adapter to ContactLoader.loadContact, onSubscribe starts an empty pending list,
 * onNext appends to it, and onComplete does all provider work. That work snapshots every existing
 * raw contact of the account type and replaces each incoming contact's raw contact by a delete
 * plus a fresh insert. It then deletes whatever is left in the snapshot, queuing operations in a
 * BatchOperations executed whenever it reaches 50 operations and once at the end. accountName, the
 * pending list and the snapshot are instance state reused across syncs.
 */
package com.evrizo.mobile.android.rx.services.contacts;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.contacts.RawContactBuilder;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactInfo2;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.sync.BatchOperations;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Mirrors loaded contacts into raw contacts of account type com.evrizo.mobile.android.uno. The
 * adapter is its own Observer, so all writes happen in onComplete after every contact has arrived.
 */
public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter implements Observer {

	private String accountName;
	private ContentResolver resolver;
	private final Bitmap placeholderPhoto = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	/**
	 * Maps raw contact id to source id for this account type and is filled in onComplete. Matched
	 * ids are removed as contacts are written, so the remaining entries are raw contacts with no
	 * incoming contact.
	 */
	private final Hashtable<Long, String> rawContactIds;
	/**
	 * Null until onSubscribe runs, so queueContact requires a subscription to have started first.
	 */
	private List<ContactInfo2> pendingContacts;

	public ContactsSyncAdapter(final Context ctx, final boolean autoInit) {
		super(ctx, autoInit);

		resolver = ctx.getContentResolver();
		rawContactIds = new Hashtable<>();
	}

	@Override
	public void onPerformSync(final Account account, final Bundle params, final String authority,
							  final ContentProviderClient provider,
							  final SyncResult syncResult) {

		// Kept for writeContact, which tags each new raw contact and group with this account name.
		// The provider argument is not used; all reads and writes go through the context's
		// resolver.
		accountName = account.name;

		ContactLoader.loadContact(getContext(), null, false).subscribe(this);
	}

	/**
	 * An error ends the sync with no provider writes. Contacts buffered so far are dropped when
	 * the next subscription replaces the list.
	 */
	@Override
	public void onError(final Throwable e) {

	}

	@Override
	public void onSubscribe(final Disposable d) {
		pendingContacts = new ArrayList<>();
	}

	@Override
	public void onNext(final Object o) {

		// Items are cast to ContactInfo2, so any other type on the stream throws
		// ClassCastException.
		ContactInfo2 info = (ContactInfo2) o;

		queueContact(info);
	}

	public void queueContact(ContactInfo2 info) {
		pendingContacts.add(info);
	}

	@Override
	public void onComplete() {

		// Without contacts permission the buffered contacts are dropped and nothing is written or
		// deleted.
		if (!PermissionsHandler.getInstance().hasContactsPermissions(getContext())) {
			return;
		}

		BatchOperations batch = new BatchOperations(getContext(), resolver);

		loadRawContactIds();

		long rawId = 0l;

		for (ContactInfo2 info : pendingContacts) {

			// Runs one provider query per contact by source id, where 0 means no existing raw
			// contact. An existing one is removed from the snapshot so the cleanup pass does not
			// queue a second delete for it, then it is deleted and rewritten rather than updated
			// in place.
			rawId = findRawContactId(info.contact.getId());

			if (rawId == 0l) {
				writeContact(info, batch);
			} else {
				rawContactIds.remove(rawId);
				deleteRawContact(rawId, batch);
				writeContact(info, batch);
			}

			// Checked only after a whole contact is queued, so the batch can grow past 50 by that
			// contact's operations before it executes.
			if (batch.size() >= 50) {
				batch.execute();
			}
		}

		// raw contacts left over have no matching contact anymore
		if (rawContactIds.size() > 0) {
			for (Map.Entry<Long, String> entry : rawContactIds.entrySet()) {
				deleteRawContact(entry.getKey(), batch);
			}

			rawContactIds.clear();
		}

		// Runs everything queued after the last mid-loop execute, including the leftover
		// deletions.
		batch.execute();
	}

	/**
	 * Adds the name and main phone from the DTO, then from the vCard one email and each listed
	 * phone with mapped types, then the photo as PNG bytes. PNG is lossless, so the quality
	 * argument 100 has no effect.
	 */
	private void writeContact(ContactInfo2 info, BatchOperations batch) {

		RawContactBuilder builder =
			RawContactBuilder.create(getContext(), info.contact.getId(), accountName, batch);

		if (info.contact == null) {
			return;
		}

		builder.addToGroup(findRawContactId(info.contact.getId()), accountName)
			.withName(info.contact.getFirstName(), info.contact.getLastName())
			.withPhone(info.contact.getPreferredNumber(), ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);

		if (info.vcard != null) {

			if (info.vcard.getDescription().getEmail() != null)
					builder.withEmail(
						info.vcard.getDescription().getEmail().getNumber(),
						phoneTypeToAndroid(info.vcard.getDescription().getEmail().getType()));

			if (info.vcard.getDescription().getTels() != null)
				for (VcardDTO.Description.Tel tel : info.vcard.getDescription().getTels()) {
						builder.withPhone(
							tel.getNumber(),
							telToAndroidType(tel));
				}
		}

		if (info.photo != null) {
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			info.photo.compress(Bitmap.CompressFormat.PNG, 100, os);
			builder.withPhoto(os.toByteArray());
		}

	}

	/**
	 * Despite its name, maps a vCard email type to ContactsContract Email types. Work is tested
	 * before home, so a type reporting both becomes TYPE_WORK, and anything else becomes
	 * TYPE_OTHER.
	 */
	private int phoneTypeToAndroid(VcardDTO.Description.Type type) {
		if (type.isWork()) {
			return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
		} else if (type.isHome()) {
			return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
		} else {
			return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
		}
	}

	/**
	 * Checks run in the order mobile, work, home, fax. For example, a tel marked mobile and work
	 * gives TYPE_WORK_MOBILE, one marked work and fax gives TYPE_WORK because work is tested
	 * first, and one with no recognised flag gives TYPE_OTHER.
	 */
	private int telToAndroidType(VcardDTO.Description.Tel tel) {
		if (tel.hasMobileType()) {
			if (tel.hasWorkType()) {
				return ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
			} else {
				return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
			}
		} else if (tel.hasWorkType()) {
			return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
		} else if (tel.hasHomeType()) {
			return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
		} else if (tel.hasFaxType()) {
			if (tel.hasWorkType()) {
				return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
			} else {
				if (tel.hasHomeType()) {
					return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
				} else {
					return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;
				}
			}
		}

		return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
	}

	/**
	 * Queues, rather than runs, a delete of the raw contact at its RawContacts content URI; it
	 * takes effect only when the batch executes.
	 */
	private static void deleteRawContact(final long rawContactId, final BatchOperations batch) {
		batch.add(
			RawContactBuilder.newDeleteOperation(
				ContentUris.withAppendedId(
					ContactsContract.RawContacts.CONTENT_URI, rawContactId),
				true).build());
	}

	/**
	 * Reads column 0 as _ID and column 1 as SOURCE_ID, following idSourceProjection's order. A
	 * null source id is stored as "unknown" because Hashtable rejects null values.
	 */
	private void loadRawContactIds() {

		final Cursor c =
			resolver.query(
				ContactsContract.RawContacts.CONTENT_URI,
				RawContactProjections.idSourceProjection,
				ContactsContract.RawContacts.ACCOUNT_TYPE
					+ "='com.evrizo.mobile.android.uno'",
				null, null);

		if (c != null) {
			try {
				while (c.moveToNext()) {
					final long rawContactId = c.getLong(0);
					final String sourceId = c.getString(1) == null ? "unknown" : c.getString(1);
					rawContactIds.put(rawContactId, sourceId);
				}
			} finally {
				c.close();
			}
		}
	}

	/**
	 * Returns the _ID of the first raw contact of this account type with the given source id, or 0
	 * when none matches or the cursor is null. String.valueOf turns a null sourceId into the text
	 * "null", so only rows with that literal source id would match.
	 */
	private long findRawContactId(final String sourceId) {
		final Cursor c =
			resolver.query(
				ContactsContract.RawContacts.CONTENT_URI,
				RawContactProjections.idProjection,
				ContactsContract.RawContacts.ACCOUNT_TYPE
					+ "='com.evrizo.mobile.android.uno' AND "
					+ ContactsContract.RawContacts.SOURCE_ID + "=?",
				new String[]{String.valueOf(sourceId)}, null);

		long rawContactId = 0;
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					rawContactId = c.getLong(0);
				}
			} finally {
				c.close();
			}
		}

		return rawContactId;
	}

	/**
	 * Column order matters here, because the lookups above read columns by position 0 and 1, not
	 * by name.
	 */
	private interface RawContactProjections {
		String[] idProjection = new String[]{
			ContactsContract.RawContacts._ID
		};

		String[] idSourceProjection = new String[]{
			ContactsContract.RawContacts._ID,
			ContactsContract.RawContacts.SOURCE_ID
		};
	}

}
