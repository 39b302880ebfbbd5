package izm.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evlario.printersdk.core.Printer;

import izm.com.ui.ConnectNetDevice;
import izm.com.ui.MainActivity;
import izm.com.ui.SearchBTDevice;
import izm.com.ui.SearchSerialsDevice;
import izm.com.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

/**
 * Bluetooth, auto-reconnect, USB, network and serial connections, as a user makes them.
 */
public class ConnectionTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the adapter's device for the address, with the adapter enabled, the name "BT " plus
     * the address, and the given bond state; that name is what the first test expects under
     * reDevicesName.
     */
    private BluetoothDevice btPrinter(String address, int bondState) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("BT " + address);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * The bytes written to the Bluetooth socket so far.
     */
    private static byte[] btReceived(BluetoothDevice device) throws Exception {
        // The sink is reached through a new socket on the same device; one read of
        // sink.available() bytes takes what has been written so far, without waiting for more.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        byte[] data = new byte[sink.available()];
        sink.read(data);
        return data;
    }

    private void answerDialog(int button) {
        // Clicks a button of the latest alert dialog and runs the looper so the click's work is
        // done.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void bluetoothReselectPrintDisconnectConnectLastAndPair() throws Exception {
        BluetoothDevice bonded = btPrinter("00:11:22:33:44:55", BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
        launch();

        // While disconnected, the settings button asks in a dialog; the negative button,
        // re-select, opens the picker.
        click(R.id.btn_search_devices);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        SearchBTDevice picker = openPicker(SearchBTDevice.class);
        // Item 0 is the one bonded device.
        shadowOf((ListView) picker.findViewById(R.id.lv_bt_devices)).performItemClick(0);
        returnResult(picker);
        // the connect thread sets isConnected before it saves the device, so wait for the saving
        waitFor(() -> MainActivity.isConnected
                && "BT 00:11:22:33:44:55".equals(PrefUtils.getString(context, "reDevicesName", "")));
        assertEquals("00:11:22:33:44:55", PrefUtils.getString(context, "deviceAddress", ""));
        // another device's link loss leaves the printer connected
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, btPrinter("12:34:56:78:9A:BC", BluetoothDevice.BOND_BONDED)));
        idle();
        assertTrue(MainActivity.isConnected);

        showPage(1);
        click(R.id.btn_send);
        // The send button prints the input field's default text with "\r\n" appended, read back
        // from the socket's output.
        assertEquals(activity.getString(R.string.textprintactivty_input_content) + "\r\n", new String(btReceived(bonded)));

        showPage(0);
        // Pressed while connected, the same button disconnects and shows conn_closed.
        click(R.id.btn_search_devices);
        assertFalse(MainActivity.isConnected);
        assertEquals(activity.getString(R.string.conn_closed), latestToast());

        click(R.id.btn_search_devices);
        // The positive answer connects again, here to the saved device, and the click after the
        // wait disconnects once more so the pairing part starts unconnected.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> MainActivity.isConnected);
        click(R.id.btn_search_devices);

        // a device that discovery finds, not yet paired: paired first, then connected
        BluetoothDevice found = btPrinter("66:77:88:99:AA:BB", BluetoothDevice.BOND_NONE);
        // setCreatedBond(true) makes the shadow's createBond succeed, so choosing the device pairs
        // it.
        shadowOf(found).setCreatedBond(true);
        click(R.id.btn_search_devices);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        picker = openPicker(SearchBTDevice.class);
        // The discovery broadcast adds the found device after the bonded one, so it is item 1 of
        // 2.
        picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();
        assertEquals(2, ((ListView) picker.findViewById(R.id.lv_bt_devices)).getCount());
        shadowOf((ListView) picker.findViewById(R.id.lv_bt_devices)).performItemClick(1);
        returnResult(picker);
        // By the time the result is handled, discovery has stopped and the device is bonded.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(BluetoothDevice.BOND_BONDED, found.getBondState());
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        waitFor(() -> MainActivity.isConnected
                && "66:77:88:99:AA:BB".equals(PrefUtils.getString(context, "deviceAddress", "")));
        // the printer's own link loss disconnects it
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();
        assertFalse(MainActivity.isConnected);
    }

    /**
     * Chooses the device that discovery finds in the Bluetooth picker, opened by the button's
     * "re-select".
     */
    private void choose(int button, BluetoothDevice device) {
        click(button);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        SearchBTDevice picker = openPicker(SearchBTDevice.class);
        picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        ListView devices = (ListView) picker.findViewById(R.id.lv_bt_devices);
        // The found device is the last item, after any bonded ones.
        shadowOf(devices).performItemClick(devices.getCount() - 1);
        returnResult(picker);
    }

    @Test
    public void pairingRefusedOrCancelledEndsTheWait() throws Exception {
        BluetoothDevice unpaired = btPrinter("66:77:88:99:AA:BB", BluetoothDevice.BOND_NONE);
        launch();
        // the device refuses to pair, chosen from the settings page and from the title bar
        for (int button : new int[]{R.id.btn_search_devices, R.id.tv_title_right}) {
            // Without setCreatedBond the shadow refuses to pair, so no waiting dialog stays open
            // and pair_fail is shown, whichever button opened the picker.
            choose(button, unpaired);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(activity.getString(R.string.pair_fail), latestToast());
        }
        // pairing starts from the title bar, and the user cancels it
        shadowOf(unpaired).setCreatedBond(true);
        choose(R.id.tv_title_right, unpaired);
        // With pairing started, a waiting dialog shows until a bond-state broadcast reports
        // BOND_NONE, which closes it without connecting.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(unpaired).setBondState(BluetoothDevice.BOND_NONE);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, unpaired));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MainActivity.isConnected);
    }

    @Test
    public void autoReconnectConnectsTheSavedBondedDevice() throws Exception {
        // Only a bonded device and its saved address are set; launching alone must connect to it.
        btPrinter("00:11:22:33:44:55", BluetoothDevice.BOND_BONDED);
        PrefUtils.setString(context, "deviceAddress", "00:11:22:33:44:55");
        launch();
        waitFor(() -> MainActivity.isConnected);
    }

    private UsbDevice usbPrinter() {
        // One printer-class interface with a bulk OUT endpoint 0x01 and a bulk IN endpoint 0x81,
        // 64 bytes each, under a single configuration.
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(0, "config", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    @Test
    public void usbPermissionRefusedThenGranted() throws Exception {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbPrinter();
        // Added without permission, so the first click only asks and waits for the permission
        // broadcast.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        PrefUtils.setInt(context, "interfacetype", 1);
        launch();

        click(R.id.btn_search_devices);
        context.sendBroadcast(new Intent("com.android.usb.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        idle();
        assertFalse(MainActivity.isConnected);

        // A refusal left the app unconnected; this time permission is granted in the manager
        // before the granted broadcast, so the device can be opened.
        click(R.id.btn_search_devices);
        usbManager.grantPermission(device);
        context.sendBroadcast(new Intent("com.android.usb.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
        assertTrue(MainActivity.isConnected);
        // The saved address is the vendor and product ids in decimal: 0x0483 is 1155 and 0x5720 is
        // 22304.
        assertEquals("vid: 1155  pid: 22304", PrefUtils.getString(context, "deviceAddress", ""));

        // The port's UsbDeviceConnection is read by reflection from Printer's static mPort, so its
        // shadow's outgoing stream shows what printTextStr sent.
        UsbDeviceConnection connection = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(Printer.class, "mPort"), "connection");
        MainActivity.myPrinter.printTextStr("USB\n");
        InputStream sent = shadowOf(connection).getOutgoingDataStream();
        byte[] data = new byte[4];
        assertEquals(4, sent.read(data));
        assertEquals("USB\n", new String(data));
    }

    @Test
    public void networkFromSettingsAndTitleBar() throws Exception {
        connectNetwork();
        showPage(1);
        click(R.id.btn_send);
        awaitPrinted(bytes(activity.getString(R.string.textprintactivty_input_content) + "\r\n"));

        // from the title bar: disconnect there, connect again, and an empty address
        click(R.id.tv_title_right);
        // The positive answer in the title bar's dialog disconnects; the next title-bar click,
        // while disconnected, opens the picker directly.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(MainActivity.isConnected);
        click(R.id.tv_title_right);
        ConnectNetDevice picker = openPicker(ConnectNetDevice.class);
        picker.findViewById(R.id.btn_connect_net).performClick();
        // An empty address is refused with a toast and the picker stays open.
        assertEquals(activity.getString(R.string.wrong_wifi_info_set_ip), latestToast());
        assertFalse(picker.isFinishing());
        ((EditText) picker.findViewById(R.id.et_ip_address)).setText("127.0.0.1");
        picker.findViewById(R.id.btn_connect_net).performClick();
        returnResult(picker);
        waitFor(() -> MainActivity.isConnected);
        netPrinter.clear();
        MainActivity.myPrinter.printTextStr("title bar\n");
        awaitPrinted(bytes("title bar\n"));

        // a printer that does not answer: the page goes on while the connect waits, then fails
        click(R.id.tv_title_right);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // there, a printer that takes no connection, its queue of one full
        InetAddress stalled = InetAddress.getByName("127.0.0.2");
        // The server socket never calls accept, and all three sockets stay open until the failure
        // toast has been seen.
        try (ServerSocket busy = new ServerSocket(9100, 1, stalled);
             Socket first = new Socket(stalled, 9100); Socket second = new Socket(stalled, 9100)) {
            click(R.id.tv_title_right);
            picker = openPicker(ConnectNetDevice.class);
            ((EditText) picker.findViewById(R.id.et_ip_address)).setText("127.0.0.2");
            picker.findViewById(R.id.btn_connect_net).performClick();
            // returnResult must come back within a second, so the connect attempt does not hold up
            // handling the result; open_fail arrives later.
            long start = System.currentTimeMillis();
            returnResult(picker);
            assertTrue(System.currentTimeMillis() - start < 1000);
            waitFor(() -> activity.getString(R.string.open_fail).equals(latestToast()));
        }
    }

    @Test
    public void serialFromSettingsAndTitleBar() throws Exception {
        // A temporary directory replaces the static devDir the serial picker lists; of ttyS1 and
        // tty0 only one entry is expected, and item 0 is taken to be ttyS1.
        File devDir = Files.createTempDirectory("dev").toFile();
        File device = new File(devDir, "ttyS1");
        assertTrue(device.createNewFile());
        new File(devDir, "tty0").createNewFile();
        ReflectionHelpers.setStaticField(SearchSerialsDevice.class, "devDir", devDir);
        PrefUtils.setInt(context, "interfacetype", 3);
        launch();

        for (int id : new int[]{R.id.btn_search_devices, R.id.tv_title_right}) {
            click(id);
            SearchSerialsDevice picker = openPicker(SearchSerialsDevice.class);
            ListView devices = (ListView) picker.findViewById(R.id.lv_serial_devices);
            assertEquals(1, devices.getCount());
            shadowOf(devices).performItemClick(0);
            // The result carries the baud rate as the string "9600".
            assertEquals("9600", shadowOf(picker).getResultIntent().getStringExtra("baudrate"));
            returnResult(picker);
            waitFor(() -> MainActivity.isConnected);
            MainActivity.myPrinter.printTextStr("serial\n");
            assertEquals("serial\n", new String(Files.readAllBytes(device.toPath())));
            // Disconnected and the flag cleared by hand, so the next round's wait needs a fresh
            // connection.
            MainActivity.myPrinter.disConnect();
            MainActivity.isConnected = false;
        }
    }
}
