/*
 * Runs a foreground service that follows the main app's login state and drives the SDK through
 * RemoteServiceDelegate. onCreate takes a Wi‑Fi lock, goes foreground, sets the remote cache path
 * and starts a handler loop that checks lastuser.pb in the main data folder every 100 ms. When the
 * file appears it is copied into the remote cache and the SDK is created, using domains from
 * onStartCommand or the app default. When the file disappears, the SDK is cleaned up and the copy
 * is deleted. Bound clients get a stub that keeps their binder until it dies.
 */
package com.belrazo.binder.ui.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.io.FileUtils;

public class MXRemoteNotificationService extends Service {
    public static final String BOOLEAN_NOTIFICATION_CUSTOMISE = "belrazo.intent.boolean.NOTIFICATION_CUSTOMISE";
    public static final String ACTION_START_NOTIFICATION = "belrazo.intent.action.START_NOTIFICATION";
    public static final String PUSH_INTENT_SERVICE_NAME = "belrazo.push.intentservice";
    public static final String KEY_BASE_DOMAIN = "belrazo.push.base_domain";
    public static final String KEY_HTTPS_DOMAIN = "belrazo.push.https_domain";
    public static final String KEY_WSS_DOMAIN = "belrazo.push.wss_domain";

    private static final String logTag =
            MXRemoteNotificationService.class.getSimpleName();

    /**
     * Holds the last login state the polling loop saw. It starts false, so the first tick that
     * finds lastuser.pb runs the login path.
     */
    private boolean userLoggedIn = false;

    /**
     * Set in onCreate to lastuser.pb in the main data folder, which is the parent of the remote
     * cache directory; the first poll is only scheduled after it is set.
     */
    private File lastUserFile;
    /**
     * Modification time of lastuser.pb at its last copy; while logged in, a later timestamp
     * triggers another copy.
     */
    private long lastUserModified = 0;

    private IBinder binder = null;
    // Polls the last user file to follow login / logout and updates
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            // The handler is bound to the looper of the thread that constructs the service, and
            // 100 is the only message it acts on. Each handled 100 schedules the next, so the loop
            // runs until onDestroy removes it.
            if (msg.what == 100) {
                final File userFile = lastUserFile;
                // State changes only when the file's existence differs from the flag. For example,
                // flag false with the file present runs the login path, and flag true with the
                // file gone disconnects.
                if (userFile.exists() != userLoggedIn) {
                    userLoggedIn = userFile.exists();
                    Log.d(logTag, "onUserStateChange");
                    if (userLoggedIn) {
                        Log.d(logTag, "buildNotificationConnect");
                        copyLastUserFile();
                        SDKBizServerFactory serverFactory = null;
                        // A non-empty baseDomain wins. Otherwise the https and wss pair is used,
                        // even if one of them is empty. With all three empty, serverFactory stays
                        // null and the app delegate's factory is passed instead.
                        if (!TextUtils.isEmpty(baseDomain) || !TextUtils.isEmpty(httpsDomain) || !TextUtils.isEmpty(wssDomain)) {
                            if (!TextUtils.isEmpty(baseDomain)) {
                                serverFactory = new SDKBizServerFactory(baseDomain);
                            } else {
                                serverFactory = new SDKBizServerFactory(httpsDomain, wssDomain);
                            }
                        }
                        RemoteServiceDelegate.getInstance().createBinderSDK(MXRemoteNotificationService.this, serverFactory != null ? serverFactory : ApplicationDelegate.getInstance().getBizServerFactory());
                    } else {
                        disconnectNotification();
                    }
                } else if (userLoggedIn && userFile.lastModified() > lastUserModified) {
                    Log.d(logTag, "lastuser.pb update.");
                    copyLastUserFile();
                }
                // Rescheduling from inside the tick keeps a 100 ms poll running until onDestroy
                // removes pending 100 messages.
                handler.sendEmptyMessageDelayed(100, 100);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binder interface returned from onBind. setBinder keeps the client's binder and links
     * deathRecipient to it. linkToDeath throws RemoteException if that process is already gone,
     * and the exception is only printed.
     */
    private IRemoteNotificationService.Stub serviceStub = new IRemoteNotificationService.Stub() {
        @Override
        public final void setBinder(IBinder binder) {
            MXRemoteNotificationService.this.binder = binder;
            try {
                MXRemoteNotificationService.this.binder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the stored client binder when its process dies; the null check makes a second call do
     * nothing.
     */
    final class BinderDeathRecipient implements IBinder.DeathRecipient {
        private MXRemoteNotificationService service = MXRemoteNotificationService.this;
        @Override
        public final void binderDied() {
            Log.d(logTag, "binderDied()");
            if (service.binder != null) {
                service.binder.unlinkToDeath(service.deathRecipient, 0);
                service.binder = null;
            }
        }
    }

    private IBinder.DeathRecipient deathRecipient = new BinderDeathRecipient();

    public MXRemoteNotificationService() {
    }

    @Override
    public void onCreate() {
        Log.i(logTag, "onCreate");

        super.onCreate();

        Log.d(logTag, "Taking wifi lock");
        // The lock is created once and is not reference-counted, so the single release in
        // onDestroy undoes any number of acquire calls.
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock("Belrazo_Notification_Service");
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();

        NotificationCompat.Builder builder = createNotificationBuilder(this);
        // Both branches go foreground with notification id -1000. From API 18 on, InnerService is
        // started first; it posts a foreground notification with the same id and stops itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(-1000, builder.build());
        } else {
            startService(new Intent(this, InnerService.class));
            startForeground(-1000, builder.build());
        }
        // initCachePath must run before the path below is built, because getCachePath reads the
        // delegate's cache path.
        RemoteServiceDelegate.getInstance().initCachePath(this);
        userLoggedIn = false;
        // Strip ".remote" from the cache path to get the main data folder
        final String lastUserPath = RemoteServiceDelegate.getCachePath()
                .subSequence(0, RemoteServiceDelegate.getCachePath().length() - 7) + "/lastuser.pb";
        lastUserFile = new File(lastUserPath);
        handler.sendEmptyMessageDelayed(100, 100);
        // Arms the repeating wake-up alarm each time the service is created.
        WakefulAlarmReceiver.setWakefulAlarm(this);
    }

    /**
     * Started only from onCreate on API 18 and later. It takes the same foreground id -1000 with
     * the same builder and stops itself within the same onStartCommand call.
     */
    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            Log.i(logTag, "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(logTag, "InnerService -> onStartCommand");
            startForeground(-1000, createNotificationBuilder(this).build());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            Log.i(logTag, "InnerService -> onDestroy");
            super.onDestroy();
        }
    }

    /**
     * Copies lastuser.pb from the main data folder into the remote cache folder, overwriting the
     * earlier copy. The timestamp is recorded before copying, and an IOException is printed
     * without being rethrown.
     */
    private void copyLastUserFile() {
        final String fromFilePath = RemoteServiceDelegate.getCachePath() + "/lastuser.pb";
        Log.d(logTag, "lastuser path = " + lastUserFile.getPath() + "\n" + fromFilePath);
        final File targetFile = new File(fromFilePath);
        if (lastUserFile.exists()) {
            lastUserModified = lastUserFile.lastModified();
            try {
                FileUtils.copyFile(lastUserFile, targetFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(logTag, "UnLogin");
        }
    }

    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand");
        // Each extra overwrites its field only when present, so values from earlier starts
        // persist, and a null intent changes nothing. New domains take effect at the next login
        // transition in the handler.
        if (intent != null) {
            if (intent.hasExtra(PUSH_INTENT_SERVICE_NAME)) {
                String intentServiceClassName = intent.getStringExtra(PUSH_INTENT_SERVICE_NAME);
                MXPushBaseIntentService.setPushIntentServiceClassName(intentServiceClassName);
            }
            if (intent.hasExtra(KEY_BASE_DOMAIN)) {
                baseDomain = intent.getStringExtra(KEY_BASE_DOMAIN);
            }
            if (intent.hasExtra(KEY_HTTPS_DOMAIN)) {
                httpsDomain = intent.getStringExtra(KEY_HTTPS_DOMAIN);
            }
            if (intent.hasExtra(KEY_WSS_DOMAIN)) {
                wssDomain = intent.getStringExtra(KEY_WSS_DOMAIN);
            }
        }
        return super.onStartCommand(intent, 1, startId);
    }

    private WifiManager.WifiLock wifiLock = null;

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        // Stops the polling loop before the Wi‑Fi lock is released.
        handler.removeMessages(100);
        Log.d(logTag, "Releasing wifi lock");
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(logTag, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        Log.d(logTag, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(logTag, "onTrimMemory level =" + level);
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(logTag, "onBind");
        return serviceStub;
    }

    /**
     * Tears down the SDK and deletes the cached copy of lastuser.pb. Commons IO forceDelete throws
     * when the file is missing, and that IOException is only printed.
     */
    private static void disconnectNotification() {
        Log.d(logTag, "disconnectNotification");
        RemoteServiceDelegate.getInstance().cleanup();
        File lastUserFile = new File(RemoteServiceDelegate.getCachePath() + "/lastuser.pb");
        try {
            FileUtils.forceDelete(lastUserFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(logTag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(logTag, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(logTag, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Log.d(logTag, "dump");
        super.dump(fd, writer, args);
    }

    /**
     * Used by both the service and InnerService: builds a low-priority, soundless,
     * service-category notification on the app delegate's channel.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context context) {
        ApplicationDelegate appDelegate = ApplicationDelegate.getInstance();
        return new NotificationCompat.Builder(context, appDelegate.getNotificationChannelID())
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSound(null);
    }
}
