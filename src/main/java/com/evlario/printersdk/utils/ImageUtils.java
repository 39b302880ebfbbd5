/*
 * Turns Android bitmaps into monochrome printer byte streams, one dot row at a time, and builds a
 * graphic label header. Pixels become dots either by a fixed gray threshold (the level-based
 * methods) or by 8x8 ordered dithering (the convertGreyImg methods). Each byte holds eight pixels,
 * with the leftmost pixel in the high bit. Rows are framed in one of two ways: raw, as 0x16 plus a
 * byte count, or compressed by compressByteData18 between 0x18 and 0x00. compressPrinterBytes18
 * also puts 0x1E 0x1A and a row number before each row. Every converter first turns alignType into
 * a left margin from PrinterConstants.paperWidth, rounded to whole bytes and never below zero.
 */
package com.evlario.printersdk.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.evlario.printersdk.constant.PrinterConstants;
import com.evlario.printersdk.utils.Logs.ILog;

/**
 * 图片处理工具类
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * 说明：将传入的Bitmap位图数据转换为存储打印数据的byte[]数组（每行压缩）。
     *
     * @param bmpOriginal 获得得待处理的Bitmap位图数据。
     * @param alignType   生成图片对齐方式。0：左对齐；1：中间对齐；2：右对齐；其他：按left留边距。
     * @param left        图片左边预留边距，单位为像素点。
     * @param level       图片生成时灰阶调整，取值范围0~255。
     * @return 打印数据
     */
    public static byte[] OriginalBmpTo18PrintByte(Bitmap bmpOriginal, int alignType, int left, int level) {
        // Each row is written as 0x18, then the compressed margin-plus-pixel bytes, then 0x00.
        // bmpOriginal must not be null, because it is read without a check.
        byte[] sendData;
        ILog.d(TAG, "qwe at Utils.java originalBmpToPrintByte() ----begin");
        // Levels below 0, or from 255 up, fall back to 128, so the usable threshold is 0 to 254.
        // At level 0 nothing prints, because no gray value is below 0.
        if ((level < 0) | (level > 255) | (level == 255)) {
            level = 128;
        }
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        // Case 0 pins the image to the left, 1 centres it on PrinterConstants.paperWidth and 2
        // right-aligns it. Case 3 and any other value keep the caller's left. Each margin is then
        // rounded toward zero to a multiple of 8, so it is whole bytes. If paperWidth were 384 and
        // width 100, centring gives (384 - 100) / 2 = 142, rounded to 136.
        switch (alignType) {
            case 0: {
                left = 0;
                break;
            }
            case 1: {

                left = (PrinterConstants.paperWidth - width) / 2;
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 2: {
                left = PrinterConstants.paperWidth - width;
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 3: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            default: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
            }
        }
        // An image wider than the paper gives a negative margin, which is clamped here so the
        // image starts at the left edge.
        if (left < 0) {
            left = 0;
        }
        int picBytes = (width % 8) != 0 ? ((width / 8) + 1) : (width / 8); // 图片数据每点行有多少个字节
        ILog.d(TAG, "qwe at Utils.java originalBmpToPrintByte() 图片数据每点行有多少个字节：" + picBytes);
        // left is already a multiple of 8 here, so this is just left / 8.
        int leftBytes = (left % 8) != 0 ? ((left / 8) + 1) : (left / 8); // 留空数据每点行有多少个字节

        // Each row gets twice its raw size plus 4 bytes, which covers the 0x18 before it, the 0x00
        // after it, and a compressed row that is larger than the raw one.
        byte[] imgBuf = new byte[((picBytes + leftBytes) * 2 + 4) * height];
        // s 是指向发送的byte[]数组的指针，每拼接一组data[]，s自增；s存在的意义在于，预设定一个较小的imgBuf，在拼接图片数据过程中进行压缩，把压缩后的数据存入imgBuf
        int s = 0;
        // 循环每行处理数据
        int[] bits = new int[8];
        for (int i = 0; i < height; i++) {
            try {
                byte[] perLineBuf = new byte[picBytes];
                for (int j = 0; j < width / 8; j++) {
                    for (int k = 0; k < 8; k++) {
                        // 获取主色值并转化为int类型
                        int pixel = bmpOriginal.getPixel(j * 8 + k, i);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        // Dark pixels become dots. With level 128, gray (100,100,100) gives 100
                        // and sets the bit, while (200,200,200) gives 200 and leaves it clear.
                        // Alpha is not read.
                        int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                        if (gray < level) {
                            bits[k] = 0x01;
                        } else {
                            bits[k] = 0x00;
                        }
                    }
                    // Packs the eight bits with the leftmost pixel in the high bit. All eight
                    // entries of bits were just overwritten, so nothing carries over from the
                    // previous byte.
                    int temp = (bits[0] << 7) | (bits[1] << 6) | (bits[2] << 5) | (bits[3] << 4) | (bits[4] << 3)
                            | (bits[5] << 2) | (bits[6] << 1) | (bits[7]);
                    perLineBuf[j] = (byte) temp;
                }
                // 一行数据不足一个字节的按一个字节处理
                if (width % 8 > 0) {
                    int temp = 0;
                    // A fresh array keeps the unused low bits zero, so the padding past the image
                    // edge stays blank. For width 10, picBytes is 2 and the two tail pixels fill
                    // bits 7 and 6 of the second byte.
                    bits = new int[8];
                    for (int k = 0; k < width % 8; k++) {
                        int pixel = bmpOriginal.getPixel((width - (width % 8)) + k, i);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                        if (gray < level) {
                            bits[k] = 0x01;
                        } else {
                            bits[k] = 0x00;
                        }
                        // Recomputed on every pass; the value after the last pass holds all the
                        // tail pixels.
                        temp = (bits[0] << 7) | (bits[1] << 6) | (bits[2] << 5) | (bits[3] << 4) | (bits[4] << 3)
                                | (bits[5] << 2) | (bits[6] << 1) | (bits[7]);
                    }
                    perLineBuf[picBytes - 1] = (byte) temp;
                }
                // s always indexes the last byte written. So the first row writes at index 0,
                // later rows advance before writing, and the output length is s + 1.
                if (i != 0) {
                    s++;
                    imgBuf[s] = 0x18;

                } else {
                    imgBuf[s] = 0x18;
                }
                byte[] leftBlankBuffer = new byte[leftBytes];
                for (int j = 0; j < left / 8; j++) {
                    leftBlankBuffer[j] = 0;
                }
                byte[] tempBuffer = new byte[picBytes + leftBytes];
                System.arraycopy(leftBlankBuffer, 0, tempBuffer, 0, leftBytes);
                System.arraycopy(perLineBuf, 0, tempBuffer, leftBytes, picBytes);

                // Compressed length depends on the content, so s advances by however many bytes
                // come back rather than by a fixed row size.
                byte[] tempCompressData = compressByteData18(tempBuffer);
                for (int k = 0; k < tempCompressData.length; k++) {
                    s++;
                    imgBuf[s] = tempCompressData[k];
                }
                s++;
                imgBuf[s] = 0x00;
            } catch (Exception e) {
                // Any exception ends the loop. Rows finished before it, and any bytes the failing
                // row already wrote, remain in the output.
                Log.e(TAG, e.toString());
                break;
            }
        }

        ILog.d(TAG, "qwe at Utils.java originalBmpToPrintByte() length:" + imgBuf.length + ",s:" + s);
        ILog.d(TAG, "qwe at Utils.java originalBmpToPrintByte() ----end");
        // 最终需要发送的byte[]
        sendData = new byte[s + 1];
        System.arraycopy(imgBuf, 0, sendData, 0, sendData.length);
        return sendData;
    }

    /**
     * Emits uncompressed rows: 0x16, one count byte, left / 8 zero bytes, then the pixel bytes. A
     * null bitmap returns null. Threshold and alignment rules match OriginalBmpTo18PrintByte.
     */
    public static byte[] originalBmpToPrintByte(Bitmap bmpOriginal, int alignType, int left, int level) {
        if (bmpOriginal == null) {
            return null;
        }
        if ((level < 0) | (level > 255) | (level == 255)) {
            level = 128;
        }
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        switch (alignType) {
            case 0: {
                left = 0;
                break;
            }
            case 1: {
                left = (PrinterConstants.paperWidth - width) / 2;
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 2: {
                left = PrinterConstants.paperWidth - width;
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 3: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            default: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
            }
        }
        if (left < 0) {
            left = 0;
        }
        // Pixel bytes per row are rounded up, as in the other converters. leftBytes below equals
        // left / 8 because left is a multiple of 8.
        int picBytes = (width % 8) != 0 ? ((width / 8) + 1) : (width / 8);
        ILog.d(TAG, "ImageUtils.java originalBmpToPrintByte() 图片数据每点行有多少个字节：" + picBytes);
        int leftBytes = (left % 8) != 0 ? ((left / 8) + 1) : (left / 8);

        // Four spare bytes per row are reserved, but only two framing bytes are written, and the
        // buffer is returned untrimmed, so it ends in unused zeros. Width 100, left 0 and height 2
        // give a 34-byte array, of which 30 bytes carry rows.
        byte[] imgBuf = new byte[(picBytes + leftBytes + 4) * height];

        int s = 0;
        // 循环每行处理数据
        int[] bits = new int[8];
        for (int i = 0; i < height; i++) {
            try {
                byte[] perLineBuf = new byte[picBytes];
                for (int j = 0; j < width / 8; j++) {
                    for (int k = 0; k < 8; k++) {
                        // 获取主色值并转化为int类型
                        int pixel = bmpOriginal.getPixel(j * 8 + k, i);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                        if (gray < level) {
                            bits[k] = 0x01;
                        } else {
                            bits[k] = 0x00;
                        }
                    }
                    int temp = (bits[0] << 7) | (bits[1] << 6) | (bits[2] << 5) | (bits[3] << 4) | (bits[4] << 3)
                            | (bits[5] << 2) | (bits[6] << 1) | (bits[7]);
                    perLineBuf[j] = (byte) temp;
                }
                if (width % 8 > 0) {
                    int temp = 0;
                    bits = new int[8];
                    for (int k = 0; k < width % 8; k++) {
                        int pixel = bmpOriginal.getPixel((width - (width % 8)) + k, i);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                        if (gray < level) {
                            bits[k] = 0x01;
                        } else {
                            bits[k] = 0x00;
                        }
                        temp = (bits[0] << 7) | (bits[1] << 6) | (bits[2] << 5) | (bits[3] << 4) | (bits[4] << 3)
                                | (bits[5] << 2) | (bits[6] << 1) | (bits[7]);
                    }
                    perLineBuf[picBytes - 1] = (byte) temp;
                }
                // Same s convention as in OriginalBmpTo18PrintByte: the first row writes at index
                // 0.
                if (i != 0) {
                    s++;
                    imgBuf[s] = 0x16;
                } else {
                    imgBuf[s] = 0x16;
                }
                s++;
                // The count covers margin plus pixel bytes and is cast to one byte, so a row of
                // more than 255 bytes wraps.
                imgBuf[s] = (byte) (picBytes + leftBytes);
                // The left / 8 zero margin bytes come before the pixel bytes, matching the count
                // just written.
                for (int j = 0; j < left / 8; j++) {
                    s++;
                    imgBuf[s] = 0;
                }
                for (int j = 0; j < picBytes; j++) {
                    s++;
                    imgBuf[s] = perLineBuf[j];
                }
            } catch (Exception e) {
                // Ends the loop on any exception; the rows after it stay zero in the returned
                // buffer.
                ILog.e(TAG, e.toString());
                break;
            }
        }

        ILog.d(TAG, "ImageUtils.java originalBmpToPrintByte() length:" + imgBuf.length);
        return imgBuf;
    }

    /**
     * 说明：灰度图片经抖动处理后转换为打印数据，每行数据已压缩
     **/
    public static byte[] convertGreyImgTo18PrintByte(Bitmap img, int alignType, int left) {
        // Dithers instead of thresholding, then frames each row as OriginalBmpTo18PrintByte does:
        // 0x18, the compressed row, 0x00. A null bitmap returns null.
        byte[] sendData = null;
        if (img == null) {
            return null;
        }
        int s = 0;

        // Same margin rules as OriginalBmpTo18PrintByte, computed from the bitmap's own width.
        switch (alignType) {
            case 0: {
                left = 0;
                break;
            }
            case 1: {

                left = (PrinterConstants.paperWidth - img.getWidth()) / 2;
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 2: {
                left = PrinterConstants.paperWidth - img.getWidth();
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 3: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            default: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
            }
        }
        if (left < 0) {
            left = 0;
        }

        ILog.i("mno", "paperWidth" + PrinterConstants.paperWidth);
        ILog.i("mno", "wid:" + img.getWidth() + "---hei:" + img.getHeight());
        ILog.i("mno", "left:" + left);

        int wid = img.getWidth();
        int hei = img.getHeight();
        int y;
        int x;
        int pixel;

        // 8x8 Bayer 抖动矩阵
        byte[][] ditherMatrix = {

                {0, 32, 8, 40, 2, 34, 10, 42}, {48, 16, 56, 24, 50, 18, 58, 26}, {12, 44, 4, 36, 14, 46, 6, 38},
                {60, 28, 52, 20, 62, 30, 54, 22},

                {3, 35, 11, 43, 1, 33, 9, 41}, {51, 19, 59, 27, 49, 17, 57, 25}, {15, 47, 7, 39, 13, 45, 5, 37},
                {63, 31, 55, 23, 61, 29, 53, 21}

        };
        // Bytes per dot row, rounded up: 10 pixels need 2 bytes.
        int rowBytes = (wid + 7) / 8;
        int[] pixels = new int[wid * hei];
        int red;
        int green;
        int blue;
        int gray;
        // Copies all pixels row by row with stride wid, so pixel (x, y) sits at x + y * wid.
        img.getPixels(pixels, 0, wid, 0, 0, wid, hei);
        byte[][] buffer = new byte[hei][rowBytes];
        for (int ii = 0; ii < hei; ii++) {
            for (int i = 0; i < rowBytes; i++) {
                buffer[ii][i] = 0;
            }

        }

        for (y = 0; y < hei; y++) {

            for (x = 0; x < wid; x++) {

                pixel = pixels[x + y * wid];
                // Only the colour channels are masked out and alpha is dropped, so a fully
                // transparent pixel stored as 0 reads as black.
                red = (0xff0000 & pixel) >> 16;
                green = (0xff00 & pixel) >> 8;
                blue = 0xff & pixel;

                // These weights differ slightly from the 0.299/0.587/0.114 used by the threshold
                // methods.
                gray = (int) (red * 0.3 + green * 0.59 + blue * 0.11);

                // gray >> 2 maps 0..255 onto the matrix range 0..63, and a dot prints where that
                // value is below the cell's threshold. Gray 100 gives 25, so it prints at a cell
                // of 32 but not at a cell of 8. White (63) never prints. Black (0) prints in every
                // cell except the one holding 0, so solid black leaves one gap per 8x8 tile.
                if (gray >> 2 < ditherMatrix[y % 8][x % 8]) {
                    // Sets the bit for column x, with the leftmost pixel in the high bit of its
                    // byte.
                    buffer[y][x / 8] |= (0x01 << (7 - x % 8));
                    pixels[x + y * wid] = gray;

                }
            }
        }

        // Each row is sized at twice the margin plus pixel bytes plus 4. That holds the 0x18 and
        // 0x00 frame and a compressed row larger than the raw one.
        int rowSize = (rowBytes + 4 + left / 8) * 2;
        byte[] data = new byte[rowSize * hei];
        for (y = 0; y < buffer.length; y++) {

            x = 0;

            // rowData is a fixed 1024 bytes, so a rowBytes above 1024 (an image wider than 8192
            // pixels) throws here. The exception leaves this method, since nothing here catches
            // it.
            byte[] rowData = new byte[1024];

            // s indexes the last byte written, so only rows after the first advance before
            // writing.
            if (y != 0) {
                s++;
                data[s] = 0x18;
            } else {
                data[s] = 0x18;
            }

            // Margin bytes are left / 8, which is exact because left is a multiple of 8.
            byte[] leftBlank = new byte[left / 8];
            for (int i = 0; i < left / 8; i++) {
                leftBlank[i] = 0;
            }
            x = 0;
            for (int ss = 0; ss < rowBytes; ss++) {

                rowData[x++] = buffer[y][ss];

            }

            byte[] tempAllData = new byte[leftBlank.length + rowBytes];

            System.arraycopy(leftBlank, 0, tempAllData, 0, leftBlank.length);
            System.arraycopy(rowData, 0, tempAllData, leftBlank.length, rowBytes);
            byte[] tempCompressData = compressByteData18(tempAllData);
            for (int k = 0; k < tempCompressData.length; k++) {
                s++;
                data[s] = tempCompressData[k];
            }

            // 0x00 closes each compressed row.
            s++;
            data[s] = 0;

        }
        ILog.i("mno", "原始大小:" + s);

        // Trims to the written length s + 1.
        sendData = new byte[s + 1];
        System.arraycopy(data, 0, sendData, 0, sendData.length);
        return sendData;
    }

    /**
     * 说明：灰度图片经抖动处理后转换为打印数据，未压缩
     **/
    public static byte[] convertGreyImg(Bitmap img, int alignType, int left) {
        // Same dithering as convertGreyImgTo18PrintByte, but rows stay uncompressed in fixed
        // slots, so the result is always rowSize * hei bytes. A null bitmap returns null.
        byte[] data = null;
        if (img == null) {
            return null;
        }


        // Same margin rules as the other converters.
        switch (alignType) {
            case 0: {
                left = 0;
                break;
            }
            case 1: {

                left = (PrinterConstants.paperWidth - img.getWidth()) / 2;
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 2: {
                left = PrinterConstants.paperWidth - img.getWidth();
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 3: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            default: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
            }
        }
        if (left < 0) {
            left = 0;
        }

        ILog.i("mno", "paperWidth" + PrinterConstants.paperWidth);
        ILog.i("mno", "wid:" + img.getWidth() + "---hei:" + img.getHeight());
        ILog.i("mno", "left:" + left);

        int wid = img.getWidth();
        int hei = img.getHeight();
        int y;
        int x;
        int pixel;

        // 8x8 Bayer 抖动矩阵
        byte[][] ditherMatrix = {

                {0, 32, 8, 40, 2, 34, 10, 42}, {48, 16, 56, 24, 50, 18, 58, 26}, {12, 44, 4, 36, 14, 46, 6, 38},
                {60, 28, 52, 20, 62, 30, 54, 22},

                {3, 35, 11, 43, 1, 33, 9, 41}, {51, 19, 59, 27, 49, 17, 57, 25}, {15, 47, 7, 39, 13, 45, 5, 37},
                {63, 31, 55, 23, 61, 29, 53, 21}

        };
        int rowBytes = (wid + 7) / 8;
        int[] pixels = new int[wid * hei];
        int red;
        int green;
        int blue;
        int gray;
        img.getPixels(pixels, 0, wid, 0, 0, wid, hei);
        byte[][] buffer = new byte[hei][rowBytes];
        for (int ii = 0; ii < hei; ii++) {
            for (int i = 0; i < rowBytes; i++) {
                buffer[ii][i] = 0;
            }

        }

        for (y = 0; y < hei; y++) {

            for (x = 0; x < wid; x++) {

                pixel = pixels[x + y * wid];
                red = (0xff0000 & pixel) >> 16;
                green = (0xff00 & pixel) >> 8;
                blue = 0xff & pixel;

                gray = (int) (red * 0.3 + green * 0.59 + blue * 0.11);

                // Same ordered-dither test as in convertGreyImgTo18PrintByte.
                if (gray >> 2 < ditherMatrix[y % 8][x % 8]) {
                    buffer[y][x / 8] |= (0x01 << (7 - x % 8));
                    pixels[x + y * wid] = gray;

                }
            }
        }

        int rowSize = (rowBytes + 4 + left / 8) * 2;
        data = new byte[rowSize * hei];
        for (y = 0; y < buffer.length; y++) {
            x = 0;
            byte[] rowData = new byte[1024];

            // Row header 0x16, then a count byte: the same raw framing that originalBmpToPrintByte
            // writes.
            rowData[x++] = 0x16;

            // This is a single byte, so it only holds left / 8 + rowBytes up to 255.
            rowData[x++] = (byte) (left / 8 + rowBytes);

            for (int i = 0; i < left / 8; i++) {
                rowData[x++] = 0;
            }
            for (int ss = 0; ss < rowBytes; ss++) {

                rowData[x++] = buffer[y][ss];

            }

            // Each row takes a fixed slot of rowSize bytes: 2 + left / 8 + rowBytes bytes of
            // content, then zeros copied from rowData. rowData has 1024 bytes, so rowSize must not
            // exceed that.
            System.arraycopy(rowData, 0, data, rowSize * y, rowSize);

        }
        ILog.i("mno", "原始大小:" + data.length);

        return data;
    }

    /**
     * Run-length encodes one row into tokens. A literal token is a count n followed by n bytes; a
     * repeat token is 0x80 + n followed by the repeated byte. [A, B, B] becomes 01 A 82 B, and [A,
     * A, A, B] becomes 83 A 01 B. A literal run must fit the 128-byte itemDifData and the whole
     * output must fit the 1024-byte compressData; longer input throws
     * ArrayIndexOutOfBoundsException. A repeat count above 127 does not fit its header byte.
     */
    public static byte[] compressByteData18(byte[] byteData) {
        byte[] compressData = new byte[1024];
        byte[] itemDifData = new byte[128];
        byte[] itemSameByte;
        int number = 0;

        // A null or empty row returns null. A one-byte row is one literal byte.
        if (byteData == null || byteData.length == 0) {
            return null;
        }
        if (byteData.length == 1) {
            return new byte[]{1, byteData[0]};
        }

        // isLastContinuum is true when the last token emitted was a repeat, which means no literal
        // bytes are pending.
        boolean isLastContinuum = false;
        boolean isTempSame;
        byte[] tempData;
        int s = 0;

        for (int i = 0; i < byteData.length; i++) {
            // number counts the bytes of the current group, including byteData[i].
            number++;
            if (i == 0) {
                itemDifData[0] = byteData[i];
                continue;
            }

            if (byteData[i - 1] != byteData[i]) {
                isTempSame = false;
            } else {
                isTempSame = true;
            }

            // The last byte has no lookahead, so it closes whatever group is open. It ends a
            // repeat if it matches its predecessor, and otherwise ends a literal that includes it.
            if (i == (byteData.length - 1)) {
                if (isTempSame) {
                    itemSameByte = new byte[2];
                    itemSameByte[0] = (byte) (128 + number);
                    itemSameByte[1] = byteData[i];
                    System.arraycopy(itemSameByte, 0, compressData, s, itemSameByte.length);
                    s += itemSameByte.length;
                    number = 0;
                    isLastContinuum = true;
                    continue;
                } else {
                    // For [A, B, C], itemDifData already holds A and B. C is added, number becomes
                    // 4, and the token is 03 A B C.
                    itemDifData[number - 1] = byteData[i];
                    number++;
                    tempData = new byte[number];
                    System.arraycopy(itemDifData, 0, tempData, 1, number - 1);
                    tempData[0] = (byte) (number - 1);
                    System.arraycopy(tempData, 0, compressData, s, tempData.length);
                    s += tempData.length;
                    isLastContinuum = false;
                    number = 1;
                    continue;
                }
            }

            boolean isNextSame;

            // Reading i + 1 is in range, because the last index was handled above.
            if (byteData[i] != byteData[i + 1]) {
                isNextSame = false;
            } else {
                isNextSame = true;
            }

            // A repeat ends at i, and number is its length; a length of 3 gives header 0x83.
            if (isTempSame && !isNextSame) {
                itemSameByte = new byte[2];
                itemSameByte[0] = (byte) (128 + number);
                itemSameByte[1] = byteData[i];
                System.arraycopy(itemSameByte, 0, compressData, s, itemSameByte.length);
                s += itemSameByte.length;
                number = 0;
                isLastContinuum = true;
            } else if (isTempSame && isNextSame) {
                if (i == (byteData.length - 1)) {
                    itemSameByte = new byte[2];
                    itemSameByte[0] = (byte) (128 + number);
                    itemSameByte[1] = byteData[i];
                    System.arraycopy(itemSameByte, 0, compressData, s, itemSameByte.length);
                    s += itemSameByte.length;
                    number = 0;
                    isLastContinuum = true;
                }
            } else if (!isTempSame && isNextSame) {
                if (!isLastContinuum) {// 上一个不是重复数据
                    tempData = new byte[number];
                    System.arraycopy(itemDifData, 0, tempData, 1, number - 1);
                    tempData[0] = (byte) (number - 1);
                    System.arraycopy(tempData, 0, compressData, s, tempData.length);
                    s += tempData.length;
                    isLastContinuum = false;
                    number = 1;
                }
            } else if (!isTempSame && !isNextSame) {
                isLastContinuum = false;
                itemDifData[number - 1] = byteData[i];
            }
        }
        // Returns only the s bytes written.
        byte[] tempByte = new byte[s];
        System.arraycopy(compressData, 0, tempByte, 0, s);
        return tempByte;
    }

    /**
     * Same thresholding, alignment and compression as OriginalBmpTo18PrintByte, but each row is
     * prefixed with 0x1E 0x1A and its row number before the 0x18 frame. bmpOriginal must not be
     * null.
     */
    public static byte[] compressPrinterBytes18(Bitmap bmpOriginal, int alignType, int left, int level) {
        ILog.d(TAG, "qwe at Utils.java originalBmpToPrintByte() ----begin");
        if ((level < 0) | (level > 255) | (level == 255)) {
            level = 128;
        }
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        switch (alignType) {
            case 0: {
                left = 0;
                break;
            }
            case 1: {

                left = (PrinterConstants.paperWidth - width) / 2;
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 2: {
                left = PrinterConstants.paperWidth - width;
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            case 3: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
                break;
            }
            default: {
                if (left % 8 != 0) {
                    left = (left / 8) * 8;
                }
            }
        }
        if (left < 0) {
            left = 0;
        }
        int picBytes = (width % 8) != 0 ? ((width / 8) + 1) : (width / 8); // 图片数据每点行有多少个字节
        ILog.d(TAG, "qwe at Utils.java originalBmpToPrintByte() 图片数据每点行有多少个字节：" + picBytes);
        int leftBytes = (left % 8) != 0 ? ((left / 8) + 1) : (left / 8); // 留空数据每点行有多少个字节

        // Six framing bytes a row, and room for a compressed row larger than the raw one.
        byte[] imgBuf = new byte[((picBytes + leftBytes) * 2 + 6) * height];
        // s 是指向发送的byte[]数组的指针，每拼接一组data[]，s自增；s存在的意义在于，预设定一个较小的imgBuf，在拼接图片数据过程中进行压缩，把压缩后的数据存入imgBuf
        int s = 0;
        // 循环每行处理数据
        int[] bits = new int[8];
        for (int i = 0; i < height; i++) {
            try {
                byte[] perLineBuf = new byte[picBytes];
                for (int j = 0; j < width / 8; j++) {
                    for (int k = 0; k < 8; k++) {
                        // 获取主色值并转化为int类型
                        int pixel = bmpOriginal.getPixel(j * 8 + k, i);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                        if (gray < level) {
                            bits[k] = 0x01;
                        } else {
                            bits[k] = 0x00;
                        }
                    }
                    int temp = (bits[0] << 7) | (bits[1] << 6) | (bits[2] << 5) | (bits[3] << 4) | (bits[4] << 3)
                            | (bits[5] << 2) | (bits[6] << 1) | (bits[7]);
                    perLineBuf[j] = (byte) temp;
                }
                // 一行数据不足一个字节的按一个字节处理
                if (width % 8 > 0) {
                    int temp = 0;
                    bits = new int[8];
                    for (int k = 0; k < width % 8; k++) {
                        int pixel = bmpOriginal.getPixel((width - (width % 8)) + k, i);
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                        if (gray < level) {
                            bits[k] = 0x01;
                        } else {
                            bits[k] = 0x00;
                        }
                        temp = (bits[0] << 7) | (bits[1] << 6) | (bits[2] << 5) | (bits[3] << 4) | (bits[4] << 3)
                                | (bits[5] << 2) | (bits[6] << 1) | (bits[7]);
                    }
                    perLineBuf[picBytes - 1] = (byte) temp;
                }

                // Each row opens with 0x1E 0x1A. s points at the last byte written, so only rows
                // after the first advance first.
                if (i != 0) {
                    s++;
                    imgBuf[s] = 0x1E;
                    s++;
                    imgBuf[s] = 0x1A;
                } else {
                    imgBuf[s] = 0x1E;
                    s++;
                    imgBuf[s] = 0x1A;
                }
                // 行号（低字节在前）
                s++;
                // Row 300 is written as 0x2C 0x01. The high byte is cast, so row numbers above
                // 65535 wrap.
                imgBuf[s] = (byte) (i % 256);
                s++;
                imgBuf[s] = (byte) (i / 256);
                s++;
                // Then comes 0x18 and the compressed row, closed by 0x00 below, as in
                // OriginalBmpTo18PrintByte.
                imgBuf[s] = 0x18;
                byte[] leftBlankBuffer = new byte[leftBytes];
                for (int j = 0; j < left / 8; j++) {
                    leftBlankBuffer[j] = 0;
                }
                byte[] tempBuffer = new byte[picBytes + leftBytes];
                System.arraycopy(leftBlankBuffer, 0, tempBuffer, 0, leftBytes);
                System.arraycopy(perLineBuf, 0, tempBuffer, leftBytes, picBytes);

                byte[] tempCompressData = compressByteData18(tempBuffer);
                for (int k = 0; k < tempCompressData.length; k++) {
                    s++;
                    imgBuf[s] = tempCompressData[k];
                }
                s++;
                imgBuf[s] = 0x00;
            } catch (Exception e) {
                // Ends the loop on any exception, keeping what was already written.
                Log.e(TAG, e.toString());
                break;
            }
        }

        ILog.d(TAG, "qwe at Utils.java originalBmpToPrintByte() length:" + imgBuf.length + ",s:" + s);
        ILog.d(TAG, "qwe at Utils.java originalBmpToPrintByte() ----end");
        // s indexes the last byte written, so s + 1 bytes are returned.
        byte[] sendData = new byte[s + 1];
        System.arraycopy(imgBuf, 0, sendData, 0, sendData.length);
        return sendData;
    }


    /*
     *生成图片标签头数据并打印到日志
     *bytes：图形数据
     *graphicColor：数据类型
     *graphicWidth（图形宽度）：图片宽度的字节数
     *graphicHeight（图形高度）：单位 dot(点)
     *startYLocation：图片起始纵坐标
     *quantity：打印份数
     *currentCopy：当前份数
     */
    public static boolean drawGraphicLabel(byte[] bytes,
                                           int graphicColor,
                                           int graphicWidth,
                                           int graphicHeight,
                                           int startYLocation,
                                           int quantity,
                                           int currentCopy) {

        // Only builds and logs the 20-byte header; nothing is sent, and bytes is read just for its
        // length.
        byte[] data = new byte[20];
        data[0] = 0x1E;             // 表示绘制图片
        data[1] = 0x19;
        data[2] = 0x11;
        // Two-byte values are little-endian, low byte first; a height of 300 gives 0x2C 0x01.
        data[3] = (byte) (graphicHeight % 256);  //图片高度
        data[4] = (byte) (graphicHeight / 256);  //图片高度
        data[5] = (byte) (startYLocation % 256);  //图片起始纵坐标
        data[6] = (byte) (startYLocation / 256);  //图片起始纵坐标
        // This is one byte, so widths over 255 bytes wrap.
        data[7] = (byte) graphicWidth;       // 图片宽度的字节数
        data[8] = 0x00;
        data[9] = (byte) graphicColor;       // 数据类型
        data[10] = (byte) (quantity % 256); //打印份数
        data[11] = (byte) (quantity / 256); //打印份数
        data[12] = (byte) (currentCopy % 256); //当前份数
        data[13] = (byte) (currentCopy / 256); //当前份数
        // The copy count is written a second time, in bytes 14 and 15.
        data[14] = (byte) (quantity % 256); //打印份数
        data[15] = (byte) (quantity / 256); //打印份数
        // 图形数据长度
        if (bytes.length < 65536) {
            data[16] = (byte) (bytes.length % 256);
            data[17] = (byte) (bytes.length / 256);
            data[18] = 0x00;
            data[19] = 0x00;
        } else {
            data[16] = (byte) ((bytes.length - 65536) % 256);
            data[17] = (byte) ((bytes.length - 65536) / 256);
            data[18] = (byte) (((bytes.length / 65536) % 256));
            data[19] = (byte) (((bytes.length / 65536) / 256));
        }
        // Always returns true after logging.
        ILog.e(TAG, "drawGraphicLabel:" + IUtils.bytesToHexString(data, data.length));

        return true;
    }
}
