/*
 * Wires the app to the Binder SDK and serves the rest of the UI as a global source of context,
 * strings, preferences and folders. The host calls setApplication() and the setters for the
 * factories and the iCal parser first. It then calls initialize() to build the app data folder,
 * branding, meet, crash-logger, foreground and proxy-watching pieces, and initInternalSDK() to
 * configure and start the SDK. The SDK then calls back into this single instance about user, org,
 * connection and storage events. Those callbacks update shared state: the last user id, the
 * force-upgrade flag, the proxy retry counters and a one-shot connected callback. Static helpers
 * reach the same instance and throw a RuntimeException when it or its Application is missing.
 * cleanup() tears down either the per-user state or the whole SDK.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.activity.ActivityTracker;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.MobileContactsDataMgr;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.IRemoteNotificationService;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.provider.PushNotificationProvider;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.meetsdk.util.ProxyChangeListener;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXNativeCrashLogger;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * One instance, reached through getInstance(), receives every SDK listener callback and the
 * proxy-change callback. The SDK listeners are attached in initInternalSDK() and the proxy
 * listener in initialize(), so no callback arrives before those calls.
 */
public class ApplicationDelegate implements MxBinderSdk.OnConnectionStateListener, MxBinderSdk.OnStorageUsageListener, MxBinderSdk.OnUserOrgStateListener, MxBinderSdk.OnUserStateListener, ProxyChangeListener.Delegate {
    static final String TAG = ApplicationDelegate.class.getSimpleName();
    /**
     * Name of the preferences file that holds both the user id and the portal URL; cleanup(false)
     * clears this whole file, so both values go together.
     */
    public static final String PREF_LAST_USER = "last_user";
    /**
     * Separate preferences file for org branding values. cleanup() does not clear it, so branding
     * written here survives a logout.
     */
    public static final String PREF_ORG_BRANDING = "org_branding";
    public static final String PREF_KEY_USER_ID = "userId";
    public static final String PREF_KEY_PORTAL_URL = "portal_url";

    /**
     * Sent through LocalBroadcastManager each time the user state becomes NONE or ONLINE, so
     * receivers in this process can read isForceUpgrading() at that point.
     */
    public static final String ACTION_CHECK_UPDATE = "com.belrazo.action.ACTION_CHECK_UPDATE";
    public interface ProxyNotificationObserver {
        void onProxyAuthorization();
    }
    public interface OnAppKilledListener {
        void onAppKilled();
    }
    /**
     * Called from the foreground callback in initialize() when the process id saved on going to
     * background differs from the current one.
     */
    private OnAppKilledListener onAppKilledListener;
    public OnAppKilledListener getOnAppKilledListener() {
        return onAppKilledListener;
    }
    public void setOnAppKilledListener(final OnAppKilledListener listener) {
        onAppKilledListener = listener;
    }

    /**
     * Created lazily by getInstance(); the static helpers below read instance.application and
     * throw when either is null.
     */
    private static ApplicationDelegate instance;
    private Application application;
    /**
     * Set only at the end of a complete initialize() and cleared by cleanup(true); it makes repeat
     * initialize() calls return early.
     */
    private boolean initialized;
    /**
     * Absolute path of the binder.data folder. getAppDataFolder() throws while this is null, and
     * the SDK cache path and crash logger both depend on it.
     */
    private String appDataFolder;
    private MxBinderSdk.OnUserOrgStateListener userOrgStateListener;
    private ProxyChangeListener proxyChangeListener;

    private BizServerFactory bizServerFactory;
    private PartnerServiceFactory partnerServiceFactory;
    private LocationServiceFactory locationServiceFactory;
    private AppVersionFactory versionFactory;
    private UserBinder openedBinder;
    private List<Uri> openInUris;
    private File cacheDir;
    private IcalFactory icalFactory;
    private IcalParser icalParser;
    /**
     * Static, so it outlives cleanup(true). It is filled from the SDK on each non-NONE user state,
     * or from preferences by readUserIdFromLocal(), and nulled by cleanup(false).
     */
    private static String lastUserId;
    private boolean forceUpgrading;
    /**
     * Guards initInternalSDK() against running twice and stops reconnectWithCurrentProxy() from
     * touching an SDK that was never set up; cleanup(true) resets it.
     */
    private boolean isdkInitialized = false;

    // the activity currently on top
    private static Activity topActivity;
    private Navigator.OnViewMeetListener viewMeetListener;

    private String notificationChannelId;
    /**
     * Stops a second proxy password dialog while one is open; the dialog's confirm and cancel
     * handlers clear it.
     */
    private boolean authorizationDialogShowing = false;
    /**
     * Together with proxyErrorCount, this limits the proxy warning alert to one per run of
     * failures; a CONNECTED state, a non-proxy disconnect or a proxy settings change re-arms it.
     */
    private boolean proxyRetryAllowed = true;
    private int proxyErrorCount = 0;


    public static String getLastUserId() {
        return lastUserId;
    }

    private static boolean userGroupStatesChanged;
    private static boolean fromSignUp;
    private static String invitedOrgId;
    private static String invitedOrgName;

    /**
     * One-shot action run on the next CONNECTED state and then dropped; only
     * reconnectWithCurrentProxy() sets it.
     */
    private ConnectedCallback connectedCallback = null;
    interface ConnectedCallback {
        void onConnected();
    }

    public void setOnUserOrgStateListener(final MxBinderSdk.OnUserOrgStateListener listener) {
        userOrgStateListener = listener;

    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers get the same
     * instance.
     */
    public static ApplicationDelegate getInstance() {
        if (instance == null) {
            synchronized (ApplicationDelegate.class) {
                if (instance == null)
                    instance = new ApplicationDelegate();
            }
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Requires setApplication() beforehand and otherwise throws IllegalStateException.
     */
    public void initialize() {
        if (this.application == null) {
            throw new IllegalStateException("You must call setApplication() first!");
        }

        initialize(this.application);
    }

    /**
     * Runs once. The order matters: the data folder must exist before the crash logger reads it,
     * and OrgBranding must be initialized before getString() is used for the proxy setup below.
     */
    public void initialize(Application application) {
        if (initialized) {
            Log.w(TAG, "application delegate is already initialized!");
            return;
        }

        Log.i(TAG, "initialize() begin");
        this.application = application;
        // Lets ActivityTracker follow the current activity, which getActivityContext() prefers for
        // strings and language.
        application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/ProximaNova-Reg.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Returns before initialized is set, so a later call runs the whole method again,
        // including the tracker registration and font setup above.
        if (bizServerFactory == null) {
            Log.e(TAG, "initialize: no BizServerFactory implementation!");
            return;
        }

        // Keeps a folder already chosen by an earlier createAppDataFolder() call.
        if (appDataFolder == null)
            createAppDataFolder(application);

        cacheDir = this.application.getCacheDir();

        // Must come before any getString() call, because getString() passes each text through
        // OrgBranding.
        OrgBranding.getInstance().initialize();

        //init conference
        try {
            // A failure to create the meet manager is only printed, so the remaining setup still
            // runs.
            LiveMeetManager.createInst(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getAppDataFolder() would throw here if the folder had not been created just above.
        MXNativeCrashLogger.initializeLogger(getContext(), getAppDataFolder());

        Foreground.init(application).addListener(new Foreground.Listener() {

            public void onBecameForeground() {
                Log.i(TAG, "onBecameForeground");
                SdkFactory.getBinderSdk().statisticUserEnterForground();
                int pid = Process.myPid();

                // Same preference file as onBecameBackground(). Example: the app goes to
                // background in process 1200 and the system kills it. A new process 1350 later
                // comes to the foreground, the flag is true and 1200 != 1350, so onAppKilled()
                // fires. A return in the same process finds equal ids and does nothing.
                SharedPreferences prefs = getContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE);
                if(prefs.getBoolean("key_trim_memory", false)){
                    int oldPid = prefs.getInt("key_trim_memory_pud", 0);
                    Log.d(TAG, "onBecameForeground oldPid:{} newPid:{}", oldPid, pid);
                    if(oldPid != pid && ApplicationDelegate.getInstance().getOnAppKilledListener() != null) {
                        ApplicationDelegate.getInstance().getOnAppKilledListener().onAppKilled();
                    }
                }
                // Clears the saved id and flag on every return to the foreground, so a single kill
                // is reported only once.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("key_trim_memory_pud", 0);
                edit.putBoolean("key_trim_memory", false);
                edit.commit();
            }

            public void onBecameBackground() {
                Log.i(TAG, "onBecameBackground");
                // The app-background state is not sent to the SDK while a meet is running, so the
                // session keeps its foreground status.
                if (!LiveMeetManager.isMeetInProgress()) { // not report when meet in progress
                    SdkFactory.getBinderSdk().setAppBackground();
                } else {
                    Log.w(TAG, "onBecameBackground: meet in progress!");
                }
                // Saves the SDK cache on each trip to the background, before the process may be
                // killed.
                SdkFactory.getBinderSdk().saveCacheToDisk();
                int pid = Process.myPid();

                // remember the pid so a restart in a new process can be detected when coming back
                SharedPreferences prefs = getContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("key_trim_memory_pud", pid);
                edit.putBoolean("key_trim_memory", true);
                edit.commit();
            }
        });


        // Points the proxy helper at the board domain and loads the current system proxy.
        // initInternalSDK() then reads that proxy, and the started listener calls
        // proxySettingsChanged() on later changes.
        MXProxyInfoUtil.getInstance().initWithTargetUrl(SDKConstant.BOARD_DOMAIN_URL, getString(R.string.Encoder));
        MXProxyInfoUtil.getInstance().resetProxyInfo();
        proxyChangeListener = ProxyChangeListener.create(this.application, this);
        proxyChangeListener.start();

        initialized = true;
        Log.i(TAG, "initialize() end");
    }

    /**
     * Uses the SDK's default certificate configuration.
     */
    public void initInternalSDK() { initInternalSDK(null); }

    /**
     * Initializes the internal Binder SDK, optionally with a customized certConfig.
     *
     * @param certConfig
     */
    public void initInternalSDK(BinderSdkCertConfig certConfig) {
        Log.i(TAG, "initInternalSDK: begin");
        Log.i(TAG, "initInternalSDK: mBizServerFactory={}, mISDKInitialized={}, mAppFolder={}", bizServerFactory, isdkInitialized, appDataFolder);

        // Needs setBizServerFactory() and should follow initialize(), because appDataFolder
        // becomes the SDK cache path. Once this succeeds, later calls only log until cleanup(true)
        // resets isdkInitialized.
        if (bizServerFactory != null && !isdkInitialized) {
            // Listeners are attached before init(), so this object is already registered when the
            // SDK starts.
            SdkFactory.getBinderSdk().setOnUserOrgStateListener(this);
            SdkFactory.getBinderSdk().setOnStorageUsageListener(this);
            SdkFactory.getBinderSdk().addConnectionStateListener(this);
            SdkFactory.getBinderSdk().addUserStateListener(this);
            // Passes whatever setIcalParserImpl() stored, which is null if it was never called.
            SdkFactory.getBinderSdk().setIcalParserImpl(icalParser);

            final BinderSdkConfig binderSdkConfig = new BinderSdkConfig();
            // Builds "userAgent/fixed version/versionCode/model/release". For example, with user
            // agent "agent" and version code 42, the result is "agent/<fixed
            // version>/42/<model>/<OS release>".
            StringBuffer appInfo = new StringBuffer();
            if (bizServerFactory != null) {
                appInfo.append(bizServerFactory.getProvider().getUserAgent());
            }
            appInfo.append("/").append("5.2.18").append("/");
            if (bizServerFactory != null) {
                appInfo.append(bizServerFactory.getProvider().getVersionCode());
            }
            appInfo.append("/").append(Build.MODEL).append("/").append(Build.VERSION.RELEASE);
            // App Name
            binderSdkConfig.appName = appInfo.toString();
            // cache path for the SDK
            binderSdkConfig.cachePath = appDataFolder;
            // domain wss
            BizServerProvider provider = bizServerFactory.getProvider();
            binderSdkConfig.domainUrl = provider.getDomainUrl();
            binderSdkConfig.domainWss = provider.getWssUrl();
            binderSdkConfig.isCrossDCEnable = provider.isCrossDCEnabled();
            binderSdkConfig.domainResourceURL_CN = provider.getResourceServerCN();
            binderSdkConfig.domainResourceURL_US = provider.getResourceServerUS();
            binderSdkConfig.domainEmail = provider.getDomainEmail();
            binderSdkConfig.isLongConnectionPushNotificationOff = true;
            binderSdkConfig.nativeLibraryDir = application.getApplicationInfo().nativeLibraryDir;

            if (certConfig != null) {
                binderSdkConfig.certConfig = certConfig;
            }

            // Proxy fields are copied only when MXProxyInfoUtil holds a proxy and the !StringUtils.isEmpty(...)
            // test on its host passes. Otherwise hasProxy keeps its default.
            if (MXProxyInfoUtil.getInstance().getProxy() != null &&
                    !StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
                // Copies every proxy field, including credentials the user entered in the
                // authorization dialog, into the SDK configuration.
                NetworkProxy proxy = MXProxyInfoUtil.getInstance().getProxy();
                binderSdkConfig.hasProxy = true;
                binderSdkConfig.proxyConfig = new BinderSdkProxyConfig();
                binderSdkConfig.proxyConfig.authentication = proxy.authorization;
                binderSdkConfig.proxyConfig.httpEnabled = proxy.httpEnabled;
                binderSdkConfig.proxyConfig.httpsEnabled = proxy.httpsEnabled;
                binderSdkConfig.proxyConfig.socket5Enabled = proxy.socket5Enabled;
                binderSdkConfig.proxyConfig.name = proxy.name;
                binderSdkConfig.proxyConfig.pass = proxy.pass;
                binderSdkConfig.proxyConfig.proxy = proxy.proxy;
                binderSdkConfig.proxyConfig.port = proxy.port;
            }
            SdkFactory.getBinderSdk().init(binderSdkConfig);

            SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.DEBUG);

            //upload crash report and logs from native
            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                new CrashLogUploadTask(this).execute();
            }

            // Branding gets its SDK-backed setup only after init() has run.
            OrgBranding.getInstance().initializeWithISDK();
            isdkInitialized = true;
        }

        Log.i(TAG, "initInternalSDK: end");
    }

    public boolean isISDKInitialized() {
        return isdkInitialized;
    }

    /**
     * <pre>
     * MxBinderSdk.OnUserStateListener
     * Listening USER State status changes
     * </pre>
     *
     */
    @Override
    public void onUserStateChanged(MxBinderSdk.UserState nUserState, int nErrorCode) {
        Log.i(TAG, "onUserStateChanged(), userState={}", nUserState);
        // A null state skips both blocks below, because null equals neither NONE nor ONLINE.
        if (null != nUserState) {
            if (nUserState != MxBinderSdk.UserState.NONE) {
                Log.e("onUserStateChanged", "User State changes:" + nUserState);
                if (nUserState == MxBinderSdk.UserState.ONLINE) {
                    // User capabilities are fetched only when the user comes online.
                    UserCapInteractorImpl.getInstance().fetchUserCap(null);
                }

                lastUserId = SdkFactory.getBinderSdk().getUserId();

                // Runs on every non-NONE state change, not only on ONLINE.
                PBXCallManager.getInstance().initialize();
                if (nUserState == MxBinderSdk.UserState.ONLINE) {
                    //we can check if there are any 'zombie' meeting
                    MxSessionManager.getInstance().checkGhostMeets();

                    // Push registration happens only when both the partner factory and its push
                    // provider exist.
                    PartnerServiceFactory sdk = getPartnerServiceFactory();
                    if(sdk != null){
                        PushNotificationProvider itemProvider = sdk.getPushNotificationProvider();
                        if(itemProvider != null) {
                            itemProvider.registered();
                        }
                    }
                }

                // Stores the id for the next start, which reads it through readUserIdFromLocal().
                // An empty id leaves the stored one unchanged.
                writeUserIdToLocal(application, lastUserId);
            } else {
                // NONE means no user, so per-user state is torn down while the SDK itself stays
                // up.
                cleanup(false);
            }
        }

        if (nUserState == MxBinderSdk.UserState.NONE || nUserState == MxBinderSdk.UserState.ONLINE) {
            Log.i(TAG, "onUserStateChanged: detailCode={}", nErrorCode);
            // Recomputed on each NONE or ONLINE state. Detail code 10 sets it, and any other code
            // clears it. For example, ONLINE with code 0 after an earlier 10 turns force-upgrade
            // off again.
            forceUpgrading = (nErrorCode == 10);
            Intent intent = new Intent(ACTION_CHECK_UPDATE);
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            Log.i(TAG, "onUserStateChanged: mIsForceUpgrading={}", forceUpgrading);
        }
    }

    public boolean isForceUpgrading() {
        return forceUpgrading;
    }

    /**
     * Clears the launcher badge count and posts ActionEvent 170 on the bus; cleanup(false) calls
     * this during teardown.
     */
    public void logout() {
        ShortcutBadger.removeCount(getContext());
        ActionEvent event = new ActionEvent(170);
        BusProvider.getInstance().post(event);
    }

    /**
     * Nothing is written when context is null or when StringUtils.isEmpty(userId) holds, so the last stored id is
     * kept.
     */
    public static void writeUserIdToLocal(Context context, String userId) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (!StringUtils.isEmpty(userId)) {
            edit.putString(PREF_KEY_USER_ID, userId);
            edit.commit();
        }
    }

    /**
     * Overwrites the static lastUserId, with null when nothing is stored.
     */
    public static void readUserIdFromLocal(Context context) {
        if (context == null) {
            Log.w(TAG, "readUserIdFromLocal(), no context!");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        if (preferences != null) {
            lastUserId = preferences.getString(PREF_KEY_USER_ID, null);
            Log.i(TAG, "readUserIdFromLocal(), lastUserId={}", lastUserId);
        }
    }

    /**
     * Shares the PREF_LAST_USER file with the user id, so cleanup(false) erases the portal URL
     * too. An empty URL writes nothing.
     */
    public static void writePortalURLToLocal(Context context, String portalURL) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (!StringUtils.isEmpty(portalURL)) {
            edit.putString(PREF_KEY_PORTAL_URL, portalURL);
            edit.commit();
        }
    }

    /**
     * Returns null when there is no context or no stored URL.
     */
    public static String readPortalURLFromLocal(Context context) {
        if (context == null) {
            Log.w(TAG, "readPortalURLFromLocal(), no context!");
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getString(PREF_KEY_PORTAL_URL, null);
        }
        return null;
    }

    /**
     * <pre>
     * MxBinderSdk.OnUserOrgStateListener
     * Listening User Group status changes
     * </pre>
     *
     * @param orgId
     * @param orgName
     */
    @Override
    public void onUserOrgStateChanged(String orgId, String orgName) {
        // Both values are required, so the registered listener never sees an empty org id or name.
        if (StringUtils.isEmpty(orgId) || StringUtils.isEmpty(orgName)) {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }
        if (userOrgStateListener != null) {
            userOrgStateListener.onUserOrgStateChanged(orgId, orgName);
        }
    }

    @Override
    public void onConnectionStateChanged(MxBinderSdk.ConnectionState state, MxBinderSdk.ConnectionErrorReason errorReason, MxBinderSdk.ConnectionErrorType errorType) {
        // A successful connection runs and drops the pending reconnect callback, then re-arms the
        // proxy warning.
        if (state == MxBinderSdk.ConnectionState.CONNECTED) {
            if (connectedCallback != null) {
                connectedCallback.onConnected();
                connectedCallback = null;
            }
            proxyRetryAllowed = true;
            proxyErrorCount = 0;
        } else if (state == MxBinderSdk.ConnectionState.DISCONNECTED) {

            Log.e(TAG, "connection disconnected and errorType:errorReason=" + errorType + ":" + errorReason);
            if (errorType == MxBinderSdk.ConnectionErrorType.ERROR_TYPE_PROXY) {
                // A proxy password error opens the credential dialog at once; other proxy errors
                // go through the counter below.
                if (errorReason == MxBinderSdk.ConnectionErrorReason.PROXY_PASSWD) {
                    showAuthorizationDialog();
                } else {
                    // Example: the count starts at 0 and disconnects one to five raise it to 5.
                    // The sixth finds 5 with retry allowed, shows the warning if the app is in the
                    // foreground, then sets the count to 0, blocks retry and increments to 1. No
                    // further warning appears until something re-arms it.
                    if (proxyRetryAllowed && proxyErrorCount == 5) {
                        if (application != null && Foreground.get(application).isForeground()) {
                            MXProxyAuthorizationDialog.showAlert(getContext(), getString(R.string.proxy_connection_warning),
                                    R.string.OK, new MXProxyAuthorizationDialog.OnAlertDialogListener() {
                                        @Override
                                        public void onCancelled() {
                                        }
                                    });
                        }
                        proxyErrorCount = 0;
                        proxyRetryAllowed = false;
                    }
                    proxyErrorCount++;
                }
            } else {
                // A disconnect that is not a proxy error resets the counter and re-arms the
                // warning.
                proxyErrorCount = 0;
                proxyRetryAllowed = true;
            }
        }
    }

    /**
     * Reports foreground when there is no Application yet.
     */
    public boolean isForeground() {
        if (application != null) {
            return Foreground.get(application).isForeground();
        } else {
            return true;
        }
    }

    /**
     * Restarts the SDK connection with the proxy currently held by MXProxyInfoUtil, or with no
     * proxy when it has no host. On the next CONNECTED state, ActionEvent 167 is posted.
     */
    private void reconnectWithCurrentProxy() {
        if (!isdkInitialized) {
            return;
        }
        if (MXProxyInfoUtil.getInstance().getProxy() != null &&
                !StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            NetworkProxy proxy = MXProxyInfoUtil.getInstance().getProxy();
            BinderSdkProxyConfig proxyConfig = new BinderSdkProxyConfig();
            proxyConfig.proxy = proxy.proxy;
            proxyConfig.port = proxy.port;
            proxyConfig.name = proxy.name;
            proxyConfig.pass = proxy.pass;
            proxyConfig.httpEnabled = proxy.httpEnabled;
            proxyConfig.httpsEnabled = proxy.httpsEnabled;
            proxyConfig.socket5Enabled = proxy.socket5Enabled;
            proxyConfig.authentication = proxy.authorization;
            SdkFactory.getBinderSdk().reconnectWithProxy(proxyConfig);
        } else {
            SdkFactory.getBinderSdk().reconnectWithProxy(null);
        }

        connectedCallback = new ConnectedCallback() {
            @Override
            public void onConnected() {
                ActionEvent actionEvent = new ActionEvent(167);
                BusProvider.getInstance().post(actionEvent);
            }
        };
    }

    /**
     * Asks for proxy credentials when the SDK reports a proxy password error. Confirming stores
     * the name and password in MXProxyInfoUtil and reconnects.
     */
    public void showAuthorizationDialog() {
        if (authorizationDialogShowing) {
            Log.i(TAG, "showAuthorizationDialog, The pass dialog is already showing up!");
            return;
        }
        if (MXProxyInfoUtil.getInstance().getProxy() != null &&
                !StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            View mView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_userpass, null);
            final EditText userNameEdit = (EditText) mView.findViewById(R.id.edt_user_name);
            final EditText passwordEdit = (EditText) mView.findViewById(R.id.edt_password);
            TextView tip = (TextView) mView.findViewById(R.id.tv_comment);
            // Shows the proxy as host:port, so the user knows which proxy wants the credentials.
            tip.setText(MXProxyInfoUtil.getInstance().getProxy().proxy + ":" +
                    MXProxyInfoUtil.getInstance().getProxy().port);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            final ApplicationDelegate delegate = this;
            MXProxyAuthorizationDialog.showCustomizedDialog(getContext(), getString(R.string.proxy_authorization), mView,
                    R.string.Done, new MXProxyAuthorizationDialog.OnCustomizedDialogListener() {
                        @Override
                        public void onConfirmed() {
                            UIDevice.hideSoftKeyboard(getContext(), passwordEdit);
                            String password = passwordEdit.getText().toString();
                            String name = userNameEdit.getText().toString();
                            // Checks the proxy again at confirm time, because proxy settings can
                            // change while the dialog is open.
                            if (MXProxyInfoUtil.getInstance().getProxy() != null &&
                                    !StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
                                MXProxyInfoUtil.getInstance().setUserNamePass(name, password);
                                delegate.reconnectWithCurrentProxy();
                            }
                            delegate.authorizationDialogShowing = false;
                        }

                        @Override
                        public void onCancelled() {
                            UIDevice.hideSoftKeyboard(getContext(), passwordEdit);
                            delegate.authorizationDialogShowing = false;

                        }
                    });
            // Set after the dialog is shown, so calls made before the user answers return early.
            authorizationDialogShowing = true;
        } else {
            Log.e(TAG, "Proxy needs authorization but proxy info is null!");
        }
    }

    @Override
    public void proxySettingsChanged() {
        NetworkProxy oldProxy = MXProxyInfoUtil.getInstance().getProxy();
        MXProxyInfoUtil.getInstance().resetProxyInfo();
        NetworkProxy proxy = MXProxyInfoUtil.getInstance().getProxy();
        if (oldProxy == null) {
            if (proxy == null) {
                return;
            }
        } else {
            if (proxy != null &&
                    StringUtils.equals(oldProxy.proxy + oldProxy.port, proxy.proxy + proxy.port)) {
                return;
            }
        }
        reconnectWithCurrentProxy();
        // A new proxy gets a fresh failure count and warning.
        proxyRetryAllowed = true;
        proxyErrorCount = 0;
    }


    @Override
    public void onResourceUploadExceedMonthlyLimitation(Bundle bundle) {

    }

    /**
     * Only codes 160 and 170 are handled. Each one calls its customizer callback and posts its own
     * ActionEvent. Any other code is ignored, and so is every code when no callback is registered.
     */
    @Override
    public void onResourceUploadExceedSizeLimitation(int code, String fileName) {
        if (MXUICustomizer.getUserActionExceededCallback() == null) {
            return;
        }
        if (code == 160){
            // The limit passed to the callback comes from UserCapUtil, not from the SDK event.
            MXUICustomizer.getUserActionExceededCallback().onSizeOfFileExceeded(fileName, UserCapUtil.getClientFileSizeMax());
            ActionEvent actionEvent = new ActionEvent(190);
            BusProvider.getInstance().post(actionEvent);
        } else if (code == 170){
            MXUICustomizer.getUserActionExceededCallback().onStorageExceeded();
            ActionEvent actionEvent = new ActionEvent(191);
            BusProvider.getInstance().post(actionEvent);
        }
    }

    public BizServerFactory getBizServerFactory() {
        return bizServerFactory;
    }

    public void setBizServerFactory(BizServerFactory bizServerFactory) {
        this.bizServerFactory = bizServerFactory;
    }

    public PartnerServiceFactory getPartnerServiceFactory() {
        return partnerServiceFactory;
    }

    public void setPartnerServiceFactory(PartnerServiceFactory partnerServiceFactory) {
        this.partnerServiceFactory = partnerServiceFactory;
    }

    public LocationServiceFactory getLocationServiceFactory() {
        return locationServiceFactory;
    }

    public void setLocationServiceFactory(LocationServiceFactory locationServiceFactory) {
        this.locationServiceFactory = locationServiceFactory;
    }

    public IcalFactory getIcalFactory() {
        return icalFactory;
    }

    public void setIcalFactory(IcalFactory icalFactory) {
        this.icalFactory = icalFactory;
    }

    public void setIcalParserImpl(IcalParser icalParser) {
        this.icalParser = icalParser;
    }

    public AppVersionFactory getVersionFactory() {
        return versionFactory;
    }

    public void setVersionFactory(AppVersionFactory versionFactory) {
        this.versionFactory = versionFactory;
    }

    /**
     * Reads the singleton's Application rather than this object's field.
     */
    public Application getApplication() {
        return instance.application;
    }

    /**
     * Requires a BizServerFactory. Returns null when the domain URL cannot form a valid URL.
     */
    public URL getSSOLoginUrl() {
        URL url = null;
        try {
            url = new URL(bizServerFactory.getProvider().getDomainUrl() + "/ssologin?type=android&target=belrazo-sso-login://");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return url;
    }

    public URL getResetPasswordUrl() {
        URL url = null;
        try {
            url = new URL(bizServerFactory.getProvider().getDomainUrl() + "/resetpassword?view_model=simple");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return url;
    }

    /**
     * The URL text comes through getString(), so org branding is applied before parsing; null is
     * returned if parsing fails.
     */
    public URL getTermsOfServiceUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.terms_of_service_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return url;
    }

    public URL getPolicyUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return url;
    }

    public URL getTermsOfServiceAndPrivacyPolicyUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.terms_of_service_and_privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return url;
    }

    /**
     * Returns null when no BizServerFactory is set. The two home-URL methods below have no such
     * check.
     */
    public String getDomainUrl() {
        String url = null;
        if (bizServerFactory != null) {
            url = bizServerFactory.getProvider().getDomainUrl();
        }
        return url;
    }

    public String getEmbeddedAppHomeUrl() {
        return getBizServerFactory().getProvider().getDomainUrl() + "/latest/webapp/#/appPortal";
    }

    public String getSubscriptionAppHomeUrl(String boardId) {
        return getBizServerFactory().getProvider().getDomainUrl() + "/latest/webapp/#/subscription/" + boardId;
    }

    public static String getApplicationName() {
        if (instance != null && instance.application != null)
            return instance.application.getApplicationInfo().
                    loadLabel(instance.application.getPackageManager()).toString();
        else
            throw new RuntimeException("Please call initialize() first!");
    }

    /**
     * Uses the current activity's locale when there is one, so it follows that activity's
     * configuration rather than the Application's.
     */
    public static String getLanguage() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        Context context = getActivityContext();
        String language = context.getResources().getConfiguration().locale.getLanguage();

        return language;
    }

    public static String getPackageName() {
        if (instance != null && instance.application != null)
            return instance.application.getPackageName();
        else
            throw new RuntimeException("Please call initialize() first!");
    }

    /**
     * Prefers the activity tracked by ActivityTracker, then the activity set through
     * setTopActivity(), and finally the Application.
     */
    private static Context getActivityContext() {
        Context context = ActivityTracker.getInstance().getCurrentActivity();
        if (context == null)
            context = getTopActivity();
        return context != null ? context : instance.application;
    }

    /**
     * Same lookup as getString() but without branding substitution.
     */
    public static String getOrigString(int resId) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        Context context = getActivityContext();

        return context.getString(resId);
    }

    public static String getString(int resId) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        Context context = getActivityContext();
        // Each resolved string passes through OrgBranding, so org-specific wording replaces the
        // packaged text.
        return OrgBranding.getInstance().getBrandingString(context.getString(resId));
    }

    public static String getString(int resId, Object... formatArgs) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        Context context = getActivityContext();
        return OrgBranding.getInstance().getBrandingString(context.getString(resId, formatArgs));
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        Context context = getActivityContext();
        // Plural strings are returned without branding substitution.
        return context.getResources().getQuantityString(resId, quantity, formatArgs);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int resId) {
        // Drawables, colors, dimensions and integers come from the Application's resources, not
        // the current activity's.
        if (instance != null && instance.application != null)
            return instance.application.getResources().getDrawable(resId);
        else
            throw new RuntimeException("Please call initialize() first!");
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int resId) {
        if (instance != null && instance.application != null)
            return instance.application.getResources().getColor(resId);
        else
            throw new RuntimeException("Please call initialize() first!");
    }

    public static int getDimen(int resId) {
        if (instance != null && instance.application != null)
            return instance.application.getResources().getDimensionPixelSize(resId);
        else
            throw new RuntimeException("Please call initialize() first!");
    }

    public static int getInteger(int resId) {
        if (instance != null && instance.application != null)
            return instance.application.getResources().getInteger(resId);
        else
            throw new RuntimeException("Please call initialize() first!");
    }

    public static SharedPreferences getPrefs(String name, int mode) {
        if (instance != null && instance.application != null)
            return instance.application.getSharedPreferences(name, mode);
        else
            throw new RuntimeException("Please call initialize() first!");
    }

    public static LayoutInflater getLayoutInflater() {
        if (instance != null && instance.application != null)
            return (LayoutInflater) instance.application.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        else
            throw new RuntimeException("Please call initialize() first!");
    }

    /**
     * Uses external app storage only when the enable_write_external_storage flag is on and that
     * storage is present; otherwise it uses internal files. The folder is created if missing.
     */
    public void createAppDataFolder(Context context) {
        File appFolder = null;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_write_external_storage)) {
            if (context.getExternalFilesDir(null) == null) {
                appFolder = new File(context.getFilesDir(), "binder.data");
            } else {
                appFolder = new File(context.getExternalFilesDir(null), "binder.data");
            }
        } else {
            appFolder = new File(context.getFilesDir(), "binder.data");
        }
        if (!appFolder.exists())
            appFolder.mkdirs();

        appDataFolder = appFolder.getAbsolutePath();

    }

    public static Context getContext() {
        if (instance != null && instance.application != null)
            return instance.application;
        else
            throw new RuntimeException("Please call initialize() first!");
    }

    /**
     * Unlike the other static helpers, this one returns false instead of throwing when there is no
     * instance.
     */
    public static boolean isInitialized() {

        return instance != null && instance.initialized;
    }

    /**
     * Returns the application data folder created by {@link #createAppDataFolder(Context)}.
     */
    public String getAppDataFolder() {
        // initialize() creates the folder when it is unset, so this throws only when that step has
        // not run yet.
        if (appDataFolder == null)
            throw new IllegalStateException("Please call createAppDataFolder() first!");

        return appDataFolder;
    }

    /**
     * Uses the SDK temp folder, or cacheDir when StringUtils.isEmpty(tempFolder) holds. Returns null when that
     * base folder is missing. The pictures subfolder is created on demand.
     */
    static public String getPicturesFolder() {

        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        File tempFolderFile = null;
        // Comes from the SDK, so it can be empty before initInternalSDK(); cacheDir covers that
        // case.
        String tempFolder = getTempFolder();
        if (StringUtils.isEmpty(tempFolder)) {
            tempFolderFile = instance.cacheDir;
        } else {
            tempFolderFile = new File(tempFolder);
        }

        if (tempFolderFile == null || !tempFolderFile.exists()) {
            return null;
        }

        File picturesFolder =
                new File(tempFolderFile, "pictures");
        if (!picturesFolder.exists())
            picturesFolder.mkdirs();

        return picturesFolder.getAbsolutePath();
    }

    /**
     * Delegates to the SDK with no instance check.
     */
    static public String getTempFolder() {
        return SdkFactory.getBinderSdk().getResourceTempFolder();
    }

    public UserBinder getOpenedBinder() {
        return openedBinder;
    }

    public void setOpenedBinder(UserBinder openedBinder) {
        this.openedBinder = openedBinder;
    }

    /**
     * Starts the remote notification service in the foreground and also binds to it. Passing a
     * non-empty domain sends only the base domain; otherwise the https and wss domains are sent,
     * even when null.
     */
    public static void startRemoteService(Context context, String intentService,
                                          String domain, String httpsDomain,
                                          String wssDomain) {

        if (context == null) {
            Log.e(TAG, "startRemoteService(), please call initialize() first!");
            return;
        }

        Log.d(TAG, "startRemoteService()");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected(), component name: {}", name);
                IRemoteNotificationService mRNS =
                        IRemoteNotificationService.Stub.asInterface(service);
                if (mRNS != null) {
                    try {
                        // Gives the remote service a new Binder object as soon as the connection
                        // is made.
                        mRNS.setBinder(new Binder());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected(), component name: {}", name);
            }
        };

        Intent intent = new Intent(context, MXRemoteNotificationService.class);
        intent.setAction("belrazo.intent.action.START_NOTIFICATION");
        if (!StringUtils.isEmpty(intentService)) {
            intent.putExtra("belrazo.push.intentservice", intentService);
        }
        if (!StringUtils.isEmpty(domain)) {
            intent.putExtra("belrazo.push.base_domain", domain);
        } else {
            intent.putExtra("belrazo.push.https_domain", httpsDomain);
            intent.putExtra("belrazo.push.wss_domain", wssDomain);
        }

        // Binding with BIND_AUTO_CREATE creates the service if needed; starting it in the
        // foreground as well keeps it running beyond the binding.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void startRemoteService(Context context, String intentService) {

        startRemoteService(context, intentService, null, null, null);
    }

    /**
     * Synchronized with setTopActivity(), so readers on other threads see the latest value.
     */
    public static synchronized Activity getTopActivity() {
        return topActivity;
    }

    public static synchronized void setTopActivity(Activity topActivity) {
        ApplicationDelegate.topActivity = topActivity;
    }

    public static boolean isOnUserGroupStatesChanged() {
        return userGroupStatesChanged;
    }

    public static void setOnUserGroupStatesChanged(boolean value) {
        ApplicationDelegate.userGroupStatesChanged = value;
    }

    public static String getInvitedOrgId() {
        return invitedOrgId;
    }

    public static void setInvitedOrgId(final String orgId) {
        ApplicationDelegate.invitedOrgId = orgId;
    }

    public static String getInvitedOrgName() {
        return invitedOrgName;
    }

    public static void setInvitedOrgName(final String orgName) {
        ApplicationDelegate.invitedOrgName = orgName;
    }

    public static boolean isFromSingUp() {
        return fromSignUp;
    }

    public static void setFromSingUp(boolean fromSingUp) {
        ApplicationDelegate.fromSignUp = fromSingUp;
    }

    public static ContentResolver getContentResolver() {
        if (instance != null && instance.application != null) {
            return instance.application.getContentResolver();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public List<Uri> getOpenInUris() {
        return openInUris;
    }

    public void setOpenInUris(List<Uri> openInUris) {
        this.openInUris = openInUris;
    }

    /**
     * Throws only when there is no instance; an instance without an Application still asks the
     * SDK.
     */
    public static boolean isLoggedIn() {
        if (instance == null) {
            throw new RuntimeException("Please call initialize() first!");
        } else {
            return SdkFactory.getBinderSdk().isLoggedIn();
        }
    }

    /**
     * Uses apply(), so the write finishes in the background, unlike the commit() calls used for
     * the user id and portal URL.
     */
    public void writeOrgBrandingToLocal(String key, String value) {
        if (application == null) {
            Log.w(TAG, "writeOrgBrandingToLocal(), mApplication is null!");
            return;
        }
        Log.i(TAG, "writeOrgBrandingToLocal() called with: key = {}, value = {}", key, value);

        SharedPreferences preferences = application.getSharedPreferences(PREF_ORG_BRANDING, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public String readOrgBrandingFromLocal(String key) {
        if (application == null) {
            Log.w(TAG, "readOrgBrandingToLocal(), mApplication is null!");
            return null;
        }
        Log.i(TAG, "readOrgBrandingFromLocal() called with: key = {}", key);
        SharedPreferences preferences = application.getSharedPreferences(PREF_ORG_BRANDING, Context.MODE_PRIVATE);
        if (preferences != null) {
            String value = preferences.getString(key, null);
            Log.i(TAG, "readOrgBrandingFromLocal({}) = {}", key, value);
            return value;
        }
        return null;
    }

    /**
     * With closeSdk true, the SDK is shut down and both init flags are reset, so initialize() and
     * initInternalSDK() can run again. With false, only the current user's state is removed.
     */
    public void cleanup(boolean closeSdk) {
        Log.i(TAG, "cleanup: releaseCoreSdkInstance={}", closeSdk);
        if (closeSdk) {
            initialized = false;
            isdkInitialized = false;
            InteractorFactory.getInstance().makeMyProfileInteractor().release();
            SdkFactory.getBinderSdk().cleanup();
        } else {
            // Per-user teardown also runs when the SDK reports user state NONE.
            lastUserId = null;
            MXProxyInfoUtil.getInstance().clearPreference();
            // Posts the logout event before the brandings, calls, contacts and meets are cleared.
            logout();
            OrgBranding.getInstance().cleanup();
            Branding.getInstance().cleanup();
            PBXCallManager.getInstance().cleanup();
            MobileContactsDataMgr.getInstance().clear();
            MxSessionManager.getInstance().clearGhostMeets();
            PartnerServiceFactory sdk = getPartnerServiceFactory();
            if(sdk != null){
                PushNotificationProvider itemProvider = sdk.getPushNotificationProvider();
                if(itemProvider != null) {
                    itemProvider.unregistered();
                }
            }

            // Erases the whole PREF_LAST_USER file, so both the stored user id and the portal URL
            // are removed.
            application.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .commit();
        }
    }

    public Navigator.OnViewMeetListener getViewMeetListener() {
        return viewMeetListener;
    }

    public void setOnViewMeetListener(Navigator.OnViewMeetListener viewMeetListener) {
        this.viewMeetListener = viewMeetListener;
    }

    public void setProxyStateObserver(ProxyNotificationObserver listener) {

    }

    public String getNotificationChannelID() {
        return notificationChannelId;
    }

    public void setNotificationChannelID(String channelId) {
        this.notificationChannelId = channelId;
    }

    /**
     * Converts bytes to whole megabytes with integer division. For example, 10485760 gives 10, and
     * 1572864 (1.5 MB) gives 1. The alert appears only when getActivityContext() found an activity
     * rather than the Application.
     */
    public void showFileLimitationAlertDialog(long sizeByte) {
        if (getActivityContext() instanceof Activity) {
            final int sizeM = (int) (sizeByte / 1024 / 1024);
            MXAlertDialog.showAlert(getActivityContext(),
                    getString(R.string.reach_max_upload_file_no_upgrade, "" + sizeM),
                    R.string.OK, null);
        }
    }
}
