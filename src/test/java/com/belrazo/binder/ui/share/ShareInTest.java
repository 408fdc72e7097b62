package com.belrazo.binder.ui.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text shared in from another app, or a file opened in the app, goes into the chat that the user picks. */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest extends ChatTestBase {

    @Test
    public void sharedTextLandsInThePickedChat() throws Exception {
        ChatFragment chat = pickChatFor(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Agenda: budget, hiring"));
        assertTrue("shared file not in the chat", waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) {
                if (feed.getType() == 200 && String.valueOf(BinderFeedUtil.getFileName(feed)).endsWith(".txt")) return true;
            }
            return false;
        }));
    }

    @Test
    public void aSharedLinkLandsAsAWebLink() throws Exception {
        ChatFragment chat = pickChatFor(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.com/agenda"));
        assertTrue("shared link not in the chat", waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) {
                if (feed.getType() == 200 && feed.getFirstPage() != null && feed.getFirstPage().getType() == 60) return true; // a URL page
            }
            return false;
        }));
    }

    @Test
    public void aFileOpenedInTheAppLandsInThePickedChat() throws Exception {
        File minutes = new File(EvrizoApplication.getInstance().getCacheDir(), "minutes.txt");
        Files.write(minutes.toPath(), "Minutes of the meeting".getBytes());
        ChatFragment chat = pickChatFor(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(minutes), "text/plain"));
        assertTrue("opened file not in the chat", waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) {
                if (feed.getType() == 200 && "minutes.txt".equals(BinderFeedUtil.getFileName(feed))) return true;
            }
            return false;
        }));
    }

    /** A file opened in the app, once it lands, is reported copied. */
    @Test
    public void aFileOpenedInTheAppIsReportedCopied() throws Exception {
        File notes = new File(EvrizoApplication.getInstance().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "Notes of the call".getBytes());
        pickChatFor(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "text/plain"));
        assertTrue("not reported copied", waitFor(() -> "Copied Successfully".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
    }

    /** A shared file that is not there is refused by the server: nothing is posted. */
    @Test
    public void aSharedFileThatIsNotThereIsNotPosted() throws Exception {
        File missing = new File(EvrizoApplication.getInstance().getCacheDir(), "missing.mp4");
        ChatFragment chat = pickChatFor(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(missing)));
        idle(2000);
        for (BinderFeed feed : feeds(chat)) assertNotEquals("a row of a file that is not there", 200, feed.getType());
        assertEquals("Failed to copy", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The app started by another app's intent: the user picks the chat "Inbox" and it opens; returns its chat screen. */
    private ChatFragment pickChatFor(Intent share) throws Exception {
        shadowOf(EvrizoApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        startLinked();
        Chat inbox = result(cb -> manager().getChatRepo().createGroupChat("Inbox", cb));

        MainFragmentActivity shared = Robolectric.buildActivity(MainFragmentActivity.class, share).setup().get();
        Intent picker = shadowOf(shared).getNextStartedActivityForResult().intent;
        assertNotNull("no chat picker", picker);
        ActivityController<? extends Activity> pickerScreen = Robolectric.buildActivity(
                Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker).setup();
        AtomicReference<OpenInFragment> open = new AtomicReference<>();
        AtomicReference<Integer> row = new AtomicReference<>();
        assertTrue("chat not offered", waitFor(() -> {
            for (Fragment f : ((FragmentActivity) pickerScreen.get()).getSupportFragmentManager().getFragments()) {
                if (f instanceof OpenInFragment && f.getView() != null) open.set((OpenInFragment) f);
            }
            if (open.get() == null || open.get().getListAdapter() == null) return false;
            ListAdapter list = open.get().getListAdapter();
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItem(i);
                if (item instanceof UserBinder && inbox.getId().equals(((UserBinder) item).getBinderId())) row.set(i);
            }
            return row.get() != null;
        }));
        open.get().onListItemClick(open.get().getListView(), null, row.get(), 0);
        assertTrue(pickerScreen.get().isFinishing());
        shadowOf(shared).receiveResult(picker, shadowOf(pickerScreen.get()).getResultCode(), shadowOf(pickerScreen.get()).getResultIntent());

        assertTrue("chat not opened", waitFor(() -> find(shared.getSupportFragmentManager()) != null));
        return find(shared.getSupportFragmentManager());
    }
}
