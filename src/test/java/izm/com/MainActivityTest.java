/*
 * Checks the main screen's frame. It starts on the settings page showing off line. Each tab button
 * moves the pager and the title, and moving the pager moves the tab selection. The title bar shows
 * a connected network printer, and two back presses in a row finish the activity. With nothing
 * connected, every print button on every page only shows the not-connected toast and sends
 * nothing.
 */
package izm.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, pages, title bar, back pressed twice; with no printer, no printing.
 */
public class MainActivityTest extends AppTestBase {

    /**
     * Reads the text of the TextView with this id in the current activity.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsSwipeAndTitleBar() throws Exception {
        launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpages);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.title_setting), text(R.id.tv_title_center));
        waitFor(() -> text(R.id.tv_title_right).equals(activity.getString(R.string.off_line)));

        int[] tabs = {R.id.btn_setting, R.id.btn_text, R.id.btn_biaoqian, R.id.btn_tiaoma, R.id.btn_tupian, R.id.btn_pdf};
        int[] titles = {R.string.title_setting, R.string.title_text, R.string.title_label, R.string.title_barcode,
                R.string.title_picture, R.string.title_pdf};
        // Walking the tabs from last to first makes every click change the page, since the pager
        // starts on page 0.
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(tabs[i]);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(activity.getString(titles[i]), text(R.id.tv_title_center));
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }

        // Setting the pager directly, not through a tab, must still update the title and move the
        // selection to the matching tab alone.
        pager.setCurrentItem(3);
        idle();
        assertEquals(activity.getString(R.string.title_barcode), text(R.id.tv_title_center));
        assertTrue(activity.findViewById(R.id.btn_tiaoma).isSelected());
        assertFalse(activity.findViewById(R.id.btn_setting).isSelected());
    }

    @Test
    public void titleBarShowsTheConnectedPrinter() throws Exception {
        connectNetwork();
        waitFor(() -> text(R.id.tv_title_right).equals(activity.getString(R.string.on_line)));
        // The left title names the connected network printer.
        assertEquals("Net device", text(R.id.tv_title_left));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        launch();
        // Both presses come straight after each other, so the second falls inside the two-second
        // window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAPrinterEveryPrintButtonOnlyToasts() throws Exception {
        launch();
        // Each row starts with a page index; the remaining entries are the buttons on that page.
        int[][] buttons = {
                {0, R.id.btn_set_print_test},
                {1, R.id.btn_send, R.id.btn_print_test, R.id.btn_print_note, R.id.btn_print_codepaper,
                        R.id.btn_selfchekingpage_print, R.id.btn_status_test, R.id.btn_hafcut, R.id.btn_allcut},
                {2, R.id.btn58mm, R.id.btn80mm, R.id.btn_58mm_2, R.id.btn80mm_2},
                {3, R.id.btn_barcodedata_send, R.id.btn_data_default, R.id.btn_barcode_example, R.id.btn_qrcode_example},
                {4, R.id.btn_monochrome_print, R.id.btn_page_mode_printingt, R.id.btn_photo_print, R.id.btn_select_photo},
                {5, R.id.btn_select_pdf}};
        for (int[] page : buttons) {
            showPage(page[0]);
            for (int i = 1; i < page.length; i++) {
                // Resetting toasts before each click makes latestToast refer to this button's
                // toast only.
                ShadowToast.reset();
                click(page[i]);
                assertEquals(activity.getString(R.string.no_connected), latestToast());
            }
        }
        // None of the picker buttons may have started another activity without a printer.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The pause gives any send started in the background time to reach the printer before the
        // empty check.
        Thread.sleep(200);
        assertEquals(0, netPrinter.received().length);
    }
}
