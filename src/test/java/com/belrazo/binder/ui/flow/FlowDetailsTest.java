package com.belrazo.binder.ui.flow;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoAttachmentsFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.belrazo.binder.ui.util.BinderFeedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reply's row in the chat opens its message's flow, and a comment posted there is listed in the flow and copied with its menu, a reply edited with it shows its new text, deleted it leaves it; a page's comments button opens the page's flow, whose To do switch acts; a flow's bookmark button; a to-do's screen takes an attachment, which its menu offers to delete. */
@RunWith(RobolectricTestRunner.class)
public class FlowDetailsTest extends FlowTestBase {

    /** "Ship on Friday?" in a new chat, and a member's reply "Yes" to it, which joins the message's flow. */
    private ChatFragment chatWithAReply() throws Exception {
        ChatFragment chat = openNewChat("Standup");
        BinderFeed question = send(chat, "Ship on Friday?");
        BinderObject binder = new BinderObject();
        binder.setObjectId(question.getBinderId());
        BinderFeedsInteractor members = new BinderFeedsInteractorImpl();
        members.init(binder, null);
        ChatTestBase.<Void>done(cb -> members.sendTextMessage("Yes", null, null, question.getBinderComment(), cb));
        return chat;
    }

    @Test
    public void replyRowOpensTheMessagesFlowWhichTakesAComment() throws Exception {
        ChatFragment chat = chatWithAReply();

        AtomicReference<View> replyRow = new AtomicReference<>();
        assertTrue("reply row not shown", waitFor(() -> {
            replyRow.set(replyRow(chat.getView()));
            return replyRow.get() != null;
        }));
        assertTrue("reply not shown", waitFor(() -> String.valueOf(((android.widget.TextView) replyRow(chat.getView()).findViewById(R.id.tv_comment)).getText()).endsWith("Yes")));
        replyRow.get().performClick();
        AbsFlowDetailsFragment<?, ?, ?> details = startedFlow();

        ((android.widget.TextView) details.getView().findViewById(R.id.et_input)).setText("Looks good");
        details.getView().findViewById(R.id.btn_send).performClick();
        assertTrue("comment not listed", waitFor(() -> {
            FlowDetailsAdapter adapter = details.mAdapter;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) != null
                        && BinderFeedUtil.getFullFeedContent(adapter.getItem(i).getOriginalFeed()).contains("Looks good")) {
                    return true;
                }
            }
            return false;
        }));

        // its menu (a long press on its row) -> Copy copies its text
        RecyclerView list = details.getView().findViewById(R.id.recyclerView);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), "Looks good")) row = list.getChildAt(i);
        }
        row.performLongClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Copy");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Looks good", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    /** A reply edited with its menu in the flow's details shows its new text there; deleted, it leaves the list. */
    @Test
    public void aReplyEditedInItsFlowShowsItsNewTextAndDeletedLeavesIt() throws Exception {
        ChatFragment chat = chatWithAReply();
        assertTrue("reply row not shown", waitFor(() -> replyRow(chat.getView()) != null));
        replyRow(chat.getView()).performClick();
        AbsFlowDetailsFragment<?, ?, ?> details = startedFlow();
        RecyclerView list = details.getView().findViewById(R.id.recyclerView);
        AtomicReference<View> row = new AtomicReference<>();
        assertTrue("reply not listed", waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) if (has(list.getChildAt(i), "Yes")) row.set(list.getChildAt(i));
            return row.get() != null;
        }));
        row.get().performLongClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Edit");
        ((android.widget.TextView) details.getView().findViewById(R.id.et_msg_input)).setText("Yes, Friday");
        details.getView().findViewById(R.id.tv_save).performClick();
        assertTrue("edited reply not shown", waitFor(() -> has(list, "Yes, Friday")));
        for (int i = 0; i < list.getChildCount(); i++) if (has(list.getChildAt(i), "Yes, Friday")) row.set(list.getChildAt(i));
        row.get().performLongClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Delete");
        assertTrue("deleted reply still listed", waitFor(() -> !has(list, "Yes")));
    }

    /** A picture's page, opened from its chat row: the viewer's comments button opens the page's flow details. */
    @Test
    public void aPagesCommentsButtonOpensItsFlowDetails() throws Exception {
        ChatFragment chat = openNewChat("Photos");
        BinderObject binder = new BinderObject();
        binder.setObjectId(send(chat, "The photo").getBinderId());
        File png = new File(main.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        ChatTestBase.<BinderFile>done(cb -> files.createImageFile(null, png.getPath(), "photo.png", 40, 30, null, null, false, cb));
        AtomicReference<View> pictureRow = new AtomicReference<>();
        assertTrue("no picture row", waitFor(() -> {
            pictureRow.set(row(chat.getView(), feed -> feed.getType() == 200));
            return pictureRow.get() != null;
        }));
        pictureRow.get().performClick();
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue("no page shown", waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("PageView") != null
                && ((PagerFragmentImpl) viewer.getSupportFragmentManager().findFragmentByTag("PageView")).getCurrentPage() != null));

        viewer.findViewById(R.id.page_comments).performClick();
        AtomicReference<android.content.Intent> screen = new AtomicReference<>(); // the screen started (the viewer also asks for a permission)
        assertTrue("no comments screen", waitFor(() -> {
            android.content.Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.hasExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ)) screen.set(next);
            return screen.get() != null;
        }));
        assertEquals(PageFlowDetailsFragment.class.getName(), screen.get().getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));
        // it opens (the half screen, over the viewer); its To do switch shows the to-do's fields
        android.app.Activity half = Robolectric.buildActivity(Class.forName(screen.get().getComponent().getClassName()).asSubclass(android.app.Activity.class), screen.get()).setup().get();
        assertTrue("no To do switch", waitFor(() -> half.findViewById(R.id.btn_switch).isShown()));
        assertEquals("the header's To do row shows too", View.GONE, half.findViewById(R.id.layout_todo_option).getVisibility());
        half.findViewById(R.id.btn_switch).performClick();
        assertTrue("no to-do fields", waitFor(() -> half.findViewById(R.id.layout_flow_todo).isShown()));
    }

    /** A flow's bookmark button bookmarks it. */
    @Test
    public void aFlowsBookmarkButtonBookmarksIt() throws Exception {
        BinderFeed message = send(openNewChat("Launch"), "Plan the launch");
        com.belrazo.binder.ui.common.Navigator.navigateToFlow(main, message, false); // the message menu's Reply
        startedFlow().getView().findViewById(R.id.iv_flow_book_mark).performClick();
        assertTrue("not bookmarked", waitFor(() -> message.getFlow().isBookmarked()));
    }

    @Test
    public void aFlowsDueDateAssigneeAndReminderShowOnItsScreen() throws Exception {
        ChatFragment chat = openChatWith("Launch", "bob@evrizo.test");
        BinderFeed message = send(chat, "Plan the launch");
        com.belrazo.binder.ui.common.Navigator.navigateToFlow(main, message, false); // the message menu's Reply
        AbsFlowDetailsFragment<?, ?, ?> details = startedFlow();
        com.belrazo.binder.model.entity.BinderMember bob = null;
        for (com.belrazo.binder.model.entity.BinderMember m : message.getBinderObject().getMembers()) {
            if (!m.isMyself()) bob = m;
        }
        long at = System.currentTimeMillis() + 86_400_000L;
        details.mPresenter.setDueDate(at);
        details.mPresenter.assignTo(bob);
        details.mPresenter.setRemindMe(at);
        View screen = details.getView();
        assertTrue("not shown", waitFor(() -> text(screen, R.id.tv_due_date).length() > 0 && text(screen, R.id.tv_remind).length() > 0
                && text(screen, R.id.tv_assign_name).contains("Bob Brown")));
    }

    /** A file uploaded on a to-do's screen (+ -> Local) is its attachment, with no row of its own in the chat. */
    @Test
    public void aFileUploadedOnAToDoIsItsAttachment() throws Exception {
        ChatFragment chat = openNewChat("Launch");
        chat.mPresenter.createTodo("Read the brief", null, null);
        AtomicReference<View> todoRow = new AtomicReference<>();
        assertTrue("no to-do row", waitFor(() -> {
            todoRow.set(row(chat.getView(), BinderFeed::isTodoFeed));
            return todoRow.get() != null;
        }));
        BinderTodo todo = ((DecoratedFeed) todoRow.get().getTag()).getOriginalFeed().getTodo();
        todoRow.get().performClick();
        AbsFlowDetailsFragment<?, ?, ?> details = startedFlow();
        File brief = new File(EvrizoApplication.getInstance().getCacheDir(), "brief.txt");
        Files.write(brief.toPath(), "The brief".getBytes());
        details.mPresenter.uploadFile(null, brief.getPath());
        assertTrue("not attached", waitFor(() -> todo.getReferences().size() == 1));
        for (BinderFeed feed : feeds(chat)) assertNotEquals("a chat row of the attachment", 200, feed.getType());

        // its Attachments list: a row's menu (long press) -> Delete asks to remove it
        details.getView().findViewById(R.id.layout_attachment).performClick();
        android.support.v4.app.FragmentManager fm = details.getActivity().getSupportFragmentManager();
        assertTrue("no attachment row", waitFor(() -> fm.findFragmentById(R.id.layout_stack) instanceof TodoAttachmentsFragment
                && ((RecyclerView) fm.findFragmentById(R.id.layout_stack).getView().findViewById(R.id.recyclerView)).getChildCount() == 1));
        android.support.v4.app.Fragment attachments = fm.findFragmentById(R.id.layout_stack);
        ((RecyclerView) attachments.getView().findViewById(R.id.recyclerView)).getChildAt(0).performLongClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Delete");
        assertTrue("not asked", waitFor(() -> attachments.getChildFragmentManager().findFragmentByTag("delete_flow_attachment_dlg") != null));
    }

    /** Picks a menu's item by its title. */
    private static void pick(AlertDialog menu, String title) {
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItem(i)))) menu.getListView().performItemClick(null, i, 0);
        }
    }

    /** Whether a view or one under it shows that text. */
    private static boolean has(View v, String text) {
        if (v instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) v).getText()).contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(View screen, int id) {
        return String.valueOf(((android.widget.TextView) screen.findViewById(id)).getText());
    }

    /** The bubble of a flow reply's row, which the chat's adapter listens on. */
    private static View replyRow(View v) {
        return row(v, BinderFeed::isFlowReply);
    }

    /** The bubble of a row of that kind, which the chat's adapter listens on. */
    private static View row(View v, Predicate<BinderFeed> kind) {
        if (v.getId() == R.id.layout_info_container && v.getTag() instanceof DecoratedFeed
                && kind.test(((DecoratedFeed) v.getTag()).getOriginalFeed())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A recording locked with a double tap on the voice button: its row follows a finger sliding "slide to cancel". */
    @Test
    public void aLockedRecordingsRowFollowsTheSlide() throws Exception {
        BinderFeed message = send(openNewChat("Launch"), "Plan the launch");
        com.belrazo.binder.ui.common.Navigator.navigateToFlow(main, message, false); // the message menu's Reply
        View screen = startedFlow().getView();
        shadowOf(EvrizoApplication.getInstance()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        View voice = screen.findViewById(R.id.iv_voice);
        long t = android.os.SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
        View row = screen.findViewById(R.id.layout_voice_record);
        View slide = screen.findViewById(R.id.tv_slide_to_cancel);
        assertTrue("not recording", row.isShown());
        float x = row.getX();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 10, 0));
        idle(100);
        assertEquals(x - 50, row.getX(), 0.5f);
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 10, 0));
        idle(100);
        assertEquals(x, row.getX(), 0.5f); // back in place once let go
        long up = android.os.SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(up, up, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(up, up + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(500); // a tap ends the locked recording
        assertTrue("still recording", !row.isShown());
    }
}
