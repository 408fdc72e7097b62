/*
 * Configures a WebView for zoomable pages that fit the device width, and routes link clicks. Web
 * schemes load in place, while other URIs become browsable intents for other apps. init must be
 * called to apply the settings and install the client. After each page finishes, the client
 * briefly turns JavaScript on to inject a device-width viewport tag, then restores the caller's
 * choice. The client is cleared again when the view leaves the window.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.util.Log;

import java.net.URISyntaxException;

public class EnhancedWebView extends WebView {
    private static final String TAG = "EnhancedWebView";
    /**
     * True from the first scroll change until the next ACTION_UP touch event.
     */
    private boolean scrolling;

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedWebView(Context context) {
        super(context);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the client that init installed; any exception is only logged, so detaching still
        // completes.
        try { super.setWebViewClient(null); } catch (Exception e) { Log.e(TAG, e.getMessage()); }
    }

    @Override protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!scrolling) scrolling = true;
    }

    @Override public boolean onTouchEvent(final MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_UP : scrolling = false; break;
            default: break;
        }

        return super.onTouchEvent(event);
    }

    @SuppressLint( { "SetJavaScriptEnabled", "NewApi" } )
    public void init(final boolean enableJS) {
        final EnhancedWebView webView = this;
        final WebSettings wSettings = getSettings();
        wSettings.setDefaultTextEncodingName("UTF-8");
        wSettings.setJavaScriptEnabled(enableJS);
        wSettings.setDomStorageEnabled(true);

        wSettings.setSupportZoom(true);
        wSettings.setLoadWithOverviewMode(true);
        wSettings.setUseWideViewPort(true);
        wSettings.setBuiltInZoomControls(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Built-in pinch zoom stays on while the on-screen zoom buttons are hidden, on API
            // levels where that setting exists.
            wSettings.setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        super.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Otherwise allow the OS to handle it.
                    Intent intent;
                    // http, https and ftp URLs load in this same view, and returning true marks
                    // them handled; an empty or null URL skips all this and falls to the default
                    // handling at the end.
                    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                        view.loadUrl(url);
                        return true;
                    }

                    // Any other scheme is parsed as an intent URI; if parsing fails, false lets
                    // the WebView try to load it itself.
                    try { intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME); }
                    catch (URISyntaxException e)
                    { Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage()); return false; }
                    // Only browsable activities may be opened from web content
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Set component to null so can match anything
                    intent.setComponent(null);
                    // With the component and, where supported, the selector cleared, the intent
                    // resolves only through its action, data and the browsable category.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }

                    // If no app can take the intent, the error is logged and false hands the URL
                    // back to the WebView.
                    try { webView.getContext().startActivity(intent); return true; }
                    catch (ActivityNotFoundException e)
                    { Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());}

                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted url=" + url);
            }

            @Override
            public final void onLoadResource(final WebView view, final String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource url=" + url);
            }

            @Override
            public final void onPageFinished(final WebView view, final String url) {
                WebSettings wSettings = view.getSettings();
                // JavaScript is forced on so the javascript: URL below can run even when init was
                // called with enableJS false.
                wSettings.setJavaScriptEnabled(true);

                // Sets any existing viewport meta tag to width=device-width, or appends such a tag
                // to the head if there is none.
                view.loadUrl("javascript:var viewport=document.querySelector(\"meta[name=viewport]\");"
                        + "viewport?viewport.setAttribute(\"content\",\"width=device-width\"):"
                        + "document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\","
                        + "'<meta name=\"viewport\" content=\"width=device-width\">');");

                super.onPageFinished(view, url);
                // Restores the caller's JavaScript setting once the script has been queued.
                wSettings.setJavaScriptEnabled(enableJS);
                Log.d(TAG, "onPageFinished url=" + url);
            }
        });
    }
}
