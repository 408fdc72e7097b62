package com.belrazo.binder.ui.webnote;

import android.os.Bundle;
import android.webkit.WebView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a chat's file entries, a web note is written and saved into the chat as a web page. */
@RunWith(RobolectricTestRunner.class)
public class WebNoteTest extends PagesTestBase {

    @Test
    public void aWrittenNoteIsAddedToTheChat() throws Exception {
        BinderFragment chat = (BinderFragment) openNewChat("Minutes").getParentFragment();
        String boardId = chat.getUserBinderVO().toUserBinder().getBinderId();
        Bundle from = new Bundle();
        from.putString("REQUEST_FROM", "CHAT");
        chat.onFileEntryClick(7, null, from);
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle(500);
        WebView editor = screen.findViewById(R.id.cw_wv_editor);
        screen.findViewById(R.id.cw_btn_bold).performClick();
        assertTrue(shadowOf(editor).getLastEvaluatedJavascript().contains("execCommand('bold')"));

        // Done asks the page for its HTML; the page's script answers through the HtmlEditor bridge
        screen.findViewById(R.id.btn_right_text).performClick();
        Object bridge = shadowOf(editor).getJavascriptInterface("HtmlEditor");
        bridge.getClass().getMethod("saveHtml", String.class).invoke(bridge,
                "<html><body contenteditable=\"true\"><b>Agenda</b></body></html>");
        assertTrue(waitFor(() -> fileCount(boardId) == 1));
    }
}
