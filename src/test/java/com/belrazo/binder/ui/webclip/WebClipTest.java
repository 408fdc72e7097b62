package com.belrazo.binder.ui.webclip;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.shell.DeviceWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a chat's file entries, a web page is opened and clipped into the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebView.class) // the device's web view: it is laid out (the clip's picture is of its size)
public class WebClipTest extends PagesTestBase {

    @Test
    public void aClippedWebPageIsAddedToTheChat() throws Exception {
        BinderFragment chat = (BinderFragment) openNewChat("Research").getParentFragment();
        String boardId = chat.getUserBinderVO().toUserBinder().getBinderId();
        MXStackActivity screen = openWebScreen(chat);
        EditText address = screen.findViewById(R.id.txtAddress);
        address.setText("example.test/news");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.test/news", shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());

        // the page is kept in the chat as a web page file
        screen.findViewById(R.id.btnBookmark).performClick();
        assertTrue(waitFor(() -> fileCount(boardId) == 1));

        // or as a picture: the clip button selects an area, its pop-up's "Clip page" takes the web view's picture
        MXStackActivity again = openWebScreen(chat);
        again.findViewById(R.id.btnClip).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(R.id.btnSnapPage).performClick();
        assertTrue(waitFor(() -> fileCount(boardId) == 2));
        assertTrue(again.isFinishing());
    }

    @Test
    public void refreshFetchesThePageAgainRatherThanItsCachedCopy() throws Exception {
        BinderFragment chat = (BinderFragment) openNewChat("Reading").getParentFragment();
        MXStackActivity screen = openWebScreen(chat);
        EditText address = screen.findViewById(R.id.txtAddress);
        address.setText("example.test/news");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);

        android.webkit.WebView page = screen.findViewById(R.id.webview);
        screen.findViewById(R.id.btnRefresh).performClick();
        assertTrue("the cached copy is served again", shadowOf(page).wasClearCacheCalled());
        assertEquals("http://example.test/news", shadowOf(page).getLastLoadedUrl());
    }

    /** The chat's + -> Web, as the chat starts it. */
    private static MXStackActivity openWebScreen(BinderFragment chat) {
        Bundle from = new Bundle();
        from.putString("REQUEST_FROM", "CHAT");
        chat.onFileEntryClick(10, null, from);
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle(500);
        return screen;
    }
}
