/*
 * Tracks which activity of the application is on top and whether the app has gone to the
 * background, by registering itself for the Application's activity lifecycle callbacks. The shared
 * instance comes from getInstance, must be given the Application through initialize, and is
 * unregistered by cleanup. Each resume records the top activity and reports it, and both resume
 * and stop re-check the process importance and report a change of background state to the single
 * listener. A destroyed top activity is cleared and reported as null.
 */
package com.belrazo.meetsdk.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.List;

/**
 * Singleton class to monitor the Activity Lifecycle
 */
public class MxActivityMonitor
    implements
        Application.ActivityLifecycleCallbacks {
    private static String                   TAG = MxActivityMonitor.class.getSimpleName();

    private static MxActivityMonitor instance;
    protected OnActivityChangeListener mListener;
    protected Application             mApp;
    protected Activity                mTopActivity;
    /**
     * Starts false and changes only when a resume or stop finds that the foreground check gives a
     * different answer, so listeners hear of transitions rather than every callback.
     */
    protected boolean                 mIsAppBackground;

    public static MxActivityMonitor getInstance() {
        Log.w(TAG, "getInstance");
        if (null == MxActivityMonitor.instance) {
            MxActivityMonitor.instance = new MxActivityMonitor();
        }
        return MxActivityMonitor.instance;
    }

    /**
     * Only detaches the listener and drops the reference; the lifecycle callbacks stay registered
     * unless cleanup was called first.
     */
    public static void releaseInstance() {
        Log.w(TAG, "releaseInstance");
        if (null != MxActivityMonitor.instance) {
            MxActivityMonitor.instance.setOnActivityChangeListener(null);
        }
        MxActivityMonitor.instance = null;
    }

    private MxActivityMonitor() {
    }

    public void initialize(Application app) throws Exception {
        mApp = app;
        // The field is assigned before the check, so a null argument leaves mApp null and
        // isAppInForeground then reports false.
        if (null == mApp) {
            throw new Exception("Invalid Application Context!");
        }
        mApp.registerActivityLifecycleCallbacks(this);
    }

    public void cleanup() {
        Log.w(TAG, "cleanup");
        if (null != mApp) {
            mApp.unregisterActivityLifecycleCallbacks(this);
            mApp = null;
        }
    }

    public void setOnActivityChangeListener(OnActivityChangeListener listener) {
        mListener = listener;
    }

    public Activity getTopActivity() {
        Log.w(TAG, "getTopActivity mTopActivity=" + mTopActivity);
        return mTopActivity;
    }

    public boolean isAppBackground() {
        return mIsAppBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.w(TAG, "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.w(TAG, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.w(TAG, "onActivityResumed activity=" + activity);
        mTopActivity = activity;
        // The activity change is reported with the background flag from before this resume is
        // evaluated; the state change, if any, follows it.
        if (null != mListener) {
            mListener.onActivityChanged(mIsAppBackground, mTopActivity);
        }
        boolean isAppBackground = !isAppInForeground();
        if (mIsAppBackground != isAppBackground) {
            mIsAppBackground = isAppBackground;
            if (null != mListener) {
                mListener.onAppStateChanged(mIsAppBackground, mTopActivity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.w(TAG, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.w(TAG, "onActivityStopped activity=" + activity);
        // On stop only the background state is re-evaluated; the top activity is kept until
        // another resume or its own destruction.
        boolean isAppBackground = !isAppInForeground();
        if (mIsAppBackground != isAppBackground) {
            mIsAppBackground = isAppBackground;
            if (null != mListener) {
                mListener.onAppStateChanged(mIsAppBackground, mTopActivity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.w(TAG, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.w(TAG, "onActivityDestroyed activity=" + activity);
        // Only the tracked activity clears the top: if A resumes, then B resumes and A is
        // destroyed, B stays on top and nothing is reported.
        if (mTopActivity == activity) {
            mTopActivity = null;
            if (null != mListener) {
                mListener.onActivityChanged(mIsAppBackground, null);
            }
        }
    }

    /**
     * True only when a running process named after the package has foreground importance; with no
     * Application or no process list the result is false, which the callers treat as background.
     */
    private boolean isAppInForeground() {
        if (null == mApp) return false;
        ActivityManager activityManager = (ActivityManager)(mApp.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (null == appProcesses) return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(mApp.getPackageName()) &&
                appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnActivityChangeListener
    ///////////////////////////////////////////////////////////////////////////
    public interface OnActivityChangeListener {
        /**
         * Both callbacks receive the background flag current at the moment of the call; act is
         * null when the top activity was destroyed.
         */
        public void onActivityChanged(boolean background, Activity act);
        public void onAppStateChanged(boolean background, Activity top);
    }
}
