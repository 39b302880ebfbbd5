/*
 * Lets the user pick a printer interface (Bluetooth, USB, network or serial), connect or
 * disconnect, set the paper width, send Wi-Fi settings to a printer over Bluetooth, and print a
 * test page. The active connection lives in MainActivity's static fields myPrinter and
 * isConnected, is mirrored into GlobalContants, and is persisted through PrefUtils. The spinner
 * sets interfaceType, and connectToPriner uses it to pick a connect path. Chooser activities
 * return to onActivityResult by request code. Bluetooth paths that must pair register a bond-state
 * receiver, then continue in connectThread or connectToSetNetThread. Views are looked up in
 * onResume, and a polling thread started by setUserVisibleHint refreshes the status labels through
 * mHandler.
 */
package izm.com.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evlario.printersdk.constant.PrinterConstants;
import com.evlario.printersdk.core.Printer;
import com.evlario.printersdk.port.USBPort;
import com.evlario.printersdk.utils.Logs.ILog;

import izm.com.Constant.GlobalContants;
import izm.com.R;
import izm.com.ui.ConnectNetDevice;
import izm.com.ui.MainActivity;
import izm.com.ui.SearchBTDevice;
import izm.com.ui.SearchSerialsDevice;
import izm.com.utils.CommonUtils;
import izm.com.utils.NetUtils;
import izm.com.utils.PrefUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 连接打印机与网络的Fragment，包括：蓝牙、USB、网络、串口连接，断开连接，
 * 通过蓝牙配置打印机网络，打印测试页
 * 
 * 蓝牙连接：未绑定时先绑定，绑定成功后连接；网络连接：直接连接
 */

@RequiresApi(api = Build.VERSION_CODES.ECLAIR)
public class SettingFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
		RadioGroup.OnCheckedChangeListener,View.OnClickListener {
	private static final String TAG = "SettingFragment";
	/**
	 * Device used by the main Bluetooth connection. connect2BlueToothdevice sets it before pairing
	 * starts, and boundDeviceReceiver compares every bond broadcast against it, so it must be
	 * non-null before that receiver is registered.
	 */
	private static BluetoothDevice mDevice;
	private ProgressDialog dialog;
	private Button btnConnect, btnSetNet, btnPrintTest;
	private TextView tvDeviceName, tvDeviceAddress;
	private EditText etWifiSSID, etWifiScret, etSetNet, etSetWangguan,
			etSetZiWangYanMa;
	/**
	 * Overwritten by every connect path; updateButtonState shows it and successful connects copy
	 * it into GlobalContants.DEVICENAME.
	 */
	public static String devicesName = "未知设备";// 连接设备名称，自动连接，手动设置
	/**
	 * Content depends on the interface: a Bluetooth MAC, the IP returned by the network chooser, a
	 * serial device path, or "vid: … pid: …" text for USB.
	 */
	private static String devicesAddress;
	String wifiIP = "", wifiValue = "", wifiSSID = "";
	/**
	 * Spinner position as dispatched in connectToPriner: 0 Bluetooth, 1 USB, 2 network, 3 serial.
	 * Saved under INTERFACETYPE and restored in onResume.
	 */
	public static int interfaceType = 0;// 打印机接口类型，预设为蓝牙
	public static int connectMains = 0;// 主动点击连接0，点击手选1
	// request codes
	public static final int ENABLE_BT = 3;
	/**
	 * Shared by the Bluetooth, network and serial choosers; onActivityResult tells their results
	 * apart by interfaceType, not by this code.
	 */
	public static final int CONNECT_DEVICE = 1;
	/**
	 * Result of SearchBTDevice when the chosen device is to receive Wi-Fi settings rather than
	 * become the main printer.
	 */
	public static final int CONNECT_DEVICE_TO_SET_NET = 2;
	public static final int ENABLE_BT_TO_SET_NET = 4;
	/**
	 * Action of the PendingIntent handed to requestPermission; mUsbReceiver acts only on
	 * broadcasts carrying it.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";

	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth; connectToPriner checks for
	 * that before the Bluetooth path.
	 */
	private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	private RadioGroup rgPaperWidth;
	private RadioGroup rgDHCP;
	private RadioButton rbDHCPOpen;
	private RadioButton rbDHCPClose;
	private RelativeLayout rlAutoSetNet;
	private Spinner spinner_interface_type;
	private ArrayAdapter<CharSequence> printType_adapter;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the interface spinner is handled. Position 2 (network) shows rlAutoSetNet and every
		// other position hides it. The position is saved and copied into interfaceType, so the
		// next connect and the next onResume use it. setSelection in onResume also fires this
		// callback.
		if (parent == spinner_interface_type) {
			if (position == 2) {
				rlAutoSetNet.setVisibility(View.VISIBLE);
			} else {
				rlAutoSetNet.setVisibility(View.GONE);
			}
			 PrefUtils.setInt(mContext,GlobalContants.INTERFACETYPE, position);
			 interfaceType = position;
			ILog.i(TAG,"spinner_interface_type position:"+position);

		}
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// 监听：设置打印机走纸大小，DHCP是否开启
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Widths are printer dots: 58 mm → 384, 80 mm → 576, 100 mm → 724, and an unknown id falls
		// back to 576. The value is saved so onResume can check the matching button again.
		if (group == rgPaperWidth) {
			switch (checkedId) {
			case R.id.rb_100mm:
				PrinterConstants.paperWidth = 724;
				break;
			case R.id.rb_58mm:
				PrinterConstants.paperWidth = 384;
				break;
			case R.id.rb_80mm:
				PrinterConstants.paperWidth = 576;
				break;
			default:
				PrinterConstants.paperWidth = 576;
				break;
			}
			 PrefUtils.setInt(mContext, GlobalContants.PAPERWIDTH, PrinterConstants.paperWidth);
		} else if (group == rgDHCP) {
			// With DHCP on, the IP, gateway and mask fields are disabled. onClick reads and checks
			// them only when DHCP off is checked.
			if (checkedId == R.id.rb_dhcp_open) {
				etSetZiWangYanMa.setEnabled(false);
				etSetWangguan.setEnabled(false);
				etSetNet.setEnabled(false);
			} else {
				etSetZiWangYanMa.setEnabled(true);
				etSetWangguan.setEnabled(true);
				etSetNet.setEnabled(true);
			}
		}
	}

	// 设置打印机自动连接状态修改，点击连接打印机、设置网络、打印测试页按钮监听
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_search_devices:// 设置手动连接，断开打印机连接
			// The "noConnect" flag is set to true before each connect or disconnect toggle.
			PrefUtils.setBoolean(mContext, "noConnect", true);
			connectToPriner();
			break;
		case R.id.btn_set_net:// 网络连接设置
			wifiSSID = etWifiSSID.getText().toString();
			wifiValue = etWifiScret.getText().toString();
			// SSID and password must both be non-empty. break leaves the switch before any
			// activity starts.
			if ("".equals(wifiSSID) || "".equals(wifiValue)) {
				Toast.makeText(mContext, getString(R.string.wrong_wifi_info),
						Toast.LENGTH_LONG).show();
				break;
			}
			// Static-address fields are read and checked only with DHCP off. With DHCP on, wifiIP,
			// wifiWangguan and wifiZiwangyanma keep whatever they held before and are still passed
			// to setIP.
			if (rbDHCPClose.isChecked()) {
				wifiIP = etSetNet.getText().toString();
				wifiWangguan = etSetWangguan.getText().toString();
				wifiZiwangyanma = etSetZiWangYanMa.getText().toString();
				if ("".equals(wifiIP)) {
					Toast.makeText(mContext,
							getString(R.string.wrong_wifi_info_set_ip),
							Toast.LENGTH_LONG).show();
					break;
				}
				if ("".equals(wifiWangguan)) {
					Toast.makeText(mContext,
							getString(R.string.wrong_wifi_set_wangguan),
							Toast.LENGTH_LONG).show();
					break;
				}
				if ("".equals(wifiZiwangyanma)) {
					Toast.makeText(mContext,
							getString(R.string.wrong_wifi_set_ziwangyanma),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			// Unlike connectToPriner, this path does not ask the system to turn Bluetooth on; it
			// only shows a tip. The chosen device returns under CONNECT_DEVICE_TO_SET_NET.
			if (!mBtAdapter.isEnabled()) {
				Toast.makeText(mContext, R.string.open_bt_tip, Toast.LENGTH_LONG)
						.show();
				break;
			} else {
				Intent serverIntent = new Intent(mContext, SearchBTDevice.class);
				this.startActivityForResult(serverIntent,
						SettingFragment.CONNECT_DEVICE_TO_SET_NET);
			}
			break;
		case R.id.btn_set_print_test:// 打印测试页
			// The test page is sent on a background thread so printer I/O stays off the UI thread;
			// it needs an existing connection.
			if (MainActivity.isConnected) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.printNote(getResources(),
								MainActivity.myPrinter);
					}
				}).start();
			} else {
				Toast.makeText(mContext, getString(R.string.no_connected),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 连接打印机
	 */
	private void connectToPriner() {
		// Acts as a toggle. When connected it disconnects, clears the shared printer and resets
		// the labels; otherwise it starts the connect path chosen by interfaceType.
		if (MainActivity.isConnected) {
			if (MainActivity.myPrinter != null) {
				MainActivity.myPrinter.disConnect();
				MainActivity.myPrinter = null;
				MainActivity.isConnected = false;
			}
			tvDeviceName.setText(getString(R.string.printerName));
			tvDeviceAddress.setText(getString(R.string.printerAddress));
			btnConnect.setText(getString(R.string.openConnection));
			Toast.makeText(mContext, R.string.conn_closed, Toast.LENGTH_LONG).show();
		} else {
			switch (interfaceType) {
			case 0:
				if (mBtAdapter != null) {
					// When Bluetooth is off, the system enable prompt returns under ENABLE_BT.
					// onActivityResult then repeats the prompt or shows this same reconnect
					// dialog.
					if (!mBtAdapter.isEnabled()) {
						Intent enableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent,
								SettingFragment.ENABLE_BT);
					} else {
						// Positive reconnects to the address saved under DEVICEADDRESS, which
						// connectThread and the USB paths write after a successful connect.
						// Negative opens SearchBTDevice to pick a new device.
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.str_message)
								.setMessage(R.string.str_connlast)
								.setPositiveButton(R.string.yesconn,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												connectMains = 0;
												devicesAddress = PrefUtils
														.getString(
																mContext,
																GlobalContants.DEVICEADDRESS,
																"");
												// An empty saved address means no earlier connection
												// was stored, so only a tip is shown.
												if (devicesAddress != null
														&& devicesAddress
																.length() > 0) {
													connect2BlueToothdevice();
												} else {
													Toast.makeText(
															getActivity(),
															R.string.first_start_tip,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										})
								.setNegativeButton(R.string.str_resel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												connectMains = 1;
												Intent serverIntent = new Intent(
														mContext,
														SearchBTDevice.class);
												startActivityForResult(
														serverIntent,
														SettingFragment.CONNECT_DEVICE);
											}
										}).show();
					}
				}
				break;
			case 1:
				// USB has no chooser; usbAutoConn picks the printer itself.
				UsbManager mUsbManager = (UsbManager) getActivity()
						.getSystemService(Context.USB_SERVICE);
				usbAutoConn(mUsbManager);
				break;
			case 2:
				// The network chooser receives the current Wi-Fi name and returns "ip_address"
				// under CONNECT_DEVICE.
				Intent intent = new Intent(mContext, ConnectNetDevice.class);
				intent.putExtra(GlobalContants.WIFINAME, getWiFiName());
				startActivityForResult(intent, CONNECT_DEVICE);
				break;
			case 3:
				// The serial chooser returns "path" and "baudrate" extras under CONNECT_DEVICE.
				Intent intentSerial = new Intent(mContext, SearchSerialsDevice.class);
				startActivityForResult(intentSerial, CONNECT_DEVICE);
				break;
			}
		}
	}
	/**
	 * Gateway and subnet mask typed in onClick; connectToSetNetThread passes them to setIP.
	 */
	String wifiWangguan = "", wifiZiwangyanma = "";

	private String getWiFiName() {
		WifiManager mWifi = (WifiManager) getActivity()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on if it is off, then the SSID of the current connection is read.
		// getSSID wraps a name in double quotes, which replaceAll strips: "\"Office\"" becomes
		// Office.
		if (!mWifi.isWifiEnabled()) {
			mWifi.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		String wifiName = wifiInfo.getSSID();
		Log.i("yxz", "wifiName" + wifiName);
		return wifiName.replaceAll("\"","");
	}

	/**
	 * 连接蓝牙设备
	 */
	private void connect2BlueToothdevice() {
		// The spinner cannot be cancelled; the bond receivers or connectThread dismiss it when
		// pairing or connecting ends.
		dialog = new ProgressDialog(mContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(getString(R.string.connecting));
		dialog.setMessage(getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();

		// devicesAddress must be a valid MAC; getRemoteDevice throws IllegalArgumentException
		// otherwise.
		mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
				devicesAddress);
		SettingFragment.devicesName = mDevice.getName();
		// The printer is built before pairing. When pairing finishes, the BOND_BONDED branch
		// starts connectThread only if myPrinter is non-null.
		MainActivity.myPrinter = Printer.initPrinter(mDevice);
		// Only a device with no bond pairs first; bonded or bonding devices go straight to
		// connecting.
		if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			PairOrConnect(true);
		} else {
			PairOrConnect(false);
		}
	}

	private void PairOrConnect(boolean need2Pair) {
		if (need2Pair) {
			// The receiver is registered before createBond is called, so a bond-state broadcast
			// sent right after the call is not missed.
			IntentFilter boundFilter = new IntentFilter();
			boundFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			mContext.registerReceiver(boundDeviceReceiver, boundFilter);
			boolean result = false;
			Method m;
			try {
				// createBond is called through reflection. If any reflective step throws, result
				// stays false. No bond broadcast follows then, so the wait ends below.
				m = BluetoothDevice.class.getMethod("createBond");
				result = (Boolean) m.invoke(mDevice);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "createBond is success? : " + result);
			// A false result means no bond broadcast will end the wait, so the receiver and dialog
			// are cleaned up here.
			if (!result) {
				mContext.unregisterReceiver(boundDeviceReceiver);
				dialog.dismiss();
				Toast.makeText(mContext, R.string.pair_fail, Toast.LENGTH_LONG).show();
			}
		} else {
			// An already bonded device connects directly on a background thread.
			new connectThread().start();
		}
	}

	/* update button state */
	private void updateButtonState(boolean actionConnect) {
		// The label keeps only the resource text before its first colon and appends the current
		// value, so "Name:none" becomes "Name: " plus devicesName. It touches views and toasts, so
		// callers on worker threads go through runOnUiThread.
		if (actionConnect) {
			btnConnect.setText(R.string.disconnect);
			tvDeviceName.setText(getString(R.string.printerName).split(":")[0]
					+ ": " + SettingFragment.devicesName);
			tvDeviceAddress.setText(getString(R.string.printerAddress).split(
					":")[0] + ": " + SettingFragment.devicesAddress);
			Toast.makeText(mContext, R.string.open_success,
					Toast.LENGTH_LONG).show();
		} else {
			tvDeviceName.setText(getString(R.string.printerName));
			tvDeviceAddress.setText(getString(R.string.printerAddress));
			btnConnect.setText(R.string.connect);
			Toast.makeText(mContext, R.string.conn_closed, Toast.LENGTH_LONG)
					.show();
		}
		// Saved under CONNECTSTATE on both branches, so the preference always matches the last
		// shown state.
		PrefUtils.setBoolean(mContext, GlobalContants.CONNECTSTATE, actionConnect);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled chooser or a refused Bluetooth enable leaves
		// everything as it was.
		if (resultCode == Activity.RESULT_OK) {
			// 蓝牙设置网络
			if (requestCode == CONNECT_DEVICE_TO_SET_NET) {
				// Wi-Fi setup uses a separate printerToSetNet, so MainActivity.myPrinter and the
				// main connection are not touched.
				dialog = new ProgressDialog(mContext);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setTitle(getString(R.string.connecting));
				dialog.setMessage(getString(R.string.please_wait));
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();

				// This local device shadows the static mDevice. boundDeviceReceiverToSetNet does
				// not compare devices, so it does not need it.
				BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter()
						.getRemoteDevice(
								data.getExtras().getString(
										SearchBTDevice.EXTRA_DEVICE_ADDRESS));
				printerToSetNet = Printer.initPrinter(mDevice);
				// Same pairing sequence as PairOrConnect: register, call createBond by reflection,
				// clean up at once if it returns false, otherwise wait for the set-net receiver.
				if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					IntentFilter boundFilter = new IntentFilter();
					boundFilter
							.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
					mContext.registerReceiver(boundDeviceReceiverToSetNet,
							boundFilter);
					boolean result = false;
					Method m;
					try {
						m = BluetoothDevice.class.getMethod("createBond");
						result = (Boolean) m.invoke(mDevice);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					Log.i(TAG, "createBond is success? : " + result);
					if (!result) {
						mContext.unregisterReceiver(boundDeviceReceiverToSetNet);
						dialog.dismiss();
						Toast.makeText(mContext, R.string.pair_fail_config_, Toast.LENGTH_LONG).show();
					}
				} else {
					new connectToSetNetThread().start();
				}
			}
			// 连接打印机
			if (requestCode == CONNECT_DEVICE) {
				// All three choosers return under CONNECT_DEVICE, so the branch follows the
				// current interfaceType.
				if (interfaceType == 0) {
					// Get the device MAC address
					SettingFragment.devicesAddress = data.getExtras()
							.getString(SearchBTDevice.EXTRA_DEVICE_ADDRESS);
					SettingFragment.devicesName = data.getExtras().getString(
							SearchBTDevice.EXTRA_DEVICE_NAME);
					connect2BlueToothdevice();
				} else if (interfaceType == 2) {
					// Network printers are always opened on port 9100. The connect runs on a
					// worker thread and the result is posted back to the UI thread.
					SettingFragment.devicesName = "Net device";
					SettingFragment.devicesAddress = data.getStringExtra("ip_address");
					MainActivity.myPrinter = Printer.initPrinter(
							SettingFragment.devicesAddress, 9100);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The assignment inside the if stores the connect result in
							// isConnected and tests it, so a failed attempt leaves isConnected
							// false.
							if (MainActivity.isConnected = MainActivity.myPrinter
									.connectToPrinter()) {
								GlobalContants.ISCONNECTED = MainActivity.isConnected;
								GlobalContants.DEVICENAME = SettingFragment.devicesName;
								GlobalContants.ADDRESS = SettingFragment.devicesAddress;
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateButtonState(MainActivity.isConnected);
								}
							});
						}
					}).start();
				} else if (interfaceType == 3) {
					// Flow-control mode comes from preferences, default 1. parseInt throws
					// NumberFormatException on a non-numeric or missing baudrate extra.
					int liukong = PrefUtils.getInt(mContext, GlobalContants.LiuKongType, 1);
					String path = data.getStringExtra("path");
					SettingFragment.devicesName = "Serial device";
					SettingFragment.devicesAddress = path;
					String com_baudrate = data.getExtras().getString("baudrate");
                    int baudrate = Integer.parseInt(com_baudrate);
					ILog.i(TAG,"baudrate:"+baudrate);
					MainActivity.myPrinter = Printer.initPrinter(new File(path), baudrate, liukong);

					// Unlike the network branch, the serial connect runs on the UI thread. Success
					// publishes to GlobalContants but does not save DEVICEADDRESS.
					if (MainActivity.isConnected = MainActivity.myPrinter
							.connectToPrinter()) {
						GlobalContants.ISCONNECTED = MainActivity.isConnected;
						GlobalContants.DEVICENAME = SettingFragment.devicesName;
						GlobalContants.ADDRESS = SettingFragment.devicesAddress;
					}
					updateButtonState(MainActivity.isConnected);
					Log.i(TAG, "波特率:" + baudrate + "路径:" + path);
				}

			}
			// 开启蓝牙
			if (requestCode == ENABLE_BT) {
				// While Bluetooth stays off the enable request is issued again. Once it is on, the
				// same reconnect-or-choose dialog as in connectToPriner appears.
				if (!mBtAdapter.isEnabled()) {
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, ENABLE_BT);
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.str_message)
							.setMessage(R.string.str_connlast)
							.setPositiveButton(R.string.yesconn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											connectMains = 0;
											devicesAddress = PrefUtils
													.getString(mContext,
															GlobalContants.DEVICEADDRESS, "");
											if (devicesAddress != null
													&& devicesAddress.length() > 0) {
												connect2BlueToothdevice();
											} else {
												Toast.makeText(
														getActivity(),
														R.string.first_start_tip,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									})
							.setNegativeButton(R.string.str_resel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											connectMains = 1;
											Intent serverIntent = new Intent(
													mContext,
													SearchBTDevice.class);
											startActivityForResult(serverIntent,
													SettingFragment.CONNECT_DEVICE);
										}
									}).show();
				}
			}
		}
	}

	/**
	 * 广播，监听绑定状态
	 */
	private BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice tempdevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bond changes of any other device are ignored; only the device being paired
				// drives this receiver.
				if (mDevice.equals(tempdevice)) {
					switch (tempdevice.getBondState()) {
					// BOND_NONE means pairing failed or was cancelled. The receiver unregisters
					// itself, so each pairing attempt handles at most one outcome.
					case BluetoothDevice.BOND_NONE:
						Log.i(TAG, "执行顺序----4");
						mContext.unregisterReceiver(boundDeviceReceiver);
						if (dialog != null && dialog.isShowing()) {
							Toast.makeText(mContext, R.string.pair_fail,
									Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
						Log.i(TAG, "bound cancel");
						break;
					case BluetoothDevice.BOND_BONDING:
						Log.i(TAG, "bounding......");
						break;
					// After bonding, the receiver unregisters and the progress dialog is shown
					// again before connecting on a background thread.
					case BluetoothDevice.BOND_BONDED:
						Log.i(TAG, "bound success");
						mContext.unregisterReceiver(boundDeviceReceiver);
						dialog.show();
						if (MainActivity.myPrinter != null) {
							new connectThread().start();
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Connection used only to push Wi-Fi settings; connectToSetNetThread disconnects it on every
	 * path that connected.
	 */
	Printer printerToSetNet;
	private BroadcastReceiver boundDeviceReceiverToSetNet = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice tempdevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Unlike boundDeviceReceiver, this one does not filter by device, so a bond change
				// from any device ends the wait.
				switch (tempdevice.getBondState()) {
				case BluetoothDevice.BOND_NONE:
					Log.i(TAG, "执行顺序----4");
					mContext.unregisterReceiver(boundDeviceReceiverToSetNet);
					if (dialog != null && dialog.isShowing()) {
						Toast.makeText(mContext, R.string.pair_fail_config_,
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
					Log.i(TAG, "bound cancel");
					break;
				case BluetoothDevice.BOND_BONDING:
					Log.i(TAG, "bounding......");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.i(TAG, "bound success");
					mContext.unregisterReceiver(boundDeviceReceiverToSetNet);
					dialog.show();
					new connectToSetNetThread().start();
					break;
				}
			}
		}
	};

	/**
	 * Steps run in a fixed order: connect, enter network-setting mode, send SSID and password,
	 * then send the IP settings. Each step runs only if the one before it succeeded. Once
	 * connected, the printer is disconnected whichever step fails.
	 */
	private class connectToSetNetThread extends Thread {
		@Override
		public void run() {
			// A failed connect skips every later step and only reports pair_fail_config_.
			if (printerToSetNet.connectToPrinter()) {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (printerToSetNet.enterNetSetModel()) {
					if (!printerToSetNet.setSSIDandSecret(wifiSSID, wifiValue)) {
						printerToSetNet.disConnect();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext,
										R.string.ssid_set_fail,
										Toast.LENGTH_LONG).show();
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
					} else {
						// setIP gets the DHCP choice plus the static address, gateway and mask
						// taken in onClick.
						if (!printerToSetNet.setIP(rbDHCPOpen.isChecked(),
								wifiIP, wifiWangguan, wifiZiwangyanma)) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext,
											R.string.dhcl_set_fail,
											Toast.LENGTH_LONG).show();
								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											mContext,
											R.string.config_network_success,
											Toast.LENGTH_LONG).show();

								}
							});
							// SSID and password are saved only after both steps succeed; onResume
							// fills the form from them next time.
							PrefUtils.setString(mContext, "wifissid", wifiSSID);
							PrefUtils.setString(mContext, "wifivalue",
									wifiValue);
						}
						// The dialog is dismissed and the printer disconnected whether setIP
						// succeeded or failed.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
						printerToSetNet.disConnect();
					}
				} else {
					printerToSetNet.disConnect();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext,
									R.string.enter_config_network_fail,
									Toast.LENGTH_LONG).show();
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext,
								R.string.pair_fail_config_, Toast.LENGTH_LONG).show();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}
	}

	private class connectThread extends Thread {
		@Override
		public void run() {
			// Connects the shared printer off the UI thread. On success it publishes name and
			// address to GlobalContants and saves them, so "reconnect to last" can find the
			// address.
			if (MainActivity.myPrinter != null) {
				if (MainActivity.isConnected = MainActivity.myPrinter
						.connectToPrinter()) {
					GlobalContants.ISCONNECTED = MainActivity.isConnected;
					GlobalContants.DEVICENAME = SettingFragment.devicesName;
					GlobalContants.ADDRESS = SettingFragment.devicesAddress;
					PrefUtils.setString(mContext, GlobalContants.DEVICEADDRESS,
							SettingFragment.devicesAddress);
					PrefUtils.setString(mContext, "reDevicesName",
							SettingFragment.devicesName);
				}
				// The UI update runs on both success and failure, so the labels and CONNECTSTATE
				// follow the actual result.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateButtonState(MainActivity.isConnected);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}
	}

	/**
	 * 动态监听USB广播
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.w(TAG, "receiver action: " + action);
			// The filter also lists attach and detach actions, but only the permission reply is
			// acted on.
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					// The receiver unregisters on the first permission reply, so one request leads
					// to one connect attempt. onReceive runs on the main thread, so
					// connectToPrinter runs there too.
					mContext.unregisterReceiver(mUsbReceiver);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (MainActivity.isConnected = MainActivity.myPrinter.connectToPrinter()) {
							GlobalContants.ISCONNECTED = MainActivity.isConnected;
							GlobalContants.DEVICENAME = SettingFragment.devicesName;
							GlobalContants.ADDRESS = SettingFragment.devicesAddress;
							PrefUtils
									.setString(mContext, GlobalContants.DEVICEADDRESS, SettingFragment.devicesAddress);
							PrefUtils.setString(mContext, "reDevicesName",
									SettingFragment.devicesName);
						}
						updateButtonState(MainActivity.isConnected);
					} else {
						// A refused permission is reported the same way as a closed connection.
						MainActivity.isConnected = false;
						updateButtonState(MainActivity.isConnected);
					}
				}
			}
		}
	};

	/**
	 * 显示连接状态
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// What 0 shows the saved address and name, falling back to the current static values
			// when none are saved. What 1 resets the labels. The polling thread in
			// setUserVisibleHint sends both.
			switch (msg.what) {
			case 0:// 连接
				tvDeviceAddress.setText(mContext.getText(R.string.printerAddress_auto)
						+ PrefUtils.getString(mContext, GlobalContants.DEVICEADDRESS,
								SettingFragment.devicesAddress));
				tvDeviceName
						.setText(mContext.getText(R.string.printerName_auto)
								+ PrefUtils.getString(mContext, "reDevicesName",
										SettingFragment.devicesName));
				btnConnect.setText(mContext.getText(R.string.disconnect));
				break;
			case 1:// 断开
				tvDeviceAddress.setText(mContext.getText(R.string.printerAddress));
				tvDeviceName.setText(mContext.getText(R.string.printerName));
				btnConnect.setText(mContext.getText(R.string.openConnection));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ILog.e(TAG, "SettingFragment " + "onCreate()");
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		ILog.d(TAG, "onFragmentVisibleChange " + " isVisibleToUser-->" + isVisible);
		super.onFragmentVisibleChange(isVisible);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		ILog.e(TAG, "SettingFragment " + "omCreateView()");
		mTextviewContent = TAG;
		// The root view is inflated once and reused when the fragment view is created again.
		if (rootView == null) {
			rootView = View.inflate(mContext, R.layout.fragment_setting_print, null);
		}
		return rootView;


	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		ILog.e(TAG, "SettingFragment " + "onActivityCreated()");

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		ILog.e(TAG, "SettingFragment " + "onDestroy()");
		// ends the status polling that setUserVisibleHint started
		super.setUserVisibleHint(false);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		ILog.d(TAG, "SettingFragment  " + "onResume()");
		super.onResume();

		// Views are found through the activity's hierarchy, and all listeners are wired here, so
		// the fields are null until the first onResume.
		rlAutoSetNet = (RelativeLayout) getActivity().findViewById(R.id.rl_auto_set_net);
		btnConnect = (Button) getActivity().findViewById(R.id.btn_search_devices);
		btnSetNet = (Button) getActivity().findViewById(R.id.btn_set_net);
		btnPrintTest = (Button) getActivity().findViewById(R.id.btn_set_print_test);
		tvDeviceName = (TextView) getActivity().findViewById(R.id.tv_device_name);
		tvDeviceAddress = (TextView) getActivity().findViewById(R.id.tv_device_address);
		etWifiSSID = (EditText) getActivity().findViewById(R.id.et_wifi_ssid);
		etWifiScret = (EditText) getActivity().findViewById(R.id.et_wifi_value);
		etSetNet = (EditText) getActivity().findViewById(R.id.et_set_ip);
		etSetWangguan = (EditText) getActivity().findViewById(R.id.et_wangguan);
		etSetZiWangYanMa = (EditText) getActivity().findViewById(R.id.et_ziwangyanma);
		rgPaperWidth = (RadioGroup) getActivity().findViewById(R.id.rg_select_paper_size);
		rgDHCP = (RadioGroup) getActivity().findViewById(R.id.rg_dhcp);
		rbDHCPOpen = (RadioButton) getActivity().findViewById(R.id.rb_dhcp_open);
		rbDHCPClose = (RadioButton) getActivity().findViewById(R.id.rb_dhcp_close);
		spinner_interface_type = (Spinner) getActivity().findViewById(R.id.spinner_interface_type);


		printType_adapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(),
				R.array.interface_type, android.R.layout.simple_spinner_item);
		//为适配器设置下拉列表下拉时的菜单样式
		printType_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_interface_type.setAdapter(printType_adapter);
		spinner_interface_type.setOnItemSelectedListener(this);
		// interfaceType is restored before setSelection. The selection then fires onItemSelected,
		// which writes the same value back and sets the panel's visibility.
		interfaceType = PrefUtils.getInt(mContext,GlobalContants.INTERFACETYPE,0);
		spinner_interface_type.setSelection(interfaceType);


		ILog.d(TAG, "lazyInit() 执行...");
		// 监听选择项
		rgPaperWidth.setOnCheckedChangeListener(this);
		rgDHCP.setOnCheckedChangeListener(this);
		// The listener was set above, so check() fires onCheckedChanged whenever the checked
		// button changes. A stored 500 hits default, checks 80 mm, and the listener then sets and
		// saves 576.
		PrinterConstants.paperWidth = PrefUtils.getInt(mContext,GlobalContants.PAPERWIDTH,576);
		switch (PrinterConstants.paperWidth) {
			case 384:
				rgPaperWidth.check(R.id.rb_58mm);
				break;
			case 576:
				rgPaperWidth.check(R.id.rb_80mm);
				break;
			case 724:
				rgPaperWidth.check(R.id.rb_100mm);
				break;
			default:
				rgPaperWidth.check(R.id.rb_80mm);
				break;
		}

		//监听点击事件
		btnConnect.setOnClickListener(this);
		btnSetNet.setOnClickListener(this);
		btnPrintTest.setOnClickListener(this);

        // An SSID saved after a successful configuration wins; otherwise the current Wi-Fi name is
        // prefilled when Wi-Fi is on.
        String wifissid = PrefUtils.getString(mContext,"wifissid","");

        if ("".equals(wifissid)) {
            if (NetUtils.isWifiEnabled(mContext)) {
                etWifiSSID.setText(NetUtils.getWiFiName(mContext));
            }
        }else{
            etWifiSSID.setText(wifissid);
            etWifiScret.setText(PrefUtils.getString(mContext,"wifivalue",""));
        }

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ILog.e(TAG, "SettingFragment  " + "onDestroyView()");
	}




	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each call starts a new thread. It posts message 0 or 1 every second while
		// getUserVisibleHint() is true, so a call with false starts a thread that ends at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 可见期间每秒刷新连接状态
				while (getUserVisibleHint()) {
					if (MainActivity.isConnected) {
						mHandler.obtainMessage(0).sendToTarget();
					} else {
						mHandler.obtainMessage(1).sendToTarget();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * USB自动连接处理
	 * 
	 * @param manager
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void usbAutoConn(UsbManager manager) {

		// Connected USB devices are filtered with USBPort.isUsbPrinter, and the first match is
		// used. HashMap order is unspecified, so which printer wins among several is not fixed.
		HashMap<String, UsbDevice> usbDeviceList = manager.getDeviceList();
		// 筛选出USB打印机
		List<UsbDevice> devices = new ArrayList<UsbDevice>();

		for (UsbDevice usbDevice : usbDeviceList.values()) {
			if (USBPort.isUsbPrinter(usbDevice)) {
				devices.add(usbDevice);
			}
		}

		if (!devices.isEmpty() && devices.get(0) != null) {
			UsbDevice mUSBDevice = devices.get(0);
			MainActivity.myPrinter = Printer.initPrinter(mContext, mUSBDevice);
			SettingFragment.devicesName = mUSBDevice.getDeviceName();
			// USB has no address, so vendor and product ids form the displayed and saved address
			// text.
			SettingFragment.devicesAddress = "vid: " + mUSBDevice.getVendorId()
					+ "  pid: " + mUSBDevice.getProductId();
			UsbManager mUsbManager = (UsbManager) mContext
					.getSystemService(Context.USB_SERVICE);
			// With permission already granted, the connect runs here on the calling thread.
			// Otherwise mUsbReceiver is registered and the reply is handled there.
			if (mUsbManager.hasPermission(mUSBDevice)) {
				// 拥有权限打开
				if (MainActivity.isConnected = MainActivity.myPrinter
						.connectToPrinter()) {
					GlobalContants.ISCONNECTED = MainActivity.isConnected;
					GlobalContants.DEVICENAME = SettingFragment.devicesName;
					GlobalContants.ADDRESS = SettingFragment.devicesAddress;
					PrefUtils.setString(mContext, GlobalContants.DEVICEADDRESS,
							SettingFragment.devicesAddress);
					PrefUtils.setString(mContext, "reDevicesName",
							SettingFragment.devicesName);
				}
				updateButtonState(MainActivity.isConnected);
			} else {
				PendingIntent mPermissionIntent;
				// Request code 0 and flags 0. The broadcast carries ACTION_USB_PERMISSION plus the
				// system's EXTRA_PERMISSION_GRANTED flag.
				mPermissionIntent = PendingIntent.getBroadcast(
						mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
				IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				mContext.registerReceiver(mUsbReceiver, filter);
				mUsbManager.requestPermission(mUSBDevice, mPermissionIntent);
			}
		} else {
			// Shown when no attached device passes the printer filter.
			Toast.makeText(mContext, getResources().getString(R.string.no_usb_device),
					Toast.LENGTH_SHORT).show();
		}
	}
}
