/*
 * Receives EventChannel dispatches that pass getFilter(), plus connect and disconnect notices;
 * isActive() true means removal after one matched dispatch.
 */
package com.evrizo.mobile.android.events;

public interface EventChannelListener {
	
	public void onEventReceived(Message2 message);
    public void onEventResponse(Message2 request, Message2 response);
	public void onEventDelivered(Message2 message);
	public void onDisconnected();
	public void onConnected();
	public EventFilter getFilter();
	public boolean isActive();

}
