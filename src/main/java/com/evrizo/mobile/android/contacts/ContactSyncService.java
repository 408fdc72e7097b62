/*
 * Hosts a contacts sync adapter for the system sync framework. One ContactsSyncAdapter is kept in
 * a static field, created on the first onCreate and shared by later service instances, and onBind
 * hands out its binder.
 */
package com.evrizo.mobile.android.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrizo.mobile.android.rx.services.contacts.ContactsSyncAdapter;

public class ContactSyncService extends Service {

    private static ContactsSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();

        if(syncAdapter == null)
            syncAdapter = new ContactsSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
