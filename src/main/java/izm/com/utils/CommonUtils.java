/*
 * Helpers for the demo pages. Two sample printouts send text, a table and a barcode through
 * Printer. Other helpers scale images to the paper width and convert between hex and bytes.
 */
package izm.com.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.evlario.printersdk.core.Barcode;
import com.evlario.printersdk.core.Printer;
import com.evlario.printersdk.utils.IUtils;
import com.evlario.printersdk.utils.Table;

import izm.com.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class CommonUtils {

    /**
     * A short sample receipt: title, a table of goods, the total, a CODE128 barcode.
     */
    public static void printNote(Resources res, Printer printer) {
        printer.setPrinter(13, 1);
        printer.setFont(0, 1, 1, 1, 0);
        printer.printTextStr(res.getString(R.string.note_title) + "\n");
        printer.setFont(0, 0, 0, 0, 0);
        printer.setPrinter(13, 0);
        // Widths of 16 + 8 + 8 give each row 32 half-width columns; 咖啡 uses 4 of its 16 and is
        // padded with 12 spaces.
        Table table = new Table(16, 8, 8);
        table.addRow(res.getString(R.string.note_goods), res.getString(R.string.note_count),
                res.getString(R.string.note_price));
        table.addRow("咖啡", "2", "18.00");
        table.addRow("面包", "1", "6.50");
        printer.printTable(table);
        // The total is fixed text that matches the rows: 2 x 18.00 + 6.50 = 42.50.
        printer.printTextStr(res.getString(R.string.note_total) + ": 42.50\n");
        printer.setPrinter(13, 1);
        // Type 0x49 (73) falls in Barcode's counted 1D range, so a length byte precedes the data;
        // the module width is 2, the height 80 and the text position 2.
        printer.printBarCode(new Barcode((byte) 0x49, 2, 80, 2, "20201022001"));
        printer.printTextStr(res.getString(R.string.note_thanks) + "\n");
        printer.setPrinter(1, 3);
    }

    /**
     * A short test page: font sizes and styles, the three alignments, a QR code.
     */
    public static void printTest(Resources res, Printer printer) {
        printer.setPrinter(13, 1);
        printer.printTextStr(res.getString(R.string.test_page) + "\n");
        printer.setPrinter(13, 0);
        // The same line is printed with both of setFont's size values set to 0, then 1, then 2.
        for (int size = 0; size < 3; size++) {
            printer.setFont(0, size, size, 0, 0);
            printer.printTextStr("ABC abc 123 测试\n");
        }
        printer.setFont(0, 0, 0, 1, 0);
        printer.printTextStr("Bold 粗体\n");
        printer.setFont(0, 0, 0, 0, 1);
        printer.printTextStr("Underline 下划线\n");
        printer.setFont(1, 0, 0, 0, 0);
        printer.printTextStr("Small font 小字体\n");
        printer.setFont(0, 0, 0, 0, 0);
        int[] alignments = {R.string.align_left, R.string.align_center, R.string.align_right};
        for (int i = 0; i < alignments.length; i++) {
            printer.setPrinter(13, i);
            printer.printTextStr(res.getString(alignments[i]) + "\n");
        }
        printer.setPrinter(13, 1);
        // Type 0x66 takes Barcode's 2D branch: GS Z 2, then ESC Z with 0, 77 and a module size of
        // 6.
        printer.printBarCode(new Barcode((byte) 0x66, 0, 77, 6, "TEST 123456"));
        printer.setPrinter(1, 3);
    }

    /**
     * The bitmap scaled to the given width, keeping its aspect ratio.
     */
    public static Bitmap zoomImage(Bitmap bitmap, int width) {
        // The height uses integer maths, rounded down: a 612 x 792 page at width 576 gives 792 *
        // 576 / 612 = 745. The floor of 1 keeps a very wide, short image from getting a zero
        // height, which createScaledBitmap rejects.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static String bytesToHexString(byte[] src, int len) {
        return IUtils.bytesToHexString(src, len);
    }

    /**
     * Hex of GB18030 bytes back to the text.
     */
    public static String hexStringToString(String hex) {
        // Text that is not hex comes back unchanged, since it is encoded and then decoded in
        // GB18030.
        return new String(string2bytes(hex, "gb18030"), Charset.forName("gb18030"));
    }

    /**
     * The bytes that the hex spells (white space ignored). Text that is not hex is encoded in the
     * charset.
     */
    public static byte[] string2bytes(String hex, String charset) {
        String digits = hex.replaceAll("\\s", "");
        // Input of odd length, or with any non-hex character, is treated as plain text.
        // Even-length input made only of hex digits, such as "cafe", is read as hex and gives 2
        // bytes. Empty input gives an empty array.
        if (digits.length() % 2 != 0 || !digits.matches("[0-9A-Fa-f]*")) {
            try {
                return hex.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name falls back to the platform default.
                return hex.getBytes();
            }
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // For example, "1B 40" becomes {0x1B, 0x40}.
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
