package com.evrizo.mobile.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.AppNotifier;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.IntentListener;
import com.evrizo.mobile.android.MenuSettingsLoader;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.share.OpenInHelper;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationManager;
import com.belrazo.binder.ui.share.ShareReceiveHelper;
import org.parceler.Parcels;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.PresenceManager;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.ui.fragments.AboutFragment;
import com.evrizo.mobile.android.ui.fragments.AddEditPrivateContactFragment;
import com.evrizo.mobile.android.ui.fragments.AgentListFragment;
import com.evrizo.mobile.android.ui.fragments.AlertFragment;
import com.evrizo.mobile.android.ui.fragments.CallHistoryFragment;
import com.evrizo.mobile.android.ui.fragments.ChatFragment2;
import com.evrizo.mobile.android.ui.fragments.ChatListFragment;
import com.evrizo.mobile.android.ui.fragments.ConferenceDetailsFragment;
import com.evrizo.mobile.android.ui.fragments.ConferenceResultFragment;
import com.evrizo.mobile.android.ui.fragments.ContactDetailsFragment3;
import com.evrizo.mobile.android.ui.fragments.ContactsFragment;
import com.evrizo.mobile.android.ui.fragments.ExternalNumberDetailsFragment;
import com.evrizo.mobile.android.ui.fragments.GroupsFragment;
import com.evrizo.mobile.android.ui.fragments.PresenceFragment;
import com.evrizo.mobile.android.ui.fragments.PresenceScheduleFragment;
import com.evrizo.mobile.android.ui.fragments.ProfileFragment;
import com.evrizo.mobile.android.ui.fragments.SettingsDetailFragment;
import com.evrizo.mobile.android.ui.fragments.SettingsFragment;
import com.evrizo.mobile.android.ui.fragments.WebPageFragment;
import com.evrizo.mobile.android.ui.fragments.DiversionsFragment;
import com.evrizo.mobile.android.ui.voip.CallManager;
import com.evrizo.mobile.android.ui.voip.DialerFragment;
import com.evrizo.mobile.android.ui.voip.VoipDialogFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The main screen: a left menu of the screens listed in the menu_settings asset, and a content
 * frame that shows the selected screen and the details screens that it opens.
 */
public class MainFragmentActivity extends AppCompatActivity implements SlideMenuItem.ItemSelectionCallback,
        CallHistoryFragment.CallHistoryListener, ChatListFragment.ChatListener,
        ConferenceResultFragment.ConferenceSelectListener, GroupsFragment.OnGroupSelectedListener,
        ProfileFragment.DetailClickListener, VoipDialogFragment.CallEndListener,
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, IntentListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ViewGroup leftMenu;
    private ArrayList<MenuSettingsLoader.MenuItem2> menuItems;
    private ConfigUpdateHelper configUpdateHelper;
    private PowerManager.WakeLock wakeLock;
    /** The title shown under each screen of the back stack, given back when that screen leaves. */
    private final ArrayList<String> titlesUnder = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("titlesUnder") != null) {
            titlesUnder.addAll(savedInstanceState.getStringArrayList("titlesUnder"));
        }
        setContentView(R.layout.main_fragment_activity);
        Preferences.getInstance().init(getApplicationContext());
        EvrizoAlertsManager.getInstance().setContext(getApplicationContext());
        EvrizoApplication.getInstance().addListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        leftMenu = findViewById(R.id.left_menu);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.menu_open, R.string.menu_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();
        findViewById(R.id.handle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialerFragment().show(getSupportFragmentManager(), "dialer");
            }
        });
        buildLeftMenu();
        getSupportFragmentManager().addOnBackStackChangedListener(new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // a screen that leaves (a chat, a settings page) gives back the title and the Dialer handle of the one under it
                while (titlesUnder.size() > getSupportFragmentManager().getBackStackEntryCount()) {
                    setActionBarTitle(titlesUnder.remove(titlesUnder.size() - 1));
                    animateHandleButtons(true);
                }
            }
        });

        configUpdateHelper = new ConfigUpdateHelper(this);
        if (!Preferences.getInstance().isServerConfigured()) {
            checkOnboarding();
            return;
        }
        configUpdateHelper.updateMobileConfig();
        updateVoipStatus();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.alert_frame, new AlertFragment()).commit();
            onItemSelected(0);
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("titlesUnder", titlesUnder);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        EvrizoApplication.getInstance().removeListener(this);
        configUpdateHelper.unregisterConfigListener();
        if (isWakeLockHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** The screen in content_frame (a chat: its attach panel, a folder, a to-do's details) takes back first, as MXStackActivity's top fragment does. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof MXActivity.IBackPressedListener && ((MXActivity.IBackPressedListener) fragment).onBack()) {
            return;
        }
        super.onBackPressed();
    }

    private void buildLeftMenu() {
        menuItems = new ArrayList<MenuSettingsLoader.MenuItem2>();
        leftMenu.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (MenuSettingsLoader.MenuItem2 item : MenuSettingsLoader.getInstance().loadItems(this)) {
            if (!item.isVisible() || item.getLabel() == null) {
                continue;
            }
            SlideMenuItem row = (SlideMenuItem) inflater.inflate(R.layout.slide_menu_item, leftMenu, false);
            row.setItemId(menuItems.size());
            row.setItemName(item.getLabel());
            row.setOrder(item.getOrder());
            row.setVisible(true);
            row.setWebViewURL(item.getUrl());
            row.setCallback(this);
            ((TextView) row.findViewById(R.id.menu_item_name)).setText(item.getLabel());
            leftMenu.addView(row);
            menuItems.add(item);
        }
    }

    /** Opens the screen of the left menu's row itemId. */
    @Override
    public void onItemSelected(int itemId) {
        if (itemId < 0 || itemId >= menuItems.size()) {
            return;
        }
        MenuSettingsLoader.MenuItem2 item = menuItems.get(itemId);
        for (int i = 0; i < leftMenu.getChildCount(); i++) {
            ((SlideMenuItem) leftMenu.getChildAt(i)).setChecked(i == itemId);
        }
        drawerLayout.closeDrawers();
        setActionBarTitle(item.getLabel());
        Fragment fragment = createMenuFragment(item);
        if (fragment == null) {
            return;
        }
        // the screens popped below give back the new screen's title
        Collections.fill(titlesUnder, item.getLabel());
        // The pop and the new screen run as one reordered step, so no screen under the details is resumed in between.
        getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.content_frame, fragment, item.getItemId()).commitAllowingStateLoss();
    }

    private Fragment createMenuFragment(MenuSettingsLoader.MenuItem2 item) {
        if (item.isWebView()) {
            Fragment fragment = new WebPageFragment();
            Bundle args = new Bundle();
            args.putString(WebPageFragment.ARG_URL, item.getUrl());
            fragment.setArguments(args);
            return fragment;
        }
        switch (item.getItemId()) {
            case "menu_contacts": return new ContactsFragment();
            case "menu_history":
            case "menu_voicemail":
                Fragment history = new CallHistoryFragment();
                Bundle historyArgs = new Bundle();
                historyArgs.putBoolean("voicemail", item.getItemId().equals("menu_voicemail"));
                history.setArguments(historyArgs);
                return history;
            case "menu_presence": return new PresenceFragment();
            case "menu_groups": return GroupsFragment.getInstance();
            case "menu_meets": return new ConferenceResultFragment();
            case "menu_chats": return new ChatListFragment();
            case "menu_profile": return new ProfileFragment();
            case "menu_settings": return new SettingsFragment();
            case "menu_about": return new AboutFragment();
            case "menu_diversions": return new DiversionsFragment();
            case "menu_dialer":
                Fragment dialer = new DialerFragment();
                Bundle args = new Bundle();
                args.putBoolean("isFromLeftMenu", true);
                dialer.setArguments(args);
                return dialer;
            default: return null;
        }
    }

    private void selectMenu(String menuId) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getItemId().equals(menuId)) {
                onItemSelected(i);
                return;
            }
        }
    }

    private static final int REQUEST_SHARE_IN = 210;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the chat picked for a share opens with the pick, and uploads what was shared
        if (requestCode == REQUEST_SHARE_IN && resultCode == RESULT_OK && data != null) {
            UserBinderVO picked = Parcels.unwrap(data.getParcelableExtra("extra_open_in_binder"));
            BelrazoChatManager.getInstance(getApplication()).openChatById(picked.toUserBinder().getBinderId(), this, data.getExtras());
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("transfer".equals(intent.getAction())) {
            selectMenu("menu_contacts");
        } else if (PresenceManager.updatePresenceIntent.equals(intent.getAction())) {
            PresenceManager.getInstance().updateFromIntent(intent);
        } else if ("com.evrizo.mobile.android.voipcall".equals(intent.getAction()) || "com.evrizo.mobile.android.midcall".equals(intent.getAction())) {
            // A call's intent (engine events, the minimized call overlay) opens the in-call screen.
            refreshActiveCall();
        }
        if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            // shared in from another app: pick the chat that gets it
            ShareReceiveHelper.selectBinder(this, REQUEST_SHARE_IN, intent);
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // a file opened in the app from another app: pick the chat that gets it
            OpenInHelper.selectBinder(this, REQUEST_SHARE_IN, intent);
        }
        if (intent.hasExtra("private_contact_type")) {
            AddEditPrivateContactFragment fragment = new AddEditPrivateContactFragment();
            fragment.setArguments(intent.getExtras());
            fragment.show(getSupportFragmentManager(), "private_contact");
        }
        switch (intent.getIntExtra("ntype", -1)) {
            case AppNotifier.NT_MESSAGE:
                selectMenu("menu_chats");
                // the message's session opens over the list, as its row there opens it
                if (intent.hasExtra("session")) {
                    Cursor session = getContentResolver().query(ContactsProvider.imsessionsUri, null, "localCpt = ?", new String[]{intent.getStringExtra("session")}, null);
                    if (session.moveToFirst()) {
                        openChat(session.getString(session.getColumnIndex("cid")), session.getString(session.getColumnIndex("dispName")));
                    }
                    session.close();
                }
                break;
            case AppNotifier.NT_RECORDING:
                openCollaborationNotification(intent);
                break;
            case AppNotifier.NT_VOICEMAIL:
            case AppNotifier.NT_VOICE_MAIL:
                selectMenu("menu_voicemail");
                break;
            case AppNotifier.NT_MISSED_CALL:
                selectMenu("menu_history");
                break;
            case AppNotifier.NT_CALL_FORWARDING:
                selectMenu("menu_presence");
                break;
            case AppNotifier.NT_VOIP_CALL:
                if (!isWakeLockHeld()) {
                    wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "evrizo:call");
                    wakeLock.acquire(60000);
                }
                refreshActiveCall();
                break;
            default:
                break;
        }
    }

    /** A collaboration push's notification: a meet's joins the meet (as the ring's Accept does), a chat's opens the chat. */
    private void openCollaborationNotification(Intent intent) {
        NotificationManager notifications = ChatClient.getClientDelegate().getNotificationManager();
        if (TextUtils.isEmpty(intent.getStringExtra("session_key"))) {
            notifications.fetchChatFromChatNotification(intent, new ApiCallback<Chat>() {
                @Override
                public void onCompleted(Chat chat) {
                    BelrazoChatManager.getInstance(getApplication()).openChatById(chat.getId(), MainFragmentActivity.this);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        } else {
            notifications.fetchMeetFromMeetNotification(intent, new ApiCallback<Meet>() {
                @Override
                public void onCompleted(Meet meet) {
                    // the ring screen (the last one resumed) ends, as its own Accept ends it
                    Activity ring = ApplicationDelegate.getTopActivity();
                    if (ring instanceof MeetRingActivity) {
                        ring.finish();
                    }
                    MeetActivity.start(MainFragmentActivity.this, meet, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /** Shows the first-run screens: activation while no server is set, then the settings wizard once. */
    public void checkOnboarding() {
        if (!Preferences.getInstance().isServerConfigured()) {
            startActivity(new Intent(this, GettingStartedActivity.class));
            finish();
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("settings_wizard_shown", false)) {
            prefs.edit().putBoolean("settings_wizard_shown", true).apply();
            startActivity(new Intent(this, SettingsWizardActivity.class));
        }
    }

    /** Called with {"code": error}, from the fetch's thread, when the user config cannot be fetched. */
    public void onSettingsBundle(Bundle bundle) {
        final int code = bundle.getInt("code", 0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 401 || code == 403) {
                    Toast.makeText(MainFragmentActivity.this, R.string.config_error_unauthorized, Toast.LENGTH_LONG).show();
                } else if (code != 0) {
                    Toast.makeText(MainFragmentActivity.this, getString(R.string.config_error, code), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void showDetailsFragment(Fragment fragment) {
        showDetailsFragment(fragment, null);
    }

    private void showDetailsFragment(Fragment fragment, String name) {
        titlesUnder.add(String.valueOf(getSupportActionBar().getTitle()));
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.content_frame, fragment)
                .addToBackStack(name).commitAllowingStateLoss();
    }

    public void showChatFragment(Fragment fragment) {
        drawerLayout.closeDrawers();
        // one chat at a time: a chat hears the SDK's events (an import's) while it lives, so one left under this goes first
        getSupportFragmentManager().popBackStackImmediate("chat", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showDetailsFragment(fragment, "chat");
        // an instant-message chat's arguments name it displayname
        setActionBarTitle(fragment.getArguments().getString("chatTitle", fragment.getArguments().getString("displayname")));
    }

    public void showAddEditPrivateContact(String syncId, Uri lookupUri) {
        AddEditPrivateContactFragment fragment = new AddEditPrivateContactFragment();
        Bundle args = new Bundle();
        args.putString("private_contact_type", AddEditPrivateContactFragment.PrivateContactType.NORMAL.name());
        args.putString("lookup", syncId);
        if (lookupUri != null) {
            args.putString("lookupUri", lookupUri.toString());
        }
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "private_contact");
    }

    public void openContactDetails(String contactId, String name, boolean local, ContactDTO contact, VcardDTO vcard, Bitmap photo) {
        Bundle args = new Bundle();
        args.putString("contact.id", contactId);
        args.putString("name", name);
        args.putBoolean("local", local);
        if (contact != null) {
            args.putParcelable("contactDTO", contact);
        }
        if (vcard != null) {
            args.putParcelable("vcardDTO", vcard);
        }
        if (photo != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            args.putByteArray("profilePicture", out.toByteArray());
        }
        ContactDetailsFragment3 fragment = ContactDetailsFragment3.newInstance();
        fragment.setArguments(args);
        showDetailsFragment(fragment);
    }

    public void showPresenceAccessRights(String contactId, ContactsManager.PresenceAccesRight presence,
                                         ContactsManager.PresenceAccesRight activity, ContactsManager.PresenceAccesRight role,
                                         ContactsManager.PresenceAccesRight note) {
        Bundle args = new Bundle();
        args.putString(PresenceScheduleFragment.contactIdKey, contactId);
        args.putParcelable(PresenceScheduleFragment.futurePresenceRightsKey, presence);
        args.putParcelable(PresenceScheduleFragment.activityRightsKey, activity);
        args.putParcelable(PresenceScheduleFragment.roleRightsKey, role);
        args.putParcelable(PresenceScheduleFragment.noteRightsKey, note);
        PresenceScheduleFragment fragment = new PresenceScheduleFragment();
        fragment.setArguments(args);
        showDetailsFragment(fragment);
    }

    /** Shows the handle button while no chat covers the screen. */
    public void animateHandleButtons(boolean show) {
        View handle = findViewById(R.id.handle_button);
        handle.animate().alpha(show ? 1f : 0f).setDuration(200);
        handle.setEnabled(show);
    }

    /** Opens the in-call screen when the engine has a call in progress. */
    public void refreshActiveCall() {
        if (EvrizoApplication.getInstance().getAppServices().getEngine() == null) {
            return;
        }
        Call call = CallManager.getInstance().getActiveCall(this);
        if (call != null && getSupportFragmentManager().findFragmentByTag("voip") == null) {
            VoipDialogFragment.getInstance(null).show(getSupportFragmentManager(), "voip");
        }
    }

    public void updateVoipStatus() {
        boolean available = Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureVoip, false)
                && !Preferences.getInstance().getBoolean(Preferences.SettingKey.VoipDisabled, false);
        ((VoIPStatusHandleButton) findViewById(R.id.handle_button)).setVoipAvailable(available);
    }

    public boolean isWakeLockHeld() {
        return wakeLock != null && wakeLock.isHeld();
    }

    @Override
    public void onItemClick(CallHistoryFragment.CallLogItemInfo item) {
        // contactKey is the log item's id; the contact (if any) is contactId
        if (item.contactId != null && item.contactId.length() > 0) {
            openContactDetails(item.contactId, item.displayName, false, null, null, null);
        } else {
            ExternalNumberDetailsFragment fragment = new ExternalNumberDetailsFragment();
            fragment.setArguments(item.toBundle());
            fragment.show(getSupportFragmentManager(), "details");
        }
    }

    @Override
    public void onVoicemailEvent(Bundle b) {
        Intent intent = new Intent(this, VoiceMailCallbackActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onChatRequested(CallHistoryFragment.CallLogItemInfo item) {
        BelrazoChatManager.getInstance(getApplication()).openIndividualChat(item.contactId, this);
    }

    @Override
    public void openChat(String conversationId, String displayname) {
        Bundle args = new Bundle();
        args.putString("id", conversationId);
        args.putString("displayname", displayname);
        showChatInfo(args);
    }

    @Override
    public void showChatInfo(Bundle chatInfo) {
        ChatFragment2 fragment = new ChatFragment2();
        fragment.setArguments(chatInfo);
        showChatFragment(fragment);
    }

    @Override
    public void onConferenceSelected(Conference conference) {
        Bundle args = new Bundle();
        args.putParcelable("Conference", conference);
        ConferenceDetailsFragment fragment = new ConferenceDetailsFragment();
        fragment.setArguments(args);
        showDetailsFragment(fragment);
    }

    @Override
    public void onGroupSelected(DistributionGroup group) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("agents", new ArrayList<Parcelable>(group.getSortedAgents()));
        args.putInt("group_id", group.getId());
        args.putString("group_domain", group.getDomain());
        args.putString("group_name", group.getName());
        AgentListFragment fragment = new AgentListFragment();
        fragment.setArguments(args);
        showDetailsFragment(fragment);
    }

    @Override
    public void onDetailClicked() {
        selectMenu("menu_presence");
    }

    @Override
    public void onCallEnd(int callEndReason) {
        if (isWakeLockHeld()) {
            wakeLock.release();
        }
    }

    /** A settings row opens its detail page with the row's extras. */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        SettingsDetailFragment fragment = new SettingsDetailFragment();
        fragment.setArguments(pref.getExtras());
        showDetailsFragment(fragment);
        setActionBarTitle(String.valueOf(pref.getTitle()));
        return true;
    }

    /** Connectivity: a lost network shows an alert until it is back. */
    @Override
    public void onIntentActive(Intent intent) {
        EvrizoAlertsManager.getInstance().removeAlert(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name());
    }

    @Override
    public void onIntentInactive(Intent intent) {
        EvrizoAlertsManager.getInstance().addError(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name(),
                getString(R.string.no_network), false);
    }

    /** Answer (100), decline (101) and hang up (102) from the call notification. */
    public static class VoipNotificationsActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Call call = CallManager.getInstance().getCallById(context, intent.getStringExtra("callId"));
            if (call == null) {
                return;
            }
            switch (intent.getIntExtra("voipActionType", -1)) {
                case 100:
                    call.answer();
                    Intent main = new Intent(context, MainFragmentActivity.class);
                    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    main.putExtra("ntype", AppNotifier.NT_VOIP_CALL);
                    context.startActivity(main);
                    break;
                case 101:
                    call.decline();
                    break;
                case 102:
                    call.hangup();
                    break;
                default:
                    break;
            }
        }
    }
}
