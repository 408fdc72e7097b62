/*
 * Runs cache purging as a scheduled Android job. onStartJob posts the job to a Handler, which
 * purges caches for job ids 100 and 101 and then reports the job finished. onStopJob withdraws any
 * message still pending for that job.
 */
package com.evrizo.mobile.android;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.evrizo.mobile.android.log.Logger2;

/**
 * JobService that purges the caches when a scheduled job runs.
 */
public class JobSchedulerService extends JobService {

	/**
	 * The message's what field carries the job id, and obj carries the JobParameters that
	 * jobFinished needs. The handler uses the looper of the thread that built the service.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 100: case 101:
					purgeCaches();
					jobFinished((JobParameters) msg.obj, false);
					break;
			}
			return true;
		}
	});

	@Override
	public boolean onStartJob(JobParameters params) {
		Message m = Message.obtain(messageHandler, params.getJobId(), params);
		messageHandler.sendMessage(m);

		// True tells the scheduler the work continues after this method returns, until jobFinished
		// is called.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		messageHandler.removeMessages(params.getJobId());
		// False asks the scheduler not to reschedule the stopped job.
		return false;
	}

	private void purgeCaches() {
		// Purging runs only when a network is connected or connecting. Otherwise the job finishes
		// without deleting anything, and CachePurgedTime is not updated.
		if (hasNetwork()) {
			int totalDeleted = com.evrizo.mobile.android.rx.cache.RequestManager.getInstance(getApplicationContext()).removeExpiredEntries();
			Logger2.debug(JobSchedulerService.class.getSimpleName(), "Purged volley: " + totalDeleted);
			com.evrizo.mobile.android.cache.CacheDatabaseHelper dbHelper = new com.evrizo.mobile.android.cache.CacheDatabaseHelper(getApplicationContext());
			totalDeleted = dbHelper.purgeExpiredEntries();
			Logger2.debug(JobSchedulerService.class.getSimpleName(), "Purged sql: " + totalDeleted);
			totalDeleted = CacheStorage.getInstance(getApplicationContext()).clearFiles();
			Logger2.debug(JobSchedulerService.class.getSimpleName(), "Purged files: " + totalDeleted);
			Preferences.getInstance().setLong(Preferences.SettingKey.CachePurgedTime, System.currentTimeMillis());
		}
	}

	private boolean hasNetwork() {
		Context c = getApplicationContext();
		if (c == null) {
			return false;
		}

		ConnectivityManager connMan = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connMan.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
}
