/*
 * Checks the settings page. The interface type and paper width survive a restart and set the
 * static values the rest of the app reads. The DHCP choice enables or disables the address fields,
 * and the Wi-Fi set-up checks its fields before going through a Bluetooth printer picker. The
 * page's status polling threads end when the page is destroyed, and its test button prints a
 * receipt.
 */
package izm.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.evlario.printersdk.constant.PrinterConstants;

import izm.com.fragment.SettingFragment;
import izm.com.ui.SearchBTDevice;
import izm.com.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * Settings kept, printer Wi-Fi set-up over Bluetooth, test page from settings.
 */
public class SettingFragmentTest extends AppTestBase {

    /**
     * Sets the text of the EditText with this id.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void interfaceTypeAndPaperWidthKeptAndDhcpTogglesIpFields() {
        launch();
        ((Spinner) activity.findViewById(R.id.spinner_interface_type)).setSelection(2);
        idle();
        // The spinner writes straight into SettingFragment.interfaceType, and type 2 shows the
        // network set-up row.
        assertEquals(2, SettingFragment.interfaceType);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_auto_set_net).getVisibility());
        click(R.id.rb_58mm);
        // The 58 mm choice sets the shared paper width to 384 dots.
        assertEquals(384, PrinterConstants.paperWidth);
        int[] ipFields = {R.id.et_set_ip, R.id.et_wangguan, R.id.et_ziwangyanma};
        click(R.id.rb_dhcp_open);
        for (int id : ipFields) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        click(R.id.rb_dhcp_close);
        for (int id : ipFields) {
            assertTrue(activity.findViewById(id).isEnabled());
        }

        controller.pause().stop().destroy();
        // Resetting the statics before relaunch means 2 and 384 can only come back from what the
        // page stored.
        SettingFragment.interfaceType = 0;
        PrinterConstants.paperWidth = 576;
        launch();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner_interface_type)).getSelectedItemPosition());
        assertEquals(2, SettingFragment.interfaceType);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_58mm)).isChecked());
        assertEquals(384, PrinterConstants.paperWidth);
    }

    @Test
    public void wifiSetupChecksFieldsThenRunsTheSteps() throws Exception {
        // One enabled adapter with one bonded device gives the picker a row at position 0 to
        // click.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Stored before launch so the page starts in interface type 2, which shows the network
        // set-up fields.
        PrefUtils.setInt(RuntimeEnvironment.getApplication(), "interfacetype", 2);
        launch();

        type(R.id.et_wifi_ssid, "");
        type(R.id.et_wifi_value, "secret");
        click(R.id.btn_set_net);
        assertEquals(activity.getString(R.string.wrong_wifi_info), latestToast());
        // With the SSID filled but DHCP off and the address fields empty, the next check fails on
        // the address fields.
        type(R.id.et_wifi_ssid, "office");
        click(R.id.rb_dhcp_close);
        click(R.id.btn_set_net);
        assertEquals(activity.getString(R.string.wrong_wifi_info_set_ip), latestToast());
        type(R.id.et_set_ip, "192.0.2.10");
        type(R.id.et_wangguan, "192.0.2.1");
        type(R.id.et_ziwangyanma, "255.255.255.0");
        // With every field filled the checks pass and the page opens SearchBTDevice to choose the
        // printer.
        click(R.id.btn_set_net);

        SearchBTDevice picker = openPicker(SearchBTDevice.class);
        shadowOf((ListView) picker.findViewById(R.id.lv_bt_devices)).performItemClick(0);
        returnResult(picker);
        // the enter-mode command is one that the SDK leaves empty, so that step fails
        waitFor(() -> activity.getString(R.string.enter_config_network_fail).equals(latestToast()));
    }

    @Test
    public void statusPollingEndsWithThePage() throws Exception {
        // Threads alive before launch are ignored, so only threads started after it are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        launch();
        controller.pause().stop().destroy();
        controller = null;
        // A frame whose class name starts with SettingFragment's also matches its inner and
        // anonymous classes, whose names add a $ and a suffix.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> !before.contains(thread.getKey()))
                .noneMatch(thread -> Arrays.stream(thread.getValue())
                        .anyMatch(frame -> frame.getClassName().startsWith(SettingFragment.class.getName()))));
    }

    @Test
    public void testPageFromSettings() throws Exception {
        connectNetwork();
        // No showPage is needed: the activity starts on the settings page, page 0.
        click(R.id.btn_set_print_test);
        awaitPrinted(bytes(activity.getString(R.string.note_title) + "\n"));
        // Nothing is cleared between the two waits, so both lines come from the one test page.
        awaitPrinted(bytes(activity.getString(R.string.note_thanks) + "\n"));
    }
}
