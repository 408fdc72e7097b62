/*
 * Wraps the calling engine obtained from EngineFactory. It configures the engine from stored
 * preferences, starts it, and signs in or out based on the VoIP feature flags. Call intents from
 * CallIntentDispatcher feed a lazily created MinimizedCallOverlay and a VoipForegroundService that
 * is started with the call's id, state text and avatar, or stopped. startIfAuthorized runs
 * configureEngine before startEngine. loginEngine calls startEngine itself, so the dispatcher's
 * call listeners are registered before login. The overlay field is shared state: several methods
 * create it on first use and replace its call.
 */
package com.evrizo.mobile.android.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.shortcut.Shortcut;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.AppNotifier;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.CallIntentDispatcher;
import com.evrizo.mobile.android.EngineLogger;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.comhistory.CommunicationHistorySync;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.ui.MinimizedCallOverlay;
import com.evrizo.mobile.android.ui.voip.CallManager;
import com.evrizo.mobile.android.voip.VoipForegroundService;

import java.util.List;

public class EngineManager {
    private Context context;
    /**
     * Set once in the constructor. configureEngine, startEngine and enableLogger dereference it
     * without a null check, so they expect the factory to have returned an instance.
     */
    public Engine engine;

    /**
     * Created on first use by the show and resolve methods. The call it holds decides whether an
     * incoming voipcall intent starts an activity.
     */
    private MinimizedCallOverlay callNotification = null;
    private IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    private CallIntentDispatcher callDispatcher;
    private EngineLogger engineLogger = null;

    protected int callFlag = 0;

    /**
     * Built as versionName.versionCode and sent in the user agent header; for example, name 3.2
     * and code 41 give 3.2.41.
     */
    private String userAgentVersion = "";
    private static final String TAG = "EngineManager";

    public EngineManager(Context context) {
        this.context = context;
        // Logged before getInstance, so it reports whether an engine instance already existed.
        Logger2.error(TAG, "hasinstance: " + EngineFactory.hasInstance(context));
        engine = EngineFactory.getInstance(context.getApplicationContext());
        this.userAgentVersion = "";
        try {
            // The version name and code come from two separate package lookups. A
            // NameNotFoundException from either leaves the version empty, and an empty name also
            // leaves it empty.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (!TextUtils.isEmpty(name)) {
                this.userAgentVersion = name + "." + code;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore. just use an empty string.
        }

        callDispatcher = new CallIntentDispatcher();
        // Only two intent actions are handled; any other action is ignored.
        callDispatcher.setListener(new CallIntentDispatcher.IntentListener() {
            @Override
            public void onIntent(final Intent intent) {
                if("com.evrizo.mobile.android.voipcall".equals(intent.getAction())) {
                    String uniqueId = intent.getStringExtra("callId");
                    // An activity is opened only when the overlay has no call or holds a different
                    // call id. If the overlay already shows call a1 and the intent is for a1, no
                    // activity starts, but the history sync and showCallById still run.
                    if(callNotification == null || callNotification.getCall() == null ||
                       !TextUtils.equals(callNotification.getCall().getUniqueId(), uniqueId)){
                        context.startActivity(intent);
                    }
                    CommunicationHistorySync.syncRecent(context);
                    showCallById(uniqueId);
                } else if("com.evrizo.mobile.android.terminated".equals(intent.getAction())) {
                    // After one call ends, resolveCurrentCall decides whether another call still
                    // in progress takes over the overlay.
                    resolveCurrentCall(intent.getStringExtra("callId"));
                }
            }
        });
    }

    /**
     * The policy reaches the network service right away only while the engine is started.
     */
    public void applyNetworkPolicy(NetworkService.NetworkPolicy networkPolicy){
        if(engine!= null && engine.isStarted()){
            engine.getNetworkService().setNetworkPolicy(networkPolicy);
        }
        // The policy is saved even when the engine is not running, so startEngine reads it
        // back and applies it on a later start.
        Preferences.getInstance().setInt(Preferences.SettingKey.NetworkPolicy, networkPolicy.getValue());
    }

    /**
     * The VoIP flags default to off (FeatureVoip false, VoipDisabled true), so missing preferences
     * mean no overlay. The overlay is shown only when the call service has at least one call and
     * the overlay already holds one, which showCallById, resolveCurrentCall or showCall set.
     */
    public void showCallNotification(){
        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureVoip, false) &&
                !Preferences.getInstance().getBoolean(Preferences.SettingKey.VoipDisabled, true)) {

            if (engine != null) {
                if (engine.getCallService() != null) {
                    if (engine.getCallService().getCalls().size() > 0)
                    {
                        if (callNotification == null) {
                            callNotification = new MinimizedCallOverlay(context);
                        }
                        if (callNotification.getCall() != null ) {
                            callNotification.show();
                        }
                    }
                }
            }
        }
    }

    public void hideCallNotification(){
        if (callNotification != null){
            callNotification.hide();
        }
    }

    /**
     * When the caller name changes, the name is stored and the foreground service is started again
     * with the overlay's current call and avatar. startCallService does nothing if that call is
     * null.
     */
    public void showCallForId(String callerId){
        if (callNotification == null) {
            callNotification = new MinimizedCallOverlay(context);
        }
        if(!callerId.equals(callNotification.getCallerName())) {
            callNotification.setCallerName(callerId);
            startCallService(callNotification.getCall(), callNotification.getAvatar());
        }
    }

    /**
     * Points the overlay at the call with this id, redraws it only if it is visible, and refreshes
     * the foreground service notification.
     */
    private void showCallById(String callID) {
        if (callNotification == null) {
            callNotification = new MinimizedCallOverlay(context);
        }
        if (engine != null) {
            Call call = engine.getCallService().getCall(callID);
            callNotification.setCall(call);
            callNotification.refreshIfShown();
            startCallService(call, callNotification.getAvatar());
        }
    }

    /**
     * The extras carry the call id, the localized state text and the avatar bitmap. A null call
     * sends nothing.
     */
    private void startCallService(Call call, Bitmap avatar) {
        if (call != null) {
            String callState = getCallStateText(call.getCallState());
            Intent intent = new Intent(context, VoipForegroundService.class);
            intent.putExtra("callId", call.getUniqueId());
            intent.putExtra("callState", callState);
            intent.putExtra("image", avatar);
            intent.setAction(VoipForegroundService.startForegroundAction);
            launchForegroundService(intent);
        }
    }

    /**
     * The stop request goes through the same launcher as the start request.
     */
    private void clearCallService() {
        Intent intent = new Intent(context, VoipForegroundService.class);
        intent.setAction(VoipForegroundService.stopForegroundAction);
        launchForegroundService(intent);
    }

    /**
     * A non-empty id removes only that call's cached avatar. A null or empty id clears the whole
     * avatar cache, which is what hangupCall relies on.
     */
    private void notifyCallHistory(String callid){
        if(!TextUtils.isEmpty(callid)){
            AppNotifier.getInstance(EvrizoApplication.getInstance()).removeCachedAvatar(callid);
        }
        else {
            AppNotifier.getInstance(EvrizoApplication.getInstance()).clearAvatarCache();
        }
    }

    /**
     * The overlay is created even when the engine is null, but the rest is skipped in that case.
     * If CallManager still reports an active call in progress, such as a second call under the
     * limit of two incoming calls, the overlay and service switch to it. Otherwise the overlay is
     * reset and hidden, the service is stopped, and the ended call's avatar is dropped.
     */
    private void resolveCurrentCall(String callId) {
        if (callNotification == null) {
            callNotification = new MinimizedCallOverlay(context);
        }
        if (engine != null) {
            Call call = CallManager.getInstance().getActiveCall(context.getApplicationContext());
            if (null != call && CallManager.getInstance().isCallInProgress(call)) {
                callNotification.setCall(call);
                callNotification.refreshIfShown();
                startCallService(call, callNotification.getAvatar());
            } else {
                callNotification.reset();
                callNotification.hide();
                clearCallService();
                notifyCallHistory(callId);
            }
        }
    }

    /**
     * Hangs up only the call held by the overlay. With no overlay or no call, the notifications of
     * type 10 are cancelled and the whole avatar cache is cleared.
     */
    public void hangupCall() {
        boolean callsTerminated = false;
        if (callNotification != null) {
            Call call = callNotification.getCall();
            if (null != call) {
                call.hangup();
                callsTerminated = true;
            }
        }

        if (callsTerminated == false){
            AppNotifier.getInstance(EvrizoApplication.getInstance()).cancelByType(10);
            notifyCallHistory(null);
        }
    }

    /**
     * Connecting and Calling share one text, and so do Disconnected and Disconnecting. Any state
     * not listed yields an empty string, which keeps the result non-null.
     */
    @NonNull
    private String getCallStateText(Call.CallStates aCallState) {
        String stateText = "";
        switch (aCallState) {
            case Connecting:
            case Calling:
                stateText = context.getResources().getString(R.string.calling);
                break;
            case Connected:
                stateText = context.getResources().getString(R.string.connected);
                break;
            case Disconnected:
            case Disconnecting:
                stateText = context.getResources().getString(R.string.disconnected);
                break;
            case Ringing:
                stateText = context.getResources().getString(R.string.incoming_call);
                break;
        }
        return stateText;
    }

    /**
     * Does nothing when the engine or its audio controller is absent. The setting is not saved
     * here.
     */
    public void setVibrateOnInbound(boolean vibrateOnInbound) {
        if(engine != null && engine.getAudioController() != null){
            engine.getAudioController().setVibrationForInboundCallsEnabled(vibrateOnInbound);
        }
    }

    public EngineLogger getLogger(){return engineLogger;}

    /**
     * Unlike showCallById, this updates the overlay but does not start the foreground service.
     */
    public void showCall(Call call){
        if (callNotification == null) {
            callNotification = new MinimizedCallOverlay(context);
        }
        if (engine != null) {
            callNotification.setCall(call);
            callNotification.refreshIfShown();
        }
    }

    /**
     * Uses the given avatar rather than the overlay's, and does not touch the overlay.
     */
    public void showCallWithImage(Call call, Bitmap avatar){
        if (call != null) {
            startCallService(call, avatar);
        }
    }

    /**
     * Registered in configureEngine. Sign-in clears both account warnings, while the signing-in
     * stage clears only 702.
     */
    private EngineListener engineListener = new EngineListener() {
        @Override
        public void onSignedIn() {
            EvrizoAlertsManager.getInstance().removeAlert(EvrizoAlertsManager.WarningCode.WARNING_702.name());
            EvrizoAlertsManager.getInstance().removeAlert(EvrizoAlertsManager.WarningCode.WARNING_701.name());
        }

        @Override
        public void onSigningIn() {
            EvrizoAlertsManager.getInstance().removeAlert(EvrizoAlertsManager.WarningCode.WARNING_702.name());
        }

        @Override
        public void onSigningOut(SingingOutReason singingOutReason) {

        }

        // Removing both dispatcher listeners stops call events after sign-out; startEngine adds
        // them again. Sign-out reasons other than the two below add no alert.
        @Override
        public void onSignedOut(SingingOutReason singingOutReason) {
            if (engine.getCallService() != null) {
                engine.getCallService().unregisterCallServiceListener(callDispatcher);
                engine.getCallService().unRegisterCallsStateListener(callDispatcher);
            }
            switch (singingOutReason){
                case SignoutReasonPasswordExpired:
                    EvrizoAlertsManager.getInstance().addError(
                            EvrizoAlertsManager.WarningCode.WARNING_702.name(),context.getString(R.string.http_warning_702), false);
                    break;
                case SignoutReasonUserDisabled:
                    EvrizoAlertsManager.getInstance().addError(
                            EvrizoAlertsManager.WarningCode.WARNING_701.name(),context.getString(R.string.http_warning_701), false);
                    break;
            }
        }

        // Maps failed sign-ins to the same two warnings as sign-out. Other failure codes add
        // nothing.
        @Override
        public void onSigningInFailed(SigningInFailureCode signInFailureCode) {
            switch (signInFailureCode){
                case PasswordExpired:
                    EvrizoAlertsManager.getInstance().addError(
                            EvrizoAlertsManager.WarningCode.WARNING_702.name(),context.getString(R.string.http_warning_702), false);
                    break;
                case UserDisabled:
                    EvrizoAlertsManager.getInstance().addError(
                            EvrizoAlertsManager.WarningCode.WARNING_701.name(),context.getString(R.string.http_warning_701), false);
                    break;
            }
        }
    };

    public Engine getEngine(){
        return engine;
    }

    /**
     * Certificates are validated against the system CA store path. The push token arrives
     * asynchronously, so the push URI can be set after the rest of this method and after the
     * engine has started. A failed token task only logs a warning.
     */
    public void configureEngine() {
        Configuration configuration = engine.getConfiguration();
        configuration.setValidateCertificates(true);
        configuration.setCertificateStorePath("/etc/security/cacerts");
        // The header takes the form of an app prefix, then the version, then the engine API
        // version, Android release and device model in parentheses, for example /Android/3.2.41
        // (Engine x; Android 9; model).
        configuration.setUserAgentHeader("Acme Dialer/Android/" + userAgentVersion +
                " (Engine " + engine.getVersion().GetApiVersion() +
                "; Android " + Build.VERSION.RELEASE +
                "; " + Build.MODEL +
                ")");

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                // Get new Instance ID token
                if (null != task.getResult()) {
                    String deviceToken = task.getResult().getToken();
                    Logger2.debug(TAG, "Engine Manager Token received");
                    configuration.setPushNotificationUri(context.getPackageName(), deviceToken);
                }
            }
        });

        configuration.setAuthenticationToken(Preferences.getInstance().getString(Preferences.SettingKey.Ticket, ""));

        // Activation info is set only when the stored server is newer than 4.3 and the engine is
        // not logged in. Missing preferences become empty strings.
        if (Preferences.getInstance().isServerNewerThan("4.3") && engine.isLoggedIn() != true) {
            configuration.setDeviceActivationInfo(new DeviceActivationInfo(
                    Preferences.getInstance().getString(Preferences.SettingKey.UserName, ""),
                    Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, ""),
                    Preferences.getInstance().getString(Preferences.SettingKey.Ticket, ""),
                    Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "")));
        }

        // Allows at most two incoming calls at once.
        configuration.setIncomingCallsLimit(2);

        configuration.setServerUrl(Preferences.getInstance().getString(Preferences.SettingKey.VoipURL, ""));
        // The stored policy defaults to None. applyNetworkPolicy applies it live only if the
        // engine is already started, and it writes the same value back to preferences.
        NetworkService.NetworkPolicy policy = NetworkService.NetworkPolicy.fromInt(Preferences.getInstance().getInt(Preferences.SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));
        applyNetworkPolicy(policy);

        engine.setApiAccessStrategy(Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, ""), Preferences.getInstance().getString(Preferences.SettingKey.Ticket, ""),
                Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, ""), Preferences.getInstance().getString(Preferences.SettingKey.UserName, ""));
        engine.registerEngineListener(engineListener);
        // The shortcut result is only logged (its count on success), not stored.
        if(null != engine && null != engine.getShortcutService()) {
            engine.getShortcutService().getShortcuts(new AsyncCompletion<List<Shortcut>>() {
                @Override
                public void onSuccess(AsyncResult<List<Shortcut>> result) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Logger2.debug(TAG, "onSuccess shortcuts : " + result.getResult().size());
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger2.error(TAG, "onFailure shortcuts");
                }
            });
        }
    }

    /**
     * Assigns the raw tone resources for outbound, inbound, ended, failed and busy calls. Nothing
     * happens if the engine has no audio controller.
     */
    private void setAlertTones() {
        /* Setting audio controller */
        AudioController audioController = this.engine.getAudioController();
        if (null != audioController) {
            audioController.setOutboundCallAlertToneResourceId( R.raw.alerting);
            audioController.setInboundCallAlertToneResourceId( R.raw.ring_ogg);
            audioController.setEndedCallAlertToneResourceId( R.raw.hangup);
            audioController.setFailedCallAlertToneResourceId( R.raw.connect_error);
            audioController.setOutboundBusyCallAlertToneResourceId( R.raw.busy);
        }
    }

    /**
     * Credentials come from the VoIP preferences and become empty strings if missing. Login is
     * skipped when the engine is already logged in, but the alert tones are set either way.
     */
    public void loginEngine() {
        Logger2.error(TAG, "Logging in");
        // A sign-out removed the call listeners: startEngine adds them again.
        startEngine();
        if (null != engine && !engine.isLoggedIn()) {
            String username = Preferences.getInstance().getString(Preferences.SettingKey.VoipUserName, "");
            String password = Preferences.getInstance().getString(Preferences.SettingKey.VoipPassword, "");

            engine.login(username, password);
        }

        Logger2.error(TAG, "Adding audiocontroller");
        setAlertTones();
    }

    /**
     * start runs only once, and the stored network policy is applied right after it. The listeners
     * are registered and a keep-alive is forced on every call, whether or not the engine was
     * already running.
     */
    public void startEngine() {
        if (engine.isStarted() == false) {
            engine.start();
            engine.getNetworkService().setNetworkPolicy(NetworkService.NetworkPolicy.fromInt(Preferences.getInstance().getInt(Preferences.SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue())));
        }

        if (null != engine.getCallService()) {
            engine.getCallService().registerCallServiceListener(callDispatcher);
            engine.getCallService().registerCallsStateListener(callDispatcher);
            engine.getKeepAliveService().forceKeepAlive();
        }
    }

    /**
     * Nothing happens without a stored user name. The login and logout conditions are opposite
     * states of the two VoIP flags, so at most one branch runs. With the flags on but no audio
     * permission, neither runs.
     */
    public void startIfAuthorized() {
        Logger2.error(TAG, "magic");
        if (Preferences.getInstance().hasUserName()) {
            Logger2.error(TAG, "configuring");
            this.configureEngine();

            Logger2.error(TAG, "starting");
            this.startEngine();

            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureVoip, false) &&
                    !Preferences.getInstance().getBoolean(Preferences.SettingKey.VoipDisabled, true) &&
                    PermissionsHandler.getInstance().hasAudioPermissions(this.context)) {
                this.loginEngine();
            }

            if ( !Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureVoip, false) ||
                  Preferences.getInstance().getBoolean(Preferences.SettingKey.VoipDisabled, true)) {
                if (null != engine && engine.isLoggedIn()) {
                    Logger2.error(TAG, "Logging out");
                    engine.logout();
                }
            }
        }
    }

    /**
     * One EngineLogger is created and reused, but it is registered with the engine on each call.
     * Logging is started or stopped according to the preference, which defaults to off. The same
     * logger also becomes Logger2's listener.
     */
    public void enableLogger(){
        Logger2.error(TAG, "adding logger");
        if (null == engineLogger) {
            engineLogger = new EngineLogger(context);
        }

        engine.registerEngineLoggerListener(engineLogger);

        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.EngineLoggingEnabled, false)) {
            engineLogger.startLogging();
        }
        else{
            engineLogger.stopLogging();
        }
        Logger2.setListener(engineLogger);
    }

    /**
     * ContextCompat uses startForegroundService on Android 8.0 and later and startService on older
     * versions.
     */
    private void launchForegroundService(Intent intent) {
       ContextCompat.startForegroundService(context, intent);
    }
}
