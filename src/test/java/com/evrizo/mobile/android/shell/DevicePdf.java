package com.evrizo.mobile.android.shell;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The device's PDF renderer (android.graphics.pdf.PdfRenderer, whose native library Robolectric lacks): it reads the
 * document from the descriptor that it is handed and draws a page into the bitmap through PDFBox, the whole page scaled
 * to the bitmap (no clip, no transform, as the app asks).
 */
@Implements(PdfRenderer.class)
public class DevicePdf {

    @RealObject
    private PdfRenderer renderer;
    private ParcelFileDescriptor input;
    private PDDocument document;

    /** A PDF document with a page for each line of text, as a document of the user's on the device. */
    static void document(java.io.File file, String... texts) {
        try (PDDocument document = new PDDocument()) {
            for (String text : texts) {
                org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage(PDRectangle.A4);
                document.addPage(page);
                try (org.apache.pdfbox.pdmodel.PDPageContentStream content = new org.apache.pdfbox.pdmodel.PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(org.apache.pdfbox.pdmodel.font.PDType1Font.HELVETICA_BOLD, 36);
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        document = PDDocument.load(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ReflectionHelpers.ClassParameter.from(PdfRenderer.class, renderer),
                ReflectionHelpers.ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
        input.close();
    }

    /** A page: its size in points, and its drawing. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {

        private DevicePdf pdf;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.pdf = Shadow.extract(renderer);
            this.index = index;
        }

        private PDRectangle size() {
            return pdf.document.getPage(index).getCropBox();
        }

        @Implementation
        protected int getWidth() {
            return (int) size().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) size().getHeight();
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
            BufferedImage drawn;
            try {
                drawn = new PDFRenderer(pdf.document).renderImage(index, destination.getWidth() / size().getWidth());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            int width = Math.min(drawn.getWidth(), destination.getWidth()), height = Math.min(drawn.getHeight(), destination.getHeight());
            int[] pixels = drawn.getRGB(0, 0, width, height, null, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
