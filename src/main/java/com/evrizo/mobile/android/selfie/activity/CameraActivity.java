/*
 * Runs a selfie flow: a live camera preview takes a still, or an image arrives by share intent or
 * gallery pick. The image is shown in a GPUImage view with one of the filters built in
 * setupFilters, tuned by a seek bar, then uploaded as JPEG by HTTP PUT and saved as the user's
 * contact avatar. showCaptureView opens the static camera and configureCamera sizes it. The
 * picture callback releases the camera and calls showFilterView, while back or a failed upload
 * return to capture. previewWidth and previewHeight, set when sizing, also scale shared images and
 * uploads, and fromShare with imageRotation track how an outside image was oriented.
 */
package com.evrizo.mobile.android.selfie.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.selfie.filter.FilterController;
import com.evrizo.mobile.android.selfie.util.BitmapUtils;
import com.evrizo.mobile.android.selfie.util.CameraHelper;
import com.evrizo.mobile.android.selfie.util.CameraSizes;
import com.evrizo.mobile.android.selfie.util.ExifUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * The activity is its own listener in three roles: onClick handles the switch-camera view, the
 * seek-bar callbacks drive filter intensity, and onPictureSaved shows a toast. A camera must be
 * open before configureCamera or hasflashSupport is called, and releaseCamera frees it when the
 * activity stops or a still has been taken.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GPUImageView.OnPictureSavedListener {
    /**
     * Current flash choice for the capture view. NONE means no usable flash mode was found, and
     * setFlashMode leaves the camera parameters untouched for it. The field stays null until
     * showCaptureView first inspects the camera, and it survives later calls to that method.
     */
    enum FlashMode {
        AUTO, ON, OFF, NONE;
    }

    /**
     * Pairs a filter with its button label and a preview thumbnail made by running the bundled
     * no-filter drawable through that filter on an offscreen GPUImage. Each item is built once per
     * activity instance in setupFilters, so every item costs a decode and a render when the
     * activity is created.
     */
    class FilterItem {
        GPUImageFilter filter = null;
        String name = null;
        Bitmap thumbnail = null;

        public FilterItem(GPUImageFilter filter, String name) {
            this.name = name;
            this.filter = filter;
            // With a filter, the drawable is center-cropped, filtered and rendered, and the
            // filtered bitmap is reduced by BitmapUtils.createThumbnail; with a null filter the
            // plain drawable serves as the thumbnail.
            if (filter != null) {
                GPUImage g = new GPUImage(CameraActivity.this);
                Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.iselfie_no_filter);
                g.setScaleType(GPUImage.ScaleType.CENTER_CROP);
                g.setImage(temp);
                g.setFilter(filter);
                g.requestRender();
                thumbnail = BitmapUtils.createThumbnail(getResources(),g.getBitmapWithFilterApplied(), 10, 1);
            } else {
                thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.iselfie_no_filter);
            }
        }
    }

    /**
     * Static, so the open camera is shared by every instance of this activity until releaseCamera
     * nulls it. Camera.open fails on a camera that is already open, so each open in this class has
     * to follow a release, as the switch-camera path does.
     */
    private static Camera camera;
    private CameraHelper cameraHelper;
    private GPUImageView gpuImageView;
    private FilterController filterController;
    private LinearLayout filtersLayout;
    private ImageButton selectButton;
    private ImageButton backButton;
    private FlashMode flashMode = null;
    /**
     * Camera id passed to Camera.open and getCameraDisplayOrientation. It starts on the front
     * camera and is flipped only by the switch-camera click, together with frontFacing.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private com.evrizo.mobile.android.selfie.activity.CameraPreview cameraPreview;
    FrameLayout surfaceContainer = null;
    /**
     * Still from the last capture, already turned upright by its EXIF angle and mirrored for the
     * front camera; showFilterView shows it only when fromShare is false.
     */
    private Bitmap capturedBitmap = null;
    /**
     * Read by the tap-to-focus overlay, which draws only when this is false, and by
     * pictureCallback, which mirrors stills when it is true.
     */
    boolean frontFacing = true;
    /**
     * True while the filter view holds an image from a share intent or gallery pick. It makes
     * showFilterView skip capturedBitmap and makes uploadImage apply imageRotation;
     * showCaptureView resets it to false.
     */
    boolean fromShare = false;
    /**
     * Set in onDestroy; handleUploadResult finishes instead of showing its failure dialog when
     * this is true.
     */
    boolean destroyed = false;
    private FilterItem[] filters = null;
    private SurfaceView transparentView = null;
    private SurfaceHolder transparentHolder = null;
    /**
     * Layout positions of the top padding view and the capture button bar, refreshed from the
     * views on every preview touch. The focus overlay uses the padding height and the bar Y as the
     * vertical band in which taps draw a rectangle.
     */
    private float topPaddingX = 0;
    private float topPaddingHeight = 0;
    private float captureBarWidth = 0;
    private float captureBarY = 0;
    /**
     * Camera preview size as the camera reports it. Both stay 0 until configureCamera or
     * handleSharedImage picks a size, and uploadImage skips downscaling while either is 0.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Orientation applied to a shared image by applyExifRotation; uploadImage rotates the exported
     * bitmap by the same amount when fromShare is true.
     */
    private Rotation imageRotation = Rotation.NORMAL;
    /**
     * Shared or picked image waiting for the camera permission; the grant branch of
     * onRequestPermissionsResult opens it.
     */
    private Uri shareUri = null;
    /**
     * Set in onStop and cleared in onResume, so onResume rebuilds the capture view only after a
     * real stop and not after every pause.
     */
    boolean stopped = false;
    private ImageButton switchCameraButton;
    private ImageButton captureButton;
    private ImageButton galleryButton;
    private ImageButton closeButton;
    private ImageButton flashButton;
    private View filterOptionsLayout;

    Integer[] filterIcons = {R.drawable.iselfie_no_filter, R.drawable.iselfie_brightness_66,
            R.drawable.iselfie_haze, R.drawable.iselfie_saturation_0, R.drawable.iselfie_sepia_tone,
            R.drawable.iselfie_toon, R.drawable.iselfie_white_balance_0, R.drawable.iselfie_white_balance_100};

    /**
     * Filter thumbnails are built before the intent is read, so both the share path and the
     * capture path find filters ready for showFilterView. A send intent with a stream goes
     * straight to the filter view; any other launch opens the camera.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        setupFilters();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                shareUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // openSharedImage leads to handleSharedImage, which opens the camera to learn a
                // preview size while previewWidth is 0, so the camera permission is checked first.
                // Without it the URI stays in shareUri and is opened after a grant in
                // onRequestPermissionsResult.
                if (PermissionsHandler.getInstance().hasCameraPermission(CameraActivity.this)) {
                    openSharedImage(shareUri);
                } else {
                    PermissionsHandler.getInstance().requestCameraPermission(CameraActivity.this);
                }
            }
        } else {
            showCaptureView();

        }
    }

    /**
     * Builds twelve filter entries in button order. Index 0 is a brightness filter at 0, which
     * leaves the image unchanged, so it appears as the unfiltered choice while still being a real
     * filter object.
     */
    private void setupFilters() {
        filters = new FilterItem[12];

        filters[0] = new FilterItem(new GPUImageBrightnessFilter(0f),"ORIG");
        filters[1] = new FilterItem(new GPUImageBrightnessFilter(0.2f),"BRIGHT");
        filters[2] = new FilterItem(new GPUImageHazeFilter(),"DARK");
        filters[3] = new FilterItem(new GPUImageSaturationFilter(0f),"B/W");
        filters[4] = new FilterItem(new GPUImageSepiaFilter(),"SEPIA");
        filters[5] = new FilterItem(new GPUImageToonFilter(),"TOON");
        filters[6] = new FilterItem(new GPUImageWhiteBalanceFilter(1000.0f, 0.0f),"COOL");
        filters[7] = new FilterItem(new GPUImageWhiteBalanceFilter(10000.0f, 0.0f),"WARM");
        GPUImagePixelationFilter pixel = new GPUImagePixelationFilter();
        pixel.setPixel(12.88f);
        filters[8] = new FilterItem(pixel,"PIXEL");
        filters[9] = new FilterItem(new GPUImageEmbossFilter(1.0f),"EMBOSS");
        PointF center = new PointF();
        center.x = 0.5f;
        center.y =0.5f;
        // Vignette centered in the middle of the image in normalized coordinates, shading toward
        // the zero RGB color, with the start and end distances passed as the last two arguments.
        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(center,new float[] {0.0f,0.0f,0.0f},0.2f,0.65f);
        filters[10] = new FilterItem(vignetteFilter,"VIGNETTE");
        filters[11] = new FilterItem(new GPUImageSketchFilter(),"SKETCH");
    }

    /**
     * Only the switch-camera branch has a body. Switching flips the button around its Y axis,
     * blocks it for a second, then reopens the camera on the other side and reconfigures it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_choose_filter) {
        } else if (v.getId() == R.id.button_capture) {

        } else if (v.getId() == R.id.img_switch_camera){
            RotateAnimation rotate = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            rotate.setRepeatCount(0);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(700);

            // The flip depends on the current side: from front it turns 0 to 180, from back -180
            // to -360. Each switch therefore starts at the angle the previous one ended on, since
            // -180 looks the same as 180 and -360 the same as 0.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                AnimatorSet movement = new AnimatorSet();
                movement.playTogether(ObjectAnimator.ofFloat(switchCameraButton, "rotationY", -180, -360));
                movement.setDuration(700).start();
            } else {
                AnimatorSet movement = new AnimatorSet();
                movement.playTogether(ObjectAnimator.ofFloat(switchCameraButton, "rotationY", 0, 180));
                movement.setDuration(700).start();
            }

            // The button stays disabled for 1000 ms, longer than the 700 ms flip, so a second tap
            // cannot start another switch while the flip is still running.
            switchCameraButton.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchCameraButton.setEnabled(true);
                }
            }, 1000);

            // Closing and reopening the camera runs on the UI thread. cameraFacing and
            // frontFacing are flipped together because the focus overlay and the capture mirroring
            // read frontFacing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing happens while no camera is open, for example after onStop. The old
                    // camera is stopped and released before Camera.open takes the other one.
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                            frontFacing = true;
                        } else {
                            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                            frontFacing = false;
                        }
                        camera = Camera.open(cameraFacing);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Flash support is rechecked on the new camera, as front and back
                                // cameras can list different modes; flashMode itself is kept and
                                // reapplied by configureCamera.
                                if (hasflashSupport()) {
                                    flashButton.setEnabled(true);
                                    flashButton.setAlpha(1.0f);
                                } else {
                                    flashButton.setEnabled(false);
                                    flashButton.setAlpha(0.5f);
                                }
                            }
                        });
                        // configureCamera sets the new camera's parameters and starts its preview
                        // on the existing preview holder; the preview view is then handed the new
                        // camera.
                        configureCamera();
                        cameraPreview.setCamera(camera);
                    }
                }
            });
        }
    }

    /**
     * Tears down the preview view, then the camera. cameraPreview and camera become null together
     * only when a camera was open; with no camera the preview view is still released and detached
     * but its reference is kept. With both null the call does nothing.
     */
    private void releaseCamera() {
        if (cameraPreview != null) {
            cameraPreview.release();
            cameraPreview.getHolder().removeCallback(cameraPreview);
            surfaceContainer.removeView(cameraPreview);
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraPreview = null;
        }
    }

    /**
     * Computes the degrees given to setDisplayOrientation and setRotation from the sensor mounting
     * angle and the display rotation. Example: a front sensor at 270 with the display at 0 gives
     * (270+0)%360 = 270, then (360-270)%360 = 90; a back sensor at 90 with the display at 90 gives
     * (90-90+360)%360 = 0.
     */
    private int getCameraDisplayOrientation(AppCompatActivity activity, int cameraId) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int result;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Request codes 1 and 2 are the two gallery picks started by openGallery, and both carry the
     * picked URI in data.getData(). Other codes go to the superclass, and a cancelled pick does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == RESULT_OK) {
                    if (PermissionsHandler.getInstance().hasCameraPermission(CameraActivity.this)) {
                        // fromShare is set before showFilterView so the filter view does not load
                        // capturedBitmap over the picked image.
                        fromShare = true;
                        showFilterView();

                        Uri imageUri = null;
                        if (requestCode == 1) {
                            imageUri = data.getData();
                        } else if (requestCode == 2) {
                            imageUri = data.getData();
                        }

                        // Without storage permission only the request is made; a grant then leads
                        // onRequestPermissionsResult to open the gallery again rather than to load
                        // this URI.
                        if (PermissionsHandler.getInstance().hasStoragePermissions(CameraActivity.this)) {
                            handleSharedImage(imageUri);
                        } else {
                            PermissionsHandler.getInstance().requestStoragePermissions(CameraActivity.this, PermissionsHandler.PermissionGroup.StorageGallery);
                        }
                    } else {
                        // The picked URI is parked in shareUri so a later camera-permission grant
                        // can open it through openSharedImage.
                        shareUri = data.getData();
                        PermissionsHandler.getInstance().requestCameraPermission(CameraActivity.this);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Releasing here frees the camera whenever the activity is hidden; stopped tells onResume that
     * the capture view may need rebuilding.
     */
    @Override
    protected void onStop() {

        releaseCamera();
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        destroyed = true;
        super.onDestroy();
    }

    /**
     * After a stop, the camera is reopened only if the capture layout was showing; a filter view
     * stays as it was, since it needs no camera.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (stopped) {
            if (((RelativeLayout) findViewById(R.id.capture_image_layout)).getVisibility() == View.VISIBLE) {
                showCaptureView();
            }
            stopped = false;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Chooses preview and picture sizes, sets orientation, flash and JPEG format, resizes the
     * preview view to the preview aspect ratio and starts the preview. Requires an open camera and
     * a created cameraPreview. It runs again after every flash change and camera switch, each time
     * applying fresh parameters and restarting the preview.
     */
    private void configureCamera() {

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        Logger2.error("CameraActivity","Display Pix W : " + screenWidth + " , H : " + screenHeight);
        Camera.Size bestPreviewSize = CameraSizes.findBestPreviewSize(camera.getParameters(), screenWidth, screenHeight);
        Logger2.error("CameraActivity","Best Preview Size Found : " + bestPreviewSize.width + " , " + bestPreviewSize.height);
        Camera.Size bestPicSize = null;

        // The first choice is one size for both preview and still, so the preview size is used for
        // pictures when the camera lists it as a picture size.
        if (CameraSizes.containsSize(camera.getParameters().getSupportedPictureSizes(),bestPreviewSize.width, bestPreviewSize.height)) {
            bestPicSize = bestPreviewSize;
            Logger2.error("CameraActivity","Best Picture Size based on Preview Size : " + bestPicSize.width + " , " + bestPicSize.height);
        } else {
            bestPicSize = CameraSizes.findBestPictureSize(camera.getParameters(), screenWidth, screenHeight);
            Logger2.error("CameraActivity","Best Pic Size : " + bestPicSize.width + " , " + bestPicSize.height);

            // When the two best sizes differ, one takes the other's size if the camera supports it
            // in that role: the picture takes the preview size if listed as a picture size, else
            // the preview takes the picture size if listed as a preview size. If neither is
            // listed, each keeps its own size.
            if (bestPicSize.width != bestPreviewSize.width
                    || bestPicSize.height != bestPreviewSize.height) {
                boolean containsPreviewSizeInPicture = CameraSizes.containsSize(camera.getParameters().getSupportedPictureSizes(), bestPreviewSize.width, bestPreviewSize.height);
                boolean containsPictureSizeInPreview = CameraSizes.containsSize(camera.getParameters().getSupportedPreviewSizes(), bestPicSize.width,bestPicSize.height);

                if (containsPreviewSizeInPicture) {
                    bestPicSize = bestPreviewSize;
                } else if (containsPictureSizeInPreview) {
                    bestPreviewSize = bestPicSize;
                }
            }
        }

        // Saved for the view resize below and for later scaling of shared images and uploads.
        previewWidth = bestPreviewSize.width;
        previewHeight = bestPreviewSize.height;

        Logger2.error("CameraActivity","Final Harmonized Best Preview Size : " + bestPreviewSize.width + " , " + bestPreviewSize.height);
        Logger2.error("CameraActivity","Final Harmonized Best Pic Size : " + bestPicSize.width + " , " + bestPicSize.height);

        int rotation = getCameraDisplayOrientation(this, cameraFacing);
        camera.setDisplayOrientation(rotation);

        Camera.Parameters parameters = camera.getParameters();

        // Preview Size
        parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

        // Picture Size
        parameters.setPictureSize(bestPicSize.width, bestPicSize.height);

        setFlashMode(parameters);

        parameters.setPictureFormat(ImageFormat.JPEG);
        // The same angle as the display orientation goes to setRotation, so the camera either
        // rotates the JPEG or records the angle in its EXIF; pictureCallback reads that EXIF angle
        // back.
        parameters.setRotation(rotation);
        parameters.set("orientation", "portrait");
        camera.setParameters(parameters);

        // View sizes may only be changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int h = metrics.heightPixels;
                int w = metrics.widthPixels;

                // Resize preview view according to aspect ratio of the camera size
                float scale = 1.0f;
                // previewHeight is scaled against the screen width and previewWidth against the
                // screen height, treating the preview as turned onto a portrait screen; the
                // smaller factor wins so the view fits both ways. Example: a 1080x2160 screen with
                // a 1280x720 preview gives 1080/720 = 1.5 and 2160/1280 = 1.6875, so scale is 1.5
                // and the view becomes 1080x1920.
                float widthSF = w / (float) previewHeight;
                float heightSF = h / (float) previewWidth;

                if (heightSF < widthSF) {
                    scale = heightSF;
                } else {
                    scale = widthSF;
                }
                int scaledWidth = (int)(previewHeight * scale);
                int scaledHeight = (int)(previewWidth * scale);

                ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
                layoutParams.width = scaledWidth;
                layoutParams.height = scaledHeight;
                cameraPreview.requestLayout();
            }
        });

        // An IOException from attaching the holder is only printed, and startPreview is still
        // called.
        try {
            camera.setPreviewDisplay(cameraPreview.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }

        camera.startPreview();
    }

    /**
     * Copies flashMode into the given parameters; NONE leaves the parameters' current flash mode
     * in place. flashMode must be set before this runs.
     */
    private void setFlashMode(Camera.Parameters parameters) {
        switch (flashMode) {
            case AUTO:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case ON:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case OFF:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
        }
    }

    /**
     * True when the open camera lists at least one supported flash mode; a null list, which the
     * camera returns when flash is unsupported, counts as no support.
     */
    private boolean hasflashSupport() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();

        if (flashModes != null && flashModes.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reloads the whole layout, so every view reference is fetched again and every listener
     * reattached, and the earlier view objects are dropped. It then opens the camera for
     * cameraFacing, adds a new preview view, settles the flash mode and configures the camera.
     * Called from onCreate, onResume after a stop, the back button and the failed-upload dialog.
     */
    private void showCaptureView() {

        setContentView(R.layout.activity_camera);
        closeButton = (ImageButton) findViewById(R.id.close_view_button);
        findViewById(R.id.close_view_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.close_view_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        closeButton.setAlpha(0.5f);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        closeButton.setAlpha(1.0f);
                        break;
                    }
                }
                return false;
            }
        });


        ((RelativeLayout) findViewById(R.id.select_image_layout)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.capture_image_layout)).setVisibility(View.VISIBLE);

        // The flash image is not clickable, so taps fall through to filter_options_layout, whose
        // click listener cycles the mode.
        flashButton = (ImageButton) findViewById(R.id.filter_options_button);
        flashButton.setClickable(false);
        filterOptionsLayout = findViewById(R.id.filter_options_layout);

        surfaceContainer = (FrameLayout) findViewById(R.id.surfaceView);
        cameraHelper = new CameraHelper(this);

        camera = Camera.open(cameraFacing);

        // The preview view gets the camera before it joins the container; configureCamera later
        // resizes it and attaches its holder to the camera.
        cameraPreview = new com.evrizo.mobile.android.selfie.activity.CameraPreview(this, camera);

        surfaceContainer.addView(cameraPreview);
        fromShare = false;

        captureButton = (ImageButton) findViewById(R.id.button_capture);
        switchCameraButton = (ImageButton) findViewById(R.id.img_switch_camera);
        galleryButton = (ImageButton) findViewById(R.id.open_gallery_button);

        // The first time, the mode is picked from what the camera supports, preferring AUTO, then
        // ON, then OFF. Later calls keep the last choice and only restore its icon and enabled
        // state.
        if (flashMode == null) {
            if (!hasflashSupport()) {
                flashMode = FlashMode.NONE;
                flashButton.setEnabled(false);
                flashButton.setAlpha(0.5f);
            } else {
                Camera.Parameters parameters = camera.getParameters();
                List<String> flashModes = parameters.getSupportedFlashModes();

                if (flashModes != null && flashModes.size() > 0) {
                    flashButton.setEnabled(true);
                    flashButton.setAlpha(1.0f);

                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                        flashMode = FlashMode.AUTO;
                        flashButton.setBackgroundResource(R.drawable.ic_flashauto);
                    } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        flashMode = FlashMode.ON;
                        flashButton.setBackgroundResource(R.drawable.ic_flashon);
                    } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        flashMode = FlashMode.OFF;
                        flashButton.setBackgroundResource(R.drawable.ic_flashoff);
                    } else {
                        flashMode = FlashMode.NONE;
                        flashButton.setEnabled(false);
                        flashButton.setAlpha(0.5f);
                    }
                }
            }
        } else {
            // NONE has no case here, so the flash image keeps whatever icon the layout gives it.
            switch (flashMode) {
                case AUTO: {
                    flashButton.setBackgroundResource(R.drawable.ic_flashauto);
                    break;
                }
                case ON: {
                    flashButton.setBackgroundResource(R.drawable.ic_flashon);
                    break;
                }
                case OFF: {
                    flashButton.setBackgroundResource(R.drawable.ic_flashoff);
                    break;
                }
            }
            if (hasflashSupport()) {
                flashButton.setEnabled(true);
                flashButton.setAlpha(1.0f);
            } else {
                flashButton.setEnabled(false);
                flashButton.setAlpha(0.5f);
            }
        }
        // Capture hides the three buttons, disables itself against double taps, and takes the
        // picture off the UI thread; pictureCallback continues the flow. The button is not
        // re-enabled here, but the next showCaptureView builds fresh views.
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOutGlow(captureButton, 90);
                fadeOutGlow(galleryButton, 90);
                fadeOutGlow(switchCameraButton, 90);
                v.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        camera.takePicture(null, null, pictureCallback);
                    }
                }).start();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionsHandler.getInstance().hasStoragePermissions(CameraActivity.this)) {
                    openGallery();
                } else {
                    PermissionsHandler.getInstance().requestStoragePermissions(CameraActivity.this, PermissionsHandler.PermissionGroup.StorageGallery);
                }
            }
        });

        // The switch view is hidden unless both a front and a back camera exist.
        View v = findViewById(R.id.img_switch_camera);
        v.setOnClickListener(this);

        if(!cameraHelper.hasFrontCamera() || !cameraHelper.hasBackCamera()) {
            v.setVisibility(View.GONE);
        }

        // Configured before the button animations start; configureCamera also starts the preview.
        configureCamera();

        fadeInGlow(captureButton, 90);
        fadeInGlow(galleryButton, 90);
        fadeInGlow(switchCameraButton, 90);

        addTouchFeedback(captureButton);
        addTouchFeedback(galleryButton);
        addTouchFeedback(switchCameraButton);
        // A transparent SurfaceView over the preview receives touches and draws the focus
        // rectangle.
        transparentView = (SurfaceView) findViewById(R.id.TransparentView);
        transparentHolder = transparentView.getHolder();
        transparentHolder.setFormat(PixelFormat.TRANSPARENT);
        transparentView.setOnTouchListener(touchListener);

        // Each click moves to the next supported flash mode, cycling AUTO to ON to OFF to AUTO and
        // skipping modes the camera lacks; from NONE it takes the first of AUTO, ON and OFF.
        // Example with only on and off supported: ON goes to OFF, and OFF, lacking AUTO, goes back
        // to ON. The camera is then reconfigured so the new mode takes effect.
        filterOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasflashSupport()) {
                    Camera.Parameters parameters = camera.getParameters();
                    List<String> flashModes = parameters.getSupportedFlashModes();
                    if (flashModes != null && flashModes.size() > 0) {
                        flashButton.setEnabled(true);
                        flashButton.setAlpha(1.0f);
                        switch (flashMode) {
                            case AUTO: {
                                if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                                    flashMode = FlashMode.ON;
                                    flashButton.setBackgroundResource(R.drawable.ic_flashon);
                                    break;
                                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                    flashMode = FlashMode.OFF;
                                    flashButton.setBackgroundResource(R.drawable.ic_flashoff);
                                    break;
                                }
                                break;
                            }
                            case ON: {
                                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                    flashMode = FlashMode.OFF;
                                    flashButton.setBackgroundResource(R.drawable.ic_flashoff);
                                    break;
                                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                                    flashMode = FlashMode.AUTO;
                                    flashButton.setBackgroundResource(R.drawable.ic_flashauto);
                                    break;
                                }
                                break;
                            }
                            case OFF: {
                                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                                    flashMode = FlashMode.AUTO;
                                    flashButton.setBackgroundResource(R.drawable.ic_flashauto);
                                    break;
                                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                                    flashMode = FlashMode.ON;
                                    flashButton.setBackgroundResource(R.drawable.ic_flashon);
                                    break;
                                }
                                break;
                            }
                            case NONE: {
                                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                                    flashMode = FlashMode.AUTO;
                                    flashButton.setBackgroundResource(R.drawable.ic_flashauto);
                                    break;
                                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                                    flashMode = FlashMode.ON;
                                    flashButton.setBackgroundResource(R.drawable.ic_flashon);
                                    break;
                                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                    flashMode = FlashMode.OFF;
                                    flashButton.setBackgroundResource(R.drawable.ic_flashoff);
                                    break;
                                }
                                break;
                            }
                        }
                        configureCamera();
                    }
                } else {
                    flashButton.setEnabled(false);
                    flashButton.setAlpha(0.5f);
                }
            }
        });

        // Dims the flash icon while pressed only when it is enabled; returning false lets the
        // click listener above still receive the tap.
        filterOptionsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!flashButton.isEnabled())
                    return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        flashButton.setAlpha(0.5f);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        flashButton.setAlpha(1.0f);
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Created with the activity on the UI thread, so clearRunnable also runs there.
     */
    private Handler handler = new Handler();
    /**
     * Wipes the focus overlay. lockCanvas returns null when the surface is not ready, for example
     * after the capture view was left, and then nothing is drawn.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {

            Canvas canvas = transparentHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            transparentHolder.unlockCanvasAndPost(canvas);
        }
    };

    /**
     * Draws a focus rectangle only for the back camera and only for taps below the top padding
     * view's height and above the capture bar's top. The listener returns false so the touch is
     * not consumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            topPaddingX = findViewById(R.id.top_padding_view).getX();
            topPaddingHeight = findViewById(R.id.top_padding_view).getHeight();
            captureBarWidth = findViewById(R.id.capture_buttons_bar).getWidth();
            captureBarY = findViewById(R.id.capture_buttons_bar).getY();

            if (!frontFacing && event.getY() > topPaddingHeight && event.getY() < captureBarY) {
                float x = 0f, y = 0f, width = 0f, height = 0f;
                // The four values are the left, top, right and bottom edges passed on to
                // Canvas.drawRect, giving a 200 px square around the touch; a tap at (400, 600)
                // draws from (300, 500) to (500, 700).
                x = event.getX() - 100;
                y = event.getY() - 100;
                width = event.getX() + 100;
                height = event.getY() + 100;
                drawFocusRect(x, y, width, height, Color.GREEN);
            }
            return false;
        }
    };

    /**
     * Clears the overlay, strokes a 3 px rectangle and posts it, then restarts the 1500 ms clear
     * timer. Removing the pending clear first means repeated taps keep the latest rectangle on
     * screen for a full 1.5 s.
     */
    private void drawFocusRect(float x, float y, float width, float height, int color) {

        Canvas canvas = transparentHolder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(3);

        canvas.drawRect(x, y, width, height, paint);

        transparentHolder.unlockCanvasAndPost(canvas);
        handler.removeCallbacks(clearRunnable);
        handler.postDelayed(clearRunnable, 1500);
    }

    /**
     * Receives the JPEG still, turns it upright using its EXIF angle, mirrors front-camera shots,
     * then releases the camera and opens the filter view on capturedBitmap. Angles other than 90,
     * 180 and 270 leave the bitmap as decoded.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {

            int rotationDegree = ExifUtils.readExifRotation(bytes);
            capturedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            if (rotationDegree == 90) {
                capturedBitmap = BitmapUtils.rotateBitmap(capturedBitmap, 90);
            } else if (rotationDegree == 180) {
                capturedBitmap = BitmapUtils.rotateBitmap(capturedBitmap, 180);
            } else if (rotationDegree == 270) {
                capturedBitmap = BitmapUtils.rotateBitmap(capturedBitmap, 270);
            }

            if (frontFacing) {
                Matrix matrix = new Matrix();
                // This matrix negates y, flipping rows top to bottom; createBitmap maps the result
                // back into the bitmap bounds, so the size is unchanged.
                final float MIRROR_VERTICAL[] = { 1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 1f };
                matrix.setValues(MIRROR_VERTICAL);

                capturedBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0,
                        capturedBitmap.getWidth(), capturedBitmap.getHeight(), matrix,
                        true);
            }

            Logger2.error("CameraActivity","Captures Image : W : " + capturedBitmap.getWidth() + " , " + capturedBitmap.getHeight());
            // The parameter named camera shadows the static field, so the field is reached through
            // the class. The preview is restarted and then stopped again by releaseCamera, which
            // also removes the preview view before showFilterView runs.
            CameraActivity.camera.startPreview();
            releaseCamera();
            showFilterView();
        }
    };

    /**
     * Switches the same layout from capture to filter mode by toggling two sibling layouts,
     * without setContentView. The filter strip is cleared before buttons are added, so repeated
     * calls do not duplicate them. When fromShare is true the image is left to handleSharedImage.
     */
    private void showFilterView() {
        filtersLayout = (LinearLayout) findViewById(R.id.filters_layout);
        ((RelativeLayout) findViewById(R.id.select_image_layout)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.capture_image_layout)).setVisibility(View.GONE);

        SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar);
        seekbar.setOnSeekBarChangeListener(this);

        filtersLayout.removeAllViews();

        for (int i = 0; i < filters.length; i++) {
            addFilterButton(filters[i]);
        }

        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        selectButton = (ImageButton) findViewById(R.id.select_button);
        backButton = (ImageButton) findViewById(R.id.back_button);

        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        if (!fromShare)
            gpuImageView.setImage(capturedBitmap);

        addTouchFeedback(backButton);
        addTouchFeedback(selectButton);

        // Back reloads the capture layout and reopens the camera; the filtered image is discarded.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCaptureView();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage();
            }
        });

        fadeInGlow(selectButton, 90);
        fadeInGlow(backButton, 90);
    }


    /**
     * Adds one 70 dp square thumbnail button with its label at the bottom; items without a
     * thumbnail are skipped. Sizes round to pixels with +0.5: at density 2.0 the side is 140 px
     * and the margin 10 px, at density 1.5 they are 105 px and 8 px.
     */
    private void addFilterButton(FilterItem item) {

        if (item == null || item.thumbnail == null)
            return;

        final float scale = getResources().getDisplayMetrics().density;
        int size = (int) (70 * scale + 0.5f);
        int margin = (int) (5 * scale + 0.5f);
        Button filterButton = new Button(this);
        filterButton.setBackgroundDrawable(new BitmapDrawable(getResources(), item.thumbnail));
        filterButton.setText(item.name);
        filterButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        filterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        filterButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        filterButton.setShadowLayer(2,1.5f,1.5f, Color.BLACK);
        filterButton.setPadding(0,0,0,0);
        filterButton.setSingleLine(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        filtersLayout.addView(filterButton, params);
        // The item travels in the tag, so one listener shape serves every button.
        filterButton.setTag(item);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FilterItem item = (FilterItem) v.getTag();
                gpuImageView.setFilter(item.filter);
                // A new FilterController is made per selection, so the seek bar acts on the filter
                // last chosen; before any choice onProgressChanged only re-renders.
                filterController = new FilterController(item.filter);
                gpuImageView.requestRender();
            }
        });
    }

    /**
     * Passes the seek-bar position straight to the current controller and re-renders; the
     * position's range is set by the layout's SeekBar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (filterController != null)
            filterController.setIntensity(i);
        gpuImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Opens a shared image in the filter view. fromShare is set first so that showFilterView
     * leaves the image to handleSharedImage.
     */
    private void openSharedImage(Uri uri) {
        fromShare = true;
        showFilterView();
        handleSharedImage(uri);
    }

    /**
     * Resolves a file path for EXIF, decodes the image, sizes it against the camera preview and
     * shows it. The path comes from the MediaStore DATA column, else from BitmapUtils.resolvePath.
     * A failure in decoding or display is only logged, leaving the view without the image.
     */
    private void handleSharedImage(Uri imageUri) {
        String filePath = null;

        Logger2.error("GOT SHARE INTENT", "" + imageUri.toString());

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        try {
            // A null cursor or a missing DATA column throws inside this try and is only logged,
            // leaving filePath null for the fallback below.
            Cursor cursor = getContentResolver().query(imageUri,filePathColumn,null,null,null);
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Logger2.error("CameraActivity",":" + e.getMessage());
        }

        if (TextUtils.isEmpty(filePath)) {
            filePath = BitmapUtils.resolvePath(this, imageUri);
        }

        try {
            InputStream iStream = getContentResolver().openInputStream(imageUri);

            Bitmap sourceBitmap = BitmapFactory.decodeStream(iStream);
            iStream.close();

            // With no preview size known yet, for example when launched by a share intent, the
            // camera is opened just to query its best preview size and then released.
            if (previewWidth == 0) {
                if (camera == null) {
                    camera = Camera.open(cameraFacing);
                }

                Camera.Size bestPreviewSize = CameraSizes.findBestPreviewSize(camera.getParameters(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

                previewWidth = bestPreviewSize.width;
                previewHeight = bestPreviewSize.height;

                releaseCamera();
            }

            Bitmap bitmap = sourceBitmap;
            // Only images larger than 2000 px on either side are scaled to fit the preview size;
            // smaller ones are shown as decoded.
            if (sourceBitmap.getWidth() > 2000 || sourceBitmap.getHeight() > 2000) {
                bitmap = BitmapUtils.scaleToFit(sourceBitmap, previewWidth, previewHeight);
            }

            gpuImageView.setImage(bitmap);

            if (filePath == null) {
                filePath = BitmapUtils.resolvePath(this, imageUri);
            }

            // The EXIF rotation is applied after the image is set, and fromShare stays true so
            // uploadImage applies imageRotation.
            applyExifRotation(filePath);
            fromShare = true;

        } catch (Exception e) {
            Logger2.error("CameraActivity", ":" + e.getMessage());
        }
    }

    /**
     * Reads the EXIF orientation of the file and rotates the view to match. Both the view and
     * imageRotation are reset to normal first, so an image without a path, without the tag or with
     * an unreadable file shows unrotated rather than with a previous image's rotation.
     */
    private void applyExifRotation(String filePath) {
        imageRotation = Rotation.NORMAL;
        gpuImageView.setRotation(Rotation.NORMAL);
        if (!TextUtils.isEmpty(filePath)) {
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                // Only the three plain rotations are handled. Flipped or transposed orientations
                // leave the view and imageRotation at normal.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    gpuImageView.setRotation(Rotation.ROTATION_180);
                    imageRotation = Rotation.ROTATION_180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    gpuImageView.setRotation(Rotation.ROTATION_90);
                    imageRotation = Rotation.ROTATION_90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    gpuImageView.setRotation(Rotation.ROTATION_270);
                    imageRotation = Rotation.ROTATION_270;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exports the filtered bitmap, rotates shared images by imageRotation, downscales to half the
     * preview size and uploads it on an AsyncTask. Example: a 1920x1080 preview gives a 960x540
     * target for BitmapUtils.downscale; with no preview size the bitmap is sent at full size.
     */
    private void uploadImage() {
        final Bitmap image = gpuImageView.getGPUImage().getBitmapWithFilterApplied();

        Bitmap tmp = image;
        // Only outside images carry an EXIF rotation to reapply; captured stills were already
        // turned upright in pictureCallback.
        if (fromShare) {
            if (imageRotation == Rotation.ROTATION_90) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                tmp = Bitmap.createBitmap(image,0,0, image.getWidth(), image.getHeight(),matrix, true);
            } else if (imageRotation == Rotation.ROTATION_180) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                tmp = Bitmap.createBitmap(image,0,0, image.getWidth(), image.getHeight(),matrix, true);
            } else if (imageRotation == Rotation.ROTATION_270) {
                Matrix matrix = new Matrix();
                matrix.postRotate(270);
                tmp = Bitmap.createBitmap(image,0,0, image.getWidth(), image.getHeight(),matrix, true);
            }
        }

        Bitmap downSized = null;
        if (previewWidth > 0 && previewHeight > 0) {
            downSized = BitmapUtils.downscale(tmp, previewWidth / 2, previewHeight / 2);
        } else
            downSized = tmp;

        Logger2.debug("CameraActivity","Downsized W : " + downSized.getWidth() + " , H : " + downSized.getHeight() + " , Original W : " + tmp.getWidth() + " , H : " + tmp.getHeight());

        // Runs upload on a background thread and handleUploadResult on the UI thread, with the
        // progress bar shown in between. Two bitmaps are passed, and upload reads only the first,
        // the downsized one.
        AsyncTask<Bitmap,Void,Boolean> uploadTask = new AsyncTask<Bitmap, Void, Boolean>() {
            String responseBody = "";
            int responseCode = 200;

            @Override
            protected Boolean doInBackground(Bitmap... params) {

                return upload(params);
            }

            @Override
            protected void onPostExecute(Boolean processed) {

                handleUploadResult(processed);
            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                ProgressBar bar = ((ProgressBar) findViewById(R.id.progress_bar));
                bar.setVisibility(View.VISIBLE);
            }

            // Returns true only for a 200 response, after storing the same JPEG bytes as the
            // contact avatar. No server URL, a non-200 code, an exception, or a connection that is
            // neither HTTPS nor HTTP each give false. The HTTPS and HTTP branches take the same
            // steps on their connection types.
            protected Boolean upload(Bitmap... params) {
                String upLoadServerUri = null;

                Bitmap bitmap;
                bitmap = params[0];

                Uri serverUrl = getServerUrl();
                if (serverUrl == null) {
                    return false;
                }
                upLoadServerUri = serverUrl.toString();

                try {
                    URLConnection connection = new URL(upLoadServerUri).openConnection();
                    if (connection instanceof HttpsURLConnection) {

                        HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                        try {
                            httpsConnection.setDoOutput(true);
                            // Chunked streaming with length 0 uses the default chunk size, so the
                            // JPEG is sent without a fixed Content-Length.
                            httpsConnection.setChunkedStreamingMode(0);

                            byte[] data = BitmapUtils.toJpegBytes(bitmap);
                            Logger2.debug("CameraActivity","Data size : " + data.length);

                            httpsConnection.setAllowUserInteraction(false);
                            httpsConnection.setInstanceFollowRedirects(true);
                            httpsConnection.setRequestProperty("Content-Type", "image/jpeg");
                            httpsConnection.setRequestMethod("PUT");

                            DataOutputStream wr = new DataOutputStream(httpsConnection.getOutputStream());
                            wr.write(data);
                            wr.flush();
                            wr.close();

                            Logger2.debug("CameraActivity","Res Code : " + httpsConnection.getResponseCode());
                            responseCode = httpsConnection.getResponseCode();
                            // On 200 the avatar is written through the content resolver from this
                            // background thread before true is returned.
                            if (responseCode == 200) {
                                updateContactAvatar(data);
                                return true;
                            }

                            // For other codes the error body is read into responseBody and control
                            // falls through to return false.
                            InputStream is = httpsConnection.getErrorStream();
                            responseBody = new HttpResponse(httpsConnection.getResponseCode(), httpsConnection.getResponseMessage(), is).readBody();

                        } catch (Exception e) {
                            Logger2.debug("CameraActivity","Res Code : " + e.getMessage());
                            String errMsg = "Error connecting : " + e.getMessage();
                            if (!TextUtils.isEmpty(httpsConnection.getResponseMessage())) {
                                errMsg += " -> " + httpsConnection.getResponseMessage();
                            }
                            return false;
                        }
                    } else if (connection instanceof HttpURLConnection) {
                        HttpURLConnection httpConnection = (HttpURLConnection) connection;

                        try {
                            httpConnection.setDoOutput(true);
                            httpConnection.setChunkedStreamingMode(0);

                            byte[] data = BitmapUtils.toJpegBytes(bitmap);

                            httpConnection.setAllowUserInteraction(false);
                            httpConnection.setInstanceFollowRedirects(true);
                            httpConnection.setRequestProperty("Content-Type", "image/jpeg");
                            httpConnection.setRequestMethod("PUT");

                            DataOutputStream wr = new DataOutputStream(httpConnection.getOutputStream());
                            wr.write(data);
                            wr.flush();
                            wr.close();

                            Logger2.debug("CameraActivity","Res Code : " + httpConnection.getResponseCode());
                            responseCode = httpConnection.getResponseCode();
                            if (responseCode == 200) {
                                updateContactAvatar(data);
                                return true;
                            }

                            InputStream is = httpConnection.getErrorStream();
                            responseBody = new HttpResponse(httpConnection.getResponseCode(), httpConnection.getResponseMessage(), is).readBody();

                        } catch (Exception e) {
                            Logger2.debug("CameraActivity","Res Code : " + e.getMessage());
                            String errMsg = "Error connecting : " + e.getMessage();
                            if (!TextUtils.isEmpty(httpConnection.getResponseMessage())) {
                                errMsg += " -> " + httpConnection.getResponseMessage();
                            }
                            return false;
                        }
                    } else {
                        // Caught by the outer catch, which prints it; the method then returns
                        // false.
                        throw new IOException("Not an HTTPs connection");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

            // Hides the progress bar, then either closes the activity or offers a retake. Success
            // closes it, and so does any result once the activity is finishing or destroyed;
            // otherwise a non-cancelable dialog returns to the capture view on OK.
            protected void handleUploadResult(Boolean processed) {

                super.onPostExecute(processed);

                ProgressBar bar = ((ProgressBar) findViewById(R.id.progress_bar));
                bar.setVisibility(View.GONE);

                if (processed || destroyed || isFinishing()) {
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
                    builder.setMessage(getString(R.string.failed_to_upload))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    showCaptureView();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

        };

        uploadTask.execute(downSized, tmp);
    }

    /**
     * Shows the saved URI in a short toast.
     */
    @Override
    public void onPictureSaved(Uri uri) {
        Toast.makeText(CameraActivity.this,"Saved: " + uri.toString(),Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds <server>/api/user/info/<domain>/<userName>/photo with the ticket as query parameter
     * t, or returns null when the server address, domain or ticket preference is empty.
     * appendEncodedPath inserts domain and userName as given, without percent-encoding, while
     * appendQueryParameter encodes the ticket.
     */
    private Uri getServerUrl() {
        String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String userName = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");

        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(ticket)) {
            return null;
        }

        Uri.Builder uri = Uri.parse(serverAddress).buildUpon();
        uri.appendEncodedPath(new StringBuilder().append("api/user/info/").append(domain).append("/").append(userName).append("/photo").toString());
        uri.appendQueryParameter("t", ticket);
        return uri.build();
    }

    /**
     * Stores the uploaded image as the user's avatar in ContactsProvider under the identity from
     * Preferences: a thumb sized by the contact_thumbnail dimensions and a data copy downscaled
     * from that thumb toward 240x320, both JPEG at quality 100. Encoding failures are swallowed,
     * so the row may lack those keys. An update is tried first, an insert follows only when no row
     * changed, and personalDetailsUri observers are then notified.
     */
    private void updateContactAvatar(byte[] avatar) {

        String cid = Preferences.getInstance().getUserIdentity();

        ContentValues image = new ContentValues();
        image.put("cid", cid);
        Bitmap thumb = null;
        try {
            thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(avatar, 0, avatar.length),
                    getResources().getDimensionPixelSize(R.dimen.contact_thumbnail),
                    getResources().getDimensionPixelSize(R.dimen.contact_thumbnail_height), false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bArray = baos.toByteArray();

            image.put("thumb", bArray);
        } catch (Exception e) {
        }

        try {
            Bitmap scaled = BitmapUtils.downscale(thumb,240,320);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bArray = baos.toByteArray();

            image.put("data",bArray);
            image.put("type","avatar");
        } catch (Exception e) {}

        int changed = 0;
        changed = getContentResolver().update(Uri.withAppendedPath(ContactsProvider.imageUri,cid),
                image, null, null);
        if (changed <= 0) {
            getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.imageUri,cid),image);
        }
        getContentResolver().notifyChange(ContactsProvider.personalDetailsUri, null);

    }

    /**
     * Plays the grow-fade-in animation after offset milliseconds.
     */
    private void fadeInGlow(final View button, int offset) {

        Animation grow = AnimationUtils.loadAnimation(this, R.anim.grow_fadein_glow);
        grow.setStartOffset(offset);
        button.startAnimation(grow);
    }

    /**
     * Plays the shrink-fade-out animation after offset milliseconds and then makes the view
     * INVISIBLE, so it keeps its place in the layout but no longer shows or takes taps.
     */
    private void fadeOutGlow(final View button, int offset) {
        Animation shrink = AnimationUtils.loadAnimation(this, R.anim.shrink_fadeout_glow);
        shrink.setStartOffset(offset);
        button.startAnimation(shrink);
        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                button.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Dims the view to half alpha while pressed and restores it on up or cancel. It replaces any
     * earlier touch listener on the view, and returning false leaves click handling intact.
     */
    private void addTouchFeedback(final View target) {

        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        target.setAlpha(0.5f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        target.setAlpha(1.0f);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        target.setAlpha(1.0f);
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * A share arriving while the activity is alive releases any open camera and shows the image in
     * the filter view; other intents only reach the superclass.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                releaseCamera();
                openSharedImage((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Only acted on from Android M, where runtime permissions exist. Code 3 is handled as the
     * camera result and code 5 as the storage result. For each, a denial whose rationale is no
     * longer shown leads to the settings dialog, any other denial to the retry dialog, and a full
     * grant to the deferred step.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger2.debug("CameraActivity", "ProfileFragment onRequestPermissionsResult " + requestCode);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // showRationale stays true unless a denied permission reports that no rationale should
            // be shown; with several denials the last one decides.
            boolean showRationale = true;
            boolean permissionGranted = true;

            switch (requestCode) {
                case 3: {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionGranted = false;
                            showRationale = PermissionsHandler.getInstance().shouldShowCameraRationale(CameraActivity.this);
                        }
                    }
                    if (!showRationale) {
                        showCameraPermissionDenied(CameraActivity.this);
                    } else if (!permissionGranted) {
                        showCameraPermissionReason(CameraActivity.this);
                    } else {
                        if (shareUri != null) {
                            openSharedImage(shareUri);
                        }
                    }
                    break;
                }
                case 5: {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionGranted = false;
                            showRationale = PermissionsHandler.getInstance().shouldShowStorageRationale(CameraActivity.this);
                        }
                    }
                    // The storage settings dialog appears only until either of its buttons records
                    // that it was shown, so a permanent denial does not raise it on every gallery
                    // tap.
                    if (!showRationale) {
                        if (!PermissionsHandler.getInstance().isPermissionRequested(CameraActivity.this, PermissionsHandler.PermissionGroup.StorageGallery)) {
                            showStoragePermissionDenied(CameraActivity.this);
                        }
                    } else if (!permissionGranted) {
                        showStoragePermissionReason(CameraActivity.this);
                    } else {
                        // All storage permissions were granted, so the gallery opens; storage
                        // requests start from the gallery button or from a pick result.
                        openGallery();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Explains a permanent camera denial. Go to settings opens the app settings; cancel closes the
     * activity.
     */
    public void showCameraPermissionDenied(final Context context) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setCancelable(true);
        alertDialog.setMessage(R.string.camera_permission_denial);

        alertDialog.setTitle(R.string.camera_permission);
        alertDialog.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                PermissionsHandler.getInstance().openAppSettings(context);
            }
        });

        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Retry asks for the camera permission again; cancel closes the activity.
     */
    public void showCameraPermissionReason(Context context) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setCancelable(true);
        alertDialog.setMessage(R.string.camera_permission_reason);

        alertDialog.setTitle(R.string.camera_permission);
        alertDialog.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                PermissionsHandler.getInstance().requestCameraPermission(CameraActivity.this);
            }
        });

        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Both buttons mark the storage dialog as shown, and only the positive one opens app settings.
     * The activity stays open either way.
     */
    public void showStoragePermissionDenied(final Context context) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setCancelable(true);
        alertDialog.setMessage(R.string.gallery_storage_permission_denial);

        alertDialog.setTitle(R.string.storage_permission);
        alertDialog.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                PermissionsHandler.getInstance().setPermissionRequested(context, PermissionsHandler.PermissionGroup.StorageGallery, true);
                PermissionsHandler.getInstance().openAppSettings(context);
            }
        });

        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                PermissionsHandler.getInstance().setPermissionRequested(context, PermissionsHandler.PermissionGroup.StorageGallery, true);
            }
        });
        alertDialog.show();
    }

    /**
     * Retry asks for storage permissions again; cancel only dismisses, leaving the current view as
     * it is.
     */
    public void showStoragePermissionReason(Context context) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setCancelable(true);
        alertDialog.setMessage(R.string.gallery_storage_permission_reason);

        alertDialog.setTitle(R.string.storage_permission);
        alertDialog.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                PermissionsHandler.getInstance().requestStoragePermissions(CameraActivity.this, PermissionsHandler.PermissionGroup.StorageGallery);
            }
        });

        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    /**
     * Before KitKat a GET_CONTENT pick uses request code 1; from KitKat an OPEN_DOCUMENT pick
     * limited to openable images uses code 2. Both results come back to onActivityResult.
     */
    private void openGallery() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            startActivityForResult(intent, 2);
        }
    }
}
