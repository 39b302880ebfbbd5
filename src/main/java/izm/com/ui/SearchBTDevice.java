/*
 * Lets the user choose a Bluetooth printer. Bonded devices are listed at once, discovery adds each
 * device it finds through a broadcast receiver, and a tap returns that device's address and name
 * to the caller. The receiver is registered in onCreate and released in onDestroy, where discovery
 * is also stopped.
 */
package izm.com.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import izm.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bonded Bluetooth devices and those that discovery finds; the one tapped is returned.
 */
public class SearchBTDevice extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevicesAdapter;
    /**
     * This list is kept in step with the list adapter: on-screen item n is mDevices item n, which
     * the click handler relies on.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Found devices can arrive after onCreate returns, each one in its own broadcast.
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bt_device);
        mDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView lvDevices = (ListView) findViewById(R.id.lv_bt_devices);
        lvDevices.setAdapter(mDevicesAdapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = mDevices.get(position);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
                intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The receiver is registered before discovery starts, so no found device is missed.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            addDevice(device);
        }
        // startDiscovery returns at once and runs in the background; its results reach mReceiver.
        mBtAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // A bonded device that discovery reports again matches by BluetoothDevice.equals and is
        // skipped, so each device is listed only once.
        if (device != null && !mDevices.contains(device)) {
            mDevices.add(device);
            mDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery is stopped and the receiver released, so neither outlives the screen.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }
}
