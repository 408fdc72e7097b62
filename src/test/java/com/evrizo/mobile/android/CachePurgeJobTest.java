package com.evrizo.mobile.android;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.Cache;
import com.evrizo.mobile.android.rx.cache.DiskCache;
import com.evrizo.mobile.android.rx.cache.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cache purge job: scheduled when the app starts, and run by the job service. */
@RunWith(RobolectricTestRunner.class)
public class CachePurgeJobTest extends AppTestBase {

    private static Cache cacheWithAnExpiredEntry(Application app) {
        Cache cache = RequestManager.getInstance(app).getRequestQueue().getCache();
        Cache.Entry old = new Cache.Entry();
        old.data = new byte[]{1};
        old.ttl = System.currentTimeMillis() - 1000;
        cache.put("old", old);
        return cache;
    }

    /** Runs the job as the system's job scheduler would. */
    private static JobSchedulerService runJob(int jobId) throws Exception {
        java.lang.reflect.Constructor<?> constructor = null;
        for (java.lang.reflect.Constructor<?> c : JobParameters.class.getConstructors()) {
            if (c.getParameterCount() == 13) constructor = c;
        }
        JobParameters params = (JobParameters) constructor.newInstance(
                null, null, jobId, null, null, null, 0, false, false, false, null, null, null);
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        assertTrue(service.onStartJob(params));
        idle(100);
        return service;
    }

    @Test
    public void theStartSchedulesADailyPurgeThatRemovesExpiredResponses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(100);
        assertNotNull("EvrizoApplication schedules the purge", job);
        assertTrue(job.isPeriodic());
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        Cache cache = cacheWithAnExpiredEntry(app);

        JobSchedulerService service = runJob(job.getId());

        assertFalse(((DiskCache) cache).getKeys().contains("old"));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(Preferences.getInstance().getLong(Preferences.SettingKey.CachePurgedTime, 0) > 0);
    }

    @Test
    public void withoutANetworkNothingIsPurged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        idle(500); // what the app's start left queued runs while the network is still there
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Cache cache = cacheWithAnExpiredEntry(app);

        JobSchedulerService service = runJob(101);

        assertTrue(((DiskCache) cache).getKeys().contains("old"));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(0, Preferences.getInstance().getLong(Preferences.SettingKey.CachePurgedTime, 0));
    }
}
