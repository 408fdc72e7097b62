package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.util.Log;

/**
 * Renders the PDF page's background bitmap on a background task and hands it to mAnnotationView.
 * It re-renders at a larger size after zoom gestures.
 */
public class PdfPageContainer extends ImagePageContainer implements PdfPageView {
    private final static String logTag = "PdfPageContainer";

    private int viewWidth;
    private int viewHeight;
    private int renderWidth;
    private int renderHeight;

    private String backgroundPath;
    private int backgroundRotation = 0;

    private AsyncTask<Void, Void, Bitmap> renderTask;
    private PdfPagePresenter presenter;
    private boolean useAndroidReader;

    private PdfReader reader;

    /**
     * paper selects the platform reader, but init honours it only on API 23+. The XML constructors
     * leave it false, so they always use RadaeePdfReader.
     */
    public PdfPageContainer(Context context, boolean paper) {
        super(context);
        useAndroidReader = paper;
        init();
    }

    /**
     * Constructor used when inflating the view from XML.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
     */
    public PdfPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows
     * the theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may
     *                 either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet, int)
     */
    public PdfPageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // The first non-zero size starts the first render if a path has already arrived. Later
        // size changes only record the size and do not re-render.
        if (viewWidth == 0 && viewHeight == 0 && newWidth > 0 && newHeight > 0) {
            viewWidth = newWidth;
            viewHeight = newHeight;
            if (!TextUtils.isEmpty(backgroundPath)) {
                renderCurrentSize();
            } else if (mAnnotationView != null) {
                mAnnotationView.showBackground((Bitmap) null);
            }
        } else if (newWidth > 0 && newHeight > 0) {
            viewWidth = newWidth;
            viewHeight = newHeight;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(logTag, "init()");
        // The tag must hold the BinderPage before attaching, or the presenter has no page and
        // starts no download.
        if (presenter == null) {
            presenter = new PdfPagePresenterImpl();
        }
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            BinderPage page = (BinderPage) tag;
            presenter.initialize(page);
        }

        // onViewCreate shows progress and starts the download. Its completion calls
        // showBackground.
        presenter.onViewCreate(this);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(logTag, "onDetachedFromWindow()");
        // Only a task in RUNNING state is cancelled; otherwise the reader is closed right away.
        if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
            renderTask.cancel(true);
        } else if (reader != null) {
            reader.close();
        }
        // Once the presenter is dropped, no further download callbacks reach this view.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
        if (mAnnotationView != null) {
            mAnnotationView.showBackground((Bitmap) null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Shows the file at the path specified in pdf container.  This path should be an absolute path.
     *
     * @param path to be displayed
     * @param rotation How many degrees to rotate the image
     */
    @Override
    public void showBackground(String path, int rotation) {
        this.backgroundRotation = rotation;
        this.backgroundPath = path;
        // An empty path skips opening. The render below still runs and shows whatever the reader
        // returns.
        if (!TextUtils.isEmpty(path) && reader != null) {
            reader.open(path);
        }
        if (mAnnotationView != null) {
            mAnnotationView.showBackground((Bitmap) null);
        }
        renderCurrentSize();
    }

    @Override
    public boolean isShowBackground() {
        // Always false, whatever showBackground was given.
        return false;
    }

    private void renderCurrentSize() {
        // The render size is stored so renderZoomed can compare it against the 4000 px cap.
        renderWidth = viewWidth;
        renderHeight = viewHeight;
        renderBitmap(renderWidth, renderHeight, true, true);
    }

    private void renderBitmap(int width, int height, final boolean animate, final boolean showProgress) {
        Log.d(logTag, "render()");
        if (mAnnotationView == null) {
            Log.w(logTag, "render(), <mAnnotationView> is null!");
            return;
        }

        // A zero size means the view is not laid out yet. onSizeChanged starts the render once a
        // size arrives.
        if (width > 0 && height > 0) {
            if (showProgress) {
                showProgress();
            }
            // A request made while a render is running is dropped, not queued. The progress shown
            // above is hidden when the running task finishes.
            if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            renderTask = new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void[] voids) {
                    Log.i(logTag, "doInBackground createBitmap width=" + width + " ,height=" + height);
                    if (width > 0 && height > 0) {
                        // Only page 0 is ever rendered.
                        return reader.getBitmap(0, width, height);
                    }
                    return null;
                }

                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);

                    hideProgress();
                    // A null or recycled result clears the background instead of drawing it. This
                    // happens, for example, when the reader was closed meanwhile.
                    if (result == null || result.isRecycled()) {
                        Log.w(logTag, "render(), <bitmap> is null or recycled!");
                        mAnnotationView.showBackground((Bitmap) null);
                    } else {
                        mAnnotationView.showBackground(result, backgroundRotation, animate);
                    }
                    try {
                        // If the view was detached during the render, the reader is closed here.
                        // isAttachedToWindow is API 19+, and the NoSuchMethodError on older
                        // devices leaves the reader open.
                        if (!isAttachedToWindow()) {
                            Log.d(logTag, "isAttachedToWindow====false");
                            if (reader != null) {
                                reader.close();
                            }
                        } else {
                            Log.d(logTag, "isAttachedToWindow====TRUE");
                        }
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    }

                }

                @Override
                protected void onCancelled(Bitmap result) {
                    if (reader != null && getWindowToken() == null) {
                        reader.close();
                    }
                }
            };
            renderTask.execute();
        }
    }

    protected void init() {
        Log.d(logTag, "init()");
        // The platform reader needs API 23+ and the paper flag. Otherwise RadaeePdfReader is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useAndroidReader) {
            reader = new AndroidPdfReader();
        } else {
            reader = new RadaeePdfReader();
        }
        presenter = new PdfPagePresenterImpl();
    }

    @Override
    protected void onDoubleTapped() {
        renderZoomed();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        renderZoomed();
    }

    private void renderZoomed() {
        // once a side has reached the 4000 px cap there is nothing more to re-render
        if (renderWidth == 4000 || renderHeight == 4000) {
            return;
        }
        if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        int[] size = mAnnotationView.getBitmapSizeForPDFRender();
        // Each side is capped at 4000 px separately. For example, 5000x3000 becomes 4000x3000.
        renderWidth = Math.min(4000, size[0]);
        renderHeight = Math.min(4000, size[1]);
        // Zoom re-renders run without animation or a progress indicator.
        renderBitmap(renderWidth, renderHeight, false, false);
    }

}
