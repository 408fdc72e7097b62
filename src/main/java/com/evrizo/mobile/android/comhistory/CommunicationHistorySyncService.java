/*
 * Hosts the communication-history sync adapter: the first onCreate builds one adapter kept in a
 * static field for the process, and each bind returns that adapter's binder.
 */
package com.evrizo.mobile.android.comhistory;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CommunicationHistorySyncService extends Service {

    private static CommHistorySyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (syncAdapter == null) {
            syncAdapter = new CommHistorySyncAdapter(getApplicationContext(), true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
