/*
 * Base activity that shows a web page in a WebView with JavaScript enabled, keeps link navigation
 * inside that view and makes Back walk its history. onCreate loads the "url" extra and then calls
 * the subclass hook. getStartIntent builds the intent for the class that Navigator returns.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.R;

public abstract class AbsWebBrowserActivity extends MXActivity {

    protected WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        mWebview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Uses a cached copy when one exists, even a stale one, and the network otherwise.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading in the same view keeps every clicked link inside
                // this WebView.
                return true;
            }
        });

        Intent i = getIntent();
        if (i != null) {
            String url = i.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                mWebview.loadUrl(url);
            }
        }

        // Called last, so subclasses see mWebview configured and the first load started.
        initialize();
    }

    protected abstract void initialize();

    @Override
    public void onBackPressed() {
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public static Intent getStartIntent(Context context, String url) {
        Class<?> activityClass = Navigator.getActivity(21);
        Intent i = new Intent(context, activityClass);
        if (!TextUtils.isEmpty(url))
            i.putExtra("url", url);
        // Needed when the given context is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return i;
    }

}
