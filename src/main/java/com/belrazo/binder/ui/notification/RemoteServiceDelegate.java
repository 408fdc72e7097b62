/*
 * Holds the process-wide SDK instance used by the notification service. initCachePath chooses the
 * cache directory and must run first, since getCachePath and createBinderSDK read it.
 * createBinderSDK configures and starts the SDK from a server factory and registers this object as
 * its notification listener; cleanup tears it down. Each SDK notification is sent again as a
 * broadcast inside the app.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.io.File;

public class RemoteServiceDelegate implements MxBinderSdk.OnNotificationListener {
    private static final String logTag =
            RemoteServiceDelegate.class.getSimpleName();

    private static RemoteServiceDelegate instance = null;

    /**
     * Lazy singleton with double-checked creation. getCachePath reads the same instance, so
     * getInstance must be called before it.
     */
    public static RemoteServiceDelegate getInstance() {
        if (instance == null) {
            synchronized (RemoteServiceDelegate.class) {
                if (instance == null) {
                    instance = new RemoteServiceDelegate();
                }
            }
        }
        return instance;
    }

    private MxBinderSdk binderSdk;
    private Context context;
    private BizServerFactory bizServerFactory;

    private String cachePath;

    public RemoteServiceDelegate() {
    }

    static String getCachePath() {
        return instance.cachePath;
    }

    /**
     * Uses external app storage only when the write-external-storage flag is on and that storage
     * is mounted; otherwise it uses the internal files dir. In either case the binder.data.remote
     * folder is created if it is absent.
     */
    final void initCachePath(final Context c) {
        this.context = c;

        File file = null;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_write_external_storage)) {
            if (context.getExternalFilesDir(null) == null) {
                Log.d(logTag, "external storage is not currently mounted");
                file = new File(context.getFilesDir(), "binder.data.remote");
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                file = new File(context.getExternalFilesDir(null), "binder.data.remote");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        } else {
            file = new File(context.getFilesDir(), "binder.data.remote");
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        cachePath = file.getAbsolutePath();
    }

    public void createBinderSDK(Context context, BizServerFactory serverFactory) {
        this.context = context;
        this.bizServerFactory = serverFactory;
        // Without a factory the SDK is not initialized, and binderSdk keeps its previous value.
        if (bizServerFactory == null) {
            Log.e(logTag, "createBinderSDK: no BizServerFactory implementation!");
            return;
        }
        Flaggr.getInstance().initialize(context);

        if (bizServerFactory != null) {
            final BinderSdkConfig config = new BinderSdkConfig();
            // appName is five fields joined by slashes, in this order: provider user agent, a
            // fixed SDK version, provider version code, device model and OS release.
            StringBuffer sb = new StringBuffer();
            if (bizServerFactory != null)
                sb.append(bizServerFactory.getProvider().getUserAgent());
            sb.append("/");
            sb.append("5.2.7");
            sb.append("/");
            if (bizServerFactory != null)
                sb.append(bizServerFactory.getProvider().getVersionCode());
            sb.append("/");
            sb.append(Build.MODEL);
            sb.append("/");
            sb.append(Build.VERSION.RELEASE);
            config.appName = sb.toString();
            config.nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            // Points the SDK at the directory chosen in initCachePath; it is null if that method
            // has not run.
            config.cachePath = cachePath;
            config.domainUrl = bizServerFactory.getProvider().getDomainUrl();
            config.domainWss = bizServerFactory.getProvider().getWssUrl();

            config.isSubscriptionDataOff = true;

            binderSdk = SdkFactory.getBinderSdk();
            binderSdk.init(config);
            // From here on, onNotification receives each SDK notification bundle.
            binderSdk.setOnNotificationListener(this);
        }
    }

    /**
     * binderSdk is set to null after cleanup, so a repeat call only runs
     * NotificationHelper.cleanup.
     */
    public void cleanup() {
        Log.e(logTag, "cleanup");
        if (binderSdk != null) {
            binderSdk.cleanup();
            binderSdk = null;
        }
        NotificationHelper.cleanup();
    }

    public boolean isOnline() {
        return true;
    }

    @Override
    public void onNotification(Bundle bundle) {
        // Uses whichever context was stored last, by initCachePath or by createBinderSDK.
        Intent i = new Intent("com.belrazo.push.intent.RECEIVE");
        i.setPackage(context.getPackageName());
        // The empty "belrazo" marker is set before the bundle is merged, so a "belrazo" key in the
        // bundle replaces it. setPackage keeps the broadcast inside this app.
        i.putExtra("belrazo", "");
        i.putExtras(bundle);
        context.sendBroadcast(i);
    }
}
