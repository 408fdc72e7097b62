package com.evrizo.mobile.android.shell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The device's camera. Robolectric's hands takePicture's JPEG callback an empty picture; this one hands it a real JPEG:
 * what its lens sees is the storage's photo.png.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // the callbacks arrive on the camera's looper (the app opens it on the main thread)
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(picture(), camera);
        });
    }

    /** A picture that the camera takes, as a JPEG. */
    static byte[] picture() {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "photo.png").getPath()).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        return picture.toByteArray();
    }
}
