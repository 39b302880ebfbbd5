/*
 * Drives the label page and the barcode page against the network printer that connectNetwork sets
 * up. Each step presses a button and then waits for a known byte run in what the printer received.
 * The label test covers two text labels and two image labels. The barcode test covers width and
 * height fallbacks, a type whose default content fills in when selected, the defaults button, the
 * switch to two-dimensional codes and the two example buttons. Expected runs are built as a
 * command head followed by the content's bytes.
 */
package izm.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

/**
 * The label page and the barcode page.
 */
public class LabelAndBarcodeTest extends AppTestBase {

    /**
     * Appends the content's bytes, taken in the platform's default charset, after the command
     * head; every content used here is ASCII, so the charset does not change them.
     */
    private static byte[] concat(byte[] head, String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head, 0, head.length);
        byte[] tail = data.getBytes();
        out.write(tail, 0, tail.length);
        return out.toByteArray();
    }

    private void clickAndAwait(int id, byte[] expected) throws InterruptedException {
        // Clearing first means the awaited bytes cannot be left over from an earlier button.
        netPrinter.clear();
        click(id);
        awaitPrinted(expected);
    }

    @Test
    public void fourLabels() throws Exception {
        connectNetwork();
        showPage(2);
        clickAndAwait(R.id.btn58mm, bytes("1\r\nFORM\r\nPRINT\r\n"));
        assertTrue(indexOf(netPrinter.received(), bytes("TEXT 24 22 10 10 葡萄\r\n"), 0) >= 0);
        clickAndAwait(R.id.btn80mm, bytes("0\r\nFORM\r\nPRINT\r\n"));
        assertTrue(indexOf(netPrinter.received(), bytes("服务热线：400 888 8888"), 0) >= 0);
        // image labels: label58 is 384 x 240, label80 576 x 400, then a form feed
        clickAndAwait(R.id.btn_58mm_2, new byte[]{0x1e, 0x19, 0x11, (byte) 240, 0, 0, 0, 48, 0, 1});
        // The form feed ends the label, so the last byte received is checked until it becomes
        // 0x0c.
        waitFor(() -> netPrinter.received()[netPrinter.received().length - 1] == 0x0c);
        // Heights appear as two bytes, low byte first: 240, 0 and 0x90, 1 (0x190 = 400). The
        // widths in bytes are 48 and 72, that is 384 / 8 and 576 / 8.
        clickAndAwait(R.id.btn80mm_2, new byte[]{0x1e, 0x19, 0x11, (byte) 0x90, 1, 0, 0, 72, 0, 1});
        waitFor(() -> netPrinter.received()[netPrinter.received().length - 1] == 0x0c);
    }

    @Test
    public void barcodePage() throws Exception {
        connectNetwork();
        showPage(3);
        Spinner type = (Spinner) activity.findViewById(R.id.spinner_barcode_type);
        EditText width = (EditText) activity.findViewById(R.id.et_input_width);
        EditText height = (EditText) activity.findViewById(R.id.et_input_height);
        EditText content = (EditText) activity.findViewById(R.id.et_barcode_content);

        // 1D CODE128, out-of-range width and height fall back to 2 and 162
        byte[] fallback = concat(new byte[]{0x1D, 0x77, 2, 0x1D, 0x68, (byte) 162,
                0x1D, 0x48, 0, 0x1D, 0x6B, 0x49, 10}, "1234567890");
        // The byte after 0x1D 0x6B 0x49 is the content length: 10 for "1234567890", as 6 is for
        // "123456" in the example below.
        width.setText("9");
        height.setText("300");
        clickAndAwait(R.id.btn_barcodedata_send, fallback);
        assertTrue(indexOf(netPrinter.received(), bytes("打印 CODE128 码效果展示："), 0) >= 0);
        // and so do empty fields
        width.setText("");
        height.setText("");
        // The same fallback run is expected, so empty fields take the same defaults as
        // out-of-range ones.
        clickAndAwait(R.id.btn_barcodedata_send, fallback);

        type.setSelection(9);
        // idle lets the selection listener run, which puts that type's default into the content
        // field before it is read.
        idle();
        assertEquals(activity.getString(R.string.upc_e_default_value), content.getText().toString());
        clickAndAwait(R.id.btn_barcodedata_send, bytes("打印 JAN8 码效果展示："));
        // This run holds nine barcode commands, counted by their two-byte head.
        waitFor(() -> count(netPrinter.received(), new byte[]{0x1D, 0x6B}) == 9);

        click(R.id.btn_data_default);
        assertEquals(0, type.getSelectedItemPosition());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner_content_position)).getSelectedItemPosition());

        click(R.id.tb_barcodetype);
        // Switching to two-dimensional codes shrinks the type list to three entries and relabels
        // the width field with the version string.
        assertEquals(3, type.getCount());
        assertEquals(activity.getString(R.string.version),
                ((TextView) activity.findViewById(R.id.tv_barcode_width)).getText().toString());
        content.setText("QR123");
        clickAndAwait(R.id.btn_barcodedata_send,
                concat(new byte[]{0x1D, 0x5A, 2, 0x1B, 0x5A, 2, 77, 5, 5, 0}, "QR123"));

        clickAndAwait(R.id.btn_barcode_example, concat(new byte[]{0x1B, 0x61, 1, 0x1D, 0x77, 2, 0x1D, 0x68,
                (byte) 150, 0x1D, 0x48, 2, 0x1D, 0x6B, 0x49, 6}, "123456"));
        clickAndAwait(R.id.btn_qrcode_example,
                concat(new byte[]{0x1B, 0x61, 1, 0x1D, 0x5A, 2, 0x1B, 0x5A, 2, 3, 6, 6, 0}, "123456"));
    }

    /**
     * Counts matches of part in data, restarting one byte after each match, so overlapping matches
     * each count; no match gives 0.
     */
    private static int count(byte[] data, byte[] part) {
        int n = 0;
        for (int i = indexOf(data, part, 0); i >= 0; i = indexOf(data, part, i + 1)) {
            n++;
        }
        return n;
    }
}
