/*
 * Accessors for a channel's server URL, token, user id and headers by name.
 */
package com.evrizo.mobile.android.events;

public interface ChannelInfo {

	public String getServerUrl();
	public String getHeader(String name);
	public String getToken();
	public String getUserId();
	
}
