package com.belrazo.binder.ui.clip2;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import com.google.android.cameraview.CameraView;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.util.Log;

/**
 * Owns one FloatingWindow. The window is shown when a client binds, not when the service is
 * started.
 */
public class FloatingWindowService extends Service {
    private FloatingWindow floatingWindow;
    public static final String EXTRA_CAMERA_ID = "cameraId";
    public static final String STATUS_BAR_HEIGHT = "statusBarHeight";

    @Override
    public void onCreate() {
        Log.i("FloatingWindowService", "onCreate");

        super.onCreate();

        floatingWindow = new FloatingWindow(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("FloatingWindowService", "onStartCommand: intent={}", intent);

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("FloatingWindowService", "onDestroy");

        super.onDestroy();

        // floatingWindow is cleared after hiding, so the null-checked getters return their
        // defaults afterwards.
        floatingWindow.hide();
        floatingWindow = null;
    }

    public void setOnFloatingWindowListener(OnFloatingWindowListener listener) {
        if (floatingWindow != null)
            floatingWindow.setOnFloatingWindowListener(listener);
    }

    public int getCameraFacing() {
        if (floatingWindow != null) {
            return floatingWindow.getFacing();
        }

        return -1;
    }

    public void setFacing(int facing) {
        if (floatingWindow != null) {
            floatingWindow.setFacing(facing);
        }
    }

    public CameraView getCameraView() {
        if (floatingWindow != null) {
            return floatingWindow.getCameraView();
        }

        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("FloatingWindowService", "onBind");

        if (intent != null) {
            // Defaults to the front camera and to a status bar height of 0 when the extras are
            // absent.
            int cameraId = intent.getIntExtra(EXTRA_CAMERA_ID, MXCamerasUtil.getFrontCameraId());
            int statusBarHeight = intent.getIntExtra(STATUS_BAR_HEIGHT, 0);

            if (floatingWindow != null) {
                floatingWindow.show(cameraId);
                // Setting the height after show is enough, because it is only read when the window
                // is dragged.
                floatingWindow.setStatusBarHeight(statusBarHeight);
            }
        }
        // Hands out this service instance directly, so clients must run in the same process.
        return new FloatingWindowBinder();
    }

    public boolean isCameraOpened() {
        if (floatingWindow != null) {
            return floatingWindow.isCameraOpened();
        }

        return false;
    }

    public void stopCamera() {
        // Only hides the window; the service keeps running.
        floatingWindow.hide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        android.util.Log.i("FloatingWindowService", "onConfigurationChanged(Configuration)");
        floatingWindow.onConfigurationChanged(newConfig);
    }

    public interface OnFloatingWindowListener {
        void onFloatingWindowMaximized(View maxButton, int cameraFacing);

        int getRecordingBarHeight();
    }


    public class FloatingWindowBinder extends Binder {
        private FloatingWindowService floatingWindowService;

        public FloatingWindowBinder() {
            this.floatingWindowService = FloatingWindowService.this;
        }

        public FloatingWindowService getFloatingWindowService() {
            return floatingWindowService;
        }
    }
}
