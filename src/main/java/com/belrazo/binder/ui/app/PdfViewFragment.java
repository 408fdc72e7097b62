/*
 * Shows a PDF file read-only inside a fragment, using the Radaee reader library. onCreate sets up
 * the library's global state. onViewCreated then reads the path and password from the arguments,
 * opens the Document and, on success, attaches it to the layout view and builds a view controller;
 * known failure codes show a toast and finish the activity. The first rendered page reports that
 * the reader is shown, and onDestroy releases the controller, view and document in that order,
 * between two close callbacks.
 */
package com.belrazo.binder.ui.app;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PdfViewFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, PDFLayoutView.PDFLayoutListener {

    public static final String ARG_PDF_NAME = "PDFName";
    public static final String ARG_PDF_PATH = "PDFPath";
    public static final String ARG_PDF_PWD = "PDFPwd";

    private final static String logTag = PdfViewFragment.class.getSimpleName();

    private Document document;
    private PDFLayoutView pdfLayoutView;
    private PDFViewController viewController;

    private boolean readerShowReported;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onViewCreated, so the library is initialised before any Document is created
        // or opened there.
        Global.Init(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_pdf_view, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pdfLayoutView = (PDFLayoutView) view.findViewById(com.radaee.viewlib.R.id.pdf_view);

        // Reported before the path check, so it fires even when nothing is opened; the matching
        // didShowReader comes later, from onPDFPageRendered.
        RadaeePluginCallback.getInstance().willShowReader();

        String pdfPath = getArguments() == null ? null : getArguments().getString(ARG_PDF_PATH);
        // With no path, document stays null, so onDestroy skips closing the view and the document.
        if (TextUtils.isEmpty(pdfPath)) {
            return;
        }

        document = new Document();
        // The password is null when the arguments lack it; the returned code picks the branch
        // below.
        int ret = document.Open(pdfPath, getArguments() == null ? null : getArguments().getString(ARG_PDF_PWD));
        Log.i(logTag, "onViewCreated: ret={}", ret);
        switch (ret) {
            case 0:
                pdfLayoutView.PDFOpen(document, this);
                pdfLayoutView.setReadOnly(true); // for only display
                // The cast needs the root of fragment_pdf_view to be a RelativeLayout; any other
                // root type throws ClassCastException here.
                viewController = new PDFViewController((RelativeLayout) mRootView, pdfLayoutView);
                break;
            // Only breaks: the document stays assigned but is never attached to the view, and
            // onDestroy still closes it.
            case -1:
                break;
            case -2:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_encryption));
                break;
            case -3:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_invalid_format));
                break;
            case -10:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_invalid_path));
                break;
            default:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_unknown));
        }
    }

    @Override
    public void onDestroy() {
        RadaeePluginCallback.getInstance().willCloseReader();

        // Null when opening failed or was skipped, because the controller is built only on a
        // return code of 0.
        if (viewController != null) {
            viewController.onDestroy();
        }

        if (document != null) {
            // The view lets go of the document before the document itself is closed.
            pdfLayoutView.PDFClose();
            document.Close();
            document = null;
        }

        // Runs whether or not a document was opened.
        Global.RemoveTmp();

        super.onDestroy();

        // Sent after super.onDestroy, so listeners see the fragment fully torn down.
        RadaeePluginCallback.getInstance().didCloseReader();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView barView) {
                // Read from the arguments each time the bar is configured; an empty or missing
                // name leaves the bar's title as it is.
                String title = getArguments() == null ? null : getArguments().getString(ARG_PDF_NAME);
                if (!TextUtils.isEmpty(title)) {
                    barView.setTitle(title);
                }
                barView.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Finishes the whole host activity instead of only removing this fragment.
        if (v.getId() == R.id.btn_right_text) {
            getActivity().finish();
        }
    }

    /*********************************************************************/
    /**
     * PDFLayoutListener interface
     */
    /*********************************************************************/
    @Override
    public void OnPDFSelectEnd(String text) {}

    @Override
    public boolean OnPDFDoubleTapped(PDFLayout vw, float xPos, float yPos) { return false; }

    @Override
    public void OnPDFLongPressed(PDFLayout vw, float xPos, float yPos) {}

    @Override
    public void OnPDFBlankTapped() {}

    @Override
    public void OnPDFAnnotTapped(VPage page, Page.Annotation annot) {}

    @Override
    public void OnPDFPageChanged(int pageno) {}

    @Override
    public void OnPDFPageModified(int pageno) {}

    @Override
    public void OnPDFZoomStart() {}

    @Override
    public void OnPDFZoomEnd() {}

    @Override
    public void OnPDFOpenJS(String js) {}

    @Override
    public void OnPDFOpenURI(String url) {}

    @Override
    public void OnPDFOpen3D(String jsonInfo) {}

    @Override
    public void OnPDFOpenMovie(String jsonInfo) {}

    @Override
    public void OnPDFOpenSound(int[] bytes, String jsonInfo) {}

    @Override
    public void OnPDFOpenAttachment(String jsonInfo) {}

    @Override
    public void onPDFCacheRendered(int pageno) {}

    @Override
    public void onPDFPageDisplayed(Canvas canvas, VPage vpage) {}

    @Override
    public void onPDFSearchFinished(boolean found) {}

    @Override
    public void onPDFPageRendered(int i) {
        // The flag is never reset, so didShowReader fires once per fragment instance, on the first
        // page rendered.
        if (!readerShowReported) {
            RadaeePluginCallback.getInstance().didShowReader();
            readerShowReported = true;
        }
    }

    private void showErrorAndFinish(String prompt) {
        // The document is nulled because PDFOpen was never called on these paths, so onDestroy
        // must not call PDFClose for it.
        document.Close();
        document = null;
        Toast.makeText(getContext(), prompt, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

}
