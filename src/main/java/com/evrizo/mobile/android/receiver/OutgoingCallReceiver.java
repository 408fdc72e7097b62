/*
 * Handles outgoing call broadcasts by first trying to place the dialled number as a VoIP call. If
 * that succeeds, it clears the ordered broadcast's result so the native dialler does not also
 * call. If it fails and the CallSetup preference is anything other than "direct", the native call
 * is cancelled and CallbackCallActivity is opened with the number.
 */
package com.evrizo.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.ui.CallbackCallActivity;

public class OutgoingCallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger2.error("OutgoingCallReceiver", intent.getAction());
		CallTransferManager callTransferManager = CallTransferManager.getInstance();
		String num = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER).toString();
		
		if(!callTransferManager.tryPlaceVoipCall(num, context))
		{
			// With the default "direct" setting nothing is changed, so the native call goes ahead.
			if(!Preferences.getInstance().getString(Preferences.SettingKey.CallSetup, "direct").equals("direct"))
			{
				setResultData(null);
				
				//callbackCall
				Intent callbackCall = new Intent(context, CallbackCallActivity.class);
		        // NEW_TASK is required to start an activity from a receiver context.
		        callbackCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        callbackCall.putExtra("number", num);
		        context.startActivity(callbackCall);
			}
		}
		else if (isOrderedBroadcast())
		{
			setResultData(null);
		}
	}
}
