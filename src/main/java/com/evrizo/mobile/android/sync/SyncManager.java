package com.evrizo.mobile.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evrizo.mobile.android.Preferences;

/**
 * The contact sync choices (sync on or off, all contacts or favourites only) and the sync request
 * for the signed-in user's account.
 */
public class SyncManager {

    private static final String ACCOUNT_TYPE = "com.evrizo.mobile.android.uno";
    private static final String CONTACTS_AUTHORITY = "com.evrizo.mobile.android.uno.contact";

    private static SyncManager instance;

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("contact_sync", Context.MODE_PRIVATE);
    }

    private Account getAccount(Context context) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(Preferences.getInstance().getUserIdentity())) {
                return account;
            }
        }
        return null;
    }

    /**
     * The signed-in user's account (created on first use, as sign-in leaves the user in the
     * settings), with the server, domain, user and ticket that the sync adapters read from it.
     */
    public Account addAccount(Context context) {
        String identity = Preferences.getInstance().getUserIdentity();
        if (identity == null || identity.isEmpty() || !Preferences.getInstance().hasValue(Preferences.SettingKey.Ticket)) {
            return null;
        }
        AccountManager manager = AccountManager.get(context);
        Account account = getAccount(context);
        if (account == null) {
            account = new Account(identity, ACCOUNT_TYPE);
            manager.addAccountExplicitly(account, null, null);
            ContentResolver.setIsSyncable(account, "com.evrizo.mobile.android.uno.communication_history", 1);
        }
        for (Preferences.SettingKey key : new Preferences.SettingKey[]{Preferences.SettingKey.ServerAddress,
                Preferences.SettingKey.UserDomain, Preferences.SettingKey.UserName, Preferences.SettingKey.Ticket}) {
            manager.setUserData(account, key.name(), Preferences.getInstance().getString(key, ""));
        }
        return account;
    }

    public void setAccountSyncEnabled(Context context, String authority, boolean enabled) {
        prefs(context).edit().putBoolean("sync:" + authority, enabled).apply();
        Account account = getAccount(context);
        if (account != null) {
            ContentResolver.setIsSyncable(account, authority, enabled ? 1 : 0);
            ContentResolver.setSyncAutomatically(account, authority, enabled);
        }
    }

    public boolean isAccountSyncEnabled(Context context, String authority) {
        return prefs(context).getBoolean("sync:" + authority, false);
    }

    public void setSyncAllContacts(Context context, boolean all) {
        prefs(context).edit().putBoolean("sync_all", all).apply();
    }

    public boolean isSyncAllContacts(Context context) {
        return prefs(context).getBoolean("sync_all", false);
    }

    public void setSyncContacts(Context context, boolean enabled) {
        Preferences.getInstance().setBoolean(Preferences.SettingKey.SyncFavorites, enabled); // Settings' Sync favourites
    }

    /** Asks the system to sync the contacts now, when contact sync is on. */
    public void startSync(Context context) {
        Account account = addAccount(context);
        if (account == null || !isAccountSyncEnabled(context, CONTACTS_AUTHORITY)
                || !Preferences.getInstance().getBoolean(Preferences.SettingKey.SyncFavorites, false)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean("sync_all", isSyncAllContacts(context));
        ContentResolver.requestSync(account, CONTACTS_AUTHORITY, extras);
    }
}
