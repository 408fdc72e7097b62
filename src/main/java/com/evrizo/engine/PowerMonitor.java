/*
 * Reports app foreground and background changes to native code through idleModeChanged, always
 * invoked via a Handler on the main looper. A stop event schedules a SUSPEND message ten seconds
 * later. A start event cancels any pending SUSPEND and posts RESUME, so returning within ten
 * seconds never reports idle. Lifecycle tracking is registered only when the Context is an
 * Application, and clean() unregisters it.
 */
package com.evrizo.engine;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

@SuppressWarnings("deprecation")
public class PowerMonitor implements ActivityLifecycleHandler.LifecycleListener {
	private static final int SUSPEND = 1;
	private static final int RESUME = 0;

	private Context context;
	private Handler handler;
	private ActivityLifecycleHandler activityLifecycleHandler;

	public PowerMonitor(Context context) {
		this.context = context;
		// Bound to the main looper, so idleModeChanged always runs on the main thread.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == SUSPEND) {
					idleModeChanged(true);
				} else if(msg.what == RESUME) {
					idleModeChanged(false);
				}
			}
		};
		
		// For any other Context, activityLifecycleHandler stays null. The instanceof checks in
		// clean() and isDeviceIdleMode keep that null from being dereferenced.
		if(this.context instanceof Application) {
			activityLifecycleHandler = new ActivityLifecycleHandler(this);
			((Application)context).registerActivityLifecycleCallbacks(activityLifecycleHandler);
		}
		
		
	}
	
	/**
	 * An IllegalStateException from unregistering is swallowed. context is nulled afterwards, so
	 * later isDeviceIdleMode calls return false.
	 */
	public void clean() {
	    try {
	        if(context instanceof Application) {
	            ((Application)context).unregisterActivityLifecycleCallbacks(activityLifecycleHandler);
	        }
	    } catch (IllegalStateException e) {
	        // nothing we can do
	    }
	    context = null;
	}
	
	/**
	 * Returns true only when an Application context is present and the lifecycle handler reports
	 * inactive. Otherwise, including after clean(), it returns false.
	 */
	public boolean isDeviceIdleMode() {
		boolean deviceIdleModeOn = false;
		
		if(context instanceof Application) {
			deviceIdleModeOn = !activityLifecycleHandler.isActive();
		}
		
		return deviceIdleModeOn;
	}
	
	@Override
	public void onApplicationResumed() {
		// do nothing, we are interested to switch to suspend mode 10 seconds after stop
	}

	@Override
	public void onApplicationPaused() {
		// do nothing, we are interested to switch to suspend mode 10 seconds after stop
	}

	private native void idleModeChanged(boolean deviceIdleModeOn);

	@Override
	public void onApplicationStarted() {
		// Example: a stop at t=0 queues SUSPEND for t=10s. A start at t=4s removes it and posts
		// RESUME, so only idleModeChanged(false) runs.
		Message msg = handler.obtainMessage();
		msg.what = RESUME;
		if(handler.hasMessages(SUSPEND)) {
			handler.removeMessages(SUSPEND);
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onApplicationStopped() {
		Message msg = handler.obtainMessage();
		msg.what = SUSPEND;
		// Repeated stops without a start queue several SUSPEND messages, and a later start removes
		// all of them.
		handler.sendMessageDelayed(msg, 10000); // 10 seconds in milliseconds
	}
}
