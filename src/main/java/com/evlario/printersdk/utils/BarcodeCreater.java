package com.evlario.printersdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Draws barcodes as black-on-white bitmaps with zxing.
 */
public class BarcodeCreater {

    /**
     * Renders content into a bitmap of exactly width x height, with margin white pixels on each
     * side.
     *
     * @param stretch true: the symbol fills the whole area inside the margin, its bars and rows
     *                stretched to it (1D codes and plain PDF417); false: the symbol keeps its own
     *                proportions, scaled as large as fits and centred (QR codes, and PDF417 whose
     *                rows and columns are fixed by the hints)
     * @param type    0 QR code, 1 PDF417, 2 EAN-13, 3 EAN-8, 4 CODE39, 5 ITF, 6 CODABAR, 72 CODE93,
     *                any other CODE128
     * @throws WriterException or IllegalArgumentException when the content can't be encoded
     */
    public static Bitmap createCode(boolean stretch, int type, String content, int width, int height, int margin,
                                    Hashtable<EncodeHintType, Object> hints) throws WriterException {
        int codeWidth = width - 2 * margin;
        int codeHeight = height - 2 * margin;
        BitMatrix matrix = new MultiFormatWriter().encode(content, format(type), codeWidth, codeHeight, hints);
        int[] rect = matrix.getEnclosingRectangle();
        if (rect == null) {
            throw new WriterException("empty symbol");
        }
        float scaleX = (float) rect[2] / codeWidth;
        float scaleY = (float) rect[3] / codeHeight;
        if (!stretch) {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        }
        int drawWidth = Math.min(codeWidth, (int) (rect[2] / scaleX));
        int drawHeight = Math.min(codeHeight, (int) (rect[3] / scaleY));
        int left = margin + (codeWidth - drawWidth) / 2;
        int top = margin + (codeHeight - drawHeight) / 2;

        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.WHITE);
        for (int y = 0; y < drawHeight; y++) {
            for (int x = 0; x < drawWidth; x++) {
                if (matrix.get(rect[0] + (int) (x * scaleX), rect[1] + (int) (y * scaleY))) {
                    pixels[(top + y) * width + left + x] = Color.BLACK;
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The code with its content written centred under it.
     */
    public static Bitmap showContent(Bitmap code, String content) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(Math.max(12, code.getWidth() / 12));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.bottom - fm.top);

        Bitmap bitmap = Bitmap.createBitmap(code.getWidth(), code.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 0, 0, null);
        canvas.drawText(content, code.getWidth() / 2f, code.getHeight() - fm.top, paint);
        return bitmap;
    }

    private static BarcodeFormat format(int type) {
        switch (type) {
            case 0:
                return BarcodeFormat.QR_CODE;
            case 1:
                return BarcodeFormat.PDF_417;
            case 2:
                return BarcodeFormat.EAN_13;
            case 3:
                return BarcodeFormat.EAN_8;
            case 4:
                return BarcodeFormat.CODE_39;
            case 5:
                return BarcodeFormat.ITF;
            case 6:
                return BarcodeFormat.CODABAR;
            case 72:
                return BarcodeFormat.CODE_93;
            default:
                return BarcodeFormat.CODE_128;
        }
    }
}
