package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.pdf.AndroidPdfReader;
import com.belrazo.binder.ui.player.PlayerActivity;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.shell.DevicePdf;
import com.evrizo.mobile.android.shell.DeviceRecorder;
import com.evrizo.mobile.android.shell.DeviceVideo;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat's file is opened in the page viewer, which shows its page: a picture, a PDF page (drawn by the device), a video that plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DevicePdf.class, DevicePdf.Page.class, DeviceVideo.class, DeviceRecorder.class})
public class PageViewTest extends PagesTestBase {

    /** The picture that a page shows (its background, "downloaded" from the chat), once it is there. */
    private static Bitmap shown(PageFragment page) throws Exception {
        ImageView background = (ImageView) ((ViewGroup) page.getView().findViewById(R.id.annotation_view)).getChildAt(0);
        assertTrue(waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap() != null));
        return ((BitmapDrawable) background.getDrawable()).getBitmap();
    }

    @Test
    public void aChatImageIsShownInThePageViewer() throws Exception {
        PageFragment page = openPicture("Photos").getPrimaryFragment();
        assertEquals(file.getFirstPage().getId(), page.getPage().getId());
        assertTrue(((ViewGroup) page.getView()).getChildAt(0) instanceof ImagePageContainer);
        Bitmap shown = shown(page);
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    /** A picture's page taken off the screen and put back (its view detached and attached again) shows its picture again. */
    @Test
    public void aPicturePageAttachedAgainShowsItsPicture() throws Exception {
        PageFragment page = openPicture("Photos").getPrimaryFragment();
        shown(page);
        ViewGroup root = (ViewGroup) page.getView();
        View container = root.getChildAt(0);
        root.removeView(container);
        ((ImageView) ((ViewGroup) container.findViewById(R.id.annotation_view)).getChildAt(0)).setImageDrawable(null);
        root.addView(container);
        assertEquals(40, shown(page).getWidth());
    }

    @Test
    public void aPdfPageIsDrawnByTheDevicesRenderer() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.addRect(0, 0, 100, 100); // its left half black
                content.fill();
            }
            document.save(pdf);
        }
        AndroidPdfReader reader = new AndroidPdfReader(); // the PDF page's reader (PdfPageContainer)

        assertEquals(0, reader.open(pdf.getPath()));
        Bitmap shown = reader.getBitmap(0, 320, 414);

        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        assertEquals(Color.BLACK, shown.getPixel(80, 80));
        assertEquals(Color.WHITE, shown.getPixel(240, 80));
    }

    /** A pen stroke on the page of a PDF uploaded as + -> Local uploads it is kept: the page has the size of the PDF's page, so its touches count. */
    @Test
    public void aPenStrokeOnAPdfPageIsKept() throws Exception {
        PagerFragmentImpl viewer = openPdf("Reports", PDRectangle.A4);

        annotate(viewer, R.id.annotation_draw, new float[][]{{100, 100}, {150, 160}, {200, 220}});
        pager.findViewById(R.id.page_annotation_done).performClick();
        assertTrue("no annotation", waitFor(() -> file.getFirstPage().hasAnnotation()));
    }

    /** A PDF of two pages opens as two pages, "1 of 2", each of the size of its page of the PDF. */
    @Test
    public void aPdfOfTwoPagesOpensAsTwoPages() throws Exception {
        openPdf("Reports", PDRectangle.A4, new PDRectangle(200, 100));

        TextView pagination = pager.findViewById(R.id.tv_page_text);
        assertTrue("not 1 of 2: " + pagination.getText(), waitFor(() -> "1 of 2".equals(String.valueOf(pagination.getText()))));
        assertEquals(200, file.getPages().get(1).getWidth());
        assertEquals(100, file.getPages().get(1).getHeight());
    }

    @Test
    public void aClipPlaysToItsEndFromItsPage() throws Exception {
        DeviceVideo.install();
        startApp();
        binder = newChat("Walkthroughs");
        File mp4 = new File(main.getCacheDir(), "walk.mp4");
        MediaRecorder recorder = new MediaRecorder(); // the device records 2 s
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(320, 240);
        recorder.setVideoFrameRate(10);
        recorder.setOutputFile(mp4.getPath());
        recorder.prepare();
        recorder.start();
        idle(2000);
        recorder.stop();
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        file = done(cb -> files.createClipFile(null, mp4.getPath(), "walk.mp4", 320, 240, null, null, 2000, false, cb));
        PageFragment page = view(file).getPrimaryFragment();

        page.getView().findViewById(R.id.btn_play).performClick();
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();

        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(waitFor(video::isPlaying));
        idle(2500);
        assertTrue(player.isFinishing()); // closed when the clip ended
    }

    /** A contact file whose card has a name but no structured name shows its contact card, with that name. */
    @Test
    public void aContactFileWithOnlyAFullNameShowsItsCard() throws Exception {
        startApp();
        binder = newChat("Cards");
        File vcf = new File(main.getCacheDir(), "dana.vcf");
        java.nio.file.Files.write(vcf.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Dana Scott\r\nTEL:+15557000\r\nEND:VCARD\r\n".getBytes());
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        file = done(cb -> files.uploadResourceFile(null, vcf.getPath(), "dana.vcf", false, cb));
        TextView name = view(file).getPrimaryFragment().getView().findViewById(R.id.tv_contact_name);
        assertTrue("no name: " + name.getText(), waitFor(() -> "Dana Scott".equals(String.valueOf(name.getText()))));
    }

    /** A comment on a picture, edited in the viewer's comments half screen, shows its new text marked edited, there and in its chat row; deleted, it leaves both. */
    @Test
    public void aPageCommentIsEditedAndDeleted() throws Exception {
        openPicture("Photos");
        manager().openChatById(binder.getObjectId(), main); // the chat behind the viewer
        assertTrue("no chat screen", waitFor(() -> find(main.getSupportFragmentManager()) != null && find(main.getSupportFragmentManager()).getView() != null));
        View chat = find(main.getSupportFragmentManager()).getView();
        pager.findViewById(R.id.page_comments).performClick();
        AtomicReference<Intent> next = new AtomicReference<>(); // the half screen (the viewer also asks for a permission)
        assertTrue("no comments screen", waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.hasExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ)) next.set(started);
            return next.get() != null;
        }));
        Activity half = Robolectric.buildActivity(Class.forName(next.get().getComponent().getClassName()).asSubclass(Activity.class), next.get()).setup().get();
        ((TextView) half.findViewById(R.id.et_input)).setText("Nice light");
        half.findViewById(R.id.btn_send).performClick();
        ViewGroup list = half.findViewById(R.id.recyclerView);
        assertTrue("comment not listed", waitFor(() -> has(list, "Nice light")));
        menu(list, "Nice light", "Edit");
        ((TextView) half.findViewById(R.id.et_msg_input)).setText("Warm light");
        half.findViewById(R.id.tv_save).performClick();
        assertTrue("edit not shown", waitFor(() -> has(list, "Warm light (edited)")));
        assertTrue("chat row not drawn again", waitFor(() -> has(chat, "Warm light (edited)")));
        menu(list, "Warm light", "Delete");
        assertTrue("deleted comment still listed", waitFor(() -> !has(list, "Warm light")));
        assertTrue("chat row stays", waitFor(() -> !has(chat, "Warm light")));
    }

    /** A page with an annotation asks before it turns. */
    @Test
    public void rotatingAnAnnotatedPageAsksFirst() throws Exception {
        PagerFragmentImpl viewer = openPicture("Plans");
        annotate(viewer, R.id.annotation_draw, new float[][]{{100, 100}, {150, 160}, {200, 220}});
        pager.findViewById(R.id.page_annotation_done).performClick();
        assertTrue("no annotation", waitFor(() -> file.getFirstPage().hasAnnotation()));
        viewer.presenter.rotatePage(file.getFirstPage()); // the page menu's Rotate page
        assertTrue("not asked", waitFor(() -> viewer.getChildFragmentManager().findFragmentByTag("rotate_page_dlg") != null));
    }

    /** A page's comments subscribed to, then its activities, on one interactor: a new comment is still reported. */
    @Test
    public void pageCommentsStayReportedOnceActivitiesAreSubscribed() throws Exception {
        openPicture("Photos");
        AtomicReference<Object> created = new AtomicReference<>();
        PageProfileInteractorImpl profile = new PageProfileInteractorImpl();
        profile.init(file.getFirstPage(), (PageProfileInteractor.OnBinderPageCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PageProfileInteractor.OnBinderPageCallback.class},
                (proxy, method, args) -> method.getName().equals("onPageCommentsCreated") ? created.getAndSet(args[0]) : null));
        PagesTestBase.<List<BinderComment>>done(cb -> profile.subscribeComments(cb));
        profile.subscribeActivities(false, null);
        idle(500);
        PagesTestBase.<BinderComment>done(cb -> profile.createComment("Nice light", null, null, 0, cb));
        assertTrue("comment not reported", waitFor(() -> created.get() != null));
    }

    /** A page turned a quarter, rendered to a picture (as Open in does) with its annotations: a mark at the top left of the page as turned lands at the picture's bottom left. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTurnedPageIsRenderedWithItsAnnotationsInPlace() throws Exception {
        openPicture("Plans");
        BinderPage page = file.getFirstPage();
        PageProfileInteractorImpl profile = new PageProfileInteractorImpl();
        profile.init(page, null);
        PagesTestBase.<Void>done(cb -> profile.rotate(90L, cb));
        BinderPageElement mark = done(cb -> profile.createElement(
                "<polygon points=\"0,0 10,0 10,10 0,10\" style=\"fill:rgb(255,0,0)\"/>", cb));
        Bitmap rendered = BinderPageUtil.renderPage(p -> Collections.singletonList(mark), page, true);
        assertEquals(40, rendered.getWidth());
        assertEquals(Color.RED, rendered.getPixel(5, 25));
        assertEquals(Color.BLUE, rendered.getPixel(5, 5));
    }

    /** Whether a view or one under it shows that text. */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Picks an item of the menu of the list's row that shows the text (a long press on it). */
    private static void menu(ViewGroup list, String text, String item) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) list.getChildAt(i).performLongClick();
        }
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (item.equals(String.valueOf(menu.getListView().getItemAtPosition(i)))) menu.getListView().performItemClick(null, i, 0);
        }
    }

    /** Share offers the page's public link, and Open in hands a picture imported as + -> Local imports it (the file as uploaded) to the apps that open it. */
    @Test
    public void aPageIsSharedOutByItsPublicLinkOrOpenIn() throws Exception {
        startApp();
        binder = newChat("Photos");
        File png = photo();
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        file = done(cb -> files.uploadResourceFile(null, png.getPath(), "photo.png", false, cb));
        PagerFragmentImpl viewer = view(file);
        viewer.sharePage(file.getFirstPage()); // the viewer's Share
        assertTrue("no share options", waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // not "Resources are not ready for sharing"
        android.widget.ListView options = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 1, options.getItemIdAtPosition(1)); // Open in (the picture has no annotations)
        AtomicReference<Intent> chooser = new AtomicReference<>();
        assertTrue("nothing handed on", waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) chooser.set(started);
            return chooser.get() != null;
        }));
        assertEquals("photo.png", ((Intent) chooser.get().getParcelableExtra(Intent.EXTRA_INTENT)).getData().getLastPathSegment());
    }
}
