/*
 * Checks that the picture page and the PDF page print what the chosen image or document looks
 * like. The expected bytes come from the same ImageUtils conversions applied to the same bitmap.
 * Pictures are made as files, and pickers and the camera are answered by taking the activity the
 * page started and handing back a result. One run covers the built-in sample, page mode, a gallery
 * picture in gray mode and a camera photo in mono mode. It also covers a camera photo whose result
 * arrives after the activity was rebuilt from saved state. The PDF test builds a two-page document
 * and renders it at paper width to get what should print.
 */
package izm.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.evlario.printersdk.utils.ImageUtils;

import izm.com.ui.MainActivity;
import izm.com.utils.CommonUtils;
import izm.com.utils.PrefUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The picture page and the PDF page.
 */
public class PicturePdfTest extends AppTestBase {

    /**
     * A white picture with one black square, as a file in the given format.
     */
    private static File picture(Bitmap.CompressFormat format) throws Exception {
        // 200 by 120 white, with an 80 by 80 square from (40, 20) to (120, 100), black from the
        // default Paint.
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        new Canvas(bitmap).drawRect(40, 20, 120, 100, new Paint());
        File file = File.createTempFile("picture", ".img", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG loss low; PNG ignores the quality.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * The camera's photo, written where the page asked for it.
     */
    private File photoTaken(ShadowActivity.IntentForResult camera) throws Exception {
        File photo = picture(Bitmap.CompressFormat.JPEG);
        // The camera intent carries the Uri where the page wants the photo, and writing the JPEG's
        // bytes there plays the camera's part. The returned file lets the expected bytes be
        // computed from the very same image.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        return photo;
    }

    /**
     * Answers the activity that the page started, as the gallery, camera or file picker would.
     */
    private Intent answerPicker(String action, Intent result) {
        // Consumes the next started-for-result request, so each started picker must be answered
        // once and in order.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        // idle lets the app handle the result and start printing before the caller waits for
        // bytes.
        idle();
        return request.intent;
    }

    @Test
    public void sampleCanvasGalleryAndCameraPrints() throws Exception {
        connectNetwork();
        showPage(4);
        click(R.id.btn_monochrome_print);
        Bitmap sample = BitmapFactory.decodeResource(activity.getResources(), R.drawable.my_monochrome_image);
        awaitPrinted(ImageUtils.OriginalBmpTo18PrintByte(sample, 3, 0, 128));

        netPrinter.clear();
        ShadowToast.reset();
        // Toasts are reset first, so the null check below means page mode raised no toast.
        click(R.id.btn_page_mode_printingt);
        // an 800-dot-high page: a row marker and an end byte a dot row at least
        waitFor(() -> netPrinter.received().length > 1600);
        assertEquals(null, latestToast());

        File galleryPicture = picture(Bitmap.CompressFormat.PNG);
        click(R.id.rb_gray);
        // The gray button is stored as monotype 1, which is why the gallery picture is expected
        // through the gray conversion.
        assertEquals(1, PrefUtils.getInt(activity, "monotype", 0));
        click(R.id.btn_select_photo);
        answerPicker(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(galleryPicture)));
        awaitPrinted(ImageUtils.convertGreyImgTo18PrintByte(BitmapFactory.decodeFile(galleryPicture.getPath()), 3, 0));

        click(R.id.rb_mono);
        netPrinter.clear();
        click(R.id.btn_photo_print);
        // peek leaves the camera request in place for answerPicker, so the photo is written to its
        // Uri before the result is handed back.
        File photo = photoTaken(shadowOf(activity).peekNextStartedActivityForResult());
        answerPicker(MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
        awaitPrinted(ImageUtils.OriginalBmpTo18PrintByte(BitmapFactory.decodeFile(photo.getPath()), 3, 0, 128));

        netPrinter.clear();
        click(R.id.btn_photo_print);
        // Here the request is consumed at once, because the result is delivered by hand to the
        // rebuilt activity.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        photo = photoTaken(camera);
        // the system destroys the page while the camera runs, and makes it again from its state
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        // The new activity is made from the saved state and the field is replaced, so later
        // lookups and results go to it.
        controller = Robolectric.buildActivity(MainActivity.class).create(state).start();
        activity = controller.get();
        // The result is delivered before resume, the order in which a rebuilt activity gets it.
        shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        controller.resume();
        awaitPrinted(ImageUtils.OriginalBmpTo18PrintByte(BitmapFactory.decodeFile(photo.getPath()), 3, 0, 128));
    }

    @Test
    public void pdfPagesArePrinted() throws Exception {
        File pdf = File.createTempFile("two", ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // PDF coordinates start at the bottom: on the 400-high page the 100-high
                    // rectangle spans 50 to 150 from the bottom on page 0 and 250 to 350 on page
                    // 1.
                    content.addRect(50, 50 + 200 * i, 200, 100);
                    content.fill();
                }
            }
            document.save(pdf);
        }
        // what the two pages look like on 576-dot paper
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
        for (int i = 0; i < 2; i++) {
            PdfRenderer.Page page = renderer.openPage(i);
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            page.close();
            // Going from 300 to 576 wide is a factor of 1.92, so the page becomes 768 high. Page
            // 0's rectangle, 250 to 350 from the top, becomes 480 to 672, so row 600 is dark and
            // row 200 white. Page 1's, 50 to 150 from the top, becomes 96 to 288, the other way
            // round. Column 288 lies inside the scaled 96 to 480.
            Bitmap fitted = CommonUtils.zoomImage(bitmap, 576);
            assertTrue(Color.red(fitted.getPixel(288, i == 0 ? 600 : 200)) < 50);
            assertTrue(Color.red(fitted.getPixel(288, i == 0 ? 200 : 600)) > 200);
            // The expected bytes are both pages converted, in page order.
            expected.writeBytes(ImageUtils.OriginalBmpTo18PrintByte(fitted, 3, 0, 128));
        }
        renderer.close();

        connectNetwork();
        showPage(5);
        click(R.id.btn_select_pdf);
        Intent request = answerPicker(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(pdf)));
        // The returned request shows the picker was asked for PDF files.
        assertEquals("application/pdf", request.getType());
        awaitPrinted(expected.toByteArray());
    }
}
