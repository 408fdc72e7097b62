/*
 * Keeps a priority queue of app alerts and announces the highest-priority one to the rest of the
 * app by broadcast. Each add or remove call first drops any queued alert with the same id,
 * enqueues the new one if there is one, and then calls showNext. showNext broadcasts the queue
 * head only when it differs from the alert last announced, or a removal when the queue is empty.
 * Broadcasts are skipped until setContext supplies a Context. Action listeners are stored per
 * alert id and invoked through dispatchAction.
 */
package com.evrizo.mobile.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PriorityQueue;

public class EvrizoAlertsManager
{
	/**
	 * Intent action used for both alert and removal broadcasts.
	 */
	public static String actionName = "com.evrizo.android.alertsmanager";
	public static String extraType = "alert_type";
	public static String extraMessage = "alert_message";
	public static String extraCancelable = "cancelable";
	public static String extraId = "id";

	private Context context;

	/**
	 * The alert last broadcast. showNext compares the queue head against it by identity to avoid
	 * announcing the same alert twice.
	 */
	private Alert currentAlert;

	/**
	 * Listeners keyed by alert id, looked up by dispatchAction.
	 */
	private HashMap<String,ActionListener2> actionListeners = new HashMap<>();

	private static EvrizoAlertsManager instance;

	/**
	 * Lazily creates the single shared instance, so every caller shares one queue and one set of
	 * listeners.
	 */
	public static EvrizoAlertsManager getInstance(){
		if(instance == null){
			instance = new EvrizoAlertsManager();
		}
		return instance;
	}

	private PriorityQueue<Alert> alertQueue = new PriorityQueue<>(10, new AlertComparator());

	private EvrizoAlertsManager(){

	}

	public void setContext(Context c){
		this.context = c;
	}

	public void addInfo(String id, String message, boolean show){
		removeQueued(id);
		alertQueue.add(new Alert(EvrizoAlertsManager.AlertType.TYPE_INFO, message, id, 0, show, null, -1));
		showNext();
	}

	public void addInfoWithAction(String id, String message, boolean isCancelable, String actionText, int actionCode, ActionListener2 actionListener){
		// Removes any queued alert with this id, together with its listener, before the new
		// listener is stored. Only the latest listener for an id remains.
		for(Iterator<Alert> it = alertQueue.iterator(); it.hasNext();){
			if(it.next().id.equals(id)){
				it.remove();
				actionListeners.remove(id);//remove old listener
			}
		}
		Alert alert = new Alert(EvrizoAlertsManager.AlertType.TYPE_INFO_DUBBLE_ACTION, message, id, 0, isCancelable, actionText, actionCode);
		alertQueue.add(alert);
		actionListeners.put(id, actionListener);
		showNext();
	}

	public void addWarning(String id, String message, boolean show){
		removeQueued(id);
		alertQueue.add(new Alert(EvrizoAlertsManager.AlertType.TYPE_WARNING, message, id, 0, show, null, -1));
		showNext();
	}

	public void addError(String id, String message, boolean show){
		// Ids matching a WarningCode get a code that orders errors among themselves:
		// WARNING_NETWORK 0, WARNING_701 1, WARNING_702 2. Any other id also gets 0, so a
		// WARNING_702 error queued alongside a WARNING_NETWORK error stays behind it.
		int code = 0;
		if(WarningCode.WARNING_NETWORK.name().equals(id)){
			code = 0;
		} else if(WarningCode.WARNING_701.name().equals(id)){
			code = 1;
		} else if(WarningCode.WARNING_702.name().equals(id)){
			code = 2;
		}
		removeQueued(id);
		alertQueue.add(new Alert(EvrizoAlertsManager.AlertType.TYPE_ERROR, message, id, code, show, null, -1));

		showNext();
	}

	public void removeAlert(String id){
		removeQueued(id);
		showNext();
	}

	/**
	 * Drops the listener and any queued alert with this id, so the queue holds at most one alert
	 * per id. Every queued id must be non-null because equals is called on it.
	 */
	private void removeQueued(String id){
		actionListeners.remove(id);
		for(Iterator<Alert> it = alertQueue.iterator(); it.hasNext();){
			if(it.next().id.equals(id)){
				it.remove();
			}
		}
	}

	public void clearCurrent(){
		// Forgetting the current alert makes showNext rebroadcast the queue head even if the head
		// has not changed.
		currentAlert = null;
		showNext();
	}

	/*
	Shows the message in a long warning toast.
	 */
	@SuppressLint("InflateParams")
	public void showToast(String message){
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View layout = inflater.inflate(R.layout.toast_warning, null);
		TextView tv = layout.findViewById(R.id.warningText);
		tv.setText(message);
		Toast toast = new Toast(this.context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	private void showNext(){
		if(alertQueue.size() == 0){
			currentAlert = null;
			broadcastRemoval();
		} else {
			Alert alert = alertQueue.peek();
			// Identity check: adding an alert of lower priority leaves the head unchanged, so
			// nothing is rebroadcast.
			if(alert != currentAlert){
				currentAlert = alert;
				broadcastAlert(currentAlert);
			}
		}
	}


	/*
	Broadcast an alert
	 */
	private void broadcastAlert(Alert a){
		Intent i = new Intent(actionName);
		i.putExtra("Alert", a);
		if(context != null)
			this.context.sendBroadcast(i);
	}

	private void broadcastRemoval(){
		Intent i = new Intent(actionName);
		i.putExtra("remove", true);
		if(context != null)
			this.context.sendBroadcast(i);
	}

	public void dispatchAction(String id, Bundle data){
		// Does nothing when no listener is registered for the id.
		if(this.actionListeners != null && this.actionListeners.size() > 0){
			ActionListener2 actionListener = actionListeners.get(id);
			if(actionListener != null)
				actionListener.onAction(data);
		}
	}

	public interface ActionListener2{
		void onAction(Bundle data);
	}

	/*
	Model of an alert. Contains the content and cancelable status.
	 */
	public static class Alert implements Parcelable {
		public String message;
		public String id;
		public String action;
		public AlertType type;
		public boolean cancelable;
		public int code;
		public int actionCode = -1;

		public Alert(AlertType type, String message, String id, int code, boolean cancelable, String action, int actionCode)
		{
			this.type = type;
			this.message = message;
			this.id = id;
			this.code = code;
			this.cancelable = cancelable;
			this.action = action;
			this.actionCode = actionCode;
		}

		public Alert(Parcel in)
		{
			// Reads the four strings written by writeToParcel in the order type, message, id,
			// action. An unknown type name falls back through fromName.
			String[] data = new String[4];
			in.readStringArray(data);
			this.action = data[3];
			this.id = data[2];
			this.message = data[1];
			this.type = AlertType.fromName(data[0]);
			boolean[] data1 = new boolean[1];
			in.readBooleanArray(data1);
			this.cancelable = data1[0];
			int[] data2 = new int[1];
			in.readIntArray(data2);
			this.actionCode = data2[0];
		}

		public static final Creator<Alert> CREATOR = new Creator<Alert>()
		{
			@Override
			public Alert createFromParcel(Parcel source)
			{
				return new Alert(source);
			}

			@Override
			public Alert[] newArray(int size)
			{
				return new Alert[size];
			}
		};

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeStringArray(new String[]{this.type.name(), this.message, this.id, this.action});
			dest.writeBooleanArray(new boolean[]{this.cancelable});
			dest.writeIntArray(new int[]{this.actionCode});

		}
	}

	public class AlertComparator implements Comparator{
		@Override
		public int compare(Object o1, Object o2)
		{
			return compareAlerts((Alert)o1, (Alert)o2);
		}

		/*
        Orders alerts with a higher type first, then alerts of the same type
        by ascending code.
         */
		public int compareAlerts(Alert a1, Alert a2){
			// For example, an ERROR (ordinal 5) compared with a WARNING (ordinal 4) returns -1.
			// The PriorityQueue keeps its smallest element at the head, so the error comes first.
			// TYPE_INFO_DUBBLE_ACTION, at ordinal 6, outranks every other type.
			if(a1.type.ordinal() < a2.type.ordinal()){
				return 1;
			} else if(a1.type.ordinal() > a2.type.ordinal()){
				return -1;
			} else {
				if(a1.code < a2.code){
					return -1;
				} else if(a1.code > a2.code){
					return 1;
				}
			}

			return 0;
		}

	}

	/*
	Type of Alert - its order sets the priority of alerts
	 */
	public enum AlertType {
		TYPE_TOAST,
		TYPE_INFO,
		TYPE_INFO_ACTION,
		TYPE_CONFIRMATION,
		TYPE_WARNING,
		TYPE_ERROR,
		TYPE_INFO_DUBBLE_ACTION;

		/**
		 * Converts a stored type name back to an AlertType, returning TYPE_INFO when the name
		 * matches no constant.
		 */
		public static AlertType fromName(String name)
		{
			AlertType ret;
			try
			{
				ret = AlertType.valueOf(name);
			}
			catch (IllegalArgumentException e)
			{
				ret = TYPE_INFO;
			}
			return ret;
		}
	}

	public enum WarningCode{
		WARNING_701, WARNING_702, WARNING_NETWORK
	}
}
