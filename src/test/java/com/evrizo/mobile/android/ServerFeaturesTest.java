package com.evrizo.mobile.android;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.android.volley.Cache;
import com.evrizo.mobile.android.rx.cache.DiskCache;
import com.evrizo.mobile.android.rx.cache.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Caller id lines, notifications and the cache purge, on the phone server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerFeaturesTest extends AppTestBase {

    @Test
    public void callerIdLinesComeFromTheServer() throws Exception {
        configureAlice();
        ArrayList<CallerId> lines = answer(CallerIdManager.getInstance()::fetchLines, 2);
        assertEquals("+15550100", lines.get(0).getNumber());
        assertTrue(lines.get(0).isActive());
    }

    @Test
    public void theServerIsReachableOnlyOnceItsAddressIsSet() {
        assertFalse(CommonUtils.isInternetReachable());
        configureAlice();
        assertTrue(CommonUtils.isInternetReachable());
    }

    @Test
    public void aVoicemailIsNotified() {
        Application app = RuntimeEnvironment.getApplication();
        AppNotifier.getInstance(app).createChannels();

        AppNotifier.getInstance(app).addMissedCalls(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void notificationsOffShowNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance().setBoolean(Preferences.SettingKey.Notification, false);

        AppNotifier.getInstance(app).addMissedCalls(1, 0);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void purgeRemovesOnlyExpiredResponses() {
        Application app = RuntimeEnvironment.getApplication();
        RequestManager manager = RequestManager.getInstance(app);
        Cache cache = manager.getRequestQueue().getCache();
        Cache.Entry old = new Cache.Entry();
        old.data = new byte[]{1};
        old.ttl = System.currentTimeMillis() - 1000;
        Cache.Entry fresh = new Cache.Entry();
        fresh.data = new byte[]{2};
        fresh.ttl = System.currentTimeMillis() + 60000;
        cache.put("old", old);
        cache.put("fresh", fresh);

        assertEquals(1, manager.removeExpiredEntries());
        assertTrue(((DiskCache) cache).getKeys().contains("fresh"));
        assertTrue(!((DiskCache) cache).getKeys().contains("old"));
        assertTrue(new File(app.getCacheDir(), "volley.keys").exists());
    }

    @Test
    public void choosingAnotherCallerIdIsReadBack() throws Exception {
        configureAlice();
        ArrayList<CallerId> lines = answer(CallerIdManager.getInstance()::fetchLines, 2);
        CallerId mobile = lines.get(1);

        answer(callback -> CallerIdManager.getInstance().updateLine(mobile.getPriority(), mobile.getCallerType(), callback), 0);
        ArrayList<CallerId> current = answer(CallerIdManager.getInstance()::fetchCallerId, 1);
        assertEquals(mobile.getPriority(), current.get(0).getPriority());
        assertEquals(mobile.getCallerType(), current.get(0).getCallerType());
    }

    /** Asks the caller-id manager and waits for its answer, which must hold the given number of lines. */
    private static ArrayList<CallerId> answer(java.util.function.Consumer<CallerIdManager.CallerIdCallback> request, int count) throws Exception {
        final ArrayList<CallerId> lines = new ArrayList<>();
        final boolean[] answered = {false};
        request.accept(new CallerIdManager.CallerIdCallback() {
            @Override
            public void onSuccess(ArrayList<CallerId> response) {
                lines.addAll(response);
                answered[0] = true;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        assertTrue(waitFor(() -> answered[0]));
        assertEquals(count, lines.size());
        return lines;
    }
}
