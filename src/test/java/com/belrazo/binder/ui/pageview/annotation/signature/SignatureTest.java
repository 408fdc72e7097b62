package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.shell.DevicePdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the page viewer, one's own signature is drawn and saved as an image. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest extends PagesTestBase {

    @Test
    public void aDrawnSignatureIsSavedAsAnImage() throws Exception {
        openPicture("Contract").editSignature();
        Intent started = shadowOf(pager).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        idle(500);
        View canvas = editor.findViewById(R.id.mxv_draw);
        long t = SystemClock.uptimeMillis();
        float[][] points = {{20, 20}, {60, 40}, {100, 30}, {140, 60}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0));
        }
        editor.findViewById(R.id.btn_right_text).performClick();
        idle(500);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String path = shadowOf(editor).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH");
        assertTrue(path, new File(path).length() > 0);
    }

    /** Sign now on a PDF of two pages completes it: its signed PDF downloads, both pages, the signature drawn on page 1. */
    @Test
    @Config(shadows = {DevicePdf.class, DevicePdf.Page.class})
    public void aCompletedDocumentHasItsSignedPdf() throws Exception {
        PagerFragmentImpl viewer = openPdf("Report", new PDRectangle(320, 240), new PDRectangle(320, 240));
        pager.findViewById(R.id.page_sign).performClick();
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Sign now
        assertTrue("not signing now", waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 4));
        idle(500);
        drag(page(viewer), new float[][]{{100, 100}});
        idle(800);
        ListView fields = ShadowDialog.getLatestDialog().findViewById(R.id.lv_field);
        fields.performItemClick(fields.getAdapter().getView(0, null, fields), 0, 0); // Signature: alice's kept one, or (none kept yet) its pad
        idle(500);
        if (drawOnPad(viewer)) {
            drag(page(viewer), new float[][]{{300, 220}}); // a tap beside the field puts it on the page
        }
        assertTrue("no Finish", waitFor(() -> pager.findViewById(R.id.btn_right_text).getVisibility() == View.VISIBLE));
        pager.findViewById(R.id.btn_right_text).performClick(); // Finish
        idle(500);
        Robolectric.buildActivity(MXAlertDialog.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Submit

        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(binder, null, null);
        List<SignatureFile> signed = done(cb -> files.subscribeSignatureFiles(cb));
        assertTrue("not completed", waitFor(() -> signed.get(0).getSignStatus() == 30));
        BinderResource pdf = signed.get(0).getConvertedPdf();
        assertNotNull("no signed PDF", pdf);
        AtomicReference<String> path = new AtomicReference<>();
        pdf.download(new EntityBase.OnDownloadListener() {
            public void onComplete(String requestId, String filePath) { path.set(filePath); }
            public void onError(String requestId, int errCode, String errMsg) { path.set(""); }
            public void onProgressUpdate(String key, long offset, long total) { }
        });
        assertTrue("not downloaded", waitFor(() -> path.get() != null && new File(path.get()).isFile()));
        try (PDDocument document = PDDocument.load(new File(path.get()))) {
            assertEquals(2, document.getNumberOfPages());
            assertTrue("no signature on page 1", document.getPage(0).getResources().getXObjectNames().iterator().hasNext());
            assertTrue("a picture on page 2", !document.getPage(1).getResources().getXObjectNames().iterator().hasNext());
        }
        ShadowEnvironment.setExternalStorageDirectory(new File(path.get().substring(0, path.get().indexOf("/Android/data/"))).toPath()); // the storage that holds the app's files, as on a device
        viewer.onResourcePublicViewUrlRequestSuccess(signed.get(0), "", null, null); // More -> Share
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Open in
        AtomicReference<Intent> open = new AtomicReference<>();
        assertTrue("nothing handed on", waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) open.set(started);
            return open.get() != null;
        }));
        assertEquals("application/pdf", open.get().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }
}
