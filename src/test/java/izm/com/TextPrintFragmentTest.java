/*
 * Checks the text page against the network printer. It covers plain text and hex input in the
 * default charset and in UTF-8, and the sample text shown again after the page resumes. It also
 * covers the test, note, code page and cut buttons, and the self-check page that drops the
 * connection. A second test covers the info dialog reporting paper out from the printer's status
 * reply.
 */
package izm.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evlario.printersdk.utils.IUtils;

import izm.com.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import stubs.NetPrinter;

/**
 * The text page and the printer info dialog.
 */
public class TextPrintFragmentTest extends AppTestBase {

    private String field() {
        return ((EditText) activity.findViewById(R.id.et_input)).getText().toString();
    }

    /**
     * Clears the printer's bytes before sending, so the awaited bytes come from this send.
     */
    private void send(byte[] expected) throws InterruptedException {
        netPrinter.clear();
        click(R.id.btn_send);
        awaitPrinted(expected);
    }

    @Test
    public void sendTextAndHexInBothCharsetsThenTheOtherButtons() throws Exception {
        connectNetwork();
        showPage(1);
        String text = "打印abc";
        byte[] gb18030 = text.getBytes(Charset.forName("gb18030"));
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        // plain text goes out in the printer's charset, which the SDK leaves unnamed: the default
        send(bytes(text + "\r\n"));
        // The charset toggle switches to UTF-8; the next click switches back.
        click(R.id.tb_charset);
        send((text + "\r\n").getBytes(StandardCharsets.UTF_8));

        click(R.id.tb_charset);
        // Hex mode rewrites the field as the hex of the text in the current charset. Sending then
        // sends those bytes as they are, with no line end.
        click(R.id.tb_hex_on);
        assertEquals(IUtils.bytesToHexString(gb18030, gb18030.length), field());
        send(gb18030);
        // Toggling the charset while in hex mode re-encodes the field, now as UTF-8.
        click(R.id.tb_charset);
        assertEquals(IUtils.bytesToHexString(utf8, utf8.length), field());
        send(utf8);
        click(R.id.tb_hex_on);
        assertEquals(text, field());
        // back on the page after another screen: the sample text, in the hex mode that is still on
        click(R.id.tb_hex_on);
        controller.pause().resume();
        // The charset toggle has been clicked three times, so UTF-8 is on, which is why the sample
        // is expected in UTF-8.
        byte[] sample = activity.getString(R.string.textprintactivty_input_content).getBytes(StandardCharsets.UTF_8);
        assertEquals(IUtils.bytesToHexString(sample, sample.length), field());
        send(sample);

        netPrinter.clear();
        click(R.id.btn_print_test);
        awaitPrinted(bytes(activity.getString(R.string.test_page) + "\n"));
        click(R.id.btn_print_note);
        awaitPrinted(bytes(activity.getString(R.string.note_title) + "\n"));
        click(R.id.btn_print_codepaper);
        // Picks position 6 of the code page list.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 6, 6);
        idle();
        awaitPrinted(new byte[]{0x1B, 0x74, 16, 'W', 'P', 'C', '1', '2', '5', '2', '\n', '8', '0', ':', ' ', (byte) 0x80});
        click(R.id.btn_hafcut);
        awaitPrinted(new byte[]{0x1D, 0x56, 66, 50});
        click(R.id.btn_allcut);
        awaitPrinted(new byte[]{0x1D, 0x56, 65, 50});

        click(R.id.btn_selfchekingpage_print);
        // This step drops the connection, so it has to come last.
        waitFor(() -> activity.getString(R.string.reconnect).equals(latestToast()));
        assertFalse(MainActivity.isConnected);
    }

    @Test
    public void infoDialogShowsThePrintersStatus() throws Exception {
        connectNetwork();
        // The status is set before the dialog asks, so the first reply already reports paper out.
        netPrinter.setStatus(NetPrinter.PAPER_OUT);
        showPage(1);
        click(R.id.btn_status_test);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView status = (TextView) dialog.findViewById(R.id.dialog_tv_show_printer_status);
        waitFor(() -> activity.getString(R.string.printer_status_no_paper).equals(status.getText().toString()));
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
