/*
 * Queries the imsessions content URI on a new thread for the localCpt of every row with active=1
 * and passes the list to the callback. The callback runs on that worker thread and gets an empty
 * list when no rows match.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.database.Cursor;

import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;

public class ActiveCptLoader {
	public static void loadActiveCpts (final Context context, final ActiveCptCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String> cpts = new ArrayList<String>();
				Cursor cursor = context.getContentResolver().query
						(ContactsProvider.imsessionsUri,
								new String[] {"localCpt"},
								"active=1", null, null);
				// The first row is read before the loop because moveToNext would otherwise skip
				// it.
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					cpts.add(cursor.getString(cursor.getColumnIndex("localCpt")));
					while (cursor.moveToNext()) {
						cpts.add(cursor.getString(cursor.getColumnIndex("localCpt")));
					}
				}
				cursor.close();
				callback.onLoaded(cpts);
			}
		}).start();
	}
	
	interface ActiveCptCallback {
		public void onLoaded (ArrayList<String> cpts);
	}	
}
