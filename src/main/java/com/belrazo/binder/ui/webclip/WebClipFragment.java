/*
 * Hosts an in-app browser in which the user picks a page and then either saves its URL as a
 * bookmark file or captures the visible page, whole or a dragged rectangle, as an image. The
 * arguments carry either an optional binder and folder (from show) or an action type (from
 * showForResult). With one of the two create actions, the result goes back to the caller as an
 * Intent extra instead of being uploaded through the presenter. Clipping runs in a fixed order:
 * Clip adds a RectDrawView overlay, onSelected shows a popup with Snap Area, Snap Page and Cancel,
 * onStartMove hides that popup, and the snap handlers pass a bitmap to saveBitmapAsWebClip. The
 * last finished web URL is stored under WEB_CLIP_LAST_URL and reloaded by the next onCreateView.
 */
package com.belrazo.binder.ui.webclip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.URISyntaxException;

import org.parceler.Parcels;

public class WebClipFragment extends MvpFragment<WebClipPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory,
        MXClipWebView.OnKeyboardVisibilityListener, RectDrawView.OnRectSelectedListener {

    private static final String LOG_TAG = "WebClipFragment";

    /**
     * Action types for showForResult; with either one, bookmark and snap results are returned to
     * the caller and nothing is uploaded.
     */
    public static final String ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET = "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET";
    public static final String ACTION_CREATE_WEB_CLIP_FOR_FLOW = "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW";
    /**
     * Result extra that holds the path of the saved image file.
     */
    public static final String ARG_WEB_CLIP_PATH = "web_clip_path";
    /**
     * Result extra that holds the URL of the current page.
     */
    public static final String ARG_WEB_URL = "web_url";
    public static final String FRAGMENT_TAG = "WebClipFragment";

    /**
     * Set in onCreate from the "BinderFolderVO" argument and left null when that argument is
     * absent; it is passed to the presenter unchanged.
     */
    private BinderFolder folder = null;

    private WebClipPresenter presenter;

    /**
     * @param binder       The binder to be shared to.
     * @param binderFolder The target folder, may be null.
     */
    public static void show(UserBinder binder, BinderFolder binderFolder) {
        // Copies each entity into its VO and wraps it with Parceler; a null entity leaves its key
        // out of the bundle, so onCreate skips it.
        Bundle data = new Bundle();
        if (binderFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(binderFolder);
            data.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }
        if (binder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(binder);
            data.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(9), WebClipFragment.class.getName(), data);
    }

    /**
     * Only the action type is passed, so onCreate finds no binder or folder, and the presenter is
     * initialized with a null binder.
     */
    public static void showForResult(Fragment fragment, int requestCode, String actionType) {
        Bundle arguments = new Bundle();
        arguments.putString("action_type", actionType);
        UIDevice.showAdaptiveUIForResult(ApplicationDelegate.getContext(), fragment, requestCode, Navigator.getActivity(9), WebClipFragment.class.getName(), arguments, WebClipFragment.FRAGMENT_TAG);
    }

    private ViewGroup contentContainer;
    private FrameLayout clipLayout;
    private ProgressBar progressBar;
    private ImageView bookmarkButton;
    private ImageView clipButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private EditText addressField;
    private MXClipWebView webView;
    private RectDrawView rectDrawView;
    private PopupWindow clipPopup;
    /**
     * Rectangle last reported by RectDrawView; Snap Area crops the capture to it.
     */
    private Rect selectedRect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBinder userBinder = null;
        // Each VO is turned back into an entity only when present, and the presenter is then
        // initialized with the binder, which may be null.
        if (getArguments() != null) {
            BinderFolderVO binderFolderVO = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
            if (binderFolderVO != null)
                folder = binderFolderVO.toBinderFolder();
            UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (userBinderVO != null)
                userBinder = userBinderVO.toUserBinder();
        }
        // The presenter is created before the view exists, so the click handlers find it already
        // initialized.
        presenter = new WebClipPresenterImpl();
        presenter.initialize(userBinder);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webclip, container, false);

        webView = (MXClipWebView) view.findViewById(R.id.webview);
        contentContainer = (ViewGroup) view;
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        clipButton = (ImageView) view.findViewById(R.id.btnClip);
        bookmarkButton = (ImageView) view.findViewById(R.id.btnBookmark);
        backButton = (ImageButton) view.findViewById(R.id.btnBack);
        forwardButton = (ImageButton) view.findViewById(R.id.btnForward);
        refreshButton = (ImageButton) view.findViewById(R.id.btnRefresh);
        addressField = (EditText) view.findViewById(R.id.txtAddress);
        clipLayout = (FrameLayout) view.findViewById(R.id.clipFrameLayout);

        clipButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        webView.setListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // At the start and the end of each load, the address bar shows the WebView's own
                // current URL rather than the text the user typed.
                addressField.setText(webView.getUrl());
                super.onPageStarted(view, url, favicon);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d(LOG_TAG, "shouldOverrideUrlLoading, url={}, currUrl={}", url, view.getUrl());

                // Returning false lets the WebView load the URL itself.
                if (url == null)
                    return false;

                // A request for the URL already shown (compared ignoring case) clears the cache
                // and then lets the WebView load it itself.
                if (url.equalsIgnoreCase(view.getUrl())) {
                    webView.clearCache(true);
                    return false;
                }

                // Web schemes load in this same WebView and are reported as handled; any other
                // scheme, such as mailto: or intent:, goes to openExternalUrl.
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return openExternalUrl(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                addressField.setText(webView.getUrl());
                AndroidUtils.hideSoftKeyboard(addressField.getContext(), addressField);

                // Only web-scheme pages are remembered, so onCreateView never restores an address
                // such as about:blank or a data: URL.
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                    GlobalSettings.write("WEB_CLIP_LAST_URL", url);
                }
                super.onPageFinished(view, url);
            }

            // An auth challenge from the configured proxy host is answered with the stored proxy
            // name and password; any other host gets the default handling.
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // check proxy
                if (MXProxyInfoUtil.getInstance().getProxy() != null && TextUtils.equals(MXProxyInfoUtil.getInstance().getProxy().proxy, host))
                    handler.proceed(MXProxyInfoUtil.getInstance().getProxy().name, MXProxyInfoUtil.getInstance().getProxy().pass);
                else
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Full-screen view supplied by the page, such as a video player, together with its
            // callback; a non-null callback means one is already on screen.
            private View customView;
            private CustomViewCallback customViewCallback;

            // At 100 the bar is hidden; any lower value updates it and shows it again, so the bar
            // reappears with each new load.
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(progress);
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

                Log.d(LOG_TAG, "onShowCustomView...");

                super.onShowCustomView(view, callback);

                // While a custom view is already showing, a new one is refused at once by
                // reporting it hidden, so at most one covers the content.
                if (customViewCallback != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                // Added to the root view at match-parent size, so it lies over the address bar and
                // the page.
                contentContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                customViewCallback = callback;
            }

            // the default poster resource may be null on 8.0+, so return an empty bitmap
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                Log.i(LOG_TAG, "=======create a default bitmap, when get the default resource null on 8.0+=======");
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onHideCustomView() {

                Log.d(LOG_TAG, "onHideCustomView...");

                super.onHideCustomView();
                // Nothing was added, so there is nothing to remove.
                if (customView == null)
                    return;

                contentContainer.removeView(customView);
                // Clearing both fields lets the next onShowCustomView be accepted.
                customView = null;
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }
        });
        // From API 19, cached pages are used whenever present, even stale ones. A fresh copy comes
        // only after the same-URL path in shouldOverrideUrlLoading or Refresh clears the cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Reopens the last page finished in an earlier session; with the empty default, nothing
        // loads until the user enters an address.
        String saveUrl = GlobalSettings.read("WEB_CLIP_LAST_URL", "");
        if (!TextUtils.isEmpty(saveUrl)) {
            addressField.setText(saveUrl);

            Log.d(LOG_TAG, "onCreateView, load saveUrl={}", saveUrl);

            webView.loadUrl(saveUrl);
        }

        addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // Any editor action, Enter included, loads the typed text.
                String theUrl = view.getText().toString();

                if (!theUrl.toLowerCase().trim().startsWith("http")) {
                    theUrl = "http://" + theUrl;
                }

                Log.d(LOG_TAG, "onCreateView, onEditorAction, loadUrl={}", theUrl);

                webView.loadUrl(theUrl);
                AndroidUtils.hideSoftKeyboard(view.getContext(), view);
                return true;
            }
        });
        addressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btnBack) {
            // Back and Forward do nothing when the history has no entry in that direction.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.btnForward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.btnRefresh) {
            Log.d(LOG_TAG, "onClick: refresh loadUrl={}", webView.getUrl());
            // Reloads the WebView's current URL after clearing the cache.
            webView.clearCache(true);
            webView.loadUrl(webView.getUrl());
        } else if (id == R.id.btnClip) {
            Log.d(LOG_TAG, "clip now");
            // Starts a new selection: any earlier overlay and popup are removed, then a new
            // RectDrawView fills clipLayout, is bounded to the WebView's frame and reports to this
            // fragment through onSelected and onStartMove.
            clearClipSelection();
            FrameLayout.LayoutParams matchParent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rectDrawView = new RectDrawView(getActivity());
            clipLayout.addView(rectDrawView, matchParent);
            rectDrawView.setOnRectSelectedListener(this);
            // Built from the WebView's edges as placed in its parent.
            Rect contentRect = new Rect(webView.getLeft(), webView.getTop(), webView.getRight(), webView.getBottom());
            rectDrawView.setBounds(contentRect);
            rectDrawView.initRect();
        } else if (id == R.id.btnBookmark) {
            Log.d(LOG_TAG, "bookmark: " + webView.getUrl());
            // For a live-meet or flow action, the current URL goes back as ARG_WEB_URL with
            // RESULT_OK; otherwise the presenter creates a URL file titled with the Web_Page
            // string, and the UI closes without waiting for the result.
            if (getActionType() != null && (getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET) || getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_FLOW))) {
                Intent intent = new Intent();
                intent.putExtra(ARG_WEB_URL, webView.getUrl());
                finishWithResult(intent);
                return;
            }
            if (presenter != null) {
                presenter.createUrlFile(webView.getUrl(), folder, ApplicationDelegate.getString(R.string.Web_Page));
            }
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btnSnapArea) {
            Log.d(LOG_TAG, "Snap Area");
            // Renders only the visible part of the WebView into an ARGB bitmap the size of the
            // view.
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);

            // A drag may end left of or above its start, which gives left > right or top > bottom,
            // so the smaller edge becomes the origin and the sizes are taken as absolute values.
            // Example: WebView left 0 and top 100, rect left 300, right 100, top 500, bottom 200
            // gives x = 100, y = 100, w = 200, h = 300.
            int x = (selectedRect.left - webView.getLeft());
            if (selectedRect.left > selectedRect.right) {
                x = selectedRect.right - webView.getLeft();
            }
            int y = (selectedRect.top - webView.getTop());

            if (selectedRect.top > selectedRect.bottom) {
                y = selectedRect.bottom - webView.getTop();
            }

            int w = Math.abs(selectedRect.width());
            int h = Math.abs(selectedRect.height());
            // The crop is a new bitmap; the full capture is recycled here, and saveBitmapAsWebClip
            // recycles the crop once it is saved.
            Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, w, h);
            saveBitmapAsWebClip(bmp);
            bitmap.recycle();
            clearClipSelection();
            clipPopup.dismiss();
        } else if (id == R.id.btnSnapPage) {
            Log.d(LOG_TAG, "Snap Page");
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            // The full capture is saved as it is and recycled inside saveBitmapAsWebClip.
            saveBitmapAsWebClip(bitmap);
            clearClipSelection();
            clipPopup.dismiss();
        } else if (id == R.id.btnCancel) {
            clearClipSelection();
            clipPopup.dismiss();
        } else if (id == R.id.btn_right_text) {
            // Closes the browser without saving anything.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        if (visible) {
            clipButton.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);
        } else {
            clipButton.setVisibility(View.VISIBLE);
            bookmarkButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelected(Rect rect) {
        Log.d(LOG_TAG, "Rect = " + rect);
        selectedRect = rect;
        // Each selection builds a new popup, so one dismissed by onStartMove is replaced when the
        // next rectangle is reported.
        clipPopup = new PopupWindow(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.popup_clip_control, null);
        clipPopup.setContentView(popupView);
        clipPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        clipPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        clipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable and not outside-touchable, so touches outside the popup reach the overlay
        // beneath it.
        clipPopup.setOutsideTouchable(false);
        clipPopup.setFocusable(false);

        // Measured without constraints so its width and height are known before it is positioned.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = popupView.getMeasuredWidth();

        int x = (rect.right + rect.left - popupWidth) / 2;
        int y = rect.top - rectDrawView.ballHeight / 2;

        int popupHeight = popupView.getMeasuredHeight();
        if (y < popupHeight / 2) {
            y = popupHeight / 2;
        }

        clipPopup.showAtLocation(webView, Gravity.TOP | Gravity.LEFT, x, y);
        View snapArea = popupView.findViewById(R.id.btnSnapArea);
        snapArea.setOnClickListener(this);
        View snapPage = popupView.findViewById(R.id.btnSnapPage);
        snapPage.setOnClickListener(this);
        View cancel = popupView.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(this);
        ImageView arrow = (ImageView) popupView.findViewById(R.id.arrow);
        arrow.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(android.R.color.background_dark)));
    }

    @Override
    public void onStartMove() {
        // Hides the popup as soon as the user starts moving the rectangle.
        if (clipPopup != null && clipPopup.isShowing()) {
            clipPopup.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a popup that is still showing so it does not stay on screen after the
        // fragment's view is gone.
        if (clipPopup != null && clipPopup.isShowing()) {
            clipPopup.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the WebView when the fragment itself is destroyed, not just its view.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Does nothing when no overlay exists; otherwise it dismisses any popup and removes the
     * overlay, so a new selection starts from a clean state.
     */
    private void clearClipSelection() {
        // remove the previous selection
        if (rectDrawView != null) {
            if (clipPopup != null && clipPopup.isShowing()) {
                clipPopup.dismiss();
            }
            clipLayout.removeView(rectDrawView);
            rectDrawView = null;
        }
    }

    private void saveBitmapAsWebClip(Bitmap bmp) {
        // Writes both the full image and a thumbnail; if either path is empty, the save stops with
        // an error toast.
        String filePath = BitmapHelper.saveImage(bmp, false);
        String thumbPath = BitmapHelper.createThumbnailImage(bmp);
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(thumbPath)) {
            Log.e(LOG_TAG, "Can't process the bitmap for webclip.");
            Toast.makeText(getActivity(), R.string.Error, Toast.LENGTH_LONG).show();
            return;
        }

        // For a caller-result action, only the image path is returned; the thumbnail is not passed
        // back.
        if (getActionType() != null && (getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET) || getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_FLOW))) {
            Intent intent = new Intent();
            intent.putExtra(ARG_WEB_CLIP_PATH, filePath);
            bmp.recycle();
            finishWithResult(intent);
            return;
        }

        if (presenter != null) {
            // Reads the dimensions back from the saved file and passes them, with the thumbnail,
            // to the presenter; the temp name and original path are null.
            Pair<Integer, Integer> imgSize = ImageUtil.getImageSize(filePath);
            presenter.createImageFile(folder, filePath, null, imgSize.first, imgSize.second, thumbPath, null);
        }
        bmp.recycle();
        // Closes at once; the upload result comes later through the presenter's event.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                String titleDesc = getString(R.string.web);
                actionBarView.showRightButtonAsBold(R.string.Cancel);
                actionBarView.hideLeftButton();
                actionBarView.setTitle(titleDesc);
            }
        };
    }

    private String getActionType() {
        // show() never sets action_type, so on that path this returns null and saves go through
        // the presenter.
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("action_type");
    }

    private void finishWithResult(Intent resultData) {
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, resultData);
    }

    /**
     * Returns true for every non-web scheme, whether or not an app was started, so the WebView
     * never tries to load it; parse errors and a missing handler are only logged.
     */
    private boolean openExternalUrl(String url) {
        // This check has no colon, so it also matches any scheme whose name merely starts with
        // these letters.
        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
            return false;
        }
        Intent urlIntent;
        try {
            urlIntent = Intent.parseUri(url, 1);
            urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and the selector leaves the action, data and BROWSABLE
            // category to decide which app handles the intent.
            urlIntent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                urlIntent.setSelector(null);
            }
            getContext().startActivity(urlIntent);
        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, "URISyntaxException: " + e.getLocalizedMessage());
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
        }
        return true;
    }

}
