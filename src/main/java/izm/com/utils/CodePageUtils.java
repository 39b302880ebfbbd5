/*
 * Shows a dialog of code pages and prints a table of the chosen page on a worker thread.
 * printCodePage selects the page with ESC t, then sends a title and eight rows of sixteen
 * characters each, covering 0x80 to 0xFF.
 */
package izm.com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evlario.printersdk.core.Printer;

import izm.com.R;

import java.io.ByteArrayOutputStream;

/**
 * Prints the characters 0x80-0xFF of a code page that the user chooses.
 */
public class CodePageUtils {
    /**
     * These names run parallel to CODE_PAGE_VALUES: the dialog index picks from both arrays, so
     * the two must keep the same order and length.
     */
    private static final String[] CODE_PAGES = {"PC437", "Katakana", "PC850", "PC860", "PC863", "PC865",
            "WPC1252", "PC866", "PC852", "PC858"};
    /**
     * ESC t n values of CODE_PAGES.
     */
    private static final int[] CODE_PAGE_VALUES = {0, 1, 2, 3, 4, 5, 16, 17, 18, 19};

    public void selectCodePage(Activity activity, final Printer printer) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_code_page)
                .setItems(CODE_PAGES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // Printing blocks, so it runs off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                printCodePage(printer, which);
                            }
                        }).start();
                    }
                })
                .show();
    }

    private static void printCodePage(Printer printer, int index) {
        // The page is selected before the table is sent, so the bytes 0x80-0xFF print in the
        // chosen page.
        printer.transferData(new byte[]{0x1B, 0x74, (byte) CODE_PAGE_VALUES[index]});
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        byte[] title = (CODE_PAGES[index] + "\n").getBytes();
        table.write(title, 0, title.length);
        for (int row = 0x80; row < 0x100; row += 16) {
            // Each row starts with its first code, for example "A0: ", followed by 16 characters,
            // each with a space after it.
            byte[] head = String.format("%02X: ", row).getBytes();
            table.write(head, 0, head.length);
            for (int c = row; c < row + 16; c++) {
                // write(int) keeps only the low 8 bits, so the codes 0x80-0xFF go out as single
                // bytes.
                table.write(c);
                table.write(' ');
            }
            table.write('\n');
        }
        printer.transferData(table.toByteArray());
    }
}
