package com.belrazo.binder.ui.clip2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.cameraview.CameraView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

/**
 * Camera preview in a system overlay window that the user drags by touch. The attached flag keeps
 * addView and removeView paired.
 */
public class FloatingWindow implements View.OnClickListener, View.OnTouchListener {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final View rootView;
    private final CameraView cameraView;
    private final ImageButton maxButton;
    private final Point displaySize = new Point();
    private Context context;
    private int touchX;
    private int touchY;
    private int rawX;
    private int rawY;
    private int margin;
    private int statusBarHeight;
    private boolean attached;
    private FloatingWindowService.OnFloatingWindowListener floatingWindowListener;
    /**
     * These are static, so every constructor overwrites them for all instances.
     */
    private static int initialWidth = 200;
    private static int initialHeight = 267;
    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {

        }
    };


    public FloatingWindow(Context context) {
        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(displaySize);
        // Size comes from the shorter screen side. Example for 1080x1920: min = 360, width = 240,
        // height = 360, a 2:3 portrait box.
        int min = (Math.min(displaySize.x, displaySize.y)) / 3;
        initialWidth = min * 2 / 3;
        initialHeight = min;
        Log.i("FloatingWindow", "FloatingWindow: INITIAL_WIDTH={}, INITIAL_HEIGHT={}", initialWidth, initialHeight);

        int windowWidth = initialWidth;
        int windowHeight = initialHeight;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;

        final int windowType;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY. TYPE_PHONE is used only on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.type = windowType;

        // NOT_TOUCH_MODAL lets touches outside the box reach windows behind it. NOT_FOCUSABLE
        // keeps key input with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.format = PixelFormat.RGBA_8888;
        // Starts at the top-right corner, 100 px down. With END gravity, x is measured from the
        // right edge.
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.y = 100;

        LayoutInflater layoutInflater = LayoutInflater.from(this.context);

        rootView = layoutInflater.inflate(R.layout.layout_camera_view, null);
        cameraView = rootView.findViewById(R.id.camera);
        cameraView.setOnTouchListener(this);

        if (cameraView != null) {
            cameraView.addCallback(cameraCallback);
        }

        maxButton = rootView.findViewById(R.id.btn_max);
        maxButton.setOnClickListener(this);

        // 13 dp in pixels, rounded. At density 3.0 it is 39.5, truncated to 39.
        margin = (int) (13 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_max) {
            if (floatingWindowListener != null) {
                floatingWindowListener.onFloatingWindowMaximized(v, cameraView.getFacing());
            }
        }
    }


    public void show(int cameraId) {
        Log.i("FloatingWindow", "show: cameraId={}, mIsAttached={}", cameraId, attached);
        // Guarded so the view is never added twice; a second addView would throw.
        if (!attached) {
            if (cameraView != null) {
                // Facing is set before the camera calls that follow.
                cameraView.setFacing(cameraId);

                if (!cameraView.isCameraOpened()) {
                    cameraView.start();
                }
            }

            windowManager.addView(rootView, layoutParams);
            windowManager.updateViewLayout(rootView, layoutParams);
            attached = true;
        }
    }

    public void hide() {
        Log.i("FloatingWindow", "hide: mIsAttached={}", attached);
        if (attached) {
            if (cameraView != null) {
                cameraView.stop();
                cameraView.removeCallback(cameraCallback);
            }

            windowManager.removeView(rootView);
            attached = false;
        }
    }

    public void setOnFloatingWindowListener(FloatingWindowService.OnFloatingWindowListener listener) {
        this.floatingWindowListener = listener;
    }


    public int getFacing() {
        if (cameraView != null) {
            return cameraView.getFacing();
        }

        return -1;
    }

    public void setFacing(int facing) {
        Log.i("FloatingWindow", "setFacing: facing={}", facing);

        if (cameraView != null) {
            cameraView.setFacing(facing);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        windowManager.getDefaultDisplay().getSize(displaySize);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are stored for every action, so updatePosition always uses the
        // latest finger position.
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Finger offset inside the view, kept so the point under the finger stays put
                // while dragging.
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                updatePosition();
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
        }

        // Every event is consumed, so the camera view does no touch handling of its own.
        return true;
    }

    private void updatePosition() {
        //to left top, if don't do this, x, y will be inverted
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Example: rawX 500, touchX 40, margin 39 gives x = 421. statusBarHeight is 0 until
        // setStatusBarHeight is called.
        layoutParams.x = (rawX - touchX) - margin;
        layoutParams.y = (rawY - touchY) - margin - statusBarHeight;

        windowManager.updateViewLayout(rootView, layoutParams);
    }

    public boolean isCameraOpened() {
        return cameraView != null && cameraView.isCameraOpened();
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }
}
