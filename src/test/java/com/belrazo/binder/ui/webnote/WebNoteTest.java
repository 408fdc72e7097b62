package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.shell.DeviceWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a chat's file entries, a web note is written and saved into the chat as a web page, which opens with its text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebView.class) // the device's web view: it keeps the page, the keyboard types into it, the save's call reaches the app
public class WebNoteTest extends PagesTestBase {

    @Test
    public void aWrittenNoteIsAddedToTheChat() throws Exception {
        ChatFragment chatScreen = openNewChat("Minutes");
        BinderFragment chat = (BinderFragment) chatScreen.getParentFragment();
        String boardId = chat.getUserBinderVO().toUserBinder().getBinderId();
        MXStackActivity screen = openEditor(chat);
        WebView editor = screen.findViewById(R.id.cw_wv_editor);
        screen.findViewById(R.id.cw_btn_bold).performClick();
        assertTrue(shadowOf(editor).getLastEvaluatedJavascript().contains("execCommand('bold')"));
        editor.onCreateInputConnection(new EditorInfo()).commitText("Agenda", 1);

        // Done asks the page for its HTML, which comes back through the HtmlEditor bridge and is uploaded
        screen.findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> fileCount(boardId) == 1));
        AtomicReference<BinderFile> note = new AtomicReference<>();
        assertTrue("no note in the chat", waitFor(() -> {
            for (BinderFeed feed : feeds(chatScreen)) {
                if (feed.getFile() != null && feed.getFile().getFirstPage() != null && feed.getFile().getFirstPage().getType() == 20) note.set(feed.getFile());
            }
            return note.get() != null;
        }));
        assertEquals("Agenda", note.get().getName());

        BinderObject board = new BinderObject();
        board.setObjectId(boardId);
        Navigator.navigateToPageView(main, board, note.get());
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> {
            WebView page = viewer.findViewById(R.id.webview);
            return page != null && "Agenda".equals(DeviceWebView.text(page));
        }));
    }

    @Test
    public void aNoteLeftEmptyIsNotSaved() throws Exception {
        BinderFragment chat = (BinderFragment) openNewChat("Minutes").getParentFragment();
        MXStackActivity screen = openEditor(chat);
        screen.findViewById(R.id.cw_btn_bold).performClick(); // formatting alone changes no text
        screen.findViewById(R.id.btn_right_text).performClick();
        idle(500);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(0, fileCount(chat.getUserBinderVO().toUserBinder().getBinderId()));
    }

    /** The chat's edit of a kept note (its file) opens the note's editor again, with its text. */
    @Test
    public void aSavedNoteOpensForEditing() throws Exception {
        ChatFragment chatScreen = openNewChat("Minutes");
        BinderFragment chat = (BinderFragment) chatScreen.getParentFragment();
        MXStackActivity screen = openEditor(chat);
        ((WebView) screen.findViewById(R.id.cw_wv_editor)).onCreateInputConnection(new EditorInfo()).commitText("Agenda", 1);
        screen.findViewById(R.id.btn_right_text).performClick();
        AtomicReference<BinderFile> note = new AtomicReference<>();
        assertTrue("no note in the chat", waitFor(() -> {
            for (BinderFeed feed : feeds(chatScreen)) if (feed.getFile() != null) note.set(feed.getFile());
            return note.get() != null;
        }));

        BinderObject board = new BinderObject();
        board.setObjectId(chat.getUserBinderVO().toUserBinder().getBinderId());
        Navigator.navigateToEditAtPageView(main, board, note.get(), false);
        Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue("no editor", waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        MXStackActivity editor = Robolectric.buildActivity(MXStackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(500);
        assertEquals("Agenda", DeviceWebView.text(editor.findViewById(R.id.cw_wv_editor)));
    }

    /** The chat's file entry 7, a web note, opens the note's editor. */
    private MXStackActivity openEditor(BinderFragment chat) throws Exception {
        Bundle from = new Bundle();
        from.putString("REQUEST_FROM", "CHAT");
        chat.onFileEntryClick(7, null, from);
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle(500);
        return screen;
    }
}
