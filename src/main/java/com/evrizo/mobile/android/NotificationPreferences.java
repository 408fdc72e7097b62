/*
 * Stores three on/off flags, for chats, call log and voicemail, in a private SharedPreferences
 * file; each getter returns false until its flag has been set. The setters use apply, which
 * updates the values in memory at once and writes them to disk in the background.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPreferences
{
	final String prefFileName = "menu_notifications";
	
	final String chatsKey = "chats";
	final String callLogKey = "calllog";
	final String voicemailKey = "voicemail";
	private SharedPreferences prefs = null;
	
	public NotificationPreferences(Context context)
	{
		// Every instance opens the same named file, so separate instances read and write the same
		// values.
		prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
	}
	
	public void setChatsEnabled(boolean enabled)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(chatsKey, enabled);
		edit.apply();
	}
	
	public boolean isChatsEnabled()
	{
		return prefs.getBoolean(chatsKey, false);
	}
	
	public void setCallLogEnabled(boolean enabled)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(callLogKey, enabled);
		edit.apply();
	}
	
	public boolean isCallLogEnabled()
	{
		return prefs.getBoolean(callLogKey, false);
	}
	
	public void setVoicemailEnabled(boolean enabled)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(voicemailKey, enabled);
		edit.apply();
	}
	
	public boolean isVoicemailEnabled()
	{
		return prefs.getBoolean(voicemailKey, false);
	}

}
