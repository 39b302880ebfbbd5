/*
 * Turns a bitmap into packed one-bit rows for the label commands, either as raw bytes or as an
 * upper-case hex string built from those same bytes.
 */
package com.evlario.printersdk.core;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmap data for the label commands: one bit a pixel, 1 for a dark pixel, each row padded to
 * whole bytes.
 */
class LabelPrint {

    static byte[] bmp2bytes(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Each row takes whole bytes: a width of 10 gives 2 bytes per row, and the last 6 bits
        // stay 0.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bmp.getPixel(x, y);
                int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                // A pixel counts as dark only when it is mostly opaque and its weighted gray is
                // under 128, so transparent areas print blank.
                if (Color.alpha(pixel) >= 128 && gray < 128) {
                    // The leftmost pixel is the most significant bit: x = 9 sets 0x40 in the row's
                    // second byte.
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    static String bmp2str(Bitmap bmp) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bmp2bytes(bmp)) {
            // The mask keeps a byte such as 0x80 as "80"; without it, sign extension would widen
            // the value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
