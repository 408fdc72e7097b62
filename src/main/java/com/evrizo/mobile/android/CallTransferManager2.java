/*
 * Watches the phone's call state and the app's intent updates to show or clear an ongoing transfer
 * notification. When a call goes off-hook and TransferManager2 reports a transfer available, it
 * posts a notification that opens the main screen with the "transfer" action and broadcasts the
 * state SINGLE within the app package. When the call returns to idle, it cancels that
 * notification, clears the transfer in progress and the transfer_cancel alert, broadcasts IDLE and
 * syncs recent history. During an off-hook call it also listens for AUTO_POPUP_UI and, if the
 * popup preference allows, brings the main screen forward five seconds later.
 */
package com.evrizo.mobile.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrizo.mobile.android.comhistory.CommunicationHistorySync;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

public class CallTransferManager2 extends PhoneStateListener implements IntentListener
{
	/** Singleton instance */
	public static CallTransferManager2 instance;
	
	/** Transfer state values (the state of the GUI) */
	private static String transferState = "IDLE";
	
	/** The notification ID that we use when a transfer is in progress */
	private int notificationId = 123890;
	
	/** Notification manager that handles sending and showing the notification */
	private NotificationManager notificationManager;
	
	/** Notification that is send in case of call transfer SUPPORTED call */
	private Notification notification;
	
	/** Telephony manager of the currently active phone state */
	private TelephonyManager telephonyManager;
	
	/** A tag for logging purposes */
	private String logTag = "MidcallManager";
	
	/**
	 * Registered only while a call is off-hook; its registered flag keeps unregisterReceiver from
	 * being called on a receiver that is not registered, which would throw.
	 */
	private TransferReceiver receiver = new TransferReceiver();
	
	/** States whether this manager is listening or not */
	private boolean listening = false;

	/**
	 * Bound to the main looper, so delayed popups run on the UI thread and can all be dropped at
	 * once when the call ends.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private CallTransferManager2()
	{
	}
	
	public static CallTransferManager2 getInstance()
	{
		if (null == instance) {
			instance = new CallTransferManager2();
		}
		
		return instance;
	}

	/**
	 * The listening flag makes the telephony and app-listener registrations happen only once.
	 * Every call, including repeat calls, then matches the notification to the current call state;
	 * a ringing state leaves it unchanged.
	 */
	public void startListening()
	{
		if (!listening) {
			telephonyManager = (TelephonyManager) EvrizoApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(this, LISTEN_CALL_STATE);
			notificationManager = (NotificationManager) EvrizoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			listening = true;
			
			// register for intent updates from the application
			EvrizoApplication.getInstance().addListener(this);
		}

		if (null != telephonyManager) {
			Logger2.debug(logTag, "TelephonyManager call state : " + telephonyManager.getCallState());

			if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (TransferManager2.isTransferAvailable(EvrizoApplication.getInstance())) {
					showTransferNotification();
				}
			} else if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				cancelTransferNotification();
			}
		}
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		super.onCallStateChanged(state, incomingNumber);
		
		switch (state) {
			// Each off-hook report shows the notification when a transfer is available and
			// registers the popup receiver for the length of the call.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (TransferManager2.isTransferAvailable(EvrizoApplication.getInstance())) {
					showTransferNotification();
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("AUTO_POPUP_UI");
				EvrizoApplication.getInstance().registerReceiver(receiver, filter);
				receiver.registered = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				cancelTransferNotification();
				// Popups still pending from this call are discarded, so the main screen is not
				// raised after hang-up.
				handler.removeCallbacksAndMessages(null);
				if (receiver.registered) {
					EvrizoApplication.getInstance().unregisterReceiver(receiver);
					receiver.registered = false;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
		}
	}
	
	private void showTransferNotification() 
	{
		// Before startListening has run, the manager is null and nothing is shown or broadcast.
		if (null == notificationManager) {
			return;
		}

		// Channels are created before the build because the notification is posted to a named
		// channel.
		AppNotifier.getInstance(EvrizoApplication.getInstance()).createChannels();

		Intent intent = new Intent(EvrizoApplication.getInstance(), MainFragmentActivity.class);
		intent.setAction("transfer");
		PendingIntent pendingIntent = PendingIntent.getActivity(EvrizoApplication.getInstance(), 0, intent, 0);
		notification = new NotificationCompat
				.Builder(EvrizoApplication.getInstance(), "evrizo_app_notifications_without_sound_vibration_channel")
				.setContentIntent(pendingIntent)
				.setTicker(EvrizoApplication.getInstance().getString(R.string.transfer_call_notification_one_ticker,
					EvrizoApplication.getInstance().getString(R.string.app_name)))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(EvrizoApplication.getInstance().getString(R.string.transfer_call_notification_one_title,
						EvrizoApplication.getInstance().getString(R.string.app_name)))
				.setSmallIcon(R.drawable.ic_stat_notify_transfer)
				.build();
		
		// The ongoing flag keeps the notification from being swiped away during the call, while
		// auto-cancel still removes it when tapped.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(notificationId, notification);
        setTransferState("SINGLE");
	}
	
	private void cancelTransferNotification()
	{
		if (null == notificationManager) {
			// Fetched here if it is not yet set, so cancelling also works before startListening.
			notificationManager = (NotificationManager) EvrizoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (null != notificationManager) {
			notificationManager.cancel(notificationId);
		}

        TransferManager2.clearTransferInProgress(false);
		EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
        setTransferState("IDLE");

		// History is synced on every clear, including every return of a call to idle.
		CommunicationHistorySync.syncRecent(EvrizoApplication.getInstance());
	}
	
	/**
	 * Sets the state of the GUI
	 */
	private void setTransferState(String state) 
	{
		transferState = state;

        Intent intent = new Intent("GSM_TRANSFER_STATE");
        // setPackage limits the broadcast to the app's own package, so only its receivers get the
        // state.
        intent.setPackage(EvrizoApplication.getInstance().getString(R.string.package_name));
        intent.putExtra("state", state);
        EvrizoApplication.getInstance().sendBroadcast(intent);
	}

	@Override
	public void onIntentActive(Intent intent)
	{
		// Both intent callbacks check availability again; when a transfer is not available this
		// runs the full clear, including the history sync.
		if (TransferManager2.isTransferAvailable(EvrizoApplication.getInstance())) {
			showTransferNotification();
		} else {
			cancelTransferNotification();
		}
	}

	@Override
	public void onIntentInactive(Intent intent)
	{
		if (TransferManager2.isTransferAvailable(EvrizoApplication.getInstance())) {
			showTransferNotification();
		} else {
			cancelTransferNotification();
		}
	}

	private class TransferReceiver extends BroadcastReceiver
	{
		public boolean registered = false;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The setting is stored as a string and defaults to "true", so the popup is on unless
			// the setting holds another value.
			String popup = Preferences.getInstance().getString(Preferences.SettingKey.gsmTransferPopup, "true");
			if (popup.equals("true")) {
				// bring the main activity to the front after a delay
				handler.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						Intent i = new Intent(context, MainFragmentActivity.class);
						// NEW_TASK is required to start an activity from a receiver's context, and
						// CLEAR_TOP brings an existing main activity to the top instead of
						// stacking a new one.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}, 5000);
			}
		}
	}
}
