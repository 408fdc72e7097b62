/*
 * Connects the main activity to user-configuration refreshes. The constructor registers a
 * RequestCallback with UserConfigManager, and updateMobileConfig asks for a refresh once a server
 * is configured. On success the callback switches to the main thread and restarts the work that
 * depends on the configuration: onboarding, contacts, chat, sync, call-transfer listening and a
 * screen-on history sync. It also broadcasts the new activity and role lists. Errors and
 * cancellations become broadcasts. The chat filter fetched on the first success is cached and
 * reused by refreshChats, and unregisterConfigListener releases the listener and the screen-on
 * receiver.
 */
package com.evrizo.mobile.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.ChatsManager;
import com.evrizo.mobile.android.CollaborationHelper;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.MenuSettingsLoader;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.RequestCallback;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.CallTransferManager2;
import com.evrizo.mobile.android.comhistory.CommunicationHistorySync;
import com.evrizo.mobile.android.events.EventChannel2;
import com.evrizo.mobile.android.presence.CalendarPresenceManager;
import com.evrizo.mobile.android.sync.SyncManager;
import com.evrizo.mobile.android.ui.fragments.ContactsFragment;

/**
 * Helper class to handle all the updates on config update and other related updates
 */
public class ConfigUpdateHelper
{

    /**
     * Application context, used for every broadcast and receiver registration so none of them is
     * tied to the activity instance.
     */
    private Context context;
    private MainFragmentActivity activity;
    /**
     * Credentials passed to openConversation. The field stays null until the first successful
     * update that has chats enabled.
     */
    private EventChannel2 chatFilter;
    private RequestCallback configListener = null;
    /**
     * Non-null only while registered. unregisterConfigListener clears it, so a later success
     * registers a new receiver.
     */
    private BroadcastReceiver screenOnReceiver = null;

    /**
     * The listener is registered right away, so any configuration result delivered after
     * construction reaches this helper.
     */
    public ConfigUpdateHelper(MainFragmentActivity activity)
    {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        registerConfigListener();
    }

    private void registerConfigListener()
    {
        configListener = new RequestCallback()
        {

            @Override
            public void onSuccess()
            {
                Logger2.debug("ConfigManagerHelper", "onUserConfigUpdated");

                // All follow-up work is posted to the main thread because part of it touches the
                // activity's fragment manager and views.
                EvrizoApplication.runOnMainThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // The alive checks guard only the UI part. Services below still start when
                        // the activity is finishing or destroyed.
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            activity.checkOnboarding();
                            // Contacts shown before the user was known (a provisioning link's sign-in) load now.
                            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                            if (shown instanceof ContactsFragment) {
                                ((ContactsFragment) shown).onRefresh();
                            }
                        }

                        EvrizoApplication.getInstance().getAppServices().startIfAuthorized();

                        if (CollaborationHelper.isCollaborationEnabled()) {
                            BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).startChatService(context);
                        }

                        // Contacts are resynced on every successful update, not only the first.
                        ContactsManager.getInstance().requestSync(true);

                        if (UserConfigManager.getInstance().isImEnabled() && MenuSettingsLoader.getInstance()
                                .isItemVisible("menu_chats", context)) {
                            // Credentials are fetched only once. Later updates reuse the first
                            // value.
                            if (chatFilter == null) {
                                chatFilter = UserConfigManager.getInstance().getCredentials();
                            }
                            Logger2.error("ChatsManager", ChatsManager.getInstance() + " " + chatFilter);
                            ChatsManager.getInstance().openConversation(chatFilter);
                        }

                        // Receivers of USER_CONFIG_UPDATE get the activity list under "acts" and
                        // the role list under "roles", both as parcelable array lists.
                        Intent intent = new Intent("USER_CONFIG_UPDATE");
                        intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
                        intent.putParcelableArrayListExtra("roles", UserConfigManager.getInstance().getRoleList());
                        context.sendBroadcast(intent);

                        SyncManager.getInstance().startSync(context);

                        // Listening starts if a non-empty transfer prefix is stored or the HTTP
                        // transfer feature is on. With neither set, this update skips it.
                        if(Preferences.getInstance().getString(Preferences.SettingKey.TransferPrefix, "").length() != 0
                                || Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false)) {
                            CallTransferManager2.getInstance().startListening();
                        }

                        // The screen-on receiver is registered once on the application context
                        // and released in unregisterConfigListener.
                        if (screenOnReceiver == null) {
                            screenOnReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context c, Intent i) {
                                    // Each time the screen turns on, recent communication history
                                    // is synced using the application context.
                                    CommunicationHistorySync.syncRecent(context);
                                }
                            };
                            context.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                        }

                        CalendarPresenceManager.getInstance().fetchTimeZones();
                    }
                });
            }

            @Override
            public void onError(int errCode, Throwable e)
            {
                // The error code is handed to the activity under the "code" key after the
                // broadcast has been sent.
                Bundle res = new Bundle();
                res.putInt("code", errCode);

                if(errCode >=400 && errCode <500) {
                    // The broadcast names the failing source by UserConfigManager's class name and
                    // carries the numeric code.
                    Intent i = new Intent("HTTP_ERROR");
                    i.putExtra("HTTP_ERROR", UserConfigManager.class.getName());
                    i.putExtra("HTTP_ERROR_CODE", errCode);
                    context.sendBroadcast(i);
                } else {
                    Intent i = new Intent("HTTP_ERROR");
                    i.putExtra("HTTP_ERROR", UserConfigManager.class.getName());
                    i.putExtra("HTTP_ERROR_CODE", errCode);
                    context.sendBroadcast(i);
                }

                activity.onSettingsBundle(res);
            }

            @Override
            public void onCancel()
            {
                // A cancelled request is reported as USER_CONFIG_UPDATE_STARTED.
                Intent intent = new Intent("USER_CONFIG_UPDATE_STARTED");
                context.sendBroadcast(intent);
            }
        };

        UserConfigManager.getInstance().addListener(configListener);
    }

    /**
     * Reopens the conversation with the cached filter only when the network is connected and the
     * chats menu item is visible. Connectivity is checked on the passed context, visibility on the
     * helper's application context.
     */
    public void refreshChats(Context context) {

        if (CommonUtils.isNetworkConnected(context.getApplicationContext()) &&
                MenuSettingsLoader.getInstance().isItemVisible("menu_chats", 
                        this.context)) {
            ChatsManager.getInstance().openConversation(chatFilter);
        }
    }

    /**
     * The receiver reference is nulled after unregistering, so a repeated call does not unregister
     * it twice. The listener reference is kept.
     */
    public void unregisterConfigListener()
    {
        if (configListener != null)
            UserConfigManager.getInstance().removeListener(configListener);
        if (screenOnReceiver != null) {
            context.unregisterReceiver(screenOnReceiver);
            screenOnReceiver = null;
        }
    }

    /**
     * Does nothing until a server is configured. Otherwise the result arrives later through the
     * listener registered in the constructor.
     */
    public void updateMobileConfig() {
        if(Preferences.getInstance().isServerConfigured()) {
            Logger2.debug("ConfigManagerHelper", "updateMobileConfig triggered");
            UserConfigManager.getInstance().requestUpdate();
        }
    }
}
