package com.evlario.printersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evlario.printersdk.constant.PrinterConstants;
import com.evlario.printersdk.core.Barcode;
import com.evlario.printersdk.core.Printer;
import com.evlario.printersdk.exception.ParameterErrorException;
import com.evlario.printersdk.port.BluetoothPort;
import com.evlario.printersdk.port.USBPort;
import com.evlario.printersdk.utils.CanvasPrint;
import com.evlario.printersdk.utils.ImageUtils;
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
import java.util.UUID;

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
        // Printer.mPrinter is static and outlives a test; every initPrinter call in this class is
        // preceded by clearing it, so no printer left by an earlier test or setup is in place.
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

    /**
     * Polls every 10 ms, for up to 5 s, until the received bytes contain part, then asserts that
     * they do. Decoding both sides as ISO-8859-1 maps each byte to one char, so any byte sequence,
     * text or not, can be matched with contains. The returned copy is decoded with the platform
     * charset instead, so callers can search it for multi-byte text such as Chinese characters.
     */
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

    /**
     * Waits until at least length bytes have arrived or 5 s pass, then returns whatever is there
     * without asserting; a short or overlong result then fails the caller's array comparison.
     */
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
        // Columns are 4 and 6 wide, and the expected text below shows the layout: "ab" is padded
        // to "ab  ", "咖啡" takes 4 of its 6 places and gets two spaces, "toolong" is cut to "tool",
        // and "x" is padded to six.
        Table table = new Table(4, 6);
        table.addRow("ab", "咖啡");
        table.addRow("toolong", "x");
        printer.printTable(table);
        printer.printBarCode(new Barcode((byte) 0x49, 2, 100, 2, "123456"));
        printer.printBarCode(new Barcode((byte) 0x02, 3, 80, 0, "690123456789"));
        printer.printBarCode(new Barcode((byte) 0x66, 0, 77, 6, "QR"));

        // For type 0x49 the length 6 of "123456" comes before the data; type 0x02 has no length
        // byte, and its data is followed by the 0x00 that opens the third group. The third
        // barcode's arguments 0, 77 and 6 appear directly, then 2, 0, which matches the two bytes
        // of "QR", low byte first.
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
        // An ordinary temporary file takes the place of the serial device, so what the port writes
        // can be read back from disk.
        File device = File.createTempFile("ttyS", null);
        Printer.mPrinter = null;
        Printer serial = Printer.initPrinter(device, 115200, 1);
        assertTrue(serial.connectToPrinter());
        // 1300 bytes of a repeating 0 to 255 ramp, so a dropped, repeated or reordered chunk would
        // show in the byte comparison.
        byte[] data = new byte[1300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertEquals(1300, serial.transferData(data));
        assertArrayEquals(data, Files.readAllBytes(device.toPath()));
        serial.disConnect();

        Printer.mPrinter = null;
        // A path beneath a regular file can't be opened, so connecting to it returns false instead
        // of throwing.
        assertTrue(!Printer.initPrinter(new File(device, "missing"), 9600, 1).connectToPrinter());
    }

    @Test
    public void labelCommandsAndGraphicLabel() throws Exception {
        printer.pageSetup(60, 384, 0, 1);
        // drawBox's first argument, 2, comes last in its BOX line, and drawLine's first argument
        // likewise ends its LINE line.
        printer.drawBox(2, 0, 0, 480, 384);
        printer.drawLine(2, 10, 110, 572, 110, true);
        // The first true argument wraps the TEXT line in SETBOLD 1 and SETBOLD 0, and the two 2
        // arguments appear joined as 22.
        printer.drawText(10, 10, "葡萄", 24, 2, 2, 0, true, false, 0, false, 0);
        // A 10 by 2 bitmap packs into 2 bytes per row, 8 pixels a byte with the leftmost in the
        // high bit: row 0 with pixel 0 black is 80 00 and row 1 with pixel 9 black is 00 40,
        // giving 80000040 after the 2 2 0 0 prefix.
        Bitmap bmp = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(9, 1, Color.BLACK);
        printer.drawGraphic(0, 0, bmp, false);
        printer.printLable(1, 1);
        printer.drawGraphicLabel(new byte[]{1, 2, 3}, 1, 48, 240, 0, 1, 1);

        // drawGraphicLabel is the last call sent, so waiting for its header, which ends with the
        // three data bytes, gives the text commands before it time to arrive too.
        byte[] header = {0x1e, 0x19, 0x11, (byte) 240, 0, 0, 0, 48, 0, 1, 1, 0, 1, 0, 1, 0, 3, 0, 0, 0, 1, 2, 3};
        String text = awaitContaining(header);
        assertTrue(text, text.contains("BOX 0 0 480 384 2\r\n"));
        assertTrue(text, text.contains("LINE 10 110 572 110 2\r\n"));
        assertTrue(text, text.contains("SETBOLD 1\r\nTEXT 24 22 10 10 葡萄\r\nSETBOLD 0\r\n"));
        assertTrue(text, text.contains("2 2 0 0 80000040"));
        assertTrue(text, text.contains("FORM\r\nPRINT\r\n"));

        // a graphic label that the port can't send is reported
        printer.disConnect();
        // After disConnect the port can't send, so the call returns false.
        assertFalse(printer.drawGraphicLabel(new byte[]{1, 2, 3}, 1, 48, 240, 0, 1, 1));
    }

    @Test
    public void badLabelArgumentsThrow() {
        try {
            // A first argument of 0 is rejected.
            printer.pageSetup(0, 384, 0, 1);
            fail();
        } catch (ParameterErrorException expected) {
        }
        try {
            // With its sixth argument 0 instead of 80, drawBarCode throws; the third call keeps 80
            // but passes empty content.
            printer.drawBarCode(0, 0, "1", 0, 2, 0, 0, 2, 0, false, 0);
            fail();
        } catch (ParameterErrorException expected) {
        }
        try {
            printer.drawBarCode(0, 0, new String(""), 0, 2, 80, 0, 2, 0, false, 0);
            fail();
        } catch (ParameterErrorException expected) {
        }
    }

    @Test
    public void bluetoothPortsReadReopenAndKeepTheirOwnStreams() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothPort port = new BluetoothPort("00:11:22:33:44:55");
        assertTrue(port.open());
        // the printer's answer reaches the caller's buffer
        shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID()))
                .getInputStreamFeeder().write(new byte[]{5, 6});
        // Bytes fed into the shadow socket's input stream, reached through a new socket on the
        // same device, are what read returns: 2 of them land in the 8-byte buffer.
        byte[] answer = new byte[8];
        assertEquals(2, port.read(200, answer));
        assertEquals(6, answer[1]);

        // opened again while connected, then a second port comes and goes
        assertTrue(port.open());
        BluetoothPort other = new BluetoothPort(adapter.getRemoteDevice("66:77:88:99:AA:BB"));
        assertTrue(other.open());
        other.close();
        assertEquals(3, port.write(new byte[]{1, 2, 3}));
    }

    @Test
    public void usbPortWithoutAnInterfaceToClaimDoesNotOpen() {
        Context context = RuntimeEnvironment.getApplication();
        // A device with no configurations has no interface to claim, so open fails even though the
        // true passed to addOrUpdateUsbDevice grants permission.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0483, 0x5720, 0, 0, 0, "maker", "printer",
                "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        assertFalse(new USBPort(context, device).open());
    }

    @Test
    public void imagesThatCompressPoorlyOrAreWiderThanThePaperConvertWhole() {
        // each row: a black byte, then two white ones; its compressed form is larger than the row
        Bitmap stripes = Bitmap.createBitmap(576, 20, Bitmap.Config.ARGB_8888);
        stripes.eraseColor(Color.WHITE);
        // 72 bytes is one row of 576 pixels at 8 a byte; setting every third byte to 0xFF matches
        // drawing pixels i*8 to i*8+7 black for i = 0, 3, 6 and so on.
        byte[] row = new byte[72];
        for (int i = 0; i < row.length; i += 3) {
            row[i] = (byte) 0xFF;
            for (int y = 0; y < 20; y++) {
                for (int x = i * 8; x < i * 8 + 8; x++) {
                    stripes.setPixel(x, y, Color.BLACK);
                }
            }
        }
        // The row must be one that compressing makes longer; each of the 20 rows is then expected
        // to take 2 bytes, or 6, plus the compressed row's length.
        int compressed = ImageUtils.compressByteData18(row).length;
        assertTrue(compressed > row.length);
        assertEquals(20 * (2 + compressed), ImageUtils.OriginalBmpTo18PrintByte(stripes, 0, 0, 128).length);
        assertEquals(20 * (6 + compressed), ImageUtils.compressPrinterBytes18(stripes, 0, 0, 128).length);

        // a grey picture wider than the paper, centred, starts at the paper's edge
        Bitmap wide = Bitmap.createBitmap(PrinterConstants.paperWidth + 100, 16, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.GRAY);
        assertArrayEquals(ImageUtils.convertGreyImgTo18PrintByte(wide, 0, 0),
                ImageUtils.convertGreyImgTo18PrintByte(wide, 1, 0));
    }

    @Test
    public void canvasDrawsTextLineAndCodes() {
        CanvasPrint canvas = new CanvasPrint();
        // The draw-back callback adds each failure code; only PrintCode with type 2 and "12" is
        // expected to report one, ONE_DIMENSION_CODE, while type 5 with "123456" draws.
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
        // Each area is {left, top, right, bottom}, right and bottom exclusive, around one drawn
        // item: the text, the 10-wide line at y 60, the PDF code, the QR code and the type 5
        // barcode.
        int[][] areas = {{0, 0, 500, 55}, {0, 55, 450, 66}, {0, 80, 400, 280}, {0, 300, 200, 500}, {0, 520, 300, 640}};
        for (int[] area : areas) {
            assertTrue("blank at y " + area[1], darkPixels(page, area) > 0);
        }

        // left-aligned text wrapped at spaces, a word a line: all five lines are drawn
        canvas.SetPageMode(100, 400);
        canvas.setUseSplit(true);
        canvas.PrintText(0, 0, null, 20, false, false, 0, "WWWW", RuntimeEnvironment.getApplication());
        // One line's height: the page length after a single line minus 10, the part that the
        // assertion below treats as fixed. If one line gave 34, line would be 24 and five lines
        // would need 5*24+10 = 130.
        int line = canvas.getLength() - 10;
        // Called again before the five-word text so its length is measured on its own.
        canvas.SetPageMode(100, 400);
        canvas.PrintText(0, 0, null, 20, false, false, 0, "WWWW WWWW WWWW WWWW WWWW", RuntimeEnvironment.getApplication());
        assertEquals(5 * line + 10, canvas.getLength());
    }

    /**
     * Counts pixels in the half-open area whose red channel is under 200, which takes in black and
     * dark greys.
     */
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
