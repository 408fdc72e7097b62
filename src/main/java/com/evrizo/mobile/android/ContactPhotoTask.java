/*
 * Loads a contact's photo off the UI thread and shows it in an ImageView. doInBackground queries
 * the provider's image URI with the contact id appended and decodes the data blob of the first row
 * into a BitmapDrawable. onPostExecute then sets that drawable on the view, or clears the view
 * when nothing was found.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactPhotoTask extends AsyncTask<Void, Void, Drawable> {
	private ImageView imageView;
	private String contactId;
	private Context context;

	public ContactPhotoTask(Context context, String contactId, ImageView imageView) {
		super();
		this.imageView = imageView;
		this.contactId = contactId;
		this.context = context;
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		return loadPhoto(params);
	}

	@Override
	protected void onPostExecute(Drawable image) {
		showPhoto(image);
	}

	protected Drawable loadPhoto(Void... params) {

		// Without a context there is no resolver or resources, so the result is null and the view
		// is cleared.
		if (context == null) {
			return null;
		}

		Cursor c = null;

		try {
			c = context.getContentResolver().query(Uri.withAppendedPath(ContactsProvider.imageUri, contactId), null, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();

				// Fetch image data from cursor
				byte[] data = c.getColumnIndex("data") != -1 ? c.getBlob(c.getColumnIndex("data")) : null;

				// A missing data column and a null blob both fall through to the null result
				// below.
				if (data != null) {
					Bitmap photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

					Drawable contactImage = new BitmapDrawable(this.context.getResources(), photoBitmap);

					return contactImage;
				}
			}
		} finally {
			// Closing in finally releases the cursor on every return path, including the early
			// return of the drawable.
			if (c != null) {
				c.close();
			}
		}

		return null;
	}

	protected void showPhoto(Drawable image) {

		if (imageView != null) {
			if (image != null) {
				imageView.setImageDrawable(image);
			} else {
				imageView.setImageDrawable(null);
			}
		}
	}
}
