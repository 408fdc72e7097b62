package com.belrazo.binder.ui.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In an open chat, the Files tab shows the chat's files screen; its select mode counts the files and moves them into a folder; a file's info button's menu opens File Info, which shows the file; a renamed file shows its new name there and in the chat (a file sent for signing too); a PDF's tile shows its page. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest extends ChatTestBase {

    @Test
    public void filesTabShowsTheFiles() throws Exception {
        assertNotNull(showTab(openNewChat("Contracts"), R.id.btn_files, FilesFragment.class));
    }

    @Test
    public void selectModeCountsTheSelectedFiles() throws Exception {
        FilesFragment files = showTab(openNewChat("Contracts"), R.id.btn_files, FilesFragment.class);
        files.getView().findViewById(R.id.btn_select).performClick();
        idle(100);
        assertEquals("0 SELECTED", ((TextView) files.getView().findViewById(R.id.file_selected_num)).getText().toString());
    }

    @Test
    public void moveToMovesTheSelectedFilesIntoAChosenFolder() throws Exception {
        ChatFragment chat = openNewChat("Contracts");
        File terms = new File(EvrizoApplication.getInstance().getCacheDir(), "terms.txt");
        Files.write(terms.toPath(), "Terms and conditions".getBytes());
        chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(terms))); // + -> Local
        FilesFragment files = showTab(chat, R.id.btn_files, FilesFragment.class);
        Field presenter = FilesFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        ((FilesPresenter) presenter.get(files)).createFolder("Signed"); // the folder name dialog's Done: it opens
        assertTrue("not opened", waitFor(() -> files.getView().findViewById(R.id.btn_back_to_parent).isShown()));
        files.getView().findViewById(R.id.btn_back_to_parent).performClick();
        assertTrue("file and folder not listed", waitFor(() -> listed(files, BinderFile.class) != null && listed(files, BinderFolder.class) != null));
        BinderFolder signed = (BinderFolder) listed(files, BinderFolder.class);

        files.getView().findViewById(R.id.btn_select).performClick();
        files.adapter.selectAll();
        files.onMenuItemClick(new RoboMenuItem(0)); // the select mode's Move to
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.hasExtra("primary_fragment_clazz")) next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no folder chooser", next);
        FragmentActivity stack = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        AtomicReference<SelectFolderFragment> chooser = new AtomicReference<>();
        assertTrue("no folder chooser", waitFor(() -> {
            for (Fragment f : stack.getSupportFragmentManager().getFragments()) {
                if (f instanceof SelectFolderFragment && f.getView() != null) chooser.set((SelectFolderFragment) f);
            }
            return chooser.get() != null;
        }));
        assertEquals("Move here", ((Button) chooser.get().getView().findViewById(R.id.btn_action)).getText().toString());
        chooser.get().loadFiles(signed); // a tap on the folder's row
        chooser.get().getView().findViewById(R.id.btn_action).performClick();
        assertTrue("the file stays at the top", waitFor(() -> listed(files, BinderFile.class) == null));
        assertEquals("Move successfully", ShadowToast.getTextOfLatestToast());
    }

    /** The Files tab of a new chat, once it lists the file picked with + -> Local. */
    private FilesFragment tabWithAFile() throws Exception {
        ChatFragment chat = openNewChat("Contracts");
        File terms = new File(EvrizoApplication.getInstance().getCacheDir(), "terms.txt");
        Files.write(terms.toPath(), "Terms and conditions".getBytes());
        chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(terms)));
        assertTrue("no chat row", waitFor(() -> shown(chat.getView(), R.id.tv_title, "terms.txt") != null));
        FilesFragment files = showTab(chat, R.id.btn_files, FilesFragment.class);
        assertTrue("no file", waitFor(() -> listed(files, BinderFile.class) != null));
        return files;
    }

    private static FilesPresenter presenter(FilesFragment files) throws Exception {
        Field presenter = FilesFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return (FilesPresenter) presenter.get(files);
    }

    @Test
    public void aRenamedFilesRowShowsItsNewName() throws Exception {
        FilesFragment files = tabWithAFile();
        presenter(files).renameFile((BinderFile) listed(files, BinderFile.class), "rules"); // its info menu's Rename File
        android.support.v7.widget.RecyclerView list = files.getView().findViewById(R.id.recyclerView);
        assertTrue("old name shown", waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
                if (name != null && "rules.txt".equals(name.getText().toString())) return true;
            }
            return false;
        }));
    }

    @Test
    public void aRenamedFilesChatRowShowsItsNewName() throws Exception {
        FilesFragment files = tabWithAFile();
        renamedInChat(files, (BinderFile) listed(files, BinderFile.class), "%s.txt");
    }

    /** A file sent for signing, renamed (the viewer's More -> Rename File), is renamed in its chat row too. */
    @Test
    public void aRenamedSignatureFilesChatRowShowsItsNewName() throws Exception {
        FilesFragment files = tabWithAFile();
        BinderFile terms = (BinderFile) listed(files, BinderFile.class);
        BinderObject board = new BinderObject();
        board.setObjectId(terms.getObjectId());
        BinderInteractorImpl signing = new BinderInteractorImpl(board);
        SignatureFile sig = done(cb -> signing.createSignatureFile(terms, false, cb));
        ChatTestBase.<Void>done(cb -> signing.finalizeSignatureFile(sig, cb)); // sent for signing: its chat row
        renamedInChat(files, sig, "Created a document to sign: [TAGICON] %s.txt");
    }

    /** With the chat's row of the file "terms" in view (its text: row, with the name at %s), the file is renamed "rules" (as from the viewer over the chat): the row reads it. */
    private void renamedInChat(FilesFragment files, BinderFile file, String row) throws Exception {
        ChatFragment chat = find(main.getSupportFragmentManager());
        showTab(chat, R.id.btn_chat, ChatFragment.class);
        assertTrue("no chat row", waitFor(() -> shown(chat.getView(), R.id.tv_title, String.format(row, "terms")) != null));
        presenter(files).renameFile(file, "rules");
        assertTrue("old name in the chat", waitFor(() -> shown(chat.getView(), R.id.tv_title, String.format(row, "rules")) != null));
    }

    /** A PDF's tile in the Files tab shows its page (the thumbnail that the server renders). */
    @Test
    public void aPdfsTileShowsItsPage() throws Exception {
        ChatFragment chat = openNewChat("Contracts");
        File pdf = new File(EvrizoApplication.getInstance().getCacheDir(), "report.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.addRect(0, 0, 200, 100); // all black
                content.fill();
            }
            document.save(pdf);
        }
        chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf))); // + -> Local
        FilesFragment files = showTab(chat, R.id.btn_files, FilesFragment.class);
        android.support.v7.widget.RecyclerView list = files.getView().findViewById(R.id.recyclerView);
        assertTrue("blank tile", waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.ImageView tile = list.getChildAt(i).findViewById(R.id.iv_thumbnail);
                Object shown = tile == null ? null : tile.getDrawable(); // the page faded in over the blank holder
                if (shown instanceof android.graphics.drawable.TransitionDrawable) shown = ((android.graphics.drawable.TransitionDrawable) shown).getDrawable(1);
                if (shown instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getPixel(5, 5) == android.graphics.Color.BLACK) return true;
            }
            return false;
        }));
    }

    @Test
    public void aRotatedFilesPageIsTurnedAQuarter() throws Exception {
        ChatFragment chat = openNewChat("Contracts");
        File plan = new File(EvrizoApplication.getInstance().getCacheDir(), "plan.png"); // a picture: a text has no page to turn
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", plan);
        chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan))); // + -> Local
        FilesFragment files = showTab(chat, R.id.btn_files, FilesFragment.class);
        assertTrue("no file", waitFor(() -> listed(files, BinderFile.class) != null));
        BinderFile terms = (BinderFile) listed(files, BinderFile.class);
        presenter(files).rotateFile(terms); // its info menu's Rotate
        assertTrue(waitFor(() -> terms.getPages().get(0).getRotation() == 90));
    }

    @Test
    public void theInfoMenuShowsTheFilesInfo() throws Exception {
        FilesFragment files = tabWithAFile();
        android.support.v7.widget.RecyclerView list = files.getView().findViewById(R.id.recyclerView);
        AtomicReference<android.view.View> info = new AtomicReference<>();
        assertTrue("no file row with its info button", waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.view.View row = list.getChildAt(i);
                TextView name = row.findViewById(R.id.tv_name);
                android.view.View button = row.findViewById(R.id.iv_info);
                if (name != null && name.getText().toString().startsWith("terms") && button != null && button.isShown()) {
                    info.set(button);
                }
            }
            return info.get() != null;
        }));
        info.get().performClick();
        android.support.v7.app.AlertDialog menu = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = menu.getListView();
        assertEquals(EvrizoApplication.getInstance().getString(R.string.File_Info), items.getAdapter().getItem(0).toString());
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));

        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.hasExtra("primary_fragment_clazz")) next = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(com.belrazo.binder.ui.common.MXStackActivity.class, next).setup().get();
        assertTrue(waitFor(() -> {
            TextView name = screen.findViewById(R.id.tv_name);
            return name != null && name.isShown() && name.getText().toString().startsWith("terms");
        }));
        assertTrue(((TextView) screen.findViewById(R.id.tv_uploaded_by)).getText().length() > 0);
        assertTrue(((TextView) screen.findViewById(R.id.tv_type)).getText().length() > 0);
    }

    @Test
    public void theViewerOpenedFromTheTabPagesInTheTabsOrder() throws Exception {
        ChatFragment chat = openNewChat("Contracts");
        for (String name : new String[] {"agenda.txt", "budget.txt", "contract.txt"}) {
            File file = new File(EvrizoApplication.getInstance().getCacheDir(), name);
            Files.write(file.toPath(), name.getBytes());
            chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))); // + -> Local
            assertTrue("no chat row", waitFor(() -> shown(chat.getView(), R.id.tv_title, name) != null));
        }
        FilesFragment files = showTab(chat, R.id.btn_files, FilesFragment.class);
        assertTrue("files not listed", waitFor(() -> files.adapter.getItemCount() == 4));
        files.getView().findViewById(R.id.tv_sort_type).performClick();
        android.widget.PopupMenu sort = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.file_sort_by_name_inverted));
        assertEquals("contract.txt", files.adapter.getItem(1).getName()); // Name, Z to A, below the Files heading
        files.onFileCellClick(null, 1, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().endsWith("PagerActivity")) next = shadowOf(main).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(com.belrazo.binder.ui.pageview.PagerActivity.class, next).setup().get();
        com.belrazo.binder.ui.pager.BinderPager pager = viewer.findViewById(R.id.pager);
        TextView title = viewer.findViewById(R.id.txt_page_title);
        assertTrue("not opened", waitFor(() -> "contract.txt".equals(title.getText().toString())));
        for (String name : new String[] {"budget.txt", "agenda.txt"}) {
            pager.setCurrentItem(pager.getCurrentItem() + 1); // a swipe to the next page
            assertTrue(name + " not next", waitFor(() -> name.equals(title.getText().toString())));
        }
    }

    /** Date, newest first: the Files heading stays above the files it introduces. */
    @Test
    public void newestFirstKeepsTheFilesHeadingOnTop() throws Exception {
        FilesFragment files = tabWithAFile();
        files.getView().findViewById(R.id.tv_sort_type).performClick();
        android.widget.PopupMenu sort = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.file_sort_by_date_inverted));
        assertEquals("Files", files.adapter.getItem(0).getName());
        assertEquals("terms.txt", files.adapter.getItem(1).getName());
    }

    /** A file of a kind that has no preview, opened from the tab, shows its name and size above "Preview not available". */
    @Test
    public void aFileWithNoPreviewShowsItsNameAndSize() throws Exception {
        FilesFragment files = tabWithAFile();
        int row = 0;
        while (!(files.adapter.getItem(row).getSource() instanceof BinderFile)) row++;
        files.onFileCellClick(null, row, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().endsWith("PagerActivity")) next = shadowOf(main).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(com.belrazo.binder.ui.pageview.PagerActivity.class, next).setup().get();
        assertTrue("no name and size", waitFor(() -> viewer.findViewById(R.id.tv_file_name) != null
                && "terms.txt - 20 B".equals(((TextView) viewer.findViewById(R.id.tv_file_name)).getText().toString())));
    }

    /** The first item of that kind that the Files tab lists, or null. */
    private static Object listed(FilesFragment files, Class<?> kind) {
        for (int i = 0; files.adapter != null && i < files.adapter.getItemCount(); i++) {
            Object item = files.adapter.getItem(i).getSource();
            if (kind.isInstance(item)) return item;
        }
        return null;
    }
}
