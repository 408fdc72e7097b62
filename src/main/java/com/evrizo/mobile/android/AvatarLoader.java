/*
 * Fetches contact photos in the background, stores a thumbnail and a full-size JPEG of each
 * through the contacts content provider, and reports progress with IMAGE_SYNC_STATE broadcasts.
 * loadAvatar marks the key in pendingLoads and starts the fetch on the RxJava I/O scheduler. The
 * result is delivered on the main thread to saveAvatar or onAvatarError. Each of these upserts the
 * image row, clears the pending entry and sends a broadcast. The single instance is created
 * lazily, and creating it runs resetStaleSyncs once over the contacts table.
 */
package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.ContactService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

public class AvatarLoader {

    /**
     * Lazily created by getInstance; the constructor is private, so this is the only instance the
     * class makes.
     */
    private static AvatarLoader instance = null;

    private Handler mainHandler;

    public static AvatarLoader getInstance()
    {
        if (instance == null) {
            instance = new AvatarLoader();
        }
        return instance;
    }

    private AvatarLoader()
    {
        mainHandler = new Handler(Looper.getMainLooper());
        // Runs once, when the first getInstance call builds the instance, so stale image sync
        // states are reset at first use.
        resetStaleSyncs();
    }

    /**
     * Maps the encoded contact key to the image version being fetched; while a key is present a
     * second fetch is refused, until saveAvatar or onAvatarError removes it.
     */
    Hashtable<String, String> pendingLoads = new Hashtable<>();

    public void loadAvatar(String contactId, final String imageVersion)
    {
        // Spaces become %20 so the key can be appended to content URIs; e.g. "Ann Lee" becomes
        // "Ann%20Lee", and that encoded form is the key used everywhere below.
        final String key = contactId.replace(" ", "%20");
        // Without a version nothing is fetched or marked pending; only a failed broadcast is sent.
        if (imageVersion == null) {
            broadcastSyncFailed(key, "no image version");
        } else {
            // A duplicate request while one is in flight returns silently, with no second started
            // broadcast.
            if (pendingLoads.containsKey(key) == true) {
                return;
            }
            // Marked pending before subscribing, so a repeat call made while the fetch runs hits
            // the check above.
            pendingLoads.put(key, imageVersion);

            // The fetch runs on the I/O scheduler, while onNext and onError are observed on the
            // main thread, so saving and broadcasting happen there.
            ContactService.getInstance(EvrizoApplication.getInstance())
                .getContactPhoto(key, imageVersion)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) { }

                        @Override
                        public void onNext(Bitmap value) {
                            handleBitmap(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            onAvatarError(key, e);
                        }

                        @Override
                        public void onComplete() { }

                        public void handleBitmap(Bitmap bitmap) {
                            saveAvatar(bitmap, key);
                        }
                    });

            broadcastSyncStarted(key);
        }
    }

    /**
     * Encodes the bitmap twice as JPEG at quality 100: once scaled to the contact_thumbnail width
     * and height for thumb, once at full size for data. It then upserts both under this key's
     * image URI.
     */
    public void saveAvatar(Bitmap bitmap, String key)
    {
        ContentValues values = new ContentValues();
        values.put("cid", key);

        // Any failure while scaling or compressing is swallowed; the row is still written with
        // whatever values were added before it, at least cid.
        try {
            Bitmap tempPic = Bitmap.createScaledBitmap(bitmap,
                    EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail),
                    EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail_height),
                    false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            tempPic.compress(Bitmap.CompressFormat.JPEG, 100 , baos);
            values.put("thumb", baos.toByteArray());
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            values.put("data", baos.toByteArray());
            values.put("type", "avatar");
        } catch (Exception e) {
            //ignore
        }

        // Upsert: update reports how many rows changed, and only when none did is a new row
        // inserted.
        int updated = EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.imageUri, key), values, null, null);
        if (updated <= 0) {
            EvrizoApplication.getInstance().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.imageUri, key), values);
        }
        // Observers of this key's image URI are notified after the write, whether it updated or
        // inserted.
        EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.imageUri, key), null);

        // Clearing the pending entry lets a later loadAvatar for this key fetch again; the done
        // broadcast then asks for a retry in two days (2 * 24 * 60 * 60 * 1000 = 172,800,000 ms).
        pendingLoads.remove(key);
        broadcastSyncDone(key);
    }

    /**
     * Writes a row holding only cid and type, with no image bytes, so the key still has an image
     * row after a failed fetch. It then requests a retry after one hour (3,600,000 ms) and
     * broadcasts failure.
     */
    public void onAvatarError(String key, Throwable error)
    {
        pendingLoads.remove(key);
        ContentValues values = new ContentValues();
        values.put("cid", key);
        values.put("type", "avatar");
        int updated = EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.imageUri, key), values, null, null);
        if (updated <= 0) {
            EvrizoApplication.getInstance().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.imageUri, key), values);
        }
        scheduleRetry(key, 60 * 60 * 1000/* 1h */);
        // The reason is empty, so this failure broadcast carries no reason extra.
        broadcastSyncFailed(key, "");
    }

    /**
     * All three broadcasts use action IMAGE_SYNC_STATE and differ only in the int under state;
     * QUERY is added only for a non-empty key.
     */
    private void broadcastSyncStarted(String key)
    {
        Intent intent = new Intent("IMAGE_SYNC_STATE");
        intent.putExtra("state", 256);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("QUERY", key);
        }
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    private void broadcastSyncFailed(String key, String reason)
    {
        Intent intent = new Intent("IMAGE_SYNC_STATE");
        intent.putExtra("state", 258);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("QUERY", key);
        }
        if (!TextUtils.isEmpty(reason)) {
            // Receivers must read the reason under this exact extra name.
            intent.putExtra("reson", reason);
        }
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    private void broadcastSyncDone(String key)
    {
        Intent intent = new Intent("IMAGE_SYNC_STATE");
        intent.putExtra("state", 257);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("QUERY", key);
        }
        EvrizoApplication.getInstance().sendBroadcast(intent);
        scheduleRetry(key, 2l * 24 *  60 * 60 * 1000);
    }

    private void scheduleRetry(String key, long wait)
    {
        // Currently does nothing.
    }

    /**
     * Rows with an imgSync time less than two days old get a retry request, and older ones are set
     * to UPDATING. E.g. synced one day ago: 1 d + 2 d lies after now, so it only gets a retry;
     * synced three days ago: 3 d ago + 2 d is already past, so it is marked UPDATING.
     */
    private void resetStaleSyncs()
    {
        String[] projection = { "id", "imgver", "imgSync" };
        // The selection skips rows already marked UPDATING, so each pass touches only rows holding
        // some other value.
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.contactsUri, projection, "imgSync != ?", new String[] {ContactsProvider.SyncState.UPDATING.name()}, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                long lastSyncTime = cursor.getLong(cursor.getColumnIndex("imgSync"));
                if ((lastSyncTime + 2l * 24 * 60 * 60 * 1000) > System.currentTimeMillis()) {
                    scheduleRetry(cursor.getString(cursor.getColumnIndex("id")), 2l * 24 * 60 * 60 * 1000);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                    EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, cursor.getString(cursor.getColumnIndex("id"))), values, null, null);
                }
            } catch (NumberFormatException e) {
                ContentValues values = new ContentValues();
                values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, cursor.getString(cursor.getColumnIndex("id"))), values, null, null);
            }
            cursor.moveToNext();
        }
        cursor.close();
    }
}
