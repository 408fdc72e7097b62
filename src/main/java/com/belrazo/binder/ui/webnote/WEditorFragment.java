/*
 * Hosts a rich-text HTML editor in a WebView, with a toolbar whose buttons send execCommand calls
 * to a script injected into the page. The starting HTML comes from the fragment arguments and is
 * loaded on every resume; each finished page load injects the editor.js asset and then calls
 * mx_editor.init(). The page calls back through CWJavaScriptInterface, registered as "HtmlEditor",
 * to report active formatting, ask for the keyboard and hand back the edited HTML. Tapping Done
 * sets doneRequested and asks the page for its HTML; saveHtml then stores it, writes a cache file
 * if the text changed and finishes with a result. Static launch methods build the argument bundle
 * that onCreate reads.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileNameCleaner;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.parceler.Parcels;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Fragment, action-bar factory and presenter view for the web note editor; formatting state is
 * shared between the UI thread and the JavaScript bridge through the fields below.
 */
public class WEditorFragment extends MvpFragment<WEditorPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, WEditorView {
    public static final String FRAGMENT_TAG = "WEditorFragment";

    private static final String TAG = "WEditorFragment";
    public static final String ARG_FILE_NAME = "file_name";
    public static final String ACTION_CREATE_WEB_NOTE = "com.belrazo.action.CREATE_WEB_NOTE";
    public static final String ACTION_UPDATE_WEB_NOTE = "com.belrazo.action.UPDATE_WEB_NOTE";
    public static final String ACTION_CREATE_WEB_NOTE_FOR_FLOW = "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW";
    public static final String ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET = "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET";
    /**
     * MXWebView exposes an inputConnection, which checkCursor reads on pre-KitKat devices.
     */
    private MXWebView webView;
    /**
     * Every id here must exist in fragment_we_editor, because onCreateView casts each view and
     * reads its layout params without a null check.
     */
    private static final int[] buttonIds = {R.id.cw_btn_h1, R.id.cw_btn_h2, R.id.cw_btn_unordered_list, R.id.cw_btn_ordered_list, R.id.cw_btn_fg_color, R.id.cw_btn_bg_color, R.id.cw_btn_bold, R.id.cw_btn_italic, R.id.cw_btn_strike_through, R.id.cw_btn_underline, R.id.cw_btn_hr, R.id.cw_btn_left_align, R.id.cw_btn_center_align, R.id.cw_btn_right_align, R.id.cw_btn_full_align, R.id.cw_btn_indent, R.id.cw_btn_outdent, R.id.cw_btn_link};
    /**
     * Status names in this list are never highlighted by updateButtonStatus, though their buttons
     * still get the default background reset.
     */
    private static List<String> plainCommands = Arrays.asList("h1", "h2", "justifyLeft", "justifyCenter", "justifyRight", "justifyFull");

    private BinderFolder folder;
    private WEditorPresenter presenter;
    private String htmlContent;
    /**
     * Set only by the Done click; saveHtml checks it to decide whether this save should write the
     * file and close the editor.
     */
    private boolean doneRequested = false;
    /**
     * Last clicked view id, read later by the color picker, its OK callback and showIME.
     */
    private int clickedId;
    /**
     * Last picked colors; 0 means none yet, so showColorPicker falls back to black for text and
     * white for highlight.
     */
    private int foreColor;
    private int backColor;
    /**
     * Volatile because updateModelSync polls it on one thread while saveHtml clears it on the
     * JavaScript bridge thread.
     */
    private volatile boolean syncPending = false;
    /**
     * The multiply color has zero RGB, so every icon pixel's RGB becomes the add color with its
     * alpha kept: blue here, grey for disabledFilter.
     */
    private LightingColorFilter highlightFilter = new LightingColorFilter(0xff000000, 0x0d6fc7);
    private LightingColorFilter disabledFilter = new LightingColorFilter(0xff000000, 0x888888);
    private Map<Integer, ImageButton> buttonsById = new HashMap<>();
    /**
     * commandsById maps a button to its editor command; buttonsByCommand is the reverse and leaves
     * out the two list buttons.
     */
    private Map<Integer, String> commandsById = new HashMap<>();
    private Map<String, ImageButton> buttonsByCommand = new HashMap<>();
    /**
     * Set by updateModel and consumed by the next setHtmlContent, which then reloads the WebView
     * with the saved HTML.
     */
    private boolean reloadPending = false;
    /**
     * Theme drawable used as the normal button background; we_round_corner_bg marks an active
     * command.
     */
    private TypedValue selectionBackground;
    /**
     * Once true it stays true, because saveHtml only recomputes it while false; only cleanup
     * resets it.
     */
    public boolean isDirty = false;

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Reloads the current HTML each time the fragment resumes, which fires onPageFinished and
        // re-injects the editor script.
        webView.loadDataWithBaseURL(null, getHtmlContent(), "text/html", "UTF-8", null);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Captures edits asynchronously; the HTML arrives later through saveHtml, which may also
        // reload the page if it is still shown.
        updateModel();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AndroidUtils.hideSoftKeyboard(getActivity(), webView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments, as the static launch methods always supply; missing content becomes
        // an empty document.
        String htmlContent = getArguments().getString("action_content");
        setHtmlContent(htmlContent == null ? "" : htmlContent);

        // The folder is kept only when supplied and is passed to createWebFile by the handler
        // after a new note is saved.
        BinderFolderVO folderVO = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
        if (folderVO != null)
        {
            folder = folderVO.toBinderFolder();
        }
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        UserBinder userBinder = null;
        if (userBinderVO != null)
        {
            userBinder = userBinderVO.toUserBinder();
        }

        // The presenter is set up with the binder, which may be null, before the view exists;
        // onViewCreate runs at the end of onCreateView.
        presenter = new WEditorPresenterImpl();
        presenter.initialize(userBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_editor, container, false);

        webView = (MXWebView) view.findViewById(R.id.cw_wv_editor);

        for (int buttonId : buttonIds) {
            ImageButton imageButton = (ImageButton) view.findViewById(buttonId);
            imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageButton.setColorFilter(highlightFilter);
            // 40dp converted to pixels for this screen, e.g. 80px at density 2.0.
            imageButton.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            imageButton.requestLayout();
            imageButton.setOnClickListener(this);
            buttonsById.put(buttonId, imageButton);

            // Maps each button to the command name sent by onClick; the link button's entry is
            // only used to match status names, because onClick opens a dialog for it.
            if (buttonId == R.id.cw_btn_h1) {
                commandsById.put(buttonId, "h1");
            } else if (buttonId == R.id.cw_btn_h2) {
                commandsById.put(buttonId, "h2");
            } else if (buttonId == R.id.cw_btn_unordered_list) {
                commandsById.put(buttonId, "insertUnorderedList");
            } else if (buttonId == R.id.cw_btn_ordered_list) {
                commandsById.put(buttonId, "insertOrderedList");
            } else if (buttonId == R.id.cw_btn_fg_color) {
                commandsById.put(buttonId, "foreColor");
            } else if (buttonId == R.id.cw_btn_bg_color) {
                commandsById.put(buttonId, "hiliteColor");
            } else if (buttonId == R.id.cw_btn_bold) {
                commandsById.put(buttonId, "bold");
            } else if (buttonId == R.id.cw_btn_italic) {
                commandsById.put(buttonId, "italic");
            } else if (buttonId == R.id.cw_btn_strike_through) {
                commandsById.put(buttonId, "strikeThrough");
            } else if (buttonId == R.id.cw_btn_underline) {
                commandsById.put(buttonId, "underline");
            } else if (buttonId == R.id.cw_btn_hr) {
                commandsById.put(buttonId, "insertHorizontalRule");
            } else if (buttonId == R.id.cw_btn_left_align) {
                commandsById.put(buttonId, "justifyLeft");
            } else if (buttonId == R.id.cw_btn_center_align) {
                commandsById.put(buttonId, "justifyCenter");
            } else if (buttonId == R.id.cw_btn_right_align) {
                commandsById.put(buttonId, "justifyRight");
            } else if (buttonId == R.id.cw_btn_full_align) {
                commandsById.put(buttonId, "justifyFull");
            } else if (buttonId == R.id.cw_btn_indent) {
                commandsById.put(buttonId, "indent");
            } else if (buttonId == R.id.cw_btn_outdent) {
                commandsById.put(buttonId, "outdent");
            } else if (buttonId == R.id.cw_btn_link) {
                commandsById.put(buttonId, "insertHtml");
            }
        }

        // List buttons stay out of the reverse map, so a list status never highlights them; it
        // only disables the heading buttons.
        for (int buttonId : commandsById.keySet()) {
            if (buttonId == R.id.cw_btn_ordered_list || buttonId == R.id.cw_btn_unordered_list)
                continue;
            buttonsByCommand.put(commandsById.get(buttonId), buttonsById.get(buttonId));
        }

        WebSettings settings = webView.getSettings();
        // JavaScript is needed both for the injected editor script and for the HtmlEditor bridge.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLightTouchEnabled(true);

        // Page scripts reach this object as window.HtmlEditor, as the saveHtml calls in
        // updateModel do.
        webView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");
        webView.setWebViewClient(new EditorWebViewClient());

        selectionBackground = new TypedValue();
        // Resolves the theme's selectable background so updateButtonStatus can restore it by
        // resource id.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectionBackground, true);

        presenter.onViewCreate(this);

        return view;
    }

    /**
     * Asks the page to return its whole document: the html element's innerHTML wrapped back in
     * html tags is passed to saveHtml, which does the real work; the callback only logs.
     */
    public void updateModel() {
        // Makes the coming setHtmlContent reload the page with what was saved.
        reloadPending = true;
        evaluateScript("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                Log.d(TAG, "saveHtml done.");
            }
        });
    }

    /**
     * Blocks the calling thread, polling every 50ms, until saveHtml clears syncPending; an
     * interrupt clears the flag and ends the wait.
     */
    public void updateModelSync() {
        syncPending = true;
        evaluateScript("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", null);

        while (syncPending) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                syncPending = false;
                Log.e(TAG, "updateModelSync", e);
            }
        }
    }

    /**
     * On KitKat and later the script runs through evaluateJavascript; earlier versions load it as
     * a javascript: URL, where the callback is never invoked.
     */
    private void evaluateScript(String code, ValueCallback<String> callback) {
        Log.d(TAG, "runJavascriptCode: {}", code);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(code, callback);
        } else {
            webView.loadUrl("javascript:" + code);
        }
    }

    /**
     * Keeps the editor on its loaded document and injects the editing script after each load.
     */
    final class EditorWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL stops any navigation, such as following an inserted
            // link; content changes only through loadDataWithBaseURL.
            return true;
        }

        /**
         * Reads editor.js from assets line by line and runs it, then calls init; init must come
         * after the script, and it still runs if reading failed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            StringBuilder buf = new StringBuilder();
            InputStream json = null;
            BufferedReader in = null;
            try {
                json = view.getContext().getAssets().open("editor.js");
                in = new BufferedReader(new InputStreamReader(json));
                String str;
                while ((str = in.readLine()) != null) {
                    buf.append(str).append("\n");
                }
                view.loadUrl("javascript:" + buf.toString());
            } catch (IOException e) {
                Log.e(TAG, "Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (json != null) {
                        json.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onPageFinished()", e);
                }
            }

            view.loadUrl("javascript:mx_editor.init();");

            super.onPageFinished(view, url);
        }
    }

    /**
     * Focuses the WebView first and shows the soft keyboard 200ms later.
     */
    private void showKeyboard() {
        webView.requestFocusFromTouch();
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.showSoftKeyboard(getActivity(), webView);
            }
        }, 200);
    }

    /**
     * Its methods are invoked from page script on the WebView's JavaScript thread, so each one
     * that touches views posts its work to the UI thread.
     */
    class CWJavaScriptInterface {
        CWJavaScriptInterface(Context context) {
        }

        @JavascriptInterface
        public void updateButtonStatus(final String status, final int i) {
            final Activity activity = getActivity();
            // Drops the update once the fragment has no activity to post to.
            if (isDetached() || activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, status);

                    String[] statuses = status.split(",");

                    // default
                    for (ImageButton btn : buttonsByCommand.values()) {
                        btn.setBackgroundResource(selectionBackground.resourceId);
                    }
                    // Headings are re-enabled on each update and disabled again below only while a
                    // list status is present.
                    buttonsById.get(R.id.cw_btn_h1).setEnabled(true);
                    buttonsById.get(R.id.cw_btn_h2).setEnabled(true);
                    buttonsById.get(R.id.cw_btn_h1).setColorFilter(highlightFilter);
                    buttonsById.get(R.id.cw_btn_h2).setColorFilter(highlightFilter);

                    for (String s : statuses) {
                        if (s.equals(commandsById.get(R.id.cw_btn_ordered_list)) || s.equals(commandsById.get(R.id.cw_btn_unordered_list))) {
                            buttonsById.get(R.id.cw_btn_h1).setEnabled(false);
                            buttonsById.get(R.id.cw_btn_h2).setEnabled(false);
                            buttonsById.get(R.id.cw_btn_h1).setColorFilter(disabledFilter);
                            buttonsById.get(R.id.cw_btn_h2).setColorFilter(disabledFilter);
                        }

                        // Alignment and heading states, e.g. "justifyCenter", are never
                        // highlighted.
                        if (plainCommands.contains(s)) {
                            continue;
                        }

                        ImageButton btn = buttonsByCommand.get(s);
                        if (btn != null) {
                            btn.setBackgroundResource(R.drawable.we_round_corner_bg);
                        }
                    }

                    // i is a cursor bound passed by the page; it is only used on pre-KitKat
                    // devices.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        checkCursor(i);
                    }
                }
            });
        }

        /**
         * Only a collapsed selection lying before i is moved, and it goes to the end of the
         * editable. With length 12, cursor 5 and i 8 it moves to 12; with i 5 or less nothing
         * changes.
         */
        private void checkCursor(int i) {
            if (webView != null && webView.inputConnection != null && webView.inputConnection.getEditable() != null) {

                int newCursor = webView.inputConnection.getEditable().length();
                int currentCursor = Selection.getSelectionStart(webView.inputConnection.getEditable());

                if (currentCursor == Selection.getSelectionEnd(webView.inputConnection.getEditable()) && currentCursor < i) {
                    Log.d(TAG, "Adjust the position from {} to {}", currentCursor, newCursor);
                    webView.inputConnection.setSelection(newCursor, newCursor);
                }
            }
        }

        @JavascriptInterface
        public void showIME(final boolean show) {
            final Activity activity = getActivity();
            if (isDetached() || activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        showKeyboard();
                    } else {
                        if (clickedId == R.id.cw_btn_fg_color || clickedId == R.id.cw_btn_bg_color) {
                            showKeyboard();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void saveHtml(String html) {
            // Dirtiness compares visible text only, so "<b>hi</b>" against "hi" gives "hi" both
            // times and a formatting-only change does not count as an edit.
            if (!isDirty && html != null) {
                String newHtml = Jsoup.parse(html).text();
                String previousHtml = Jsoup.parse(getHtmlContent()).text();
                isDirty = !newHtml.equals(previousHtml);
            }

            Log.d(TAG, "set html: {}", html);

            // May queue a page reload if updateModel set reloadPending.
            setHtmlContent(html);
            // Ends the wait loop in updateModelSync.
            syncPending = false;

            if (doneRequested) {
                if (isDirty) {
                    // doneRequested is cleared only on this path; an unchanged note finishes below
                    // with it still set.
                    doneRequested = false;
                    // The file goes to the app cache directory under the name buildFileName
                    // chooses.
                    File saveTo = new File(ApplicationDelegate.getContext().getCacheDir(), buildFileName(getHtmlContent()));

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(saveTo);
                        // Drops the editable attribute from body and prepends the marker comment
                        // once, so a saved file that already has it is not marked twice.
                        String newHtml = getHtmlContent().replace("<body contenteditable=\"true\">", "<body>");
                        if (newHtml.indexOf("<!--WEBDOCFORMOXTRA-->") == -1) {
                            newHtml = "<!--WEBDOCFORMOXTRA-->" + newHtml;
                        }
                        fos.write(newHtml.getBytes());
                    } catch (IOException e) {
                        Log.e(TAG, "Error when saveWebDoc", e);
                        // A write failure ends the editor with a cancelled result.
                        finishWithResult(null);
                        return;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Log.e(TAG, "Error when saveWebDoc - finally", e);
                            }
                        }
                    }
                    Intent intent = new Intent();
                    // Update copies the original arguments into the result; create also posts the
                    // file to the handler, which asks the presenter to create it; other action
                    // types only set the action.
                    String actionType = getActionType();
                    if (!TextUtils.isEmpty(actionType)) {
                        if (ACTION_UPDATE_WEB_NOTE.equals(actionType)) {
                            intent.putExtras(getArguments());
                        } else if (ACTION_CREATE_WEB_NOTE.equals(actionType)) {
                            Bundle data = new Bundle();
                            data.putString("path", saveTo.getAbsolutePath());
                            data.putString(ARG_FILE_NAME, FilenameUtils.getBaseName(saveTo.getName()));
                            data.putString("action_type", ACTION_CREATE_WEB_NOTE);

                            Message message = new Message();
                            message.setData(data);
                            handler.sendMessage(message);
                        }
                        intent.setAction(actionType);
                    }
                    // Both branches set the same file URI and name; Android N and later also add
                    // URI read and write grant flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setData(FileUriParser.fileToUri(getActivity(), saveTo));
                        intent.putExtra(ARG_FILE_NAME, FilenameUtils.getBaseName(saveTo.getName()));
                    } else {
                        intent.setData(FileUriParser.fileToUri(getActivity(), saveTo));
                        intent.putExtra(ARG_FILE_NAME, FilenameUtils.getBaseName(saveTo.getName()));
                    }
                    finishWithResult(intent);
                } else {
                    // Nothing changed, so the editor closes with a cancelled result.
                    finishWithResult(null);
                }
            }
        }
    }

    /**
     * Starts from the last color picked for the clicked button, or black for text and white for
     * highlight; any other click starts at 0.
     */
    private void showColorPicker() {
        int initialColor;

        if (clickedId == R.id.cw_btn_bg_color) {
            initialColor = backColor == 0 ? Color.WHITE : backColor;
        } else if (clickedId == R.id.cw_btn_fg_color) {
            initialColor = foreColor == 0 ? Color.BLACK : foreColor;
        } else {
            initialColor = 0;
        }

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), initialColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Drops the alpha channel, so 0xFF0D6FC7 becomes "#0D6FC7".
                String strColor = String.format("#%06X", 0xFFFFFF & color);
                if (clickedId == R.id.cw_btn_fg_color) {
                    foreColor = color;
                    evaluateScript("mx_editor.execCommand('foreColor', '" + strColor + "');", null);
                } else if (clickedId == R.id.cw_btn_bg_color) {
                    backColor = color;
                    evaluateScript("mx_editor.execCommand('hiliteColor', '" + strColor + "');", null);
                }
            }
        });
        dialog.show();
    }

    public void insertLink(String link, String desc) {
        // A missing description shows the link itself; String.valueOf turns a null into the text
        // "null".
        String display = TextUtils.isEmpty(desc) ? link : desc;
        // escape the values so they stay inside the HTML attribute/text and the script string literal
        String anchor = "<a href=\"" + TextUtils.htmlEncode(String.valueOf(link)) + "\">" + TextUtils.htmlEncode(String.valueOf(display)) + "</a>";
        // Backslashes are doubled first, so the backslashes added for newlines are not doubled
        // again; "a\b" becomes "a\\b".
        anchor = anchor.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
        evaluateScript("mx_editor.execCommand('insertHTML', '" + anchor + "');", null);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                String title = getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.Note);
                }

                actionBarView.showRightButtonAsBold(R.string.Done);
                actionBarView.hideLeftButton();
                actionBarView.setTitle(title);
            }
        };
    }

    /**
     * Uses the title when there is one, adding ".html" unless it already ends so in any case
     * ("Plan" gives "Plan.html"); otherwise the first top-level body node with non-blank text,
     * trimmed, cut to 50 characters and passed through FileNameCleaner; otherwise Note plus a
     * timestamp.
     */
    private String buildFileName(String html) {
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            if (title.toLowerCase().endsWith(".html")) {
                return title;
            }

            return title + ".html";
        }

        Document doc = Jsoup.parse(html);
        List<Node> childNodes = doc.body().childNodes();
        for (Node child : childNodes) {
            String p = child.toString();
            if (TextUtils.isEmpty(p)) {
                continue;
            }

            // Each node is parsed again to get its plain text; nodes that hold only whitespace are
            // skipped.
            String text = Jsoup.parse(p).text();

            if (text != null && !TextUtils.isEmpty(text.trim())) {
                text = text.trim();

                // truncate long line
                if (text.length() > 50) {
                    text = text.substring(0, 50);
                }

                return FileNameCleaner.cleanFileName(text) + ".html";
            }
        }

        // Timestamp to the second in the local time zone, formatted yyyyMMddHHmmss.
        return "Note" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".html";
    }

    /**
     * Returns the original arguments with the update action and a cancelled result code.
     */
    public void discardChanges() {
        Intent intent = new Intent();
        intent.putExtras(getArguments());
        intent.setAction(ACTION_UPDATE_WEB_NOTE);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, intent);
    }

    /**
     * The three create methods differ only in action type; each starts from empty content and
     * copies any folder and binder into value objects so they can be parceled.
     */
    public static void createWebNoteForFlow(Context context, Fragment target, int requestCode, BinderFolder folder, UserBinder userBinder) {
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", ACTION_CREATE_WEB_NOTE_FOR_FLOW);

        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }

        UIDevice.showAdaptiveUIForResult(context, target, requestCode, Navigator.getActivity(10), WEditorFragment.class.getName(), args, FRAGMENT_TAG);
    }

    public static void createWebNoteForLiveMeet(Context context, Fragment target, int requestCode, BinderFolder folder, UserBinder userBinder) {
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET);

        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }

        UIDevice.showAdaptiveUIForResult(context, target, requestCode, Navigator.getActivity(10), WEditorFragment.class.getName(), args, FRAGMENT_TAG);
    }

    public static void createWebNote(Context context, Fragment target, int requestCode, BinderFolder folder, UserBinder userBinder) {
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", ACTION_CREATE_WEB_NOTE);

        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }

        UIDevice.showAdaptiveUIForResult(context, target, requestCode, Navigator.getActivity(10), WEditorFragment.class.getName(), args, FRAGMENT_TAG);
    }

    /**
     * Launches nothing when content is empty; the title set here feeds the action bar and the
     * saved file name.
     */
    public static void editWebNote(Context context, Fragment target, int requestCode, String title, String content, BinderPageVO entity) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("action_type", ACTION_UPDATE_WEB_NOTE);
        args.putString("title", title);
        args.putString("action_content", content);

        if (entity != null) {
            args.putParcelable("entity", Parcels.wrap(entity));
        }
        UIDevice.showAdaptiveUIForResult(context, target, requestCode, Navigator.getActivity(10), WEditorFragment.class.getName(), args, FRAGMENT_TAG);
    }

    /**
     * Returns null when the fragment has no arguments.
     */
    private String getActionType() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("action_type");
    }

    private String getTitle() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("title");
    }

    /**
     * Method to get current html content
     *
     * @return value of content
     */
    public String getHtmlContent() {
        // Never returns null, so saveHtml can always parse the previous content.
        if (htmlContent == null) {
            return "";
        }

        return htmlContent;
    }

    /**
     * Clears the folder and the sticky dirty flag.
     */
    public synchronized void cleanup() {
        folder = null;
        isDirty = false;
    }

    private void setHtmlContent(String value) {
        // Runs on the bridge thread when called from saveHtml, so any reload is posted through
        // handler; reloadPending is cleared even when the view is not shown and no reload happens.
        htmlContent = value;

        if (reloadPending) {
            reloadPending = false;
            if (webView != null && webView.isShown()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadDataWithBaseURL(null, getHtmlContent(), "text/html", "UTF-8", null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Recorded first, because the color picker and showIME read it afterwards.
        clickedId = v.getId();
        if (clickedId == R.id.cw_btn_fg_color) {
            showColorPicker();
        } else if (clickedId == R.id.cw_btn_bg_color) {
            showColorPicker();
        } else if (clickedId == R.id.cw_btn_link) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            WELinkDialogFragment dialogFragment = WELinkDialogFragment.newInstance(this);
            dialogFragment.show(ft, "link_edit_dialog");
        } else if (clickedId == R.id.btn_right_text) {
            doneRequested = true;
            updateModel();
        } else {
            // Every other toolbar button sends its mapped command with no value.
            evaluateScript("mx_editor.execCommand('" + commandsById.get(clickedId) + "');", null);
        }
    }

    /**
     * A null intent means a cancelled result; any intent means OK.
     */
    private void finishWithResult(Intent data) {
        UIDevice.destroyAdaptiveUIForResult(getActivity(), data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /**
     * Handles the message saveHtml posts for a new note; only ACTION_CREATE_WEB_NOTE with a
     * presenter leads to createWebFile, with the stored folder, which may be null.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String actionType = data.getString("action_type");
            String path = data.getString("path");
            String fileName = data.getString(WEditorFragment.ARG_FILE_NAME);

            if (WEditorFragment.ACTION_CREATE_WEB_NOTE.equals(actionType) && presenter != null) {
                presenter.createWebFile(folder, path, fileName, 0, 0, null);
            }
        }
    };
}
