/*
 * Sets up process-wide state and shared services for the app. onCreate publishes the singleton,
 * wraps the crash handler, initializes Preferences, the request cache and its daily purge job,
 * starts the engine and chat manager, and may start call-transfer listening. It then registers an
 * AppLifecycleTracker with itself as the listener. Through that tracker it keeps a connectivity
 * receiver registered while any activity is started and records foreground state in Preferences.
 * Connectivity broadcasts fan out to registered IntentListeners, and static helpers run work on
 * the main thread.
 */
package com.evrizo.mobile.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.evrizo.mobile.android.engine.EngineManager;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.rx.cache.RequestManager;

import java.util.HashSet;

public class EvrizoApplication extends Application implements AppLifecycleTracker.LifecycleListener {

    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    private EngineManager appServices;

    private RequestManager rxManager;

    private HashSet<IntentListener> listeners = new HashSet<IntentListener>();

    private static EvrizoApplication instance;

    public static EvrizoApplication getInstance() { return instance; }

    @Override
    public void stopNetworkMonitor() {
        // The tracker calls this only on the last activity stop, after startNetworkMonitor
        // registered the receiver; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void startNetworkMonitor() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onEnterBackground() {
        Preferences.getInstance().setBoolean(Preferences.SettingKey.AppForegroud, false);
    }

    @Override
    public void onEnterForeground() {
        Preferences.getInstance().init(getApplicationContext());

        Preferences.getInstance().setBoolean(Preferences.SettingKey.AppForegroud, true);
    }

    @Override
    public void onCreate() {
        Logger2.error("EvrizoApp", "OnCreate");
        super.onCreate();
        // Set right after super.onCreate so that getInstance and the EngineManager built below see
        // this object.
        instance = this;

        // Setup handler for uncaught exceptions.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                reportUncaughtException(thread, ex);
                // After logging, the previous default handler still runs, keeping the platform's
                // normal crash handling.
                defaultHandler.uncaughtException(thread, ex);
            }
        });

        Preferences.getInstance().init(getApplicationContext());

        rxManager = RequestManager.getInstance(this);
        // The cache purge job (JobSchedulerService, job 100) runs once a day with a network.
        ((android.app.job.JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new android.app.job.JobInfo.Builder(100,
                new android.content.ComponentName(this, JobSchedulerService.class)).setPeriodic(android.app.AlarmManager.INTERVAL_DAY)
                .setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY).build());
        appServices = new EngineManager(instance);
        appServices.enableLogger();
        appServices.startEngine();

        BelrazoChatManager.getInstance(this);
        // Transfer listening starts only when a non-empty transfer prefix is stored or HTTP
        // transfer is enabled.
        if (Preferences.getInstance().getString(Preferences.SettingKey.TransferPrefix, "").length() != 0 ||
                Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureHTTPTransfer, false)) {
            CallTransferManager2.getInstance().startListening();
        }

        Logger2.error("EvrizoApp", "OnCreate done " + appServices.getEngine());

        // No activity has started yet during onCreate, so the tracker's first onActivityStarted
        // registers the connectivity receiver.
        registerActivityLifecycleCallbacks(new AppLifecycleTracker(this));

        initPlaceholder();

        OrgBranding.getInstance().initialize();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate runs, so that classes in secondary
        // dex files can be loaded.
        MultiDex.install(this);
    }

    private void reportUncaughtException(Thread t, Throwable e) {
        String crashString = Log.getStackTraceString(e);
        appServices.getLogger().logFatal(crashString, getAppName(getApplicationContext()));
    }

    private String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private void dispatchIntent(Intent intent) {
        for (IntentListener il : listeners) {
            // Connectivity is rechecked for each listener, so every call reflects the state at
            // that moment. Listener order follows the HashSet and is unspecified.
            if (CommonUtils.isNetworkConnected(this)) {
                il.onIntentActive(intent);
            } else {
                il.onIntentInactive(intent);
            }
        }
    }

    public RequestManager getRxManager() {
        return rxManager;
    }

    // Engine
    public EngineManager getAppServices() {
        return appServices;
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchIntent(intent);
        }
    }

    /**
     * A listener already present, judged by its equals and hashCode, is not added again.
     */
    public void addListener(IntentListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IntentListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * new Handler() binds to the looper of the thread that initializes this class, and posted
     * runnables run on that thread.
     */
    private static final Handler mainHandler = new Handler();

    public static final void runOnMainThread(Runnable r) {
        // On the main thread the runnable runs synchronously before this returns; from any other
        // thread it is queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) { //are we already on that main thread (UI thread)
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static final void runOnMainThreadDelayed(Runnable r, int millis) {
        // A zero delay runs inline when already on the main thread instead of being queued behind
        // pending messages.
        if (millis == 0) {
            runOnMainThread(r);
            return;
        }
        mainHandler.postDelayed(r, millis);
    }

    private void initPlaceholder() {
    }
}
