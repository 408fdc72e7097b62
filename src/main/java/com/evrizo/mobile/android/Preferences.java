/*
 * Wraps the app's default SharedPreferences in a lazily created singleton, keyed by SettingKey
 * names, with reads and writes guarded by a read-write lock. Booleans, ints, longs and string sets
 * are written straight through with apply. Strings are staged in pendingChanges and written only
 * by commitChanges, which then passes the changed keys to each StringsCallback in listeners.
 * Between beginBatch and endBatch, stored string values are snapshotted and commits report changes
 * against that snapshot instead of writing, while external preference edits are copied back
 * through the class's own setters. init must run before the getters, which otherwise throw
 * IllegalArgumentException.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Preferences implements OnSharedPreferenceChangeListener {
	/**
	 * Each constant's name() is the literal SharedPreferences key, so renaming one orphans its
	 * stored value; the trailing comment gives the stored type, which the matching typed getter
	 * must use. Declaration order also matters, because beginBatch walks values() in order and
	 * stops at certain keys.
	 */
	public enum SettingKey {
		// Server
		Ticket, // String
		ServerAddress, // String
		SessionId, // String
		UserAgent, // String
		UserDomain, // String display
		UserName, // String 
		UserDisplayName, // String display
		// user preferences
		ImEnabled, // boolean
		ContactsViewLayout, // int
		ImSessionsViewLayout, // int
		// timeout value for the requests to update config from the server
		TimeoutUpdateFromServer, // int
		UseOfflineMode, // boolean
		RequestRetries, // int
		TimeoutUpdateUserConfig, // Long
		// call settings
		CallSetup, // String
		AnswerPlace, // String
		RequestTimeoutMillis, // int
		// cached user photo/vcard versions
		UserVcardVersion, // Long
		UserPhotoVersion, // Long
		// device config
		DeviceNumber, // String
		/**
		 * Lowercase names are used as keys exactly as written; applyProvisioningUrl maps the
		 * hyphenated "ticket-bound-to-device" field onto this one.
		 */
		ticket_bound_to_device, // String
		deviceid, // String
		ServerVersion, // String, server version "3.2.1.9"
		// feature parameters
		Notification, // Boolean
		NotificationsGroup, // ListPreference
		NotificationIM, // Boolean
		NotificationLogEntries, // Boolean
		NotificationActSIM, // Boolean
		NotificationPresence, // Boolean
		loggingEnabled, // Boolean
		// gsm transfer
		gsmTransfer, // Boolean
		gsmTransferPopup, // Boolean
		// transfer prefix
		TransferPrefix, // String
		// feature flags
		FeatureLog,	// Boolean, call log
		FeatureACD, // Boolean, ACD toggle visible
		FeatureTransfer, // Boolean, call transfer supported
		FeatureHTTPTransfer, // Boolean
		FeatureVoip, // Boolean, VoIP supported
		FeatureSchedulePresence, // Boolean
		FeaturePresenceUntilNextWorkingDay, // Boolean
		FeatureAvailabilityOverride, // Boolean
		FeatureDiversion, // Boolean
		FeatureActivityDiversion, // Boolean
		FeatureContactStatus, // Boolean
		FeatureConference, // Boolean
		FeaturefederatedQueues, // Boolean
		FeatureDirectoryFields, // String
		FeatureContactScheduledPresence, // Boolean
		FeatureCollaboration, // Boolean
		FeatureRooms, // Boolean
		FeatureOutboundCallerId, // Boolean
		FeatureGroupsCallLog, // Boolean
		FeatureGroupsCallLogV2, // Boolean
		FeatureDownloadVoiceMail, // Boolean
		// voip disabled
		VoipDisabled, // Boolean
		// voip wifi only
		VoipWifiOnly, // Boolean
		// voip user name
		VoipUserName, // String
		// voip password
		VoipPassword, // String
		// voip sbc address
		VoipURL, //  String
		VoipLoggedIn, // Boolean 
		
		// network policies
		NetworkPolicy, // String
		
		VoipVibration, // Boolean
		HasTimeZones, //Boolean
		// saved selected transfer
		UserSeletedTransfer, // String
		// belrazo collaboration account info
		CollaborationClientId, //String
		CollaborationSecret,
		// belrazo collaboration url
		CollaborationUrl, //String
		CollaborationMode, //String
		
		CollaborationOrgId, //String
		
		CollaborationWSSUrl, //String
		
		CollaborationApiUrl, //String
		
		CollaborationJSUrl, //String
		
		SyncFavorites, //Boolean
		
		FeatureGroups, //Boolean
		
		EngineLoggingEnabled, //Boolean
		
		VoipNetworkProfile,
		
		EmergencyNumbers, // Emergency phone numbers
		
		FeatureMobileVoipSettings,
		
		CacheTtl,
		
		CachePurgedTime,
		
		AppForegroud,
		
		BelrazoPushSenderId
	}
	
	public enum TransferType {
		ATTENDED_TRANSFER,
		BLIND_TRANSFER
	}
	
	public enum TransferMode {
		ALWAYS_ATTENDED_TRANSFER,
		ALWAYS_BLIND_TRANSFER,
		ASK
	}
	
	/**
	 * Created on the first getInstance call; its prefs field stays null until init supplies a
	 * Context.
	 */
	private static Preferences instance = null;
	public static Preferences getInstance() {
		if (instance == null) {
			instance = new Preferences();
		}
		return instance;
	}
	
	private Preferences() {
	}
	
	/**
	 * Only the first call takes effect; later calls, even with another Context, are ignored
	 * because context is already set.
	 */
	public void init(final Context context) {
		if (this.context == null) {
			this.context = context;
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
	
	/**
	 * Reads only values already written to prefs, so strings staged by setString are not visible
	 * here until commitChanges runs.
	 */
	public String getString(final SettingKey key, final String defValue) {
		if (prefs == null) {
			throw new IllegalArgumentException();
		}
		
		String result = defValue;
		lock.readLock().lock();
		try {
			result = prefs.getString(key.name(), defValue);
		} finally {
			lock.readLock().unlock();
		}
		
		return result;
	}
	
	/**
	 * VoipDisabled is gated on FeatureVoip: if FeatureVoip is false or absent, the result is false
	 * whatever is stored or passed as defValue. For example, with FeatureVoip unset and
	 * VoipDisabled stored true, this returns false.
	 */
	public boolean getBoolean(final SettingKey key, final boolean defValue) {
		if (prefs == null) {
			throw new IllegalArgumentException();
		}
		
		boolean result = defValue;
		lock.readLock().lock();
		
		// check the featureVoip before letting the app read the voipdisabled setting
		if (key == SettingKey.VoipDisabled) {
			if (!prefs.getBoolean(SettingKey.FeatureVoip.name(), false))
			{
				lock.readLock().unlock();
				return false;
			}
		}
		
		result = prefs.getBoolean(key.name(), defValue);
		lock.readLock().unlock();
		
		return result;
	}
	
	/**
	 * Unlike setString, this writes immediately through apply, so the in-memory value is visible
	 * at once and no StringsCallback is notified.
	 */
	public void setBoolean(final SettingKey key, final boolean value) {
		lock.writeLock().lock();
		Editor editor = prefs.edit();
		editor.putBoolean(key.name(), value);
		editor.apply();
		lock.writeLock().unlock();
	}
	
	public int getInt(final SettingKey key, final int defValue) {
		if (prefs == null) {
			throw new IllegalArgumentException();
		}
		
		int result = defValue;
		lock.readLock().lock();
		result = prefs.getInt(key.name(), defValue);
		lock.readLock().unlock();
		
		return result;
	}
	
	public void setInt(final SettingKey key, final int value) {
		lock.writeLock().lock();
		Editor editor = prefs.edit();
		editor.putInt(key.name(), value);
		editor.apply();
		lock.writeLock().unlock();
	}
	
	public long getLong(final SettingKey key, final long defValue) {
		if (prefs == null) {
			throw new IllegalArgumentException();
		}
		
		long result = defValue;
		lock.readLock().lock();
		result = prefs.getLong(key.name(), defValue);
		lock.readLock().unlock();
		
		return result;
	}
	
	public void setLong(final SettingKey key, final long value) {
		lock.writeLock().lock();
		Editor editor = prefs.edit();
		editor.putLong(key.name(), value);
		editor.apply();
		lock.writeLock().unlock();
	}
	
	/**
	 * Takes a raw key string rather than a SettingKey, so any name can be written here.
	 */
	public void putStringSet(final String key, Set<String> value) {
		lock.writeLock().lock();
		Editor editor = prefs.edit();
		editor.putStringSet(key, value);
		editor.apply();
		lock.writeLock().unlock();
	}
	
	/**
	 * Falls back to a new empty HashSet when the key is missing, so callers never get null from
	 * this path.
	 */
	public Set<String> getStringSet(final String key) {
		if (prefs == null) {
			throw new IllegalArgumentException();
		}
		
		Set<String> result = null;
		lock.readLock().lock();
		result = prefs.getStringSet(key, new HashSet<String>());
		lock.readLock().unlock();
		
		return result;
	}
	
	/**
	 * Joins name and domain as "name@domain"; with neither stored the result is just "@".
	 */
	public String getUserIdentity() {
		return getString(SettingKey.UserName, "") + "@" + getString(SettingKey.UserDomain, "");
	}
	
	/**
	 * Only stages the value; a later call for the same key replaces it, and nothing reaches prefs
	 * until commitChanges.
	 */
	public void setString(final SettingKey key, final String value) {
		lock.writeLock().lock();
		pendingChanges.put(key.name(), value);
		lock.writeLock().unlock();
	}
	
	/**
	 * Stages the value only when the name exactly and case-sensitively matches a SettingKey;
	 * unknown names are silently dropped.
	 */
	public void setStringByName(final String key, final String value) {
		lock.writeLock().lock();
		
		for (SettingKey sk : SettingKey.values())
		{
			if (sk.name().equals(key))
			{
				pendingChanges.put(sk.name(), value);
				break;
			}
		}
		
		lock.writeLock().unlock();
	}
	
	public void startListening() {
		if (prefs != null) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}
	public void stopListening() {
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Only acts in batch mode and ignores the five notification keys. VoipVibration is
		// forwarded to the app services with a default of true. Other keys are copied by the type
		// found in getAll: Booleans are rewritten through setBoolean, whose valueOf needs a
		// SettingKey name, and Strings are staged for the next commit. Ints, longs and sets are
		// ignored.
		if (batchMode && 
				!key.equals(SettingKey.Notification.name()) && 
				!key.equals(SettingKey.NotificationActSIM.name()) &&
				!key.equals(SettingKey.NotificationIM.name()) &&
				!key.equals(SettingKey.NotificationLogEntries.name()) &&
				!key.equals(SettingKey.NotificationPresence.name())
				) {
			if (key.equals(SettingKey.VoipVibration.name())) {
				EvrizoApplication.getInstance().getAppServices().setVibrateOnInbound(sharedPreferences.getBoolean(key, true));
			} else {
				Object keyValue = sharedPreferences.getAll().get(key);
				if (keyValue instanceof Boolean) {
					setBoolean(SettingKey.valueOf(key), sharedPreferences.getBoolean(key, false));
				} else if (keyValue instanceof String) {
					setStringByName(key, sharedPreferences.getString(key, ""));
				}
			}
		}
	}
	
	/**
	 * If init never ran, this returns false and leaves pendingChanges in place.
	 */
	public boolean commitChanges() {
		boolean result = false;
		
		if (prefs == null) {
			return result;
		}
		
		lock.writeLock().lock();
		ArrayList<String> changedKeys = new ArrayList<String>();
		
		// Outside batch mode, only staged values that differ from what is stored are written and
		// reported. For example, staging ServerAddress "h" when "h" is already stored reports
		// nothing, while staging it when absent reports it.
		if (!batchMode) {
			Editor editor = prefs.edit();
		
			for (Map.Entry<String, String> entry : pendingChanges.entrySet()) {
				String currentValue = prefs.getString(entry.getKey(), null);
				if (currentValue == null || !entry.getValue().equals(currentValue)) {
					changedKeys.add(entry.getKey());
					editor.putString(entry.getKey(), entry.getValue());
				}
			}
			editor.apply();
		} else {
			// In batch mode nothing is written: a key is reported when it has no snapshot entry or
			// when the stored value differs from the snapshot, so staged values themselves are
			// discarded by the clear below.
			for (Map.Entry<String, String> entry : pendingChanges.entrySet()) {
				String currentValue = prefs.getString(entry.getKey(), null);
				String oldValue = batchSnapshot.get(entry.getKey());
				if (oldValue == null) {
					changedKeys.add(entry.getKey());
				} else if (!oldValue.equals(currentValue)) {
					changedKeys.add(entry.getKey());
				}
			}
		}
		pendingChanges.clear();
		
		lock.writeLock().unlock();
		
		// simulate "string changed" events
		for (StringsCallback callback : listeners) {
			callback.onStringsReceived(changedKeys);
		}
		
		if (changedKeys.size() > 0) {
			result = true;
		}
		
		changedKeys.clear();
		
		return result;
	}
	
	/**
	 * Only the text after the first "://" is used; it is decoded with TextDecoder and read as
	 * "key=value;key=value" pairs. If decoding throws, the trace is printed and false is returned.
	 */
	public boolean applyProvisioningUrl(String url) {
		boolean result = false;
		
		if (url.contains("://")) {
			String[] parts = url.split("://");
			String text = null;
			try {
				text = new String(TextDecoder.decode(parts[1]));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (text != null) {
				String[] pairs = text.split(";");
				HashMap<String, String> map = new HashMap<String, String>();
				for (String pair : pairs) {
					// The limit of 2 splits at the first '=' only, so "ticket=ab=c" yields the
					// value "ab=c".
					String[] items = pair.split("=", 2);
					map.put(items[0], items[1]);
				}
				
				if (map.containsKey("ticket")) {
					setString(SettingKey.Ticket, map.get("ticket"));
				}
				if (map.containsKey("hostname")) {
					setStringByName(SettingKey.ServerAddress.name(), map.get("hostname"));
				}
				if (map.containsKey("ticket-bound-to-device")) {
					setStringByName(SettingKey.ticket_bound_to_device.name(), map.get("ticket-bound-to-device"));
				}
				
				// Returns true once the text decodes, even when none of the three recognized keys
				// appear.
				result = true;
				commitChanges();
			}
		}
		
		return result;
	}
	
	/**
	 * Snapshots the current string values so later commits can report what changed since the batch
	 * began.
	 */
	public void beginBatch() {
		batchMode = true;
		// iterate over all settings & store values
		batchSnapshot.clear();
		Map<String, ?> stored = prefs.getAll();
		for (SettingKey key : SettingKey.values()) {
			
			// let's check if this value has been stored in the prefs
			if (!stored.containsKey(key.name())) {
				continue;
			}
			
			// stop at the first of these keys
			if (key == SettingKey.Notification ||
				key == SettingKey.NotificationActSIM ||
				key == SettingKey.NotificationIM ||
				key == SettingKey.NotificationPresence ||
				key == SettingKey.NotificationLogEntries ||
				key == SettingKey.FeatureACD ||
				key == SettingKey.FeatureLog ||
				key == SettingKey.FeatureTransfer ||
				key == SettingKey.FeatureHTTPTransfer ||
				key == SettingKey.FeatureVoip ||
				key == SettingKey.FeatureSchedulePresence ||
				key == SettingKey.FeatureConference ||
				key == SettingKey.FeaturefederatedQueues ||
				key == SettingKey.FeatureOutboundCallerId ||
				key == SettingKey.HasTimeZones ||
				key == SettingKey.VoipVibration) {
				break;
			}
			
			// Non-string stored values are skipped because getString on them would fail with
			// ClassCastException.
			if (!(stored.get(key.name()) instanceof String)) {
				continue;
			}
			String curValue = getString(key, null);
			batchSnapshot.put(key.name(), curValue);
		}
	}
	
	/**
	 * Commits while batchMode is still true so that changes are reported against the snapshot
	 * before it is cleared.
	 */
	public void endBatch() {
		commitChanges();
		batchMode = false;
		batchSnapshot.clear();
	}
	
	public boolean isInBatch() {
		return batchMode;
	}
	
	public boolean contains(SettingKey key) {
		lock.readLock().lock();
		boolean result = prefs.contains(key.name());
		lock.readLock().unlock();
		return result;
	}
	
	/**
	 * Counts only non-empty strings; a stored non-string value makes getString throw
	 * ClassCastException.
	 */
	public boolean hasValue(SettingKey key) {
		lock.readLock().lock();
		if (prefs.contains(key.name()) && prefs.getString(key.name(), "").length() > 0) {
			lock.readLock().unlock();
			return true;
		}
		lock.readLock().unlock();
		return false;
	}
	
	public boolean isServerConfigured() {
		return hasValue(SettingKey.ServerAddress) && hasValue(SettingKey.Ticket);
	}
	
	public boolean hasUserName() {
		return hasValue(SettingKey.UserName);
	}
	
	public boolean isServerNewerThan(String version) {
		String current = getString(SettingKey.ServerVersion, "0.0.0");
		String[] tokensCurrent = current.split("\\.");
		String[] tokensNew = version.split("\\.");
		// 1-st part is the most important
		if (Integer.parseInt(tokensNew[0]) < Integer.parseInt(tokensCurrent[0])) {
			return true;
		} else if (Integer.parseInt(tokensNew[0]) == Integer.parseInt(tokensCurrent[0])) {
			if (Integer.parseInt(tokensNew[1]) <= Integer.parseInt(tokensCurrent[1])) {
				return true;
			}
		}
		
		return false;
	}
	
	public String buildUrl(int action, String query) {
		String url = prefs.getString(SettingKey.ServerAddress.name(), "");
		switch (action) {
		// contact by uri
		case 0:
			url += "/api/contacts/list/" + prefs.getString(SettingKey.UserDomain.name(), "")
				+ "/" + prefs.getString(SettingKey.UserName.name(), "") + "/" + query;
			break;
		// all contacts
		case 1:
			url += "/api/contacts/list/" + prefs.getString(SettingKey.UserDomain.name(), "")
			+ "/" + prefs.getString(SettingKey.UserName.name(), "");
			if (query.length() > 0) {
				url += "?query=" + Uri.encode(query);
			}
			break;
		// user configuration
		case 2:
			// we are talking to 3.4 server
			if (prefs.getString(SettingKey.ServerVersion.name(), "3.5").equals("3.4")) {
				url += "/api/config/user/" + prefs.getString(SettingKey.UserDomain.name(), "")
						+ "/" + prefs.getString(SettingKey.UserName.name(), "");
			// we are talking to 3.5
			} else {
				// if server address is not set there is nothing to return
				if ("".equals(url)) {
					return null;
				}
				
				url += "/api/mobile/config";
			}
			break;
		}
		
		// The ticket is joined with '&' when a query string is already present, otherwise with
		// '?'.
		if (url.indexOf("?") == -1) {
			url += "?t=" + prefs.getString(SettingKey.Ticket.name(), "");	
		} else {
			url += "&t=" + prefs.getString(SettingKey.Ticket.name(), "");
		}
		
		return url;
	}
	
	public void setEmergencyNumbers(Set<String> value)
	{
		lock.writeLock().lock();
		Editor editor = prefs.edit();
		editor.putStringSet(SettingKey.EmergencyNumbers.name(), value);
		editor.apply();
		lock.writeLock().unlock();
	}
	
	/**
	 * Matches the exact stored string, with no normalization of spacing or prefixes.
	 */
	public boolean isEmergencyNumber(String number) {
		lock.readLock().lock();
		Set<String> numbers = prefs.getStringSet(SettingKey.EmergencyNumbers.name(), new HashSet<String>());
		lock.readLock().unlock();
		if (numbers.contains(number)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Used only as the marker that init has already run.
	 */
	private Context context;
	private SharedPreferences prefs;
	
	private boolean batchMode;
	private Vector<StringsCallback> listeners = new Vector<StringsCallback>();
	/**
	 * Maps key names to staged string values; read and cleared under the write lock.
	 */
	private HashMap<String, String> pendingChanges = new HashMap<String, String>();
	/**
	 * String values captured by beginBatch, compared against stored values by commitChanges in
	 * batch mode.
	 */
	private HashMap<String, String> batchSnapshot = new HashMap<String, String>();
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
}
