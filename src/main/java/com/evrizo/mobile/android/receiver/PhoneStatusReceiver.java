/*
 * Reacts to any phone status broadcast by making sure Preferences is initialised with the
 * application context, then reading two settings. When a transfer prefix is set or HTTP transfer
 * is enabled, it starts the CallTransferManager2 singleton listening; otherwise it does nothing.
 */
package com.evrizo.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrizo.mobile.android.CallTransferManager2;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.log.Logger2;

public class PhoneStatusReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Logger2.debug("PhoneStatusReceiver", "intent action: " + intent.getAction());
        // Preferences must be initialised before the reads below, since a receiver can run before
        // any other app component.
        Preferences.getInstance().init(context.getApplicationContext());
        if ((Preferences.getInstance().getString(Preferences.SettingKey.TransferPrefix, "").length() != 0) || Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false))
        {
        	CallTransferManager2 callTransferManager = CallTransferManager2.getInstance();
        	callTransferManager.startListening();
        	Logger2.debug("PhoneStatusReceiver", "MidcallManager started");
        }
	}
	
}
