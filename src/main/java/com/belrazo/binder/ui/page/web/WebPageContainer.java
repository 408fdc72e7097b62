/*
 * A page view that shows web content in an EnhancedWebView, with an ActionLayer for download
 * progress. Each constructor runs init, which looks up both views by id, wires the chrome client
 * and download listener, and creates a WebPagePresenterImpl. Attaching to the window takes the
 * page from the view tag and initializes the presenter. The first visible hint then calls
 * presenter.onViewCreate(this), and the presenter calls back into showWebContent, showWebDoc and
 * the progress methods. Fullscreen custom views are overlaid on this container while the action
 * panel is hidden. onDestroy tears the web view down.
 */
package com.belrazo.binder.ui.page.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class WebPageContainer extends PageContainer implements WebPageView {
    private static final String TAG = "WebPageContainer";
    private EnhancedWebView webView;
    private ActionLayer actionLayer;
    private WebPagePresenter presenter;
    // whether the presenter has been attached to this view
    private boolean viewCreated;
    private BinderPage page;

    /**
     * Overlays fullscreen custom views, such as video, on this container. A non-null
     * customViewCallback means one is showing and no other is accepted.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        private WebChromeClient.CustomViewCallback customViewCallback;
        private View customView;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView...");
            super.onShowCustomView(view, callback);
            // if a view already exists then immediately terminate the new one
            if (customViewCallback != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            // MATCH_PARENT in a FrameLayout makes the custom view cover the web view, and adding
            // it last draws it above the other children.
            WebPageContainer.this.addView(customView, new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Stored only after the view is added, so the next onShowCustomView is refused until
            // onHideCustomView clears this field.
            customViewCallback = callback;

            // The action panel stays hidden while the custom view is up; onHideCustomView shows it
            // again.
            if (mPageControl != null) {
                mPageControl.hideActionPanel();
            }
        }

        @Nullable
        @Override
        public Bitmap getDefaultVideoPoster() {
            Log.i(TAG, "=======create a default bitmap, when get the default resource null on 8" +
                    ".0+=======");
            // on android 8.0+ the default poster may be null, so return a blank bitmap instead
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView...");
            super.onHideCustomView();

            if (customView != null) {
                WebPageContainer.this.removeView(customView);
                customView = null;

                // Notify webView
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    // Cleared so that a later onShowCustomView is accepted again.
                    customViewCallback = null;
                }
            }

            // Runs even when no custom view was showing, so the panel is always restored.
            if (mPageControl != null) {
                mPageControl.showActionPanel();
            }
        }
    };

    public WebPageContainer(Context context) {
        super(context);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_web_page;
    }

    @Override
    public void showWebContent(String url, boolean html) {
        webView.init(true);
        if (html && !TextUtils.isEmpty(url)) {
            //if started with http:// or https:// , need keep it.
            String urlStr = url.trim();
            if (!urlStr.toLowerCase().startsWith("http://")
                    && !urlStr.toLowerCase().startsWith("https://")
                    && !urlStr.startsWith("intent")) {
                // append http:// if not existed
                urlStr = "http://" + urlStr;
            }
            if (webView != null) {
                webView.loadUrl(urlStr);
            }
        } else {
            try {
                String rawHtmlString = FileUtils.readFileToString(new File(url), "utf-8");
                // An empty file loads nothing, and the web view keeps its current content.
                if (rawHtmlString.length() > 0) {
                    String newContent;
                    // Text that starts with "<" is used as it is. Otherwise its first and last
                    // characters are dropped. In both cases each \" becomes " and newlines are
                    // removed, so a file holding "<p class=\"a\">" loads <p class="a">.
                    if (rawHtmlString.startsWith("<")) {
                        newContent = rawHtmlString.replaceAll("\\\\\"", "\"").replaceAll("\\n", "");
                    } else {
                        newContent = rawHtmlString.substring(1, rawHtmlString.length() - 1)
                                .replaceAll("\\\\\"", "\"").replaceAll("\\n", "");
                    }
                    Log.d(TAG, "raw html: " + newContent);
                    if (webView != null) {
                        // With a null base URL, relative links in the markup have nothing to
                        // resolve against.
                        webView.loadDataWithBaseURL(null, newContent, "text/html", "utf-8", null);
                    }
                }
            } catch (IOException e) {
                // A read failure is only printed, and the web view is left as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showWebEmail(String url) {
        webView.init(false);
        if (!TextUtils.isEmpty(url)) {
            Uri.parse(url);

            // Cookies are accepted and session cookies removed before the page loads, so earlier
            // sessions do not carry over; sync pushes the change to storage.
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            if (webView != null) {
                webView.getSettings().setLoadsImagesAutomatically(true);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and above, compatibility mode lets a secure page load some
                    // insecure resources such as images.
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void showBackground(String url) {

    }

    @Override
    public void showWebDoc(String url) {
        webView.init(false);
        if (!TextUtils.isEmpty(url)) {
            File file = new File(url);
            try {
                String htmlString = IOUtils.toString(file.toURI());
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when loadWebDoc.", e);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            page = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            page = ((BinderFile) tag).getFirstPage();
        }
        if (page != null) {
            presenter.initialize(page);
        }
        if (mPageControl != null) {
            mPageControl.showActionPanel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The event is passed to this container's own onTouchEvent. Returning false never
        // intercepts, so child views such as the web view still get every event.
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public void showProgress() {
        actionLayer.showProgress();
    }

    @Override
    public void hideProgress() {
        actionLayer.hideProgress();
    }

    @Override
    public void setProgress(int progress, int max) {
        actionLayer.setProgress(progress, max);
    }

    /**
     * Called from every constructor. It expects the superclass constructor to have made
     * R.id.webview and R.id.indicator findable.
     */
    protected void init() {
        webView = (EnhancedWebView) super.findViewById(R.id.webview);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                // Downloads are not started here. The file name is guessed from the URL, content
                // disposition and MIME type, and everything is handed to mPageControl; with no
                // page control the request is dropped.
                if (mPageControl != null) {
                    String suggestedFilename = URLUtil.guessFileName(url, contentDisposition,
                            mimeType);
                    Log.i(TAG, "onDownloadStart: suggestedFilename={}", suggestedFilename);
                    mPageControl.onDownloadRequested(url, suggestedFilename, mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
        actionLayer = (ActionLayer) super.findViewById(R.id.indicator);
        // Created here, but it gets its page only in onAttachedToWindow and its view only in
        // setUserVisibleHint.
        presenter = new WebPagePresenterImpl();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter releases its interactor and drops its view reference, so callbacks that
        // arrive later no longer reach this container.
        presenter.onViewDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so that a later visible hint would run presenter.onViewCreate again.
        viewCreated = false;
        if (webView != null) {
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) viewParent;
                // The web view is removed from its parent before it is stopped and destroyed. Any
                // throwable from destroy is printed rather than passed on.
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Measuring with UNSPECIFIED specs lets the web view report its full natural size, and laying
     * it out at that size lets draw render it all into a bitmap of the same size. Any exception
     * gives null; for example, a zero measured width makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    public Bitmap saveAsBitMap() {
        try {
            webView.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas bitCanvas = new Canvas(bitmap);
            Paint paint = new Paint();
            bitCanvas.drawBitmap(bitmap, 0, webView.getMeasuredHeight(), paint);
            webView.draw(bitCanvas);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "create map error=" + e.getMessage());
            return null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint with a presenter starts loading. Later hints do nothing
        // until onDestroy clears viewCreated.
        if (isVisibleToUser & !viewCreated) {
            if (presenter != null) {
                viewCreated = true;
                presenter.onViewCreate(this);
            }
        }
    }
}
