/*
 * Stand-in for a page of Android's PdfRenderer under Robolectric (see ShadowPdfRenderer): its
 * size in points, and render() drawing the page with Apache PDFBox onto the bitmap.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    PDDocument document;
    int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
    }

    private PDRectangle box() {
        return document.getPage(index).getMediaBox();
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return (int) box().getWidth();
    }

    @Implementation
    protected int getHeight() {
        return (int) box().getHeight();
    }

    /**
     * Draws the whole page scaled to the bitmap; clip and transform are not supported here.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
        int width = destination.getWidth();
        int height = destination.getHeight();
        BufferedImage image = new PDFRenderer(document).renderImage(index, (float) width / box().getWidth());
        int[] pixels = new int[width * height];
        for (int y = 0; y < height && y < image.getHeight(); y++) {
            for (int x = 0; x < width && x < image.getWidth(); x++) {
                pixels[y * width + x] = image.getRGB(x, y) | 0xFF000000;
            }
        }
        destination.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void close() {
    }
}
