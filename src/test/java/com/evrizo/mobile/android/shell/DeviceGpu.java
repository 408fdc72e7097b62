package com.evrizo.mobile.android.shell;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The device's GPU, for GPUImage (Robolectric has no OpenGL): GPUImage keeps its picture, filter, scale type and
 * rotation as it does, and hands back its picture without drawing the filter (the drawing needs an EGL surface and
 * the GL thread). Register with instrumentedPackages "jp.co.cyberagent.android.gpuimage", and {@link GlEs2}.
 */
@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class DeviceGpu {

    /** The picture with the filter applied: here, the picture as it is. */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig(), true);
    }

    /** The device's configuration reports OpenGL ES 2.0, which GPUImage asks for. */
    @Implements(ActivityManager.class)
    public static class GlEs2 extends ShadowActivityManager {

        @Implementation
        @Override
        protected ConfigurationInfo getDeviceConfigurationInfo() {
            ConfigurationInfo info = super.getDeviceConfigurationInfo();
            info.reqGlEsVersion = 0x20000;
            return info;
        }
    }
}
