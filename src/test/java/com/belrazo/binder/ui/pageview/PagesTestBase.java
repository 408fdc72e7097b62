package com.belrazo.binder.ui.pageview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgImage;
import com.annotation.svg.SvgImageElement;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.evrizo.mobile.android.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alice, linked, with a new chat that holds a picture, opened in the page viewer as a chat's file is. */
public abstract class PagesTestBase extends ChatTestBase {

    protected BinderObject binder;
    protected BinderFile file;
    protected PagerActivity pager;

    /** A fresh start, as CollabTestBase.startLinked makes one: the SDK and its manager are process-wide. */
    @Override
    protected void startApp() throws Exception {
        if (SdkFactory.getBinderSdk().isLoggedIn()) {
            PagesTestBase.<Void>done(cb -> MyProfileInteractorImpl.getInstance().logout(cb));
        }
        Field manager = BelrazoChatManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        super.startApp();
    }

    protected PagerFragmentImpl openPicture(String topic) throws Exception {
        startApp();
        binder = newChat(topic);
        File png = photo();
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        file = done(cb -> files.createImageFile(null, png.getPath(), "photo.png", 40, 30, null, null, false, cb));
        return view(file);
    }

    /** A new chat's PDF, report.pdf, with a blank page of each size, uploaded as + -> Local uploads it and opened in the viewer. */
    protected PagerFragmentImpl openPdf(String topic, PDRectangle... pages) throws Exception {
        startApp();
        binder = newChat(topic);
        File pdf = new File(main.getCacheDir(), "report.pdf");
        try (PDDocument document = new PDDocument()) {
            for (PDRectangle size : pages) document.addPage(new PDPage(size));
            document.save(pdf);
        }
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        file = done(cb -> files.uploadResourceFile(null, pdf.getPath(), "report.pdf", false, cb));
        return view(file);
    }

    /** A 40 x 30 blue picture, photo.png, in the app's cache. */
    protected File photo() throws Exception {
        File png = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The elements of the viewer's page as its annotation view holds them (the server's copies, once loaded). */
    protected List<SvgElement> elements() {
        SvgImage page = ReflectionHelpers.getField(ReflectionHelpers.getField(pager.findViewById(R.id.annotation_view), "svgLayer"), "svgImage");
        return page.getElements();
    }

    /** Whether a picture element's file is on the device, to be drawn. */
    protected static boolean hasFile(SvgElement picture) {
        return picture != null && ((SvgImageElement) picture).getFilePath() != null && new File(((SvgImageElement) picture).getFilePath()).exists();
    }

    /** Opens a chat's file in the page viewer (as a tap on its row does), once its page shows. */
    protected PagerFragmentImpl view(BinderFile file) throws Exception {
        Navigator.navigateToPageView(main, binder, file);
        pager = Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue("no page shown", waitFor(() -> {
            Fragment f = pager.getSupportFragmentManager().findFragmentByTag("PageView");
            return f != null && ((AbsPagerFragment) f).getPrimaryFragment() != null
                    && ((AbsPagerFragment) f).getPrimaryFragment().getView() != null;
        }));
        return (PagerFragmentImpl) pager.getSupportFragmentManager().findFragmentByTag("PageView");
    }

    /** A finger on the view at the first point, moved through the others and lifted there; one point is a tap. */
    protected static void drag(View view, float[][] points) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length * 20 + 30, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /** In an annotation session on the viewer's page, picks the tool (R.id.annotation_draw, annotation_text) and drags with it. */
    protected void annotate(PagerFragmentImpl viewer, int tool, float[][] points) {
        pager.findViewById(R.id.page_annotation).performClick();
        idle(300);
        pager.findViewById(tool).performClick();
        idle(300);
        drag(page(viewer), points);
    }

    /** The page of the viewer's primary fragment: its container, which takes the page's touches. */
    protected static View page(PagerFragmentImpl viewer) {
        return ((ViewGroup) viewer.getPrimaryFragment().getView()).getChildAt(0);
    }

    /** The number of files that the chat's board holds on the collaboration stand-in. */
    protected static int fileCount(String boardId) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setObjectId(boardId);
        request.addDataItem("property", "files");
        AtomicInteger count = new AtomicInteger();
        sdk.sendRequest(request, (response, id) -> {
            String[] ids = response.stringArrayValueWithKey("data");
            count.set(ids == null ? 0 : ids.length);
        });
        idle(50);
        return count.get();
    }

    /** The elements (annotations) of a page as the collaboration stand-in holds them, as JSON. */
    protected static String pageElements(String boardId, String pageId) {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setObjectId(boardId);
        request.setItemId(pageId);
        request.addDataItem("property", "elements");
        AtomicReference<String> out = new AtomicReference<>("");
        SdkFactory.getBinderSdk().sendRequest(request, (response, id) -> out.set(response.toString()));
        return out.get();
    }

    /** Draws alice's signature on the pad that the viewer opened for a field and hands it back; none opens once a signature is kept. Gives whether one opened. */
    protected boolean drawOnPad(PagerFragmentImpl viewer) {
        ShadowActivity.IntentForResult pad = shadowOf(pager).getNextStartedActivityForResult();
        while (pad != null && (pad.requestCode < 0 || !MXStackActivity.class.getName().equals(pad.intent.getComponent().getClassName()))) {
            pad = shadowOf(pager).getNextStartedActivityForResult();
        }
        if (pad == null) return false;
        Activity editor = Robolectric.buildActivity(MXStackActivity.class, pad.intent).setup().get();
        idle(500);
        drag(editor.findViewById(R.id.mxv_draw), new float[][]{{20, 20}, {60, 40}, {100, 30}, {140, 60}});
        editor.findViewById(R.id.btn_right_text).performClick(); // Done
        idle(500);
        viewer.onActivityResult(pad.requestCode & 0xffff, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(500);
        return true;
    }
}
