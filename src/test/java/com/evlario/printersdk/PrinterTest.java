package com.evlario.printersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.evlario.printersdk.core.Barcode;
import com.evlario.printersdk.core.Printer;
import com.evlario.printersdk.exception.ParameterErrorException;
import com.evlario.printersdk.utils.CanvasPrint;
import com.evlario.printersdk.utils.Table;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.NetPrinter;

/**
 * The SDK as a caller uses it: Printer on the network stand-in and on a serial device file.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private NetPrinter netPrinter;
    private Printer printer;

    @Before
    public void connect() throws Exception {
        Printer.mPrinter = null;
        netPrinter = new NetPrinter(9100, null);
        printer = Printer.initPrinter("127.0.0.1", 9100);
        assertTrue(printer.connectToPrinter());
    }

    @After
    public void disconnect() throws Exception {
        printer.disConnect();
        netPrinter.close();
    }

    private String awaitContaining(byte[] part) throws InterruptedException {
        String wanted = new String(part, StandardCharsets.ISO_8859_1);
        long end = System.currentTimeMillis() + 5000;
        String received = "";
        while (!received.contains(wanted) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            received = new String(netPrinter.received(), StandardCharsets.ISO_8859_1);
        }
        assertTrue(received.contains(wanted));
        return new String(netPrinter.received());
    }

    private byte[] awaitReceived(int length) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (netPrinter.received().length < length && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return netPrinter.received();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void textTableAndBarcodesReachThePrinter() throws Exception {
        printer.printTextStr("Hello\n");
        Table table = new Table(4, 6);
        table.addRow("ab", "咖啡");
        table.addRow("toolong", "x");
        printer.printTable(table);
        printer.printBarCode(new Barcode((byte) 0x49, 2, 100, 2, "123456"));
        printer.printBarCode(new Barcode((byte) 0x02, 3, 80, 0, "690123456789"));
        printer.printBarCode(new Barcode((byte) 0x66, 0, 77, 6, "QR"));

        byte[] expected = concat("Hello\nab  咖啡  \ntoolx     \n".getBytes(),
                new byte[]{0x1D, 0x77, 2, 0x1D, 0x68, 100, 0x1D, 0x48, 2, 0x1D, 0x6B, 0x49, 6}, "123456".getBytes(),
                new byte[]{0x1D, 0x77, 3, 0x1D, 0x68, 80, 0x1D, 0x48, 0, 0x1D, 0x6B, 0x02}, "690123456789".getBytes(),
                new byte[]{0x00, 0x1D, 0x5A, 2, 0x1B, 0x5A, 0, 77, 6, 2, 0}, "QR".getBytes());
        assertArrayEquals(expected, awaitReceived(expected.length));
    }

    @Test
    public void statusReadsThePrintersStatusByte() {
        assertEquals(0, printer.getPrinterStatus());
        netPrinter.setStatus(NetPrinter.PAPER_OUT);
        assertEquals(-2, printer.getPrinterStatus());
        netPrinter.setStatus(NetPrinter.COVER_OPEN);
        assertEquals(-4, printer.getPrinterStatus());
    }

    @Test
    public void serialPortWritesAllPacketsToTheDeviceFile() throws Exception {
        File device = File.createTempFile("ttyS", null);
        Printer.mPrinter = null;
        Printer serial = Printer.initPrinter(device, 115200, 1);
        assertTrue(serial.connectToPrinter());
        byte[] data = new byte[1300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertEquals(1300, serial.transferData(data));
        assertArrayEquals(data, Files.readAllBytes(device.toPath()));
        serial.disConnect();

        Printer.mPrinter = null;
        assertTrue(!Printer.initPrinter(new File(device, "missing"), 9600, 1).connectToPrinter());
    }

    @Test
    public void labelCommandsAndGraphicLabel() throws Exception {
        printer.pageSetup(60, 384, 0, 1);
        printer.drawBox(2, 0, 0, 480, 384);
        printer.drawLine(2, 10, 110, 572, 110, true);
        printer.drawText(10, 10, "葡萄", 24, 2, 2, 0, true, false, 0, false, 0);
        Bitmap bmp = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(9, 1, Color.BLACK);
        printer.drawGraphic(0, 0, bmp, false);
        printer.printLable(1, 1);
        printer.drawGraphicLabel(new byte[]{1, 2, 3}, 1, 48, 240, 0, 1, 1);

        byte[] header = {0x1e, 0x19, 0x11, (byte) 240, 0, 0, 0, 48, 0, 1, 1, 0, 1, 0, 1, 0, 3, 0, 0, 0, 1, 2, 3};
        String text = awaitContaining(header);
        assertTrue(text, text.contains("BOX 0 0 480 384 2\r\n"));
        assertTrue(text, text.contains("LINE 10 110 572 110 2\r\n"));
        assertTrue(text, text.contains("SETBOLD 1\r\nTEXT 24 22 10 10 葡萄\r\nSETBOLD 0\r\n"));
        assertTrue(text, text.contains("2 2 0 0 80000040"));
        assertTrue(text, text.contains("FORM\r\nPRINT\r\n"));
    }

    @Test
    public void badLabelArgumentsThrow() {
        try {
            printer.pageSetup(0, 384, 0, 1);
            fail();
        } catch (ParameterErrorException expected) {
        }
        try {
            printer.drawBarCode(0, 0, "1", 0, 2, 0, 0, 2, 0, false, 0);
            fail();
        } catch (ParameterErrorException expected) {
        }
    }

    @Test
    public void canvasDrawsTextLineAndCodes() {
        CanvasPrint canvas = new CanvasPrint();
        List<Integer> failures = new ArrayList<>();
        canvas.setCanvasDrawBack(failures::add);
        canvas.SetPageMode(500, 900);
        canvas.PrintText(0, 0, "kaiti.ttf", 40, false, false, 0, "文字Text", RuntimeEnvironment.getApplication());
        canvas.PrintLine(0, 60, 450, 60, 10);
        canvas.setPaintStyle(Paint.Style.STROKE);
        canvas.PrintPDFCode(0, 80, 400, 200, 23, 8, 3, "123456789");
        canvas.PrintQRCode(0, 300, 200, 200, 10, 10, 4, "123456");
        canvas.PrintCode(5, 0, 520, 300, 100, true, "123456");
        canvas.PrintCode(2, 0, 700, 300, 100, false, "12");
        assertEquals(List.of(CanvasPrint.ONE_DIMENSION_CODE), failures);

        Bitmap page = canvas.getCanvasImage();
        int[][] areas = {{0, 0, 500, 55}, {0, 55, 450, 66}, {0, 80, 400, 280}, {0, 300, 200, 500}, {0, 520, 300, 640}};
        for (int[] area : areas) {
            assertTrue("blank at y " + area[1], darkPixels(page, area) > 0);
        }
    }

    private static int darkPixels(Bitmap bitmap, int[] area) {
        int dark = 0;
        for (int y = area[1]; y < area[3]; y++) {
            for (int x = area[0]; x < area[2]; x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 200) {
                    dark++;
                }
            }
        }
        return dark;
    }
}
