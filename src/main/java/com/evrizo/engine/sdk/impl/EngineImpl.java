/*
 * Adapts a process-wide native engine to the SDK Engine interface and hands out SDK wrappers for
 * its services. The private constructor, reached only through getInstance, gives the native engine
 * a main-looper executor, the Android context and SharedPreferences-backed persistence. It also
 * installs one native listener that relays sign-in events to each registered SDK listener. start()
 * writes the certificate path and user agent into the configuration, starts the native engine,
 * applies any stored API access strategy and then creates the service wrappers, so the service
 * getters return null until start() has run. Setting a logger listener also attaches activity
 * lifecycle callbacks that suspend and resume native logging.
 */
package com.evrizo.engine.sdk.impl;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evrizo.engine.ActivityLifecycleHandler;
import com.evrizo.engine.ApiAccessStrategy;
import com.evrizo.engine.Executor;
import com.evrizo.engine.PersistenceStrategy;
import com.evrizo.engine.SigningInFailure;
import com.evrizo.engine.SignoutReason;
import com.evrizo.engine.UserCredentials;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.DiversionMappingService;
import com.evrizo.engine.sdk.DiversionService;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.KeepAliveService;
import com.evrizo.engine.sdk.LoggerListener;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.PathStrategy;
import com.evrizo.engine.sdk.Version;
import com.evrizo.engine.sdk.conference.ConferenceService;
import com.evrizo.engine.sdk.conference.impl.ConferenceServiceImpl;
import com.evrizo.engine.sdk.contact.ContactListService;
import com.evrizo.engine.sdk.contact.PersonalContactService;
import com.evrizo.engine.sdk.contact.PhoneLabelService;
import com.evrizo.engine.sdk.contact.impl.ContactListServiceImpl;
import com.evrizo.engine.sdk.contact.impl.PersonalContactServiceImpl;
import com.evrizo.engine.sdk.contact.impl.PhoneLabelServiceImpl;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationService;
import com.evrizo.engine.sdk.deviceactivation.impl.DeviceActivationServiceImpl;
import com.evrizo.engine.sdk.log.LogUtils;
import com.evrizo.engine.sdk.shortcut.ShortcutService;
import com.evrizo.engine.sdk.shortcut.impl.ShortcutServiceImpl;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectioServiceImpl;

import java.util.HashSet;

public class EngineImpl implements Engine {

    /**
     * Single shared instance, created by getInstance and never reset in this class, so later calls
     * get the same object.
     */
    private static EngineImpl engineImpl = null;

    private Context context;
    private PersistenceStrategy persistenceStrategy;
    private com.evrizo.engine.Engine engine;
    private com.evrizo.engine.EngineListener engineListener;
    private Executor looperExecutor;
    private NetworkService networkService;
    private KeepAliveService keepAliveService;
    private CallService callService;
    private ShortcutService shortcutService;
    private DiversionService diversionService;
    private DiversionMappingServiceImpl diversionMappingService;
    private ContactListService contactListService;
    private PersonalContactService personalContactService;
    private PhoneLabelService phoneLabelService;
    private ConferenceService conferenceService;
    private DeviceActivationService deviceActivationService;
    private LoggerListener engineLoggerListener;
    private com.evrizo.engine.LoggerListener loggerListener;
    private ApiAccessStrategy apiAccessStrategy;
    /**
     * SDK listeners for sign-in events; being a set, a listener registered twice still receives
     * each event once.
     */
    private HashSet<EngineListener> userAccountListeners = new HashSet<>();
    private TelecomConnectioServiceImpl telecomConnectioService = new TelecomConnectioServiceImpl();
    /**
     * Callbacks registered on the Application while a logger listener is set; null otherwise.
     */
    private ActivityLifecycleHandler activityLifecycleHandler;

    private EngineImpl(Context context) {
        this.context = context;

        // Native tasks posted through this executor run on the main looper of the given context.
        looperExecutor = new LooperExecutor(context.getMainLooper());
        com.evrizo.engine.Engine.setExecutor(looperExecutor);
        com.evrizo.engine.Engine.setAndroidContext(context);
        persistenceStrategy = new PersistenceStrategyImpl(context);
        engine = com.evrizo.engine.Engine.getInstance();

        engineListener = new com.evrizo.engine.EngineListener() {
            @Override
            public void onSigningIn() {
                // Each callback iterates over a copy of the set, so a listener may register or
                // unregister listeners from inside the callback without a
                // ConcurrentModificationException.
                for (EngineListener listener : new HashSet<>(userAccountListeners)) {
                    listener.onSigningIn();
                }
            }

            @Override
            public void onSigningInFailed(SigningInFailure failure) {
                for (EngineListener listener : new HashSet<>(userAccountListeners)) {
                    // Native enum values become SDK constants by position: a swig value of 2
                    // selects the third SigningInFailureCode constant, so both enums must list
                    // their values in the same order starting at zero.
                    listener.onSigningInFailed(EngineListener.SigningInFailureCode.values()[failure.swigValue()]);
                }
            }

            @Override
            public void onSignedIn() {
                for (EngineListener listener : new HashSet<>(userAccountListeners)) {
                    listener.onSignedIn();
                }
            }

            @Override
            public void onSigningOut(SignoutReason signoutReason) {
                for (EngineListener listener : new HashSet<>(userAccountListeners)) {
                    // The same positional mapping turns native sign-out reasons into
                    // SingingOutReason constants.
                    listener.onSigningOut(EngineListener.SingingOutReason.values()[signoutReason.swigValue()]);
                }
            }

            @Override
            public void onSignedOut(SignoutReason signoutReason) {
                for (EngineListener listener : new HashSet<>(userAccountListeners)) {
                    listener.onSignedOut(EngineListener.SingingOutReason.values()[signoutReason.swigValue()]);
                }
            }

        };
        // Listener and persistence are set once here, so they stay in place across later start()
        // and stop() calls.
        engine.setEngineListener(engineListener);
        engine.setPersistenceStrategy(persistenceStrategy);
    }

    public static Engine getInstance(Context context, boolean createNew) {
        // A new engine is built only when none exists and createNew is true; with createNew false
        // before any creation this returns null, and once an instance exists the context argument
        // is ignored.
        if (engineImpl == null && createNew) {
            LogUtils.e("ENGINE", "new engine");
            engineImpl = new EngineImpl(context);
        }
        return engineImpl;
    }

    @Override
    public boolean isStarted() {
        return engine.isStarted();
    }

    @Override
    public void start() {
        // A second start() while the engine runs does nothing, so the wrappers below are built
        // only when the engine goes from stopped to started.
        if (!engine.isStarted()) {
            getConfiguration().setCertificateStorePath("/etc/security/cacerts");
            PackageInfo pInfo = null;
            try {
                // Package info supplies the app version for the user agent.
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The user agent joins versionName and versionCode with a dot, so version name 2.1 and
            // code 40 give 2.1.40, followed in parentheses by the engine API version, the Android
            // release and the device model.
            String userAgent = "Example Dialer/Android/" + pInfo.versionName + "." + pInfo.versionCode + " (Engine " + engine.getVersion().GetApiVersion() + "; " +
                    "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
            getConfiguration().setUserAgentHeader(userAgent);
            engine.start();
            // A strategy set through setApiAccessStrategy before start() was only stored; it
            // reaches the engine here, after engine.start().
            if (apiAccessStrategy != null)
                engine.setApiAccessStrategy(apiAccessStrategy);
            // Each wrapper is built around the service the started engine returns; stop() does not
            // clear these fields, so the getters keep returning these wrappers until a later
            // start() replaces them.
            networkService = new NetworkServiceImpl(engine.getNetworkService());
            keepAliveService = new KeepAliveServiceImpl(engine.getKeepAliveService());
            shortcutService = new ShortcutServiceImpl(engine.getShortcutService());
            diversionService = new DiversionServiceImpl(engine.getDiversionService());
            diversionMappingService = new DiversionMappingServiceImpl(engine.getDiversionMappingService());
            contactListService = new ContactListServiceImpl(engine.getContactListService());
            personalContactService = new PersonalContactServiceImpl(engine.getPersonalContactService());
            phoneLabelService = new PhoneLabelServiceImpl(engine.getPhoneLabelService());
            conferenceService = new ConferenceServiceImpl(engine.getConferenceService());
            deviceActivationService = new DeviceActivationServiceImpl(engine.getDeviceActivationService());

            // Only this service gets the Android context; getAudioController() casts it back to
            // CallServiceImpl.
            callService = new CallServiceImpl(context, engine.getCallService());
        }
    }

    @Override
    public void stop() {
        // stop() on an engine that is not running is a no-op.
        if (engine.isStarted()) {
            engine.stop();
        }
    }

    @Override
    public CallService getCallService() {
        return callService;
    }

    @Override
    public NetworkService getNetworkService() {
        return networkService;
    }

    @Override
    public boolean isLoggedIn() {
        return engine.isLoggedIn();
    }

    @Override
    public void login(String username, String password) {
        UserCredentials credentials = new UserCredentials(username, password);
        engine.login(credentials);
    }

    @Override
    public void login(DeviceActivationInfo deviceActivationInfo) {
    }

    @Override
    public void logout() {
        engine.logout();
    }

    @Override
    public void setServerUrl(String serverUrl) {
        // Writes straight into the native configuration, with no check of whether the engine is
        // started.
        engine.getConfiguration().setServerUrl(serverUrl);
    }

    @Override
    public Configuration getConfiguration() {
        // A new wrapper is built on each call, so two calls return different objects over the same
        // native configuration.
        return new ConfigurationImpl(engine.getConfiguration());
    }

    @Override
    public void registerEngineListener(EngineListener userAccountListener) {
        userAccountListeners.add(userAccountListener);
    }

    @Override
    public void unregisterEngineListener(EngineListener userAccountListener) {
        if (userAccountListeners.contains(userAccountListener)) {
            userAccountListeners.remove(userAccountListener);
        }
    }

    @Override
    public void registerEngineLoggerListener(LoggerListener loggerListener) {
        // The SDK listener lives in a field that the native callback reads on every message, so
        // replacing it takes effect without rebuilding the native listener.
        engineLoggerListener = loggerListener;
        // Passing null detaches the native logger and unregisters the lifecycle callbacks.
        if (engineLoggerListener == null) {
            this.loggerListener = null;
            engine.setLoggerListener(null);
            initActivityLifecycleListener(false);
        }
        else if (engine != null) {
            this.loggerListener = new com.evrizo.engine.LoggerListener() {
                @Override
                public void onLogMessage(com.evrizo.engine.LoggerListener.Severity severity, String category, String message, long timestamp, String threadId, com.evrizo.engine.LoggerListener.AdditionalInfo additionalInfo) {
                    // Severity maps by position like the other enums, so native value 0 picks the
                    // first LoggingSeverity constant; the additional info argument is not
                    // forwarded.
                    if (engineLoggerListener != null)
                        engineLoggerListener.onLogMessage(Engine.LoggingSeverity.values()[severity.swigValue()], category, message, timestamp, threadId);
                }
            };
            engine.setLoggerListener(this.loggerListener);
            // initActivityLifecycleListener(true) first removes any earlier handler, so repeated
            // registrations leave one handler registered.
            initActivityLifecycleListener(true);
        }
        // LogUtils receives the same listener in both branches, null included.
        LogUtils.setupLoggerListener(engineLoggerListener);
    }

    @Override
    public KeepAliveService getKeepAliveService() {
        return keepAliveService;
    }

    @Override
    public AudioController getAudioController() {
        // Null before the first start(); afterwards the cast holds because start() is the only
        // place callService is assigned, and it assigns a CallServiceImpl.
        return callService != null ? ((CallServiceImpl)callService).getAudioController() : null;
    }

    @Override
    public ShortcutService getShortcutService() {
        return shortcutService;
    }

    @Override
    public Version getVersion() {
        // A new version wrapper on every call.
        return new VersionImpl(engine.getVersion());
    }

    @Override
    public DiversionService getDiversionService() {
        return diversionService;
    }

    @Override
    public DiversionMappingService getDiversionMappingService() {
        return diversionMappingService;
    }

    @Override
    public ContactListService getContactListService() {
        return contactListService;
    }

    @Override
    public PersonalContactService getPersonalContactService() {
        return personalContactService;
    }

    @Override
    public PhoneLabelService getPhoneLabelService() {
        return phoneLabelService;
    }

    @Override
    public ConferenceService getConferenceService() {
        return conferenceService;
    }

    @Override
    public DeviceActivationService getDeviceActivationService() {
        return deviceActivationService;
    }

    @Override
    public void setApiAccessStrategy(String accountId, String deviceId, String secret, String displayName) {
        // The strategy is always stored here. It is handed to the engine now when the engine is
        // already running, else by start().
        apiAccessStrategy = new ApiAccessStrategyImpl(accountId, deviceId, secret, displayName);
        if (engine.isStarted())
            engine.setApiAccessStrategy(apiAccessStrategy);
    }

    @Override
    public void setAutoSignIn(boolean autoSignIn) {
        // The flag sits in the same persistence store that was handed to the native engine, under
        // the key autoSignIn.
        persistenceStrategy.writeBoolValue("autoSignIn", autoSignIn);
    }

    @Override
    public boolean isAutoSignIn() {
        // False when the flag was never written; readBoolValue would also fall back to false for a
        // missing key.
        return (persistenceStrategy.hasValueForKey("autoSignIn") && persistenceStrategy.readBoolValue("autoSignIn"));
    }

    @Override
    public void autoSignIn() {
        // Starts the engine if needed, then logs in with the username and password held in the
        // configuration, and only when not already logged in; with the flag off nothing happens.
        if (isAutoSignIn()){
            if (!isStarted())
                start();

            if (!isLoggedIn()) {
                LogUtils.d("EngineImpl", "attempt Auto SignIn");
                login(getConfiguration().getUsername(), getConfiguration().getPassword());
            }
        }
    }

    @Override
    public void setPushToken(String pushToken) {
        // Before start() the token is dropped, not stored; once started, it is written together
        // with the package name only when it differs from the current push URI.
        if(isStarted() == true) {
            if(!pushToken.equals(getConfiguration().getPushNotificationUri()))
                getConfiguration().setPushNotificationUri(context.getPackageName(), pushToken);
        }

    }

    @Override
    public void setPathStrategy(PathStrategy pathStrategy) {

    }

    @Override
    public void suspendLogging() {
        engine.suspendLogging();
    }

    @Override
    public void resumeLogging() {
        engine.resumeLogging();
    }

    private void initActivityLifecycleListener(boolean isInit){
        if (isInit){
            // Unregisters any existing handler first, so at most one set of callbacks is
            // registered on the Application.
            initActivityLifecycleListener(false);
            if (context != null){
                activityLifecycleHandler = new ActivityLifecycleHandler(new ActivityLifecycleHandler.LifecycleListener(){
                    @Override
                    public void onApplicationStopped() {
                        if (callService != null){
                            // Logging is suspended only when the app stops with no calls listed,
                            // so it keeps running during a call; before start(), callService is
                            // null and nothing is suspended.
                            if (callService.getCalls().isEmpty()){
                                suspendLogging();
                            }
                        }
                    }

                    @Override
                    public void onApplicationPaused() {

                    }

                    @Override
                    public void onApplicationResumed() {

                    }

                    @Override
                    public void onApplicationStarted() {
                        // Resumes unconditionally when the app starts, undoing a suspend from
                        // onApplicationStopped.
                        resumeLogging();
                    }
                });
                ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleHandler);
            }
        }
        else{
            // Unregistering needs the same handler object that was registered; clearing the field
            // makes a second removal a no-op.
            if (context != null && activityLifecycleHandler != null){
                ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(activityLifecycleHandler);
                activityLifecycleHandler = null;
            }
        }
    }
}
