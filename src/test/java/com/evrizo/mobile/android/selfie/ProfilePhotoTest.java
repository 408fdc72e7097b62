package com.evrizo.mobile.android.selfie;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;

import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.selfie.activity.CameraActivity;
import com.evrizo.mobile.android.shell.Device;
import com.evrizo.mobile.android.shell.DeviceCamera;
import com.evrizo.mobile.android.shell.DeviceGpu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile photo: a selfie or a gallery picture, through the camera screen's filters, is uploaded to the phone server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceGpu.class, DeviceGpu.GlEs2.class, DeviceCamera.class}, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class ProfilePhotoTest extends AppTestBase {

    @Before
    public void phoneWithCameraAndPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF9E9E9E);
        try (FileOutputStream out = new FileOutputStream(new File(storage, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        configureAlice();
    }

    /** The photo that the phone server keeps for alice, once it is there. */
    private static boolean uploaded() {
        return new File(PhoneServer.get().getDataDir(), "api/contacts/info/evrizo.test/alice@evrizo.test/image.bin").length() > 0;
    }

    @Test
    public void aSelfieIsUploaded() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();

        camera.findViewById(R.id.button_capture).performClick();
        assertTrue(waitFor(() -> ((android.view.ViewGroup) camera.findViewById(R.id.filters_layout)).getChildCount() > 0)); // the picture with its filters
        camera.findViewById(R.id.select_button).performClick();

        assertTrue(waitFor(ProfilePhotoTest::uploaded));
    }

    @Test
    public void aGalleryPictureIsUploaded() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();

        camera.findViewById(R.id.open_gallery_button).performClick();
        Intent open = shadowOf(camera).getNextStartedActivityForResult().intent;
        Robolectric.setupContentProvider(com.evrizo.mobile.android.shell.DeviceMedia.class, "media");
        shadowOf(camera).receiveResult(open, Activity.RESULT_OK, Device.answer(open)); // the gallery's answer
        camera.findViewById(R.id.select_button).performClick();

        assertTrue(waitFor(ProfilePhotoTest::uploaded));
    }
}
