package com.evrizo.mobile.android.shell;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device's web view, as far as a page that the app loads as data goes. Robolectric's WebView keeps what it was
 * given and reports nothing. A device parses the page and reports its load to the page's client, the keyboard types
 * into it, and the page's script reaches the objects that the app added (addJavascriptInterface). This one keeps the
 * page as a document, reports each load, types committed text at the end of its body, and runs the one kind of script
 * that needs no script engine: a call on an added object with one argument, string literals and the HTML of one of
 * the document's elements joined by +. Other scripts (the page's own, e.g. an editor's) do not run: there is no
 * JavaScript engine here. It takes its place on the screen, and draws nothing there (a page needs a renderer).
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    private static final Pattern CALL = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\((.*)\\);?", Pattern.DOTALL);
    private static final Pattern TERM = Pattern.compile("\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|document\\.getElementsByTagName\\('(\\w+)'\\)\\[0\\]\\.innerHTML)\\s*(\\+|$)");

    @RealObject private WebView web;
    private Document page;

    /** The text that the page shows, or null before a page is loaded. */
    public static String text(WebView web) {
        Document page = ((DeviceWebView) org.robolectric.shadow.api.Shadow.extract(web)).page;
        return page == null ? null : page.body().text();
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        page = Jsoup.parse(data);
        performSuccessfulPageLoadClientCallbacks(); // (a URL is not fetched here: its load is not reported)
        super.loadData(data, mimeType, encoding);
        performNoPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        page = Jsoup.parse(data);
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        performNoPageLoadClientCallbacks();
    }

    /** A javascript: URL runs its script in the page shown. */
    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) run(url.substring("javascript:".length())); else super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        run(script);
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue("null")); // the call's value: none
    }

    /** The view takes the place that its parent lays out (Robolectric's web view keeps none: it stays 0 by 0). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, web).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new BaseInputConnection(web, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                if (page != null) page.body().appendText(text.toString());
                return page != null;
            }
        };
    }

    private void run(String script) {
        Matcher call = CALL.matcher(script.trim());
        Object target = call.matches() ? getJavascriptInterface(call.group(1)) : null;
        if (target == null || page == null) return;
        StringBuilder argument = new StringBuilder();
        Matcher term = TERM.matcher(call.group(3));
        for (int at = 0; at < call.group(3).length(); at = term.end()) {
            if (!term.region(at, call.group(3).length()).lookingAt()) return;
            argument.append(term.group(1) != null ? term.group(1).replaceAll("\\\\(.)", "$1") : page.getElementsByTag(term.group(2)).first().html());
        }
        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(call.group(2)) && method.isAnnotationPresent(JavascriptInterface.class) && method.getParameterCount() == 1) {
                    method.setAccessible(true);
                    method.invoke(target, argument.toString()); // on the caller's thread (a device uses a thread of its own)
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
