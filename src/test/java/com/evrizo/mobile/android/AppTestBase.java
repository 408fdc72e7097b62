package com.evrizo.mobile.android;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.phoneserver.PhoneServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the phone server stand-in and gives each test a fresh settings store and fresh app singletons (a new process). */
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        // Android makes the manifest's providers before the app starts; Robolectric only on first use.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, EvrizoApplication.getInstance().getPackageName() + ".firebaseinitprovider");
        PhoneServer.start(0);
        for (Class<?> c : new Class<?>[] {UserConfigManager.class, ChatsManager.class, CacheStorage.class, PresenceManager.class,
                com.evrizo.mobile.android.rx.cache.RequestManager.class, com.evrizo.mobile.android.rx.services.contacts.ContactService.class,
                com.evrizo.mobile.android.rx.services.contacts.ContactsManager2.class, com.evrizo.mobile.android.rx.services.config.ConfigService.class,
                com.evrizo.mobile.android.AppNotifier.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the roots of the first test's data folder in a static cache.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The new store is set up before it is published: threads of earlier tests may still ask for it.
        Constructor<Preferences> constructor = Preferences.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Preferences preferences = constructor.newInstance();
        preferences.init(EvrizoApplication.getInstance());
        Field f = Preferences.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, preferences);
    }

    @After
    public void stopServer() throws Exception {
        // the app's background tasks (e.g. a config update) end with the test, as its process would: none posts into the next test's start
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        // and so do its requests: an answer that comes late (or empty, as the server stops) is not delivered into the next test
        com.evrizo.mobile.android.rx.cache.RequestManager.getInstance(EvrizoApplication.getInstance()).getRequestQueue().cancelAll(request -> true);
        PhoneServer.stop();
        // The process ends: the next test's application makes its own engine and call singletons.
        com.evrizo.engine.sdk.Engine engine = com.evrizo.engine.sdk.impl.EngineImpl.getInstance(null, false);
        if (engine != null) engine.stop();
        Field f = com.evrizo.engine.sdk.impl.EngineImpl.class.getDeclaredField("engineImpl");
        f.setAccessible(true);
        f.set(null, null);
        // The next test's app starts before its fresh settings come in: it finds none, as a new install would.
        android.preference.PreferenceManager.getDefaultSharedPreferences(EvrizoApplication.getInstance()).edit().clear().commit();
        com.belrazo.binder.ui.annotation.model.AnnotationDataMgr.getInstance().setSignStage(0); // no signing goes on in the next test's viewer
        for (Class<?> c : new Class<?>[] {CallTransferManager.class, CallTransferManager2.class, com.evrizo.mobile.android.ui.voip.VoipDialogFragment.class}) {
            f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Signs the app in as alice on the stand-in, as device activation would. */
    protected static void configureAlice() {
        Preferences.getInstance().setString(Preferences.SettingKey.ServerAddress, PhoneServer.get().getBaseUrl());
        Preferences.getInstance().setString(Preferences.SettingKey.Ticket, "ticket-alice");
        Preferences.getInstance().setString(Preferences.SettingKey.UserDomain, "evrizo.test");
        Preferences.getInstance().setString(Preferences.SettingKey.UserName, "alice");
        Preferences.getInstance().commitChanges();
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and the app's background threads run until the condition holds (15 s at most, for a slow or busy machine). */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }
}
