/*
 * Loads the URL passed under ARG_URL into a WebView after filling its ${...} placeholders from
 * stored preferences, the device language and the server address. Links stay inside the WebView,
 * Back steps through its history, and load progress drives the activity's indeterminate progress
 * indicator. With no network the cache is preferred. The WebView is paused and resumed with the
 * fragment, and destroyed in onDestroy or when a new view is created.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;

import java.util.Locale;

/**
 * Display content from a URL.
 */
public class WebPageFragment extends BaseFragment {

    /**
     * Argument key whose string value is the URL template to load.
     */
    public static String ARG_URL = "url";
    private WebView webView;
    private String url = null;
    private boolean pageLoaded;
    /**
     * Literal tokens searched for in the URL. Each is replaced with the matching preference, the
     * language code or, for VERSION, an empty string.
     */
    private String userNamePlaceholder = "${USER_ID}";
    private String domainPlaceholder = "${DOMAIN}";
    private String localePlaceholder = "${LOCALE}";
    private String versionPlaceholder = "${VERSION}";
    private String ticketPlaceholder = "${TICKET}";
    private String phoneNumberPlaceholder = "${PHONE_NUMBER}";
    private String serverUrlPlaceholder = "${SERVER_URL}";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_layout, container, false);
        // A view created again for the same fragment first destroys the WebView from the previous
        // view.
        if (webView != null)
            webView.destroy();
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            // Without a URL argument nothing is loaded and webView stays unset.
            if (url != null) {
                webView = ((WebView) view.findViewById(R.id.webview));
                webView.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Navigate back in the page history on the Back key
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                        return false;
                    }
                });

                webView.setWebChromeClient(new ProgressChromeClient());
                webView.setWebViewClient(new LinkWebViewClient());
                // Placeholders are filled in before loading, so the request already carries the
                // user's values.
                url = replacePlaceholders(url);
                webView.loadUrl(url);
                pageLoaded = true;
                WebSettings webviewSettings = webView.getSettings();
                webviewSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
                webviewSettings.setAllowFileAccess(true);
                webviewSettings.setAppCacheEnabled(true);
                webviewSettings.setJavaScriptEnabled(true);
                webviewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webviewSettings.setBuiltInZoomControls(true);
                webviewSettings.setDisplayZoomControls(false);
                // Offline, cached content is used even if stale, and the network is tried only
                // when nothing is cached.
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    webviewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        pageLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Missing preferences become empty strings, so an unset value leaves its slot empty. Example:
     * "${SERVER_URL}/help?lang=${LOCALE}&u=${USER_ID}" with language "en" and user "bob" becomes
     * "<server address>/help?lang=en&u=bob". The server address is filled in last, so placeholder
     * text inside it is not expanded.
     */
    private String replacePlaceholders(String url) {
        String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");
        String phone = Preferences.getInstance().getString(Preferences.SettingKey.DeviceNumber, "");
        // Only the lower-cased language part of the default locale is used, e.g. "en", without the
        // country.
        String locale = Locale.getDefault().getLanguage().toLowerCase();
        String url_str = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");

        while (url.contains(domainPlaceholder)) {
            url = url.replace(domainPlaceholder, domain);
        }

        while (url.contains(ticketPlaceholder)) {
            url = url.replace(ticketPlaceholder, ticket);
        }

        while (url.contains(userNamePlaceholder)) {
            url = url.replace(userNamePlaceholder, user);
        }

        while (url.contains(phoneNumberPlaceholder)) {
            url = url.replace(phoneNumberPlaceholder, phone);
        }

        while (url.contains(localePlaceholder)) {
            url = url.replace(localePlaceholder, locale);
        }

        while (url.contains(versionPlaceholder)) {
            url = url.replace(versionPlaceholder, "");
        }

        while (url.contains(serverUrlPlaceholder)) {
            url = url.replace(serverUrlPlaceholder, url_str);
        }
        return url;
    }

    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlRef) {
            // Loading the link here and returning true keeps navigation inside this WebView rather
            // than passing it to another app.
            view.loadUrl(urlRef);
            return true;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A value of 100 means the page finished loading, so the indicator is hidden; any
            // lower value shows it. getActivity() is null once the fragment is detached.
            if (newProgress == 100) {

                if (getActivity() != null)
                    getActivity().setProgressBarIndeterminateVisibility(false);

            } else {

                if (getActivity() != null)
                    getActivity().setProgressBarIndeterminateVisibility(true);
            }
        }
    }

}
